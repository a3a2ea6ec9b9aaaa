/*
 * Submits the page's risk-assessment answer to the server. onEventAction reads answer and starts a
 * new AnswerSubmitter request. It then replies at once with ret_code "0" and an empty ret_msg, so
 * success means only that the request was issued. A missing, empty or unparsable answer, a null
 * view or an empty payload gets ret_code "1" with the error text instead. The server reply reaches
 * AnswerSubmitter.receive. Tip 3501 logs the trading account out and tracks success, 3502 tracks
 * failure, and any non-empty message is shown through the UiManager.
 */
package com.evtanix.android.component.webjs;

import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BehaviorTracker;
import unnamed.ClientInstanceRegistry;
import unnamed.DataReceiver;
import unnamed.MessageStruct;
import unnamed.ResponseData;
import unnamed.UiManager;
import unnamed.WeituoAccountManager;

/**
 * 风险测评提交
 *
 */
public class RaskEvaluateSubmitInterface extends PrinterJavaScriptInterface {

    private static final String ANSWER_KEY = "answer";
    private static final String REQUEST_ANSWER_KEY = "answer";
    /**
     * Filled as, e.g., "reqtype=1245184\ncontent={\"answer\":\"A\"}".
     */
    private static final String REQUEST_TEXT = "reqtype=%1$s\ncontent=%2$s";
    private static final int RECEIVE_SUCC_TIPID = 3501;
    private static final int RECEIVE_FAIL_TIPID = 3502;

    //回调
    private static final String RET_CODE = "ret_code";
    private static final String SUCCESS_CODE = "0";
    private static final String RET_MSG = "ret_msg";
    private static final String SUCCESS_MSG = "";
    private static final String FAIL_CODE = "1";
    private static final String FAIL_MSG = "数据异常";

    @Override
    public void onEventAction(WebView webView, String eventName, String jsonStr) {
        super.onEventAction(webView, eventName, jsonStr);
        if (webView != null && !TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jopObj = new JSONObject(jsonStr);
                String answer = jopObj.getString(ANSWER_KEY);
                if (!TextUtils.isEmpty(answer)) {
                    (new AnswerSubmitter()).submitAnswer(answer);
                    feedBackToWebView(SUCCESS_CODE,SUCCESS_MSG);
                    // Returning here keeps the failure reply below from also being sent.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        feedBackToWebView(FAIL_CODE,FAIL_MSG);
    }

    private void feedBackToWebView(String code,String msg){
        try {
            JSONObject objReturn = new JSONObject();
            objReturn.put(RET_CODE, code);
            // A null message becomes "" so ret_msg is always present in the reply.
            if (msg == null) {
                msg = "";
            }
            objReturn.put(RET_MSG,msg);
            String returnStr = objReturn.toString();
            this.onActionCallBack(returnStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance per submission, acting as the receiver for that request's reply.
     */
    class AnswerSubmitter implements DataReceiver {

        @Override
        public void request() {

        }

        @Override
        public void receive(ResponseData arg0) {
            // The id this receiver was registered under is released before the reply is handled,
            // including replies that are not MessageStruct.
            ClientInstanceRegistry.releaseInstanceId(this);
            if (arg0 instanceof MessageStruct) {
                MessageStruct mes = (MessageStruct) arg0;
                String title = mes.getTitle();
                String content = mes.getMessage();
                int tipid = mes.getTipId();
                if (tipid == RECEIVE_SUCC_TIPID) {
                    // 风险测评切换登出
                    WeituoAccountManager.getInstance().logout();
                    BehaviorTracker.trackEvent("risk.submit.success");
                } else if (tipid == RECEIVE_FAIL_TIPID) {
                    BehaviorTracker.trackEvent("risk.submit.fail");
                }
                // Only the content is checked; a message with a title but empty content is not
                // shown.
                if (!TextUtils.isEmpty(content)) {
                    UiManager uiManager = MiddlewareProxy.getUiManager();
                    if (uiManager != null) {
                        uiManager.showMessage(title, content);
                    }
                }
            }
        }

        public void submitAnswer(String answer) {
            String content = buildRequestBody(answer);
            // Sends the formatted body in the background under this receiver's id; the 1245184
            // argument matches the reqtype written into the body.
            MiddlewareProxy.requestInBackGround(3000,
                    22200,
                    resolveId(),
                    1245184,
                    content,
                    true);
        }

        private String buildRequestBody(String answer) {
            JSONObject requestJson = new JSONObject();
            try {
                // If put fails, the body still goes out with an empty JSON object as content.
                requestJson.put(REQUEST_ANSWER_KEY, answer);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String content =
                    String.format(REQUEST_TEXT,
                            1245184,
                            requestJson.toString());
            return content;
        }
    }
}
