/*
 * Asks the server for a server address, stores it as the runtime data manager's default tag and
 * tells an optional listener. requestHQServerInfo sends the request under an instance id allocated
 * for this receiver and arms a twenty-second timeout on the main-thread handler. receive cancels
 * that timeout, takes the address from a non-empty MessageStruct reply and releases the id. If no
 * reply comes, the timeout releases the id instead.
 */
package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ClientInstanceRegistry;
import unnamed.DataReceiver;
import unnamed.MessageStruct;
import unnamed.ResponseData;
import unnamed.RuntimeDataManager;

/**
 * 下载行情服务器信息
 */

public class HangqingServerInfoNetwork implements DataReceiver {
    /**
     * 20 000 ms; if no reply arrives by then, mHandler releases the instance id.
     */
    private static final long TIME_INTERVAL_TWENTY_SEC = 1000 * 20;

    private static final int HANDLER_TIME_OUT = 1;

    public void requestHQServerInfo() {
        // The id is allocated while the arguments are built, so it exists before the request is
        // sent; if the registry queue is full, -1 is sent instead.
        MiddlewareProxy.request(7001, 1256, getInstanceid(), "", true, true, false);
        mHandler.sendEmptyMessageDelayed(HANDLER_TIME_OUT, TIME_INTERVAL_TWENTY_SEC);
    }

    /**
     * Registers this object with ClientInstanceRegistry and returns its id, or -1 when allocation
     * throws QueueFullException.
     */
    private int getInstanceid() {
        int instanceId = -1;
        try {
            instanceId = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    /**
     * Releases the id on any message it gets, and only HANDLER_TIME_OUT is ever sent here; this
     * covers the case where receive never runs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ClientInstanceRegistry.releaseInstanceId(HangqingServerInfoNetwork.this);
        }
    };

    @Override
    public void request() {

    }

    @Override
    public void receive(ResponseData responseData) {
        // Cancelling first stops the timeout from releasing the id again after this reply has
        // released it.
        mHandler.removeMessages(HANDLER_TIME_OUT);
        if (responseData instanceof MessageStruct) {
            String hangqingServerAddr = ((MessageStruct) responseData).getMessageText();
            // A null or empty text leaves the default tag and the listener untouched, but the id
            // is still released below.
            if (hangqingServerAddr != null && !"".equals(hangqingServerAddr)) {
                RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                if (runtimeDataManager != null) {
                    runtimeDataManager.setDefaultTag(hangqingServerAddr);
                }
                if (mHqInfoListener != null) {
                    mHqInfoListener.onHangqingServerInfoReceive(hangqingServerAddr);
                }
            }
        }
        // Released for every reply, whatever its type, so the id is freed whether or not the reply
        // carried an address.
        ClientInstanceRegistry.releaseInstanceId(this);
    }

    /**
     * Optional; when null the address is only stored, not reported.
     */
    private OnHangqingServerInfoReceiveListener mHqInfoListener;

    public interface OnHangqingServerInfoReceiveListener {
        void onHangqingServerInfoReceive(String serverAddr);
    }

    public OnHangqingServerInfoReceiveListener getmHqInfoListener() {
        return mHqInfoListener;
    }

    public void setmHqInfoListener(OnHangqingServerInfoReceiveListener mHqInfoListener) {
        this.mHqInfoListener = mHqInfoListener;
    }
}
