/*
 * Receives the SMS Retriever broadcast and, on success, reads the one-time code from the message
 * and drives the login screen through owner. owner must be a LoginScreenListener before a message
 * arrives, because every step casts it.
 */
package app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.listeners.LoginScreenListener;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

public class SmsReceiver extends BroadcastReceiver {
    public SmsCallback owner;
    /**
     * Empty interface, used only as the declared type of owner.
     */
    public interface SmsCallback {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Status code 0 is the common success code. Other codes, such as a timeout, fall
            // through and do nothing.
            switch(status.getStatusCode()) {
                case 0:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // Extract one-time code from the message and complete verification
                    ((LoginScreenListener) owner).screen.otpField.setVisibility(View.VISIBLE);
                    ((LoginScreenListener) owner).screen.loginButton.setVisibility(View.VISIBLE);
                    // Splits on Unix or Windows line breaks and takes the second line as the code.
                    // For example, "Your code\n 4821 " gives "4821" after trimming. A single-line
                    // message has no index 1.
                    final String[] messageArray = message.split("\\r?\\n");
                    String otp = messageArray[1];
                    ((LoginScreenListener) owner).screen.otp = otp.trim();
                    ((LoginScreenListener) owner).screen.otpField.setText(((LoginScreenListener) owner).screen.otp.trim());
                    ((LoginScreenListener) owner).screen.new OtpLoginTask().execute();

                    break;
            }
        }
    }
}
