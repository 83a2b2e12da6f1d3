package com.belrilor.goautoose.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import b.b.k.m;

import c.d.b.b.k.j.c0;
import c.d.b.b.s.e_2;
import c.d.b.b.s.j_2;
import c.d.d.o.w;
import c.d.d.o.x;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belrilor.goautoose.R;

public class MainActivity extends m{
    public int splashDelayMillis=1200;
    public String userId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Getting user details from SharedPreferences
        userId= c0.a(MainActivity.this,"User_Id");

        //Getting Firebase Token
        FirebaseInstanceId.p().f().a(new e_2<w>() {
            @Override
            public void onComplete(j_2<w> task) {
                if (!task.d()) {
                    return;
                }
                String deviceToken = ((x) task.b()).b;
            }
        });

        //Waiting splashDelayMillis milliseconds before moving on
        new Handler().postDelayed(new Runnable(){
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
                finish();
            }
        },splashDelayMillis);
    }
}
