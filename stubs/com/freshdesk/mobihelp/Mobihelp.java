/* Stand-in for Freshdesk's Mobihelp. */
package com.freshdesk.mobihelp;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The support screen is a plain dialog of this stand-in: there are no FAQs and no support chat to
 * reach here.
 */
public final class Mobihelp {

    private Mobihelp() {
    }

    public static void showSupport(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Support")
                .setMessage("FAQs and the support chat are not available in this build.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
