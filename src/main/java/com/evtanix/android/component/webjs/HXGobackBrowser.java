/*
 * Handles a web page's request to close the browser component or step back one page, and replies
 * to the page through the bridge callback. onEventAction reads "type" from the JSON message. It
 * acts only when the view, callback id and message are all non-null and the current activity is a
 * Hexin whose state equals 6. A "component" type closes the Browser and a "webpage" type goes
 * back, each after a code 0 success reply. Any other path, including a JSON error or an unknown
 * type, ends in a single reply with code -1 and the data_request_error text.
 */
package com.evtanix.android.component.webjs;

import android.app.Activity;
import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.UiManager;

/**
 * 自定义JS接口
 *
 */
public class HXGobackBrowser extends PrinterJavaScriptInterface
{
    /**
     * 接收关闭页面类型
     */
    private static final String TYPE = "type";
    
    /**
     * 关闭返回上一页
     */
    private static final String WEBPAGE = "webpage";
    
    /**
     * 关闭组件
     */
    private static final String COMPONENT = "component";
    
    /**
     * 返回码
     */
    private static final String RESPONSE_CODE = "responsecode";
    
    /**
     * 返回消息
     */
    private static final String RESPONSE_MSG = "responsemsg";
    
    /**
     * 返回值
     */
    private static final int RESPONSE_VALUE_OK = 0, RESPONSE_VALUE_ERROR = -1;
    
    /**
     * 请求成功
     */
    private static final String RESPONSE_MSG_OK = "请求成功";
    
    @Override
    public void onEventAction(WebView view, String callbackId, String message)
    {
        super.onEventAction(view, callbackId, message);
        AppLog.logInfo("HXGobackBrowser", "onEventAction message=" + message);
        String type = null;
        if (view != null)
        {
            if (callbackId != null)
            {
                if (message != null)
                {
                    JSONObject jsonObject;
                    try
                    {
                        jsonObject = new JSONObject(message);
                        // getString throws JSONException when "type" is missing, so such a message
                        // goes to the catch and then to the error reply below.
                        type = jsonObject.getString(TYPE);
                        UiManager uiManager = MiddlewareProxy.getUiManager();
                        if (uiManager != null)
                        {
                            Activity activity = uiManager.getCurrentActivity();
                            if (activity != null && activity instanceof Hexin)
                            {
                                Hexin hexin = (Hexin) activity;
                                //当前Activity状态为6时才执行操作
                                if (hexin.getActivityState() == 6)
                                {
                                    if (COMPONENT.equals(type))
                                    {
                                        // The reply goes out before close() runs, and the return
                                        // stops the error reply at the end from also being sent.
                                        callBack(RESPONSE_VALUE_OK, RESPONSE_MSG_OK);
                                        ((Browser) view).close();
                                        return;
                                    }
                                    else if (WEBPAGE.equals(type))
                                    {
                                        // The same order as the close branch: success reply, then
                                        // goBack(), then return.
                                        callBack(RESPONSE_VALUE_OK, RESPONSE_MSG_OK);
                                        ((Browser) view).goBack();
                                        return;
                                    }
                                }
                            }
                        }
                        
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached after any failed null check, a parse error, an activity state other than 6, or a
        // type that is neither "component" nor "webpage".
        callBack(
                RESPONSE_VALUE_ERROR,
                HexinApplication.getHxApplication().getResources()
                        .getString(R.string.data_request_error));
    }
    
    /**
     * Builds {"responsecode": code, "responsemsg": msg} and passes its string form to
     * onActionCallBack; if a put throws, nothing is sent. For example, callBack(0, "请求成功") sends
     * {"responsecode":0,"responsemsg":"请求成功"}.
     */
    private void callBack(int code, String msg)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put(RESPONSE_CODE, code);
            jsonObject.put(RESPONSE_MSG, msg);
            onActionCallBack(jsonObject.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
