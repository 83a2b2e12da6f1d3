// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks: builds links, and reads the link an
// intent was opened with. Short links are made locally: <prefix>/<code>, the code taken from a
// hash of the long link, kept (code -> long link) in SharedPreferences ("firebase_dynamic_links");
// the preview link is the short link with ?d=1. getDynamicLink answers, for an intent opened
// with one of those short links or with a long link (one with a "link" parameter), the long link
// with its query parameters encoded (e.g. ...?link=http%3A%2F%2Fhost%3Fuser_name%3Dab-12&apn=...);
// for any other intent, null.
package com.google.firebase.dynamiclinks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class FirebaseDynamicLinks {
    private final SharedPreferences shortLinks;

    private FirebaseDynamicLinks(Context context) {
        shortLinks = context.getSharedPreferences("firebase_dynamic_links", Context.MODE_PRIVATE);
    }

    public static FirebaseDynamicLinks getInstance() {
        // A new object each call, unlike Firebase's shared instance; all use the one preferences
        // file, so short codes carry over between them.
        return new FirebaseDynamicLinks(FirebaseApp.getInstance().getApplicationContext());
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        Uri longLink = null;
        if (data != null && data.isHierarchical()) {
            String code = data.getLastPathSegment();
            String kept = code == null ? null : shortLinks.getString(code, null);
            if (kept != null) {
                longLink = Uri.parse(kept);
            } else if (data.getQueryParameter("link") != null) {
                longLink = data;
            }
        }
        if (longLink == null) {
            return Tasks.forResult(null);
        }
        Uri.Builder encoded = longLink.buildUpon().clearQuery();
        for (String name : longLink.getQueryParameterNames()) {
            encoded.appendQueryParameter(name, longLink.getQueryParameter(name));
        }
        return Tasks.forResult(new PendingDynamicLinkData(encoded.build()));
    }

    ShortDynamicLink shorten(String prefix, Uri longLink) {
        final String code;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(longLink.toString().getBytes(StandardCharsets.UTF_8));
            code = Base64.encodeToString(Arrays.copyOf(hash, 6), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        shortLinks.edit().putString(code, longLink.toString()).commit();
        final Uri shortLink = Uri.parse(prefix + "/" + code);
        return new ShortDynamicLink() {
            @Override
            public Uri getShortLink() {
                return shortLink;
            }

            @Override
            public Uri getPreviewLink() {
                return shortLink.buildUpon().appendQueryParameter("d", "1").build();
            }
        };
    }
}
