/*
 * Collects what is needed to book a vehicle service: a date, a time slot, the vehicle company and
 * model, the vehicle number, where the service happens and a booking address. Once these pass
 * validation they are passed to Vendors_list as intent extras. Vehicle companies, models and saved
 * user addresses come from the server through AsyncTasks, whose onPostExecute fills the spinners
 * and a horizontal RecyclerView on the main thread. New addresses are picked in a bottom dialog
 * with a map: a Places autocomplete choice moves the camera, and each camera stop is
 * reverse-geocoded off the main thread into the address label. Location comes from a
 * GoogleApiClient that is connected in onStart and disconnected in onStop, and its fixes feed the
 * map centring in onMapReady. Most state lives in public fields shared by listeners, tasks and the
 * adapter, so the order in which callbacks fire decides what each one reads.
 */
package com.belrilor.goautoose.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ServiceItemClickListener;
import app.model.AddressModel;
import app.model.EmptyModel;
import app.support.ApiClient;
import app.support.ItemClickListener;
import app.support.PlacesAutocompleteAdapter;
import app.util.AppUtils;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.belrilor.goautoose.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the framework and the Play services LocationListener; their
 * onLocationChanged(Location) signatures match, so one method serves both, and the framework-only
 * provider callbacks are left empty.
 */
