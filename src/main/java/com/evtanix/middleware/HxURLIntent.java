/*
 * Routes URLs that a WebView is about to load or fetch. It spots client actions by substring tests
 * and then runs a native step (dial, mail, SMS, watch-list access, page jumps, app launches, APK
 * downloads), returning whether the URL was consumed. loadResource and the public urlLoading
 * overloads are the entry points; the overloads try the private dispatcher first and otherwise
 * fall back to loadCustomerUrl, which loads the page into the view itself with extra query
 * parameters or a Referer header. Several handlers answer the page by running "javascript:" URLs,
 * and methodName and isSupportClientCount keep state from the last matching URL for callers to
 * read.
 */
package com.evtanix.middleware;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CbasJumpPageModel;
import unnamed.HttpStatManager;
import unnamed.BehaviorTracker;
import unnamed.DebugLogChannel;
import unnamed.UserSourceManager;
import unnamed.CurveController;
import unnamed.WebViewUtils;
import unnamed.ResourceUrlManager;
import unnamed.ToastUtils;
import unnamed.AlertDialog2;
import unnamed.FunctionPropertiesLoader;
import unnamed.UserInfoManager2;
import unnamed.HardwareConfigManager;
import unnamed.TradeDateHelper;
import unnamed.AppLog;
import unnamed.ClientHtmlJump;

public class HxURLIntent{
    
    private static final String TAG = "HxURLIntent";
    /**
     * Argument keys read by jumpApplication; each value is taken from just past the key plus one
     * separator character.
     */
    private static final String WEBVIEW_ACTION_JUMP_URL = "url";
    private static final String WEBVIEW_ACTION_JUMP_TITLE = "title";
    /**
     * Event name matched by substring in handleWebEvent to start a plain-text share.
     */
    private static final String WEBVIEW_ACTION_SOFT_SHARE = "softshare";
    public static final String WEBVIEW_ACTION_CHANGE_USER = "changeUser";
    private static final String WEBVIEW_ACTION_JUMP_PACKAGENAME = "packageName";
    private static final String WEBVIEW_ACTION_JUMP_CLASSNAME = "className";
    /**
     * Event name matched by substring in handleWebEvent to call MiddlewareProxy.refreshPassport.
     */
    private static final String WEBVIEW_ACTION_REFRESH_PASSPORT = "refresh_passport";
    /**
     * Header name that loadCustomerUrl fills with the URL of the page currently shown in the view.
     */
    private static final String HEADER_REFERER = "Referer";

    /**
     * Filled once by the static block below and appended by generateGphoneUrl_old when a portal
     * URL lacks them; being public and non-final, other code can replace them.
     */
    public static String FOR = "";
    public static String QSID = "";
    public static String APPVER = "";
    static {
        // Runs once when the class is first used, so a null config manager here makes class
        // initialization fail; APPVER is the applet version with its suffix appended.
        HardwareConfigManager hardwareConfig = MiddlewareProxy.getHangqingConfigManager();
        StringBuffer stringBuffer = new StringBuffer().append(HardwareConfigManager.appletVersion
                + HardwareConfigManager.appletVersionSuffix);
        APPVER = stringBuffer.toString();
        FOR = hardwareConfig.getConfigProperty("for");
        QSID = hardwareConfig.getConfigProperty("qsid");
    }

    /**
     * 用于标识是否url存在客户端计数相关代码
     */
    private boolean isSupportClientCount = false;
    
    /**
     * Overwritten by each callback handler with the text after the last "callback=" in its URL, so
     * it reflects only the most recent matching URL.
     */
    public String methodName;
    private String apilayMethodName;
    
    private boolean isSupportAliPay = false;
    
    /**
     * The is...Action checks below are case-sensitive substring tests anywhere in the URL, not
     * parses, so a marker inside a query value also matches; each returns false for null.
     */
    public boolean isGoBackAction(String url){
        return url != null && url.contains("client.html?action=goback");
    }
    
    /**
     * Needs both "client.html" and "webid" somewhere in the URL, e.g.
     * "client.html?action=ymtz^webid=2700" matches even though it also carries an action.
     */
    public static boolean isComponentJumpAction(String url) {
        return (url != null) && url.contains("client.html") && (url.indexOf("webid") >= 0);
    }

    public boolean isAddSelfCodeAction(String url) {
        return url != null && url.contains("client.html?action=addselfstock");
    }

    public boolean isGetSelfCodeAction(String url) {
        return url != null && url.contains("client.html?action=getselfstock");
    }

    public boolean isTellClientAction(String url) {
        return url != null && url.contains("client.html?action=tellclient");
    }
    
    public boolean isSmsRegisterAction(String url) {
        return url != null && url.indexOf("client.html?action=sms") >= 0;
    }
    
    public boolean isAction(String url) {
        return url != null && url.contains("client.html?action=");
    }
    
    public boolean isClientAction(String url) {
        return url != null && url.contains("client.html");
    }
    
    public boolean isHexinProtocolAction(String url) {
        return url != null && url.indexOf("eqhexin") >= 0;
    }
    
    public boolean isHexinJSCallbackAction(String url){
        return url != null && url.indexOf("action=tellStatus") >= 0;
    }
    
    public boolean isHexinOpenOrCloseAction(String url){
        return url != null && url.indexOf("action=notifyOpenOrClose") >= 0;
    }

    /**
     * Matches only this exact text, with the "^" separator between action and function.
     */
    public boolean isHexinChanelFunctionAction(String url){
        return url != null && url.indexOf("action=callbackFunction^function=getChanel") >= 0;
    }

    /**
     * startPhoneCallActivity strips six characters, so it relies on this prefix standing at the
     * start of the URL.
     */
    public boolean isTelAction(String url) {
        return url != null && url.indexOf("tel://") >= 0;
    }

