/*
 * Shows server notices of one message type in a pull-to-refresh expandable list, grouped under a
 * sticky day header, with a per-type cache file and a read-state file. Setup runs from
 * onFinishInflate through isReadyForPull, and it must finish before any load. After that,
 * onForeground, page-focus changes and pulls call loadMessages. On the first load it may show
 * cached items, then it runs LoadMessagesTask on a pool thread. The task posts the parsed result
 * through handler2, where it is merged into messages, sorted newest first, cached and regrouped
 * into groups for GroupedMessageAdapter. Child clicks map back into messages, open the item and
 * persist its read state.
 */
package com.evtanix.android.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.PullToRefreshExpandableListView;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.ServerConfig;
import unnamed.MessageInfo;
import unnamed.NoticeItem;
import unnamed.MessageCenterManager;
import unnamed.ResourceUrlManager;
import unnamed.ComponentLifecycle;
import unnamed.OnPageQueueFocusListener;
import unnamed.DialogFactory;
import unnamed.UserInfoManager2;
import unnamed.ActionArgs;
import unnamed.ZxLikeManager;
import unnamed.ThreadPool;
import unnamed.AppLog;
import unnamed.ClientHtmlJump;
import unnamed.SharedPrefs;

/**
 * Serves as its own refresh and child-click listener. Group clicks are swallowed, so every day
 * group stays expanded once refreshGroupVisibility has expanded it.
 */
