/*
 * Static helpers. They check whether the app's process or top task is in the foreground, store
 * string preferences in a private file named after the package (shared by getPreference and
 * setPreference), and report whether a network is connected. They also compute the distance
 * between two map points in kilometres and turn a picked image into a file path, copying content
 * into the cache when needed.
 */
package app.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Util Methods
 */
public class AppUtils {

    /**
     * Starts as true and turns false when a match is found. Above API 20 it scans running
     * processes for one at foreground importance whose package list contains this app. Older
     * versions check the package of the top activity in the most recent task instead.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for(String activeProcess : processInfo.pkgList) {
                        if(activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // getRunningTasks(1) asks for the single most recent task, and the package of its top
            // activity decides the answer.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    /** Reads a stored preference, "" when it is unset. */
    public static String getPreference(Context context, String key) {
        // Both methods open the same preferences file keyed by the package name, so a value
        // written by setPreference is read back here under the same key.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // the next getPreference already sees the new value.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, which is reported as unavailable.
        return info != null && info.isConnected();
    }

    /** The distance between two points in km. */
    public static Double distanceInKm(LatLng from, LatLng to) {
        float[] metres = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, metres);
        // Location.distanceBetween writes metres into element 0, so for example 2500.0 metres
        // returns 2.5.
        return metres[0] / 1000.0;
    }

    /** A file path holding the picked image: the file itself, or a copy of the content in the cache. */
    public static String getPath(Context context, Uri uri) {
        // A file URI already names a path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The timestamp keeps names distinct between picks, and the copy is named .jpg whatever
        // the content type is.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        } catch (IOException | NullPointerException e) {
            return null;
        }
        return copy.getPath();
    }
}
