/*
 * Receives WeChat SDK responses for payment. It creates the API object and passes the launching
 * intent, and any later intent, to handleIntent with itself as handler. A pay response reports
 * success to PayResultNotifier and closes the activity.
 */
package com.evtanix.plat.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.PayResultNotifier;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private final int state = 0;
	
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updating the stored intent keeps getIntent in step with the intent just handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp == null) {
			return;
		}
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			boolean isSucess = resp.errCode == BaseResp.ErrCode.ERR_OK;
			if (isSucess) {
				PayResultNotifier.getInstance().notifyPaySuccess();
			}
			finish();
		}
		
	}

}
