/*
 * Abstract base for a push connection. Subclasses supply connect, sendData and
 * onConnectionChanged, while this class keeps the endpoint, account, state and status and forwards
 * changes to a SessionStateListener and a SessionDataListener. A per-instance Timer runs a
 * 5-second connect timeout started by startTimeout, and stopTimers shuts that timer down for good.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PushSession {

    private String account;
    private String host;
    private int port;
    protected int state;
    private int heartbeatInterval;
    protected static int instanceCount = 0;
    protected SessionDataListener dataListener;
    protected SessionStateListener stateListener;
    protected int lastStatus;
    protected boolean connected = false;
    protected int retries = 0;
    protected int failures = 0;
    protected Timer timer;
    protected TimerTask timeoutTask;
    protected int retryCount;


    /**
     * Every new session starts in state 7 and increments the static instanceCount shared by all
     * sessions.
     */
    public PushSession() {
        instanceCount += 1;
        this.state = 7;
        this.timer = new Timer("timer_Session");
    }

    public abstract void sendData(byte[] data, boolean need_ack, int seq, int mid);

    public abstract void connect();

    public abstract void onConnectionChanged(boolean connected);

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }


    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(this, state);
        }

    }

    /**
     * The listener is told before the field is updated, so during onStatus lastStatus still holds
     * the previous value.
     */
    public void setLastStatus(int status) {
        if (this.dataListener != null) {
            this.dataListener.onStatus(status);
        }

        this.lastStatus = status;
    }

    public void setDataListener(SessionDataListener listener) {
        this.dataListener = listener;
    }

    public void setStateListener(SessionStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Must run before stopTimers, which nulls the timer, and a cancelled Timer cannot schedule
     * again. Calling this twice overwrites timeoutTask, so only the latest task can be cancelled
     * through it.
     */
    public void startTimeout() {
        this.timeoutTask = new TimeoutTask();
        this.timer.schedule(this.timeoutTask, 5000L);
    }

    public void stopTimers() {
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    public void setHeartbeatInterval(int interval) {
        this.heartbeatInterval = interval;
    }

    public int getHeartbeatInterval() {
        return this.heartbeatInterval;
    }


    /**
     * Sets both networkaddress cache TTL system properties to "0" whenever they hold anything
     * else. These properties are process-wide and affect all code in the JVM.
     */
    protected void disableDnsCache() {
        if (System.getProperty("networkaddress.cache.ttl") == null || !System.getProperty("networkaddress.cache.ttl").equals("0")) {
            System.setProperty("networkaddress.cache.ttl", "0");
        }

        if (System.getProperty("networkaddress.cache.negative.ttl") == null || !System.getProperty("networkaddress.cache.negative.ttl").equals("0")) {
            System.setProperty("networkaddress.cache.negative.ttl", "0");
        }

    }

    class TimeoutTask extends TimerTask {
        TimeoutTask() {
        }

        /**
         * On expiry, reports state 13 if the session is in state 2 and state 10 otherwise, then
         * stops the timers. With no state listener set it does nothing and leaves the timer alive.
         */
        @Override
        public void run() {
            if (PushSession.this.stateListener != null) {
                if (PushSession.this.state == 2) {
                    PushSession.this.stateListener.onStateChanged(PushSession.this, 13);
                } else {
                    PushSession.this.stateListener.onStateChanged(PushSession.this, 10);
                }

                PushSession.this.stopTimers();
            }
        }
    }
}
