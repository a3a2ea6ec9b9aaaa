/*
 * Base for a network session: subclasses open, send and close it. This class keeps the status and
 * notifies a status listener, forwards data-flow states to a data listener, runs a five-second
 * connect timeout, and tracks the last receive time for a one-minute idle check. Listener fields
 * are guarded by LOCK_CLOSE_CONN and the timer by LOCK_CONNECT. After startConnTimer,
 * stopConnTimer must run within five seconds or the status becomes
 * SESSION_STATUS_CONNECTION_TIMEOUT.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Session {

    public static final int SESSION_TYPE_HANGQING = 0;
    public static final int SESSION_TYPE_CBAS = 1;
    public static final int SESSION_STATUS_CONNECTING= 1;// 正在连接中.
    public static final int SESSION_STATUS_CONNECTING_OPEN_SOCKET = 3;// 正在连接中-打开socket
    public static final int SOCKET_STATUS_CONNECTED = 4;// socket 连接成功

    // 断开连接状态中
    public static final int SESSION_STATUS_DISCONNECTING = 6;
    //断开连接状态
    public static final int SESSION_STATUS_DISCONNECTED = 7;
    public static final int SESSION_STATUS_CONNECT_FAIL = 8;// 连接失败
    //连接取消状态
    public static final int SESSION_STATUS_CONNECTION_CANCELED = 9;
    //连接超时状态
    public static final int SESSION_STATUS_CONNECTION_TIMEOUT = 10;
    //重连
    public static final int SESSION_STATUS_RECONNECT = 11;
    /**
     * 60,000 ms; isTimeOut reports a timeout only when the gap strictly exceeds this value.
     */
    private static final int SOCKET_TIMEOUT_GAP = 60 * 1000;//1分钟
    public static final int SESSION_CONNTIME = 5000;// 连接超时的时间 5秒
    /**
     * session标识.
     */
    public static int sessionId = 0;
    /**
     * 当前连接的IP
     */
    private String connectedIP;
    /**
     * session状态
     */
    protected int sessionStatus;
    /**
     * 数据监听器
     */
    public SessionDataListener2 sessionDataListener;

    private int sessionType = SESSION_TYPE_HANGQING;
    public TimerTask connTask;
    protected Timer connTimer;
    /**
     * 是否需要强制关闭
     */
    public boolean forceClose = false;

    /**
     * 发送字节统计
     */
    protected int sendTotalDataUsage = 0;

    /**
     * 接收字节统计
     */
    public int receiveTotalDataUsage = 0;

    /**
     * 最后的一个包
     */
    protected byte[] lastPackage;

    /**
     * 状态监听器
     */
    protected SessionStatusListener sessionStatusListener;

    /**
     * 发送数据流量
     */
    public int allSendTrafficKB;// 单位kb
    /**
     * 随机数参数.
     */
    protected volatile int mRamdom = 0;
    /**
     * 授权认证状态.
     */
    protected boolean mAuthState = false;

    /**
     * 标记数据流向
     */
    protected int dataStatus;

    /**
     * 上一次接收数据的时间
     */
    private long mLastReceiveDataTime = 0;

    /**
     * Serializes startConnTimer and stopConnTimer, including the stop that ConnectTimeoutTask runs
     * on the timer thread.
     */
    private final Object LOCK_CONNECT = new Object();

    /**
     * Guards listener assignment so that a notification sees either the old or the new listener.
     * The callbacks themselves run outside this lock.
     */
    protected final Object LOCK_CLOSE_CONN = new Object();

    public abstract void openSession();

    public abstract void send(byte[] b, boolean lastPackage, int len, int type);

    /**
     * 后台发送数据
     *
     * @param b
     */
    public abstract void backgroundSend(byte[] b);

    public abstract void closeSession();

    /**
     * Runs on the Timer's thread once SESSION_CONNTIME has passed. It cancels the task and the
     * timer first, then sets the timeout status, so the status listener is called on that thread.
     */
    class ConnectTimeoutTask extends TimerTask {
        @Override
        public void run() {
            stopConnTimer();
            setSessionStatus(SESSION_STATUS_CONNECTION_TIMEOUT);
        }
    }

    /**
     * 设置Session的接收数据状态
     *
     * @param dataStatus
     */
    public void setDataStatus(int dataStatus, Session session) {
        // The unlocked read skips the lock when no listener is set. If one was set, the field is
        // re-read under LOCK_CLOSE_CONN and the callback runs after the lock is released, so
        // listener code never holds it. The dataStatus argument is forwarded, not stored in the
        // field.
        SessionDataListener2 dataListener = sessionDataListener;
        if (dataListener != null) {
            synchronized (LOCK_CLOSE_CONN) {
                if (this.sessionDataListener != null) {
                    dataListener = this.sessionDataListener;
                } else {
                    dataListener = null;
                }
            }
        }
        if (dataListener != null) {
            dataListener.onSessionData(getSessionType(), dataStatus, session);
        }
    }

    public void onAuthSuccess() {
    }

    public Session(int sessionType) {
        super();
        sessionId++;
        this.sessionType = sessionType;
        // New sessions start disconnected; the type given here can later be changed through
        // setSessionType.
        sessionStatus = SESSION_STATUS_DISCONNECTED;
    }

    /**
     * 距上次接收数据超过一分钟视为超时
     */
    boolean isTimeOut() {
        // A zero time means nothing has been received yet, so a fresh session never times out.
        // With the last receive at 1,000 ms, a check at 61,000 is not a timeout and a check at
        // 61,001 is.
        if (mLastReceiveDataTime > 0
                && System.currentTimeMillis() - mLastReceiveDataTime > SOCKET_TIMEOUT_GAP) {
            return true;
        }
        return false;
    }

    /**
     * 记录socket接收数据的时间
     */
    public void recordSocketReceiveDataTime() {
        long lastReceiveDataTime = mLastReceiveDataTime;
        mLastReceiveDataTime = System.currentTimeMillis();

        // On the first call the logged interval is the full current epoch time, because the
        // previous value was 0.
        String log = "Session_recordSocketReceiveDataTime(sessionType=" +
                sessionType + "): receive data and last time interval -> " +
                (mLastReceiveDataTime - lastReceiveDataTime);
        AppLog.logInfo("AM_Speed", log);
    }

    /**
     * 包头长度的位置
     */
    public static final int DATA_HEAD_LENGTH_POS = 12;

    public static final int PACKET_HEAD_LENGTH = 13;

    public static final int DATA_HEAD_LENGTH = 24;

    /**
     * 包头-旧版本
     */
    public static final char PACKET_HEAD_OLD = 0x00;

    /**
     * 长度标志
     */
    public static final char PACKET_LENGTH_FLAG = 0x30;

    /**
     * 协议长度字段数量（缺省为8）
     */
    public static final int PACKET_LENGTH_NUM = 8;

    /**
     * 包头
     */
    public static final char PACKET_FLAG = 0xfd;

    /**
     * 协议头中标志数(缺省为4)
     */
    public static final int PACKET_FLAG_NUM = 4;

    /**
     * 获取session id
     */
    public int getSessionId() {
        // sessionId is a static counter shared by all sessions and raised by each constructor, so
        // every instance returns the same latest count, not its own id.
        return Session.sessionId;
    }

    /**
     * 得到当前连接的ip
     */
    public String getConnectedIP() {
        return connectedIP;
    }

    /**
     * 设置当前连接的ip
     */
    public void setConnectedIP(String connectedIP) {
        this.connectedIP = connectedIP;
    }

    /**
     * 获得session状态
     */
    public int getSessionStatus() {
        return sessionStatus;
    }

    /**
     * 设置并通知session状态
     *
     * @param sessionStatus
     */
    public void setSessionStatus(int sessionStatus) {
        // The field is written before notifying, so a listener that calls getSessionStatus sees
        // the new value. The callback runs on the caller's thread outside the lock, using the same
        // read-then-recheck pattern as setDataStatus.
        this.sessionStatus = sessionStatus;
        SessionStatusListener statusListener = sessionStatusListener;
        if (statusListener != null) {
            synchronized (LOCK_CLOSE_CONN) {
                if (sessionStatusListener != null) {
                    statusListener = sessionStatusListener;
                } else {
                    statusListener = null;
                }
            }
        }
        if (statusListener != null) {
            statusListener.onSessionStatusChanged(this, sessionStatus);
        }
    }

    /**
     * 设置session数据监听器
     *
     * @param listener
     */
    public void setSessionDataListener(SessionDataListener2 listener) {
        synchronized (LOCK_CLOSE_CONN) {
            sessionDataListener = listener;
        }
    }

    /**
     * 设置session状态监听器
     *
     * @param sessionStatusListener
     */
    public void setSessionStatusListener(SessionStatusListener sessionStatusListener) {
        synchronized (LOCK_CLOSE_CONN) {
            this.sessionStatusListener = sessionStatusListener;
        }
    }

    /**
     * 启动连接超时定时器
     */
    public void startConnTimer() {
        synchronized (LOCK_CONNECT) {
            connTask = new ConnectTimeoutTask();
            // stopConnTimer nulls the Timer after cancelling it, so a restart builds a fresh one;
            // a cancelled Timer would throw IllegalStateException on schedule.
            if (connTimer == null) {
                connTimer = new Timer("timer_Session_connecting");
            }
            // Scheduled once with no repeat; if stopConnTimer is not called within
            // SESSION_CONNTIME ms, the task fires.
            connTimer.schedule(connTask, SESSION_CONNTIME);
        }
    }

    /**
     * 取消超时定时器
     */
    public void stopConnTimer() {
        synchronized (LOCK_CONNECT) {
            if (connTask != null) {
                // Cancelling both the task and the Timer ends the timer thread; calling this with
                // nothing started does nothing.
                connTask.cancel();
                connTask = null;
            }
            if (null != connTimer) {
                connTimer.cancel();
                connTimer = null;
            }
        }
    }

    /**
     * @return 返回 sessionType。
     */
    public int getSessionType() {
        return sessionType;
    }

    /**
     * @param sessionType 要设置的 sessionType。
     */
    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * @return allSendTrafficKB 值。
     */
    public int getAllSendTrafficKB() {
        return allSendTrafficKB;
    }

    /**
     * @return mRamdom 值。
     */
    public int getRamdom() {
        return mRamdom;
    }

    /**
     * @param random 要设置的 random。
     */
    public void setRamdom(int random) {
        mRamdom = random;
    }

    /**
     * @param authState 要设置的 authState。
     */
    public void setAuthState(boolean authState) {
        mAuthState = authState;
    }

    /**
     * @return authState。
     */
    public boolean getAuthSate() {
        return mAuthState;
    }
}
