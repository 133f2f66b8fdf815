package com.ys7.mobilesensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface shared by LocalService and RemoteService. The Proxy and onTransact must agree
 * on the descriptor, the codes and the order of parcel fields.
 */
public interface ProcessService extends IInterface {
    abstract class Stub extends Binder implements ProcessService {
        private static final String DESCRIPTOR = "com.ys7.mobilesensor.ProcessService";
        /**
         * Each code picks the method on the receiving side. Proxy and Stub must use the same
         * values.
         */
        static final int TRANSACTION_getProcessName = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_exitService = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_postLoadInfo = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ProcessService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Within the same process the local object is returned directly, so no parceling
            // happens.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ProcessService) {
                return (ProcessService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getProcessName: {
                    // Rejects parcels whose interface token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String processName = getProcessName();
                    reply.writeNoException();
                    reply.writeString(processName);
                    return true;
                }
                case TRANSACTION_exitService: {
                    data.enforceInterface(DESCRIPTOR);
                    exitService();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_postLoadInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String json = data.readString();
                    postLoadInfo(json);
                    reply.writeNoException();
                    return true;
                }
                // Answers descriptor queries without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ProcessService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getProcessName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getProcessName, data, reply, 0);
                    // Rethrows any exception written by the remote side before the result is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Parcels come from a pool. They go back to it even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void exitService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_exitService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void postLoadInfo(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token to match the readString in onTransact.
                    data.writeString(json);
                    mRemote.transact(TRANSACTION_postLoadInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    String getProcessName() throws RemoteException;

    void exitService() throws RemoteException;

    void postLoadInfo(String json) throws RemoteException;
}
