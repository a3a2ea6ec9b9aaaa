/*
 * Capital-password change view built on BaseChangePwd that tightens the new-password rules. When
 * any saved account uses the UFX counter, the new-password field gets a UFX hint and both password
 * fields get a 12-character limit. The new password must then be 6 to 12 digits; otherwise it must
 * be exactly 6 digits. Failing that check shows a toast and stops before the parent's own
 * validation.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoYYBInfo;

import unnamed.ToastUtils;
import unnamed.WeituoAccountManager;
import unnamed.NumberUtils;

public class BaseChangeCapitalPwd extends BaseChangePwd {

    /**
     * Request body with three control id and value pairs separated by CRLF, filled through the
     * positional placeholders %1$s to %3$s.
     */
    public static final String REQUEST_CHANGE_CAPITAL_PWD = "ctrlcount=3\r\n"
            + "ctrlid_0=34571\r\nctrlvalue_0=%1$s\r\n"
            + "ctrlid_1=34572\r\nctrlvalue_1=%2$s\r\n"
            + "ctrlid_2=34573\r\nctrlvalue_2=%3$s";

    public static final int UFX_COUNTER_MAX_PASSWORD_LENGTH = 12;
    public static final int UFX_COUNTER_MIN_PASSWORD_LENGTH = 6;
    public static final int NOT_UFX_COUNTER_PASSWORD_LENGTH = 6;


    public BaseChangeCapitalPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChangeCapitalPwd(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // The parent setup runs first, then the field adjustments.
        super.initViews();
        initImeOptions();
    }


    protected void initImeOptions() {
       showKeyboard();
    }


    private void showKeyboard(){
        // Without a UFX account the fields keep the parent's hints and filters.
        if (WeituoAccountManager.getInstance().hasAccountOfType(WeituoYYBInfo.WtType.UFX)) {
            newPwdEdit.setHint(R.string.trade_changepwd_new_pwd_ufx_counter);

            newPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(UFX_COUNTER_MAX_PASSWORD_LENGTH)});
            confirmPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(UFX_COUNTER_MAX_PASSWORD_LENGTH)});
        }
    }

    @Override
    protected boolean validateInputs(String oldPwd, String newPwd, String comfirmPwd) {
        // 校验新密码格式
        if (!isValidPassword(newPwd)) {
            Resources resources = getContext().getResources();

            String message = resources.getString(R.string.trade_changepwd_only_pure_numbers);
            // Picks the UFX wording when a UFX account exists, matching the rule isValidPassword
            // applied.
            if (WeituoAccountManager.getInstance().hasAccountOfType(WeituoYYBInfo.WtType.UFX)) {
                message = resources.getString(R.string.trade_changepwd_ufx_counter_only_pure_numbers);
            }

            ToastUtils.showWithDuration(message, 2000);
            return false;
        }
        return super.validateInputs(oldPwd, newPwd, comfirmPwd);
    }

    protected boolean isValidPassword(String newPwd) {
        // Non-digit input is rejected before the length check. For example, "12345678" passes with
        // a UFX account (6 to 12 digits) but fails without one (exactly 6), and "12a456" fails
        // either way.
        if (!NumberUtils.isDigits(newPwd)) {
            return false;
        }

        /*
         * 交易帐户类型为UFX类型的需要输入6-12位纯数字密码，否则需要6纯数字.
         */
        if (WeituoAccountManager.getInstance().hasAccountOfType(WeituoYYBInfo.WtType.UFX)) {
            return newPwd.length() >= UFX_COUNTER_MIN_PASSWORD_LENGTH
                    && newPwd.length() <= UFX_COUNTER_MAX_PASSWORD_LENGTH;
        } else {
            return newPwd.length() == NOT_UFX_COUNTER_PASSWORD_LENGTH;
        }
    }
}
