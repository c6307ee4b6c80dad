/* Stand-in for the Appsee analytics SDK: starting a session only logs. */
package com.appsee;

import android.util.Log;

public final class Appsee {

    private Appsee() {
    }

    public static void start(String apiKey) {
        Log.i("Appsee", "session started (stand-in, nothing is recorded)");
    }
}
