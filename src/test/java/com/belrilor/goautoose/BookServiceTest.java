/*
 * Drives the car booking flow on the app's own screens against the test server. Each test reaches
 * the Dashboard as a new user or a guest, walks Service_Type, Book_Service, Vendors_list,
 * Vendor_ServicesListNav and Service_Cart through the helpers at the bottom, and checks what each
 * screen shows, the extras it hands the next and what the server stored. servicesScreen keeps the
 * services screen's controller, because after a booking the test must destroy that screen itself,
 * as the system would once finishAffinity closes the task.
 */
package com.belrilor.goautoose;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.view.*;
import android.widget.*;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.belrilor.goautoose.activities.*;
import com.belrilor.goautoose.adapter.VendorList_Adapter;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import app.fragments.*;
import app.support.ApiClient;
import app.util.AppUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking a service from the Home tab: vehicle type, booking form, partner workshops, services, cart and booking.
 * The stand-in's workshops for cars: Speed Auto Care (Kothrud, range 15 km), Wheels Garage (Hadapsar, 10 km) and
 * Auto Hub Andheri (Mumbai, 20 km).
 */
public class BookServiceTest extends AppTestCase {
    private static final String MAGARPATTA = "Magarpatta City, Hadapsar, Pune"; // 0.8 km from Wheels Garage, 12.7 from Speed
    private static final String KOTHRUD = "Paud Road, Kothrud, Pune";            // 0.8 km from Speed, 13.3 from Wheels Garage
    private static final String LONAVALA = "Lonavala";                           // 50 km and more from all of them
    /**
     * Coordinates stay text because /user_addressdata takes them as form fields; loggedInWith
     * looks them up by address.
     */
    private static final Map<String, String[]> PLACES = Map.of(MAGARPATTA, new String[]{"18.5158", "73.9272"},
            KOTHRUD, new String[]{"18.5080", "73.8000"}, LONAVALA, new String[]{"18.7546", "73.4062"});
    /**
     * Taken once, in the JVM's zone at class load; the slot test works out its own days after
     * changing the zone.
     */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
    private ActivityController<Vendor_ServicesListNav> servicesScreen;

    /** The user lets the app use the location; each test is a fresh start of the app's process. */
    @Before
    public void freshStart() {
        // Granted so the screens that need the location never stop to ask.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both are statics of the fragments and would carry one test's choices into the next.
        AddonServicesFragment.selectedServices.clear();
        StandardServicesFragment.selectedCategory = null;
    }

    @Test
    public void aVehicleTypeOpensItsBookingForm() {
        RecyclerView list = view(vehicleTypes(loggedInDashboard("Asha")), R.id.vechicle_typeRV);
        // Waits for the list itself, since the types arrive from the server after the screen
        // opens.
        waitUntil("the vehicle types", () -> withText(list, "Bike") != null);
        assertEquals(asList("Car", "Bike"), texts(list, R.id.service_typeTV));
        tap(list, "Bike");
        Book_Service form = next(Book_Service.class);
        Spinner makes = view(form, R.id.booking_companynameSP);
        // More than one item means the makes arrived, the first being the placeholder.
        waitUntil("the bike makes", () -> items(makes).size() > 1);
        assertEquals(asList("Select Vehicle Company", "Honda", "Bajaj", "Royal Enfield"), items(makes));
    }

