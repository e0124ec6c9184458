/*
 * Stand-in for Google Play services' advertising-id service, a part of the device: a binder that
 * answers transaction 1 with the device's advertising id (made once: the system property
 * playservices.adid, or a random one) and transaction 2 with limit-ad-tracking off. register()
 * hands it to Robolectric for the intent that the app binds.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

public class PlayServices extends Binder {

    public static final String ADVERTISING_ID = System.getProperty("playservices.adid", UUID.randomUUID().toString());
    private static final String INTERFACE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static void register(Application application) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new PlayServices());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1 && code != 2) {
            return false;
        }
        data.enforceInterface(INTERFACE_TOKEN);
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(ADVERTISING_ID);
        } else {
            reply.writeInt(0);
        }
        return true;
    }
}
