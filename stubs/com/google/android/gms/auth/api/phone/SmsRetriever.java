// Stand-in for Google Play services' SmsRetriever: the client, and the action and extras of the
// broadcast that brings a retrieved SMS (EXTRA_STATUS: a Status; EXTRA_SMS_MESSAGE: the text).
// The stand-in sends no broadcast itself: an SMS_RETRIEVED_ACTION broadcast sent on the device
// reaches the app's registered receiver.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
