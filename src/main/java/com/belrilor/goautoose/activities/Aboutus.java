/*
 * Shows the About screen: the installed app version, and a support number that offers to call when
 * tapped. A tap checks the CALL_PHONE permission and requests it when missing on API 22 and above.
 * Once the permission is granted, showCallDialog builds a confirmation dialog whose Yes and No
 * buttons are handled by CallPhoneListener and CancelDialogListener.
 */
package com.belrilor.goautoose.activities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.CallPhoneListener;
import app.listeners.CancelDialogListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrilor.goautoose.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Aboutus extends AppCompatActivity {

    /**
     * The initializer captures the activity itself, so listeners and the static helper can use it
     * as a Context.
     */
    Context context = this;

    /**
     * Created in onCreate and shared by every call dialog, so showCallDialog works only after
     * onCreate has run.
     */
    AlertDialog.Builder alertBuilder;
    TextView versionView,supportNumberView;
    private String supportNumber;

    /**
     * Static, but works entirely through the passed activity's fields. It checks CALL_PHONE again
     * and shows a toast instead of the dialog when the permission is not granted.
     */
    public static void showCallDialog(Aboutus aboutus, String number) {
        if (ContextCompat.checkSelfPermission(aboutus.context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // The shared builder is reused, so each call overwrites its message and buttons before
            // a new dialog is created from it.
            final AlertDialog.Builder builder = aboutus.alertBuilder;
            builder.setMessage("Do you want to call at Example Motors Support ?");
            builder.setCancelable(false);
            // positive button
            builder.setPositiveButton("Yes", new CallPhoneListener( aboutus, number));
            builder.setNegativeButton("No", new CancelDialogListener( aboutus ));
            final AlertDialog callDialog = aboutus.alertBuilder.create();
            callDialog.setTitle("Call");
            callDialog.show();
        } else {
            Toast.makeText(aboutus.context, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_aboutus );

        versionView = findViewById(R.id.versionTV);

        String version = "";
        int versionCode = -1;

        PackageInfo Info = null;
        try {
            // Flag 0 asks for the basic package fields only, which include versionName and
            // versionCode.
            Info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

       version = Info.versionName;
       versionCode = Info.versionCode;


        // For example, a versionName of 1.4 is shown as "V 1.4".
        versionView.setText( "V "+version );


        supportNumberView = findViewById(R.id.support_numberTV);
        alertBuilder = new AlertDialog.Builder( context );
        supportNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from resources at tap time and stored in the field before the
                // dialog uses it.
                supportNumber = getResources().getString(R.string.support_number);
                // Devices below API 22 skip the permission check here and go straight to the
                // dialog; newer devices need the grant first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    showCallDialog(Aboutus.this, supportNumber);
                } else {
                    // Request code 9 identifies this request in the permission-result callback.
                    ActivityCompat.requestPermissions( Aboutus.this, new String[]{android.Manifest.permission.CALL_PHONE}, 9 );
                }
            }
        });
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);



        try {
            String currentDate = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
            Date date1 = simpleDateFormat.parse("19:28");
            Date date2 = simpleDateFormat.parse("21:13");
            System.out.println(date1.compareTo(date2));
            String date1String = String.valueOf(date1.compareTo(date2));
            System.out.println(date2.compareTo(date1));
            String date2String = String.valueOf(date2.compareTo(date1));
            Date currenTime = simpleDateFormat.parse("19:28");

            System.out.println(date1.compareTo(currenTime));
            String currentTimeString = String.valueOf(date1.compareTo(currenTime));

        } catch (ParseException e) {
        }


    }
}
