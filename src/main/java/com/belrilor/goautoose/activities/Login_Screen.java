/*
 * Lets the user sign in with a phone number and a one-time code sent by SMS, or ask for a
 * password-reset code through a dialog. Before any request, onCreate computes the app-signature
 * hash that the server puts into its SMS, and an SmsReceiver, registered while the screen is in
 * the foreground, hands auto-read messages to a LoginScreenListener. Three AsyncTasks do the
 * network work: each reads the activity's shared fields off the UI thread, then reacts to the JSON
 * reply on the UI thread. The OTP request reveals the code field and login button. The login call
 * saves the profile to preferences and moves on, and the reset request opens VerifyOTP. A dynamic
 * link that opened the app may also leave a referrer ID in preferences.
 */
package com.belrilor.goautoose.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.LoginScreenListener;
import app.support.ApiClient;
import app.support.SmsHashHelper;
import app.support.SmsReceiver;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.InstanceIdResult;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belrilor.goautoose.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Screen extends AppCompatActivity{
    public Button getOtpButton,loginButton,signupButton,forgotSubmitButton;
    public EditText phoneField,otpField,forgotPhoneField;
    public TextView forgotPasswordText;
    public ProgressBar progressBar;
    /**
     * Written by the click handlers and read by the tasks' doInBackground, so each task sends
     * whatever these held when the button was pressed.
     */
    public String phoneNumber,otp,fullPhoneNumber;
    public String logTag="Login_Screen";
    /**
     * Read once in onCreate; OtpLoginTask uses it after a successful login to choose the next
     * screen.
     */
    public String loginStatus;
    public SmsReceiver smsReceiver;
    public IntentFilter smsFilter;
    /**
     * Holds the first signature-derived hash from onCreate; RequestLoginOtpTask sends it as
     * "hash_key" with every OTP request.
     */
    public String hashKey;
    /**
     * Starts empty and is filled in asynchronously, so OtpLoginTask sends "" if no token has
     * arrived by the time login is pressed.
     */
    public String firebaseToken="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Token fetch is asynchronous; the listener only overwrites firebaseToken on success, so a
        // failed fetch leaves the previous value in place.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                firebaseToken = task.getResult().getToken();
            }
        });

        setContentView(R.layout.activity_login__screen);
        SmsHashHelper sms = new SmsHashHelper(Login_Screen.this);
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = sms.getPackageName();
            PackageManager packageManager = sms.getPackageManager();
            // Builds one hash per signing signature from the package name plus that signature's
            // text form; a null hash from createHash is dropped.
            Signature[] signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                String hash = SmsHashHelper.createHash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(SmsHashHelper.TAG, "Unable to find package to obtain hash.", e);

        }
        // Only the first hash in the list is kept and sent to the server.
        hashKey = appCodes.get(0);

        phoneField= (EditText) findViewById(R.id.login_phoneET);
        otpField= (EditText) findViewById(R.id.login_otpET);
        forgotPasswordText= (TextView) findViewById(R.id.login_forgotpasswordTV);
        progressBar= (ProgressBar) findViewById(R.id.loginPB);
        getOtpButton= (Button) findViewById(R.id.login_getotpBT);
        loginButton= (Button) findViewById(R.id.loginBT);
        signupButton= (Button) findViewById(R.id.login_signupBT);

        //Get login status from SharedPreferences
        loginStatus= AppUtils.getPreference(Login_Screen.this,"Pref_LoginStatus");

        //Starting the SMS retriever so the OTP can be read automatically
        SmsRetriever.getClient(this).startSmsRetriever();


        // The filter and receiver are built here but only registered in onResume; the listener is
        // the receiver's owner, so auto-read messages reach this screen.
        smsFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        smsReceiver = new SmsReceiver();
        smsReceiver.owner = new LoginScreenListener(this);


        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go to Signup Screen
                Intent signupintent=new Intent(Login_Screen.this,Signup.class);
                startActivity(signupintent);
                finish();
            }
        });


        getOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Hides keypad
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                catch (Exception e){}

                // Asks for the token again on every tap, so a later request can carry a token that
                // was not ready when onCreate ran.
                getfirebasetoken();
                phoneNumber = phoneField.getText().toString().trim();

                // The length test also rejects empty input, so any entry shorter than 10
                // characters, such as "12345", shows the toast and sends no request.
                if (phoneNumber.equals("")|| phoneNumber.length()<10){
                    Toast.makeText(Login_Screen.this,"Provide phone number for login",Toast.LENGTH_LONG).show();
                }
                else{
                    //Requesting an OTP
                    RequestLoginOtpTask requestOtpTask=new RequestLoginOtpTask();
                    requestOtpTask.execute();
                }


            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //Hides keypad
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                catch (Exception e){}

                getfirebasetoken();

                // Unlike the OTP button, this reads the phone without trimming; the code typed
                // into otpField overwrites any value stored by RequestLoginOtpTask.
                phoneNumber = phoneField.getText().toString();
                otp = otpField.getText().toString().trim();

                if (phoneNumber.equals("")|| phoneNumber.length()<10){
                    Toast.makeText(Login_Screen.this,"Provide phone number for login",Toast.LENGTH_LONG).show();
                }
                else if (otp.equals("")){
                    Toast.makeText(Login_Screen.this,"Provide OTP for login",Toast.LENGTH_LONG).show();
                }
                else{
                    //Otp Login Task Call
                    OtpLoginTask otpLoginTask=new OtpLoginTask();
                    otpLoginTask.execute();
                }
            }
        });


        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog takes 90% of the screen width, e.g. 1080 pixels wide gives a
                // 972-pixel dialog, with its height sized to its content.
                double width = getResources().getDisplayMetrics().widthPixels*0.9;
                final Dialog dialog = new Dialog(Login_Screen.this);
                dialog.setContentView(R.layout.forgot_password);
                dialog.setCancelable(true);
                dialog.getWindow().setLayout((int)width, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();

                forgotPhoneField= (EditText) dialog.findViewById(R.id.forgotpassword_phoneET);
                forgotSubmitButton= (Button) dialog.findViewById(R.id.forgotpassword_submitBT);

                forgotSubmitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Forgot Password Otp Task
                        fullPhoneNumber = "91"+ forgotPhoneField.getText().toString().trim();

                        if (forgotPhoneField.getText().toString().trim().equals("")){
                            Toast.makeText(Login_Screen.this,"Provide your phone number for OTP",Toast.LENGTH_LONG).show();
                        }
                        else{
                            // Closes the dialog before the request starts; this task has no
                            // progress-bar handling, so nothing is shown while it runs.
                            dialog.dismiss();
                            ForgotPasswordTask forgotPasswordTask=new ForgotPasswordTask();
                            forgotPasswordTask.execute();
                        }
                    }
                });

            }
        });



        //Getting Firebase Deep Link
        Task<PendingDynamicLinkData> pendingDynamicLinkData = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
        // The listener is tied to this activity, so it is dropped once the activity stops;
        // linkData is null when the app was not opened through a dynamic link.
        pendingDynamicLinkData.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData linkData) {

                if (linkData !=null) {
                    Uri referlink = linkData.getLink();
                    Log.e(logTag, " my referlink " + referlink.toString());
                    String referStr=referlink.toString();
                    try {
                        // Takes the text between the URL-encoded "user_name=" marker and "&apn=";
                        // if the marker is missing, referparts[1] throws and the catch below only
                        // logs it.
                        String[] referparts=referStr.split("user_name%3D");
                        String referPart2=referparts[1];
                        String[] str=referPart2.split("&apn=");
                        String referText=str[0];
                        String referranName="";

                        // The loop body runs at most once because of the break, so the result is
                        // the text after the first hyphen, e.g. "abc-123" gives "123"; with no
                        // hyphen, indexOf returns -1 and the whole text is kept; empty text leaves
                        // the name as "".
                        for (int  i=0;i<referText.length();i++) {
                            referText=referText.substring(referText.indexOf("-")+1);
                            referranName+=referText;
                            break;
                        }

                        //Storing refer ID as SharedPreference
                        AppUtils.setPreference(Login_Screen.this,"Referrer_ID",referranName);
                    }
                    catch (Exception e){
                        Log.e(logTag, " error "+e.toString());
                    }
                }
            }
        });
        pendingDynamicLinkData.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(logTag, "getDynamicLink:onFailure", e);
            }
        });
    }

    //Getting Firebase Token
    private void getfirebasetoken(){
        // Refreshes firebaseToken in the background; callers do not wait for it, so the new token
        // only reaches requests started after the callback runs.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                firebaseToken = task.getResult().getToken();
            }
        });
    }

    /**
     * True during the two-second window after the first back press; a second press inside that
     * window exits.
     */
    public boolean exitPending=false;
    //Double Tap to exit
    @Override
    public void onBackPressed() {

        if (exitPending){
            super.onBackPressed();
        }
        else {
            exitPending = true;
            Toast.makeText(this, getResources().getString(R.string.exit_again), Toast.LENGTH_LONG).show();
            // Clears the flag after 2000 ms, so a second press after that only shows the toast
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws, so the two must stay in matching lifecycle callbacks.
        unregisterReceiver(smsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the screen is in the foreground, so SMS broadcasts arriving while
        // paused are not handled here.
        registerReceiver(smsReceiver, smsFilter);
    }


    /**
     * Sends the phone and app hash to the login-OTP endpoint, then shows the progress bar before
     * the call and hides it after.
     */
    public class RequestLoginOtpTask extends AsyncTask<String,Void,String>{
        public ApiClient httpHelper = new ApiClient();
        @Override
        public String doInBackground(String... urls) {

            HashMap<String,String> data=new HashMap<>();
            data.put("phone",phoneNumber);
            data.put("hash_key",hashKey);

            String response=httpHelper.sendRequest(ApiClient.BASE_URL + "/get_loginhashotp",data);
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject jsonObject=new JSONObject(response);
                // The reply carries an array under "user_loginOtp"; each entry is handled in turn,
                // and malformed JSON or a missing key ends in the catch with a failure toast.
                JSONArray jsonArray=jsonObject.getJSONArray("user_loginOtp");
                for (int i=0;i<jsonArray.length();i++){

                    JSONObject objdata=jsonArray.getJSONObject(i);
                    String statusData=objdata.getString("status");
                    String msgData=objdata.getString("otp_data");
                    String otpData=objdata.optString("otp");

                    // Status "1" (case-insensitive) means the code was sent; any other status
                    // shows the server's "otp_data" text as the message.
                    if (statusData.equalsIgnoreCase("1")){
                        otpField.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.VISIBLE);
                        // optString returns "" when "otp" is absent; the login button later
                        // replaces this value with the contents of otpField.
                        otp=otpData.trim();
                    }
                    else {
                        Toast.makeText(Login_Screen.this,msgData,Toast.LENGTH_LONG).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Login_Screen.this,"OTP send failed try again",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Requests a password-change code for the 91-prefixed number and, on success, hands the number
     * to VerifyOTP.
     */
    public class ForgotPasswordTask extends AsyncTask<String,Void,String>{

        public ApiClient httpHelper=new ApiClient();

        @Override
        public String doInBackground(String... urls) {

            HashMap<String,String> data=new HashMap<>();
            data.put("phone",fullPhoneNumber);

            String resultdata=httpHelper.sendRequest(ApiClient.BASE_URL + "/change_passwordotp",data);
            return resultdata;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);

            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("send_otp");
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject objdata=jsonArray.getJSONObject(i);
                    String status=objdata.getString("otp_status");

                    // The comparison is case-sensitive, so only the exact string "Success" opens
                    // VerifyOTP; every other status shows the failure toast.
                    if (status.equals("Success")){
                        //Moving To OTP screen
                        Intent otpintent=new Intent(Login_Screen.this,VerifyOTP.class);
                        otpintent.putExtra("phonenumber",fullPhoneNumber);
                        // VerifyOTP receives the country code separately, alongside the full
                        // number that already includes it.
                        otpintent.putExtra("code","91");
                        startActivity(otpintent);
                    }
                    else {
                        Toast.makeText(Login_Screen.this,"OTP send failed try again",Toast.LENGTH_LONG).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Login_Screen.this,"OTP send failed try again",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the phone, code and current Firebase token to the OTP login endpoint, then either
     * shows the server's message or stores the user and leaves this screen.
     */
    public class OtpLoginTask extends AsyncTask<String,Void,String> {
        public ApiClient httpHelper=new ApiClient();

        @Override
        public String doInBackground(String... urls) {

            HashMap<String,String> data=new HashMap<>();
            data.put("phone",phoneNumber);
            data.put("otp",otp.trim());
            data.put("firebase_token",firebaseToken);

            String response=httpHelper.sendRequest(ApiClient.BASE_URL + "/user_otpLogin",data);
            return  response;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray jsonArray=jsonObject.getJSONArray("user_registration");

                for (int i=0;i<jsonArray.length();i++){
                    JSONObject objdata=jsonArray.getJSONObject(i);

                    // An entry with "login_data" is a refusal whose text is shown as is; any other
                    // entry must have all six profile keys, or getString throws into the catch.
                    if (objdata.has("login_data")) {
                        String loginData=objdata.getString("login_data");
                        Toast.makeText(Login_Screen.this,loginData,Toast.LENGTH_SHORT).show();
                    }
                    else{
                        String userId=objdata.getString("user_id");
                        String firstName=objdata.getString("first_name");
                        String lastName=objdata.getString("last_name");
                        String emailId=objdata.getString("email_id");
                        String phone=objdata.getString("phone");
                        String profilePic=objdata.getString("profile_pic");

                        //Storing Login Details as SharedPreferences
                        AppUtils.setPreference(Login_Screen.this,"User_Id",userId);
                        // First and last names are saved as one value joined by a space, e.g. "A"
                        // and "B" become "A B".
                        AppUtils.setPreference(Login_Screen.this,"User_Name",firstName+" "+lastName);
                        AppUtils.setPreference(Login_Screen.this,"Email_Id",emailId);
                        AppUtils.setPreference(Login_Screen.this,"Phone",phone);
                        AppUtils.setPreference(Login_Screen.this,"Profile_Pic",profilePic);

                        //Changing activity based on the stored login status
                        if (loginStatus.equalsIgnoreCase("U")){
                            // Status "U" opens Service_Cart, "C" opens Cleaning_BookNow, and any
                            // other value opens Dashboard; both comparisons ignore case.
                            Intent orderIntent=new Intent(Login_Screen.this,Service_Cart.class);
                            startActivity(orderIntent);
                        }
                        else if (loginStatus.equalsIgnoreCase("C")){
                            Intent bookintent=new Intent(Login_Screen.this,Cleaning_BookNow.class);
                            startActivity(bookintent);
                        }
                        else{
                            Intent intent=new Intent(Login_Screen.this, Dashboard.class);
                            startActivity(intent);
                        }
                        // Finishing removes the login screen from the back stack, so back from the
                        // next screen does not return here.
                        finish();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Login_Screen.this,"Something went wrong please try after sometime",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
