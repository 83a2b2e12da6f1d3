/*
 * Shows a splash screen and, after a short delay, sends the user on. The choice rests on whether a
 * user ID is stored in preferences: an empty ID leads to Banner_Start, any other value to
 * Dashboard. A Firebase token is also requested at start-up. Pending navigation is cancelled in
 * onDestroy.
 */
package com.belrilor.goautoose.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belrilor.goautoose.R;

public class MainActivity extends AppCompatActivity{
    /**
     * Delay in milliseconds before the Runnable below picks the next screen.
     */
    public int splashDelayMillis=1200;
    public String userId;
    /**
     * Created with the activity, so the delayed Runnable runs on the main thread.
     */
    public Handler splashHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Getting user details from SharedPreferences
        userId= AppUtils.getPreference(MainActivity.this,"User_Id");

        //Getting Firebase Token
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String deviceToken = task.getResult().getToken();
            }
        });

        //Waiting splashDelayMillis milliseconds before moving on
        splashHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                Intent intent;
                //Checking if user logged in or not
                if (userId.equals("")){
                    //if not logged in showing Login / Registration Screen
                    intent=new Intent(MainActivity.this, Banner_Start.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_to_right, R.anim.slide_left_to_right);

                }
                else{
                    //if logged in showing Dashboard
                    intent=new Intent(MainActivity.this, Dashboard.class);
                    startActivity(intent);
                }
                // Finishing the splash screen keeps it off the back stack whichever branch ran.
                finish();
            }
        },splashDelayMillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending Runnable, so closing the splash screen before 1200 ms does not start
        // another activity.
        splashHandler.removeCallbacksAndMessages(null);
    }
}
