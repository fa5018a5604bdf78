/*
 * Binder interface for a service that reports two arrays of sizes and performs a clean action.
 * Stub is the service-side base: it decodes each incoming transaction by its code, checks the
 * interface token, calls the matching abstract method and writes the result into the reply.
 * Callers must use the same descriptor and codes 1 to 3 for dispatch to match.
 */
package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteService extends IInterface {

    long[] getRecentSizes() throws RemoteException;

    long[] getCleanedSizes() throws RemoteException;

    void clean() throws RemoteException;

    abstract class Stub extends Binder implements RemoteService {
        private static final String DESCRIPTOR = "com.soltavex.remoteservice.IBoosterRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 maps to getRecentSizes, 2 to getCleanedSizes and 3 to clean. Any other code
            // goes to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // enforceInterface throws if the caller's token differs from DESCRIPTOR, so
                    // the method is not called.
                    data.enforceInterface(DESCRIPTOR);
                    long[] sizes = getRecentSizes();
                    // The no-exception marker must come before the array so the caller can read
                    // the status first and then the payload.
                    reply.writeNoException();
                    reply.writeLongArray(sizes);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    sizes = getCleanedSizes();
                    reply.writeNoException();
                    reply.writeLongArray(sizes);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    clean();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
