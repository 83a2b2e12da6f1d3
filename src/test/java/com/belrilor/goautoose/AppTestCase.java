/*
 * Base for Robolectric tests that run the app's real screens against a BackendServer started once
 * in the JVM. Before each test it gives the package a signature, resets the answers of the
 * DeviceGeocoder shadow and points ApiClient.BASE_URL back at that server; after each test it
 * waits for AsyncTask's pool to go idle. The helpers start the app through MainActivity, move
 * between screens by taking the next started Intent and building that activity, and log users in
 * with OTPs read from the server, while post, logInAtServer and book act at the server directly.
 */
package com.belrilor.goautoose;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrilor.goautoose.activities.Banner_Start;
import com.belrilor.goautoose.activities.Dashboard;
import com.belrilor.goautoose.activities.Login_Screen;
import com.belrilor.goautoose.activities.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.support.ApiClient;
import app.util.AppUtils;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the backend stand-in on 127.0.0.1, the app started as its launcher starts it,
 * and the waits for the app's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Static, so one server serves every test class in the JVM; startServer starts it only while
     * it is null.
     */
    protected static BackendServer server;
    /**
     * Shared counter behind newPhone, so no two registrations in one run reuse a number.
     */
    private static final AtomicInteger phones = new AtomicInteger(1000);

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Set for every class, since BASE_URL is a static that earlier classes may have changed.
        ApiClient.BASE_URL = server.baseUrl();
    }

    /** An installed app is signed; Robolectric's package is not (Login_Screen hashes the signature). */
    @Before
    public void signPackage() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        // A null line makes the shadow answer with its "Near lat,lng" form; the country is reset
        // because placeWithNoCountryIsRefused clears it.
        DeviceGeocoder.line = null;
        DeviceGeocoder.pincode = "411001";
        DeviceGeocoder.country = "India";
        // Undoes serverUnreachable from an earlier test.
        ApiClient.BASE_URL = server.baseUrl();
    }

    /** The device's geocoding service: names a point with the line a test gives, else "Near lat,lng"; keeps the thread that asked. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The answers are static because Robolectric creates the shadow instances itself, so tests
         * reach them only through these fields.
         */
        public static String line;
        public static String pincode;
        public static String country;
        public static Thread caller;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(Locale.ENGLISH);
            // Without a set line each coordinate prints with four decimals, e.g. 18.5 as 18.5000.
            place.setAddressLine(0, line != null ? line
                    : String.format(Locale.ENGLISH, "Near %.4f,%.4f, Pune, India", latitude, longitude));
            place.setCountryName(country);
            // Recorded so placeWithNoCountryIsRefused can check which thread asked.
            caller = Thread.currentThread();
            place.setSubAdminArea("Pune");
            place.setPostalCode(pincode);
            return Collections.singletonList(place);
        }
    }

    /** The map's centre was looked up off the main thread; a place with no country (the map dragged out to sea) is refused and the address shown stays. */
    protected static void placeWithNoCountryIsRefused(GoogleMap map, TextView address, String kept) {
        assertNotSame("looked up on the main thread", Looper.getMainLooper().getThread(), DeviceGeocoder.caller);
        DeviceGeocoder.country = null;
        // The point at sea brings a new lookup, whose place now has a null country.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.2, 72.6), 18));
        waitUntil("the answer", () -> ShadowToast.showedToast("Could not get address at this time try later"));
        assertEquals(kept, address.getText().toString());
        // Restored at once so later lookups in the same test succeed again.
        DeviceGeocoder.country = "India";
    }

    /** The app's tasks still running would finish in the next test: let them end in this one. */
    @After
    public void letTasksEnd() {
        // The cast holds because the pool behind AsyncTask.THREAD_POOL_EXECUTOR is a
        // ThreadPoolExecutor.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both counts are needed: a task still in the queue is not yet active.
        waitUntil("the app's tasks", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
    }

    /** The server can't be reached (the calls fail as with no network); the next test starts with it back. */
    protected static void serverUnreachable() {
        // Each call then fails inside ApiClient and comes back as an empty string, as with no
        // network; signPackage restores the address before the next test.
        ApiClient.BASE_URL = "http://127.0.0.1:1";
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the app's tasks run on real threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 20 seconds of wall time, failing with the name of what was awaited.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            // Runs what background threads posted to the main looper, such as AsyncTask results,
            // which the paused looper does not run unless told.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // Short pause so background threads make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app's posted delays (splash, slides) pass. */
    protected static void advance(long millis) {
        // Moves the main looper's clock forward by millis and runs everything that falls due in
        // that span.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits for the next screen the app starts, checks which it is, and brings it up. */
    protected static <T extends Activity> T next(Class<T> screen) {
        // peek leaves the Intent queued; getNextStartedActivity below takes it, so the next call
        // sees the following one.
        waitUntil(screen.getSimpleName() + " to start", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Fails if the app started a different screen than the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the app's own Intent, so
        // its extras reach it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the app from its launcher activity and returns the screen it opens. */
    protected static <T extends Activity> T startApp(Class<T> expected) {
        Robolectric.buildActivity(MainActivity.class).setup();
        // 1200 ms lets the launcher's posted delays pass so it starts its next screen.
        advance(1200);
        return next(expected);
    }

    protected static <T extends View> T view(Activity screen, int id) {
        T view = screen.findViewById(id);
        // Fails here with the id rather than with a NullPointerException later.
        assertNotNull("view " + id, view);
        return view;
    }

    /**
     * Sets the text directly, without key events.
     */
    protected static void type(Activity screen, int id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        view(screen, id).performClick();
        // Idles so work the click posted runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** A fresh ten-digit phone number. */
    protected static String newPhone() {
        // The counter is incremented first, so the first number is "9876501001"; past 99999 the
        // number grows to eleven digits.
        return "98765" + String.format("%05d", phones.incrementAndGet());
    }

    /** Registers a user at the stand-in the way Signup does, and returns the phone number. */
    protected static String registerUser(String firstName) {
        String phone = newPhone();
        // The order matters: the OTP is requested, verified with the code the server last issued,
        // and only then does the user sign up; the OTP calls take the number with 91 before it,
        // signup takes it bare.
        post("/change_passwordotp", "phone", "91" + phone);
        post("/changepassword_verifyotp", "phone", "91" + phone, "otp", server.lastOtp(phone));
        post("/user_signup", "first_name", firstName, "last_name", "Tester", "email_id", firstName.toLowerCase() + "@example.com",
                "phone", phone, "city", "Pune", "registration_date", "2026-12-15");
        return phone;
    }

    /** Logs the user in through the app's own OTP login and returns the screen it opens. */
    protected static <T extends Activity> T logIn(Login_Screen login, String phone, Class<T> expected) {
        type(login, R.id.login_phoneET, phone);
        click(login, R.id.login_getotpBT);
        // The OTP field appears only after the server answers, and the code is read only then,
        // once the server has issued it.
        waitUntil("the OTP field", () -> view(login, R.id.login_otpET).getVisibility() == View.VISIBLE);
        type(login, R.id.login_otpET, server.lastOtp(phone));
        click(login, R.id.loginBT);
        return next(expected);
    }

    /** A new user, logged in from the app's start, on the Dashboard. */
    protected static Dashboard loggedInDashboard(String firstName) {
        String phone = registerUser(firstName);
        // The user exists at the server before the app starts, so the login below finds them.
        startApp(Banner_Start.class).findViewById(R.id.banner_loginBT).performClick();
        return logIn(next(Login_Screen.class), phone, Dashboard.class);
    }

    /** A guest on the Dashboard: the app's start, then Get started. */
    protected static Dashboard guestDashboard() {
        click(startApp(Banner_Start.class), R.id.banner_getstartedBT);
        return next(Dashboard.class);
    }

    /** The Dashboard's tab of this type, once the Dashboard has added it. */
    protected static <T extends Fragment> T fragment(Dashboard dashboard, Class<T> type) {
        // Idles first so the pager's pending fragment transactions are committed; returns the
        // first fragment of the type.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the Dashboard");
    }

    // ---------------------------------------------------------------- what others do at the server

    /** A form POST to the stand-in, as ApiClient sends it, and its JSON answer. */
    protected static JSONObject post(String path, String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        try {
            // A reply that is not JSON, "" from a failed call included, ends in an AssertionError
            // naming the path.
            return new JSONObject(new ApiClient().sendRequest(server.baseUrl() + path, params));
        } catch (JSONException e) {
            throw new AssertionError(path, e);
        }
    }

    /** The user's record (user_id among it) as the stand-in's OTP login returns it. */
    protected static JSONObject logInAtServer(String phone) {
        // The hash request comes first, so the server holds an OTP for the phone when it is read
        // below.
        post("/get_loginhashotp", "phone", phone, "hash_key", "test");
        // Returns the first record of user_registration.
        return post("/user_otpLogin", "phone", phone, "otp", server.lastOtp(phone), "firebase_token", "")
                .optJSONArray("user_registration").optJSONObject(0);
    }

    /** Books for the logged-in user through /service_booking with the fields Service_Cart sends; returns its id. */
    protected static String book(String serviceAt, LocalDate day, String servicePrice, String addonPrice) {
        HashMap<String, String> f = new HashMap<>();
        String[] fields = {"vendor_id", "501", "vendor_firebasetoken", "vendor-token-501", "vendor_name", "Rahul Patil",
                "vendor_companyname", "Speed Auto Care", "vendor_address", "Karve Road, Kothrud, Pune",
                "vendor_profilepic", "/uploads/vendor_501.png", "vendor_phone", "9800000501", "user_firebasetoken", "",
                "user_profilepic", "", "user_address", "12 Lane 3, Kothrud, Pune", "useraddress_latitude", "18.5074",
                "useraddress_longitude", "73.8077", "useraddress_type", "Home", "user_requirement", "No",
                "booking_timeslot", "10 AM - 12 PM", "booking_status", "Pending", "current_date", "",
                "vehicle_number", "MH12AB1234", "service_of", "car", "vehicle_detail", "Maruti Swift VXi",
                "pickup_otp", "4821", "drop_otp", "7315"};
        for (int i = 0; i < fields.length; i += 2) f.put(fields[i], fields[i + 1]);
        String[] user = {"user_id", "User_Id", "user_name", "User_Name", "user_phone", "Phone", "user_email", "Email_Id"};
        // User fields come from the app's stored preferences, so a login through the app must
        // precede this call.
        for (int i = 0; i < user.length; i += 2) f.put(user[i], AppUtils.getPreference(app(), user[i + 1]));
        f.put("service_at", serviceAt);
        // Month and day are not padded, so a day in March gives month 3, not 03.
        f.put("booking_date", day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth());
        // An empty price also blanks the matching name.
        f.put("booking_service", servicePrice.isEmpty() ? "" : "Basic Car Service (Maruti Swift VXi)");
        f.put("bookingservice_price", servicePrice);
        f.put("addon_services", addonPrice.isEmpty() ? "" : "Wheel Alignment");
        f.put("all_addonservices_prices", addonPrice);
        f.put("addonservices_price", addonPrice);
        // The "0" prefix lets an empty price count as zero: "2499" and "" parse as 02499 and 0,
        // for a total of 2499.
        f.put("total_price", String.valueOf(Integer.parseInt("0" + servicePrice) + Integer.parseInt("0" + addonPrice)));
        // The reply is checked as text, and the id comes from the server's own record of the last
        // booking.
        assertTrue(new ApiClient().sendRequest(server.baseUrl() + "/service_booking", f).contains("Request sent to the vendor"));
        return server.lastBookingId();
    }
}
