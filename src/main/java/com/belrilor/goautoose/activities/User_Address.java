/*
 * Shows the saved addresses of the user whose id is stored in preferences, and lets that user add
 * one by picking a spot on a map or delete one from the list. onCreate builds a Google API client
 * for fused location, asks for location permission and starts LoadAddressTask. The connect in
 * onStart leads to onConnected, which starts location updates; these keep latitude and longitude
 * current through onLocationChanged. The toolbar menu item opens a full-screen dialog whose map is
 * centred on that position and can be moved with a Places autocomplete search. Saving or deleting
 * runs an AsyncTask that posts to the server and rebuilds the RecyclerView from the full address
 * array the server sends back.
 */
package com.belrilor.goautoose.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import app.listeners.UserAddressCallback;
import app.model.AddressModel;
import app.support.ApiClient;
import app.support.PlacesAutocompleteAdapter;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.belrilor.goautoose.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the platform android.location.LocationListener and the Play services
 * LocationListener; the single onLocationChanged(Location) below satisfies both, and the fused API
 * delivers updates to it through the second.
 */
public class User_Address extends AppCompatActivity implements OnMapReadyCallback,
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    public Toolbar toolbar;
    public RecyclerView addressRecyclerView;
    /**
     * userId is read from the "User_Id" preference in onCreate and sent with every request;
     * addressId is set by a row's delete button just before DeleteAddressTask runs, and its
     * doInBackground reads it from here.
     */
    public String userId,addressId;
    /*
    All the Google location related variables are declared here
     */
    //These all are used to google Api
    public GoogleApiClient googleApiClient;
    /**
     * Last known fix from the fused API, read in onConnected to decide whether requestLocation is
     * needed; onLocationChanged does not update it.
     */
    public Location lastLocation;
    /**
     * Built by requestLocation; startLocationUpdates uses its own local request instead.
     */
    public LocationRequest locationRequest;

    String[] addressTypes = {"Address type", "Home", "Work", "Other"};
    /**
     * An empty string means no type chosen yet, and the save button refuses to save while it stays
     * empty; the chip click handlers set it to "Home", "Work" or "Other", which is sent to the
     * server as is.
     */
    public String addressType = "";

    //For storing address related data from server
    public ArrayList<AddressModel> addressList = new ArrayList<AddressModel>();
    /**
     * A new adapter wrapping the same addressList is built after each server response; all three
     * tasks clear and refill that one list object.
     */
    public AddressAdapter addressAdapter;
    public TextView addressTypeText, addressText;
    public ImageButton deleteButton;

    /*
    Intervals for the fused location updates
     */
    public long updateInterval = 2000;
    /**
     * Both intervals are in milliseconds and are used only by requestLocation;
     * startLocationUpdates builds its own request at 3000 ms.
     */
    public long fastestInterval = 2000;

    private static final String TAG = "reque";
    /**
     * Boxed so that null can mean no fix has arrived yet; onLocationChanged sets both, and
     * onMapReady tests latitude for null before centring the map.
     */
    public Double latitude,longitude;
    /*
    Below are the variable used for dynamic map related operations
     */
    //Variable Declaration for googleMap
    public TextView mapAddressText,homeTypeText,workTypeText,otherTypeText;
    /**
     * addressLine is built by the save button from the house field and the map text;
     * SaveAddressTask sends latitudeText, longitudeText, city and pincode as they stand when it
     * runs, and nothing in this class assigns them.
     */
    public String addressLine,latitudeText,longitudeText,city,pincode;
    public Button getAddressButton;
    public ImageButton cancelButton;
    public EditText plotHouseEditText;
    public AutoCompleteTextView autoCompleteText;
    /**
     * The click listener reads the adapter's predictions by the clicked position, so the adapter's
     * list and the drop-down rows must stay in the same order.
     */
    public PlacesAutocompleteAdapter placesAdapter;
    public PlacesClient placesClient;
    public String selectedPlaceName;
    /**
     * Both are set only when a place fetch succeeds; selectedLatLng is the target the camera is
     * moved to.
     */
    public LatLng selectedLatLng;
    public SupportMapFragment mapFragment;
    /**
     * Assigned in onMapReady and null until then; the autocomplete listener reaches it through
     * getGoogleMap.
     */
    public GoogleMap googleMap;
    /**
     * Created again each time the map dialog opens, then installed on the map by onMapReady once a
     * fix is known.
     */
    public GoogleMap.OnCameraIdleListener cameraIdleListener;
    /*------------------------------------------------------------------------------------------------------------------------------------------------*/
    /*
    These functions are related to location api of google
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Fixes reach this class from the fused API through onLocationChanged, so these platform
     * provider callbacks have no work to do.
     */
    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the code; the client is also built with enableAutoManage and this activity as
        // its failure listener, so unresolved failures end up here too.
        Log.i("MainActivity", "Connection failed. Error: " + result.getErrorCode());
    }

    /**
     * Does nothing unless the client is connected and fine location is granted. From onCreate the
     * client is not yet connected, so the real start comes from onConnected,
     * onRequestPermissionsResult or onActivityResult. It refreshes lastLocation, subscribes to
     * 3000 ms high-accuracy updates, and then asks the settings API whether the device settings
     * allow that request.
     */
    public final void startLocationUpdates(){
        if (googleApiClient!=null && googleApiClient.isConnected()&&ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(3000);
            mLocationRequest.setFastestInterval(3000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // addAllLocationRequests takes a collection, so the single request is wrapped in a
            // list.
            final ArrayList<LocationRequest> lc = new ArrayList<>();

            lc.add(mLocationRequest);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
            // setAlwaysShow(true) makes the settings dialog show when resolution is needed; the
            // result is delivered to the callback below on the main thread.
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                            new LocationSettingsRequest.Builder().addAllLocationRequests(lc).setAlwaysShow(true).build())
                    .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Only SUCCESS and RESOLUTION_REQUIRED are handled; any other status code
                    // leaves things as they are, with the update request from above still in
                    // place.
                    switch (status.getStatusCode()) {
                        // location settings are satisfied
                        case LocationSettingsStatusCodes.SUCCESS:

                            if (ContextCompat.checkSelfPermission(User_Address.this,Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
                                // Settings now allow the request, so the last known fix is read
                                // again; permission is checked once more because this runs later,
                                // in a callback.
                                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            }
                            break;
                        // settings can be fixed by asking the user
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Request code 1 links this to onActivityResult: RESULT_OK calls
                                // startLocationUpdates again, and RESULT_CANCELED finishes the
                                // activity. A failed send is ignored.
                                status.startResolutionForResult(User_Address.this, 1);

                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                }
            });
        }
    }
    /**
     * Called from onConnected only when there is no last known fix. It requests updates at the
     * 2000 ms field intervals. Either fine or coarse permission is enough here, unlike
     * startLocationUpdates, which needs fine.
     */
    public void requestLocation() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateInterval);
        locationRequest.setFastestInterval(fastestInterval);
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
            return;
        }
        // Updates arrive in onLocationChanged; they do not set lastLocation.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        Log.d(TAG,"--->>>>");

    }
