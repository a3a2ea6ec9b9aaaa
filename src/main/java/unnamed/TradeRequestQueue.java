/*
 * Sends trade requests one at a time per account, spaced by a one-second poll interval unless
 * resumed. Each account key maps to its own Handler on one shared HandlerThread, and each Handler
 * keeps a private list. That list is touched only on that thread, through messages from enqueue,
 * dequeue, resume and release. A poll message sends the head of the list and schedules the next
 * poll; the chain stops when the list is empty and restarts on the next enqueue.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * 全局交易请求队列管理
 *
 */
public class TradeRequestQueue {

    /** 请求发送队列 */
    private static final int REQUEST_HANDLER_POLL = 100;
    /** 压入发送队列 */
    private static final int REQUEST_ENQUEUE = 101;
    /** 恢复请求队列 */
    private static final int REQUEST_RESUME = 102;
    /** 清除队列 */
    private static final int REQUEST_RELEASE = 104;
    /** 移出队列 */
    private static final int REQUEST_DEQUEUE = 103;
    /** 两次请求之间间隔时间 */
    private static final int REQ_INTERVAL_TIME = 1000;
    private final HandlerThread requestThread;
    private final Map<String, Handler> handlers;

    private static class InstanceHolder {
        private static final TradeRequestQueue INSTANCE = new TradeRequestQueue();
    }

    private TradeRequestQueue() {
        this.handlers = new HashMap<>();
        this.requestThread = new HandlerThread("TradeSdkRequestControlInstance");
        this.requestThread.start();
    }

    public static TradeRequestQueue getInstance() {
        return TradeRequestQueue.InstanceHolder.INSTANCE;
    }

    /**
     * Concatenates qsid, wtid and investor_id with no separator; release must build the same
     * string from an account to reach this handler.
     */
    private String buildKey(@NotNull TradeRequest request) {
        JSONObject jsonData = request.getJsonData();
        return jsonData.optString("qsid") + jsonData.optString("wtid") + jsonData.optString("investor_id");
    }

    /**
     * 新增请求至队列中
     */
    public void enqueue(@NotNull TradeRequest request) {
        if (request == null) {
            return;
        }
        // The first request for a key creates its Handler, which stays in the map until release.
        String key = this.buildKey(request);
        Handler handler = this.handlers.get(key);
        if (handler == null) {
            handler = this.createHandler();
            this.handlers.put(key, handler);
        }
        Message message = Message.obtain(handler, REQUEST_ENQUEUE);
        message.obj = request;
        message.sendToTarget();
    }

    /**
     * 从队列中删除请求
     */
    public void dequeue(TradeRequest request) {
        if (request == null) {
            return;
        }
        String key = this.buildKey(request);
        Handler handler = this.handlers.get(key);
        if (handler == null) {//在此账户下已被释放
            return;
        }
        Message message = Message.obtain(handler, REQUEST_DEQUEUE);
        message.obj = request;
        message.sendToTarget();
    }

    public void resume(TradeRequest request) {
        if (request == null) {
            return;
        }
        String key = this.buildKey(request);
        Handler handler = this.handlers.get(key);
        if (handler == null) {
            return;
        }
        Message message = Message.obtain(handler, REQUEST_RESUME);
        message.sendToTarget();
    }

    /**
     * 销毁队列
     */
    public void release(WeituoAccount weituoAccount) {
        if (weituoAccount == null) {
            return;
        }
        // Must equal the string buildKey makes for this account's requests, or no handler is found
        // and nothing is released.
        String key = weituoAccount.getBranchCode() + weituoAccount.getClientId() + weituoAccount.getAccountNo();
        Handler handler = this.handlers.get(key);
        if (handler == null) {//在此账户下已被释放
            return;
        }
        // Removing the key first makes later calls for this account create a fresh handler.
        // removeCallbacksAndMessages drops pending polls and queued messages, and the release
        // message then clears the list.
        this.handlers.remove(key);
        handler.removeCallbacksAndMessages(null);
        Message message = Message.obtain(handler, REQUEST_RELEASE);
        message.sendToTarget();
    }

    private Handler createHandler() {
        return new Handler(requestThread.getLooper()) {
            //等待发送的请求队列
            private final List<TradeRequest> queue = new ArrayList<>();

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case REQUEST_HANDLER_POLL:
                        // An empty list ends the poll chain without scheduling another poll.
                        if (queue.isEmpty()) {
                            break;
                        }
                        TradeRequest request = queue.remove(0);
                        if (request != null) {
                            request.send();
                        }
                        // A and B enqueued together are sent at t and t+1000 ms, and the poll at
                        // t+2000 ms finds the list empty and stops.
                        this.sendEmptyMessageDelayed(REQUEST_HANDLER_POLL, REQ_INTERVAL_TIME);
                        break;
                    case REQUEST_ENQUEUE:
                        queue.add((TradeRequest) msg.obj);
                        // Only the enqueue that makes the list non-empty starts polling, and only
                        // if no poll is pending, so a running chain is not doubled.
                        if (queue.size() == 1 && !this.hasMessages(REQUEST_HANDLER_POLL)) {//说明队列没有动了，重启发送事件
                            this.sendEmptyMessage(REQUEST_HANDLER_POLL);
                        }
                        break;
                    case REQUEST_DEQUEUE:
                        // Removes by equals, so a request already sent or never queued is ignored.
                        queue.remove(msg.obj);
                        break;
                    case REQUEST_RESUME:
                        // Drops the pending delayed poll and polls at once, cutting short the rest
                        // of the interval.
                        this.removeMessages(REQUEST_HANDLER_POLL);
                        if (!queue.isEmpty()) {
                            this.sendEmptyMessage(REQUEST_HANDLER_POLL);
                        }
                        break;
                    case REQUEST_RELEASE:
                        queue.clear();
                        break;
                    default:break;
                }
            }
        };
    }
}
