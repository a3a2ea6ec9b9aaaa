/*
 * Submits a capital-password change through one of two channels and turns the response code into
 * UI feedback. When the trade service facade is logged in, it calls updateTradingAccountPassword
 * and keeps the dispatcher in pendingRequest. Otherwise it sends a middleware request with three
 * control values. The facade callback feeds receive, and handleResult then branches on the code.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BehaviorTracker;
import unnamed.ClientInstanceRegistry;
import unnamed.MessageStruct;
import unnamed.ToastUtils;
import unnamed.TradeServiceFacade;

public class ChangeCapitalPwd extends BaseChangeCapitalPwd {
    public ChangeCapitalPwd(Context context) {
        super(context);
    }

    public ChangeCapitalPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void submit(String oldPwd, String newPwd, String confirmPwd) {
        TradeServiceFacade facade = TradeServiceFacade.INSTANCE;
        if (facade.isLoggedIn()) {
            // Returning here skips the middleware path. On this path only the old and new
            // passwords are passed; confirmPwd is not sent.
            pendingRequest = facade.updateTradingAccountPassword(oldPwd, newPwd, data -> receive(data));
            return;
        }
        // Middleware request: old, new and confirmed password as control values
        String params = String.format(
                "ctrlcount=3\r\nctrlid_0=34571\r\nctrlvalue_0=%1$s\r\nctrlid_1=34572\r\nctrlvalue_1=%2$s\r\nctrlid_2=34573\r\nctrlvalue_2=%3$s",
                oldPwd, newPwd, confirmPwd);
        // The request carries an instance id allocated for this view, along with the formatted
        // control string.
        MiddlewareProxy.request(12026, 22804, ClientInstanceRegistry.tryAllocateInstanceId(this), params);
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
        if (code == 3216) {
            if (TextUtils.isEmpty(content)) {
                content = getContext().getResources().getString(R.string.trade_changepwd_failed);
            }
            showMessageDialog(title, content);
        } else if (code == 3215) {
            if (TextUtils.isEmpty(content)) {
                content = getContext().getResources().getString(R.string.trade_changepwd_success);
            }
            clearInputs();
            ToastUtils.showWithDuration(content, 2000);
            trackConfirmClick();
        } else {
            showMessageDialog(title, content);
        }
    }

    private void trackConfirmClick() {
        // Called only on the 3215 branch; it logs the "queding" page toggle with true.
        BehaviorTracker.logPageToggle("queding", true);
    }
}
