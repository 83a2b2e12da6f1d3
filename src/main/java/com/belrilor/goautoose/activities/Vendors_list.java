/*
 * Lists service vendors for a booking. onCreate reads the booking from the launching Intent,
 * builds a Play services location client and starts VendorsFetchTask at once. The task posts the
 * vehicle details to the vendor-list endpoint in the background, then on the main thread parses
 * each vendor, keeps those within their own service range of the booking point, and hands the
 * sorted list to VendorListAdapter. Device coordinates arrive separately through onConnected and
 * onLocationChanged. Tapping a card forwards the vendor and every booking extra to
 * Vendor_ServicesListNav.
 */
package com.belrilor.goautoose.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.LocationSettingsListener;
import app.listeners.PermissionDeniedListener;
import app.listeners.VendorComparator;
import app.support.ApiClient;
import app.util.AppUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.VendorList_Adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vendors_list extends AppCompatActivity
        implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    /**
     * Holds the vendor rows; it gets a layout manager and adapter only once the fetch returns at
     * least one vendor in range.
     */
    public RecyclerView vendorRecyclerView;
    public VendorListAdapter vendorAdapter;
    /**
     * Filled by VendorsFetchTask.onPostExecute and shared by reference with VendorListAdapter, so
     * the adapter reads this same list.
     */
    public ArrayList<VendorList_Adapter>  vendorList = new ArrayList<>();

    public GoogleApiClient mGoogleApiClient=null ;
    public LocationRequest mLocationRequest;
    /**
     * Both intervals are in milliseconds and feed the LocationRequest built in
     * startLocationUpdates, so fixes are asked for about every 2 seconds.
     */
    public long UPDATE_INTERVAL = 2000;
    public long FASTEST_INTERVAL = 2000;

    public LocationManager lm;
    public CardView vendorCardView;

    public String bookingDate;
    public String timeSlot;
    public String serviceAt;
    public String addressType;
    public String address;
    public String addressLatitude;
    public String addressLongitude;
    public String vehicleNumber;
    public String vehicleType;
    public String serviceName;
    public String vehicleCompanyName;
    public String vehicleFullDetails;
    /**
     * Fallback coordinates taken from the Intent; getDoubleExtra yields 0.0 for either one that is
     * missing.
     */
    public Double splashLat;
    public Double splashLng;

    public TextView nameTextView;
    public TextView companyTextView;
    public TextView cityTextView;
    public TextView distanceTextView;
    public ImageView profileImageView;
    public RatingBar ratingBar;
    public LinearLayout ratingLayout;
    public TextView rateTextView;

    /**
     * Device position: null until onLocationChanged fires, or until onCreate copies the splash
     * coordinates in; read by the fetch task when the booking has no address coordinates.
     */
    public Double latitude;
    public Double longitude;

    public LatLng bookingLatLng;
    public LatLng vendorLatLng;
    /**
     * Static, so one value is shared by every instance of this activity; it holds the distance of
     * the vendor parsed last.
     */
    public static Double distanceKm;
    public Location currentLocation;
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("MainActivity", "Connection failed. Error: " + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the two Double fields are kept; the LatLng built here goes no further.
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * connect() is asynchronous; once it succeeds, onConnected runs and starts the location
     * updates.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("MainActivity", "Connection Suspended");
        // Asks for a new connection, so onConnected runs again and re-registers for updates once
        // it comes back.
        mGoogleApiClient.connect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendors_list);

        vendorRecyclerView = (RecyclerView)findViewById(R.id.vendor_listRV);
            // The client is built here but connects only in onStart, which runs after onCreate, so
            // no fix can arrive before the fetch task below is started.
            GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
            apiClientBuilder.addConnectionCallbacks(this);
            apiClientBuilder.addOnConnectionFailedListener(this);
            apiClientBuilder.addApi(LocationServices.API);
            mGoogleApiClient = apiClientBuilder.build();

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // When neither the GPS nor the network provider is on, the user is offered the
            // location settings screen or a cancel action; the vendor fetch below still goes ahead
            // either way.
            if (!isLocationEnabled()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Vendors_list.this);
                alertDialog.setTitle("Enable Location")
                        .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to " +
                                "use the app")
                        .setPositiveButton("Location Settings", new LocationSettingsListener(Vendors_list.this))
                        .setNegativeButton("Cancel",new PermissionDeniedListener(Vendors_list.this)) .show();
            }

            isLocationEnabled();

        Intent intent = getIntent();

        bookingDate = intent.getStringExtra("date");
        timeSlot = intent.getStringExtra("time_slot");
        serviceAt = intent.getStringExtra("service_at");
        addressType = intent.getStringExtra("booking_addresstype");
        address = intent.getStringExtra("booking_address");
        addressLatitude = intent.getStringExtra("booking_addresslatitude");
        addressLongitude = intent.getStringExtra("booking_addresslongitude");
        vehicleNumber = intent.getStringExtra("vehicle_number");
        // The key is spelled "vechicle"; it must match exactly the key the previous screen wrote
        // and the one re-sent on a card tap.
        vehicleType = intent.getStringExtra("vechicle");
        serviceName = intent.getStringExtra("service_name");
        vehicleCompanyName = intent.getStringExtra("vehicle_companyname");
        vehicleFullDetails = intent.getStringExtra("vehicle_fulldetails");
        splashLat = intent.getDoubleExtra("splash_lat",0);
        splashLng = intent.getDoubleExtra("splash_lng",0);
        // The dialog only informs the user; the fetch below is started even without a network.
        if (!AppUtils.isNetworkAvailable(this)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Vendors_list.this);
            alertDialog.setCancelable(false).setTitle("Network Status !")
                    .setMessage("No Internet connection found please check for network connection" )
                    .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create() .show();
        }
        // No location fix exists yet at this point, so the splash coordinates act as the device
        // position; if both splash extras were absent this becomes 0.0, 0.0.
        if(latitude==null){
                latitude = splashLat;
                longitude = splashLng;
        }
        new  VendorsFetchTask().execute();
    }

    /**
     * Asks the fused provider for high-accuracy fixes, which are delivered to onLocationChanged on
     * this activity.
     */
    public void startLocationUpdates() {

        // Create the location request
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Request location updates
        if ((ContextCompat.checkSelfPermission(Vendors_list.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(Vendors_list.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest,this);
        Log.d("reque", "--->>>>");
    }

    /**
     * True when the GPS or the network provider is enabled; it also stores the LocationManager in
     * lm.
     */
    public final boolean isLocationEnabled() {
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The same either-permission rule as startLocationUpdates; with neither granted, the
        // activity never receives a fix and keeps the splash coordinates.
        if ((ContextCompat.checkSelfPermission(Vendors_list.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(Vendors_list.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        startLocationUpdates();
        // The last cached fix may be null on a device with no recent location; a second request is
        // then made, and a toast reports the miss.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (currentLocation == null) {
            startLocationUpdates();
        }
        if (currentLocation == null) {
            Toast.makeText(this, "Location not Detected", Toast.LENGTH_SHORT).show();
        }    }

    /**
     * AsyncTask: doInBackground runs off the main thread, while onPreExecute and onPostExecute run
     * on it, so only the latter two touch views and the progress dialog.
     */
    public class VendorsFetchTask extends AsyncTask<String, Void, String> {

        public ProgressDialog progressDialog;
        public ApiClient requestHelper = new ApiClient();
        String url = ApiClient.BASE_URL + "/get_vendorslist";

        @Override
        public String doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The server filters vendors by these two values; both come from the Intent and may be
            // null if the extras were absent.
            map.put("vehicle_type", vehicleType);
            map.put("vehicle_fulldetail", vehicleFullDetails);
            String response = requestHelper.sendRequest(url, map);
            return response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Vendors_list.this);
            progressDialog.setTitle("Loading data please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                // The JSONObject constructor throws JSONException for a response that is not a
                // JSON object, and the catch below turns that into a generic toast.
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("vendor_list");

                for(int i=0;i<jsonArray.length();i++) {

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    // An entry carrying "data" is a message from the server rather than a vendor;
                    // it is shown as a toast and skipped.
                    if (jsonObject1.has("data")) {
                        String data = jsonObject1.getString("data");
                        Toast.makeText(Vendors_list.this, data, Toast.LENGTH_LONG).show();
                    }
                    else{

                        VendorList_Adapter  vendor = new  VendorList_Adapter();

                        // getString and getInt throw JSONException on a missing key, so one
                        // incomplete vendor aborts the whole loop and leaves the list empty or
                        // partly filled.
                        vendor.vendorId = jsonObject1.getString("vendor_id");
                        String firstName = jsonObject1.getString("first_name");
                        String lastName = jsonObject1.getString("last_name");
                        vendor.vendorName =( firstName + " " + lastName);
                        String email = jsonObject1.getString("email_id");
                        vendor.phone = jsonObject1.getString("phone");
                        vendor.companyName = jsonObject1.getString("company_name");
                        vendor.city = jsonObject1.getString("city");
                        String workExperience = jsonObject1.getString("work_experience");
                        String state = jsonObject1.getString("state");
                        String pincode = jsonObject1.getString("pincode");
                        vendor.address = jsonObject1.getString("address_1");
                        String aboutYou = jsonObject1.getString("about_you");
                        vendor.profilePic = jsonObject1.getString("profile_pic");
                        vendor.latitude = jsonObject1.getString("address1_lat");
                        vendor.longitude = jsonObject1.getString("address1_long");
                        int serviceRange = jsonObject1.getInt("service_range");
                        vendor.firebaseToken = jsonObject1.getString("firebase_token");
                        // Float.valueOf throws NumberFormatException for a non-numeric rating, and
                        // the JSONException handler below does not catch it.
                        vendor.avgRating = Float.valueOf(jsonObject1.getString("avg_rating"));

                        // The booking point is the chosen address when its latitude extra is
                        // present, otherwise the device or splash position; the longitude extra is
                        // assumed present whenever the latitude one is.
                        if(addressLatitude == null){
                            bookingLatLng = new LatLng(latitude,longitude);
                        }
                        else{
                            bookingLatLng = new LatLng(Double.valueOf(addressLatitude),Double.valueOf(addressLongitude));
                        }
                        vendorLatLng =new LatLng(Double.valueOf(vendor.latitude),Double.valueOf(vendor.longitude));

                        // For example, a vendor 4.8 km from the booking point with a service_range
                        // of 5 is kept, while one 6.2 km away is dropped.
                        distanceKm = AppUtils.distanceInKm(bookingLatLng,vendorLatLng);
                        vendor.distance = distanceKm;


                        if(distanceKm <=serviceRange){
                            vendorList.add(vendor);
                        }
                        // The list is re-sorted with VendorComparator after each vendor entry, so
                        // it is already in order when the loop ends.
                        Collections.sort( vendorList , new VendorComparator(this));
                    }

                }

                // The adapter is attached only when at least one vendor is in range; otherwise a
                // toast is shown and the RecyclerView stays empty.
                if(vendorList.size() != 0){
                    vendorAdapter = new  VendorListAdapter(Vendors_list.this, vendorList);
                    vendorRecyclerView.setLayoutManager(new LinearLayoutManager(Vendors_list.this));
                    vendorRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    vendorRecyclerView.setAdapter(vendorAdapter);
                    vendorRecyclerView.setHasFixedSize(true);
                }
                else{
                    Toast.makeText(Vendors_list.this, "No nearby service provider available", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Vendors_list.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Binds VendorList_Adapter entries to rows inflated from R.layout.vendor_list; the Context
     * argument is not kept.
     */
    public class VendorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<VendorList_Adapter> vendors;

        public VendorListAdapter(Context c, ArrayList<VendorList_Adapter> vendors) {
            this.vendors = vendors;


        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_list, parent, false);
            return new VendorViewHolder(v);
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {

            final VendorList_Adapter vendor = vendors.get(position);
            VendorViewHolder row = (VendorViewHolder) holder;

            row.nameTextView.setText(vendor.vendorName);
            row.companyTextView.setText(vendor.companyName);
            row.cityTextView.setText(vendor.city);
            // The distance is cut to at most 7 characters, so 3.14159265 is shown as "3.14159
            // K.M."; a short value such as 2.5 is shown whole.
            String distance = String.valueOf(vendor.distance);
            distance = distance.substring(0, Math.min(7, distance.length()));
            row.distanceTextView.setText(distance + "  K.M.");
          // A zero average hides the whole rating area; any other value tints the bar, fills it to
          // a rating of 1 and writes the average as text beside it.
          if(  vendor.avgRating !=0){
              row.ratingLayout.setVisibility(View.VISIBLE);

              Drawable drawable = row.ratingBar.getProgressDrawable();
              drawable.setColorFilter(getResources().getColor(R.color.rating_color), PorterDuff.Mode.SRC_ATOP);
              row.ratingBar.setRating(1);
              row.rateTextView.setText(String.valueOf(vendor.avgRating));
          }
          else{
              row.ratingLayout.setVisibility(View.GONE);
          }


            RequestCreator picasso;
            // A non-empty profile path is joined to ApiClient.BASE_URL and loaded with the
            // placeholder; otherwise the placeholder drawable itself is loaded as the image.
            if(!vendor.profilePic.equals("") && vendor.profilePic != null) {
                String imageUrl = ApiClient.BASE_URL+vendor.profilePic;
                picasso = Picasso.with(Vendors_list.this).load(imageUrl);
                picasso.fit();
                picasso.placeholder(R.drawable.image_back);
            }
            else {
                picasso = Picasso.with(Vendors_list.this).load(R.drawable.image_back);
                picasso.fit();

            }
            picasso.into(row.profileImageView, null);

            // The listener captures the position of this bind and reads that entry from the list
            // when the card is tapped.
            row.vendorCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    VendorList_Adapter selectedVendor = vendors.get(position);
                    Intent intent = new Intent(Vendors_list.this,Vendor_ServicesListNav.class);
                    // Besides the chosen vendor object, every booking extra read in onCreate is
                    // passed on under the same keys, so the next screen gets the whole booking.
                    intent.putExtra("booking_data",selectedVendor);
                    intent.putExtra("date",bookingDate);
                    intent.putExtra("time_slot",timeSlot);
                    intent.putExtra("service_at",serviceAt);
                    intent.putExtra("booking_addresstype",addressType);
                    intent.putExtra("booking_address",address);
                    intent.putExtra("booking_addresslatitude",addressLatitude);
                    intent.putExtra("booking_addresslongitude",addressLongitude);
                    intent.putExtra("vehicle_number",vehicleNumber);
                    intent.putExtra("vechicle",vehicleType);
                    intent.putExtra("service_name",serviceName);
                    intent.putExtra("vehicle_companyname",vehicleCompanyName);
                    intent.putExtra("vehicle_fulldetails",vehicleFullDetails);
                    startActivity(intent);
                }
            });
            // Marking the holder non-recyclable keeps its views, visibility and click listener
            // from being reused for another vendor's row.
            holder.setIsRecyclable(false);
        }
        @Override
        public int getItemCount() {
            // Returns the list size; an empty list gives 0.
            return (vendors.size() > 0 ? vendors.size() : 0);
        }

        /**
         * Looks up each row view once, when the row is created, so binding only sets values.
         */
        public class VendorViewHolder extends RecyclerView.ViewHolder{

            public CardView vendorCardView;
            public ImageView profileImageView;
            public TextView nameTextView, companyTextView, cityTextView, distanceTextView, rateTextView;
            public RatingBar ratingBar;
            public LinearLayout ratingLayout;

            public VendorViewHolder(View itemView) {
                super(itemView);

                vendorCardView = (CardView)itemView.findViewById(R.id.vendor_cardCV);
                profileImageView = (ImageView) itemView.findViewById(R.id.vendorlist_profilepicIV);
                nameTextView = (TextView) itemView.findViewById(R.id.vendorlist_nameTV);
                companyTextView = (TextView) itemView.findViewById(R.id.vendorlist_companynameTV);
                cityTextView = (TextView) itemView.findViewById(R.id.vendorlist_cityTV);
                distanceTextView = (TextView) itemView.findViewById(R.id.vendorlist_distanceTV);
                ratingBar = (RatingBar) itemView.findViewById(R.id.vendorlist_ratingbarRB);
                ratingLayout = (LinearLayout) itemView.findViewById(R.id.ratingLL);
                rateTextView = (TextView) itemView.findViewById(R.id.vendorlist_rateTV);

            }
        }
    }

}
