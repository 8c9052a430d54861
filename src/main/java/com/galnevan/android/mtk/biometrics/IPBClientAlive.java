/*
 * Defines a Binder interface with no calls of its own, passed between processes only as an
 * identity token. Stub is the local Binder object, and asInterface turns an IBinder into an
 * IPBClientAlive. In the same process it returns the Stub itself, and in another process it wraps
 * the IBinder in Proxy.
 */
package com.galnevan.android.mtk.biometrics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface without methods, used as a token to tell whether
 * a client is still alive.
 */
public interface IPBClientAlive extends IInterface {

    public static abstract class Stub extends Binder implements IPBClientAlive {

        private static final String DESCRIPTOR = "com.galnevan.android.mtk.biometrics.IPBClientAlive";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object in
            // its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPBClientAlive asInterface(IBinder obj) {
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process case: the caller gets the Stub directly, with no Proxy.
            if ((iin != null) && (iin instanceof IPBClientAlive))
                return (IPBClientAlive) iin;

            // The binder belongs to another process, so it is wrapped in a Proxy.
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Only the interface-descriptor query is answered here. All other codes go to
                // Binder's default handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPBClientAlive {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        }

    }

}
