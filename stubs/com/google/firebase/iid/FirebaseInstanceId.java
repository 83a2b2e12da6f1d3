// Stand-in for Firebase's FirebaseInstanceId: a token made once per install (random) and kept
// in SharedPreferences ("firebase_instance_id"); no server is asked.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        // Firebase keeps one instance per app; this stub builds a new object on every call, all
        // sharing one preferences file.
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Tasks.forResult(() -> token);
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (!preferences.contains("token")) {
                preferences.edit().putString("token", random(8) + ":" + random(105)).commit();
            }
        }
        return preferences.getString("token", null);
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
