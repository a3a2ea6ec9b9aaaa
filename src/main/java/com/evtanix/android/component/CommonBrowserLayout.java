/*
 * A RelativeLayout page that hosts a Browser web view with a comment bar, a video player inflated
 * on demand and a mobile network prompt. onFinishInflate wires the Browser's page start, title and
 * refresh callbacks back into this layout and registers two script watchers. parseRuntimeParam
 * then loads a URL and picks the title mode, which getTitleStruct and refreshTitleBar turn into a
 * header built from the stored title and the Browser's side views. Foreground and background calls
 * are forwarded to the browser, video, page extra and comment bar, and they switch the window's
 * soft input mode. Network callbacks pause the video or ask the user before it plays over network
 * type 2, and onRemove and onComponentContainerRemove release the listeners, the dialog and the
 * browser reference.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.pllive.PLVideoPlayer;
import com.evtanix.android.component.pllive.PlayVideoFrameLayout;
import com.evtanix.android.component.webjs.jsbridge.TaskNativeNotifyWeb;
import com.evtanix.android.component.webjs.task.TaskWatcher;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.comment.CommentBarContainer;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONObject;

import unnamed.AlertDialog2;
import unnamed.AppLog;
import unnamed.AppNetOperationManager;
import unnamed.ActionArgs;
import unnamed.AdBannerHost;
import unnamed.AuthListener2;
import unnamed.BackPressHandler;
import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.JumpLinkDomainManager;
import unnamed.NetworkStateListener;
import unnamed.PageExtra;
import unnamed.PageHeaderConfig;
import unnamed.ResourceUrlManager;
import unnamed.TextViewSizer;
import unnamed.TitleBarLayouts;
import unnamed.UiManager;
import unnamed.ZxLikeManager;

/**
 * Implements the host page contract and several listener interfaces, so the Browser, comment bar,
 * video player, authentication and network service all call back into this one object.
 */
