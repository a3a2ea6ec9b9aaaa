/*
 * Keeps the hangqing session (type 0) and the CBAS session (type 1), each a Socket stored in
 * sessions under its type, and moves page requests through them. sendRequest, the binary senders
 * and the frame buffers feed sendRequestInternal, which wraps each request in a RequestInfo and
 * queues it per session; once that session is authed, sendBufferedBySession takes one request and
 * writes it as header, text and data, AES-encrypted for pages NodeManager marks, or passes it to
 * WTModuleManager. Session callbacks, the auth timeout and network changes reset connections and
 * step through ServerManager's servers, with progress packed into connectStatus. Type-0 statuses
 * are kept and replayed to listeners added later.
 */
package unnamed;

import android.os.Looper;
import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.net.Socket;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registered with each Socket it opens as both data and status listener, so onSessionData,
 * onRawData and onSessionStatusChanged arrive here for either session type.
 */
public class ConnectionManager implements SessionDataListener2, SessionStatusListener {

    /**
     * Static, so one key serves every instance; setSessionKey stores "" for null or empty input.
     * It reaches PayloadCodec.unwrap through String.valueOf, which gives the text "null" while no
     * key has been set, and reaches WTModuleManager as it is.
     */
    private static String sessionKey;


    /**
     * Must stay in ascending order: membership is tested with Arrays.binarySearch, whose result is
     * undefined on an unsorted array. A request whose frame id is in either array has its packet
     * id handed to RuntimeDataManager.setMode before it is sent.
     */
    public static int[] realtimePageIds = new int[]{
            2201, 2205, 2210, 2215, 2224, 2250, 2338, 2340, 2351, 2354, 2360, 2362, 2364, 2365, 2372,
            2410, 2411, 2412, 2413, 2414, 2420, 2421, 2422, 2423, 2424};
    /**
     * Same ordering rule as realtimePageIds; both arrays are checked for every request built by
     * sendPreparedRequest and sendStreamRequest.
     */
    public static int[] realtimeFrameIds = new int[]{
            2216, 2217, 2225, 2226, 2339, 2341, 2352, 2355, 2361, 2363, 2366, 2367, 2377};


    /**
     * Packed connection state: bits 0 to 3 hold the state (3 reads as connected in isConnected, 2
     * is set while connecting), bits 4 to 11 count connect attempts up to 0xff, and bit 12 is a
     * flag set when the hangqing socket reports status 4. Example: state 2 after three attempts
     * with the flag set is 0x1032.
     */
    private int connectStatus;
    private Timer refreshTimer;
    private TimerTask pendingTimerTask;
    private TimerTask refreshTimerTask;
    /**
     * RSA block built by sendPreparedRequest for special frames; kept here between sizing the
     * header's text length and writing the packet body.
     */
    private byte[] encryptedPayload;

    private RsaPkcs1Cipher rsaEncryptor;
    private AesCipher aesCipher;

    /**
     * Told packageCounter's current value and the page count whenever a request that wants a
     * waiting dialog is sent; clearSendListener drops it.
     */
    private StatusListener3 sendListener;

    private ConnectListener connectListener;

    private int refreshFlag = 0;
    private int refreshCount = 0; // 自动刷新次数，达到50次后放慢刷新间隔
    /**
     * Dropped by cancelPendingTimer when its flag is set, which happens when clearAndReconnect is
     * asked to clear its queues.
     */
    protected RequestInfo lastRequest;


    /**
     * Session-0 packet ids come from incrementAndGet, so the first id after resetCounters is 1.
     */
    protected AtomicInteger packageCounter = new AtomicInteger(0); // 当前包id
    /**
     * Session-1 packet ids; once the counter reaches Integer.MAX_VALUE the next id handed out is
     * 0.
     */
    protected AtomicInteger cbasPackageCounter = new AtomicInteger(0); // cbas当前包id
    /**
     * Keyed by session type, taken from the ServerEntry the session was opened for; concurrent
     * because the refresh timer, the timeout task, session callbacks and senders all read it.
     */
    private Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

    private ServerManager serverManager;
    private PackageDeliverer dataListener;
    /**
     * Created on the first addStatusListener; every read and write goes through listenerLock.
     */
    private List<ConnectionCallback> statusListeners;
    /**
     * A zero-length array used only as the monitor for statusListeners.
     */
    private final byte[] listenerLock = new byte[0];

    /**
     * Returned as a packet id only when getRequestPackageId is asked to reuse an id (it == 0);
     * sendRequestInternal sets it back to -1 whenever a new kline request text arrives.
     */
    private int lastRequestId = -1;
    /**
     * Both are set by init, which must run before any request is sent: requests that pass needsAck
     * call requestTracker.track and sendCache.add.
     */
    private FrameIdResolver requestTracker;
    private PackageStateManager sendCache;

    /**
     * Text of the last request containing "klineperiod="; a different one resets lastRequestId.
     */
    private String lastKlineRequest = "";

    private NetworkUtils networkHelper;

    /**
     * updateNetworkType moves networkType into previousNetworkType before storing the new one;
     * createAndOpenSession2 compares the two to decide whether a CBAS connect turns off
     * ServerManager's DNS cache.
     */
    private int networkType;
    private int previousNetworkType;
    /**
     * Last status sent to listeners for session type 0, except 13 and 14, which checkSessionState
     * sends on every connected check. It is -1 until the first notification, and addStatusListener
     * treats -1 like any unlisted value and reconnects.
     */
    private int lastStatus = -1;
    /**
     * Frame whose request buffers are held; -1 when none. addRequestToBuffer and addUniqueRequest
     * clear every buffer when a different frame arrives, and sendRequest only merges pending
     * instances for this frame.
     */
    private int currentFrameId = -1;
    private String extraInfo;
    /**
     * IP of the last server a type-0 session was opened to, reported as usedserver in
     * appendNetworkInfo; nothing clears it on disconnect.
     */
    private String usedServerIp;
    /**
     * Scheduled by startConnectTimeout once the hangqing socket connects; if the session is still
     * not authed after authTimeout ms, it drops the connection with queues cleared, notifies
     * status 10, lengthens the next timeout and tries the next server.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isSessionAuthed(0)) {
                return;
            }
            if (serverManager == null) {
                return;
            }
            ServerEntry enabledServerInfo = serverManager.getLastServer();

            if (enabledServerInfo != null) {
                String ip = enabledServerInfo.getIp();
                AppLog.logError(
                        "CommunicationManager",
                        "CommunicationManager_connectNextTask:mAuthTimeOut="
                                + authTimeout + ",ip=" + ip
                                + ",currentNetworkType=" + networkType);
            }

            // true also empties the send queue, the refresh queue and the refresh count through
            // clearAndReconnect, not only the socket.
            resetConnection(true);
            notifyStatus(0, 10);
            // Grows the wait by 2000 ms per timeout up to 12000: 6000, 8000, 10000, 12000, then
            // 12000 again. Nothing in this class lowers it afterwards.
            if (authTimeout < 12000) {
                authTimeout += 2000;
            } else {
                authTimeout = 12000;
            }
            if (ProtocolSwitch.isEnabled()) {
                if (NetworkUtils.isNetworkAvailable()) { // 网络正常时鉴权超时，恢复为默认协议
                    ProtocolSwitch.setEnabled(false);
                }
            }
            // connectToServer already advanced ServerManager's index, so this tries the entry
            // after the one that timed out.
            connectNextServer();

        }
    };


    /**
     * Handle of the scheduled timeout; startConnectTimeout cancels any earlier one before
     * scheduling, so one timeout at a time is pending per instance.
     */
    private ScheduledFuture<?> connectTimeoutFuture = null;

    /**
     * Set true in startConnect once its network check succeeds and the first connect has been
     * started, not when auth succeeds; reConnectAllServer and onNetworkConnected use it to tell
     * whether a first connect has begun.
     */
    private boolean hasAuthenticated = false;

    /**
     * Set when startConnect's network check fails and cleared when it passes; it lets
     * onNetworkConnected reconnect even before a first connect began.
     */
    private boolean networkUnavailable = false; // 网络异常触发的断网标记

    private int sessionSequence = 0;

    /**
     * Per-session queues of RequestInfo. Each is locked on itself while filled or polled, and each
     * is emptied when a new request finds more than five waiting.
     */
    protected Vector<RequestInfo> sendRequestQueue = new Vector<RequestInfo>();
    protected Vector<RequestInfo> refreshRequestQueue = new Vector<RequestInfo>();
    protected Vector<RequestInfo> cbasRequestQueue = new Vector<RequestInfo>();

    /**
     * Requests added by addUniqueRequest, one per frame, page and text; a repeat from another
     * instance is linked to the kept one instead of being added.
     */
    private Vector<BufferedRequest> pendingRequests = new Vector<BufferedRequest>();
    /**
     * Requests added by addRequestToBuffer, with no duplicate check.
     */
    private Vector<BufferedRequest> bufferedRequests = new Vector<BufferedRequest>();
    /**
     * Instance ids of the buffered requests, each listed once; in sendRequest they follow the
     * pending requests' instance ids in the id list.
     */
    private Vector<Integer> pendingRequestIds = new Vector<Integer>();

    /**
     * Count returned by the last appendBuffered or appendBufferedById call, passed on as the
     * request's page count.
     */
    protected int lastPacketLength;

    /**
     * One page request held until a buffered send: the frame and page it belongs to, the page
     * instance that asked, and its request text.
     */
    class BufferedRequest {
        int frameId;
        int pageId;
        int instanceId;
        String text;

        public BufferedRequest(int frameId, int pageId, int instanceId,
                               String text) {
            super();
            this.frameId = frameId;
            this.pageId = pageId;
            this.instanceId = instanceId;
            this.text = text;
        }

    }

    /**
     * 当前行情session是否认证
     *
     * @return true - 已认证，false-未认证
     */
    public boolean isHangqingAuthed() {
        return isSessionAuthed(0);
    }

    public boolean isCbasAuthed() {
        return isSessionAuthed(1);
    }

    /**
     * Marks the CBAS session authed or not; when authed, sends one queued CBAS request and starts
     * the behaviour upload. disconnectCbas calls it with false while the session is still in the
     * map, so the flag is cleared before removal.
     */
    public void onCbasAuthChanged(boolean authed) {
        Session cbasSession = getSession(1);
        if (cbasSession != null) {
            cbasSession.setAuthState(authed);
        }
        AppLog.logInfo("UserBehaviorAnalysis", "++++++++++++m_bConnectToCbasServer="
                + authed);
        if (authed) {

            sendBufferedBySession(1);
        }

        // isSessionAuthed reads the flag just set, so this holds whenever authed is true and a
        // CBAS session exists.
        if (authed && isSessionAuthed(1)) {
            UserBehaviorAnalysis uba = MiddlewareProxy.getUserBehaviorInstance();
            if (uba != null) {
                uba.startUpload();
            }
        }
    }

    /**
     * Only a true value does anything here: listeners get 11 for a VIP server or 4 otherwise, the
     * auth timeout is cancelled and the session is marked authed. A false value leaves the
     * session's flag as it is.
     */
    public void onHangqingAuthChanged(boolean authed) {
        if (authed) {
            if (serverManager.isCurrentServerVipType()) {
                notifyStatus(0, 11);
            } else {
                notifyStatus(0, 4);
            }

            // 连接成功后，需要取消定时断开连接
            cancelConnectTimeout();
        }
        Session hangqingSession = this.getSession(0);
        if (authed && hangqingSession != null) {
            hangqingSession.setAuthState(true);
            hangqingSession.onAuthSuccess();
        }
    }

    /**
     * 取消连接超时，清除用户选择的服务器类型后重新连接
     */
    public void resetAndReconnect() {
        // Cancelling first keeps a timeout scheduled for the old connection from resetting the one
        // startConnect begins.
        cancelConnectTimeout();
        MiddlewareProxy.recordUserSelectedServerType(-1);
        resetConnection(false);
        startConnect();
    }

    /**
     * Starts in state 1, one of the states connectToServer accepts, with the flag bit clear; the
     * attempt count starts at zero from the field default.
     */
    public ConnectionManager() {
        setConnectState(1);
        setSubState(0);
    }

    /**
     * Attempt count from bits 4 to 11; 0x1032 gives 3.
     */
    private int getConnectSubState() {
        return (connectStatus & 0x0ff0) >> 4;
    }

    /**
     * Only 0x040000 sets bit 12; any other value clears it. Bits 0 to 11 are kept, so the state
     * and the attempt count survive.
     */
    private void setSubState(int subState) {
        int sub = (subState == 0x040000) ? 0x1000 : 0;
        connectStatus = sub | (connectStatus & ~0xf000);
    }

    /**
     * Low four bits; 0x1032 gives 2.
     */
    public int getConnectState() {
        return connectStatus & 0x0f;
    }

    /**
     * s must fit in four bits, since it is ORed in unmasked over the cleared low bits.
     */
    private void setConnectState(int s) {
        connectStatus = s | (connectStatus & ~0xf);
    }

    /**
     * Stops at 0xff rather than carry into bit 12. connectToServer calls it once per attempt that
     * passes its state check, and nothing in this class lowers it.
     */
    private void incrementSubState() {
        int c = getConnectSubState();
        if (c == 0xff) {
            return;
        }
        c++;
        connectStatus = (c << 4) | (connectStatus & ~0xff0);
    }

    /**
     * Restarts the search from the first server. Before startConnect has ever passed its network
     * check it runs the full startConnect; afterwards it reports flag to listeners and goes
     * straight to connectNextServer.
     */
    public void reConnectAllServer(int flag) {
        AppLog.logDebug("CommunicationManager",
                "reConnectAllServer==noticeType==>" + flag);
        if (AppLog.isRemoteOrLogEnabled()) {
            AppLog.logRemote("changer_server", -1, -1, -1,
                    "Communication_reConnectAllServer::noticeType=" + flag);
        }
        resetConnection(false);

        ServerManager serverManager = this.serverManager;
        if (serverManager != null) {
            serverManager.clearServerIndex();// 将指针至0
        }

        if (!hasAuthenticated) {
            startConnect();
            return;
        }

        notifyStatus(0, flag);// 标记
        AppLog.logInfo("sendlog", "Comm reConnectAllServer " + flag);
        connectNextServer();
    }

