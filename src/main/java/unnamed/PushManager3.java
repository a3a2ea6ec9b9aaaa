/*
 * Takes incoming push messages from several delivery paths, filters and de-duplicates them, stores
 * them in a local message database, and shows each new one as an in-app popup or dialog, or as a
 * system notification. Entry points such as receivePushMessage, onHuaweiPushArrived and
 * onXiaomiPushArrived all pass through handlePushMessage and then dispatchPushMessage. When the
 * user taps a message, onNotificationClicked or doPushMessage loads the stored row by id and
 * routes to a page based on its action and JSON fields. All paths share one singleton whose
 * message store and push.properties settings are set up by initialize. Storage only works after
 * initialize has succeeded, so the entry points call it again in case the constructor's attempt
 * failed. A host context set by the UI decides whether a new message gets a popup or a
 * notification.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.android.service.push.TransactionBackReport;
import com.evtanix.android.service.push.TransactionBackReport.ReportData;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AndroidLogoActivity;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be used through getInstance so that every path shares one message store, config and set
 * of listeners; releaseInstance discards it.
 */
public class PushManager3 {

    /**
     * Fired by doPushMessage right after a stored message is marked read in the message center,
     * before any routing.
     */
    public interface PushHandledCallback {
        void onPushHandled();
    }

    /**
     * Fired by handlePushMessage only after a message passes the numeric-id check and the daily
     * limit, just before it is dispatched.
     */
    public interface PushReceiveListener {
        public void onReceivePush();
    }

    /**
     * Fired by handleLunjinPush after the stored counter for TY "4" messages has been incremented.
     */
    public interface LunjinPushListener{
        void onReceiveLunjinPush();
    }

    /**
     * One of these two ids is chosen by ServerConfig.useTestServer, both for client registration
     * and for filtering in matchesTypeId, so the two always agree.
     */
    public static final String typeIdRelease = "194";
    public static final String typeIdTest = "269";

    /**
     * Created lazily by getInstance and cleared by releaseInstance.
     */
    private static PushManager3 instance;
    /**
     * While non-null, new messages are shown in-app through showPushPopwindow; while null,
     * dispatchPushMessage may post a system notification instead.
     */
    private Context hostContext;
    /**
     * Only usable after initialize has opened it with a context; shutdown closes it.
     */
    private PushMessageDb messageStore = new PushMessageDb();
    /**
     * Stays null when push.properties could not be read, in which case getConfigLong returns its
     * default.
     */
    private Properties config;
    /**
     * True only after properties loaded and the store was opened; initialize will keep retrying
     * until then.
     */
    private boolean initialized;
    /**
     * Set by resumePush and cleared by pausePush; isPaused returns this value.
     */
    private boolean started;
    private Context appContext;
    private PushReceiveListener pushListener;
    private LunjinPushListener lunjinListener;
    private PushHandledCallback handledCallback;
    /**
     * Android vibration pattern in milliseconds: the first value is the delay before vibrating,
     * then on and off durations alternate.
     */
    private static final long[] vibratePattern = new long[]{50, 100, 50, 20, 200, 100, 50, 20};//震动模式


    /**
     * Synchronized so that concurrent first calls cannot create two instances with two store
     * connections.
     */
    public static synchronized PushManager3 getInstance() {
        if (instance == null) {
            instance = new PushManager3();
        }
        return instance;
    }

    /**
     * Initialization can fail here if push.properties is missing; the instance is still created
     * and later calls to initialize retry.
     */
    public PushManager3() {
        initialize(HexinApplication.getHxApplication());
        appContext = HexinApplication.getHxApplication();
    }

    /**
     * Returns true only when push.properties was opened and parsed; on IOException config is reset
     * to null. A failure while closing the stream is ignored and does not change the result.
     */
    private boolean loadProperties() {
        InputStream in = null;
        boolean result = false;
        try {
            in = HexinApplication.getHxApplication().getAssets().open("push.properties");
            config = new Properties();
            config.load(in);
            result = true;
        } catch (IOException e) {
            config = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }

        return result;
    }

    //注册push的client
    public void startPush() {
        // Repeated here because the constructor's attempt may have failed, leaving the store
        // unopened.
        initialize(HexinApplication.getHxApplication());
        if (isPushOpen()) {
            AppLog.logDebug("AM_PUSH", "startPush open");
            ClientInfo clientConfigration = new ClientInfo();
            // The receiver action, receiver class and user id are sent with the app id so incoming
            // broadcasts reach this app's receiver.
            clientConfigration.setAppId(ServerConfig.useTestServer ? typeIdTest : typeIdRelease);
            clientConfigration.setMessageReceiverAction(pushAction);
            clientConfigration.setMessageReceiverName(receiverClassName);
            clientConfigration.setPackageName(HexinApplication.getHxApplication().getPackageName());
            clientConfigration.setUid(MiddlewareProxy.getUserId());
            PushManager2.registerClient(HexinApplication.getHxApplication(), clientConfigration);
        }
    }

