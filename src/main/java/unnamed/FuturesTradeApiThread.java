/*
 * Runs trade API dispatchers one at a time on a single background looper thread, which is created
 * on the first getInstance through the holder class. postTask queues a message with what 3. The
 * handler fails that message at once with -10000005 when the network is down, and otherwise calls
 * execute on this thread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

class FuturesTradeApiThread extends HandlerThread {
    private final ApiHandler handler;

    private FuturesTradeApiThread() {
        super("FuturesTradeApiHandleThread");
        // start must come first, because getLooper waits until the started thread has prepared its
        // looper.
        start();
        handler = new ApiHandler(getLooper());
    }

    public void postTask(TradeRequest.ResultDispatcher dispatcher) {
        Message message = Message.obtain(handler, 3);
        message.obj = dispatcher;
        message.sendToTarget();
    }

    public static FuturesTradeApiThread getInstance() {
        return ApiThreadHolder.INSTANCE;
    }

    static class ApiThreadHolder {
        private static final FuturesTradeApiThread INSTANCE = new FuturesTradeApiThread();
    }

    class ApiHandler extends Handler {
        private ApiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 3) return;
            TradeRequest.ResultDispatcher dispatcher = (TradeRequest.ResultDispatcher) msg.obj;
            if (dispatcher == null) return;

            // A pending message 6 marks the short pause after a network failure.
            if (FuturesTradeApiThread.this.handler.hasMessages(6)) {
                dispatcher.handleError(-10000005, "");
                return;
            }

            if (!NetworkUtils.isNetworkConnected()) {
                Message message = Message.obtain();
                message.what = 6;
                // Arms the 400 ms window, so requests inside it fail without a second toast. For
                // example, three posts within 400 ms of going offline show one toast.
                FuturesTradeApiThread.this.handler.sendMessageDelayed(message, 400);
                ToastUtils.show(HexinApplication.getHxApplication().getString(R.string.network_not_avaliable));
                dispatcher.handleError(-10000005, "");
                return;
            }

            dispatcher.execute();
        }
    }
}
