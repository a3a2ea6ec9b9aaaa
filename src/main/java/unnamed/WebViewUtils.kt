/*
 * Configures WebView settings and wraps the WebView load calls, passing each through isAllowed
 * before loading. Since isAllowed returns true for any arguments, only a null view, or a null url
 * in loadUrl, skips a load.
 */
package unnamed

import android.webkit.WebSettings
import android.webkit.WebView

/**
 * WebView工具类
 */
object WebViewUtils {

    @JvmStatic
    fun configureSettings(settings: WebSettings?) {
        if (settings == null) return
        // JavaScript is turned on while file access and file-URL access are turned off; a null
        // settings is ignored.
        settings.javaScriptEnabled = true
        settings.allowFileAccess = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
    }


    @JvmStatic
    fun loadUrl(url: String?, view: WebView?) {
        if (url != null && isAllowed(url)) view?.loadUrl(url)
    }

    @JvmStatic
    fun loadUrlWithHeaders(view: WebView?, url: String, additionalHttpHeaders: Map<String, String>) {
        if (isAllowed(url, additionalHttpHeaders)) view?.loadUrl(url, additionalHttpHeaders)
    }

    @JvmStatic
    fun loadData(view: WebView?, data: String, mimeType: String?, encoding: String?) {
        if (isAllowed(data, mimeType, encoding)) view?.loadData(data, mimeType, encoding)
    }

    @JvmStatic
    fun loadDataWithBaseUrl(
        view: WebView?,
        baseUrl: String?,
        data: String?,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?,
    ) {
        if (isAllowed(baseUrl, data, mimeType, encoding, historyUrl)) {
            // Null data is loaded as an empty string.
            view?.loadDataWithBaseURL(baseUrl, data.orEmpty(), mimeType, encoding, historyUrl)
        }
    }

    /**
     * 当前不做校验，始终允许加载
     */
    @JvmStatic
    fun isAllowed(vararg args: Any?): Boolean {
        return true
    }
}
