/*
 * Reacts when the system closes dialogs because Home or Recent Apps was pressed, but only while a
 * CommunicationService instance exists in mode 2. It then notifies the registered callbacks and
 * posts a message with what 28 and obj 1 to the UI manager's handler.
 */
package com.evtanix.plat.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.CallbackRegistry;
import unnamed.IntentUtils;

public class HomeKeyEventBroadCastReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = IntentUtils.getAction(intent);
		if (CommunicationService.getInstance() != null && CommunicationService.getCommunicationMode() == 2) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = IntentUtils.getStringExtra(intent, "reason");
				if ("homekey".equals(reason) || "recentapps".equals(reason)) {
					// Home键或最近任务键
					CallbackRegistry.getInstance().notifyCallbacks();
					// The UI manager can be absent, in which case only the callbacks are notified.
					if (MiddlewareProxy.getUiManager() != null) {
						Handler theHandler = MiddlewareProxy.getUiManager().getHandler();
						Message theMsg = new Message();
						theMsg.what = 28;
						theMsg.obj = 1;
						theHandler.sendMessage(theMsg);
					}
				}
			}
		}
	}

}