    @Test
    public void choosingAProviderNamesWhatIsStillMissing() {
        // Each step fills one more field and expects the next message, so the sequence pins the
        // order in which the form checks: date, time slot, make, model, address, place of service,
        // vehicle number.
        Book_Service form = bookingForm(loggedInWith("Deepa", MAGARPATTA));
        assertMissing(form, "Provide a valid date for your booking");
        pickDate(form, TOMORROW);
        assertMissing(form, "Provide a valid time slot for your booking");
        choose(view(form, R.id.booking_timeslotSP), "8 AM - 10 AM");
        assertMissing(form, "Provide a valid vehicle name");
        choose(view(form, R.id.booking_companynameSP), "Honda");
        assertMissing(form, "Provide a valid vehicle model name");
        choose(view(form, R.id.booking_vechicledetailsSP), "City 1.5 Petrol");
        assertMissing(form, "Provide an address for your booking");
        tapAddress(form, MAGARPATTA);
        assertMissing(form, "Choose place for your service");
        click(form, R.id.booking_servicehomeRB);
        // Spaces alone count as no number.
        type(form, R.id.booking_vehiclenumberET, "  ");
        assertMissing(form, "Provide vehicle number for your booking");
    }

    @Test
    public void withTheMakesNotLoadedChoosingAProviderAsksForTheVehicle() {
        Service_Type types = vehicleTypes(guestDashboard());
        waitUntil("the vehicle types", () -> withText(types.vehicleTypeRecycler, "Car") != null);
        // Cut after the types loaded but before the form opens, so the makes never load and
        // validation stops at the make.
        serverUnreachable(); // the network drops
        Book_Service form = carForm(types);
        pickDate(form, TOMORROW);
        choose(view(form, R.id.booking_timeslotSP), "8 AM - 10 AM");
        assertMissing(form, "Provide a valid vehicle name");
    }

