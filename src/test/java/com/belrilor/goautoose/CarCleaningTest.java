/*
 * Robolectric tests that drive the car-cleaning screens by clicks, typed text, spinner choices and
 * date pickers, then check both the screens and what the server recorded through post. Each test
 * starts from a guest or logged-in dashboard and goes either plans → booking form → thanks dialog,
 * or Account tab → subscription list → details → payment or cleaning records. The private helpers
 * at the end do two jobs: some act as the user on views, and others post to the server directly to
 * create other users' subscriptions, payments and referrals. Screens load their data
 * asynchronously, so most steps lay views out, idle the main looper or waitUntil a condition
 * before reading or clicking.
 */
package com.belrilor.goautoose;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrilor.goautoose.activities.Banner_Start;
import com.belrilor.goautoose.activities.CarWashy_SubscriptionDetails;
import com.belrilor.goautoose.activities.CarWashy_SubscriptionList;
import com.belrilor.goautoose.activities.CleaningDetails_Description;
import com.belrilor.goautoose.activities.Cleaning_BookNow;
import com.belrilor.goautoose.activities.Cleaning_Details;
import com.belrilor.goautoose.activities.Cleaning_Plans;
import com.belrilor.goautoose.activities.Dashboard;
import com.belrilor.goautoose.activities.Login_Screen;
import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import app.fragments.AccountFragment;
import app.fragments.HomeFragment;
import app.util.AppUtils;

