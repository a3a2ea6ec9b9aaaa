/*
 * Wraps a Browser found in the inflated layout and loads a URL passed in at runtime.
 * onFinishInflate must run before parseRuntimeParam, since loading goes through the browser field.
 * While the component is in the foreground the browser is registered as the title bar's
 * back-on-top listener, and onBackground removes it. onRemove destroys the browser and clears the
 * field, so no call that uses it may follow.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.ResponseData;

/**
 * 网页推送资讯组件
 */
public class PushWebView extends LinearLayout implements ComponentLifecycle,DataReceiver {

    public static final String TAG = "PushWebView";

    private Browser browser;

    public PushWebView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Null until inflation finishes; onForeground, onRemove and parseRuntimeParam all depend
        // on this field.
        browser = (Browser) findViewById(R.id.browser);
    }

    public PushWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int OnNotifyProcess(String sourceData) {
        return 0;
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onForeground() {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(browser);
        }
    }

    @Override
    public void onBackground() {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
    }

    @Override
    public void onRemove() {
        browser.destroy();
        browser = null;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void request() {
    }

    @Override
    public void receive(ResponseData resData) {
    }

    @Override
    public void parseRuntimeParam(ActionArgs data) {
        if (data == null) {
            return;
        }
        // Only action id 19 loads anything, and its payload must be the URL string; other ids are
        // ignored.
        if (data.getActionId() == 19) {
            String urlNeedLoad = (String) data.getPayload();
            browser.loadCustomerUrl(urlNeedLoad);
        }
    }

}
