/*
 * Lets a web page open the logout dialog for the trading account. onEventAction ignores the
 * message and posts AccountDialogUtil.showLogoutDialog to the UI manager's handler, so the dialog
 * runs on that handler's thread instead of the bridge's calling thread.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AccountDialogUtil;

/**
 * 退出资金账号
 */
public class ExitMyCapitalInterface extends PrinterJavaScriptInterface {
    @Override
    public void onEventAction(WebView view, String functionName, String message) {
        super.onEventAction(view, functionName, message);
        if(view == null){
            return;
        }
		// Without a UI manager or handler the request is dropped silently, and no callback is sent
		// in either case.
		if(MiddlewareProxy.getUiManager() != null
				&& MiddlewareProxy.getUiManager().getHandler() != null){
		MiddlewareProxy.getUiManager().getHandler().post(new Runnable() {

			@Override
			public void run() {
				AccountDialogUtil.showLogoutDialog();
			}
		});
		}
    }
}
