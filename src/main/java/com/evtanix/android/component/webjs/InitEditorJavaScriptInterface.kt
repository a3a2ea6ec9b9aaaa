/*
 * Opens a community post editor when a web page asks for it, and sends the finished post back to
 * that page. Either onEventAction overload passes the JSON message to processMes, which copies the
 * optional stock and topic fields into a Bundle. showIssueFragment then shows a
 * CommunityIssueEditFragment on the current FragmentActivity, with this object as its listener.
 * The fragment calls communitySend to publish or communityBack to cancel. The
 * communityDialogFragment field holds the open editor: each new request dismisses the old one, and
 * a cancel or a delivered send clears it.
 */
package com.evtanix.android.component.webjs

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.evtanix.android.component.webjs.bridge.BridgeWebView
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb
import com.evtanix.community.issue.CommunityIssueKeyBoard.CommunityIssueListener
import com.evtanix.middleware.MiddlewareProxy
import java.net.URLDecoder
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppLog
import unnamed.CommunityIssueEditFragment

/**
 * 网页调起社区发帖编辑框，并把发帖内容回传给网页
 */
class InitEditorJavaScriptInterface : PrinterJavaScriptInterface(), CommunityIssueListener {

    /**
     * Key names shared by three things: the incoming web message, the Bundle handed to the editor
     * and the JSON sent back to the page.
     */
    companion object {

        const val TAG = "InitEditor"

        const val METHOD = "method"

        const val PARAM = "params"

        const val SEND_FORM = "from"

        const val SEND_TYPE = "sendType"

        const val SEND_TAG_LIST = "taglist"

        const val SEND_STOCK_TYPE = "type"

        const val SEND_TAG = "tag"

        const val SEND_CODE = "code"

        const val SEND_CONTENT = "content"

        const val USER_AVATAR_URL = "useravatar"

        const val SEND_IMAGE_URL = "img"

        const val USER_NAME = "username"

        const val USER_ID = "userid"

        //1：不需要再解密
        const val SEND_TYPE_NOT_DECRYPT = 1

        const val STOCK_CODE = "stockCode"

        const val TOPIC_CODE = "topicCode"

        const val TOPIC_NAME = "topicName"

        const val IS_FUTURES_DISK = "foreign"

        const val STOCK_NAME = "stock"

        /**
         * The value of the "foreign" field that sets isFuturesDisk; any other value, including a
         * missing field, gives false.
         */
        const val FUTURES_DISK = "1"

        const val COME_FROM = "comeFrom"

    }

    /**
     * The editor currently shown, or null; it is replaced on every request, so at most one editor
     * is tracked.
     */
    private var communityDialogFragment: CommunityIssueEditFragment? = null

    /**
     * Both bridge entry points run the base handling first and then open the editor from the same
     * message.
     */
    override


    fun onEventAction(webview: WebView?, callbackId: String?, msg: String?) {
        super.onEventAction(webview, callbackId, msg)
        processMes(msg)
    }

    override fun onEventAction(webview: WebView?, callbackId: String, handlerName: String, msg: String?) {
        super.onEventAction(webview, callbackId, handlerName, msg)

        processMes(msg)

    }

    /**
     * A null or blank msg leaves the Bundle empty, so the editor still opens, just with no preset
     * stock or topic.
     */
    private fun processMes(msg: String?){

        val bundle = Bundle()

        if (msg != null && !msg.isBlank()) {
            val json = JSONObject(msg)
            // optString returns "" for a missing key, so each absent field becomes an empty string
            // rather than null.
            var comeFrom = json.optString(COME_FROM)
            val stockCode = json.optString(STOCK_CODE)
            val topicCode = json.optString(TOPIC_CODE)
            val isFuturesDisk = json.optString(IS_FUTURES_DISK) == FUTURES_DISK
            // Names arrive URL-encoded and are decoded as UTF-8, e.g. "A%20B" becomes "A B"; an
            // absent name stays "".
            val stockName = URLDecoder.decode(json.optString(STOCK_NAME), "utf-8")
            val topicName = URLDecoder.decode(json.optString(TOPIC_NAME), "utf-8")


            // A topic wins over the given origin: a message with a non-empty topicCode and
            // topicName always gets comeFrom "topic", whatever comeFrom it carried.
            if (topicCode.isNotEmpty() && topicName.isNotEmpty()) {
                comeFrom = "topic"
            }

            AppLog.logDebug(
                TAG, "comeForm: $comeFrom" + " stockCode: $stockCode"
                        + "  isFuturesDisk: $isFuturesDisk" + " stockName: $stockName"
            )

            bundle.putString(COME_FROM, comeFrom)
            bundle.putString(STOCK_CODE, stockCode)
            bundle.putString(TOPIC_CODE, topicCode)
            bundle.putBoolean(IS_FUTURES_DISK, isFuturesDisk)
            bundle.putString(STOCK_NAME, stockName)
            bundle.putString(TOPIC_NAME, topicName)
        }

        this.showIssueFragment(bundle)
    }

