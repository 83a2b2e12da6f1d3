/*
 * Drives the Dashboard under Robolectric the way a user would. Each test logs in or stays a guest,
 * selects a tab, waits for the server's answers to reach the views, then taps rows and checks the
 * Intent each tap queued or the dialog it raised. The static helpers at the bottom are shared with
 * other test classes. accountTab selects tab 2 before the fragment is looked up. started and
 * sharedLink each consume the next queued start from the application shadow, so checks must follow
 * the order in which the app started screens. press idles the main looper so dialog listeners have
 * run before the next assertion.
 */
package com.belrilor.goautoose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.*;

import com.belrilor.goautoose.activities.*;
import com.belrilor.goautoose.adapter.Bookings_Adapter;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.LocalDate;
import java.util.*;

import app.fragments.*;
import app.support.RetrofitClient;
import okhttp3.OkHttpClient;
import app.util.AppUtils;

import static android.content.DialogInterface.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Dashboard's tabs (Home, Bookings, Account) and the About and Offers screens the Account tab opens. */
public class DashboardAndAccountTest extends AppTestCase {

    @Test
    public void homeTabScrollsBannersAndOpensTheServiceTypeTapped() {
        HomeFragment home = fragment(loggedInDashboard("Hari"), HomeFragment.class);
        // Both adapters are set only once their data have arrived, so reading positions or
        // children before this would see empty lists.
        waitUntil("banners and service types", () -> home.bannerList.getAdapter() != null && home.serviceTypeList.getAdapter() != null);
        long[] slide = new long[2]; // when the first slide starts and when it settles
        home.bannerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView banners, int state) {
                // Only the first slide is timed: once slide[1] is set, the listener does nothing.
                // A SETTLING state stamps the start into slot 0, and any other state (normally
                // IDLE when the scroll stops) stamps the end into slot 1.
                if (slide[1] == 0) slide[state == RecyclerView.SCROLL_STATE_SETTLING ? 0 : 1] = SystemClock.uptimeMillis();
            }
        });
        List<Integer> shown = new ArrayList<>();
        // Distance of the first slide in inches: the horizontal offset after the first 4 s step,
        // in pixels, divided by the screen's dots per inch. For example, a 320 px shift at 160 dpi
        // gives 2 inches, so the duration check then needs at least 200 ms.
        float inches = 0;
        for (int i = 0; i < 4; i++) {
            // The position is read before each step, so the four readings are the start and the
            // positions after one, two and three moves. The final 0 shows the carousel wrapping
            // from the last banner back to the first.
            shown.add(((LinearLayoutManager) home.bannerList.getLayoutManager()).findFirstVisibleItemPosition());
            advance(4000); // the carousel moves every 3 s
            if (i == 0) inches = home.bannerList.computeHorizontalScrollOffset() / (float) app().getResources().getDisplayMetrics().densityDpi;
        }
        assertEquals(List.of(0, 1, 2, 0), shown);
        assertTrue("the slide took " + (slide[1] - slide[0]) + " ms", slide[1] - slide[0] >= 100 * inches); // 100 ms an inch

        RecyclerView grid = home.serviceTypeList;
        // The service types are laid out in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(List.of("Servicing", "Repairs", "CarWashy Service"), texts(grid, R.id.service_typeTV));
        // Child 1 is the second card, so the tap must carry id "2" and that card's name. The third
        // card opens a different screen.
        grid.getChildAt(1).findViewById(R.id.service_typeCV).performClick();
        Intent serviceType = started(Service_Type.class);
        assertEquals("2", serviceType.getStringExtra("service_typeID"));
        assertEquals("Repairs", serviceType.getStringExtra("service_name"));
        grid.getChildAt(2).findViewById(R.id.service_typeCV).performClick();
        // getExtras() is null only when the Intent carries no extras, so this also proves that no
        // id or name is passed to the cleaning plans.
        assertNull(started(Cleaning_Plans.class).getExtras());
    }

    @Test
    public void bookingsTabListsCurrentBookingsAndOpensTheOneTapped() throws Exception {
        loggedInDashboard("Bina");
        // The value book returns is both what a row shows in its service-for field and the
        // bookingId the details screen later receives.
        String first = book("Service at home", LocalDate.of(2031, 1, 5), "2499", "");
        String second = book("Pickup & Drop", LocalDate.of(2031, 2, 7), "2499", "");
        // The map is edited in place, so the next list request reports this booking as finished,
        // with times and a kilometre reading.
        Map<String, Object> done = server.booking(second); // the workshop's side: picked up, delivered, done
        done.put("booking_status", "Complete");
        done.put("vechicle_pickuptime", "10:00 AM");
        done.put("vechicle_deliverytime", "05:00 PM");
        done.put("service_atKM", "12");

        // The Dashboard starts only after the server data has been changed, so its first load
        // already sees the completed booking.
        Dashboard dashboard = startApp(Dashboard.class);
        dashboard.tabLayout.getTabAt(1).select();
        RecyclerView list = fragment(dashboard, BookingsFragment.class).recyclerView;
        waitUntil("the bookings", () -> list.getChildCount() == 2);
        // The February booking comes first: rows are in newest-date-first order.
        assertEquals(List.of(second, first), texts(list, R.id.booking_serviceforTV));
        assertEquals(List.of("07-Feb-2031", "05-Jan-2031"), texts(list, R.id.booking_dateTV));
        assertEquals(List.of("Complete", "Pending"), texts(list, R.id.booking_statusTV));
        // Only the completed booking shows a delivered vehicle and a kilometre reading ("12"
        // becomes "12 K.M."). The pending row hides its whole kilometre block.
        assertEquals("Delivered", texts(list, R.id.booking_vechiclestatusTV).get(0));
        assertEquals("12 K.M.", texts(list, R.id.booking_serviceatKMTV).get(0));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.booking_serviceKMLL).getVisibility());

        // Child 1 is the older, pending booking. Its details must receive that booking as the
        // serialized extra.
        list.getChildAt(1).findViewById(R.id.bookingCV).performClick();
        Booking_Decription details = next(Booking_Decription.class);
        assertEquals(first, ((Bookings_Adapter) details.getIntent().getSerializableExtra("booking_data")).bookingId);
        details.onBackPressed();
        // Coming back from the details must leave the Dashboard on the Bookings page (index 1),
        // not on the first page.
        assertEquals(1, next(Dashboard.class).viewPager.getCurrentItem());
    }

    @Test
    public void accountTabShowsTheUserAndEachRowOpensItsScreenOrAction() {
        String phone = registerUser("Jonathan");
        Dashboard dashboard = logInFromStart(phone);
        AccountFragment account = accountTab(dashboard);
        assertEquals("Jonathan Tester", shown(account.nameText));
        assertEquals(phone, shown(account.phoneText));
        // The progress bar hides when the counts request finishes, so the count texts are read
        // only after that.
        waitUntil("the counts", () -> account.progressBar.getVisibility() == View.GONE);
        assertEquals("Subscriptions : 0 Car", shown(account.subscriptionText));
        assertEquals("Referral Status : Inactive", shown(account.referralCountText));
        // With no subscription, the refer-and-earn text stays hidden, and the referral count row
        // only toasts instead of opening its dialog.
        assertEquals(View.GONE, account.carwashyReferEarnText.getVisibility());
        click(dashboard, R.id.account_carwashyreferalcountTV);
        toasted("No referrals available");

        // rows and screens are parallel arrays: rows[i] must open screens[i]. Each started call
        // consumes one queued start, so a row that opened nothing, or opened two screens, would
        // misalign every later check.
        int[] rows = {R.id.account_profileTV, R.id.account_changepasswordTV, R.id.account_addressTV, R.id.account_bookinghistoryTV,
                R.id.account_aboutusTV, R.id.account_offersTV, R.id.account_carwashysubscriptionTV};
        Class<?>[] screens = {My_Profile.class, Change_Password.class, User_Address.class, Booking_History.class,
                Aboutus.class, Offer_Details.class, CarWashy_SubscriptionList.class};
        for (int i = 0; i < rows.length; i++) {
            click(dashboard, rows[i]);
            started(screens[i]);
        }
        click(dashboard, R.id.account_referearnTV);
        Uri link = sharedLink();
        // The short link resolves to a long link whose link parameter is itself a URL. Its
        // user_name is the first five letters of the lower-cased name, a dash and the user id; for
        // example, an id of 42 gives "jonat-42".
        assertEquals("jonat-" + pref("User_Id"), Uri.parse(link.getQueryParameter("link")).getQueryParameter("user_name"));

        click(dashboard, R.id.account_logoutTV);
        // The negative button keeps the session, so no screen is started.
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE));
        assertNull(shadowOf(app()).peekNextStartedActivity());
        click(dashboard, R.id.account_logoutTV);
        // The positive button logs out. Login_Screen opens and every session preference is reset
        // to the empty string.
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE));
        next(Login_Screen.class);
        for (String key : new String[]{"User_Id", "User_Name", "Phone", "Email_Id", "Profile_Pic"}) assertEquals(key, "", pref(key));
        // After logout, the start screen must still launch with the cleared preferences.
        startApp(Banner_Start.class);
    }

    @Test
    public void accountCountsComeFromSubscriptionsAndReferrals() throws Exception {
        String friend = registerUser("Bala");
        Dashboard dashboard = loggedInDashboard("Asha");
        String me = pref("User_Id");
        // This user's own subscription gives the "1 Car" count.
        subscribeAndPay(me, "", "MH12AB1234");
        // The friend subscribes with this user's id as referrer, which is what makes the active
        // referral count 1.
        subscribeAndPay(logInAtServer(friend).optString("user_id"), me, "MH12CD5678");

        AccountFragment account = accountTab(dashboard);
        // activeReferralCount is filled from the referral answer. Waiting on it, rather than on
        // the progress bar, makes sure that reply has arrived.
        waitUntil("the referral counts", () -> account.activeReferralCount.equals("1"));
        assertEquals("Subscriptions : 1 Car", shown(account.subscriptionText));
        assertEquals("Referral Status : Active", shown(account.referralCountText));
        click(dashboard, R.id.account_carwashyreferalcountTV);
        Dialog referrals = ShadowDialog.getLatestDialog();
        // With a referral, the count row opens a details dialog instead of toasting: status
        // Active, one active referral, no referral codes used.
        assertEquals("Active", shown(referrals.findViewById(R.id.referraldetails_totalrefersTV)));
        assertEquals("1", shown(referrals.findViewById(R.id.referraldetails_activereferalsTV)));
        assertEquals("0", shown(referrals.findViewById(R.id.referraldetails_referralcodeusedTV)));
        referrals.findViewById(R.id.referraldetails_closeBT).performClick();

        click(dashboard, R.id.account_carwashysubscriptionTV);
        Intent subscriptions = started(CarWashy_SubscriptionList.class);
        // The subscription list receives the same counts as string extras, plus a payment count of
        // 1 for the one paid month.
        assertEquals("1", subscriptions.getStringExtra("active_referralcount"));
        assertEquals("0", subscriptions.getStringExtra("referral_usedcount"));
        assertEquals("1", subscriptions.getStringExtra("payment_count"));
        assertEquals(View.VISIBLE, account.carwashyReferEarnText.getVisibility());
    }

    @Test
    public void guestAccountTabShowsTheServersAnswer() {
        // A first guest Dashboard selects the Account tab and is destroyed while its request is
        // still running.
        ActivityController<Dashboard> left = Robolectric.buildActivity(Dashboard.class).setup();
        left.get().tabLayout.getTabAt(2).select(); // the counts request goes out
        left.pause().stop().destroy(); // and the guest leaves before the answer comes
        // The Retrofit call factory is cast to OkHttpClient to reach its dispatcher, which counts
        // calls still in flight.
        OkHttpClient http = (OkHttpClient) RetrofitClient.getClient().callFactory();
        waitUntil("the answer", () -> http.dispatcher().runningCallsCount() == 0);
        // Once no call is running, idling runs whatever the late answer posted, before a second
        // Dashboard is opened.
        idle();
        AccountFragment account = accountTab(guestDashboard());
        // For a guest, the server answers "User not found", shown as a toast, and the name text
        // stays empty.
        toasted("User not found");
        assertEquals("", shown(account.nameText));
    }

    @Test
    public void supportCallAsksForThePermissionThenDials() {
        Dashboard dashboard = loggedInDashboard("Sunil");
        accountTab(dashboard);
        String[] call = {Manifest.permission.CALL_PHONE};
        click(dashboard, R.id.account_supportcontactTV);
        // The Dashboard asks for CALL_PHONE with request code 9.
        assertEquals(9, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        shadowOf(app()).getNextStartedActivity(); // the system's permission prompt
        // The shadow application first records the permission as granted, so the later call is
        // allowed. Then the grant is fed back by calling onRequestPermissionsResult directly with
        // the same code 9.
        shadowOf(app()).grantPermissions(call);
        dashboard.onRequestPermissionsResult(9, call, new int[]{PERMISSION_GRANTED});
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to call at ServiceHub Support ?", shadowOf(confirm).getMessage().toString());
        press(confirm.getButton(BUTTON_POSITIVE));
        // Confirming starts ACTION_CALL, which places the call directly and is why CALL_PHONE is
        // needed, with the support number as a tel URI.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+918000000000", dial.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndCallsSupport() {
        Aboutus about = openFromAccount(loggedInDashboard("Mala"), R.id.account_aboutusTV, Aboutus.class);
        assertEquals("V 1.0", text(about, R.id.versionTV));
        // The first tap only requests the permission. No result is fed back here, so it is the
        // second tap, made after the grant, that reaches the confirm dialog.
        click(about, R.id.support_numberTV);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).getNextStartedActivity(); // the system's permission prompt
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(about, R.id.support_numberTV);
        // This dialog is the AppCompat AlertDialog, which getLatestAlertDialog does not return. It
        // is fetched through ShadowDialog and cast to reach its button.
        press(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE));
        assertEquals("tel:+918000000000", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "h900dp") // a phone tall enough to show every offer
    public void offersListsTheCurrentOffersAndSendSharesOne() {
        Offer_Details offers = openFromAccount(loggedInDashboard("Nina"), R.id.account_offersTV, Offer_Details.class);
        // The adapter is set only after the offers arrive.
        waitUntil("the offers", () -> offers.offersList.getAdapter() != null);
        RecyclerView list = offers.offersList;
        list.getAdapter().notifyDataSetChanged(); // each row bound again, into a row view recycled from the pool
        // Idling lets the rebinding and relayout run, so the texts and send-button visibility
        // below are read from rows that went through a rebind.
        idle();
        // All four rows are attached only because of the tall screen qualifier: texts reads
        // attached children only.
        assertEquals(List.of("First service offer", "Flat 15% off", "Half price periodic service", "Mega offer"), texts(list, R.id.offer_titleTV));
        assertEquals(List.of("FIRST10", "FLAT15", "PERIODIC50", "MEGA60"), texts(list, R.id.offer_codeTV));
        // The fourth offer has no send button.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.offer_sendBT).getVisibility());

        list.getChildAt(1).findViewById(R.id.offer_sendBT).performClick();
        // Building the share link is asynchronous, so the test polls for the queued share instead
        // of reading it right away.
        waitUntil("the share", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Uri link = sharedLink();
        // The long link carries the shop URL with user_id set to "Ref" plus the user id. The st
        // parameter, the link's social title, carries the offer's description.
        assertEquals("https://shop.example?user_id=Ref" + pref("User_Id"), link.getQueryParameter("link"));
        assertEquals("15% off the whole bill", link.getQueryParameter("st"));
    }

    // ---------------------------------------------------------------- helpers (ProfileAndAddressTest uses them too)

    static Dashboard logInFromStart(String phone) {
        // Goes through the onboarding screen's login button, as a user does, rather than starting
        // Login_Screen directly.
        startApp(Banner_Start.class).findViewById(R.id.banner_loginBT).performClick();
        return logIn(next(Login_Screen.class), phone, Dashboard.class);
    }

    static AccountFragment accountTab(Dashboard dashboard) {
        // Index 2 is the Account tab. It is selected before the lookup so the fragment returned is
        // the one on screen.
        dashboard.tabLayout.getTabAt(2).select();
        return fragment(dashboard, AccountFragment.class);
    }

    static <T extends Activity> T openFromAccount(Dashboard dashboard, int row, Class<T> screen) {
        accountTab(dashboard);
        click(dashboard, row);
        // Unlike started, which only checks the Intent, this returns the opened screen as a
        // running activity.
        return next(screen);
    }

    /** The screen the app asked to start (not brought up), checked to be the one expected. */
    static Intent started(Class<?> screen) {
        // getNextStartedActivity removes the Intent from the queue, so each call checks exactly
        // one start. If nothing was started, the Intent is null and reading its component throws.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for a toast with this text (other screens' toasts may come between). */
    static void toasted(String text) {
        // showedToast searches every toast shown so far, not only the latest, so the order of
        // toasts does not matter.
        waitUntil("the toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    static void idle() {
        // Runs every message already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a dialog button (dialogs run their listeners from a posted message). */
    static void press(View button) {
        button.performClick();
        idle();
    }

    static String shown(View text) {
        // The cast is unchecked: the view must be a TextView.
        return ((TextView) text).getText().toString();
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are not included.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(shown(list.getChildAt(i).findViewById(id)));
        return texts;
    }

    /** The long link behind the short link the app shared (what opening it hands the app). */
    static Uri sharedLink() {
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must be the short link alone.
        Uri shortLink = Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT));
        // Resolving the short link through a VIEW Intent gives the long link. getResult() reads
        // the task directly, so the task must already be complete.
        return FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, shortLink)).getResult().getLink();
    }

    static String pref(String key) {
        return AppUtils.getPreference(app(), key);
    }

    /** A car-cleaning subscription, with its first month paid. */
    private static void subscribeAndPay(String userId, String referrerId, String car) throws Exception {
        // Four posts in order: create the inquiry, read back the user's first subscription, read
        // its first monthly entry, then pay that entry for 1199. Each step uses the id from the
        // previous reply, and index 0 picks the first entry returned.
        post("/carwashy_newinquiry", "user_id", userId, "car_type", "Sedan", "service_startdate", "2031-1-1",
                "vehicle_number", car, "referrer_id", referrerId);
        String subscription = post("/subcription_data", "user_id", userId).getJSONArray("response").getJSONObject(0).getString("subscription_id");
        String month = post("/subscriptiondata_lazer", "subscription_id", subscription).getJSONArray("response").getJSONObject(0).getString("lazer_id");
        post("/subscription_lazerpayment", "lazer_id", month, "payment_amount", "1199", "referral_countused", "0",
                "payment_date", "2031-01-01", "transaction_id", "pay_test");
    }
}