    /**
     * Connects to the given server if the network check passes, otherwise to the server
     * ServerManager's index points at; the reset happens before the check either way.
     */
    public void reConnectServer(final ServerEntry serverInfo) {
        if (serverInfo == null) {
            return;
        }

        resetConnection(false);
        requestNetworkCheck(new NetworkUtils.NetworkCallback() {

            @Override
            public void onSuccess(int result) {
                connectToServer(serverInfo);
            }

            @Override
            public void onFailure() {
                connectNextServer();
            }
        });
    }


    // 请求vip，guest，anyone地址.....
    public void reConnectIndicatedServer(int nServerIndex, boolean isRestart, boolean isByMan) {
        // Listeners hear 10 before the reset only on a restart; every call then reports 7 once the
        // server type is selected.
        if (isRestart) {
            notifyStatus(0, 10);
        }
        // 先断开连接
        resetConnection(false);
        serverManager.selectServerType(nServerIndex);// 设置指针为请求服务器地址
        notifyStatus(0, 7);// 标记开始重连
        AppLog.logInfo("sendlog", "Comm reConnectIndicatedServer "
                + nServerIndex + ",isByMan=" + isByMan);

        connectNextServer();

    }
    /**
     * Drops both buffers and their instance ids and forgets the frame, so the next add for any
     * frame starts fresh.
     */
    public void clearPendingRequests() {
        pendingRequests.clear();
        bufferedRequests.clear();
        pendingRequestIds.clear();
        currentFrameId = -1;
    }

