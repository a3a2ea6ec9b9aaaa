/*
 * A check box and an agreement text live in this layout, found once inflation finishes.
 * setAgreementText makes links in the text tappable. A tap on the text outside any link flips the
 * box. isChecked reports true while no check box has been found.
 */
package com.evtanix.android.component.login.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import unnamed.AppLog;
import unnamed.Logger2;

public class LoginPrivacyAgreementView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView agreementText;

    private CheckBox checkBox;

    public LoginPrivacyAgreementView(Context context) {
        super(context);
    }

    public LoginPrivacyAgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginPrivacyAgreementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginPrivacyAgreementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs only from onFinishInflate, so both fields stay null until the children exist.
     * setChecked reads checkBox without a null check and must not be called earlier.
     */
    private void initViews() {
        checkBox = findViewById(R.id.check_protocol);
        agreementText = findViewById(R.id.tvPrivacyPolicy);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    /**
     * With no check box found, the agreement counts as accepted.
     */
    public boolean isChecked() {
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return true;
    }

    /**
     * Does nothing before inflation. LinkMovementMethod lets spans in the text react to taps, and
     * the transparent highlight hides the selection it draws over a tapped link.
     */
    public void setAgreementText(CharSequence charSequence) {
        if (agreementText == null) {
            return;
        }
        agreementText.setText(charSequence);
        agreementText.setHighlightColor(getResources().getColor(com.beldavia.picture.R.color.transparent));
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Toggle the check box only when the click did not land on a link
        if (agreementText != null && checkBox != null) {
            // LinkMovementMethod selects a link while it handles a tap on it, so both ends at -1
            // means the tap hit plain text.
            if (agreementText.getSelectionStart() == -1 && agreementText.getSelectionEnd() == -1) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only logs; no other state follows the box.
        AppLog.logDebug("LoginPrivacyAgreementView", "onCheckedChanged isChecked:" + b);
    }
}
