/*
 * Answers a web page's request for the logged-in futures account details. onEventAction reads
 * infotype, and doByInfoTyoe builds one of two reply objects from the last-login WeituoAccount.
 * Type "1" gives tradeno, qsid and wtid; type "2" gives tradeAccount, deviceId, qsid and wtid.
 * Without a logged-in account, the account fields are empty strings. Each reply goes out through
 * onActionCallBack as a JSONObject, and other infotype values get no reply.
 */
package com.evtanix.android.component.webjs;

import android.content.Context;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * 登录用户信息，供 js 调用
 *
 */
public class getLoginInfoInterface extends BaseJavaScriptInterface {

    private static final String TAG = "getLoginInfoInterface";

    /**
     * 返回资金账号
     */
    private static final String KEY_TRADENO = "tradeno";

    /**
     * 返回期货公司代码
     */
    private static final String KEY_QSID = "qsid";

    /**
     * 返回登录期货公司的期货资金账号ID
     */
    private static final String KEY_WTID = "wtid";

    /**
     * 接收信息类型
     */
    private static final String KEY_INFOTYPE = "infotype";

    /**
     * 返回交易账号
     */
    private static final String KEY_CALLBACK_TRADE_ACCOUNT = "tradeAccount";
    /**
     * 返回设备ID
     */
    private static final String KEY_CALLBACK_DEVICE_ID = "deviceId";

    /**
     * 表示前端期望获取期货交易相关信息
     */
    private static final String INFOTYPE_VALUE_1 = "1";

    /**
     * 表示前端期望获取交易账号、设备Id、客户号表示的对象
     */
    private static final String INFOTYPE_VALUE_2 = "2";

    @Override
    public void onEventAction(WebView webView, String appId, String obj) {
        super.onEventAction(webView, appId, obj);
        if (webView == null || obj == null) {
            return;
        }
        AppLog.i(TAG, "message=" + obj);
        try {
            JSONObject jsonObject = new JSONObject(obj);
            // getString throws when infotype is absent, and the broad catch below swallows that
            // and any other failure, so such messages get no reply. A numeric infotype such as 1
            // is read as "1".
            String infoType = jsonObject.getString(KEY_INFOTYPE);
            doByInfoTyoe(infoType);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据infoType做不同的处理
     */
    private void doByInfoTyoe(String infoType) {
        // Both branches read the same three account fields; they differ in the reply key names and
        // in whether deviceId is added.
        if (INFOTYPE_VALUE_1.equals(infoType)) {
            String accountText = "";
            String qsid = "";
            String wtid = "";
            WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
            if (weituoAccount != null) {
                accountText = weituoAccount.getAccountNo();
                qsid = weituoAccount.getBranchCode();
                wtid = weituoAccount.getClientId();
            }
            JSONObject jsonObject = getCallbackJsonObj(accountText, qsid, wtid);
            AppLog.i(TAG, "jsonObject=" + jsonObject);
            onActionCallBack(jsonObject);

        } else if (INFOTYPE_VALUE_2.equals(infoType)) {
            String accountText = "";
            String qsid = "";
            String wtid = "";
            WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
            if (weituoAccount != null) {
                accountText = weituoAccount.getAccountNo();
                qsid = weituoAccount.getBranchCode();
                wtid = weituoAccount.getClientId();
            }
            // The device id is read through the application context rather than the WebView's, so
            // it is the same whichever page asks.
            Context context = HexinApplication.getHxApplication();
            String deviceId = HexinUtils.getDeviceId(context);
            JSONObject jsonObject = getCallbackJsonObj2(accountText, deviceId, qsid, wtid);
            AppLog.i(TAG, "accountText=" + accountText + " ,deviceId=" + deviceId + " ,callBackObj=" + jsonObject);
            onActionCallBack(jsonObject);

        }

    }

    /**
     * 资金账号、期货公司代码和期货资金账号ID用json封装后返回
     */
    public JSONObject getCallbackJsonObj(String accountText, String qsid, String wtid) {
        // org.json's put removes the key when the value is null, so a null account field leaves
        // that key out of the reply.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TRADENO, accountText);
            jsonObject.put(KEY_QSID, qsid);
            jsonObject.put(KEY_WTID, wtid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 交易账号、设备Id、客户号用json封装后返回
     */
    public JSONObject getCallbackJsonObj2(String accountText, String deviceId, String qsid, String wtid) {
        // Uses tradeAccount where getCallbackJsonObj uses tradeno; the qsid and wtid keys are the
        // same in both replies.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_CALLBACK_TRADE_ACCOUNT, accountText);
            jsonObject.put(KEY_CALLBACK_DEVICE_ID, deviceId);
            jsonObject.put(KEY_QSID, qsid);
            jsonObject.put(KEY_WTID, wtid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