public class MessageCenterNew extends PullToRefreshExpandableListView implements ExpandableListView.OnChildClickListener, ComponentLifecycle,
        OnPageQueueFocusListener, PullToRefreshExpandableListView.OnRefreshListener {
    public static String TAG = "MessageCenterNew";

    private static String CACHE_DIR_NAME = "messagecenternew";
    /**
     * Filled by String.format in loadMessages, in this order: user name, trade account, app id,
     * message type, direction (TYPE_NEW or TYPE_OLD), and a time in seconds that is left empty
     * when it is zero.
     */
    public static String URL_PREFIX = "reqtype=getInfo&username=%s&rolename=%s&appid=%s&msgtype=%s&direction=%s&time=%s&new=1";
    public static String TYPE_NEW = "forward";
    public static String TYPE_OLD = "backward";
    public static String USERNAME = "username";
    /**
     * These keys are shared by parseMessages and cacheMessages. ID carries the value stored in
     * NoticeItem.title, and TITLE carries the one stored in NoticeItem.text.
     */
    public static String ID = "msgid";
    public static String TITLE = "alert";
    public static String TIME = "created";
    public static String ISREAD = "isread";
    public static String PROTOCOL = "protocol";

    public static String LIST_POSITION = "list_position";
    /**
     * 300000 ms. onForeground skips a new request while less than this has passed since
     * lastUpdateTime.
     */
    public static final long REQUEST_TIME_GAP = 1000 * 5 * 60; // 5 min
    public static final int REQUEST_TIME_OUT = 10000;
    /**
     * Name of the list that MessageCenterManager.containsId checks to treat a freshly loaded item
     * as already read.
     */
    public static final String READED_PLIST = "readed_plist";

    public static int OPERATYPE_PUSH = 1;
    public static int OPERATYPE_ZNX = 2;
    public static int OPERATYPE_WXTS = 3;

    public static int BMSGTYPE_COUNT = 5;
    public static int BMSGTYPE_TXXX = 6;  //提醒消息type
    public static int BMSGTYPE_ZYXX = 5;  //资讯消息type

    public static int INVALIDATA_LIST_POSITION = -1;

    public static String READ_STATE_CHANGE_ACTION = "com.evtanix.android.component.MessageCenterNew.ReadChage";

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Day groups rebuilt from messages. Flattening them in order gives back messages exactly,
     * which getFlatPosition relies on.
     */
    ArrayList<MessageGroup> groups = null;
    /**
     * Every loaded item, sorted newest first before each regroup.
     */
    ArrayList<NoticeItem> messages = null;
    ArrayList<NoticeItem> pendingMessages = null;
    /**
     * Read flags keyed by buildReadKey in the form time#id, persisted to the states file.
     */
    HashMap<String, Boolean> readStates = null;
    /**
     * Wall-clock ms when the latest request started, not when it finished. It stays 0 until the
     * first load, so the first onForeground always requests.
     */
    private long lastUpdateTime = 0;
    /**
     * Set from the XML attribute in initViews. It is sent as msgtype and also names the cache
     * file.
     */
    private int msgType = BMSGTYPE_ZYXX;
    private String requestUrlPrefix = "";
    private UserInfoManager2 userInfo = null;
    /**
     * User name found in the cache file by the last readCachedMessages; null until one has been
     * read.
     */
    private String userName = null;

    /**
     * These formats use the default time zone, so groups follow local calendar days.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private String cacheDir = null;

    /**
     * Created in isReadyForPull on the thread running onFinishInflate. Background results and
     * state saves are posted to it.
     */
    private Handler handler2 = null;

    private GroupedMessageAdapter adapter = null;
    // used to control continually loading for the first time.
    boolean isInitialLoad = true;
    private TextView emptyView = null;
    private FrameLayout.LayoutParams emptyLayoutParams = null;
    private TextView groupHeaderView = null;

    private ExpandableListView listView = null;

    private boolean pendingRefresh = false;

    /**
     * False while groupMessagesByDate rebuilds groups; getChildView then returns rows without
     * binding data.
     */
    private boolean isDataReady = false;

    private int loadCount = 0;

    /**
     * 自定义构造函数
     */
    public MessageCenterNew(Context context) {
        super(context);
        // Only the type attribute is read here. Views, lists and listeners are set up later, in
        // onFinishInflate.
        initViews(context, null);
    }

    /**
     * 自定义构造函数
     */
    public MessageCenterNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh2);
        // index 4 of PullToRefresh2 holds the message type
        if (attrsArray.hasValue(4)) {
            // Without the attribute, msgType keeps its initial BMSGTYPE_ZYXX.
            msgType = attrsArray.getInteger(4, BMSGTYPE_ZYXX);
        }
        // A TypedArray must be recycled after use because it returns to a shared pool.
        attrsArray.recycle();
    }
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Every field used by loading and drawing is created here, so nothing may load before
        // inflation finishes.
        isReadyForPull();
    }

    /**
     * Re-applies theme colours to the empty tip and the sticky header. It is called from
     * onForeground, so isReadyForPull must already have created both views.
     */
    private void onPullMove() {
        emptyView.setTextColor(ThemeManager.getColor(context, R.color.textcolor_dark));
        emptyView.setBackgroundColor(ThemeManager.getColor(context, R.color.color_white));
        groupHeaderView.setBackgroundColor(getResources().getColor(R.color.color_white));
        groupHeaderView.setTextColor(ThemeManager.getColor(context, R.color.textcolor_yellow_cd950f));
    }

    /**
     * Builds lists, paths and views in a fixed order. initHeaderView must run before
     * groupHeaderView is configured and added, and the adapter is attached before any load fills
     * groups.
     */
    private void isReadyForPull() {
        groups = new ArrayList<MessageGroup>();
        messages = new ArrayList<NoticeItem>();
        pendingMessages = new ArrayList<NoticeItem>();
        readStates = new HashMap<String, Boolean>();
        context = getContext();
        inflater = LayoutInflater.from(context);
        userInfo = MiddlewareProxy.getUserInfo();
        // The directory path ends in a separator. Files inside it are named by msgType and by
        // "states".
        cacheDir = context.getCacheDir() + File.separator + CACHE_DIR_NAME + File.separator;
        handler2 = new Handler();
        initHeaderView();
        setOnRefreshListener(this);
        // The cast holds because createRefreshableView builds an ExpandableListView.
        this.listView = (ExpandableListView) getRefreshableView();
        this.adapter = new GroupedMessageAdapter();
        this.listView.setAdapter(adapter);
        this.listView.setIndicatorBounds(0, 0);
        this.listView.setClickable(true);
        this.listView.setGroupIndicator(null);
        this.listView.setOnChildClickListener(this);
        // Returning true consumes group taps, so groups cannot be collapsed and flat positions
        // keep matching messages.
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // 监听控件滚动事件
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible index seen last time; -1 forces an update on the first scroll
            // callback.
            int lastFirstVisible = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Both branches do the same thing. The header is refreshed whenever the first
                // visible row changes and skipped when it is unchanged.
                if (this.lastFirstVisible > firstVisibleItem) {
                    this.lastFirstVisible = firstVisibleItem;
                    // Shifted by one to match getGroupTitle, whose walk starts counting at -1.
                    updateHeaderText(firstVisibleItem - 1);
                } else if (this.lastFirstVisible == -1 || this.lastFirstVisible < firstVisibleItem) {
                    this.lastFirstVisible = firstVisibleItem;
                    updateHeaderText(firstVisibleItem - 1);
                }
            }
        });

        // Shown centred in refreshableViewHolder only when there are no groups.
        this.emptyView = (TextView) this.inflater.inflate(R.layout.view_messagecenternew_nomessage_tipview, null);
        this.emptyLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.emptyLayoutParams.gravity = Gravity.CENTER;

        this.groupHeaderView.setClickable(false);
        this.groupHeaderView.setSelected(false);
        this.groupHeaderView.setLongClickable(false);
        // Hidden until refreshGroupVisibility finds at least one group.
        this.groupHeaderView.setVisibility(View.INVISIBLE);

        this.emptyView.setText("没有消息，请切换其他栏目看看");

        // Added over the list so it serves as a sticky label for the day of the top rows.
        this.refreshableViewHolder.addView(groupHeaderView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Server base string followed by the query template; loadMessages fills in the
        // placeholders.
        requestUrlPrefix = ResourceUrlManager.getStringByIdStatic(R.string.messagecenter_interface) + URL_PREFIX;
        ZxLikeManager.getInstance();

    }

    /**
     * Passes a flat position to getGroupTitle. A position past the last row yields an empty
     * header.
     */
    private void updateHeaderText(int positin) {
        this.groupHeaderView.setText(getGroupTitle(positin));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AppLog.logError(TAG, "groupPosition##" + groupPosition + "##childPosition##" + childPosition);
        if (messages != null && messages.size() > 0) {
            // getFlatPosition turns group and child into an index into messages. This is valid
            // because groups are built from messages in order.
            NoticeItem item = messages.get(getFlatPosition(groupPosition, childPosition));
            // Logged before the item changes. childPosition becomes the 1-based rank of the item
            // within its day.
            recordMessageStat(item, childPosition);
            item.isRead = true;
            ClientHtmlJump.jumpByModel(item.info);
            // Saves the new state and redraws, so the title switches to the read colour.
            markAsRead(item);
            // May show the notification-setting prompt for reminder messages.
            isListAtTop();
            return true;
        }
        // Nothing is loaded, so the click is not consumed.
        return false;
    }

    private void recordMessageStat(NoticeItem item, int itemPosition) {
        if (item != null && item.info != null) {
            // Uses the id resolved from info.title, or "2804" when none is found.
            String code = ClientHtmlJump.getWebIdOrDefault(item.info.title, String.valueOf(2804));
            CbasJumpPageModel jumpPageModel = null;
            // Only the two known types are logged. For any other msgType, jumpPageModel stays null
            // and nothing is recorded.
            if (this.msgType == BMSGTYPE_ZYXX) {
                jumpPageModel = new CbasJumpPageModel(code, null, "qihuotong_c_" + item.title);
            } else if (this.msgType == BMSGTYPE_TXXX) {
                jumpPageModel = new CbasJumpPageModel(code, null, "tixing_" + item.title);
                if (!TextUtils.isEmpty(item.info.content)) {
                    jumpPageModel.setStockCode(item.info.content);
                }
            }
            if (jumpPageModel != null) {
                // Item times are in seconds, so toMillis converts them before formatting. For
                // example, the third item of a day gets the suffix ".3".
                String pos = HexinUtils.formatTimeFromMillis(toMillis(item.time)) + "." + (itemPosition + 1);
                BehaviorTracker.logRecord(pos, jumpPageModel);
            }
        }
    }

    /**
     * Counts entries into reminder messages and shows the notification-setting prompt on the third
     * counted entry, unless the prompt has been cancelled before. Starting from a stored count of
     * 0, the first counted click stores 1 and the next stores 2. Any later one shows the dialog
     * without counting further. Clearing the application flag at the end allows at most one count
     * until that flag becomes true again.
     */
    private void isListAtTop() {
        if (msgType == BMSGTYPE_TXXX && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && HexinApplication.getHxApplication().isCanRecordEnterMsgCenterNum()) {
            if (!SharedPrefs.getBoolean(getContext(), "sp_messagenotify_setting"//
                    , "sp_key_is_show_setting_notification", false)) {
                int enterNum = SharedPrefs.getInt(getContext(), "sp_enter_txxx_skim"//
                        , "sp_key_enter_txxx_num", 0);
                if (enterNum >= 2) { // 进入提醒消息的次数达到2次后，提示开启通知设置
                    isListAtBottom();
                } else {
                    enterNum++;
                    SharedPrefs.putInt(getContext(), "sp_enter_txxx_skim", "sp_key_enter_txxx_num",
                            enterNum);
                }
            }
            HexinApplication.getHxApplication().setCanRecordEnterMsgCenterNum(false);
        }
    }

    /**
     * The key uses the same time#id form that getChildView looks up.
     */
    private void markAsRead(NoticeItem item) {
        readStates.put(buildReadKey(item.title, item.time), true);
        // The whole map is written after the current callback returns, on handler2's thread.
        this.handler2.post(new Runnable() {

            @Override
            public void run() {
                saveReadStates(readStates);
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getLastRequstTime() {
        // lastUpdateTime marks the start of the latest request. Before any load it is 0 and
        // formats as the epoch in local time.
        return "更新于：" + dateTimeFormat.format(lastUpdateTime);
    }

    @Override
    public void pageQueueFocusPageChange(int origin, int destination, int direction) {
        // Any page focus change requests newer items, ignoring REQUEST_TIME_GAP.
        this.loadMessages(null);
    }

    @Override
    public void onForeground() {
        if (msgType == BMSGTYPE_TXXX) {
            MessageCenterManager.getInstance().resetLists();
        }
        UserInfoManager2 currentUser = MiddlewareProxy.getUserInfo();
        onPullMove();
        if (currentUser != null) {
            // Clears the new-push flag under the current user's name, or under "is_new_push" when
            // there is no user.
            SharedPrefs.putBoolean("push_setting.dat", currentUser.getUserName(), false);
        } else {
            SharedPrefs.putBoolean("push_setting.dat", "is_new_push", false);
        }
        // Reloads read flags from disk and replaces the in-memory map, so states older than the
        // seven-day window are dropped.
        readStates = readReadStates();
        long lastTime = this.lastUpdateTime;
        if (System.currentTimeMillis() - lastTime < REQUEST_TIME_GAP) {// 距上次请求不足5分钟则不重新请求
            // Ends any running pull indicator without loading.
            onRefreshComplete();
            if (this.pendingRefresh) {
                this.pendingRefresh = false;
            }
        } else {
            this.loadMessages(null);
        }
    }

    /**
     * Builds the notification-setting prompt. Both the OK button and a back-key cancel go through
     * onCancel, which stores the flag that stops isListAtTop from counting or prompting again.
     */
    private void isListAtBottom() {
        String title = getResources().getString(R.string.setting_notification_tip_title);
        String message = getResources().getString(R.string.setting_notification_tip_msg);
        String ok = getResources().getString(R.string.setting_notification_tip_ok);
        final Dialog promptDialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) message, ok);
        Button okBtn = (Button) promptDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (promptDialog != null) {
                    promptDialog.cancel();
                }
            }
        });
        if (promptDialog != null) {
            promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    SharedPrefs.putBoolean(getContext(), "sp_messagenotify_setting", "sp_key_is_show_setting_notification", true);
                    dialog.cancel();
                }
            });
            // Skipped when the host activity has finished; in that case the flag is not stored
            // either.
            if (!HexinUtils.isHexinActivityFinished()) {
                promptDialog.show();
            }
        }
    }

    /**
     * Sorts and regroups on every call, so cached and fresh items each land under the right day.
     */
    public void showNormal(boolean isDelayed) {
        Collections.sort(messages, timeComparator);
        groupMessagesByDate(messages);
        adapter.notifyDataSetChanged();
        this.refreshGroupVisibility();
    }

    /**
     * Removing emptyView first keeps it from being added twice, because addView throws for a view
     * that already has a parent.
     */
    private void refreshGroupVisibility() {
        if (groups != null && groups.size() > 0) {
            this.refreshableViewHolder.removeView(emptyView);
            this.groupHeaderView.setVisibility(View.VISIBLE);
            for (int i = 0; i < groups.size(); i++) {
                // Every group is expanded, because getFlatPosition and getGroupTitle count every
                // child as a visible row.
                this.listView.expandGroup(i);
            }
            // set the header content.
            updateHeaderText(this.listView.getFirstVisiblePosition() - 1);
        } else {
            this.refreshableViewHolder.removeView(emptyView);
            this.groupHeaderView.setVisibility(View.INVISIBLE);
            this.refreshableViewHolder.addView(emptyView, this.emptyLayoutParams);
            this.refreshableViewHolder.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onRemove() {
        // Detaches this view from theme change notifications when it is removed.
        ThemeManager.removeThemeChangeListener(this);
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {

    }

    public int OnNotifyProcess(String content) {
        return 0;
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Built as an ExpandableListView even though it is returned as a ListView; isReadyForPull
        // casts it back.
        ExpandableListView lv = new ExpandableListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    private void initHeaderView() {
        this.groupHeaderView = (TextView) inflater.inflate(R.layout.view_messagecenternew_list_group, null);
        this.groupHeaderView.setClickable(false);
        this.groupHeaderView.setSelected(false);
        this.groupHeaderView.setLongClickable(false);
    }

    /**
     * Starts one request in the given direction. On the first load it shows a cached page if the
     * cache belongs to the current user. It then computes the time bound from the current messages
     * and hands the request to LoadMessagesTask on the pool.
     */
    private void loadMessages(String direction) {
        ArrayList<NoticeItem> usableCache = null;
        if (this.isInitialLoad) {
            showLoadingMan();
            // Also sets userName from the cache file, which the checks just below use.
            ArrayList<NoticeItem> cachedMessages = readCachedMessages();
            // keep the cache only if it was saved for the current user
            if (userName == null) {
                // When the cache has no user name, it is kept only if userInfo exists and its name
                // is null. A null userInfo or a named user discards it.
                if ((userInfo == null || userInfo.getUserName() != null) && cachedMessages != null) {
                    // Clearing leaves usableCache null, so nothing is shown from the cache and the
                    // task gets no list to merge.
                    cachedMessages.clear();
                } else {
                    usableCache = cachedMessages;
                }
            } else if (userInfo != null && !userName.equals(userInfo.getUserName()) && cachedMessages != null) {
                cachedMessages.clear();
            } else {
                usableCache = cachedMessages;
            }

            this.groupHeaderView.setVisibility(View.INVISIBLE);
            if (usableCache != null && usableCache.size() > 0) {
                Collections.sort(usableCache, timeComparator);
                long time = usableCache.get(0).time;
                this.groups.clear();
                this.messages.clear();
                // The cached items become the visible list until the task posts its result.
                this.messages.addAll(usableCache);
                this.showNormal(false);
            }
        }
        if (direction == null) {
            direction = TYPE_NEW;
        }
        long time = 0;
        // Stamped now, before the request runs; this is the moment REQUEST_TIME_GAP measures from.
        this.lastUpdateTime = System.currentTimeMillis();

        // Compared by reference, so direction must be the TYPE_NEW or TYPE_OLD object itself. Any
        // other string leaves time at 0.
        if (direction == TYPE_NEW) {
            if (this.messages.size() > 0) {
                // messages is newest first, so index 0 gives the newest time in seconds. An empty
                // list leaves 0, which is sent as an empty time.
                time = this.messages.get(0).time;
            }
        } else if (direction == TYPE_OLD) {
            if (this.messages.size() > 0) {
                // The oldest loaded item bounds the older page. With nothing loaded, the current
                // time in seconds is used instead.
                time = this.messages.get(this.messages.size() - 1).time;
            } else {
                time = System.currentTimeMillis() / 1000;
            }
        }

        String name = "", rolename = "";
        if (userInfo != null) {
            name = userInfo.getUserName() == null ? "" : userInfo.getUserName().trim();
            rolename = userInfo.getTradeAccount() == null ? "" : userInfo.getTradeAccount().trim();
        }
        // The app id depends on ServerConfig.useTestServer, and a time of 0 becomes an empty
        // value.
        String requestParams = String.format(requestUrlPrefix, name, rolename, ServerConfig.useTestServer ? "269" : "194", msgType, direction,
                time == 0 ? "" : (time + ""));
        AppLog.logError("MessageCenterNew", "##url##" + requestParams);
        // isInitialLoad is passed as the append flag, and usableCache as the list to merge with
        // the result.
        ThreadPool.getExecutor().execute(
                new LoadMessagesTask(this.isInitialLoad, requestParams, direction, usableCache));
    }

    /**
     * Item times are epoch seconds; for example, 1000 becomes 1000000 ms.
     */
    private long toMillis(long time) {
        return time * 1000;
    }

    /**
     * Adds the sizes of all earlier groups to childPosition. For example, with groups of 3 and 2
     * items, group 1 child 1 gives 3 + 1 = 4.
     */
    private int getFlatPosition(int groupPosition, int childPosition) {
        int step = 0;
        for (int i = 0; i < groupPosition; i++) {
            if (groups.size() > 0) {
                step += groups.get(i).items.size();
            }
        }
        return step + childPosition;
    }

    /**
     * Orders items newest first by info.timestamp, which parseMessages sets to the item time, so
     * 200 sorts before 100. Every item needs a non-null info, and parseMessages only adds items
     * that have one.
     */
    Comparator<NoticeItem> timeComparator = new Comparator<NoticeItem>() {
        @Override
        public int compare(NoticeItem object1, NoticeItem object2) {
            return compareByTime(object1, object2);
        }

        public int compareByTime(NoticeItem object1, NoticeItem object2) {
            if (object1.info.timestamp < object2.info.timestamp) {
                return 1;
            } else if (object1.info.timestamp > object2.info.timestamp) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Walks rows as the list shows them with every group expanded: a header takes one slot, then
     * each child takes one. The count starts at -1, so with groups A (2 items) and B (1 item),
     * positions -1 to 1 give A and 2 to 3 give B. Callers pass the first visible row minus one, so
     * B's header row 3 maps to 2 and yields B. Past the end, the result is an empty string.
     */
    private String getGroupTitle(int flatPosition) {
        int position = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (position == flatPosition) {
                return groups.get(i).dateLabel;
            }
            position++;
            for (int j = 0; j < groups.get(i).items.size(); j++) {
                if (position == flatPosition) {
                    return groups.get(i).dateLabel;
                }
                position++;
            }
        }
        return "";
    }

    /**
     * Reads the whole cache file for this msgType. A missing or unreadable file leaves the content
     * empty, and parseMessages then returns null. Type 1 makes parseMessages take the user name
     * and the stored read flags from the file.
     */
    private ArrayList<NoticeItem> readCachedMessages() {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File cacheFile = new File(cacheDir + File.separator + msgType);
        String cacheContent = "";
        try {
            InputStream is = new FileInputStream(cacheFile);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            cacheContent = new String(buffer, "utf-8");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return parseMessages(cacheContent, 1);
    }

    /**
     * Splits the sorted list into runs of items that share one yyyy/MM/dd day, and each run
     * becomes a group in list order. An unsorted list could split one day into several groups. For
     * example, days D1, D1, D2 give D1 with 2 items and D2 with 1. An empty list leaves groups
     * empty.
     */
    private void groupMessagesByDate(ArrayList<NoticeItem> messages) {
        isDataReady = false;
        groups.clear();

        MessageGroup group = new MessageGroup();
        boolean isLast = false;
        for (int i = 0; i < messages.size(); i++) {
            isLast = false;
            NoticeItem item = messages.get(i);
            long time = item.time;
            Date date = new Date(toMillis(time));
            String key = buildReadKey(item.title, time);
            // A stored read state wins; the item's own flag only fills in keys not seen yet.
            if (!readStates.containsKey(key)) {
                readStates.put(key, item.isRead);
            }
            String dateString = dayFormat.format(date);
            if (group.dateLabel == null) {
                group.dateLabel = dateString;
                group.time = time;
                group.items = new ArrayList<NoticeItem>();
                if (i == messages.size() - 1) {
                    isLast = true;
                }
            } else if (group.dateLabel.equals(dateString)) {
                if (i == messages.size() - 1) {
                    isLast = true;
                }
            } else if (!group.dateLabel.equals(dateString)) {
                // A new day closes the current group before the next one starts.
                groups.add(group);
                group = new MessageGroup();
                group.dateLabel = dateString;
                group.time = time;
                group.items = new ArrayList<NoticeItem>();
                if (i == messages.size() - 1) {
                    isLast = true;
                }
            }
            group.items.add(item);
            // The group in progress is added only when the last item is reached.
            if (isLast) {
                groups.add(group);
            }
        }
        isDataReady = true;
    }

    private HashMap<String, Boolean> readReadStates() {
        HashMap<String, Boolean> readStates = new HashMap<String, Boolean>();
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File cacheFile = new File(cacheDir + File.separator + "states");
        String cacheContent = "";
        try {
            InputStream is = new FileInputStream(cacheFile);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            cacheContent = new String(buffer, "utf-8");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] states = cacheContent.split("@@");
        String key = "";
        for (int i = 0; i < states.length; i++) {
            key = states[i];
            if (key != null && !key.equalsIgnoreCase("")) {
                String[] keys = key.split("=");
                // The part before '#' is the time in seconds, as written by buildReadKey.
                long time = Long.parseLong(keys[0].split("#")[0]);
                if (toMillis(time) > getSevenDayTimeMillis()) {
                    readStates.put(keys[0], !keys[1].equalsIgnoreCase("false"));
                }
            }
        }
        return readStates;
    }

    /**
     * Rewrites the states file from the full map each time, so keys missing from the map disappear
     * from disk.
     */
    private void saveReadStates(HashMap<String, Boolean> readStates) {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File cacheFile = new File(cacheDir + File.separator + "states");
        String cacheContent = "";
        Iterator<String> keys = readStates.keySet().iterator();
        String key = null;
        while (keys.hasNext()) {
            key = keys.next();
            // Each entry is written as key=flag followed by @@.
            cacheContent += key + "=" + readStates.get(key) + "@@";
        }
        try {
            FileOutputStream fos = new FileOutputStream(cacheFile);
            fos.write(cacheContent.getBytes("utf-8"));
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The time comes first so that readReadStates can read it back as the text before '#'.
     */
    private String buildReadKey(String key, long time) {
        return time + "#" + key;
    }

    /**
     * One day of items. dateLabel is the yyyy/MM/dd text, time is the first (newest) item's time,
     * and items keep list order.
     */
    class MessageGroup {
        String dateLabel;
        long time;
        ArrayList<NoticeItem> items = null;
    }

    /**
     * Writes at most the first 20 items as JSON, overwriting the per-type file. It also stores the
     * first item's time in preferences under a key suffixed by msgType; callers sort messages
     * first, so that time is the newest. For example, 35 items give count 20 and items 0 to 19. An
     * empty or null list writes nothing.
     */
    private void cacheMessages(ArrayList<NoticeItem> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        String cacheContent = "";
        long time = messages.get(0).time;
        SharedPrefs.putLong(getContext(), "sp_messagecenter_time",//
                "sp_key_message_center_prefix_" + msgType, time);
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File cacheFile = new File(cacheDir + File.separator + msgType);

        JSONObject obj = new JSONObject();
        try {
            obj.put(USERNAME, userInfo == null ? "" : userInfo.getUserName());
            obj.put("count", messages.size() < 20 ? messages.size() : 20);
            JSONArray list = new JSONArray();
            JSONObject jobject = null;
            for (int i = 0; i < (messages.size() < 20 ? messages.size() : 20); i++) {
                jobject = new JSONObject();
                NoticeItem item = messages.get(i);
                jobject.put(ID, item.title);
                jobject.put(TITLE, item.text);
                jobject.put(TIME, item.time);
                jobject.put(ISREAD, item.isRead);
                MessageInfo message = item.info;
                JSONObject jObj = new JSONObject();
                // The nested M object stores the MessageInfo fields under these short keys.
                jObj.put("A", message.id);
                jObj.put("F", message.name);
                jObj.put("P", message.code);
                jObj.put("C", message.content);
                jObj.put("U", message.title);
                jObj.put("PN", message.url);
                jObj.put("CN", message.icon);
                jObj.put("T", message.category);
                jobject.put("M", jObj);
                list.put(jobject);
            }
            obj.put("list", list);
            cacheContent = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException leaves cacheContent empty, so an empty file is written in that case.
        try {
            FileOutputStream fos = new FileOutputStream(cacheFile);
            fos.write(cacheContent.getBytes("utf-8"));
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds items from the data array. Type 1 (cache) also sets userName and takes each stored
     * isread flag. Type 0 (server) leaves isRead false unless MessageCenterManager lists the id
     * under READED_PLIST. Items without a protocol object, or older than the seven-day cutoff, are
     * dropped. Empty input returns null, and a JSONException returns the items parsed before it.
     */
    private ArrayList<NoticeItem> parseMessages(String jsonString, int type) {
        AppLog.logError(TAG, "##jsonString##" + jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        ArrayList<NoticeItem> list = new ArrayList<NoticeItem>();
        try {
            JSONObject jObj = new JSONObject(jsonString);
            if (type == 1) {
                // getString throws when the key is missing, which ends parsing with an empty list.
                userName = jObj.getString(USERNAME);
            }
            JSONArray array = jObj.getJSONArray("data");
            JSONObject json;
            for (int i = 0; i < array.length(); i++) {
                json = array.getJSONObject(i);
                NoticeItem item = new NoticeItem();
                item.title = json.optString(ID);
                item.text = json.optString(TITLE);
                item.time = json.optLong(TIME);
                JSONObject protocolJson = json.optJSONObject(PROTOCOL);
                MessageInfo message = null;
                if (protocolJson != null) {
                    message = HexinUtils.parseJsonToModel(protocolJson);
                    message.extra3 = item.text;
                    // Copying the time here gives timeComparator the value it sorts on.
                    message.timestamp = item.time;
                }
                if (message != null) {
                    item.info = message;
                    if (type == 1) {
                        item.isRead = json.optBoolean(ISREAD);
                    }
                    if (!item.isRead) {
                        item.isRead = MessageCenterManager.getInstance().containsId(item.title, READED_PLIST);
                    }

                    if (toMillis(item.time) > getSevenDayTimeMillis()) {
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns local midnight six days before today: the current time minus six days minus the time
     * already passed today. At 15:30:00 it subtracts 6 days and 15.5 hours, so the window holds
     * today plus the six previous days.
     */
    private long getSevenDayTimeMillis() {
        long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        long extime = (long) 24 * 60 * 60 * 1000 * 6 + (hour * 60 * 60 * 1000) + (min * 60 * 1000) + (sec * 1000);
        return time - extime;
    }

    @Override
    public void onRefresh(int direction) {
        String dir = null;
        // Direction 2 is the bottom pull, which asks for older items; any other value asks for
        // newer ones.
        if (direction == 2) {
            dir = TYPE_OLD;
        } else {
            dir = TYPE_NEW;
        }
        this.loadMessages(dir);
    }

    /**
     * Reads groups directly, so it must be notified after every regroup.
     */
    class GroupedMessageAdapter extends BaseExpandableListAdapter {

        private GroupedMessageAdapter() {
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder = new ChildViewHolder();
            // Colours and child views are set only when a row is inflated. Recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_message_item, null);
                holder = new ChildViewHolder();
                int white_color = ThemeManager.getColor(MessageCenterNew.this.getContext(), R.color.textcolor_dark);
                int destext_color = ThemeManager.getColor(MessageCenterNew.this.getContext(), R.color.textcolor_hint);
                holder.sourceView = (TextView) convertView.findViewById(R.id.view_newsgroup_item_source);
                holder.sourceView.setTextColor(destext_color);
                holder.titleView = (TextView) convertView.findViewById(R.id.view_newsgroup_item_title);
                holder.titleView.setTextColor(white_color);
                holder.splitView = (TextView) convertView.findViewById(R.id.split);
                holder.splitView.setBackgroundColor(ThemeManager.getColor(context, R.color.dividerlinecolor));
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && msgType == BMSGTYPE_TXXX)
                    holder.titleView.setEllipsize(null);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            convertView.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
            // During a regroup the row is returned unbound instead of reading from a groups list
            // that is changing.
            if (!isDataReady) {
                return convertView;
            }
            NoticeItem item = groups.get(groupPosition).items.get(childPosition);
            int highlight_color;
            // Checked for null first because unboxing a missing Boolean would throw. A missing key
            // counts as unread.
            if (readStates.get(buildReadKey(item.title, item.time)) != null && readStates.get(buildReadKey(item.title, item.time))) {
                highlight_color = ThemeManager.getColor(getContext(), R.color.guijinshu_text_light_color);
            } else {
                int stock_color = ThemeManager.getColor(getContext(), R.color.textcolor_dark);
                highlight_color = stock_color;
            }
            holder.titleView.setTextColor(highlight_color);
            holder.titleView.setText(groups.get(groupPosition).items.get(childPosition).text);
            // Shows the item time as HH:mm, since the date already appears in the group header.
            holder.sourceView.setText(timeFormat.format(new Date(toMillis(groups.get(groupPosition).items.get(childPosition).time))));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView groupView = null;
            if (convertView == null) {
                groupView = (TextView) inflater.inflate(R.layout.view_messagecenternew_list_group, parent, false);
            } else {
                groupView = (TextView) convertView;
            }
            groupView.setText(groups.get(groupPosition).dateLabel);
            groupView.setBackgroundColor(getResources().getColor(R.color.color_white));
            groupView.setTextColor(ThemeManager.getColor(getContext(), R.color.textcolor_yellow_cd950f));
            // Group rows are made non-interactive, and taps on them are already consumed by the
            // group click listener.
            groupView.setClickable(false);
            groupView.setSelected(false);
            groupView.setLongClickable(false);
            return groupView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ChildViewHolder {
            TextView titleView;
            TextView sourceView;
            TextView splitView;
        }
    }

    /**
     * Runs one request off the UI thread and merges the result on handler2. isAppend holds the
     * isInitialLoad value at submission, and appendList holds the usable cache, if any.
     */
    class LoadMessagesTask implements Runnable {

        private boolean isAppend = false;
        private String requestParams = null;
        private String refreshType;
        ArrayList<NoticeItem> appendList = null;

        public LoadMessagesTask(boolean isAppend, String requestParams, String refreshType, ArrayList<NoticeItem> appendList) {
            this.requestParams = requestParams;
            this.refreshType = refreshType;
            this.isAppend = isAppend;
            this.appendList = appendList;
        }

        @Override
        public void run() {
            // An empty reply makes parseMessages return null, which leads to the nothing-returned
            // branch below.
            String jsonString = requestJson();
            final ArrayList<NoticeItem> list = parseMessages(jsonString, 0);
            AppLog.logError(TAG, "list size is null##" + (list == null));
            if (list != null && list.size() > 0) {
                AppLog.logError(TAG, "list size##" + list.size());
            }

            // On a first load with a usable cache, fewer than 20 fresh items are added after the
            // cached ones and then re-sorted. 20 or more fresh items replace the cache entirely.
            // isInitialLoad stays true when there was no usable cache, so the next load reads the
            // cache again.
            // handler2 was created in onFinishInflate, so the list update, the refresh end and the
            // redraw run on that thread, not on the pool thread.
            handler2.post(new Runnable() {

                @Override
                public void run() {
                    boolean needToRefresh = true;
                    // On an initial load with a cache, messages is rebuilt from the cache and this
                    // result only.
                    if (isAppend && appendList != null && appendList.size() > 0) {
                        messages.clear();
                        if (list != null && list.size() > 0) {
                            if (list.size() < 20) {
                                messages.addAll(appendList);
                                messages.addAll(list);
                            } else {
                                messages.addAll(list);
                            }
                        } else {
                            messages.addAll(appendList);
                        }
                        // Later loads then add to or replace the list instead of merging with the
                        // cache.
                        MessageCenterNew.this.isInitialLoad = false;
                    } else if (list != null && list.size() > 0) {
                        // if refresh direction is new, and list size is at least 20,
                        // then clear the list.
                        if (TYPE_NEW.equalsIgnoreCase(refreshType) && list.size() >= 20) {
                            // 20 or more newer items replace the list instead of being added to
                            // it.
                            messages.clear();
                        }
                        messages.addAll(list);
                    } else {// nothing returned
                        if (TYPE_OLD.equalsIgnoreCase(refreshType)) {
                            // An empty older page clears the base class's bottomCheckEnabled flag.
                            bottomCheckEnabled = false; // can not bottom refresh for this
                        }
                        needToRefresh = false; // can not refresh because nothing returned
                    }

                    // Sorting and caching are skipped when nothing arrived. The refresh indicator
                    // is still ended and the list redrawn in every case.
                    if (needToRefresh) {
                        Collections.sort(messages, timeComparator);
                        cacheMessages(messages);
                    }
                    onRefreshComplete();
                    showNormal(true);
                }

            });
        }

        private String requestJson() {
            // All whitespace is removed before the request; for example, a user name "a b" is sent
            // as "ab".
            String params = requestParams.trim().replaceAll("\\s+", "");
            return HexinUtils.requestJsonString(params);
        }
    }

}
