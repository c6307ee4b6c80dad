/*
 * Keeps the static WRHelper.isInternetConnected flag in step with connectivity on each broadcast,
 * and starts the background service whenever a connection is found.
 */
package com.bellelin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellelin.utils.WRHelper;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WRHelper.isConnectedToInternet(context)) {
            WRHelper.isInternetConnected = true;
            // Start background service once the connection is back
            WRHelper.startService(context);
        } else {
            WRHelper.isInternetConnected = false;
        }

    }
}
