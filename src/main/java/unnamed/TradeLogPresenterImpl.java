/*
 * Buffers trade log entries on its own looper thread and uploads them in batches through
 * LogRequest. Public calls become messages to LogHandler: 1 adds an entry, 2 re-adds entries from
 * a timed-out request and 3 decides when to send. Messages 5 and 7 send a batch, immediately or
 * after the interval, and 6 reloads entries cached by a previous shutdown. shutdown drops queued
 * messages and writes the remaining entries to AppConfigStore, where restoreFromCache reloads them
 * on the same day.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.CommunicationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeLogPresenterImpl extends HandlerThread implements LogPresenter {
    private CbasFloatManager logView;
    private final LogHandler handler;

    public TradeLogPresenterImpl() {
        super("TradeLogPresenter");
        // The thread is started before getLooper, which waits until the thread's looper exists.
        start();
        handler = new LogHandler(getLooper());
    }

    @Override
    public void init(Context context) {
        if (logView == null) {
            logView = new CbasFloatManager();
        }
        logView.toggle();
    }

    @Override
    public void addLog(TradeLogEntry log) {
        if (log == null) return;
        // Entries are echoed in red to the float view only after init has created it. The pending
        // list itself changes only on the handler thread.
        if (logView != null) {
            logView.addText(log.content, R.color.red);
        }
        Message msg = Message.obtain();
        msg.obj = log;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void shutdown() {
        handler.removeCallbacksAndMessages(null);
        handler.persist();
    }

    @Override
    public void restore() {
        handler.sendEmptyMessage(6);
    }

    @Override
    public void flush() {
        // Clearing queued 3 and 5 messages first leaves one forced decision, which sends at once
        // if anything is pending and the session is active.
        handler.removeMessages(3);
        handler.removeMessages(5);
        handler.sendMessage(Message.obtain(handler, 3, true));
    }

    public class LogHandler extends Handler {

        private final List<TradeLogEntry> pendingLogs = new ArrayList<>();

        private LogHandler(@Nullable Looper looper) {
            super(looper);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addEntry((TradeLogEntry) msg.obj);
                    break;
                case 2:
                    addAllEntries((List<TradeLogEntry>) msg.obj);
                    break;
                case 3:
                    scheduleFlush(msg.obj != null ? (boolean) msg.obj : false);
                    break;
                case 5:
                case 7:
                    if (!pendingLogs.isEmpty() && isConnected()) {
                        int limit = TradeLogManager.getInstance().getBatchSize();
                        // When no more than the batch size is pending, the pending list itself
                        // becomes the batch.
                        List<TradeLogEntry> loggings = pendingLogs;
                        if (pendingLogs.size() > limit) {
                            loggings = new ArrayList<>();
                            Iterator<TradeLogEntry> iterator = pendingLogs.iterator();
                            for (int i = 0; i < limit; i++) {
                                loggings.add(iterator.next());
                                iterator.remove();
                            }
                        }
                        // LogRequest has already copied the batch, so clearing it cannot affect
                        // the request. When the batch is pendingLogs itself, this empties it.
                        LogRequest request = new LogRequest(loggings, this);
                        loggings.clear();
                        request.send(2200, 65280, 1507328);
                        // Leftover entries return through message 3 after 200 ms. For example,
                        // with 45 pending and a batch size of 20, this pass sends 20; the next
                        // pass sees 25 and sends 20 at once, leaving 5 for the interval timer.
                        if (!pendingLogs.isEmpty()) {
                            handler.sendEmptyMessageDelayed(3, 200);
                        }
                    }
                    break;
                case 6:
                    restoreFromCache();
                    break;
            }
        }

        /**
         * Nothing is scheduled while the list is empty, the session is down or a send is already
         * queued. In those cases entries wait for the next add or flush.
         */
        private void scheduleFlush(boolean force) {
            if (pendingLogs.isEmpty()) return;
            if (!isConnected()) return;
            if (handler.hasMessages(5)) return;
            if (force) {
                handler.sendEmptyMessage(5);
                return;
            }
            int flushCount = TradeLogManager.getInstance().getBatchSize();
            // A full batch cancels the interval timer and sends now. A smaller batch starts the
            // timer only if none is armed, so with an interval of 5 the send happens 5000 ms after
            // the timer was first armed, however many entries arrive later.
            if (pendingLogs.size() >= flushCount) {
                handler.removeMessages(7);
                handler.sendEmptyMessage(5);
                return;
            }
            if (!handler.hasMessages(7)) {
                int interval = TradeLogManager.getInstance().getFlushIntervalSec();
                if (interval > 0) {
                    handler.sendEmptyMessageDelayed(7, interval * 1000L);
                }
            }
        }

        private boolean isConnected() {
            CommunicationService service = CommunicationService.getInstance();
            return service != null && service.isSessionActive();
        }

        private void addAllEntries(@Nullable List<TradeLogEntry> logs) {
            if (logs == null || logs.isEmpty()) return;
            pendingLogs.addAll(logs);
            // Skipping when a 3 is already queued collapses bursts of adds into one scheduling
            // pass.
            if (handler.hasMessages(3)) return;
            handler.sendEmptyMessage(3);
        }

        private void addEntry(@Nullable TradeLogEntry log) {
            if (log == null) return;
            pendingLogs.add(log);
            if (handler.hasMessages(3)) return;
            handler.sendEmptyMessage(3);
        }

        /**
         * Runs on the caller's thread. The cache keeps only the latest snapshot, stamped with the
         * current time so that restore can check its date.
         */
        public synchronized void persist() {
            if (pendingLogs.isEmpty()) return;
            try {
                JSONArray logs = new JSONArray();
                for (TradeLogEntry log : pendingLogs) {
                    logs.put(log.toJson());
                }
                pendingLogs.clear();
                JSONObject json = new JSONObject();
                json.put("timestamp", System.currentTimeMillis());
                json.put("logs", logs);
                saveCache(json.toString());
            } catch (Exception e) {
                AppLog.logThrowable(e);
            }
        }

        // Reloads entries cached today, then clears the cache.
        private void restoreFromCache() {
            List<TradeLogEntry> entries = new ArrayList<>();
            String data = AppConfigStore.INSTANCE.getTradeLogTmp();
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject json = new JSONObject(data);
                    long optLong = json.optLong("timestamp");
                    String timeStr = DateUtils2.formatMillis(optLong, "yyyyMMdd");
                    // Entries saved on an earlier day are discarded.
                    boolean same = DateUtils2.isToday(timeStr, false);
                    if (same) {
                        JSONArray logs = json.optJSONArray("logs");
                        int length = logs.length();
                        for (int i = 0; i < length; i++) {
                            TradeLogEntry entry = TradeLogEntry.fromJson(logs.optJSONObject(i));
                            if (entry != null) {
                                entries.add(entry);
                            }
                        }
                    }
                } catch (JSONException e) {
                    AppLog.logThrowable(e);
                }
            }
            if (!entries.isEmpty()) {
                pendingLogs.addAll(entries);
            }
            // The cache is emptied even when nothing was loaded, so the same entries cannot be
            // restored twice.
            saveCache("");
        }

        private void saveCache(String data) {
            AppConfigStore.INSTANCE.setTradeLogTmp(data);
        }
    }
}
