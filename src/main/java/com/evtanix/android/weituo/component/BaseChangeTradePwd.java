/*
 * Adds trading-password rules on top of the base form. After inflation, the new-password field
 * gets a hint chosen by the WtType of the last login account. Validation adds a length cap and an
 * ASCII letters-and-digits check, both run after the base checks pass.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoYYBInfo;

import unnamed.ToastUtils;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

public class BaseChangeTradePwd extends BaseChangePwd {
    public BaseChangeTradePwd(Context context) {
        super(context);
    }

    public BaseChangeTradePwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initNewPwdHint();
    }

    /**
     * With no last login account, type stays null and none of the comparisons match, so the
     * generic hint is used. JSD, CTP and FM share one hint, and UFX has its own.
     */
    protected void initNewPwdHint() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        WeituoYYBInfo.WtType type = null;
        if (account != null) {
            type = account.getAccountInfo().getWtType();
        }
        if (WeituoYYBInfo.WtType.JSD == type || WeituoYYBInfo.WtType.CTP == type || WeituoYYBInfo.WtType.FM == type) {
            newPwdEdit.setHint(R.string.trade_changepwd_only_2);
        } else if (WeituoYYBInfo.WtType.UFX == type) {
            newPwdEdit.setHint(R.string.trade_changepwd_only_1);
        } else {
            newPwdEdit.setHint(R.string.trade_changepwd_not_chat);
        }
    }

    @Override
    protected boolean validateInputs(String oldPwd, String newPwd, String confirmPwd) {
        if (!super.validateInputs(oldPwd, newPwd, confirmPwd)) {
            return false;
        }
        boolean isLen = checkLength(newPwd);
        if (isLen && !isAlphanumeric(newPwd)) {
            ToastUtils.show(getContext().getResources().getString(R.string.trade_changepwd_tip));
            return false;
        }
        return isLen;
    }

    /**
     * Accepts 1 to 14 characters; 15 or more fail.
     */
    private boolean checkLength(String pwd) {
        if (TextUtils.isEmpty(pwd) || pwd.length() > 14) {
            ToastUtils.show(getContext().getResources().getString(R.string.trade_changepwd_tip));
            return false;
        }
        return true;
    }

    /**
     * Only ASCII 0-9, A-Z and a-z count. Accented letters, full-width characters and symbols make
     * it return false; an empty string returns true.
     */
    private boolean isAlphanumeric(String str) {
        for (char ch : str.toCharArray()) {
            boolean isAlpha = (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
            if (!isAlpha) {
                return false;
            }
        }
        return true;
    }
}
