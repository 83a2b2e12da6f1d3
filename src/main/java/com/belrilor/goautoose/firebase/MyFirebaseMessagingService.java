/*
 * Handles incoming Firebase Cloud Messaging messages in two independent passes. A notification
 * part is posted as a system notification that opens MainActivity. A data part is turned into a
 * JSONObject and handed to handleDataPayload. That method stores the booking id and activity name
 * in the service's fields. If the app is not in the background, it then starts the named activity
 * with those extras. The fields hold the values from the most recent payload, and they are updated
 * even when no activity is started.
 */
package com.belrilor.goautoose.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.util.AppUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * This is overwritten by each data payload that carries both keys.
     */
    public String bookingId;
    public String activityName;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // With no message there is nothing to show or parse.
        if (remoteMessage == null)
            return;
        if (remoteMessage.getNotification() != null) {

            Log.e("FCM Service", "Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));

            Intent intent = new Intent(this, MainActivity.class);

            // CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities
            // above it, rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // FLAG_ONE_SHOT lets this PendingIntent fire only once.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            String channelId = "Default";
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
            builder.setSmallIcon(R.mipmap.app_icon);
            builder.setContentTitle(remoteMessage.getNotification().getTitle());
            builder.setContentText(remoteMessage.getNotification().getBody());
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O on, a notification needs an existing channel. Creating the channel
            // again with the same id does not add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            // The fixed id 0 means each new notification replaces the previous one.
            manager.notify(0, builder.build());
        }
        // Handle data payload of FCM messages.
        if (remoteMessage.getData().size() > 0) {
            Log.e("FCM Service", "Data Payload: " + remoteMessage.getData().toString());
            try {
                // The JSON is built from the data map itself (its toString() text is not JSON once
                // a value holds a space). Any failure is only logged, and the data payload is dropped.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataPayload(json);
            } catch (Exception e) {
                Log.e("FCM Service", "Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Reads the booking id and activity name from the data payload and, unless the app is in
     * the background, starts that activity directly.
     */
    public final void handleDataPayload(JSONObject data) {
        Log.e("FCM Service", "push json: " + data.toString());
        try {
            // getString throws a JSONException when a key is missing. That is caught below, so
            // nothing is started and only a log line remains.
            bookingId = data.getString("booking_id");
            activityName = data.getString("activity_name");

            // While app in background
            if (AppUtils.isAppInBackground(getApplicationContext())) {

                return;
            } else {
                Intent pushCaller = null;
                try {

                    // activityName must be a simple class name inside the activities package. For
                    // example, "X" resolves to com.belrilor.goautoose.activities.X.
                    pushCaller = new Intent(getApplicationContext(), Class.forName("com.belrilor.goautoose.activities." + activityName));
                    pushCaller.putExtra("booking_id", bookingId);
                    pushCaller.putExtra("from", "real_time");
                    // NEW_TASK is needed because the activity is started from a Service context,
                    // not from an Activity.
                    pushCaller.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                startActivity(pushCaller);
            }
        } catch (JSONException e) {
            Log.e("FCM Service", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("FCM Service", "Exception: " + e.getMessage());
        }
    }
}