    //广播接收者类名
    public static String pushAction = "com.tonghuashun.stocktrade.gtjaqh.push.action";
    public static String receiverClassName = "com.evtanix.android.service.push.PushMessageReceiver";

    /**
     * Handles a message only when its app id matches, it has a body, no other push registration or
     * Xiaomi user id is stored, and its action is not 80. Notifications are allowed, and the
     * message is reported with page id "ths".
     */
    public void receivePushMessage(AppPushMessage pushModel) {
        AppLog.logDebug("AM_PUSH", "doReceivePushMessage:" + pushModel.toString());
        final AppPushMessage appInfo = pushModel;
        if (!matchesTypeId(pushModel)) {
            return;
        }
        if (appInfo.getAppMsg() != null && !PushStorage.hasPushRegistration(HexinApplication.getHxApplication()) && !PushStorage.hasXiaomiUserId(HexinApplication.getHxApplication()) && TextUtils.equals(String.valueOf(80), pushModel.getAction()) == false) {
            handlePushMessage(appInfo, true);
            reportPushBehavior(appInfo, "ths");
        }
    }

    /**
     * Reports only messages whose push id is all digits and that are not trade reports. Example:
     * push id "12345" is recorded as 12345 under event 5301. When no behavior instance is
     * available, the event is saved through PushBuryPointManager instead. Callers run this after
     * handlePushMessage, and if fillPushId has already replaced the id with a "ST2_TY_orderNumber"
     * form, the underscores fail the digit check and nothing is reported.
     */
    public void reportPushBehavior(AppPushMessage appInfo, String pageId) {
        if (appInfo != null && NumberUtils.isDigits(appInfo.getPushId()) && !isTradePush(appInfo.getAppMsg())) {
            UserBehaviorAnalysis userBehaviorAnalysis = MiddlewareProxy.getUserBehaviorInstance();
            if (userBehaviorAnalysis != null) {
                userBehaviorAnalysis.recordBehavior(
                        BehaviorTracker.buildReportParams(Long.valueOf(appInfo.getPushId()).longValue(),
                                pageId, "", 1),
                        5301,
                        UserBehaviorAnalysis.getSecondsSince2011());
            } else {
                PushBuryPointManager.BuryPointEvent bpEvent = new PushBuryPointManager.BuryPointEvent(
                        BehaviorTracker.buildReportParams(Long.valueOf(appInfo.getPushId()).longValue(),
                                pageId, "", 1),
                        5301, UserBehaviorAnalysis.getSecondsSince2011());
                PushBuryPointManager.getInstance().saveEvent(bpEvent);
            }
        }
    }

