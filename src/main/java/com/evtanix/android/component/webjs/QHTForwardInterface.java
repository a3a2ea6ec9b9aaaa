/*
 * Forwards a page request through the app's request layer and returns the raw reply. Both
 * onEventAction overloads call dealForward: the three-argument one passes jsonStr, and the
 * four-argument one passes callbackname rather than msg. dealForward reads flag, host and query,
 * sends them with GenericRequest.requestByFlag, and listens for the response. Only a BinaryMessage
 * of type 4 or 5 is turned into a string and passed to onActionCallBack; any other response
 * produces no callback.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BinaryMessage;
import unnamed.GenericRequest;
import unnamed.Receiver;
import unnamed.ResponseData;

public class QHTForwardInterface extends PrinterJavaScriptInterface {
    @Override
    public void onEventAction(WebView webView, String s, String jsonStr) {
        super.onEventAction(webView, s, jsonStr);
        dealForward(jsonStr);
    }

    @Override
    public void onEventAction(WebView webView, String s, String msg, String callbackname) {
        super.onEventAction(webView, s, msg, callbackname);
        // In this overload the JSON payload is expected in callbackname, not msg.
        dealForward(callbackname);
    }

    /**
     * getString throws at the first missing key, so that key and the ones after it stay "". The
     * request is then not sent.
     */
    private void dealForward(String jsonStr) {
        String desFlag = "";
        String host = "";
        String query = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            desFlag = jsonObj.getString("flag");
            host = jsonObj.getString("host");
            query = jsonObj.getString("query");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        GenericRequest requestModel = new GenericRequest();
        requestModel.setListener(new Receiver() {
            @Override
            public void receive(Object response) {
                handleBridgeMessage((ResponseData) response);
            }

            public void handleBridgeMessage(ResponseData msg) {
                if (msg instanceof BinaryMessage) {
                    BinaryMessage dataMsg = (BinaryMessage) msg;
                    if (dataMsg.getType() == 4
                            || dataMsg.getType() == 5) {
                        // The bytes are decoded with the platform default charset before being
                        // handed to the page.
                        String data = new String(dataMsg.getData());
                        onActionCallBack(data);
                    }
                }
            }

        });

        requestModel.requestByFlag(desFlag, host, query);
    }
}