    /**
     * 清除缓存中的请求
     * @param pageId
     * @param instanceId -1 表示不限实例
     */
    public void removeBufferedRequest(int pageId, int instanceId){
        // Walks from the end so removing an entry does not shift the ones not yet checked. The
        // Vector can shrink under another thread between size() and get(); an index that has gone
        // out of range ends the scan.
        for(int i=pendingRequests.size()-1;i>=0;i--){
            try {
                if (pendingRequests.get(i).pageId == pageId) {
                    if (instanceId == -1 || pendingRequests.get(i).instanceId == instanceId){
                        pendingRequests.remove(i);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Only acts for the current frame and a real instance id; it removes that instance from
     * bufferedRequests and from the id list, but leaves pendingRequests alone.
     */
    public void removePendingRequest(int frameId, int instanceId) {
        if (frameId != -1 && currentFrameId == frameId && instanceId != -1) {
            Iterator<Integer> it = pendingRequestIds.iterator();
            while (it.hasNext()) {
                Integer tid = it.next();
                if (instanceId == tid) {
                    it.remove();
                }
            }
            Iterator<BufferedRequest> it2 = bufferedRequests.iterator();
            while (it2.hasNext()) {
                BufferedRequest bf = it2.next();
                if (bf != null && bf.instanceId == instanceId) {
                    it2.remove();
                }
            }
        }
    }

    public void clearBufferedRequests() {
        if (bufferedRequests!=null && bufferedRequests.size() > 0) {
            bufferedRequests.clear();
        }
    }

    public void clearPendingIds() {
        if (pendingRequestIds!=null && pendingRequestIds.size() > 0) {
            pendingRequestIds.clear();
        }
    }

    /**
     * Adds to bufferedRequests with no duplicate check and records the instance id once in
     * pendingRequestIds.
     */
    public void addRequestToBuffer(int frameId, int pageId, int instanceId,
                                   String text) {

        // A new frame clears every buffer, except frame 0xfff0, which joins the held buffers.
        // Example: with buffers held for frame 2205, an add for 0xfff0 keeps them but makes 0xfff0
        // current, so a later add for 2205 clears everything.
        if (currentFrameId == -1 || (currentFrameId != frameId && frameId != 0xfff0)) {
            clearPendingRequests();
        }

        // Set before the -1 check, so a call with frame -1 clears the buffers and leaves no
        // current frame.
        currentFrameId = frameId;
        if (frameId == -1) {
            AppLog.showDebugDialog("CommunicationManager| addRequestToBuffer | (frameid error) frameid = " + frameId + "   pageid = " + pageId);
            return;
        }
        // Page ids -1 and -2 are accepted only together with instance -1; any other instance id
        // gets a debug dialog and nothing is buffered.
        if (pageId == -2 || pageId == -1) {
            if (instanceId != -1) {
                AppLog.showDebugDialog("CommunicationManager| addRequestToBuffer | (pageid or instanceid error) frameid = " + frameId
                        + "   pageid = " + pageId + "  instanceid = " + instanceId);
            } else {
                BufferedRequest bReq = new BufferedRequest(frameId, pageId, instanceId, text);
                bufferedRequests.add(bReq);
                if (!pendingRequestIds.contains(bReq.instanceId)) {
                    pendingRequestIds.add(bReq.instanceId);
                }
            }
            return;
        }

        BufferedRequest request = new BufferedRequest(frameId, pageId, instanceId, text);

        bufferedRequests.add(request);

        if (!pendingRequestIds.contains(request.instanceId))
            pendingRequestIds.add(request.instanceId);
    }

    /**
     * Fills pendingRequests instead of bufferedRequests: earlier entries for the same page and
     * instance are dropped first, then the new one is kept unless another instance already asked
     * for the same frame, page and text.
     */
    public void addUniqueRequest(int frameId, int pageId, int instanceId, String text) {
        if (currentFrameId == -1 || (currentFrameId != frameId && frameId != 0xfff0)) {
            clearPendingRequests();
        }

        currentFrameId = frameId;
        if (frameId == -1) {
            AppLog.showDebugDialog("CommunicationManager| addRequestToBuffer | (frameid error) frameid = " + frameId + "   pageid = " + pageId);
            return;
        }
        if (pageId == -2 || pageId == -1) {
            if (instanceId != -1) {
                AppLog.showDebugDialog("CommunicationManager| addRequestToBuffer | (pageid or instanceid error) frameid = " + frameId
                        + "   pageid = " + pageId + "  instanceid = " + instanceId);
            } else {
                // In this branch the instance is -1, so every pending entry for that page goes.
                removeBufferedRequest(pageId, instanceId);
                BufferedRequest bReq = new BufferedRequest(frameId, pageId, instanceId, text);
                if(isDuplicateRequest(bReq)){
                    pendingRequests.add(bReq);
                }
            }
            return;
        }
        removeBufferedRequest(pageId, instanceId);
        BufferedRequest request = new BufferedRequest(frameId, pageId, instanceId, text);
        // isDuplicateRequest returns true when no match exists. Example: page 5 instance 10 asked
        // "a"; instance 11 asking "a" removes nothing, finds the match, is linked to 10 and is not
        // added, and sendRequest later maps 11 back to 10.
        if(isDuplicateRequest(request)){
            pendingRequests.add(request);
        }

    }

    /**
     * removeSentRequest
     * 删除重复的缓冲数据请求
     * @param frameId
     * @param pageId
     * @param instanceId
     */
    public void removeSentRequest(int frameId, int pageId, int instanceId) {
        // Only the first entry with the same instance, frame and page goes; any others with that
        // key stay.
        if(pendingRequests != null && pendingRequests.size() > 0){
            Iterator<BufferedRequest> iter = pendingRequests.iterator();
            BufferedRequest tmpRequest = null;
            while(iter.hasNext()){
                tmpRequest = iter.next();
                if(tmpRequest.instanceId == instanceId && tmpRequest.frameId == frameId && tmpRequest.pageId == pageId){
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * isDuplicateRequest
     * 检查重复
     * @param request
     * @return  true: 无重复, false: 有重复
     */
    private boolean isDuplicateRequest(BufferedRequest request){

        // Returns true when nothing matches, meaning the request may be added, and false on a
        // match after linking the new instance to the existing one. A null text never matches.
        if(pendingRequests.size() <= 0){
            return true;
        }
        for(BufferedRequest tmpRequest:pendingRequests){
            if(tmpRequest != null && request.frameId == tmpRequest.frameId && request.pageId == tmpRequest.pageId){
                if(request.text != null && request.text.equals(tmpRequest.text) ){
                    ClientInstanceRegistry.linkInstance(tmpRequest.instanceId, request.instanceId);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends the current frame's requests as one: the frame id, the pending requests (through
     * pendingRequestIds when any), then the buffered ones, whose page ids are collected into
     * requestPageIds. Nothing is sent when bufferedRequests is empty, even if pendingRequests is
     * not.
     */
    public void sendBufferedRequests(boolean waitDialog, int type) {
        if (bufferedRequests != null && bufferedRequests.size() > 0) {
            if (currentFrameId == -1) {
                return;
            }

            if (bufferedRequests.size() <= 0) {
                return;
            }
            StringBuffer requestText = new StringBuffer();
            RequestTextBuilder.appendFrameId(requestText, currentFrameId);

            if (pendingRequestIds != null && pendingRequestIds.size() > 0)
                RequestTextBuilder.appendRequestsWithIds(requestText, pendingRequests, true,
                        currentFrameId, pendingRequestIds);
            else
                RequestTextBuilder.appendRequests(requestText, pendingRequests, true,
                        currentFrameId);

            Vector<Integer> requestPageIds = new Vector<Integer>();
            lastPacketLength = RequestTextBuilder.appendBuffered(requestText,
                    bufferedRequests, requestPageIds);

            // The caller's type goes in as the request id while the request type is fixed at
            // 65536; the count from appendBuffered becomes the page count, and the request is
            // marked for caching.
            sendRequestInternal(currentFrameId, requestPageIds, type,
                    65536, requestText.toString(),
                    null, 0, 0, 4, 0xff00, waitDialog,
                    lastPacketLength, false, true, 0);
        }
    }

    /**
     * 根据instanceId发送数据请求
     */
    public void sendBufferedRequestsEx(boolean waitDialog, int type, boolean byInstanceId) {
        // With byInstanceId false this is sendBufferedRequests. Otherwise at least one buffered
        // instance id is needed, and pending requests are only included through those ids.
        if (!byInstanceId) {
            sendBufferedRequests(waitDialog, type);
            return;
        }

        if (currentFrameId == -1) {
            return;
        }

        if (pendingRequestIds == null || pendingRequestIds.size() <= 0) {
            return;
        }

        StringBuffer requestText = new StringBuffer();
        RequestTextBuilder.appendFrameId(requestText, currentFrameId);
        if (pendingRequestIds != null && pendingRequestIds.size() > 0)
            RequestTextBuilder.appendRequestsWithIds(requestText, pendingRequests, true, currentFrameId, pendingRequestIds);

        Vector<Integer> requestPageIds = new Vector<Integer>();
        // appendBufferedById picks from bufferedRequests what goes in and fills requestPageIds the
        // same way.
        lastPacketLength = RequestTextBuilder.appendBufferedById(requestText, bufferedRequests, requestPageIds);

        sendRequestInternal(currentFrameId, requestPageIds, type,
                65536, requestText.toString(),
                null, 0, 0, 4, 0xff00, waitDialog,
                lastPacketLength, false, true, 0);
    }

    /**
     * Resends the pending requests on their own, with request id -1 and pendingRequests serving
     * both as the id source and as the body.
     */
    public void sendUnsentRequests(boolean waitDialog) {
        if (currentFrameId == -1) {
            return;
        }

        if (pendingRequests.size() <= 0) {
            return;
        }

        StringBuffer requestText = new StringBuffer();
        RequestTextBuilder.appendFrameId(requestText, currentFrameId);

        if (pendingRequestIds != null && pendingRequestIds.size() > 0)
            RequestTextBuilder.appendRequestsWithIds(requestText, pendingRequests, true,
                    currentFrameId, pendingRequestIds);
        else
            RequestTextBuilder.appendRequests(requestText, pendingRequests, true,
                    currentFrameId);

        Vector<Integer> requestPageIds = new Vector<Integer>();
        lastPacketLength = RequestTextBuilder.appendBuffered(requestText,
                pendingRequests, requestPageIds);

        sendRequestInternal(currentFrameId, requestPageIds, -1,
                65536, requestText.toString(), null,
                0, 0, 4, 0xff00, waitDialog,
                lastPacketLength, false, true, 0);
    }

    /**
     * Sends one text request; for the current frame its instance joins the id list of the pending
     * requests.
     */
    public void sendRequest(final int frameId, int pageId, int instanceId,
                            int type, String text, boolean waitingDialog,
                            boolean isAutoRefresh, boolean cacheRequest) {

        // Frame -1 means the current frame, or frame 0 when there is none either.
        int requestFrameId = frameId;
        if (requestFrameId == -1) {
            requestFrameId = currentFrameId;
            if (requestFrameId == -1) {
                requestFrameId = 0;
            }
        }

        StringBuffer requestBuf = new StringBuffer();
        RequestTextBuilder.appendFrameId(requestBuf, requestFrameId);

        // 检查instanceId是否已在缓存的请求中
        int[] instances = null;
        boolean found = false;
        if (currentFrameId == requestFrameId) {
            Iterator<BufferedRequest> iterator = pendingRequests.iterator();
            BufferedRequest request = null;
            while (iterator.hasNext()) {
                request = iterator.next();
                if (request != null) {
                    if (request.instanceId == instanceId
                            || ClientInstanceRegistry.isLinked(request.instanceId,
                            instanceId)) {
                        // A linked instance is replaced by the pending one it was linked to, so
                        // the page text is sent under the id already in the pending list.
                        instanceId = request.instanceId;
                        found = true;
                        break;
                    }
                }
            }

            // Found: the ids are the pending instances followed by pendingRequestIds. Example:
            // pending [3, 4] and ids [7] give [3, 4, 7].
            if (found) {
                if (pendingRequestIds != null && pendingRequestIds.size() > 0) {
                    instances = new int[pendingRequests.size()
                            + pendingRequestIds.size()];
                    for (int i = 0; i < pendingRequests.size(); i++) {
                        instances[i] = pendingRequests.get(i).instanceId;
                    }
                    for (int i = pendingRequests.size(); i < instances.length; i++) {
                        instances[i] = pendingRequestIds.get(i
                                - pendingRequests.size());
                    }
                } else {
                    instances = new int[pendingRequests.size()];
                    for (int i = 0; i < pendingRequests.size(); i++) {
                        instances[i] = pendingRequests.get(i).instanceId;
                    }
                }
            } else {
                // Not found: the same list with the new instance appended, so pending [3, 4], ids
                // [7] and instance 9 give [3, 4, 7, 9].
                if (pendingRequestIds != null && pendingRequestIds.size() > 0) {
                    instances = new int[pendingRequests.size()
                            + pendingRequestIds.size() + 1];
                    for (int i = 0; i < pendingRequests.size(); i++) {
                        instances[i] = pendingRequests.get(i).instanceId;
                    }
                    for (int i = pendingRequests.size(); i < instances.length - 1; i++) {
                        instances[i] = pendingRequestIds.get(i
                                - pendingRequests.size());
                    }
                    instances[pendingRequests.size()
                            + pendingRequestIds.size()] = instanceId;
                } else {
                    instances = new int[pendingRequests.size() + 1];
                    for (int i = 0; i < pendingRequests.size(); i++) {
                        instances[i] = pendingRequests.get(i).instanceId;
                    }
                    instances[pendingRequests.size()] = instanceId;

                }
            }
        } else {
            // A frame other than the current one sends only its own instance.
            instances = new int[1];
            instances[0] = instanceId;
        }
        RequestTextBuilder.appendIds(requestBuf, instances, false, requestFrameId);
        // Page -1 sends the text untouched and records page 0xff00 for the request.
        if (pageId == -1) {
            requestBuf.append(text);
            pageId = 0xff00;
        } else {
            RequestTextBuilder.appendPageText(requestBuf, pageId, instanceId, text);
        }
        Vector<Integer> requestPageIds = new Vector<Integer>();
        requestPageIds.add(pageId);
        AppLog.logDebug("CommunicationManager",
                "request pszBuffer:  " + requestBuf.toString());

        // The type passes through as given, and the page count is 1.
        sendRequestInternal(requestFrameId, requestPageIds, -1, type,
                requestBuf.toString(), null, 0, 0,
                4, 0xff00, waitingDialog, 1,
                isAutoRefresh, cacheRequest, 0);
    }

    /**
     * 发送二进制请求
     *
     * @param frameId
     * @param pageId
     * @param type
     * @param data
     * @param dataStartPos
     * @param dataLength
     * @param waitingDialog
     * @param isAutoRefresh
     * @param cacheRequest
     */
    public void sendBinaryRequest(int frameId, int pageId, int type, byte[] data, int dataStartPos,
                                  int dataLength, boolean waitingDialog, boolean isAutoRefresh, boolean cacheRequest) {
        sendBinaryRequestWithType(frameId, pageId, type, data, dataStartPos, dataLength, waitingDialog,
                isAutoRefresh, cacheRequest, 0);
    }

    /**
     * The page id becomes the single component page id; sessionType picks the hangqing (0) or CBAS
     * (1) path in sendRequestInternal.
     */
    public void sendBinaryRequestWithType(int frameId, int pageId, int type, byte[] data, int dataStartPos,
                                          int dataLength, boolean waitingDialog, boolean isAutoRefresh, boolean cacheRequest, int sessionType) {
        Vector<Integer> requestPageIds = new Vector<Integer>();
        requestPageIds.add(pageId);
        sendRequestInternal(frameId, requestPageIds, -1, type, null, data,
                dataStartPos, dataLength, 4,
                0xff00, waitingDialog, 1, isAutoRefresh, cacheRequest,
                sessionType);
    }

    /**
     * Same, but with the caller's request id, which sendPreparedRequest records with
     * RequestManager3.
     */
    public void sendBinaryRequestForPage(int frameId, int pageId, int nRequestId, int type, byte[] data,
                                         int dataStartPos, int dataLength, boolean waitingDialog, boolean isAutoRefresh,
                                         boolean cacheRequest, int sessionType) {
        Vector<Integer> requestPageIds = new Vector<Integer>();
        requestPageIds.add(pageId);
        sendRequestInternal(frameId, requestPageIds, nRequestId, type, null, data, dataStartPos,
                dataLength, 4, 0xff00, waitingDialog, 1, isAutoRefresh,
                cacheRequest, sessionType);
    }

    /**
     * Uses the current frame, or the UI's current page when no frame is held. A keep-alive last
     * page node for that frame also gets the default list (frame 9001) sent before the frame's own
     * list.
     */
    public void sendCurrentPageRequest() {
        int frameId = currentFrameId;
        if (frameId == -1
                && MiddlewareProxy.getUiManager() != null
                && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
            frameId = MiddlewareProxy.getUiManager().getCurrentPage()
                    .getPageId();
        }

        ActivityContext activityNode = MiddlewareProxy.getLastPageNode();
        if (activityNode != null) {
            if (frameId == activityNode.getPageId()) {
                if (activityNode.isKeepAlive()) {
                    sendDefaultPageList();
                }
            }
        }

        sendPageListRequest(frameId);
    }

    /**
     * Compares the last page node with the new one. Leaving a page NodeManager knows for one it
     * does not sends the old page an empty page list; leaving a keep-alive page for one that is
     * not keep-alive sends the default list. Both can happen for one change, and nothing is sent
     * without a NodeManager.
     */
    public void onPageNodeChanged(ActivityContext newNode) {
        ActivityContext oldNode = MiddlewareProxy.getLastPageNode();
        if (oldNode != null) {
            int lastPage = oldNode.getPageId();
            int newPage = -1;
            if (newNode != null) {
                newPage = newNode.getPageId();
            }
            NodeManager nodeManager = MiddlewareProxy.getNodeManager();
            if (nodeManager != null) {
                if (lastPage != newPage) {
                    if (nodeManager.hasNode(lastPage) && !nodeManager.hasNode(newPage)) {
                        sendPageListRequest(lastPage);
                    }
                }
                if (lastPage != newPage && oldNode.isKeepAlive() && (newNode == null || !newNode.isKeepAlive())) {
                    sendDefaultPageList();
                }
            }

        }
    }

    /**
     * Frame 9001 takes the default list. Frame -1 with nothing pending sends nothing; any other
     * frame is sent only when NodeManager knows its node.
     */
    public void sendPageListRequest(int frameId) {
        if (frameId == 9001) {
            sendDefaultPageList();
            return;
        } else if (frameId == -1 && pendingRequests.size() <= 0) {
            return;
        }
        NodeManager nodeManager = MiddlewareProxy.getNodeManager();
        if (nodeManager != null && nodeManager.hasNode(frameId)) {
            StringBuffer requestBuf = new StringBuffer();
            RequestTextBuilder.appendFrameId(requestBuf, frameId);
            requestBuf.append("pageList=").append("\r\n");

            // Page count 0 keeps needsAck false, so the list is neither tracked nor cached; type
            // 393216 with text free of Chinese goes one byte per character.
            sendRequestInternal(frameId, null, -1,
                    393216, requestBuf.toString(), null, 0, 0,
                    4, 0xff00, true, 0, false,
                    false, 0);
        }
    }

    /**
     * The same empty page list, fixed to frame 9001, sent without asking NodeManager.
     */
    private void sendDefaultPageList() {
        StringBuffer requestBuf = new StringBuffer();
        RequestTextBuilder.appendFrameId(requestBuf, 9001);

        requestBuf.append("pageList=").append("\r\n");
        sendRequestInternal(9001, null, -1, 393216,
                requestBuf.toString(), null, 0, 0, 4,
                0xff00, true, 0, false, false, 0);
    }

    /**
     * Sends "pageList=<instance>" followed by the page text, or an empty list when pageId is -1.
     * It is marked automatic, so with no connected session it is queued without starting a
     * reconnect.
     */
    public void sendPageText(int frameId, int pageId, int instanceId, int type,
                             String text, boolean isUpload) {
        if (frameId == -1) {
            return;
        }
        StringBuffer requestBuf = new StringBuffer();
        RequestTextBuilder.appendFrameId(requestBuf, frameId);

        requestBuf.append("pageList=");
        if (pageId != -1) {
            requestBuf.append(instanceId);
            requestBuf.append("\r\n");
            RequestTextBuilder
                    .appendPageText(requestBuf, pageId, instanceId, text);
        } else {
            requestBuf.append("\r\n");
        }

        Vector<Integer> requestPageIds = new Vector<Integer>();
        requestPageIds.add(pageId);

        sendRequestInternal(frameId, requestPageIds, -1, type,
                requestBuf.toString(), null, 0, 0, 4,
                0xff00, true, 0, true, isUpload, 0);
    }

    public void sendHangqingRequests() {
        sendBufferedBySession(0);
    }

    /**
     * Sends at most one queued request per call: the highest-priority one for type 0, the oldest
     * for type 1. Further requests go out on later calls, such as on session data code 11 or a
     * refresh tick.
     */
    public void sendBufferedBySession(int sessionType) {
        if (AppLog.isRemoteOrLogEnabled()) {
            AppLog.logRemote("info", -1, -1, -1,
                    "ComunicationManager_sendReqeustInBuffer:sessionType="
                            + sessionType + ":send");
        }
        if (sessionType == 0) {

            AppLog.logDebug("CommunicationManager",
                    "sendReqeustInBuffer(int sessionType: )" + sessionType);

            if (!isHangqingAuthed()) {
                return;
            }

            RequestInfo pSendReq = pollSendRequest();
            if (pSendReq == null) {
                if (AppLog.isRemoteOrLogEnabled()) {
                    AppLog.logRemote("info", -1, -1, -1,
                            "ComunicationManager_sendReqeustInBuffer:sessionType="
                                    + sessionType + ":"
                                    + "pSendReq=null");
                }
                return;
            }
            if (AppLog.isRemoteOrLogEnabled()) {
                int tempFrameId = pSendReq.getFrameId();
                AppLog.logRemote("info", tempFrameId, -1, -1,
                        "ComunicationManager_sendReqeustInBuffer:sessionType="
                                + sessionType + ":" + "frameid=" + tempFrameId);
            }

            int nFrameID = pSendReq.getFrameId();
            // Frames for which WTModuleManager.handleErrorCode returns true go through
            // sendStreamRequest; all others are framed and sent on the socket.
            boolean isStreamProto = WTModuleManager.getInstance().handleErrorCode(nFrameID);

            if (isStreamProto) {
                sendStreamRequest(pSendReq, true, 0);
            } else {
                sendPreparedRequest(pSendReq, true, 0);
            }

        } else if (sessionType == 1) {
            if (isSessionAuthed(1)) {
                RequestInfo cbasReq = pollCbasRequest();
                if (cbasReq == null)
                    return;

                // CBAS requests are recorded with RequestManager3 only for type 1507328.
                sendPreparedRequest(cbasReq, cbasReq.getType() == 1507328, 1);
            }
        }

    }

    public void sendBuffer2(byte[] buf, boolean isWaitingAck, int frameid, int packageId) {
        sendBufferWithSession(buf, isWaitingAck, frameid, packageId, 0);
    }

    /**
     * Encrypts the packet if its page needs it, then unwraps it with the session key and hands it
     * to the session, all under the session's lock so two sends on one session do not interleave.
     */
    public void sendBufferWithSession(byte[] buf, boolean isWaitingAck,
                                      int frameid, int packageId, int sessionType) {
        AppLog.logCommunication("sendBuffer() with buffer packageid="
                + packageId + ", frameid=" + frameid
                + " ,sessionType= " + sessionType, 'e');
        Session session = getSession(sessionType);
        if (AppLog.isRemoteOrLogEnabled()) {
            AppLog.logRemote("info", frameid, -1, packageId,
                    "CommunicationManager_sendBuffer:isWaitAck="
                            + isWaitingAck + ",sessionType=" + sessionType
                            + ":session=" + session);
        }
        if (session != null) {
            try {
                synchronized (session) {
                    byte[] noEncodeBuffer = encryptPayload(buf);
                    // A null or empty result means encryption found no session random; the packet
                    // is dropped without notice.
                    if (noEncodeBuffer == null || noEncodeBuffer.length == 0) {
                        return;
                    }
                    session.send(PayloadCodec.unwrap(noEncodeBuffer, String.valueOf(sessionKey)),
                            isWaitingAck, frameid, packageId);
                }
            } catch (NullPointerException e1) {
                // A send that throws NullPointerException stops the refresh timer and cancels
                // pending timer work, as a missing type-0 session does below.
                stopAndResetRefresh(false, false, true);
                AppLog.logCommunication(
                        "sendBuffer Fail!!! reason: session is null, maybe network just off!",
                        'e');
                if (AppLog.isRemoteOrLogEnabled()) {
                    AppLog.logRemote("info", frameid, -1, packageId,
                            "CommunicationManager_sendBuffer:isWaitAck="
                                    + isWaitingAck + ",sessionType="
                                    + sessionType
                                    + ":session is not null,but have a nullPointException");
                }
            }
        } else {
            // Only a missing type-0 session stops the refresh; a missing CBAS session is only
            // logged.
            if (sessionType == 0) {
                stopAndResetRefresh(false, false, true);
                AppLog.logCommunication(
                        "sendBuffer Fail!!! reason: Hangqing session is null, maybe network just off!",
                        'e');
            } else {
                if (sessionType == 1) {
                    AppLog.logCommunication(
                            "sendBuffer Fail!!! reason: CBAS session is null, maybe network just off!",
                            'e');
                }
            }
        }
    }

    /**
     * Picks the request with the highest priority; on a tie the earlier one wins because only a
     * strictly greater priority replaces it. Null entries are skipped.
     */
    private RequestInfo pollSendRequest() {
        synchronized (sendRequestQueue) {
            int size = sendRequestQueue.size();
            if (!isHangqingAuthed() || size == 0) {
                return null;
            }
            RequestInfo pr = null;
            int minRequest = 0;
            for (int i = 0; i < size; i++) {
                RequestInfo tmp = sendRequestQueue.elementAt(i);
                if (tmp == null) {
                    continue;
                }
                if (pr == null) {
                    pr = tmp;
                    minRequest = i;
                } else if (tmp.getPriority() > pr.getPriority()) {
                    minRequest = i;
                    pr = tmp;
                }
            }
            // When every entry is null, index 0 is still removed and null is returned.
            if (minRequest >= 0 && minRequest < size) {
                sendRequestQueue.removeElementAt(minRequest);
            }
            return pr;
        }
    }

    /**
     * Takes the oldest CBAS request; no priority applies here.
     */
    private RequestInfo pollCbasRequest() {
        synchronized (cbasRequestQueue) {
            int size = cbasRequestQueue.size();
            if (!this.isSessionAuthed(1) || size == 0) {
                return null;
            }
            RequestInfo cbasReq = cbasRequestQueue.elementAt(0);
            cbasRequestQueue.removeElementAt(0);

            return cbasReq;
        }
    }

    /**
     * 清空自动刷新请求队列
     */
    private void clearRefreshRequests() {
        synchronized (refreshRequestQueue) {
            int size = refreshRequestQueue.size();
            // An already empty queue leaves refreshFlag as it is.
            if (size <= 0) {
                return;
            }
            refreshRequestQueue.removeAllElements();
            refreshFlag = 0;
        }
    }

    /**
     * Builds the framed packet for one request: header, then text (or the RSA key block for
     * special frames), then data. It registers acked requests with the tracker and cache, records
     * the package with RequestManager3 when asked, and sends through sendBufferWithSession, which
     * may encrypt it further.
     */
    private void sendPreparedRequest(RequestInfo pSendReq, boolean isAddPackageToList, int sessionType) {

        if (AppLog.isRemoteOrLogEnabled()) {
            AppLog.logRemote("info", currentFrameId, -1, -1,
                    "CommunicationManager_sendRequest:isAddPackageToList="
                            + isAddPackageToList + ",sessionType="
                            + sessionType + ":send");
        }
        Session session = getSession(sessionType);
        if (pSendReq == null || session == null) {
            return;
        }

        byte[] buffer = null;
        byte[] data = pSendReq.getDataBuffer();
        MiniDataHead header = PacketFactory.create();
        String text = pSendReq.getAskText();

        // Taken before the header is built, as the id goes into the header and into the ack check.
        int packetId = getRequestPackageId(pSendReq, -1, sessionType);

        // A request type of 0 is sent as 65536.
        int reqType = pSendReq.getType() != 0 ? pSendReq.getType() : 65536;

        if (reqType == 196608) {
            int frameId = pSendReq.getFrameId();
        }

        // 若为字母数字组合（不含汉字）则将字符串按1个字节处理
        if (text != null && text.length() > 0) {
            // Text with no Chinese in a 65536 or 393216 request is marked with 0x1000000 to go one
            // byte per character; everything else goes as two-byte chars.
            if (!HexinUtils.isContainsChinese(text) && (reqType == 65536 || reqType == 393216)) {
                reqType |= 0x1000000;
            }
        }

        boolean isSendByByte;
        if ((reqType & 0x1000000) == 0x1000000) {
            isSendByByte = true;
        } else {
            isSendByByte = false;
        }

        // Header text length in bytes: "abc" gives 3 in byte mode and 6 otherwise.
        int textByteLength = 0;
        if (text != null) {
            if (isSendByByte) {
                textByteLength = text.length();
            } else {
                textByteLength = text.length() * 2;
            }
        }

        int dataLength = 0; // data长度
        if (data != null) {
            dataLength = data.length;

        }
        // Frames 12001 and 12102 with data but no text carry a fresh session key in place of text.
        boolean istextNotEncode = false;
        if (textByteLength == 0 && dataLength > 0) {
            if (isSpecialPackage(pSendReq.getFrameId())) {
                istextNotEncode = true;
            }
        }

        // 分包数据
        header.setFrameId(pSendReq.getFrameId());

        if (istextNotEncode) {
            // 生成16字节随机会话密钥
            final byte[] n = generateRandomKey();
            // A new 16-byte AES key replaces the cipher's key and is stored in CacheItemFactory
            // before the RSA block is built; disconnectHangqing clears both.
            initCipher(n);
            CacheItemFactory.store(n);
            // The random comes from the hangqing session; 0 means there is none and the request is
            // dropped, with the new key already in place.
            int rand = getRandom(0);
            if (rand == 0) {
                return;
            }
            this.encryptedPayload = encryptWithRsa(n, rand);
            if (this.encryptedPayload == null) {
                return;
            }
            // The header counts the RSA block as the text part.
            header.setTextLength(this.encryptedPayload.length);
        } else {
            header.setTextLength(textByteLength);
        }
        header.setDataLength(dataLength);
        header.setId(packetId);


        if (Arrays.binarySearch(realtimePageIds, pSendReq.getFrameId()) >= 0
                || Arrays.binarySearch(realtimeFrameIds, pSendReq.getFrameId()) >= 0) {
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.setMode(packetId);
                AppLog.logInfo("RealdataId", "sendRequest_RealdataId = " + packetId);
            }
        }
        // ORs the request type into the type PacketFactory set, keeping its bits.
        header.setType(header.getType() | reqType);
        ByteArrayOutputStream taos = new ByteArrayOutputStream();
        PacketWriter pw1 = new PacketWriter(taos);
        header.writeHeadWithStatus(pw1, packetId);
        boolean ifCacheRequest = false;

        // check if need cache
        if (needsAck(pSendReq, header)) {
            // Acked requests are tracked by frame and id with their page count, and their finished
            // bytes are cached below.
            requestTracker.track(pSendReq.getFrameId(), header.getId(),
                    pSendReq.getPageCount());
            ifCacheRequest = true;
        }

        try {
            // Text and the RSA block exclude each other: the block is written only when the
            // request has no text.
            if (text != null && text.length() > 0) {
                if (isSendByByte) {
                    pw1.write(text.getBytes());
                } else {
                    pw1.writeChars(text);
                }
            } else if (istextNotEncode && (encryptedPayload != null && encryptedPayload.length > 0)) {
                pw1.write(encryptedPayload);
            }

            if (data != null && data.length > 0) {
                pw1.write(data);
            }
            buffer = taos.toByteArray();
        } catch (IOException ex) {
            AppLog.logError("CommunicationManager", ex.getLocalizedMessage());
            buffer = null;
        } finally {
            try {
                pw1.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        if (ifCacheRequest) {
            sendCache.add(pSendReq.getFrameId(), header.getId(), buffer, pSendReq);
        }
        // Callers pass true for type-0 sends, and for CBAS only with type 1507328.
        if (isAddPackageToList) {
            if (AppLog.logEnabled) {
                AppLog.logInfo("CommunicationManager", "_sendRequest():package=" + packetId + ", requestid=" + pSendReq.getNRequestId());
            }
            RequestManager3.getInstance().record(pSendReq.getFrameId(), packetId,
                    pSendReq.getNRequestId(), sessionType);
        }

        // Stored on the request before sending; sendBufferWithSession gets it from here.
        pSendReq.setPackageId(packetId);
        if (pSendReq.isNeedWaitingDialog() && sendListener != null) {
            sendListener.onStatusChanged(packageCounter.get(),
                    pSendReq.getPageCount());
        }

        if (pSendReq.getAskText() != null
                && pSendReq.getAskText().length() > 0) {
            AppLog.logVerbose("CommunicationManager", "packageid="
                    + packageCounter + ", head.packageid=" + header.getId()
                    + ", needwaitdialog=" + pSendReq.isNeedWaitingDialog()
                    + ",textLength=" + textByteLength + ", text.length()="
                    + text.length() + ", head.getType()=0x"
                    + Integer.toHexString(header.getType()) + "\n" + text);
            if (AppLog.isRemoteOrLogEnabled()) {
                AppLog.logRemote("info", currentFrameId, -1, packageCounter.get(),
                        "CommunicationManager_sendRequest:packageid="
                                + packageCounter + ",head.packageid="
                                + header.getId() + ",needwaitdialog="
                                + pSendReq.isNeedWaitingDialog() + ",textLength="
                                + textByteLength + ",text.length()="
                                + text.length() + ",head.getType()=0x"
                                + Integer.toHexString(header.getType()) + "\n"
                                + text);
            }
        }

        if (shouldRefresh() && pSendReq.isNeedTimingRefresh() && refreshFlag == 1) {
            startRefreshTimer(false);
        }
        // isNeedWaitAck comes from the request itself, not from needsAck.
        sendBufferWithSession(buffer, pSendReq.isNeedWaitAck(), pSendReq.getFrameId(),
                pSendReq.getPackageId(), sessionType);
    }

    /**
     * 按新协议发送请求，交易请求会补充账号信息
     *
     * @param pSendReq
     * @param isAddPackageToList
     * @param sessionType
     */
    private void sendStreamRequest(RequestInfo pSendReq, boolean isAddPackageToList, int sessionType) {

        // Stream form of sendPreparedRequest, for frames whose handleErrorCode check returns true:
        // no encryption and no RSA block, and trade account fields are put into the text before it
        // is framed.
        Session session = getSession(sessionType);
        if (pSendReq == null || session == null) {
            return;
        }

        byte[] data = pSendReq.getDataBuffer();
        MiniDataHead header = PacketFactory.create();
        String text = pSendReq.getAskText();

        AccountBindingInfo loginRequest = LoginManager.getInstance().getLastLoginRequest();
        // Special frames (12001, 12102) with a last login request, and frame 12101, keep their
        // text as given.
        boolean canReplaceText = isSpecialPackage(pSendReq.getFrameId()) && loginRequest != null;
        if (!canReplaceText && pSendReq.getFrameId() != 12101) {
            WeituoAccount accountInfo = null;
            int frameId = pSendReq.getFrameId();
            // Frames 12031 and 12032 prefer the current account; every frame falls back to the
            // last active account, and without either the text stays as given.
            if (frameId == 12032 || frameId == 12031) {
                accountInfo = WTModuleManager.getInstance().getCurrentAccount();
            }
            if (accountInfo == null) {
                accountInfo = WeituoAccountManager.getInstance().getLastActiveAccount();
            }
            if (accountInfo != null) {
                StringBuilder frameInfo = new StringBuilder();
                String rn = "\r\n";
                String equals = "=";
                frameInfo.append("[frame]").append(rn);
                frameInfo.append("qsid").append(equals).append(accountInfo.getBranchCode()).append(rn);
                frameInfo.append("ctpWtid").append(equals).append(accountInfo.getClientId()).append(rn);
                frameInfo.append("wtaccount").append(equals).append(accountInfo.getAccountNo()).append(rn);
                frameInfo.append("wttype").append(equals).append(accountInfo.getCurrencyCode()).append(rn);

                if (!TextUtils.isEmpty(text)) {
                    // The block starts with its own "[frame]" line, so replacing the marker keeps
                    // one marker with the four account lines after it; text without a marker gets
                    // the block in front. Example: "x=1" becomes the "[frame]", qsid, ctpWtid,
                    // wtaccount and wttype lines, then "x=1".
                    if (text.contains("[frame]")) {
                        text = text.replace("[frame]", frameInfo.toString());
                    } else {
                        frameInfo.append(text);
                        text = frameInfo.toString();
                    }
                } else {
                    text = frameInfo.toString();
                }
            }

        }


        // 获取数据包id
        int packetId = getRequestPackageId(pSendReq, -1, sessionType);

        // 请求的类型
        int reqType = pSendReq.getType() != 0 ? pSendReq.getType() : 65536;

        if (text != null && !text.isEmpty()) {
            boolean isHanzi = HexinUtils.isContainsChinese(text); // 包含汉字的一律不用字节发送
            if (!isHanzi) {
                if (reqType == 65536 || reqType == 393216) {
                    reqType |= 0x1000000;
                }
            }
        }

        boolean isSendByByte;
        if ((reqType & 0x1000000) == 0x1000000) {
            isSendByByte = true;
        } else {
            isSendByByte = false;
        }

        int textByteLength = 0;
        if (text != null) {
            if (isSendByByte) {
                textByteLength = text.length();
            } else {
                textByteLength = text.length() * 2;
            }
        }

        int dataLength = 0;
        if (data != null) {
            dataLength = data.length;
        }

        // 分包数据
        header.setFrameId(pSendReq.getFrameId());
        // The text length comes from the byte mode chosen above; no key block is added on this
        // path.
        header.setTextLength(textByteLength);
        header.setDataLength(dataLength);
        header.setId(packetId);

        // 实时行情处理
        if (Arrays.binarySearch(realtimePageIds, pSendReq.getFrameId()) >= 0 ||
                Arrays.binarySearch(realtimeFrameIds, pSendReq.getFrameId()) >= 0) {
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.setMode(packetId);
                AppLog.logInfo("RealdataId", "sendRequest_RealdataId = " + packetId);
            }
        }

        header.setType(reqType | header.getType());
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        PacketWriter pw = new PacketWriter(bao);
        header.writeHeadWithStatus(pw, packetId);

        boolean ifCacheRequest = false;
        // check if need cache
        if (needsAck(pSendReq, header)) {
            requestTracker.track(pSendReq.getFrameId(), header.getId(), pSendReq.getPageCount());
            ifCacheRequest = true;
        }

        byte[] buffer = null;
        try {
            if (text != null && !text.isEmpty()) {
                if (isSendByByte) {
                    pw.write(text.getBytes());
                } else {
                    pw.writeChars(text);
                }
            }
            if (data != null && data.length > 0) {
                pw.write(data);
            }
            buffer = bao.toByteArray();
        } catch (IOException ex) {
            AppLog.logError("CommunicationManager", ex.getLocalizedMessage());
        } finally {
            try {
                pw.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        if (ifCacheRequest) {
            sendCache.add(pSendReq.getFrameId(), header.getId(), buffer, pSendReq);
        }
        if (isAddPackageToList) {
            if (AppLog.logEnabled) {
                AppLog.logInfo("CommunicationManager", "_sendRequest():package=" + packetId
                        + ", requestid=" + pSendReq.getNRequestId());
            }
            RequestManager3.getInstance().record(pSendReq.getFrameId(), packetId, pSendReq.getNRequestId(), sessionType);
        }

        pSendReq.setPackageId(packetId);
        if (pSendReq.isNeedWaitingDialog() && sendListener != null) {
            sendListener.onStatusChanged(packageCounter.get(), pSendReq.getPageCount());
        }

        if (pSendReq.getAskText() != null && pSendReq.getAskText().length() > 0) {
            AppLog.logVerbose("CommunicationManager", "packageid=" + packageCounter + ", head.packageid=" + header.getId() + ", needwaitdialog=" + pSendReq.isNeedWaitingDialog() + ",textLength=" + textByteLength + ", text.length()=" + text.length() + ", head.getType()=0x" + Integer.toHexString(header.getType()) + "\n" + text);
            if (AppLog.isRemoteOrLogEnabled()) {
                AppLog.logRemote("info", currentFrameId, -1, packageCounter.get(), "CommunicationManager_sendRequest:packageid=" + packageCounter + ",head.packageid=" + header.getId() + ",needwaitdialog=" + pSendReq.isNeedWaitingDialog()
                        + ",textLength=" + textByteLength + ",text.length()=" + text.length() + ",head.getType()=0x" + Integer.toHexString(header.getType()) + "\n" + text);
            }
        }

        if (shouldRefresh() && pSendReq.isNeedTimingRefresh() && refreshFlag == 1) {
            startRefreshTimer(false);
        }

        // Handed to WTModuleManager with currentFrameId and the static session key rather than to
        // sendBufferWithSession, so no AES step runs for these frames.
        WTModuleManager.getInstance().sendRequest(buffer, currentFrameId, 0, sessionKey);
    }

    /**
     * For type 0 most requests get the next packageCounter value, but types 524288, 1179650,
     * 1507328 and Integer.MAX_VALUE, and frame 8000, get Integer.MAX_VALUE, which needsAck then
     * excludes. Type 1 uses the CBAS counter; any other session type gets 0.
     */
    private int getRequestPackageId(RequestInfo pSendReq, int it, int sessionType) {
        int packetId = 0;
        if (sessionType == 0) {
            if (pSendReq.getType() == 524288
                    || pSendReq.getFrameId() == 8000) {
                packetId = Integer.MAX_VALUE;
            } else if (pSendReq.getType() == Integer.MAX_VALUE) {
                // Type Integer.MAX_VALUE is turned into 65536 on the request itself.
                pSendReq.setType(65536);
                packetId = Integer.MAX_VALUE;
            } else if (pSendReq.getType() == 1179650
                    || pSendReq.getType() == 1507328) {
                packetId = Integer.MAX_VALUE;
            } else {
                // Every caller here passes -1; 0 would reuse lastRequestId and any other value
                // gives 0.
                if (it == -1) { // 每次生成新的包id
                    return packageCounter.incrementAndGet();
                } else { // 使用原来的包id
                    return it == 0 ? lastRequestId : packetId;
                }
            }
        } else if (sessionType == 1) {
            // Wraps to 0 at the top: Integer.MAX_VALUE is followed by 0, then 1.
            if (cbasPackageCounter.get() == Integer.MAX_VALUE) {
                cbasPackageCounter.set(0);
            } else {
                cbasPackageCounter.incrementAndGet();
            }
            packetId = cbasPackageCounter.get();
        }
        return packetId;
    }


    /**
     * Acked only when the request has pages and waits for an ack, its id is not the
     * Integer.MAX_VALUE marker, and its frame is not 2200.
     */
    private boolean needsAck(RequestInfo pSendReq, MiniDataHead header) {
        return !(pSendReq.getPageCount() == 0)
                && pSendReq.isNeedWaitAck()
                && !(header.getId() == Integer.MAX_VALUE)
                && !(header.getFrameId() == 2200);
    }

    /**
     * Encrypts a finished packet for pages NodeManager marks, once an AES key exists. An
     * unparsable buffer and unmarked pages pass through unchanged; a missing session random
     * returns null, which makes the caller drop the packet.
     */
    private byte[] encryptPayload(byte[] buf) {
        MiniDataHead mhead = PacketFactory.parse(buf, 0, buf.length);
        if (mhead == null) {
            AppLog.logDebug("CommunicationManager",
                    "encrypt::illegimate buf");
            return buf;
        }

        AppLog.logSpeed(mhead.getFrameId(), -1, mhead.getPageIdField(), 6,
                "FRAME_REQUEST");

        if (!isEncryptedPage(mhead.getFrameId())) {
            return buf;
        }

        byte[] result = buf;
        // Without a key, set only when a special frame was sent since the last disconnect, the
        // packet goes in clear.
        if (this.aesCipher == null) {
            return result;
        }

        int randomNumber = getRandom(1);
        if (randomNumber == 0) {
            return null;
        }
        result = buildEncryptedFrame(buf, mhead, mhead.getFrameId(), randomNumber);
        return result;
    }

    /**
     * False without a NodeManager.
     */
    private boolean isEncryptedPage(int frameid) {
        boolean needEncrypt = false;
        NodeManager nodeManager = MiddlewareProxy.getNodeManager();
        if (nodeManager != null) {
            needEncrypt = nodeManager.isEncrypted(frameid);
        }
        return needEncrypt;
    }

    /**
     * 16 random bytes from SecureRandom, used as the AES session key.
     */
    private byte[] generateRandomKey() {
        byte[] keybyte = new byte[16]; // AES密钥字节长度
        final SecureRandom random = new SecureRandom();
        random.nextBytes(keybyte);
        return keybyte;
    }

    /**
     * Rebuilds a packet as header plus encrypted body. The body is a prefix of packet id, session
     * random and the low 16 bits of the type (two bytes each), then the packet's text and data,
     * zero-padded to a multiple of 8. For special frames with both text and data, only the data is
     * encrypted and the text (the RSA key block) is written in clear after the new header.
     */
    private byte[] buildEncryptedFrame(byte[] buf, MiniDataHead mhead,
                                       int frameid, int randomNumber) {
        ByteArrayOutputStream taos = new ByteArrayOutputStream();
        PacketWriter pw1 = new PacketWriter(taos);
        try {
            // 添加随机数前导区
            pw1.writeShort(mhead.getId());
            pw1.writeShort(randomNumber);
            pw1.writeShort(mhead.getType() & 0x0ffff);

            // 将数据区添加到临时缓冲区
            boolean isSpecialPackage = false;
            int textOffset = 0;
            int dataLen = mhead.getDataLength();
            int textLen = mhead.getTextLength();
            // The split form needs both parts; a special frame with only data is encrypted whole
            // like any other.
            if (dataLen > 0 && textLen > 0) {
                if (isSpecialPackage(mhead.getFrameId())) {
                    isSpecialPackage = true;
                }
            }
            if (isSpecialPackage) {
                textOffset = mhead.getHeadLength() + textLen;
                pw1.write(buf, textOffset, dataLen);
            } else {
                if (dataLen + textLen > 0) {
                    pw1.write(buf, mhead.getHeadLength(), dataLen + textLen);
                }
            }
            // Pads with 8 minus (length % 8) zeros when not aligned. Example: 6 bytes of prefix
            // and 20 of data make 26; 26 % 8 is 2, so 6 zeros give 32.
            int padsize = pw1.writtenLength() % 8;
            if (padsize > 0) {
                for (int i = padsize; i < 8; i++) {
                    pw1.write(0); // pad
                }
            }
            // 使用AES加密
            byte[] noEncodeBuffer = taos.toByteArray();
            // The same array is written out after this call as the encrypted body, and the stream
            // is reset so the rebuilt header comes first.
            aesCipher.encrypt(noEncodeBuffer, 0, noEncodeBuffer.length, true);
            taos.reset();

            // 修改请求头属性
            if (isSpecialPackage) {
                // Type flags mark the form: 0x50000000 for the split special form, 0x10000000
                // otherwise. The data length becomes the encrypted size, less the text length in
                // the plain form since the header keeps its text length; text 10 and an encrypted
                // size of 32 give 22.
                mhead.setType(mhead.getType() | 0x50000000);
                mhead.setDataLength(noEncodeBuffer.length);
            } else {
                mhead.setType(mhead.getType() | 0x10000000);
                mhead.setDataLength(noEncodeBuffer.length - textLen);
            }

            mhead.writeHead(pw1);
            if (isSpecialPackage) {
                pw1.write(buf, mhead.getHeadLength(), textLen);
            }

            pw1.write(noEncodeBuffer, 0, noEncodeBuffer.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                pw1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After an IOException whatever was written so far is returned.
        buf = taos.toByteArray();
        return buf;
    }

    /**
     * Packs the session random (two bytes) and the 16-byte key into an 18-byte block and pads it
     * with the key from getRsaEncryptor. A null encryptor throws inside the try, which returns
     * null, and sendPreparedRequest then drops the request.
     */
    private byte[] encryptWithRsa(byte[] n, int randomNumber) {
        byte[] sessionkey = n;
        ByteArrayOutputStream taos = new ByteArrayOutputStream();
        PacketWriter pw1 = new PacketWriter(taos);
        try {
            // 将会话密钥添加到临时缓冲区
            pw1.writeShort(randomNumber);
            pw1.write(sessionkey, 0, sessionkey.length);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        byte[] buf = taos.toByteArray();
        try {
            // 使用RSA公钥加密会话密钥
            return getRsaEncryptor().padData(buf, 0, buf.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                pw1.close();
                taos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the refresh timer and cancels pending timer work; with isClearQueue it also empties
     * the send and refresh queues, resets the refresh count and drops lastRequest.
     */
    private void clearAndReconnect(boolean isClearQueue) {
        if (isClearQueue) {
            if (sendRequestQueue != null) {
                sendRequestQueue.removeAllElements();
            }
        }
        stopAndResetRefresh(isClearQueue, isClearQueue, true);
    }

    /**
     * Besides answering, it notifies listeners 13 or 14 whenever a session exists.
     */
    private boolean isHangqingConnected() {
        return checkSessionState(0);
    }

    private boolean checkSessionState(int sessionType) {
        Session session = getSession(sessionType);
        if (sessionType == 0) {
            boolean isTimeOut = false;
            if (session != null) {
                isTimeOut = session.isTimeOut();
            }
            // 13 for a timed-out session and 14 otherwise; notifyStatusListeners does not keep
            // these in lastStatus. A timeout also sets state 5, which connectToServer accepts for
            // the next attempt.
            int statuId = isTimeOut ? 13 : 14;
            if (session != null) {
                notifyStatus(0, statuId);
                if (isTimeOut) {
                    setConnectState(5);
                }
            }
            // True only for a live, authed session whose state is none of 1, 4, 5 and 6.
            return !isTimeOut && session != null && isHangqingAuthed()
                    && getConnectState() != 1 && getConnectState() != 5
                    && getConnectState() != 4 && getConnectState() != 6;
        } else if (sessionType == 1) {
            // For CBAS only the session's presence counts.
            return session != null;
        }
        return false;
    }

    public String[] getServerList() {
        return this.serverManager.getDnsServerNames();
    }

    /**
     * Must run before any connect or send: it supplies the server manager, the ack tracker and
     * cache, the starting network type and the network helper.
     */
    public void init(ServerManager serverManager, int netType,
                     NetworkUtils helper) {
        this.serverManager = serverManager;
        requestTracker = FrameIdResolver.getInstance();
        sendCache = PackageStateManager.getInstance();
        this.networkType = netType;
        this.networkHelper = helper;
    }

    public NetworkUtils getNetworkHelper() {
        return networkHelper;
    }

    /**
     * 检查网络后开始连接服务器
     */
    public void startConnect() {
        // Checks the network and, on success, sets state 6 (which connectToServer accepts), calls
        // ServerManager.init and connects to its current server. hasAuthenticated is set even when
        // there is no current server.
        requestNetworkCheck(new NetworkUtils.NetworkCallback() {
            // A failed check reports status 1 with this still 0 unless an earlier success on the
            // same callback set it.
            int serverType = 0;

            @Override
            public void onSuccess(int result) {
                networkUnavailable = false;
                setConnectState(6);
                notifyStatus(0, 12);// 状态为建立连接中
                serverManager.init();
                ServerEntry enabledServerInfo = serverManager.getCurrentServer();
                if (enabledServerInfo != null) {
                    serverType = enabledServerInfo.getType();
                    notifyStatus(serverType, 7);
                }
                connectToServer(enabledServerInfo);
                hasAuthenticated = true;
            }

            @Override
            public void onFailure() {
                networkUnavailable = true;
                notifyStatus(serverType, 1);
            }
        });
    }

    /**
     *封装请求网络操作
     * @param callback 封装返回结果
     */
    public void requestNetworkCheck(final NetworkUtils.NetworkCallback callback) {
        // Without a network helper the callback is never called, so nothing connects.
        if(null != networkHelper) {
            networkHelper.checkNetwork(callback);
        }
    }

    /**
     * 连接下一个服务器
     */
    public void connectNextServer() {
        // Connects to the server at ServerManager's current index. On the main thread it checks
        // the network first and connects in the callback; on any other thread it connects at once.
        // With no server left it reports 9 when the helper has a network error code and 3
        // otherwise.
        ServerEntry enabledServerInfo = serverManager.getCurrentServer();
        if (enabledServerInfo != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                checkAndConnectServer(enabledServerInfo);
            } else {
                connectToServer(enabledServerInfo);
            }
        } else {
            if (networkHelper.getNetworkErrorCode() != 0) {
                notifyStatus(0, 9);
            } else {
                notifyStatus(0, 3);
            }
        }
    }

    /**
     * 检查网络连接后连接指定服务器
     * @param serverInfo
     */
    private void checkAndConnectServer(final ServerEntry serverInfo) {
        AppLog.logInfo("AM_Speed",
                "CommunicationManager_checkAndSpecifiedServer():");
        // A failed check reports status 1 and tries no further server.
        requestNetworkCheck(new NetworkUtils.NetworkCallback() {
            @Override
            public void onSuccess(int result) {
                AppLog.logInfo("AM_Speed",
                        "CommunicationManager_checkAndSpecifiedServer_goNextSuccess():"
                                + " server-> " + String.valueOf(serverInfo));
                connectToServer(serverInfo);
            }

            @Override
            public void onFailure() {
                AppLog.logError("AM_Speed",
                        "CommunicationManager_checkAndSpecifiedServer_goNextFail():"
                                + " net error.");
                notifyStatus(0, 1);
            }
        });
    }


    /**
     * 连接指定的服务器
     */
    public void connectToServer(ServerEntry enabledServerInfo) {
        // An existing hangqing session is closed first, which leaves state 1 unless a disconnect
        // was already running. Without one the state is untouched, so a call made in state 2 or 3
        // returns below without connecting.
        Session hangqingSession = this.getHangqingSession();
        if (hangqingSession != null) {
            disconnectHangqing();
        }
        AppLog.logDebug("CommunicationManager", "connect()");
        if (enabledServerInfo == null) {
            AppLog.logDebug("CommunicationManager",
                    "connect()==serverInfo == null");
            return;
        }
        synchronized (this) {
            // Only states 1, 5 and 6 may start a connect; the check and the move to state 2 share
            // one lock, so two callers cannot both pass.
            if (getConnectState() != 1 && getConnectState() != 5
                    && getConnectState() != 6) {
                return;
            }
            setConnectState(2);// 连接中状态
            incrementSubState();
        }
        // 建立连接
        lastServerInfo = enabledServerInfo;

        createAndOpenSession2(enabledServerInfo);

        // Advances after opening, so the next connectNextServer tries the following entry whether
        // or not this one succeeds.
        serverManager.advanceServerIndex();
    }

    public void setServerAddress(String address, int port) {
        this.serverManager.setCbasServer(address, port);
    }

    /**
     * 建立tcp会话
     *
     * @param enabledServerInfo
     */
    private void createAndOpenSession2(ServerEntry enabledServerInfo) {
        // Replaces any session of the entry's type: the old one is removed and closed before the
        // new Socket is opened and stored, all under the sessions lock.
        AppLog.logDebug("CommunicationManager", "createAndOpenSession()");
        int sessionType = enabledServerInfo.getType();
        synchronized (sessions) {
            Session session = removeSession(sessionType);
            if (session != null) {
                session.closeSession();
            }
            if (sessionType == 0) {
                usedServerIp = enabledServerInfo.getIp();
            }
            // Only for a CBAS server: when the network type changed at the last update,
            // ServerManager's DNS cache is switched off before connecting.
            boolean networkChanged = networkType != previousNetworkType
                    && sessionType == 1;
            if (networkChanged) {
                serverManager.disableDnsCache();
            }
            session = new Socket(sessionType, enabledServerInfo);
            session.setSessionDataListener(this);
            session.setSessionStatusListener(this);
            session.openSession();
            sessions.put(sessionType, session);

        }
    }

    public void setConnectListener(ConnectListener listener) {
        this.connectListener = listener;
    }

    public void setSendListener(StatusListener3 sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * 清除等待标志对话
     */
    public void clearSendListener() {
        sendListener = null;
    }


    public void setDataListener(PackageDeliverer listener) {
        this.dataListener = listener;
    }

    public int getLastRequestId() {
        return lastRequestId;
    }

    public void setLastRequestId(int lastTransactionCode) {
        this.lastRequestId = lastTransactionCode;
    }

    /**
     * Wraps one request in a RequestInfo and routes it by session type. Type 0 is queued and sent
     * at once when connected; otherwise a user request starts a network check and full reconnect
     * while an automatic one waits. Type 1 goes to the CBAS queue. Any other session type is
     * neither queued nor sent.
     */
    private void sendRequestInternal(final int frameId, Vector<Integer> pageIds, int requestId,
                                     final int reqType, String text, byte[] data, int dataStartPos,
                                     final int dataLength, int action, int pageId, boolean waitingDialog,
                                     int packetCount, final boolean isAutoRequest, boolean cacheRequest,
                                     final int sessionType) {
        String requestText = text;
        AppLog.logError("CommunicationManager", "enter into _reques frameid==>" + frameId
                + " pageid==>" + pageId + " sessionType==>" + sessionType);
        if (AppLog.isRemoteOrLogEnabled()) {
            AppLog.logRemote("info", frameId, -1, -1,
                    "ComunicationManager_*_request:sessionType=" + sessionType + ",reqType=" + reqType
                            + ",isAotuRequest=" + isAutoRequest + ",nDataLength=" + dataLength
                            + ",pszBuffer=" + text + ":send");
        }
        RequestInfo request = new RequestInfo();
        request.setFrameId(frameId);
        request.setNRequestId(requestId);
        request.setComponentPageIds(pageIds);
        // A type of 0 is stored as 65536.
        request.setType(reqType != 0 ? reqType : 65536);
        request.setAction(action);
        request.setAutoRequest(isAutoRequest);
        request.setCacheRequest(cacheRequest);
        request.setNeedWaitingDialog(waitingDialog);
        request.setPageCount(packetCount);
        if (text != null && text.length() > 0) {
            // Trade frames get the hd info appended after the request text.
            if (isTradePackage(frameId)) {
                String hdInfo = MiddlewareProxy.getHdInfo();
                if (hdInfo != null && hdInfo.length() > 0) {
                    // CRLF is added first unless the text already ends with it: "a=1" becomes
                    // "a=1\r\n" followed by the hd info.
                    if (text.lastIndexOf("\r\n") != text.length() - 2) {
                        requestText = text + "\r\n";
                    }
                    AppLog.logInfo("AM_WEITUO", "CommunicationManager _request=" + hdInfo + ",frameid=" + frameId);
                    requestText = requestText + hdInfo;
                }
            }
            // Type 983040 carries no ask text, though the kline check below still reads the text.
            if (reqType != 983040) {
                request.setAskText(requestText);
            }
            // Kline requests are flagged; a changed kline text resets lastRequestId to -1.
            if (requestText.indexOf("klineperiod=") >= 0) {
                request.setKlineRequest(true);
                if (!lastKlineRequest.equals(requestText)) {
                    lastKlineRequest = requestText;
                    lastRequestId = -1;
                }
            }
        }
        final String finalText = requestText;
        // The whole data array is attached once dataLength is positive.
        if (data != null && dataLength > 0) {
            request.setDataBuffer(data);
        }
        AppLog.logInfo("RealdataId", "pReq = " + request);
        if (sessionType != 0) {
            if (sessionType == 1) {
                queueCbasRequest(request);
                // A CBAS session that exists but is not authed is torn down for a user request and
                // a new one opened after ServerManager.resetCbasIndex; with no session at all a
                // user request only opens one.
                if (checkSessionState(1)) {
                    if (isSessionAuthed(1)) {
                        sendBufferedBySession(1);
                    } else {
                        AppLog.logDebug("CommunicationManager",
                                "CommunicationManager_request:isReconnectServIfDisconnect=" + !isAutoRequest
                                        + ",info=connected but not auth success!");
                        if (!isAutoRequest) {
                            disconnectCbas();
                            reconnectHangqing();
                        }
                    }
                } else if (!isAutoRequest) {
                    reconnectHangqing();
                }
            }
        } else {
            // Recorded with the current package counter, before this request has its own id.
            if (RequestRecorder.getInstance().isEnabled()) {
                RequestRecorder.getInstance().record(request, packageCounter.get());
            }
            // queueSendRequest drops a user request while the hangqing session is not authed or
            // has timed out; the reconnect below still runs.
            queueSendRequest(request);
            if (isHangqingConnected()) {
                AppLog.logError("CommunicationManager", "request is send!!! reason: session is connected!!!");
                sendHangqingRequests();
            } else {
                // Automatic requests start no reconnect and stay in the queue.
                if (isAutoRequest) {
                    AppLog.logError("CommunicationManager", "auto request, seesion is null, no need to reconnect");
                    if (AppLog.isRemoteOrLogEnabled()) {
                        AppLog.logRemote("info", frameId, -1, -1,
                                "ComunicationManager_*_request:sessionType=" + sessionType + ",reqType=" + reqType
                                        + ",isAotuRequest=" + isAutoRequest + ",nDataLength=" + dataLength
                                        + ", \n pszBuffer=" + finalText + "\n:session=null,no need reConnect");
                    }
                    return;
                }
                AppLog.logError("CommunicationManager", "request is not send!!! reason: session is null, now try to connect");
                if (AppLog.isRemoteOrLogEnabled()) {
                    AppLog.logRemote("info", frameId, -1, -1,
                            "ComunicationManager_*_request:sessionType=" + sessionType + ",reqType=" + reqType
                                    + ",isAotuRequest=" + isAutoRequest + ",nDataLength=" + dataLength
                                    + ", \n pszBuffer=" + finalText + "\n:session=null,need reConnect");
                }
                // On success every server is tried again from the first, reporting status 2; on
                // failure listeners get 1.
                requestNetworkCheck(new NetworkUtils.NetworkCallback() {
                    @Override
                    public void onSuccess(int result) {
                        AppLog.logError("CommunicationManager", "equest is not send!!! _request()==goNextSuccess()");
                        reConnectAllServer(2);
                        if (AppLog.isRemoteOrLogEnabled()) {
                            AppLog.logRemote("info", frameId, -1, -1,
                                    "ComunicationManager_*_request:sessionType=" + sessionType + ",reqType=" + reqType
                                            + ",isAotuRequest=" + isAutoRequest + ",nDataLength=" + dataLength
                                            + ", \n pszBuffer=" + finalText
                                            + "\n:session=null,network is ok,and reconnect all");
                        }
                    }

                    @Override
                    public void onFailure() {
                        notifyStatus(0, 1);
                        if (AppLog.isRemoteOrLogEnabled()) {
                            AppLog.logRemote("info", frameId, -1, -1,
                                    "ComunicationManager_*_request:sessionType=" + sessionType + ",reqType=" + reqType
                                            + ",isAotuRequest=" + isAutoRequest + ",nDataLength=" + dataLength
                                            + ", \n pszBuffer=" + finalText
                                            + "\n:session=null,network is wrong,and notify");
                        }
                    }
                });
            }
        }
    }

    /**
     * 压入发送请求队列
     *
     * @param request the request would add to queue
     */
    private void queueSendRequest(RequestInfo request) {
        // When the hangqing session is not authed or has timed out, the queue is emptied and only
        // automatic requests are added. A request finding more than five waiting empties the queue
        // first, so it holds at most six.
        synchronized (sendRequestQueue) {
            if (!isHangqingAuthed() || isSessionTimedOut()) {
                sendRequestQueue.removeAllElements();
                if (!request.isAutoRequest()) {
                    return;
                }
            }
            if (sendRequestQueue.size() > 5) {
                this.sendRequestQueue.removeAllElements();
            }
            sendRequestQueue.add(request);
        }
    }

    private boolean isSessionTimedOut() {
        Session session = getSession(0);
        return (session != null && session.isTimeOut());
    }

    /**
     * Same rules as queueSendRequest, except a user request is still added when the session is not
     * authed.
     */
    private void queueRefreshRequest(RequestInfo request) {
        synchronized (refreshRequestQueue) {

            if (!isHangqingAuthed()) {
                this.refreshRequestQueue.removeAllElements();
            }
            if (refreshRequestQueue.size() > 5) {
                this.refreshRequestQueue.removeAllElements();
            }
            this.refreshRequestQueue.add(request);
        }
    }

    /**
     * No auth check; the queue is only capped, emptied when more than five wait.
     */
    private void queueCbasRequest(RequestInfo request) {
        synchronized (cbasRequestQueue) {
            if (cbasRequestQueue.size() > 5) {
                this.cbasRequestQueue.removeAllElements();
            }
            this.cbasRequestQueue.add(request);
        }
    }

    /**
     * 自动刷新定时器
     *
     * @param isBootRefresh 是否立即执行第一次刷新
     */
    private void startRefreshTimer(boolean isBootRefresh) {
        // Starts only when refresh requests wait and no refresh task is scheduled. Every start and
        // every tick adds one to refreshCount, which sets the interval.
        if (refreshRequestQueue.size() <= 0) {
            AppLog.logCommunication("startTimer fail, m_Array_Refresh_Request size="
                            + refreshRequestQueue.size(), 'e');
            return;
        }
        if (refreshTimerTask != null) {
            return;
        }
        if (refreshTimer == null) {
            refreshTimer = new Timer("timer_CommunicationManager");
        }
        AppLog.logError(
                "CommunicationManager",
                "************************************************startTimer time="
                        + new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ")
                        .format(new Date(System.currentTimeMillis())));
        refreshCount++;

        refreshTimerTask = new TimerTask() {
            @Override
            public void run() {

                // shouldRefresh returns true, so each tick sends one queued hangqing request.
                if (shouldRefresh()) {
                    refreshCount++;
                    refreshFlag = 0;
                    sendHangqingRequests();
                    // At exactly 50 the task is replaced by one on the 30000 ms interval, if
                    // refresh requests still wait; that start makes the count 51, so the switch
                    // happens once until a clearing reset sets the count back to 0.
                    if (isRefreshLimitReached()) {
                        stopAndResetRefresh(false, false, false);
                        startRefreshTimer(false);
                    }
                } else {
                    stopAndResetRefresh(false, false, true);
                }
            }
        };
        // A boot refresh runs the first tick at once; otherwise the first waits one interval.
        if (isBootRefresh) {
            refreshTimer.schedule(refreshTimerTask, 0, getRefreshInterval());
        } else {
            refreshTimer.schedule(refreshTimerTask, getRefreshInterval(),
                    getRefreshInterval());
        }
    }

    /**
     * 判断自动刷新次数是否达到上限
     *
     * @return
     */
    private boolean isRefreshLimitReached() {
        return refreshCount == 50;
    }

    /**
     * 刷新时间间隔
     *
     * @return
     */
    private int getRefreshInterval() {
        // Counts 1 to 49 give 6000 ms, and 50 or more give 30000 ms.
        return refreshCount < 50 ? 6000 : 30000;
    }

    /**
     * 停止并重置刷新定时器
     *
     * @param clearRequest
     * @param clearAll
     * @param resetState
     */
    private synchronized void stopAndResetRefresh(boolean clearRequest,
                                                  boolean clearAll, boolean resetState) {
        // Synchronized on this, the lock connectToServer and disconnectHangqing also take for
        // state changes.
        stopRefreshTimer();
        if (clearRequest) {
            refreshCount = 0;
            clearRefreshRequests();
        }
        if (resetState) {
            cancelPendingTimer(clearAll);
        }
    }

    /**
     * 取消自动刷新定时器
     */
    private void stopRefreshTimer() {
        if (refreshTimerTask != null) {
            AppLog.logError(
                    "CommunicationManager",
                    "**************************************stopTimerTask:"
                            + new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ")
                            .format(new Date(System.currentTimeMillis())));
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
    }

    /**
     * 取消待执行的定时任务
     *
     * @param isTimerOff
     */
    private void cancelPendingTimer(boolean isTimerOff) {
        // Cancels the pending task if one exists; lastRequest is dropped only when isTimerOff is
        // true.
        if (pendingTimerTask != null) {
            pendingTimerTask.cancel();
            pendingTimerTask = null;
        }
        if (isTimerOff && lastRequest != null) {
            lastRequest = null;
        }
    }

    private boolean shouldRefresh() {
        return true;
    }

    /**
     * The random comes from the hangqing session whatever type is given; 0 means there is no
     * session, and both callers treat 0 as failure.
     */
    public int getRandom(int type) {
        Session session = getHangqingSession();
        if (session != null) {
            return session.getRamdom();
        }
        return 0;
    }


    public void setRandom(int random) {
        Session session = getHangqingSession();
        if (session != null) {
            session.setRamdom(random);
        }
    }

    /**
     * Restarts type-0 packet ids at 1 and clears RequestManager3's records; the CBAS counter is
     * left as it is.
     */
    public void resetCounters() {
        packageCounter.set(0);
        sessionSequence = 0;
        RequestManager3.getInstance().clear();
    }

    public int getSessionSeq() {
        return sessionSequence;
    }

    public void setSessionSeq(int sessionSequence) {
        this.sessionSequence = sessionSequence;
    }

    /**
     * Appends newline-separated key=value pairs for logs; operatortype is always the text null,
     * and the CBAS pairs read null when no CBAS session exists.
     */
    public void appendNetworkInfo(StringBuffer buffer) {
        buffer.append("\nserver=");
        buffer.append(getConnectedIp());
        buffer.append("\nport=");
        buffer.append(getServerPort());
        buffer.append("\nusedserver=");
        buffer.append(usedServerIp);
        buffer.append("\nnettype=");
        buffer.append(getNetworkTypeName());
        buffer.append("\noperatortype=");
        buffer.append("null");
        buffer.append("\napntype=");
        buffer.append(getApnType());
        buffer.append("\ncommname=");
        buffer.append(getCommName());
        buffer.append("\ndns=");
        buffer.append(getSystemProperty("net.dns1"));
        buffer.append("\ncbasConnect=");
        buffer.append(isSessionAuthed(1));

        if (sessions != null) {
            Session cbas = sessions.get(1);
            if (cbas != null) {
                buffer.append("\ncbasServer=");
                buffer.append(cbas.getConnectedIP());
                buffer.append("\ncbasPort=");
                buffer.append(getCbasPort());
            } else {
                buffer.append("\ncbasServer=null");
                buffer.append("\ncbasPort=null");
            }
        }
    }

    /**
     * Maps the helper's APN code to a name; any other code gives "unknown".
     */
    private String getApnType() {
        StringBuffer apnType = new StringBuffer();
        switch (networkHelper.getApnType()) {
            case 1:
                apnType.append("3gnet");
                break;
            case 2:
                apnType.append("3gwap");
                break;
            case 3:
                apnType.append("uninet");
                break;
            case 4:
                apnType.append("uniwap");
                break;
            case 5:
                apnType.append("cmnet");
                break;
            case 6:
                apnType.append("cmwap");
                break;
            case 7:
                apnType.append("ctnet");
                break;
            case 8:
                apnType.append("ctwap");
                break;
            default:
                apnType.append("unknown");
                break;
        }
        return apnType.toString();
    }

    private String getCommName() {
        StringBuffer name = new StringBuffer();

        name.append("socket");
        return name.toString();
    }

    /**
     * Reads an Android system property by reflection on android.os.SystemProperties.get. Any
     * failure gives null; an empty value is returned as it is.
     */
    public static String getSystemProperty(String key) {
        String value = null;
        try {
            final Class<?> cls = Class.forName("android.os.SystemProperties");
            final Method method = cls.getMethod("get", String.class);
            value = (String) method.invoke(null, key);
            if (value != null && !"".equals(value)) {
                return value;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void updateNetworkType(int networkType) {
        previousNetworkType = this.networkType;
        this.networkType = networkType;
    }

    public String getConnectedIp() {
        Session session = getSession(0);
        return (session != null) ? session.getConnectedIP() : null;
    }

    /**
     * 服务器类型
     */
    public int getServerType() {
        // Uses the net type of the last server connectToServer opened; a value other than 1, 2 or
        // 3 is replaced by ServerManager's type for the connected IP. Before any connect it is 0.
        int type = 0;
        ServerEntry server = lastServerInfo;
        if (server != null) {
            type = server.getNetType();
            if (type != 1 && type != 3 && type != 2) {
                String ip = getConnectedIp();
                type = serverManager.getServerNetType(ip);
            }
        }
        return type;
    }

    /**
     * 当前连接的服务器对应的类型，未连接时为0
     *
     * @return
     */
    public int getServerIndex() {
        // 0 when no hangqing session has an IP; otherwise ServerManager's type for that IP.
        String ip = getConnectedIp();
        int result = 0;
        if (!TextUtils.isEmpty(ip)) {
            result = serverManager.getServerNetType(ip);
        }
        return result;
    }

    /**
     * 网络类型：1为wifi连接 2为移动网络连接
     *
     * @return
     */
    public int getNetworkType() {
        return networkType;
    }

    /**
     * 0 unless the hangqing session is a Socket with server info.
     */
    public int getServerPort() {
        int port = 0;
        Session session = getSession(0);
        if (session != null && session instanceof Socket) {
            if (((Socket) session).getServerInfo() != null) {
                port = ((Socket) session).getServerInfo().getPort();
            }
        }
        return port;
    }

    private int getCbasPort() {
        Session cbas = this.getSession(1);
        if (cbas != null && cbas instanceof Socket) {
            if (((Socket) cbas).getServerInfo() != null) {
                return ((Socket) cbas).getServerInfo().getPort();
            }
        }
        return 0;
    }

    /**
     * Both getters return the same static key.
     */
    public String getSessionKeyValue() {
        return sessionKey;
    }

    public String getSessionId() {
        return sessionKey;
    }

    /**
     * True only in state 3, which the hangqing socket's status 4 sets; auth is not required.
     */
    public boolean isConnected() {
        return getConnectState() == 3;
    }

    /**
     * 0 without a network helper.
     */
    public int getErrorCode() {
        return networkHelper != null ? networkHelper.getNetworkErrorCode() : 0;
    }

    public static void setSessionKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            sessionKey = key;
        } else {
            sessionKey = "";
        }
    }

    public Session getSession(int sessionType) {
        return sessions.get(sessionType);
    }

    public Session getHangqingSession() {
        return sessions.get(0);
    }

    /**
     * False without a session; otherwise the session's own auth flag.
     */
    public boolean isSessionAuthed(int sessionType) {
        Session session = sessions.get(sessionType);
        if (session == null) {
            return false;
        } else {
            return session.getAuthSate();
        }
    }

    public Session removeSession(int sessionType) {
        return sessions.remove(sessionType);
    }

    /**
     * Forgets the AES key; encryptPayload then sends in clear until a special frame sets a new
     * one.
     */
    public void clearCipher() {
        if (this.aesCipher != null) {
            this.aesCipher = null;
        }
    }

    /**
     * Keeps one cipher object and only swaps its key after the first use.
     */
    private void initCipher(byte[] key) {

        if (aesCipher == null) {
            aesCipher = new AesCipher(key);
        } else {
            aesCipher.setKey(key);
        }
    }

    /**
     * Built once from pubkey.dat and cached; a missing or short file gives null and is read again
     * on the next call.
     */
    private RsaPkcs1Cipher getRsaEncryptor() {
        if (rsaEncryptor != null) {
            return rsaEncryptor;
        }

        byte[] pubkey = CacheStorage.readFileBytes("pubkey.dat");
        // 0x102 (258) bytes are needed because the modulus copied below ends there: 0xc2 + 0x40 =
        // 0x102.
        if (pubkey == null || pubkey.length < 0x102) {
            return null;
        }

        byte[] modulus = new byte[0x40];
        System.arraycopy(pubkey, 0xc2, modulus, 0, 0x40);
        rsaEncryptor = new RsaPkcs1Cipher();
        // The first key gets flag 1 and the 64-byte modulus, the second the fixed three-byte
        // exponent.
        rsaEncryptor.setKey(true, new RsaKey(1, modulus), new RsaKey(
                new byte[]{1, 0, 1}));
        return rsaEncryptor;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Clears refresh state, and the send queue when bClear is true, before closing the hangqing
     * session; the CBAS session is not touched.
     */
    public void resetConnection(boolean bClear) {
        clearAndReconnect(bClear);
        disconnectHangqing();
    }

    /**
     * Also stops the data listener and forgets it, so received bytes are no longer passed on until
     * setDataListener is called again.
     */
    public void closeManager() {
        resetConnection(true);
        if (dataListener != null) {
            dataListener.stop();
            dataListener = null;
        }
    }

    /**
     * Drops the hangqing session: resets the ack tracker and cache, removes the session from the
     * map, clears its auth flag, closes it and clears the AES key unless it already reports status
     * 7, and leaves state 1.
     */
    private void disconnectHangqing() {

        // These resets run outside the lock and even when the early return below is taken.
        FrameIdResolver.getInstance().reset();
        PackageStateManager.getInstance().reset();

        synchronized (this) {

            // State 4 marks a disconnect already under way, so a nested or concurrent call returns
            // here.
            if (getConnectState() == 4) {
                return;
            }
            setConnectState(4);

            Session session = this.removeSession(0);

            if (session != null) {
                session.setAuthState(false);
                // A session already in status 7 is not closed again, and the key then stays as
                // well.
                if (session.sessionStatus != 7) {
                    session.closeSession();
                    clearCipherAndKeys();
                }
            }
            // Past the early return the method always ends in state 1.
            if (getConnectState() != 1) {
                setConnectState(1);
            }
        }
    }

    private void clearCipherAndKeys() {
        clearCipher();
        CacheItemFactory.clear();
    }

    /**
     * Clears the CBAS auth flag first, resets behaviour analysis, then removes the session and
     * closes it unless it reports status 7; the CBAS queue is kept.
     */
    public void disconnectCbas() {
        onCbasAuthChanged(false);
        UserBehaviorAnalysis uba = MiddlewareProxy.getUserBehaviorInstance();
        if (uba != null) {
            uba.reset(false);
        }
        Session cbas = this.removeSession(1);
        synchronized (this) {
            if (cbas != null && cbas.sessionStatus != 7) {
                cbas.closeSession();
            }
        }
    }

    /**
     * Data events of type 0 and 1 go to their handlers; other types are ignored.
     */
    @Override
    public void onSessionData(int receiveType, int sessionCode, Session session) {
        if (receiveType == 0) {
            handleHangqingStatus(0, sessionCode, session);
        } else if (receiveType == 1) {
            handleCbasStatus(1, sessionCode, session);

        }

    }


    /**
     * Code 9: an authed session is reset with queues cleared and listeners get 6 with sub-status
     * 4; an unauthed one is dropped, its timeout cancelled and the next server tried. Code 10
     * resets only for a session whose type is 4. Code 11 sends the next queued request.
     */
    private void handleHangqingStatus(int sessionType, int sessionCode, Session session) {
        switch (sessionCode) {
            case 9:
                if (isHangqingAuthed()) {
                    resetConnection(true);
                    notifyStatusListeners(sessionType, 6, 4);
                } else {
                    disconnectHangqing();
                    cancelConnectTimeout();
                    connectNextServer();
                }
                break;
            case 10:
                if (session != null && session.getSessionType() == 4) {
                    resetConnection(true);
                    notifyStatusListeners(sessionType, 5, 3);
                }
                break;
            case 11:
                this.sendHangqingRequests();
                break;

            default:
                break;
        }
    }

    /**
     * As the log texts put it, 9 is a failed send, 10 a failed receive and 11 a successful send; a
     * failed send drops the CBAS session and reports 6, a failed receive only when the session's
     * status is 4.
     */
    private void handleCbasStatus(int sessionType, int sessionCode, Session session) {
        switch (sessionCode) {
            case 9:
                AppLog.logError("CommunicationManager", "CBAS 数据发送失败");
                disconnectCbas();
                notifyStatus(sessionType, 6);
                break;
            case 10:
                AppLog.logError("CommunicationManager", "CBAS 数据接收失败");
                if (session != null && session.getSessionStatus() == 4) {
                    disconnectCbas();
                    notifyStatus(sessionType, 6);
                }
                break;
            case 11:
                AppLog.logError("CommunicationManager", "CBAS 数据发送成功");
                break;
            default:
                break;
        }

    }

    @Override
    public void onSessionStatusChanged(Session session, int status) {
        // Status events split by the session's own type; other types are ignored.
        if (session.getSessionType() == 0) {
            handleHangqingEvent(session, status);
        } else if (session.getSessionType() == 1) {

            handleCbasEvent(session, status);
        }

    }

    /**
     * Timestamps set by recordConnectTiming and turned into durations by recordUserBehavior.
     */
    private long sessionStartTime = 0;
    private long sessionEndTime = 0;

    private long authStartTime = 0;
    private long authEndTime = 0;
    /**
     * True until an attempt passes status 2, 12 or 13; status 14 sets it back.
     */
    private boolean isFirstConnect = true;

    /**
     * Sends one network report to UserBehaviorAnalysis. connectDuration is sessionEndTime minus
     * authStartTime; states 3 to 7 also send authEndTime minus sessionStartTime with the server
     * code and domain, or the IP when the domain is null. Without an analysis instance nothing is
     * sent.
     */
    private void recordUserBehavior(Session session, int state) {
        UserBehaviorAnalysis uba = MiddlewareProxy.getUserBehaviorInstance();
        int operatorType = -1;
        NetworkUtils networkUtil = this.getNetworkHelper();
        operatorType = networkUtil.getCarrierType();

        // Carrier 7 is reported as 2.
        if (operatorType == 7) {
            operatorType = 2;
        }

        int networkType = networkUtil.getNetworkSubType();

        long connectDuration = sessionEndTime - authStartTime;

        String[] servers = this.getServerList();

        switch (state) {

            case 1:
            case 2:
                if (uba != null)
                    uba.sendNetworkInfo(state, connectDuration, 0L, "", servers,
                            0, "", "", networkType, operatorType);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                long authduration = authEndTime - sessionStartTime;
                ServerEntry serverEntry = null;
                if (session != null && session instanceof Socket) {

                    serverEntry = ((Socket) session).getServerInfo();
                }

                // -1 when the session is not a Socket or has no server info.
                int code = serverEntry != null ? serverEntry.getServerCode() : -1;
                String serverAddress = "";
                if (serverEntry != null) {
                    serverAddress = serverEntry.getDomain();
                    if (serverAddress == null) {
                        serverAddress = serverEntry.getIp();
                    }
                }
                if (uba != null)
                    uba.sendNetworkInfo(state, connectDuration, authduration,
                            "", servers, 0, "" + code, serverAddress,
                            networkType, operatorType);
                break;
            }

            default:
                break;
        }

    }

    /**
     * 记录连接时间状态
     *
     * @param state
     */
    public void recordConnectTiming(Session session, int state) {

        // Maps session statuses to timestamps and reports: 1 starts the session clock, 2 the auth
        // clock, 4 reports 3 on a first connect or 6 later, 12 reports 2 and 14 reports 1.
        switch (state) {

            case 1:
                sessionStartTime = System.currentTimeMillis();

                break;
            case 2:
                authStartTime = System.currentTimeMillis();
                isFirstConnect = false;

                break;
            case 4:
                authEndTime = System.currentTimeMillis();
                if (isFirstConnect) {
                    recordUserBehavior(session, 3);
                } else {
                    recordUserBehavior(session, 6);
                }
                break;
            case 8:
            case 10:
                authEndTime = System.currentTimeMillis();

                // Status 8 or 10 reports 5 when the last server tried is the final one in the
                // list, else 4 on a first connect and 7 later. Example: with four servers and last
                // index 3, the report is 5.
                if (serverManager.getLastServerIndex() == serverManager.getServerList()
                        .size() - 1) {
                    recordUserBehavior(session, 5);
                } else if (isFirstConnect) {
                    recordUserBehavior(session, 4);
                } else {
                    recordUserBehavior(session, 7);
                }
                break;
            case 12:
                sessionEndTime = System.currentTimeMillis();
                isFirstConnect = false;
                recordUserBehavior(session, 2);
                break;
            case 13:
                isFirstConnect = false;
                break;
            case 14:
                sessionEndTime = System.currentTimeMillis();
                isFirstConnect = true;
                recordUserBehavior(session, 1);
                break;

            default:
                break;

        }

    }

    /**
     * 处理行情服务器的连接状态回调
     *
     * @param session 行情服务器的连接
     * @param status  状态
     */
    private void handleHangqingEvent(Session session, int status) {
        // Timing is recorded before the status is acted on.
        recordConnectTiming(session, status);

        switch (status) {
            // Status 8 or 10 drops the session and tries the next server.
            case 8:
            case 10:
                disconnectHangqing();
                AppLog.logInfo("sendlog", "Comm Session.SESSION_STATUS_CONNECT_FAIL");
                connectNextServer();
                break;
            case 4:
                // Status 4 sets the connected state, tells the connect listener, which starts the
                // auth timeout, and sets the flag bit.
                setConnectState(3);
                notifyConnectListener(0);
                setSubState(0x040000);
                break;
            case 7:
                // Status 7 clears auth and returns to state 1 without closing anything.
                session.setAuthState(false);
                setConnectState(1);
                break;
            default:
                break;
        }


    }

    /**
     * 处理CBAS服务器的连接状态回调
     *
     * @param session CBAS服务器的连接
     * @param status  状态
     */
    private void handleCbasEvent(Session session, int status) {
        // Status 4 notifies the connect listener with 1, which starts no auth timeout; 8 and 10
        // drop the session and open one to the next CBAS server; 7 clears auth.
        switch (status) {
            case 4:
                AppLog.logError("CommunicationManager", "CBAS session连接成功");
                this.notifyConnectListener(1);
                break;
            case 10:
                AppLog.logError("CommunicationManager", "CBAS session连接超时 " + status);
                this.disconnectCbas();
                this.reconnectCbasNext();
                break;
            case 8:
                AppLog.logError("CommunicationManager", "CBAS session连接失败");
                this.disconnectCbas();
                this.reconnectCbasNext();
                break;
            case 7:
                AppLog.logError("CommunicationManager", "CBAS session连接断开");
                session.setAuthState(false);
                break;
            case 1:
                AppLog.logError("CommunicationManager", "CBAS session正在建立连接");
                break;

            default:
                break;
        }
    }

    public void reconnectHangqing() {
        // Resets ServerManager's CBAS index and opens a session to the CBAS server it then gives;
        // the hangqing session is not touched.
        serverManager.resetCbasIndex();
        ServerEntry cbasServer = serverManager.getCbasServer();
        if (cbasServer != null) {
            createAndOpenSession2(cbasServer);
        }
    }

    private void reconnectCbasNext() {
        // Moves to the next CBAS server; no session is opened when ServerManager has none.
        serverManager.advanceCbasIndex();
        ServerEntry cbasServer = serverManager.getCbasServer();
        if (cbasServer != null) {
            createAndOpenSession2(cbasServer);
        }
    }

    /**
     * Without a listener nothing happens, not even the auth timeout for status 0.
     */
    public void notifyConnectListener(int status) {
        ConnectListener listener = connectListener;
        if (listener != null) {
            listener.onConnectState(status);
            if (status == 0) {
                startConnectTimeout();// 开始连接超时计时
            }
        }
    }

    /**
     * Last server connectToServer opened; getServerType reads its net type.
     */
    private ServerEntry lastServerInfo;

    public void disconnectSession() {
        disconnectHangqing();
    }

    /**
     * Received bytes go straight to the data listener and are dropped while none is set.
     */
    @Override
    public void onRawData(byte[] buffer, int offset, int length, int len, int sessionType) {
        if (dataListener != null) {
            dataListener.receiveData(buffer, offset, length, len, sessionType);
        }
    }

    /**
     * Closes the hangqing session but keeps queued requests, then reports status 1 and logs the
     * network info.
     */
    public void onNetworkDisconnected(int networkType) {
        HexinApplication.getHxApplication();

        resetConnection(false);

        // 通知外部网络已断开
        notifyStatus(0, 1);

        StringBuffer buffer = new StringBuffer();
        this.appendNetworkInfo(buffer);
        AppLog.logVerbose("sendlog",
                "onNetWorkDisConnedted "
                        + buffer.toString().replace('\n', ','));

    }

    /**
     * 网络恢复可用时调用
     *
     * @param netType 新的网络类型
     */
    public void onNetworkConnected(int netType) {
        // Decides from the connect state whether the new network needs a reconnect, records the
        // new network type, refreshes the IP pool for the last active account's company and
        // updates its info, then reconnects only when needed and a connect was started before or
        // the last network check failed.
        final CommunicationService serviceManager = CommunicationService
                .getInstance();
        if (serviceManager == null) {
            AppLog.logError("AM_Speed",
                    "CommunicationManager_handleNetworkConnected(): return cause service == null");
            return;
        }
        // In streaming mode nothing below runs, not even the network type update.
        if (serviceManager.isStreamingMode()) {
            AppLog.logWarn(
                    "AM_Speed",
                    "CommunicationManager_handleNetworkConnected(): return cause app is exiting and status = "
                            + CommunicationService.getCommunicationMode());
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("onNetworkConnected,");
        boolean needReconnect;
        int connStatu = getConnectState();
        switch (connStatu) {

            case 1:
                buffer.append("disconnect");
                needReconnect = true;
                break;
            case 2:
                buffer.append("connecting");
                needReconnect = false;
                break;
            case 3:
                buffer.append("connected");
                // A connected session reconnects only on a changed network type: wifi (1) to
                // mobile (2) gives true, the same type gives false. The comparison runs before
                // updateNetworkType.
                needReconnect = netType != networkType;
                break;
            case 4:
                buffer.append("disconnecting");
                needReconnect = true;
                break;
            case 5:
                // State 5, set when a session timed out, reconnects; no label is logged for it.
                needReconnect = true;
                break;
            default:
                buffer.append("unknown");
                needReconnect = false;
                break;
        }
        updateNetworkType(netType);
        WeituoAccount user = WeituoAccountManager.getInstance()
                .getLastActiveAccount();
        if (user != null) {
            IpPoolManager.getInstance().refreshIps(new String[]{user.getAccountInfo().getCompanyId()});
            WTModuleManager.getInstance().updateYYBInfo(user.getAccountInfo());
        }
        buffer.append(",");
        buffer.append("isNeedReconnect=");
        buffer.append(needReconnect);
        buffer.append(",");
        buffer.append(previousNetworkType);
        buffer.append("->");
        buffer.append(networkType);
        this.appendNetworkInfo(buffer);
        AppLog.logVerbose(
                "sendlog",
                buffer.toString().replace('\n', ',') + ",phase="
                        + CommunicationService.getCommunicationMode());
        // A state that needs it still waits until startConnect has passed a network check once or
        // seen one fail.
        if (needReconnect &&
                (hasAuthenticated || networkUnavailable)) {
            resetConnection(false);
            startConnect();
        }
    }

    public int getPreviousNetworkType() {
        return previousNetworkType;
    }

    public String getNetworkTypeName() {
        StringBuffer netTypeName = new StringBuffer();
        switch (networkType) {
            case 1:
                netTypeName.append("wifi");
                break;
            case 2:
                netTypeName.append("mobile_net");
                break;
            case 3:
                netTypeName.append("cm_wap");
                break;
            case 4:
                netTypeName.append("cu_wap");
                break;
            case 5:
                netTypeName.append("3g_wap");
                break;
            case 6:
                netTypeName.append("ct_wap");
                break;
            default:
                netTypeName.append("unknown");
                break;
        }

        return netTypeName.toString();
    }

    /**
     * 开始鉴权超时计时
     */
    public void startConnectTimeout() {
        // Replaces any earlier timeout; authTimeout is read now, so a lengthened value applies
        // from the next start.
        cancelConnectTimeout();
        connectTimeoutFuture = ThreadPool.getExecutor().schedule(
                connectTimeoutTask, authTimeout, TimeUnit.MILLISECONDS);
    }

    /**
     * 鉴权超时时间（毫秒）
     */
    private int authTimeout = 6 * 1000;

    /**
     * 取消鉴权超时计时
     */
    public void cancelConnectTimeout() {
        // Copies the field first so a concurrent reset cannot null it between the check and the
        // cancel.
        ScheduledFuture<?> future = connectTimeoutFuture;
        if (future != null) {

            ThreadPool.cancel(future, false);
            connectTimeoutFuture = null;
        }
    }

    /**
     * 注册状态监听，并按上次状态通知或重连
     *
     * @param listener
     */
    public void addStatusListener(ConnectionCallback listener) {
        // Null and already added listeners are ignored. A new listener first hears the last type-0
        // status when it is 4, 7 or 11; 5 is not replayed, and any other value, including -1
        // before any status, starts reConnectAllServer(7).
        if (listener == null) {
            return;
        }
        synchronized (listenerLock) {
            if (this.statusListeners == null) {
                this.statusListeners = new ArrayList<ConnectionCallback>();
            }

            if (statusListeners.contains(listener)) {
                return;
            }
            this.statusListeners.add(listener);
            AppLog.logError("CommunicationManager",
                    "registerStatusChangeListener and notify last status:"
                            + lastStatus);
            switch (lastStatus) {
                case 4:
                    listener.onConnectionEvent(0, lastStatus);
                    break;
                case 5:
                    break;
                case 7:
                case 11:
                    listener.onConnectionEvent(0, lastStatus);
                    break;
                default:
                    // Runs while listenerLock is held; the lock is reentrant, so the 7 it may
                    // report reaches the new listener too.
                    reConnectAllServer(7);
                    break;
            }
        }
    }

    public void removeStatusListener(ConnectionCallback listener) {
        synchronized (listenerLock) {
            if (this.statusListeners != null) {
                statusListeners.remove(listener);
            }
        }
    }

    private void notifyStatus(int type, int status) {
        notifyStatusListeners(type, status, -1);
    }

    private void notifyStatusListeners(int type, int status, int subStatus) {
        // Only type 0 updates lastStatus, and never with the probe statuses 13 and 14.
        if (type == 0) {
            if (status != 13 && status != 14) {
                lastStatus = status;
            }
        }
        // Listeners are called while listenerLock is held, so adds and removes from other threads
        // wait until every listener has been called.
        synchronized (listenerLock) {
            if (this.statusListeners != null) {
                for (ConnectionCallback listener : statusListeners) {
                    listener.onConnectionEvent(type, status);
                }
            }
        }
    }

    /**
     * Frames 12001 and 12102 only; they carry an RSA-wrapped session key and, when encrypted with
     * both text and data, keep the text in clear.
     */
    public static boolean isSpecialPackage(int frameId) {
        if (frameId == 12001) {
            return true;
        } else if (frameId == 12102) {
            return true;
        }
        return false;
    }

    /**
     * 通过frameid判断是否为交易包
     */
    public static boolean isTradePackage(int frameId) {
        // 12001-12500为交易，但不包括12451、12450；另含2680
        if ((frameId >= 12001 && frameId <= 12500) || frameId == 2680) {
            if (frameId != 12451 && frameId != 12450) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets 0 when the hangqing socket connects and 1 when the CBAS socket connects.
     */
    public static interface ConnectListener {
        public void onConnectState(int state);
    }
}
