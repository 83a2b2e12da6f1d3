/*
 * Shows one car-wash subscription, lets the user pick lazer plans and apply referral discounts,
 * and records the payment. onCreate reads the subscription and referral counts from the launching
 * intent and fills the detail views. It then requests the lazer plans through
 * SubscriptionDetailsCallback and builds the referral spinner, whose handler keeps payableAmount
 * and selectedReferralCount in step with the months field. The pay button turns the selected plans
 * into subscriptionIds. It then either calls savePayment directly for a zero amount or opens
 * Razorpay Checkout, whose onPaymentSuccess callback calls savePayment with the returned payment
 * id. These steps share state only through the activity's public fields, so payableAmount,
 * subscriptionIds and selectedReferralCount must already be set when the gateway result arrives.
 */
package com.belrilor.goautoose.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.listeners.SubscriptionCheckListener;
import app.listeners.SubscriptionDetailsCallback;
import app.model.LazerPlan;
import app.model.StatusResponse;
import app.support.ApiService;
import app.support.ItemClickListener;
import app.support.RetrofitClient;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.Subscription_DataSetResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class CarWashy_SubscriptionDetails extends AppCompatActivity implements PaymentResultListener {
    /**
     * The log tag is the simple name of PaymentResultListener, so both payment callbacks log under
     * "PaymentResultListener" rather than under this activity's name.
     */
    public static final String TAG = PaymentResultListener.class.getSimpleName();
    public LinearLayout offerPriceLayout, payableLayout;
    public LinearLayout bottomLayout;
    public Button paymentButton;
    public Subscription_DataSetResponse subscriptiondetails;
    public Spinner offerCountSP;
    public TextView subscriptionIdTV, statusTV, vehicleTypeTV, vehicleNumberTV, vehicleModelTV, startDateTV, endDateTV, amountTV, periodTV, paymentStatusTV, payableAmountTV, offerPriceTV, cleaningTV;
    public String phone, email;
    /**
     * currentDate is today as yyyy-MM-dd and is sent as the payment date; currentMonthDate is
     * yyyy-MM; nextMonthDate is the first day of next month as yyyy-MM-dd. All three are computed
     * once in onCreate.
     */
    public String currentDate, nextMonthDate, currentMonthDate;
    public String paymentCount, activeReferralCount;
    /**
     * Payment state shared by the spinner handler, the pay button and the Razorpay callbacks;
     * payableAmount and selectedReferralCount hold whole-number strings because
     * startRazorpayPayment parses them and savePayment sends them as given.
     */
    public String selectedReferralCount, monthlyAmount, subscriptionIds, payableAmount, transactionId;
    /**
     * Number of months being paid for; it starts at 0 and every price here is monthlyAmount times
     * this value, so while it is 0 the full price is 0 and choosing a referral count is refused.
     */
    public int months;
    public ArrayList<String> referralOption = new ArrayList<>();
    public ProgressBar progressBar;
    public RecyclerView lazerRecycler;
    /**
     * addOnServices is the list the plan rows are drawn from; selectedServices is what the pay
     * button bills, and the pay button refuses to continue while it is empty.
     */
    public ArrayList<LazerPlan> addOnServices;
    public AddOnServiceAdapter addOnAdapter;
    public ArrayList<LazerPlan> selectedServices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_washy_subscription_details);
        // The caller must pass a Subscription_DataSetResponse under this key, as
        // CarWashy_SubscriptionList does; every field read below dereferences it.
        subscriptiondetails = (Subscription_DataSetResponse) getIntent().getSerializableExtra("subscription_details");
        AppUtils.getPreference(CarWashy_SubscriptionDetails.this, "User_Id");
        phone = AppUtils.getPreference(CarWashy_SubscriptionDetails.this, "Phone");
        // Email is left as an empty string when the stored preference is empty, so the Razorpay
        // prefill always gets a string.
        if (!AppUtils.getPreference(CarWashy_SubscriptionDetails.this, "Email_Id").equals("")) {
            email = AppUtils.getPreference(CarWashy_SubscriptionDetails.this, "Email_Id");
        } else {
            email = "";
        }
        // Both counts arrive as strings from the list screen; activeReferralCount must parse as an
        // integer because it sizes the referral options below.
        paymentCount = getIntent().getStringExtra("payment_count");
        activeReferralCount = getIntent().getStringExtra("active_referralcount");
        getIntent().getStringExtra("referral_usedcount");
        subscriptionIdTV = findViewById(R.id.subcription_subsidTV);
        statusTV = findViewById(R.id.subcription_substatusTV);
        vehicleTypeTV = findViewById(R.id.subcription_vehicletypeTV);
        vehicleNumberTV = findViewById(R.id.subcription_vehiclenumberTV);
        vehicleModelTV = findViewById(R.id.subcription_vehiclemodelTV);
        startDateTV = findViewById(R.id.subcription_subsstartdateTV);
        endDateTV = findViewById(R.id.subcription_subsenddateTV);
        amountTV = findViewById(R.id.subcription_subsamountTV);
        periodTV = findViewById(R.id.subcription_subsperiodTV);
        paymentStatusTV = findViewById(R.id.subcription_paymentstatusTV);
        payableAmountTV = findViewById(R.id.subcription_payableamountTV);
        offerPriceTV = findViewById(R.id.subcription_offer_offpriceTV);
        offerCountSP = findViewById(R.id.subscription_offercountSP);
        cleaningTV = findViewById(R.id.subcription_cleaningdetailsTV);
        paymentButton = findViewById(R.id.subcription_paymentBT);
        bottomLayout = findViewById(R.id.subscription_bottomLayout);
        payableLayout = findViewById(R.id.subcription_payableLL);
        offerPriceLayout = findViewById(R.id.subcription_offer_offpriceLL);
        progressBar = findViewById(R.id.subscriptionlist_detailsPB);
        lazerRecycler = findViewById(R.id.subscription_lazerRV);


        Date date = Calendar.getInstance().getTime();

        // Locale.ENGLISH keeps the digits and month names fixed whatever the device locale, since
        // these strings are sent onward.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        currentDate = sdf.format(date);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
        currentMonthDate = sdf2.format(date);
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls the year over when adding a month in December; only year and month are
        // kept and "-01" is appended, giving the first day of next month.
        calendar.add(Calendar.MONTH, 1);
        nextMonthDate = sdf2.format(calendar.getTime()) + "-01";


        String subsid = String.valueOf(subscriptiondetails.subscriptionId);

        HashMap<String, String> param = new HashMap<>();
        param.put("subscription_id", subsid);

        progressBar.setVisibility(View.VISIBLE);
        // Fetches the lazer plans for this subscription; the progress bar is shown before the
        // request and the response is handled by SubscriptionDetailsCallback, which receives this
        // activity.
        RetrofitClient.getClient().create(ApiService.class).getSubscriptionDataLazer(param)
                .enqueue(new SubscriptionDetailsCallback(CarWashy_SubscriptionDetails.this));


        paymentCount.equals("0");
        // none used until the referral spinner (shown only with active referrals) picks some
        selectedReferralCount = "0";

        // Position 0 is the prompt and position i holds the string of i, so activeReferralCount 3
        // gives prompt, 1, 2, 3 and 0 gives only the prompt; the spinner handler relies on
        // position 0 meaning no referrals.
        referralOption.add(0, "Select number of referrals you want to use");
        for (int i = 1; i < Integer.parseInt(activeReferralCount) + 1; i++) {
            referralOption.add(i, String.valueOf(i));
        }


        // The cleaning details link is shown only when the status is Active, case ignored.
        if (!subscriptiondetails.subscriptionStatus.equalsIgnoreCase("Active")) {
            cleaningTV.setVisibility(View.GONE);
        }

        subscriptionIdTV.setText(String.valueOf(subscriptiondetails.subscriptionId));
        statusTV.setText(subscriptiondetails.subscriptionStatus);
        vehicleTypeTV.setText(subscriptiondetails.vehicleType);
        vehicleNumberTV.setText(subscriptiondetails.vehicleNumber);
        vehicleModelTV.setText(subscriptiondetails.vehicleModel);
        amountTV.setText(getResources().getString(R.string.rupee_symbol) + " " + subscriptiondetails.subscriptionAmount + "/Month");
        periodTV.setText(subscriptiondetails.subscriptionPeriod + " Days");
        paymentStatusTV.setText(subscriptiondetails.paymentStatus);

        String s1 = subscriptiondetails.subscriptionStartDate, s2 = subscriptiondetails.subscriptionEndDate;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Dates arrive as yyyy-MM-dd and are displayed as dd-MMM-yyyy with an English month
        // abbreviation.
        SimpleDateFormat fmtOut = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date d1 = null, d2 = null;
        try {
            d1 = fmt.parse(s1);
            d2 = fmt.parse(s2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date1 = fmtOut.format(d1);
        String date2 = fmtOut.format(d2);

        startDateTV.setText(date1);
        endDateTV.setText(date2);

        subsid = String.valueOf(subscriptiondetails.subscriptionId);
        String id = String.valueOf(subscriptiondetails.customerId);
        String referById = String.valueOf(subscriptiondetails.referById);
        // Kept as a string and parsed with Integer.parseInt in each calculation, so the amount
        // must be a whole number.
        monthlyAmount = String.valueOf(subscriptiondetails.subscriptionAmount);


        cleaningTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CarWashy_SubscriptionDetails.this, Cleaning_Details.class);
                // Cleaning_Details receives the current month, its first day and the first day of
                // next month, which bound the current month.
                i.putExtra("current_monthdate", currentMonthDate);
                i.putExtra("current_date", currentMonthDate + "-01");
                i.putExtra("next_monthdate", nextMonthDate);
                startActivity(i);
            }
        });

        ArrayAdapter<String> offerAdapter = new ArrayAdapter<String>(CarWashy_SubscriptionDetails.this, android.R.layout.simple_list_item_checked, referralOption);
        offerCountSP.setAdapter(offerAdapter);
        offerCountSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position and label are read back from the spinner itself; the label is the
                // referral count except at position 0, where it is the prompt and is replaced by
                // "0".
                position = offerCountSP.getSelectedItemPosition();
                selectedReferralCount = offerCountSP.getSelectedItem().toString();
                // With no referrals the full price is payable, monthlyAmount times months, e.g.
                // 500 a month for 2 months gives 1000.
                if (position == 0) {
                    payableLayout.setVisibility(View.GONE);
                    int amt = Integer.parseInt(monthlyAmount) * months;
                    payableAmount = String.valueOf(amt);
                    selectedReferralCount = "0";
                } else if (months == 0) {
                    Toast.makeText(CarWashy_SubscriptionDetails.this, "Select Months for payment first", Toast.LENGTH_SHORT).show();
                    ArrayAdapter<String> offerAdapter = new ArrayAdapter<String>(CarWashy_SubscriptionDetails.this, android.R.layout.simple_list_item_checked, referralOption);
                    offerCountSP.setAdapter(offerAdapter);
                } else {

                    // 10% of the monthly amount per referral used
                    double offerCal = 0.1 * Integer.parseInt(monthlyAmount) * Integer.parseInt(selectedReferralCount);
                    // The float's string form is cut at the decimal point to keep whole rupees,
                    // e.g. 500 a month with 3 referrals gives 150.0 and an offer of 150.
                    String offerAmt = String.valueOf((float) offerCal);
                    String[] parts = offerAmt.split("\\.");
                    String offerPriceCount = parts[0];

                    // The offer may not exceed one month's amount: at 500 a month, 10 referrals
                    // give 500 and pass, while 11 give 550 and reset everything.
                    if ((Integer.parseInt(offerPriceCount) > Integer.parseInt(monthlyAmount))) {
                        Toast.makeText(CarWashy_SubscriptionDetails.this, "Max offer limit reached", Toast.LENGTH_LONG).show();
                        payableLayout.setVisibility(View.GONE);
                        offerPriceLayout.setVisibility(View.GONE);
                        payableAmount = String.valueOf(Integer.parseInt(monthlyAmount) * months);
                        selectedReferralCount = "0";

                        // On reset the spinner goes back to the prompt, every plan is unticked and
                        // selectedServices is cleared, so the user reselects from scratch; a fresh
                        // adapter and layout manager are attached to redraw the list.
                        ArrayAdapter<String> offerAdapter = new ArrayAdapter<String>(CarWashy_SubscriptionDetails.this, android.R.layout.simple_list_item_checked, referralOption);
                        offerCountSP.setAdapter(offerAdapter);

                        selectedServices.clear();
                        for (int i = 0; i < addOnServices.size(); i++) {
                            addOnServices.get(i).selected = false;
                        }
                        addOnAdapter = new AddOnServiceAdapter(CarWashy_SubscriptionDetails.this, addOnServices);
                        lazerRecycler.setLayoutManager(new LinearLayoutManager(CarWashy_SubscriptionDetails.this));
                        lazerRecycler.setItemAnimator(new DefaultItemAnimator());
                        lazerRecycler.setHasFixedSize(true);
                        lazerRecycler.setAdapter(addOnAdapter);

                    } else {
                        // Payable is full price minus the offer, e.g. 500 a month for 2 months
                        // with 3 referrals gives 1000 - 150 = 850.
                        payableAmount = String.valueOf(Integer.parseInt(monthlyAmount) * months - Integer.parseInt(offerPriceCount));
                        payableLayout.setVisibility(View.VISIBLE);
                        offerPriceLayout.setVisibility(View.VISIBLE);
                        offerPriceTV.setText(getResources().getString(R.string.rupee_symbol) + " " + offerPriceCount);
                        payableAmountTV.setText(getResources().getString(R.string.rupee_symbol) + " " + payableAmount);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Preloading Razorpay Checkout when the screen opens shortens the wait when the gateway is
        // later opened.
        Checkout.preload(getApplicationContext());
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one plan must be selected; the plans' lazerId values become
                // subscriptionIds, either a single id or several joined.
                if (selectedServices.size() == 0) {
                    Toast.makeText(CarWashy_SubscriptionDetails.this, "Please Select Payment month first", Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedServices.size() == 1) {
                        subscriptionIds = String.valueOf(selectedServices.get(0).lazerId);
                    } else {
                        String[] values = new String[selectedServices.size()];
                        for (int i = 0; i < selectedServices.size(); i++) {
                            values[i] = String.valueOf(selectedServices.get(i).lazerId);
                        }
                        subscriptionIds = TextUtils.join(" OR ", values); //e.g. "1 OR 2 OR 3 OR 4"
                    }

                    if (payableAmount == null && payableAmount.equals("")) {
                        int amt = Integer.parseInt(monthlyAmount) * months;
                        payableAmount = String.valueOf(amt);
                        transactionId = "";
                        selectedReferralCount = "0";
                        savePayment(subscriptionIds, payableAmount, selectedReferralCount, currentDate, transactionId);
                        //skip payment gateway procedure
                    } else if (payableAmount.equals("0")) {
                        payableAmount = "0";
                        transactionId = "";
                        savePayment(subscriptionIds, payableAmount, selectedReferralCount, currentDate, transactionId);
                    } else {
                        //start for razorpay api
                        startRazorpayPayment();
                    }

                }
            }
        });

    }

    /**
     * Full or Offer price payment procedure
     */

    public void startRazorpayPayment() {

        // Opens the Razorpay checkout for payableAmount; the result comes back through
        // onPaymentSuccess or onPaymentError on this activity.
        final Activity activity = this;
        Checkout co = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", "GoAutoose");
            options.put("description", "Service charges");
            options.put("currency", "INR");
            // Razorpay takes the amount in paise, so 850 rupees is sent as 85000; a payableAmount
            // that is not an integer string throws here and is reported by the catch below.
            options.put("amount", Integer.valueOf(payableAmount) * 100);

            JSONObject preFill = new JSONObject();
            // Prefilled contact details come from the stored preferences; the email may be empty.
            preFill.put("email", email);
            preFill.put("contact", phone);

            options.put("prefill", preFill);

            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Posts one payment record with the given lazer ids, amount, referrals used, date and gateway
     * transaction id, which is empty when no gateway ran; both the zero-amount path and
     * onPaymentSuccess use it.
     */
    public final void savePayment(String paySubsID, String payableAmount, final String selectedReferralCount, String paymentDate, String transactionId) {

        HashMap<String, String> param = new HashMap<>();
        param.put("lazer_id", paySubsID);
        param.put("payment_amount", payableAmount);
        param.put("referral_countused", selectedReferralCount);
        param.put("payment_date", paymentDate);
        param.put("transaction_id", transactionId);

        progressBar.setVisibility(View.VISIBLE);
        Call<StatusResponse> statusResponseCall = RetrofitClient.getClient().create(ApiService.class).subscriptionLazerPayment(param);
        statusResponseCall.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                progressBar.setVisibility(View.GONE);

                if (response.body() != null) {
                    // Status 200 means the payment was saved: the message is shown, Dashboard is
                    // opened, and finishAffinity closes this activity and those beneath it in the
                    // task.
                    if (response.body().status.equals(200)) {
                        Toast.makeText(CarWashy_SubscriptionDetails.this, response.body().message, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(CarWashy_SubscriptionDetails.this, Dashboard.class);
                        startActivity(i);
                        finishAffinity();
                    } else {
                        Toast.makeText(CarWashy_SubscriptionDetails.this, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A response with no body, as Retrofit gives for an HTTP error, shows the
                    // generic error message.
                    Toast.makeText(CarWashy_SubscriptionDetails.this, getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                // A network failure hides the progress bar and shows the generic error; nothing is
                // retried.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CarWashy_SubscriptionDetails.this, getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onPaymentError(int errorCode, String response) {
        try {
            Toast.makeText(this, "Transaction Failed", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            Toast.makeText(this, "Transaction Successful", Toast.LENGTH_SHORT).show();
            transactionId = razorpayPaymentID;
            savePayment(subscriptionIds, payableAmount, selectedReferralCount, currentDate, transactionId);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    /**
     * Add_On_Service adapter
     */

    public class AddOnServiceAdapter extends RecyclerView.Adapter<AddOnServiceAdapter.AddOnServiceViewHolder> {
        /**
         * Shows each LazerPlan as a date range with a checkbox; the list is used as given, so the
         * selected flags on its items are what the checkboxes show on every bind.
         */
        public ArrayList<LazerPlan> addOns;
        public CarWashy_SubscriptionDetails activity;

        public AddOnServiceAdapter(Context context, ArrayList<LazerPlan> addOns) {
            this.activity = CarWashy_SubscriptionDetails.this;

            this.addOns = addOns;
        }

        @Override
        public AddOnServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addonservices, parent, false);
            return new AddOnServiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AddOnServiceViewHolder holder, int position) {

            final LazerPlan detail = addOns.get(position);
            // Plan start and end months are parsed as yyyy-MM-dd and shown as "dd-MMM-yyyy -
            // dd-MMM-yyyy".
            String s1 = detail.lazerStartMonth, s2 = detail.lazerEndMonth;
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat fmtOut = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Date d1 = null, d2 = null;
            try {
                d1 = fmt.parse(s1);
                d2 = fmt.parse(s2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String date1 = fmtOut.format(d1);
            String date2 = fmtOut.format(d2);
            holder.serviceNameText.setText(date1 + " - " + date2);


            // The checkbox mirrors detail.selected, and a new SubscriptionCheckListener built with
            // this adapter handles clicks for this bind.
            holder.selectedCheckBox.setChecked(detail.selected);
            holder.clickListener = new SubscriptionCheckListener(this);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so a row's views are never
            // reused for another position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The item id equals the position, so ids change if the list order changes.
            return position;
        }

        @Override
        public int getItemCount() {
            return addOns.size();
        }

        public class AddOnServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView serviceNameText;
            public CheckBox selectedCheckBox;
            public ItemClickListener clickListener;


            public AddOnServiceViewHolder(View itemView) {
                super(itemView);
                serviceNameText = itemView.findViewById(R.id.addon_servicenameTV);
                selectedCheckBox = itemView.findViewById(R.id.addon_serviceselectedCB);
                selectedCheckBox.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A checkbox click forwards the view and the holder's current adapter position to
                // the listener set in onBindViewHolder.
                this.clickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }

}
