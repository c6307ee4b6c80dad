/* Stand-in for Google Play services' GcmListenerService. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The host delivers a push message by calling onMessageReceived(from, data) on the service.
 */
public abstract class GcmListenerService extends Service {

    /**
     * Called with a received message; subclasses handle it.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
