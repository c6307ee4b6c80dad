/* Stand-in for Freshdesk's Mobihelp. */
package com.freshdesk.mobihelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The support screen is the host's activity for the action "standin.mobihelp.SUPPORT".
 */
public final class Mobihelp {

    public static final String ACTION_SUPPORT = "standin.mobihelp.SUPPORT";

    private Mobihelp() {
    }

    public static void showSupport(Context context) {
        Intent intent = new Intent(ACTION_SUPPORT);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
