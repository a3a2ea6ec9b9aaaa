package com.evtanix.android.webviewjsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page's call through the bridge: WebViewJavaScriptBridgePlus reads the page's message queue,
 * makes the handler that JavaScriptInterfaceFactory names for the method, and the handler's answer
 * (BaseJavaScriptInterface.onActionCallBack) goes back to the page's _handleMessageFromObjC.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewJavaScriptBridgePlusTest {

    /** A page-facing handler as the webjs classes are: it answers with the data it got. */
    public static class EchoInterface extends BaseJavaScriptInterface {
        @Override
        public void onEventAction(WebView webView, String callBackId, String params) {
            super.onEventAction(webView, callBackId, params);
            try {
                onActionCallBack(new JSONObject(params));
            } catch (JSONException e) {
                onActionCallBack("bad");
            }
        }
    }

    @Test
    public void aPageCallRunsTheMappedHandlerAndItsAnswerReachesThePage() {
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("echo", EchoInterface.class.getName());
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebViewJavaScriptBridgePlus bridge = new WebViewJavaScriptBridgePlus(webView);

        bridge.onActionEvent("[{\"handlerName\":\"echo\",\"callbackId\":\"cb_1\",\"data\":{\"a\":\"x'y\"}}]");

        // The quote is escaped so that the answer stays one JavaScript string.
        assertEquals("javascript:window.WebViewJavascriptBridge._handleMessageFromObjC("
                        + "'{\"responseId\":\"cb_1\",\"responseData\":{\"a\":\"x\\'y\"}}')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aMethodNoHandlerIsMappedForIsDroppedWithoutAnAnswer() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebViewJavaScriptBridgePlus bridge = new WebViewJavaScriptBridgePlus(webView);

        bridge.onActionEvent("[{\"handlerName\":\"noSuchMethod\",\"callbackId\":\"cb_2\",\"data\":\"\"}]");

        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aCacheClearWithoutOnlineIdsIsIgnored() {
        WebViewJavaScriptBridgePlus bridge = new WebViewJavaScriptBridgePlus(new WebView(RuntimeEnvironment.getApplication()));

        bridge.onClearOnlineCache("{}");
    }
}
