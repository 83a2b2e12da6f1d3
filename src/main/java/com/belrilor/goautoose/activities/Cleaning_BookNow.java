/*
 * Drives a booking form for a recurring car-cleaning subscription: it gathers a start date, a time
 * slot, vehicle details, a referral code and an address, then posts them with Retrofit and shows a
 * thank-you dialog when the reply carries status 200. Guests are sent to log in after their
 * entries are saved to preferences with the login status set to "C". When the screen comes back
 * with that status and no plan extra, onCreate restores the form. Addresses come from the server
 * for logged-in users, or from a bottom map dialog where a Places autocomplete pick or a camera
 * pan is reverse-geocoded into fields the activity shares across callbacks. A GoogleApiClient
 * connection feeds location updates into currentLatitude and currentLongitude, which the map needs
 * before it will center itself.
 */
package com.belrilor.goautoose.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.BookNowItemClickListener;
import app.model.AddressModel;
import app.model.StatusResponse;
import app.support.ApiClient;
import app.support.ApiService;
import app.support.ItemClickListener;
import app.support.PlacesAutocompleteAdapter;
import app.support.RetrofitClient;

import app.util.AppUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import com.belrilor.goautoose.R;

import java.io.IOException;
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
 * The activity is its own map callback, its own Google API client listener and its own location
 * listener; the single onLocationChanged serves both the platform and the fused listener
 * interfaces, and every fused request passes this activity as the receiver.
 */
public class Cleaning_BookNow extends AppCompatActivity implements OnMapReadyCallback,LocationListener,GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, com.google.android.gms.location.LocationListener {
    /**
     * Profile values come from preferences in onCreate; carType, subscriptionAmount and the
     * address parts come either from the launching intent or from the saved guest form, and
     * sendBooking sends all of them as they are.
     */
    public String loginStatus, userId, userName, userPhone, userEmail, userAddress, userCity, userPincode, carType, subscriptionAmount,regDate;
    /**
     * Holds the chosen slot label, or empty while the spinner shows its prompt; submit refuses to
     * book while it is empty.
     */
    public String timeSlot = "";
    /**
     * The date picker stores this as year-month-day without zero padding, so month index 2 and day
     * 5 give a string ending "-3-5"; empty means no date was picked, and submission is blocked.
     */
    public String serviceStartDate = "";
    public String vehicleNumber = "";
    public String vehicleModel = "";
    public EditText vehicleNumberET,referenceIdET,vehicleModelET;
    public Button submitBT;
    public TextView addAddressTV, carTypeTV,serviceNeededTV;
    public Spinner timeSlotSpinner;
    public ProgressBar progressBar;
    /**
     * The referral code read from the intent or from saved preferences and shown in the reference
     * field; referrerIdValue is the stripped form that is actually sent.
     */
    public String referrerId = "";
    public String referrerIdValue;
    /**
     * Position 0 is a prompt, not a slot: the spinner listener maps it to an empty timeSlot, so
     * position 2 yields "6 AM - 7 AM" and position 0 yields "".
     */
    public String[] timeSlotNames = {"Select time-slot for cleaning", "5 AM - 6 AM", "6 AM - 7 AM", "7 AM - 8 AM", "8 AM - 9 AM", "9 AM - 10 AM", "10 AM - 11 AM"};
    /**
     * Reset to today each time the date field is tapped, so the picker always opens on the current
     * day.
     */
    public int pickedYear, pickedMonth, pickedDay;
    /**
     * Indexed by the zero-based month that DatePickerDialog reports, so month 0 is "Jan" and month
     * 11 is "Dec".
     */
    public String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
    public RecyclerView addressRV;
    /**
     * One list backs every AddressAdapter built here; each adapter keeps a reference to it rather
     * than a copy, so loading, saving and local adds all change what the recycler shows.
     */
    public ArrayList<AddressModel> addressList = new ArrayList<AddressModel>();
    public AddressAdapter addressAdapter;
    /**
     * Name and address of the last autocomplete pick; onCameraIdle shows this instead of the
     * geocoded line while the camera rests near selectedLatLng.
     */
    public String selectedPlaceName;
    public LatLng selectedLatLng;

    //GOOGLE MAP PLACES AUTOSUGGEST COMPONENTS

    public PlacesClient placesClient;
    /**
     * Exposes the predictions list that addressClickListener indexes by the clicked row position.
     */
    public PlacesAutocompleteAdapter placesAdapter;
    public AutoCompleteTextView addressAutoComplete;
    /**
     * These views, like the other map-dialog fields below, are rebound each time the dialog opens,
     * so they always point at the newest dialog.
     */
    public TextView mapAddressTV, homeTypeTV, workTypeTV, otherTypeTV;
    public Button confirmAddressBT;
    public ImageButton mapIconIB, cancelIB;
    /**
     * addressType stays empty until one of the Home, Work or Other labels is tapped, and
     * confirming is refused while it is empty; selectedAddress is the text that AddressSaveTask
     * posts.
     */
    public String addressType = "", selectedAddress;
    /**
     * Filled by each camera-idle geocode of the map center, so they describe wherever the pin last
     * rested, not the typed search text.
     */
    public String addressLatitude, addressLongitude, addressCity, addressPincode;
    public EditText plotHouseET;
    public Spinner addressTypeSpinner;
    /**
     * Set in onMapReady and read later by the camera-idle listener and by the autocomplete
     * handler, which animates it.
     */
    public GoogleMap googleMap;
    public GoogleMap.OnCameraIdleListener cameraIdleListener;
    public SupportMapFragment mapFragment;
    /**
     * Set only by onLocationChanged; onMapReady cannot center the map while currentLatitude is
     * still null.
     */
    public Double currentLatitude, currentLongitude;
    public GoogleApiClient googleApiClient;
    /**
     * Records the cached fix from the fused provider; nothing in this class uses it to place the
     * map.
     */
    public Location lastLocation;
    public LocationRequest mLocationRequest;

