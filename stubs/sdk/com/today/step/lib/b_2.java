// Stand-in for TodayStepCounter: the step service's binder interface (obfuscated AIDL): a() today's step count,
// a(date) a JSON list with that day's record ({today, sportDate, stepNum}); b_2.a_2 is the Stub, whose static
// a(binder) gives the interface of a bound service (local, or a proxy across processes).
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface b_2 extends IInterface {

    int a() throws RemoteException;

    String a(String date) throws RemoteException;

    abstract class a_2 extends Binder implements b_2 {
        private static final String DESCRIPTOR = "com.today.step.lib.b_2";
        private static final int TRANSACTION_STEPS = FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_DAY = FIRST_CALL_TRANSACTION + 1;

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        public static b_2 a(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof b_2 ? (b_2) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_STEPS || code == TRANSACTION_DAY) {
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                if (code == TRANSACTION_STEPS) {
                    reply.writeInt(a());
                } else {
                    reply.writeString(a(data.readString()));
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements b_2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int a() throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_STEPS, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public String a(String date) throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(date);
                    remote.transact(TRANSACTION_DAY, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }
}
