/*
 * Defines a Binder interface with one call, onReceiveResult, which carries an int code and an
 * optional Bundle across processes. Stub is the receiving side: its constructor registers it under
 * the interface descriptor, and onTransact unpacks transaction code 1 into onReceiveResult.
 * asInterface turns an IBinder into a usable object. It returns the local Stub directly when the
 * binder belongs to this process; otherwise it wraps the binder in Proxy, which writes the same
 * parcel layout and sends it as a one-way transaction.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    void onReceiveResult(int i, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IResultReceiver {

        /**
         * A null binder gives a null result, so callers must check it before use.
         */
        public static IResultReceiver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // queryLocalInterface finds an object only when the binder was attached in this
            // process under the same descriptor; anything else is reached through a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IResultReceiver)) {
                return new Proxy(iBinder);
            }
            return (IResultReceiver) queryLocalInterface;
        }

        public Stub() {
            // Registering the descriptor here is what lets asInterface in the same process skip
            // the Proxy and call this object directly.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * Returns the fallback receiver that Proxy calls when a transaction is not delivered. It
         * is null unless something assigns it.
         */
        public static IResultReceiver getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        // 1598968902 is the interface descriptor query; 1 delivers a result.
        @Override  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                case 1598968902:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                case 1:
                    // enforceInterface checks the token written by Proxy.writeInterfaceToken and
                    // throws SecurityException on a mismatch, before any payload is read.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    // The read order must match Proxy's write order: the result code, then a 0 or
                    // 1 presence flag, then the Bundle only when the flag is non-zero.
                    this.onReceiveResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
            }
        }

        /**
         * Client-side wrapper that turns each onReceiveResult call into a Binder transaction on
         * the remote object.
         */
        private static class Proxy implements IResultReceiver {
            public static IResultReceiver defaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onReceiveResult(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    obtain.writeInt(i);
                    if (bundle != null) {
                        // The presence flag lets the receiving side tell a null Bundle from an
                        // empty one before it reads any Bundle data.
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // One-way call; fall back to the default implementation if the transaction fails.
                    if (this.remote.transact(1, obtain, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onReceiveResult(i, bundle);
                } finally {
                    // Returns the parcel to the pool on every path, including when transact
                    // throws.
                    obtain.recycle();
                }
            }
        }
    }
}
