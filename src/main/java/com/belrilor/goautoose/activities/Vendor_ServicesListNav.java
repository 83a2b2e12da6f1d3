/*
 * Shows standard and add-on services for a booking on two tabs, then gathers the choices and
 * forwards them, with the booking details, to the cart screen. The two pages report selections
 * through static fields on StandardServicesFragment and AddonServicesFragment. This activity
 * clears the add-on list on entry and on back, and reads both fields when proceed is pressed.
 * Booking details arrive as intent extras in onCreate and are passed on unchanged under the same
 * keys. The cart opens only when a standard service description or at least one add-on is chosen.
 */
package com.belrilor.goautoose.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragments.StandardServicesFragment;
import app.fragments.AddonServicesFragment;

import com.google.android.material.tabs.TabLayout;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.VendorList_Adapter;

import java.util.ArrayList;
import java.util.List;

public class Vendor_ServicesListNav extends AppCompatActivity {

    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public Button proceedButton;

    /**
     * Read from the booking_data extra as a Serializable and forwarded as-is to the cart.
     */
    public VendorList_Adapter bookingData;
    /**
     * Set to Yes when at least one add-on is chosen, otherwise No.
     */
    public String servicesSelected;

    /**
     * Add-on names and prices joined with commas, and their integer sum as text. All three are
     * empty strings when no add-on is chosen.
     */
    public String addonServices,addonPrices,total;

    public String serviceCategory,servicePrice,serviceDescription;

    public String date, timeSlot, serviceAt, bookingAddress, addressType, addressLatitude,
            addressLongitude, vehicle, vehicleNumber, serviceName, companyName, fullDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_services_list_nav);
        toolbar = (Toolbar) findViewById(R.id.vendor_serviceTB);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.vendor_serviceTL);
        viewPager = (ViewPager) findViewById(R.id.vendor_serviceVP);

        AddonServicesFragment.selectedServices.clear(); // a new services screen starts with no add-on chosen
        // Page order fixes tab order: index 0 is standard services, index 1 is add-ons, and
        // setCurrentItem(0) opens on the standard tab.
        ServicesPagerAdapter pagerAdapter = new ServicesPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addPage(new StandardServicesFragment(), "Standard Services");
        pagerAdapter.addPage(new AddonServicesFragment(), "Addon Services");
        viewPager.setAdapter(pagerAdapter);

        proceedButton = (Button) findViewById(R.id.vendor_serviceproceedBT);

        viewPager.setCurrentItem(0);
        // Tab labels come from getPageTitle, which returns the titles given to addPage.
        tabLayout.setupWithViewPager(viewPager);

        // Extras are read once here. A missing key leaves its field null, and the null is
        // forwarded to the cart.
        Intent intent_get = getIntent();
        bookingData = (VendorList_Adapter) intent_get.getSerializableExtra("booking_data");
        date = intent_get.getStringExtra("date");
        timeSlot = intent_get.getStringExtra("time_slot");
        serviceAt = intent_get.getStringExtra("service_at");
        bookingAddress = intent_get.getStringExtra("booking_address");
        addressType = intent_get.getStringExtra("booking_addresstype");
        addressLatitude = intent_get.getStringExtra("booking_addresslatitude");
        addressLongitude = intent_get.getStringExtra("booking_addresslongitude");
        vehicleNumber = intent_get.getStringExtra("vehicle_number");
        vehicle = intent_get.getStringExtra("vechicle");
        serviceName = intent_get.getStringExtra("service_name");
        companyName = intent_get.getStringExtra("vehicle_companyname");
        fullDetails = intent_get.getStringExtra("vehicle_fulldetails");

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A standard service counts only when selectedCategory is non-null and non-empty.
                // Otherwise all three standard fields become empty strings, so the later check on
                // serviceDescription has a value to compare.
                if(StandardServicesFragment.selectedCategory != null && !StandardServicesFragment.selectedCategory.equals("")) {
                    serviceCategory = StandardServicesFragment.selectedCategory;
                    servicePrice = StandardServicesFragment.selectedPrice;
                    serviceDescription = StandardServicesFragment.selectedDescription;
                } else {
                    serviceCategory = "";
                    servicePrice = "";
                    serviceDescription = "";
                }

                if (AddonServicesFragment.selectedServices.size() == 0) {
                    total = "";
                    addonServices = "";
                    addonPrices = "";
                    servicesSelected = "No";
                }else {
                    // Each add-on entry keeps its price in userName and its name in sessionToken.
                    // The prices are parsed as ints and summed, so prices 200 and 150 give total
                    // 350 and addonPrices "200,150". A non-numeric price makes parseInt throw.
                    String [] AddonNames = new String[AddonServicesFragment.selectedServices.size()];
                    String [] AddonPrices = new String[AddonServicesFragment.selectedServices.size()];

                    int totalPrice = 0;

                    for (int i = 0; i < AddonServicesFragment.selectedServices.size(); i++) {

                        totalPrice += Integer.parseInt(AddonServicesFragment.selectedServices.get(i).userName);

                        AddonNames[i] = AddonServicesFragment.selectedServices.get(i).sessionToken;
                        AddonPrices[i] = AddonServicesFragment.selectedServices.get(i).userName;
                    }
                    servicesSelected = "Yes";
                    total = String.valueOf(totalPrice);
                    addonServices = TextUtils.join(",", AddonNames);
                    addonPrices = TextUtils.join(",", AddonPrices);
                }

                // The cart opens when there is a standard description or at least one add-on, and
                // the missing part is then sent as empty strings.
                if (!serviceDescription.equals("") || !addonServices.equals("")) {
                    Intent in = new Intent(Vendor_ServicesListNav.this, Service_Cart.class);
                    in.putExtra("booking_data", bookingData);
                    in.putExtra("booking_servicecategory", serviceCategory);
                    in.putExtra("booking_serviceprice", servicePrice);
                    in.putExtra("booking_servicedescription", serviceDescription);
                    in.putExtra("total", total);
                    in.putExtra("all_addonservices", addonServices);
                    in.putExtra("all_addonservices_prices",addonPrices);
                    in.putExtra("date", date);
                    in.putExtra("time_slot", timeSlot);
                    in.putExtra("service_at", serviceAt);
                    in.putExtra("booking_addresstype", addressType);
                    in.putExtra("booking_address", bookingAddress);
                    in.putExtra("booking_addresslatitude", addressLatitude);
                    in.putExtra("vehicle_number", vehicleNumber);
                    in.putExtra("booking_addresslongitude", addressLongitude);
                    in.putExtra("vechicle", vehicle);
                    in.putExtra("service_name", serviceName);
                    in.putExtra("vehicle_companyname", companyName);
                    in.putExtra("vehicle_fulldetails", fullDetails);
                    startActivity(in);

                } else {
                    Toast.makeText(Vendor_ServicesListNav.this, "Please select services for your booking", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps fragments and titles in two parallel lists that addPage appends to together, so index
     * i in each list always refers to the same page. All pages are added in onCreate before
     * setAdapter is called.
     */
    public class ServicesPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<Fragment>();
        public final List<String> titles = new ArrayList<String>();

        public ServicesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position){
            return titles.get(position);
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Clears the shared add-on selection on leaving, so the next services screen starts with none
     * chosen. The standard selection fields on StandardServicesFragment are not reset here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        serviceCategory = "";
        servicePrice = "";
        serviceDescription = "";
        AddonServicesFragment.selectedServices.clear();
    }
}
