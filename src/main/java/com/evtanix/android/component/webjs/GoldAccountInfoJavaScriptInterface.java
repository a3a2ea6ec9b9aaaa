package com.evtanix.android.component.webjs;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ThreadPool;
import unnamed.LogUtil;

/**
 * Registered as java_obj only on one result page. It reads that page's HTML and uploads the
 * account number found there along with the current user id.
 */
public final class GoldAccountInfoJavaScriptInterface {

    /**
     * Two-step match. The first finds a run of the listed characters, any one character, then 10
     * digits. The second keeps only those 10 digits.
     */
    private static final String ACCOUNT_PATTERN = "[\\u9ec4\\u91d1\\u7f16\\u7801]+.\\d{10}";
    private static final String ACCOUNT_PATTERN_NUM = "\\d{10}";
    private static final String JAVA_OBJ = "java_obj";
    private static final String TAG = "GoldAccountInfoJavaScriptInterface";

    private static final String INFO_RESULT_URL_DOMAIN = "goldapp.orangebank.com.cn/GoldBankFileServer/static/gjs/index.html";
    private static final String INFO_RESULT_FIISHED_URL_SUFFIX = "step12";
    private static final String LOAD_INFO_JS = "javascript:window.java_obj.getInfo(document.getElementsByTagName('html')[0].innerHTML);";

    @JavascriptInterface
    public void getInfo(String html) {
        // Runs when page script calls java_obj.getInfo. Nothing is sent when no account is found
        // or the user id is empty.
        sendInfoToServer(doOperateContent(html), MiddlewareProxy.getUserId());
    }

    public String doOperateContent(String source) {
        String resultAccount = null;
        // Returns null for empty input or when either pattern finds nothing.
        if (!TextUtils.isEmpty(source)) {
            String account = getPatternContent(source, ACCOUNT_PATTERN);
            if (!TextUtils.isEmpty(account)) {
                resultAccount = getPatternContent(account, ACCOUNT_PATTERN_NUM);
            }
        }
        return resultAccount;
    }

    private String getPatternContent(String source, String patternStr) {
        String result = null;
        if (!TextUtils.isEmpty(source)) {
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(source);
            // Only the first match is used.
            if (matcher.find()) {
                result = matcher.group(0);
            }
        }
        return result;
    }

    /**
     * 将客户号信息转发到服务器
     * @param accountInfo 客户号信息
     * @param uesrID 用户ID
     */
    public void sendInfoToServer(String accountInfo, String uesrID) {
        if (!TextUtils.isEmpty(accountInfo) && !TextUtils.isEmpty(uesrID)) {
            // Both values pass through getDesCryptUrlEncodeContent before formatting. The string
            // resource takes the user id first and the account second.
            final String uploadUrl = String.format(HexinApplication.getHxApplication().getString(
                    R.string.upload_pingan_account_url), MiddlewareProxy.getDesCryptUrlEncodeContent(uesrID),
                    MiddlewareProxy.getDesCryptUrlEncodeContent(accountInfo));
            // The request runs on the executor, and its result is only logged.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String result = HexinUtils.requestJsonString(uploadUrl);
                    LogUtil.e(TAG, "sendInfoToServer result:" + result + " uploadUrl:" + uploadUrl);
                }
            });
        }
    }

    /**
     * 判断页面是否需要注册js桥接
     */
    public static boolean isNeedRegisterJs(String url) {
        return isInfoResultPage(url);
    }

    private static boolean isInfoResultPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Scheme and host are compared without case, but the path must match exactly. The query
        // and fragment are ignored here.
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null || path == null) {
            return false;
        }
        return (host.toLowerCase(Locale.ROOT) + path).equals(INFO_RESULT_URL_DOMAIN);
    }

    /**
     * 判断页面是否需要加载JS获取账户信息
     */
    public static boolean isNeedLoadHtmlInfoJs(String url) {
        // The suffix is searched for anywhere in the trimmed URL, including the query.
        return (isInfoResultPage(url)
                && url.trim().contains(INFO_RESULT_FIISHED_URL_SUFFIX));
    }

    public static void addJavaScriptInterface(WebView view, String url) {
        if (isNeedRegisterJs(url) && null != view) {
            view.addJavascriptInterface(new GoldAccountInfoJavaScriptInterface(), JAVA_OBJ);
        }
    }

    public static void loadJsObj(WebView view, String url) {
        if (isNeedLoadHtmlInfoJs(url) && null != view) {
            view.loadUrl(LOAD_INFO_JS);
        }
    }
}
