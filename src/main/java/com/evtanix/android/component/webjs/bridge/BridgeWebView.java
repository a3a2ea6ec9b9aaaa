/*
 * A WebView subclass that ties page loading, a JavaScript bridge and a task engine together, and
 * fills the table that maps JavaScript command names to handler class names. The bridge and the
 * WebTaskEngine are both created in onFinishInflate, so a view built only through a constructor
 * keeps both null and every bridge call here is skipped. The nested BridgeWebViewClient and
 * BridgeWebChromeClient forward page-started, page-finished and progress events into the bridge.
 * They also record progress in innerProgress, which guards reload. Task messages received through
 * TaskWatcher are routed by task name to watchers registered on this view, and onForeground,
 * onBackground, onRemove and destroy relay page visibility and teardown to the bridge and engine.
 */
package com.evtanix.android.component.webjs.bridge;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.library.view.HXWebView;
import com.evtanix.android.component.Browser;
import com.evtanix.android.component.webjs.ChangeWebViewTitleJSInterface;
import com.evtanix.android.component.webjs.ChargeFunShortCutInterface;
import com.evtanix.android.component.webjs.CheckAppsIsInstalled;
import com.evtanix.android.component.webjs.ChooseNativeStockCode;
import com.evtanix.android.component.webjs.ClientDataToWebJSInterface;
import com.evtanix.android.component.webjs.ClientJumpJsInterface;
import com.evtanix.android.component.webjs.CloseShareBanner;
import com.evtanix.android.component.webjs.ConditionBindThs;
import com.evtanix.android.component.webjs.DecodeStringFunc;
import com.evtanix.android.component.webjs.DisplayImageThumbnail;
import com.evtanix.android.component.webjs.DownFileFromWebInterface;
import com.evtanix.android.component.webjs.EncodeStringFunc;
import com.evtanix.android.component.webjs.ExitMyCapitalInterface;
import com.evtanix.android.component.webjs.GetHangQingInfo;
import com.evtanix.android.component.webjs.GetNativeStockData;
import com.evtanix.android.component.webjs.GetTradeAccountInfoInterface;
import com.evtanix.android.component.webjs.GetUserInfo;
import com.evtanix.android.component.webjs.GetUserSessionidJSInterface;
import com.evtanix.android.component.webjs.HXBrowserDialog;
import com.evtanix.android.component.webjs.HXDownloadFile;
import com.evtanix.android.component.webjs.HXGobackBrowser;
import com.evtanix.android.component.webjs.HXJumpApplicationJSInterface;
import com.evtanix.android.component.webjs.HXShareJSInterface;
import com.evtanix.android.component.webjs.HXShowDatePickerJSInterface;
import com.evtanix.android.component.webjs.HXWebShareOnClientJsInterface;
import com.evtanix.android.component.webjs.HXWebShowToast;
import com.evtanix.android.component.webjs.HXWebTitleBarRightBtnShowAndClick;
import com.evtanix.android.component.webjs.HttpGetFunc;
import com.evtanix.android.component.webjs.HttpPostFunc;
import com.evtanix.android.component.webjs.InitEditorJavaScriptInterface;
import com.evtanix.android.component.webjs.InitShare;
import com.evtanix.android.component.webjs.JumpAfterLogin;
import com.evtanix.android.component.webjs.Level2PaySuccess;
import com.evtanix.android.component.webjs.NotifyLoginAccount;
import com.evtanix.android.component.webjs.NotifyWebHeightChanged;
import com.evtanix.android.component.webjs.ObtainClientIcon;
import com.evtanix.android.component.webjs.OpenAlbumJsInterface;
import com.evtanix.android.component.webjs.PLVideoControlJSInterface;
import com.evtanix.android.component.webjs.QHTForwardInterface;
import com.evtanix.android.component.webjs.QuitAccount;
import com.evtanix.android.component.webjs.RaskEvaluateSubmitInterface;
import com.evtanix.android.component.webjs.ReFlashPage;
import com.evtanix.android.component.webjs.ReadFile;
import com.evtanix.android.component.webjs.RelatedVarietiesJsInterface;
import com.evtanix.android.component.webjs.SaveExtraStatInfo;
import com.evtanix.android.component.webjs.SaveFile;
import com.evtanix.android.component.webjs.SocketCCDataDownload;
import com.evtanix.android.component.webjs.StartPluginJSBridge;
import com.evtanix.android.component.webjs.SwitchDayNight;
import com.evtanix.android.component.webjs.ToujiaoQuestionResultInterface;
import com.evtanix.android.component.webjs.UpdateToujiaoQuestionResultInterface;
import com.evtanix.android.component.webjs.UploadAppInfo;
import com.evtanix.android.component.webjs.UserInfoAvatarJump;
import com.evtanix.android.component.webjs.WebCallPhoneJsInterface;
import com.evtanix.android.component.webjs.WebUseClientDialog;
import com.evtanix.android.component.webjs.WebViewFontController;
import com.evtanix.android.component.webjs.WebViewStackInterface;
import com.evtanix.android.component.webjs.WriteLogToNative;
import com.evtanix.android.component.webjs.XCSSignQuestionResultInterface;
import com.evtanix.android.component.webjs.getLoginInfoInterface;
import com.evtanix.android.component.webjs.jsbridge.MarketOverviewData;
import com.evtanix.android.component.webjs.jsbridge.NotifyWebHandleEvent;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.android.component.webjs.task.TaskType;
import com.evtanix.android.component.webjs.task.TaskWatcher;
import com.evtanix.android.component.webjs.task.WebTaskEngine;
import com.evtanix.android.futures.R;
import com.evtanix.android.webviewjsinterface.JavaScriptInterfaceFactory;
import com.evtanix.android.webviewjsinterface.WebViewJavaScriptBridgePlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.DebugLogChannel;
import unnamed.SimulateAccountDetail;
import unnamed.WebViewUtils;
import unnamed.AlertDialog2;

