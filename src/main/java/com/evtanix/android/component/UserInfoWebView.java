/*
 * Hosts a Browser child that shows a user center page and reloads it whenever the user info cookie
 * changes. onFinishInflate finds the browser and registers this view as a cookie listener, and
 * parseRuntimeParam loads a URL given with action id 19. A cookie update posts a reload of the
 * user center index URL to the UI thread, and onRemove unregisters, destroys and drops the
 * browser.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.UserInfoCookieListener;

/**
 * 用户中心个人信息页面实现类，cookie更新之后重新加载页面
 */
public class UserInfoWebView extends LinearLayout implements UserInfoCookieListener,ComponentLifecycle{

	private Browser browser;
	private String url;
	
	public UserInfoWebView(Context context) {
		super(context);
	}
	
	public UserInfoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		browser = (Browser)findViewById(R.id.browser);
		// Paired with removeCookieUpdatedListener in onRemove.
		browser.addCookieUpdatedListener(this);
	}



	/**
	 * 移除页面
	 */
	@Override
	public void onRemove() {
		//删除监听
		browser.removeCookieUpdatedListener(this);
		browser.destroy();
		// Nulled so that a reload posted before removal finds no browser and does nothing.
		browser = null;
	}

	@Override
	public void parseRuntimeParam(ActionArgs args) {
		if(args == null){
			return;
		}

		// The payload must be a String URL; it is stored first and then loaded through
		// loadCustomerUrl.
		if(args.getActionId() == 19){
			String url = (String)args.getPayload();
			setUrl(url);
			browser.loadCustomerUrl(url);
		}
	}
	 
	public void setUrl(String url){
		this.url = url;
	}
	
	public String getUrl(){
		return this.url;
	}

	@Override
	public void notityUserInfoCookieUpdate(String cookie) {
		// View.post moves the reload onto the UI thread whichever thread reports the cookie
		// change.
		post(new Runnable() {
			@Override
			public void run() {
				if(browser!=null){
					// Replaces the URL stored by parseRuntimeParam with the index URL; the cookie
					// argument itself is not used.
					url=MiddlewareProxy.getUserCenterUrl(R.string.zone_url_index);
					browser.safeLoadUrl(url);
				}
			}
		});

	}

	public int OnNotifyProcess(String s) {
		return 0;
	}

	@Override
	public void lock() {
	}

	@Override
	public void onActivity() {
	}

	@Override
	public void onBackground() {
	}

	@Override
	public void onForeground() {
	}

	@Override
	public void onPageFinishInflate() {
	}

	@Override
	public void unlock() {
	}
}
