/*
 * Guide page layout whose three clickable children, found after inflation, forward clicks to a
 * JumpListener set by the host: the skip text and the skip button both map to onSkip, the account
 * button to onOpenAccount.
 */
package com.evtanix.plat.android;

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

    public interface JumpListener {
        void onSkip();

        void onOpenAccount();
    }

    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setJumpInterface(JumpListener listener) {
        this.jumpListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain all three ids; otherwise the lookups return null and
        // the listener calls below throw.
        skipText = (TextView) findViewById(R.id.txt_skip);
        openAccountButton = (Button) findViewById(R.id.open_account);
        skipButton = (Button) findViewById(R.id.btn_skip);

        skipText.setOnClickListener(this);
        openAccountButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The preference is written as false on every click, before the listener check, so it is
        // stored even when no listener is set.
        SharedPrefs.putBoolean("sp_name_is_first", "sp_key_privacy_policy_confirm", false);
        if (jumpListener == null) return;
        if (v == skipText) jumpListener.onSkip();
        if (v == openAccountButton) jumpListener.onOpenAccount();
        if (v == skipButton) jumpListener.onSkip();
    }
}
