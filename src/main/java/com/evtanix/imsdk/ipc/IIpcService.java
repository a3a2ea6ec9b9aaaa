/*
 * Defines a two-call Binder interface for passing actions between processes: setListener hands
 * over a callback, and onAction sends an integer type with an optional Bundle. Callers get an
 * instance through Stub.asInterface. That returns the local implementation when it lives in the
 * same process, or else a Proxy that packs each call into a Parcel. On the receiving side,
 * Stub.onTransact unpacks the Parcel in the same field order and dispatches to the abstract
 * methods a subclass implements. Both sides rely on the same DESCRIPTOR and transaction codes.
 */
package com.evtanix.imsdk.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIpcService extends IInterface {

    abstract class Stub extends Binder implements IIpcService {
        /**
         * Proxy writes this descriptor as the interface token and Stub checks it with
         * enforceInterface, so changing it on one side only makes every call fail.
         */
        private static final String DESCRIPTOR = "com.evtanix.imsdk.ipc.IIpcService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION so they stay clear of framework codes such as
         * INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_setListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAction = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object so that queryLocalInterface with the same descriptor returns
            // it to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIpcService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A non-null result means the binder is local, so calls skip marshalling; otherwise a
            // Proxy wraps the remote binder.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null && iInterface instanceof IIpcService) {
                return (IIpcService) iInterface;
            } else {
                return new Proxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query without touching the
                    // implementation.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setListener: {
                    // Rejects a Parcel whose interface token does not match the descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // The binder written by Proxy is turned back into a listener through the
                    // listener interface's own Stub.
                    IIpcActionListener listener = IIpcActionListener.Stub.asInterface(data.readStrongBinder());
                    this.setListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAction: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    Bundle bundle;
                    // A leading int flag says whether a Bundle follows: 0 gives null and any other
                    // value reads the Bundle. Proxy writes 1 or 0 to match.
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    this.onAction(type, bundle);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements IIpcService {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setListener(IIpcActionListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    // A null listener is sent as a null binder rather than skipped, which keeps
                    // the Parcel layout fixed.
                    data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    mRemote.transact(TRANSACTION_setListener, data, reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally so they go back to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAction(int type, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    // Writes must follow the order onTransact reads them: token, type, presence
                    // flag, then the Bundle.
                    data.writeInt(type);
                    if (null != bundle) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onAction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }

    public void setListener(IIpcActionListener listener) throws RemoteException;

    public void onAction(int type, Bundle bundle) throws RemoteException;
}
