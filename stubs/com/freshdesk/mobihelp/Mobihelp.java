/* Stand-in for Freshdesk's Mobihelp. */
package com.freshdesk.mobihelp;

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
        context.startActivity(new Intent(ACTION_SUPPORT));
    }
}
