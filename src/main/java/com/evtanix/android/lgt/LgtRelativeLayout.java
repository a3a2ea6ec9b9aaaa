/*
 * Shows a topic's post list with pull-down refresh, scroll-up load-more, and popups for writing
 * new posts and replies. Blocking network calls run on a background HandlerThread through
 * requestHandler. Their results come back to mainHandler on the UI thread as Messages, and each
 * message's what code picks a branch in handleMessage. onForeground loads the URL template and
 * user info and then calls initData, which resets paging and calls loadPosts. loadPosts posts a
 * delayed message that becomes requestPost; the parsed response then either replaces postList
 * (what 0) or is appended to it (what 9). New posts and comments from the popups are inserted into
 * postList locally on success, and release tears down both handlers, the thread and the popups
 * while saving any unsent text as drafts.
 */
package com.evtanix.android.lgt;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.util.HexinUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.PageTransitionEvent;
import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.ClientHtmlJump;
import unnamed.CommentEditPopup;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.LgtUtils;
import unnamed.NetworkUtils;
import unnamed.PageHeaderConfig;
import unnamed.PendingAction;
import unnamed.PostEditPopup;
import unnamed.PostItem;
import unnamed.PostItem.CommentItem;
import unnamed.PostItem.ReplyItem;
import unnamed.PostList;
import unnamed.PostListAdapter;
import unnamed.PostResponseParser;
import unnamed.PostResponseParser.CommentRequest;
import unnamed.PostResponseParser.ParseResult;
import unnamed.PostResponseParser.PostRequest;
import unnamed.PushManager3;
import unnamed.ResourceUrlManager;
import unnamed.SharedPrefs;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.TitleBarLayouts;
import unnamed.ToastUtils;
import unnamed.UiManager;
import unnamed.UserEntry;
import unnamed.UserInfoManager;
import unnamed.UserInfoManager2;

/**
 * The layout acts as its own main-thread Handler callback, click, touch and scroll listener, push
 * listener and page lifecycle component. Its views are wired in onFinishInflate, so it only works
 * when inflated from XML with the expected child ids.
 */
