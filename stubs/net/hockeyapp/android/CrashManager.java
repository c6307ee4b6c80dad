/* Stand-in for HockeyApp's CrashManager: registering only logs, no crash reports are sent. */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public final class CrashManager {

    private CrashManager() {
    }

    public static void register(Context context) {
        Log.i("CrashManager", "registered (stand-in, no crash reports are sent)");
    }
}