public class Book_Service extends AppCompatActivity implements OnMapReadyCallback, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    /**
     * Value of the "from" extra; "splash_skip" hides the saved-address list and uses
     * splashLat/splashLng as the booking coordinates.
     */
    public String fromScreen;
    public String splashLat;
    public String splashLng;
    public TextView dateView;
    public Spinner timeSlotSpinner, companySpinner, modelSpinner;
    /**
     * Backing list handed to AddressAdapter by reference. LoadAddressTask appends to it,
     * SaveAddressTask clears and refills it, and the no-user save path adds to it locally.
     */
    public ArrayList<AddressModel> addressList = new ArrayList<>();
    public RecyclerView addressRecycler;
    public AddressAdapter addressAdapter;
    public TextView addAddressView;
    public String userId;
    public RadioGroup serviceLocationGroup;
    /**
     * Set by the radio-group listener; a null or empty value blocks the provider step.
     */
    public String serviceAt;
    public RadioButton homeServiceRadio, workshopRadio;
    /**
     * Values passed on to Vendors_list. This file assigns them only on the splash_skip path, and
     * bookingAddress must be non-null for the provider button to proceed.
     */
    public String addressType, bookingAddress, addressLatitude, addressLongitude;
    public TextView mapAddressText;
    public Button getAddressButton, chooseProviderButton;
    public ImageButton mapIconButton, cancelButton;
    public EditText plotHouseField;
    /**
     * Pieces of a new address from the map dialog. The coordinates as text, city and pincode come
     * from the last geocoded camera stop, fullAddress is built on save, and addressTypeSelected
     * comes from the Home/Work/Other labels, where empty means none was chosen.
     */
    public String fullAddress, city, pincode, latitudeText, longitudeText, addressTypeSelected = "";
    public Spinner addressTypeSpinner;
    public SupportMapFragment mapFragment;
    public GoogleMap googleMap;
    public String[] addressTypesArray = {"Address type", "Home", "Work", "Other"};
    /**
     * The last autocomplete choice. The camera-idle handler shows selectedPlaceName instead of the
     * geocoded line while the camera stays within 0.6 of selectedLatLng.
     */
    public String selectedPlaceName;
    public LatLng selectedLatLng;
    public TextView homeTypeView, workTypeView, otherTypeView;
    public GoogleMap.OnCameraIdleListener cameraIdleListener;
    /**
     * Latest fix from onLocationChanged. It stays null until a fix arrives, and onMapReady will
     * not centre the map while it is null.
     */
    public Double latitude, longitude;
    /**
     * Initial date for the picker, reset to today each time the date view is clicked.
     */
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    /**
     * Today as yyyy-MM-dd, compared with the picked date to choose which slot list is offered.
     */
    public String todayDate;
    /**
     * Short month labels indexed by the zero-based month that DatePicker reports.
     */
    public String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
    /**
     * timeSlot starts as "" so the provider check can tell that no slot was picked before any
     * spinner callback ran.
     */
    public String vehicleName, serviceName, vehicleTypeId, bookingDate, timeSlot = "", vehicleCompany, vehicleModel, vehicleNumber, vehicleFullDetails;
    public EditText vehicleNumberField;
    public LinearLayout timeSlotLayout;
    // arraylist for vehicle details
    public ArrayList<String> vehicleCompanies = new ArrayList<>();
    /**
     * Kept index-aligned with vehicleModels: one EmptyModel per model row, including the
     * placeholder at index 0.
     */
    public ArrayList<EmptyModel> vehicleDetails = new ArrayList<>();
    public ArrayList<String> vehicleModels = new ArrayList<>();
    // PlacesAutoComplete
    public AutoCompleteTextView placesAutoComplete;
    public PlacesAutocompleteAdapter placesAdapter;
    public PlacesClient placesClient;
    // Google Play Services client
    public GoogleApiClient locationClient;
    public Location lastLocation;
    /**
     * Intervals in milliseconds used by requestLocationUpdates.
     */
    public long locationInterval = 2000, fastestInterval = 2000;
    public LocationRequest locationRequest;
    /**
     * Slot list for any date after today. Element 0 is a placeholder that the provider check
     * rejects. The timeSlotsFromN arrays below are the shorter lists offered for today, chosen in
     * updateTimeSlots by the current time.
     */
    public String[] defaultTimeSlots = {"Booking Time Slot", "8 AM - 10 AM", "10 AM - 12 PM", "12 PM - 2 PM", "2 PM - 4 PM",
            "4 PM - 6 PM", "6 PM - 7 PM"};
    public String[] timeSlotsFrom9 = {"Booking Time Slot", "9 AM - 11 AM", "11 AM - 1 PM", "1 PM - 3 PM", "3 PM - 5 PM",
            "5 PM - 7 PM"};
    public String[] timeSlotsFrom10 = {"Booking Time Slot", "10 AM - 12 PM", "12 PM - 2 PM", "2 PM - 4 PM", "4 PM - 6 PM",
            "6 PM - 7 PM"};
    public String[] timeSlotsFrom11 = {"Booking Time Slot", "11 AM - 1 PM", "1 PM - 3 PM", "3 PM - 5 PM", "5 PM - 7 PM"};
    public String[] timeSlotsFrom12 = {"Booking Time Slot", "12 PM - 2 PM", "2 PM - 4 PM", "4 PM - 6 PM", "6 PM - 7 PM"};
    public String[] timeSlotsFrom1 = {"Booking Time Slot", "1 PM - 3 PM", "3 PM - 5 PM", "5 PM - 7 PM"};
    public String[] timeSlotsFrom2 = {"Booking Time Slot", "2 PM - 4 PM", "4 PM - 6 PM", "6 PM - 7 PM"};
    public String[] timeSlotsFrom3 = {"Booking Time Slot", "3 PM - 5 PM", "5 PM - 7 PM"};
    public String[] timeSlotsFrom4 = {"Booking Time Slot", "4 PM - 6 PM", "6 PM - 7 PM"};
    public String[] timeSlotsFrom5 = {"Booking Time Slot", "5 PM - 7 PM"};
    public String[] timeSlotsFrom6 = {"Booking Time Slot", "6 PM - 7 PM"};
    /**
     * Handles a tap on an autocomplete suggestion. It looks up the prediction at the tapped
     * position in the adapter, fetches its name, address and coordinates from the Places API and
     * animates the map there, which in turn triggers the camera-idle geocoding.
     */
    public AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            try {
                // The tapped position indexes the adapter's predictions list directly; a null
                // prediction or missing place id means no fetch is made.
                AutocompletePrediction item = placesAdapter.predictions.get(position);
                String placeId = null;
                if (item != null) {
                    placeId = item.getPlaceId();
                }

                // Specify the fields to return.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                        Place.Field.ADDRESS, Place.Field.LAT_LNG);

                FetchPlaceRequest request = null;
                if (placeId != null) {
                    request = FetchPlaceRequest.builder(placeId, placeFields)
                            .build();
                }

                if (request != null) {
                    Task<FetchPlaceResponse> placeTask = placesClient.fetchPlace(request);

                    placeTask.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onSuccess(FetchPlaceResponse response) {
                            // Stored rather than shown at once; the camera-idle handler decides
                            // whether to display it after the camera settles.
                            selectedPlaceName = response.getPlace().getName() + " " + response.getPlace().getAddress();
                            selectedLatLng = response.getPlace().getLatLng();
                            // Zoom 16 with no tilt and no bearing.
                            CameraPosition cameraPosition = new CameraPosition(selectedLatLng, 16, 0, 0);
                            getGoogleMap(Book_Service.this).animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    });

                    OnFailureListener mOnFailureListener = new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            mapAddressText.setText("Error loading map data");
                        }
                    };

                    // The failure listener runs on the main thread, so it can write to the label
                    // directly.
                    placeTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, mOnFailureListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Returns the activity's map, or null before onMapReady has stored one.
     */
    public static GoogleMap getGoogleMap(Book_Service book_service) {
        if (book_service.googleMap != null) {
            return book_service.googleMap;
        } else {
            return null;
        }
    }

    /**
     * If fine location is missing, asks for it with request code 2, which
     * onRequestPermissionsResult answers; otherwise it starts updates right away. The list holds
     * exactly one entry whenever the request is made.
     */
    public final void checkLocationPermission() {
        int locPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 2);
            }
        } else {
            //proceed further
            startLocationUpdates();
        }
    }

    /**
     * Does nothing unless the client is connected and fine location is granted, so a call made
     * before onConnected has no effect and onConnected calls it again. It reads the last known
     * fix, subscribes for high-accuracy updates every 3000 ms (10 × 300), and asks the settings
     * API whether the device's location settings satisfy that request.
     */
    public final void startLocationUpdates() {
        if (locationClient != null && locationClient.isConnected() && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);

            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(10 * 300);
            locationRequest.setFastestInterval(10 * 300);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            ArrayList<LocationRequest> locationRequests = new ArrayList<>();
            locationRequests.add(locationRequest);

            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(locationClient, new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).setAlwaysShow(true).build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult settingsResult) {
                    Status status = settingsResult.getStatus();
                    // Status codes other than these two get no handling here.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            if (ActivityCompat.checkSelfPermission(Book_Service.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                lastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
                            }
                            break;
                        // Location settings are off, so the system resolution dialog is shown with
                        // request code 1. onActivityResult restarts updates on OK and closes the
                        // activity on cancel.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(Book_Service.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Fallback from onConnected when no cached fix exists. It subscribes with the 2000 ms
     * intervals from the fields and stores the request in the field. It accepts either fine or
     * coarse permission, while startLocationUpdates needs fine.
     */
    public void requestLocationUpdates() {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(locationInterval);
        locationRequest.setFastestInterval(fastestInterval);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
        Log.d("reque", "--->>>>");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book__service);
        //check data connectivity
        if (!AppUtils.isNetworkAvailable(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            // set title
            alertDialogBuilder.setTitle("Network Status !");
            alertDialogBuilder.setMessage(
                    "No Internet connection found please check for network connection")
                    .setCancelable(false)
                    .setPositiveButton("Ok!",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        }
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        Date date = Calendar.getInstance().getTime();
        dateFormat.format(date);

        dateView = (TextView) findViewById(R.id.booking_dateTV);
        timeSlotSpinner = (Spinner) findViewById(R.id.booking_timeslotSP);
        companySpinner = (Spinner) findViewById(R.id.booking_companynameSP);
        modelSpinner = (Spinner) findViewById(R.id.booking_vechicledetailsSP);
        vehicleNumberField = (EditText) findViewById(R.id.booking_vehiclenumberET);
        addressRecycler = (RecyclerView) findViewById(R.id.booking_addressRV);
        addAddressView = (TextView) findViewById(R.id.add_servicesTV);
        serviceLocationGroup = (RadioGroup) findViewById(R.id.booking_serviceatRG);
        homeServiceRadio = (RadioButton) findViewById(R.id.booking_servicehomeRB);
        workshopRadio = (RadioButton) findViewById(R.id.booking_serviceworkshopRB);

        timeSlotLayout = (LinearLayout) findViewById(R.id.booking_timeslotLL);
        chooseProviderButton = (Button) findViewById(R.id.booking_chooseprovideBT);

        // An empty user id means no saved addresses are loaded and new ones are kept only on this
        // screen.
        userId = AppUtils.getPreference(this, "User_Id");

        Intent intent = getIntent();
        vehicleName = intent.getStringExtra("vechicle");
        vehicleTypeId = intent.getStringExtra("vehicle_typeID");
        serviceName = intent.getStringExtra("service_name");

        fromScreen = getIntent().getStringExtra("from");
        splashLat = getIntent().getStringExtra("splash_lat");
        splashLng = getIntent().getStringExtra("splash_lng");


        // When arriving with "splash_skip", the address list is hidden and the booking address is
        // fixed as empty text of type Work at the splash coordinates. Because that string is
        // non-null, it satisfies the address check of the provider button.
        if (fromScreen != null && fromScreen.equals("splash_skip")) {
            TextView addressText = (TextView) findViewById(R.id.booking_addresstextTV);
            addressText.setVisibility(View.GONE);
            HorizontalScrollView horizontalScrollViewscroll = (HorizontalScrollView) findViewById(R.id.booking_addressHSV);
            horizontalScrollViewscroll.setVisibility(View.GONE);
            bookingAddress = "";
            addressType = "Work";

            addressLatitude = splashLat;
            addressLongitude = splashLng;
        } else {
            TextView addressText = (TextView) findViewById(R.id.booking_addresstextTV);
            addressText.setVisibility(View.VISIBLE);
            HorizontalScrollView horizontalScrollViewscroll = (HorizontalScrollView) findViewById(R.id.booking_addressHSV);
            horizontalScrollViewscroll.setVisibility(View.VISIBLE);
        }


        // Fills companySpinner with a placeholder row at index 0. Selecting that placeholder when
        // the adapter is attached runs the listener below, which gives the model spinner its own
        // placeholder.
        VehicleCompanyTask vehicleCompanyTask = new VehicleCompanyTask();
        vehicleCompanyTask.execute();

        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // A real company fetches its models. The placeholder resets the model list, so a
                // model of the previous company cannot stay on screen.
                vehicleCompany = companySpinner.getSelectedItem().toString();
                if (vehicleCompany.equals("Select Vehicle Company")) {
                    vehicleModels.clear();
                    vehicleModels.add("Select Vehicle Model");
                    ArrayAdapter vehicleModelAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            vehicleModels);
                    modelSpinner.setAdapter(vehicleModelAdapter);
                } else {
                    VehicleModelTask vehicleModelTask = new VehicleModelTask();
                    vehicleModelTask.execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Maps the checked radio button to the text sent as service_at. With nothing checked the
        // value is an empty string, which the provider check rejects.
        RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (homeServiceRadio.isChecked()) {
                    serviceAt = "Service at home";
                } else if (workshopRadio.isChecked()) {
                    serviceAt = "Pickup & Drop";
                } else {
                    serviceAt = "";
                }
            }
        };

        serviceLocationGroup.setOnCheckedChangeListener(changeListener);


        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Combines both spinners: company C and model row "M E" give "C M E". It is
                // recomputed only when the model selection fires, which also happens each time a
                // new model adapter is attached.
                vehicleModel = modelSpinner.getSelectedItem().toString();
                vehicleFullDetails = vehicleCompany + " " + vehicleModel;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Google Play client
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        locationClient = builder.build();

        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Runs before the client is connected, so with permission already granted the
        // startLocationUpdates call returns without effect. Here it mainly raises the permission
        // prompt, and onConnected repeats the call.
        checkLocationPermission();
        // user address load data
        if (!userId.equals("")) {
            LoadAddressTask loadAddressTask = new LoadAddressTask();
            loadAddressTask.execute();
        }

        // date select
        dateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker opens on today and cannot go earlier, because its minimum date is set
                // to the current time below.
                Calendar calendar = Calendar.getInstance();
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH);
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        Book_Service.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // monthOfYear is zero-based, so it is shifted by one here and used
                        // unshifted as the months index. For month index 2 and day 5 this gives
                        // "Y-3-5" and the label "5-Mar-Y". yyyy-MM-dd parsing accepts the unpadded
                        // parts. Comparing with todayDate then picks today's trimmed slots (0) or
                        // the full list (1).
                        bookingDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                        try {
                            Date bookedDate = dateFormat.parse(bookingDate);
                            Date currentDate = dateFormat.parse(todayDate);

                            if (bookedDate.compareTo(currentDate) == 0) {
                                updateTimeSlots(0);
                            } else {
                                updateTimeSlots(1);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        dateView.setText(dayOfMonth + "-" + months[monthOfYear] + "-" + year);

                    }
                }, selectedYear, selectedMonth, selectedDay);

                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        // todayDate is assigned after the listener is registered, but still within onCreate, so it
        // is set before any date can be picked.
        Date date1 = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        todayDate = simpleDateFormat.format(date1);

        SimpleDateFormat dateFormat1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String todayTime = dateFormat1.format(date1);


        // Opens a full-screen bottom dialog with a map, an autocomplete box, a house/plot field
        // and Home/Work/Other labels. Each opening rebuilds the widgets, the listeners and the
        // Places client.
        addAddressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(Book_Service.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.addressmap);
                dialog.setCancelable(false);
                dialog.show();

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.windowAnimations = R.style.DialogAnimation;
                window.setAttributes(wlp);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                // map setup
                mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                // onMapReady arrives later on the main thread, so initCameraIdleListener, called
                // next in this same handler, has already set cameraIdleListener when onMapReady
                // attaches it.
                mapFragment.getMapAsync(Book_Service.this);

                initCameraIdleListener();

                // intialize the widgets on the dialogue
                mapAddressText = (TextView) dialog.findViewById(R.id.map_addressTV);
                getAddressButton = (Button) dialog.findViewById(R.id.getaddressBT);
                mapIconButton = (ImageButton) dialog.findViewById(R.id.map_iconIB);
                cancelButton = (ImageButton) dialog.findViewById(R.id.cancelIB);
                plotHouseField = (EditText) dialog.findViewById(R.id.plot_houseET);
                addressTypeSpinner = (Spinner) dialog.findViewById(R.id.addresstypeSP);
                placesAutoComplete = (AutoCompleteTextView) dialog.findViewById(R.id.auto);
                homeTypeView = (TextView) dialog.findViewById(R.id.home_addresstypeTV);
                workTypeView = (TextView) dialog.findViewById(R.id.work_addresstypeTV);
                otherTypeView = (TextView) dialog.findViewById(R.id.other_addresstypeTV);
                // Initialize the SDK
                Places.initialize(getApplicationContext(), getResources().getString(R.string.map_apikey));
                // Create a new Places client instance
                placesClient = Places.createClient(Book_Service.this);


                // Suggestions start after one character. placeClickListener reads predictions from
                // the adapter created just below, so both must refer to this same
                // PlacesAutocompleteAdapter.
                placesAutoComplete.setThreshold(1);
                placesAutoComplete.setOnItemClickListener(placeClickListener);
                placesAdapter = new PlacesAutocompleteAdapter(Book_Service.this, placesClient);
                placesAutoComplete.setAdapter(placesAdapter);

                // Each label click records its type, bolds and tints that label and resets the
                // other two, so only one choice is highlighted.
                homeTypeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addressTypeSelected = "Home";
                        homeTypeView.setTypeface(homeTypeView.getTypeface(), Typeface.BOLD);
                        workTypeView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        otherTypeView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        homeTypeView.setBackgroundColor(getResources().getColor(R.color.appcolor_light));
                        workTypeView.setBackgroundColor(getResources().getColor(R.color.white));
                        otherTypeView.setBackgroundColor(getResources().getColor(R.color.white));

                    }
                });
                workTypeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addressTypeSelected = "Work";
                        workTypeView.setTypeface(workTypeView.getTypeface(), Typeface.BOLD);
                        homeTypeView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        otherTypeView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        workTypeView.setBackgroundColor(getResources().getColor(R.color.appcolor_light));
                        homeTypeView.setBackgroundColor(getResources().getColor(R.color.white));
                        otherTypeView.setBackgroundColor(getResources().getColor(R.color.white));

                    }
                });

                otherTypeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addressTypeSelected = "Other";
                        otherTypeView.setTypeface(otherTypeView.getTypeface(), Typeface.BOLD);
                        homeTypeView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        workTypeView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        otherTypeView.setBackgroundColor(getResources().getColor(R.color.appcolor_light));
                        homeTypeView.setBackgroundColor(getResources().getColor(R.color.white));
                        workTypeView.setBackgroundColor(getResources().getColor(R.color.white));

                    }
                });

                // get address button click

                getAddressButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Builds the address. With an empty plot field only the trimmed map label
                        // is used; otherwise plot text P and label M become "P , M". The second
                        // form is never empty, so the empty check below can only catch the first.
                        if (plotHouseField.getText().toString().equals("")) {
                            fullAddress = mapAddressText.getText().toString().trim();
                        } else {
                            fullAddress = plotHouseField.getText().toString() + " , "
                                    + mapAddressText.getText().toString();
                        }

                        // The type is checked before the address, so when both are missing only
                        // the type message is shown.
                        if (addressTypeSelected.equals("")) {
                            Toast.makeText(Book_Service.this, "Provide right address type", Toast.LENGTH_SHORT).show();
                        } else if (fullAddress.equals("")) {
                            Toast.makeText(Book_Service.this, "Address not selected properly please try again", Toast.LENGTH_SHORT).show();
                        } else {
                            // add the address in the recyclerview and call the
                            // server to insert the address
                            if (!userId.equals("")) {
                                SaveAddressTask saveAddressTask = new SaveAddressTask();
                                saveAddressTask.execute();
                            } else {
                                // if the user id is not available then just
                                // save it on this screen
                                AddressModel addressModel = new AddressModel();
                                addressModel.addressId = "";
                                addressModel.addressType = addressTypeSelected;
                                addressModel.userAddress = fullAddress;
                                addressModel.addressLatitude = latitudeText;
                                addressModel.addressLongitude = longitudeText;
                                addressModel.userCity = city;
                                addressModel.userPincode = pincode;

                                addressList.add(addressModel);

                                addressAdapter = new AddressAdapter(Book_Service.this, addressList);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                                        getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
                                addressRecycler.setLayoutManager(layoutManager);
                                addressRecycler.setItemAnimator(new DefaultItemAnimator());
                                addressRecycler.setAdapter(addressAdapter);
                                addressRecycler.setHasFixedSize(true);
                            }

                            // The toast and dismissal happen immediately, before SaveAddressTask
                            // has finished.
                            Toast.makeText(Book_Service.this, "Address Updated", Toast.LENGTH_SHORT).show();

                            // Removing the map fragment from the activity's fragment manager each
                            // time the dialog closes lets the next opening inflate the layout with
                            // a new map fragment.
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.map));
                            fragmentTransaction.commit();
                            dialog.dismiss();
                        }

                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same teardown as after saving, but no address is kept.
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.map));
                        fragmentTransaction.commit();
                        dialog.dismiss();
                    }
                });

            }
        });

        chooseProviderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and only the first failing one is shown. When all
                // pass, the booking and vehicle details go to Vendors_list as extras and the
                // method returns before the toast.
                String message;

                vehicleNumber = vehicleNumberField.getText().toString().trim();

                if (bookingDate == null) {
                    message = "Provide a valid date for your booking";
                } else if (timeSlot.equals("Booking Time Slot")) {
                    message = "Provide a valid time slot for your booking";
                } else if (timeSlot == null || timeSlot.equalsIgnoreCase("")) {
                    message = "Provide a valid time slot for your booking";
                } else if (vehicleCompany == null || vehicleCompany.equals("Select Vehicle Company")) {
                    message = "Provide a valid vehicle name";
                } else if (vehicleModel.equals("Select Vehicle Model")) {
                    message = "Provide a valid vehicle model name";
                } else if (bookingAddress == null) {
                    message = "Provide an address for your booking";
                } else if (serviceAt == null || serviceAt.equals("")) {
                    message = "Choose place for your service";
                } else if (vehicleNumber.equals("")) {
                    message = "Provide vehicle number for your booking";
                } else {
                    Intent intent = new Intent(Book_Service.this, Vendors_list.class);
                    intent.putExtra("date", bookingDate);
                    intent.putExtra("time_slot", timeSlot);
                    intent.putExtra("service_at", serviceAt);
                    intent.putExtra("booking_addresstype", addressType);
                    intent.putExtra("booking_address", bookingAddress);
                    intent.putExtra("booking_addresslatitude", addressLatitude);
                    intent.putExtra("booking_addresslongitude", addressLongitude);

                    intent.putExtra("vechicle", vehicleName);
                    intent.putExtra("service_name", serviceName);
                    intent.putExtra("vehicle_companyname", vehicleCompany);
                    intent.putExtra("vehicle_fulldetails", vehicleFullDetails);
                    intent.putExtra("vehicle_number", vehicleNumber);
                    startActivity(intent);
                    return;
                }


                Toast.makeText(Book_Service.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Each time the camera stops, this reverse-geocodes the camera centre on a background thread.
     * Back on the main thread it stores city, postal code and the centre coordinates as text for a
     * later save, and updates the address label.
     */
    public final void initCameraIdleListener() {
        cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng center = googleMap.getCameraPosition().target;
                // The lookup runs off the main thread and its result is shown on the main thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Geocoder geocoder = new Geocoder(Book_Service.this);
                        try {
                            // Only one result is required that is why maxResults is set to 1
                            List<Address> addresses = geocoder.getFromLocation(center.latitude, center.longitude, 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (addresses != null && addresses.size() > 0) {
                                        String defaultAddress = addresses.get(0).getAddressLine(0);
                                        String aCountry = addresses.get(0).getCountryName();
                                        // A result is used only if it has both an address line and
                                        // a country. Otherwise nothing is stored and a toast asks
                                        // the user to retry, so the fields keep the values from
                                        // the previous stop.
                                        if (defaultAddress != null && aCountry != null && !defaultAddress.isEmpty() && !aCountry.isEmpty()) {
                                            city = addresses.get(0).getSubAdminArea();
                                            pincode = addresses.get(0).getPostalCode();


                                            latitudeText = String.valueOf(center.latitude);
                                            longitudeText = String.valueOf(center.longitude);

                                            if (selectedLatLng != null) {
                                                // selectedLatLng is never cleared, so every later
                                                // stop is measured against the last autocompleted
                                                // place via AppUtils.distanceInKm. A drift of 0.4
                                                // keeps its name on screen, while 0.7 shows the
                                                // geocoded line.
                                                Double distanceInKM = AppUtils.distanceInKm(selectedLatLng, center);
                                                String distanceInKMString = String.valueOf(distanceInKM);
                                                //show the selected place name if the camera is within 0.6 of it, else the geocoded address

                                                if (distanceInKM <= 0.6) {
                                                    mapAddressText.setText(selectedPlaceName);
                                                } else {
                                                    mapAddressText.setText(defaultAddress);
                                                }

                                            } else {
                                                mapAddressText.setText(defaultAddress);
                                            }


                                        } else {
                                            Toast.makeText(Book_Service.this, "Could not get address at this time try later",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        } catch (IOException ignored) {
                            ignored.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    /**
     * value 0 means the picked date is today, so the current time of day picks a shorter list; any
     * other value shows the full defaultTimeSlots list. Both times are parsed with HH:mm, so only
     * hours and minutes are compared. Date.compareTo returns -1 when the left side is earlier, so
     * each branch means "now is before this cutoff".
     */
    public final void updateTimeSlots(int value) {
        if (value == 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            Date date = new Date();
            String currentTime = dateFormat.format(date);

            try {
                // Cutoffs are tested from earliest to latest, and the first one later than now
                // wins. At 08:30, for example, the 7:00 and 8:00 tests fail and 9:00 passes,
                // giving timeSlotsFrom11.
                if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("7:00")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom9);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("8:00")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom10);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("9:00")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom11);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("10:00")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom12);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("11:00")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom1);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("12:00")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom2);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("13:00")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom3);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("14:00")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom4);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("15:00")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom5);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else if (dateFormat.parse(currentTime).compareTo(dateFormat.parse("16:45")) == -1) {
                    timeSlotLayout.setVisibility(View.VISIBLE);
                    ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                            timeSlotsFrom6);
                    timeSlotSpinner.setAdapter(timeSlotAdapter);
                } else {
                    timeSlot = "";
                    timeSlotLayout.setVisibility(View.GONE);
                    Toast.makeText(Book_Service.this, "Select next date for service booking", Toast.LENGTH_LONG).show();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Attached after the adapter in both branches; it records the text of the chosen row,
            // including the placeholder.
            timeSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    timeSlot = timeSlotSpinner.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {

            timeSlotLayout.setVisibility(View.VISIBLE);

            ArrayAdapter timeSlotAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                    defaultTimeSlots);
            timeSlotSpinner.setAdapter(timeSlotAdapter);

            timeSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    timeSlot = timeSlotSpinner.getSelectedItem().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Display the connection status
        Log.i("Book_Service", "Connection failed. Error: "
                + result.getErrorCode());

    }

    /**
     * Reconnects immediately, and onConnected runs again once the client is back.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("Book_Service", "Connection Suspended");
        locationClient.connect();
    }

    /**
     * Runs after onStart connects locationClient and returns early without any location
     * permission. Since the client is now connected, checkLocationPermission can reach
     * startLocationUpdates. If no cached fix exists, the 2000 ms subscription is added so that
     * onLocationChanged can fill latitude/longitude. The toast then shows whenever there was no
     * cached fix.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        checkLocationPermission();
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);

        if (lastLocation == null) {
            requestLocationUpdates();
        }
        if (lastLocation == null) {
            Toast.makeText(this, "Location not Detected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 1 is the location-settings resolution started in startLocationUpdates;
     * declining it ends the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
        }
    }


    /**
     * Only stores the coordinates; onMapReady reads them when the map dialog is opened.
     */
    @Override
    public void onLocationChanged(Location location) {
        LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());

        latitude = location.getLatitude();
        longitude = location.getLongitude();

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    /**
     * Keeps the map for getGoogleMap. With either location permission and a known fix, it enables
     * the my-location layer, jumps to the fix at zoom 18 and attaches the camera-idle listener.
     * Without a fix it only shows a toast, so camera moves do not update the address label.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            if (latitude == null) {
                Toast.makeText(this, "Map not initialized properly try again",
                        Toast.LENGTH_SHORT).show();
            } else {
                LatLng latlng = new LatLng(latitude, longitude);
                googleMap.setMyLocationEnabled(true);


                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));
                googleMap.setOnCameraIdleListener(cameraIdleListener);
            }

        }
    }

    /**
     * Request code 2 comes from checkLocationPermission. Only a grant starts updates; a denial
     * leaves the screen without location.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            }
        }
    }

    /**
     * Paired with the disconnect in onStop, so the client is connected only while the activity is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (locationClient != null) {
            locationClient.connect();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

        if (locationClient.isConnected()) {
            locationClient.disconnect();
        }

    }

    /**
     * Sends the address pieces gathered in the map dialog and expects the full updated address
     * list back under user_addresses. That list replaces addressList and the RecyclerView gets a
     * new adapter. The shared fields are read when doInBackground runs, not when the task is
     * created.
     */
    public class SaveAddressTask extends AsyncTask {

        public ApiClient apiClient = new ApiClient();
        public ProgressDialog progressDialog;

        @Override
        public String doInBackground(Object[] objects) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("address_type", addressTypeSelected);
            params.put("user_address", fullAddress);
            params.put("address_latitude", latitudeText);
            params.put("address_longitude", longitudeText);
            params.put("user_city", city);
            params.put("user_pincode", pincode);

            String url = ApiClient.BASE_URL + "/user_addressdata";
            // The request runs on the background thread, and the returned string is handed to
            // onPostExecute on the main thread.
            String response = apiClient.sendRequest(url, params);
            return response;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The progress dialog is dismissed before parsing, so it closes even if the reply
            // cannot be parsed.
            progressDialog.dismiss();
            String response = (String) o;
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONArray userData = jsonObject.getJSONArray("user_addresses");
                // Cleared only after the reply has parsed into an object with a user_addresses
                // array; a JSONException before this point leaves the old list on screen.
                addressList.clear();
                for (int i = 0; i < userData.length(); i++) {
                    JSONObject jsonObject1 = userData.getJSONObject(i);

                    AddressModel addressModel = new AddressModel();

                    String addressId = jsonObject1.getString("address_id");
                    String addressType = jsonObject1.getString("address_type");
                    String userAddress = jsonObject1.getString("user_address");
                    String addressLatitude = jsonObject1.getString("address_latitude");
                    String addressLongitude = jsonObject1.getString("address_longitude");
                    String userCity = jsonObject1.getString("user_city");
                    String userPincode = jsonObject1.getString("user_pincode");

                    addressModel.addressId = addressId;
                    addressModel.addressType = addressType;
                    addressModel.userAddress = userAddress;
                    addressModel.addressLatitude = addressLatitude;
                    addressModel.addressLongitude = addressLongitude;
                    addressModel.userCity = userCity;
                    addressModel.userPincode = userPincode;

                    addressList.add(addressModel);
                }
                // A new adapter and layout manager are attached on each load; the reversed
                // horizontal layout places the first address at the end edge.
                addressAdapter = new AddressAdapter(Book_Service.this, addressList);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                        getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
                addressRecycler.setLayoutManager(layoutManager);
                addressRecycler.setItemAnimator(new DefaultItemAnimator());
                addressRecycler.setAdapter(addressAdapter);
                addressRecycler.setHasFixedSize(true);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Book_Service.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Book_Service.this);
            progressDialog.setTitle("Loading address please wait.....");
            // Cancelable, so the user can dismiss it while the request continues; onPostExecute
            // dismisses it either way.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Fetches the companies for vehicleTypeId. Rows that carry a name_vechicle key are skipped,
     * and every other row adds its vechicle_companyname after the placeholder at index 0.
     */
    public class VehicleCompanyTask extends AsyncTask {

        public ApiClient httpClient = new ApiClient();

        @Override
        public String doInBackground(Object[] objects) {

            HashMap<String, String> params = new HashMap<>();
            params.put("vechicle_typeid", vehicleTypeId);

            String url = ApiClient.BASE_URL + "/vechilce_name";
            String response = httpClient.sendRequest(url, params);

            return response;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            String response = (String) o;
            // The list is reset before parsing. On a parse failure no new adapter is attached, so
            // the spinner keeps its old adapter.
            vehicleCompanies.clear();
            vehicleCompanies.add("Select Vehicle Company");

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray vehicleData = jsonObject.getJSONArray("tbl_vechicledetails");
                for (int i = 0; i < vehicleData.length(); i++) {
                    JSONObject jsonObject1 = vehicleData.getJSONObject(i);

                    if (!jsonObject1.has("name_vechicle")) {

                        String vechicleCompanyname = jsonObject1.getString("vechicle_companyname");

                        vehicleCompanies.add(vechicleCompanyname);
                    }

                }

                ArrayAdapter vehicleCompanyAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                        vehicleCompanies);
                companySpinner.setAdapter(vehicleCompanyAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Book_Service.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the models for the selected company and vehicle type. Rows with a details_vechicle
     * key are skipped, and each other row appears as model name plus engine, so "M" and "E" give
     * "M E".
     */
    public class VehicleModelTask extends AsyncTask {

        public ApiClient httpClient = new ApiClient();

        @Override
        public String doInBackground(Object[] objects) {

            HashMap<String, String> params = new HashMap<>();
            params.put("vechicle_name", vehicleCompany);
            params.put("vechicle_typeid", vehicleTypeId);

            String url = ApiClient.BASE_URL + "/vechicle_details";
            String response = httpClient.sendRequest(url, params);

            return response;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            String response = (String) o;

            // Both lists restart with a placeholder, so index 0 of the spinner is always "Select
            // Vehicle Model", which the provider check rejects.
            vehicleDetails.clear();
            vehicleModels.clear();
            EmptyModel emptyModel = new EmptyModel();
            vehicleDetails.add(emptyModel);
            vehicleModels.add("Select Vehicle Model");
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("tbl_vechicledetails");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    if (!jsonObject1.has("details_vechicle")) {
                        EmptyModel emptyModel1 = new EmptyModel();

                        String vechicleDetailId = jsonObject1.getString("vechicle_detailID");
                        String vechicleEngine = jsonObject1.getString("vechicle_engine");
                        String vechicleModelName = jsonObject1.getString("vechicle_modelname");
                        String vechicleTypeID = jsonObject1.getString("vechicle_typeID");

                        vehicleDetails.add(emptyModel1);
                        vehicleModels.add(jsonObject1.getString("vechicle_modelname") + " " + jsonObject1.getString("vechicle_engine"));
                    }
                }
                ArrayAdapter vehicleModelAdapter = new ArrayAdapter(Book_Service.this, android.R.layout.simple_spinner_dropdown_item,
                        vehicleModels);
                modelSpinner.setAdapter(vehicleModelAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Book_Service.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs once from onCreate for a logged-in user. It appends the server's saved addresses to
     * addressList without clearing it, then attaches a new adapter.
     */
    public class LoadAddressTask extends AsyncTask {

        public ApiClient apiClient = new ApiClient();
        public ProgressDialog progressDialog;

        @Override
        public String doInBackground(Object[] objects) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", userId);

            String url = ApiClient.BASE_URL + "/getuser_address";
            String response = apiClient.sendRequest(url, params);

            return response;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            progressDialog.dismiss();
            String response = (String) o;
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONArray userData = jsonObject.getJSONArray("user_addresses");
                for (int i = 0; i < userData.length(); i++) {
                    JSONObject jsonObject1 = userData.getJSONObject(i);

                    AddressModel addressModel = new AddressModel();

                    String addressId = jsonObject1.getString("address_id");
                    String addressType = jsonObject1.getString("address_type");
                    String userAddress = jsonObject1.getString("user_address");
                    String addressLatitude = jsonObject1.getString("address_latitude");
                    String addressLongitude = jsonObject1.getString("address_longitude");
                    String userCity = jsonObject1.getString("user_city");
                    String userPincode = jsonObject1.getString("user_pincode");

                    addressModel.addressId = addressId;
                    addressModel.addressType = addressType;
                    addressModel.userAddress = userAddress;
                    addressModel.addressLatitude = addressLatitude;
                    addressModel.addressLongitude = addressLongitude;
                    addressModel.userCity = userCity;
                    addressModel.userPincode = userPincode;

                    addressList.add(addressModel);
                }
                addressAdapter = new AddressAdapter(Book_Service.this, addressList);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                        getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
                addressRecycler.setLayoutManager(layoutManager);
                addressRecycler.setItemAnimator(new DefaultItemAnimator());
                addressRecycler.setAdapter(addressAdapter);
                addressRecycler.setHasFixedSize(true);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Book_Service.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Book_Service.this);
            progressDialog.setTitle("Loading data please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Shows addresses as cards with type and text. The card at selectedPosition is tinted and all
     * others are white. Each bound holder gets a ServiceItemClickListener built on this adapter to
     * handle taps.
     */
    public class AddressAdapter extends RecyclerView.Adapter {

        public ArrayList<AddressModel> addresses = new ArrayList<>();
        /**
         * NO_POSITION is -1, which matches no row, so nothing is highlighted until
         * selectedPosition changes.
         */
        public int selectedPosition = RecyclerView.NO_POSITION;
        public Book_Service activity;

        public AddressAdapter(Context applicationContext,
                              ArrayList<AddressModel> addressList) {
            // Keeps a reference to the caller's list, so later changes to addressList appear on
            // the next rebind.
            this.addresses = addressList;
            this.activity = Book_Service.this;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder1, final int position) {

            AddressViewHolder viewHolder = (AddressViewHolder) viewHolder1;
            AddressModel addressModel = addresses.get(position);
            viewHolder.typeView.setText(addressModel.addressType);
            viewHolder.addressView.setText(addressModel.userAddress);

            // A new listener is created on every bind, so a recycled holder always reports to the
            // adapter that bound it last.
            viewHolder.itemClickListener = new ServiceItemClickListener(this);

            viewHolder.getCardView().setCardBackgroundColor(
                    selectedPosition == position ? Color.parseColor("#edf9ef") : Color.WHITE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int view) {
            View view1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.booking_address, parent, false);
            RecyclerView.ViewHolder viewHolder = new AddressViewHolder(
                    view1);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }
    }

    /**
     * Holds one address card and forwards taps anywhere on the item to itemClickListener with the
     * holder's adapter position. The listener is set only in onBindViewHolder, so a holder must be
     * bound before a tap arrives.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {


        public ItemClickListener itemClickListener;
        public TextView typeView, addressView;
        public CardView cardView;

        public AddressViewHolder(View itemView) {
            super(itemView);

            typeView = (TextView) itemView.findViewById(R.id.addresstypeTV);
            addressView = (TextView) itemView.findViewById(R.id.booking_addressTV);
            cardView = (CardView) itemView.findViewById(R.id.user_bookingaddressCV);

            itemView.setOnClickListener(this);
        }

        public CardView getCardView() {
            return cardView;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, this.getAdapterPosition());
        }

    }

}
