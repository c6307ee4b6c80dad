/*
 * When the instance ID token refreshes, sets the "gcm_token_refresh" flag in WRSharedPrefs and
 * then starts RegistrationIntentService.
 */
package com.bellelin.services;

import android.content.Intent;

import com.bellelin.utils.WRSharedPrefs;
import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        WRSharedPrefs.getInstance(this).putBoolean("gcm_token_refresh", true);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
