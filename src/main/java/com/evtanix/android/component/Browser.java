/*
 * Wraps CompactWebView as the app's in-page browser: settings and user agent are applied after
 * inflation, and BrowserClient and BrowserChromeClient are installed to drive everything else.
 * Each page start and finish is recorded by countUrl in urlJumpModelStack, and quick consecutive
 * starts are collapsed as redirects. Back navigation unwinds that stack in getPreURLModel, then
 * finds the target URL in WebView history to jump several items at once or close the page. A page
 * start also arms a 20-second timeout on the inner handler; onPageFinished cancels it, and
 * otherwise onReceivedError loads a local error page. Title-bar text is cached per URL in
 * mTitleMap, and page depth from the stack decides whether a close button is shown.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtanix.android.component.fenshitab.CompactWebView;
import com.evtanix.android.component.fenshitab.TabBrower;
import com.evtanix.android.component.webjs.GoldAccountInfoJavaScriptInterface;
import com.evtanix.android.component.webjs.PLVideoControlJSInterface;
import com.evtanix.android.component.webjs.WebViewStackInterface;
import com.evtanix.android.component.webjs.bridge.BridgeWebView;
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.TitleBar;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.android.zx.channel.ZXBrower;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppNetOperationManager;
import unnamed.BackPressHandler;
import unnamed.AlertDialog2;
import unnamed.CookieListener;
import unnamed.ThreadUtils;
import unnamed.JumpLinkDomainManager;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.OnLoadFinishedListener;
import unnamed.PageAction;
import unnamed.ProgressListener;
import unnamed.ResourceUrlManager;
import unnamed.RuntimeDataManager;
import unnamed.BehaviorTracker;
import unnamed.ThemeChangeListener;
import unnamed.TitleBarLayouts;
import unnamed.UiManager;
import unnamed.UserInfoCookieListener;
import unnamed.WebControlListener;
import unnamed.WebRedirectManager;
import unnamed.WebViewSoftInputAdjuster;
import unnamed.WebViewUtils;

/**
 * 带浏览器功能的Layout
 * 
 */