    private fun showIssueFragment(bundle: Bundle? = null) {

        // The previous editor is dismissed first, so repeated requests never leave two editors on
        // screen.
        this.communityDialogFragment?.dismiss()

        this.communityDialogFragment = CommunityIssueEditFragment.newInstance(bundle, this)
        val uiManager = MiddlewareProxy.getUiManager()
        // The editor is shown only when the current activity is a FragmentActivity; otherwise the
        // new fragment is still stored but never shown.
        if (uiManager.currentActivity is FragmentActivity) {
            this.communityDialogFragment?.show(
                (MiddlewareProxy.getUiManager().currentActivity as FragmentActivity).supportFragmentManager, ""
            )
        }
    }

    /**
     * Builds an "editorPublishAction" message from the editor's Bundle and pushes it to the page;
     * every field reads as null-safe when bundle is null.
     */
    @SuppressLint("BundleSecurity")
    override fun communitySend(bundle: Bundle?) {
        this.getWebView()?.let { webView ->
            val rspJson = JSONObject()
            try {
                rspJson.put(METHOD, "editorPublishAction")

                val paramJson = JSONObject()
                // Missing strings are sent as "" so the page always receives every key.
                paramJson.put(USER_ID, bundle?.getString(USER_ID) ?: "")
                paramJson.put(USER_NAME, bundle?.getString(USER_NAME) ?: "")
                paramJson.put(SEND_CONTENT, bundle?.getString("content") ?: "")
                paramJson.put(SEND_IMAGE_URL, bundle?.getString("img") ?: "")
                paramJson.put(SEND_FORM, "android")
                paramJson.put(USER_AVATAR_URL, bundle?.getString(USER_AVATAR_URL) ?: "")
                // Bundle.getInt gives 0 for an absent key; with a null bundle the value is null,
                // and JSONObject.put with null leaves sendType out.
                paramJson.put(SEND_TYPE, bundle?.getInt(SEND_TYPE))

                val types = bundle?.getIntegerArrayList("type") ?: ArrayList<Int>()
                val tags = bundle?.getStringArrayList("tag") ?: ArrayList<String>()
                val codes = bundle?.getStringArrayList("code") ?: ArrayList<String>()
                // Tags are paired by index and cut to the shortest list: 3 types, 2 tags and 2
                // codes give 2 taglist entries.
                val minSize = minOf(types.size, tags.size, codes.size)
                val paramArray = JSONArray()
                for (i in 0 until minSize) {
                    val json = JSONObject()
                    json.put(SEND_STOCK_TYPE, types[i])
                    json.put(SEND_TAG, tags[i])
                    json.put(SEND_CODE, codes[i])
                    paramArray.put(json)
                }
                paramJson.put(SEND_TAG_LIST, paramArray)

                rspJson.put(PARAM, paramJson)


            } catch (e: JSONException) {
                // A JSON failure is only logged; rspJson is still sent with whatever fields were
                // put before it.
                AppLog.logThrowable(e)
            }

            // Delivered to the page through its notifyWebHandleEvent handler.
            TaskNativeNotifyWeb.rspWeb(webView as BridgeWebView, "notifyWebHandleEvent", rspJson)

            // The editor is closed only after the reply is sent; if getWebView() returns null the
            // whole block is skipped and the editor stays open.
            this.communityDialogFragment?.dismiss()
            this.communityDialogFragment = null
        }
    }

    /**
     * The user backed out: the editor is closed and nothing is sent to the page.
     */
    override fun communityBack(bundle: Bundle?) {
        this.communityDialogFragment?.dismiss()
        this.communityDialogFragment = null
    }

}
