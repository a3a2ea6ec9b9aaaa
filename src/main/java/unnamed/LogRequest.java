/*
 * Sends one batch of trade log entries through MiddlewareProxy and holds those entries until the
 * batch is cancelled or times out. send registers an id with TradeLogManager and posts this object
 * on the handler as a 20 s timeout. When it fires, run hands the entries back as message 2 for
 * another attempt, while cancel removes the timeout and recycles the entries.
 */
package unnamed;

import android.os.Message;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

public class LogRequest implements Runnable {
    private final List<TradeLogEntry> entries = new ArrayList<>();
    private final TradeLogPresenterImpl.LogHandler handler;
    private int requestId;

    public LogRequest(List<TradeLogEntry> entries, TradeLogPresenterImpl.LogHandler handler) {
        // Copies the list, so the caller may clear its own list right afterwards.
        this.entries.addAll(entries);
        this.handler = handler;
    }

    public void cancel() {
        synchronized (entries) {
            handler.removeCallbacks(this);
            for (TradeLogEntry entry : entries) {
                entry.recycle();
            }
            entries.clear();
        }
    }

    public void send(int functionId, int moduleId, int type) {
        StringBuilder builder = new StringBuilder();
        synchronized (entries) {
            for (TradeLogEntry entry : entries) {
                builder.append(entry.content);
            }
        }
        byte[] bytes = builder.toString().getBytes();
        requestId = TradeLogManager.getInstance().registerRequest(this);
        handler.postDelayed(this, 20000);
        MiddlewareProxy.request(functionId, moduleId, requestId, type, bytes, 0, bytes.length, true, true, false, 1);
    }

    // Timeout: hands the unsent entries back to the handler for a retry.
    @Override
    public void run() {
        TradeLogManager.getInstance().unregisterRequest(requestId);
        synchronized (entries) {
            if (entries.isEmpty()) return;
            // A copy goes into the message because this request's list is cleared next.
            Message message = Message.obtain(handler, 2, new ArrayList<>(entries));
            entries.clear();
            handler.sendMessage(message);
        }
    }
}
