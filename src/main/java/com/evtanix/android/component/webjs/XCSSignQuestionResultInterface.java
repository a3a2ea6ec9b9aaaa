/*
 * Serves a page where the user signs or revokes an agreement, dispatching on the message's method
 * field. "info" replies at once with account and session details. "sign" and "revoke" send a
 * CapitalFunction012Request or a CapitalFunction016Request and answer the page only when the
 * response arrives. A BinaryMessage response with status code 4 or 5 is answered with
 * {"result":"0"} when its JSON body has error_code "0", and with {"result":"1"} otherwise. On
 * success, the session type in UserSession is also updated and an action is executed.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackKeyAction;
import unnamed.BinaryMessage;
import unnamed.CapitalFunction012Request;
import unnamed.CapitalFunction016Request;
import unnamed.CommonKt;
import unnamed.HardwareConfigManager;
import unnamed.Receiver;
import unnamed.ResponseData;
import unnamed.StockAction;
import unnamed.UserSession;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

public class XCSSignQuestionResultInterface extends PrinterJavaScriptInterface {
    private static final String KEY_METHOD = "method";
    private static final String STRING_INFO = "info";
    private static final String STRING_SIGN = "sign";
    private static final String STRING_REVOKE = "revoke";
    private static final String ZERO = "0";
    private static final String ONE = "1";

    @Override
    public void onEventAction(WebView webView, String appId, String obj) {
        super.onEventAction(webView, appId, obj);
        dealWebInterface(obj);
    }


    @Override
    public void onEventAction(WebView webview, String appId, String resultCallId, String obj) {
        super.onEventAction(webview, appId, resultCallId, obj);
        dealWebInterface(obj);

    }


    /**
     * Both onEventAction overloads land here. If the text is not JSON or has no method, method
     * stays empty and nothing happens; unknown method names are ignored too.
     */
    private void dealWebInterface(String obj) {
        String method = "";
        try {
            JSONObject jsonObject = new JSONObject(obj);
            method = jsonObject.getString(KEY_METHOD);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (method.equals(STRING_INFO)) {
            //处理获取本地接口
            onActionCallBack(getInfoJson());
        } else if (method.equals(STRING_SIGN)) {
            //处理同意事件
            dealAgree();
        } else if (method.equals(STRING_REVOKE)) {
            //处理不同意事件
            dealDisagree();
        }


    }

    /**
     * 处理同意事件
     */
    private void dealAgree() {
        // The listener receives the server response. Any response that is not a BinaryMessage with
        // status 4 or 5 sends nothing back to the page.
        CapitalFunction012Request signRequest = new CapitalFunction012Request();
        signRequest.setListener(new Receiver() {
            @Override
            public void receive(Object obj) {
                handleSignResult((ResponseData) obj);

            }

            public void handleSignResult(ResponseData responseData) {
                if (!(responseData instanceof BinaryMessage)) {
                    return;
                }
                BinaryMessage binaryMessage = (BinaryMessage) responseData;
                if (binaryMessage.getStatusCode() == 4 || binaryMessage.getStatusCode() == 5) {
                    try {
                        // The body bytes are decoded with the platform default charset. A body
                        // that is not a JSON object is logged and reported to the page as a
                        // failure.
                        JSONObject responseJson = new JSONObject(new String(binaryMessage.getBody()));
                        String errorCode= responseJson.optString("error_code");
                        if (ZERO.equals(errorCode)) {
                            signSuccess();

                        } else {
                            signError();
                        }
                    } catch (JSONException e) {
                        CommonKt.logException(e);
                        signError();
                    }
                }

            }

        });
        signRequest.request();

    }

    /**
     * Order: the page gets its result first and the session type becomes "1". Then StockAction(1,
     * 12040) runs if trading is enabled; otherwise BackKeyAction(1) runs.
     */
    private void signSuccess() {
        callBackToWeb(ZERO);
        UserSession.getInstance().setSessionType(ONE);
        if (UserSession.getInstance().isTradeEnabled()) {
            MiddlewareProxy.executorAction(new StockAction(1, 12040));
        } else {
            MiddlewareProxy.executorAction(new BackKeyAction(1));
        }
    }

    private void signError() {
        callBackToWeb(ONE);
    }

    /**
     * 处理不同意事件
     */
    private void dealDisagree() {
        CapitalFunction016Request revokeRequest = new CapitalFunction016Request();
        revokeRequest.setListener(new Receiver() {
            @Override
            public void receive(Object obj) {
                handleRevokeResult((ResponseData) obj);

            }

            public void handleRevokeResult(ResponseData responseData) {
                if (!(responseData instanceof BinaryMessage)) {
                    return;
                }
                BinaryMessage binaryMessage = (BinaryMessage) responseData;
                if (binaryMessage.getStatusCode() == 4 || binaryMessage.getStatusCode() == 5) {
                    try {
                        JSONObject responseJson = new JSONObject(new String(binaryMessage.getBody()));
                        String errorCode = responseJson.optString("error_code");
                        if (ZERO.equals(errorCode)) {
                            revokeSuccess();
                        } else {
                            revokeError();
                        }

                    } catch (JSONException e) {
                        // Unlike the sign path, a body that cannot be parsed is only logged here,
                        // so the page gets no result.
                        CommonKt.logException(e);
                    }


                }

            }
        });

        revokeRequest.request();

    }

    /**
     * The session type set here ("0") and the one set by signSuccess ("1") are what getInfoJson
     * later reports as signState.
     */
    private void revokeSuccess() {
        callBackToWeb(ZERO);
        UserSession.getInstance().setSessionType(ZERO);
        MiddlewareProxy.executorAction(new BackKeyAction(1));
    }

    private void revokeError() {
        callBackToWeb(ONE);
    }


    /**
     * Wraps the result as {"result":"0"} or {"result":"1"} and sends it as a JSON string.
     */
    private void callBackToWeb(String result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onActionCallBack(jsonObject.toString());
    }

    /**
     * With no last-login account, the page receives an empty object. Otherwise it gets the user
     * id, a fixed terminal "10", the version and signState. It also gets endDate, looked up in
     * UserSession by the account key, plus the account number, branch code and client id as zjzh,
     * qsid and wtid.
     */
    private JSONObject getInfoJson() {
        JSONObject jsonObject = new JSONObject();
        WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (weituoAccount == null) {
            return jsonObject;
        }
        try {

            jsonObject.put("userid", MiddlewareProxy.getUserId());
            jsonObject.put("terminal", "10");
            jsonObject.put("version", HardwareConfigManager.appletVersion);
            jsonObject.put("signState", UserSession.getInstance().getSessionType());
            String key = UserSession.getInstance().getAccountKey();
            String endTime = UserSession.getInstance().getValue(key);
            jsonObject.put("endDate", endTime);
            jsonObject.put("zjzh", weituoAccount.getAccountNo());
            jsonObject.put("qsid", weituoAccount.getBranchCode());
            jsonObject.put("wtid", weituoAccount.getClientId());


        } catch (JSONException e) {
            CommonKt.logException(e);
        }
        return jsonObject;

    }





}