public class LgtRelativeLayout extends RelativeLayout implements Handler.Callback, View.OnClickListener,
        View.OnTouchListener, AbsListView.OnScrollListener, PushManager3.LunjinPushListener, ComponentLifecycle,
        ComponentContainer, CommentView.CommentLoadFinishListener, CommentView.CommentClickListener,
        LgtListView.ScrollDirectionListener, PostView.PostClickListener {
    /**
     * Appended to a refresh URL only when refreshPostId is positive; see requestPost.
     */
    public static final String REQUEST_NEEDPID_PARAM = "&needpid=1";

    /**
     * 记录页面状态，是否需要上拉框提示
     */
    private boolean needPostHint = true, needCommentHint = true;

    /**
     * Reset to true by every requestPost and set to false only when a load-more response carries
     * code -8.
     */
    protected boolean hasMore = true;

    /**
     * Number of load-more pages appended so far. requestPost asks for pageIndex + 1, and
     * handlePostListResult increments it only on a code 0 response, so a failed load asks for the
     * same page again.
     */
    private int pageIndex = 0; // 分页


    /**
     * Set by onScrollUp, cleared by hideRefreshViews; blocks a second load-more while one is
     * pending.
     */
    private boolean isFooterRefreshing = false;

    /**
     * Set by onScrollDown, cleared by hideRefreshViews; also makes isRefreshing true, which blocks
     * comment clicks and suppresses the refreshed banner.
     */
    private boolean isHeaderRefreshing = false;

    /**
     * Background looper started in initHandlers and quit in release; every blocking request runs
     * on it.
     */
    private HandlerThread requestThread;
    /** 子线程（请求）Hander */
    private Handler requestHandler;

    /** 主线程通知Hander */
    private Handler mainHandler;

    /**
     * Custom list that reports scroll direction through onScrollDown and onScrollUp.
     */
    private LgtListView listView;
    /**
     * 上拉放开刷新布局
     **/
    private RelativeLayout headerView;
    /**
     * 上拉加载更多 布局
     **/
    private RelativeLayout footerView;

    /**
     * footer view
     **/
    private RelativeLayout tempFooterView;

    /**
     * 列表为空的布局
     **/
    private LinearLayout noDataArea;

    /**
     * Banner faded in for about one second after a full refresh by showAndCloseRefreshedView.
     */
    private TextView refreshedView = null;

    /**
     * Created once, on the first showNewPostPopup, and reused until release.
     */
    private PostEditPopup newPostWindow;

    /**
     * 回复编辑框
     */
    private CommentEditPopup commentWindow;
    /**
     * Label inside pullProgressView. It is switched between the refresh and load-more strings
     * because the same view serves as both header and footer.
     */
    private TextView pullToRefreshText;

    /**
     * One view inflated once. On KitKat and newer it is added as a list header while refreshing or
     * as a footer while loading more, and hideRefreshViews removes it from both.
     */
    private View pullProgressView;

    /**
     * Rebuilt by every initData call; set to null by release.
     */
    private PostListAdapter listAdapter;

    /**
     * Current data model: replaced on a full refresh, appended on load-more, and mutated when a
     * new post or comment succeeds. All writes happen on the main thread.
     */
    private PostList postList;

    /**
     * Entry and exit animations for refreshedView.
     */
    private Animation showInAnim, showOutAnim;

    private TextView noDataView;

    private RelativeLayout addPostView;

    /**
     * 滚到顶部
     */
    private ImageView toTopButton;

    /**
     * Set to -1 by requestPost when a refresh goes out with a positive refreshPostId.
     */
    private long lastRequestTime;// 请求时间

    /**
     * Set by parseRuntimeParam. Its name and code become tag and topicId in onForeground, and its
     * extra params supply the page title.
     */
    private EQBasicStockInfo stockInfo;

    /**
     * topicId is required for every request and post. userId is the trade account from
     * initUserInfo, and nickName caches the forum nickname.
     */
    private String tag, topicId, userId, userName, nickName;// 主题

    /**
     * Format template filled in the order page index, topic id, last post id, user id. It is
     * loaded in onForeground before initData, so requestPost relies on that order.
     */
    private String newPostUrl;

    /**
     * 初始化为空，请求数据赋值
     */
    private int requestType, refreshPostId;

    // 是否持续更新
    private boolean keepPending;

    /**
     * The code constructor leaves all views unset until onFinishInflate runs.
     */
    public LgtRelativeLayout(Context context) {
        super(context);
    }

    public LgtRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * Children exist only after inflation finishes, so view lookups and the handler setup happen
     * here rather than in a constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    /**
     * Handlers are created first so any later request has a thread to run on. The footer label is
     * fixed to the load-more text once here.
     */
    private void initViews() {
        initHandlers();
        listView = (LgtListView) findViewById(R.id.lunjin_listview);
        noDataView = (TextView) findViewById(R.id.nodata_view);
        addPostView = (RelativeLayout) findViewById(R.id.addpost);
        // Inflated without a parent so it can later be attached to the list as either a header or
        // a footer.
        pullProgressView = inflate(getContext(), R.layout.view_pull_progressbar, null);
        pullToRefreshText = (TextView) pullProgressView.findViewById(R.id.pull_to_refresh_text);
        pullToRefreshText.setTextColor(getResources().getColor(R.color.textcolor_dark));
        toTopButton = (ImageView) findViewById(R.id.to_top_btn);
        refreshedView = (TextView) findViewById(R.id.refreshed_view);
        showInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lgt_view_showinfo_in);
        showOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lgt_view_showinfo_out);
        noDataRefreshView = (RelativeLayout) findViewById(R.id.lgt_nodata_refresh_view);
        noDataArea = (LinearLayout) findViewById(R.id.nodata_area);
        headerView = (RelativeLayout) findViewById(R.id.lgt_header_view);
        footerView = (RelativeLayout) findViewById(R.id.lgt_footer_view);
        ((TextView) footerView.findViewById(R.id.pull_to_refresh_text)).setText(getResources().getString(R.string.lgt_in_request_more));
        // Touches on the empty-state area go to onTouch, which gives a pull-down refresh even when
        // the list has no rows.
        noDataArea.setOnTouchListener(this);
        toTopButton.setOnClickListener(this);
        addPostView.setOnClickListener(this);
        listView.setOnScrollDirectionListener(this);
        listView.setOnScrollListener(this);

    }


    /**
     * Resets paging and the adapter, then starts a type 1 load. A type of -1 is stored as 1. Empty
     * tag or topicId arguments keep the previous values, so a blank topicId reloads the last
     * topic. If no topicId has ever been set, it returns before loading or registering for push.
     */
    public void initData(int type, String tag, String topicId) {
        this.pageIndex = 0;
        this.nickName = MiddlewareProxy.getUserInfoManager().getCachedNickName();
        this.refreshPostId = 0;
        listAdapter = new PostListAdapter(this);
        if (type != -1) {
            requestType = type;
        } else {
            requestType = 1;
        }

        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }

        if (!TextUtils.isEmpty(topicId)) {
            this.topicId = topicId;
        }

        if (this.topicId == null) {
            return;
        }

        loadPosts(1);

        // Registered only after a load has started; onBackground unregisters it.
        PushManager3.getInstance().setLunjinListener(this);
    }

    /**
     *    创建
     */
    private void initHandlers() {
        // Bound to the calling thread's looper, the UI thread when called from onFinishInflate,
        // with this class as callback, so handleMessage runs there.
        mainHandler = new Handler(this);

        requestThread = new HandlerThread("Comment Requst Thread");
        // The thread is started before getLooper, which blocks until the looper exists.
        requestThread.start();

        // Each case below performs a blocking call on requestThread and reports back through
        // mainHandler, never touching views directly.
        requestHandler = new Handler(requestThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) return false;

                switch (msg.what) {
                    // obj holds the post text.
                    case 10: // 发帖
                        sendNewPost((String) msg.obj, mainHandler);
                        break;
                    // obj holds a filled CommentRequest whose content was set by the send button.
                    case 11: // 回复
                        sendNewComment((CommentRequest) msg.obj, mainHandler);
                        break;
                    // Fetches and stores the nickname for the current userId.
                    case 16: // 更新昵称
                        LgtRelativeLayout.this.requestUserInfo(userId);
                        break;
                    // obj holds the list URL, and arg1 holds the requestPost type, which decides
                    // whether the result replaces or appends.
                    case 22: // 获取数据
                        parseAndSendList((String) msg.obj, msg.arg1);
                    default:

                        break;
                }

                // Returning false lets the plain Handler run its own handleMessage, which does
                // nothing.
                return false;
            }
        });
    }

    /**
     * 初始化个人信息
     */
    public void initUserInfo() {
        // When no user info exists, userId and userName keep whatever values they had.
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            userId = userInfo.getTradeAccount();
            userName = userInfo.getDisplayUserName();
        }
    }

    /**
     * Called from onForeground so requestPost always has a template before initData triggers a
     * load.
     */
    private void loadNewPostUrl() {
        newPostUrl = ResourceUrlManager.getInstance().getStringById(R.string.lgt_newpost_url);
    }

    /**
     * 根据id txnacc 请求用户信息
     *
     * @param id
     *            no null
     */
    private void requestUserInfo(String id) {
        // Skips the blocking request when there is no id to look up.
        if (id == null || id.length() <= 0) {
            return;
        }

        String url = ResourceUrlManager.getInstance().getStringById(R.string.lgt_request_user_info_url);
        url = String.format(url, id);
        // Blocking call made only from requestThread (message 16). Only a non-empty nickname
        // replaces the in-memory value and is saved to the user info manager.
        String nick = PostResponseParser.parseNickName(HexinUtils.requestJsonString(url));
        if (!TextUtils.isEmpty(nick)) {
            nickName = nick;
            MiddlewareProxy.getUserInfoManager().saveNickName(nickName);
        }
    }

    /**
     * 请求数据
     *
     * @param type
     *            (1 刷新, 2 加载更多, 3 上拉放开刷新)
     */
    public void requestPost(int type) {
        // Without a topic, nothing is sent, and pendingTopicId is cleared, so a later offline
        // loadPosts treats the topic as changed and drops postList.
        if (TextUtils.isEmpty(topicId)) {
            pendingTopicId = null;
            return;
        }

        // Default cursor: the id of the last non-pinned post, used as is only by type 2. For
        // example, posts [pinned 90, 85, 80] give 80.
        int lastPostId = getLastPostId();
        hasMore = true;

        String temppostUrl = "";
        String needpid = "";
        int index = 0;
        switch (type) {
            case 1:
            case 3:
                // Refresh types use refreshPostId instead. Every assignment to it in this class is
                // 0, so this branch sends 0 without the needpid suffix.
                lastPostId = refreshPostId;
                if (lastPostId > 0) {
                    lastRequestTime = -1;
                    needpid = REQUEST_NEEDPID_PARAM; // 后边加上需要pid参数
                } else {
                    lastPostId = 0;
                }
                break;
            case 2:
                // Example: after two successful load-mores pageIndex is 2, so page 3 is requested
                // and ".load.3" is logged.
                index = pageIndex + 1;
                temppostUrl = "." + "load" + "." + index;
                sendCbasInfo(temppostUrl);
                break;
            default:
                break;
        }

        // Temporary (not logged-in) users send an empty user id.
        String userId = MiddlewareProxy.isUserInfoTemp() ? "" : MiddlewareProxy.getUserId();
        // Argument order must match the placeholders in the newPostUrl template.
        String url = String.format(newPostUrl, index, topicId, lastPostId, userId);
        url += needpid;
        if (!TextUtils.isEmpty(url)) {
            // With a live request thread the URL is queued there. Otherwise a message with null
            // obj goes straight to mainHandler so the UI still leaves its loading state.
            if (requestHandler != null) {
                Message msg = Message.obtain();
                msg.what = 22;
                msg.obj = url;
                // Carries the type across the thread so parseAndSendList can choose the reply
                // code.
                msg.arg1 = type;
                requestHandler.sendMessage(msg);
            } else {
                if (mainHandler != null) {
                    Message msg = Message.obtain();
                    if (type == 1) {
                        msg.what = 0;
                    } else if (type == 2) {
                        msg.what = 9;
                    }
                    msg.obj = null;
                    if (mainHandler != null) {
                        mainHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            pendingTopicId = null;
        }
    }

    /**
     * 解析并发送数据
     *
     * @param result
     */
    private void parseAndSendList(String result, int type) {
        // Runs on requestThread. The parameter first holds the URL and is then replaced by the
        // response body fetched synchronously.
        PostList postList = null;
        result = HexinUtils.requestJsonString(result);
        postList = PostResponseParser.parsePostList(0, result);

        Message msg = Message.obtain();
        // Type 1 maps to what 0 (replace list) and type 2 maps to what 9 (append). Type 3 leaves
        // what at its default 0, so it is handled as a replace.
        if (type == 1) {
            msg.what = 0;
        } else if (type == 2) {
            msg.what = 9;
        }
        msg.obj = postList;
        // After release mainHandler is null, and the parsed list is simply dropped.
        if (mainHandler != null) {
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * 尚未获取用户信息
     */
    private void requestUserInfoIfEmpty() {
        // Only queues the nickname fetch on requestThread when none is cached; it does not wait
        // for the result.
        if (TextUtils.isEmpty(nickName) && requestHandler != null) {
            requestHandler.sendEmptyMessage(16);
        }
    }

    private void showToast(String messages) {
        ToastUtils.showWithContextDurationGravity(getContext(), messages, 2000, 1);
    }

    /**
     * 发贴
     *
     * @param handler
     */
    public void sendNewPost(String content, Handler handler) {

        // Runs on requestThread; handler is the main handler that receives the outcome.
        if (handler == null) return;

        // An empty encoded nickname makes buildNewPostUrl return null, so the send ends in the
        // error branch.
        String userName = LgtUtils.getEncodedNickname();
        String url = buildNewPostUrl(topicId, content, userName);

        AppLog.logDebug("LgtRelativeLayout", "sendNewPost:url:" + url);

        // A null URL means topic, content or nickname was empty. Reply 12 shows the new-post
        // failure toast.
        if (url == null) {
            Message msg = Message.obtain();
            msg.what = 12; // 错误
            PostRequest postRequest = new PostRequest();
            postRequest.content = content;
            msg.obj = postRequest;
            handler.sendMessage(msg);

        } else {
            // Blocking request. The raw body is carried back in PostRequest.result and parsed on
            // the main thread in handlePostResult.
            String result = HexinUtils.requestJsonString(url);
            Message msg = Message.obtain();
            msg.what = 14;
            PostRequest postRequest = new PostRequest();
            postRequest.content = content;
            postRequest.result = result;
            // Records which account sent the post with the result.
            postRequest.userId = userId;
            msg.obj = postRequest;
            handler.sendMessage(msg);
        }
    }

    /**
     * 从 {@link PostList} 获取
     *
     * @return
     */
    private int getLastPostId() {
        // Walks backwards past pinned posts (isTop) and returns 0 when the list is missing, empty
        // or all pinned.
        List<PostItem> lastList;
        if (postList != null && (lastList = postList.getPosts()) != null) {
            int size = lastList.size();
            if (size > 0) {
                for (int i = size - 1; i >= 0; i--) {
                    PostItem item = lastList.get(i);
                    if (!item.isTop()) {
                        return item.getPostId();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 发送回复
     *
     * @param newComment
     */
    public void sendNewComment(CommentRequest newComment, Handler handler) {

        // Runs on requestThread, following the same pattern as sendNewPost but for replies.
        if (handler == null) return;

        String userName = LgtUtils.getEncodedNickname();
        // LgtUtils builds the reply URL from topic, post and comment ids, both user ids, content
        // and nickname; it returns null when it cannot.
        String url = LgtUtils.buildReplyCommentUrl(topicId, newComment.postId, newComment.commentId, newComment.replyUserId,
                newComment.toUserId, newComment.content, userName);
        AppLog.logDebug("LgtRelativeLayout", "sendNewComment:url:" + url);

        // A null URL is reported with code 12, which handleMessage answers with the post failure
        // string.
        if (url == null) {
            Message msg = Message.obtain();
            msg.what = 12; // 错误
            msg.obj = newComment;
            handler.sendMessage(msg);

        } else {
            String result = HexinUtils.requestJsonString(url);

            Message msg = Message.obtain();
            msg.what = 15;
            // The same request object is filled in and handed back, so handleCommentResult sees
            // the ids and content that were sent.
            newComment.result = result;
            newComment.userId = userId;
            msg.obj = newComment;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取发帖url
     * @param topicId
     * @param content
     * @param user
     * @return
     */
    private String buildNewPostUrl(String topicId, String content, String user) {
        // Returns null unless topic, content and user are all non-empty.
        String url = null;

        if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(user)) {
            String u = ResourceUrlManager.getInstance().getStringById(R.string.lgt_send_newpost_url);

            try {
                // URL-encodes the content as UTF-8, for example "a b" becomes "a+b". If encoding
                // throws, it is logged and the raw text is used.
                content = URLEncoder.encode(content, "utf-8");
            } catch (Exception ex) {
                AppLog.logThrowable(ex);
            }

            url = String.format(u, topicId, content, user);
        }
        return url;
    }

    /**
     * 查看是否登录，如果尚未登录，跳转至登录页面
     */
    private boolean checkLogin() {
        // Passes only when the user is logged in (not a temp user) and has a non-empty nickname.
        // Otherwise it clears nickName, dispatches a StartActivityAction through MiddlewareProxy
        // and returns false so the caller stops.
        boolean unLogin = MiddlewareProxy.isUserInfoTemp();
        String nickname = LgtUtils.getEncodedNickname();
        if (!TextUtils.isEmpty(nickname) && !unLogin) {
            return true;
        } else {
            nickName = null;
            StartActivityAction startAction = new StartActivityAction(1, 0, false);
            MiddlewareProxy.executorAction(startAction);
            return false;
        }
    }

    /**
     * Topic of the load most recently started while online. Offline loads compare against it to
     * decide whether the cached postList still belongs to this topic.
     */
    private String pendingTopicId;

    // 有网络时延迟请求数据，无网络时提示
    private void loadPosts(int type) {
        // topicId must be non-null here; initData only calls this after checking it.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (!topicId.equals(pendingTopicId)) { // 加载其他的年息还是清空
                postList = null;
            }

            // Offline: after 800 ms the timer shows the empty view and a no-network toast, clears
            // isPulling and hides the refresh indicators.
            new CountDownTimer(800, 800) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    noDataRefreshView.setVisibility(View.GONE);
                    listView.setEmptyView(noDataArea);
                    showToast(getResources().getString(R.string.network_not_avaliable));
                    isPulling = false;
                    hideRefreshViews();
                }
            }.start();

            // Unless keepPending is set, the pending topic is forgotten after an offline attempt.
            if (!keepPending)
                pendingTopicId = null;
        } else {
            pendingTopicId = topicId;
            if (mainHandler != null) {
                // Dropping an earlier queued load means triggers within the 500 ms delay produce a
                // single request. arg1 keeps the latest type.
                mainHandler.removeMessages(21);
                Message msg = Message.obtain();
                msg.what = 21;
                msg.arg1 = type;
                mainHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null)
            return false;
        switch (msg.what) {
            case 0:
                // 数据请求
                postList = (PostList) msg.obj;
                listAdapter.setDataModel2(postList);
                listView.setAdapter(listAdapter);
                listView.setEmptyView(noDataArea);
                noDataRefreshView.setVisibility(View.GONE);
                if (listAdapter.getCount() != 0) {
                    noDataView.setVisibility(View.GONE);
                } else if (listAdapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                // Indicators are hidden before the banner call, so isHeaderRefreshing is already
                // false and showAndCloseRefreshedView does show the banner.
                hideRefreshViews();
                showAndCloseRefreshedView();
                isPulling = false;
                break;
            case 9: // 加载更多返回
                // Load-more result; handlePostListResult appends it and shows the outcome toast.
                handlePostListResult((PostList) msg.obj);
                break;
            case 21: // 请求数据
                // Delayed load queued by loadPosts; arg1 is the requestPost type.
                requestPost(msg.arg1);
                break;
            case 13:
                showToast(getResources().getString(R.string.lgt_send_comment_fail)); // 回复失败
                break;
            case 12:
                showToast(getResources().getString(R.string.lgt_send_new_post_fail)); // 发帖失败
                break;
            case 24: // 加载更多
                // Delayed load-more queued by onScrollUp.
                requestMorePost();
                break;
            case 14: // 发帖返回
                PostRequest pr = (PostRequest) msg.obj;
                handlePostResult(pr);
                break;
            case 15: // 回复返回
                CommentRequest cr = (CommentRequest) msg.obj;
                handleCommentResult(cr);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 刷新某一行
     */
    public void refreshItemView(int position) {
        // A negative position redraws the whole list. Otherwise only a visible PostView row is
        // rebound in place, by passing it to getView as convertView; rows off screen are bound
        // when they scroll in. Example: first visible 10 and position 12 gives child index 2.
        if (listAdapter == null) {
            return;
        }

        if (position < 0) {
            listAdapter.notifyDataSetChanged();
        } else {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            if (position >= first && position <= last) {
                View convertView = listView.getChildAt(position - first);
                if (convertView instanceof PostView) {
                    listView.getAdapter().getView(position, convertView, listView); // refresh
                }
            }
        }
    }

    @Override
    public void notifyCommentLoadFinish(int position) {
        refreshItemView(position);
    }

    /**
     * 刷新一定范围内的view
     *
     * @param start
     * @param end
     */
    protected void refreshItemRange(int start, int end) {
        // start is clamped to 0 and a negative end means the adapter count; end is exclusive. The
        // refresh indicators are hidden first because this runs when a load completes.
        hideRefreshViews();

        if (start < 0) {
            start = 0;
        }
        if (end < 0) {
            end = listAdapter.getCount();
        }

        for (int i = start; i < end; i++) {
            refreshItemView(i);
        }
    }

    /**
     *  header/footer - normal
     */
    protected void hideRefreshViews() {
        // Removes pullProgressView whenever any footer or header exists, and hides the pre-KitKat
        // header and footer layouts. Each branch clears the matching flag so the next pull can
        // start.
        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(pullProgressView);
            isFooterRefreshing = false;
        }
        if (listView.getHeaderViewsCount() != 0) {
            listView.removeHeaderView(pullProgressView);
            isHeaderRefreshing = false;
        }
        if (headerView.getVisibility() == View.VISIBLE) {
            headerView.setVisibility(View.GONE);
            isHeaderRefreshing = false;
        }
        if (footerView.getVisibility() == View.VISIBLE) {
            footerView.setVisibility(View.GONE);
            isFooterRefreshing = false;
        }
    }

    /**
     * True while either a pull-down refresh or a load-more is pending.
     */
    public boolean isRefreshing() {
        return isFooterRefreshing || isHeaderRefreshing;
    }

    @Override
    public void onCommentClick(final int position, CommentItem commentItem, final View view) {
        // Replies are ignored while the list is refreshing, because row positions may change
        // underneath the popup.
        if (commentItem == null || isRefreshing()) {
            return;
        }

        if (!checkLogin()) {
            return;
        }

        final CommentRequest commentRequest = new CommentRequest();
        // The current user replies, with userId defaulting to "0" when unset. postId and commentId
        // together point at the comment being answered.
        commentRequest.replyUserId = Integer.valueOf(userId == null ? "0" : userId); // 当前用户
        commentRequest.toUserId = commentItem.getUserId(); // 用户id
        commentRequest.postId = commentItem.getPostId(); // 大pid
        commentRequest.commentId = commentItem.getCommentId(); // 小pid

        String replyHint = null;
        if (postList != null) {
            // The hint shows the target user's nickname from the loaded list, or nothing when
            // unknown.
            replyHint = postList.getNickName(commentRequest.toUserId); // 楼主
        }

        if (replyHint == null) {
            replyHint = "";
        }

        showCommentPopup(commentRequest, replyHint, position, view);
    }

    @Override
    public void onClick(View view, PostItem item, int position) {
        // Replying to a post rather than a comment. Login is checked first, so a not-logged-in tap
        // goes to login even when item is null.
        if (!checkLogin() || item == null) {
            return; // to login
        }

        CommentRequest commentRequest = new CommentRequest();
        commentRequest.replyUserId = Integer.valueOf(userId == null ? "0" : userId); // 当前用户
        commentRequest.postId = item.getPostId(); // 大pid
        // A commentId of 0 marks a reply to the post itself rather than to one of its comments.
        commentRequest.commentId = 0;
        commentRequest.toUserId = item.getUserId();

        String replyHint = null;
        if (postList != null) {
            replyHint = postList.getNickName(item.getUserId());
        }

        // With no known nickname, the hint falls back to the numeric user id, for example user 123
        // gives "123".
        if (replyHint == null) {
            replyHint = "";
            replyHint += item.getUserId();
        }

        showCommentPopup(commentRequest, replyHint, position, view);
    }

    /**
     *	延迟弹出'回复框'
     */
    private void showCommentPopup(final CommentRequest commentRequest, final String replyHint, final int position, final View view) {
        // Two delayed steps: after 50 ms the popup is created or reused and shown, and after 800
        // ms the tapped row is scrolled above the edit box. The popup must exist by the second
        // step because itemToPosition reads its edit text.
        HexinUtils.setInputMethod(true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Listeners are attached only when the window is first built. They read the
                // current request back through getListener, so the same window serves later
                // replies.
                if (commentWindow == null) {
                    commentWindow = new CommentEditPopup(getContext());// 初始化弹出框
                    commentWindow.setListener(commentRequest);
                    commentWindow.setReplyHint(replyHint);
                    // 初始化弹出框消失事件
                    commentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Removes the spacer footer that itemToPosition may add near the end
                            // of the list.
                            if (listView.getFooterViewsCount() != 0)
                                listView.removeFooterView(tempFooterView);
                            commentWindow.setPasteButtonVisibility(View.GONE);
                        }
                    });

                    // A saved comment draft is restored only the first time this instance builds
                    // the popup.
                    if (needCommentHint) {
                        String content = MiddlewareProxy.getmRuntimeDataManager().getCommentDraft();
                        if (!TextUtils.isEmpty(content)) {
                            commentWindow.setContent(content);
                        }

                        needCommentHint = false;
                    }

                    // 给发送按钮添加点击事件
                    TextView sendButton = commentWindow.getSendButton();
                    // The send handler validates, checks the network, queues message 11 and closes
                    // the popup. The text is cleared only later, on a successful result, so a
                    // failed send keeps it.
                    if (sendButton != null) {
                        sendButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View pasteButton = commentWindow.getPasteButton();
                                if (pasteButton.getVisibility() == View.VISIBLE) {
                                    pasteButton.setVisibility(View.GONE);
                                }

                                // Rejects empty text and text of 5000 or more characters, with a
                                // different toast for each case.
                                if (TextUtils.isEmpty(commentWindow.getContent()) || commentWindow.getContent().length() >= 5000) {
                                    // topic text is limited to 5000
                                    if (TextUtils.isEmpty(commentWindow.getContent())) {
                                        showToast(getResources().getString(R.string.lgt_comment_is_null));
                                    } else {
                                        showToast(getResources().getString(R.string.lgt_post_word_count_more_than_2000));
                                    }
                                    return;
                                }

                                // Offline sends close the popup without sending, and the typed
                                // text stays in the window.
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    showToast(getResources().getString(R.string.network_not_avaliable));
                                    commentWindow.hideKeyboard();
                                    commentWindow.dismiss();
                                    return;
                                }

                                if (commentWindow != null) {
                                    String comment = commentWindow.getContent();
                                    CommentRequest request = commentWindow.getListener();
                                    // The send requires the request target, a live request thread
                                    // and non-empty text. The nickname fetch is queued first, so
                                    // it runs ahead of the send on the same thread.
                                    if (request != null && requestHandler != null && !TextUtils.isEmpty(comment)) {
                                        requestUserInfoIfEmpty();
                                        request.content = comment;
                                        Message msg = Message.obtain();
                                        msg.what = 11;
                                        msg.obj = request;
                                        requestHandler.sendMessage(msg);
                                        if (commentWindow != null) {
                                            commentWindow.hideKeyboard();
                                            commentWindow.dismiss();
                                        }
                                        return;
                                    }
                                }
                                // Reached only when no request, request thread or text was
                                // available.
                                showToast(getResources().getString(R.string.lgt_send_comment_fail));
                            }
                        });
                    }
                }

                // Hint and target are reset on every show, so a reused window replies to the newly
                // tapped item.
                if (!commentWindow.isShowing()) {
                    commentWindow.setReplyHint(replyHint);
                    commentWindow.setListener(commentRequest);
                    commentWindow.show(LgtRelativeLayout.this);
                }
            }
        }, 50);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 800 ms after the tap, once the popup and keyboard have had time to appear.
                itemToPosition(position, view);
            }
        }, 800);
    }


    /**
     * 	回复后ui处理
     * @param request
     */
    private void handleCommentResult(CommentRequest request) {
        // Code 0 updates the list only when the server returned a positive comment id and userId
        // is known. The comment is built locally and inserted, so the row updates without a
        // reload.
        ParseResult result = PostResponseParser.parseResult(request.result, 2);
        String msg = result.message;

        AppLog.logInfo("LgtRelativeLayout", "code: " + result.code + "   msg:" + msg);

        if (result.code == 0) { // 请求成功
            if (result.id > 0 && !TextUtils.isEmpty(userId)) {
                int commentId = result.id;
                int replyId = request.replyUserId;
                // This is the id of the user being replied to, taken from request.toUserId.
                int toReplyId = request.toUserId; // 被回复的帖子id

                CommentItem newComment = new CommentItem();
                newComment.setPostId(request.postId);
                newComment.setUserId(replyId);
                newComment.setCommentId(commentId);
                newComment.setTime(System.currentTimeMillis());
                newComment.setContent(request.content);
                newComment.setParentId(request.commentId);
                newComment.setToUserId(toReplyId);

                // Name fallback: the entry in postList, then the user's own nickname via
                // getUserNickName, and finally the numeric id as text. Example: replyId 42 with
                // postList null gives "42".
                String replyName = null;
                String toReplyName = null;
                String defaultNick = "";

                if (postList != null) {
                    replyName = postList.getNickName(replyId);
                    if (replyName == null || replyName.trim().length() <= 0) {
                        replyName = getUserNickName();
                    }
                    toReplyName = postList.getNickName(toReplyId);
                }

                if (replyName == null) {
                    replyName = defaultNick + replyId;
                }

                if (toReplyName == null) {
                    toReplyName = defaultNick + toReplyId;
                }

                newComment.setNickName(replyName);
                newComment.setToNickName(toReplyName);

                // With no postList the new comment is not shown and no success toast appears.
                if (postList != null) {
                    postList.addComment(newComment);
                    // Looks up the row of the parent post so only that row is rebound.
                    int position = postList.getPostPosition(request.postId);
                    refreshItemView(position);
                    if (commentWindow != null) {
                        commentWindow.clearContent();
                    }

                    if (TextUtils.isEmpty(msg)) {
                        showToast(getResources().getString(R.string.lgt_send_comment_success));
                    } else {
                        showToast(msg);
                    }

                    // Counts a successful reply in the behaviour log.
                    sendCbasInfo(".pinglun");
                }
            }
        }
        else if (result.code == -4) {
            if (TextUtils.isEmpty(msg)) {
                showToast(getResources().getString(R.string.lgt_refresh_no_posts));
            } else {
                showToast(msg);
            }
        }
        else if (result.code == -9) {
            if (commentWindow != null) {
                commentWindow.clearContent();
            }
            if (TextUtils.isEmpty(msg)) {
                showToast(getResources().getString(R.string.lgt_posts_checking));
            } else {
                showToast(msg);
            }
        }
        else if (result.code == -99) { //标识出错
            if (commentWindow != null) {
                commentWindow.clearContent();
            }
            if (TextUtils.isEmpty(msg)) {
                msg = getResources().getString(R.string.lgt_bindmobile_message);
            }

            if (showBindMobileDialog(msg)) {
                return;
            }
            showToast(msg);
        }
        else {
            if (TextUtils.isEmpty(msg)) {
                msg = getResources().getString(R.string.lgt_send_comment_fail);
            }
            showToast(msg);
        }
    }

    /**
     * Last bind dialog created; it is checked so that a second one never stacks on a showing one.
     */
    Dialog bindDialog;

    /**
     * 未绑定手机用户回复提示
     * @param message
     * @return
     */
    private boolean showBindMobileDialog(String message) {
        // The last time "don't show" was tapped is stored under a per-user key. isNotSameDay on
        // that value allows at most one dialog per day after an opt-out.
        long lastTipTime = SharedPrefs.getLong(getContext(), "_sp_selfcode_tip", LgtUtils.appendUserSuffix("lgt_bindmobile_time"));
        boolean isFirstTime = LgtUtils.isNotSameDay(lastTipTime);
        // The dialog appears only when the stored time is not today and no bind dialog is already
        // showing. Returns true only when it was shown.
        if (isFirstTime && (bindDialog == null || !bindDialog.isShowing())) {
            bindDialog = LgtUtils.createBindMobileDialog(getContext(), message);
            if (bindDialog != null) {
                Button bindNow = (Button) bindDialog.findViewById(R.id.btn_bind_now);
                Button bindNotShow = (Button) bindDialog.findViewById(R.id.btn_bind_notshow);
                // Opens the bind page; openBindMobile also dismisses the dialog.
                bindNow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBindMobile();
                    }
                });
                // Storing the current time suppresses the dialog for the rest of the day.
                bindNotShow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPrefs.putLong(getContext(), "_sp_selfcode_tip", LgtUtils.appendUserSuffix("lgt_bindmobile_time"), System.currentTimeMillis());
                        if (bindDialog != null) {
                            bindDialog.dismiss();
                        }
                    }
                });

                Button btnCancel = (Button) bindDialog.findViewById(R.id.cancel_btn);
                // Cancel only dismisses and stores nothing, so the dialog can appear again on the
                // next -99 result.
                btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (bindDialog != null) {
                            bindDialog.dismiss();
                        }
                    }
                });
                bindDialog.show();
                return true;
            }
        }
        return false;
    }

    private void openBindMobile() {
        // Closes the dialog, then asks MiddlewareProxy to open the bind URL in a browser page
        // wrapped in a PendingAction inside a StockAction.
        if (bindDialog != null && bindDialog.isShowing()) {
            bindDialog.dismiss();
        }
        PageTransitionEvent stockAction = new StockAction(0, 2804);
        ActionArgs open = new PendingAction(19, null);

        String url = ResourceUrlManager.getInstance().getStringById(R.string.zone_url_bindMobile);
        BrowserEntity browse = BrowserEntity.create(getContext().getResources().getString(R.string.mobile_bind_title), url, "no");

        open.setPayload(browse);
        stockAction.setData(open);

        MiddlewareProxy.executorAction(stockAction);
    }

    /**
     * 获取用户昵称
     *
     * @return
     */
    private String getUserNickName() {
        // Falls back to the cached nickname. If that is still empty, it queues a fetch and returns
        // the display userName meanwhile, which may be null.
        if (TextUtils.isEmpty(nickName)) {
            nickName = MiddlewareProxy.getUserInfoManager().getCachedNickName();
            if (TextUtils.isEmpty(nickName) && requestHandler != null) {
                requestHandler.sendEmptyMessage(16);
                return userName;
            }
        }
        return nickName;
    }

    @Override
    public void onClick(View view) {
        // Both checks are independent ifs, so one listener serves the add-post and back-to-top
        // buttons.
        if (view == addPostView) {
            if (checkLogin()) {
                showNewPostPopup();
                sendCbasInfo(".taolun");
            }
        }

        if (view == toTopButton) {
            gotoFirstItemPosition();
        }
    }

    // 显示发帖编辑框
    private void showNewPostPopup() {
        // Builds the post popup once and restores the post draft the first time, then shows it if
        // hidden. Sending queues message 10, and the text is cleared only on success in
        // handlePostResult.
        HexinUtils.setInputMethod(true);
        if (newPostWindow == null) {
            newPostWindow = new PostEditPopup(getContext());
            newPostWindow.setHint(getResources().getString(R.string.lgt_sendpost_btn_text));
            if (needPostHint) {
                String content = MiddlewareProxy.getmRuntimeDataManager().getPostDraft();
                if (!TextUtils.isEmpty(content)) {
                    newPostWindow.setContent(content);
                }

                needPostHint = false;
            }

            TextView sendView = newPostWindow.getSendView();
            if (sendView != null) {
                sendView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts must be 5 to 1999 characters: 4 characters gives the too-short
                        // toast and 2000 gives the too-long toast.
                        View pasteButton = newPostWindow.getPasteButton();
                        if (pasteButton.getVisibility() == View.VISIBLE) {
                            pasteButton.setVisibility(View.GONE);
                        }

                        // topic text is limited to 2000
                        if (TextUtils.isEmpty(newPostWindow.getContent()) || newPostWindow.getContent().length() < 5 || newPostWindow.getContent().length() >= 2000) {
                            if (newPostWindow.getContent().length() < 5) {
                                showToast(getResources().getString(R.string.lgt_post_word_count_less_than_five));
                            } else {
                                showToast(getResources().getString(R.string.lgt_post_word_count_more_than_2000));
                            }
                            return;
                        }

                        if (!NetworkUtils.isNetworkAvailable()) {
                            showToast(getResources().getString(R.string.network_not_avaliable));
                            newPostWindow.hideKeyboard();
                            newPostWindow.dismiss();
                            return;
                        }

                        if (newPostWindow != null) {
                            String content = newPostWindow.getContent();
                            // Queues the nickname fetch ahead of the post on the same thread, then
                            // sends the text and closes the popup.
                            if (requestHandler != null && !TextUtils.isEmpty(content)) {
                                requestUserInfoIfEmpty();
                                Message msg = Message.obtain();
                                msg.what = 10;
                                msg.obj = content;
                                requestHandler.sendMessage(msg);
                                if (newPostWindow != null) {
                                    newPostWindow.hideKeyboard();
                                    newPostWindow.dismiss();
                                }
                                return;
                            }
                        }
                        showToast(getResources().getString(R.string.lgt_send_new_post_fail));
                    }
                });
            }
        }

        if (!newPostWindow.isShowing())
            newPostWindow.show(this);
    }

    /**
     * 发帖后ui处理
     * @param request
     */
    private void handlePostResult(PostRequest request) {
        // On code 0 with a positive id and known userId, the post is built locally with time in
        // seconds, source "android" and zero replies, added to postList, shown by a full redraw,
        // and the list jumps to the top.
        ParseResult result = PostResponseParser.parseResult(request.result, 1);
        String msg = result.message;

        if (result.code == 0) {
            if (result.id > 0 && !TextUtils.isEmpty(userId)) {
                PostItem newPost = new PostItem();

                newPost.setContent(request.content);
                newPost.setTime(System.currentTimeMillis() / 1000);
                newPost.setSource("android");

                int postId = result.id;
                newPost.setPostId(postId);
                AppLog.logDebug("LgtRelativeLayout", "afterSendNewPost:newpostid:" + postId);
                int uid = userId != null ? Integer.valueOf(userId) : 0;
                newPost.setUserId(uid);

                PostItem.ReplyItem replyItem = new ReplyItem();
                replyItem.setPostId(postId);
                replyItem.setReplyCount(0);
                newPost.setReplyInfo(replyItem);

                // Creates an empty list with code 0 so the first post on an empty topic can still
                // be shown.
                if (postList == null) {
                    postList = new PostList();
                    postList.setCode(0);
                }
                if (postList != null) {
                    // Adds an author entry when missing, so the adapter can resolve the nickname
                    // and avatar path for the new post.
                    UserEntry entry = postList.getUserEntry(uid);
                    if (entry == null) {
                        entry = new UserEntry();
                        entry.setUserId(uid);
                        String nickName = getUserNickName();
                        entry.setNickName(nickName);
                        entry.setAvatarPath(UserInfoManager.getAvatarCachePath(String.valueOf(uid)));
                        postList.addUserEntry(entry);
                    }
                    postList.addPost(newPost);
                    refreshItemView(-1);

                    if (newPostWindow != null) {
                        newPostWindow.clearContent();
                    }
                    if (TextUtils.isEmpty(msg)) {
                        showToast(getResources().getString(R.string.lgt_send_new_post_success));
                    } else {
                        showToast(msg);
                    }

                    gotoFirstItemPosition();
                    sendCbasInfo("_taolun.fasong");
                }
            }
        }
        else if (result.code == -4) {
            if (TextUtils.isEmpty(msg)) {
                showToast(getResources().getString(R.string.lgt_refresh_no_posts));
            } else {
                showToast(msg);
            }
        }
        else if (result.code == -9) {
            if (newPostWindow != null) {
                newPostWindow.clearContent();
            }
            if (TextUtils.isEmpty(msg)) {
                showToast(getResources().getString(R.string.lgt_posts_checking));
            } else {
                showToast(msg);
            }
        }
        else if (result.code == -99) {
            if (newPostWindow != null) {
                newPostWindow.clearContent();
            }
            // For posts the default -99 text comes from the bind dialog title resource.
            if (TextUtils.isEmpty(msg)) {
                msg = getResources().getString(R.string.lgt_bind_mobile_dialog_title);
            }

            if (showBindMobileDialog(msg)) {
                return;
            }
            showToast(msg);
        }
        else {
            if (TextUtils.isEmpty(msg)) {
                msg = getResources().getString(R.string.lgt_send_new_post_fail);
            }
            showToast(msg);
        }
    }

    /**
     * 请求成功后， 处理数据
     *
     * @param list
     */
    private void handlePostListResult(PostList list) {
        // The default toast is the request-error string, used for a null list or an unhandled
        // code. Indicators are always hidden at the end.
        String toast = getContext().getString(R.string.data_request_error);
        if (list != null) {
            int code = list.getCode();
            if (code == 0) { // {"code":0} 正常
                if (postList != null) {
                    int postSize = postList.getPosts() != null ? postList.getPosts().size() : 0;
                    postList.appendList(list);
                    // The page counter advances only after data was appended, so the next
                    // load-more asks for the following page.
                    pageIndex++;

                    int newPostSize = postList.getPosts() != null ? postList.getPosts().size() : 0;
                    // Starts one row before the old end so the previous last row is rebound too.
                    // For example, growing from 10 to 20 posts refreshes rows 9 to 19.
                    refreshItemRange(postSize - 1, newPostSize);
                } else {
                    // With no earlier list, the result becomes the whole list and every row is
                    // redrawn.
                    postList = list;
                    refreshItemView(-1);
                }
                toast = getContext().getString(R.string.lgt_load_more_success);
            }
            else if (code == -8) { // 没有帖子， 不能刷新
                // -8 marks the end of the pages; hasMore stays false until the next requestPost.
                hasMore = false;
                toast = getContext().getString(R.string.lgt_no_more_post);
            }
            else if (code == -4) { // 暂无帖子
                toast = getContext().getString(R.string.lgt_refresh_no_posts);
            }
        }
        hideRefreshViews();
        showToast(toast);
    }

    public void gotoFirstItemPosition() {
        // Toggles stack-from-bottom on and back off; the list always ends with it false.
        if (!listView.isStackFromBottom()) {
            listView.setStackFromBottom(true);
        }
        listView.setStackFromBottom(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The back-to-top button appears once more than two rows have scrolled off, for example
        // when the first visible row is 3.
        if (firstVisibleItem > 2) {
            toTopButton.setVisibility(View.VISIBLE);
        } else {
            toTopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollDown() {
        // A refresh starts only when the first row sits exactly at the top edge and no refresh is
        // pending. Before KitKat the static header is shown; later versions add pullProgressView
        // as a list header.
        if (!isHeaderRefreshing && listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0) {
            isHeaderRefreshing = true;
            sendCbasInfo(".shuaxin");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                pullToRefreshText.setText(getResources().getString(R.string.lgt_in_refresh));
                listView.addHeaderView(pullProgressView);
            }

            // Resetting refreshPostId makes requestPost send 0 as the cursor.
            refreshPostId = 0; // 上拉刷新
            loadPosts(1);
        }
    }

    @Override
    public void onScrollUp() {
        // Load-more requires the last item visible with its bottom flush with the list, and more
        // items than fit on screen. The child index for the last item is count minus first visible
        // minus 1; for example count 30 and first visible 22 give child 7.
        final int visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
        View lastChild = listView.getChildAt(listView.getCount() - listView.getFirstVisiblePosition() - 1);
        if (!isFooterRefreshing && listView.getLastVisiblePosition() == listView.getCount() - 1 && visibleCount < listView.getCount() && lastChild.getBottom() == listView.getHeight() ) {
            isFooterRefreshing = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                pullToRefreshText.setText(getResources().getString(R.string.lgt_in_request_more));
                listView.addFooterView(pullProgressView);
            }

            if (mainHandler != null) {
                // Any queued refresh or earlier load-more is dropped, so only this load-more runs
                // 500 ms later.
                mainHandler.removeMessages(21);
                mainHandler.removeMessages(24);
                Message msg = Message.obtain();
                msg.what = 24;
                mainHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    public void requestMorePost() {
        // Offline, the indicator is removed at once and a toast explains why.
        if (NetworkUtils.isNetworkAvailable()) {
            requestPost(2);
        } else {
            hideRefreshViews();
            showToast(getResources().getString(R.string.network_not_avaliable));
        }
    }

    public void showAndCloseRefreshedView() {
        // Suppressed while a pull-down refresh is still marked as pending.
        if (isHeaderRefreshing) {
            return;
        }
        refreshedView.setVisibility(View.VISIBLE);
        refreshedView.startAnimation(showInAnim);
        // The banner stays up for one second and then plays the exit animation.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                refreshedView.setVisibility(View.GONE);
                refreshedView.startAnimation(showOutAnim);
            }
        }.start();
    }

    /**
     * 将item 移动至顶部
     *
     * @param position
     * @param view
     */
    public void itemToPosition(final int position, View view) {
        // Computes how far the tapped row's bottom sits below the edit box, minus the status bar
        // height, and scrolls by that amount over 500 ms. A reply inside a CommentView climbs one
        // extra parent level to reach the post row.
        int[] location = new int[2];
        int[] loc = new int[2];
        View changeItem = (View) view.getParent();
        if (changeItem instanceof CommentView) {
            changeItem = (View) changeItem.getParent();
        }

        View editText = commentWindow.getEditText();
        changeItem.getLocationInWindow(location);
        editText.getLocationInWindow(loc);
        int hight = changeItem.getHeight();
        int y = location[1] - loc[1] + hight - HexinUtils.getStatusBarHeight(getContext());
        // Near the end (position above count - 3, for example 8 or 9 of 10) the list cannot scroll
        // far enough. A blank footer y pixels tall is added, and the popup's dismiss listener
        // removes it.
        if (position > listAdapter.getCount() - 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4
            tempFooterView = new RelativeLayout(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, y);
            tempFooterView.setLayoutParams(params);
            listView.addFooterView(tempFooterView);
        }
        listView.smoothScrollBy(y, 500);
    }

    /**
     * Y position recorded on ACTION_DOWN for the empty-area swipe.
     */
    private float touchstartY = 0;
    /**
     * Prevents repeated empty-area refreshes until a list result (case 0) or the offline timer
     * clears it.
     */
    private boolean isPulling = false;
    private RelativeLayout noDataRefreshView;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchstartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float move = event.getY() - touchstartY;
                // A downward swipe of more than 100 pixels between down and up shows the refresh
                // view and reloads. Every touch is consumed because the method always returns
                // true.
                if (move > 100 && !isPulling) {
                    isPulling = true;
                    noDataRefreshView.setVisibility(View.VISIBLE);
                    refreshPostId = 0;
                    loadPosts(1);
                    sendCbasInfo(".shuaxin");
                }
                break;

        }
        return true;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // Builds a custom header only when stockInfo has a non-empty "lgttitle" param; otherwise
        // null is returned.
        PageHeaderConfig structure = null;
        String title = "";
        HashMap<String, String> moreParams = null;
        if (stockInfo != null) {
            moreParams = stockInfo.getMoreParams();
        }
        if (moreParams != null) {
            title = moreParams.get("lgttitle");
        }

        if (!TextUtils.isEmpty(title)) {
            structure = new PageHeaderConfig();
            structure.setCenterView(TitleBarLayouts.createMiddleTitle(getContext(), title));
            structure.setRightView(TitleBarLayouts.inflateNumberImage(getContext(), R.drawable.firstpage_message_no, getUnreadMessageNumber()));
            // The right view shows the unread count. Tapping it requires login, resets the stored
            // count only when the network type is non-zero, opens the reply message page and logs
            // the tap.
            structure.getRightView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkLogin()) {
                        if (HexinUtils.currentNetworkType(getContext()) != 0) {
                            SharedPrefs.putInt("sp_name_save_lunjin_message_number", "sp_key_lunjin_message_number", 0);
                        }
                        ClientHtmlJump.openUrl(ResourceUrlManager.getInstance().getStringById(R.string.lgt_reply_message_url),
                                getResources().getString(R.string.lgt_reply_message_title), 2804);
                        sendCbasInfo(".hudong");
                    }
                }
            });
        }
        return structure;
    }

    /**
     * 设置离开操作
     */
    @Override
    public void onBackground() {
        // Leaving the page hides both popups, keeping their text, and stops push callbacks.
        dismissPopupWind(newPostWindow);
        dismissPopupWind(commentWindow);
        PushManager3.getInstance().setLunjinListener((PushManager3.LunjinPushListener) null);
    }

    @Override
    public void onForeground() {
        // Order matters: the URL template and userId must be set before initData starts a request.
        loadNewPostUrl();
        initUserInfo();
        if (stockInfo != null) {
            initData(1, stockInfo.getName(), stockInfo.getCode());
        }
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onRemove() {
        release();
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    public static void sendCbasInfo(String event) {
        // Every event name is prefixed with "lunjin" before it is logged.
        BehaviorTracker.logStockAction(1, "lunjin" + event, null, false);
    }

    @Override
    public void parseRuntimeParam(ActionArgs data) {
        // Only action ids 1 and 21 carry the stock info; other actions leave stockInfo unchanged.
        if (data.getActionId() == 1 || data.getActionId() == 21) {
            stockInfo = (EQBasicStockInfo) data.getPayload();
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onPageFinishInflate() {


    }

    private void closeWindow(PopupWindow window) {
        // Dismisses only a window that is currently showing.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public void release() {
        // Queued messages and callbacks are removed before the handlers are dropped, so no delayed
        // task runs against released state. The thread is quit afterwards.
        if (requestHandler != null) {
            requestHandler.removeCallbacksAndMessages(null);
            requestHandler = null;
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (postList != null) {
            postList.release();
            postList = null;
        }

        if (requestThread != null) {
            requestThread.quit();
            requestThread = null;
        }

        if (listAdapter != null) {
            listAdapter = null;
        }

        // Unsent text from each popup is read before the popup is closed and saved as a draft,
        // which the next first-time popup restores.
        String postContent = null;
        if (newPostWindow != null) {
            postContent = newPostWindow.getContent();
            closeWindow(newPostWindow);
            newPostWindow = null;
        }

        String commentContent = null;
        if (commentWindow != null) {
            commentContent = commentWindow.getContent();
            closeWindow(commentWindow);
            commentWindow = null;
        }

        if (postContent != null) {
            MiddlewareProxy.getmRuntimeDataManager().setPostDraft(postContent);
        }
        if (commentContent != null) {
            MiddlewareProxy.getmRuntimeDataManager().setCommentDraft(commentContent);
        }

        newPostWindow = null;
        commentWindow = null;
        bindDialog = null;

        BitmapCacheManager.getInstance().recycleBitmap(2);
    }

    public void dismissPopupWind(PopupWindow popWindow) {
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    public String getUnreadMessageNumber() {
        // Values 1 to 99 are shown as is, anything above 99 as "99+", and 0 or less returns null.
        // For example, 120 gives "99+".
        int number = SharedPrefs.getInt("sp_name_save_lunjin_message_number", "sp_key_lunjin_message_number", 0);
        if (number > 0) {
            if (number <= 99) {
                return String.valueOf(number);
            }
            return "99+";
        }
        return null;
    }

    @Override
    public void onReceiveLunjinPush() {
        // Posts the update to the UI thread, where the title-bar badge is shown with the current
        // count or hidden when there is none.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    TextView viewById = null;
                    UiManager uiManager = MiddlewareProxy.getUiManager();
                    if (uiManager != null) {
                        viewById = (TextView) uiManager.getTitleBar().getRightContainer().findViewById(R.id.lunjin_message_number);
                    }

                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                        if (getUnreadMessageNumber() == null) {
                            viewById.setVisibility(View.GONE);
                        } else {
                            viewById.setText(getUnreadMessageNumber());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    /**
     * Always returns 0 regardless of info.
     */
    public int OnNotifyProcess(String info) {
        return 0;
    }
}
