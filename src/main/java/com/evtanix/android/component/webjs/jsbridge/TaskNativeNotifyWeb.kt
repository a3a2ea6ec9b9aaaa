/*
 * Pushes native events into a web page that uses the JS bridge. Each public helper builds a small
 * JSON payload and passes it to rspWeb. Most payloads have the shape {"method": name, ...} and go
 * under the handler name notifyWebHandleEvent. rspWeb wraps the payload with its handler name,
 * escapes it and runs it through the page's WebViewJavascriptBridge._handleMessageFromObjC. The
 * object holds no state and its run is empty, so it is driven only by these direct calls.
 */
package com.evtanix.android.component.webjs.jsbridge

import android.text.TextUtils
import com.evtanix.android.component.Browser
import com.evtanix.android.component.webjs.bridge.BridgeWebView
import com.evtanix.android.component.webjs.task.Task
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppLog

object TaskNativeNotifyWeb : Task(null) {

    /**
     * Does nothing when the view is null or handlerName is empty. The message sent is
     * {"handlerName": handlerName, "responseData": data}; a JSONObject passed as data is nested as
     * an object, not as a quoted string.
     */
    fun rspWeb(browser: BridgeWebView?, handlerName: String, data: Any) {
        try {
            // APP给网页发通知
            if (browser == null) {
                return
            }
            if (!TextUtils.isEmpty(handlerName)) {
                val jsonObj = JSONObject()
                jsonObj.put("handlerName", handlerName)
                jsonObj.put("responseData", data)
                var str = jsonObj.toString()
                // Backslashes must be doubled before quotes are escaped, so the page's
                // single-quoted JS literal decodes back to the exact JSON text: the JSON escape
                // a\"b becomes a\\"b in the script and reads back as a\"b. In the reverse order,
                // the backslash added before each quote would itself be doubled, and \' would
                // become \\', which ends the literal early.
                str = str.replace("\\", "\\\\")
                // 单引号转义，避免截断JS字符串
                str = str.replace("'", "\\'")
                browser.evaluateJavascript("javascript:window.WebViewJavascriptBridge._handleMessageFromObjC('$str')")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The helpers below share one pattern: if a put throws, the error is logged and the partly
     * filled object is still sent. Here shareAction carries shareType, while commentShareAction
     * sends the same method without it.
     */
    fun commentShare(browser: Browser, shareType:String) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "shareAction")
            requestObj.put("shareType", shareType)
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }

        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)
    }

    fun scrollToComments(browser: Browser) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "scrollToComments")
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }
        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)
    }

    fun commentCollect(browser: Browser) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "collectAction")
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }

        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)
    }

    fun commentCancelCollect(browser: Browser) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "cancelCollectAction")
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }

        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)
    }

    fun commentShareAction(browser: Browser) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "shareAction")
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }

        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)
    }

    fun giveTheThumbsUp(browser: Browser) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "giveTheThumbsUp")
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }

        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)
    }


    /**
     * Unlike the other helpers, this one uses the NotifyNativeEventToWeb handler and a key/result
     * shape: a height of 640 is sent as {"key":"pageHeight","result":[{"height":640}]}.
     */
    fun giveBrowserHeight(browser: Browser, height: Int) {
        val requestObj = JSONObject()
        try {
            requestObj.put("key", "pageHeight")
            val array = JSONArray()
            val heightObj = JSONObject()
            heightObj.put("height", height)
            array.put(heightObj)
            requestObj.put("result", array)
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }
        rspWeb(browser as BridgeWebView?, "NotifyNativeEventToWeb", requestObj)
    }

    fun detainNotify(browser: Browser) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "detainNotify")
            // type is sent as the string "2", not as a number.
            requestObj.put("type", "2")
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }

        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)
    }


    /**
     * 通知Web发送评论
     */
    fun sendComments(browser: Browser?, actionKey: String, comments: String) {
        // Sends
        // {"method":"sendComments","params":{"need_return":true,"param_0":actionKey,"param_1":comments,"sendType":1}};
        // because of rspWeb's escaping, quotes and backslashes in the user's text reach the page
        // unchanged.
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "sendComments")
            val argsObj = JSONObject()
            argsObj.put("need_return", true)
            argsObj.put("param_0", actionKey)
            argsObj.put("param_1", comments)
            argsObj.put("sendType", 1)
            requestObj.put("params", argsObj)
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }

        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)
    }

    /**
     * 通知后退
     */
    fun webGoBack(browser: Browser?) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "goBack")
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }

        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)
    }

    /**
     * 模拟账户详情回调
     */
    fun sendAccountDetail(browser: BridgeWebView?, data: Any) {
        // Passes data straight through as responseData under the simulateAccountDetail handler,
        // with no method wrapper.
        rspWeb(browser, "simulateAccountDetail", data)
    }

    fun sendSelectDate(browser: Browser?, selectDate: String) {
        val requestObj = JSONObject()
        try {
            requestObj.put("method", "dateRoller")
            val params = JSONObject()
            // selectDate is forwarded as given; its format is not checked here.
            params.put("date", selectDate)
            requestObj.put("params", params)
        } catch (e: JSONException) {
            AppLog.logThrowable(e)
        }

        rspWeb(browser as BridgeWebView?, "notifyWebHandleEvent", requestObj)

    }


    /**
     * Required by Task, but this object only sends native-to-web messages, so there is nothing to
     * run.
     */
    override fun run(param: JSONObject) {
        //本类是native调用web，所以此处为空方法
    }
}