import static com.belrilor.goautoose.DashboardAndAccountTest.accountTab;
import static com.belrilor.goautoose.DashboardAndAccountTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Car cleaning: plans, the cleaning request, subscriptions, paying months with referrals, cleaning records. */
public class CarCleaningTest extends AppTestCase {
    /**
     * Amounts on screen start with the rupee sign and a space, e.g. "₹ 1499/Month".
     */
    private static final String RUPEE = "\u20b9 ";
    /**
     * Gives days such as "05-Mar-2026"; Locale.ENGLISH keeps the month abbreviations the same
     * whatever the machine's default locale is.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    // ---- jobs

    @Test
    public void planOpensTheRequestWithCarTypeAmountAndReferrer() {
        // A guest first submits an empty form and is sent to Banner_Start, so a pending guest form
        // exists before the real plan choice is made on a fresh plans screen.
        click(bookNow(openPlans(guestDashboard()), 0, ""), R.id.cleaningbooking_submitBT); // a guest's form, kept for a login not made
        next(Banner_Start.class);
        Cleaning_Plans plans = openPlans(guestDashboard());
        // Position 2 is SUV at 1499 a month; the other tests show position 0 as Hatchback and 1 as
        // Sedan (1199).
        select(plans.carTypeSpinner, 2);
        assertEquals(RUPEE + "1499/Month", text(plans, R.id.cleaningplans_amountTV));
        type(plans, R.id.cleaningplans_referrerET, "GoAuto77");
        click(plans, R.id.cleaningplans_booknowBT);

        // peek leaves the intent queued, so next(Cleaning_BookNow.class) below still opens the
        // same screen.
        Intent sent = shadowOf(app()).peekNextStartedActivity();
        assertEquals("SUV", sent.getStringExtra("car_type"));
        // The extra holds only "77", the typed "GoAuto77" without its "GoAuto" prefix, while the
        // form's reference field keeps the whole code.
        assertEquals("77", sent.getStringExtra("referrerID"));
        assertEquals("1499", sent.getStringExtra("subscription_amount"));
        Cleaning_BookNow form = next(Cleaning_BookNow.class);
        assertEquals("SUV", text(form, R.id.cleaningbooking_cartypeTV));
        assertEquals("GoAuto77", text(form, R.id.cleaningbooking_referenceidET));
    }

    @Test
    public void loggedInUserRequestsCleaningAtSavedAddress() {
        Dashboard ravi = loggedInDashboard("Ravi");
        // Read before logging out, because userId() returns whoever is logged in at the time.
        String referrer = userId();
        payMonth(subscribe(referrer, "Sedan", "MH12 RV 7", "", LocalDate.now()), "0"); // a paying subscriber has a code to share
        String code = sharedCleaningCode(ravi);
        click(ravi, R.id.account_logoutTV);
        // Logging out asks for confirmation, and the positive button does the logout.
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Dashboard home = logIn(next(Login_Screen.class), registerUser("Meera"), Dashboard.class);
        // Meera's saved address goes straight to the server so that it appears as a row in the
        // form's address list.
        post("/user_addressdata", "user_id", userId(), "address_type", "Home", "user_address", "12 Lake Road",
                "address_latitude", "18.52", "address_longitude", "73.85", "user_city", "Pune", "user_pincode", "411001");
        Cleaning_BookNow form = bookNow(openPlans(home), 1, code);
        LocalDate start = LocalDate.now().plusDays(3);
        // Slot position 2 is stored as "6 AM - 7 AM"; position 1 is "5 AM - 6 AM" in the guest
        // test.
        fillForm(form, start, 2, "MH12 AB 1234", "Swift Dzire");
        clickRow(form.addressRV, "12 Lake Road", R.id.user_bookingaddressCV);
        click(form, R.id.cleaningbooking_submitBT);

        Dialog thanks = thanksDialog();
        JSONObject sub = subscriptions(userId()).optJSONObject(0);
        assertEquals("Sedan", sub.optString("vehicle_type"));
        assertEquals(1199, sub.optInt("subscription_amount"));
        assertEquals("6 AM - 7 AM", sub.optString("time_slot"));
        assertEquals(start.toString(), sub.optString("subscription_startdate"));
        assertEquals("12 Lake Road", sub.optString("user_address"));
        assertEquals("411001", sub.optString("user_pincode"));
        // The shared code was stored as the id of the user who owns it, which ties the code to
        // Ravi.
        assertEquals(referrer, sub.optString("refer_byid"));
        thanks.findViewById(R.id.booking_confirmationBT).performClick();
        next(Dashboard.class);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void guestFormIsKeptThroughLoginThenSent() {
        // Registering only returns the phone number, so the dashboard below is still a guest's.
        String phone = registerUser("Nisha");
        // Lets the map dialog use the simulated GPS fix without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Cleaning_BookNow form = bookNow(openPlans(guestDashboard()), 0, "");
        LocalDate start = LocalDate.now().plusDays(1);
        fillForm(form, start, 1, "KA01 Z 99", "i20");
        addAddressOnMap(form, "7 Hill View, Baner, Pune", "411045");
        clickRow(form.addressRV, "7 Hill View, Baner, Pune", R.id.user_bookingaddressCV);
        click(form, R.id.cleaningbooking_submitBT);
        assertEquals("To book a cleaning service first you have to login", ShadowToast.getTextOfLatestToast());

        next(Banner_Start.class).findViewById(R.id.banner_loginBT).performClick();
        // Logging in from the banner returns to the booking form with the guest's entries
        // restored, and only then is it sent.
        Cleaning_BookNow kept = logIn(next(Login_Screen.class), phone, Cleaning_BookNow.class);
        assertEquals("Hatchback", text(kept, R.id.cleaningbooking_cartypeTV));
        assertEquals("KA01 Z 99", text(kept, R.id.cleaningbooking_vehiclenumberET));
        assertEquals(start.format(DAY), text(kept, R.id.cleaningbooking_whenserviceneedTV));
        click(kept, R.id.cleaningbooking_submitBT);

        thanksDialog().findViewById(R.id.booking_confirmationBT).performClick();
        JSONObject sub = subscriptions(userId()).optJSONObject(0);
        assertEquals("Hatchback", sub.optString("vehicle_type"));
        assertEquals("KA01 Z 99", sub.optString("vehicle_number"));
        assertEquals("i20", sub.optString("vehicle_model"));
        assertEquals("5 AM - 6 AM", sub.optString("time_slot"));
        assertEquals(start.toString(), sub.optString("subscription_startdate"));
        assertEquals("7 Hill View, Baner, Pune", sub.optString("user_address"));
        assertEquals("411045", sub.optString("user_pincode"));
        next(Dashboard.class);
        // The test expects the login status preference to read back empty after the kept form has
        // been sent.
        assertEquals("", AppUtils.getPreference(app(), "Pref_LoginStatus"));
    }

    @Test
    public void subscriptionListOpensItsDetails() {
        Dashboard home = loggedInDashboard("Kiran");
        // A start of 5 Mar 2026 gives an end of 04-Sep-2026: 27+30+31+30+31+31+4 days counted
        // inclusively, which is the 184 days shown.
        int id = subscribe(userId(), "SUV", "MH14 CX 4321", "", LocalDate.of(2026, 3, 5));
        CarWashy_SubscriptionList list = openSubscriptions(home, "0");
        View row = clickRow(list.subscriptionRecycler, "MH14 CX 4321", R.id.subscriptionlist_detailsCV);
        assertEquals("SUV", text(row, R.id.subscriptionlist_vehicletypeTV));
        // subscribe stores the model as "Model " plus the car number, so that is what the row
        // shows.
        assertEquals("Model MH14 CX 4321", text(row, R.id.subscriptionlist_vehiclemodelTV));

        CarWashy_SubscriptionDetails details = next(CarWashy_SubscriptionDetails.class);
        assertEquals(String.valueOf(id), text(details, R.id.subcription_subsidTV));
        // No month has been paid yet; after a paid month the checkout test sees "Active".
        assertEquals("Inactive", text(details, R.id.subcription_substatusTV));
        assertEquals(RUPEE + "1499/Month", text(details, R.id.subcription_subsamountTV));
        assertEquals("05-Mar-2026", text(details, R.id.subcription_subsstartdateTV));
        assertEquals("04-Sep-2026", text(details, R.id.subcription_subsenddateTV));
        assertEquals("184 Days", text(details, R.id.subcription_subsperiodTV));
        // The cleaning-records link is hidden on this unpaid subscription; the records test pays a
        // month before it clicks the link.
        assertEquals(View.GONE, details.cleaningTV.getVisibility());
    }

    @Test
    public void monthPaidThroughCheckoutIsRecorded() {
        Dashboard home = loggedInDashboard("Arun");
        int id = subscribe(userId(), "Sedan", "MH12 PQ 55", "", LocalDate.of(2026, 1, 10));
        CarWashy_SubscriptionDetails details = openDetails(home, "0", "MH12 PQ 55");
        // A subscription starting 10 Jan lists three monthly ranges, the first being 10-Jan-2026
        // to 09-Feb-2026.
        assertEquals(3, details.lazerRecycler.getAdapter().getItemCount());
        tick(details, "10-Jan-2026 - 09-Feb-2026");
        click(details, R.id.subcription_paymentBT);
        // The first checkout attempt ends in "Transaction Failed", and the server still has all
        // three months unpaid.
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, unpaidMonths(id).length());

        // Reports a success with payment id pay_T100 to the details screen, which records the
        // ticked month and goes back to the dashboard.
        Checkout.reportSuccessForTest(details, "pay_T100");
        next(Dashboard.class);
        assertTrue(ShadowToast.showedToast("Payment successful"));
        JSONArray unpaid = unpaidMonths(id);
        assertEquals(2, unpaid.length());
        // The first unpaid range now starts 2026-02-10, which shows the ticked January range was
        // the one paid.
        assertEquals("2026-02-10", unpaid.optJSONObject(0).optString("lazer_startmonth"));
        JSONObject sub = subscriptions(userId()).optJSONObject(0);
        assertEquals("Active", sub.optString("subscription_status"));
        assertEquals("Partially Paid", sub.optString("payment_status"));
    }

    @Test
    public void cleaningRecordsOfAMonthOpenTheirPhotos() {
        Dashboard home = loggedInDashboard("Deepa");
        // earlier is the first day of last month, so the subscription spans last month, this month
        // and the next.
        LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1), earlier = first.minusMonths(1);
        int id = subscribe(userId(), "Hatchback", "GJ05 KL 808", "", earlier);
        // Paying a month makes the cleaning-records link visible.
        payMonth(id, "0");
        // Three records are made: this month's first day marked Pending, one a month ahead, and a
        // finished one last month with a cleaner and photos.
        server.addCleaning(id, first.toString()).put("service_status", "Pending");
        server.addCleaning(id, first.plusMonths(1).toString());
        Map<String, Object> done = server.addCleaning(id, earlier.toString());
        done.put("cleaner_name", "Sunil");
        // Photo names are joined by "~%~", which gives two before-photos and one after-photo.
        done.put("servicebefore_images", "b1.png~%~b2.png");
        done.put("serviceafter_images", "a1.png");

        CarWashy_SubscriptionDetails details = openDetails(home, "0", "GJ05 KL 808");
        details.cleaningTV.performClick();
        Cleaning_Details records = next(Cleaning_Details.class);
        assertEquals(today.format(DateTimeFormatter.ofPattern("MMM-yyyy", Locale.ENGLISH)), text(records, R.id.cleaningdetails_dateTV));
        View row = row(records.recyclerView, first.format(DAY));
        assertEquals("Pending", text(row, R.id.cleaning_detailcleaningstatusTV));
        // Only this month's record is listed; the record dated next month is left out.
        assertEquals(1, records.recyclerView.getAdapter().getItemCount()); // none of next month's

        click(records, R.id.cleaningdetails_dateTV);
        pickDate(today.minusMonths(2)); // the month moved back, the hidden day left as it opened
        // The toast comes after an asynchronous load, so the test waits for it before checking the
        // list is empty.
        waitUntil("the empty month", () -> "No cleaning found for this month".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, records.recyclerView.getAdapter().getItemCount());
        click(records, R.id.cleaningdetails_dateTV);
        pickDate(today.minusMonths(1));
        // The header is built from records.monthNames, indexed by month number minus one (January
        // is index 0), plus the year.
        assertEquals(records.monthNames[earlier.getMonthValue() - 1] + "-" + earlier.getYear(), text(records, R.id.cleaningdetails_dateTV));
        clickRow(records.recyclerView, earlier.format(DAY), R.id.subscriptionlist_detailsCV);
        assertEquals(1, records.recyclerView.getAdapter().getItemCount());

        CleaningDetails_Description description = next(CleaningDetails_Description.class);
        assertEquals("GJ05 KL 808", text(description, R.id.cleaningdescription_carnoTV));
        assertEquals("Sunil", text(description, R.id.cleaningdescription_cleanernameTV));
        // Two before-photos give two ViewPager pages and two dots, and the dialog's image button
        // closes it.
        click(description, R.id.cleaningdescription_cleaningbeforeimagesTV);
        Dialog photos = ShadowDialog.getLatestDialog();
        assertEquals(2, description.viewPager.getAdapter().getCount());
        assertEquals(2, description.dotsLayout.getChildCount());
        photos.findViewById(R.id.cleaning_imagesIB).performClick();
        assertFalse(photos.isShowing());
    }

    // ---- rules

    @Test
    public void missingFieldsAreNamedInTurn() {
        Cleaning_BookNow form = bookNow(openPlans(loggedInDashboard("Vikas")), 0, "");
        // The prefix with no id after it does not stop validation; the date check still speaks
        // first.
        type(form, R.id.cleaningbooking_referenceidET, "GoAuto"); // the code's prefix alone
        click(form, R.id.cleaningbooking_submitBT);
        assertEquals("Please select valid date for your service starting", ShadowToast.getTextOfLatestToast());
        // A valid date with slot position 0 fails next, because position 0 is refused as "number
        // of cars".
        fillForm(form, LocalDate.now().plusDays(2), 0, "", "");
        click(form, R.id.cleaningbooking_submitBT);
        assertEquals("Please select valid number of cars", ShadowToast.getTextOfLatestToast());
        // Any later slot position passes, and the car number, car model and address are then asked
        // for in that order.
        select(form.timeSlotSpinner, 3);
        click(form, R.id.cleaningbooking_submitBT);
        assertEquals("Provide your car number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.cleaningbooking_vehiclenumberET, "DL3C 1");
        click(form, R.id.cleaningbooking_submitBT);
        assertEquals("Provide your car model", ShadowToast.getTextOfLatestToast());
        type(form, R.id.cleaningbooking_vehiclemodelET, "Alto");
        click(form, R.id.cleaningbooking_submitBT);
        assertEquals("Select your address", ShadowToast.getTextOfLatestToast());
        // Validation never passed, so nothing reached the server.
        assertEquals(0, subscriptions(userId()).length());
    }

    @Test
    public void payableIsTheMonthlyAmountTimesTheTickedMonths() {
        Dashboard home = loggedInDashboard("Sara");
        // Sedan costs 1199 a month, and its ranges run by calendar month from 1 Feb.
        subscribe(userId(), "Sedan", "MH01 AA 1", "", LocalDate.of(2026, 2, 1));
        CarWashy_SubscriptionDetails details = openDetails(home, "0", "MH01 AA 1");
        click(details, R.id.subcription_paymentBT);
        // Paying with nothing ticked only shows a toast.
        assertEquals("Please Select Payment month first", ShadowToast.getTextOfLatestToast());
        tick(details, "01-Feb-2026 - 28-Feb-2026");
        assertEquals(RUPEE + "1199", text(details, R.id.subcription_payableamountTV));
        tick(details, "01-Apr-2026 - 30-Apr-2026");
        // Ticks can be made out of order, and three months give 3 × 1199 = 3597.
        tick(details, "01-Mar-2026 - 31-Mar-2026");
        assertEquals(RUPEE + "3597", text(details, R.id.subcription_payableamountTV));
        // Ticking February again unticks it: 3597 − 1199 = 2398, leaving two selections.
        tick(details, "01-Feb-2026 - 28-Feb-2026");
        assertEquals(RUPEE + "2398", text(details, R.id.subcription_payableamountTV));
        assertEquals(2, details.selectedServices.size());
    }

    @Test
    public void referralsTakeTenPercentOfAMonthEachUpToOneMonth() {
        Dashboard home = loggedInDashboard("Priya");
        String me = userId();
        int id = subscribe(me, "Hatchback", "MH02 RF 11", "", LocalDate.of(2026, 4, 1));
        // Priya pays one month herself so she counts as a paying subscriber.
        payMonth(id, "0");
        for (int i = 0; i < 11; i++) {
            // Eleven new users each subscribe with Priya as referrer and pay a month, which gives
            // her 11 active referrals.
            payMonth(subscribe(logInAtServer(registerUser("Friend")).optString("user_id"), "Hatchback", "MH02 F " + i, me, LocalDate.of(2026, 4, 1)), "0");
        }
        CarWashy_SubscriptionDetails details = openDetails(home, "11", "MH02 RF 11");
        // The offer spinner lists the counts 0 to 11, one entry for each active referral plus
        // zero.
        assertEquals(12, details.offerCountSP.getCount());
        select(details.offerCountSP, 1);
        // Choosing a referral count before ticking any month is refused.
        assertEquals("Select Months for payment first", ShadowToast.getTextOfLatestToast());

        tick(details, "01-May-2026 - 31-May-2026");
        tick(details, "01-Jun-2026 - 30-Jun-2026");
        select(details.offerCountSP, 3);
        // Hatchback costs 999; three referrals at 10% each give 299.7, shown as 299, and two
        // months less that is 1998 − 299 = 1699.
        assertEquals(RUPEE + "299", text(details, R.id.subcription_offer_offpriceTV));
        assertEquals(RUPEE + "1699", text(details, R.id.subcription_payableamountTV));

        // Eleven referrals would be 1098.9, more than one month's 999, so the screen refuses and
        // resets the ticks, the payable panel and the spinner.
        select(details.offerCountSP, 11);
        assertEquals("Max offer limit reached", ShadowToast.getTextOfLatestToast());
        assertEquals(0, details.selectedServices.size());
        assertEquals(View.GONE, details.payableLayout.getVisibility());
        assertEquals(0, details.offerCountSP.getSelectedItemPosition());

        tick(details, "01-May-2026 - 31-May-2026");
        // Ten referrals give exactly 999 off one ticked month, so the payable amount is 0.
        select(details.offerCountSP, 10);
        assertEquals(RUPEE + "999", text(details, R.id.subcription_offer_offpriceTV));
        assertEquals(RUPEE + "0", text(details, R.id.subcription_payableamountTV));
        // With nothing to pay, the click records the payment and returns to the dashboard without
        // a checkout.
        click(details, R.id.subcription_paymentBT);
        next(Dashboard.class);
        // April was paid at setup and May now, so only June is left of the three ranges.
        assertEquals(1, unpaidMonths(id).length());
        JSONObject referrals = post("/referral_data", "user_id", me).optJSONArray("response").optJSONObject(0);
        // The server counts the ten referral codes used in this payment.
        assertEquals(10, referrals.optInt("referral_codeused"));
    }

    // ---- the user's steps

    /** Home tab → the cleaning service tile. */
    private static Cleaning_Plans openPlans(Dashboard dashboard) {
        HomeFragment home = fragment(dashboard, HomeFragment.class);
        // The tile list has no adapter until the service types arrive, so looking for a row
        // earlier would find nothing.
        waitUntil("the service types", () -> home.serviceTypeList.getAdapter() != null);
        clickRow(home.serviceTypeList, "CarWashy Service", R.id.service_typeCV);
        return next(Cleaning_Plans.class);
    }

