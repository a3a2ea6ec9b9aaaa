/*
 * Static facade that keeps application-wide managers in static fields and forwards calls to them
 * or to the running CommunicationService, mostly falling back to null, -1, 0, false or "" when the
 * target is absent. init fills the fields and destroy clears most of them, so nearly every method
 * depends on init having run first. The self-stock methods cap the list at 600 and also write the
 * added codes and names as dot-joined text into the runtime data manager. Stock info flows from
 * the in-memory cache into the database through mergeStockInfoToDB. Page actions go through
 * executorAction, which moves them onto the main thread. setUIManager releases at most one
 * deferred action left by executorLandToPortraintAction.
 */
package com.evtanix.middleware;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.FontSettingLayout;
import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.component.stocksearch.SearchHistoryStockInfo;
import com.evtanix.android.futures.sp.SpSIDConfig;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.JumpFromOtherAppReceiver;
import com.evtanix.plat.android.LandscapeActivity;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IpAddressUtils;
import unnamed.UserBehaviorAnalysis;
import unnamed.RuntimeModeUtil;
import unnamed.ShareManager;
import unnamed.ShareBehaviorKeys;
import unnamed.SharePopWindowFactory;
import unnamed.ThirdUserInfo;
import unnamed.AppState;
import unnamed.NumberUtils;
import unnamed.UserInfoManager;
import unnamed.UpdateManager;
import unnamed.ResourceUrlManager;
import unnamed.DataRequester;
import unnamed.Page;
import unnamed.PageFactoryBase;
import unnamed.UiManager;
import unnamed.TradeUiManager;
import unnamed.TabUIManager;
import unnamed.BaseTabPage;
import unnamed.OnAppExitListener;
import unnamed.ToastUtils;
import unnamed.KeyboardInputHelper;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;
import unnamed.DialogFactory;
import unnamed.TradeLogManager;
import unnamed.AppState;
import unnamed.ManagerRegistry;
import unnamed.BaseScene;
import unnamed.FrameIdGroupManager;
import unnamed.ScreenOrientationManager;
import unnamed.AbstractPageBase;
import unnamed.FunctionPropertiesLoader;
import unnamed.PageJumpManager;
import unnamed.RuntimeDataManager;
import unnamed.UserInfoManager2;
import unnamed.UiActionHelper;
import unnamed.PageTransitionEvent;
import unnamed.PageAction;
import unnamed.StartActivityAction;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.GotoUnknownFrameAction;
import unnamed.ActionParam;
import unnamed.CurveSeries;
import unnamed.MenuNode;
import unnamed.NodeManager;
import unnamed.ActivityContext;
import unnamed.ServerEntry;
import unnamed.TimeSpan;
import unnamed.ThreadUtils;
import unnamed.ClientInstanceRegistry;
import unnamed.OnStateChangedListener;
import unnamed.MobileDataCache;
import unnamed.StockNameCache;
import unnamed.SubscribeManager;
import unnamed.StockDatabaseService;
import unnamed.SelfStockListener;
import unnamed.SelfStockManager;
import unnamed.UserStateListener;
import unnamed.AMConnectionManager;
import unnamed.AuthClientTask;
import unnamed.AuthListener2;
import unnamed.ConnectionManager;
import unnamed.ConnectionCallback;
import unnamed.HardwareConfigManager;
import unnamed.ActivityEventListener;
import unnamed.ThirdLoginManager;
import unnamed.ListUtils;
import unnamed.MacAddressUtils;
import unnamed.ThreadPool;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.ByteCipher;
import unnamed.CodeComparator;
import unnamed.SharedPrefs;
import unnamed.JumpParam;

/**
 * 各组件功能接口入口
 */
public class MiddlewareProxy {
    /**
     * The class has only static members, so the private constructor blocks instantiation.
     */
    private MiddlewareProxy() {
    }

    /**
     * These key names build the query string in getFeedbackInfo, the map in getFeedbackMapInfo and
     * the JSON object in getAppInfo; renaming one changes what the receiving side sees.
     */
    private static final String APPNAME = "appname";
    private static final String OSVERSION = "osversion";
    private static final String DEVICE = "device";
    private static final String NET = "net";
    private static final String TYPE = "type";
    private static final String MODEL = "model";
    private static final String SDKN = "sdkn";
    private static final String APP_VERSION = "appver";
    private static final String INNER_VERSION = "innerver";
    private static final String DEVICE_ID = "deviceid";
    /**
     * getFeedbackInfo joins key and value with "=" and separates pairs with "&". Values are
     * appended raw, without URL encoding.
     */
    private static final String SIGN_EQAL = "=";
    private static final String SIGN_AND = "&";
    private static final String USERNAME = "username";
    private static final String USERID = "userid";
    /**
     * getFeedbackMapInfo passes this charset name to URLDecoder when it decodes the user name.
     */
    private static final String ENCODE_TYPE_GBK = "GBK";
    /**
     * getDisplayedInvalidData returns this text. mergeStockInfoToDB rejects the same literal "--"
     * as a stock name, so a placeholder name never overwrites a real one.
     */
    private static final String INVALID_DATA = "--";

    private static final String SOURCEID = "sourceid";

    private static final String SPLIT_TEXT = ";";
    private static final String PLATFORM = "platform";
    /**
     * Both public market ids, 177 and 178, are among the ids that isHKMarket accepts.
     */
    public static final String HK_MARKET_ID_M = "177";

    public static final String HK_MARKET_ID_C = "178";
    /**
     * mac 地址
     */
    private static final String MAC = "mac";
    /**
     * IMEI
     */
    private static final String IMEI = "imei";
    /**
     * IMSI
     */
    private static final String IMSI = "imsi";

    private static final String FOR = "for";

    private static final String POSTSCANID = "postscanid";
    private static final String SDK_NUM = "sdknum";
    private static final String INTERNALVERSION = "internalVersion";
    private static final String SERVER_ADDRESS = "serverAddr";

    /**
     * Log tag for the AppLog calls in this class.
     */
    private static final String TAG = "MiddlewareProxy";

    /**
     * Hardware-info string built lazily by getHdInfo and reset by clearHdInfo; null or empty means
     * it must be rebuilt.
     */
    private static String hdInfo;
    private static final int REGEX_LENGTH = 0;
    /**
     * These constants are indexes into PALETTE for getPaletteColor. For example getPaletteColorRed
     * passes 7 and gets the eighth entry of the 16-entry table.
     */
    public static final int CLR_00FFFFF = 3;
    public static final int CLR_A80000 = 7;
    public static final int CLR_00FF00 = 2;
    public static final int CLR_FFFFFF = 15;

    /**
     * 状态栏半透明标志
     */
    public static final int FLAG_STATUS_TRANSLUCENT = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

    /**
     * Stores the shared components used by every static method here. It also builds the mobile
     * data cache from the config and creates the HardwareConfigManager eagerly through the application
     * context.
     */
    public static void init(ByteCipher config, NodeManager nodeManager, UiManager uiManager,
                            CodeComparator comparator, FrameIdGroupManager frameGroupManager, AbstractPageBase uiController,
                            ScreenOrientationManager screenManager, RuntimeDataManager runtimeDataManager, UpdateManager updateManager,
                            PageJumpManager pageJumpManager, StockDatabaseService database, PageFactoryBase uiControllerFactory,
                            SelfStockManager selfStockManager, FunctionPropertiesLoader functionPropertiesLoader,
                            StockNameCache listCacheManager) {
        // Each reference is assigned before getHangqingConfigManager runs at the end, so
        // everything that method might read through this class is already in place.
        mConfigManager = config;
        mNodeManager = nodeManager;
        mUiManager = uiManager;
        mScreenManager = screenManager;
        mRuntimeDataManager = runtimeDataManager;
        mPageJumpManager = pageJumpManager;
        mDatabaseService = database;
        mUiControllerFactory = uiControllerFactory;
        // A new MobileDataCache is built on every init and replaces any earlier one. destroy does
        // not reset this field.
        mMobileDataCache = new MobileDataCache(config);

        mSelfStockManager = selfStockManager;
        mFunctionManager = functionPropertiesLoader;
        mStockListCacheManager = listCacheManager;
        // The return value is discarded; the call only makes sure the manager exists. Because
        // destroy nulls it, calling init again after destroy creates a new one.
        getHangqingConfigManager();
    }

    /**
     * The new manager is stored before the listener runs. A listener that reads getUiManager, or
     * runs an action through executorAction, therefore sees the new manager. The listener set by
     * executorLandToPortraintAction clears itself after its first call, so it fires for one swap
     * only.
     */
    public static void setUIManager(UiManager uiManager) {
        UiManager uiOld = mUiManager;
        mUiManager = uiManager;
        if (sUIManagerChangeListener != null) {
            sUIManagerChangeListener.onChanged(uiOld, uiManager);
        }
    }

    /**
     * Clears the references so later calls take their null branches. The screen manager is
     * unregistered and the stock-name cache emptied before they are dropped. mUiControllerFactory,
     * mFunctionManager, mMobileDataCache, the listener list and hdInfo keep their values.
     * mUserInfoManager is recreated on demand by getUserInfoManager.
     */
    public static void destroy() {
        mConfigManager = null;
        mNodeManager = null;
        mUiManager = null;
        if (mScreenManager != null) {
            mScreenManager.unregister();
            mScreenManager = null;
        }
        mRuntimeDataManager = null;
        mPageJumpManager = null;
        mDatabaseService = null;
        mSelfStockManager = null;
        if (mStockListCacheManager != null) {
            mStockListCacheManager.clear();
        }
        mStockListCacheManager = null;
        mHangqingConfigManager = null;
        mUserInfoManager = null;
    }

    /**
     * Does nothing when no CommunicationService is running or it has no behaviour manager.
     * Otherwise the periodic upload is stopped before one final upload is started.
     */
    public static void exitCbas() {
        // 处理CBAS数据上传
        UserBehaviorAnalysis ds = getUserBehaviorInstance();
        if (ds != null) {
            ds.setPeriod(0); // 停掉定时器
            ds.startUpload(); // 启动最后一次上传动作
        }
    }

    /**
     * Lazily creates the manager with the application object as its context and caches it until
     * destroy. Both init and the device-info getters below go through here.
     */
    public static HardwareConfigManager getHangqingConfigManager() {
        if (mHangqingConfigManager == null) {
            mHangqingConfigManager = new HardwareConfigManager(HexinApplication.getHxApplication());
        }
        return mHangqingConfigManager;
    }

    /**
     * Read states of news items. insertNewsReaded stores NEWS_READED, and getNewsState returns
     * NEWS_INVALID when there is no database service.
     */
    public static final int NEWS_INVALID = 0;
    public static final int NEWS_UNREAD = 1;
    public static final int NEWS_READED = 2;

    /**
     * init sets this and each following manager reference, and destroy nulls most of them. Methods
     * in this class test each one for null before use instead of assuming init ran.
     */
    private static ByteCipher mConfigManager;

    private static NodeManager mNodeManager;

    private static UiManager mUiManager;
    private static PageFactoryBase mUiControllerFactory;

    private static ScreenOrientationManager mScreenManager;

    private static RuntimeDataManager mRuntimeDataManager;

    private static PageJumpManager mPageJumpManager;

    private static StockDatabaseService mDatabaseService;

    /**
     * Handed out unchanged by getMobileDataCache; it is null only before the first init.
     */
    private static MobileDataCache mMobileDataCache;

    /**
     * init does not set this; getUserInfoManager creates it on first use and destroy drops it.
     */
    private static UserInfoManager mUserInfoManager;

    private static SelfStockManager mSelfStockManager;

    private static FunctionPropertiesLoader mFunctionManager;

    private static StockNameCache mStockListCacheManager;

    /**
     * Created by getHangqingConfigManager, never by direct assignment elsewhere in this class.
     */
    private static HardwareConfigManager mHangqingConfigManager;

    private static String mCollectInfo;
    /**
     * Read by getDelayWaitFirstpageNodecreate to scale the wait before the first page is created.
     */
    private static long periodForInitRes; // 初始化资源的耗费时间

    /**
     * Lazily creates and caches a UserInfoManager. This is separate from getUserInfo, which
     * returns the UserInfoManager2 held by CommunicationService.
     */
    public static UserInfoManager getUserInfoManager() {
        if (mUserInfoManager == null) {
            mUserInfoManager = new UserInfoManager();
        }
        return mUserInfoManager;
    }

