/*
 * Hosts a Browser together with a comment and share bar as a content page, and feeds it a URL, an
 * HTML string or a message page built from runtime arguments. onFinishInflate binds the views,
 * hooks this page into the browser's callbacks and JS watchers, and registers for login results.
 * Arguments arrive through the nested LifecycleHostView's parseRuntimeParam, which fills the title
 * and share fields and then picks a loader. Browser callbacks drive the comment bar, the share
 * title and the title bar. The container's foreground, background and remove calls attach and
 * release the back-on-top listener, the soft-input handling and all registrations in that order.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.evtanix.android.component.webjs.task.TaskWatcher;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.comment.CommentBarContainer;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.BehaviorTracker;
import unnamed.TitleBarLayouts;
import unnamed.JumpLinkDomainManager;
import unnamed.MessageInfo;
import unnamed.MessageCenterItem;
import unnamed.AdBannerHost;
import unnamed.ResourceUrlManager;
import unnamed.ComponentLifecycle;
import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.UiManager;
import unnamed.OnLoadFinishedListener;
import unnamed.ToastUtils;
import unnamed.TextViewSizer;
import unnamed.UserInfoManager2;
import unnamed.BackKeyAction;
import unnamed.ActionArgs;
import unnamed.QuoteRecord;
import unnamed.AuthListener2;
import unnamed.PassportCacheManager;
import unnamed.ZxLikeManager;
import unnamed.AppLog;

public class NewsZXContentPage extends RelativeLayout implements AdBannerHost,
        View.OnTouchListener, ComponentContainer, OnLoadFinishedListener, AuthListener2,
        ZxLikeManager.ResponseCallback, Browser.OnSynchCustomUrlViewListener, Browser.OnpageStartListener, Browser.RefreshTitleBarListener, CommentBarContainer.ShowCommentListener {

    public static final int NEWS_TYPE_ZX = 1;
    public static final int NEWS_TYPE_F10 = 2;
    public final static int NEWS_TYPE_MSGCENTER = 3;
    public final static int NEWS_TYPE_BANKUAI = 4;
    public final static int NEWS_TYPE_SHOWTITLE = 5;

    /**
     * 显示banner
     */
    public static final int MESSAGE_SHOW_BANNER = 1001;

    /**
     * HTML page with {time} and {content} placeholders; loadGjyjMessage fills both before the page
     * is handed to the browser as data.
     */
    public static final String TEMPLATE_CONTENT_GJYJ = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>\n<html xmlns='http://www.w3.org/1999/xhtml'>\n<head>\n <meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />\n<meta http-equiv='pragma' content='no-cache' /><style type='text/css'>\n*{margin: 0; padding: 0;}\nbody{ background:#fff; }\na{ color:#003399;}\na:hover{ color:#CC0000;}\n .mb5{ margin-bottom:5px;}\nimg{ border:0}\n.content{ padding:5px 7px;}\n.content blockquote{margin-top:5px;margin-bottom:5px;text-align:center; color:#797979;  }\n.content .hot_entry { background:#e4faff;height:34px;  overflow:hidden; padding:0 5px 0 15px;}\n.content .content_in p{ margin-bottom:5px;}\n.pages{ margin-bottom:3px;border-top:1px dotted #999999}\n.pages a{margin-right:15px;padding-left:15px}\n.up{ text-align:left}\n.content{word-break:break-all;}\n.hot_entry2{background: none repeat scroll 0 0 #E4FAFF;overflow: hidden;}\nbody{ font-size:16px; line-height:1.3em }\n </style>\n\n</head><body>\n<div class='all' id='other'>\n<div class='content'>\n<blockquote> \u6765\u6e90:\u793a\u4f8b\u8d22\u7ecf   \u53d1\u5e03\u65f6\u95f4\uff1a{time}</blockquote>\n<div class='content_in' id='content_in'>\n<div class='pages up'></div>\n{content}\n</div>\n</div>\n</div>\n</body>\n</html>";


    private String title = null;
    private String extraTitle = null;
    /**
     * Last address handed to the browser; written by parseRuntimeParam, loadZXByUrl and
     * loadMessagePage.
     */
    private String currentUrl;
    /**
     * Title pushed by the browser through updateCustomUrlView; showShareDialog uses it as the
     * share title.
     */
    private String customUrlTitle = null;
    private String shareUrl;
    //分享banner的shareId
    private String shareId;
    /**
     * Fallback that showShareDialog uses when shareId is null.
     */
    private String defaultShareId = null;
    private MessageCenterItem messageData = null;
    /**
     * Height of the activity's root content child at inflate time; stays 0 when there is no child,
     * and is passed to the browser's soft-input listener on foreground.
     */
    private int screenHeight;
    /**
     * Set from the quote record; when true, createTitleStruct always builds a centered title view.
     */
    private boolean titleRiskVisible = false;
    /**
     * 消息中心 日志 actionKey
     **/
    private String actionKey = null;
    /**
     * Kept by onAttachedToWindow and onDetachedFromWindow; setInputMethod does nothing while it is
     * false.
     */
    private boolean attachedToWindow;

    private float touchDownX;
    private float touchDownY;
    /**
     * 1 when the latest MOVE was to the right of the DOWN point, 2 otherwise; read on UP to decide
     * on the back gesture.
     */
    private int swipeDirection;


    private LinearLayout commentLine;
    private CommentBarContainer commentBar;
    private Browser browser;

    public NewsZXContentPage(Context paramContext) {
        super(paramContext);

    }

    public NewsZXContentPage(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);

    }

    public NewsZXContentPage(Context paramContext, AttributeSet paramAttributeSet,
                             int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);

    }

    /**
     * 显示分享dialog
     */
    public void showShareDialog() {
        // A null shareId falls back to defaultShareId; the chosen id goes into the tracking key
        // "webpage.share.<id>" and into the share call with type "zx".
        String id = shareId;
        if (id == null) {
            id = defaultShareId;
        }
        BehaviorTracker.recordAction(1,
                "webpage.share." + id, null, false);
        MiddlewareProxy.handleWebShare(
                getContext(), "", shareUrl,
                customUrlTitle, "zx", id);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        AppLog.logInfo("AM_NEWS",
                "NewsZXContentPage onTouch()");
        float xpos = 0f;

        float ypos = 0f;

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                xpos = event.getX();

                if (xpos > touchDownX) {
                    swipeDirection = 1;
                } else {
                    swipeDirection = 2;
                }
                break;
            case MotionEvent.ACTION_UP:
                xpos = event.getX();
                ypos = event.getY();

                // Back fires only for an edge swipe: with a window width of 1080, the finger must
                // go down at x < 180, travel right more than 270 px, and move more horizontally
                // than vertically.
                if (swipeDirection == 1) {
                    if (isHorizontalSwipe((xpos - touchDownX), ypos - touchDownY)
                            && isSmallMove(touchDownX)) {
                        MiddlewareProxy.executorAction(new BackKeyAction(1));
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the browser still scrolls and handles
        // taps.
        return false;
    }

    /**
     * True only when the rightward distance beats the vertical distance and exceeds a quarter of
     * the window width; a width of 0 or less always yields false.
     */
    private boolean isHorizontalSwipe(float deltaX, float deltaY) {
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            int windowWidth = HexinUtils.getWindowWidth();
            if (windowWidth > 0 && deltaX > windowWidth / 4.0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Checks that the start x lies within the left sixth of the window, so swipes that begin
     * mid-page are ignored.
     */
    private boolean isSmallMove(float x) {
        int windowWidth = HexinUtils.getWindowWidth();
        return windowWidth > 0 && Math.abs(x) < windowWidth / 6.0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // The context is cast to Activity; inflating this view with any other context throws
        // ClassCastException.
        ViewGroup contentView = ((ViewGroup) ((Activity) getContext())
                .findViewById(android.R.id.content));
        View rootView = contentView.getChildAt(0);// 获取根视图
        if (rootView != null) {
            int measuredHeight = rootView.getHeight();
            screenHeight = measuredHeight;
        }
        AppLog.logDebug("CommonBrowserLayout", "onFinishInflate:mSceenHeight=" + screenHeight);
        // Lets onAuthSuccess reload the page after login; the listener is removed in
        // onComponentContainerRemove.
        MiddlewareProxy.addAuthProcessListener(this);

        registerArticleHeightWatcher();
        registerShareCountWatcher();// 分享数更新
    }

    private void initViews() {
        browser = (Browser) findViewById(R.id.browser);

        commentBar = (CommentBarContainer) findViewById(R.id.share_collect_banner);
        commentBar.setBrowser(browser);
        commentBar.setMShowCommentListener(this);
        commentLine = (LinearLayout) findViewById(R.id.line);
        // The comment bar starts hidden until the browser calls showComment(true).
        hideComment();

        // The shared like manager reports to this page; LifecycleHostView.onRemove clears the
        // callback again.
        ZxLikeManager.getInstance().setResponseCallback(this);


        browser.setLoadFinishedListener(this);
        browser.setOnTouchListener(this);
        browser.setCustomUrlViewListener(this);
        browser.setRefreshTitleBarListener(this);
        browser.setOnpageStartListener(this);

        /*为了引入组件生命周期的回调，此处使用了一个empty view*/
        LifecycleHostView lifecycleHostView = new LifecycleHostView(getContext());
        lifecycleHostView.setHeight(0);
        lifecycleHostView.setWidth(0);
        addView(lifecycleHostView);
    }

    /**
     * Inner view that receives the container lifecycle calls and runtime arguments and writes the
     * outer page's fields.
     */
    class LifecycleHostView extends AppCompatTextView implements ComponentLifecycle {

        public LifecycleHostView(Context context) {
            super(context);
        }

        @Override
        public void onPageFinishInflate() {
            ThemeManager.addThemeChangeListener(browser);
        }

        @Override
        public void onBackground() {
            if (commentBar != null) {
                commentBar.onBackground();
            }
        }

        @Override
        public void onForeground() {
            if (commentBar != null) {
                commentBar.onForeground();
            }
        }

        @Override
        public void onRemove() {
            ThemeManager.removeThemeChangeListener(browser);
            ZxLikeManager.getInstance().clearResponseCallback();
        }

        @Override
        public void onActivity() {
        }

        @Override
        public void parseRuntimeParam(ActionArgs argument) {
            // Cleared on each call, so an action key from an earlier message never carries over;
            // only a MessageInfo with extras sets it again.
            actionKey = null;
            AppLog.logInfo("AM_NEWS", "NewsZXContentPage parseRuntimeParam()");
            // Action 24 reads the quote record's fields as they stand: stock code becomes the
            // title, remark the share URL, stock name the page URL, and market code the share id.
            // The page URL is loaded straight away.
            if (argument != null && argument.getActionId() == 24) {// 资讯
                QuoteRecord quoteRecord = (QuoteRecord) argument.getPayload();
                if (quoteRecord != null) {
                    title = quoteRecord.getStockCode();
                    shareUrl = quoteRecord.getRemark();
                    titleRiskVisible = quoteRecord.isVisible();
                    currentUrl = quoteRecord.getStockName();
                    shareId = quoteRecord.getMarketCode();

                    AppLog.logInfo("AM_NEWS", "NewsZXContentPage initData() mUrl=" + currentUrl);
                    browser.loadCustomerUrl(currentUrl);
                }
            } else if (argument != null && argument.getActionId() == 37) {// 消息中心
                Object obj = argument.getPayload();
                // Action 37 accepts two payload types: a MessageCenterItem is routed through
                // initMsgData2, and a MessageInfo is loaded by its own URL.
                if (obj instanceof MessageCenterItem) {
                    messageData = (MessageCenterItem) argument.getPayload();
                    title = getResources().getString(R.string.hexin_share_title,
                            HexinApplication.APP_NAME);
                    shareUrl = messageData.shareUrl;
                    shareId = messageData.shareId;
                    initMsgData2();//处理消息中心消息显示

                } else if (obj instanceof MessageInfo) {
                    MessageInfo messageInfo = (MessageInfo) obj;
                    if (messageInfo.getExtras() != null) {
                        String key = messageInfo.getExtras().get("actionKey");
                        actionKey = key;

                    }
                    title = getResources().getString(R.string.hexin_share_title,
                            HexinApplication.APP_NAME);
                    shareUrl = messageInfo.shareUrl;
                    // A null or empty message URL leaves the browser untouched.
                    if (messageInfo.url != null && !"".equals(messageInfo.url)) {
                        loadZXByUrl(messageInfo.url);
                    }
                }
            }
        }

        @Override
        public void lock() {
        }

        @Override
        public void unlock() {
        }
    }

    /**
     * 设置文章高度观察
     */
    private void registerArticleHeightWatcher() {
        browser.registerWatcher("webArticleHeight", new TaskWatcher() {

            @Override
            public boolean onTaskMessage(String key, JSONObject body) {
                // JS sends {"articleHeight": n}; a missing key becomes 0 before it reaches the
                // comment bar.
                int articleHeight = body.optInt("articleHeight", 0);
                commentBar.setArticleHeight(articleHeight);
                return true;
            }
        });
    }

    private void registerShareCountWatcher() {
        browser.registerWatcher("updateShareCount", new TaskWatcher() {

            @Override
            public boolean onTaskMessage(String key, JSONObject body) {
                // A missing shareNum reaches the comment bar as -1.
                int shareNum = body.optInt("shareNum", -1);
                commentBar.setShareCount(shareNum);
                return true;
            }
        });
    }

    @Override
    public Browser getBrowser() {
        return browser;

    }

    @Override
    public void onComponentContainerForeground() {
        AppLog.logInfo("AM_NEWS",
                "NewsZXContentPage onComponentContainerForeground()");
        setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.guijinshu_global_bg));

        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            // The browser becomes the title bar's back-on-top listener while in front;
            // onComponentContainerBackground removes it.
            MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(browser);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        // Keeps the keyboard hidden and resizes the window on entry; background switches to pan
        // mode.
        setInputMethod(true);
        requestFocus();
        if (browser != null) {
            // screenHeight is the value captured in onFinishInflate, so a 0 there is passed on as
            // is.
            browser.registerListenerForSoftInput(screenHeight);
        }

    }

    /**
     * 设置输入法窗口模式
     *
     * @param bOpenIme true -- 隐藏软输入法并调整窗口大小；false -- 平移窗口内容
     */
    private void setInputMethod(boolean bOpenIme) {
        // Each missing piece (attachment, UI manager, activity, window, window focus) ends the
        // call silently, and any exception is printed and swallowed.
        if (!attachedToWindow) {
            return;
        }
        try {
            UiManager uiMgr = MiddlewareProxy.getUiManager();
            if (uiMgr == null) {
                return;
            }
            Activity activity = uiMgr.getActivity();
            if (activity == null) {
                return;
            }

            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            if (!activity.hasWindowFocus()) {
                return;
            }
            if (bOpenIme) {// 关闭输入法
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {// 设置窗口显示为输入法模式
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    @Override
    public void onComponentContainerBackground() {

        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getTitleBar() != null) {
            MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
        }
        // 恢复输入法窗口状态
        setInputMethod(false);
        if (browser != null) {
            browser.removeSoftInputListener();
        }
    }

    /**
     * 处理消息中心消息显示
     */
    private void initMsgData2() {
        AppLog.logInfo("AM_NEWS",
                "NewsZXContentPage initMsgData()");
        // Routing: OPERATYPE_ZNX loads the item's URL; OPERATYPE_PUSH with pushType 1 or 2 renders
        // the content into the HTML template; every other case builds the message page from seq
        // and app version.
        if (messageData.getOperateType() == MessageCenterNew.OPERATYPE_ZNX) {
            loadMessageUrl(messageData.getUrl(), messageData.getTitle());

        } else if (messageData.getOperateType() == MessageCenterNew.OPERATYPE_PUSH) {
            if (messageData.getPushType() == 1 || messageData.getPushType() == 2) {
                loadGjyjMessage(messageData);
            } else {
                loadMessagePage(messageData.getSeq(), PassportCacheManager.appVersion, messageData.getTitle());
            }

        } else {
            loadMessagePage(messageData.getSeq(), PassportCacheManager.appVersion, messageData.getTitle());
        }
    }

    /**
     * 加载咨询的INF
     *
     * @param adress 资讯地址
     */
    private void loadMessageUrl(String adress, String strTitle) {
        AppLog.logInfo("AM_NEWS",
                "NewsZXContentPage gotoMessagePageByURL()");
        // A null or empty address is ignored.
        if (adress != null && !adress.equals("")) {
            loadZXByUrl(adress);
        }
    }

    /**
     * 资讯的加载
     *
     * @param url:资讯的URL
     */
    public void loadZXByUrl(String url) {
        AppLog.logInfo("AM_NEWS",
                "NewsZXContentPage loadZNX()");
        try {
            UserInfoManager2 uim = MiddlewareProxy.getUserInfo();
            // A URL ending in "account=" gets the trimmed user name URL-encoded onto it, e.g. " ab
            // c " becomes "ab+c". url must be non-null because endsWith is called on it.
            if (url.endsWith("account=") && uim != null
                    && uim.getUserName() != null) {
                url += URLEncoder.encode(uim.getUserName().trim(), "UTF-8");
            }
            currentUrl = url;
            browser.loadCustomerUrl(currentUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 用HTML模板加载推送消息内容
     *
     * @param messageData 消息中心消息
     */
    private void loadGjyjMessage(MessageCenterItem messageData) {
        AppLog.logInfo("AM_NEWS",
                "NewsZXContentPage gotoMessagePageByGJYJ()");
        String content = TEMPLATE_CONTENT_GJYJ;
        // Both fill the template; "%" is escaped first so the "%23" and "%3f" added afterwards are
        // not escaped a second time.
        content = content.replace("{time}", messageData.getTime());
        String html = messageData.getContent();
        if (html == null) {
            html = "";
        }
        html = html.replace("%", "%25").replace("#", "%23")
                .replace("\\", "%27").replace("?", "%3f");
        content = content.replace("{content}", html);
        loadStrContent(content);
    }

    public void loadStrContent(String content) {
        AppLog.logInfo("AM_NEWS", "NewsZXContentPage loadStrContent()");
        // Loads the string as HTML data with UTF-8 rather than fetching a URL.
        browser.safeLoadData(content, "text/html; charset=UTF-8", "UTF-8");
    }

    /**
     * 消息中心消息页面
     *
     * @param seq：消息seq
     * @param appVersion：应用版本号
     */
    private void loadMessagePage(String seq, String appVersion,
                                 String strTitle) {
        AppLog.logInfo("AM_NEWS",
                "NewsZXContentPage gotoMessagePage()");
        // An empty or null seq shows a toast with the bad value; a missing UI manager loads
        // nothing and leaves currentUrl unchanged.
        if (seq != null && !seq.equals("")) {
            if (MiddlewareProxy.getUiManager() != null) {
                // The resource is a format string; seq and appVersion fill its first and second
                // arguments.
                currentUrl = String.format(ResourceUrlManager.getStringByIdStatic(R.string.push_msgcenter_url), seq, appVersion);

                browser.safeLoadUrl(currentUrl);
            }
        } else {
            ToastUtils.showWithContextDuration(getContext(), "错误seq数据！！" + seq,
                    Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onComponentContainerRemove() {
        // Undoes the listeners and watchers set in initViews and onFinishInflate, so the browser
        // no longer calls into this page.
        if (browser != null) {
            browser.setCustomUrlViewListener(null);
            browser.unRegisterWatcher("webArticleHeight");
            browser.unRegisterWatcher("updateShareCount");
            browser.removeAllListener();
        }
        MiddlewareProxy.removeAuthProcessListener(this);
    }

    @Override
    public void onLoadFinished(String url, String titlestr) {

    }

    @Override
    public void onAuthSuccess(boolean success) {
        if (success) {
            // The reload is posted to this view's message queue, and only after a successful
            // login.
            post(new Runnable() {

                @Override
                public void run() {
                    if (browser != null) {
                        browser.reload();// 资讯页面调用登录接口后，页面刷新
                    }
                }
            });
        }
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return createTitleStruct();
    }

    /**
     * When the browser's current URL passes JumpLinkDomainManager, the title becomes the risk
     * statement at 15dp. A center view is built only when that holds or titleRiskVisible is set,
     * and the left and right views come from the browser whenever it supplies them.
     */
    public PageHeaderConfig createTitleStruct() {
        PageHeaderConfig structtitle = new PageHeaderConfig();
        String nowTitle = title;
        int textSizeRes = R.dimen.dimen_17dp;
        boolean isTitleRiskVisible = false;
        if (browser != null
                && JumpLinkDomainManager.getInstance()
                .isAllowedUrl(browser.url)) {
            nowTitle = HexinApplication
                    .getResString(R.string.bridge_risk_statement);
            isTitleRiskVisible = true;
            textSizeRes = R.dimen.dimen_15dp;
        }
        if (isTitleRiskVisible || titleRiskVisible) {
            TextView textView = (TextView) TitleBarLayouts
                    .createMiddleTitle(getContext(), nowTitle);
            TextViewSizer.setTextSize(textView, textSizeRes);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine(true);
            structtitle.setCenterView(textView);
        }
        if (browser != null) {
            View tempView = browser.getTitleBarLeft();
            if (tempView != null) {
                structtitle.setLeftView(tempView);
            }
            tempView = browser.getTitleBarRight();
            if (tempView != null) {
                structtitle.setRightView(tempView);
            }
        }
        return structtitle;
    }

    @Override
    public void response(int type, int result) {

    }

    @Override
    public void displayBanner(Bundle data) {
        // Delegates to the comment bar, which must already be inflated.
        commentBar.displayBanner(data);
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void showComment(boolean showComment) {
        // Shows or hides the bar and its divider line together.
        if (showComment) {
            showCommentBar();
        } else {
            hideComment();
        }
    }

    public void hideComment() {
        if (commentBar != null) {
            commentBar.hide();
        }
        if (commentLine != null) {
            commentLine.setVisibility(GONE);
        }
    }

    private void showCommentBar() {
        if (commentBar != null) {
            commentBar.show();
        }
        if (commentLine != null) {
            commentLine.setVisibility(VISIBLE);
        }
    }

    @Override
    public void updateCustomUrlView(String customUrlTitle) {
        this.customUrlTitle = customUrlTitle;
    }

    @Override
    public void refreshTitleBar() {
        // Makes the same title choice as createTitleStruct and sends it with the built struct to
        // the title bar, if one exists.
        UiManager manager = MiddlewareProxy.getUiManager();
        String nowTitle = title;
        if (browser != null && JumpLinkDomainManager.getInstance().isAllowedUrl(browser.url)) {
            nowTitle = HexinApplication.getResString(R.string.bridge_risk_statement);
        }
        if (manager != null && manager.getTitleBar() != null) {
            manager.getTitleBar().setTitleBarStruct(createTitleStruct(), nowTitle);
        }
    }

    @Override
    public void onPageStart() {

    }


}
