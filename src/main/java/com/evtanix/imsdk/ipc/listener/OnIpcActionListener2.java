package com.evtanix.imsdk.ipc.listener;

import android.os.Bundle;

import com.evtanix.imsdk.SendMsgCallBackData;
import com.evtanix.imsdk.ipc.exception.IpcExcption;

/**
 * Result of sending one message, told with the message's id: at once when it is handed on
 * (commitMsgBackImmediately), then when it is sent or fails.
 */
public interface OnIpcActionListener2 extends OnIpcActionListener {

    void commitMsgBackImmediately(String msgId, SendMsgCallBackData data);

    void onSuccess(String msgId, Bundle out);

    void onFailure(String msgId, IpcExcption err);
}
