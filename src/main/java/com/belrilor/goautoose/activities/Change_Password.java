/*
 * Lets the signed-in user change their password. A click on the update button reads the three
 * fields, checks that the new and confirm entries match, and only then starts UpdatePasswordTask.
 * The task reads the activity's oldPassword, newPassword, confirmPassword and phone fields, which
 * the click handler sets just before execute, so the request carries the text as it was at click
 * time. onPreExecute shows a progress dialog, doInBackground posts the form to the server, and
 * onPostExecute closes the dialog and parses the JSON reply. On the exact success message it
 * blanks the stored session values and restarts at the login screen with every screen below it
 * closed.
 */
package com.belrilor.goautoose.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.belrilor.goautoose.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.ApiClient;

public class Change_Password extends AppCompatActivity {

    // declareation of all the variables in the class
    public EditText confirmPasswordET;
    public EditText oldPasswordET;
    public EditText newPasswordET;
    public Button updateButton;
    public String oldPassword;
    public String newPassword;
    public String confirmPassword;
    /**
     * Read once in onCreate from the "Phone" preference and sent with every request to name the
     * account being changed.
     */
    public String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change__password);

        //initialisation of all the views on the layout
        confirmPasswordET = findViewById(R.id.changepassword_confirmpasswordET);
        oldPasswordET = findViewById(R.id.changepassword_oldpassworddET);
        newPasswordET = findViewById(R.id.changepassword_newpasswordET);
        updateButton = findViewById(R.id.changepassword_updateBT);
        phone = AppUtils.getPreference(Change_Password.this,"Phone");

        //click listener for update button
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // To hide keyboard programatically
                try {
                    // A failure to hide the keyboard is swallowed, so the match check and the
                    // request still run.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {
                }

                oldPassword = oldPasswordET.getText().toString();
                newPassword = newPasswordET.getText().toString();
                confirmPassword = confirmPasswordET.getText().toString();

                // New password and Confirm password should be the same
                if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(Change_Password.this, "New password and Confirm password should be same", Toast.LENGTH_SHORT).show();
                } else {

                    new UpdatePasswordTask().execute();
                }

            }
        });

    }

    //update password task
    public class UpdatePasswordTask extends AsyncTask<String, Integer, String> {
        public ProgressDialog progressDialog;
        /**
         * Each task instance builds its own client, and a new task is created on every valid
         * click.
         */
        public ApiClient apiClient = new ApiClient();

        @Override
        public String doInBackground(String... strings) {
            // The keys must match the names the endpoint expects; confirm_password is sent as
            // well, although it already equals new_password here.
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("confirm_password", confirmPassword);
            params.put("old_password", oldPassword);
            params.put("new_password", newPassword);

            //pass url and parameters to apiclient to update
            // the password to server ad get a response from the url
            return apiClient.sendRequest(ApiClient.BASE_URL + "/user_changepassword", params);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            //response from the server after the password update
            try {
                // onPreExecute runs on the UI thread before doInBackground, so the dialog exists
                // here; closing it first means it closes on success, on a failure message and on a
                // parse error alike.
                progressDialog.dismiss();
                JSONObject jsonObject = new JSONObject(result);
                // The reply is expected as {"user_registration":[{"data":"..."}]}, and each entry
                // in the array is checked on its own.
                JSONArray jsonArray = jsonObject.getJSONArray("user_registration");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    String msg = jobj.getString("data");
                    // Only this exact, case-sensitive text counts as success; any other text shows
                    // the generic error toast.
                    if (msg.equals("Password changed successfully")) {
                        Toast.makeText(Change_Password.this, msg, Toast.LENGTH_LONG).show();

                        //After the password changes, the old session will clear and user will logout
                        AppUtils.setPreference(Change_Password.this, "User_Id", "");
                        AppUtils.setPreference(Change_Password.this, "User_Name", "");
                        AppUtils.setPreference(Change_Password.this, "Phone", "");
                        AppUtils.setPreference(Change_Password.this, "Email_Id", "");
                        AppUtils.setPreference(Change_Password.this, "Profile_Pic", "");
                        Intent intent = new Intent(Change_Password.this, Login_Screen.class);
                        startActivity(intent);
                        // finishAffinity closes this activity and every activity below it in the
                        // task, so Back from the login screen cannot return to signed-in screens.
                        finishAffinity();

                    } else {
                        Toast.makeText(Change_Password.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (JSONException e) {
                // A body that is not valid JSON, or one missing the "user_registration" array or a
                // "data" string, lands here and shows the generic error.
                e.printStackTrace();
                Toast.makeText(Change_Password.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Change_Password.this);
            progressDialog.setTitle("Updating please wait.....");
            // Back closes only the dialog; the AsyncTask keeps running and its reply is still
            // handled.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

    }
}
