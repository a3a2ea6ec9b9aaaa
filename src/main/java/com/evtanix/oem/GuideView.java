/*
 * Guide page layout that looks up its skip text, open-account button and skip button once
 * inflated, and routes their clicks to a JumpListener set by the host. Every click first stores
 * false under a preference key, then stops if no listener is set; either skip control calls
 * jumpMain and the open-account button calls jumpKaihu.
 */
package com.evtanix.oem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import unnamed.SharedPrefs;

public class GuideView extends LinearLayout implements View.OnClickListener {

    private TextView skipText;
    private Button openAccountButton;
    private Button skipButton;
    private JumpListener jumpListener;

    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setJumpInterface(JumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the layout's children exist; if the inflated XML lacks one of these ids,
        // findViewById returns null and the setOnClickListener call below throws.
        skipText = findViewById(R.id.txt_skip);
        openAccountButton = findViewById(R.id.open_account);
        skipButton = findViewById(R.id.btn_skip);

        skipText.setOnClickListener(this);
        openAccountButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Written before the null check, so the flag is set to false even when no listener is
        // attached.
        SharedPrefs.putBoolean("sp_name_is_first", "sp_key_privacy_policy_confirm", false);
        if (jumpListener == null) {
            return;
        }
        if (v == skipText) {
            jumpListener.jumpMain();
        }

        if (v == openAccountButton) {
            jumpListener.jumpKaihu();
        }

        if (v == skipButton) {
            jumpListener.jumpMain();
        }
    }

    /**
     * Implemented by the host activity; jumpMain and jumpKaihu are the two exits this page offers.
     */
    public interface JumpListener {
        void jumpMain();

        void jumpKaihu();
    }
}