public class CommonBrowserLayout extends RelativeLayout implements AdBannerHost,
        ComponentLifecycle, ComponentContainer, BackPressHandler, AuthListener2,
        NetworkStateListener, Browser.OnpageStartListener,
        Browser.OnSynchCustomUrlViewListener,
        Browser.RefreshTitleBarListener, PLVideoPlayer.VideoPreparedListener,
        CommentBarContainer.ShowCommentListener{
    /**
     * Font zoom value that, after trimming, turns zoom off and resets the browser font size to 1;
     * the comparison is case-sensitive.
     */
    public static final String FONTZOOM_NO = "no";
    //字体是否可放大的配置属性
    private boolean fontZoomEnabled = false;

    /**
     * Found by id in onFinishInflate and set to null by onComponentContainerRemove;
     * parseRuntimeParam, applyUrlParam and getTitle use it without a null check, so they need it
     * to still be set.
     */
    protected Browser browser;
    private CommentBarContainer commentBar;
    /**
     * Set from the entity's title in applyUrlParam or from the page title callback; getTitle may
     * return the risk statement instead.
     */
    private String title;

    /**
     * Taken from the entity's source callback; it gets background and remove events, and onRemove
     * clears it.
     */
    private PageExtra pageExtra;

    /*
     * 标题栏的模式。（正常模式和自定义模式）
     */
    private int titleMode = 0;

    /**
     * Layout id from the entity when titleMode is DIY; -1 means no id was given.
     */
    private int titleBarType = -1;
    /**
     * Title bar mode values: titleMode 0 is the normal header and matches VISIBLE, and DIY is the
     * only value this class compares against.
     */
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;
    public static final int DIY = 2;

    /**
     * Inflated from a ViewStub on the first initVideoLayout call and null until then, so every use
     * checks it first.
     */
    private PlayVideoFrameLayout videoLayout = null;
    private View dividerLine;
    /**
     * Kept by the attach and detach callbacks; setInputMethod and the page title callback skip
     * window work while this is false.
     */
    private boolean attachedToWindow;

    //屏幕高度，用于软键盘监听
    private int screenHeight;
    /**
     * Non-null while a mobile network prompt exists, so showNetworkDialog does not stack a second
     * one; onRemove and onActivity dismiss it and clear it.
     */
    private AlertDialog2 networkDialog;
    /**
     * Last network type seen, first read in onFinishInflate; onNetworkConnected ignores a repeat
     * of it, and onVideoPrepared treats 2 as mobile.
     */
    private int networkType = -1;
    //风险提示url标志
    private boolean riskUrlFlag = false;

    /**
     * This constructor skips initAttributes, so fontZoomEnabled stays false.
     */
    public CommonBrowserLayout(Context c){
        super(c);
    }

    public CommonBrowserLayout(Context c, AttributeSet attrs) {
        super(c, attrs);
        initAttributes(c, attrs);
    }

    /**
     * Reads the first attribute of the CommonBrowserLayout styleable into fontZoomEnabled,
     * defaulting to false, then recycles the TypedArray, which must not be read after that.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if ( context==null || attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonBrowserLayout);
        fontZoomEnabled = typedArray.getBoolean(0,false);
        typedArray.recycle();
    }

    /**
     * @return Returns the browser.
     */
    @Override
    public Browser getBrowser() {
        return browser;
    }


    /**
     * Reverses onForeground: it drops the title bar's back listener, switches the window to pan
     * mode, stops soft keyboard tracking, and passes background to each part that exists.
     */
    @Override
    public void onBackground() {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
        setInputMethod(false);
        if (browser != null) {
            browser.onBackground();
            browser.removeSoftInputListener();
        }
        if (videoLayout != null) {
            videoLayout.onBackground();
        }

        if (pageExtra != null) {
            pageExtra.onBackground();
        }
        if (commentBar != null) {
            commentBar.onBackground();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    //设置软键盘的显示模式
    private void setInputMethod(boolean open){
        // The window is changed only while this view is attached and the activity has focus;
        // otherwise the call does nothing.
        if(!attachedToWindow){
            return;
        }
        // Any exception from the window calls is printed and swallowed, so a lifecycle call never
        // fails because of it.
        try {
			UiManager uiMgr = MiddlewareProxy.getUiManager();
			if (uiMgr == null) {
			    return;
			}
            Activity activity = uiMgr.getActivity();
            if(activity ==null){
                return;
            }
			Window window = activity.getWindow();
            if(window ==null || !activity.hasWindowFocus()){
                return;
            }
			// Foreground starts with the keyboard hidden and the window resizing around it;
			// background uses pan, so content shifts instead.
			if (open) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        );
			}else{
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Registers the browser as the title bar's back-on-top listener, takes focus so key events
     * reach this page, and starts keyboard tracking with the height measured at inflation; the
     * video resumes only if it is visible.
     */
    @Override
    public void onForeground() {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy
                    .getUiManager()
                    .getTitleBar()
                    .setOnBackActionOnTopListener(
                            browser);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        setInputMethod(true);
        requestFocus();
        if (browser != null) {
            browser.registerListenerForSoftInput(screenHeight);
            browser.onForeground();
        }
        if(videoLayout != null && videoLayout.getVisibility() == View.VISIBLE){
            videoLayout.onForeground();
        }

        if(commentBar != null){
            commentBar.onForeground();
        }
    }

    /**
     * Needs child views with ids browser, line and share_collect_banner, and an Activity as
     * context; otherwise the casts or later calls throw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        browser = (Browser) findViewById(R.id.browser);
        browser.setCustomUrlViewListener(this);
        browser.setOnpageStartListener(this);
        // The page's own title is used only while grab mode is on, which applyUrlParam turns off
        // when the entity has a title; the title bar is refreshed only while attached.
        browser.setOnReceiveWebPageTitleListener(new Browser.OnReceiveWebPageTitleListener(){

            @Override
            public void onReceiveWebPageTitle(String url, String title) {
                if (browser.isNeedGrabWebBar()) {
                    setTitle(title);
                    if(!attachedToWindow){
                        return;
                    }
                    browser.toRefreshTitleBar();
                }
            }

        });
        dividerLine = findViewById(R.id.line);
        commentBar = (CommentBarContainer) findViewById(R.id.share_collect_banner);
        commentBar.setBrowser(browser);
        commentBar.setMShowCommentListener(this);
        // The comment bar starts hidden until the page asks for it through showComment.
        hideComment();
        //获取屏幕的高度
        ViewGroup vg = (ViewGroup) ((Activity) getContext())
                .findViewById(android.R.id.content);
        // The first child of the content root gives the height, which reads 0 if that view has not
        // been laid out yet.
        View d = vg.getChildAt(0);
        if (null != d) {
            screenHeight =  d.getHeight();
        }
        AppLog.logInfo("CommonBrowserLayout", "onFinishInflate:mSceenHeight=" + screenHeight);
        browser.setRefreshTitleBarListener(this);
        // Auth results trigger a reload through onAuthSuccess; onRemove removes this listener.
        MiddlewareProxy.addAuthProcessListener(this);
        registerArticleHeightWatcher();
        registerShareCountWatcher();

        // Seeds networkType, so a first onNetworkConnected with the same type is ignored.
        networkType =  HexinUtils.currentNetworkType(getContext());
    }

    //注册计算文章高度的监听
    private void registerArticleHeightWatcher(){
        // The page reports its article height under "webArticleHeight"; a missing field is passed
        // on as 0.
        browser.registerWatcher("webArticleHeight", new TaskWatcher() {
            @Override
            public boolean onTaskMessage(String comd, JSONObject obj){
                int articleHeight = obj.optInt("articleHeight", 0);
                commentBar.setArticleHeight(articleHeight);
                return true;
            }
        });
    }
    //通知网页分享的次数
    private void registerShareCountWatcher(){
        // A missing shareNum field is passed to the comment bar as -1.
        browser.registerWatcher("updateShareCount", new TaskWatcher() {
            @Override
            public boolean onTaskMessage(String comd, JSONObject obj){
                //分享次数
                int shareCount = obj.optInt("shareNum", -1);
                commentBar.setShareCount(shareCount);
                return true;
            }
        });
    }
    /**
     * Hides the comment bar and its divider line together, so the two stay in step.
     */
    public void hideComment(){
        if(commentBar != null){
            commentBar.hide();
        }
        if(dividerLine != null){
            dividerLine.setVisibility(View.GONE);
        }
    }
    private void showCommentBar(){
        if(commentBar != null){
            commentBar.show();
        }
        if(dividerLine != null){
            dividerLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * Detaches the browser's URL and title listeners and removes it, releases the page extra,
     * clears like callbacks, removes the video and the auth listener, and dismisses the network
     * prompt; the browser reference itself stays until onComponentContainerRemove.
     */
    @Override
    public void onRemove() {
        if (browser != null) {
            browser.setCustomUrlViewListener(null);
            browser.setOnReceiveWebPageTitleListener(null);
            browser.onRemove();
        }
        if(pageExtra != null){
            pageExtra.onRemove();
            pageExtra = null;
        }
        ZxLikeManager.getInstance().clearResponseCallback();
        if(videoLayout != null){
            videoLayout.onRemove();
        }

        MiddlewareProxy.removeAuthProcessListener(this);

        if(videoLayout != null)
            videoLayout.setVideoPreparedListener(null);
        //强制移除网络提示对话框
        if(null != networkDialog) {
            if(networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            networkDialog = null;
        }
    }

    /**
     * Dismisses and clears any network prompt.
     */
    @Override
    public void onActivity() {
        //强制移除网络提示对话框
        if(null != networkDialog) {
            if(networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            networkDialog = null;
        }
    }

    /**
     * Only value type 19 is handled. A String URL is loaded directly and sets titleMode to 1,
     * which getTitleStruct treats as a hidden title. A BrowserEntity goes through applyUrlParam,
     * and the session cookie is refreshed unless the entity's URL equals the account analysis URL
     * resource.
     */
    @Override
    public void parseRuntimeParam(ActionArgs data) {
        if (data == null) {
            return;
        }
        if (data.getValueType() == 19) {
            Object obj = data.getValue();
            if (obj instanceof String) {
                String url = obj.toString();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                browser.loadCustomerUrl(url);
                titleMode = 1;
                AppNetOperationManager.getInstance().refreshSessionCookie();
            } else if (obj instanceof BrowserEntity) {
                BrowserEntity browserMent = (BrowserEntity) obj;
                applyUrlParam(browserMent);
                if (!TextUtils.isEmpty(browserMent.getUrl()) && browserMent.getUrl().equals(ResourceUrlManager.getInstance()
                        .getStringById(R.string.account_analysis_user_url))) {
                    return;
                }
                AppNetOperationManager.getInstance().refreshSessionCookie();
            }
        }
    }

    /**
     * 处理显示组件参数，加载url并设置字体缩放、标题等
     * fontzoom=no字体不可放大缩小；
     * 设置了title时标题为该title，否则为webview加载网页的标题
     * @param data
     */
    protected void applyUrlParam(BrowserEntity data) {
        // An entity with no URL is ignored, so the title, mode and flags keep their values.
        if (null == data || TextUtils.isEmpty(data.getUrl())) {
            return;
        }
        //0 不是风险提示url, 1是风险提示url
        if(!riskUrlFlag){
            riskUrlFlag = data.isRiskUrl();
        }
        String fontZoomEntity = data.getFontZoom();
        // For example, " no " trims to "no" and disables zoom, while "No" does not match.
        if(fontZoomEntity != null && fontZoomEntity.trim().equals(FONTZOOM_NO)){
            fontZoomEnabled = false;
            browser.setFontSize(1);
        }
        String url = data.getUrl();
        browser.loadCustomerUrl(url);

        // Grab mode is on by default. If the entity has a title, grab mode is off and titleMode is
        // 0; otherwise a layout id other than -1 gives DIY; with neither, titleMode keeps its
        // previous value.
        browser.setNeedGrabWebBar(true);
        if (data.getTitle() != null) {
            browser.setNeedGrabWebBar(false);
            setTitle(data.getTitle());
            titleMode = 0;
        } else if (data.getLayoutId() != -1){
            titleMode =DIY;
            titleBarType = data.getLayoutId();
        }
        // pageExtra is replaced only when the entity supplies a callback, so a prior one survives.
        if (data.getSourceCallBack() != null) {
            pageExtra = data.getSourceCallBack();
        }
        // A hardware layer is set only when the entity asks for it and the API level supports
        // setLayerType.
        if (data.isHardwareAccelerated() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            browser.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setTitle(String title) {
        this.title =title;
    }
    /**
     * When the risk flag is set and the browser's current URL passes the jump-link domain check,
     * the risk statement string replaces the stored title.
     */
    public String getTitle() {
        // 如果是合格访问的url ,标题为 "风险提示"
        if(riskUrlFlag && JumpLinkDomainManager.getInstance().isAllowedUrl(browser.url)){
            return HexinApplication.getResString(R.string.bridge_risk_statement);
        }
        return title;
    }

    /**
     * Mode 0 builds the normal header; DIY and any other mode return a header with the title
     * hidden. DIY also detaches the browser's refresh listener, so later page titles no longer
     * rebuild the header.
     */
    @Override
    public PageHeaderConfig getTitleStruct(){
        PageHeaderConfig conig;
        if (titleMode == 0) {
            conig = createNormalTitleStruct();
        }else if (titleMode == DIY) {
            conig = new  PageHeaderConfig();
            //自定义模式下不再刷新标题栏
            browser.setRefreshTitleBarListener(null);

            if (titleBarType !=-1){
                conig.setShowTitle(false);
            } else  {
                conig.setShowTitle(false);
            }
        } else {
            conig = new  PageHeaderConfig();
            conig.setShowTitle(false);
        }
        return conig;
    }

    /**
     * The network listener is registered only while the container is in the foreground, so the
     * network callbacks stop in the background.
     */
    @Override
    public void onComponentContainerForeground() {
        CommunicationService service = CommunicationService.getInstance();
        if(service!=null){
            service.addNetworkListener(this);
        }

    }

    @Override
    public void onComponentContainerBackground() {
        CommunicationService service = CommunicationService.getInstance();
        if(service!=null){
            service.removeNetworkListener(this);
        }

    }

    /**
     * Unregisters both script watchers and the browser's listeners, then drops the reference;
     * getBrowser returns null afterwards and a pending reload does nothing.
     */
    @Override
    public void onComponentContainerRemove() {
        if (browser != null) {
            browser.unRegisterWatcher("webArticleHeight");
            browser.unRegisterWatcher("updateShareCount");
            browser.removeAllListener();
        }
        browser = null;
    }

    @Override
    public void displayBanner(Bundle bundle) {
        commentBar.displayBanner(bundle);
    }

    /**截取返回键功能
     */
    @Override
    public boolean onBackPressed() {
        // Back is handled by the browser when it implements BackPressHandler; otherwise false
        // leaves it to the caller.
        if (browser != null && browser instanceof BackPressHandler) {
            return ((BackPressHandler) browser).onBackPressed();
        }
        return false;
    }


    /**
     * The centre title is one line, ellipsized at the end, 15dp for URLs that pass the domain
     * check and 17dp otherwise; the left and right views come from the browser when it supplies
     * them.
     */
    public PageHeaderConfig createNormalTitleStruct() {
        PageHeaderConfig titleHeader = new PageHeaderConfig();
        TextView titleTextView =  (TextView)TitleBarLayouts.createMiddleTitle(getContext(), getTitle());
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setSingleLine(true);
        if(browser!= null && JumpLinkDomainManager.getInstance().isAllowedUrl(browser.url)){
            TextViewSizer.setTextSize(titleTextView,R.dimen.dimen_15dp);
        }else{
            TextViewSizer.setTextSize(titleTextView,R.dimen.dimen_17dp);
        }
        titleHeader.setCenterView(titleTextView);
        if (browser != null) {
            View leftView = browser.getTitleBarLeft();
            if (leftView != null) {
                titleHeader.setLeftView(leftView);
            }
            View rightView = browser.getTitleBarRight();
            if (rightView != null) {
                titleHeader.setRightView(rightView);
            }
        }
        // Takes focus back to this layout after the header views are built.
        requestFocus();
        return titleHeader;
    }

    @Override
    public void updateCustomUrlView(String vName) {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public int OnNotifyProcess(String data){
        return 0;
    }

    @Override
    public boolean getBottomVisiable(){
        return false;
    }

    /**
     * Always installs the normal header built from getTitle; DIY mode does not reach this because
     * it removes the refresh listener.
     */
    @Override
    public void refreshTitleBar() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null && uiManager.getTitleBar() != null) {
            uiManager.getTitleBar().setTitleBarStruct(createNormalTitleStruct(),getTitle());
        }
    }

    /**
     * A new page load stops the video and hides it.
     */
    @Override
    public void onPageStart() {
        //停止视频播放
        hideVideoLayout();
    }

    @Override
    public void showComment(boolean comment) {
        if(comment){
            showCommentBar();
        }else{
            hideComment();
        }
    }

    /**
     * A successful authentication reloads the page, so it picks up the new session.
     */
    @Override
    public void onAuthSuccess(boolean authSuccess) {
        if(authSuccess){
            reloadBrowser();
        }
    }

    /**
     * The reload is posted to the view's queue, and browser is checked when it runs because it may
     * have been cleared in the meantime.
     */
    private void reloadBrowser(){
        post(new Runnable() {
            @Override
            public void run() {
                if(browser == null){
                    return;
                }
                browser.reload();
            }
        });
    }
    /**
     * 加载出视频所在的viewStub
     */
    public void initVideoLayout() {
        // The first call inflates the stub; a ViewStub can inflate only once and is then gone from
        // the tree, so later calls reuse videoLayout and only re-run init and the listener.
        if (browser == null) {
            return;
        }
        if (videoLayout == null) {
            ViewStub videoViewStub = (ViewStub) findViewById(R.id.pl_video_view_stub);
            //初始化播放视频View
            videoLayout = (PlayVideoFrameLayout)videoViewStub.inflate();
        }
        videoLayout.init(browser, this);
        videoLayout.setVideoPreparedListener(this);
    }
    // 停止视频，显示toolBar
    public void hideVideoLayout(){
        if(videoLayout!= null && videoLayout.getVisibility() == View.VISIBLE){
            videoLayout.stopMediaPlay();
            videoLayout.setVisibility(View.GONE);
        }
    }
    /**
     * True only when the player has been inflated and is visible.
     */
    public boolean isShowVideoPlay(){
        if(videoLayout!= null && videoLayout.getVisibility() == View.VISIBLE){
            return true;
        }
        return false;
    }

    /**
     * Example: a change from type 1 to 2 shows the mobile prompt, 2 to 2 is ignored, and any
     * change to 0 pauses the video.
     */
    @Override
    public void onNetworkConnected(int type) {
        if(networkType == type){
            return;
        }
        networkType = type;
        switch (type) {
            case 0: //无网络
                pauseVideo();
                break;
            case 1: //wifi
                break;
            case 2:  //移动网络
                showNetworkDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only type 0 is handled, and networkType is not updated here.
     */
    @Override
    public void onNetWorkDisConnedted(int type) {
        switch (type) {
            case 0: //无网络
                pauseVideo();
                break;
        }
    }

    private void pauseVideo() {
        if(videoLayout != null) {
            videoLayout.pauseMediaPlay();
        }
    }

    /**
     * Pauses the video before building anything; the prompt is created only when the player is
     * visible. It cannot be cancelled, so the user must pick a button: cancel tells the web page
     * "GoBackTuWen" and clears the field, and confirm resumes playback.
     */
    private void showNetworkDialog() {
        if(null != networkDialog) {
            return;
        }
        pauseVideo();
        if(null != videoLayout && videoLayout.getVisibility() == View.VISIBLE) {
            networkDialog = AlertDialog2.newBuilder(getContext())
                    .setTitle(getResources().getString(R.string.revise_notice))
                    .setMessage(getResources().getString(R.string.toujiao_network_dialog_content))
                    .setNegativeButton(getResources().getString(R.string.toujiao_network_dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BehaviorTracker.logStockAction(1,"qihuoxueyuan_tankuang.twkc",null,false);
                                    TaskNativeNotifyWeb.INSTANCE.rspWeb(browser, "GoBackTuWen", "");
                                    dialog.dismiss();
                                    networkDialog = null;
                                }
                            })
                    .setPositiveButton(getResources().getString(R.string.toujiao_network_dialog_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BehaviorTracker.logStockAction(1,"qihuoxueyuan_tankuang.jixubofang",null,false);
                                    if(null != videoLayout){
                                        videoLayout.resumeMediaPlay();
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
            networkDialog.show();
        }
    }

    /**
     * Relies on the network type stored from the last change, so a video that becomes ready on
     * mobile still gets the prompt.
     */
    @Override
    public void onVideoPrepared() {
        //视频准备好时，如果处于移动网络给出提示
        if(networkType == 2) {
            showNetworkDialog();
        }
    }
}
