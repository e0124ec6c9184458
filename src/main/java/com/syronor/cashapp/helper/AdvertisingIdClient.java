/*
 * Binds to the advertising-id service of Google Play services, waits for its binder, and then
 * makes two raw Binder calls, one for the id string and one for the limit-tracking flag. The
 * results are packed into an AdInfo. transact writes the interface token and any argument, and
 * checks the reply for a remote exception. The connection is always unbound before the result is
 * returned or an error is thrown.
 */
package com.syronor.cashapp.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the advertising id from Google Play services' advertising-id service, without the Play
 * services library. Blocks until the service answers, so call it off the UI thread.
 */
public class AdvertisingIdClient {

    /**
     * Written first into every request parcel, where the remote side checks it against its
     * interface.
     */
    private static final String INTERFACE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Transaction codes of the remote interface: 1 answers with the id as a string, 2 answers with
     * the flag as an int.
     */
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED = 2;

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Capacity 1 holds the binder that onServiceConnected hands over on the main thread, while
        // take() below waits on the calling thread. Called on the main thread, the callback could
        // never run and take() would never return.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // offer, not put: if the queue already holds a binder, a further callback is
                // dropped instead of blocking the main thread.
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when no matching service exists, for example without Play
        // services. Then no connection is registered, so nothing is unbound.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services' advertising-id service can't be bound");
        }
        try {
            // Waits with no timeout until the service connects.
            IBinder binder = binders.take();
            String id = transact(binder, TRANSACTION_GET_ID).readString();
            // Any non-zero int counts as true.
            boolean limitAdTracking = transact(binder, TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED).readInt() != 0;
            return new AdInfo(id, limitAdTracking);
        } finally {
            // Unbinding in finally releases the connection whether the calls succeed or throw.
            context.unbindService(connection);
        }
    }

    private static Parcel transact(IBinder binder, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE_TOKEN);
            // Only the limit-tracking query sends an extra int, 1, after the token.
            if (code == TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, before the caller reads
            // a value from it.
            reply.readException();
            return reply;
        } finally {
            // Only the request parcel is recycled; the reply goes back to the caller, who reads
            // one value from it.
            data.recycle();
        }
    }
}
