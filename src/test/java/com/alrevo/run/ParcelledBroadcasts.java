package com.alrevo.run;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Sends each broadcast as a device does: a copy of the intent made when it is sent (Robolectric hands the
 * receivers the sender's own object, so a list the sender clears after sending arrives empty).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ParcelledBroadcasts extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }
}