    @Test
    public void theBookingFormHandsTheBookingToThePartnerList() {
        Book_Service form = bookingForm(loggedInWith("Bela", MAGARPATTA));
        choose(view(form, R.id.booking_companynameSP), "Hyundai");
        Spinner models = view(form, R.id.booking_vechicledetailsSP);
        // The models are fetched for the chosen make, so the spinner fills only after the server
        // answers.
        waitUntil("the Hyundai models", () -> items(models).size() > 1);
        assertEquals(asList("Select Vehicle Model", "i20 1.4 Diesel", "Creta 1.5 Petrol"), items(models));
        choose(models, "Creta 1.5 Petrol");
        pickDate(form, TOMORROW);
        choose(view(form, R.id.booking_timeslotSP), "2 PM - 4 PM");
        click(form, R.id.booking_serviceworkshopRB);
        tapAddress(form, MAGARPATTA);
        // Padded with spaces; the extra below carries it trimmed.
        type(form, R.id.booking_vehiclenumberET, " MH12CD5678 ");
        click(form, R.id.booking_chooseprovideBT);

        // Even with the workshop button pressed the extra reads "Pickup & Drop"; the date is
        // unpadded, as ymd builds it, and the full vehicle detail joins make and model.
        assertEquals(asList(ymd(TOMORROW), "2 PM - 4 PM", "Pickup & Drop", "Home", MAGARPATTA, "18.5158", "73.9272", "car",
                        "Servicing", "Hyundai", "Hyundai Creta 1.5 Petrol", "MH12CD5678"),
                extras(next(Vendors_list.class).getIntent(), "date", "time_slot", "service_at", "booking_addresstype",
                        "booking_address", "booking_addresslatitude", "booking_addresslongitude", "vechicle", "service_name",
                        "vehicle_companyname", "vehicle_fulldetails", "vehicle_number"));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void anAddressPickedOnTheMapIsSavedAndListedOnce() {
        Book_Service form = bookingForm(loggedInWith("Chitra", MAGARPATTA));
        RecyclerView cards = view(form, R.id.booking_addressRV);
        waitUntil("the saved address", () -> withText(cards, MAGARPATTA) != null);

        // The map opens on the simulated location, which the geocoder names with the given line.
        Dialog map = openMap(form, 18.5204, 73.8567, "FC Road, Shivajinagar, Pune");
        // A refused place must leave this line shown, and the save below then uses it.
        placeWithNoCountryIsRefused(form.googleMap, map.findViewById(R.id.map_addressTV), "FC Road, Shivajinagar, Pune");
        map.findViewById(R.id.work_addresstypeTV).performClick();
        ((TextView) map.findViewById(R.id.plot_houseET)).setText("Flat 4");
        // Saving with type Work and a house number joins them as "<house> , <line>".
        map.findViewById(R.id.getaddressBT).performClick();
        assertEquals("Address Updated", ShadowToast.getTextOfLatestToast());

        // The list reloads from the server after the save; more than one card means the reload
        // arrived.
        waitUntil("the list to reload", () -> cards.getAdapter().getItemCount() > 1);
        advance(50);
        String added = "Flat 4 , FC Road, Shivajinagar, Pune";
        List<String> shown = texts(cards, R.id.booking_addressTV);
        // Sorted because the order of the cards is not what is checked.
        Collections.sort(shown);
        assertEquals(asList(added, MAGARPATTA), shown);
        // Exactly two cards proves the new address is listed once, not once per reload.
        assertEquals(2, cards.getAdapter().getItemCount());
        HashMap<String, String> user = new HashMap<>();
        user.put("user_id", AppUtils.getPreference(app(), "User_Id"));
        String saved = new ApiClient().sendRequest(server.baseUrl() + "/getuser_address", user);
        // The server must hold the Work type, the joined text, the map's coordinates and the city.
        assertTrue(saved, saved.contains("\"address_type\":\"Work\",\"user_address\":\"" + added
                + "\",\"address_latitude\":\"18.5204\",\"address_longitude\":\"73.8567\",\"user_city\":\"Pune\""));
    }

    /** The app reads the time of day in the device's time zone: a zone is chosen to give each local time. */
    @Test
    public void todayOffersOnlyTheSlotsStillAhead() {
        Service_Type types = vehicleTypes(guestDashboard());
        // The default zone is JVM-wide, so the finally puts it back for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // At 06:30 the first slot offered starts at 9 AM; each later time drops the slots that
            // have come too close.
            assertTodaysSlots(types, "06:30", "9 AM - 11 AM", "11 AM - 1 PM", "1 PM - 3 PM", "3 PM - 5 PM", "5 PM - 7 PM");
            assertTodaysSlots(types, "09:30", "12 PM - 2 PM", "2 PM - 4 PM", "4 PM - 6 PM", "6 PM - 7 PM");
            assertTodaysSlots(types, "12:30", "3 PM - 5 PM", "5 PM - 7 PM");
            assertTodaysSlots(types, "16:30", "6 PM - 7 PM");
            // At 17:15 no slot is left today: the slot row hides and a toast asks for another day.
            Book_Service late = assertTodaysSlots(types, "17:15");
            assertEquals(View.GONE, view(late, R.id.booking_timeslotLL).getVisibility());
            assertEquals("Select next date for service booking", ShadowToast.getTextOfLatestToast());
            // Tomorrow in the changed zone, not TOMORROW, which was taken in the original one.
            pickDate(late, LocalDate.now(TimeZone.getDefault().toZoneId()).plusDays(1));
            assertEquals(View.VISIBLE, view(late, R.id.booking_timeslotLL).getVisibility());
            // A later day offers the full list again from 8 AM.
            assertEquals(asList("Booking Time Slot", "8 AM - 10 AM", "10 AM - 12 PM", "12 PM - 2 PM", "2 PM - 4 PM",
                    "4 PM - 6 PM", "6 PM - 7 PM"), items(view(late, R.id.booking_timeslotSP)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void thePartnerListShowsWorkshopsInRangeNearestFirst() {
        RecyclerView list = view(partners(bookingForm(loggedInWith("Esha", MAGARPATTA)), MAGARPATTA), R.id.vendor_listRV);
        // Two rows, not three: the third workshop lies beyond its own 20 km range.
        waitUntil("the workshops", () -> list.getChildCount() == 2);
        // Nearest first: 0.77 km comes before 12.65 km.
        assertEquals(asList("Wheels Garage", "Speed Auto Care"), texts(list, R.id.vendorlist_companynameTV));
        assertEquals(asList("0.77417  K.M.", "12.6528  K.M."), texts(list, R.id.vendorlist_distanceTV));

        tap(list, "Speed Auto Care");
        Intent services = next(Vendor_ServicesListNav.class).getIntent();
        // The chosen workshop travels as a serialized VendorList_Adapter under booking_data.
        assertEquals("501", ((VendorList_Adapter) services.getSerializableExtra("booking_data")).vendorId);
    }

    @Test
    public void eachWorkshopServesOnlyWithinItsOwnRange() {
        // LONAVALA is saved as well, so it can be chosen below.
        Book_Service form = bookingForm(loggedInWith("Farah", KOTHRUD, LONAVALA));
        RecyclerView list = view(partners(form, KOTHRUD), R.id.vendor_listRV); // 13.3 km is beyond Wheels Garage's 10
        waitUntil("the workshops", () -> list.getChildCount() > 0);
        assertEquals(Collections.singletonList("Speed Auto Care"), texts(list, R.id.vendorlist_companynameTV));

        // All three workshops are 50 km or more away, yet the list still opens, empty, with a
        // toast.
        tapAddress(form, LONAVALA);
        click(form, R.id.booking_chooseprovideBT);
        Vendors_list none = next(Vendors_list.class);
        waitUntil("the answer", () -> ShadowToast.showedToast("No nearby service provider available"));
        assertEquals(0, ((RecyclerView) view(none, R.id.vendor_listRV)).getChildCount());
    }

    @Test
    public void theChosenServicesGoToTheCart() {
        // Taller screen, so the RecyclerView lays out both rows and the checks can see them.
        RuntimeEnvironment.setQualifiers("h900dp"); // both of the workshop's car services on screen
        Vendor_ServicesListNav services = servicesOf(loggedInWith("Gauri", MAGARPATTA), "Speed Auto Care");
        RecyclerView standard = view(services, R.id.standardservicesRV);
        waitUntil("the standard services", () -> standard.getChildCount() == 2);
        assertEquals(asList("Basic Car Service (Hyundai i20 1.4 Diesel)", "Comprehensive Car Service (Hyundai i20 1.4 Diesel)"),
                texts(standard, R.id.getservice_categoryTV));
        assertEquals(asList("₹ 2499", "₹ 4299"), texts(standard, R.id.getservice_priceTV));
        String basic = "Engine Oil\n\nOil Filter\n\nAir Filter\n\n"; // at home: no washing, no polishing
        assertEquals(asList(basic, "Engine Oil\n\nOil Filter\n\nAir Filter\n\nSpark Plugs\n\nBrake Check\n\n"),
                texts(standard, R.id.getservice_descriptionTV));

        addStandard(services);
        // The added card must show the chosen background, with its description unchanged.
        assertEquals(0xFFDAF3DE, ((CardView) standard.getChildAt(0)).getCardBackgroundColor().getDefaultColor());
        assertEquals(basic, texts(standard, R.id.getservice_descriptionTV).get(0));
        RecyclerView addons = view(services, R.id.addonservicesRV);
        waitUntil("the add-ons", () -> withText(addons, "AC Gas Refill") != null);
        assertEquals(asList("Wheel Alignment", "Wheel Balancing", "AC Gas Refill", "Coolant Top-up"),
                texts(addons, R.id.addon_servicenameTV));
        // Ticking the first add-on twice unticks it, so only the other ticked one and the typed
        // one reach the cart.
        tick(addons, "Wheel Alignment");
        tick(addons, "AC Gas Refill");
        tick(addons, "Wheel Alignment");
        // A service typed into the add-more dialog joins the add-ons.
        click(services, R.id.addservice_listTV);
        Dialog more = ShadowDialog.getLatestDialog();
        ((TextView) more.findViewById(R.id.addmore_serviceET)).setText("Seat Covers");
        more.findViewById(R.id.addmore_submitBT).performClick();
        click(services, R.id.vendor_serviceproceedBT);

        Intent cart = next(Service_Cart.class).getIntent();
        assertEquals("501", ((VendorList_Adapter) cart.getSerializableExtra("booking_data")).vendorId);
        // The description lines become a comma list; each add-on, typed or listed, goes with price
        // 0, and total is "0" while the service price travels on its own.
        assertEquals(asList("Basic Car Service (Hyundai i20 1.4 Diesel)", "2499", "Engine Oil,Oil Filter,Air Filter",
                        "AC Gas Refill,Seat Covers", "0,0", "0", ymd(TOMORROW), "Hyundai i20 1.4 Diesel"),
                extras(cart, "booking_servicecategory", "booking_serviceprice", "booking_servicedescription", "all_addonservices",
                        "all_addonservices_prices", "total", "date", "vehicle_fulldetails"));
    }

    @Test
    public void theCartIsBookedAndListedAndTheNextBookingStartsAfresh() {
        Vendor_ServicesListNav services = servicesOf(loggedInWith("Hema", MAGARPATTA), "Speed Auto Care");
        addStandard(services);
        RecyclerView addons = view(services, R.id.addonservicesRV);
        waitUntil("the add-ons", () -> withText(addons, "Coolant Top-up") != null);
        tick(addons, "Coolant Top-up");
        click(services, R.id.vendor_serviceproceedBT);

        Service_Cart cart = next(Service_Cart.class);
        // The cart shows the date as day, month abbreviation and year, and each add-on followed by
        // a newline.
        assertEquals(asList("Partner Name : Rahul Patil", MAGARPATTA, "Service Mode : Service at home",
                "Booking Date : " + TOMORROW.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH)),
                "Time Slot : 10 AM - 12 PM", "₹ 2499", "Coolant Top-up\n"), shown(cart, R.id.cart_partnernameTV, R.id.cart_addressTV,
                R.id.cart_servicemodeTV, R.id.cart_bookingdateTV, R.id.cart_bookingtimeslotTV, R.id.cart_getservice_priceTV,
                R.id.cart_addonservicesTV));
        click(cart, R.id.cart_checkoutBT);
        // With a standard service chosen, the question carries only the note on add-on prices.
        View thanks = confirm("Addon service prices to be updated upon vehicle inspection.");
        Map<String, Object> booked = server.booking(server.lastBookingId());
        // Values in the order of assertBooked: service, its price, add-ons, their prices, add-on
        // price, total.
        assertBooked(booked, "Engine Oil,Oil Filter,Air Filter", "2499", "Coolant Top-up", "0", "", "2499");
        // The vehicle number is the one partners types.
        assertEquals(asList("Yes", "MH12AB1234", "501"),
                asList(booked.get("user_requirement"), booked.get("vehicle_number"), booked.get("vendor_id")));
        thanks.performClick();
        Dashboard bookings = next(Dashboard.class);
        // The thanks button returns to the Dashboard on its Bookings tab.
        assertEquals(1, bookings.viewPager.getCurrentItem());
        RecyclerView list = view(bookings, R.id.bookingsRV);
        waitUntil("the booking in the list", () -> withText(list, server.lastBookingId()) != null);
        servicesScreen.pause().stop().destroy(); // finishAffinity() closed the task: the system destroys its screens

        services = servicesOf(bookings, "Speed Auto Care");
        click(services, R.id.vendor_serviceproceedBT);
        // Nothing in the test cleared the first selection, so this toast shows the app dropped it
        // after booking.
        assertEquals("Please select services for your booking", ShadowToast.getTextOfLatestToast());
        RecyclerView moreAddons = view(services, R.id.addonservicesRV);
        waitUntil("the add-ons", () -> withText(moreAddons, "Wheel Balancing") != null);
        tick(moreAddons, "Wheel Balancing");
        click(services, R.id.vendor_serviceproceedBT);
        cart = next(Service_Cart.class);
        // With no standard service chosen the cart hides its row, and the question below adds the
        // reminder.
        assertEquals(View.GONE, view(cart, R.id.cart_getservice_categoryTV).getVisibility());
        click(cart, R.id.cart_checkoutBT);
        confirm("Do you not want to add Regular Service ?\nAddon service prices to be updated upon vehicle inspection.");
        // Booked with no service and a total of 0.
        assertBooked(server.booking(server.lastBookingId()), "", "", "Wheel Balancing", "0", "", "0");
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aGuestsLastCartIsKeptThroughTheLoginAndThenBooked() {
        // Registered at the server first; the app only meets the user at the login below.
        String phone = registerUser("Indu");
        guestChecksOut(guestDashboard(), "Speed Auto Care");
        // A guest checkout leads back to Banner_Start.
        click(next(Banner_Start.class), R.id.banner_getstartedBT); // still a guest, she picks another workshop
        guestChecksOut(next(Dashboard.class), "Wheels Garage");

        click(next(Banner_Start.class), R.id.banner_loginBT);
        Login_Screen login = next(Login_Screen.class);
        // Logging in goes straight to the cart, which shows the second workshop's order, not the
        // first.
        Service_Cart cart = logIn(login, phone, Service_Cart.class);
        assertTrue(login.isFinishing());
        assertEquals(asList("Partner Name : Imran Shaikh", MAGARPATTA, "Standard Car Service (Hyundai i20 1.4 Diesel)"),
                shown(cart, R.id.cart_partnernameTV, R.id.cart_addressTV, R.id.cart_getservice_categoryTV));
        // That order had no add-ons, so their row is hidden.
        assertEquals(View.GONE, view(cart, R.id.cart_addonservicesTV).getVisibility());
        click(cart, R.id.cart_checkoutBT);
        View thanks = thanks();
        Map<String, Object> booked = server.booking(server.lastBookingId());
        assertBooked(booked, "Engine Oil,Oil Filter,Coolant Check", "2799", "", "", "", "2799");
        // Booked under the user now logged in, with workshop 502 and the latitude picked on the
        // map.
        assertEquals(asList(AppUtils.getPreference(app(), "User_Id"), "502", "18.5158"),
                asList(booked.get("user_id"), booked.get("vendor_id"), booked.get("useraddress_latitude")));
        thanks.performClick();
        next(Dashboard.class);
        // After this flow the stored login status reads empty.
        assertEquals("", AppUtils.getPreference(app(), "Pref_LoginStatus"));
    }

    // ---------------------------------------------------------------- the way through the screens

    /** A guest's booking at the workshop, at an address picked on the map, checked out: she is asked to log in. */
    private void guestChecksOut(Dashboard dashboard, String company) {
        Book_Service form = bookingForm(dashboard);
        // Picked on the map with the Home type and no house number.
        Dialog map = openMap(form, 18.5158, 73.9272, MAGARPATTA);
        map.findViewById(R.id.home_addresstypeTV).performClick();
        map.findViewById(R.id.getaddressBT).performClick();
        Vendor_ServicesListNav services = workshop(partners(form, MAGARPATTA), company);
        addStandard(services);
        click(services, R.id.vendor_serviceproceedBT);
        click(next(Service_Cart.class), R.id.cart_checkoutBT);
        assertEquals("To book a service first you have to login", ShadowToast.getTextOfLatestToast());
        // Destroyed by the test as the system would, since finishAffinity closed the task.
        servicesScreen.pause().stop().destroy(); // finishAffinity() closed the task
    }

    /** A new user, logged in, with these addresses saved. */
    private static Dashboard loggedInWith(String firstName, String... addresses) {
        Dashboard dashboard = loggedInDashboard(firstName);
        for (String address : addresses) {
            // LONAVALA is saved with type Other, any other address as Home; the user id is read
            // from the app's preferences, so the login must come first.
            String[] fields = {"user_id", AppUtils.getPreference(app(), "User_Id"), "address_type", address.equals(LONAVALA) ? "Other" : "Home",
                    "user_address", address, "address_latitude", PLACES.get(address)[0], "address_longitude", PLACES.get(address)[1],
                    "user_city", "Pune", "user_pincode", "411028"};
            HashMap<String, String> data = new HashMap<>();
            for (int i = 0; i < fields.length; i += 2) data.put(fields[i], fields[i + 1]);
            new ApiClient().sendRequest(server.baseUrl() + "/user_addressdata", data);
        }
        return dashboard;
    }

    /** Home tab: Servicing. */
    private static Service_Type vehicleTypes(Dashboard dashboard) {
        RecyclerView types = view(dashboard, R.id.service_typeRV);
        waitUntil("the service types", () -> withText(types, "Servicing") != null);
        tap(types, "Servicing");
        return next(Service_Type.class);
    }

    private static Book_Service bookingForm(Dashboard dashboard) {
        return carForm(vehicleTypes(dashboard));
    }

    private static Book_Service carForm(Service_Type types) {
        RecyclerView list = view(types, R.id.vechicle_typeRV);
        waitUntil("the vehicle types", () -> withText(list, "Car") != null);
        tap(list, "Car");
        return next(Book_Service.class);
    }

    /** Hyundai i20, tomorrow 10 AM - 12 PM, at home, at the address, MH12AB1234: Choose provider. */
    private static Vendors_list partners(Book_Service form, String address) {
        choose(view(form, R.id.booking_companynameSP), "Hyundai");
        choose(view(form, R.id.booking_vechicledetailsSP), "i20 1.4 Diesel");
        pickDate(form, TOMORROW);
        choose(view(form, R.id.booking_timeslotSP), "10 AM - 12 PM");
        click(form, R.id.booking_servicehomeRB);
        tapAddress(form, address);
        type(form, R.id.booking_vehiclenumberET, "MH12AB1234");
        click(form, R.id.booking_chooseprovideBT);
        return next(Vendors_list.class);
    }

    private Vendor_ServicesListNav servicesOf(Dashboard dashboard, String workshop) {
        return workshop(partners(bookingForm(dashboard), MAGARPATTA), workshop);
    }

    /** Opens the workshop's services as next() does, keeping the screen's controller. */
    private Vendor_ServicesListNav workshop(Vendors_list partners, String company) {
        RecyclerView list = view(partners, R.id.vendor_listRV);
        waitUntil(company, () -> withText(list, company) != null);
        tap(list, company);
        waitUntil("the services screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Vendor_ServicesListNav.class.getName(), intent.getComponent().getClassName());
        // Kept in servicesScreen so tests can later drive its lifecycle.
        servicesScreen = Robolectric.buildActivity(Vendor_ServicesListNav.class, intent).setup();
        return servicesScreen.get();
    }

    private static void addStandard(Vendor_ServicesListNav services) {
        RecyclerView standard = view(services, R.id.standardservicesRV);
        waitUntil("the standard services", () -> standard.getChildCount() > 0);
        // Adds the first listed service.
        standard.getChildAt(0).findViewById(R.id.getservice_addserviceBT).performClick();
        // Lets what the click posted run.
        advance(50);
    }

    /**
     * The checkbox sits beside the name under the same parent.
     */
    private static void tick(RecyclerView addons, String name) {
        ((ViewGroup) withText(addons, name).getParent()).findViewById(R.id.addon_serviceselectedCB).performClick();
    }

    /** Answers Yes to the cart's "Service Booking" question; the thanks dialog follows the booking. */
    private static View confirm(String message) {
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are joined so one assertion reports both.
        assertEquals("Service Booking: " + message, shadowOf(question).getTitle() + ": " + shadowOf(question).getMessage());
        // The positive button is the Yes answer.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return thanks();
    }

    private static View thanks() {
        // The thanks dialog comes only after the server confirms, so it is awaited.
        waitUntil("the thanks dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.booking_confirmationBT) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.booking_confirmationBT);
    }

    private static void assertBooked(Map<String, Object> booking, String... serviceAndPricesAddonsAndPricesTotal) {
        assertEquals(asList(serviceAndPricesAddonsAndPricesTotal), asList(booking.get("booking_service"),
                booking.get("bookingservice_price"), booking.get("addon_services"), booking.get("all_addonservices_prices"),
                booking.get("addonservices_price"), booking.get("total_price")));
    }

    private static void assertMissing(Book_Service form, String message) {
        click(form, R.id.booking_chooseprovideBT);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Nothing may have been started while a field is missing.
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    /** Opens a fresh booking form at this local time of day, picks today and checks the slots offered. */
    private static Book_Service assertTodaysSlots(Service_Type types, String localTime, String... slots) {
        // The UTC offset in minutes that makes the local clock read localTime now; adding 2160
        // before the modulo and taking 720 after keeps it within -720..719. E.g. 06:30 while UTC
        // reads 10:00: 390 - 600 + 2160 = 1950, 1950 % 1440 = 510, 510 - 720 = -210, an offset of
        // -3:30.
        int minutes = (LocalTime.parse(localTime).toSecondOfDay() / 60 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60 + 2160) % 1440 - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
        Book_Service form = carForm(types);
        LocalDate today = LocalDate.now(TimeZone.getDefault().toZoneId());
        // The form must take today from the device's zone.
        assertEquals(today.toString(), form.todayDate);
        pickDate(form, today);
        if (slots.length > 0) assertEquals(localTime, "Booking Time Slot, " + String.join(", ", slots),
                String.join(", ", items(view(form, R.id.booking_timeslotSP))));
        return form;
    }

    private static void pickDate(Book_Service form, LocalDate date) {
        click(form, R.id.booking_dateTV);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so January is 0.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the form react to the new date.
        advance(50);
    }

    private static void choose(Spinner spinner, String item) {
        waitUntil(item + " to be offered", () -> items(spinner).contains(item));
        // Selects without animation, once the item is offered.
        spinner.setSelection(items(spinner).indexOf(item), false);
        advance(50);
    }

    private static void tapAddress(Book_Service form, String address) {
        RecyclerView cards = view(form, R.id.booking_addressRV);
        waitUntil(address, () -> withText(cards, address) != null);
        tap(cards, address);
    }

    /** The map dialog, centred on the device's fix, which the geocoder names. */
    private static Dialog openMap(Book_Service form, double latitude, double longitude, String line) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Set before the map opens, so its first lookup returns this line.
        DeviceGeocoder.line = line;
        click(form, R.id.add_servicesTV);
        Dialog map = ShadowDialog.getLatestDialog();
        // The map is ready once it shows that line.
        waitUntil("the map's address", () -> line.equals(((TextView) map.findViewById(R.id.map_addressTV)).getText().toString()));
        return map;
    }

    private static String ymd(LocalDate date) {
        // No padding, matching the dates the app puts in its extras.
        return date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth();
    }

    private static List<String> shown(Activity screen, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(screen, id));
        return texts;
    }

    private static List<String> extras(Intent intent, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) values.add(intent.getStringExtra(key));
        return values;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // A spinner with no adapter yet gives an empty list.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return items;
    }

    /** The texts of the views with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Depth-first, parent before children, which is the layout order.
        if (root.getId() == id && root instanceof TextView) texts.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

    private static View withText(View root, String text) {
        // Whole-text match; the first in depth-first order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row showing this text (its nearest view with a click listener). */
    private static void tap(View root, String text) {
        View view = withText(root, text);
        // The text must be shown; the loop then climbs to the first ancestor with a click
        // listener, which is the row.
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Lets what the tap posted run.
        advance(50);
    }
}
