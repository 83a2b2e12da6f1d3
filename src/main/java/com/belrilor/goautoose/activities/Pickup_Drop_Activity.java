/*
 * Lets the user confirm a pickup or drop for a booking by OTP, and submit the kilometre reading at
 * which the vehicle is serviced. onCreate reads the booking and the "pick_drop" extra, picks the
 * time key and prompt, and wires two buttons. Each button checks its input and then starts a
 * background task that posts form data to an ApiClient endpoint and shows the JSON reply as
 * toasts. The click handlers write the shared fields otp, formattedTime and serviceKm on the UI
 * thread before calling execute, and the tasks read them in doInBackground.
 */
package com.belrilor.goautoose.activities;

import android.app.ProgressDialog;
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
import com.belrilor.goautoose.adapter.Bookings_Adapter;
import com.belrilor.goautoose.helper.OtpEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pickup_Drop_Activity extends AppCompatActivity {

    /**
     * timeKey is fixed once in onCreate; otp, formattedTime and serviceKm are refreshed on every
     * button press, so each request carries the latest input.
     */
    public String otp, pickDrop, formattedTime, timeKey, serviceKm;
    public Button verifyButton, addOnSubmitButton;
    public TextView otpTextView;
    public OtpEditText otpEditText;
    public EditText serviceKmEditText;
    public Bookings_Adapter booking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_drop);
        otpTextView = findViewById(R.id.pickdrop_otptextTV);
        otpEditText = findViewById(R.id.pickdrop_otpOET);
        verifyButton = findViewById(R.id.pickdrop_verifyBT);
        final LinearLayout otpLinearLayout = findViewById(R.id.pickdrop_otpLL);
        final LinearLayout serviceKmLinearLayout = findViewById(R.id.pickdrop_serviceatkmLL);
        serviceKmEditText = findViewById(R.id.pickdrop_serviceatKMET);
        addOnSubmitButton = findViewById(R.id.pickdrop_addonservicesubmitBT);
        // Both tasks read bookingId from this Serializable extra to say which booking the request
        // is for.
        booking = (Bookings_Adapter) getIntent().getSerializableExtra("data_booking");
        pickDrop = getIntent().getStringExtra("pick_drop");

        // The match is exact and case-sensitive, so any value other than "Pick" (for example
        // "Drop" or "pick") takes the delivery branch and sends "delivery_time".
        if (pickDrop.equals("Pick")) {
            timeKey = "pick_uptime";
            otpTextView.setText(getResources().getString(R.string.get_otp_msg));
        } else {
            otpTextView.setText(getResources().getString(R.string.get_otp_dropmsg));
            timeKey = "delivery_time";
        }

        final Date date = Calendar.getInstance().getTime();
        // With pattern "hh:mm a" and Locale.ENGLISH, 14:05 formats as "02:05 PM" whatever the
        // device language; this value stands until the verify handler overwrites it.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        formattedTime = simpleDateFormat.format(date);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp = otpEditText.getText().toString().trim();
                // The pickup or delivery time is the time of this verification
                formattedTime = simpleDateFormat.format(Calendar.getInstance().getTime());
                // The text is trimmed first, so input made only of spaces counts as empty and no
                // request is sent.
                if (otp.equals(""))
                    Toast.makeText(Pickup_Drop_Activity.this, "Enter otp to verify service", Toast.LENGTH_LONG).show();
                else
                    new VerifyOtpTask().execute(new String[0]);
            }
        });

        addOnSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceKm = serviceKmEditText.getText().toString().trim();
                // Like the OTP check, blank or whitespace-only input shows a toast instead of
                // starting the task.
                if (serviceKm.equals(""))
                    Toast.makeText(Pickup_Drop_Activity.this, "Provide servicing K.M.", Toast.LENGTH_LONG).show();
                else
                    new AddOnServiceTask().execute(new String[0]);
            }
        });
    }

    /**
     * The lifecycle runs as onPreExecute on the UI thread to show the dialog, then doInBackground
     * off the UI thread for the network call, then onPostExecute back on the UI thread to dismiss
     * the dialog and read the reply.
     */
    public class VerifyOtpTask extends AsyncTask {
        public ProgressDialog progressDialog;
        public ApiClient apiClient = new ApiClient();

        @Override
        public Object doInBackground(Object[] objects) {
            String[] strings = (String[]) objects;
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("booking_id", String.valueOf(booking.bookingId));
            paramsMap.put("time", formattedTime);
            paramsMap.put("time_key", timeKey);
            paramsMap.put("pickup_otp", otp);
            // Whatever sendRequest returns is passed to onPostExecute, which casts it to String
            // and parses it as JSON.
            return apiClient.sendRequest(ApiClient.BASE_URL + "/serviceat_time", paramsMap);
        }

        @Override
        public void onPostExecute(Object s) {
            String myResponse = (String) s;
            super.onPostExecute(myResponse);
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(myResponse);
                // The reply is expected as {"serviceat_time":[{"data":...,"status":...}]}; every
                // entry's data is toasted, and an entry with status "1" also closes the screen.
                JSONArray jsonArray = jsonObject.getJSONArray("serviceat_time");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String data = obj.getString("data");
                    String status = obj.getString("status");
                    if (status.equals("1")) {
                        Toast.makeText(Pickup_Drop_Activity.this, data, Toast.LENGTH_LONG).show();
                        // finishAffinity closes this activity and the activities below it in the
                        // task that share its affinity, so the user leaves the booking flow after
                        // a successful verification.
                        finishAffinity();
                    } else
                        Toast.makeText(Pickup_Drop_Activity.this, data, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // A malformed reply or a missing key ends up here; entries handled before the
                // failure have already shown their toasts.
                e.printStackTrace();
                Toast.makeText(Pickup_Drop_Activity.this, "Something went wrong please try after sometime", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Pickup_Drop_Activity.this);
            progressDialog.setTitle("Verifying OTP please wait.....");
            // The dialog cannot be cancelled, so the screen stays blocked until the verification
            // reply arrives.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    public class AddOnServiceTask extends AsyncTask {
        public ProgressDialog progressDialog;
        public ApiClient apiClient = new ApiClient();

        @Override
        public Object doInBackground(Object[] objects) {
            String[] strings = (String[]) objects;
            HashMap<String, String> paramsMap = new HashMap<>();
            // The three keys go to the endpoint below; "emp_addonservices" is always sent with an
            // empty value.
            paramsMap.put("emp_addonservices", "");
            paramsMap.put("booking_id", String.valueOf(booking.bookingId));
            paramsMap.put("service_atKM", serviceKm);
            return apiClient.sendRequest(ApiClient.BASE_URL + "/employee_addonservices", paramsMap);
        }

        @Override
        public void onPostExecute(Object s) {
            String myResponse = (String) s;
            super.onPostExecute(myResponse);
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(myResponse);
                // Each entry's data is toasted, and no status field is read, so this screen stays
                // open whatever the reply says.
                JSONArray jsonArray = jsonObject.getJSONArray("employee_addonservices");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String data = obj.getString("data");
                    Toast.makeText(Pickup_Drop_Activity.this, data, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Pickup_Drop_Activity.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Pickup_Drop_Activity.this);
            progressDialog.setTitle("Updating data please wait.....");
            // Cancelling this dialog only hides it; the task keeps running and onPostExecute still
            // runs when the reply comes.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
}
