/*
 * Submits a trading-password change either through the facade's updateUserPassword, when logged
 * in, or through a three-control middleware request, and maps the response code to UI feedback. On
 * success it also removes any fingerprint binding for the current account and logs the account
 * out. Responses from the facade callback go through receive to handleResult.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BehaviorTracker;
import unnamed.ClientInstanceRegistry;
import unnamed.FingerprintBindingManager;
import unnamed.MessageStruct;
import unnamed.ToastUtils;
import unnamed.TradeServiceFacade;
import unnamed.WeituoAccountManager;

public class ChangeTradePwd extends BaseChangeTradePwd {
    public ChangeTradePwd(Context context) {
        super(context);
    }

    public ChangeTradePwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void submit(String oldPwd, String newPwd, String confirmPwd) {
        TradeServiceFacade facade = TradeServiceFacade.INSTANCE;
        if (facade.isLoggedIn()) {
            // The dispatcher is kept so container removal can abort it. Only the old and new
            // passwords go to the facade.
            pendingRequest = facade.updateUserPassword(oldPwd, newPwd, data -> receive(data));
            return;
        }
        // Middleware request: old, new and confirmed password as control values
        String params = String.format(
                "ctrlcount=3\r\nctrlid_0=36630\r\nctrlvalue_0=%1$s\r\nctrlid_1=36631\r\nctrlvalue_1=%2$s\r\nctrlid_2=36632\r\nctrlvalue_2=%3$s",
                oldPwd, newPwd, confirmPwd);
        // The request carries an instance id allocated for this view, along with the formatted
        // control string.
        MiddlewareProxy.request(12025, 1814, ClientInstanceRegistry.tryAllocateInstanceId(this), params);
    }

    @Override
    protected void handleResult(MessageStruct messageStruct) {
        if (messageStruct == null) {
            return;
        }
        int code = messageStruct.getCode();
        String title = messageStruct.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = getContext().getResources().getString(R.string.notice);
        }
        String content = messageStruct.getContent();
        if (code == 3003) {
            if (TextUtils.isEmpty(content)) {
                content = getContext().getResources().getString(R.string.trade_changepwd_failed);
            }
            showMessageDialog(title, content);
        } else if (code == 3002) {
            if (TextUtils.isEmpty(content)) {
                content = getContext().getResources().getString(R.string.trade_changepwd_success);
            }
            clearInputs();
            ToastUtils.showWithDuration(content, 2000);
            trackConfirmClick();
            // removeBinding reads the last login account before logout runs on the next statement.
            if (FingerprintBindingManager.getInstance().isCurrentAccountBound()) {
                FingerprintBindingManager.getInstance().removeBinding(MiddlewareProxy.getUserId(),
                        WeituoAccountManager.getInstance().getLastLoginAccount());
            }
            // Logout follows every 3002 response, whether or not a fingerprint binding existed.
            WeituoAccountManager.getInstance().logout();
        } else {
            showMessageDialog(title, content);
        }
    }

    private void trackConfirmClick() {
        BehaviorTracker.logPageToggle("queding", true);
    }
}
