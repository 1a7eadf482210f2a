/*
 * Server-side Binder base registered under a descriptor, so an in-process lookup by that
 * descriptor returns this object. An incoming user transaction must start with that descriptor's
 * interface token before it reaches onCustomTransact, which subclasses override and which returns
 * false by default.
 */
package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    public RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public boolean onCustomTransact(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // codes above the user call range are offered to Binder's own handling first
        if (code > 0x00FFFFFF)  {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the token differs, as it would for a request built by
            // RemoteProxy with another descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        // System codes that Binder does not handle also reach this point, without the token check.
        return onCustomTransact(code, data, reply);
    }
}
