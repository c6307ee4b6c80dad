/*
 * Receives GCM push messages and turns them into system notifications or in-app refresh events,
 * but only when the stored "login_type" is positive. A message whose forUserId equals this
 * device's identity id always gets a plain notification. Other messages are dispatched on the
 * numeric type from WRHelper.getType. The foreground state comes from WRHelper's static view flags
 * plus an ActivityManager process check. Ride-request notifications record their random id in
 * NotificationBroadcastReceiver's map, keyed by ride request id. A later cancel-ride-request push
 * or a user dismissal can then find and remove them.
 */
package com.bellelin.services;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bellelin.R;
import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.RideRequestActivity;
import com.bellelin.broadcast.NotificationBroadcastReceiver;
import com.bellelin.utils.Constants;
import com.bellelin.utils.NotificationEvent;
import com.bellelin.utils.NotificationHandlingBus;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class WRGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private WRSharedPrefs sharedPrefs;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        sharedPrefs = WRSharedPrefs.getInstance(this);

        // Only values above zero get past this check. Any other value drops the message without a
        // log entry.
        int loginType = sharedPrefs.getInt("login_type");
        if(loginType > 0) {

            // This branch reads the key "Message" with a capital M. Chat pushes carry their text
            // under "message" instead.
            String message = data.getString("Message");

            Log.e("data", data.toString());

            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + message);
            String tripDescId = data.getString("tripDescriptionId");
            String forUserId = data.getString("forUserId");
            String type = data.getString("type");
            String myUserId = "";

            // The identity falls back to WRHelper.getIdentityId when the preference is empty. Any
            // exception is swallowed. If both lookups fail, myUserId stays "", and only a
            // forUserId of "" would then take the first branch.
            try {
                myUserId = sharedPrefs.getString("pref_identityId");
                if(myUserId.equals("")) {
                    myUserId = WRHelper.getIdentityId(this);
                }

            } catch (Exception e) {}

            // A message addressed to this user takes this branch whatever its type. A null message
            // posts nothing.
            if (forUserId != null && forUserId.equals(myUserId)) {

                if (message != null) {
                    if (message.contains("booked")) {}



                    sendNotification(message, tripDescId, 0);
                }
            } else {
                // Message types: 7 and 8 plain notification, 9 chat message,
                // 10 ride request, 11 ride request response.
                if(WRHelper.getType(type) == Constants.TYPE_DRIVER_CANCEL_RIDE ||
                        WRHelper.getType(type) == Constants.TYPE_PASSENGER_CANCEL_RIDE) {
                    sendNotification(message, tripDescId, 0);
                } else if(WRHelper.getType(type) == Constants.TYPE_CHAT) {
                    message = data.getString("message");
                    if (message != null) {
                        tripDescId = data.getString("tdId");
                        // Chat pushes use their own keys "tdId" and "date". The date defaults to 0
                        // when missing.
                        long mondayDate = data.getLong("date", 0);
                        if (!WRHelper.IS_CHAT_VIEW_IN_FOREGROUND) {
                            sendNotificationChat(message, tripDescId, mondayDate);
                        }
                    }

                } else if(WRHelper.getType(type) == Constants.TYPE_RIDE_REQUEST) {
                    String rideRequestId = data.getString("tripDescriptionId");
                    String direction = data.getString("direction");
                    // When the ride request view is showing, no notification is posted and a
                    // refresh event goes to the bus instead. When another screen of the app is in
                    // the foreground, nothing happens at all.
                    if (!WRHelper.IS_RIDE_REQUEST_VIEW_IN_FOREGROUND) {

                        if(!isAppOnForeground(this, getPackageName())) {
                            sendNotificationRideRequest(message, direction, rideRequestId);
                        }
                    } else {
                        NotificationHandlingBus.getInstance().postQueue(
                                new NotificationEvent(NotificationEvent.TYPE_REFRESH_VIEW, message));
                    }
                } else if(WRHelper.getType(type) == Constants.TYPE_CANCEL_RIDE_REQUEST) {
                    String rideRequestId = data.getString("tripDescriptionId");

                    // The map links ride request ids to the notification ids chosen in
                    // sendNotificationRideRequest. The posted notification is removed even when
                    // the app is in the foreground.
                    HashMap<String, Integer> map = NotificationBroadcastReceiver.getNotificationIdMap(this);
                    Integer id = map.get(rideRequestId);

                    if (id != null) {
                        NotificationBroadcastReceiver.cancelNotification(this, id);
                        NotificationBroadcastReceiver.removeNotificationFromMap(
                                this, map, rideRequestId);
                    }

                    // A view refresh only makes sense while the app is visible. The home feed flag
                    // is checked before the ride request flag, and both post the same refresh
                    // event.
                    if(!isAppOnForeground(this, getPackageName())) return;

                    if(WRHelper.IS_HOME_FEED_VIEW_IN_FOREGROUND) {

                        NotificationHandlingBus.getInstance().postQueue(
                                new NotificationEvent(NotificationEvent.TYPE_REFRESH_VIEW, message));

                    } else if(WRHelper.IS_RIDE_REQUEST_VIEW_IN_FOREGROUND) {

                        NotificationHandlingBus.getInstance().postQueue(
                                new NotificationEvent(NotificationEvent.TYPE_REFRESH_VIEW, message));
                    }
                }
            }
        }

    }

    /**
     * Returns true only when a running process named exactly after the package has foreground
     * importance. A null process list counts as background.
     */
    private boolean isAppOnForeground(Context context, String appPackageName) {
        boolean isOnForeground = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(appPackageName)) {
                isOnForeground = true;
                break;
            }
        }
        return isOnForeground;
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, String tripDescId, long mondayDate) {

        // The random id serves as both the request code and the notification id. Each notification
        // therefore gets its own PendingIntent, and FLAG_ONE_SHOT lets that intent fire only once.
        int id = generateNotificationId();

        Intent intent = new Intent(this, HomeActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.bigText(message);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.bellelin_logo_large)
                .setContentTitle(getResources().getString(R.string.title_notification))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(notiStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Builds the same notification as sendNotification: it opens HomeActivity, shows the chat text
     * as its body, and plays the default sound.
     */
    private void sendNotificationChat(String message, String tripDescId, long mondayDate) {

        int id = generateNotificationId();

        Intent intent = new Intent(this, HomeActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.bigText(message);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.bellelin_logo_large)
                .setContentTitle(getResources().getString(R.string.title_notification))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setStyle(notiStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    private void sendNotificationRideRequest(String message, String direction, String rideRequestId) {

        int id = generateNotificationId();
        // RideRequestActivity receives type 5, the direction and the ride request id as extras.
        Intent intent = new Intent(this, RideRequestActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("bundlekey_type", 5);
        bundle.putString("bundlekey_direction", direction);
        bundle.putString("bundle_key_ride_request_id", rideRequestId);
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.bigText(message);

        // On dismissal, this broadcast reaches NotificationBroadcastReceiver with action
        // "notification_cancelled" and the ride request id. The receiver can then tell which ride
        // request's notification was swiped away.
        Intent intentDelete = new Intent(this, NotificationBroadcastReceiver.class);
        intentDelete.setAction("notification_cancelled");
        Bundle bundle2 = new Bundle();
        bundle2.putString("bundle_key_ride_request_id", rideRequestId);
        intentDelete.putExtras(bundle2);

        // The notification id doubles as the request code. FLAG_CANCEL_CURRENT replaces any
        // earlier pending broadcast that had the same id.
        PendingIntent pendingIntentOnDelete = PendingIntent.getBroadcast(this, id, intentDelete, PendingIntent.FLAG_CANCEL_CURRENT);
        // Ride requests play a bundled raw sound, addressed through an android.resource URI,
        // instead of the system default.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.frenzy);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.bellelin_logo_large)
                .setContentTitle(getResources().getString(R.string.title_notification))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingIntentOnDelete)
                .setStyle(notiStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The mapping is stored before notify, so a cancel push arriving right afterwards can
        // already find the id.
        NotificationBroadcastReceiver.addNotificationToMap(this, rideRequestId, id);

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    /**
     * nextInt(99998) yields 0 to 99997, and adding 1 gives ids from 1 to 99998. Each call uses a
     * new Random, so ids can repeat. A repeated id makes notify replace the earlier notification
     * that had the same id.
     */
    private int generateNotificationId() {
        final int MAX = 99998;
        final int MIN = 0;

        Random r = new Random();
        return r.nextInt(MAX - MIN) + MIN + 1;
    }
}