/**
 * 封装了H5页面交互功能的自定义webview
 */
public class BridgeWebView extends HXWebView implements TaskWatcher {


    /**
     * 页面加载进度
     */
    private int innerProgress = 0;

    /**
     * Bridge to the page's scripts; null until onFinishInflate assigns it. The nested clients read
     * this field directly to forward page events, and each lifecycle method here checks it for
     * null first.
     */
    private WebViewJavaScriptBridgePlus mWebViewJavaScriptBridge;

    /**
     * Watchers keyed by task name. A HashMap keeps one watcher per name, so registering a second
     * watcher under the same name replaces the first.
     */
    private HashMap<String, TaskWatcher> onIntecepterWatcher = new HashMap<String, TaskWatcher>();

    /**
     * The constructors only pass through to HXWebView and none of them creates the bridge or the
     * task engine; only onFinishInflate does, so a view made in code rather than inflated from a
     * layout keeps both null.
     */
    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void reload() {
        // Reload is ignored while innerProgress is at most 10. In this class innerProgress starts
        // at 0, is reset to 0 by safeLoadUrl for a non-javascript URL, and is raised only by
        // BridgeWebChromeClient.onProgressChanged. So right after safeLoadUrl of a page, a reload
        // call is dropped until the chrome client reports 11 or more; without that client
        // installed the value stays 0 and reload never reaches super.
        if (innerProgress <= 10) {
            return;
        }
        super.reload();
    }

    /**
     * 加载网页
     */
    public void safeLoadUrl(String url) {
        // A javascript: URL runs script in the current page instead of navigating, so the loaded
        // page's progress is kept. A null URL also keeps the old value and is passed on to
        // WebViewUtils unchanged.
        if (url != null && !url.startsWith("javascript:")) {
            innerProgress = 0;
        }
        WebViewUtils.loadUrl(url, this);
    }

