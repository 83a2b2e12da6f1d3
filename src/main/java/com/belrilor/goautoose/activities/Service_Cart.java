/*
 * Shows a booking summary for a vehicle service and sends the booking to the server. `onCreate`
 * fills the shared public fields from one of two sources. If the login status is "U" and a user id
 * is stored, it restores a booking that checkout saved before login; otherwise it reads the
 * launching intent's vendor object and extras. It then shows or hides views depending on which of
 * the category and add-ons are present, and sets `userRequirement`. Checkout either saves
 * everything and sends a logged-out user to `Banner_Start`, or works out `totalPrice` and runs
 * `SendBookingTask`, which posts the fields and reacts to the JSON reply.
 */
package com.belrilor.goautoose.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;

import common.text.TextBuilders;
import app.util.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import app.listeners.LogoutClickListener;
import app.support.ApiClient;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.VendorList_Adapter;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The booking state lives in public fields, so that the inner `SendBookingTask` and the click
 * listeners read the values `onCreate` and checkout left there.
 */
public class Service_Cart extends AppCompatActivity {

    public TextView partnerNameView,serviceModeView,bookingDateView,timeSlotView,addonDisclaimerView;
    public TextView addonServicesView,addonServiceTextView,priceView,addressView,categoryView,standardServiceTextView;
    public CardView vendorServiceCard;
    public Button checkoutButton;
    /**
     * Set only on the intent path in `onCreate`, yet the logged-out checkout branch reads its
     * `vendorName`, `vendorId` and other fields.
     */
    public VendorList_Adapter vendor;
    public String vendorName,vendorCompanyName,vendorAddress,vendorProfilePic,bookingDate,loginStatus,bookingTimeSlot,serviceAt;
    public String addressType,userLatitude,userLongitude,serviceOf,vehicleDetail,serviceCategory,bookingServicePrice,vendorId;
    public String vehicleNumber,userId,userName,bookingService,userEmail,vendorPhone,userPhone,vendorFirebaseToken,addonServicesPrice,addonServices;
    /**
     * `userFirebaseTokenValue` starts empty and is filled by the asynchronous token callback, so a
     * booking sent before that callback runs carries an empty token. `pickupOtp` and `dropOtp` are
     * replaced in every `onCreate` with fresh four-digit codes.
     */
    public String userFirebaseTokenValue="",currentDate,userAddress,userProfilePic,allAddonServicesPrices,userRequirement,totalPrice,pickupOtp="",dropOtp="";
    public AlertDialog.Builder dialogBuilder;
    public View regularCardView,addonCardView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_cart);
        partnerNameView = findViewById(R.id.cart_partnernameTV);
        standardServiceTextView =  findViewById(R.id.cart_standardservicetextTV);
        addonServiceTextView =  findViewById(R.id.cart_addonservicetextTV);
        vendorServiceCard = findViewById(R.id.cart_vendor_serviceCV);
        categoryView = findViewById(R.id.cart_getservice_categoryTV);
        priceView = findViewById(R.id.cart_getservice_priceTV);
        TextView descriptionView = findViewById(R.id.cart_getservice_descriptionTV);
        checkoutButton = findViewById(R.id.cart_checkoutBT);
        addonServicesView = findViewById(R.id.cart_addonservicesTV);
        addressView = findViewById(R.id.cart_addressTV);
        serviceModeView = findViewById(R.id.cart_servicemodeTV);
        bookingDateView = findViewById(R.id.cart_bookingdateTV);
        timeSlotView = findViewById(R.id.cart_bookingtimeslotTV);
        addonDisclaimerView = findViewById(R.id.cart_addondisclaimerTV);
        regularCardView = findViewById(R.id.card_regularVW);
        addonCardView = findViewById(R.id.card_addonVW);

        // Capacity 4 matches the fixed four draws below, so each code is always exactly four
        // characters long.
        StringBuilder pickupOtpDigits = new StringBuilder(4);
        StringBuilder dropOtpDigits = new StringBuilder(4);

        String alphabet =
                "0123456789";

        int alphabetLength = alphabet.length();

        SecureRandom random = new SecureRandom();

        // Each pass draws one digit for the pickup code and a separate digit for the drop code, so
        // the two codes are independent. They stay strings, so leading zeros survive (a code can
        // be "0427").
        for (int i = 0; i < 4; i++) {

            pickupOtpDigits.append(alphabet
                    .charAt(random.nextInt(alphabetLength)));
            dropOtpDigits.append(alphabet
                    .charAt(random.nextInt(alphabetLength)));

        }

        pickupOtp = pickupOtpDigits.toString();
        dropOtp = dropOtpDigits.toString();

        // A value of "U" is written by the logged-out checkout branch below and marks a booking
        // waiting to be restored after login.
        loginStatus = AppUtils.getPreference(Service_Cart.this, "Pref_LoginStatus");
        String timeStamp;
        Date date = Calendar.getInstance().getTime();

        // The booking is stamped with today's device date in month-day-year form and sent as
        // `current_date`.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy",Locale.ENGLISH);
        timeStamp = dateFormat.format(date);
        currentDate = timeStamp;
        // Restore path. Both conditions must hold: the status "U" set by checkout, and a non-empty
        // User_Id written once the user has logged in. Every key read here must match, character
        // for character, the key checkout writes, including spellings like "Pref_VechicleDetail"
        // and "Pref_VenodorFirebaseToken".
        if(loginStatus.equalsIgnoreCase("U") && !AppUtils.getPreference(Service_Cart.this,"User_Id").equals(""))
        {
          vendorName = AppUtils.getPreference(Service_Cart.this,"Pref_VendorName");
          bookingDate = AppUtils.getPreference(Service_Cart.this,"Pref_BookingDate");
          bookingTimeSlot = AppUtils.getPreference(Service_Cart.this,"Pref_BookingTimeSlot");
          serviceAt = AppUtils.getPreference(Service_Cart.this,"Pref_ServiceAt");
          userAddress = AppUtils.getPreference(Service_Cart.this,"Pref_UserAddress");
          addressType = AppUtils.getPreference(Service_Cart.this,"Pref_AddressType");
          userLatitude = AppUtils.getPreference(Service_Cart.this, "Pref_UserLatitude");
          userLongitude = AppUtils.getPreference(Service_Cart.this,"Pref_UserLongitude");
          serviceOf = AppUtils.getPreference(Service_Cart.this,"Pref_ServiceOF");
          vehicleDetail = AppUtils.getPreference(Service_Cart.this,"Pref_VechicleDetail");
          vehicleNumber = AppUtils.getPreference(Service_Cart.this,"Pref_VechicleNumber");
          serviceCategory = AppUtils.getPreference(Service_Cart.this, "Pref_ServiceCategory");
          bookingServicePrice = AppUtils.getPreference(Service_Cart.this,"Pref_BookingServicePrice");
          bookingService = AppUtils.getPreference(Service_Cart.this,"Pref_BookingService");
          vendorId = AppUtils.getPreference(Service_Cart.this, "Pref_VendorId");
          vendorFirebaseToken = AppUtils.getPreference(Service_Cart.this,"Pref_VenodorFirebaseToken");
          vendorCompanyName = AppUtils.getPreference(Service_Cart.this,"Pref_VendorCompanyName");
          vendorAddress = AppUtils.getPreference(Service_Cart.this,"Pref_VendorAddress");
          vendorProfilePic = AppUtils.getPreference(Service_Cart.this,"Pref_VendorProfilePic");
          vendorPhone = AppUtils.getPreference(Service_Cart.this,"Pref_VendorPhone");
          addonServices = AppUtils.getPreference(Service_Cart.this,"Pref_AddonServices");
          allAddonServicesPrices = AppUtils.getPreference(Service_Cart.this,"Pref_AllAddonServicesPrices");
          addonServicesPrice = AppUtils.getPreference(Service_Cart.this,"");

        }
        else {
            // Fresh booking path. The vendor arrives as a serialized `VendorList_Adapter` under
            // "booking_data", and the rest of the booking arrives as string extras from the
            // previous screen.
            Intent intent = getIntent();
            vendor = (VendorList_Adapter) intent.getSerializableExtra("booking_data");
            vendorName = vendor.vendorName;
            vendorId = vendor.vendorId;
            vendorAddress = vendor.address;
            vendorCompanyName = vendor.companyName;
            vendorFirebaseToken = vendor.firebaseToken;
            vendorPhone = vendor.phone;
            vendorProfilePic = vendor.profilePic;
            bookingDate = intent.getStringExtra("date");
            bookingTimeSlot = intent.getStringExtra("time_slot");
            serviceAt = intent.getStringExtra("service_at");
            userAddress = intent.getStringExtra("booking_address");
            addressType = intent.getStringExtra("booking_addresstype");
            userLatitude = intent.getStringExtra("booking_addresslatitude");
            userLongitude = intent.getStringExtra("booking_addresslongitude");
            serviceOf = intent.getStringExtra("vechicle");
            String serviceName = intent.getStringExtra("service_name");
            String vehicleCompany = intent.getStringExtra("vehicle_companyname");
            vehicleDetail = intent.getStringExtra("vehicle_fulldetails");
            vehicleNumber = intent.getStringExtra("vehicle_number");
            serviceCategory = intent.getStringExtra("booking_servicecategory");
            bookingServicePrice = intent.getStringExtra("booking_serviceprice");
            bookingService = intent.getStringExtra("booking_servicedescription");
            // The "total" extra becomes `addonServicesPrice`, the add-on amount that checkout adds
            // to the regular service price.
            addonServicesPrice = intent.getStringExtra("total");
            addonServices = intent.getStringExtra("all_addonservices");
            allAddonServicesPrices = intent.getStringExtra("all_addonservices_prices");
        }

         // The user's identity comes from preferences on both paths. An empty User_Id here is what
         // routes checkout to the login branch.
         userId = AppUtils.getPreference(Service_Cart.this,"User_Id");
         userName = AppUtils.getPreference(Service_Cart.this,"User_Name");
         userPhone = AppUtils.getPreference(Service_Cart.this,"Phone");
         userEmail = AppUtils.getPreference(Service_Cart.this,"Email_Id");
         userProfilePic = AppUtils.getPreference(Service_Cart.this,"Profile_Pic");
         // The token request completes later on the main thread. If it fails, the callback returns
         // early and the token stays empty for the booking.
         FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                userFirebaseTokenValue = task.getResult().getToken();

            }
        });
        // `bookingDate` is expected in year-month-day form. It is parsed with `dateFormat1` and
        // shown with the month abbreviation via `dateFormat2`.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date date1 = null;

        // A parse failure is only printed, which leaves `date1` null when it is formatted below.
        try {
            date1 = dateFormat1.parse(bookingDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String formattedDate = dateFormat2.format(date1);

        // Each summary row is a localized label, " : ", then the value, built with `TextBuilders`
        // and placed into its `TextView`.
        TextBuilders.appendAndSetText(new StringBuilder().append(getResources().getString(R.string.partner_name)).append(" : "), vendorName, partnerNameView);
        addressView.setText(userAddress);
        TextBuilders.appendAndSetText(new StringBuilder().append(getResources().getString(R.string.service_mode)).append(" : "), serviceAt, serviceModeView);
        bookingDateView.setText(getResources().getString(R.string.booking_date) + " : " +formattedDate);
        TextBuilders.appendAndSetText(new StringBuilder().append(getResources().getString(R.string.time_slot)).append(" : "), bookingTimeSlot, timeSlotView);

        // Four cases, chosen by whether `serviceCategory` and `addonServices` are empty.
        // `userRequirement` becomes "Yes" exactly when add-ons are present; checkout uses it to
        // decide whether to ask for confirmation.
        if(!serviceCategory.equals("") && !addonServices.equals("")) {
            categoryView.setText(serviceCategory);

            // The regular service price is shown after a rupee sign prefix.
            TextBuilders.appendAndSetText(TextBuilders.startWith("₹ "), bookingServicePrice, priceView);

            // Add-ons are stored comma-separated and listed one per line. For example,
            // "Wash,Polish" shows as "Wash\nPolish\n".
            String[] addons = addonServices.split(",");
            for(String addon :addons)
            {
                addonServicesView.append(addon);
                addonServicesView.append("\n");
            }

            userRequirement = "Yes";
        }
        else if(serviceCategory.equals("") && !addonServices.equals(""))
        {
            // Only add-ons were chosen, so the regular service label, price, category and card are
            // hidden.
            standardServiceTextView.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);
            categoryView.setVisibility(View.GONE);
            regularCardView.setVisibility(View.GONE);
            String[] addons = addonServices.split(",");
            for(String addon :addons)
            {
                addonServicesView.append(addon);
                addonServicesView.append("\n");
            }
            userRequirement = "Yes";
        }
        else if(!serviceCategory.equals("") && addonServices.equals("")){
            // Only a regular service was chosen, so every add-on view, including the disclaimer,
            // is hidden.
            categoryView.setText(serviceCategory);

            TextBuilders.appendAndSetText(TextBuilders.startWith("₹ "), bookingServicePrice, priceView);

            addonServiceTextView.setVisibility(View.GONE);
            addonServicesView.setVisibility(View.GONE);
            addonCardView.setVisibility(View.GONE);
            regularCardView.setVisibility(View.GONE);
            addonDisclaimerView.setVisibility(View.GONE);
            userRequirement = "No";
        }
        else {
            // Neither was chosen, so the whole vendor service card is hidden. Checkout will then
            // stop with a "select services" toast.
            userRequirement = "No";
            vendorServiceCard.setVisibility(View.GONE);
        }

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No logged-in user. Every booking value is written to preferences and the status
                // is set to "U", so that the next `onCreate` after login takes the restore path.
                // `finishAffinity` then closes this task's activities before login starts in
                // `Banner_Start`.
                if(userId.equals("")) {
                    AppUtils.setPreference(Service_Cart.this, "Pref_LoginStatus", "U");
                    AppUtils.setPreference(Service_Cart.this, "Pref_VendorId", vendor.vendorId);
                    AppUtils.setPreference(Service_Cart.this, "Pref_VenodorFirebaseToken", vendor.firebaseToken);
                    AppUtils.setPreference(Service_Cart.this, "Pref_UserAddress", userAddress);
                    AppUtils.setPreference(Service_Cart.this, "Pref_UserLatitude", userLatitude);
                    AppUtils.setPreference(Service_Cart.this, "Pref_UserLongitude", userLongitude);
                    AppUtils.setPreference(Service_Cart.this, "Pref_AddressType", addressType);
                    AppUtils.setPreference(Service_Cart.this, "Pref_ServiceCategory", serviceCategory);
                    AppUtils.setPreference(Service_Cart.this, "Pref_BookingService", bookingService);
                    AppUtils.setPreference(Service_Cart.this, "Pref_BookingServicePrice", bookingServicePrice);
                    AppUtils.setPreference(Service_Cart.this, "Pref_AddonServices", addonServices);
                    AppUtils.setPreference(Service_Cart.this, "Pref_AllAddonServicesPrices", allAddonServicesPrices);
                    AppUtils.setPreference(Service_Cart.this, "", addonServicesPrice);
                    AppUtils.setPreference(Service_Cart.this, "Pref_BookingDate", bookingDate);
                    AppUtils.setPreference(Service_Cart.this, "Pref_BookingTimeSlot", bookingTimeSlot);
                    AppUtils.setPreference(Service_Cart.this, "Pref_VechicleNumber", vehicleNumber);
                    AppUtils.setPreference(Service_Cart.this, "Pref_VendorName", vendor.vendorName);
                    AppUtils.setPreference(Service_Cart.this, "Pref_VendorCompanyName", vendor.companyName);
                    AppUtils.setPreference(Service_Cart.this, "Pref_VendorAddress", vendor.address);
                    AppUtils.setPreference(Service_Cart.this, "Pref_VendorProfilePic", vendor.profilePic);
                    AppUtils.setPreference(Service_Cart.this, "Pref_ServiceOF", serviceOf);
                    AppUtils.setPreference(Service_Cart.this, "Pref_VechicleDetail", vehicleDetail);
                    AppUtils.setPreference(Service_Cart.this, "Pref_VendorPhone", vendor.phone);
                    AppUtils.setPreference(Service_Cart.this, "Pref_ServiceAt", serviceAt);

                    // The toast explains why the user is leaving the cart instead of booking.
                    Toast.makeText(Service_Cart.this, "To book a service first you have to login", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Service_Cart.this, Banner_Start.class);
                    startActivity(intent);
                    finishAffinity();

                }
                else  {

                    // Works out `totalPrice` as a string. If the add-on amount is "0", the total
                    // is the regular price passed through `parseInt`, which drops leading zeros
                    // ("0450" becomes "450"), and the add-on amount is cleared.
                    if (addonServicesPrice.equals("0")) {
                        if (bookingServicePrice.equals("")) {
                            totalPrice = "";
                        } else {
                            totalPrice = String.valueOf(Integer.parseInt(bookingServicePrice));
                        }
                        addonServicesPrice = "";
                    } else if (bookingServicePrice.equals("")) {
                        if (addonServicesPrice.equals("")) {
                            totalPrice = String.valueOf(0);
                        } else {
                            totalPrice = String.valueOf(Integer.parseInt(addonServicesPrice));
                        }
                        bookingServicePrice = "";
                        bookingService = "";
                    } else if (!addonServicesPrice.equals("") && !bookingService.equals("")) {
                        int addonServPrice = Integer.parseInt(addonServicesPrice);
                        totalPrice = String.valueOf(addonServPrice + Integer.parseInt(bookingServicePrice));
                    }

                    // A missing regular service is turned into empty strings, so the `equals`
                    // checks below do not see null.
                    if (bookingService==null) {
                        bookingService = "";
                        bookingServicePrice="";
                    }

                    // Fallback when no branch set a total. It relies on `bookingServicePrice`
                    // holding an integer string, since `parseInt` throws `NumberFormatException`
                    // on anything else.
                    if(totalPrice==null) {
                        totalPrice = String.valueOf(Integer.parseInt(bookingServicePrice));
                    }

                    // A booking needs at least a regular service or an add-on. Otherwise only a
                    // toast appears and nothing is sent.
                    if(bookingService.equals("") && addonServices.equals(""))
                    {
                        Toast.makeText(Service_Cart.this,"Please select services for your booking",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        dialogBuilder = new AlertDialog.Builder(Service_Cart.this);
                        String message;
                        // With no regular service, the prompt also asks whether the user really
                        // wants to skip it. Both versions warn that add-on prices are settled
                        // after inspection.
                        if(bookingService.equals(""))
                        {
                             message = "Do you not want to add Regular Service ?" +
                                    "\nAddon service prices to be updated upon vehicle inspection.";
                        }
                        else {
                             message = "Addon service prices to be updated upon vehicle inspection.";
                        }
                        // Add-on bookings need explicit confirmation. The dialog cannot be
                        // cancelled, "Yes" starts the upload and "No" only dismisses it.
                        if (userRequirement.equalsIgnoreCase("Yes")) {
                            userRequirement = "Yes";
                            dialogBuilder.setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            SendBookingTask sendBookingTask = new SendBookingTask();
                                            // An empty `String` array is passed so that
                                            // `doInBackground` can cast its arguments to
                                            // `String[]`.
                                            sendBookingTask.execute(new String[0]);
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            //Creating dialog box
                            AlertDialog mAlertDialog = dialogBuilder.create();
                            //Setting the title manually
                            mAlertDialog.setTitle("Service Booking");
                            mAlertDialog.show();
                        } else {
                            // Bookings without add-ons skip the dialog and upload at once.
                            userRequirement = "No";
                            SendBookingTask sendBookingTask = new SendBookingTask();
                            sendBookingTask.execute(new String[0]);
                        }
                    }
                }
            }



        });

    }
    /**
     * A raw `AsyncTask`. It is an inner class, so `doInBackground` reads the activity's fields as
     * they stand when it runs, including any token that arrived after checkout.
     */
    public class SendBookingTask extends AsyncTask
    {
        public ProgressDialog progressDialog;
        public ApiClient api = new ApiClient();
        /**
         * Holds the enclosing activity alongside the shared fields the task reads.
         */
        public Service_Cart activity = Service_Cart.this;

        @Override
        public Object doInBackground(Object[] objects)
        {
            String[] params = (String[]) objects;

            // Keys are the request field names. Every value comes from the fields set in
            // `onCreate` and checkout, so a null field is sent as a null value.
            HashMap<String,String> hashMap = new HashMap<String,String>();
            hashMap.put("vendor_id",vendorId);
            hashMap.put("vendor_firebasetoken",vendorFirebaseToken);
            hashMap.put("user_name",userName);
            hashMap.put("user_id",userId);
            // The token value read at this moment. It is empty if the Firebase callback failed or
            // has not run yet.
            hashMap.put("user_firebasetoken",userFirebaseTokenValue);
            hashMap.put("user_profilepic",userProfilePic);
            hashMap.put("user_address",userAddress);
            hashMap.put("useraddress_latitude",userLatitude);
            hashMap.put("useraddress_longitude",userLongitude);
            hashMap.put("user_email",userEmail);
            hashMap.put("user_phone",userPhone);
            hashMap.put("useraddress_type",addressType);
            hashMap.put("booking_service",bookingService);
            hashMap.put("bookingservice_price",bookingServicePrice);
            hashMap.put("addon_services",addonServices);
            hashMap.put("all_addonservices_prices",allAddonServicesPrices);
            hashMap.put("addonservices_price", addonServicesPrice);
            hashMap.put("total_price",totalPrice);
            hashMap.put("user_requirement",userRequirement);
            hashMap.put("booking_date",bookingDate);
            hashMap.put("booking_timeslot",bookingTimeSlot);
            hashMap.put("vehicle_number",vehicleNumber);
            hashMap.put("vendor_name",vendorName);
            hashMap.put("vendor_companyname",vendorCompanyName);
            hashMap.put("vendor_address",vendorAddress);
            hashMap.put("vendor_profilepic",vendorProfilePic);
            // Every new booking is sent with the fixed status "Pending".
            hashMap.put("booking_status","Pending");
            hashMap.put("current_date",currentDate);
            hashMap.put("service_of",serviceOf);
            hashMap.put("vehicle_detail",vehicleDetail);
            hashMap.put("vendor_phone",vendorPhone);
            hashMap.put("service_at",serviceAt);
            // The two generated codes travel with the booking. They are created once per
            // `onCreate`, so rebooking from the same screen reuses them.
            hashMap.put("pickup_otp",pickupOtp);
            hashMap.put("drop_otp",dropOtp);

            // The `sendRequest` result becomes the argument of `onPostExecute`, which treats it as
            // a JSON string.
            return api.sendRequest(ApiClient.BASE_URL + "/service_booking",hashMap);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opens on the main thread before the upload. It is cancellable,
            // but cancelling does not stop the task.
            progressDialog= new ProgressDialog(Service_Cart.this);
            progressDialog.setTitle("Sending booking request please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Object object) {
            // The result is cast to `String`, so `sendRequest` must return text for this cast to
            // succeed.
            String response = (String) object;
            super.onPostExecute(response);

            // The progress dialog is dismissed before parsing, so it closes whether the reply
            // succeeds or fails.
            progressDialog.dismiss();
            try {

                // The reply must be an object holding a "booking_table" array. Each entry's
                // "booking_details" is compared with the exact success text, and each entry
                // produces its own dialog or toast.
                JSONObject jObject = new JSONObject(response);
                JSONArray jArray = jObject.getJSONArray("booking_table");


                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    if(jsonObject.getString("booking_details").equals("Request sent to the vendor")) {

                        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                        int width = displaymetrics.widthPixels;
                        // The thank-you dialog takes 90% of the screen width; on a 1080-pixel-wide
                        // screen that is 972 pixels, with height wrapping its content.
                        double dialogWidth = (0.9) * width;

                        //Creating dialog box
                        final Dialog dialog = new Dialog(Service_Cart.this);
                        dialog.setContentView(R.layout.thanks_layout);
                        // The dialog cannot be cancelled, so the confirmation button is the only
                        // way out of it.
                        dialog.setCancelable(false);
                        // Layout sizes are applied to the window after `setContentView`, with the
                        // width cast down to whole pixels.
                        dialog.getWindow().setLayout((int) dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                        dialog.show();
                        Button submit = dialog.findViewById(R.id.booking_confirmationBT);
                        // Inside `onPostExecute`, `this` is the `SendBookingTask`, so that task is
                        // what the confirmation button's `LogoutClickListener` receives.
                        submit.setOnClickListener(new LogoutClickListener(this));
                    }
                    else {
                        // Any entry whose details differ from the success text counts as a failed
                        // request.
                        Toast.makeText(Service_Cart.this,"Unable to send request please try later",Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                // A malformed reply, or one without "booking_table", shows the same failure toast
                // as a rejected request.
                e.printStackTrace();
                Toast.makeText(Service_Cart.this,"Unable to send request please try later",Toast.LENGTH_LONG).show();
            }
        }
    }

}