    /**
     * Treats a message as a trade report when its JSON TY value is one of the codes accepted by
     * ReportData.isHuibaoTypeCode. An empty body or invalid JSON counts as false.
     */
    private boolean isTradePush(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(message);
            String TYc = obj.optString("TY", null);
            return TransactionBackReport.ReportData.isHuibaoTypeCode(TYc);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    //判断推送的TY字段是否为2
    private boolean isPushTypeTwo(String message) {
        // Empty bodies and unparseable JSON both give false; only a TY value exactly equal to "2"
        // gives true.
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        boolean result = false;
        try {
            JSONObject obj = new JSONObject(message);
            String TYc = obj.optString("TY", null);
            result = TextUtils.equals(TYc, "2");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if (result) {
            return true;
        }
        return false;
    }

    private boolean matchesTypeId(AppPushMessage appInfo) {
        // The expected id follows the same test/release switch used in startPush.
        String currentId = ServerConfig.useTestServer ? typeIdTest : typeIdRelease;
        if (appInfo.getAppId().equals(currentId)) {
            return true;
        }
        return false;
    }


    public void setHandledCallback(PushHandledCallback handledCallback) {
        this.handledCallback = handledCallback;
    }

    public PushHandledCallback getHandledCallback() {
        return handledCallback;
    }

    public void setPushListener(PushReceiveListener listener) {
        this.pushListener = listener;
    }

    /**
     * 处理推送消息
     */
    private void handlePushMessage(AppPushMessage appInfo, boolean shouldShowNotification) {
        // Checks run in this order, and each failure drops the message silently: action 80, a
        // non-numeric push id, then the daily total limit.
        if (TextUtils.equals(String.valueOf(80), appInfo.getAction())) {
            return;
        }
        logPush("processPushMsg:" + appInfo.toString());
        // The limit comes from total_count in push.properties and defaults to 500. With 500
        // messages already stored today and the default limit, a new message is discarded before
        // anything is flagged.
        int totalCount = messageStore.getTodayMessageCount();
        if (!NumberUtils.isDigits(appInfo.getPushId())) {
            return;
        } else {
            if (totalCount >= getConfigLong("total_count", 500)) {
                // 超过消息上限,抛弃
                logPush("processSan:null:info=outCount,totalCount=" + totalCount);
                return;
            }
            // 标记有新消息
            recordPushSetting(true);
            if (pushListener != null) {
                pushListener.onReceivePush();
            }
            // Sets the message-center flag so the UI can show that unread messages exist.
            SharedPrefs.saveBoolean(
                    "sp_name_message_center_falg",
                    "sp_key_message_center_falg", true);
            dispatchPushMessage(appInfo, shouldShowNotification);
        }
    }

    //流金鹅消息监听
    public void setLunjinListener(LunjinPushListener listener){
        this.lunjinListener = listener;
    }
    //TY为2的推送，设置运行时数据的标识
    private void markPushReceived(AppPushMessage info) {
        // Null messages are ignored; only a TY value of "2" sets the runtime tab flag.
        if (info != null) {
            if (isPushTypeTwo(info.getAppMsg())) {
                RuntimeDataManager runtimeDataManager = MiddlewareProxy
                        .getmRuntimeDataManager();
                if (runtimeDataManager != null) {
                    runtimeDataManager.setTab(true);
                }
            }
        }
    }

    /**
     * 处理推送消息
     *
     * @param appInfo
     * @param shouldShowNotification 没有弹窗宿主时是否在通知栏显示
     */
    public void dispatchPushMessage(AppPushMessage appInfo, boolean shouldShowNotification) {
        // Runs before the duplicate check, so a repeated message still sets the tab flag and is
        // still logged.
        markPushReceived(appInfo);
        DebugLogChannel.getInstance().logPrefixed(appInfo == null ? "null" : appInfo.toString(), 0);
        String pushId;
        // 用ST2、TY和orderNumber字段拼成推送id
        fillPushId(appInfo);
        // Read after fillPushId because that call may have replaced the id with the composite
        // ST2_TY_orderNumber form.
        pushId = appInfo.getPushId();
        // Any existing row with this push id ends processing here, so a message delivered twice,
        // or by two channels, is stored and shown only once.
        int old = findPushIndex(pushId);
        if (-1 != old) {
            return;
        }
        // old is always -1 at this point, so this inserts the message; -1 from the store means the
        // insert failed, and nothing is shown.
        int id = insertMessageIfAbsent(appInfo, old);
        if (id == -1) {
            return;
        }
        boolean isShowPushPopwindow = false;
        // An in-app host takes priority over a notification. When there is no host and
        // notifications are off for this path, the message is only stored.
        if (hostContext != null) {
            logPush("processSan:null:ishowPushDialog:content:" + appInfo.getDesc() + " dbid:" + id + " pushId:" + pushId);
            showPushPopwindow(appInfo.getDesc(), id, pushId, appInfo.getAppMsg());
        } else if (shouldShowNotification) {
            logPush("processSan:null:info=showNotification");
            // isShowPushPopwindow stays false, so the notification uses the app name as its title.
            showNotification(appContext, appInfo.getDesc(), id, isShowPushPopwindow);
        }

        // Runs on every path that stored a new message, including the one where nothing was
        // displayed.
        handleLunjinPush(appInfo.getAppMsg());
    }

    private void fillPushId(AppPushMessage appInfo) {
        // Leaves the push id untouched when the body is empty, is not valid JSON, or
        // HexinUtils.isStringArrayValid rejects the three fields.
        String msg = appInfo.getAppMsg();
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(appInfo.getAppMsg());
            String uniqueid = obj.optString("ST2");
            String type = obj.optString("TY");
            String orderNumber = obj.optString("orderNumber");

            if (HexinUtils.isStringArrayValid(uniqueid, type, orderNumber)) {
                // For example, ST2 "A1", TY "3" and orderNumber "9" give the push id "A1_3_9".
                String pushid = uniqueid + "_" + type + "_" + orderNumber;
                appInfo.setPushId(pushid);
            }
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }
    }

    //解析流金鹅消息
    public void handleLunjinPush(String msg){
        // Counts received TY "4" messages in shared preferences; applyLunjinTitle decrements the
        // same counter when such a message is opened. Invalid JSON is printed and ignored.
        String tabId = "lunjin_push";
        try {
            JSONObject obj = new JSONObject(msg);
            String st = obj.optString("TY", null);
            if ("4".equals(st)) {
                int number = SharedPrefs.getInt("sp_name_save_lunjin_message_number",
                        "sp_key_lunjin_message_number", 0);
                number++;
                SharedPrefs.saveInt( "sp_name_save_lunjin_message_number",
                        "sp_key_lunjin_message_number", number);
                if (lunjinListener != null) {
                    lunjinListener.onReceiveLunjinPush();
                }
                BehaviorTracker.logPageToggle(tabId, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 弹窗
    private void showPushPopwindow(String pushContent, int id, String pushId, String tradedata) {
        // When the current Hexin activity is showing toujiao, the message stays stored but gets no
        // popup and no dialog.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            Activity a = uiManager.getCurrentActivity();
            if (a instanceof Hexin) {
                Hexin c = (Hexin) a;
                if (c.isShowingToujiao()) {
                    return;
                }
            }
        }

        String extraTip = "";

        ReportData logData = null;
        String pushType = null;
        String uniqueid = null;
        String f = "";

        // If parsing fails before ReportData is built, logData stays null and the plain dialog is
        // used with an empty extra tip.
        try {
            JSONObject obj = new JSONObject(tradedata);

            pushType = obj.optString("pushType", null);
            String TYc = obj.optString("TY", null);
            String ic = obj.optString("IC");
            String st = obj.optString("ST");
            String st2 = obj.optString("ST2");
            f = obj.optString("F");
            uniqueid = obj.optString("uniqueid");

            logData = new ReportData(TYc, id);
            logData.resultCode = ic;
            logData.tipText = st;
            logData.extraTipText = st2;
            logData.reportContent = pushContent;

            // Must run after the generic fields are copied, because it overwrites tipText,
            // resultCode and extraTipText for feedback messages.
            applyFeedbackData(pushType, logData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A structured report popup is used only when ReportData accepts the version; otherwise
        // the text is shown in the generic dialog with field F as its extra tip.
        if (logData != null && logData.isVersionSupported()) {
            String tabId = null;
            if (logData.isHuibaoType()) {
                tabId = "jiaoyi_huibao";
            }

            if (tabId != null) {
                BehaviorTracker.logPageToggle(tabId, false);
            }
            showPushPopup(logData);
        } else {
            extraTip = f;
            showPushDialog(pushContent, id, pushId, extraTip);//系统自带弹出
        }
    }

    /**
     * Only a pushType of "feedback" changes anything. The tip becomes a fixed resource string, the
     * result code becomes "1", and the extra tip becomes the current time, for example "14:05:09".
     */
    private void applyFeedbackData(String pushType, ReportData logData) {
        if (TextUtils.equals(pushType, "feedback")) {
            logData.setReportType(pushType);
            logData.tipText = HexinApplication
                    .getResString(R.string.advise_feedback_response);
            logData.resultCode = "1";
            logData.extraTipText = DateUtils2.formatMillis(
                    System.currentTimeMillis(), "HH:mm:ss");
        }
    }

    //通知栏通知
    private void showNotification(Context context, String content, int id, boolean isHexin) {
        if (AppLog.isRemoteOrLogEnabled()) {
            AppLog.logRemote("push", -1, -1, -1,
                    "AM_PUSH_processSan:null:info=showNotification,content=" + content + "id=" + id
                            + "notificationWindow=" + context);
        }

        // Empty content, a negative row id or a missing context posts nothing.
        if (content == null || content.length() == 0 || id < 0
                || context == null) {
            AppLog.logDebug("AM_PUSH", "PushService_showNotification:something wrong!,content=" + content + ",id=" + id + ",notificationWindow=" + context);
            return;
        } else {
            String title = HexinApplication.APP_NAME;
            if (isHexin) {
                title = context.getResources().getString(R.string.hxim_push_tip_title);
            }
            // The extras carry the database row id, so the Hexin activity opened by the tap can
            // load this exact message.
            Bundle bundle = new Bundle(2);
            bundle.putString("ACCESS", "PUSH");
            bundle.putInt("PUSH_ID", id);
            bundle.putBoolean("IS_HXIM_PUSH", isHexin);
            Intent myIntent = new Intent(context, Hexin.class);
            myIntent.putExtras(bundle);
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Activity.NOTIFICATION_SERVICE);
            /****************** 在 8.0 以上SDK 调用必须设置渠道  ******************/
            int positionId = id + 10000;
            ///生成渠道id和channelName
            String channelId = String.valueOf(positionId);
            final String channelName = HexinApplication.APP_NAME;
            // Both the channel id and the notification id are the row id plus 10000. For example,
            // row 7 uses channel "10007" and notification 10007, so each message gets its own
            // channel and does not replace another message's notification.
            Notification.Builder builder = new Notification.Builder(context);
            // From Android 8.0 a notification must name an existing channel. The channel is only
            // attached when the manager was obtained.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ///创建NotificationChannel对象实体
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                /// 关联渠道
                if (manager != null) {
                    manager.createNotificationChannel(mChannel);
                    ///设置渠道
                    builder.setChannelId(channelId);
                }
            }
            builder.setSmallIcon(R.drawable.push_small_icon);
            builder.setContentTitle(title);
            builder.setLargeIcon(BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.push_big_icon));

            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_LIGHTS);
            builder.setVibrate(vibratePattern);
            // The row id is the request code, so each message gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
            PendingIntent pedingIntent = PendingIntent
                    .getActivity(context, id, myIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pedingIntent);
            builder.setContentText(content);
            // WearableExtender exists only from API 20, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.extend(buildWearableExtender(context));
            }

            Notification notification;
            // Before API 16 the builder cannot use styles; newer versions use BigTextStyle so long
            // content can be expanded instead of cut to one line.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.getNotification();
            } else {
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
                bigTextStyle.bigText(content);
                notification = bigTextStyle.build();
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (AppLog.isRemoteOrLogEnabled()) {
                AppLog.logRemote("push", -1, -1, -1,
                        "AM_PUSH_processSan:null:info=showNotification,show");
            }
            // Errors from posting are printed and swallowed, so a failed notification does not
            // stop the rest of dispatchPushMessage.
            if (manager != null) {
                try {
                    manager.notify(positionId, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Decodes the large push icon and sets it as the background of the notification on wearables.
     */
    private Notification.WearableExtender buildWearableExtender(Context context) {
        Notification.WearableExtender soExtender = new Notification.WearableExtender();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = 480;
        options.outWidth = 480;
        Bitmap bitmap = BitmapFactory.decodeResource(context
                .getResources(), R.drawable.push_big_icon, options);
        soExtender.setBackground(bitmap);
        return soExtender;
    }

    /**
     * Shows the generic in-app dialog through the UI manager with the content and row id; without
     * a UI manager it only logs.
     */
    private void showPushDialog(String content, int id, String pushId, String extraTip) {
        logPush("showPushDialog:null:info=in app");
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.showPushDialog(content, id);
        } else {
            logPush("showPushDialog:null:info=in app,else,not show");
        }
    }

    /**
     * Shows the structured report popup through the UI manager; without a UI manager the report is
     * dropped after logging.
     */
    public void showPushPopup(ReportData logData){
        logPush("showPushPopuwindow:null:info=in app");
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.showPushReport(logData);
        } else {
            logPush("showPushPopuwindow:null:info=in app,else,not show");
        }
    }

    // 处理华为推送
    public void onHuaweiPushArrived(Context context, String msg) {
        // The message is built from raw JSON tagged with the current user id, and its app id is
        // resolved from that JSON. It then takes the same path as other deliveries, with
        // notifications allowed, and is reported with page id "hw". Unlike receivePushMessage, no
        // app id match is checked here.
        if (context == null || msg == null) {
            return;
        }
        if (!PushStorage.isXiaomiSupported(HexinApplication.getHxApplication())) {
            return;
        }
        PushMessage info = new PushMessage();
        info.setTag(MiddlewareProxy.getUserId());
        info.setRawJson(msg);
        info.resolveAppId();
        initialize(context);
        AppPushMessage appPushMessage = new AppPushMessage(info);
        handlePushMessage(appPushMessage, true);
        //华为推送进行上报
        reportPushBehavior(appPushMessage, "hw");
    }

    /**
     * New rows are stored as unread (0) with a sound flag of -1. The returned value is the row id,
     * or -1 when the id already existed or the insert failed.
     */
    private int insertMessageIfAbsent(AppPushMessage appInfo, int old) {
        int id;
        if (old == -1) {
            logPush("processSan:null:info=insertSANMessage_before");
            id = insertMessage(appInfo, 0, -1);
        } else {
            logPush("processSan:null:info=pushid is aready exist!");
            id = -1;
        }
        return id;
    }

    /**
     * Stores all message fields in one row and returns whatever row id the store reports.
     */
    public int insertMessage(AppPushMessage appInfo, int isRead, int isSoundFlag) {
        int id = messageStore.insertPushMessage(appInfo.getDesc(), appInfo.getAppId(),
                appInfo.getAppMsg(), appInfo.getAction(), appInfo.getPushId(), isRead, appInfo.getPushTitle(), appInfo.getTipType(), appInfo.getUid(), isSoundFlag);
        return id;
    }

    /**
     * An empty push id is treated as not found without querying the store, so such messages are
     * never de-duplicated.
     */
    private int findPushIndex(String pushId) {
        if (TextUtils.isEmpty(pushId)) {
            return -1;
        } else {
            return messageStore.getIdByPushId(pushId);
        }
    }


    /**
     * Opens a stored message by its row id. It loads the row, marks it read in the message center,
     * fires the handled callback and clears the matching Xiaomi notification. It then routes on
     * pushType, TY and action, and for the two handled actions records a read event through
     * showReadDialog.
     */
    public void doPushMessage(int pushId) {
        String dataStruct = "";
        String stockCode = "";
        String tabIdTradeWarn = "2205";
        String tabIdFeedBack = "2804";
        String pageid = "";
        EQBasicStockInfo obj = null;
        if (pushId < 0) {
            return;
        }
        AppPushMessage appInfo = getPushMessage(pushId);
        if (appInfo == null) {
            return;
        }
        AppLog.logDebug("AM_PUSH", "doPushMessage:" + appInfo.toString());
        logPush("doPushMessage:info=notifyId = " + appInfo.getNotifyId());
        // C, TY and pushType are all read from the stored JSON body through getJsonValue.
        stockCode = appInfo.getJsonValue("C", appInfo.getAppMsg()); // 提取股票代码
        String TYc = appInfo.getJsonValue("TY", appInfo.getAppMsg());
        String pushType = appInfo.getJsonValue("pushType", appInfo.getAppMsg());
        String realpushid = appInfo.getPushId();
        final int notifyId = appInfo.getNotifyId();
        // Marking read happens before any routing, so a message counts as read even when a later
        // check stops the routing.
        MessageCenterManager.getInstance().markReaded(realpushid);
        if (handledCallback != null) {
            handledCallback.onPushHandled();
        }
        // A notifyId of -1 means no matching Xiaomi notification exists to clear.
        if (notifyId != -1) {
            //清除小米官方推送的对应notifyId的通知
            MiPushClient.clearNotification(
                    HexinApplication.getHxApplication().getApplicationContext(),
                    notifyId
            );
        }
        String msgContent = appInfo.getAppMsg();
        String action = appInfo.getAction();
        // This check is what makes Integer.valueOf in the switch below parse a number and not
        // throw on text.
        if (!NumberUtils.isDigits(action)) {
            return;
        }
        // Feedback messages open the feedback record page and return, so they record no read
        // event.
        if (ReportData.isFeedbackCode(pushType)){
            showFeedbackRecord();
            return;
        }else if (ReportData.isType5(TYc) || ReportData.isType6Code(TYc)) {
            // TY values accepted by isType5 or isType6Code are marked read but open nothing.
            return;
        } else{
            // A trade report opens only when its tradeno equals the current account. If either
            // value is empty the check is skipped and routing continues.
            if (ReportData.isHuibaoTypeCode(TYc)) {
                String userid = MiddlewareProxy.getCurrentAccount();
                String tradeno = appInfo.getJsonValue("tradeno", appInfo.getAppMsg());
                if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(tradeno)) {
                    if (!tradeno.equals(userid)) {//非当前账号就不往下走了
                        return;
                    }
                }
            }
            // Only actions 70 and 60 are routed; any other numeric action returns without
            // recording a read event.
            switch (Integer.valueOf(action)) {
                case 70: {
                    pageid = tabIdFeedBack;
                    try {
                        obj = new EQBasicStockInfo("", stockCode);
                        // Tags the read event with the push id, for example "pushms_12345".
                        dataStruct = String.format("pushms_%s", appInfo.getPushId());
                        JSONObject json = new JSONObject(msgContent);
                        MessageInfo messageInfo = HexinUtils.parseJsonToModel(json);
                        // If the JSON cannot be mapped to a model, nothing opens and no read event
                        // is recorded.
                        if (messageInfo == null) {
                            return;
                        }
                        messageInfo.extra3 = appInfo.getPushTitle();


                        // 对时间的转换
                        try {
                            // A missing or non-numeric time is logged, and the model's own
                            // timestamp is kept.
                            long time = Long.parseLong(appInfo.getTime());
                            messageInfo.timestamp = time;
                        } catch (Exception e) {
                            AppLog.logError("AM_PUSH", "PushService_doPushMessage():time is invalid！！！！");
                        }


                        // On API 16 and above this resets a stored counter to 0 and applies the TY
                        // "4" title before the jump.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            int num = 0;
                            SharedPrefs.putInt(HexinApplication.getHxApplication()
                                            .getApplicationContext(),
                                    "sp_enter_txxx_skim",
                                    "sp_key_enter_txxx_num", num);
                            applyLunjinTitle(TYc, messageInfo);
                        }
                        // The page is opened from the model built above; the push is recorded
                        // after the jump.
                        ClientHtmlJump.jumpByModel(messageInfo);
                        UserBehaviorAnalysis userBehaviorAnalysis = MiddlewareProxy
                                .getUserBehaviorInstance();
                        if (userBehaviorAnalysis != null) {
                            if (AppLog.isRemoteOrLogEnabled()) {
                                AppLog.logRemote("push", -1, -1, -1, "AM_PUSH_doPushMessage:userBehaviorAnalysis:info=type M");
                            }
                            userBehaviorAnalysis.recordPush(realpushid, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 60: {
                    pageid = tabIdTradeWarn;
                    String stockName = MiddlewareProxy.getStockName(stockCode);
                    // Without a known stock name this action opens nothing and records no read
                    // event.
                    if (stockName == null) {
                        return;
                    }
                    obj = new EQBasicStockInfo(stockName, stockCode);
                    // Sets the row flag to 1 in the store before opening frame 2351 with a pending
                    // action that carries the stock.
                    markRead(pushId);

                    GotoUnknownFrameAction openAction = new GotoUnknownFrameAction(
                            1, 2351, (byte) 1, null);
                    PendingAction pAction = new PendingAction(1,
                            obj);
                    pAction.prepare();
                    openAction.setPendingAction(pAction);

                    MiddlewareProxy.executorAction(openAction);
                    UserBehaviorAnalysis userBehaviorAnalysis = MiddlewareProxy
                            .getUserBehaviorInstance();
                    if (userBehaviorAnalysis != null) {
                        userBehaviorAnalysis.recordPush(realpushid, 1);
                    }
                    break;
                }
                default:
                    return;
            }
        }
        // Reached only from the two handled actions, with pageid, obj and dataStruct filled in by
        // the chosen case.
        showReadDialog(String.valueOf(pageid), obj, appInfo, dataStruct);
    }

    /**
     * Opens a browser entity with the feedback record URL inside frame 2804, the same value as
     * tabIdFeedBack in doPushMessage, and asks for a refresh.
     */
    private void showFeedbackRecord() {
        final String feedbackNameText = HexinApplication.getResString(R.string.feedback_record);
        final String feedbackRecordUrl = HelpUrls.getFeedbackUrl();
        PendingAction goodbyeAction = new PendingAction(19, BrowserEntity.create(feedbackNameText, feedbackRecordUrl, "no"));
        final StockAction stockAction = new StockAction(1, 2804);
        stockAction.setPendingAction(goodbyeAction);
        stockAction.setNeedRefresh(true);
        MiddlewareProxy.executorAction(stockAction);
    }

    /**
     * Records nothing for trade reports. The dialog id is the current page name plus "_" before
     * the push read key; for example, page "hq" and push id "12345" give
     * "hq_dialog.push.read.12345".
     */
    private void showReadDialog(String pageid, EQBasicStockInfo obj, AppPushMessage appInfo, String dataStruct) {
        if (appInfo != null && !isTradePush(appInfo.getAppMsg())) {
            String pname = BehaviorTracker.getCurrentPageName();
            if (TextUtils.isEmpty(pname)) {
                pname = "";
            } else {
                pname += "_";
            }
            String dialogid = pname + String.format("dialog.push.read.%s", appInfo.getPushId());
            // With no page id only a plain action is logged; otherwise the event carries the page
            // id, dataStruct and, when present, the stock code.
            if (TextUtils.isEmpty(pageid)) {
                BehaviorTracker.logStockAction(1, dialogid, null, false);
            } else {
                CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel(pageid, null, dataStruct);
                if (obj != null) {
                    cbasJumpPageModel.setStockCode(obj.getCode());
                }
                BehaviorTracker.logRecordEvent(1, dialogid, cbasJumpPageModel, false);
            }
        }
    }

    /**
     * Undoes the increment made by handleLunjinPush for TY "4" messages, logs the open, and
     * replaces the model's title with a resource string.
     */
    public void applyLunjinTitle(String pushType, MessageInfo messageInfo) {
        //处理 点击了流金鹅消息
        String tabId = "lunjin_push.dakai";
        if ("4".equals(pushType)) {
            int number = SharedPrefs.getInt("sp_name_save_lunjin_message_number", "sp_key_lunjin_message_number", 0);
            number--;
            SharedPrefs.saveInt("sp_name_save_lunjin_message_number", "sp_key_lunjin_message_number", number);
            BehaviorTracker.logPageToggle(tabId, false);
            messageInfo.extra3 = appContext.getResources().getString(R.string.lgt_reply_message_title);
        }
    }

    /**
     * Only positive ids are looked up, and only a row id above 0 is used. The stored message is
     * converted back to a PushMessage and sent as feedback through PushManager2.
     */
    public void openPushById(long pushId){
        if(pushId > 0){
            String realpushid = String.valueOf(pushId);
            int msgid = findPushIndex(realpushid);
            if(msgid > 0){
                AppPushMessage appInfo = getPushMessage(msgid);
                if(appInfo != null){
                    PushMessage message = appInfo.toPushMessage();
                    if(message != null){
                        PushManager2.reportMessageFeedback(HexinApplication.getHxApplication(), message);
                    }
                }
            }
        }
    }

    /**
     * Returns whatever the store holds for the row id; callers treat null as not found.
     */
    public AppPushMessage getPushMessage(int msgid) {
        return messageStore.getMessage(msgid);
    }

    /**
     * Sets the row's flag in the store to 1.
     */
    public void markRead(int msgId) {
        messageStore.updateFlag(msgId, 1);
    }

    public void onNotificationClicked(AppPushMessage appInfo, Context context) {
        {
            logPush("dealPushNotificationCliked:null:info=enter");
            // Handles clicks only when push is supported or a Xiaomi user id is stored, and only
            // for messages that have a body.
            if (!PushStorage.isPushSupported(HexinApplication.getHxApplication()) && !PushStorage.hasXiaomiUserId(HexinApplication.getHxApplication())) {
                return;
            }
            if (appInfo == null || appInfo.getAppMsg() == null) {
                return;
            }
            int id = 0;
            // Action 80 messages skip storage and open with row id 0. All other messages must have
            // a stored row, inserted here when missing, and a push id of "0" is rejected.
            boolean isHexinPush = TextUtils.equals(String.valueOf(80), appInfo.getAction());
            if (!isHexinPush) {
                initialize(context);
                if ("0".equals(appInfo.getPushId())) {
                    logPush("dealPushNotificationCliked:null:info=message push id invalid! pushId = " + appInfo.getPushId());
                    return;
                }
                recordPushSetting(true);
                String pushId = appInfo.getPushId();
                int old = findPushIndex(pushId);
                id = old;
                if (old == -1) {
                    id = insertMessageIfAbsent(appInfo, old);
                }

                if (id == -1) {
                    return;
                }
            }

            if (context != null) {
                logPush("dealPushNotificationCliked:null:info=new activity");
                final Bundle bundle = new Bundle(2);
                bundle.putString("ACCESS", "PUSH");
                bundle.putInt("PUSH_ID", id);
                bundle.putBoolean("IS_HXIM_PUSH", isHexinPush);
                Intent myIntent = new Intent(context, AndroidLogoActivity.class);
                myIntent.putExtras(bundle);
                // NEW_TASK is required because the context may not be an Activity, for example a
                // broadcast receiver.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }
            logPush("dealPushNotificationCliked:null:info=out");
        }
    }

    // 处理小米推送
    public void onXiaomiPushArrived(AppPushMessage appPushMessage, Context context) {
        AppLog.logVerbose("PUSH_TAG", "processXiaomiPushArrived:" + appPushMessage.toString());
        // Runs only when push is supported. Notifications are off on this path, so without a host
        // context the message is only stored; doPushMessage later clears the matching MiPushClient
        // notification by its notifyId.
        if (context == null || appPushMessage == null) {
            return;
        }

        if (!PushStorage.isPushSupported(HexinApplication.getHxApplication())) {
            return;
        }

        boolean shouldShowNotification = false;
        handlePushMessage(appPushMessage, shouldShowNotification);
        reportPushBehavior(appPushMessage, "mi");
    }

    private void recordPushSetting(boolean isNewPush) {
        // The new-push flag is stored under the current user name when user info is available,
        // otherwise under the fixed key "is_new_push".
        String key = "is_new_push";
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        if (null != userInfoManager) {
            key = userInfoManager.getUserName();
        }
        SharedPrefs.saveBoolean("push_setting.dat",
                key,
                isNewPush);
    }

    /**
     * A missing or non-numeric property makes Integer.parseInt throw NumberFormatException, which
     * returns def. For example, with total_count=300 in push.properties this returns 300, and when
     * the property is absent it returns 500 for handlePushMessage.
     */
    public long getConfigLong(String name, long def) {
        long r = def;
        if (config != null) {
            String value = config.getProperty(name);
            try {
                r = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                r = def;
            }
        }

        return r;
    }

    private void logPush(String message) {
        AppLog.logVerbose("push", "AM_PUSH " + message);
    }

    public Context getHostContext() {
        return hostContext;
    }

    /**
     * The UI sets this to receive in-app popups and must clear it when it goes away, or popups
     * would keep targeting that context.
     */
    public void setHostContext(Context hostContext) {
        this.hostContext = hostContext;
    }

    public void clearHostContext() {
        this.hostContext = null;
    }

    public boolean isPushOpen() {
        // Push counts as open unless the user has stored false under open_push.
        return SharedPrefs.getBoolean("push_setting.dat", "open_push", true);

    }

    /**
     * Does its work only once it succeeds. If push.properties fails to load, the store is not
     * opened and the flag stays false, so the next call retries. updateDayRange runs after open so
     * the daily count covers the current day.
     */
    private void initialize(Context context) {
        if (!initialized) {
            logPush("processXiaomiPushClicked:null:info=initialize");
            if (!loadProperties()) {
                return;
            }
            messageStore.open(context);
            messageStore.updateDayRange();
            initialized = true;
        }
    }

    /**
     * Needs an earlier successful initialize; re-registers the client and marks the manager as
     * started.
     */
    public boolean resumePush() {
        if (initialized && isPushOpen()) {
            startPush();

            started = true;
            return true;
        }

        return false;
    }

    /**
     * Only clears the started flag; the store and listeners are left in place.
     */
    public boolean pausePush() {
        if (!initialized) {
            return false;
        }

        started = false;
        return true;
    }

    public boolean isPaused() {
        return started;
    }

    /**
     * The next getInstance builds a fresh instance, which runs initialize again and reopens the
     * store.
     */
    public static void releaseInstance() {
        if (null != instance) {
            instance.shutdown();
            instance = null;
        }
    }

    /**
     * Clears initialized before closing the store, so a later initialize reopens it.
     */
    private void shutdown() {
        if (!initialized) {
            return;
        }

        initialized = false;

        if (null != messageStore) {
            messageStore.close();
        }
    }

}
