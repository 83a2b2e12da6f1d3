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

import c.d.b.b.k.j.c0;
import c.f.a.s;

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
    public ArrayList<Bookings_Adapter> bookings = new ArrayList<>();

    public ImageView vendorImage,statusIcon;
    public TextView vendorName, serviceForText, dateText, timeText, statusText, vehicleStatusText,otpText,serviceKmText, dropOtpText;
    public CardView bookingCard;
    public LinearLayout serviceKmLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_booking, container, false);

        recyclerView = view.findViewById(R.id.bookingsRV);
        userId = c0.a(getActivity(), "User_Id");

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

            String url = "http://203.0.113.10:3000/getbookings";

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", userId);
            hashMap.put("from", "Pending");

            String loginData = apiClient.request(url, hashMap);

            return loginData;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            String bookingsData = (String)o;

            bookings.clear();

            try {
                JSONObject jsonObject = new JSONObject(bookingsData);

                JSONArray jsonArray = jsonObject.getJSONArray("booking_data");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject booking_json = jsonArray.getJSONObject(i);

                    if (booking_json.has("booking_details")) {

                        if (isVisible()) {

                            Toast.makeText(getActivity(), booking_json.getString("booking_details"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Bookings_Adapter booking = new Bookings_Adapter();

                        booking.setBooking_id(booking_json.getString("booking_id"));
                        booking.setVendorId(booking_json.getString("vendor_id"));
                        booking.setVendor_name(booking_json.getString("vendor_name"));
                        booking.setVendor_phone(booking_json.getString("vendor_phone"));
                        booking_json.getString("vendor_companyname");
                        booking_json.getString("vendor_address");
                        booking.setVendor_profilepic(booking_json.getString("vendor_profilepic"));
                        booking.setVendor_firebase(booking_json.getString("vendor_firebasetoken"));
                        booking.setUser_address(booking_json.getString("user_address"));
                        booking_json.getString("useraddress_latitude");
                        booking_json.getString("useraddress_longitude");
                        booking.setBooking_service(booking_json.getString("booking_service"));
                        booking.setBooking_serviceprice(booking_json.getString("bookingservice_price"));
                        booking.setBooking_timeslot(booking_json.getString("booking_timeslot"));
                        booking.setBooking_date(booking_json.getString("booking_date").substring(0, 10));
                        booking.setBooking_status(booking_json.getString("booking_status"));
                        booking_json.getString("employee_id");
                        booking_json.getString("Date");
                        booking.setAddon_Services(booking_json.getString("addon_services"));
                        booking.setAll_addonServices_prices(booking_json.getString("all_addonservices_prices"));
                        booking.setAdd_serAmount(booking_json.getString("addonservices_price"));
                        booking.setTotal_price(booking_json.getString("total_price"));
                        booking_json.getString("user_requirement");
                        booking.setDeliverd_at_km(booking_json.getString("service_atKM"));
                        booking.setVendor_addonservices(booking_json.getString("emp_addonservices"));
                        booking_json.getString("emp_addonservices_price");
                        booking.setRating(booking_json.getString("service_rating"));
                        booking.setService_at(booking_json.getString("service_at"));
                        booking.setPickup_OTP(booking_json.getString("pickup_otp"));
                        booking.setVechicle_pickuptime(booking_json.getString("vechicle_pickuptime"));
                        booking.setVechicle_deliverytime(booking_json.getString("vechicle_deliverytime"));
                        booking.setAddOnServices_status(booking_json.getString("addonservices_userconfirmation"));
                        booking.setJobStatus(booking_json.getString("job_status"));
                        booking.setVehicleDetail(booking_json.getString("vehicle_detail"));
                        booking.setDrop_OTP(booking_json.getString("drop_otp"));

                        bookings.add(booking);
                    }

                }

                adapter = new BookingsAdapter(getActivity(), bookings);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }



    public class BookingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public ArrayList<Bookings_Adapter> bookings;

        public BookingsAdapter(Context ctx, ArrayList<Bookings_Adapter> bookings) {
            this.bookings = bookings;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_layout, parent, false);
            BookingViewHolder bookingViewHolder = new BookingViewHolder(view);
            return bookingViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


            Bookings_Adapter booking = bookings.get(position);


            vendorName.setText(booking.getVendor_name());
            serviceForText.setText(booking.getBooking_id());


                String date = booking.getBooking_date();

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

            timeText.setText(booking.getBooking_timeslot());


            statusText.setText(booking.getBooking_status());


                otpText.setText(booking.getPickup_OTP());

                dropOtpText.setText(booking.getDrop_OTP());

                    s requestCreator;
                    if (!booking.getVendor_profilepic().equals("") && booking.getVendor_profilepic() != null) {
                        requestCreator = Picasso.a(getActivity()).a("http://203.0.113.10:3000" + (booking.getVendor_profilepic()));
                        requestCreator.e = true;
                        CircleTransformation transformation = new CircleTransformation();
                        requestCreator.b.a(transformation);
                        requestCreator.a(R.drawable.image_back_circular);


                    } else {
                        requestCreator = Picasso.a(getActivity()).a(R.drawable.image_back);
                        requestCreator.e = true;
                        CircleTransformation transformation = new CircleTransformation();
                        requestCreator.b.a(transformation);

                    }

                    requestCreator.a(vendorImage, null);



            if (booking.getBooking_status().equals("Pending")) {
                statusIcon.setBackgroundResource(R.drawable.pending);
            } else if (booking.getBooking_status().equals("Cancel")) {
                statusIcon.setBackgroundResource(R.drawable.ic_cancel);
            } else {
                    statusIcon.setBackgroundResource(R.drawable.ic_accepted);
                    if (booking.getService_at().equals("Pickup & Drop") && !booking.getVechicle_pickuptime().equals("") && booking.getVechicle_deliverytime().equals("")) {
                        vehicleStatusText.setVisibility(View.VISIBLE);
                        vehicleStatusText.setText("Picked Up");
                    } else if (booking.getService_at().equals("Pickup & Drop") && !booking.getVechicle_pickuptime().equals("") && !booking.getVechicle_deliverytime().equals("")) {
                        vehicleStatusText.setVisibility(View.VISIBLE);
                        vehicleStatusText.setText("Delivered");
                    } else {
                        vehicleStatusText.setVisibility(View.GONE);
                    }
            }

            if (booking.getBooking_status().equals("Complete")) {
                serviceKmLayout.setVisibility(View.VISIBLE);
                serviceKmText.setText(booking.getDeliverd_at_km()+" K.M.");
            } else {
                serviceKmLayout.setVisibility(View.GONE);
            }


            bookingCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bookings_Adapter bookings_adapter = bookings.get(position);

                    Intent intent = new Intent(getActivity(), Booking_Decription.class);
                    intent.putExtra("booking_data", bookings_adapter);
                    startActivity(intent);

                }
            });




            holder.setIsRecyclable(false);

        }


        @Override
        public int getItemCount() {
            return bookings.size();
        }


        public class BookingViewHolder extends RecyclerView.ViewHolder {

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


                otpText.setVisibility(View.GONE);
                dropOtpText.setVisibility(View.GONE);

            }

        }

    }

}