    private static Cleaning_BookNow bookNow(Cleaning_Plans plans, int plan, String referrer) {
        select(plans.carTypeSpinner, plan);
        type(plans, R.id.cleaningplans_referrerET, referrer);
        click(plans, R.id.cleaningplans_booknowBT);
        return next(Cleaning_BookNow.class);
    }

    private static void fillForm(Cleaning_BookNow form, LocalDate start, int slot, String number, String model) {
        // The click opens the date picker that pickDate then fills in and confirms.
        click(form, R.id.cleaningbooking_whenserviceneedTV);
        pickDate(start);
        select(form.timeSlotSpinner, slot);
        type(form, R.id.cleaningbooking_vehiclenumberET, number);
        type(form, R.id.cleaningbooking_vehiclemodelET, model);
    }

    private static void pickDate(LocalDate date) {
        // Takes the newest dialog, so it needs the click that opened the picker to come just
        // before it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so March (3) is passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main looper, such as the label update.
        idle();
    }

    /** The map dialog: a fix, the centre reverse-geocoded off the main thread, a place with no country refused, Home picked, confirmed. */
    private static void addAddressOnMap(Cleaning_BookNow form, String line, String pincode) {
        // Set before the map opens, so the shadowed reverse geocode answers with this address.
        DeviceGeocoder.line = line;
        DeviceGeocoder.pincode = pincode;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.56);
        fix.setLongitude(73.78);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered before the dialog opens, so the map can centre on it at once.
        shadowOf((LocationManager) form.getSystemService(LocationManager.class)).simulateLocation(fix);
        click(form, R.id.cleaningbooking_addservicesTV);
        Dialog map = ShadowDialog.getLatestDialog();
        // Waits until the map dialog shows the geocoded line before going on.
        waitUntil("the map's address", () -> line.equals(((TextView) map.findViewById(R.id.map_addressTV)).getText().toString()));
        placeWithNoCountryIsRefused(form.googleMap, map.findViewById(R.id.map_addressTV), line);
        map.findViewById(R.id.home_addresstypeTV).performClick();
        // The Home type is chosen before confirming, and confirming adds the address to the form's
        // list.
        map.findViewById(R.id.getaddressBT).performClick();
        assertEquals("Address Updated", ShadowToast.getTextOfLatestToast());
    }

    private static Dialog thanksDialog() {
        // The newest dialog might be a different one, such as the date picker, so the test waits
        // for one that holds the thanks text.
        waitUntil("the thanks dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.thanks_textTV) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Goes through the window's decor view because text() needs a View, not a Dialog.
        assertEquals(app().getString(R.string.thanks_carwashy), text(dialog.getWindow().getDecorView(), R.id.thanks_textTV));
        return dialog;
    }

    /** The car-cleaning code the Account tab shares (once the user has paid a month), read from its share text. */
    private static String sharedCleaningCode(Dashboard dashboard) {
        AccountFragment account = accountTab(dashboard);
        // The refer-and-earn row only appears after the account data has loaded.
        waitUntil("the refer & earn row", () -> account.carwashyReferEarnText.getVisibility() == View.VISIBLE);
        account.carwashyReferEarnText.performClick();
        // The code is the second line of the shared text.
        return shadowOf(app()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).split("\n")[1];
    }

    /** Account tab (once its counts are in) → car-cleaning subscriptions. */
    private static CarWashy_SubscriptionList openSubscriptions(Dashboard dashboard, String activeReferrals) {
        AccountFragment account = accountTab(dashboard);
        // Waiting for the expected referral count keeps the click from using counts that have not
        // loaded yet.
        waitUntil("the account counts", () -> account.subscriptionCount != null && account.activeReferralCount.equals(activeReferrals));
        account.subscriptionText.performClick();
        return next(CarWashy_SubscriptionList.class);
    }

    private static CarWashy_SubscriptionDetails openDetails(Dashboard dashboard, String activeReferrals, String carNumber) {
        clickRow(openSubscriptions(dashboard, activeReferrals).subscriptionRecycler, carNumber, R.id.subscriptionlist_detailsCV);
        CarWashy_SubscriptionDetails details = next(CarWashy_SubscriptionDetails.class);
        // addOnServices is set once the unpaid months have arrived, and tick() depends on those
        // rows being there.
        waitUntil("the unpaid months", () -> details.addOnServices != null);
        return details;
    }

    private static void tick(CarWashy_SubscriptionDetails details, String month) {
        // Clicking the checkbox in the row for that date range toggles it.
        clickRow(details.lazerRecycler, month, R.id.addon_serviceselectedCB);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // A Spinner tells its listener about a new selection during layout, so the root view is
        // laid out and the looper idled.
        layOut(spinner.getRootView());
    }

    /** Lays the list out, finds the row showing the text and clicks the view in it; returns the row. */
    private static View clickRow(RecyclerView list, String shown, int clickable) {
        View row = row(list, shown);
        row.findViewById(clickable).performClick();
        idle();
        return row;
    }

    private static View row(RecyclerView list, String shown) {
        // The match is kept in an array because the lambda cannot assign to a local variable.
        View[] row = new View[1];
        waitUntil("a row showing " + shown, () -> {
            // A RecyclerView only has children for rows that have been laid out, so it is laid out
            // again on each try.
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Checks every attached row, and if several match, the last one is kept.
                if (shows(list.getChildAt(i), shown)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static boolean shows(View view, String text) {
        // A depth-first search for a TextView whose whole text equals the given text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void layOut(View view) {
        // A fixed 1080×1920 size makes the list create rows for everything that fits on that
        // screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- what others do at the server

    private static String userId() {
        // Reads the stored user id, which changes whenever someone else logs in.
        return AppUtils.getPreference(app(), "User_Id");
    }

    /** Another cleaning request (as the form sends it); returns the new subscription's id. */
    private static int subscribe(String userId, String carType, String number, String referrer, LocalDate start) {
        // Sends the same fields as the booking form but leaves the amount empty; SUV subscriptions
        // made this way still show 1499, so the amount follows the car type.
        JSONObject answer = post("/carwashy_newinquiry", "user_id", userId, "car_type", carType, "vehicle_number", number,
                "vehicle_model", "Model " + number, "time_slot", "7 AM - 8 AM", "service_startdate", start.toString(),
                "subscription_amount", "", "referrer_id", referrer, "user_address", "1 Main Road", "user_city", "Pune");
        // The server's answer is used as the failure message.
        assertEquals(answer.toString(), 200, answer.optInt("status"));
        JSONArray subs = subscriptions(userId);
        // Takes the last subscription in the list as the one just created.
        return subs.optJSONObject(subs.length() - 1).optInt("subscription_id");
    }

    private static void payMonth(int subscriptionId, String referralsUsed) {
        // Pays the first listed unpaid month, passing on how many referrals were used.
        String lazer = unpaidMonths(subscriptionId).optJSONObject(0).optString("lazer_id");
        assertEquals(200, post("/subscription_lazerpayment", "lazer_id", lazer, "payment_amount", "999",
                "referral_countused", referralsUsed, "payment_date", "2026-04-01", "transaction_id", "pay_x").optInt("status"));
    }

    private static JSONArray subscriptions(String userId) {
        return post("/subcription_data", "user_id", userId).optJSONArray("response");
    }

    private static JSONArray unpaidMonths(int subscriptionId) {
        // Each paid month drops out of this list, so its length counts the months still owed, e.g.
        // 3 then 2 in the checkout test.
        return post("/subscriptiondata_lazer", "subscription_id", String.valueOf(subscriptionId)).optJSONArray("response");
    }
}
