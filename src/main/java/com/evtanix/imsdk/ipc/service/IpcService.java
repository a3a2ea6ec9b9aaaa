/*
 * Serves the requests that IpcConnection sends. A client registers its IIpcActionListener through
 * setListener, then sends numbered requests through onAction, which passes each one to
 * handleRequest. The subclass later answers each id through sendSuccess or sendFailure, which call
 * the listener set most recently.
 */
package com.evtanix.imsdk.ipc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evtanix.imsdk.ipc.IIpcActionListener;
import com.evtanix.imsdk.ipc.IIpcService;
import com.evtanix.imsdk.ipc.exception.IpcExcption;

/**
 * A bound service that takes requests from IpcConnection: each request comes with its id to
 * handleRequest, and the subclass answers it once through sendSuccess or sendFailure.
 */
public abstract class IpcService extends Service {

    /**
     * Volatile because it is set on a Binder thread and read on whatever thread the subclass
     * answers from.
     */
    private volatile IIpcActionListener listener;

    private final IIpcService.Stub binder = new IIpcService.Stub() {
        @Override
        public void setListener(IIpcActionListener l) {
            listener = l;
        }

        @Override
        public void onAction(int requestId, Bundle bundle) {
            // A null bundle becomes an empty one, so handleRequest never receives null.
            handleRequest(requestId, bundle == null ? new Bundle() : bundle);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public abstract void handleRequest(int requestId, Bundle bundle);

    protected void sendSuccess(int requestId, Bundle out) {
        IIpcActionListener l = listener;
        // With no listener registered, the answer is dropped.
        if (l != null) {
            try {
                l.onSuccess(requestId, out);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    protected void sendFailure(int requestId, IpcExcption error) {
        IIpcActionListener l = listener;
        if (l != null) {
            try {
                // A null error is sent as code -1 with a null message.
                l.onFailure(requestId, error == null ? -1 : error.getCode(), error == null ? null : error.getMessage());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
