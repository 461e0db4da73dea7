/*
 * Defines a binder contract for fetching three identifier strings from a remote service, along
 * with both sides of its transport. A caller turns an IBinder into this interface with
 * Stub.asInterface. That returns the local object when the binder lives in the same process, and
 * otherwise wraps it in Proxy. Proxy writes the descriptor token and any argument into a parcel,
 * transacts with a fixed code, then reads an exception marker followed by a string.
 * Stub.onTransact reads and writes that same layout in the same order, so the descriptor text,
 * codes and field order must match on both ends.
 */
package deviceid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with three string calls. The Proxy and onTransact must agree on codes: 1 for
 * getOAID(), 2 for getVAID(String), 3 for getAAID(String).
 */
public interface IDeviceIdService extends IInterface {

    String getOAID() throws RemoteException;

    String getAAID(String str) throws RemoteException;

    String getVAID(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IDeviceIdService {

        public static class Proxy implements IDeviceIdService {
            /**
             * Remote end that every proxy call transacts on; asBinder hands it back unchanged.
             */
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Sends the token, then str, under code 2 and blocks until the reply arrives, because
             * flags 0 makes the call two-way. readException rethrows any exception the service
             * recorded before the string is read. The finally block recycles both parcels even
             * when transact or readException throws.
             */
            public String getVAID(String str) throws RemoteException {
                String readString;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    data.writeString(str);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    readString = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return readString;
            }

            /**
             * Same pattern as getVAID but with code 1 and no argument, so the request parcel
             * carries only the interface token.
             */
            public String getOAID() throws RemoteException {
                String readString;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    readString = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return readString;
            }

            /**
             * Apart from code 3, the request layout is identical to getVAID, so swapping the two
             * codes would still parcel cleanly but reach the other method on the service side.
             */
            public String getAAID(String str) throws RemoteException {
                String readString;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    data.writeString(str);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    readString = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return readString;
            }
        }

        /**
         * Registering under the descriptor lets a same-process queryLocalInterface find this
         * object, so asInterface can skip the proxy.
         */
        public Stub() {
            attachInterface(this, "com.samsung.android.deviceidservice.IDeviceIdService");
        }

        /**
         * Returns null for a null binder. A local object found under the descriptor is used
         * directly, avoiding parceling. Anything else, including a local object that is not an
         * IDeviceIdService, is wrapped in a new Proxy.
         */
        public static IDeviceIdService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IDeviceIdService)) ? new Proxy(iBinder) : (IDeviceIdService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code first checks the token with enforceInterface, which throws
         * SecurityException on a mismatch, and only then reads the argument. It writes the
         * no-exception marker before the result, matching the order in which Proxy reads them.
         * Codes it does not handle fall through to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String deviceId;
            switch (code) {
                case 1:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    deviceId = getOAID();
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                case 2:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    deviceId = getVAID(data.readString());
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                case 3:
                    data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    deviceId = getAAID(data.readString());
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    return true;
                // It replies with the descriptor without enforcing
                // the interface token.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.samsung.android.deviceidservice.IDeviceIdService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
