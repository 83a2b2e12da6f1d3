/*
 * Resets a password in two steps. Tapping verify stores the entered OTP in otpValue, and
 * VerifyOtpTask posts it with the phone number. On "success" the OTP input is hidden and the
 * new-password field and button appear. Tapping change password stores a ten-character slice of
 * the phone number and the new password in fields, and ChangePasswordTask posts them, shows the
 * server message and restarts at Login_Screen. The fields are set on the main thread before each
 * task starts, so the background work reads finished values.
 */
package com.belrilor.goautoose.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.support.ApiClient;

import com.belrilor.goautoose.R;
import com.belrilor.goautoose.helper.OtpEditText;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTP extends AppCompatActivity {

    public TextView phoneTextView;
    public OtpEditText otpEditText;
    public Button verifyButton;
    public LinearLayout otpLayout;
    public EditText newPasswordEditText;
    public Button changePasswordButton;
    public String phoneNumber;
    public String otpValue;
    public String trimmedPhone;
    public String newPassword;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        phoneTextView = (TextView)findViewById(R.id.otp_phoneTV);
        otpEditText = (OtpEditText) findViewById(R.id.otp_otpOET);
        verifyButton = (Button)findViewById(R.id.otp_verifyBT);
        otpLayout = (LinearLayout)findViewById(R.id.otpLL);
        newPasswordEditText = (EditText)findViewById(R.id.otp_newpasswordET);
        changePasswordButton = (Button)findViewById(R.id.otp_changepasswordBT);

        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phonenumber");
        // Only the phone number is shown; the country code extra is read but not used further.
        String countryCode = intent.getStringExtra("code");
        phoneTextView.setText(phoneNumber);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpValue = otpEditText.getText().toString().trim();
                // An entry that is empty after trimming shows a toast, and no request is sent.
                if(otpValue.equalsIgnoreCase("")){
                    Toast.makeText(VerifyOTP.this, "Enter OTP first", Toast.LENGTH_SHORT).show();
                }
                else{
                    new VerifyOtpTask().execute();
                }
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Keeps characters 2 through 11, so a 12-character number yields its last ten; a
                // number shorter than 12 characters makes substring throw
                // StringIndexOutOfBoundsException.
                trimmedPhone = phoneNumber.substring(2,12);
                newPassword = newPasswordEditText.getText().toString().trim();
                // The new password goes through trim only; an empty value is still sent.
                new ChangePasswordTask().execute();
            }
        });
    }

    public  class VerifyOtpTask extends AsyncTask<String, Void, String> {

        String verifyOtpUrl = ApiClient.BASE_URL + "/changepassword_verifyotp";
        public ApiClient requestHelper = new ApiClient();
        public ProgressDialog progressDialog;

        @Override
        public String doInBackground(String... strings) {
            HashMap<String, String> map = new HashMap<>();
            // The full phone number from the Intent is sent here, unlike the ten-character slice
            // used by ChangePasswordTask.
            map.put("phone", getPhoneNumber(VerifyOTP.this));
            map.put("otp", getOtp(VerifyOTP.this));
            String response = requestHelper.sendRequest(verifyOtpUrl, map);
            return response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VerifyOTP.this);
            progressDialog.setTitle("Changing password please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(s);
                // Each entry in the "send_otp" array is checked; a "success" status switches the
                // screen to the new-password step, and any other status shows a mismatch toast.
                JSONArray jsonArray = jsonObject.getJSONArray("send_otp");

                for(int i=0 ; i< jsonArray.length(); i++){

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String status = jsonObject1.getString("otp_status");
                    if(status.equals("success")){
                        otpLayout.setVisibility(View.GONE);
                        verifyButton.setVisibility(View.GONE);
                        getNewPasswordEditText(VerifyOTP.this).setVisibility(View.VISIBLE);
                        changePasswordButton.setVisibility(View.VISIBLE);
                    }
                    else{
                        Toast.makeText(VerifyOTP.this, "OTP doesn't match", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(VerifyOTP.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class ChangePasswordTask extends AsyncTask<String, Void, String> {

            /**
             * The task posts to "/otp_changepassword" with the sliced phone number and the new
             * password.
             */
            String changePasswordUrl = ApiClient.BASE_URL + "/otp_changepassword";
            public ApiClient requestHelper = new ApiClient();
            public ProgressDialog progressDialog;

            @Override
            public String doInBackground(String... strings) {
                HashMap<String, String> map = new HashMap<>();
                map.put("phone", trimmedPhone);
                map.put("password", newPassword);
                String response = requestHelper.sendRequest(changePasswordUrl, map);
                return response;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(VerifyOTP .this);
                progressDialog.setTitle("Changing password please wait.....");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("user_registration");

                    // For each entry, the server's "data" text is shown, then Login_Screen is
                    // started, and finishAffinity closes this activity and the ones below it in
                    // the task.
                    for(int i=0 ; i< jsonArray.length(); i++){

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String data = jsonObject1.getString("data");
                        Toast.makeText(VerifyOTP .this, data, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(VerifyOTP.this, Login_Screen.class);
                        startActivity(intent);
                        finishAffinity();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(VerifyOTP.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                }
            }
        };

    /**
     * These static helpers read fields from the given activity, which lets the inner tasks reach
     * them by an explicit reference.
     */
    public static EditText getNewPasswordEditText(VerifyOTP activity) {
        return activity.newPasswordEditText;
    }

    public static String getOtp(VerifyOTP activity) {
        return activity.otpValue;
    }

    public static String getPhoneNumber(VerifyOTP activity) {
        return activity.phoneNumber;
    }


}
