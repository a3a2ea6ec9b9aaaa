/*
 * Bridge interface that, on every web event action, requests the simulated account's data and puts
 * a refresh button in the Browser title bar. SimulateAccountDetailClient fetches through
 * TradeServiceFacade when logged in and otherwise through MiddlewareProxy. receive turns a
 * DataPacket into a JSON object keyed by field id, adds the avatar cache path and pushes it to the
 * page. onInterfaceRemoved takes the button away again.
 */
package unnamed

import android.webkit.WebView
import com.evtanix.android.component.Browser
import com.evtanix.android.component.webjs.bridge.BridgeWebView
import com.evtanix.android.component.webjs.bridge.PrinterJavaScriptInterface
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb
import com.evtanix.android.futures.R
import com.evtanix.android.theme.ThemeManager
import com.evtanix.middleware.MiddlewareProxy
import org.json.JSONObject
import java.text.DecimalFormat

class SimulateAccountDetail : PrinterJavaScriptInterface() {

    /**
     * One client per interface, shared by both event-action overloads and the button's click
     * handler.
     */
    private val mSimulateAccountDetailClient by lazy { SimulateAccountDetailClient() }

    override fun onEventAction(webview: WebView, callbackId: String, message: String) {
        super.onEventAction(webview, callbackId, message)
        bindRefreshButton()
    }

    override fun onEventAction(webview: WebView?, callbackId: String?, handlerName: String?, message: String?) {
        super.onEventAction(webview, callbackId, handlerName, message)
        bindRefreshButton()
    }

    /**
     * Each call requests data again and sets the right title view and its click handler anew.
     */
    private fun bindRefreshButton() {
        mSimulateAccountDetailClient.request()
        (webView as? Browser)?.let { browser ->
            browser.setTitleRightView(TitleBarLayouts.createThemedImageView(browser.context, ThemeManager.getDrawableRes(R.drawable.theme_trade_refresh_icon)))
            browser.setTitleRightViewOnClick {
                BehaviorTracker.logStockAction(1, "monijiaoyi_guanli_zhxq.shuaxin", null, false)
                mSimulateAccountDetailClient.request()
            }
            // The title-bar refresh is posted to the UI thread after the view and handler are set.
            ThreadUtils.runOnUiThread(RefreshTitleTask(browser))
        }
    }

    /**
     * Clears the click handler and the view, then refreshes the title bar so the button
     * disappears.
     */
    override fun onInterfaceRemoved() {
        (webView as? Browser)?.let {
            it.setTitleRightViewOnClick(null)
            it.setTitleRightView(null)
            it.toRefreshTitleBar()
            super.onInterfaceRemoved()
        }
    }

    inner class SimulateAccountDetailClient : DataReceiver {

        override fun request() {
            if (TradeServiceFacade.isLoggedIn()) {
                TradeServiceFacade.queryAssetByDate("", object : StructReceiver {
                    override fun receiveStruct(struct: ResponseData) {
                        receive(struct)
                    }
                })
            } else {
                MiddlewareProxy.request(12001, 22833, instanceId, "")
            }
        }

        override fun receive(result: ResponseData?) {
            AppLog.logInfo(TAG, "struct: $result ")
            ClientInstanceRegistry.allocateInstanceId(this)

            // Null and any other ResponseData type are ignored, so the page receives nothing.
            if (result !is DataPacket) {
                return
            }

            // Each id becomes a JSON key in string form, for example 2262 becomes "2262"; a null
            // value is stored as "".
            val ids: IntArray = intArrayOf(2295, 2262, 2287, 2285, 2264, 2300, 2284, 2263, 2296, 2297, 2298, 2299, 2281, 2292)
            val json = JSONObject()
            for (i in ids) {
                val value = result.getValue(i)
                when (i) {
                    2295 -> {
                        // This field is passed through unformatted even when it is numeric.
                        json.put(i.toString(), value ?: "")
                    }
                    2300 -> {
                        // At least eight characters are read as a date, for example "12345678"
                        // becomes "1234-56-78". A shorter value is passed through as is, and null
                        // becomes "".
                        val string = value ?: ""
                        val time = if (string.length < 8) string else "${string.substring(0, 4)}-${string.substring(4, 6)}-${string.substring(6, 8)}"
                        json.put(i.toString(), time)
                    }
                    else -> {
                        // Decimal text gets exactly three fraction digits: "12.5" becomes "12.500"
                        // and "3.14159" becomes "3.142"; other text is stored as is.
                        if (NumberUtils.isDecimal(value)) {
                            val v2 = value.toDouble()
                            val result = DecimalFormat("0.000").format(v2)
                            json.put(i.toString(), result)
                        } else {
                            json.put(i.toString(), value ?: "")
                        }
                    }
                }
            }

            //获取头像
            val iconPath = UserInfoManager.getAvatarCachePath(MiddlewareProxy.getUserId())
            // The avatar cache path for the current user id joins the fields; the object is then
            // sent only if the hosting view is a BridgeWebView.
            json.put("obtainClientIcon", iconPath)

            (webView as? BridgeWebView)?.let { bridgeWebView ->
                TaskNativeNotifyWeb.sendAccountDetail(bridgeWebView, json)
            }
        }
    }


    companion object {
        private val TAG = javaClass.simpleName
    }
}
