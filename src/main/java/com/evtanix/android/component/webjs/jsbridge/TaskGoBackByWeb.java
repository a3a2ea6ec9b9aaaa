/*
 * Lets page script take over the back key. run registers this task as the Browser's back
 * interceptor; while the browser can go back, onBackPressed turns a back press into a go-back
 * message to the page; cancel removes the interceptor. All three steps reach the view through the
 * owning WebTaskEngine.
 */
package com.evtanix.android.component.webjs.jsbridge;

import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.android.component.webjs.task.WebTaskEngine;

import org.json.JSONObject;

import unnamed.BackPressHandler;

/**
 * 拦截返回键，由web页面自身后退
 */
public class TaskGoBackByWeb extends Task implements BackPressHandler {

    public TaskGoBackByWeb(TaskEngine mTaskEngnie) {
        super(mTaskEngnie);
    }

    @Override
    public void run(JSONObject jsonObject) {
        final TaskEngine taskEngnie = getTaskEngnie();
        // Only a WebTaskEngine exposes a WebView, and only a Browser takes an interceptor, so in
        // any other case run does nothing.
        if (taskEngnie instanceof WebTaskEngine) {
            WebView webView = ((WebTaskEngine) taskEngnie).getWebView();

            if (webView instanceof Browser) {
                ((Browser) webView).setOnInterceptGoBack(this);
            }
        }
    }

    @Override
    public void cancel() {
        final TaskEngine taskEngnie = getTaskEngnie();
        if (taskEngnie instanceof WebTaskEngine) {
            WebView webView = ((WebTaskEngine) taskEngnie).getWebView();

            if (webView instanceof Browser) {
                ((Browser) webView).setOnInterceptGoBack(null);
            }
        }
        // The interceptor is removed before super.cancel, so the view keeps no handler that points
        // at a cancelled task.
        super.cancel();
    }

    @Override
    public boolean onBackPressed() {
        final TaskEngine taskEngnie = getTaskEngnie();
        if (taskEngnie != null) {
            WebView webView = ((WebTaskEngine) taskEngnie).getWebView();
            if (webView instanceof Browser) {
                // Returning true consumes the press. With no history, false lets the default back
                // handling continue.
                if (((Browser) webView).canGoBack()) {
                    TaskNativeNotifyWeb.INSTANCE.webGoBack((Browser) webView);
                    return true;
                }
            }
        }
        return false;
    }
}
