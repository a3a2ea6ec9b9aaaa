/*
 * A singleton front end for trade logs. It forwards entries and the flush, init and shutdown calls
 * to a TradeLogPresenterImpl, supplies the batch size and flush interval that the presenter reads,
 * and tracks in-flight LogRequest objects by numeric id. The instance is built on the first
 * getInstance; it then restores cached logs and flushes whenever CallbackRegistry fires its event.
 * logDowngrade turns a type 112 entry into a formatted WARNING line. LogRequest registers itself
 * before sending and unregisters on timeout, while cancelRequest and cancelAll remove requests and
 * recycle their entries.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

public class TradeLogManager {
    private boolean enabled = true;

    private boolean suppressed = false;

    private final SparseArray<LogRequest> pendingRequests = new SparseArray<>();
    private int lastRequestId = 0;
    /**
     * The maximum number of entries per upload. flushIntervalSec is how many seconds the presenter
     * waits before sending a smaller batch, and 0 turns the timed send off.
     */
    private int batchSize = 20;
    private int flushIntervalSec = 5;

    private boolean uploadEnabled = false;
    private boolean debugEnabled = false;
    private boolean fileLogEnabled = false;
    private boolean verbose = false;

    private LogPresenter presenter;

    private TradeLogManager() {
        presenter = new TradeLogPresenterImpl();
        // Queues the cache reload on the presenter's own thread.
        presenter.restore();
        CallbackRegistry.getInstance().addCallback(new CallbackRegistry.Callback() {
            @Override
            public void onEvent() {
                presenter.flush();
            }
        });
    }

    public static TradeLogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getFlushIntervalSec() {
        return flushIntervalSec;
    }

    public void flush() {
        presenter.flush();
    }

    public void shutdown() {
        presenter.shutdown();
    }

    public void init(Context context) {
        presenter.init(context);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addLog(TradeLogEntry entry) {
        presenter.addLog(entry);
    }

    /**
     * Only type 112 produces output, and other types are ignored. Any exception is logged rather
     * than thrown.
     */
    public void logDowngrade(TradeLogEntry entry) {
        try {
            switch (entry.type) {
                case 112:
                    String qsId = String.valueOf(entry.qsId);
                    StringBuilder builder = new StringBuilder();
                    // A qsId of 0 writes an empty wtid and the all-branch message. Any other qsId
                    // looks up an account id for that qsId.
                    if (!"0".equals(qsId)) {
                        AccountBindingInfo accountBindingInfo = LoginManager.getInstance().getLastLoginRequest();
                        String wtid;
                        // The last login request's sub account is used only when its branch id
                        // equals qsId. Otherwise the last logged-in account's client id is tried,
                        // matched on its branch code.
                        if (accountBindingInfo != null) {
                            String branchId = accountBindingInfo.getBranchId();
                            wtid = accountBindingInfo.getSubAccount();
                            if (!TextUtils.equals(qsId, branchId)) {
                                wtid = "";
                            }
                        } else {
                            wtid = "";
                        }
                        if (TextUtils.isEmpty(wtid)) {
                            WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
                            if (account != null && TextUtils.equals(qsId, account.getBranchCode())) {
                                wtid = account.getClientId();
                            }
                        }
                        boolean conditionEnabled = YybSwitchConfig.INSTANCE.isConditionEnabled(qsId, wtid);
                        builder.append("wtid=").append(wtid).append(' ');
                        builder.append("retmsg=");
                        builder.append("开关").append(conditionEnabled ? "允许" : "禁止");
                        builder.append("降级! ");
                    } else {
                        builder.append("wtid=").append("").append(' ');
                        builder.append("retmsg=");
                        builder.append("全部降级! ");
                    }
                    String content = entry.content;
                    if (content != null) {
                        // Ampersands separate the key=value fields of the final line and a newline
                        // ends it, so both are removed from the embedded content.
                        content = content.replaceAll("&", " ").replaceAll("\n", "");
                    }
                    builder.append(content);
                    builder.append("\n");
                    TradeLogEntry logEntry = TradeLogEntry.obtain();
                    logEntry.type = 112;
                    logEntry.qsId = entry.qsId;
                    // The line joins server time in seconds, fixed codes, the session id and
                    // WARNING with colons, then adds the &-separated fields, with the built
                    // message last.
                    logEntry.content = (ServerTimeManager.INSTANCE.getServerTimeMillis() / 1000L) + ":" + "851" + ":" +
                            ServerTimeManager.INSTANCE.getSessionId() + ":" + "WARNING" + ":" +
                            "logid=3158" + "&" + "cver=" + HardwareConfigManager.fullAppletVersion + "&" + "logmsg=" + builder;
                    presenter.addLog(logEntry);
                    break;
            }
        } catch (Exception e) {
            CommonKt.logException(e);
        }
    }

    /**
     * Returns the existing id if this request is already registered. New ids count from 1 to 65535
     * and then wrap, so the id after 65535 is 0, then 1.
     */
    public int registerRequest(LogRequest request) {
        synchronized (pendingRequests) {
            int indexOfValue = pendingRequests.indexOfValue(request);
            if (indexOfValue >= 0) {
                return pendingRequests.keyAt(indexOfValue);
            } else if (lastRequestId < 65535) {
                lastRequestId += 1;
            } else {
                lastRequestId = 0;
            }
            pendingRequests.put(lastRequestId, request);
        }
        return lastRequestId;
    }

    /**
     * Cancels every registered request, which recycles its entries, and then empties the map.
     */
    public void cancelAll() {
        synchronized (pendingRequests) {
            try {
                int size = pendingRequests.size();
                for (int i = 0; i < size; i++) {
                    LogRequest request = pendingRequests.valueAt(i);
                    if (request != null) {
                        request.cancel();
                    }
                }
                pendingRequests.clear();
            } catch (Exception e) {
                CommonKt.logException(e);
            }
        }
    }

    /**
     * The map entry is removed under the lock, but cancel runs after the lock is released.
     */
    public void cancelRequest(int requestId) {
        try {
            LogRequest remove = null;
            synchronized (pendingRequests) {
                LogRequest request = pendingRequests.get(requestId);
                if (request != null) {
                    remove = request;
                    pendingRequests.remove(requestId);
                }
            }
            if (remove != null) {
                remove.cancel();
            }
        } catch (Exception e) {
            CommonKt.logException(e);
        }
    }

    /**
     * Removes the id without cancelling; LogRequest calls this when its timeout fires.
     */
    public void unregisterRequest(int requestId) {
        synchronized (pendingRequests) {
            pendingRequests.remove(requestId);
        }
    }

    static class InstanceHolder {
        private static final TradeLogManager INSTANCE = new TradeLogManager();
    }
}