/*------------------------------------------------------------------------------------------------------------------------------------------------*/
    //This all are used to delete address of user
    public class DeleteAddressTask extends AsyncTask {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread;
         * starting the task with execute makes onPreExecute run before doInBackground.
         */
        public ProgressDialog progressDialog = null;
        public ApiClient apiClient = new ApiClient();
        @Override
        public Object doInBackground(Object[] objects) {
            // Sends user_id and the addressId set by the row's delete button; the server is
            // expected to answer with the remaining addresses in the same format the other two
            // tasks parse.
            HashMap<String,String> data = new HashMap<>();
            data.put("user_id",userId);
            data.put("address_id",addressId);
            String complete = apiClient.sendRequest(ApiClient.BASE_URL + "/delete_address",data);
            return complete;
        }
        @Override
        public void onPostExecute(Object o) {
            // The value doInBackground returned, which is the string from sendRequest, handed over
            // on the main thread.
            String result = (String)o;
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                // The response must be an object holding a "user_addresses" array; a missing key
                // or text that is not JSON throws JSONException, which skips the rebuild and shows
                // the error toast.
                JSONArray jsonArray = jsonObject.getJSONArray("user_addresses");
                // Cleared first, so the server's array replaces the list's contents instead of
                // being added to them.
                addressList.clear();

                // Every entry needs all seven keys, and getString throws on a missing one. If
                // entry three of five lacks "user_city", the first two stay in addressList, the
                // loop stops, and the RecyclerView keeps its old adapter. Coordinates and pincode
                // are kept as strings.
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject_address = jsonArray.getJSONObject(i);
                    AddressModel model = new AddressModel();
                    /*
                    Below values are read from the server response and set to the particular model
                     */
                    model.addressId = jsonObject_address.getString("address_id");
                    model.addressType = jsonObject_address.getString("address_type");
                    model.userAddress = jsonObject_address.getString("user_address");
                    model.addressLatitude = jsonObject_address.getString("address_latitude");
                    model.addressLongitude = jsonObject_address.getString("address_longitude");
                    model.userCity = jsonObject_address.getString("user_city");
                    model.userPincode = jsonObject_address.getString("user_pincode");

                    addressList.add(model);
                }
                // A fresh adapter, layout manager and animator are set on every response, so the
                // list is redrawn in full instead of being updated item by item.
                addressAdapter = new AddressAdapter(addressList,User_Address.this);
                addressRecyclerView.setLayoutManager(new LinearLayoutManager(User_Address.this));
                addressRecyclerView.setItemAnimator(new DefaultItemAnimator());
                addressRecyclerView.setAdapter(addressAdapter);
                addressRecyclerView.setHasFixedSize(true);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(User_Address.this,"Something went wrong please try after sometime",Toast.LENGTH_SHORT).show();
            }
            //To send all address to the address adapter to display on the layout its created addressadapter inner class
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(User_Address.this);
            progressDialog.setTitle("Deleting address please wait.....");
            // Cancelable, so Back can close the dialog; the request keeps running, and
            // onPostExecute still parses its result.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
    //This all are used to load address of user
    public class LoadAddressTask extends AsyncTask {
        public ProgressDialog progressDialog = null;
        public ApiClient apiClient = new ApiClient();
        @Override
        public Object doInBackground(Object[] objects) {
            HashMap<String,String> data = new HashMap<>();
            data.put("user_id",userId);
            // Posts only user_id; the response is parsed the same way as in DeleteAddressTask, and
            // an empty "user_addresses" array gives an empty list.
            String complete = apiClient.sendRequest(ApiClient.BASE_URL + "/getuser_address",data);
            return complete;
        }
        @Override
        public void onPostExecute(Object o) {
            String result = (String)o;
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Same parsing as the delete task: a missing array or field ends in the error
                // toast, with entries already parsed left in addressList.
                JSONArray jsonArray = jsonObject.getJSONArray("user_addresses");
                addressList.clear();

                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject_address = jsonArray.getJSONObject(i);
                    AddressModel model = new AddressModel();
                    /*
                    Below values are read from the server response and set to the particular model
                     */
                    model.addressId = jsonObject_address.getString("address_id");
                    model.addressType = jsonObject_address.getString("address_type");
                    model.userAddress = jsonObject_address.getString("user_address");
                    model.addressLatitude = jsonObject_address.getString("address_latitude");
                    model.addressLongitude = jsonObject_address.getString("address_longitude");
                    model.userCity = jsonObject_address.getString("user_city");
                    model.userPincode = jsonObject_address.getString("user_pincode");

                    addressList.add(model);
                }
                addressAdapter = new AddressAdapter(addressList,User_Address.this);
                addressRecyclerView.setLayoutManager(new LinearLayoutManager(User_Address.this));
                addressRecyclerView.setItemAnimator(new DefaultItemAnimator());
                addressRecyclerView.setAdapter(addressAdapter);
                addressRecyclerView.setHasFixedSize(true);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(User_Address.this,"Something went wrong please try after sometime",Toast.LENGTH_SHORT).show();
            }
            //To send all address to the address adapter to display on the layout its created addressadapter inner class
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(User_Address.this);
            progressDialog.setTitle("Loading address please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
    /*
    This is used to save the address selected by the user
     */
    public class SaveAddressTask extends AsyncTask {
        public ApiClient apiClient = new ApiClient();
        public ProgressDialog progressDialog = null;
        @Override
        public Object doInBackground(Object[] objects) {
        /*
        Below all variables are used to send data to server
         */
            HashMap<String,String> data = new HashMap<>();
                    // Reads the activity's fields when the background thread runs, not when
                    // execute is called; the save button sets addressType and addressLine before
                    // it starts this task.
                    data.put("user_id", userId);
                    data.put("address_type", addressType);
                    data.put("user_address", addressLine);
                    data.put("address_latitude", latitudeText);
                    data.put("address_longitude", longitudeText);
                    data.put("user_city",city);
                    data.put("user_pincode",pincode);

            // The response is expected to hold the full updated address array, which replaces the
            // displayed list just as a load does.
            String complete = apiClient.sendRequest(ApiClient.BASE_URL + "/user_addressdata", data);
            return complete;
        }
        @Override
        public void onPostExecute(Object o) {
            String result = (String)o;
            super.onPostExecute(result);
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("user_addresses");
                addressList.clear();

                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject_address = jsonArray.getJSONObject(i);
                    AddressModel model = new AddressModel();
                    /*
                    Below values are read from the server response and set to the particular model
                     */
                    model.addressId = jsonObject_address.getString("address_id");
                    model.addressType = jsonObject_address.getString("address_type");
                    model.userAddress = jsonObject_address.getString("user_address");
                    model.addressLatitude = jsonObject_address.getString("address_latitude");
                    model.addressLongitude = jsonObject_address.getString("address_longitude");
                    model.userCity = jsonObject_address.getString("user_city");
                    model.userPincode = jsonObject_address.getString("user_pincode");

                    addressList.add(model);
                }
                addressAdapter = new AddressAdapter(addressList,User_Address.this);
                addressRecyclerView.setLayoutManager(new LinearLayoutManager(User_Address.this));
                addressRecyclerView.setItemAnimator(new DefaultItemAnimator());
                addressRecyclerView.setAdapter(addressAdapter);
                addressRecyclerView.setHasFixedSize(true);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(User_Address.this,"Something went wrong please try after sometime",Toast.LENGTH_SHORT).show();
            }
            //To send all address to the address adapter to display on the layout its created addressadapter inner class
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(User_Address.this);
            progressDialog.setTitle("Loading address please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

    }
   /* --------------------------------------------------------------------------------------------------------------------------------*/

    public static GoogleMap getGoogleMap(User_Address address) {
        // Returns null until onMapReady has stored the map.
        return address.googleMap;
    }

    /*
    Requests the location permissions, or starts location updates when they are already granted
     */
    public final void checkLocationPermission() {
        // Only fine location decides the branch: with coarse alone the user is asked again.
        // Request code 2 links the system prompt to onRequestPermissionsResult.
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                // The prompt is answered later, so updates start from onRequestPermissionsResult
                // and not here.
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 2);
            }
        } else {
            // Permission is already held, but startLocationUpdates still returns at once unless
            // the client is connected.
            startLocationUpdates();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored before the permission check, so getGoogleMap returns the map even when this
        // method returns early.
        googleMap=map;
        // Returns only when both fine and coarse are denied; with either one granted the map is
        // set up.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // No fix yet: the map stays at its default camera and the idle listener is not installed,
        // so the user has to reopen the dialog once onLocationChanged has run.
        if(latitude==null){
            Toast.makeText(User_Address.this,"Map not initialized properly try again",Toast.LENGTH_SHORT).show();
        }
        else {
            final LatLng latLng = new LatLng(latitude, longitude);
            // Turning on the my-location layer needs a location permission, which the check above
            // ensures.
            googleMap.setMyLocationEnabled(true);
            // Zoom 18 centres tightly on the current fix, for example 12.97, 77.59, at street
            // level.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            // Installs the listener created in the menu handler; it runs each time the camera
            // stops after moving.
            googleMap.setOnCameraIdleListener(cameraIdleListener);
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__address);

        toolbar = findViewById(R.id.useraddress_toolbarTB);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        /*
          below initialization for current location address
         */
        addressRecyclerView = findViewById(R.id.addressRV);
        // Read once here; every request later sends this value.
        userId = AppUtils.getPreference(this,"User_Id");

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(User_Address.this);
        // enableAutoManage ties the client to this activity's lifecycle, with client id 0 and this
        // activity as the listener for failures it cannot resolve.
        builder.enableAutoManage(this, 0, this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        googleApiClient = builder.build();
        //Location api initialization
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The client is not connected yet, so this only shows the permission prompt when fine
        // location is missing; when it is granted, updates begin later from onConnected.
        checkLocationPermission();
        /*
        Below task loads the previously saved addresses of the user
         */
        LoadAddressTask loadAddressTask = new LoadAddressTask();
        // Loads the saved list at once, independently of the location setup.
        loadAddressTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the addressIM item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.address_menu, menu);
        return true;
    }

    //This code is used for dynamically loading map data in dialog which will appear in full screen
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            //This one is address icon used for dynamically creating map for getting device current address

            case R.id.addressIM:
                // Not cancelable, so Back does not close it; only the save or cancel buttons
                // dismiss it, and both also remove the map fragment.
                final Dialog addressDialog = new Dialog(this);
                addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addressDialog.setContentView(R.layout.addressmap);
                addressDialog.setCancelable(false);
                addressDialog.show();

                //For increasing width of the dialog to full width of screen
                Window window = addressDialog.getWindow();
                // The window is anchored to the bottom with the dialog animation, then stretched
                // to full width and height after show.
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.windowAnimations=R.style.DialogAnimation;
                window.setAttributes(wlp);
                addressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

                //google map fragment of the dialog layout
                mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // The map arrives later in onMapReady, which needs latitude to be set already.
                mapFragment.getMapAsync(this);

                mapAddressText = addressDialog.findViewById(R.id.map_addressTV);
                getAddressButton =  addressDialog.findViewById(R.id.getaddressBT);
                ImageButton imageButton =  addressDialog.findViewById(R.id.map_iconIB);
                cancelButton = addressDialog.findViewById(R.id.cancelIB);
                plotHouseEditText = addressDialog.findViewById(R.id.plot_houseET);
                Spinner spinner = addressDialog.findViewById(R.id.addresstypeSP);
                autoCompleteText = addressDialog.findViewById(R.id.auto);
                homeTypeText = addressDialog.findViewById(R.id.home_addresstypeTV);
                workTypeText = addressDialog.findViewById(R.id.work_addresstypeTV);
                otherTypeText = addressDialog.findViewById(R.id.other_addresstypeTV);

                //places services api initialization
                Places.initialize(getApplicationContext(), getResources().getString(R.string.map_apikey));
                // Places is initialised with the key from resources every time the dialog opens,
                // and a new client is created for this dialog's adapter and fetches.
                placesClient = Places.createClient(this);
                // A threshold of 1 starts suggestions after the first typed character.
                autoCompleteText.setThreshold(1);
                autoCompleteText.setOnItemClickListener(autoCompleteClickListener);
                placesAdapter = new PlacesAutocompleteAdapter(User_Address.this, placesClient);
                autoCompleteText.setAdapter(placesAdapter);

                // Built for each dialog opening with this activity; onMapReady installs whatever
                // this field holds when it runs.
                cameraIdleListener = new UserAddressCallback(this);


        /*
        Below function is used for store address type and set the feld like bold for selected address
         */
                homeTypeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each chip sets addressType and draws itself bold on the light app
                        // colour, while the other two go back to normal sans-serif on white, so
                        // only one looks selected.
                        addressType = "Home";
                        homeTypeText.setTypeface(homeTypeText.getTypeface(),Typeface.BOLD);
                        workTypeText.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                        otherTypeText.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                        homeTypeText.setBackgroundColor(getResources().getColor(R.color.appcolor_light));

                        workTypeText.setBackgroundColor(getResources().getColor(R.color.white));

                        otherTypeText.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                });
                workTypeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addressType = "Work";
                        workTypeText.setTypeface(workTypeText.getTypeface(),Typeface.BOLD);
                        homeTypeText.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                        otherTypeText.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                        workTypeText.setBackgroundColor(getResources().getColor(R.color.appcolor_light));

                        homeTypeText.setBackgroundColor(getResources().getColor(R.color.white));

                        otherTypeText.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                });
                otherTypeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addressType = "Other";
                        otherTypeText.setTypeface(otherTypeText.getTypeface(),Typeface.BOLD);
                        homeTypeText.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                        workTypeText.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
                        otherTypeText.setBackgroundColor(getResources().getColor(R.color.appcolor_light));

                        homeTypeText.setBackgroundColor(getResources().getColor(R.color.white));
                        workTypeText.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                });


        /*
        Below one is used for to get address from map, store it on the server and close the dialog
         */
                getAddressButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With an empty house field the map text is used trimmed; otherwise they
                        // are joined, so "12B" and "Main Rd" give "12B , Main Rd". A house field
                        // of only spaces is not empty and is kept.
                        if(plotHouseEditText.getText().toString().equals("")){
                            addressLine = mapAddressText.getText().toString().trim();
                        }
                        else {addressLine = plotHouseEditText.getText()+" , "+mapAddressText.getText().toString();}

                        // The type is checked before the address, so a missing type is reported
                        // first even when the address is also empty.
                        if(addressType.equals("")){
                            Toast.makeText(User_Address.this,"Provide right address type",Toast.LENGTH_SHORT).show();
                        }
                        else if(addressLine.equals("")){
                            Toast.makeText(User_Address.this,"Address not selected properly please try again",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The task posts in the background; the toast and the dialog closing
                            // happen at once, before the server answers, and the list is refreshed
                            // when onPostExecute runs.
                            SaveAddressTask saveAddressTask = new SaveAddressTask();
                            saveAddressTask.execute();
                            Toast.makeText(User_Address.this,"Address Updated",Toast.LENGTH_SHORT).show();
                            // The map fragment is found through the activity's fragment manager,
                            // so it is removed there as well as hidden with the dialog.
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.map));
                            fragmentTransaction.commit();
                            addressDialog.dismiss();
                        }
                    }
                });
                /*
                below is for to come out of the map
                 */
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes without saving, removing the map fragment the same way the save
                        // path does.
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.map));
                        fragmentTransaction.commit();
                        addressDialog.dismiss();
                    }
                });
                // Returning true marks the menu item as handled.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /*
    Stores the latest device location
     */
    @Override
    public void onLocationChanged(Location location) {
        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Only these two fields change; both the 3000 ms and the 2000 ms requests deliver here,
        // and onMapReady reads the newest pair.
        latitude=location.getLatitude();
        longitude=location.getLongitude();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected, or to onConnectionFailed if it fails.
        if(googleApiClient!=null) {
            googleApiClient.connect();
        }
    }
    @Override
    public void onConnectionSuspended(int i) {
        Log.i("MainActivity", "Connection Suspended");
        // Reconnects at once, which brings another onConnected and a fresh location setup.
        googleApiClient.connect();
    }
    @Override
    public void onConnected(Bundle bundle) {
        // With neither permission held nothing is started here; the prompt from onCreate leads to
        // onRequestPermissionsResult instead.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
            return;
        }
        // Now the client is connected, so with fine location granted this reaches
        // startLocationUpdates and subscribes; with only coarse it asks for fine again.
        checkLocationPermission();
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // requestLocation never sets lastLocation, so when there is no last known fix the toast
        // below shows every time, even though updates have been requested.
        if(lastLocation==null){
            requestLocation();
        }
        if(lastLocation==null){
            Toast.makeText(this,"Location not Detected",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Mirrors the connect in onStart; the isConnected guard avoids disconnecting a client that
        // never connected.
        if(googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 comes from checkLocationPermission; grantResults[0] is fine location, the first
        // permission asked for, and an empty array means the prompt was dismissed.
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                }
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from startResolutionForResult in startLocationUpdates.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Refusing to change location settings closes this screen.
                        finish();
                        break;
                    default:
                        break;
                }
                break;
        }
    }
    /*
    This class used for set address and model of the address to the listview
     */

    public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Holds the very list passed in, which is the activity's addressList, so getItemCount
         * follows that list's current size.
         */
        public ArrayList<AddressModel> addresses;
        public AddressAdapter(ArrayList listItems, Context context){
            addresses = listItems;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_card, viewGroup, false);
            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AddressModel address = addresses.get(position);

            AddressViewHolder row = (AddressViewHolder) holder;
            row.addressTypeText.setText(address.addressType);
            row.addressText.setText(address.userAddress);

            // Each row's listener holds its own address, so the id written to addressId belongs to
            // the tapped row; the task then reads that field in the background.
            row.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addressId = address.addressId;
                    DeleteAddressTask deleteAddressTask = new DeleteAddressTask();
                    deleteAddressTask.execute();
                }
            });
            // Marks every holder as not recyclable, so RecyclerView does not reuse these row views
            // for other positions.
            holder.setIsRecyclable(false);

        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }
        public class AddressViewHolder extends RecyclerView.ViewHolder {
            public TextView addressTypeText, addressText;
            public ImageButton deleteButton;
            public AddressViewHolder(View itemView) {
                super(itemView);
                // These ids come from the address_card layout inflated in onCreateViewHolder.
                addressTypeText = (TextView) itemView.findViewById(R.id.address_typeTV);
                addressText = (TextView) itemView.findViewById(R.id.user_addressTV);
                deleteButton = (ImageButton) itemView.findViewById(R.id.address_deleteIB);

            }
        }
    }
    /*----------------------------------------------------------------------------------------------------------------------------------------*/

    // To get the details for selected places
    public AdapterView.OnItemClickListener autoCompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The position in the drop-down is used as an index into the adapter's
                // predictions.
                AutocompletePrediction prediction = placesAdapter.predictions.get(position);
                // A null prediction or place id leaves request null, so the click does nothing.
                final String placeId = prediction != null ? prediction.getPlaceId() : null;

                // Only id, name, address and coordinates are asked for; the success handler reads
                // the last three.
                List <Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

                FetchPlaceRequest request = null;
                if (placeId != null) {
                    request = FetchPlaceRequest.builder(placeId, placeFields).build();
                }

                if (request != null) {
                    Task<FetchPlaceResponse> placeTask = placesClient.fetchPlace(request);
                    // Added without an executor, so the success callback runs on the main thread
                    // and may move the camera directly.
                    placeTask.addOnSuccessListener(new OnSuccessListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onSuccess(Object o) {
                            FetchPlaceResponse fetchPlaceResponse = (FetchPlaceResponse) o;
                            Place place = fetchPlaceResponse.getPlace();
                            // Name and address are joined with one space; for example "Cafe" and
                            // "1 Main St" give "Cafe 1 Main St".
                            selectedPlaceName = place.getName() + " " + place.getAddress();
                            selectedLatLng = place.getLatLng();

                            // Zoom 16 with tilt and bearing at 0; when the animation ends the
                            // camera idle listener fires for the new position.
                            CameraPosition cameraPosition = new CameraPosition(selectedLatLng, 16f, 0f, 0f);
                            getGoogleMap(User_Address.this).animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }

                    });
                    OnFailureListener failureListener = new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            // The failure is shown in the dialog's address text, in place of
                            // whatever it held.
                            mapAddressText.setText("Error loading map data");
                        }
                    };

                    placeTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                }
            }
            catch (Exception e) {
                // Any exception while looking up the prediction or building and sending the
                // request is only printed; the dialog stays as it was.
                e.printStackTrace();
            }
        }
    };
}
