/*
 * Client-side wrapper that sends calls to a remote Binder under a fixed interface descriptor. a()
 * starts a request parcel carrying the descriptor token, and a(code, data) or b(code, data) sends
 * it.
 */
package com.google.android.gms.internal.l;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ex implements IInterface {
    private final IBinder a;
    private final String b;

    protected ex(IBinder binder, String descriptor) {
        this.a = binder;
        this.b = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.a;
    }

    protected final Parcel a() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.b);
        return data;
    }

    /**
     * Sends data as a synchronous call with flags 0 and returns the reply, which the caller must
     * recycle. readException rethrows any exception the remote side wrote. data is always
     * recycled, and reply is recycled too if a RuntimeException escapes.
     */
    protected final Parcel a(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * For calls whose reply holds only status; both parcels are recycled however the call ends.
     */
    protected final void b(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.a.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
