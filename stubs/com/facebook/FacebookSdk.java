/* Stand-in for the Facebook SDK's FacebookSdk: gives the application context. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * The running application; the context kept by sdkInitialize when it cannot be found.
     */
    public static synchronized Context getApplicationContext() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException e) {
            // Fall back to the kept context.
        }
        return applicationContext;
    }
}