    /**
     * Milliseconds between fused updates requested by startLocationUpdates; fetchLastLocation
     * builds its own 3000 ms request instead.
     */
    public long UPDATE_INTERVAL = 2000;  /* 2 secs */
    public long FASTEST_INTERVAL = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaning_booknow);

        // Every value read here is later compared with equals, so the rest of onCreate expects
        // these reads to yield strings; an empty userId marks a guest.
        loginStatus = AppUtils.getPreference(this, "Pref_LoginStatus");
        userId = AppUtils.getPreference(this, "User_Id");
        userName = AppUtils.getPreference(this, "User_Name");
        userPhone = AppUtils.getPreference(this, "Phone");
        userEmail = AppUtils.getPreference(this, "Email_Id");
        // no address is chosen until one is tapped, so the form can name it as missing
        userAddress = "";

        carTypeTV = (TextView) findViewById(R.id.cleaningbooking_cartypeTV);

        progressBar = (ProgressBar) findViewById(R.id.cleaningbookingPB);

        EditText userNameET = (EditText) findViewById(R.id.cleaningbooking_nameET);
        EditText userPhoneET = (EditText) findViewById(R.id.cleaningbooking_phoneET);
        EditText userEmailET = (EditText) findViewById(R.id.cleaningbooking_emailET);

        EditText userAddressET = (EditText) findViewById(R.id.cleaningbooking_addressET);
        EditText userCityET = (EditText) findViewById(R.id.cleaningbooking_cityET);
        EditText userPincodeET = (EditText) findViewById(R.id.cleaningbooking_pincodeET);

        vehicleNumberET = (EditText) findViewById(R.id.cleaningbooking_vehiclenumberET);
        vehicleModelET = (EditText) findViewById(R.id.cleaningbooking_vehiclemodelET);
        referenceIdET = (EditText) findViewById(R.id.cleaningbooking_referenceidET);
        submitBT = (Button) findViewById(R.id.cleaningbooking_submitBT);

        timeSlotSpinner = (Spinner) findViewById(R.id.cleaningbooking_carnumbersSP);

        serviceNeededTV = (TextView) findViewById(R.id.cleaningbooking_whenserviceneedTV);
        TextView selectAddressTV = (TextView) findViewById(R.id.cleaningbooking_selectaddressTV);
        addAddressTV = (TextView) findViewById(R.id.cleaningbooking_addservicesTV);
        addressRV = (RecyclerView) findViewById(R.id.cleaningbooking_addressRV);

        // Being offline only brings up a warning dialog; the rest of setup still runs.
        if (!AppUtils.isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.
                    setCancelable(false).
                    setTitle("Network Status !").
                    setMessage("No Internet connection found please check for network connection").
                    setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

        // enableAutoManage ties the client to this activity's lifecycle and routes unresolved
        // failures to onConnectionFailed; onStart and onStop also connect and disconnect it
        // directly.
        GoogleApiClient.Builder googleApi = new GoogleApiClient.Builder(this);
        googleApi.enableAutoManage(this, 0, this);
        googleApi.addConnectionCallbacks(this);
        googleApi.addOnConnectionFailedListener(this);
        googleApi.addApi(LocationServices.API);
        googleApiClient = googleApi.build();

        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // When permission is already granted this reaches fetchLastLocation, which does nothing
        // until the client is connected; onConnected repeats the call once it is.
        checkLocationPermission();

        // Only a logged-in user has saved addresses to load. The task's result arrives after the
        // rest of onCreate has run, so an address restored below stays first in the list and
        // loaded ones are appended after it.
        if (!userId.equals("")) {
            new AddressLoadTask().execute();
        }

        // The adapter lists the labels in timeSlotNames order, which is what the restore path
        // relies on when it looks a saved label up by position.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, timeSlotNames);
        timeSlotSpinner.setAdapter(spinnerArrayAdapter);

        // the form kept through login comes back, unless a plan has just been picked
        if (loginStatus.equalsIgnoreCase("C") && !getIntent().hasExtra("car_type")) {
            // Every field the submit handler saved before sending the guest to login is read back
            // here under the same keys, so the keys in both places must stay in step.
            carType = AppUtils.getPreference(this, "PrefCarwashy_CarType");
            referrerId = AppUtils.getPreference(this, "PrefCarwashy_RefererId");
            subscriptionAmount = AppUtils.getPreference(this, "PrefCarwashy_SubscriptionAmount");
            timeSlot = AppUtils.getPreference(this, "PrefCarwashy_TimeSlot");
            serviceStartDate = AppUtils.getPreference(this, "PrefCarwashy_ServiceStartDate");
            userPincode = AppUtils.getPreference(this, "PrefCarwashy_UserPincode");
            userCity = AppUtils.getPreference(this, "PrefCarwashy_UserCity");
            userAddress = AppUtils.getPreference(this, "PrefCarwashy_UserAddress");
            vehicleModel = AppUtils.getPreference(this, "PrefCarwashy_VechicleModel");
            vehicleNumber = AppUtils.getPreference(this, "PrefCarwashy_VechicleNumber");

            vehicleNumberET.setText(vehicleNumber);
            vehicleModelET.setText(vehicleModel);

            //TAKING DATE FORMAT
            SimpleDateFormat jodaTimeDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            //SETTING DATE TO REQUIRED NOTATION
            Date date = null;
            try {
                // Parses the year-month-day string the date picker stored so that the label can be
                // rebuilt in day-month-year form; a parse failure leaves date null.
                date = jodaTimeDateFormat.parse(serviceStartDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // the stored start date may be empty when no date was picked before login
            String startDate = date != null ? simpleDateFormat.format(date) : "";
            serviceNeededTV.setText(startDate);
            // Matches the stored label back to its spinner position, e.g. "7 AM - 8 AM" selects
            // position 3; the selection listener then sets timeSlot again from that position.
            timeSlotSpinner.setSelection(spinnerArrayAdapter.getPosition(timeSlot));
            if (!referrerId.equalsIgnoreCase("")) {
                // The saved value is the field text exactly as typed, so any prefix it already had
                // is kept rather than added again.
                referenceIdET.setText(referrerId);
            }

            // The restored address has no id and no coordinates and is always labelled Home,
            // because only the address line, city and pincode were saved.
            AddressModel addressItem = new AddressModel();
            addressItem.addressId = "";
            addressItem.addressType = "Home";
            addressItem.userAddress = userAddress;
            addressItem.addressLatitude = "";
            addressItem.addressLongitude = "";
            addressItem.userCity = userCity;
            addressItem.userPincode = userPincode;

            addressList.add(addressItem);
            addressAdapter = new AddressAdapter(this, addressList);
            // The third argument reverses the layout, so the horizontal list is laid out starting
            // from the end side.
            LinearLayoutManager addressLM = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);

            addressRV.setLayoutManager(addressLM);
            addressRV.setItemAnimator(new DefaultItemAnimator());
            addressRV.setAdapter(addressAdapter);
            addressRV.setHasFixedSize(true);
        } else {
            // A fresh launch reads the plan from its extras; a non-empty referrer value is shown
            // with the fixed prefix in front, so 123 appears as that prefix followed by 123.
            carType = getIntent().getStringExtra("car_type");
            referrerId = getIntent().getStringExtra("referrerID");
            subscriptionAmount = getIntent().getStringExtra("subscription_amount");
            if (!referrerId.equalsIgnoreCase("")) {
                referenceIdET.setText("GoAuto" + referrerId);
            }
        }
        // The plan type is shown from whichever source was chosen above.
        carTypeTV.setText(carType);
        //TAKING DATE FORMAT
        Date todayDate = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Today's date in year-month-day form is sent as reg_date with the booking.
        regDate = simpleDateFormat.format(todayDate);

        timeSlotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's own selection rather than the callback position; index 0 is
                // the prompt, so choosing it clears timeSlot.
                timeSlot = timeSlotSpinner.getSelectedItemPosition() == 0 ? "" : timeSlotSpinner.getSelectedItem().toString().trim();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        serviceNeededTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, whatever was picked before.
                Calendar calendar = Calendar.getInstance();
                pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
                pickedMonth = calendar.get(Calendar.MONTH);
                pickedYear = calendar.get(Calendar.YEAR);

                DatePickerDialog datePickerDialog = new DatePickerDialog(Cleaning_BookNow.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month + 1 turns the zero-based picker month into the stored value, while
                        // the label uses monthNames[month]; neither is zero padded, so day 5 of
                        // month index 2 stores a string ending "-3-5" and shows one starting
                        // "5-Mar-".
                        serviceStartDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                        serviceNeededTV.setText(dayOfMonth + "-" + monthNames[month] + "-" + year);
                    }
                }, pickedYear, pickedMonth, pickedDay);
                // Days before today cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        addAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh non-cancelable dialog from the map layout; it is
                // anchored to the bottom, slides with the dialog animation style and is stretched
                // to fill the screen.
                final Dialog mapDialog = new Dialog(Cleaning_BookNow.this);
                mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mapDialog.setContentView(R.layout.addressmap);
                mapDialog.setCancelable(false);
                mapDialog.show();

                Window window = mapDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.windowAnimations = R.style.DialogAnimation;
                window.setAttributes(wlp);
                mapDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                // The map fragment from the dialog's layout is found through the activity's
                // fragment manager; getMapAsync later calls onMapReady, which attaches the
                // camera-idle listener built on the next line.
                mapFragment = (SupportMapFragment) getSupportFragmentManager().
                        findFragmentById(R.id.map);
                mapFragment.getMapAsync(Cleaning_BookNow.this);
                initCameraIdleListener();
                mapAddressTV = (TextView) mapDialog.findViewById(R.id.map_addressTV);
                confirmAddressBT = (Button) mapDialog.findViewById(R.id.getaddressBT);
                mapIconIB = (ImageButton) mapDialog.findViewById(R.id.map_iconIB);
                cancelIB = (ImageButton) mapDialog.findViewById(R.id.cancelIB);
                plotHouseET = (EditText) mapDialog.findViewById(R.id.plot_houseET);
                addressTypeSpinner = (Spinner) mapDialog.findViewById(R.id.addresstypeSP);

                addressAutoComplete = (AutoCompleteTextView) mapDialog.findViewById(R.id.auto);

                homeTypeTV = (TextView) mapDialog.findViewById(R.id.home_addresstypeTV);
                workTypeTV = (TextView) mapDialog.findViewById(R.id.work_addresstypeTV);
                otherTypeTV = (TextView) mapDialog.findViewById(R.id.other_addresstypeTV);
                //GOOGLE MAP PLACE AUTOCOMPLETE FIELD INITIALIZATION
                Places.initialize(getApplicationContext(), getResources().getString(R.string.map_apikey));

                // Create a new Places client instance.
                placesClient = Places.createClient(Cleaning_BookNow.this);
                // Suggestions start after one typed character.
                addressAutoComplete.setThreshold(1);

                // A tapped suggestion goes to addressClickListener, which moves the camera to the
                // chosen place.
                addressAutoComplete.setOnItemClickListener(addressClickListener);
                placesAdapter = new PlacesAutocompleteAdapter(Cleaning_BookNow.this, placesClient);
                addressAutoComplete.setAdapter(placesAdapter);

                // Each type label sets addressType, bolds itself and turns the other two back to
                // normal text on white, so the three act as a single choice.
                homeTypeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressType = "Home";
                        homeTypeTV.setTypeface(homeTypeTV.getTypeface(), Typeface.BOLD);
                        workTypeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        otherTypeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

                        homeTypeTV.setBackgroundColor(getResources().getColor(R.color.appcolor_light));
                        workTypeTV.setBackgroundColor(getResources().getColor(R.color.white));
                        otherTypeTV.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                });

                workTypeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressType = "Work";
                        workTypeTV.setTypeface(workTypeTV.getTypeface(), Typeface.BOLD);
                        homeTypeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        otherTypeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

                        workTypeTV.setBackgroundColor(getResources().getColor(R.color.appcolor_light));
                        homeTypeTV.setBackgroundColor(getResources().getColor(R.color.white));
                        otherTypeTV.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                });

                otherTypeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addressType = "Other";
                        otherTypeTV.setTypeface(otherTypeTV.getTypeface(), Typeface.BOLD);
                        homeTypeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                        workTypeTV.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

                        otherTypeTV.setBackgroundColor(getResources().getColor(R.color.appcolor_light));
                        homeTypeTV.setBackgroundColor(getResources().getColor(R.color.white));
                        workTypeTV.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                });

                confirmAddressBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no house detail the trimmed map label is used alone; otherwise the
                        // two are joined, e.g. "12B" and "Main Rd" give "12B , Main Rd".
                        selectedAddress = plotHouseET.getText().toString().equals("") ? mapAddressTV.getText().toString().trim() : plotHouseET.getText().toString() + " , " + mapAddressTV.getText().toString();

                        // The type is checked first, so a missing type is reported even when the
                        // address text is empty as well.
                        if (addressType.equals("")) {
                            Toast.makeText(Cleaning_BookNow.this, "Provide right address type", Toast.LENGTH_SHORT).show();
                        } else if (!selectedAddress.equals("")) {

                            // A logged-in user's address goes to the server and the list is
                            // rebuilt from its reply; a guest's address is appended locally with
                            // the coordinates, city and pincode of the last camera-idle geocode.
                            if (!userId.equals("")) {
                                new AddressSaveTask().execute();
                            } else {
                                AddressModel addressItem = new AddressModel();
                                addressItem.addressId = "";
                                addressItem.addressType = addressType;
                                addressItem.userAddress = selectedAddress;
                                addressItem.addressLatitude = addressLatitude;
                                addressItem.addressLongitude = addressLongitude;
                                addressItem.userCity = addressCity;
                                addressItem.userPincode = addressPincode;

                                addressList.add(addressItem);
                                // A new adapter is set rather than notifying the old one, so any
                                // highlighted card is cleared.
                                addressAdapter = new AddressAdapter(Cleaning_BookNow.this, addressList);
                                LinearLayoutManager addressLM = new LinearLayoutManager(Cleaning_BookNow.this, LinearLayoutManager.HORIZONTAL, true);

                                addressRV.setLayoutManager(addressLM);
                                addressRV.setItemAnimator(new DefaultItemAnimator());
                                addressRV.setAdapter(addressAdapter);
                                addressRV.setHasFixedSize(true);
                            }

                            // The toast and the dismissal follow at once, without waiting for
                            // AddressSaveTask to finish.
                            Toast.makeText(Cleaning_BookNow.this, "Address Updated", Toast.LENGTH_SHORT).show();
                            // Removing the fragment before dismissing lets the layout's map
                            // fragment be inflated afresh the next time the dialog opens.
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.remove(getSupportFragmentManager().findFragmentById(R.id.map));
                            ft.commit();
                            mapDialog.dismiss();
                        } else {
                            Toast.makeText(Cleaning_BookNow.this, "Address not selected properly please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                cancelIB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same cleanup as on confirm, with no change to the address list.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(getSupportFragmentManager().findFragmentById(R.id.map));
                        ft.commit();
                        mapDialog.dismiss();
                    }
                });
            }
        });

        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicle and referral fields are read fresh on every tap, so edits made after
                // a restore are the ones used.
                vehicleNumber = vehicleNumberET.getText().toString().trim();
                vehicleModel = vehicleModelET.getText().toString().trim();
                String referrerInput = referenceIdET.getText().toString().trim();
                // Guests cannot book: everything entered is saved, login status becomes "C" so
                // that onCreate restores it on return, and finishAffinity closes this task's
                // activities before login starts.
                if (userId.equalsIgnoreCase("")) {
                    AppUtils.setPreference(Cleaning_BookNow.this, "Pref_LoginStatus", "C");
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_UserAddress", userAddress);
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_UserCity", userCity);
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_UserPincode", userPincode);
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_CarType", carType);
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_TimeSlot", timeSlot);
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_VechicleNumber", vehicleNumber);
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_VechicleModel", vehicleModel);
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_SubscriptionAmount", subscriptionAmount);
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_ServiceStartDate", serviceStartDate);
                    AppUtils.setPreference(Cleaning_BookNow.this, "PrefCarwashy_RefererId", referrerInput);

                    Toast.makeText(Cleaning_BookNow.this, "To book a cleaning service first you have to login", Toast.LENGTH_LONG).show();
                    Intent loginIntent = new Intent(Cleaning_BookNow.this, Banner_Start.class);
                    startActivity(loginIntent);
                    finishAffinity();
                } else {

                    if (referrerInput.contains("GoAuto")) {
                        // Takes the text after the first occurrence of the fixed prefix, up to any
                        // second one, so the prefix followed by 123 sends "123"; a code without
                        // the prefix is sent as typed.
                        referrerIdValue = referrerInput.split("GoAuto", -1)[1];
                    } else {
                        referrerIdValue = referenceIdET.getText().toString().trim();
                    }

                    // Checks run in a fixed order and stop at the first gap, so only one message
                    // shows per tap; the booking is sent only when date, slot, vehicle number,
                    // model and address are all non-empty.
                    if (serviceStartDate.equalsIgnoreCase("")) {
                        Toast.makeText(Cleaning_BookNow.this, "Please select valid date for your service starting", Toast.LENGTH_LONG).show();
                    } else if (timeSlot.equalsIgnoreCase("")) {
                        Toast.makeText(Cleaning_BookNow.this, "Please select valid number of cars", Toast.LENGTH_LONG).show();
                    } else if (vehicleNumber.equalsIgnoreCase("")) {
                        Toast.makeText(Cleaning_BookNow.this, "Provide your car number", Toast.LENGTH_SHORT).show();
                    } else if (vehicleModel.equalsIgnoreCase("")) {
                        Toast.makeText(Cleaning_BookNow.this, "Provide your car model", Toast.LENGTH_SHORT).show();
                    } else if (userAddress.equalsIgnoreCase("")) {
                        Toast.makeText(Cleaning_BookNow.this, "Select your address", Toast.LENGTH_SHORT).show();
                    } else {
                        sendBooking();
                    }
                }
            }
        });
    }

    /**
     * Builds the form body from the activity fields at call time and posts it with Retrofit's
     * enqueue, so the reply arrives in a callback while the progress bar is showing.
     */
    public final void sendBooking() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("user_email", userEmail);
        params.put("user_phone", userPhone);
        params.put("user_id", userId);
        params.put("user_address", userAddress);
        params.put("user_city", userCity);
        params.put("user_pincode", userPincode);
        params.put("car_type", carType);
        params.put("time_slot", timeSlot);
        params.put("vehicle_number", vehicleNumber);
        params.put("vehicle_model", vehicleModel);
        params.put("subscription_amount", subscriptionAmount);
        params.put("service_startdate", serviceStartDate);
        // The submit handler is the only place that sets referrerIdValue and the only caller of
        // this method, so the value always comes from the tap that started the booking.
        params.put("referrer_id", referrerIdValue);
        params.put("reg_date", regDate);

        progressBar.setVisibility(View.VISIBLE);

        //RETROFIT IMPLEMENTATION
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        apiService.newCarwashyInquiry(params).enqueue(new retrofit2.Callback<StatusResponse>() {
            @Override
            public void onResponse(retrofit2.Call<StatusResponse> call, retrofit2.Response<StatusResponse> response) {
                String message;
                // A reply with no body, such as an HTTP error, skips to the generic error message.
                StatusResponse responseDetails = response.body();
                if (responseDetails != null) {
                    // Only a status equal to 200 counts as success; any other status shows the
                    // server's own message.
                    if (responseDetails.status.equals(200)) {
                        progressBar.setVisibility(View.GONE);
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        double screenWidth = displayMetrics.widthPixels;
                        // The thank-you dialog takes 90% of the screen width, so a 1080 px wide
                        // screen gives 972 px.
                        Double widthVal = screenWidth * 0.9;
                        final Dialog dialog = new Dialog(Cleaning_BookNow.this);
                        dialog.setContentView(R.layout.thanks_layout);
                        dialog.setCancelable(false);
                        dialog.getWindow().setLayout(widthVal.intValue(), ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.show();

                        TextView thanksTV = (TextView) dialog.findViewById(R.id.thanks_textTV);
                        thanksTV.setText(getResources().getString(R.string.thanks_carwashy));

                        Button confirmBT = (Button) dialog.findViewById(R.id.booking_confirmationBT);
                        confirmBT.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing the login status stops the next onCreate from restoring
                                // the guest form once the booking is done.
                                AppUtils.setPreference(Cleaning_BookNow.this, "Pref_LoginStatus", "");

                                Intent callCarWashService = new Intent(Cleaning_BookNow.this, Dashboard.class);
                                startActivity(callCarWashService);
                                finishAffinity();
                            }
                        });
                        // Returns before the shared toast, which is only for failures.
                        return;
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // The toast below shows whatever message text the server sent back with
                        // the failed status.
                        message = response.body().message;
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    message = getResources().getString(R.string.err_msg);
                }

                Toast.makeText(Cleaning_BookNow.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(retrofit2.Call<StatusResponse> call, Throwable t) {
                // Network or conversion failures hide the progress bar and show the generic error.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Cleaning_BookNow.this, getResources().getString(R.string.err_msg), Toast.LENGTH_LONG).show();
            }
        });
    }

    //ASYNC TASKS TO LOAD ADDRESS DETAILS
    public class AddressLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the main thread
         * around the background request.
         */
        public ProgressDialog progressDialog;
        public ApiClient apiClient = new ApiClient();

        @Override
        public String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", userId);

            // Posts the user id to the getuser_address path under ApiClient.BASE_URL and hands the
            // reply text to onPostExecute.
            return apiClient.sendRequest(ApiClient.BASE_URL + "/getuser_address", params);
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                // The reply must be an object holding a user_addresses array whose entries carry
                // the seven string fields read below; bad JSON or a missing key raises
                // JSONException, which leaves the list as it stood, including any entries already
                // appended.
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("user_addresses");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    AddressModel addressItem = new AddressModel();
                    addressItem.addressId = obj.getString("address_id");
                    addressItem.addressType = obj.getString("address_type");
                    addressItem.userAddress = obj.getString("user_address");
                    addressItem.addressLatitude = obj.getString("address_latitude");
                    addressItem.addressLongitude = obj.getString("address_longitude");
                    addressItem.userCity = obj.getString("user_city");
                    addressItem.userPincode = obj.getString("user_pincode");

                    addressList.add(addressItem);
                }
                // A new adapter and layout manager are set after each load rather than notifying
                // the old adapter, which also clears any highlighted card.
                addressAdapter = new AddressAdapter(Cleaning_BookNow.this, addressList);
                LinearLayoutManager addressLM = new LinearLayoutManager(Cleaning_BookNow.this, LinearLayoutManager.HORIZONTAL, true);

                addressRV.setLayoutManager(addressLM);
                addressRV.setItemAnimator(new DefaultItemAnimator());
                addressRV.setAdapter(addressAdapter);
                addressRV.setHasFixedSize(true);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled by the user, but the request keeps running and its
            // result is still applied.
            progressDialog = new ProgressDialog(Cleaning_BookNow.this);
            progressDialog.setTitle("Loading data please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    public class AddressSaveTask extends AsyncTask<String, Void, String> {
        public ProgressDialog progressDialog;
        public ApiClient apiClient = new ApiClient();

        @Override
        public String doInBackground(String... strings) {
            // Sends the chosen type, the combined address text, and the last geocoded coordinates,
            // city and pincode; these fields are read on the background thread when the task runs.
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("address_type", addressType);
            params.put("user_address", selectedAddress);
            params.put("address_latitude", addressLatitude);
            params.put("address_longitude", addressLongitude);
            params.put("user_city", addressCity);
            params.put("user_pincode", addressPincode);

            // Posts to the user_addressdata path, whose reply is parsed like the address load
            // reply.
            return apiClient.sendRequest(ApiClient.BASE_URL + "/user_addressdata", params);
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                // Same reply shape as the load task; a parse failure here also leaves the shown
                // list unchanged.
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("user_addresses");
                // the reply holds the user's full address list, so it replaces the shown one
                addressList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    AddressModel addressItem = new AddressModel();
                    addressItem.addressId = obj.getString("address_id");
                    addressItem.addressType = obj.getString("address_type");
                    addressItem.userAddress = obj.getString("user_address");
                    addressItem.addressLatitude = obj.getString("address_latitude");
                    addressItem.addressLongitude = obj.getString("address_longitude");
                    addressItem.userCity = obj.getString("user_city");
                    addressItem.userPincode = obj.getString("user_pincode");

                    addressList.add(addressItem);
                }

                addressAdapter = new AddressAdapter(Cleaning_BookNow.this, addressList);
                LinearLayoutManager addressLM = new LinearLayoutManager(Cleaning_BookNow.this, LinearLayoutManager.HORIZONTAL, true);

                addressRV.setLayoutManager(addressLM);
                addressRV.setItemAnimator(new DefaultItemAnimator());
                addressRV.setAdapter(addressAdapter);
                addressRV.setHasFixedSize(true);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Cleaning_BookNow.this);
            progressDialog.setTitle("Loading address please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    //RECYCLERVIEW FOR ADDDRESS LOADING
    public class AddressAdapter extends RecyclerView.Adapter {
        /**
         * Assigned the list passed in, so it is the same object as the activity's addressList.
         */
        public ArrayList<AddressModel> addresses = new ArrayList<>();
        /**
         * -1 means no card is highlighted; onBindViewHolder tints only the card whose position
         * equals this value.
         */
        public int selectedPosition = -1;
        public Cleaning_BookNow activity;

        public AddressAdapter(Context context, ArrayList<AddressModel> addresses) {
            // The context argument goes unused; the outer activity is kept instead.
            this.activity = Cleaning_BookNow.this;
            this.addresses = addresses;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every holder is an AddressViewHolder, because onCreateViewHolder creates only that
            // type.
            AddressViewHolder holders = (AddressViewHolder) holder;
            AddressModel addressItem = addresses.get(position);

            holders.addressTypeView.setText(addressItem.addressType);
            holders.addressView.setText(addressItem.userAddress);

            // A fresh click listener over this adapter is attached on every bind, so a holder's
            // click always reaches the adapter that currently owns it.
            holders.clickListener = new BookNowItemClickListener(AddressAdapter.this);
            // The selected card gets the tint colour and every other card plain white; a rebind is
            // what updates a card's colour.
            holders.cardView.setCardBackgroundColor((selectedPosition == position) ? Color.parseColor("#edf9ef") : Color.WHITE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without attaching, because RecyclerView adds the view itself.
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_address, parent, false);
            AddressViewHolder addressViewHolder = new AddressViewHolder(layoutView);
            return addressViewHolder;
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so items added to addressList show up on the next layout
            // pass.
            return addresses.size();
        }
    }

    //VIEWHOLDER CLASS
    public class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView addressTypeView, addressView;
        public CardView cardView;
        /**
         * Set in onBindViewHolder, so taps work only on rows that have been bound.
         */
        public ItemClickListener clickListener;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressTypeView = (TextView) itemView.findViewById(R.id.addresstypeTV);
            addressView = (TextView) itemView.findViewById(R.id.booking_addressTV);
            cardView = (CardView) itemView.findViewById(R.id.user_bookingaddressCV);
            // The whole row is clickable, not just the card.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which is NO_POSITION (-1) while
            // a layout change is pending.
            this.clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    //GOOGLE MAP METHOD CALLBACKS
    @Override
    public void onMapReady(GoogleMap map) {
        // Stored so that the camera-idle listener and the autocomplete handler can read and move
        // it.
        this.googleMap = map;

        // Without either location permission the map is left without the my-location layer and
        // without the idle listener, so panning fills in no address.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The center comes only from onLocationChanged; before the first update the user sees a
        // toast, and the map is neither centered nor given its idle listener.
        if (currentLatitude == null) {
            Toast.makeText(Cleaning_BookNow.this, "Map not initialized properly try again", Toast.LENGTH_SHORT).show();
        } else {
            LatLng latLng = new LatLng(currentLatitude, currentLongitude);
            googleMap.setMyLocationEnabled(true);
            // Zooms to level 18 on the current position, then starts geocoding each place the
            // camera comes to rest.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0F));
            googleMap.setOnCameraIdleListener(cameraIdleListener);
        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged; location and the map's centering stay unavailable.
        Log.i("Cleaning_BookNow", "Connection failed. Error: " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("Cleaning_BookNow", "Connection Suspended");
        // Reconnects at once after a suspension.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Nothing is requested while neither location permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        checkLocationPermission();

        // The cached fix is only recorded; the map center still comes from onLocationChanged.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        // With no cached fix, 2-second updates are started so that a fix arrives through
        // onLocationChanged; the toast below tells the user none is known yet.
        if(lastLocation == null){
            startLocationUpdates();
        }

        if (lastLocation == null) {
            Toast.makeText(Cleaning_BookNow.this, "Location not Detected", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects the client built in onCreate; the null check guards the call.
        if (googleApiClient != null){
            googleApiClient.connect();
        }
    }

    /**
     * Only fine location is requested, with request code 4, which onRequestPermissionsResult
     * handles; when permission is already held the call goes straight to fetchLastLocation.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            List<String> permissions = new ArrayList<String>();
            permissions.add( Manifest.permission.ACCESS_FINE_LOCATION);
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 4);
            }
        } else {
            fetchLastLocation();
        }
    }

    public final void fetchLastLocation() {
        // Does nothing while the client is disconnected or fine location is missing.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                // Requests high-accuracy updates every 3 seconds to this activity, and in the same
                // pass asks the settings API whether the device's location settings can serve that
                // request.
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(3000);
                locationRequest.setFastestInterval(3000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                ArrayList<LocationRequest> locationRequestList = new ArrayList<>();
                locationRequestList.add(locationRequest);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                        .checkLocationSettings(googleApiClient, new LocationSettingsRequest.Builder()
                                .addAllLocationRequests(locationRequestList)
                                .setAlwaysShow(true).build());
                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult locationSettingsResult) {
                        final Status status = locationSettingsResult.getStatus();
                        int statusCode = status.getStatusCode();
                        switch (statusCode) {
                            // When the settings already satisfy the request, the cached fix is
                            // read again.
                            case LocationSettingsStatusCodes.SUCCESS:
                                if (ContextCompat.checkSelfPermission(Cleaning_BookNow.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                }
                                break;
                            // When a settings change is needed, the system dialog is started with
                            // request code 3; accepting it brings onActivityResult back into
                            // fetchLastLocation.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    status.startResolutionForResult(Cleaning_BookNow.this,3);
                                } catch (IntentSender.SendIntentException e) {

                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    public void startLocationUpdates() {

        // Builds the 2-second high-accuracy request from the interval fields and does nothing
        // further without location permission.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates from this request arrive in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
        Log.d("reque", "--->>>>");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Permission required", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 3:
                // Once the settings dialog is accepted, location setup runs again.
                if (resultCode == RESULT_OK) {
                    fetchLastLocation();
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        final LatLng ORIGIN_LOCATION = new LatLng(location.getLatitude(), location.getLongitude());
        // These two fields are what onMapReady uses to center the map; each update overwrites
        // them.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart, disconnecting only a client that is connected.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4: {
                // Only the first result is checked, matching the single permission that was
                // requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLastLocation();
                }
            }
        }
    }

    /**
     * Builds the listener that onMapReady attaches; it reads googleMap and mapAddressTV when the
     * camera stops, not when it is built.
     */
    public final void initCameraIdleListener(){
        cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Reads the point where the camera came to rest; only one result is asked of the
                // geocoder.
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                LatLng target = cameraPosition.target;

                // The lookup runs off the main thread and its result is shown on the main thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Geocoder geocoder = new Geocoder(Cleaning_BookNow.this);
                        try {
                            List<Address> addressList = geocoder.getFromLocation(target.latitude, target.longitude, 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty result changes nothing and shows nothing; a result
                                    // without an address line or country shows a toast and keeps
                                    // the previous values.
                                    if (addressList != null && addressList.size() > 0) {
                                        String location = addressList.get(0).getAddressLine(0);
                                        String country = addressList.get(0).getCountryName();
                                        if (location != null && country != null && !location.isEmpty() && !country.isEmpty()) {
                                            String city = addressList.get(0).getSubAdminArea();
                                            String postalCode = addressList.get(0).getPostalCode();

                                            // City comes from the sub-admin area and may be null,
                                            // as may the postal code; both are stored as they are
                                            // for the address save.
                                            addressCity = city;
                                            addressPincode = postalCode;

                                            // Coordinates are kept as decimal strings for the
                                            // address model and the save request.
                                            addressLatitude = String.valueOf(target.latitude);
                                            addressLongitude = String.valueOf(target.longitude);
                                            // After an autocomplete pick the camera animates onto
                                            // that place, so the next idle is near distance 0 and
                                            // the place name is shown; once AppUtils.distanceInKm
                                            // puts the camera more than 0.6 away, the geocoded
                                            // line is shown instead.
                                            if (selectedLatLng != null){
                                                String distance = String.valueOf(AppUtils.distanceInKm(selectedLatLng, target));
                                                if (Double.valueOf(distance) <= 0.6){
                                                    mapAddressTV.setText(selectedPlaceName);
                                                }else {
                                                    mapAddressTV.setText(location);
                                                }
                                            }else {
                                                mapAddressTV.setText(location);
                                            }
                                        } else {
                                            Toast.makeText(Cleaning_BookNow.this, "Could not get address at this time try later", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        } catch (IOException e) {
                            // A geocoder failure is only logged; the label and the address fields
                            // keep their previous values.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    /**
     * Runs when a suggestion is tapped: it fetches the place's id, name, address and coordinates,
     * then moves the camera there, leaving onCameraIdle to fill in the address fields.
     */
    public AdapterView.OnItemClickListener addressClickListener = (parent, view, position, id) -> {
        try {
            // The tapped position indexes the adapter's predictions list directly.
            final AutocompletePrediction item = placesAdapter.predictions.get(position);
            String placeID = null;
            if (item != null) {
                placeID = item.getPlaceId();
            }

            List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                    Place.Field.ADDRESS,Place.Field.LAT_LNG);

            FetchPlaceRequest request = null;
            // A missing prediction or place id sends no request and leaves the map where it was.
            if (placeID != null) {
                request = FetchPlaceRequest.builder(placeID, placeFields)
                        .build();
            }

            if (request != null) {
                placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                        // Name and address are joined by a space, e.g. "Park" and "Main Rd" give
                        // "Park Main Rd"; onCameraIdle shows this text while the camera rests near
                        // this spot.
                        selectedPlaceName = fetchPlaceResponse.getPlace().getName()+" "+fetchPlaceResponse.getPlace().getAddress();
                        selectedLatLng = fetchPlaceResponse.getPlace().getLatLng();
                        // Zoom 16 with no tilt and no bearing.
                        final CameraPosition mCamPosition = new CameraPosition(selectedLatLng, 16f, 0f, 0f);
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCamPosition));
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        // On failure the label shows an error text, while the address fields keep
                        // their earlier values.
                        mapAddressTV.setText("Error loading map data");
                    }
                });
            }
        } catch (Exception ex) {
            // Any other error while handling the tap is only logged.
            ex.printStackTrace();
        }
    };
}
