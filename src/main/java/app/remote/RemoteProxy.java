/*
 * Client-side wrapper around a remote IBinder. A caller gets a Parcel from createRequestParcel,
 * which already carries the interface token that a RemoteStub with the same descriptor checks,
 * appends its arguments, then passes it with a transaction code to transactAndRead.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    public Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * Makes a blocking call (flags 0) and rethrows any exception the remote side wrote into the
     * reply. The caller must read and recycle the returned reply; the request is always recycled,
     * and on a RuntimeException the reply is recycled too.
     */
    public Parcel transactAndRead(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, request, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }
}
