/*
 * Lists offers and lets the user share one. onCreate shows the progress bar and requests offer
 * details through Retrofit, passing the reply to OfferDetailsCallback together with this activity.
 * OffersAdapter binds each Offer into a card, showing its code when one is present and a send
 * button when action equals 1. The button calls createShareLink, which logs a long dynamic link
 * and then calls shareOffer. shareOffer builds a long link carrying the user id and the message,
 * asks Firebase Dynamic Links to shorten it, and opens a plain-text share intent holding the short
 * link.
 */
package com.belrilor.goautoose.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import app.listeners.OfferDetailsCallback;
import app.model.Offer;
import app.support.ApiService;
import app.support.RetrofitClient;

import com.belrilor.goautoose.R;

import java.util.ArrayList;

public class Offer_Details extends AppCompatActivity{

    public RecyclerView offersList;
    public ProgressBar progressBar;
    public String userId;
    public CardView offerCard;
    public TextView titleView,codeView,codeTitleView;
    public Button sendButton;
    public ArrayList<Offer> offers;
    public OffersAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        offersList = (RecyclerView)findViewById(R.id.offersRV);
        progressBar = (ProgressBar)findViewById(R.id.offersPB);

        // This user id is embedded in the referral link that shareOffer builds.
        userId = AppUtils.getPreference(Offer_Details.this, "User_Id");
        progressBar.setVisibility(View.VISIBLE);

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        // The callback is handed this activity so it can act on the screen once the offer details
        // arrive.
        apiService.getOfferDetails().enqueue(new OfferDetailsCallback(Offer_Details.this));

    }

    /**
     * The long link built here is only logged; the share itself comes from the link that
     * shareOffer builds and shortens.
     */
    public void createShareLink(String offersMsg) {
        DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks
                .getInstance()
                .createDynamicLink();
        dynamicLinkBuilder.setLink(Uri.parse("https://shop.example"));
        dynamicLinkBuilder.setDomainUriPrefix("links.example");



        dynamicLinkBuilder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build());

        DynamicLink longLink = dynamicLinkBuilder.buildDynamicLink();

        longLink.getUri();

        Log.e("main", "  Long refer " + longLink.getUri());

        shareOffer(offersMsg, userId);
    }

    public void shareOffer(String message, String userId) {

        // In the link parameter, user_id becomes "Ref" plus the id, so user 42 gives
        // user_id=Ref42. apn is the package name, st is the message encoded with Uri.encode so its
        // spaces and ampersands cannot break the query, and si is the preview image.
        String sharelink = "https://links.example/?"+
                "link=https://shop.example?user_id=Ref"+userId+"&"+
                "apn="+
                getPackageName()+"&"+
                "st="+Uri.encode(message)+"&"+
                "si="+"https://shop.example/app_icon.png";
        Log.e("mainactivity", "sharelink - " + sharelink);

        DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks
                .getInstance()
                .createDynamicLink();
        dynamicLinkBuilder.setLongLink(Uri.parse(sharelink));
        dynamicLinkBuilder.setDomainUriPrefix("https://links.example");
        // Shortening runs asynchronously; passing the activity to addOnCompleteListener scopes the
        // listener to this activity.
        dynamicLinkBuilder
                .buildShortDynamicLink()
                .addOnCompleteListener(Offer_Details.this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {

                            Uri shortLink = task.getResult().getShortLink();
                            Uri flowchartLink = task.getResult().getPreviewLink();

                            Log.e("main ", "short link "
                                    + shortLink.toString());


                            // Only the short link goes into the shared text; the message travels
                            // inside the link as its social title.
                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                            sharingIntent.setType("text/plain");
                            startActivity(sharingIntent);

                        } else {
                            // On failure the exception is logged and the user sees a generic
                            // toast.
                            Log.e("main", " error "
                                    + task.getException());
                            Toast.makeText(Offer_Details.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<Offer> offers;

        /**
         * Only the offer list is kept; the context and callback arguments are not stored.
         */
        public OffersAdapter(Context offer_details, ArrayList<Offer> offers, OfferDetailsCallback offerDetailsCallback) {

            this.offers = offers;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates against the parent to get its layout parameters without attaching the row;
            // RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_details, parent, false);
            return new OffersAdapter.OfferViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            final Offer offer = offers.get(position);
            OfferViewHolder row = (OfferViewHolder) viewHolder;

            row.titleView.setText(offer.offersTitle);

            // An empty code leaves the code views at whatever visibility the row layout gives
            // them.
            if (!offer.offerCode.equalsIgnoreCase("")){

                row.codeView.setVisibility(View.VISIBLE);
                row.codeTitleView.setVisibility(View.VISIBLE);

                row.codeView.setText(offer.offerCode);

            }


            // equals(1) compares with a boxed Integer, so it matches only when action is an
            // Integer equal to 1.
            if (offer.action.equals(1)){
                row.sendButton.setVisibility(View.VISIBLE);
                row.sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click uses the message of the offer captured at bind time for this
                        // row.
                        String offersMsg = offer.offerMessage;
                        createShareLink(offersMsg);
                    }
                });

            }

        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so holders are never
            // reused between positions and visibility set for one offer never shows on another's
            // row.
            return position;
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Looks up the card, title, code, code title and send button once per row, so
         * onBindViewHolder only sets their text and visibility.
         */
        public class OfferViewHolder extends RecyclerView.ViewHolder {

            public CardView offerCard;
            public TextView titleView,codeView,codeTitleView;
            public Button sendButton;

            public OfferViewHolder(View itemView) {
                super(itemView);

                offerCard = (CardView)itemView.findViewById(R.id.offerCV);
                sendButton = (Button)itemView.findViewById(R.id.offer_sendBT);
                codeTitleView = (TextView)itemView.findViewById(R.id.offer_codetitleTV);

                titleView = (TextView)itemView.findViewById(R.id.offer_titleTV);
                codeView = (TextView)itemView.findViewById(R.id.offer_codeTV);



            }
        }
    }

}
