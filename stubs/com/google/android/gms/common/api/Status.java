// Stand-in for Google Play services' Status: a status code (0 = success), and for a code that
// needs the user, the PendingIntent that lets the user resolve it.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Result, Parcelable {
    private final int statusCode;
    private final PendingIntent pendingIntent;

    public Status(int statusCode) {
        this(statusCode, null, null);
    }

    // The message is for people reading a log; nothing here shows it, so it is not kept.
    public Status(int statusCode, String statusMessage, PendingIntent pendingIntent) {
        this.statusCode = statusCode;
        this.pendingIntent = pendingIntent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    // Starts the resolution (for the location settings check: the system's location settings
    // screen); the answer comes back to the activity's onActivityResult with requestCode.
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (pendingIntent != null) {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        PendingIntent.writePendingIntentOrNullToParcel(pendingIntent, dest);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            // The message is neither kept nor written to the parcel, so no Status here carries
            // one; Play services' Status parcels its message too and returns it from
            // getStatusMessage.
            return new Status(in.readInt(), null, PendingIntent.readPendingIntentOrNullFromParcel(in));
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
