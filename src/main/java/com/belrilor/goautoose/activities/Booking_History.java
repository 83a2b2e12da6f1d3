/*
 * Shows the signed-in user's past bookings as a scrolling list of cards. onCreate reads the stored
 * user id, then starts LoadBookingsTask, which posts that id to the getbookings endpoint off the
 * main thread. Back on the main thread, the task turns each JSON entry into a Bookings_Adapter
 * record in the shared bookingList and attaches a BookingHistoryAdapter over that same list. The
 * adapter fills one booking_layout card per record and opens Booking_Decription with the tapped
 * record. The user id must be read before the task runs, because the background request takes it
 * from the activity field.
 */
package com.belrilor.goautoose.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.util.AppUtils;
import com.squareup.picasso.RequestCreator;
import app.support.ApiClient;
import app.support.CircleTransformation;

import com.squareup.picasso.Picasso;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.Bookings_Adapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Booking_History extends AppCompatActivity {

    //properties
    public String userId;
    /**
     * Found in declaration(); the layout manager, animator and adapter are attached only once the
     * response has been parsed.
     */
    public RecyclerView recyclerView;
    public CardView bookingCard;
    public ImageView vendorImage,statusImage;
    public TextView vendorNameText, serviceText, dateText, timeText,statusText,otpText;
    public BookingHistoryAdapter adapter;
    /**
     * Filled only by LoadBookingsTask.onPostExecute; the adapter keeps this same list rather than
     * a copy of it.
     */
    public ArrayList<Bookings_Adapter> bookingList = new ArrayList<>();
    public Booking_History() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history);
        // Must run before the task starts, since doInBackground reads userId from this activity.
        declaration();
        // The empty array is never read, because doInBackground builds its own request parameters.
        new LoadBookingsTask().execute(new String[0]);
    }

    private void declaration(){
        recyclerView = findViewById(R.id.bookinghistory_dataRV);
        //get userId
        userId = AppUtils.getPreference(this,"User_Id");
    }

    /**
     * Raw AsyncTask: onPreExecute shows the dialog, doInBackground sends the request, and
     * onPostExecute receives the response string and builds the list. The first and last run on
     * the main thread and the middle one on a worker thread.
     */
    public class LoadBookingsTask extends AsyncTask {

        /**
         * Created in onPreExecute, which runs before onPostExecute dismisses it.
         */
        public ProgressDialog progressDialog;
        public ApiClient apiClient = new ApiClient();

        /**
         * The request carries user_id and from=history, and the raw response text is handed on
         * unchanged to onPostExecute.
         */
        @Override
        public Object doInBackground(Object[] params) {
            HashMap<String,String> data = new HashMap<>();
            data.put("user_id",userId);
            data.put("from","history");
            String userResponse = apiClient.sendRequest(ApiClient.BASE_URL + "/getbookings",data);
            return userResponse;
        }

        @Override
        public void onPostExecute(Object o) {
            // The cast holds because doInBackground always returns the String from sendRequest.
            String result = (String) o;
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Clearing first means a second run of the task replaces the rows instead of adding to
            // them.
            bookingList.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing booking_data key, or a non-object entry in it, throws JSONException
                // and lands in the catch below.
                JSONArray jsonArray = jsonObject.getJSONArray("booking_data");
                for(int i=0;i<jsonArray.length();i++){

                    JSONObject obj = jsonArray.getJSONObject(i);
                    // An entry that holds booking_details is shown only as a toast message and
                    // adds no row. All other entries become booking records.
                    if(obj.has("booking_details")){
                        Toast.makeText(Booking_History.this, obj.getString("booking_details"), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Bookings_Adapter data = new Bookings_Adapter();
                        data.bookingId = obj.getString("booking_id");
                        data.vendorId = obj.getString("vendor_id");
                        data.vendorName = obj.getString("vendor_name");
                        data.vendorPhone = obj.getString("vendor_phone");
                        // getString throws when a key is absent, even where the value is not kept,
                        // so each of these keys must be present in every entry or the whole list
                        // fails to load.
                        obj.getString("vendor_companyname");
                        obj.getString("vendor_address");
                        data.vendorProfilePic = obj.getString("vendor_profilepic");
                        data.vendorFirebaseToken = obj.getString("vendor_firebasetoken");
                        data.userAddress = obj.getString("user_address");
                        obj.getString("useraddress_latitude");
                        obj.getString("useraddress_longitude");
                        data.bookingService = obj.getString("booking_service");
                        data.bookingServicePrice = obj.getString("bookingservice_price");
                        data.bookingTimeSlot = obj.getString("booking_timeslot");
                        // Keeps only the first ten characters, the yyyy-MM-dd part, which
                        // onBindViewHolder later parses with that exact pattern.
                        data.bookingDate = obj.getString("booking_date").substring(0,10);
                        data.bookingStatus = obj.getString("booking_status");
                        obj.getString("employee_id");
                        obj.getString("Date");
                        data.addonServices = obj.getString("addon_services");
                        data.addonServicesPrice = obj.getString("addonservices_price");
                        data.allAddonServicesPrices = obj.getString("all_addonservices_prices");
                        data.totalPrice = obj.getString("total_price");
                        obj.getString("user_requirement");
                        data.serviceAtKm = obj.getString("service_atKM");
                        data.empAddonServices =obj.getString("emp_addonservices");
                        obj.getString("emp_addonservices_price");
                        data.serviceRating = obj.getString("service_rating");
                        //extra data
                        data.pickupOtp = obj.getString("pickup_otp");
                        data.serviceAt = obj.getString("service_at");
                        data.vehiclePickupTime = obj.getString("vechicle_pickuptime");
                        data.vehicleDeliveryTime = obj.getString("vechicle_deliverytime");
                        data.addonServicesUserConfirmation = obj.getString("addonservices_userconfirmation");
                        data.jobStatus = obj.getString("job_status");
                        data.vehicleDetail = obj.getString("vehicle_detail");
                        data.dropOtp = obj.getString("drop_otp");

                        bookingList.add(data);
                    }

                }
                // The adapter is built after the loop, so the list is drawn once with every record
                // in it.
                adapter = new BookingHistoryAdapter(Booking_History.this,bookingList);
                recyclerView.setLayoutManager(new LinearLayoutManager(Booking_History.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
            } catch (JSONException e) {
                // On a parse error the list stays as it was when the error occurred, but no
                // adapter is set, so nothing is shown.
                e.printStackTrace();
                Toast.makeText(Booking_History.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Booking_History.this);
            progressDialog.setTitle("Loading data please wait.....");
            // Cancelling hides the dialog but does not stop the task; onPostExecute still runs and
            // calls dismiss again.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Binds each Bookings_Adapter record in the list to one BookingViewHolder card, in list order.
     */
    public class BookingHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<Bookings_Adapter> data;
        /**
         * The context argument is not stored; binding uses the outer activity instead.
         */
        public BookingHistoryAdapter(Context context, ArrayList<Bookings_Adapter> data){
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false lets the card take its layout params from the
            // RecyclerView, while RecyclerView itself adds the view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_layout,parent,false);
            return new BookingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // position indexes the same list that getItemCount sizes.
            Bookings_Adapter obj = data.get(position);
            // The views of the row being bound, not those of the last row created
            BookingViewHolder row = (BookingViewHolder) holder;
            CardView bookingCard = row.bookingCard;
            ImageView vendorImage = row.vendorImage, statusImage = row.statusImage;
            TextView vendorNameText = row.vendorNameText, serviceText = row.serviceText, dateText = row.dateText,
                    timeText = row.timeText, statusText = row.statusText, otpText = row.otpText;
            vendorNameText.setText(obj.vendorName);
            serviceText.setText(obj.bookingId);

            // Converts the stored yyyy-MM-dd text into dd-MMM-yyyy with English month names, so a
            // month of 03 is shown as Mar.
            String datedata = obj.bookingDate;
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
            Date date1 = null;
            try {
                date1 = date.parse(datedata);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String newdate = simpleDateFormat.format(date1);
            dateText.setText(newdate);
            timeText.setText(obj.bookingTimeSlot);
            statusText.setText(obj.bookingStatus);
            otpText.setText(obj.pickupOtp);
            //check vendor image is empty or not
            if(obj.vendorProfilePic.equals("")||obj.vendorProfilePic==null){
                // With no stored picture path, a bundled drawable is shown inside the same
                // circular frame.
                RequestCreator requestCreator = Picasso.with(Booking_History.this).load(R.drawable.image_back);
                requestCreator.fit();
                CircleTransformation tran = new CircleTransformation();
                requestCreator.transform(tran);
                requestCreator.into(vendorImage, null);
            }
            else{
                // The stored picture is a path relative to the API base, so the base URL is added
                // in front of it. fit() resizes the image to the ImageView's measured size.
                String url = ApiClient.BASE_URL;
                String images = url + obj.vendorProfilePic;
                RequestCreator requestCreator = Picasso.with(Booking_History.this).load(images);
                requestCreator.fit();
                //circular
                CircleTransformation tran = new CircleTransformation();
                requestCreator.transform(tran);
                requestCreator.placeholder(R.drawable.image_back_circular);
                requestCreator.into(vendorImage, null);
            }
            // The checks match case exactly: only "Pending" and "Cancel" get their own icons, and
            // every other status, such as "Accepted" or "pending", gets the accepted icon.
            if(obj.bookingStatus.equals("Pending")){
                statusImage.setBackgroundResource(R.drawable.pending);
            }else if(obj.bookingStatus.equals("Cancel")){
                statusImage.setBackgroundResource(R.drawable.ic_cancel);
            }else
                statusImage.setBackgroundResource(R.drawable.ic_accepted);
            bookingCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the record again through the position captured at bind time.
                    Bookings_Adapter obj = data.get(position);
                    Intent intent = new Intent(Booking_History.this,Booking_Decription.class);
                    // The record goes whole as an intent extra, so Bookings_Adapter must be
                    // Serializable or Parcelable for this call to compile.
                    intent.putExtra("booking_data",obj);
                    startActivity(intent);
                }
            });
            // Marks the holder so RecyclerView does not reuse it for another position.
            holder.setIsRecyclable(false);
        }

        public class BookingViewHolder extends RecyclerView.ViewHolder {

            public CardView bookingCard;
            public ImageView vendorImage,statusImage;
            public TextView vendorNameText, serviceText, dateText, timeText,statusText,otpText;

            /**
             * Looks up each card view once, so binding can reach them through fields instead of
             * searching the card again.
             */
            public BookingViewHolder(View v) {
                super(v);
                bookingCard = v.findViewById(R.id.bookingCV);
                vendorImage = v.findViewById(R.id.booking_vendorimageIV);
                statusImage = v.findViewById(R.id.booking_statusIV);
                vendorNameText = v.findViewById(R.id.booking_vendornameTV);
                serviceText = v.findViewById(R.id.booking_serviceforTV);
                dateText = v.findViewById(R.id.booking_dateTV);
                timeText =v.findViewById(R.id.booking_timeTV);
                statusText = v.findViewById(R.id.booking_statusTV);
                otpText = v.findViewById(R.id.booking_otpTV);
            }
        }

        /**
         * Follows the shared bookingList, which is filled before the adapter is attached.
         */
        @Override
        public int getItemCount() {
            return data.size();
        }

    }
}