    public boolean isMailAction(String url) {
        return url != null && url.indexOf("mailto:") >= 0;
    }
    
    /**
     * Only the first letter of "client" may vary in case; other spellings do not match.
     */
    public static boolean isJumpAppAction(String url) {
        return (url != null)
                && (url.contains("Client.html?action=JumpApplication") || url
                        .contains("client.html?action=JumpApplication"));
    }
    
    public static boolean isJumpExplorerAction(String url) {
        return (url != null)
                && (url.contains("Client.html?action=JumpExplorer") || url
                        .contains("client.html?action=JumpExplorer"));
    }
    
    public static boolean isJumpWebAction(String url) {
        return (url != null)
                && (url.contains("Client.html?action=ymtz")
                        || url.contains("client.html?action=ymtz"));
    }
    public static boolean isJumpPluginAction(String url) {
        return (url != null)
                && (url.contains("Client.html?action=JumpPlugin")
                        || url.contains("client.html?action=JumpPlugin"));
    }
    /**
     * Returns HttpStatManager's code, 0 for null; callers treat 1 as "record the callback name", 2
     * as "consume without action" and any other value as not a count URL.
     */
    public int isAnalysisClientCountAction(String url) {
        if (url != null) {
            return HttpStatManager.analysisClientCount(url);
        }
        return 0;
    }
    
    public static boolean isHardwareAccelerated(String url){
        return url != null && url.contains("hardwareAccelerated=true");
    }
    