    /**
     * 加载网页
     */
    public void safeLoadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Same progress reset as the single-argument overload; the extra headers go to
        // WebViewUtils along with the URL.
        if (url != null && !url.startsWith("javascript:")) {
            innerProgress = 0;
        }
        WebViewUtils.loadUrlWithHeaders(this, url, additionalHttpHeaders);
    }

    /**
     * Only delegates. Unlike safeLoadUrl it does not reset innerProgress, so reload stays allowed
     * at the previous page's progress until the chrome client reports new values.
     */
    @Override
    public void postUrl(String url, byte[] postData) {
        super.postUrl(url, postData);
    }

    /**
     * Neither data loader resets innerProgress, so reload's guard keeps using the last progress
     * that was reported.
     */
    public void safeLoadData(String data, String mimeType, String encoding) {
        WebViewUtils.loadData(this, data, mimeType, encoding);
    }

    /**
     * 加载网页
     */
    public void safeLoadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        WebViewUtils.loadDataWithBaseUrl(this, baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void evaluateJavascript(String script) {
        // Every script evaluated through this overload is first sent to DebugLogChannel with the
        // fixed argument 2, then evaluated by the superclass.
        DebugLogChannel.getInstance().logPrefixed(script, 2);
        super.evaluateJavascript(script);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The engine and bridge are built once inflation has finished. The engine receives this
        // view, which implements TaskWatcher.
        mTaskEngine = new WebTaskEngine(this);
        // PrinterWebViewJavaScriptBridgePlus is the concrete bridge. It is assigned together with
        // the engine, so BridgeWebViewClient.onPageStarted can use the engine whenever the bridge
        // is non-null.
        mWebViewJavaScriptBridge = new PrinterWebViewJavaScriptBridgePlus(this);
    }

    //-------------------------------------任务引擎封装-----------------------------------------------//

    private TaskEngine mTaskEngine;

    /**
     * Returns null until onFinishInflate has run.
     */
    public TaskEngine getTaskEngine() {
        return mTaskEngine;
    }


    /**
     * onTaskMessage hands messages with this task name to the given watcher. Pair this call with
     * unRegisterWatcher when the watcher goes away, so the map no longer holds it.
     */
    public void registerWatcher(@TaskType String taskName, TaskWatcher taskWatcher) {
        onIntecepterWatcher.put(taskName, taskWatcher);
    }

    public void unRegisterWatcher(@TaskType String taskName) {
        // Removing a name that was never registered changes nothing.
        onIntecepterWatcher.remove(taskName);
    }

    @Override
    public boolean onTaskMessage(@TaskType String taskName, JSONObject jsonObject) {
        // Scans the entries for the first key equal to taskName and returns that watcher's result;
        // with one entry per key this is a plain lookup. For example, with watchers under "a" and
        // "b", a message for "b" returns whatever the "b" watcher returns, and a message for a
        // name with no watcher returns false.
        for (Map.Entry<String, TaskWatcher> entry : onIntecepterWatcher.entrySet()) {
            if (entry.getKey().equals(taskName)) {
                return entry.getValue().onTaskMessage(taskName, jsonObject);
            }
        }
        return false;
    }

    //--------------------------------------页面生命周期消息------------------------------------------//
    /**
     * 页面切换到前台
     */
    public void onForeground() {
        // Page-shown and page-hidden notices go out only when isHasRegisterJavaScriptBridge() is
        // true, so a page without a registered bridge gets no visibility events.
        if (mWebViewJavaScriptBridge != null && mWebViewJavaScriptBridge.isHasRegisterJavaScriptBridge()) {
            mWebViewJavaScriptBridge.onWebViewPageShowed();
        }
    }

    /**
     * 页面切换到后台
     */
    public void onBackground() {
        if (mWebViewJavaScriptBridge != null && mWebViewJavaScriptBridge.isHasRegisterJavaScriptBridge()) {
            mWebViewJavaScriptBridge.onWebViewPageHided();
        }
    }

    /**
     * 页面被移除,这个时候要清理对应的监听
     */
    public void onRemove() {
        // Unlike onForeground and onBackground, the removal notice does not check whether a bridge
        // was registered; it only needs the bridge object to exist.
        if (mWebViewJavaScriptBridge != null) {
            mWebViewJavaScriptBridge.onWebViewPageRemove();
        }
    }


    /**
     * 当webview生命周期结束的时候调用
     */
    @Override
    public void destroy() {
        // Teardown order: the bridge is told the page is removed, the task engine is shut down,
        // and the view is detached and emptied before WebView.destroy runs.
        if (mWebViewJavaScriptBridge != null) {
            mWebViewJavaScriptBridge.onWebViewPageRemove();
        }

        if (mTaskEngine != null) {
            mTaskEngine.shutDown();
        }

        // Detaching first means super.destroy runs on a view that is no longer inside any parent
        // layout.
        removeFromParent();
        removeAllViews();
        super.destroy();
    }

    /**
     * 将View从父布局中删除
     */
    private void removeFromParent() {
        ViewParent parent = getParent();
        // Only a ViewGroup parent can drop the child. With any other parent, or with none, the
        // view is left where it is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    /**
     * Empty hook; calling it has no effect.
     */
    public void onActivity() {

    }

    /**
     * Page callbacks reach the bridge only when the view is a BridgeWebView. The SSL dialog
     * handling applies to any view this client is set on.
     */
    public static class BridgeWebViewClient extends WebViewClient {

        /**
         * Dialog currently asking the user about an SSL error. It is kept per client instance, so
         * errors that arrive while it is open join it instead of opening a second dialog.
         */
        private AlertDialog2 sslDialog;
        /**
         * Handlers queued while sslDialog is showing. It is null when nothing is pending and is
         * reset to null after the user taps either button.
         */
        private List<SslErrorHandler> handlers;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page-finished notice is forwarded only for a BridgeWebView that already has its
            // bridge.
            if (view instanceof BridgeWebView) {
                BridgeWebView bridgeWebView = (BridgeWebView) view;
                if (bridgeWebView.mWebViewJavaScriptBridge != null) {
                    bridgeWebView.mWebViewJavaScriptBridge.onWebViewPageFinished();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // For a Browser, the title bar's right view and its click listener are cleared at
            // every page start, so a button set up by the previous page does not carry over.
            if (view instanceof Browser) {
                Browser browser = (Browser) view;
                browser.setTitleRightViewOnClick(null);
                browser.setTitleRightView(null);
            }
            super.onPageStarted(view, url, favicon);
            if (view instanceof BridgeWebView) {
                BridgeWebView bridgeWebView = (BridgeWebView) view;
                if (bridgeWebView.mWebViewJavaScriptBridge != null) {
                    // Tasks from the previous page are shut down before the bridge hears about the
                    // new page. The engine is non-null here because onFinishInflate creates it
                    // together with the bridge.
                    bridgeWebView.mTaskEngine.shutDown();
                    bridgeWebView.mWebViewJavaScriptBridge.onWebViewPageStarted();
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Pass-through; no request is intercepted here.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // 弹框显示期间到来的证书错误先缓存，待用户选择后统一处理
            if (sslDialog != null && sslDialog.isShowing()) {
                // The list is created lazily, on the first error that has to wait.
                if (handlers == null) {
                    handlers = new ArrayList<SslErrorHandler>();
                }
                handlers.add(handler);
            } else {
                // No dialog is open, so a new one is shown for this handler. Both button listeners
                // capture this handler, while errors arriving later reach them only through the
                // shared list.
                sslDialog = AlertDialog2.newBuilder(view.getContext())
                        .setTitle(R.string.webview_load_fail_title)
                        .setMessage(R.string.webview_load_fail_content)
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel applies to this dialog's own handler first, then to each
                                // queued handler, and the list is cleared so the next dialog
                                // starts empty. For example, three errors during one open dialog
                                // give one captured handler plus two queued, and one tap cancels
                                // all three.
                                handler.cancel();
                                if (handlers != null) {
                                    Iterator<SslErrorHandler> iterator = handlers.iterator();
                                    while (iterator.hasNext()) {
                                        SslErrorHandler next = iterator.next();
                                        next.cancel();
                                    }
                                }
                                handlers = null;
                            }
                        })
                        .setPositiveButton(R.string.common_str_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continue mirrors cancel: proceed on this dialog's handler and on
                                // each queued one, then clear the list.
                                handler.proceed();
                                if (handlers != null) {
                                    Iterator<SslErrorHandler> iterator = handlers.iterator();
                                    while (iterator.hasNext()) {
                                        SslErrorHandler next = iterator.next();
                                        next.proceed();
                                    }
                                }
                                handlers = null;
                            }
                        })
                        .show();
            }
        }


    }


    /**
     * This client must be installed as the WebChromeClient for innerProgress to change. It stores
     * each progress value and then forwards it to the bridge.
     */
    public static class BridgeWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (view instanceof BridgeWebView) {
                BridgeWebView bridgeWebView = (BridgeWebView) view;
                // This write is what lets reload pass its guard once progress goes above 10.
                bridgeWebView.innerProgress = newProgress;
                if (bridgeWebView.mWebViewJavaScriptBridge != null) {
                    bridgeWebView.mWebViewJavaScriptBridge.onWebViewPageProgressChanged(view, newProgress);
                }
            }
        }
    }


    //-----------------------------------协议和对应组件的映射关系封装----------------------------------//
    static {

        //共享组件能力
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("hexinShare", HXShareJSInterface.class.getName());

        //--------------------------------------js命令集合-------------------------------------------//

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("startApplication", HXJumpApplicationJSInterface.class.getName());

        // The static block runs once, when BridgeWebView is first initialized. It fills the shared
        // JavaScriptInterfaceFactory.mJavaScriptInterfaces table, mapping each command name sent
        // by page script to the fully qualified name of its handler class, so these entries exist
        // only after this class has been loaded. A later put with a key that is already present
        // would replace the earlier class.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("showDatePicker", HXShowDatePickerJSInterface.class.getName());


        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("goback", HXGobackBrowser.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("hxDialog", HXBrowserDialog.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("IsAppInstalled", CheckAppsIsInstalled.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getAppInfo", UploadAppInfo.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("jumpAfterLogin", JumpAfterLogin.class.getName());

        //文件操作相关
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("readFile", ReadFile.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("saveFile", SaveFile.class.getName());

        //http相关操作
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("httpGetFunc", HttpGetFunc.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("httpPostFunc", HttpPostFunc.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("socketCCDataDownload", SocketCCDataDownload.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("encodeStringFunc", EncodeStringFunc.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("decodeStringFunc", DecodeStringFunc.class.getName());

        // getHQInfo is served by GetHangQingInfo. That is a different class from the getHQ entry
        // further down, which maps to RelatedVarietiesJsInterface.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getHQInfo", GetHangQingInfo.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("notifyQuitAccount", QuitAccount.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("initShare", InitShare.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("closeShareBanner", CloseShareBanner.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getUserInfo", GetUserInfo.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("chargeFunShortCut", ChargeFunShortCutInterface.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("notifyLoginAccount", NotifyLoginAccount.class.getName());

        //风险评测
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("raskEvaluateSubmit", RaskEvaluateSubmitInterface.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("startPlugin", StartPluginJSBridge.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("saveExtraStatInfo", SaveExtraStatInfo.class.getName());

        //下载和缩放图片
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("HXDownloadPDF", HXDownloadFile.class.getName());
        // Keys and class names do not match one to one: the key HXDownloadPDF just above maps to
        // HXDownloadFile, while the key HXDownloadFile further down maps to
        // DownFileFromWebInterface.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("webHeightChanged", NotifyWebHeightChanged.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("displayImageThumbnail", DisplayImageThumbnail.class.getName());
        //web字体设置java实现controller
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("webViewFontController", WebViewFontController.class.getName());

        //打开相册
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("openAlbum", OpenAlbumJsInterface.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("adjustWebViewStack", WebViewStackInterface.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getSessionId", GetUserSessionidJSInterface.class.getName());

        //兼容 通知客户端跳转对应界面的协议
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("clientJump", ClientJumpJsInterface.class.getName());

        //通知客户端拨打电话
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("webCallPhone", WebCallPhoneJsInterface.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("webViewPageShare", HXWebShareOnClientJsInterface.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("navBarRightButtonShow", HXWebTitleBarRightBtnShowAndClick.class.getName());

        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("webviewShowToast", HXWebShowToast.class.getName());
        //切换日夜间模式
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("switchDayNight", SwitchDayNight.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("reflashpage", ReFlashPage.class.getName());
        //获取交易账户信息
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getTradeAccountInfo", GetTradeAccountInfoInterface.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("exitMyCapital", ExitMyCapitalInterface.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getLoginInfo", getLoginInfoInterface.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("plVideoControl", PLVideoControlJSInterface.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("writeLogToNative", WriteLogToNative.class.getName());
        //h5获取本地信息
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getNativeStockData", GetNativeStockData.class.getName());
        //h5选择股票数据
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("chooseNativeStockCode", ChooseNativeStockCode.class.getName());
        //通知原生跳转个人中心
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("avatarAction", UserInfoAvatarJump.class.getName());
        //获取客户端icon
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("obtainClientIcon", ObtainClientIcon.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getHQ", RelatedVarietiesJsInterface.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("conditionBindThs", ConditionBindThs.class.getName());
        //投交问卷结果
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("getWenjuanResult", ToujiaoQuestionResultInterface.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("updateWenjuanResult", UpdateToujiaoQuestionResultInterface.class.getName());
        //修改原生标题
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("changeWebViewTitle", ChangeWebViewTitleJSInterface.class.getName());
        //聚焦设置,用lunguCallInputBox表示设置聚焦框
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("notifyWebHandleEvent", NotifyWebHandleEvent.class.getName());
        // Two keys, notifyWebHandleEvent and lunguCallInputBox, map to the same
        // NotifyWebHandleEvent class, so both commands reach one handler type.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("lunguCallInputBox", NotifyWebHandleEvent.class.getName());
        //使用客户端弹框
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("useClientDialog", WebUseClientDialog.class.getName());
        //文件下载
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("HXDownloadFile", DownFileFromWebInterface.class.getName());
        //js和webview交互
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("initEditor", InitEditorJavaScriptInterface.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("clientDataToWeb", ClientDataToWebJSInterface.class.getName());
        /*金融实验室*/
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("simulateAccountDetail", SimulateAccountDetail.class.getName());
        /*行情总貌*/
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("marketOverviewData", MarketOverviewData.class.getName());
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("QHTxcsHandleEvent", XCSSignQuestionResultInterface.class.getName());
        // The HANDLE_NAME constants at the end of the class repeat some of these keys, for example
        // hexinShare, initEditor and clientDataToWeb. The constants webScreenShot, GoBackTuWen and
        // NotifyNativeEventToWeb have no entry in this block.
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("QHTForward", QHTForwardInterface.class.getName());
        //   level2购买成功
        JavaScriptInterfaceFactory.mJavaScriptInterfaces.put("level2PaySuccess", Level2PaySuccess.class.getName());
    }

    /**
     * 网页截屏
     */
    public static final String HANDLE_NAME_SEND_SCREENSHOT_CBAS = "webScreenShot";
    /**
     * 分享banner
     */
    public static final String HANDLE_NAME_hexinShare = "hexinShare";
    /**
     * 聚焦设置
     */
    public static final String HANDLE_NAME_notifyWebHandleEvent = "notifyWebHandleEvent";
    /**
     * 图文回退
     */
    public static final String HANDLE_NAME_GoBackTuWen = "GoBackTuWen";

    /**
     * 设置聚焦输入框
     */
    public static final String HANDLE_NAME_lunguCallInputBox = "lunguCallInputBox";
    /**
     * 使用客户端弹框
     */
    public static final String HANDLE_NAME_useClientDialog = "useClientDialog";

    /**
     * js和webview交互
     */
    public static final String HANDLE_NAME_initEditor = "initEditor";
    /**
     * js和webview交互
     */
    public static final String HANDLE_NAME_CLIENTDATATOWEB = "clientDataToWeb";
    /**
     * 短视频控制
     */
    public static final String HANDLE_NAME_plVideoControl = "plVideoControl";
    /**
     * 金融实验室
     */
    public static final String HANDLE_NAME_simulateAccountDetail = "simulateAccountDetail";
    /**
     * 行情总貌
     */
    public static final String HANDLE_NAME_MARKETOVERVIEWDATA = "marketOverviewData";
    /**
     * 获取相关品种行情
     */
    public static final String HANDLE_NAME_getHQ = "getHQ";

    /**
     * 将原生事件通知给web
     */
    public static final String HANDLE_NAME_NotifyNativeEventToWeb = "NotifyNativeEventToWeb";
}
