/*
 * Lists the signed-in user's car-wash subscriptions and opens the details screen for the one
 * tapped. onCreate reads the user id from preferences and the referral counts from its intent,
 * shows the progress bar and sends the request. SubscriptionListCallback receives this activity
 * and handles the result. SubscriptionListAdapter shows each subscription's vehicle model, type
 * and number, and a tap on a row's card forwards that subscription together with the three counts
 * to CarWashy_SubscriptionDetails.
 */
package com.belrilor.goautoose.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.listeners.SubscriptionListCallback;
import app.model.SubscriptionListResponse;
import app.support.ApiService;
import app.support.RetrofitClient;

import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.Subscription_DataSetResponse;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;

public class CarWashy_SubscriptionList extends AppCompatActivity {

    public RecyclerView subscriptionRecycler;
    public ProgressBar progressBar;
    public CardView detailsCard;
    public ArrayList<Subscription_DataSetResponse> subscriptions;
    public TextView vehicleModelText, vehicleTypeText, vehicleNumberText;
    /**
     * These counts are passed unchanged from this activity's intent to each details screen, which
     * parses active_referralcount as an integer.
     */
    public String paymentCount, activeReferralCount, referralUsedCount;
    public String userId;
    public SubscriptionListAdapter adapter;
    /**
     * The field initialiser holds the activity itself, used for the preference read and passed on
     * as a context.
     */
    public Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carwashy_subscription_list);
        userId = AppUtils.getPreference(context, "User_Id");
        progressBar = findViewById(R.id.subscriptionlistPB);
        subscriptionRecycler = findViewById(R.id.subscriptionlistRV);
        paymentCount = getIntent().getStringExtra("payment_count");
        activeReferralCount = getIntent().getStringExtra("active_referralcount");
        referralUsedCount = getIntent().getStringExtra("referral_usedcount");


        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", userId);

        Call<SubscriptionListResponse> subscriptionListResponseCall = RetrofitClient.getClient().create(ApiService.class).getSubscriptionData(param);

        subscriptions = new ArrayList<>();

        progressBar.setVisibility(View.VISIBLE);
        subscriptionListResponseCall.enqueue(new SubscriptionListCallback(CarWashy_SubscriptionList.this));

    }

    /**
     * Subscription_List adapter
     */
    public class SubscriptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Rows are bound from the list passed to the constructor, not from the activity's field of
         * the same name.
         */
        public ArrayList<Subscription_DataSetResponse> subscriptions;
        public Context context;

        public SubscriptionListAdapter(Context context, ArrayList<Subscription_DataSetResponse> subscriptions) {
            this.context = context;
            this.subscriptions = subscriptions;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_list, parent, false);
            return new SubscriptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Subscription_DataSetResponse subscription = subscriptions.get(position);
            SubscriptionViewHolder row = (SubscriptionViewHolder) holder;

            row.vehicleModelText.setText(subscription.vehicleModel);
            row.vehicleTypeText.setText(subscription.vehicleType);
            row.vehicleNumberText.setText(subscription.vehicleNumber);

            //Subscription details activity
            row.detailsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a details intent from that row's subscription, which travels
                    // as a Serializable extra; the counts are the activity's field values at the
                    // moment of the tap.
                    Intent i = new Intent(context, CarWashy_SubscriptionDetails.class);
                    i.putExtra("subscription_details", subscription);
                    i.putExtra("payment_count", paymentCount);
                    i.putExtra("active_referralcount", activeReferralCount);
                    i.putExtra("referral_usedcount", referralUsedCount);
                    startActivity(i);
                }
            });
            // Marking the holder non-recyclable keeps it from being reused for another row once it
            // scrolls off screen.
            holder.setIsRecyclable(false);

        }


        @Override
        public int getItemCount() {
            return subscriptions.size();
        }


        public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
            // each row keeps its own views, so a bind fills the row it is given
            public CardView detailsCard;
            public TextView vehicleModelText, vehicleTypeText, vehicleNumberText;

            public SubscriptionViewHolder(View itemView) {
                super(itemView);

                detailsCard = itemView.findViewById(R.id.subscriptionlist_detailsCV);
                vehicleModelText = itemView.findViewById(R.id.subscriptionlist_vehiclemodelTV);
                vehicleTypeText = itemView.findViewById(R.id.subscriptionlist_vehicletypeTV);
                vehicleNumberText = itemView.findViewById(R.id.subscriptionlist_vehiclenumberTV);
            }
        }
    }


}
