/*
 * Stores a map from ride request id to notification id as one JSON string in WRSharedPrefs, and
 * drops an entry when a dismissed notification sends the notification_cancelled action. Every
 * change is a read-modify-write: getNotificationIdMap parses the stored JSON, the caller edits the
 * map, and the whole map is written back under the same key. cancelNotification only cancels the
 * shown notification by id and leaves the stored map untouched.
 */
package com.bellelin.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellelin.utils.WRSharedPrefs;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public NotificationBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, missing extras or a missing ride request id leaves the stored map as
        // it is.
        if (action != null && action.equals("notification_cancelled")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                //get Bundle data
                String rideRequestId = extras.getString("bundle_key_ride_request_id");

                if (rideRequestId != null) {
                    removeNotificationFromMap(FacebookSdk.getApplicationContext(), null, rideRequestId);
                }
            }
        }
    }

    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    //remove notificationFromMap
    public static void removeNotificationFromMap(Context context, HashMap<String, Integer> notificationMap, String rideRequestId) {
        // A map passed in is edited in place and saved as is, while passing null loads the stored
        // map first; removing an id that is not present still rewrites the same JSON.
        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);
        if (notificationMap == null) {
            notificationMap = getNotificationIdMap(context);
        }
        notificationMap.remove(rideRequestId);

        sharedPrefs.putString("pref_notofocation_id_map", new Gson().toJson(notificationMap));
    }

    public static void addNotificationToMap(Context context, String rideRequestId, int id) {
        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);
        HashMap<String, Integer> notificationMap = getNotificationIdMap(context);
        // put replaces any id already stored for this ride request, so each ride keeps a single
        // notification id.
        notificationMap.put(rideRequestId, id);

        sharedPrefs.putString("pref_notofocation_id_map", new Gson().toJson(notificationMap));
    }

    public static HashMap<String, Integer> getNotificationIdMap(Context context) {
        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(context);
        String strData = sharedPrefs.getString("pref_notofocation_id_map");
        HashMap<String, Integer> notificationMap = new Gson().fromJson(strData, new TypeToken<HashMap<String, Integer>>() {
        }.getType());
        // A null parse result becomes an empty map, so the returned map is never null and callers
        // can edit and save it directly.
        if (notificationMap == null) {
            notificationMap = new HashMap<>();

        }
        return notificationMap;
    }

}
