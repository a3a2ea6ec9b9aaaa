/*
 * Opens a URL named by the page through the client's own URL handling. The url field is read from
 * the payload and, on the view's UI thread, passed to HxURLIntent.urlLoading together with the
 * current activity from MiddlewareProxy.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientJumpJsInterface extends PrinterJavaScriptInterface {

    private static final String KEY_URL = "url";

    @Override
    public void onEventAction(WebView view, String event, String jsonData) {
        super.onEventAction(view, event, jsonData);
        // A null view, event or payload is ignored.
        if (view == null || event == null || jsonData == null) {
            return;
        }

        String url = null;
        try {
            url = new JSONObject(jsonData).optString(KEY_URL);
        } catch (JSONException e) {
            // On a parse failure finalUrl stays null, and the posted task still runs with it.
            e.printStackTrace();
        }
        final String finalUrl = url;
        view.post(new Runnable() {
            @Override
            public void run() {
                new HxURLIntent().urlLoading(null, finalUrl, null, MiddlewareProxy.getCurrentActivity(), null, true);
            }
        });
    }
}