    /**
     * Handles URLs reached through resource loading and returns true when a recognised action
     * consumed them. Every test uses the URL as mapped by HexinUtils.getRunTimeModeUrl, and the
     * branch order decides the winner when several markers appear: tel, eqhexin protocol,
     * component jump, goback, add and get watch list, tellclient, then the count and
     * script-callback checks. Any exception from a handler is printed and the result is false.
     */
    public boolean loadResource(WebView webView, Context context, String url,
            HexinProtocolListener listener) {
        if(url == null || context == null){
            AppLog.logError(TAG, "HxURLIntent_onLoadResourceInBrower: view=" + webView + ", url=" + url);
            return false;
        }
        String realUrl = HexinUtils.getRunTimeModeUrl(url);
        try {
            if(isTelAction(realUrl)){
                startPhoneCallActivity(context, realUrl);
                return true;
            }
            if (isHexinProtocolAction(realUrl)){
                handleHexinProtocal(realUrl, context, listener);
                return true;
            } else if(isComponentJumpAction(realUrl)) {
                jumptoPage(context, realUrl, null);
                return true;
            } else if(isGoBackAction(realUrl)){
                webView.goBack();
                return true;
            } else if (isAddSelfCodeAction(realUrl)) {
                addSelfStock(realUrl);
                return true;
            } else if (isGetSelfCodeAction(realUrl)) {
                sendSelfstock(webView, realUrl);
                return true;
            } else if (isTellClientAction(realUrl)) {
                handleCloudProtocal(realUrl);
                return true;
            } else {
                // Count codes are checked before the script callbacks, so a URL that
                // HttpStatManager recognises never reaches them.
                int count = isAnalysisClientCountAction(realUrl);
                if(count == 1){
                    handleWebClientCount(realUrl);
                    return true;
                }else if(count == 2) {
                    return true;
                }else if(isHexinJSCallbackAction(realUrl)){
                    handleWebJSCallback(webView,realUrl);
                    return true;
                }else if(isHexinOpenOrCloseAction(realUrl)){
                    handleWebOpenOrClose(realUrl);
                    return true;
                }else if(isHexinChanelFunctionAction(realUrl)){
                    handleWebChanelJSCallback(webView, realUrl);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false only for a null url or activity, or when neither the dispatcher nor
     * loadCustomerUrl takes the URL. Because loadCustomerUrl returns true for any non-null view,
     * this is true for every non-null URL once a view exists. For example, a plain https link with
     * no action makes the dispatcher return false, then loadCustomerUrl loads it with a Referer
     * header and true is returned. Ads URLs get extra parameters from generateGphoneUrl first.
     */
    public boolean urlLoading(WebView webView, String url, HexinProtocolListener listener,
            Activity act, Handler handler, boolean isFromAds) {
        if(url == null || act == null){
            AppLog.logError(TAG, "HxURLIntent_shouldOverrideUrlLoading: view=" + webView + ", url=" + url);
            return false;
        }
        // The bare null cannot be a boolean, so this resolves to the private String overload with
        // no gotoUrl.
        if (urlLoading(webView, url, listener, act, handler,null)){
            return true;
        }
        if(loadCustomerUrl(webView, isFromAds ? generateGphoneUrl(url) : url)){
            return true;
        }
        return false;
    }

    /**
     * Same flow as the overload above, except that gotoUrl is handed to jumptoPage for page jumps.
     */
    public boolean urlLoading(WebView webView, String url, HexinProtocolListener listener,
            Activity act, Handler handler, boolean isFromAds,String gotoUrl) {
        if(url == null || act == null){
            AppLog.logError(TAG, "HxURLIntent_shouldOverrideUrlLoading: view=" + webView + ", url="
                    + url);
            return false;
        }
        if (urlLoading(webView, url, listener, act, handler, gotoUrl)) {
            return true;
        }
        if (loadCustomerUrl(webView, isFromAds ? generateGphoneUrl(url)
                : url)) {
            return true;
        }
        return false;
    }

    /**
     * Tries the boolean overload first; with a non-null view that almost always consumes the URL.
     * With a null view loadCustomerUrl cannot load anything, so the dispatcher runs again with the
     * title as gotoUrl, and if it still declines, the URL, with ads parameters added, is opened
     * through ClientHtmlJump with the title.
     */
    public void urlLoadingInAds(WebView webView, String url, HexinProtocolListener listener,
            Activity act, Handler handler, boolean isFromAds,String title) {
        if (urlLoading(webView, url, listener, act, handler, isFromAds)) {
            return;
        }
        if (url == null || act == null) {
            AppLog.logError(TAG, "HxURLIntent_shouldOverrideUrlLoading: view=null, url=" + url);
            return;
        }
        if(urlLoading(webView, url, listener, act, handler, title)){
            return;
        }
        // Ads links gain their extra parameters before the last two attempts, so ClientHtmlJump
        // receives the extended URL.
        url = isFromAds ? generateGphoneUrl(url) : url;
        if(loadCustomerUrl(webView, url)){
           return;
        }
        // 2804 is passed as a fixed argument; its meaning is defined by ClientHtmlJump.
        ClientHtmlJump.openUrl(url, title, 2804);
    }

    /**
     * Central dispatcher for every urlLoading overload; url must be non-null because the first
     * tests call contains on it directly. It returns true when the URL was handled or must not be
     * loaded: matched actions, non-http links while the view is hidden, schemes started in another
     * app, the bind-phone page, and any URL not starting with "http". It returns false only for
     * http(s) URLs with no action, leaving the caller to load them. Branch order decides which
     * handler wins when a URL carries several markers.
     */
    private boolean urlLoading(WebView webView, String url, HexinProtocolListener listener,
            final Activity act,Handler handler,String gotoUrl) {
        DebugLogChannel.getInstance().logPrefixed(url, 0);
        if (isTelAction(url)) {
            startPhoneCallActivity(act, url);
            return true;
        }else if(url.contains("client.html?action=save")) {
            saveInfo(act, url);
            return true;
        }
        else if (url.contains("client.html?action=cbas")) {
            // Arguments are "^"-separated; for "client.html?action=cbas^cbas=abc^cbas-web=xyz",
            // "abc" is stored as the code and "xyz" goes to HttpStatManager.saveWebCbas.
            String[] args = HexinUtils.split(url, "^");
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (arg.startsWith("cbas=")) {
                    String cbasCode = arg.replace("cbas=", "");
                    SpFunctionConfig.INSTANCE.setCbasCode(cbasCode);
                } else if (arg.startsWith("cbas-web=")) {
                    HttpStatManager.saveWebCbas(arg.replace("cbas-web=", ""));
                }
            }
            return true;
        }
        else if (isMailAction(url)) {
            startMailActivity(act, url);
            return true;
        }
        else if (isHexinProtocolAction(url)) {
            handleHexinProtocal(url, act, listener);
            return true;
        } else if (isSmsRegisterAction(url)) {
            handSmsRegisterAction(webView, url);
            return true;
        } else if(isGoBackAction(url)) {
            // Unlike loadResource, this path checks the view, so a goback with no view is still
            // consumed silently.
            if (webView != null) {
                webView.goBack();
            }
            return true;
        } else if (isAddSelfCodeAction(url)) {
            addSelfStock(url);
            return true;
        } else if (isGetSelfCodeAction(url)) {
            sendSelfstock(webView, url);
            return true;
        } else if (isJumpAppAction(url)) {
            jumpApplication(act, url);
            return true;
        } else if (isTellClientAction(url)) {
            handleCloudProtocal(url);
            return true;
        } else {
            int count = isAnalysisClientCountAction(url);
            if (count == 1) {
                handleWebClientCount(url);
                return true;
            } else if (count == 2) {
                return true;
            } else if (isComponentJumpAction(url)) {
                jumptoPage(act, url, gotoUrl);
                return true;
            }else if(isHexinOpenOrCloseAction(url)){
                handleWebOpenOrClose(url);
                return true;
            }else if(isClientAction(url)) {
                jumptoPage(act, url, gotoUrl);
                return true;
            }else if(isHexinChanelFunctionAction(url)){
                handleWebChanelJSCallback(webView, url);
                return true;
            }else  if (webView != null && url != null) {
                // 页面不可见时不处理非http链接
                if (!webView.isShown() && !isHttpHeader(url)) {
                    // While the view is not shown, a link without the http prefix is swallowed
                    // here and is never passed to another app.
                    return true;
                }
                // A custom scheme that resolves to an exported activity is started; otherwise
                // control falls through to the checks below.
                if (handleUrlSchemeForResult(webView.getContext(), url)) {
                    return true;
                }
            }
        }
        // Reached only when no branch above returned, so http URLs to the bind-phone page open the
        // native login and register screen instead of loading.
        if(isBindMobilePageUrl(url)){
            handleBindMobilePage(url,act);
            return true;
        }
        // Returns false for anything starting with "http" so the caller loads it, and true,
        // consuming the URL, for every other scheme.
        return !isHttpHeader(url);
    }

    /**
     * @description:保存剪切板数据,并将相关信息存入sharePerence
     * @param url
     */
    private void saveInfo(final Activity act, String url) {
        // Collects the "^"-separated key=value arguments into JSON, skipping empty ones and the
        // action segment itself. Only arguments that HexinUtils.split turns into exactly two parts
        // are kept; for "...client.html?action=save^comeFrom=ad1^jjid=7" the result is
        // {"comeFrom":"ad1","jjid":"7"}.
        JSONObject clipJson = new JSONObject();
        String[] arr = HexinUtils.split(url, "^");
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                String arg = arr[i];
                if (TextUtils.isEmpty(arg)) {
                    continue;
                }
                if (arg.contains("client.html?action=save")) {
                    continue;
                }
                try {
                    String[] keyValue = HexinUtils.split(arg, "=");
                    if (keyValue != null && keyValue.length == 2) {
                        clipJson.put(keyValue[0], keyValue[1]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 本地未存储用户来源时，才保存剪切板中的comeFrom
        if (TextUtils.isEmpty(SpFunctionConfig.INSTANCE.getClipUserSource())) {
            String comeFrom = clipJson.optString("comeFrom");
            if (!TextUtils.isEmpty(comeFrom)) {
                UserSourceManager.getInstance().saveSource(comeFrom);
                UserSourceManager.getInstance().notifyUpdate();
            }
        }
        // As with the user source, a stored jjid is never replaced by a later clip.
        if (TextUtils.isEmpty(SpFunctionConfig.INSTANCE.getClipJjid())) {
            String jjid = clipJson.optString("jjid");
            if (!TextUtils.isEmpty(jjid)) {
                SpFunctionConfig.INSTANCE.setClipJjid(jjid);
            }
        }
        String mClipJson=clipJson.toString();
        // The full clip JSON, unlike the two write-once fields above, is overwritten on every
        // save.
        SpFunctionConfig.INSTANCE.setClipDataJson(mClipJson);
        mClipJson="clipJson : "+mClipJson;
        ToastUtils.showSilently(mClipJson);
    }
    /**
     * 处理绑定手机
     */
    private void handleBindMobilePage(String url,Activity act){
        // An empty URL does nothing, and so does a null activity; the extra value 3 selects the
        // page that LoginAndRegisterActivity opens.
        if(TextUtils.isEmpty(url)){
            return;
        }
        if (act != null) {
            Intent intent = new Intent(act, LoginAndRegisterActivity.class);
            intent.putExtra("gotopagekey", 3);
            act.startActivity(intent);
        }
    }
    /**
     * 是否为绑定手机页面的Url
     */
    private boolean isBindMobilePageUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        // Plain substring test, so the path text also matches inside a query value.
        if(url.contains("mobile/newbindPhone.php")){
            return true;
        }
        return false;
    }
    
    /**
     * The "http" test alone already covers "https" URLs; null gives false.
     */
    public boolean isHttpHeader(String url) {
        if (url == null) {
            return false;
        }
        return (url.startsWith("http") || url.startsWith("https"));
    }
    
    /**
     * Parses the URL as an intent: URI and starts the activity it names only when it resolves and
     * HexinUtils.isActivityExported accepts it. Returns false on a parse error, when nothing
     * resolves, or when starting fails, so the dispatcher falls through to its later checks; http
     * and https URLs are never handled here.
     */
    private boolean handleUrlSchemeForResult(Context ctx, String url) {
        boolean result = false;
        if (ctx != null && url != null) {
            if (!url.startsWith("http") && !url.startsWith("https")) {
                Intent intent;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    return false;
                }
                // With the component and selector cleared and the browsable category added, the
                // target comes only from intent filters that accept browsable links, not from a
                // class named in the link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (ctx.getPackageManager().resolveActivity(intent, 0) != null) {
                    try {
                        if (HexinUtils.isActivityExported(intent, ctx)) {
                            ctx.startActivity(intent);
                            result = true;
                        }
                    } catch (Exception e) {
                        // 无法打开时交由调用方处理
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Host test against three fixed domains: a host passes if it equals a domain or ends with "."
     * plus it, so for domain d "news.d" passes but "xd" does not. A null URL or one with no host
     * gives false.
     */
    private boolean isTrustedPage(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String d : new String[] {"quote-portal.example", "mirror-portal.example", "vendor-portal.example"}) {
            if (host.equals(d) || host.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }

    /** A page's callback is run as javascript, so only a (dotted) function name is taken. */
    public static boolean isJsFunctionName(String name) {
        // Accepts identifiers of letters, digits, "_" or "$" that do not start with a digit,
        // joined by single dots: "app.cb_1" passes, while "", "a..b" and "cb()" fail.
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    private String findKeyValue(String key, String target) {
        // Drops the key and the one separator character after it, e.g. ("callback", "callback=cb")
        // gives "cb"; a target equal to the key alone throws StringIndexOutOfBoundsException.
        return target.substring(key.length() + 1);
    }
    
    public void startPhoneCallActivity(Context ctx, String url) {
        if (ctx != null && url != null && url.length() > 6) {
            String trueUrl = url.substring(6).trim();
            boolean isPhoneNumber = PhoneNumberUtils.isGlobalPhoneNumber(trueUrl);
            if (isPhoneNumber) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + trueUrl));
                    if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public void startMailActivity(Context ctx, String url) {
        // Takes the text after the seven characters of "mailto:" as the recipient and opens a
        // compose screen with an empty subject and body; a missing mail app throws and is printed.
        if (ctx != null && url != null && url.length() > 7) {
            try {
                String trueUrl = url.substring(7).trim();
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", trueUrl, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The flag stays true until setSupportClientCount clears it. methodName keeps all text after
     * the last "callback=", including any arguments that follow it.
     */
    private void handleWebClientCount(String url) {
        // 标记页面支持客户端计数
        isSupportClientCount = true;
        String[] methodNames = HexinUtils.split(url, "callback=");
        if(methodNames != null) {
        	methodName = methodNames[methodNames.length - 1];
        }
        
    }
    
    private void handleWebJSCallback(WebView view, String url){
        if (view == null) {
            return;
        }
        String[] methodNames = HexinUtils.split(url, "callback=");
        if(methodNames != null) {
            methodName = methodNames[methodNames.length - 1];
        }
        
        // "close" when the runtime data manager is missing or its status is 2, otherwise "open";
        // the page function is then called as name('cfxf', status).
        String cfxfstatue = (MiddlewareProxy.getmRuntimeDataManager() != null
                && MiddlewareProxy.getmRuntimeDataManager().getCfxfStatus() != 2) ? "open" : "close";
        WebViewUtils.loadUrl("javascript:" + methodName + "('cfxf','" + cfxfstatue + "')",view);
    }

    private void handleWebChanelJSCallback(WebView view,String url){
        if (view == null) {
            return;
        }
        // Keeps only the text before the first "&", so "callback=cb&x=1" yields "cb".
        String[] methodNames = HexinUtils.split(url, "callback=");
        if(methodNames != null && methodNames.length > 0) {
            methodName = methodNames[methodNames.length - 1];
            if(methodName != null && methodName.contains("&")){
                methodName = methodName.split("&")[0];
            }
        }
        // The page receives an empty string when the UI manager is null.
        String str = "";
        if(MiddlewareProxy.getUiManager() != null){
            str = MiddlewareProxy.getHangqingConfigManager().getConfigProperty("channelid");
        }
        WebViewUtils.loadUrl("javascript:" + methodName + "('" + str + "')",view);
    }
    
    private void handleWebOpenOrClose(String url){
        // Uses the text after the last "select=", defaulting to "close"; any value containing
        // "close" stores status 2 and anything else 1, e.g. "select=open" stores 1. Nothing is
        // stored when the runtime data manager is null.
        String[] select = HexinUtils.split(url, "select=");
        String total = "close";
        if(select != null && select.length > 1) {
            total = select[select.length - 1];
        }
        if(MiddlewareProxy.getmRuntimeDataManager() != null) {
            boolean iscfxf = total.contains("close");
            CurveController.getInstance().setCfxfStatus(iscfxf?2:1);
        }
    }
    
    /**
     * For a component jump with webid "2700", when the resource flag is set, the URL is swapped
     * for one of two configured URLs depending on whether it is now a trading day within trading
     * hours, and gotoUrl becomes a fixed resource string. The context is cast to Activity, so it
     * must be one, and that activity is finished after a successful jump unless it is the Hexin
     * activity. The result is always true, whether or not the jump happened.
     */
    private boolean jumptoPage(Context context, String url, String gotoUrl){
        if (isComponentJumpAction(url) && TextUtils.equals(ClientHtmlJump.getWebId(url), "2700")){
            if (context.getResources().getBoolean(R.bool.jump_to_open_account_by_time)) {
                if (TradeDateHelper.isTradeDay() && TradeDateHelper.isInTradingHours()) {
                    url = ResourceUrlManager.getStringByIdStatic(R.string.open_account_in_trade_time_url);
                } else {
                    url = ResourceUrlManager.getStringByIdStatic(R.string.open_account_out_trade_time_url);
                }
                gotoUrl = context.getResources().getString(R.string.toujiao_kaihu_tv);
            }
        }

        Activity act = (Activity) context;
        boolean ret = ClientHtmlJump.jumpToPage(url, gotoUrl, act, false);
        if (ret && !(context instanceof Hexin)) {
            act.finish();
        }
        return true;
    }
    
    /**
     * The first matching parameter wins in the order wr, kdj, rsi, macd, storing 1 to 4; a URL
     * with none of them, or a null user info, leaves the stored value as it was.
     */
    private void handleCloudProtocal(String url){
    	UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
    	if(userInfo == null){
    		return;
    	}
    	// 存取云选股信息
		if (url.contains("param=wr")) {
        
			userInfo.setCloudStockParam(1);
		} else if (url.contains("param=kdj")) {
			userInfo.setCloudStockParam(2);
		} else if (url.contains("param=rsi")) {
			userInfo.setCloudStockParam(3);
		} else if (url.contains("param=macd")) {
			userInfo.setCloudStockParam(4);
        }
    }
    
    private void addSelfStock(String url) {
        // Callers arrive only after matching "client.html?action=addselfstock", so "action=" is
        // present. When several stockcode arguments appear the last one wins; with none, a null
        // code is passed on.
        String act = url.substring(url.indexOf("action="));
        String[] arr = HexinUtils.split(act, "^");
        String stockCode = null;
        for (String arg: arr) {
            if (arg.startsWith("stockcode")) {
                stockCode = findKeyValue("stockcode", arg);
            }
        }
        MiddlewareProxy.addSelfcode(stockCode, MiddlewareProxy.getStockName(stockCode));
    }
    
    private void sendSelfstock(WebView view, String url) {
        if (view != null) {
            String act = url.substring(url.indexOf("action="));
            String[] arr = HexinUtils.split(act, "^");
            String callbackStr = "";
            String stockcodeStr = "";
            String callback = "";
            for (String arg: arr) {
                if (arg.startsWith("callback")) {
                    callbackStr = findKeyValue("callback", arg);
                }
            }
            // The callback name is placed directly into script text, so anything other than a
            // plain dotted function name stops here without calling the page.
            if (!isJsFunctionName(callbackStr)) {
                return;
            }
            String[] selfcodes = MiddlewareProxy.getSelfCodeList();
            if (selfcodes != null && selfcodes.length > 0) {
                StringBuffer codes = new StringBuffer();
                for (String code: selfcodes) {
                    codes.append(code).append(",");
                }
                // Joins the codes with commas and drops the trailing one: for ["600000", "000001"]
                // the page runs cb('600000,000001').
                stockcodeStr = codes.toString().substring(0, codes.length() - 1);
                callback = callbackStr + "('" + stockcodeStr + "')";
                String protocolUrl = "javascript:" + callback;
                WebViewUtils.loadUrl(protocolUrl, view);
            } else {
                // An empty or missing watch list still answers the page, with cb('').
                String protocolUrl = "javascript:" + callbackStr + "('')";
                WebViewUtils.loadUrl(protocolUrl, view);
            }
        }
    }
    
    /**
     * Offers the text to any app accepting plain-text shares; a null subject or text does nothing.
     */
    private void shareSoft(String subject, String text, Context context) {
        if(subject == null || text == null){
        	return;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain"); // 纯文本
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT,text);
        context.startActivity(intent);
    }

    /**
     * Portal simulation URLs only get "_ssid=" when an SSID is available, and news and blog URLs
     * pass unchanged; every other URL goes through generateGphoneUrl_old. A null URL gives null.
     */
    public String generateGphoneUrl(String url) {
        if (url == null) {
            return null;
        }
        if (isMoniChaoguUrl(url)) {
            String ssid = HexinUtils.getSSIDInfo();
            if (!TextUtils.isEmpty(ssid)) {
                return HexinUtils.formatGphoneURL(url, "_ssid=", ssid);
            }
            return url;
        } else if (isNewsUrl(url) || isBlogUrl(url)) {
            return url;
        }
        return generateGphoneUrl_old(url);
    }

    private boolean isNewsUrl(String realUrl) {
        // When the function property is_news_test_url is 1, three test hosts count as news;
        // otherwise, or without a function manager, only the general news host does.
        FunctionPropertiesLoader pfm = MiddlewareProxy.getFunctionManager();
        if (pfm != null) {
            if (pfm.getIntProperty("is_news_test_url", 0) == 1) {// 走测试环境
                if (realUrl.contains("focus.quote-portal.example") // 集成方新资讯列表
                        || realUrl.contains("testm.quote-portal.example/mobile/info") // 集成方新资讯内容
                        || realUrl.contains("news.quote-portal.example") // 通用咨询环境
                ) {
                    return true;
                }
                return false;
            }
        }
        return realUrl.contains("news.quote-portal.example") ? true : false;
    }

    private boolean isBlogUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("blog.quote-portal.example") ? true : false;
    }
    
    private boolean isMoniChaoguUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("moni.quote-portal.example") ? true : false;
    }

    /**
     * Adds client parameters through HexinUtils.formatGphoneURL. Portal .php URLs always get
     * platform=gphone, plus appver, for and qsid when missing. Portal .html URLs get platform,
     * appver, for, serverAddr, type and sdkn, each only when missing. A URL with both ".php" and
     * ".html" passes both blocks, and the second skips what the first already added. The "missing"
     * tests are plain substrings, so a key appearing anywhere counts as present.
     */
    protected String generateGphoneUrl_old(String url) {
        if (url.indexOf("jumptopay.php") >= 0) {
            // Payment URLs get period=3 before the portal parameters are added.
            url = HexinUtils.formatGphoneURL(url, "period=", "3");
        }

        if (url.indexOf("quote-portal.example/") >= 0
                && url.indexOf(".php") >= 0) {
            url = HexinUtils.formatGphoneURL(url, "platform=", "gphone");
            if(url.indexOf("appver=") < 0) {
                url = HexinUtils.formatGphoneURL(url, "appver=", APPVER);    
            }
            
            if(url.indexOf("for=")<0){
                url = HexinUtils.formatGphoneURL(url, "for=", FOR);
            }
            if(url.indexOf("qsid=")<0){
                url = HexinUtils.formatGphoneURL(url, "qsid=", QSID);
            }
        }

        if (url.contains("quote-portal.example/")
                && url.contains(".html")) {
            if (!url.contains("platform=")) {
                url = HexinUtils.formatGphoneURL(url, "platform=", "gphone");
            }
            if(!url.contains("appver=")) {
                url = HexinUtils.formatGphoneURL(url, "appver=", APPVER);    
            }
            
            if(!url.contains("for=")){
                url = HexinUtils.formatGphoneURL(url, "for=", FOR);
            }
            
            // Tested without "=", so any occurrence of the word skips it; the host is added only
            // when a CommunicationService instance exists.
            if (!url.contains("serverAddr")) {
                CommunicationService commService = CommunicationService.getInstance();
                if (commService != null) {
                    url = HexinUtils.formatGphoneURL(url, "serverAddr=", commService.getServerHost());    
                }
            }
            
            if(!url.contains("type=")) {
                // type carries the device model and sdkn the OS release string.
                url = HexinUtils.formatGphoneURL(url, "type=", android.os.Build.MODEL);    
            }
            
            if(!url.contains("sdkn=")) {
                url = HexinUtils.formatGphoneURL(url, "sdkn=", android.os.Build.VERSION.RELEASE);    
            }
        }
        return url;
    }

    /**
     * Decodes the URL, splits it on "^" and reads the package, class, download URL and title
     * arguments. HexinUtils.hasIntentActivity then picks the route: 2 starts the named component,
     * 1 starts the package's launch intent, and anything else starts an APK download. A download
     * needs a usable SD card and a URL longer than one character, and is saved as the package name
     * plus ".apk" when a package is known.
     */
    public void jumpApplication(Context context, String url) {
        if (context == null) {
            return;
        }
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // UTF-8 is always supported on the platform, so this branch does not run in practice.
            url = "";
        }

        String[] mURLList = HexinUtils.split(url,
                "^");

        String packageName = "";
        String className = "";
        String downloadURL = "";
        String title = "";

        for (String arg : mURLList) {
            if (arg.startsWith(WEBVIEW_ACTION_JUMP_PACKAGENAME)
                    && arg.length() > WEBVIEW_ACTION_JUMP_PACKAGENAME.length()) {
                // The substring skips the key and one separator, so "packageName=a.b" gives "a.b".
                packageName = arg.substring(WEBVIEW_ACTION_JUMP_PACKAGENAME.length() + 1);
            } else if (arg.startsWith(WEBVIEW_ACTION_JUMP_CLASSNAME)
                    && arg.length() > WEBVIEW_ACTION_JUMP_CLASSNAME.length()) {
                className = arg.substring(WEBVIEW_ACTION_JUMP_CLASSNAME.length() + 1);
            } else if (arg.startsWith(WEBVIEW_ACTION_JUMP_URL)
                    && arg.length() > WEBVIEW_ACTION_JUMP_URL.length()) {
                downloadURL = arg.substring(WEBVIEW_ACTION_JUMP_URL.length() + 1);
            }else if(arg.startsWith(WEBVIEW_ACTION_JUMP_TITLE) && arg.length() > WEBVIEW_ACTION_JUMP_TITLE.length()){
                title= arg.substring(WEBVIEW_ACTION_JUMP_TITLE.length()+1);
            }
        }

        if (!TextUtils.isEmpty(packageName)) {
        	// A tracking record is set whenever a package is named, before it is known whether the
        	// app can be started.
        	BehaviorTracker.setCurrentRecord(new CbasJumpPageModel(null, null, "exit"));
        }
        // 当前QQ SDK不支持跳转到该页面,直接返回
        if ("com.tencent.open.yyb".equals(packageName)
                && "com.tencent.open.yyb.AppbarActivity".equals(className)) {
        	// The early return needs both an Activity context and an application instance;
        	// otherwise this package and class go through the normal route below.
        	if (context instanceof Activity) {
				if (HexinApplication.getHxApplication() != null) {
					AppLog.logError(TAG, "NOW r6019 QQ SDK IS NOT SUPPORT THIS API");
					return;
				}
			}
        }

        int ret = HexinUtils.hasIntentActivity(packageName, className,
                context);

        if (ret == 2) {
            ComponentName componentName = new ComponentName(packageName,
                    className);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(intent);
        } else if (ret == 1) {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(intent);
        } else {
            if (HexinUtils.isCanUseSdcard()) {
                if (downloadURL != null && downloadURL.length()>1) {
                    if(!"".equals(packageName)){
                        // With a package, the five-argument update gets the package plus ".apk" as
                        // file name and the title in the size slot; without one, the four-argument
                        // update uses the title as file name and also checks the external cache
                        // directory.
                        update(downloadURL,packageName+".apk",title,"", context);
                    }else{
                        update(downloadURL,title,"", context);
                    }
            
                } else {
                    ToastUtils.showWithContextDurationGravity(context,context.getResources()
                            .getString(R.string.install_application_error),
                            2000, 3);
                }
            } else {
                showNeedSdcardDialog(context);
            }
        }
    }
    
    /**
     * Shows a notice with a single OK button that only closes it; a null context shows nothing.
     */
    private void showNeedSdcardDialog(Context context) {
        if(context!=null) {
            AlertDialog2.newBuilder(context)
                    .setMessage(context.getResources().getString(R.string.needSdcard))
                    .setTitle(context.getResources().getString(R.string.notice))
                    .setPositiveButton(R.string.label_ok_key, null)
                    .create().show();
        }
    }

    private EQSiteInfoBean buildEQSiteInfoBean(String downloadURL, String saveFileName,
            String size) {

        // The save path is derived from the download URL by HexinUtils.analysisURL.
        String savePath = HexinUtils.analysisURL(downloadURL);

        return HexinUtils.buildEQSiteInfoBean(downloadURL, savePath, saveFileName, size);
    }

    public void startDownloadApk(EQSiteInfoBean eqSiteInfoBean, Context context) {
        try {
            // Without a UI manager nothing is shown; a null context falls back to the UI manager's
            // activity, and any exception is printed.
            if (MiddlewareProxy.getUiManager() != null) {
                if (context == null) {
                    context = MiddlewareProxy.getUiManager().getActivity();
                }
                HexinUtils.showLoadingDialog(context, eqSiteInfoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void update(String downloadURL, String saveFileName, String size, Context context) {
        // No external cache directory means no download, only a "needs SD card" toast.
        if (HexinUtils.getExternalCacheDir() != null) {
            EQSiteInfoBean eqSiteInfoBean = buildEQSiteInfoBean(downloadURL, saveFileName,
                    size);
            startDownloadApk(eqSiteInfoBean, context);
        } else {
            ToastUtils.showResId(R.string.needSdcard);
        }
    }
    
    public void update(String downloadURL, String saveFileName, String size,String pName, Context context) {
    	// Unlike the four-argument version, this one does not check the external cache directory
    	// before starting.
    	EQSiteInfoBean eqSiteInfoBean = HexinUtils.buildEQSiteInfoBean(downloadURL, saveFileName,
                size,pName);
    	         startDownloadApk(eqSiteInfoBean, context);
    }

    /**
     * Returns true whenever the view is non-null, even when the URL is null and nothing is loaded.
     * Portal URLs accepted by isHexinUrl are reloaded with generateGphoneUrl parameters; any other
     * URL is loaded with a Referer header holding the view's current URL, which may be null when
     * no page is loaded.
     */
    private boolean loadCustomerUrl(WebView view, String url) {
        boolean isHandleRunner = false;
        if (view != null) {
            if(url != null && isHexinUrl(url)){
                WebViewUtils.loadUrl(generateGphoneUrl(url),view);
            }else if (url != null) {
                String referer = view.getUrl();
                Map<String, String> headers = new HashMap<String, String>();
                AppLog.logInfo("HxURLIntent",
                        "referer = " + referer);
                headers.put(HEADER_REFERER, referer);
                WebViewUtils.loadUrlWithHeaders(view,url,headers);
            }
            isHandleRunner = true;
        }
        return isHandleRunner;
    }

    public boolean isHexinUrl(String url){
    	if(url == null){
    		return false;
    	}
    	try {
    		URL formateURL = new URL(url);
    		String host = formateURL.getHost();
    		// The blog check looks at the whole URL, so it excludes a URL even when the blog host
    		// text appears only in its query.
    		if(url.indexOf("blog.quote-portal.example")!=-1){
    			return false;
    		}
    		// Substring test on the host, looser than isTrustedPage's suffix rule. A URL that
    		// java.net.URL cannot parse, such as one with an unknown scheme, is logged and gives
    		// false.
    		return (host.indexOf("quote-portal.example") != -1) ||
    				(host.indexOf("mirror-portal.example") != -1) || (host.indexOf("vendor-portal.example") != -1);
    	} catch (MalformedURLException e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * The listener is asked first; returning true stops the built-in event handling.
     */
    public interface HexinProtocolListener {
        public boolean handleEvent(String event, String[] param, Context context);
    }
    
    /**
     * Decodes the whole URL once, then uses its first path segment as the event and the "&"-split
     * query as the parameters, which are not decoded again. A path "/softshare" with query
     * "subject=Hi&content=Body" gives event "softshare" and params ["subject=Hi", "content=Body"].
     * The listener goes first, then handleWebEvent; parse failures and other exceptions are only
     * logged.
     */
    public void handleHexinProtocal(String url, Context ctx,
            HexinProtocolListener listener) {
        try {
            url = URLDecoder.decode(url,"utf-8");
            URL formateURL = new URL(url);

            String event = "";
            String path = formateURL.getPath();
            if (path != null && !"".equals(path)) {
                String[] pathArray = path.split("/");
                if (pathArray != null) {
                    // A path of just "/" splits into an empty array, so this index throws and ends
                    // in the generic catch below.
                    event = pathArray[1];
                }
            }

            String[] param = null;
            String query = formateURL.getQuery();
            if (query != null && !"".equals(query)) {
                param = query.split("&");
            }

            if (listener != null) {
                if (listener.handleEvent(event, param, ctx)) {
                    return;
                }
            }
            handleWebEvent(event, param, ctx);
        } catch (MalformedURLException e) {
            AppLog.logError("HxURLIntent",
                    "Browser_handleHexinProtocal:MalformedURLException:" + e);
            e.printStackTrace();
        } catch (Exception e) {
            AppLog.logError("HxURLIntent",
                    "Browser_handleHexinProtocal:Exception:" + e);
            e.printStackTrace();
        }
    }

    private void handleWebEvent(String event, String[] param, Context ctx) {
        // Events are matched by substring and checked independently, so one event name can trigger
        // both actions.
        if (event.indexOf(WEBVIEW_ACTION_REFRESH_PASSPORT) >= 0) {
            MiddlewareProxy.refreshPassport();
        }

        if (event.indexOf(WEBVIEW_ACTION_SOFT_SHARE) >= 0 && param != null) {
            HashMap pMap = new HashMap();
            for (int i = 0; i < param.length; i++) {
                String[] temp = param[i].split("=");
                if (temp.length == 2) {
                    pMap.put(temp[0], temp[1]);
                }
            }
            // The "subject" parameter becomes the share subject and "content" the share text.
            // Parameters that do not split into exactly two parts are skipped, and if either value
            // is missing nothing is shared.
            String sShareText = (String) pMap.get("subject");
            String shareSubject = (String) pMap.get("content");
            shareSoft(sShareText, shareSubject, ctx);
        }
    }
    
    /**
     * Reads the receiver, content and type arguments from the "^"-separated URL and maps three
     * known type values to tracking state names, case-insensitively. The SMS is sent only when
     * receiver and content are both present and the view is a WebView whose current page passes
     * isTrustedPage. The tracking call runs either way, with a null state name for an unknown or
     * missing type, and any exception is printed.
     */
    private void handSmsRegisterAction(View view, String url) {
        try {
            String receiver = null;
            String content = null;
            String type = null;
            String[] arr = HexinUtils.split(url, "^");
            for (String arg: arr) {
                if(arg.startsWith("receiver")) {
                    receiver = findKeyValue("receiver", arg);
                }else if (arg.startsWith("content")) {
                    content = findKeyValue("content", arg);
                }else if (arg.startsWith("type")) {
					type = findKeyValue("type", arg);
				}
            }
            String stateName = null;
            if (type != null && ! "".equals(type)) {
				if ("ChinaMobile".equalsIgnoreCase(type)) {
					stateName = "smsregister.yidong";
				} else if ("ChinaTelecom".equalsIgnoreCase(type)) {
					stateName = "smsregister.dianxin";
				} else if ("ChinaUnicom".equalsIgnoreCase(type)) {
					stateName = "smsregister.liantong";
				}
			}

            if(receiver != null && content != null && view instanceof WebView
                    && isTrustedPage(((WebView) view).getUrl())) {
                Context context = view.getContext();
                HexinUtils.sendMessage(context, receiver, content);
            }
            BehaviorTracker.noOpStringInt(stateName, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于标识是否url存在客户端计数相关代码
     */
    public boolean isSupportClientCount() {
        return isSupportClientCount;
    }

    /**
     * Lets callers clear the flag that handleWebClientCount sets, before the next page.
     */
    public void setSupportClientCount(boolean isSupportClientCount) {
        this.isSupportClientCount = isSupportClientCount;
    }

    public String getApilayMethodName() {
    	return apilayMethodName;
	}
    
    public boolean isSupportAliPay() {
    	return isSupportAliPay;
    }
    
    public void setSupportAliPay(boolean isSupportAliPay) {
		this.isSupportAliPay = isSupportAliPay;
	}
    
    public String getMethodName() {
		return methodName;
	}
    
    public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

    public void setApilayMethodName(String apilayMethodName) {
        this.apilayMethodName = apilayMethodName;
    }
}
