/*
 * Turns each request into a numbered call on a bound IIpcService and routes the answer back to the
 * caller. postRequest numbers the request and stores its listener under that id, then either sends
 * at once or queues the request while a single bind completes. onServiceConnected registers
 * callback with the service and sends the queue. Answers from the service, and failures raised
 * locally, all go through callback, which removes the listener by id and posts it to the main
 * thread.
 */
package com.evtanix.imsdk.ipc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The client side of an IpcService: binds to the service on the first request, queues requests
 * until it is bound, and hands each result to the request's listener on the main thread.
 */
public class IpcConnection {

    private final Context context;
    private final Class<? extends Service> serviceClass;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<OnIpcActionListener> listeners = new SparseArray<>();
    /**
     * Each entry is {Integer requestId, Bundle body}, read back in that order by
     * onServiceConnected.
     */
    private final List<Object[]> pending = new ArrayList<>();
    private IIpcService service;
    /**
     * True from a successful bindService until onServiceConnected, so many queued requests start
     * only one bind.
     */
    private boolean binding;
    private int nextRequestId = 1;

    private final IIpcActionListener.Stub callback = new IIpcActionListener.Stub() {
        @Override
        public void onSuccess(final int requestId, final Bundle out) {
            // take removes the entry, so a second answer for the same id, or one for a request
            // sent without a listener, finds null and is dropped.
            final OnIpcActionListener l = take(requestId);
            if (l != null) {
                // Answers arrive on a Binder thread, or on the caller's thread for local failures;
                // posting moves every listener call to the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onSuccess(out);
                    }
                });
            }
        }

        @Override
        public void onFailure(final int requestId, final int code, final String message) {
            final OnIpcActionListener l = take(requestId);
            if (l != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onFailure(new IpcExcption(code, new Exception(message)));
                    }
                });
            }
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<Object[]> queued;
            synchronized (IpcConnection.this) {
                service = IIpcService.Stub.asInterface(binder);
                binding = false;
                try {
                    // The callback is registered before the queue is sent, so answers to queued
                    // requests have somewhere to arrive.
                    service.setListener(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The queue is copied and cleared under the lock, then sent outside it. Requests 1
                // and 2 queued before binding are sent in that order.
                queued = new ArrayList<>(pending);
                pending.clear();
            }
            for (Object[] request : queued) {
                send((Integer) request[0], (Bundle) request[1]);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            int[] inFlight;
            synchronized (IpcConnection.this) {
                service = null;
                // Ids in flight are copied under the lock, and each is then failed through take,
                // which removes its listener.
                inFlight = new int[listeners.size()];
                for (int i = 0; i < inFlight.length; i++) {
                    inFlight[i] = listeners.keyAt(i);
                }
            }
            for (int requestId : inFlight) {
                fail(requestId, "service disconnected");
            }
        }
    };

    public IpcConnection(Context context, Class<? extends Service> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
    }

    public void postRequest(Bundle body, OnIpcActionListener listener) {
        int requestId;
        boolean bound;
        synchronized (this) {
            requestId = nextRequestId++;
            if (listener != null) {
                listeners.put(requestId, listener);
            }
            bound = service != null;
            if (!bound) {
                pending.add(new Object[]{requestId, body});
                if (!binding) {
                    binding = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
                    // A false return means no connection will come, so the queued entry is dropped
                    // and the request fails at once.
                    if (!binding) {
                        pending.clear();
                    }
                }
                if (!binding) {
                    fail(requestId, "cannot bind " + serviceClass.getName());
                }
            }
        }
        if (bound) {
            send(requestId, body);
        }
    }

    private void send(int requestId, Bundle body) {
        // The field is read once, because onServiceDisconnected can set it to null between a check
        // and the call.
        IIpcService s = service;
        try {
            if (s == null) {
                throw new RemoteException("service not bound");
            }
            s.onAction(requestId, body);
        } catch (RemoteException e) {
            fail(requestId, e.getMessage());
        }
    }

    private void fail(int requestId, String message) {
        try {
            // Code -1 marks a failure raised here; routing it through callback gives it the same
            // remove-and-post path as an answer from the service.
            callback.onFailure(requestId, -1, message);
        } catch (RemoteException ignored) {
        }
    }

    private synchronized OnIpcActionListener take(int requestId) {
        OnIpcActionListener l = listeners.get(requestId);
        listeners.remove(requestId);
        return l;
    }
}
