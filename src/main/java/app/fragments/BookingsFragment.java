/*
 * Lists the signed-in user's bookings fetched from the server with a "Pending" filter, one card
 * per booking, and opens a detail screen when a card is tapped. onCreateView reads the user id
 * from preferences and starts LoadBookingsTask. That task posts the id, parses the booking_data
 * array into Bookings_Adapter value objects on the UI thread and installs a fresh BookingsAdapter
 * over the fragment's bookings list. BookingsAdapter binds each record into a BookingViewHolder:
 * it formats the date, loads the vendor image with Picasso, and derives the status icon, vehicle
 * status and kilometre line from the booking's status fields.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.ApiClient;
import app.support.CircleTransformation;

import app.util.AppUtils;
import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.activities.Booking_Decription;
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

public class BookingsFragment extends Fragment {

    public RecyclerView recyclerView;
    public String  userId;
    public BookingsAdapter adapter;
    /**
     * Filled by onPostExecute and handed by reference to each BookingsAdapter, so clearing it also
     * empties the adapter currently shown.
     */
    public ArrayList<Bookings_Adapter> bookings = new ArrayList<>();

    /**
     * Not assigned in this class; onBindViewHolder declares locals with these names and works only
     * through them.
     */
    public ImageView vendorImage,statusIcon;
    public TextView vendorName, serviceForText, dateText, timeText, statusText, vehicleStatusText,otpText,serviceKmText, dropOtpText;
    public CardView bookingCard;
    public LinearLayout serviceKmLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_booking, container, false);

        recyclerView = view.findViewById(R.id.bookingsRV);
        // Read before the task starts, so doInBackground finds it in the field when it builds the
        // request.
        userId = AppUtils.getPreference(getActivity(), "User_Id");

        new LoadBookingsTask().execute();

        return view;
    }

    public class LoadBookingsTask extends AsyncTask
    {
        public ApiClient apiClient = new ApiClient();

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Object doInBackground(Object[] params) {

            String url = ApiClient.BASE_URL + "/getbookings";

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", userId);
            // A fixed filter value; records can still carry any status, and binding handles
            // Pending, Cancel, Complete and any other value.
            hashMap.put("from", "Pending");

            // The map becomes the request's form fields; the raw response string is the argument
            // onPostExecute receives.
            String loginData = apiClient.sendRequest(url, hashMap);

            return loginData;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            String bookingsData = (String)o;

            // Cleared before parsing, so a failure partway through leaves only the records parsed
            // so far, and no adapter is installed for them.
            bookings.clear();

            try {
                JSONObject jsonObject = new JSONObject(bookingsData);

                JSONArray jsonArray = jsonObject.getJSONArray("booking_data");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject booking_json = jsonArray.getJSONObject(i);

                    // An entry with booking_details is a message, not a booking: it is shown as a
                    // toast only while the fragment is visible and adds no row.
                    if (booking_json.has("booking_details")) {

                        if (isVisible()) {

                            Toast.makeText(getActivity(), booking_json.getString("booking_details"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Bookings_Adapter booking = new Bookings_Adapter();

                        // Every getString here throws JSONException on a missing key, including
                        // the calls whose values are discarded. A record lacking any of these keys
                        // therefore stops the loop, and the catch shows the error toast with no
                        // list.
                        booking.bookingId = booking_json.getString("booking_id");
                        booking.vendorId = booking_json.getString("vendor_id");
                        booking.vendorName = booking_json.getString("vendor_name");
                        booking.vendorPhone = booking_json.getString("vendor_phone");
                        booking_json.getString("vendor_companyname");
                        booking_json.getString("vendor_address");
                        booking.vendorProfilePic = booking_json.getString("vendor_profilepic");
                        booking.vendorFirebaseToken = booking_json.getString("vendor_firebasetoken");
                        booking.userAddress = booking_json.getString("user_address");
                        booking_json.getString("useraddress_latitude");
                        booking_json.getString("useraddress_longitude");
                        booking.bookingService = booking_json.getString("booking_service");
                        booking.bookingServicePrice = booking_json.getString("bookingservice_price");
                        booking.bookingTimeSlot = booking_json.getString("booking_timeslot");
                        // Keeps only the first ten characters, so a value like yyyy-MM-dd HH:mm:ss
                        // keeps its yyyy-MM-dd part, which onBindViewHolder parses. A value
                        // shorter than ten characters throws StringIndexOutOfBoundsException,
                        // which the JSONException catch does not handle.
                        booking.bookingDate = booking_json.getString("booking_date").substring(0, 10);
                        booking.bookingStatus = booking_json.getString("booking_status");
                        booking_json.getString("employee_id");
                        booking_json.getString("Date");
                        booking.addonServices = booking_json.getString("addon_services");
                        booking.allAddonServicesPrices = booking_json.getString("all_addonservices_prices");
                        booking.addonServicesPrice = booking_json.getString("addonservices_price");
                        booking.totalPrice = booking_json.getString("total_price");
                        booking_json.getString("user_requirement");
                        booking.serviceAtKm = booking_json.getString("service_atKM");
                        booking.empAddonServices = booking_json.getString("emp_addonservices");
                        booking_json.getString("emp_addonservices_price");
                        booking.serviceRating = booking_json.getString("service_rating");
                        booking.serviceAt = booking_json.getString("service_at");
                        booking.pickupOtp = booking_json.getString("pickup_otp");
                        booking.vehiclePickupTime = booking_json.getString("vechicle_pickuptime");
                        booking.vehicleDeliveryTime = booking_json.getString("vechicle_deliverytime");
                        booking.addonServicesUserConfirmation = booking_json.getString("addonservices_userconfirmation");
                        booking.jobStatus = booking_json.getString("job_status");
                        booking.vehicleDetail = booking_json.getString("vehicle_detail");
                        booking.dropOtp = booking_json.getString("drop_otp");

                        bookings.add(booking);
                    }

                }

                // Built only after the whole array has parsed, so any exception above leaves the
                // RecyclerView without a new adapter.
                adapter = new BookingsAdapter(getActivity(), bookings);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);


            } catch (JSONException e) {
                e.printStackTrace();
                // Shows the toast only while the fragment is visible; otherwise the failure is
                // just logged.
                if (isVisible())
                    Toast.makeText(getActivity(), "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }

        }
    }



    /**
     * Holds the same list object as the fragment's bookings field and copies nothing, so the
     * fragment's clear and refill show up here.
     */
    public class BookingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public ArrayList<Bookings_Adapter> bookings;

        public BookingsAdapter(Context ctx, ArrayList<Bookings_Adapter> bookings) {
            this.bookings = bookings;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates booking_layout; since holders are never recycled, this runs for
            // each row bound.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_layout, parent, false);
            BookingViewHolder bookingViewHolder = new BookingViewHolder(view);
            return bookingViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


            // Rows are bound straight from the record's string fields; a null status or service
            // field would throw at the equals calls below.
            Bookings_Adapter booking = bookings.get(position);
            // The views of the row being bound, not those of the last row created
            BookingViewHolder row = (BookingViewHolder) holder;
            ImageView vendorImage = row.vendorImage, statusIcon = row.statusIcon;
            TextView vendorName = row.vendorName, serviceForText = row.serviceForText, dateText = row.dateText, timeText = row.timeText,
                    statusText = row.statusText, vehicleStatusText = row.vehicleStatusText, otpText = row.otpText,
                    serviceKmText = row.serviceKmText, dropOtpText = row.dropOtpText;
            CardView bookingCard = row.bookingCard;
            LinearLayout serviceKmLayout = row.serviceKmLayout;


            vendorName.setText(booking.vendorName);
            serviceForText.setText(booking.bookingId);


                // Turns the stored yyyy-MM-dd date into dd-MMM-yyyy with English month names, so a
                // month of 03 shows as Mar. The stored value must match the source pattern: a
                // ParseException is only logged, leaving dateStr null when it reaches format.
                String date = booking.bookingDate;

                SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                SimpleDateFormat sdfDestination = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);

                Date dateStr = null;
                try {
                    dateStr = sdfSource.parse(date);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String modidate = sdfDestination.format(dateStr);
                dateText.setText(modidate);

            // Shown exactly as the server sent it; no formatting is applied to the time slot.
            timeText.setText(booking.bookingTimeSlot);


            statusText.setText(booking.bookingStatus);


                // Both OTP views are filled but stay hidden: the holder constructor sets them GONE
                // and nothing here shows them again.
                otpText.setText(booking.pickupOtp);

                dropOtpText.setText(booking.dropOtp);

                    RequestCreator requestCreator;
                    // A non-empty picture path is loaded relative to BASE_URL with a circular
                    // placeholder while it downloads; an empty path falls back to a bundled
                    // drawable. Both are sized to the view by fit and made round by
                    // CircleTransformation.
                    if (!booking.vendorProfilePic.equals("") && booking.vendorProfilePic != null) {
                        requestCreator = Picasso.with(getActivity()).load(ApiClient.BASE_URL + (booking.vendorProfilePic));
                        requestCreator.fit();
                        CircleTransformation transformation = new CircleTransformation();
                        requestCreator.transform(transformation);
                        requestCreator.placeholder(R.drawable.image_back_circular);


                    } else {
                        requestCreator = Picasso.with(getActivity()).load(R.drawable.image_back);
                        requestCreator.fit();
                        CircleTransformation transformation = new CircleTransformation();
                        requestCreator.transform(transformation);

                    }

                    // The callback is null, so a failed load gets no handling beyond Picasso's own
                    // placeholder behaviour.
                    requestCreator.into(vendorImage, null);



            // Any status other than Pending or Cancel, Complete included, gets the accepted icon
            // and goes through the vehicle-status check.
            if (booking.bookingStatus.equals("Pending")) {
                statusIcon.setBackgroundResource(R.drawable.pending);
            } else if (booking.bookingStatus.equals("Cancel")) {
                statusIcon.setBackgroundResource(R.drawable.ic_cancel);
            } else {
                    statusIcon.setBackgroundResource(R.drawable.ic_accepted);
                    // Only for the Pickup & Drop service: Picked Up when only the pickup time is
                    // set, Delivered when both pickup and delivery times are set, hidden in every
                    // other case.
                    if (booking.serviceAt.equals("Pickup & Drop") && !booking.vehiclePickupTime.equals("") && booking.vehicleDeliveryTime.equals("")) {
                        vehicleStatusText.setVisibility(View.VISIBLE);
                        vehicleStatusText.setText("Picked Up");
                    } else if (booking.serviceAt.equals("Pickup & Drop") && !booking.vehiclePickupTime.equals("") && !booking.vehicleDeliveryTime.equals("")) {
                        vehicleStatusText.setVisibility(View.VISIBLE);
                        vehicleStatusText.setText("Delivered");
                    } else {
                        vehicleStatusText.setVisibility(View.GONE);
                    }
            }

            // The kilometre line is shown only for Complete bookings; for example, serviceAtKm
            // "1200" reads "1200 K.M.".
            if (booking.bookingStatus.equals("Complete")) {
                serviceKmLayout.setVisibility(View.VISIBLE);
                serviceKmText.setText(booking.serviceAtKm+" K.M.");
            } else {
                serviceKmLayout.setVisibility(View.GONE);
            }


            // A new listener is set on every bind, capturing this bind's position.
            bookingCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the record at the captured position and passes it whole as the
                    // booking_data extra; this overload only compiles because Bookings_Adapter is
                    // Serializable or Parcelable.
                    Bookings_Adapter bookings_adapter = bookings.get(position);

                    Intent intent = new Intent(getActivity(), Booking_Decription.class);
                    intent.putExtra("booking_data", bookings_adapter);
                    startActivity(intent);

                }
            });




            // Every holder is kept out of the recycle pool, so each row keeps the views and
            // listener from its own bind.
            holder.setIsRecyclable(false);

        }


        @Override
        public int getItemCount() {
            return bookings.size();
        }


        /**
         * Looks every view up once when the row is created, so binding only sets values.
         */
        public class BookingViewHolder extends RecyclerView.ViewHolder {

            public ImageView vendorImage,statusIcon;
            public TextView vendorName, serviceForText, dateText, timeText, statusText, vehicleStatusText,otpText,serviceKmText, dropOtpText;
            public CardView bookingCard;
            public LinearLayout serviceKmLayout;

            public BookingViewHolder(View view) {
                super(view);

                bookingCard = view.findViewById(R.id.bookingCV);
                vendorImage = view.findViewById(R.id.booking_vendorimageIV);
                statusIcon = view.findViewById(R.id.booking_statusIV);
                otpText = view.findViewById(R.id.booking_otpTV);
                vendorName = view.findViewById(R.id.booking_vendornameTV);
                serviceForText = view.findViewById(R.id.booking_serviceforTV);
                dateText = view.findViewById(R.id.booking_dateTV);
                timeText = view.findViewById(R.id.booking_timeTV);
                statusText = view.findViewById(R.id.booking_statusTV);
                vehicleStatusText = view.findViewById(R.id.booking_vechiclestatusTV);
                serviceKmText = view.findViewById(R.id.booking_serviceatKMTV);
                serviceKmLayout = view.findViewById(R.id.booking_serviceKMLL);
                dropOtpText = view.findViewById(R.id.booking_dropotpTV);


                // Hidden here and never made visible in this class, so the OTP values set during
                // binding are not shown.
                otpText.setVisibility(View.GONE);
                dropOtpText.setVisibility(View.GONE);

            }

        }

    }

}
