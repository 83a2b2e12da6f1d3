// Stand-in for Razorpay's Checkout. A billing stand-in answers unpaid: open() takes no payment
// and always reports a payment error (code 0) to the activity (a PaymentResultListener), on the
// main looper. Only a test's own call,
// Checkout.reportSuccessForTest(activity, paymentId), reports a payment; open() never calls it.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    private static final int PAYMENT_NOT_MADE = 0;

    /**
     * Does nothing here; Razorpay's preload fetches the checkout's resources early so that open()
     * is quicker.
     */
    public static void preload(Context context) {
    }

    public void open(final Activity activity, JSONObject options) {
        new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultListener) activity).onPaymentError(
                PAYMENT_NOT_MADE, "Payment not made: no payment service is available"));
    }

    public static void reportSuccessForTest(Activity activity, String paymentId) {
        ((PaymentResultListener) activity).onPaymentSuccess(paymentId);
    }
}
