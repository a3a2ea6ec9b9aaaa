/*
 * Carries the answer to one numbered request across a Binder. Proxy, held by the side that
 * received the binder, packs the request id and result into a Parcel and transacts. Stub, on the
 * side that implements the listener, unpacks the Parcel in onTransact and calls its own onSuccess
 * or onFailure. Both sides must write and read the fields in the same order under the same
 * transaction code.
 */
package com.evtanix.imsdk.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback from the IM service to the client: the result of one request, by its id.
 */
public interface IIpcActionListener extends IInterface {

    void onSuccess(int requestId, Bundle out) throws RemoteException;

    void onFailure(int requestId, int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements IIpcActionListener {
        /**
         * Written at the head of every call's Parcel and checked by enforceInterface on receipt,
         * so both sides must use the same string or the call is refused.
         */
        private static final String DESCRIPTOR = "com.evtanix.imsdk.ipc.IIpcActionListener";
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Proxy and Stub must agree on these numbers, so they stay in declaration order from
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object so that queryLocalInterface on it returns the object itself
            // within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIpcActionListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // In the listener's own process this finds the Stub, and calls become direct Java
            // calls with no Parcel; in any other process a Proxy is returned instead.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IIpcActionListener) {
                return (IIpcActionListener) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    int requestId = data.readInt();
                    // A leading int tells whether a Bundle follows, with 0 meaning null, exactly
                    // as Proxy.onSuccess writes it.
                    Bundle out = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onSuccess(requestId, out);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the arguments left to right, so they are read in the order
                    // Proxy.onFailure wrote them: id, code, message.
                    this.onFailure(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IIpcActionListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSuccess(int requestId, Bundle out) throws RemoteException {
                // Pooled Parcels must be recycled, so the finally block returns both of them even
                // when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestId);
                    if (out != null) {
                        data.writeInt(1);
                        out.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the call wait until the Stub's method has returned.
                    mRemote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    // Rethrows an exception the far side wrote into reply; after writeNoException
                    // it does nothing.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int requestId, int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestId);
                    data.writeInt(code);
                    data.writeString(message);
                    mRemote.transact(TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
