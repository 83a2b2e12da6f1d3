/*
 * Shows the final bill for one booking passed in through the intent, lets the user apply an offer
 * coupon, and records the payment as cash or through a Razorpay online checkout. onCreate fills
 * the bill from the booking and the stored user preferences; CouponTask asks the server about the
 * coupon and rewrites the shared discount fields and payableAmount. The cash button or
 * onPaymentSuccess then starts PaymentStatusTask, which posts those fields, shows a share dialog,
 * and starts ReferralRewardTask when the user has a referrer. paymentType, transactionId and
 * payableAmount must be set before PaymentStatusTask runs, because it reads the fields directly.
 */
package com.belrilor.goautoose.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import app.listeners.DashboardRedirectListener;
import app.listeners.PaymentDismissListener;
import app.support.ApiClient;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.Bookings_Adapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Final_Payment extends AppCompatActivity implements PaymentResultListener{
    
    /**
     * Both buttons are looked up inside the dialog that PaymentStatusTask shows, so they stay null
     * until a payment has been confirmed.
     */
    public ImageButton shareCancelButton;
    public Button shareButton;
    
    public EditText couponEdit;
    public TextView bookingIdText,userNameText,userAddressText,vendorNameText,currentDateText,servicePriceText,
            addonServicePriceText,totalPriceText,offerOffPriceText,finalPriceText,cashText,onlineText;
    public LinearLayout offerLayout,fixServiceLayout,addonServiceLayout;
    
    public Button offerVerifyButton;
    
    //Booking Adapter
    public Bookings_Adapter booking;
    
    /**
     * Shared request state: discountOffer and discountPercentage stay empty and discountAmount
     * stays "0" until CouponTask accepts a coupon, and payableAmount starts as the booking total
     * and is the amount both the checkout and the status request use.
     */
    public String userId,bookingId,referrerId="",userName,phone,email,couponCode="",  payableAmount,
            discountAmount="0",discountOffer="",discountPercentage="",paymentType,paymentDate,transactionId;
    
    /**
     * Resolves to the simple name of the payment listener interface and is used only as the log
     * tag in the two payment callbacks.
     */
    public static final String TAG = PaymentResultListener.class.getSimpleName();
    
    /**
     * Builds a long dynamic link and only logs its URI; the link the user actually shares comes
     * from shareLink, which this method calls with a short user tag and the user id.
     */
    public void createReferralLink() {
        Log.e("main", "create link ");
        DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        dynamicLinkBuilder.setLink(Uri.parse("http://bikecare.example"));
        dynamicLinkBuilder.setDomainUriPrefix("links.bikecare.example");
        
        dynamicLinkBuilder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build());
        
        DynamicLink longLink = dynamicLinkBuilder.buildDynamicLink();
        
        longLink.getUri();
        Log.e("main", "  Long refer " + longLink.getUri());
    
        // The tag is the lowercased user name cut to at most five characters; for example "Sam"
        // gives "sam", because Math.min(5, 3) is 3 and substring never runs past the end.
        shareLink(userName.toLowerCase().substring(0, Math.min(5, userName.length())),userId);
 
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final__payment);
    
        couponEdit = findViewById(R.id.payment_offercouponET);
        
        bookingIdText = findViewById(R.id.payment_bookingidTV);
        userNameText = findViewById(R.id.payment_usernameTV);
        userAddressText = findViewById(R.id.payment_useraddressTV);
        vendorNameText = findViewById(R.id.payment_vendornameTV);
        currentDateText = findViewById(R.id.payment_currentdateTV);
        servicePriceText = findViewById(R.id.payment_servicepriceTV);
        addonServicePriceText = findViewById(R.id.payment_addonservicepriceTV);
        totalPriceText = findViewById(R.id.payment_totalpriceTV);
        offerOffPriceText = findViewById(R.id.payment_offeroffpriceTV);
        finalPriceText = findViewById(R.id.payment_finalbookingpriceTV);
        
        cashText = findViewById(R.id.payment_cashTV);
        onlineText = findViewById(R.id.payment_onlineTV);
        
    
        offerVerifyButton = findViewById(R.id.payment_offerverifyBT);
        offerLayout = findViewById(R.id.payment_offerLL);
        fixServiceLayout = findViewById(R.id.payment_fixserviceLL);
        addonServiceLayout = findViewById(R.id.payment_addonserviceLL);
        

        // Today's date in yyyy-MM-dd form is kept as paymentDate and sent later with the payment
        // status, whichever payment type is chosen.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
         paymentDate = df.format(c);
    
      
        
        // The booking must arrive as the Serializable extra "adapter_booking"; every price, name
        // and id on this screen is read from it.
        booking = (Bookings_Adapter)getIntent().getSerializableExtra("adapter_booking");
        
        bookingId =booking.bookingId;
        // User details come from stored preferences, and the referrer id read here later decides
        // whether ReferralRewardTask runs after payment.
        userId= AppUtils.getPreference(this,"User_Id");
        phone= AppUtils.getPreference(this,"Phone");
        userName= AppUtils.getPreference(this,"User_Name");
        referrerId= AppUtils.getPreference(this,"Referrer_ID");
        
        // An empty stored email still leaves email as an empty string, so the checkout prefill
        // always gets a string value.
        if(!AppUtils.getPreference(Final_Payment.this, "Email_Id").equals("")){
            email = AppUtils.getPreference(Final_Payment.this, "Email_Id");
        }else{
            email="";
        }
    
        offerVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the keyboard is best effort; any failure is swallowed so the coupon check
                // still goes ahead.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                }
                couponCode = couponEdit.getText().toString().trim();

                // A blank or whitespace-only entry only shows a toast and never reaches the
                // server.
                if(couponCode.equals("")){
                    Toast.makeText(Final_Payment.this,"Provide coupon code for discount",Toast.LENGTH_LONG).show();
                }else {
                    new CouponTask().execute();
                }
            }
        });
        
     
        
        // Until a coupon is accepted the payable amount is exactly the booking total, so it must
        // be a whole-number string for openCheckout to parse it.
        payableAmount=booking.totalPrice;
        // Total payable amount
        finalPriceText.setText("\u20B9 "+payableAmount);
        
        
        //Booking Id
        bookingIdText.setText(booking.bookingId);
        
        //User Name
        userNameText.setText(userName);
        
        //User Address
        userAddressText.setText(booking.userAddress);
        
        //Vendor Name
        vendorNameText.setText(booking.vendorName);
    
        // The booking date is stored as yyyy-MM-dd and shown as dd-MMM-yyyy, with a three-letter
        // English month name.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
        Date date = null;
        try {
            date = inputFormat.parse(booking.bookingDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateOutput = outputFormat.format(date);
    
        //Booking's date
        currentDateText.setText(dateOutput);
    
    
        //Fixed Service Price
        if(booking.bookingServicePrice!=null && !booking.bookingServicePrice.equals("")) {
            // Each price row is hidden when that price is null or empty; the 50%-or-more coupon
            // path uses the same test on bookingServicePrice to decide whether a fixed service
            // exists.
            fixServiceLayout.setVisibility(View.VISIBLE);
            servicePriceText.setText("\u20B9 "+booking.bookingServicePrice);

        }else{
            fixServiceLayout.setVisibility(View.GONE);
        }
    
    
        //Addon Service Price
        if(booking.addonServicesPrice!=null && !booking.addonServicesPrice.equals("")) {
            addonServiceLayout.setVisibility(View.VISIBLE);
            addonServicePriceText.setText("\u20B9 "+booking.addonServicesPrice);

        }else{
            addonServiceLayout.setVisibility(View.GONE);
        }
        
        //Total Payable Price
        totalPriceText.setText("\u20B9 "+booking.totalPrice);
        
        
        // Preloads the Razorpay checkout while the user reads the bill, before openCheckout is
        // ever called.
        Checkout.preload(getApplicationContext());
    
        cashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cash payments skip the checkout entirely and go straight to the status request,
                // with a fixed text standing in the transaction id slot.
                paymentType = "Cash";
                transactionId="Cash Payment";
                new PaymentStatusTask().execute();
            }
        });
        
        onlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the payment type is set here; transactionId is filled in by
                // onPaymentSuccess once the checkout reports success.
                paymentType = "Online Transaction";
                openCheckout();
            }
        });
        
        
    }
    
    /**
     * Sends the entered coupon to the server and, from the reply, sets discountOffer,
     * discountPercentage, discountAmount and payableAmount and updates the discount and final
     * price rows.
     */
    public class  CouponTask extends AsyncTask{
        
        public ApiClient client = new ApiClient();
        public ProgressDialog progressDialog;
        
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Final_Payment.this);
            progressDialog.setTitle("Verifying Coupon code please wait.....");
            // The progress dialog cannot be dismissed by the user, so the screen stays blocked
            // until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        
        @Override
        public Object doInBackground(Object[] objects) {
            HashMap<String,String> map = new HashMap<>();
            map.put("offer_coupon",couponCode);
           
            // The background thread only posts the coupon code; all price arithmetic happens on
            // the UI thread in onPostExecute.
            return client.sendRequest(ApiClient.BASE_URL + "/get_offercoupons",map);
    
            
        }
        
        @Override
        public void onPostExecute(Object s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
           try {
                // The reply is expected to hold a "tbl_offers" array; each element is handled in
                // turn, so with several elements the last one decides the final state.
                JSONObject jsonObject = new JSONObject((String) s);
                JSONArray jsonArray = jsonObject.getJSONArray("tbl_offers");
                
                for(int j=0; j<jsonArray.length();j++){
                    JSONObject object = jsonArray.getJSONObject(j);
                    
                    // An element carrying "offers" is a message to show instead of a discount: any
                    // earlier discount is cleared back to its defaults and the payable amount
                    // returns to the booking total.
                    if(object.has("offers")){
                        Toast.makeText(Final_Payment.this,object.getString("offers"),Toast.LENGTH_LONG).show();
                        offerLayout.setVisibility(View.GONE);
                        discountAmount="0";
                        discountOffer="";
                        discountPercentage="";
                        payableAmount=booking.totalPrice;
                        finalPriceText.setText("\u20B9 "+payableAmount);
                        
                    }else{
                        
                        // offer_percentage must parse as an integer for the 50% split below, and
                        // an offer_priceupto of "0" means the discount has no upper cap.
                        String offerPercentage = object.getString("offer_percentage");
                        String priceUpto = object.getString("offer_priceupto");
                        offerLayout.setVisibility(View.VISIBLE);
                        
                        // Offer below 50%
                        if(Integer.parseInt(offerPercentage)<50) {
    
                            // no price cap
                            if (priceUpto.equalsIgnoreCase("0")) {
                                // Below 50% with no cap, the percentage is applied to the whole
                                // booking total.
                                float offerPerc,totalAmount,cappedAmount;
                                offerPerc=Float.valueOf(offerPercentage);
                                totalAmount=Float.valueOf(booking.totalPrice);
                                cappedAmount=Float.valueOf(priceUpto);
    
                                discountOffer = couponEdit.getText().toString().trim();
                                discountPercentage="" +offerPercentage;
                                // For example a 10% offer on a total of 500 gives 10 × 500 / 100 =
                                // 50.0, shown as "- ₹ 50.0".
                                discountAmount=String.valueOf(offerPerc * totalAmount / 100);
            
                                offerOffPriceText.setText("- \u20B9 "+discountAmount);
                                if(!discountAmount.equals("0")){
                                    // The payable amount is total minus discount computed in
                                    // float; cutting the string at the dot drops the fraction, so
                                    // 500 − 50.0 gives "450.0" and then "450", and 499 with a 15%
                                    // offer gives about 424.15 and then "424".
                                    String tempPrice =String.valueOf(Float.valueOf(booking.totalPrice)-Float.valueOf(discountAmount));
    
                                    // Dropping the fraction keeps payableAmount a whole-number
                                    // string, which openCheckout needs for Integer.valueOf.
                                    if(tempPrice.contains(".")){
                                       String[] test= tempPrice.split("\\.");
                                        payableAmount=test[0];
                                    }else {
                                        payableAmount =
                                                String.valueOf(Float.valueOf(booking.totalPrice) - Float.valueOf(discountAmount));
                                    }
                                }else{
                                    payableAmount=booking.totalPrice;
                                }
            
                               finalPriceText.setText("\u20B9 "+payableAmount);
            
            
                            } else { // price capped
                                float offerPerc,totalAmount,cappedAmount;
                                offerPerc=Float.valueOf(offerPercentage);
                                totalAmount=Float.valueOf(booking.totalPrice);
                                cappedAmount=Float.valueOf(priceUpto);

                                discountOffer = couponEdit.getText().toString().trim();
                                discountPercentage="" +offerPercentage;
                                
                                // With a cap, the percentage of the total is computed first and
                                // compared with the cap.
                                float price = offerPerc * totalAmount / 100;
                                // The computed discount is kept only when it is below the cap; for
                                // example 20% of 1000 is 200.0, which stays if the cap is 300.
                                if(cappedAmount>price){
                                    discountAmount=String.valueOf(price);
                                    offerOffPriceText.setText("- \u20B9 "+discountAmount);
                                    if(!discountAmount.equals("0")){
                                        String tempPrice =String.valueOf(Float.valueOf(booking.totalPrice)-Float.valueOf(discountAmount));
                                        
                                        if(tempPrice.contains(".")){
                                            String[] test= tempPrice.split("\\.");
                                            payableAmount=test[0];
                                        }else {
                                            payableAmount =
                                                    String.valueOf(Float.valueOf(booking.totalPrice) - Float.valueOf(discountAmount));
                                        }
                                    }else{
                                        payableAmount=booking.totalPrice;
                                    }
                    
                                   finalPriceText.setText("\u20B9 "+payableAmount);
                       
                                }else{
                                    // Otherwise the cap itself is the discount: 20% of 1000 with a
                                    // cap of 150 gives a discount of 150.0 and a payable amount of
                                    // "850".
                                    discountAmount=String.valueOf(cappedAmount);
                                    offerOffPriceText.setText("- \u20B9 "+discountAmount);
                                    if(!discountAmount.equals("0")){
                                        String tempPrice =String.valueOf(Float.valueOf(booking.totalPrice)-Float.valueOf(discountAmount));
    
                                        if(tempPrice.contains(".")){
                                           String[] test=  tempPrice.split("\\.");
                                            payableAmount=test[0];
                                        }else {
                                            payableAmount =
                                                    String.valueOf(Float.valueOf(booking.totalPrice) - Float.valueOf(discountAmount));
                                        }
                                        
                                        
                                        
                                    }else{
                                        payableAmount=booking.totalPrice;
                                    }
                                    
                                    finalPriceText.setText("\u20B9 "+payableAmount);
                                }
    
    
                            }
                        }else{ // Offer of 50% or more
                            
                            // no price cap
                            if (priceUpto.equalsIgnoreCase("0")) {
                                //### Apply on Fixed service only
                                if(booking.bookingServicePrice!=null && !booking.bookingServicePrice.equals("")) {
                                    // At 50% or more with no cap, the percentage is taken from the
                                    // fixed service price only but still subtracted from the whole
                                    // booking total.
                                    float offerPerc, fixedAmount;
                                    offerPerc = Float.valueOf(offerPercentage);
                                    fixedAmount = Float.valueOf(booking.bookingServicePrice);
    
                                    discountOffer = couponEdit.getText().toString().trim();
                                    discountPercentage = "" + offerPercentage;
                                    // For example 50% on a fixed price of 400 gives 200.0, and
                                    // with a booking total of 600 the payable amount becomes
                                    // "400".
                                    discountAmount = String.valueOf(offerPerc * fixedAmount / 100);
            
                                    offerOffPriceText.setText("- \u20B9 " + discountAmount);
                                    if (!discountAmount.equals("0")) {
                                        String tempPrice =String.valueOf(Float.valueOf(booking.totalPrice)-Float.valueOf(discountAmount));
    
                                        if(tempPrice.contains(".")){
                                            String[] test= tempPrice.split("\\.");
                                            payableAmount=test[0];
                                        }else {
                                            payableAmount =
                                                    String.valueOf(Float.valueOf(booking.totalPrice) - Float.valueOf(discountAmount));
                                        }
                                    } else {
                                        payableAmount = booking.totalPrice;
                                    }
            
                                    finalPriceText.setText("\u20B9 " + payableAmount);
                                }else{
                                    // Without a fixed service price no discount amount is
                                    // computed, the offer row shows a notice, and the payable
                                    // amount becomes the add-on services price.
                                    discountOffer = couponEdit.getText().toString().trim();
                                    discountPercentage = "" + offerPercentage;
                                    offerOffPriceText.setText("This offer is valid only on periodic service only.");
                                    payableAmount=booking.addonServicesPrice;
                                    finalPriceText.setText("\u20B9 "+payableAmount);
                                }
                                
                            } else { // price capped
                                // A capped offer of 50% or more is handled exactly like a capped
                                // offer below 50%: the percentage of the whole total, limited by
                                // the cap.
                                float offerPerc,totalAmount,cappedAmount;
                                offerPerc=Float.valueOf(offerPercentage);
                                totalAmount=Float.valueOf(booking.totalPrice);
                                cappedAmount=Float.valueOf(priceUpto);
    
                                discountOffer = couponEdit.getText().toString().trim();
                                discountPercentage="" +offerPercentage;
                                float price = offerPerc * totalAmount / 100;
                                if(cappedAmount>price) {
                                    discountAmount = String.valueOf(price);
                                    offerOffPriceText.setText("- \u20B9 " + discountAmount);
                                    if (!discountAmount.equals("0")) {
                                        String tempPrice =String.valueOf(Float.valueOf(booking.totalPrice)-Float.valueOf(discountAmount));
    
                                        if(tempPrice.contains(".")){
                                            String[] test= tempPrice.split("\\.");
                                            payableAmount=test[0];
                                        }else {
                                            payableAmount =
                                                    String.valueOf(Float.valueOf(booking.totalPrice) - Float.valueOf(discountAmount));
                                        }
                                    } else {
                                        payableAmount = booking.totalPrice;
                                    }
    
                                    finalPriceText.setText("\u20B9 " + payableAmount);
                                }else{
                                    discountAmount=String.valueOf(cappedAmount);
                                    offerOffPriceText.setText("- \u20B9 "+discountAmount);
                                    if(!discountAmount.equals("0")){
                                        String tempPrice =String.valueOf(Float.valueOf(booking.totalPrice)-Float.valueOf(discountAmount));
    
                                        if(tempPrice.contains(".")){
                                            String[] test= tempPrice.split("\\.");
                                            payableAmount=test[0];
                                        }else {
                                            payableAmount =
                                                    String.valueOf(Float.valueOf(booking.totalPrice) - Float.valueOf(discountAmount));
                                        }
                                    }else{
                                        payableAmount=booking.totalPrice;
                                    }
                                    
                                    finalPriceText.setText("\u20B9 "+payableAmount);
                                }
                                
                            }
                        }
                    }
                    
                    
                }
            } catch (JSONException e) {
                // A reply that does not parse as the expected JSON ends here with a generic toast,
                // leaving the discount fields as they were before this reply.
                e.printStackTrace();
                Toast.makeText(Final_Payment.this,"Something went wrong please try after sometime",Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Posts the payment record for this booking, then on a confirmed reply shows a toast,
     * optionally reports the referral, and opens the share dialog.
     */
    public class PaymentStatusTask extends AsyncTask{
        public ApiClient client = new ApiClient();
        public Final_Payment activity = Final_Payment.this;

        @Override
        public Object doInBackground(Object[] objects) {
            HashMap<String,String> map = new HashMap<>();
            map.put("booking_id",bookingId);
            map.put("user_id",userId);
            map.put("vendor_id",booking.getVendorId());
            // The amount sent is payableAmount after any coupon, together with the coupon code and
            // percentage; discountAmount itself is not sent.
            map.put("service_price",payableAmount);
            map.put("payment_type", paymentType);
            map.put("payment_status","1");
            // transactionId holds the fixed cash text or the id passed to onPaymentSuccess,
            // depending on which path started this task.
            map.put("transaction_id",transactionId);
            map.put("discount_offer",discountOffer);
            map.put("discount_percentage",discountPercentage);
            map.put("payment_date",paymentDate);
            map.put("user_phone",phone);
            map.put("vendor_phone",booking.vendorPhone);
           
            return client.sendRequest(ApiClient.BASE_URL + "/payment_status",map);
        }
       
        
        @Override
        public void onPostExecute(Object s) {
            super.onPostExecute(s);
            try {
                // The reply is expected to hold a "payment_status" array whose elements each carry
                // a "data" message shown to the user.
                JSONObject jsonObject = new JSONObject((String) s);
                JSONArray jsonArray = jsonObject.getJSONArray("payment_status");
                
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String result = object.getString("data");
                    Toast.makeText(Final_Payment.this,result,Toast.LENGTH_LONG).show();

                    // The referral reward is reported only when the stored referrer id is
                    // non-empty.
                    if(!referrerId.equals("")){
                        new ReferralRewardTask().execute();
                    }
                    
                    // The dialog is sized to 90% of the screen width in pixels; for a
                    // 1080-pixel-wide screen that is (int)(1080 × 0.90) = 972.
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int width = metrics.widthPixels;
                    final double dialogWidth = width;
                    
                    Dialog dialog = new Dialog(Final_Payment.this);
                    dialog.setContentView(R.layout.share_link);
                    // The dialog cannot be cancelled with back or an outside touch, so the user
                    // must use one of its two buttons.
                    dialog.setCancelable(false);
                    dialog.getWindow().setLayout((int) (dialogWidth * 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                    
                    shareCancelButton = dialog.findViewById(R.id.linkshare_refer_earncancelIB);
                    shareButton = dialog.findViewById(R.id.linkshare_refer_earnshareBT);
                    
                    // Both listeners receive this task instance and the dialog, with the cancel
                    // button wired to DashboardRedirectListener and the share button to
                    // PaymentDismissListener.
                    shareCancelButton.setOnClickListener(new DashboardRedirectListener(this, dialog));
                    shareButton.setOnClickListener(new PaymentDismissListener(this,dialog));
                    
                }
    
    
            } catch (JSONException e) {
                // A reply that does not parse ends with a generic toast and no dialog, so the user
                // stays on the bill screen.
                e.printStackTrace();
                Toast.makeText(Final_Payment.this,"Something went wrong please try after sometime",Toast.LENGTH_LONG).show();
            }
        }
    }
    
    
    /**
     * Reports the referrer, the user and the booking to the server; there is no onPostExecute, so
     * the reply is discarded.
     */
    public class ReferralRewardTask extends AsyncTask{
        public ApiClient client = new ApiClient();

        @Override
        public Object doInBackground(Object[] objects) {
            HashMap<String,String> map = new HashMap<>();
            map.put("referrer_id",referrerId);
            map.put("referre_id",userId);
            map.put("booking_id",bookingId);
            String url=ApiClient.BASE_URL + "/referral_reward";
            return client.sendRequest(url,map);
        }
       
    }


    /**
     * Builds a long dynamic link that carries the user tag and id, asks Firebase Dynamic Links to
     * shorten it, and hands the short link to a share chooser.
     */
    public void shareLink(String user,String userid){
        // The long link puts "user-userid" in the user_name query parameter, this app's package
        // name as apn, and a social title and image for link previews.
        String link ="https://links.bikecare.example/?link=http://bikecare.example?user_name="+user+"-"+userid+"&apn="+getPackageName()+"&st=Get Two Wheeler repair and maintenance service at your location.No need to wait at workshop|NO Hassel for Pickup and Drop.Install app now and get heavy discount on your service.&si=http://bikecare.example/app_icon.png";
        Log.e("mainactivity","sharelink - " +link);
        DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        dynamicLinkBuilder.setLongLink(Uri.parse(link));

        dynamicLinkBuilder.setDomainUriPrefix("https://links.bikecare.example");
        // Passing the activity to addOnCompleteListener scopes the callback to it, so the listener
        // is removed when the activity stops.
        dynamicLinkBuilder.buildShortDynamicLink().addOnCompleteListener(this,new OnCompleteListener<ShortDynamicLink>(){
            
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                
                // Short link created
                if(task.isSuccessful()){
                    // Only the short link is shared as plain text; the preview link is read but
                    // not used.
                    Uri shortLink =task.getResult().getShortLink();
                    Uri flowchartLink = task.getResult().getPreviewLink();
                    Log.e("main ","short link " + shortLink.toString());
                    
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }else{
                    // Error
                    Log.e("main"," error "+task.getException());
                    // A failed shortening is logged with its exception and the user sees only a
                    // generic toast.
                    Toast.makeText(Final_Payment.this,"Something went wrong please try after sometime",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    /***
     * Open the checkout activity
     */
    
    public void openCheckout() {
        // Fills the Razorpay checkout options from payableAmount and the stored email and phone,
        // then opens the checkout on this activity, which receives the result through
        // onPaymentSuccess or onPaymentError.
        Checkout checkout = new Checkout();
      
        final Activity activity = this;
        
        try {
            JSONObject options = new JSONObject();
            options.put("name", "BikeCare");
            options.put("description", "Service charges");
            options.put("currency", "INR");
            // The amount is sent in currency subunits, so a payable amount of "450" becomes 45000;
            // a payableAmount that is not a whole number makes Integer.valueOf throw, which ends
            // in the catch below.
            options.put("amount",((Integer.valueOf(payableAmount))*100));//pass amount in currency subunits
            
            JSONObject preFill = new JSONObject();
            preFill.put("email", email);
            preFill.put("contact", phone);
            
            options.put("prefill", preFill);
            
            checkout.open(activity, options);
            
        } catch(Exception e) {
            // Any failure while building the options or opening the checkout is shown as a toast
            // with the exception message, and no payment status is posted.
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }
    
    @Override
    public void onPaymentError(int i, String response) {
        // A failed or cancelled payment only shows a toast; no status request is sent and the user
        // can choose a payment option again.
        try {
            Toast.makeText(this, "Transaction Failed", Toast.LENGTH_SHORT).show();
            
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }
    
    @Override
    public void onPaymentSuccess(String s) {
        try {
            Toast.makeText(this, "Transaction Successful", Toast.LENGTH_SHORT).show();
            // The string from the checkout becomes transactionId before PaymentStatusTask reads
            // it, with paymentType already set to the online value by the button click.
            transactionId=s;
            new PaymentStatusTask().execute();
            
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }
}
