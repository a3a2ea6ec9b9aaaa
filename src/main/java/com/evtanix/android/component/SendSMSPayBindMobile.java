/*
 * Hosts a Browser that opens a bind-mobile page whose URL template comes from a string resource.
 * parseRuntimeParam fills the template with a code, taken directly from a String or resolved from
 * an Integer id through DataNameResolver, and loads the result. While the page is in the
 * foreground the browser is registered with the current activity to receive back actions, and
 * onRemove destroys it.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.ResourceHelper;
import unnamed.FloatWindowComponent;
import unnamed.DataNameResolver;
import unnamed.ActionArgs;

public class SendSMSPayBindMobile extends LinearLayout implements FloatWindowComponent {

	private Browser browser;
	private String bindMobileUrl;
	
	public SendSMSPayBindMobile(Context context) {
        super(context);
        initUrl();
	}
	
	public SendSMSPayBindMobile(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		initUrl();
	}
	
	/**
	 * Called from both constructors, so the template is ready before any runtime param arrives.
	 */
	private void initUrl(){
    	bindMobileUrl = ResourceHelper.getString(R.string.send_smspay_bindmobile_url);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		browser = (Browser) findViewById(R.id.browser);
	}
	
    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onForeground() {
    	// Both the UI manager and its current activity are checked first; if either is missing,
    	// the browser is not registered.
    	if(MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentActivity() != null){
            MiddlewareProxy.getUiManager().getCurrentActivity().setOnBackActionOnTopListener(browser);    		
    	}
    }

    @Override
    public void onBackground() {
    	if(MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentActivity() != null){    		
            MiddlewareProxy.getUiManager().getCurrentActivity().removeOnBackActionOnTopListener();
    	}
    }

    @Override
    public void onRemove() {
    	// The field is nulled after destroy, so the browser can't be used after onRemove.
    	browser.destroy();
    	browser = null;
    }

    @Override
    public void parseRuntimeParam(ActionArgs data) {
        // Only type 0 is handled. A String is loaded only when it equals "113" or "101"; any other
        // text is ignored.
        if (data != null && data.getType() == 0) {
        		Object paramObj = data.getValue();
        		if(paramObj instanceof String){
        			String cod = (String)paramObj;
        			if(cod.equals("113") || cod.equals("101")){
        				browser.loadCustomerUrl(HexinUtils.formatString(bindMobileUrl, cod));
        			}
        		}else if(paramObj instanceof Integer){
        			final int paramId = ((Integer) paramObj).intValue();
                    // An Integer id is turned into its data name, and a null name means nothing is
                    // loaded.
                    final String cod = DataNameResolver.getInstance().getDataName(paramId);
        			if(cod != null){
        				browser.loadCustomerUrl(HexinUtils.formatString(bindMobileUrl, cod));
        			}
        		}
        }
    }

    public int OnNotifyProcess(String notifyId) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onActivity() {

    }
}
