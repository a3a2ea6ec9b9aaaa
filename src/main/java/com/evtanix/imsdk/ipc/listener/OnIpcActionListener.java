package com.evtanix.imsdk.ipc.listener;

import android.os.Bundle;

import com.evtanix.imsdk.ipc.exception.IpcExcption;

/**
 * Result of one call to the IM service.
 */
public interface OnIpcActionListener {

    void onSuccess(Bundle out);

    void onFailure(IpcExcption err);
}
