/*
 * Server-side Binder base. The constructor registers this object under the descriptor, and
 * onTransact checks the caller's token before passing the call to a(). Subclasses override a(),
 * which by default reports every code as unhandled.
 */
package com.google.android.gms.internal.l;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ey extends Binder implements IInterface {
    private static fq a;

    protected ey(String descriptor) {
        // Lets queryLocalInterface for this descriptor return this object itself to callers in the
        // same process.
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled = false;
        // Codes above the user range go to the system handler; others must carry this interface's token
        if (code > 16777215) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (handled) {
            return true;
        }
        return a(code, data, reply, flags);
    }

    protected boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
