/*
 * Binder interface through which a client registers a callback and sends numbered commands with an
 * optional Bundle. Stub is the receiving side: it unpacks each incoming transaction and calls the
 * matching abstract method. A service therefore implements only setCallback and dispatchCommand.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIpcService extends IInterface {
    void setCallback(IIpcCallback callback);

    void dispatchCommand(int command, Bundle extras);

    public abstract static class Stub extends Binder implements IIpcService {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registers this object under the descriptor string, so an in-process queryLocalInterface
         * can return it without going through a parcel.
         */
        public Stub() {
            this.attachInterface(this, "com.evtanix.imsdk.ipc.IIpcService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            // Code 1 maps to setCallback and code 2 to dispatchCommand. Both first call
            // enforceInterface, which rejects a parcel written for a different descriptor.
            switch(code) {
                case 1:
                    data.enforceInterface("com.evtanix.imsdk.ipc.IIpcService");
                    this.setCallback(IIpcCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.evtanix.imsdk.ipc.IIpcService");
                    int command = data.readInt();
                    Bundle extras;

                    // A leading int says whether a Bundle follows; 0 means extras is null.
                    if(0 != data.readInt()) {
                        extras = (Bundle)Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }

                    this.dispatchCommand(command, extras);
                    reply.writeNoException();
                    return true;
                // Equals IBinder.INTERFACE_TRANSACTION.
                case 1598968902:
                    // interface descriptor query
                    reply.writeString("com.evtanix.imsdk.ipc.IIpcService");
                    return true;
                // Unknown codes fall through to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flag);
            }
        }

    }

}
