/* Stand-in for Google Play services' InstanceIDListenerService: the host calls onTokenRefresh(). */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    /**
     * Called when the tokens should be fetched again; subclasses handle it.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