    /**
     * 切换到指定的服务器
     */
    public static void connectSwitchServer(ServerEntry entry) {
        // Silently does nothing when either the service or its connection manager is missing, so
        // callers get no signal that no reconnect happened.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            ConnectionManager cmm = comm.getConnectionManager();
            if (cmm != null) {
                cmm.reConnectServer(entry);
            }
        }
    }

    /**
     * 指定地址跳
     */
    public static void connectIndicatedServer(int type) {
        // The type is recorded only when a reconnect will actually be attempted.
        // getUserSelectedServerType therefore keeps its old value when there is no service or
        // connection manager.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            ConnectionManager cmm = comm.getConnectionManager();
            if (cmm != null) {
                // Recorded before reconnecting, so code that reads getUserSelectedServerType
                // during the reconnect already sees the new choice.
                recordUserSelectedServerType(type);
                cmm.reConnectIndicatedServer(type, true, true);
            }
        }
    }

    /**
     * -1 until recordUserSelectedServerType is first called.
     */
    private static int serverType = -1;

    public static void recordUserSelectedServerType(int value) {
        serverType = value;
    }

    public static int getUserSelectedServerType() {
        return serverType;
    }

    /**
     * 移除请求结构
     */
    public static void removeRequestStruct(int netAction, int instanceId, int requestId) {
        // unSubscribe uses this to drop the buffered request for an instance id before
        // unsubscribing it.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.removeSentRequest(netAction, instanceId, requestId);
        }
    }

    /**
     * 仅清除临时发包
     */
    public static void justClearTempRequestForRealdata() {
        // Forwards to clearBufferedRequests; a no-op when the service is not running.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.clearBufferedRequests();
        }
    }

    /**
     * 清除临时request list
     */
    public static void justClearTempRequestListForRealdata() {
        // Forwards to clearPendingIds; a no-op when the service is not running.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.clearPendingIds();
        }
    }

    /**
     * 将请求添加到缓冲区
     */
    public static void justAddRequestToBufferForRealdata(int netAction, int instanceId, int requestId,
                                                         String tmpreq) {
        // Forwards to addUniqueRequest. subscribeRequestToBuff goes through this wrapper, while
        // the TempBuffer variant below calls addRequestToBuffer instead.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.addUniqueRequest(netAction, instanceId, requestId, tmpreq);
        }
    }

    /**
     * 将请求添加到临时缓冲区
     */
    public static void justAddRequestToTempBufferForRealdata(int netAction, int instanceId, int requestId,
                                                             String tmpreq) {
        // Forwards to addRequestToBuffer with the same four values.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.addRequestToBuffer(netAction, instanceId, requestId, tmpreq);
        }
    }

    /**
     * 能否发送
     *
     * @param state
     */
    public static void requestFlush(boolean state) {
        // Passes the flag to sendUnsentRequests; a no-op without the service.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendUnsentRequests(state);
        }
    }

    /**
     * 设置能否发送，同时处理临时reqbuf
     */
    public static void requestFlushTempReqbuf(boolean state, int size, boolean isJumpFenShi) {
        // Passes the flag, size and jump flag to sendBufferedRequestsEx unchanged.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendBufferedRequestsEx(state, size, isJumpFenShi);
        }
    }

    /**
     * @param category
     * @param instanceId
     * @param requestId
     * @param request
     */
    public static void request(int category, int instanceId, int requestId, String request) {
        // Delegates through the six-argument overload and then the seven-argument one. The packet
        // is sent as not cacheable, with flag false and statistics on, using the fixed value 65536
        // in the fourth sendPacket slot.
        request(category, instanceId, requestId, request, false, false);
    }

    /**
     * The int named stockName fills the fourth sendPacket slot, where the other String overloads
     * pass 65536 or subStock. Here cacheable is true while flag and statistics are false.
     */
    public static void request(int category, int instanceId, int requestId, int stockName, String request) {
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendPacket(category, instanceId, requestId, stockName, request, true, false, false);
        }
    }

    /**
     * @param category
     * @param instanceId
     * @param requestId
     * @param request
     * @param cacheable
     */
    public static void request(int category, int instanceId, int requestId, String request, boolean cacheable) {
        // The caller chooses cacheable; flag is false and statistics are on.
        request(category, instanceId, requestId, request, cacheable, false, true);
    }

    /**
     * Has a side effect. For a temporary user, which includes the case where CommunicationService
     * is not running, it opens the login page through gotoLoginActivity and returns false.
     */
    public static boolean isLogin() {
        boolean result = true;
        if (isUserInfoTemp()) {
            gotoLoginActivity();
            result = false;
        }
        return result;
    }

    /**
     * @param category
     * @param instanceId
     * @param requestId
     * @param request
     * @param cacheable
     * @param flag
     */
    public static void request(int category, int instanceId, int requestId, String request, boolean cacheable,
                               boolean flag) {
        // Statistics are always on for this overload.
        request(category, instanceId, requestId, request, cacheable, flag, true);
    }

    /**
     * @param category
     * @param instanceId
     * @param requestId
     * @param request
     * @param cacheable
     * @param flag
     * @param isSendStatistics
     */
    public static void request(int category, int instanceId, int requestId, String request, boolean cacheable,
                               boolean flag, boolean isSendStatistics) {
        // All String overloads without a subStock end here, which puts 65536 in the slot where the
        // next overload passes the caller's subStock.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendPacket(category, instanceId, requestId, 65536, request, cacheable, flag, isSendStatistics);
        }
    }

    public static void request(int category, int instanceId, int requestId, String request, boolean cacheable,
                               boolean flag, boolean isSendStatistics, int subStock) {
        // Same as the overload above, except that the caller's subStock replaces 65536.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendPacket(category, instanceId, requestId, subStock, request, cacheable, flag, isSendStatistics);
        }
    }

    /**
     * @param category
     * @param instanceId
     * @param requestId
     * @param buffer
     */
    public static void request(int category, int instanceId, int requestId, byte[] buffer, int offset, int length,
                               boolean cacheable, boolean flag, boolean isSendStatistics) {
        // Sends buffer bytes from offset for length bytes through sendBytes. The caller keeps the
        // byte range valid.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendBytes(category, instanceId, requestId, buffer, offset, length, cacheable, flag, isSendStatistics);
        }
    }

    public static void request(int category, int instanceId, int requestId, byte[] buffer, int offset, int length,
                               boolean cacheable, boolean flag, boolean isSendStatistics, int subStock) {
        // The subStock variant of the byte overload forwards to sendBytesWithTimeout.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendBytesWithTimeout(category, instanceId, requestId, buffer, offset, length, cacheable, flag, isSendStatistics,
                    subStock);
        }
    }

    public static void request(int category, int instanceId, int requestId, int stockName, byte[] buffer, int offset, int length,
                               boolean cacheable, boolean flag, boolean isSendStatistics, int subStock) {
        // Forwards both stockName and subStock to sendBytesWithSubId; the argument order matches
        // the parameter order.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendBytesWithSubId(category, instanceId, requestId, stockName, buffer, offset, length, cacheable, flag, isSendStatistics,
                    subStock);
        }
    }

    /**
     * 提供外部方法来关闭实时数据
     */
    public static void requestStopRealTimeData() {
        // The three requestStopRealTimeData overloads reach different service calls: this one
        // calls sendCurrentPageRequest, the node overload calls onPageNodeChanged and the int
        // overload calls sendPageListRequest.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendCurrentPageRequest();
        }

    }

    /**
     * 提供外部方法来关闭实时数据
     *
     * @param node
     */
    public static void requestStopRealTimeData(ActivityContext node) {
        // Forwards the page node to onPageNodeChanged.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.onPageNodeChanged(node);
        }

    }

    /**
     * 提供外部方法来关闭实时数据
     */
    public static void requestStopRealTimeData(int requestId) {
        // Forwards the request id to sendPageListRequest.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendPageListRequest(requestId);
        }

    }

    /**
     * 后台发送请求
     */
    public static void requestInBackGround(int category, int instanceId, int requestId, int typeId, String info,
                                           boolean session) {
        // Sends text through sendTextPacket with the caller's type id and session flag.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.sendTextPacket(category, instanceId, requestId, typeId, info, session);
        }
    }

    /**
     * 清除请求链表
     */
    public static void clearRequestPageList() {
        // The no-argument overload clears everything through clearPendingRequests; the int
        // overload removes only the buffered request for one action.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.clearPendingRequests();
        }
    }

    /**
     * 清除请求链表
     */
    public static void clearRequestPageList(int action) {
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.removeBufferedRequest(action);
        }
    }

    /**
     * @param category
     * @param instanceId
     */
    public static void justClearTempRequestList(int category, int instanceId) {
        // Removes pending requests by category and instance id through removePendingRequest.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.removePendingRequest(category, instanceId);
        }
    }

    /**
     * 通知中间件用户信息
     *
     * @param sid
     */
    public static void saveUserSidToLocal(String sid) {
        // Null and empty ids are ignored, so a stored id is never overwritten by an empty value.
        if (sid != null && !"".equals(sid)) {
            saveThsUserSid(sid);
        }
    }

    /**
     * Writes the id to two places, the runtime data manager and SpSIDConfig. getSidFromLocal reads
     * them back in that order.
     */
    private static void saveThsUserSid(String sid) {
        if (sid == null) {
            return;
        }
        AppLog.logDebug(TAG, "MiddlewareProxy_saveUserSidToLocal");
        if (mRuntimeDataManager != null) {
            mRuntimeDataManager.setLastUrl(sid);
        }
        SpSIDConfig.setThsSID(sid);
    }

    /**
     * 清除在Hexin中全屏设置的开关
     */
    public static void clearHexinFullScreenFlag() {
        // Acts only when the current activity is a Hexin and FLAG_FULLSCREEN is set.
        // FLAG_LAYOUT_NO_LIMITS is cleared together with it.
        Activity activity = getCurrentActivity();
        if (activity instanceof Hexin) {
            // The mask-and-compare tests the single fullscreen bit, whatever other window flags
            // are set.
            if ((((Hexin) activity).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                ((Hexin) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Hexin) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * 从本地获得Sid
     */
    public static String getSidFromLocal() {
        // The in-memory value wins. Otherwise the SpSIDConfig value is read and copied into the
        // runtime data manager, even when it is null, so the next call returns it directly.
        // Without a runtime data manager every call reads SpSIDConfig.
        String sid = null;
        if (mRuntimeDataManager != null) {
            sid = mRuntimeDataManager.getLastUrl();
        }
        if (sid != null) {
            return sid;
        }
        sid = SpSIDConfig.getThsSID();
        if (mRuntimeDataManager != null) {
            mRuntimeDataManager.setLastUrl(sid);
        }
        return sid;
    }

    /**
     * Uses the runtime data manager's title and subtitle as scratch text. On success the title
     * holds the deleted code and the subtitle is empty; when the code is not a self stock both are
     * emptied. In each branch a toast is shown for 2000 ms with gravity 0.
     */
    public static void deleteSelfcode(String stockcode) {
        HexinApplication mHexinApplication = HexinApplication.getHxApplication();
        // 自选股中已存在
        if (stockcode != null && MiddlewareProxy.isSelfStock(stockcode)) {
            if (mRuntimeDataManager != null) {
                mRuntimeDataManager.setSubtitleText("");
                mRuntimeDataManager.setTitleText(stockcode);
            }
            deleteSelfStock(stockcode);
            ToastUtils.showWithContextDurationGravity(mHexinApplication, mHexinApplication.getResources().getString(
                    com.evtanix.android.futures.R.string.tip_delete_selfstock_success), 2000, 0);
        } else {
            if (mRuntimeDataManager != null) {
                mRuntimeDataManager.setSubtitleText("");
                mRuntimeDataManager.setTitleText("");
            }
            ToastUtils.showWithContextDurationGravity(HexinApplication.getHxApplication(), HexinApplication
                    .getHxApplication().getResources().getString(com.evtanix.android.futures.R.string.tip_del_selfstock_repeat), 2000,
                    0);
        }
    }

    /**
     * A code already in the stock cache goes through the typed overload, which may also refresh
     * the database. An unknown code is added with the caller's name and an empty market.
     */
    @Deprecated
    public static void addSelfcode(String stockcode, String stockname) {
        EQBasicStockInfo info = getStockInfo(stockcode);
        if (info == null) {
            _addSelfcode(stockcode, stockname, "");
        } else {
            addSelfcode(info);
        }
    }

    /**
     * 添加自选股原子方法
     */
    private static boolean _addSelfcode(String code, String name, String market) {
        // Returns true only when the code was added. Example: with 600 stocks held it shows the
        // limit toast and returns false without touching the runtime text; a code already present,
        // or a null code, falls through to the repeat toast.
        List<EQBasicStockInfo> items = new ArrayList<EQBasicStockInfo>();
        if (code != null) {
            int size = getSelfStockInfoSize();
            // This cap is the same 600 that organizeStockInfos uses to work out how much room a
            // batch has.
            if (size >= 600) {// 自选股个数达到上限
                ToastUtils.showResId(com.evtanix.android.futures.R.string.selfcode_reach_max);
                return false;
            }
            if (!isSelfStock(code)) {
                // The three-argument constructor takes name first, then code, then market.
                items.add(new EQBasicStockInfo(name, code, market));
                // The dot-joined text reaches the runtime data manager before the self-stock
                // manager and its listeners see the new entry.
                saveSelfInfo(items);
                if (mSelfStockManager != null) {
                    mSelfStockManager.addStocks(items);
                }
                ToastUtils.showResId(com.evtanix.android.futures.R.string.tip_add_selfstock_success);
                return true;
            }
        }
        // 保存到本地
        saveSelfInfo(items);
        ToastUtils.showResId(com.evtanix.android.futures.R.string.tip_add_selfstock_repeat);
        return false;
    }

    /*
     * 批量添加自选股
     */
    public static void addSelfCodes(String[] codes, String[] names, String[] markets) {
        // organizeStockInfos first trims the batch to the shortest array and the free room under
        // 600; _addSelfCodes then drops invalid and duplicate entries.
        List<EQBasicStockInfo> items = organizeStockInfos(codes, names, markets);
        _addSelfCodes(items);
    }

    /**
     * 原子批量添加自选股
     */
    private static void _addSelfCodes(List<EQBasicStockInfo> infos) {
        // 去除掉过滤后的元素
        ListUtils.removeIf(infos, true, new Function1<EQBasicStockInfo, Boolean>() {
            // Entries for which filterSelfCondition returns true are removed from the list in
            // place.
            @Override
            public Boolean invoke(EQBasicStockInfo eqBasicStockInfo) {
                return filterSelfCondition(eqBasicStockInfo);
            }
        });
        // 过滤掉非法数据后为空，也不用添加了
        if (infos.isEmpty()) {
            // An all-filtered batch leaves the runtime text untouched. Unlike the single add, no
            // toast is shown in either outcome.
            return;
        }
        // 保存到本地
        saveSelfInfo(infos);
        if (mSelfStockManager != null) {
            mSelfStockManager.addStocks(infos);
        }
    }

    /**
     * Each code and each name is followed by a dot, trailing dot included. Example: (code 600000,
     * name A) and (000001, B) give title "600000.000001." and subtitle "A.B.". The method does
     * nothing without a runtime data manager.
     */
    private static void saveSelfInfo(List<EQBasicStockInfo> items) {// 保存到本地
        if (mRuntimeDataManager != null) {
            StringBuilder mscodeStringBuilder = new StringBuilder();
            StringBuilder colcodeStringBuilder = new StringBuilder();
            for (EQBasicStockInfo item : items) {
                mscodeStringBuilder.append(item.getCode());
                mscodeStringBuilder.append(".");
                colcodeStringBuilder.append(item.getName());
                colcodeStringBuilder.append(".");
            }
            mRuntimeDataManager.setSubtitleText(colcodeStringBuilder.toString());
            mRuntimeDataManager.setTitleText(mscodeStringBuilder.toString());
        }
    }

    /**
     * True means drop the entry: it is null, has an empty code or is already a self stock.
     */
    private static boolean filterSelfCondition(EQBasicStockInfo info) {
        return info == null || TextUtils.isEmpty(info.getCode())
                || isSelfStock(info.getCode());
    }

    /**
     * 增加一个自选股
     */
    public static void addSelfcode(EQBasicStockInfo stockInfo) {
        // Only a successful add continues. The cached market is then checked, and when it is not
        // valid and the given info has both market and name, the cache and database are refreshed
        // on a pool thread.
        if (_addSelfcode(stockInfo.getCode(), stockInfo.getName(), stockInfo.getMarket())) {
            // 这里希望将stockinfo存入到表中
            String marketFromDb = getStockMarket(stockInfo.getCode());
            if (!EQBasicStockInfo.isValidMarket(marketFromDb) && stockInfo.hasMarket() && stockInfo.hasName()) {
                // The lookup and database write run on ThreadPool, so the caller does not wait for
                // them.
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The cache is read again inside the task. When the code is missing a
                        // blank info is used. Market, code, name and pinyin are copied from the
                        // added stock before mergeStockInfoToDB decides between insert and update.
                        EQBasicStockInfo infoFromDB = getStockInfo(stockInfo.getCode());
                        if (infoFromDB == null) {
                            infoFromDB = new EQBasicStockInfo();
                        }
                        infoFromDB.setMarket(stockInfo.getMarket());
                        infoFromDB.setCode(stockInfo.getCode());
                        infoFromDB.setName(stockInfo.getName());
                        infoFromDB.setPinYin(stockInfo.getPinYin());
                        mergeStockInfoToDB(infoFromDB);
                    }
                });

            }
        }
    }

    /**
     * 注销之后中间件要做的事情
     */
    public static void resetWeituoState() {
        // Delegates to the WeituoAccountManager singleton, so it works even before init.
        WeituoAccountManager.getInstance().clearAccountData();
    }

    /**
     * 获取指定类型的版本号
     */
    public static int getVersion(String type) {
        // -1 means no database service; otherwise the service's value is returned unchanged.
        if (mDatabaseService == null) {
            return -1;
        }
        return mDatabaseService.getVersion(type);
    }

    /**
     * 获取当前数中最大版本号
     */
    public static int getMaxVersion() {
        // Used as the version argument by the merge methods below, which therefore pass -1 when
        // there is no database service.
        if (mDatabaseService == null) {
            return -1;
        }
        return mDatabaseService.getMaxVersion();
    }

    /**
     * Returns null when no factory was given to init.
     */
    public static BaseTabPage createController(int pageId, int instanceId) {
        BaseTabPage controller = null;
        if (null != mUiControllerFactory) {
            controller = mUiControllerFactory.createPage(pageId, instanceId);
        }
        return controller;
    }

    /**
     * 添加自选股后直接添加至stockListCache
     */
    public static boolean checkAndAddSelfStockToCache(EQBasicStockInfo info) {
        // Returns the cache's own result, or false when there is no cache.
        if (mStockListCacheManager != null) {
            return mStockListCacheManager.addStock(info);
        }
        return false;
    }

    /**
     * 获取StockName，从内存的Map中获取
     */
    public static String getStockName(String code) {
        // Reads only the in-memory cache. mergeStockInfoToDB treats a null result as "not known
        // yet" and chooses the insert path.
        String strResult = null;
        if (mStockListCacheManager != null) {
            strResult = mStockListCacheManager.getStockName(code);
        }
        return strResult;
    }

    /**
     * 获得pinyin
     */
    public static String getStockPinYin(String code) {
        // Unlike name and market, pinyin is read from the database service, not the cache.
        String strResult = null;
        if (mDatabaseService != null) {
            strResult = mDatabaseService.getPinyinByCode(code);
        }
        return strResult;
    }

    /**
     * 获取市场，从内存的Map中获取
     */
    public static String getStockMarket(String code) {
        // Returns null both for an unknown code and when there is no cache; isHKMarket turns
        // either into false.
        String strResult = null;
        if (mStockListCacheManager != null) {
            strResult = mStockListCacheManager.getStockMarket(code);
        }
        return strResult;
    }

    /**
     * 判断 是否是港股
     *
     * @param code
     * @return
     */
    public static boolean isHKStock(String code) {
        // Null or empty codes return false without a cache lookup.
        String market = "";
        if (code != null && !"".equals(code)) {
            market = MiddlewareProxy.getStockMarket(code);
            return isHKMarket(market);
        }
        return false;
    }

    /**
     * 判断市场id 是否是港股市场
     *
     * @param market
     * @return
     */
    public static boolean isHKMarket(String market) {
        // The trimmed text must pass the digit check and parse to one of eight ids: 73 or 176 to
        // 182. Example: " 177 " is trimmed to 177 and gives true. A digit string too long for int
        // makes parseInt throw, and the catch turns that into false.
        if (market != null && !"".equals(market) && NumberUtils.isDigits(market.trim())) {
            try {
                int marketId = Integer.parseInt(market.trim());
                if (marketId == 176 || marketId == 73
                        || marketId == 177 || marketId == 179
                        || marketId == 180 || marketId == 181
                        || marketId == 182 || marketId == 178) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Removes the code from the memory cache only; the database row stays.
     */
    public static void deleteStockByCodeFromStockListCache(String code) {
        if (mStockListCacheManager != null) {
            mStockListCacheManager.removeStock(code);
        }
    }

    /**
     * 获取搜索时历史记录信息
     *
     * @param count
     * @return
     */
    public static List<SearchHistoryStockInfo> querySearchHistry(int count) {
        // Returns null, not an empty list, when there is no database service.
        List<SearchHistoryStockInfo> lsStocks = null;
        if (mDatabaseService != null) {
            lsStocks = mDatabaseService.querySearchHistory(count);
        }
        return lsStocks;
    }

    /**
     * 根据sql语句获取cursor
     *
     * @param mSql
     * @return
     */
    public static Cursor queryWithSql(String mSql) {
        // Passes the SQL to queryHexinRaw as is. The caller owns the returned Cursor and closes
        // it; null means there is no database service.
        if (mDatabaseService != null) {
            return mDatabaseService.queryHexinRaw(mSql);
        }
        return null;
    }

    /**
     * 查询搜索栏股票时，记录历史记录
     *
     * @param stockInfo
     */
    public static void recordSearchHistory(EQBasicStockInfo stockInfo) {
        // Stores the stock as a search-history entry; a no-op without a database service.
        if (mDatabaseService != null) {
            mDatabaseService.recordSearchLog(stockInfo);
        }
    }

    /**
     * 删除个人search的历史记录
     */
    public static void delAllSearchLogData() {
        // Deletes all search-history entries through clearSearchLog.
        if (mDatabaseService != null) {
            mDatabaseService.clearSearchLog();
        }
    }

    /**
     * 判断是否是自选股
     *
     * @param stockcode
     * @return
     */
    public static boolean isSelfStock(String stockcode) {
        // False when there is no manager, so before init _addSelfcode and filterSelfCondition
        // treat every code as new.
        if (mSelfStockManager != null) {
            return mSelfStockManager.containsStock(stockcode);
        }
        return false;
    }

    /**
     * 同步服务器下发的自选股到本地
     *
     * @param items
     */
    public static void syncSelfstock(List<EQBasicStockInfo> items) {
        // Replaces the whole self-stock list with the synced items through replaceStocks.
        if (mSelfStockManager != null) {
            mSelfStockManager.replaceStocks(items);
        }
    }

    /**
     * 清空自选股集合
     */
    public static void clearSelfCodeList() {
        // Empties the list through clearStocks; the runtime title and subtitle are not touched.
        if (mSelfStockManager != null) {
            mSelfStockManager.clearStocks();
        }
    }

    /**
     * Loads the stored self-stock list through initialize; a no-op before init.
     */
    public static void initLocalSelfStockList() {
        if (mSelfStockManager != null) {
            mSelfStockManager.initialize();
        }
    }

    /**
     * 修改数据库中的现有股票
     *
     * @param tableName
     * @param col
     * @param val
     * @param count
     * @param newState
     */
    public static void syncStocklist(String tableName, String col[], String[][] val, int count, boolean newState) {
        // mergeStockInfoToDB calls this with one row whose first column is "+"; the database
        // service applies the rows against the given version.
        if (mDatabaseService != null) {
            mDatabaseService.applyStockChanges(tableName, col, val, count, newState);
        }
    }

    /**
     * 获取自选股代码列表
     *
     * @return String[]
     */
    public static String[] getSelfCodeList() {
        // Returns null, not an empty array, when there is no manager.
        if (mSelfStockManager != null) {
            return mSelfStockManager.getStockCodes();
        }
        return null;
    }

    /**
     * 获取自选股列表
     */
    public static Vector<EQBasicStockInfo> getSelfStockInfoList() {
        // Unlike the other self-stock getters, this creates a SelfStockManager when none exists
        // and stores it in the static field. Later calls such as isSelfStock then use that
        // instance, on which initialize has not been called here.
        if (mSelfStockManager == null) {
            mSelfStockManager = new SelfStockManager();
        }
        return mSelfStockManager.getSelfStockList();
    }

    /**
     * 获取自选股个数
     */
    public static int getSelfStockInfoSize() {
        // 0 without a manager; otherwise the current list size, which the 600 cap is checked
        // against.
        int returnint = 0;
        if (mSelfStockManager != null) {
            returnint = mSelfStockManager.getSelfStockList().size();
        }
        return returnint;
    }

    /**
     * 获取自选股SelfStockManager
     */
    public static SelfStockManager getSelfStockManager() {
        // May be null before init, unless getSelfStockInfoList has created one.
        return mSelfStockManager;
    }

    /**
     * 把从服务器同步的自选股入库，入参为以.分隔的字符串
     */
    public static void addSelfStockToDB(String symbles, String names) {
        // Entries go straight to addStocks. There is no duplicate filter, no toast and no runtime
        // text, but the batch is still cut to the free room under 600. Both strings must be
        // non-null.
        if (mSelfStockManager == null) {
            return;
        }
        // split takes a regular expression, so the dot is escaped. An unescaped "." would match
        // every character and leave no entries. Trailing empty pieces are dropped, so "a.b." gives
        // two codes.
        String[] codes = symbles.split("\\.");
        String[] names_ = names.split("\\.");
        List<EQBasicStockInfo> items = organizeStockInfos(codes, names_, null);
        mSelfStockManager.addStocks(items);
    }

    /**
     * 将stockcode数组、 stockname数组，转化为stockinfo
     * TODO 这里有种特殊情况，根据code去本地表中找到的stockInfo就返回，这样name就会改变而不会更新
     */
    private static List<EQBasicStockInfo> organizeStockInfos(String[] idArray, String[] nameArray, String[] marketArray) {
        // The count is the shortest array length, capped by 600 minus the current size. Example: 3
        // codes, 2 names and 598 held give min(2, 2) = 2; 20 codes and names with 590 held give
        // 10. A result of zero or less returns an empty list.
        ArrayList<EQBasicStockInfo> infos = new ArrayList<EQBasicStockInfo>();
        int minlength = Math.min(idArray.length, nameArray.length);
        if (marketArray != null) {
            minlength = Math.min(minlength, marketArray.length);
        }
        int avaiLength = 600 - getSelfStockInfoSize();
        int realLength = Math.min(minlength, avaiLength);
        AppLog.logDebug(TAG, "需添加自选的个数： " + realLength);
        if (realLength <= 0) {
            return infos;
        }
        // Runs for indexes 0 to realLength - 1, which is the same as i < realLength.
        for (int i = 0; i <= realLength - 1; i++) {
            EQBasicStockInfo stockInfo = getStockInfo(idArray[i]);
            if (stockInfo == null) {
                // Without a market array every new entry gets an empty market.
                String market = (marketArray == null ? "" : marketArray[i]);
                stockInfo = new EQBasicStockInfo(nameArray[i], idArray[i], market);
            }
            infos.add(stockInfo);
        }
        return infos;
    }

    /**
     * 判断服务器下发数据是否需要入表，如需要则入表
     */
    public static void mergeStockInfoToDB(EQBasicStockInfo info) {
        // A code missing from the name cache takes the insert path. A code already there takes the
        // update path, but only when the new name is meaningful and different. Null info or a null
        // code does nothing.
        AppLog.logInfo("AM_SEARCHER", "mergeStockInfoToDB");
        if (info != null && info.getCode() != null) {
            String oldName = getStockName(info.getCode());
            if (oldName == null) {
                // 处理逻辑：插入
                int count = getMaxVersion();
                // The unnamed first column carries the "+" marker of each row; the other four
                // columns name the values in the row below.
                String t[] = {"", "code", "name", "pinyin", "market"};
                // A null pinyin is written as an empty string.
                String[][] v = {{"+", info.getCode(), info.getName(), info.getPinYin() == null ? "" : info.getPinYin(),
                        String.valueOf(info.getMarket())}};
                syncStocklist("", t, v, count, true);
                // The cache is updated only for a present name that is not "--". A placeholder
                // name can still reach the database row, but never the cache.
                if (info.hasName() && !"--".equals(info.getName())) {
                    if (mStockListCacheManager != null) {
                        mStockListCacheManager.updateStock(info);
                    }
                }
            } else {
                // 逻辑：更新
                if (info.getName() != null && !"".equals(info.getName()) && !"null".equals(info.getName())
                        && !"--".equals(info.getName()) && !oldName.equals(info.getName())) {
                    if (mStockListCacheManager != null) {
                        mStockListCacheManager.updateStock(info);
                    }
                    // 更新表
                    int count = getMaxVersion();
                    String col[] = {"code", "name", "pinyin", "market"};
                    // A market that fails the digit check is written as an empty string.
                    String[] val = {info.getCode(), info.getName(), info.getPinYin() == null ? "" : info.getPinYin(),
                            NumberUtils.isDigits(info.getMarket()) ? info.getMarket() : ""};
                    if (mDatabaseService != null) {
                        // The row to update is selected by the code column equal to the stock
                        // code.
                        mDatabaseService.updateStockList("", col, val, count, true, "code", info.getCode());
                    }
                }
            }
        }
    }

    /**
     * 判断传入的结构体name/market是否和数据库中一致，不一致，则重新入库
     */
    public static void judgeAndMergeStockInfoToDB(EQBasicStockInfo info) {
        // Returns early when the cached entry has non-null name and market equal to the incoming
        // ones; otherwise the normal merge rules decide what is written.
        AppLog.logInfo("AM_SEARCHER", "judgeAndMergeStockInfoToDB");
        if (info == null) {
            return;
        } else {
            EQBasicStockInfo stockinfo = getStockInfo(info.getCode());
            if (stockinfo != null && stockinfo.getName() != null && stockinfo.getMarket() != null
                    && stockinfo.getName().equals(info.getName()) && stockinfo.getMarket().equals(
                            info.getMarket())) {
                return;
            }
            mergeStockInfoToDB(info);
        }
    }

    /**
     * Inserts every given stock as a "+" row in one applyStockChanges call, without checking the
     * cache and without updating it. Example: two infos build a 2 by 5 array. A null or empty
     * list, or no database service, does nothing.
     */
    public static void mergeSelfStockToDB(ArrayList<EQBasicStockInfo> infos) {
        if (mDatabaseService != null && infos != null && infos.size() > 0) {
            int length = infos.size();
            String[] head = {"", "code", "name", "pinyin", "market"};
            String[][] datas = new String[length][head.length];
            int version = getMaxVersion();
            for (int i = 0; i < length; i++) {
                EQBasicStockInfo stockInfo = infos.get(i);
                datas[i][0] = "+";
                datas[i][1] = stockInfo.getCode();
                datas[i][2] = stockInfo.getName();
                datas[i][3] = stockInfo.getPinYin() == null ? "" : stockInfo.getPinYin();
                // As in the update path of mergeStockInfoToDB, a market that is not all digits is
                // written as "".
                datas[i][4] = NumberUtils.isDigits(stockInfo.getMarket()) ? stockInfo.getMarket() : "";
            }
            mDatabaseService.applyStockChanges("", head, datas, version, true);
        }
    }

    /**
     * Reads the memory cache only; null when the code is unknown or there is no cache.
     */
    public static EQBasicStockInfo getStockInfo(String code) {
        EQBasicStockInfo info = null;
        if (mStockListCacheManager != null) {
            info = mStockListCacheManager.getStockInfo(code);
        }
        return info;
    }

    /**
     * 取stockInfo
     *
     * @param sqlWithCodeName
     * @return
     */
    public static List<EQBasicStockInfo> getStockInfosByConditionSql(String sqlWithCodeName) {
        // The argument is handed to the cache's searchStockInfos; null when there is no cache.
        if (mStockListCacheManager != null) {
            return mStockListCacheManager.searchStockInfos(sqlWithCodeName);
        }
        return null;
    }

    /**
     * 删除自选股
     *
     * @param symbol
     */
    public static void deleteSelfStock(String symbol) {
        // Only removes the entry; deleteSelfcode wraps this with the runtime-text update and the
        // toast.
        if (mSelfStockManager != null) {
            mSelfStockManager.removeStock(symbol);
        }

    }

    /**
     * 16 ARGB entries, valid indexes 0 to 15; the CLR_ constants above choose entries from it.
     */
    private static final int[] PALETTE = new int[]{0xff000000, 0xff00a8a8, 0xff00ff00, 0xff00ffff, 0xff5454ff,
            0xff54ff54, 0xff54ffff, 0xffa80000, 0xffa8a8a8, 0xffc8c8c8, 0xffff0000, 0xffff5454, 0xffff54ff, 0xffffff00,
            0xffffff54, 0xffffffff};

    /**
     * @param color 调色板索引
     * @return 颜色值，索引越界返回0
     */
    public static int getPaletteColor(int color) {
        // Example: 16 or -1 returns 0 instead of throwing.
        if (color < 0 || color >= PALETTE.length) {
            return 0;
        } else {
            return PALETTE[color];
        }
    }

    /**
     * 获取调色板中的红色
     */
    public static int getPaletteColorRed() {
        // Index 7 of PALETTE.
        return getPaletteColor(CLR_A80000);
    }

    /**
     * 获取调色板中的绿色
     */
    public static int getPaletteColorGreen() {
        // Index 2 of PALETTE.
        return getPaletteColor(CLR_00FF00);
    }

    /**
     * 获取调色板中的白色
     */
    public static int getPaletteColorWhite() {
        // Index 15, the last entry of PALETTE.
        return getPaletteColor(CLR_FFFFFF);
    }

    /**
     * 记录资讯已读
     */
    public static void insertNewsReaded(long code, String type, long time) {
        // Stores NEWS_READED for the code and type with the caller's time.
        if (mDatabaseService != null) {
            mDatabaseService.recordNews(code, type, time, NEWS_READED, true);
        }
    }

    /**
     * 获取资讯阅读状态
     *
     * @param code
     * @param type
     * @return
     */
    public static int getNewsState(long code, String type) {
        // NEWS_INVALID when there is no database service; otherwise the stored flag.
        if (mDatabaseService != null) {
            return mDatabaseService.getNewsFlag(code, type);
        }
        return NEWS_INVALID;
    }

    /**
     * @param type
     */
    public static void syncNewsPart(String[] type) {
        // The array lists the types to keep; deleteNewsPartsNotIn removes the rest.
        if (mDatabaseService != null) {
            mDatabaseService.deleteNewsPartsNotIn(type);
        }
    }

    /**
     * Maps unit codes to display suffixes. Only 0x00, 0x10, 0x20, 0x30 and 0x40 are present, so
     * getUnitString returns null for any other code, for example 0x50.
     */
    private static final HashMap<Integer, String> UNIT_MAP = new HashMap<Integer, String>();
    static {
        UNIT_MAP.put(0x10, "万手");
        UNIT_MAP.put(0x20, "%");
        UNIT_MAP.put(0x30, "亿");
        UNIT_MAP.put(0x40, "万");
        UNIT_MAP.put(0x00, "");

    }

    /**
     * 根据单位code获得相应的字符串
     *
     * @return String
     */
    public static String getUnitString(int unit) {

        // Unit 0 gives the empty suffix, not null.
        return UNIT_MAP.get(unit);
    }

    /**
     * 在主线程中执行action
     *
     * @param action
     */
    public static void executorAction(final PageTransitionEvent action) {
        // On the main thread the action runs before this returns; from any other thread it is
        // posted, so the caller returns first and the action runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            UiActionHelper.executeAction(action);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiActionHelper.executeAction(action);
                }
            });
        }
    }

    /**
     * 执行从横屏到竖屏的action
     *
     * @param action
     */
    public static void executorLandToPortraintAction(final PageTransitionEvent action) {
        // With a TradeUiManager and a resuming LandscapeActivity, the activity is switched to
        // portrait and the action is held until setUIManager next swaps the manager. If the
        // resuming activity is not a LandscapeActivity, this branch neither runs nor holds the
        // action.
        if (getUiManager() instanceof TradeUiManager) {
            final Activity pre = getResumingActivity();
            if (pre instanceof LandscapeActivity) {
                ((LandscapeActivity) pre).onChangeToPortrait();
                // Only one held action exists at a time; a second call before the swap replaces
                // the first.
                sUIManagerChangeListener = new OnStateChangedListener() {
                    @Override
                    public void onChanged(UiManager oldManager, UiManager newManager) {
                        executorAction(action);
                        sUIManagerChangeListener = null;
                    }
                };
            }
        } else {
            executorAction(action);
        }
    }

    /**
     * 通知页面跳转
     */
    public static void showPageChanged(int pageid) {
        // Forwards the page id to the screen manager; does nothing before init or after destroy.
        if (mScreenManager != null) {
            mScreenManager.onPageJump(pageid);
        }
    }

    /**
     * @param key
     * @return
     */
    public static String getStringPropertiesValue(String key) {
        // Returns null without a config, whereas getProperty returns "" for the same lookup.
        if (mConfigManager != null) {
            return mConfigManager.getValue(key);
        }
        return null;
    }

    /**
     * False before init.
     */
    public static boolean getDebugMode() {
        if (mConfigManager != null) {
            return mConfigManager.isDebug();
        }
        return false;
    }

    /**
     * QA相关信息
     *
     * @return
     */
    public static String getQAInfo() {
        // The component name is read only when a CommunicationService is running.
        StringBuffer sb = new StringBuffer();
        // Output shape: "versionCode=..\nversionName=..\n", then the component name without
        // carriage returns, then the connection dump, a newline and
        // ";Ipv6status=..;supportIpv6=..". The first two lines come from getMarketType and
        // getDataKey.
        CommunicationService comm = CommunicationService.getInstance();
        String shortClassName = comm != null ? comm.getComponentName() : "";
        // 版本信息
        if (mRuntimeDataManager != null) {
            sb.append("versionCode=").append(mRuntimeDataManager.getMarketType()).append("\n");
            sb.append("versionName=").append(mRuntimeDataManager.getDataKey()).append("\n");
        }
        // Without a service the component name is "", so this appends nothing.
        sb.append(shortClassName.replaceAll("\r", ""));

        if (comm != null) {
            sb.append(comm.getConnectionDump());
        }
        sb.append("\n");
        sb.append(";Ipv6status=").append(IpAddressUtils.getIpv6Status()).append(";supportIpv6=")
                .append(IpAddressUtils.isIpv6Available());
        return sb.toString();

    }

    /**
     * 把一些用户信息统一到一块，返回
     *
     * @return
     */
    public static StringBuffer getFeedbackInfo() {
        // Example: "platform&type=MODEL&sdkn=RELEASE&innerver=V&appver=K&serverAddr=H". The
        // leading "platform" has no value. appver and serverAddr appear only when their sources
        // exist. Returning the StringBuffer lets callers append more pairs.
        StringBuffer retStr = new StringBuffer();
        retStr.append(PLATFORM);
        retStr.append(SIGN_AND);
        retStr.append(TYPE);
        retStr.append(SIGN_EQAL);
        retStr.append(android.os.Build.MODEL);

        retStr.append(SIGN_AND);
        retStr.append(SDKN);
        retStr.append(SIGN_EQAL);
        retStr.append(android.os.Build.VERSION.RELEASE);

        retStr.append(SIGN_AND);
        retStr.append(INNER_VERSION);
        retStr.append(SIGN_EQAL);
        retStr.append(HardwareConfigManager.appletVersion);
        if (mRuntimeDataManager != null) {
            retStr.append(SIGN_AND);
            retStr.append(APP_VERSION);
            retStr.append(SIGN_EQAL);
            retStr.append(mRuntimeDataManager.getDataKey());
        }
        CommunicationService comm = CommunicationService.getInstance();

        if (comm != null) {
            retStr.append(SIGN_AND);
            retStr.append(SERVER_ADDRESS);
            retStr.append(SIGN_EQAL);
            retStr.append(comm.getServerHost());
        }

        return retStr;
    }

    /**
     * Builds a flat map for feedback. deviceid repeats the model name and postscanid is fixed at
     * "96". userid and username are added only when user info exists, with username URL-decoded as
     * GBK. serverAddr is added only when the service runs.
     */
    public static HashMap<String, String> getFeedbackMapInfo(Context ctx) {
        HardwareConfigManager manager = MiddlewareProxy.getHangqingConfigManager();
        HashMap<String, String> retMap = new HashMap<String, String>();
        retMap.put(PLATFORM, "gPhone");
        retMap.put(APP_VERSION, mRuntimeDataManager.getDataKey());
        retMap.put(INNER_VERSION, HardwareConfigManager.appletVersion);
        retMap.put(POSTSCANID, "96");
        retMap.put(SDK_NUM, android.os.Build.VERSION.RELEASE);
        retMap.put(MODEL, android.os.Build.MODEL);
        retMap.put(FOR, manager.getConfigProperty(FOR));
        retMap.put(DEVICE_ID, android.os.Build.MODEL);
        if (getUserInfo() != null) {
            try {
                // userid is put before decoding, so an encoding failure leaves userid in the map
                // but no username.
                retMap.put(USERID, getUserInfo().getTradeAccount());
                retMap.put(USERNAME, URLDecoder.decode(getUserInfo().getUserName(), ENCODE_TYPE_GBK));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            retMap.put(SERVER_ADDRESS, comm.getServerHost());
        }
        return retMap;
    }

    /**
     * Returns whatever the hardware config holds for "sourceid"; the initial "" is always
     * overwritten by that lookup.
     */
    public static String getSourceId() {
        String sourceString = "";
        HardwareConfigManager manager = MiddlewareProxy.getHangqingConfigManager();
        sourceString = manager.getConfigProperty(SOURCEID);
        return sourceString;
    }

    /**
     * 把一些应用信息统一到一块，返回
     *
     * @return
     */
    public static JSONObject getAppInfo(Context ctx) {
        // A null context yields an empty JSON object. A JSONException while filling it yields
        // null. Without a service the network is "unknow", and without a runtime data manager
        // appver is "".
        JSONObject json = new JSONObject();
        if (ctx != null) {
            try {
                HardwareConfigManager manager = MiddlewareProxy.getHangqingConfigManager();
                json.put(APPNAME, HexinApplication.APP_NAME);
                json.put(OSVERSION, android.os.Build.VERSION.RELEASE);
                json.put(DEVICE, android.os.Build.MODEL);
                CommunicationService comm = CommunicationService.getInstance();
                if (comm != null) {
                    json.put(NET, comm.getNetworkDescription());
                } else {
                    json.put(NET, "unknow");
                }
                if (mRuntimeDataManager != null) {
                    json.put(APP_VERSION, mRuntimeDataManager.getDataKey());
                } else {
                    json.put(APP_VERSION, "");
                }

                json.put(INTERNALVERSION, HardwareConfigManager.appletVersion);

                json.put(SOURCEID, manager.getConfigProperty(SOURCEID));

                // Device id, IMEI, IMSI and MAC all come from the hardware config manager; each
                // call passes true.
                String deviceId = getHangqingConfigManager().getUniqueId();
                json.put(DEVICE_ID, deviceId);
                json.put(IMEI, getHangqingConfigManager().getImei(true));
                json.put(IMSI, getHangqingConfigManager().getImsi(true));
                json.put(MAC, getHangqingConfigManager().getMacAddress(true));// 加上mac地址
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return json;
    }

    /**
     * 通过标识取得对应的node
     *
     * @return MenuNode
     */
    public static MenuNode getNode(int id) {
        // Null before init or when the node manager has no node for the id.
        if (mNodeManager != null) {
            return mNodeManager.findNode(id);
        }
        return null;
    }

    public static NodeManager getNodeManager() {
        return mNodeManager;
    }

    /**
     * Tab selector for the label-series getters and setters. 0, 1 and 2 map to the left, main and
     * right config; in saving, 5 also maps to main.
     */
    private static int selectTabIndex = 0;

    /**
     * The value is stored as the tab index whatever the parameter name suggests.
     */
    public static void setSelectTabIndex(int viewId) {
        selectTabIndex = viewId;

    }

    /**
     * 根据当前选中的tab获取标签列表结构
     *
     * @return CurveSeries
     */
    public static CurveSeries getTitleLabelListStruct() {
        // Example: index 3 or 5 returns null here, although saving with index 5 writes the main
        // config.
        if (mRuntimeDataManager != null) {
            if (selectTabIndex == 0) {
                return mRuntimeDataManager.getLeftCfg();
            } else if (selectTabIndex == 1) {
                return mRuntimeDataManager.getMainCfg();
            } else if (selectTabIndex == 2) {
                return mRuntimeDataManager.getRightCfg();
            }
        }

        return null;

    }

    /**
     * 根据当前选中的tab保存标签列表结构
     *
     * @param list
     */
    public static void saveTitleLabelListStruct(CurveSeries list) {
        // Indexes other than 0, 1, 2 and 5 save nothing.
        if (mRuntimeDataManager != null) {
            if (selectTabIndex == 0) {
                mRuntimeDataManager.setLeftCfg(list);
            } else if (selectTabIndex == 1) {
                mRuntimeDataManager.setMainCfg(list);
            } else if (selectTabIndex == 2) {
                mRuntimeDataManager.setRightCfg(list);
            } else if (selectTabIndex == 5) {
                mRuntimeDataManager.setMainCfg(list);
            }
        }
    }

    /**
     * 备份标签列表结构
     */
    public static void backupTitleLabelListStruct() {
        // Copies the current tab's series into the bottom slot. For an index with no mapping this
        // stores null.
        if (mRuntimeDataManager != null) {
            CurveSeries series = getTitleLabelListStruct();
            mRuntimeDataManager.setBottomCfg(series);
        }
    }

    public static CurveSeries getBackupTitleLabelListStruct() {
        CurveSeries series = null;
        if (mRuntimeDataManager != null) {
            series = mRuntimeDataManager.getBottomCfg();
        }
        return series;
    }

    public static void removeBackupTitleLabelListStruct() {
        if (mRuntimeDataManager != null) {
            // The cast fixes the argument type when passing the null literal.
            mRuntimeDataManager.setBottomCfg((CurveSeries) null);
        }
    }

    /**
     * 获取退出前PageNode
     *
     * @return ActivityContext
     */
    public static ActivityContext getLastPageNode() {
        // Reads the node from the application object, but only while a UI manager is set; after
        // destroy it returns null.
        ActivityContext activityPage = null;
        if (mUiManager != null) {
            HexinApplication hxApp = HexinApplication.getHxApplication();
            if (hxApp != null) {
                activityPage = hxApp.getLastPageNode();
            }
        }
        return activityPage;
    }

    /**
     * 设置退出前PageNode
     */
    public static void setLastPageNode(ActivityContext activityPage) {
        // Like the getter, this stores nothing when no UI manager is set.
        if (mUiManager != null) {
            HexinApplication hxApp = HexinApplication.getHxApplication();
            if (hxApp != null) {
                hxApp.setLastPageNode(activityPage);
            }
        }
    }

    /**
     * Guarded by its own monitor in add, remove and dispatch.
     */
    private static final List<ActivityEventListener> mActivityLifeCycleListeners = new ArrayList<ActivityEventListener>();

    /**
     * 添加Activity生命周期监听器
     */
    public static void addActivityLifeCycleListener(ActivityEventListener listener) {
        // The same listener can be added twice and is then called twice per event.
        synchronized (mActivityLifeCycleListeners) {
            mActivityLifeCycleListeners.add(listener);
        }
    }

    /**
     * 移除Activity生命周期监听器
     */
    public static void removeActivityLifeCycleListener(ActivityEventListener listener) {
        synchronized (mActivityLifeCycleListeners) {
            mActivityLifeCycleListeners.remove(listener);
        }
    }

    /**
     * Activity 发生生命周期事件，分发各监听者进行处理(内部使用)
     */
    public static void setLifeCycle(Activity activity, int status) {
        // Listeners are called while the lock is held. A listener must not add or remove listeners
        // from inside onActivityEvent: the lock is reentrant, so the list would change during
        // iteration and throw ConcurrentModificationException.
        synchronized (mActivityLifeCycleListeners) {
            for (ActivityEventListener listener : mActivityLifeCycleListeners) {
                listener.onActivityEvent(activity, status);
            }
        }
    }

    /**
     * 判断是否支持GM交易
     *
     * @return true支持, false 不支持
     */
    public static boolean isSupportGMTrade() {
        // Any non-zero value of the property counts as supported; a missing function manager or
        // property gives false.
        int support = 0;
        if (mFunctionManager != null) {
            support = mFunctionManager.getIntProperty("is_gmtrade_support", 0);
        }
        return support != 0;
    }

    /*-------------------------------- start -- 页面跳转事件支持 -----------------------------*/

    /**
     * 注册相应的页面跳转监听
     */
    public static void registerPageJumpListener(PageJumpManager.PageJumpListener listener) {
        // A listener registered before init or after destroy is dropped without notice.
        if (mPageJumpManager != null) {
            mPageJumpManager.addListener(listener);
        }
    }

    /**
     * 移除相应的页面跳转监听
     */
    public static void removePageJumpListener(PageJumpManager.PageJumpListener listener) {
        if (mPageJumpManager != null) {
            mPageJumpManager.removeListener(listener);
        }
    }

    /**
     * 注册通讯状态变化监听
     */
    public static void registerCommunicationStatusChangeListener(ConnectionCallback listener) {
        // Forwards to addNetworkStateListener; dropped when the service is not running.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.addNetworkStateListener(listener);
        }
    }

    /**
     * 移除通讯状态变化监听
     */
    public static void removeCommunicationStatusChangeListener(ConnectionCallback listener) {
        // Forwards to removeNetworkStateListener.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.removeNetworkStateListener(listener);
        }
    }

    /**
     * 通知发生页面的跳转
     */
    public static void notifyPageJump(int id) {
        // Passes the id to PageJumpManager, which notifies its listeners.
        if (mPageJumpManager != null) {
            mPageJumpManager.notifyPageJump(id);
        }
    }

    /**
     * Forwards the id to the UI manager's createMenu.
     */
    public static void creatMenu(int id) {
        if (mUiManager != null) {
            mUiManager.createMenu(id);
        }
    }

    /**
     * @param filename
     * @return 文件输入流，文件不存在时返回null
     */
    public static InputStream openPassportFile(String filename) {
        // FileInputStream also throws FileNotFoundException for a directory or an unreadable file,
        // so those cases return null too. The caller must close the stream.
        File file = new File(filename);
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户信息
     */
    public static UserInfoManager2 getUserInfo() {
        // Most user-related methods here go through this. It is null whenever CommunicationService
        // is not running.
        CommunicationService comm = CommunicationService.getInstance();
        UserInfoManager2 userInfo = null;
        if (comm != null) {
            userInfo = comm.getComponentInfo();
        }
        return userInfo;
    }

    /** The DES key of the session's web data: the user's 8-character web key, else the default one. */
    public static String getDesWebKey() {
        // The user key is used only when it is exactly 8 characters, the size of a DES key.
        // Example: a 7- or 9-character key falls back to the default.
        UserInfoManager2 userInfo = getUserInfo();
        if (userInfo != null && userInfo.getWebKey() != null && userInfo.getWebKey().length() == 8) {
            return userInfo.getWebKey();
        }
        return "KEY_HERE";
    }

    /**
     * DES-encrypts the content with the session's web key (as the curve data is decrypted), Base64
     * without line breaks, URL-encoded for a query; null when it cannot be encrypted.
     */
    public static String getDesCryptUrlEncodeContent(String content) {
        try {
            // A new DESCrypt is built on each call. The catch covers failures in both encryption
            // and URL encoding.
            return java.net.URLEncoder.encode(new com.evtanix.util.DESCrypt(getDesWebKey()).encryptToBase64(content, 2), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取用户类型
     *
     * @return
     */
    public static int getUserGid() {
        // 0 when there is no user info.
        UserInfoManager2 userInfoManager = getUserInfo();
        return userInfoManager != null ? userInfoManager.getTradeType() : 0;
    }

    /**
     * Returns "" rather than null when there is no user info or no account.
     */
    public static String getUserId() {
        UserInfoManager2 userInfoManager = getUserInfo();
        return userInfoManager == null || userInfoManager.getTradeAccount() == null ? "" : userInfoManager
                .getTradeAccount();
    }

    /**
     * 目前是否是临时身份
     *
     * @return true表示临时身份
     */
    public static boolean isUserInfoTemp() {
        // Missing user info counts as temporary, so isLogin opens login when the service is down.
        UserInfoManager2 info = getUserInfo();
        if (info == null) {
            return true;
        }
        return info.isVisitor();
    }

    /**
     * 获取配置属性
     */
    public static String getProperty(String type) {
        // "" without a config, unlike getStringPropertiesValue, which returns null.
        if (mConfigManager != null) {
            return mConfigManager.getValue(type);
        }

        return "";
    }

    /**
     * Reads app-level values through getAppValue, unlike getProperty, which uses getValue; ""
     * before init.
     */
    public static String getAppConfig(String type) {
        String retStr = "";
        if (mConfigManager != null) {
            ByteCipher configManager = mConfigManager;
            if (configManager != null) {
                retStr = configManager.getAppValue(type);
            }
        }
        return retStr;
    }

    /**
     * 刷新通行证中的用户信息
     */
    public static void refreshPassport() {
        // Forwards to resumeComponents on the service.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.resumeComponents();
        }
    }

    /**
     * 刷新通行证中的用户信息，清除之前获得的登录弹框记录
     */
    public static void refreshPassportAndDeleteCountTime(Context context) {
        // Refreshes first, then writes -2 to the login_show_time entry of the
        // _sp_login_record_state preferences.
        MiddlewareProxy.refreshPassport();
        SharedPrefs.putLong(context, "_sp_login_record_state", "login_show_time", -2L);
    }

    /**
     * Null only before the first init.
     */
    public static MobileDataCache getMobileDataCache() {
        return mMobileDataCache;
    }

    public static UiManager getUiManager() {
        return mUiManager;
    }

    /**
     * The task is registered through addQuoteListener on the service.
     */
    public static void submitAuthNetWorkClientTask(AuthClientTask client) {
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.addQuoteListener(client);
        }
    }

    /**
     * The add and remove pair map to registerComponentListener and unregisterComponentListener.
     */
    public static void addAuthProcessListener(AuthListener2 comp) {
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.registerComponentListener(comp);
        }
    }

    public static void removeAuthProcessListener(AuthListener2 comp) {
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.unregisterComponentListener(comp);
        }
    }

    /**
     * Forwards to stopComponents rather than removing listeners one by one.
     */
    public static void removeAllAuthProcessListener() {
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.stopComponents();
        }
    }

    /**
     * Dropped when there is no self-stock manager.
     */
    public static void addSelfStockChangeListener(SelfStockListener listener) {
        if (mSelfStockManager != null) {
            mSelfStockManager.addSelfStockListener(listener);
        }
    }

    public static void removeSelfStockChangeListener(SelfStockListener listener) {
        if (mSelfStockManager != null) {
            mSelfStockManager.removeSelfStockListener(listener);
        }
    }

    /**
     * Registered on the UserInfoManager2 instance current at the time of the call; dropped when
     * there is none.
     */
    public static void addUserChangeListener(UserStateListener listener) {
        UserInfoManager2 userInfoManager = getUserInfo();
        if (userInfoManager != null) {
            userInfoManager.addLicense(listener);
        }
    }

    public static void removeUserChangeListener(UserStateListener listener) {
        UserInfoManager2 userInfoManager = getUserInfo();
        if (userInfoManager != null) {
            userInfoManager.removeLicense(listener);
        }
    }

    /**
     * 获得目前连接网络的类型
     *
     * @return int
     */
    public static int getConnectServerNetType() {
        // 0 without the service; otherwise the value of getRetryState.
        int currentNetType = 0;
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            currentNetType = comm.getRetryState();
        }
        return currentNetType;
    }

    /**
     * The behaviour manager used by the save and record methods below; null without the service.
     */
    public static UserBehaviorAnalysis getUserBehaviorInstance() {
        CommunicationService comm = CommunicationService.getInstance();
        return comm == null ? null : comm.getDataManager();
    }

    /**
     * 保存字符串
     *
     * @param userBehaviorStr
     */
    public static void saveBehaviorStr(String userBehaviorStr) {
        // The one-argument form uses flag 1.
        saveBehaviorStr(userBehaviorStr, 1);
    }

    /**
     * 保存字符串
     */
    public static void saveBehaviorStr(String userBehaviorStr, int flag) {
        // Null strings are dropped. Each record is stamped with
        // UserBehaviorAnalysis.getSecondsSince2011().
        UserBehaviorAnalysis ds = getUserBehaviorInstance();
        if (ds != null && userBehaviorStr != null) {
            ds.recordBehavior(userBehaviorStr, flag, UserBehaviorAnalysis.getSecondsSince2011());
        }
    }

    /**
     * 保存用户行为接口1
     */
    public static void saveBehaviorGoToPage(int id, EQBasicStockInfo stockInfo, String sessionId) {
        // Page id -1 is skipped; stock info and session id are passed through unchanged.
        UserBehaviorAnalysis ds = getUserBehaviorInstance();
        if (ds != null && id != -1) {
            ds.sendPageStat(id, stockInfo, sessionId);
        }
    }

    /**
     * Null before init.
     */
    public static FunctionPropertiesLoader getFunctionManager() {
        return mFunctionManager;
    }


    /**
     * 按照TimeSpan记录收到消息的耗时
     */
    public static void recordSpeedTester(TimeSpan span) {
        // Forwards the time span to recordMessage on the behaviour manager.
        CommunicationService comm = CommunicationService.getInstance();
        UserBehaviorAnalysis behaviorService = comm.getDataManager();
        if (behaviorService != null) {
            behaviorService.recordMessage(span);
        }
    }

    /**
     * 记录网络异常
     */
    public static void recordNetException(int network, int errCode) {
        // Recorded as page operation 15 with the network and error code; recordWeituoException
        // uses 23 for its events.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm == null) {
            return;
        }
        UserBehaviorAnalysis behaviorService = comm.getDataManager();
        if (behaviorService != null) {
            behaviorService.recordPageOperation(15, network, errCode);
        }
    }

    /**
     * 记录网络连接类型
     */
    public static void recordNetConnectType(int errCode, int expansionId, int errorId) {
        // The three values go to recordStatus in the same order.
        CommunicationService comm = CommunicationService.getInstance();
        UserBehaviorAnalysis behaviorService = comm.getDataManager();
        if (behaviorService != null) {
            behaviorService.recordStatus(errCode, expansionId, errorId);
        }
    }

    /**
     * Compares against the connection manager's last request id; false without the service.
     */
    public static boolean isEqualWithCommFenshiPackid(int lastpid) {
        boolean result;
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            result = (comm.getConnectionManager().getLastRequestId() == lastpid);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Stores lastpid only when it is positive and differs from the stored id, and returns whether
     * it stored it. Example: stored 5, lastpid 7 gives true; lastpid 5 or 0 gives false.
     */
    public static boolean setCommFenshiPackid(int lastpid) {
        CommunicationService comm = CommunicationService.getInstance();
        boolean result = false;
        if (comm != null) {
            int requestid = comm.getConnectionManager().getLastRequestId();
            if ((requestid == -1 || requestid != lastpid)) {
                if (lastpid > 0) {
                    comm.getConnectionManager().setLastRequestId(lastpid);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Keyed boolean from isTipEnabled; false before init.
     */
    public static boolean getValueFromRunTimeDataManager(String key) {
        if (null != mRuntimeDataManager) {
            return mRuntimeDataManager.isTipEnabled(key);
        }
        return false;
    }

    /**
     * Ignored before init.
     */
    public static void setValueToRunTimeDataManager(String key, boolean value) {
        if (null != mRuntimeDataManager) {
            mRuntimeDataManager.setTipEnabled(key, value);
        }
    }

    /**
     * Calls clearLicenses on the current user info; does nothing without the service.
     */
    public static void notifyUserInfoExitApp() {
        UserInfoManager2 user = getUserInfo();
        if (user != null) {
            user.clearLicenses();
        }
    }

    public static int getProtraitTabIndexSelect() {
        int index = -1;
        // Returns -1 unless the UI manager is the tab manager.
        if (mUiManager instanceof TabUIManager) {
            index = ((TabUIManager) mUiManager).getCurrentTabIndex();
        }

        return index;

    }

    /**
     * Same object as the field set by init; may be null.
     */
    public static RuntimeDataManager getmRuntimeDataManager() {
        return mRuntimeDataManager;
    }

    /**
     * Uses the HardwareConfigManager MAC when the system value fails the format check. Colons become
     * dashes ("aa:bb" becomes "aa-bb") and the result is cut to 32 characters. It is never null.
     */
    public static String getMAC() {
        // The system value is read on every call; the config manager is used only when
        // checkMACString rejects the system value.
        String macString = MacAddressUtils.getMacAddress(HexinApplication.getHxApplication());
        if (!HexinUtils.checkMACString(macString)) {
            macString = MiddlewareProxy.getHangqingConfigManager().getMacAddress(true);
        }
        if (macString != null) {
            macString = macString.replaceAll(":", "-");
            if (macString.length() > 32) {// 最长32位
                macString = macString.substring(0, 32);
            }
        } else {
            macString = "";
        }
        return macString;
    }

    /**
     * Example: a 40-character value returns its first 32 characters; null returns "".
     */
    public static String getIMSI() {
        String str = MiddlewareProxy.getHangqingConfigManager().getImsi(true);
        if (str != null) {
            if (str.length() > 32) {// 最长32位
                str = str.substring(0, 32);
            }
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Same null and 32-character rules as getIMSI, applied to the IMEI.
     */
    public static String getIMEI() {
        String str = MiddlewareProxy.getHangqingConfigManager().getImei(true);
        if (str != null) {
            if (str.length() > 32) {// 最长32位
                str = str.substring(0, 32);
            }
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Built once and cached. Without a UI manager the current null or "" is returned and nothing
     * is cached, so the next call tries again.
     */
    public static String getHdInfo() {
        if (null == hdInfo || hdInfo.length() == 0) {
            if (mUiManager == null) {
                return hdInfo;
            }
            String mac = getMAC();
            String imei = getIMEI();
            String imsi = getIMSI();
            String lip = "";
            String lip6 = "";
            if (!IpAddressUtils.Companion.isIpv6Enabled()) {
                lip = IpAddressUtils.Companion.getLocalIpAddress();
            } else {
                if (IpAddressUtils.Companion.isIpv6Available()) {
                    lip6 = IpAddressUtils.Companion.getIpv6Address();
                } else {
                    lip = IpAddressUtils.Companion.getLocalIpAddress();
                }
            }
            final StringBuffer sb = new StringBuffer();
            sb.append("HDInfo=MAC:").append(mac).append(",IMEI:").append(imei).append(",IMSI:").append(imsi)
                    .append(",LIP:").append(lip)
                    .append(",LIP6:").append(lip6);
            hdInfo = sb.toString();
        }
        return hdInfo;

    }

    /**
     * The next getHdInfo call rebuilds the string, for example after the network address changes.
     */
    public static void clearHdInfo() {
        hdInfo = null;
    }

    /**
     * Forwards to logTopActivities on the service.
     */
    public static void check() {
        CommunicationService comm = CommunicationService.getInstance();
        comm.logTopActivities();
    }

    /**
     * 外部应用跳转
     */
    public static void notifyJumpFromOtherApp() {
        // A pending AppState.jumpParam takes priority. Whenever it is present, the receiver
        // parameter is cleared and the method returns, so only one source is handled per call.
        JumpParam jpJump = AppState.jumpParam;
        int currentPageId = -1;
        if (jpJump != null) {
            int actionId = jpJump.getPageId();
            String stockcode = jpJump.getJumpStockCode();
            String stockdisplayname = jpJump.getJumpStockName();
            // Valid means a page id other than -1 or 0 and non-blank code and name.
            if (actionId != -1 && actionId != 0 && stockcode != null && !"".equals(stockcode.trim())
                    && stockdisplayname != null && !"".equals(stockdisplayname.trim())) {
                // On a different page the parameter is consumed and a page jump carrying the stock
                // runs. On the same page, or without a UI manager, a StockAction(1, 2790) refresh
                // runs and AppState.jumpParam is kept.
                if (getUiManager() != null && getCurrentPageId() != actionId) {
                    AppState.jumpParam = null;
                    GotoUnknownFrameAction tmpAction = new GotoUnknownFrameAction(1, actionId, (byte) 1, null);
                    if (getStockName(stockcode) == null) {
                        tmpAction = new GotoUnknownFrameAction(1, actionId, (byte) 1, null);
                    }
                    EQBasicStockInfo stockInfo = new EQBasicStockInfo(stockdisplayname, stockcode);
                    ActionParam actionParam = new ActionParam(1, stockInfo);
                    // prepare is called before the parameter is attached to the action.
                    actionParam.prepare();
                    tmpAction.setData(actionParam);
                    executorAction(tmpAction);
                } else {
                    // 如果是当前页面，需要通知刷新下数据
                    executorAction(new StockAction(1, 2790));
                }
            } else {
                // An invalid parameter is discarded.
                AppState.jumpParam = null;
            }
            JumpFromOtherAppReceiver.jumpParam = null;
            return;
        }
        // 外部应用接收的广播
        JumpParam apkJump = JumpFromOtherAppReceiver.jumpParam;
        if (apkJump != null && apkJump.getTargetPageId() != -1) {
            // 通过广播接收跳转
            int actionId = apkJump.getTargetPageId();
            if (getUiManager() != null && getCurrentPageId() != actionId) {
                // Marked as used before any navigation. The jump runs only for source app
                // "stock_assistant" with stock code and name that are not empty; otherwise nothing
                // is shown.
                apkJump.setTargetPageId(-1);
                if ("stock_assistant".equals(apkJump.getSourceApp())
                        && !"".equals(apkJump.getStockCode()) && !"".equals(apkJump.getStockName())) {
                    GotoUnknownFrameAction tmpAction;
                    tmpAction = new GotoUnknownFrameAction(1, actionId, (byte) 1,
                            null);
                    EQBasicStockInfo stockInfo = new EQBasicStockInfo(apkJump.getStockName(),
                            apkJump.getStockCode());
                    ActionParam actionParam = new ActionParam(1, stockInfo);
                    actionParam.prepare();
                    tmpAction.setData(actionParam);
                    executorAction(tmpAction);
                }
            } else {
                // 如果是当前页面，需要通知刷新下数据
                executorAction(new StockAction(1, 2790));
            }
        } else if (apkJump != null && apkJump.getTargetPageId() == -1) {
            // 是个校验页面的数据
            if (apkJump.isCheckPage()) {
                // Without a UI manager the current page id stays -1.
                if (getUiManager() != null) {
                    currentPageId = getUiManager().getCurrentPage().getPageId();
                }
                if (apkJump.getPageIds() != null) {
                    // Arrays.sort reorders the array returned by getPageIds in place; binarySearch
                    // needs that order.
                    int[] pageIds = apkJump.getPageIds();
                    // 排序
                    Arrays.sort(pageIds);
                    // 二分法搜索
                    int index = Arrays.binarySearch(pageIds, currentPageId);
                    // When the current page is in the list and already shows the same stock code,
                    // the method returns and the parameter is kept. In every other case it is
                    // cleared.
                    if (index >= 0) {
                        Page currPage = getUiManager().getCurrentPageController();
                        String tmp = null;
                        if (currPage != null) {
                            tmp = currPage.getStockCode();
                        }
                        // 当前页面已是该个股，不用处理
                        if (apkJump.getStockCode() != null && apkJump.getStockCode().equals(tmp)) {
                            return;
                        }
                    }
                }
                JumpFromOtherAppReceiver.jumpParam = null;
            } else {
                JumpFromOtherAppReceiver.jumpParam = null;
            }
        } else {
            // 清除
            JumpFromOtherAppReceiver.jumpParam = null;
        }
    }

    /**
     * 字体设置对话框
     */
    public static final void showFontSettingDialog(Context ctx) {
        // Cancel only closes the dialog. OK saves the font data from the layout, then closes. The
        // dialog from DialogFactory must contain views with the ids cancel_btn and ok_btn.
        final Dialog dla;
        final FontSettingLayout fsl = (FontSettingLayout) LayoutInflater.from(ctx).inflate(
                com.evtanix.android.futures.R.layout.page_font_setting, null);
        dla = DialogFactory.createTwoButtonViewDialog(ctx,
                ctx.getResources().getString(com.evtanix.android.futures.R.string.font_setting_title),
                fsl, ctx.getResources().getString(com.evtanix.android.futures.R.string.button_cancel),
                ctx.getResources().getString(com.beldavia.app.sjkh.R.string.button_ok), true);

        dla.findViewById(com.evtanix.android.futures.R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dla.dismiss();
            }
        });

        dla.findViewById(com.evtanix.android.futures.R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The data is saved before dismiss, while the layout is still attached.
                fsl.saveFontData();
                if (SharedPrefs.getInt(fsl.getContext(), "_sp_font_size", "news_font_size",
                        -1) == 1) {

                }
                dla.dismiss();
            }
        });

        dla.show();
    }

    public static void handleClientShare(Context context, int shareId, String title, String subject, String text,
                                         String shareTitle, String behaviorTag, String behaviorType) {
        // Same as the full form with a null behaviorParam.
        handleClientShare(context, shareId, title, subject, text, shareTitle, behaviorTag, behaviorType, null);
    }

    /**
     * 处理客户端分享
     */
    public static void handleClientShare(Context context, int shareId, String title, String subject, String text,
                                         String shareTitle, String behaviorTag, String behaviorType, String behaviorParam) {
        // Does nothing for a null context. The behaviour parameter is set on the share data before
        // the popup is created and shown.
        if (context != null) {
            ShareManager sm = ShareManager.getInstance(context);
            ShareHXDataModel shareData = sm.createShareData(context, shareId, title, subject, text, shareTitle,
                    behaviorTag, behaviorType);
            shareData.setBehaviorParam(behaviorParam);
            SharePopWindowFactory.createClientSharePopWindow(shareData, context).show();
        }
    }

    /**
     * 处理分享h5的操作
     */
    public static void handleWebShare(Context context, String title, String subject, String text, String shareTitle,
                                      String behaviorTag, String behaviorType) {
        // Web shares fix the share id to SHARE_MODE_WEIXIN and use the web popup. The client share
        // uses the caller's id and the client popup.
        if (context != null) {
            int shareId = ShareBehaviorKeys.SHARE_MODE_WEIXIN;
            ShareManager sm = ShareManager.getInstance(context);
            ShareHXDataModel shareData = sm.createShareData(context, shareId, title, subject, text, shareTitle,
                    behaviorTag, behaviorType);
            SharePopWindowFactory.createWebSharePopWindow(shareData, context).show();
        }
    }

    /**
     * text and behaviorTag are passed as null.
     */
    public static void handleWebShare(Context context, String title, String subject, String shareTitle,
                                      String behaviorType) {
        if (context != null) {
            int shareId = ShareBehaviorKeys.SHARE_MODE_WEIXIN;
            ShareManager sm = ShareManager.getInstance(context);
            ShareHXDataModel shareData = sm.createShareData(context, shareId, title, subject, null, shareTitle,
                    null, behaviorType);
            SharePopWindowFactory.createWebSharePopWindow(shareData, context).show();
        }
    }

    /**
     * Same as the overload above, plus the behaviour parameter set before the popup is shown.
     */
    public static void handleWebShare(Context context, String title, String subject, String shareTitle,
                                      String behaviorType, String behaviorParam) {
        if (context != null) {
            int shareId = ShareBehaviorKeys.SHARE_MODE_WEIXIN;
            ShareManager sm = ShareManager.getInstance(context);
            ShareHXDataModel shareData = sm.createShareData(context, shareId, title, subject, null, shareTitle,
                    null, behaviorType);
            shareData.setBehaviorParam(behaviorParam);
            SharePopWindowFactory.createWebSharePopWindow(shareData, context).show();
        }
    }

    /**
     * Action parameter 25 is attached to a StartActivityAction(1, 0, false), which runs through
     * executorAction and so on the main thread.
     */
    public static void gotoLoginActivity() {
        ActionParam param = new ActionParam(25, null);// 登陆
        PageTransitionEvent action = new StartActivityAction(1, 0, false);
        action.setData(param);
        executorAction(action);

    }

    /**
     * 带参数登录
     *
     * @param param
     */
    public static void gotoLoginActivityWithParam(String param) {
        // The string is handed to the four-argument StartActivityAction constructor.
        executorAction(new StartActivityAction(1, 0, false, param));
    }

    /**
     * A user name starting with "mo_" is enough. Otherwise the name must equal the stored
     * third-party user's name, taken from the runtime data manager or else from ThirdLoginManager.
     * Without a runtime data manager only the prefix check applies.
     */
    public static boolean isThirdUser() {
        if (getUserInfo() != null && getUserInfo().getUserName() != null
                && getUserInfo().getUserName().startsWith("mo_")) {
            return true;
        }
        if (mRuntimeDataManager != null) {
            ThirdUserInfo thirdUserInfo = mRuntimeDataManager.getDataState();
            if (thirdUserInfo == null) {// 找一下本地存储的用户
                thirdUserInfo = ThirdLoginManager.getInstance().getLastThirdUserInfo();
            }
            UserInfoManager2 info = getUserInfo();
            if (thirdUserInfo != null && info != null && thirdUserInfo.userName != null
                    && TextUtils.equals(thirdUserInfo.userName, info.getUserName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when user info exists and its state is 1.
     */
    public static boolean isNewThirdUser() {
        UserInfoManager2 userinfo = getUserInfo();
        return userinfo != null && userinfo.getState() == 1;
    }

    /**
     * 获取用户中心默认地址
     *
     * @param resId
     * @return
     */
    public static String getUserCenterUrl(int resId) {
        // Looks the resource id up through ResourceUrlManager's static accessor.
        return ResourceUrlManager.getStringByIdStatic(resId);
    }

    /**
     * 专用分时之类需做反订阅的订阅请求
     */
    public static void subscribeRequest(int id, int action, int pid, String text, boolean session, boolean is5day,
                                        int[] id_list, String[] code_list, int market) {
        // The request is buffered and subscribed before it is sent. session fills the cacheable
        // slot and is5day the flag slot of the seven-argument request, with statistics on.
        subscribeRequestToBuff(id, action, pid, text, id_list, code_list, market);
        request(id, action, pid, text, session, is5day, true);
    }

    /**
     * 添加到缓冲区
     */
    public static void subscribeRequestToBuff(int id, int action, int pid, String text, int[] id_list,
                                              String[] code_list, int market) {
        // Buffers through addUniqueRequest, then registers the codes and ids with SubscribeManager
        // under pid.
        justAddRequestToBufferForRealdata(id, action, pid, text);
        SubscribeManager.getInstance().subscribe(market, code_list, id_list, pid);
    }

    /**
     * 反订阅
     */
    public static void unSubscribe(int id, int action, DataRequester requester) {
        // The instance id from ClientInstanceRegistry is used, in order, to drop the buffered
        // request, to unsubscribe and finally to take the client out of the registry.
        int reqId = ClientInstanceRegistry.tryAllocateInstanceId(requester);
        removeRequestStruct(id, action, reqId);
        SubscribeManager.getInstance().unsubscribe(reqId);
        ClientInstanceRegistry.takeClientByInstanceId(reqId);
    }

    /**
     * get Hexin 对象
     *
     * @return
     */
    public static Hexin getHexin() {
        // Null unless the UI manager's activity is a Hexin.
        UiManager uiManager = getUiManager();
        if (uiManager != null) {
            if (uiManager.getActivity() != null && uiManager.getActivity() instanceof Hexin) {
                return (Hexin) uiManager.getActivity();
            }
        }
        return null;
    }

    public static String getCurrentAccount() {
        // Returns null without an account, while getCommonLoginWeiTuoAccount returns "" for the
        // same field.
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        return account != null ? account.getAccountNo() : null;
    }

    /**
     * 返回券商id
     *
     * @return
     */
    public static String getLastLoginAccountQsId() {
        // Branch code of the last-login account, or "".
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        return account != null ? account.getBranchCode() : "";
    }

    /**
     * 返回委托流程通用登录账号
     *
     * @return
     */
    public static String getLastLoginAccountWtId() {
        // Client id of the last-login account, or "".
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        return account != null ? account.getClientId() : "";
    }

    /**
     * 返回委托流程通用登录账号
     *
     * @return
     */
    public static String getCommonLoginWeiTuoAccount() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        return account != null ? account.getAccountNo() : "";
    }

    /**
     * 返回当前页面id
     *
     * @return
     */
    public static int getCurrentPageId() {
        // -1 when there is no UI manager or no current page. getCurrentPage returns the page
        // controller, which is a different object.
        return mUiManager != null && mUiManager.getCurrentPage() != null ? mUiManager.getCurrentPage().getPageId()
                : -1;
    }


    public static Page getCurrentPage() {
        if (mUiManager != null) {
            return mUiManager.getCurrentPageController();
        }

        return null;
    }

    /**
     * 将自定义键盘注册到当前page中
     */
    public static void registeHexinKeyboardToCurrentPage(KeyboardInputHelper headset) {
        // The helper is added as a listener on the current page controller; nothing happens when
        // there is none.
        if (getUiManager() == null) {
            return;
        }
        Page page = getUiManager().getCurrentPageController();
        if (page != null) {
            page.addListener(headset);
        }
    }


    /**
     * 特殊处理如果跳转到分时的时候，避免tabindex的重复
     */
    public static void special_fenshiTabIndexClear(int jumpId) {
        // Arrays.binarySearch needs ConnectionManager.realtimePageIds sorted ascending; an
        // unsorted array gives wrong results without any error.
        int currentPageId = getCurrentPageId();
        // Clears when the jump crosses between real-time and non-real-time ids, and 2201 counts as
        // crossing. Example: real-time to real-time 2201 clears; real-time to another real-time id
        // keeps; non-real-time to non-real-time keeps.
        boolean isCurrentRealTimePid = false;
        // 判断是否是实时行情的分时类型的包
        int result = Arrays.binarySearch(ConnectionManager.realtimePageIds, currentPageId);
        if (result >= 0) {
            isCurrentRealTimePid = true;
        }
        boolean willJumpRealtimePid = false;
        // 判断是否为分时包
        result = Arrays.binarySearch(ConnectionManager.realtimePageIds, jumpId);
        if (result >= 0) {
            willJumpRealtimePid = true;
        }
        if (isCurrentRealTimePid && (!willJumpRealtimePid || jumpId == 2201)) {// 实时 jump 非实时
            RuntimeModeUtil.clearFenshiTabIndex(); // 清除分时TabIndex
        } else if ((!isCurrentRealTimePid || jumpId == 2201) && willJumpRealtimePid) {// 非实时 jump 实时
            RuntimeModeUtil.clearFenshiTabIndex();
        }
    }

    /**
     * 依据具体的TabIndex获取栈帧的ID
     */
    public static int getTopStackFrameIdByTabIndex(int index) {
        // -1 unless the UI manager is the tab manager.
        if (mUiManager instanceof TabUIManager) {
            return ((TabUIManager) mUiManager).getTabPageId(index);
        }
        return -1;
    }

    /**
     * 判断当前是否处于退出状态
     */
    public static boolean isAppExiting() {
        // Any exception is printed and reported as not exiting.
        boolean rst = false;
        try {
            if (mUiManager != null && mUiManager.getActivity() != null) {
                final Activity act = mUiManager.getActivity();
                if (act instanceof Hexin) {
                    final Hexin hex = (Hexin) act;
                    rst = hex.isFlag(2) || hex.isFlag(4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * @param activity
     * @return
     */
    public static Window getCurrentWindow(Activity activity) {
        // Null-safe: a null activity gives a null window.
        if (activity == null) {
            return null;
        }
        return activity.getWindow();
    }

    /**
     * @param activity
     * @return
     */
    public static ViewGroup getCurrentDecorView(Activity activity) {
        // Null when the activity or its window is null.
        Window window = getCurrentWindow(activity);
        if (window == null) {
            return null;
        }
        return (ViewGroup) window.getDecorView();
    }

    /**
     * Needs KitKat or later. It adds the translucent flag and makes sure the decor view holds a
     * status-bar view with id status_textView at the current status-bar height.
     */
    public static void statusTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getCurrentWindow(activity);
            if (window == null) {
                return;
            }
            ViewGroup mContentView = (ViewGroup) window.getDecorView();
            if (mContentView == null) {
                return;
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            TextView status_textView = (TextView) mContentView
                    .findViewById(com.evtanix.android.futures.R.id.status_textView);
            boolean needAddStatusBar = false;
            if (status_textView != null) {
                int statusbarHeight = HexinUtils
                        .getStatusBarHeight(activity);
                int oldStatusBarHeight = status_textView.getHeight();
                // getHeight is 0 before layout, so an unmeasured view is kept. Example: old height
                // 48 with a current height of 63 replaces it.
                if (oldStatusBarHeight != 0 && oldStatusBarHeight != statusbarHeight)// 高度修改了，也需要增加statusbar的高度
                {
                    needAddStatusBar = true;
                }
            }
            if (status_textView == null || needAddStatusBar) {
                if (needAddStatusBar) {
                    // The old view is removed first so that the decor view never holds two views
                    // with the same id.
                    mContentView.removeView(status_textView);
                }
                status_textView = new TextView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        HexinUtils.getStatusBarHeight(activity));
                status_textView.setBackgroundResource(ThemeManager.getDrawableRes(
                        activity, com.evtanix.android.futures.R.drawable.statusbar_bg_normal_black));
                status_textView.setId(com.evtanix.android.futures.R.id.status_textView);
                status_textView.setLayoutParams(lp);
                mContentView.addView(status_textView);
            }
        }
    }

    /**
     * 修改statusbar背景
     *
     * @param activity
     * @param change
     */
    public static void changeStatusBackgroud(Activity activity, boolean change) {
        // Re-applies the theme background to the view made by statusTranslucent, and does nothing
        // when that view is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (activity == null) {
                return;
            }
            ViewGroup decorView = getCurrentDecorView(activity);
            if (decorView == null) {
                return;
            }
            TextView statusTextView = (TextView) decorView
                    .findViewById(com.evtanix.android.futures.R.id.status_textView);
            if (statusTextView == null) {
                return;
            }
            statusTextView.setBackgroundResource(ThemeManager.getDrawableRes(
                    activity, com.evtanix.android.futures.R.drawable.statusbar_bg_normal_black));
        }
    }


    /**
     * @param behaviorType
     * @param codeError
     */
    public static void recordWeituoException(int behaviorType, int codeError) {
        // Recorded as page operation 23; does nothing without the service or its behaviour
        // manager.
        CommunicationService comm = CommunicationService.getInstance();
        if (comm == null) {
            return;
        }
        UserBehaviorAnalysis behaviorService = comm.getDataManager();
        if (behaviorService != null) {
            behaviorService.recordPageOperation(23, behaviorType, codeError);
        }
    }

    /**
     * Weak, so a finished activity can be garbage-collected; getResumingActivity then returns
     * null.
     */
    private static WeakReference<Activity> mResumingActivity;

    public static Activity getResumingActivity() {
        return mResumingActivity == null ? null : mResumingActivity.get();
    }

    public static void setResumingActivity(Activity act) {
        // A new reference is made only when the activity differs; passing null stores a reference
        // to null.
        if (mResumingActivity == null || mResumingActivity.get() != act) {
            mResumingActivity = new WeakReference<Activity>(act);
        }
    }

    /**
     * Comes from the UI manager, separate from the resuming activity tracked above.
     */
    public static Activity getCurrentActivity() {
        Activity activity = null;
        UiManager uiManager = getUiManager();
        if (uiManager != null) {
            activity = uiManager.getActivity();
        }
        return activity;
    }

    /**
     * Null unless the UI manager's activity is a LandscapeActivity.
     */
    public static LandscapeActivity getLandscapeActivity() {
        LandscapeActivity activity = null;
        UiManager uiManager = getUiManager();
        if (uiManager != null) {
            if (uiManager.getActivity() != null && uiManager.getActivity() instanceof LandscapeActivity) {
                activity = (LandscapeActivity) uiManager.getActivity();
            }
        }
        return activity;
    }

    /**
     * Registers the callback first, then the listener; unregisterCommunicationListeners
     * unregisters, then resets.
     */
    public static void registerCommunicationListeners() {
        if (AMConnectionManager.getInstance() != null) {
            AMConnectionManager.getInstance().registerCallback();
            AMConnectionManager.getInstance().registerListener();
        }
    }

    public static void unregisterCommunicationListeners() {
        if (AMConnectionManager.getInstance() != null) {
            AMConnectionManager.getInstance().unregister();
            AMConnectionManager.getInstance().reset();
        }
    }

    /**
     * Forwards to enableConnection on the service.
     */
    public static void disconnectFromServer() {
        CommunicationService comm = CommunicationService.getInstance();
        if (comm != null) {
            comm.enableConnection();
        }
    }

    /**
     * The trade log is flushed before the communication mode changes to 4 and the scene is paused.
     */
    public static void exitApp() {
        TradeLogManager.getInstance().flush();
        CommunicationService.setCommunicationMode(4);
        // 执行状态处理
        ManagerRegistry.getScene().onPause();
    }

    /**
     * PageAction(1) runs through executorAction and so on the main thread.
     */
    public static void back() {
        executorAction(new PageAction(1));
    }

    /**
     * The listener is kept only when the current scene is an AppState; otherwise it is dropped.
     */
    public static void addAppExitListener(OnAppExitListener listener) {
        BaseScene scene = ManagerRegistry.getScene();
        if (scene instanceof AppState) {
            ((AppState) scene).addAppExitListener(listener);
        }
    }

    /**
     * jump to 委托未开户页
     */
    public static void gotoWeiTuoUnOpenAccountPage() {
        // Runs StockAction(1, 12002) on the main thread.
        executorAction(new StockAction(1, 12002));
    }

    /**
     * Same target, with both processing flags set to true before the action runs.
     */
    public static void gotoWeiTuoUnOpenAccountPageAndPushView() {
        final ActionRequest a = new StockAction(1, 12002);
        a.setProcessingAndSuspended(true, true);
        executorAction(a);
    }

    /**
     * Same lookup order as isThirdUser: runtime data first, then ThirdLoginManager. Null without a
     * runtime data manager.
     */
    public static String getThirdAvatarUrl() {
        String avatarUrl = null;
        RuntimeDataManager manager = mRuntimeDataManager;
        if (manager != null) {
            ThirdUserInfo mThird = manager.getDataState();
            if (mThird == null) {
                mThird = ThirdLoginManager.getInstance().getLastThirdUserInfo();
            }
            if (mThird != null) {
                avatarUrl = mThird.avatarUrl;
            }
        }
        return avatarUrl;
    }

    // 中间件初始化耗时
    public static void setPeriodForInitRes(long period) {
        // The stored value feeds getDelayWaitFirstpageNodecreate.
        periodForInitRes = period;
        AppLog.logInfo(TAG, "periodForInitRes = " + period);
    }

    public static long getPeriodForInitRes() {
        return periodForInitRes;
    }

    /**
     * The result is always one of 1000, 1500, 2000 or 2500. Example: 300 gives 450, raised to
     * 1000; 600 gives 1200, rounded up to 1500; 2000 gives 4000, cut to 2500. A negative or zero
     * period also gives 1000.
     */
    public static long getDelayWaitFirstpageNodecreate() {
        long delay;
        if (periodForInitRes >= 500) {
            delay = (long) (periodForInitRes * 2f);
        } else {
            delay = (long) (periodForInitRes * 1.5f);
        }
        if (delay < 1000) {
            delay = 1000;
        } else if (delay > 2500) {
            delay = 2500;
        }
        delay = ((int) (Math.ceil(delay / 500f))) * 500; // 纠正为500的倍数
        AppLog.logInfo(TAG, "getDelayWaitFirstpageNodecreate delay=" + delay);
        return delay;
    }

    /**
     * Acts only on a Hexin. The fake bar is turned off, translucency on and fullscreen cleared
     * before the padding and status view are applied on KitKat or later.
     */
    public static void resetStatusTranslucentForFirstpage() {
        Activity activity = getCurrentActivity();
        if (activity instanceof Hexin) {
            Hexin hx = (Hexin) activity;
            hx.setFakeStatusBar(false);
            hx.setSetStatusTranslucent(true);
            hx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (hx.isSetStatusTranslucent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                hx.setStatusPaddingAfterAnimation();
                MiddlewareProxy.statusTranslucent(hx);
            }
        }
    }

    /**
     * Backed by the runtime data manager's refreshing flag; false before init.
     */
    public static boolean isEnterLandscapeByManual() {
        RuntimeDataManager manager = mRuntimeDataManager;
        if (manager == null) {
            return false;
        }
        return manager.isRefreshing();
    }

    /**
     * Ignored before init.
     */
    public static void setEnterLandscapeByManual(boolean v) {
        RuntimeDataManager manager = mRuntimeDataManager;
        if (manager == null) {
            return;
        }
        manager.setRefreshing(v);
    }

    // 个股页 手动是否要求 使用横屏
    public static boolean isInLandscapeByManual() {
        // Backed by the runtime data manager's selected flag; false before init.
        RuntimeDataManager manager = mRuntimeDataManager;
        if (manager == null) {
            return false;
        }
        return manager.isSelected();
    }

    /**
     * Ignored before init.
     */
    public static void setInLandscapeByManual(boolean v) {
        RuntimeDataManager manager = mRuntimeDataManager;
        if (manager == null) {
            return;
        }
        manager.setSelected(v);
    }

    // 界面切换 监听器
    private static OnStateChangedListener sUIManagerChangeListener = null;

    /**
     * Passes the SQL to queryHexinSql; the caller closes the Cursor, and null means there is no
     * database service.
     */
    public static Cursor queryWithSqlInHexin(String querySql) {
        if (mDatabaseService != null) {
            return mDatabaseService.queryHexinSql(querySql);
        }
        return null;
    }

    /**
     * Sets a plain colour on the view made by statusTranslucent, replacing its theme drawable;
     * does nothing below KitKat or without that view.
     */
    public static void changeStatusBackgroundColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (activity == null) {
                return;
            }
            ViewGroup decorView = getCurrentDecorView(activity);
            if (decorView == null) {
                return;
            }
            TextView statusTextView = (TextView) decorView
                    .findViewById(com.evtanix.android.futures.R.id.status_textView);
            if (statusTextView == null) {
                return;
            }
            statusTextView.setBackgroundColor(color);

        }

    }

    /**
     * 手动更新StockInfo到内存及数据库
     */
    public static void updateStockInfoToDb(final EQBasicStockInfo info) {

        // Invalid or null info is ignored. The cache is updated at once on the caller's thread,
        // while the database save runs later on a pool thread, so the two can briefly differ.
        if (info == null || !HexinUtils.isStockInfoValidate(info)) {
            return;
        }
        if (mStockListCacheManager != null) {
            mStockListCacheManager.updateStock(info);
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // DB update
                if (info != null) {
                    if (mDatabaseService != null) {
                        mDatabaseService.saveStock(info);
                    }
                }
            }
        });
    }

    /**
     * True when the Hexin activity has any dialog in its list, or when the current page node has
     * type 10; both checks need a UI manager with an activity.
     */
    public static boolean isCurrentPageHexinDialog() {
        if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager()
                .getActivity() != null) {
            if (MiddlewareProxy.getUiManager().getActivity() instanceof Hexin) {
                Hexin hx = (Hexin) MiddlewareProxy.getUiManager().getActivity();
                if (hx.getDialogList() != null && hx.getDialogList().size() > 0) {
                    return true;
                }
            }
            Page page = MiddlewareProxy.getCurrentPage();
            if (page != null && page.getPageNode() != null
                    && page.getPageNode().getPageType() == 10) {
                return true;
            }
        }
        return false;
    }

    public static void connect(int type) {
    }

    /**
     * The same "--" text that mergeStockInfoToDB refuses to store as a name.
     */
    public static String getDisplayedInvalidData() {
        return INVALID_DATA;
    }

    public static void setCommunicationService(CommunicationService service) {
    }

    public static void stopConnect(int type) {
    }

    public static void stopConnectAll() {
    }
}
