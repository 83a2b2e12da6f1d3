/*
 * Dialog button handler that places a phone call to the stored number from the about activity,
 * using a tel URI with a plus sign before the number.
 */
package app.listeners;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.belrilor.goautoose.activities.Aboutus;

import common.text.TextBuilders;

public class CallPhoneListener implements DialogInterface.OnClickListener
{
    private final String phone;
    private final Aboutus activity;

    public CallPhoneListener(Aboutus activity, String phone)
    {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onClick(DialogInterface dialog,int which)
    {
        Intent in = new Intent(Intent.ACTION_CALL);
        // For phone "12345" the data becomes tel:+12345.
        in.setData(Uri.parse(TextBuilders.startWith("tel:+").append(phone).toString()));
        // From API 23 (M), CALL_PHONE is checked at run time. Without it granted, this returns
        // without calling and without asking for the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                return;

        }
        activity.startActivity(in);
    }

}
