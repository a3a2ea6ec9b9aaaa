/*
 * Wraps a caller's IPC listener together with a message id and forwards success and failure
 * callbacks to it. A listener that is an OnIpcActionListener2 also receives the message id, while
 * other listeners get only the result Bundle or the error.
 */
package com.evtanix.imsdk.ipc;

import android.os.Bundle;

import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener2;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.mq.utils.MQLogger;

/**
 * IPC回调对象
 */
public class OnIpcActionData implements OnIpcActionListener {

    private OnIpcActionListener mListener;

    /**
     * Passed back to OnIpcActionListener2 callbacks so they can match a result to the message it
     * belongs to.
     */
    private String mMessageId;

    private Message mMessage;

    public OnIpcActionData(OnIpcActionListener listener, String messageId) {
        mListener = listener;
        mMessageId = messageId;
    }

    @Override
    public void onSuccess(Bundle out) {

        if (mListener != null) {
            MQLogger.get().debug("OnIpcActionData->onSuccess", null);
            // The OnIpcActionListener2 check comes first, so that listener type always gets the
            // overload that carries the id.
            if (mListener instanceof OnIpcActionListener2) {
                MQLogger.get().debug("OnIpcActionData->onSuccess:OnIpcActionListener2", null);
                ((OnIpcActionListener2) mListener).onSuccess(mMessageId, out);
            } else if (mListener instanceof OnIpcActionListener) {
                MQLogger.get().debug("OnIpcActionData->onSuccess:OnIpcActionListener", null);
                mListener.onSuccess(out);
            }
        } else {
            // With no listener, the result is dropped and only an error is logged.
            MQLogger.get().error("OnIpcActionData->onSuccess: mListener is null>error!", null);
        }
    }

    @Override
    public void onFailure(IpcExcption err) {
        // Failure uses the same dispatch as success, but nothing is logged when the listener is
        // null.
        if (mListener != null) {
            if (mListener instanceof OnIpcActionListener2) {
                ((OnIpcActionListener2) mListener).onFailure(mMessageId, err);
            } else if (mListener instanceof OnIpcActionListener) {
                mListener.onFailure(err);
            }
        }
    }

    public void setmMessage(Message mMessage) {
        this.mMessage = mMessage;
    }
}