public class Browser extends CompactWebView
        implements DialogInterface.OnCancelListener, DownloadListener, ThemeChangeListener,
        BackPressHandler, CookieListener, WebViewStackInterface.WebViewStackAdjustListener,
        TitleBar.OnBackActionListener
{
    private static final String TAG = "Browser";

    public static final int REQ_CAMERA = 1002;// 选择照相
    public static final int REQ_CHOOSE = 1003;
    public static final int FILECHOOSER_RESULTCODE = 1001;

    /**
     * Message codes for the inner handler. TIME_OUT_WHAT carries the started URL in obj and is
     * posted T_TIME_OUT ms after a page start. HANDLER_DISMISS_PROGRESS_BAR is sent whenever load
     * progress passes LOAD_PAGE_PROGRESS_LIMIT.
     */
    private static final int TIME_OUT_WHAT = 1000;
    private static final int HANDLER_DISMISS_PROGRESS_BAR = 1010;
    // 超时设置
    private static final int T_TIME_OUT = 20 * 1000;

    /**
     * Matched by substring with indexOf in handleWebEvent, so an event that contains one of these
     * anywhere in its text triggers the action.
     */
    private static final String WEBVIEW_ACTION_CLOSE_WINDOW = "close_window";
    private static final String WEBVIEW_ACTION_DOCOOKIE = "docookie";
    // 切换用户事件
    public static final String WEBVIEW_ACTION_CHANGE_USER = "changeUser";


    /**
     * Current page URL. setCustomerUrl updates it on each shown page start and in loadCustomerUrl,
     * and onReceivedError overwrites it with the error page address. It is also the key for
     * mTitleMap.
     */
    protected String url;
    /**
     * Address that failed to load, saved by onReceivedError before url is replaced by the error
     * page.
     */
    protected String mDisconnectUrl;
    protected FailedToLoadUrlListener failedToLoadUrlListener;
    protected OnSynchCustomUrlViewListener mOnCustomUrlViewListener;
    protected OnLoadFinishedListener listener;
    protected SynchCustomTitleViewListener customtitleviewListener;
    /**
     * Kept in a field so the timeout branch of the handler can report through its onReceivedError
     * directly.
     */
    BrowserClient webViewClient;
    protected HxURLIntent urlIntent;

    private OnScrollYChangedListener mScrollYListener;

    /**
     * Set false at a page start while the view is shown. While it is false, every progress update
     * above LOAD_PAGE_PROGRESS_LIMIT posts a dismiss message.
     */
    protected boolean isProgressBarDismiss = true;
    private ProgressListener mOnWebViewLoadProgressListener;
    /**
     * Comes from the fontzoom XML attribute. When true, initWebView applies size level 1 through
     * setTextSize instead of setting the default zoom directly.
     */
    private boolean fontZoom = false;
    /**
     * Comes from the setcookie XML attribute. It decides whether this view registers itself as the
     * UiManager cookie listener in initWebView and onForeground, and whether onRemove clears that
     * listener.
     */
    private boolean isNeedSetCookieListener = false;
    /**
     * When false, onBackPressed reports the key as unhandled, so back falls through to the WebView
     * default.
     */
    private boolean goBackEnable = true;
    private onPageTitleLoadListener mPageTitleLoadListener = null;
    public ProgressDialog mProgressDialog = null;
    /**
     * Set in destroy(). It is read under lock in onTouchEvent and also stops cookieUpdated and
     * onScrollChanged from doing work.
     */
    private boolean destroy = false;
    private boolean isFocusNeeded = true;
    /**
     * Zero-length array used as the monitor for the destroy check in onTouchEvent.
     */
    private final byte[] lock = new byte[0];// 同步锁
    /**
     * When false, onPageStarted returns before recording the page, arming the timeout or updating
     * titles, and onBackPressed never consumes back.
     */
    public boolean isNeedShowProgressbar = true;
    /**
     * Navigation record. countUrl pushes one start (0) and one finish (1) entry per page and drops
     * quick redirects. getPreURLModel pops entries during back navigation, and doAdjustStack and
     * popDownloadUrl trim it. countUrl and getGoBackStep lock on the stack object itself.
     */
    protected Stack<URLJumpModel> urlJumpModelStack = new Stack<Browser.URLJumpModel>();
    protected boolean isGoBack = false;// 是否进行了回退
    private onBackStackClearListener mBackStackClearListener = null;

    // smooth the WebCoreHandler exceptions
    private Handler sProxyHandler = null;
    /**
     * True between onDetachedFromWindow and the next onAttachedToWindow. While it is set, title
     * callbacks are skipped and setTitleBar caches the title instead of applying it.
     */
    private boolean isDetachedFromWindow = false;

    /**
     * Text zoom percentages that setTextZoomUpApi14 uses for size levels 3, 2, 1 and 0.
     */
    private static final int LARGEST = 120;
    private static final int LARGER = 110;
    private static final int NORMAL = 100;
    private static final int SMALLER = 90;
    public static int AD;
    public static String APPVER;

    private OnpageStartListener mOnPageStartListener;
    private RegisterAndForgetpwdBrowserLayout.OnBrowserGoBackListener mOnBrowserGoBackListener;
    /**
     * Title text keyed by page URL. It is filled from the title bar when a web title arrives and
     * by setUrlTitleMapping, read back on focus and page start, and cleared in destroy.
     */
    private Map<String, String> mTitleMap;

    public static int REVIEW;
    public static String QSID;

    /**
     * When a title arrives while this is false (or while detached), the title is skipped and the
     * flag is reset to true. So setNeedGrabWebBar(false) suppresses one title callback.
     */
    private boolean isNeedGrabWebBar = true;// 是否需要抓取网页顶部标题
    /**
     * Whether the title bar offers a close button. onPageFinished flips it when page depth crosses
     * MAX_PAGE_LEVEL, and each flip triggers toRefreshTitleBar.
     */
    private boolean mShouldShowCloseView = false;

    /**
     * Static, so one list is shared by all Browser instances, and any instance's cookieUpdated
     * notifies every listener in it.
     */
    private static List<UserInfoCookieListener> cookListners = null;
    private WebControlListener mOnVideoWebControlListener = null;
    /**
     * Gap in ms that marks a redirect. countUrl replaces an unfinished start when a new start
     * arrives less than this later, and isRedirect treats gaps of at most this as redirects.
     */
    private static final int REDIRECT_INTERVAL_TIME = 1500; // ms

    /**
     * 代表UI页面等级在2级以上的标志。
     */
    private static final int MAX_PAGE_LEVEL = 2;
    private static final String CLOSE_WINDOW_REFRESH_PASSPORT = "close_window_refresh_passport";
    /**
     * Progress percentage threshold. Above it, the progress dialog is dismissed; at or below it
     * when the timeout fires, the load is reported as failed.
     */
    private static final byte LOAD_PAGE_PROGRESS_LIMIT = 10;

    protected OnReceiveWebPageTitleListener mOnReceiveWebPageTitleListener;

    /**
     * Tracks soft keyboard visibility once registerListenerForSoftInput has run. While it reports
     * the keyboard visible, back actions hide the keyboard instead of navigating.
     */
    private WebViewSoftInputAdjuster mWebViewSoftInputCompact;//for webview

    private View titleRightView;
    private String mRightViewContent = "";//标题栏右侧文字
    private RefreshTitleBarListener mRefreshTitleStructListener = null;
    /**
     * When true, goBack uses WebView's own one-step goBack and ignores the jump stack.
     */
    private boolean mIsUseDefaultGoBack = false;
    private boolean mShouldShowRightView = false;

    private OnPageStateListener onPageStateListener;

    private View.OnClickListener mTitleRightViewOnClick = null;

    /**
     * Checked first in goBack. If its onBackPressed returns true, the browser does nothing more.
     */
    private BackPressHandler mOnInterceptGoBack;

    /**
     * 拦截webview的url加载后调用，供子类扩展处理。
     * 
     */
    protected void onBrowserOverrideUrlNotify() {

    }

    public Browser(Context context) {
        super(context);
        // Each constructor ends in init, so the XML attributes are read before onFinishInflate
        // configures the view.
        init(context, null);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Browser(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
        init(context, attr);
    }



    public void setBackStackClearListener(
            onBackStackClearListener mBackStackClearListener) {
        this.mBackStackClearListener = mBackStackClearListener;
    }

    public void setPageTitleLoadListener(
            onPageTitleLoadListener mPageTitleLoadListener) {
        this.mPageTitleLoadListener = mPageTitleLoadListener;
    }

    /**
     * 获取设置了的ProgressLister进度监听。
     * 
     */
    public ProgressListener getOnWebViewLoadProgressListener() {
        return mOnWebViewLoadProgressListener;
    }

    /**
     * 设置ProgressLister进度监听。
     * 
     * @param mOnWebViewLoadProgressListener
     * 
     */
    public void setOnWebViewLoadProgressListener(
            ProgressListener mOnWebViewLoadProgressListener) {
        this.mOnWebViewLoadProgressListener = mOnWebViewLoadProgressListener;
    }

    public void setFocusNeeded(boolean isFocusNeeded) {
        this.isFocusNeeded = isFocusNeeded;
    }

    /**
     * 获取页面加载完成监听。
     * 
     */
    public OnLoadFinishedListener getLoadFinishedListener() {
        return listener;
    }

    /**
     * 设置页面加载完成监听。
     * 
     * @param listener
     * 
     */
    public void setLoadFinishedListener(OnLoadFinishedListener listener) {
        this.listener = listener;
    }

    public void setOnBrowserGoBackListener(
            RegisterAndForgetpwdBrowserLayout.OnBrowserGoBackListener listener) {
        this.mOnBrowserGoBackListener = listener;
    }

    /**
     * 外接传进来的链接地址
     * 
     * @param url
     */
    public void setCustomerUrl(String url) {
        this.url = url;
    }

    public String getCustomerUrl() {
        return url;
    }

    /**
     * 初始化,设置配置
     * 
     * @param context
     */
    private void init(Context context, AttributeSet attrs) {
        // With null attrs (the one-argument constructor) no attribute has a value, so url stays
        // null and both flags stay false. The TypedArray is recycled once all three values are
        // read.
        TypedArray mTyped = context.obtainStyledAttributes(attrs,
                R.styleable.Browser);
        if (mTyped.hasValue(R.styleable.Browser_url)) {
            setCustomerUrl(mTyped.getString(R.styleable.Browser_url));
        }

        if (mTyped.hasValue(R.styleable.Browser_fontzoom)) {
            fontZoom = mTyped.getBoolean(R.styleable.Browser_fontzoom, false);
        }
        if (mTyped.hasValue(R.styleable.Browser_setcookie)) {
            isNeedSetCookieListener = mTyped.getBoolean(
                    R.styleable.Browser_setcookie, false);
        }
        mTyped.recycle();

        // urlIntent and mTitleMap are used later without null checks, so they must exist before
        // any page loads.
        urlIntent = new HxURLIntent();
        mTitleMap = new HashMap<String, String>();

        mWebViewSoftInputCompact = new WebViewSoftInputAdjuster();

    }

    public String getUAString() {
        return HexinUtils.getHexinUA(getContext());
    }

    /**
     * 改变ua域里的内容，set内部的一些状态
     */
    public void reloadUAString() {
        String curUA = null;
        WebSettings setting = getSettings();
        if (setting != null) {
            String ua = null;
            curUA = setting.getUserAgentString();
            int QSPosition;
            // Cuts the UA at the app marker so that repeated calls replace the previous app suffix
            // instead of appending another one. The marker must be past index 0; a UA that starts
            // with it is kept whole. For example, "Mozilla/5.0 ... Mobile <marker>..." becomes
            // "Mozilla/5.0 ... Mobile " and then gets getUAString() appended.
            if (!TextUtils.isEmpty(curUA) && (QSPosition = curUA.indexOf("GuoJun_Futures")) > 0) {
                ua = curUA.substring(0, QSPosition);
            } else {
                ua = curUA;
            }

            // Ensures a space separates the base UA from the appended app UA.
            if (!ua.endsWith(" ")) {
                ua += " ";
            }
            String newUA = ua + getUAString();
            AppLog.logDebug(TAG, "reloadUAString  ua:  " + newUA);
            // The setting is written only when the value actually changed, so calling this before
            // each reload normally leaves settings alone.
            if (!newUA.equals(curUA)) {
                setting.setUserAgentString(newUA);
            }
        }
    }
    
    @Override
    public void reload() {
    	// The UA is refreshed even when the reload below is refused.
    	reloadUAString();
    	CommonBrowserLayout layout = getCommonBrowserLayout();
    	// Inside a layout that is playing video, a user who is not authorized gets no reload.
    	if(layout != null && layout.isShowVideoPlay() && !MiddlewareProxy.getUserInfo().isAuthorized()){
    		return;
    	}
        super.reload();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // On API 11+, clears any layer type so the WebView draws without an offscreen layer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // Runs after inflation, so the fontZoom and setcookie flags read in init are already set.
        initWebView();
        initThirdArticleWhiteList();
    }

    private void initThirdArticleWhiteList() {
        // Fetches the jump-link domain list only when none is held yet. setTitleBar consults it
        // through isAllowedUrl.
        if (JumpLinkDomainManager.getInstance().isDomainListEmpty()) {
            JumpLinkDomainManager.getInstance().requestDomains();
        }
    }

    protected void initWebView() {
        setBackgroundColor(this.getResources().getColor(R.color.new_color_f8f8f8));
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            // Registers this view or clears the listener, depending on the setcookie attribute.
            // onForeground repeats this each time the page comes to the front.
            if (isNeedSetCookieListener) {
                uiManager.setCookieListener(this);
            } else {
                uiManager.setCookieListener((CookieListener) null);
            }
        }
        // 不显示水平滚动条
        setHorizontalScrollBarEnabled(false);
        WebSettings setting = getSettings();
        if (setting != null) {
            // Shared defaults are applied first, so the specific settings below override them.
            WebViewUtils.configureSettings(setting);
            setting.setDomStorageEnabled(true);
            setting.setSupportZoom(false);
            setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            setting.setDefaultTextEncodingName("utf-8");
            //5.0之后的WebView, 不允许https页面加载http资源。
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // On API 21+, an https page is not allowed to load http subresources.
                setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            reloadUAString();
            // With fontZoom, level 1 maps to NORMAL (100%) on API 14+ and MEDIUM density before
            // that, which is the same result as the else branch.
            if (fontZoom) {
                setTextSize(setting, 1);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    setting.setTextZoom(NORMAL);
                } else {
                    setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                }
            }
        }

        HexinUtils.removeRiskyJsFromWebView(this);
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            //只允许debug版上开启调试功能。
            ApplicationInfo appInfo = getContext().getApplicationInfo();
            // Remote content debugging is enabled only when the app is built debuggable. The call
            // is static, so it affects every WebView in the process.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                setWebContentsDebuggingEnabled(true);
            }
        }
        
        // The client is stored so the timeout handler can report through it. The chrome client
        // handles progress, titles, dialogs and file choosers.
        webViewClient = new BrowserClient();
        setWebViewClient(webViewClient);
        setWebChromeClient(new BrowserChromeClient());
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setDownloadListener(this);

        // Acts only on API 15; see tweakWebCoreHandle.
        tryTweakWebCoreHandler();
    }

    /**
     * Chrome client that shows native dialogs for JS alerts and geolocation, relays progress to
     * the progress UI and page-state listener, caches titles and opens upload pickers.
     */
    class BrowserChromeClient extends BridgeWebView.BridgeWebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells WebView the app owns the alert, so the JsResult must be
            // confirmed or cancelled before the page's script continues. The dialog cannot be
            // cancelled by the user, so OK resolves it, and the cancel listener covers a
            // programmatic cancel.
            Dialog dialog = AlertDialog2.newBuilder(getContext())
                    .setTitle(R.string.revise_notice)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                            dialog.dismiss();
                        }
                    }).create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            // Asks the user each time. The third invoke argument is false, so the decision is not
            // remembered. The dialog stays cancelable by the back key, and that cancel denies
            // access.
            Dialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.revise_notice)
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                            dialog.dismiss();
                        }
                    }).create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.invoke(origin, false, false);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // While a shown load is pending, each progress update above 10% posts a dismiss, so
            // the waiting dialog goes away well before onPageFinished.
            if (!isProgressBarDismiss) {
                if (newProgress > LOAD_PAGE_PROGRESS_LIMIT) {
                    handler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS_BAR);
                }
            }

            if (onPageStateListener != null){
                onPageStateListener.onProgressChanged(view, newProgress);
            }
        }

        // 接收到网页标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            AppLog.logDebug(TAG, "webView title: " + title);
            super.onReceivedTitle(view, title);

            // A title is relayed only while attached and when grabbing is enabled. After relaying,
            // the title bar's current text is cached under the url field (the last started page),
            // not under view.getUrl().
            if (!isDetachedFromWindow && isNeedGrabWebBar) {
                if (mOnReceiveWebPageTitleListener != null) {
                    mOnReceiveWebPageTitleListener.onReceiveWebPageTitle(
                            view.getUrl(), title);

                    UiManager uiManager = MiddlewareProxy.getUiManager();
                    if (uiManager != null) {
                        TitleBar tb = uiManager.getTitleBar();
                            if(tb != null){
                            	  mTitleMap.put(url, tb.getTitle());
                            }
                    }
                }
            } else {
                // A skipped title re-enables grabbing for the next callback.
                isNeedGrabWebBar = true;
            }
        }

        /**
         * Single-Uri picker path. The helper is stored in RuntimeDataManager (onDetachedFromWindow
         * clears it again), and setAndroid21(false) selects single-Uri mode. acceptType is not
         * passed on to the helper.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                String acceptType) {
            WebViewUploadFileCompact uploadView = new WebViewUploadFileCompact();
            RuntimeDataManager runtimeDataManager = MiddlewareProxy
                    .getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.setUploadView(uploadView);
            }
            uploadView.setAndroid21(false);
            uploadView.openFileChooser(uploadMsg);
        }

        /**
         * Both shorter and longer overloads funnel into the two-argument version.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // API 21+ path: the same helper in multi-Uri mode. Returning true tells WebView that
            // filePathCallback will be answered by the helper.
            WebViewUploadFileCompact uploadView = new WebViewUploadFileCompact();
            RuntimeDataManager runtimeDataManager = MiddlewareProxy
                    .getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.setUploadView(uploadView);
            }
            uploadView.setAndroid21(true);
            uploadView.openFileChooser(filePathCallback);
            return true;
        }
    }

    /**
     * Levels 0 to 3 map to 90, 100, 110 and 120 percent text zoom on API 14+. Other values fall
     * back to 100% there and are ignored on older versions.
     */
    public void setFontSize(int paramInt) {
        WebSettings localWebSettings = getSettings();
        if (localWebSettings != null) {
            setTextSize(localWebSettings, paramInt);
        }
    }

    /**
     * 加载url
     * 
     * @param url
     */
    public void loadCustomerUrl(String url) {
        // URLs recognised by urlIntent are rewritten by generateGphoneUrl before loading. The
        // possibly rewritten url is stored even when it is null, and in that case nothing loads.
        AppLog.logError(TAG, "loadCustomerUrl url##" + url);
        if (url != null && urlIntent.isHexinUrl(url)) {
            url = urlIntent.generateGphoneUrl(url);
            safeLoadUrl(url);
        } else if (url != null) {
            safeLoadUrl(url);
        }
        this.setCustomerUrl(url);
    }

    @Override
    public void safeLoadUrl(String url) {
        // Every load made through this class, including javascript: calls and error pages, passes
        // through getRunTimeModeUrl first.
        super.safeLoadUrl(HexinUtils.getRunTimeModeUrl(url));
    }

    /**
     * @param url
     * @return String
     */
    public String getLoadUrl(String url) {
        // Applies the same rewrite as loadCustomerUrl, without loading or storing anything.
        if (url != null && urlIntent.isHexinUrl(url)) {
            return urlIntent.generateGphoneUrl(url);
        }
        return url;
    }

    private void changeCustomViewTitle(String title) {
        if (getSynchCustomTitleViewListener() != null) {
            customtitleviewListener.updateCustomTitleView(title);
        }
    }

    private void changeCustomViewUrl(String url) {
        if (getCustomUrlViewListener() != null) {
            mOnCustomUrlViewListener.updateCustomUrlView(url);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // An exception from the underlying WebView here is printed and swallowed, so it does not
        // propagate to the view hierarchy; onSizeChanged below does the same.
        try {
            super.onConfigurationChanged(newConfig);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void setTextSize(WebSettings webSettings, int paramInt) {
        if (webSettings == null) {
            return;
        }

        // setTextZoom exists from API 14; older versions can only pick a zoom density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setTextZoomUpApi14(webSettings, paramInt);
        } else {
            setTextZoomByApi10(webSettings, paramInt);
        }
    }

    private void setTextZoomByApi10(WebSettings webSettings, int paramInt) {
        // Levels 3 and 2 both map to CLOSE, so they look the same before API 14. Unknown levels
        // leave the zoom untouched.
        switch (paramInt) {
            case 3:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            case 2:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            case 1:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case 0:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            default:
                break;
        }
    }

    private void setTextZoomUpApi14(WebSettings webSettings, int paramInt) {
        switch (paramInt) {
            case 3:
                webSettings.setTextZoom(LARGEST);
                break;
            case 2:
                webSettings.setTextZoom(LARGER);
                break;
            case 1:
                webSettings.setTextZoom(NORMAL);
                break;
            case 0:
                webSettings.setTextZoom(SMALLER);
                break;
            default:
                webSettings.setTextZoom(NORMAL);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touching a live view requests focus for it unless focus is disabled or the gesture was
        // cancelled. The event is passed to WebView in every case.
        synchronized (lock) {
            if (!destroy) {
                boolean isCancel = event.getAction() == MotionEvent.ACTION_CANCEL;
                if (isFocusNeeded && !isCancel) {
                    requestFocus();
                }
            }
            
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void cookieUpdated(boolean isMainThread, String cookies) {
        // Hides the progress UI first. Unless the user info is temporary or this view is
        // destroyed, it then reloads with the new cookies and forwards them to each listener in
        // the shared static list.
        dismissProgressBar();
        if (!MiddlewareProxy.isUserInfoTemp()) {
            if (!destroy) {
                reload();
                if (cookListners != null) {
                    for (UserInfoCookieListener listener : cookListners) {
                        listener.notityUserInfoCookieUpdate(cookies);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // showProgressDialog sets this class as the dialog's cancel listener, so a user cancel
        // ends up here.
        dismissProgressBar();
    }

    public void setGoBackEnable(boolean flag) {
        this.goBackEnable = flag;
    }

    /**
     * Created with the default constructor, so it runs on the creating thread's looper. It handles
     * timeout and dismiss messages and is also handed to urlIntent.urlLoading.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case TIME_OUT_WHAT: {
                    // Reports an error only if the page is still at or below 10%, so a slow page
                    // that has partly loaded is left alone. ERROR_TIMEOUT (-8) lies inside the
                    // range that onReceivedError handles, so this loads the error page.
                    String failUrl = msg.obj.toString();
                    if (getProgress() <= LOAD_PAGE_PROGRESS_LIMIT) {
                        dismissProgressBar();
                        webViewClient.onReceivedError(Browser.this,
                                WebViewClient.ERROR_TIMEOUT, "connect timeout",
                                failUrl);
                    }
                    break;
                }
                case HANDLER_DISMISS_PROGRESS_BAR: {
                    dismissProgressBar();
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 关闭进度对话框
     */
    public void dismissProgressBar() {
        // When a ProgressListener is set, hiding is delegated to it and the built-in dialog is not
        // touched. Otherwise a showing dialog is cancelled and the reference dropped.
        if (this.mOnWebViewLoadProgressListener != null) {
            mOnWebViewLoadProgressListener.notifyDismissProgressBar();
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
        }
    }

    /**
     * 显示进度对话框
     */
    public void showProgressDialog() {
        // Follows the same delegation rule as dismissProgressBar. Otherwise a new indeterminate,
        // cancelable dialog is created only if none is showing.
        if (this.mOnWebViewLoadProgressListener != null) {
            mOnWebViewLoadProgressListener.notifyShowProgressBar();
        } else {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                String message = getContext().getResources().getString(
                        R.string.waiting_dialog_notice);
                mProgressDialog = ProgressDialog.show(getContext(), null,
                        message, true, true);
                mProgressDialog.setOnCancelListener(this);
            }

        }
    }

    protected boolean handleWebEvent(String event, String[] params,
            Object handle) {
        // Tested in this order because "close_window_refresh_passport" contains "close_window";
        // reversing the checks would skip the passport refresh. Returns true when one of the four
        // actions ran and false when none matched.
        if (event.indexOf(CLOSE_WINDOW_REFRESH_PASSPORT) >= 0) {
            closeWindow();
            // refresh UserInfo
            MiddlewareProxy.refreshPassport();

        } else if (event.indexOf(WEBVIEW_ACTION_CLOSE_WINDOW) >= 0) {
                closeWindow();

        } else if (event.indexOf(WEBVIEW_ACTION_DOCOOKIE) >= 0) {
                loadCookie();
        }
        else if (event.indexOf(WEBVIEW_ACTION_CHANGE_USER) >= 0) {
            //账号切换
            HexinUtils.gotoTHSLoginPage();

        }else {
            return false;
        }
        return true;
    }

    private void loadCookie() {
        AppNetOperationManager.getInstance().refreshSessionCookie();
    }

    /**
     * 关闭窗口
     */
    protected void closeWindow() {
        // Protected hook; the base behaviour only hides the progress UI.
        this.dismissProgressBar();
    }

    @Override
    public WebSettings getSettings() {
        // Returns null instead of throwing when WebView fails to supply settings, which is why the
        // callers in this class null-check the result.
        try {
            return super.getSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);
            // On regaining window focus, puts the title cached for the current url back into the
            // app title bar. Any exception is printed.
            if (hasFocus && mTitleMap.containsKey(url)) {
                UiManager uiManager = MiddlewareProxy.getUiManager();
                if (uiManager != null) {
                    TitleBar tb = uiManager.getTitleBar();
                    if (tb != null) {
                        tb.setTitle(mTitleMap.get(url));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getPageTitle() {
        return getTitle();
    }

    /**
     * 当前页面后退几页
     * 
     * @return
     */
    protected int getGoBackStep() {
        // Returns a negative step count for goBackOrForward, or 0, which tells goBack to close. It
        // needs at least two records. getPreURLModel pops records down to the target page, so the
        // stack is changed by this call.
        if (urlJumpModelStack == null || urlJumpModelStack.size() <= 1) {
            return 0;
        }
        URLJumpModel url = null;
        synchronized (urlJumpModelStack) {
            url = getPreURLModel();
        }
        if (url == null || url.url == null || "".equals(url.url)) {
            return 0;
        }
        int step = 0;
        // Walks WebView history backward from the current item and counts items until the first
        // exact URL match. For example, with history [A, B, C] at index 2 and target A, C and B
        // are passed, so the step is -2. With no match, it returns 0.
        WebBackForwardList blist = copyBackForwardList();
        for (int i = blist.getCurrentIndex(); i >= 0; i--) {
            WebHistoryItem item = blist.getItemAtIndex(i);
            String webview_url = item.getUrl();
            if (TextUtils.equals(webview_url, url.url)) {
                // 找到即退出循环 返回
                return step;
            }
            step--;
        }
        return 0;
    }

    public boolean isNeedGrabWebBar() {
        return isNeedGrabWebBar;
    }

    public void setNeedGrabWebBar(boolean isNeedGrabWebBar) {
        this.isNeedGrabWebBar = isNeedGrabWebBar;
    }



    /**
     * 获取前一页的URL数据模型
     * 
     * @return
     */
    private URLJumpModel getPreURLModel() {
        // Pops the current record (model) and looks at the one now on top (preModel). A redirect
        // is a record that came within REDIRECT_INTERVAL_TIME of the one before it, and such
        // records are unwound further instead of becoming the target.
        if (urlJumpModelStack != null && urlJumpModelStack.size() > 1) {
            URLJumpModel model = urlJumpModelStack.pop();
            URLJumpModel preModel = urlJumpModelStack.lastElement();
            // Records with the same URL after the scheme belong to one page (its start and finish,
            // or http and https forms), so the walk repeats with the next one down.
            if (!isUrlEquals(model.url, preModel.url)) {
                int size = urlJumpModelStack.size();
                // Only one record is left below. It is the target unless the popped record was a
                // redirect from it, in which case null leads to a close.
                if (size == 1) {// 只有一个元素
                    if (!isRedirect(model, preModel)) {
                        return urlJumpModelStack.pop();
                    } else {
                        return null;
                    }
                } else {
                    // temp is the remaining top record and temp2 the one under it. For example,
                    // stack [A0, A1, B0, B1]: B1 is dropped, B0 is popped, temp is A1 and temp2 is
                    // A0. If B0 started more than 1500 ms after A1, both A records are popped and
                    // A0 is returned, leaving the stack empty.
                    URLJumpModel temp = urlJumpModelStack.elementAt(size - 1);
                    URLJumpModel temp2 = urlJumpModelStack.elementAt(size - 2);
                    if (isUrlEquals(temp.url, temp2.url)) {
                        // A redirecting record means the previous page is not a real stop. With
                        // just that pair left there is no target; otherwise unwinding continues
                        // below it.
                        if (isRedirect(model, temp)) {// 出栈model是重定向
                            if (size == 2) {
                                return null;
                            } else {
                                return getPreURLModel();
                            }
                        } else {
                            urlJumpModelStack.pop();
                            return urlJumpModelStack.pop();
                        }
                    } else {
                        // The top record is not part of a start/finish pair. It is returned unless
                        // the popped record was a redirect from it.
                        if (isRedirect(model, temp)) {
                            return getPreURLModel();
                        } else {
                            return urlJumpModelStack.pop();
                        }
                    }
                }
            } else {
                return getPreURLModel();
            }
        } else {
            return null;
        }
    }

    private boolean isUrlEquals(String oldUrl, String newUrl) {
        if (TextUtils.isEmpty(oldUrl) || TextUtils.isEmpty(newUrl)) {
            return false;
        }
        String subString1 = oldUrl.substring(oldUrl.indexOf(":"));
        String subString2 = newUrl.substring(newUrl.indexOf(":"));
        if (TextUtils.equals(subString1, subString2)) {
            return true;
        }
        return false;
    }

    /**
     * A record counts as a redirect when it came at most REDIRECT_INTERVAL_TIME ms after the
     * previous one, unless its URL contains an entry of WebRedirectManager's list. For example,
     * timestamps 10000 and 11200 (gap 1200) form a redirect; 10000 and 12000 (gap 2000) do not.
     */
    private boolean isRedirect(URLJumpModel currentModel,
            URLJumpModel previousModel) {
        boolean inUrls = isInUrls(currentModel.url);
        if (inUrls) {
            return false;
        }

        long splitTime = currentModel.timestamp - previousModel.timestamp;
        if (splitTime <= REDIRECT_INTERVAL_TIME) {
            return true;
        }
        return false;
    }

    /**
     * @param urlString 判断url是否包含WebRedirectManager网址列表中的某一项
     * @return true: 当前网址在列表中，false: 当前网址不在列表中
     */
    private boolean isInUrls(String urlString) {
        // Substring match against the manager's list; null input gives false.
        if (urlString == null) {
            return false;
        }

        ArrayList<String> urlList = WebRedirectManager.getInstance()
                .getUrlList();
        if (urlList != null) {
            for (String url : urlList) {
                if (url == null) {
                    return false;
                }
                if (urlString.contains(url)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onBackAction() {
        // With the adjuster registered and the keyboard visible, title-bar back only hides the
        // keyboard. Navigation happens on a later press once the keyboard is gone.
        if (mWebViewSoftInputCompact != null && mWebViewSoftInputCompact.isListenerRegistered()
                && mWebViewSoftInputCompact.isSoftInputVisible()) {
            InputMethodManager inputMethodManager = (InputMethodManager) (getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));

            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            goBack();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed when onBackPressed navigated. Otherwise the key goes to WebView, and an
        // exception there is printed with the key reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean flag = onBackPressed();
            if (flag)
                return true;
        }
        try {
            return super.onKeyDown(keyCode, event);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Handles back only when it is enabled, progress display is on and WebView has history. It
        // records tracker code 2 and then runs this class's goBack. Returning false leaves back to
        // the host.
        if (goBackEnable) {
            if (this.isNeedShowProgressbar) {
                if (canGoBack()) {
                    BehaviorTracker.recordBackNavigation(2);
                    goBack();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public void goBack() {
        // An external interceptor is asked first.
        if(mOnInterceptGoBack != null && mOnInterceptGoBack.onBackPressed()) {
            return;
        }

        if (canGoBack()) {
            if (mIsUseDefaultGoBack) {
                super.goBack();
            } else {
                // Jumps back in one move to the target page found through the jump stack, over
                // every history item after it, so pages dropped from the stack as redirects are
                // skipped. A step of 0 means no target, and the page is closed.
                int step = getGoBackStep();
                if (step == 0) {
                    close();
                } else if (Math.abs(step) <= copyBackForwardList()
                        .getCurrentIndex()) {
                    goBackOrForward(step);
                    if (mOnBrowserGoBackListener != null) {
                        mOnBrowserGoBackListener.onBrowserGoBack(true);
                    }
                }
            }
        } else {
            close();
        }
    }

    public void close() {
        if (mBackStackClearListener == null) {
            // Without a back-stack listener, the middleware runs PageAction(1). A listener
            // replaces that behaviour entirely.
            MiddlewareProxy.executorAction(new PageAction(1));
        } else {
            mBackStackClearListener.onBackStackClear();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetachedFromWindow = false;
        AppLog.logDebug(TAG, "onAttachedToWindow");
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.logDebug(TAG, "onDetachedFromWindow");
        isDetachedFromWindow = true;
        // Clears the upload helper that the file chooser callbacks stored in RuntimeDataManager.
        RuntimeDataManager runtimeDataManager = MiddlewareProxy
                .getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager
                    .setUploadView((WebViewUploadFileCompact) null);
        }
    }

    @Override
    public void destroy() {
        // Marks the view destroyed after WebView teardown, removes a pending timeout so it cannot
        // report on a dead view, and empties the title cache.
        super.destroy();
        destroy = true;
        handler.removeMessages(TIME_OUT_WHAT);
        mTitleMap.clear();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // After destroy, scroll callbacks are ignored entirely, including the super call.
        // Otherwise the vertical offset t is passed to the listener.
        if (destroy) {
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);

        if (mScrollYListener != null) {
            mScrollYListener.onScrollYChange(t);
        }

    }





    /**
     * 按url调整页面栈。
     * 
     * @param oldUrl
     * @param newUrl
     */
    @Override
    public void adjustStack(String oldUrl, String newUrl) {
        // Only the "singleStack" mode is handled. It jumps history back to the nearest item whose
        // URL starts with oldUrl and trims the local stack to match. A step of 0 (already there,
        // or not found) does nothing.
        if (!TextUtils.isEmpty(oldUrl) && !TextUtils.isEmpty(newUrl)) {
            if (newUrl.equals("singleStack")) {
                // 向下切栈的在上一个页面点击跳转
                // 1. webview 的栈进行切换
                // 2. 当前的显示在栈的顶部
                int steps = getSteps(oldUrl);
                if (Math.abs(steps) <= copyBackForwardList().getCurrentIndex()
                        && steps != 0) {
                    // The stack is trimmed before navigating, so the records produced by the jump
                    // are pushed onto the trimmed stack.
                    doAdjustStack(oldUrl);
                    this.goBackOrForward(steps);
                }
            }
        }
    }

    /**
     * 获取步伐的数字，负数代表向后跳页数
     * 
     * @param url
     * @return
     */
    protected int getSteps(String url) {
        // Uses a prefix match, unlike the exact match in getGoBackStep. For example, with history
        // [X, Y?a=1, Z] at index 2 and url "Y", the result is -1.
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        WebBackForwardList blist = copyBackForwardList();
        int step = 0;
        for (int i = blist.getCurrentIndex(); i >= 0; i--) {
            WebHistoryItem item = blist.getItemAtIndex(i);
            String webview_url = item.getUrl();
            if (webview_url.startsWith(url)) {
                return step;
            }
            step--;
        }
        return 0;
    }

    /**
     * 获取计算的步伐后开始调整本地页面栈，按照数量出栈即可
     * 
     * @param url
     */
    private void doAdjustStack(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Finds the oldest record whose URL starts with url, then pops it and everything above it.
        // For example, with size 5 and a match at index 2, 5 - 2 = 3 records are popped, leaving
        // indices 0 and 1.
        int index = -1;
        for (int i = 0; i < urlJumpModelStack.size(); i++) {
            if (!TextUtils.isEmpty(urlJumpModelStack.get(i).url)) {
                if (urlJumpModelStack.get(i).url.startsWith(url)) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            int size = urlJumpModelStack.size() - index;
            for (int i = size; i > 0; i--) {
                urlJumpModelStack.pop();
            }
        }
    }

    /**
     * 当前Layout显示时刻调用 当前Layout 成为最上层的View
     */
    @Override
    public void onActivity() {
        super.onActivity();
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // Repeats the cookie-listener registration from initWebView each time this page comes to
        // the front.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            if (isNeedSetCookieListener) {
                uiManager.setCookieListener(this);
            } else {
                uiManager.setCookieListener((CookieListener) null);
            }
        }

    }

    @Override
    public void onBackground() {
        super.onBackground();
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Only a Browser configured to register itself clears the listener here.
        if (isNeedSetCookieListener) {
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager != null) {
                uiManager.setCookieListener((CookieListener) null);
            }
        }
        this.clearFocus();
    }

    public void registerListenerForSoftInput(int containerId) {
        if (mWebViewSoftInputCompact != null) {
            // Casts the context, so this view must be created with an Activity context before
            // calling this.
            Activity activity = (Activity) getContext();
            mWebViewSoftInputCompact.registerListener(activity, containerId);
        }
    }

    public void removeSoftInputListener() {
        if (mWebViewSoftInputCompact != null) {
            mWebViewSoftInputCompact.unregisterListener();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            return super.onKeyUp(keyCode, event);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    public void addCookieUpdatedListener(UserInfoCookieListener listener) {
        if (listener == null) {
            return;
        }
        // The static list is created on first add. Duplicates are not filtered, so adding a
        // listener twice notifies it twice; removal drops one occurrence.
        if (cookListners == null) {
            cookListners = new ArrayList<UserInfoCookieListener>();
        }
        cookListners.add(listener);
    }

    public void removeCookieUpdatedListener(UserInfoCookieListener listener) {
        if (listener == null) {
            return;
        }
        if (cookListners != null) {
            cookListners.remove(listener);
        }
    }

    public void setVideoWebControlListener(WebControlListener videoWebControlListener){
        mOnVideoWebControlListener = videoWebControlListener;
    }

    public void handleActionFromWeb(String jsonString, final BaseJavaScriptInterface info){
        if(TextUtils.isEmpty(jsonString)){
            return;
        }

        final String data = jsonString;
        // Runs on the UI thread because it touches the layout. Only a PLVideoControlJSInterface
        // inside a CommonBrowserLayout is examined. After the video layout is initialised, JSON
        // containing support_video is answered with 1, and other JSON goes to the video control
        // listener without a reply. Bad JSON, a missing listener or any other interface gets
        // support_video 0.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isNeedResponse = true;
                boolean supportVideo = false;
                CommonBrowserLayout browserLayout = getCommonBrowserLayout();
                if(info instanceof PLVideoControlJSInterface && browserLayout != null){
                    try {
                        JSONObject object = new JSONObject(data);
                        //先看是不是包含视频的action，init完后才能调用

                        browserLayout.initVideoLayout();
                        if(mOnVideoWebControlListener != null ){
                            if(object.has("support_video")){
                                supportVideo = true;
                            }else{
                                isNeedResponse = false;
                                mOnVideoWebControlListener.onWebControlListener(object);
                            }
                        }
                    } catch (JSONException e) {
                        AppLog.logThrowable(e);
                    }
                }

                if(isNeedResponse){
                    Browser.this.responseToSupportVideoQuery(info, supportVideo?1:0);
                }

            }
        });
    }

    private CommonBrowserLayout getCommonBrowserLayout(){
        // Walks up the parent chain to the nearest CommonBrowserLayout. Returns null when detached
        // or not inside one.
        ViewParent parent =  getParent();
        while(parent != null){
                if(parent instanceof CommonBrowserLayout){
                    return (CommonBrowserLayout)parent;
                }
            parent = parent.getParent();
        }
        return null;

    }


    private void responseToSupportVideoQuery(BaseJavaScriptInterface info, int supportVideo){
        if(info != null){
            try {
                // Reply shape: {"data_type":"support_video","support_video":0 or 1}.
                JSONObject object = new JSONObject();
                object.put("data_type", "support_video");
                object.put("support_video", supportVideo);
                info.onActionCallBack(object);
            } catch (JSONException e) {
                AppLog.logThrowable(e);
            }
        }
    }

    /**
     * 计数当前页面有哪些层级，计算当前有多少级
     * 
     * @param state
     *            0 start, 1 finish
     * @param url
     */
    public void countUrl(int state, String url) {
        // Null, empty and error-page URLs are not recorded, so they never count as levels.
        if (url == null || "".equals(url) || HexinUtils.isErrorPage(url)) {
            return;
        }

        synchronized (urlJumpModelStack) {
            long nowTime = System.currentTimeMillis();
            URLJumpModel model = new URLJumpModel(state, url, nowTime);
            int size = urlJumpModelStack.size();
            URLJumpModel last = null;
            if (size > 0) {
                last = urlJumpModelStack.elementAt(size - 1);
                // An exact repeat of the top record (same URL and state) is dropped.
                if (last.state == state && TextUtils.equals(last.url, url)) {
                    //相同地址和状态，不作更多判断；
                    return;
                }
            }
            // A finish is pushed only when the top record has the same URL, normally that page's
            // start. Finishes for pages that redirected away are discarded. On an empty stack the
            // finish is pushed.
            if (state == 1) {
                // 不处理中间的重定向
                if (size > 0) {
                    last = urlJumpModelStack.elementAt(size - 1);
                    if (!TextUtils.equals(model.url, last.url)) {
                        return;
                    }
                }

            } else if (state == 0) {
                // 判断页面是否重定向
                if (size > 0) {
                    last = urlJumpModelStack.elementAt(size - 1);
                    // Two starts less than 1500 ms apart with no finish between them mean the
                    // first was a redirect, so it is replaced. For example, start A at t=0 and
                    // start B at t=400 pops A0 and pushes B0; with B at t=2000, both stay.
                    if (last.state == 0) {
                        // 上一个页面尚未加载完成又发出请求，并且间隔小于REDIRECT_INTERVAL_TIME
                        if ((nowTime - last.timestamp) < REDIRECT_INTERVAL_TIME) {
                            // 最后一个页面跳转使用计时器认为是重定向
                            urlJumpModelStack.pop();
                        }
                    }
                }
            }
            // 入栈
            urlJumpModelStack.push(model);
        }
    }

    public void getWebViewContentHeight(final int height)
    {
        // Sends the given height to the web page through the native-to-web bridge; nothing is
        // returned.
        TaskNativeNotifyWeb.INSTANCE.giveBrowserHeight(this, height);
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        // Hands the download URL to urlIntent with empty extra fields. Then it removes the stack
        // records left for that URL, since a download produces no page.
        urlIntent.update(url, "", "",
                getContext());
        popDownloadUrl(url);
    }

    /**
     * 去掉下载地址入栈
     * 
     * @param url
     */
    private void popDownloadUrl(String url) {
        // Recursively pops top records equal to url and stops at the first different one or an
        // empty stack. For example, [A0, A1, D0] with D gives [A0, A1].
        if (urlJumpModelStack == null || urlJumpModelStack.size() < 1) {
            return;
        }
        if (TextUtils.equals(urlJumpModelStack.lastElement().url, url)) {
            urlJumpModelStack.pop();
            popDownloadUrl(url);
        }
    }

    public FailedToLoadUrlListener getFailedToLoadUrlListener() {
        return failedToLoadUrlListener;
    }

    public void setSynchCustomTitleViewListener(
            SynchCustomTitleViewListener customtitleviewListener) {
        this.customtitleviewListener = customtitleviewListener;
    }

    public void setCustomUrlViewListener(
            OnSynchCustomUrlViewListener customUrlviewListener) {
        mOnCustomUrlViewListener = customUrlviewListener;
    }

    public OnSynchCustomUrlViewListener getCustomUrlViewListener() {
        return mOnCustomUrlViewListener;
    }

    public void setFailedToLoadUrlListener(
            FailedToLoadUrlListener failedToLoadUrlListener) {
        this.failedToLoadUrlListener = failedToLoadUrlListener;
    }

    public SynchCustomTitleViewListener getSynchCustomTitleViewListener() {
        return customtitleviewListener;

    }

    public void setOnReceiveWebPageTitleListener(
            OnReceiveWebPageTitleListener mOnReceiveWebPageTitleListener) {
        this.mOnReceiveWebPageTitleListener = mOnReceiveWebPageTitleListener;
    }

    class BrowserClient extends BridgeWebView.BridgeWebViewClient implements
            HxURLIntent.HexinProtocolListener {
        private long startTime = 0;
        private long endTime = 0;

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            AppLog.logDebug(TAG, "Browser_onReceivedError:" + errorCode
                        + ",failingUrl=" + failingUrl + ",description="
                        + description);
            // Handles only codes from ERROR_TOO_MANY_REQUESTS (-15) to ERROR_UNKNOWN (-1),
            // replacing the page with a local error URL. Tab browsers get a theme-dependent page
            // (a non-zero theme uses the night variant) and do not save the failing URL. The
            // ZXBrower subtype is treated like a plain browser.
            if (errorCode >= WebViewClient.ERROR_TOO_MANY_REQUESTS && errorCode <= WebViewClient.ERROR_UNKNOWN) {
                if (Browser.this instanceof TabBrower) {
                    if (Browser.this instanceof ZXBrower) {
                        setmDisconnectUrl(failingUrl);
                        url = ResourceUrlManager.getStringByIdStatic(R.string.webview_requesterror_url);
                    } else {
                        int settingId = (ThemeManager.getCurrentTheme() == 0) ? R.string.webview_tab_requesterror_url
                                : R.string.webview_tab_requesterror_url_night;
                        url = ResourceUrlManager.getStringByIdStatic(settingId);
                    }
                } else {
                    setmDisconnectUrl(failingUrl);
                    url = ResourceUrlManager.getStringByIdStatic(R.string.webview_requesterror_url);
                }
                // The error page replaces the url field before loading, and
                // failedToLoadUrlListener is then told the load failed.
                safeLoadUrl(url);
                if (getFailedToLoadUrlListener() != null) {
                    failedToLoadUrlListener.setFinishLoadADURL(false);
                }
            }
        }

        /**
         * Runs at each shown page start with url already updated. When attached, domains allowed
         * by JumpLinkDomainManager refresh the title bar only if the refresh listener is a
         * NewsZXContentPage, and other URLs get their cached title back. When detached, the
         * current title-bar text is cached under url instead.
         */
        private void setTitleBar() {
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager == null) {
                return;
            }
            TitleBar tb = uiManager.getTitleBar();
            if (tb == null) {
                return;
            }
            if (!isDetachedFromWindow) {
                if(JumpLinkDomainManager.getInstance().isAllowedUrl(url)){
                    if (mRefreshTitleStructListener instanceof NewsZXContentPage) {
                        toRefreshTitleBar();
                    }

                }else if (mTitleMap.containsKey(url) && mTitleMap.get(url) != null) {
                    
                    tb.setTitle(mTitleMap.get(url));
                }
                
            } else {
                mTitleMap.put(url, tb.getTitle());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            GoldAccountInfoJavaScriptInterface.loadJsObj(view, url);
            endTime = System.currentTimeMillis();
            // The timeout armed in onPageStarted is cancelled here.
            handler.removeMessages(TIME_OUT_WHAT);
            if (mPageTitleLoadListener != null) {
                mPageTitleLoadListener.onTitleLoad(getTitle());
            }
            AppLog.logDebug(TAG, "Browser_onPageFinished:" + url);

            if (listener != null) {
                listener.onLoadFinished(getPageTitle(), url);
            }
            dismissProgressBar();
            // One-shot callbacks: if the last link handled by urlIntent asked for them, the page's
            // named JS function is called with 1. The flag is then cleared so later loads do not
            // repeat it.
            if (urlIntent.isSupportClientCount()) {
                safeLoadUrl("javascript:" + urlIntent.getMethodName() + "(1)");
                urlIntent.setSupportClientCount(false);
            }
            if (urlIntent.isSupportAliPay()) {
                safeLoadUrl("javascript:" + urlIntent.getApilayMethodName()
                        + "(1)");
                urlIntent.setSupportAliPay(false);
            }
            // Records the finish, then recomputes depth. Crossing MAX_PAGE_LEVEL in either
            // direction flips mShouldShowCloseView and refreshes once, so the listener hears only
            // about changes. For example, [A0, A1, B0, B1, C0, C1] gives depth 3, which is above 2
            // and turns the close button on.
            countUrl(1, url);
            int pageCount = getPageCount();
            if (pageCount != -1) {
                if (mRefreshTitleStructListener != null) {
                    if (pageCount > MAX_PAGE_LEVEL && !mShouldShowCloseView) {
                        mShouldShowCloseView = true;
                        toRefreshTitleBar();
                    }else if(pageCount <= MAX_PAGE_LEVEL && mShouldShowCloseView){
                        mShouldShowCloseView = false;
                        toRefreshTitleBar();
                    }
                }
            }
            
            if (onPageStateListener != null) {
                onPageStateListener.onPageFinished();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The JS interface is added before the isNeedShowProgressbar check, so it is attached
            // for every page.
            GoldAccountInfoJavaScriptInterface.addJavaScriptInterface(view, url);
            startTime = System.currentTimeMillis();
            AppLog.logDebug(TAG, "Browser_onPageStarted:" + url);
            // With progress display off, nothing below runs: no stack record, timeout, listener
            // call or title-bar update.
            if (!isNeedShowProgressbar) {
                return;
            }

            countUrl(0, url);
            // The progress-dismiss logic is armed only when the view is on screen.
            if (view.isShown()) {
                isProgressBarDismiss = false;
            }
            changeCustomViewTitle(url);
            changeCustomViewUrl(url);
            // Any older timeout is removed, so only the latest start can fire. The URL travels in
            // msg.obj for the error report.
            handler.removeMessages(TIME_OUT_WHAT);
            Message msg = new Message();
            msg.what = TIME_OUT_WHAT;
            msg.obj = url;
            handler.sendMessageDelayed(msg, T_TIME_OUT);
            if (mOnPageStartListener != null) {
                mOnPageStartListener.onPageStart();
            }
            if (onPageStateListener != null) {
                onPageStateListener.onPageStarted();
            }

            // The url field is set before setTitleBar, which keys the title cache on it.
            setCustomerUrl(url);

            setTitleBar();
        }

        /**
         * Counts records, subtracting one for each record that has a later duplicate with the same
         * URL and state. It then halves the count, rounding up, to turn start/finish pairs into
         * pages. For example, [A0, A1, B0, A0] gives 4 - 1 = 3 and then (3 + 1) / 2 = 2.
         */
        public int getPageCount() {
            int count = urlJumpModelStack.size();

            // 存在多页面跳转页面包含两次的url导致总层级发生错误，重复的记录不计数
            Stack<URLJumpModel> copy = urlJumpModelStack;

            for (int i = 0; i < copy.size(); i++) {
                for (int j = i + 1; j < copy.size(); j++) {
                    if (copy.get(i).url.equals(copy.get(j).url)
                            && copy.get(i).state == copy.get(j).state) {
                        count--;
                        break;
                    }
                }
            }

            if (count % 2 == 0) {
                return count / 2;
            } else {
                return (count + 1) / 2;
            }

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                String url) {
            // Returns null (WebView loads normally) for a null view or empty URL; otherwise it
            // defers to the bridge client.
            if (view != null && !TextUtils.isEmpty(url)) {
                return super.shouldInterceptRequest(view, url);
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Every navigation is reported as handled, so WebView does not follow links by itself
        	// here; urlIntent.urlLoading decides what happens. When that returns true, the URL's
        	// stack records are removed as for downloads. Subclasses are notified afterwards.
        	AppLog.logDebugSend(TAG, "shouldOverrideUrlLoading==>url"+url);
            if (urlIntent.urlLoading(view, url, this, (Activity) getContext(),
                    handler, true)) {
                popDownloadUrl(url);
            }

            onBrowserOverrideUrlNotify();

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            AppLog.logDebug(TAG, "onLoadResource==>url" + url);
            // When urlIntent consumes a resource URL, the bridge client's handling is skipped.
            if (urlIntent.loadResource(view, view.getContext(), url, this)) {
                return;
            }
            super.onLoadResource(view, url);
        }

        @Override
        public boolean handleEvent(String event, String[] params,
                Context context) {
            // Protocol events from HxURLIntent are sent to handleWebEvent, with the context passed
            // as the handle.
            return handleWebEvent(event, params, context);
        }
    }

    interface OnSynchCustomUrlViewListener {
        void updateCustomUrlView(String url);
    }

    interface SynchCustomTitleViewListener {
        void updateCustomTitleView(String title);
    }

    public interface FailedToLoadUrlListener {
        /**
         * @param loadSuccess true=成功,false=失败（网络未连接）
         */
        void setFinishLoadADURL(boolean loadSuccess);
    }

    /**
     * 在webview页面栈出栈后处理的监听。
     * 
     */
    public interface onBackStackClearListener {
        public void onBackStackClear();
    }

    /**
     * 获取到前端网页标题的监听
     * 
     */
    public interface onPageTitleLoadListener {
        public void onTitleLoad(String title);
    }

    public interface OnScrollYChangedListener {
        public void onScrollYChange(int changed);
    }

    public interface OnpageStartListener {
        public void onPageStart();
    }

    public interface OnReceiveWebPageTitleListener {
        public void onReceiveWebPageTitle(String url, String title);
    }

    /**
     * Mirrors the client and chrome callbacks. onPageStarted is reported only while
     * isNeedShowProgressbar is true.
     */
    public interface OnPageStateListener {
        public void onPageStarted();

        public void onPageFinished();

        public void onProgressChanged(WebView view, int newProgress);
    }

    /**
     * Shares the wrapped handler's looper and forwards each message to it, logging any Throwable
     * instead of letting it escape the loop.
     */
    class WebCoreProxyHandler extends Handler {
        final Handler handler;

        public WebCoreProxyHandler(Handler handler) {
            super(handler.getLooper());
            this.handler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                handler.handleMessage(msg);
            } catch (Throwable ex) {
                // WebCoreThread fail
                AppLog.logError("WebCoreProxyHandler", "exception: " + ex);
            }
        }
    }

    private void tryTweakWebCoreHandler() {
        // Only API 15 gets the reflection patch.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }
        tweakWebCoreHandle();
    }

    private void tweakWebCoreHandle() {
        if (sProxyHandler != null)
            return;

        // Replaces the static WebViewCore.sWebCoreHandler with a proxy by reflection. The old
        // handler's IMessenger is copied into the proxy's mMessenger so messages sent through the
        // messenger reach the proxy. A failure is logged, and sProxyHandler then falls back to a
        // plain Handler so the attempt is not repeated.
        try {
            // replace WebViewCore.sWebCoreHandler
            Class<?> WebViewCore = Class.forName("android.webkit.WebViewCore");//$NON-NLS-1$
            Field sWebCoreHandler = WebViewCore
                    .getDeclaredField("sWebCoreHandler"); //$NON-NLS-1$
            sWebCoreHandler.setAccessible(true);
            Object oldHandle = sWebCoreHandler.get(null);

            // get WebCoreThread messenger
            Method getIMessenger = Handler.class
                    .getDeclaredMethod("getIMessenger"); //$NON-NLS-1$
            getIMessenger.setAccessible(true);
            Object messenger = getIMessenger.invoke(oldHandle);

            // update handle
            sProxyHandler = new WebCoreProxyHandler((Handler) oldHandle);

            // set old messager
            if (messenger != null) {
                Field mMessenger = Handler.class.getDeclaredField("mMessenger"); //$NON-NLS-1$
                mMessenger.setAccessible(true);
                mMessenger.set(sProxyHandler, messenger);
            }

            // update sWebCoreHandler
            sWebCoreHandler.set(null, sProxyHandler);
        } catch (Throwable ex) {
            AppLog.logError("Browser", "exception: " + ex);//$NON-NLS-1$
        }

        if (sProxyHandler == null) {
            sProxyHandler = new Handler();
        }
    }

    /**
     * 保存url和对应的title
     * 
     * @param url
     * @param title
     */
    public void setUrlTitleMapping(String url, String title) {
        // Caches the title for url and, inside a CommonBrowserLayout, shows it at once. A null
        // title is cached but not shown.
        mTitleMap.put(url, title);
        if (getCommonBrowserLayout() != null && title != null) {
            getCommonBrowserLayout().setTitle(title);
        }
    }

    @Override
    public void notifyThemeChanged() {
        // A theme change simply reloads, still subject to reload's video authorization rule.
        reload();
    }

    /**
     * 标题栏是否需要显示关闭按钮
     *
     * @return
     */
    public boolean isShowCloseOnTitleBar() {
        return mShouldShowCloseView;
    }

    /**
     * 右侧是否需要显示share按钮
     * @return
     */
    public boolean isShowShareOnTitleBar() {
        // Share is offered exactly when a right-view click listener is set.
        return mTitleRightViewOnClick != null;
    }

    public void setTitleRightViewOnClick(View.OnClickListener listener) {
        this.mTitleRightViewOnClick = listener;
    }

    /**
     * 右侧是否需要显示文字按钮
     *
     * @return
     */
    public boolean isShouldShowRightView() {
        return mShouldShowRightView;
    }

    /**
     * 设置右侧是否需要显示文字按钮
     */
    public void setShouldShowRightView(boolean mShouldShowRightView) {
        this.mShouldShowRightView = mShouldShowRightView;
    }

    /**
     * 获取要显示的文字按钮的信息
     *
     * @return
     */
    public String getRightViewContent() {
        return mRightViewContent;
    }

    /**
     * 配置显示的文字按钮的信息
     */
    public void setRightViewContent(String mRightViewContent) {
        this.mRightViewContent = mRightViewContent;
    }

    /**
     * 刷新标题栏
     */
    public void toRefreshTitleBar() {
        // Skipped while detached. After the listener rebuilds the title bar, focus is taken back
        // to this view.
        if (isDetachedFromWindow) {
            return;
        }
        if (mRefreshTitleStructListener != null) {
            mRefreshTitleStructListener.refreshTitleBar();
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public View getTitleBarLeft(){
        // Builds a close button only while mShouldShowCloseView is set; otherwise returns null.
        if(isShowCloseOnTitleBar()){
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The back image records tracker code 1 and then behaves like title-bar back.
                    if(v.getId() == R.id.title_bar_img){
                        BehaviorTracker.recordBackNavigation(1);
                        onBackAction();
                    }else if(v.getId() == R.id.title_bar_right2){
                        // Close hides a visible keyboard, notifies the page at once, and closes
                        // the page 500 ms later through the handler.
                        if (mWebViewSoftInputCompact != null && mWebViewSoftInputCompact.isListenerRegistered()
                                && mWebViewSoftInputCompact.isSoftInputVisible()) {
                            InputMethodManager inputMethodManager = (InputMethodManager) (getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE));

                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        }, 500);

                        TaskNativeNotifyWeb.INSTANCE.detainNotify(Browser.this);
                    }
                }
            };
            return TitleBarLayouts.createCloseButton(getContext(), clickListener);
        }
        return null;
    }

    public View getTitleBarRight() {

        // A view set through setTitleRightView takes precedence and is returned as is, with the
        // share listener attached when one exists.
        if(titleRightView != null){
            if(mTitleRightViewOnClick != null) {
                titleRightView.setOnClickListener(mTitleRightViewOnClick);
            }
            return titleRightView;
        }
        View mTitleRightView = null;

        if(isShowShareOnTitleBar()) {
            mTitleRightView = TitleBarLayouts.createTitleText(getContext(),getResources().getString(R.string.share));
            mTitleRightView.setOnClickListener(mTitleRightViewOnClick);
        }
        // The text button replaces the share button when both are enabled, and it gets no click
        // listener here.
        if (isShouldShowRightView()) {
            mTitleRightView = TitleBarLayouts.createTitleText(getContext(), getRightViewContent());
        }
        if (mTitleRightView != null) {
            mTitleRightView.setVisibility(View.VISIBLE);
        }
        return mTitleRightView;
    }
    public void setTitleRightView(View titleRightViews) {
        this.titleRightView= titleRightViews;
    }
    public View getTitleRightView(){
        return titleRightView;
    }

    public void setRefreshTitleBarListener(
            RefreshTitleBarListener mRefreshTitleStructListener) {
        this.mRefreshTitleStructListener = mRefreshTitleStructListener;
    }

    public void removeRefreshTitleBarListener() {
        this.mRefreshTitleStructListener = null;
    }

    public void setIsUseDefaultGoBack(boolean mIsUseDefaultGoBack) {
        this.mIsUseDefaultGoBack = mIsUseDefaultGoBack;
    }

    public void setOnpageStartListener(OnpageStartListener mOnPageStartListener) {
        this.mOnPageStartListener = mOnPageStartListener;
    }

    public void removeOnpageStartListener() {
        this.mOnPageStartListener = null;
    }

    public void removeAllListener() {
        // Clears only the page-start, title-refresh and progress listeners; the others stay set.
        this.mOnPageStartListener = null;
        this.mRefreshTitleStructListener = null;
        this.mOnWebViewLoadProgressListener = null;
    }

    /**
     * 刷新标题栏接口
     * 
     */
    public interface RefreshTitleBarListener {
        public void refreshTitleBar();
    }

    public OnPageStateListener getOnPageStateListener() {
        return onPageStateListener;
    }

    public void setOnPageStateListener(OnPageStateListener onPageStateListener) {
        this.onPageStateListener = onPageStateListener;
    }

    public String getmDisconnectUrl() {
        return mDisconnectUrl;
    }

    public void setmDisconnectUrl(String mDisconnectUrl) {
        this.mDisconnectUrl = mDisconnectUrl;
    }

    public void setOnInterceptGoBack(BackPressHandler handler){
        mOnInterceptGoBack = handler;
    }


    public void setOnScrollListener(OnScrollYChangedListener listener) {
        this.mScrollYListener = listener;
    }

    /**
     * 用于记录跳转的URL的状态对象。
     * 
     */
    public class URLJumpModel {
        /**
         * One countUrl record: the page URL, its state and the System.currentTimeMillis time it
         * was recorded.
         */
        public String url;
        public int state;
        public long timestamp;
        /**
         * countUrl receives these as plain 0 and 1.
         */
        public static final int STATE_START = 0;// 开始加载
        public static final int STATE_FINISH = 1;// 结束加载

        public URLJumpModel(int state, String url, long timestamp) {
            this.state = state;
            this.url = url;
            this.timestamp = timestamp;
        }


    }
}
