/*
 * Wraps a Browser in a page with a title view. The component registers itself as the browser's
 * load-finished listener, so the title of each finished page replaces the title text. The URL
 * starts as whatever the browser already holds and is replaced when a type 19 runtime param
 * arrives. While the page is in the foreground, the browser receives back actions through the
 * title bar, and onRemove destroys it.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ComponentLifecycle;
import unnamed.OnLoadFinishedListener;
import unnamed.ActionArgs;

public class WYDGWebView extends LinearLayout implements ComponentLifecycle,
        OnLoadFinishedListener {

    private Browser browser;
    private String customerUrl;
    private TextView titleView;

    public WYDGWebView(Context context) {
        super(context);
    }

    public WYDGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        browser = (Browser) findViewById(R.id.browser);
        // Registering here means onLoadFinished fires for any page the browser finishes, including
        // the one loaded in parseRuntimeParam.
        browser.setLoadFinishedListener(this);
        // The title id comes from com.beldavia.video.R, not the futures R used for the browser.
        titleView = (TextView) findViewById(com.beldavia.video.R.id.title);
        customerUrl = browser.getCustomerUrl();
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onForeground() {
        if (MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar()
                    .setOnBackActionOnTopListener(browser);
        }
    }

    @Override
    public void onBackground() {
        if (MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar()
                    .removeOnBackActionOnTopListener();
        }
    }

    @Override
    public void onRemove() {
        browser.destroy();
        browser = null;
    }

    @Override
    public void parseRuntimeParam(ActionArgs data) {
        if (data != null) {
            if (data.getType() == 19) {
                // The value is cast directly to String, stored, and loaded at once.
                customerUrl = (String) data.getValue();
                browser.loadCustomerUrl(customerUrl);
            }
        }
    }

    public int OnNotifyProcess(String eventID) {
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

    @Override
    public void onLoadFinished(String title, String url) {
        // A null title leaves the previous text in place; the url argument is not used.
        if (title != null) {
            titleView.setText(title);
        }
    }

}
