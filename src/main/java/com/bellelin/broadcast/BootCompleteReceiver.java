/*
 * Starts the background service through WRHelper whenever this receiver gets a broadcast, with no
 * check of the intent's action.
 */
package com.bellelin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellelin.utils.WRHelper;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Start background service after reboot
        WRHelper.startService(context);
    }
}
