/*
 * Robolectric tests that drive the booking follow-up screens through their views and check the
 * results against bookings held by the inherited server. Helpers open a booking's details in one
 * of two ways. A workshop push reaches MyFirebaseMessagingService, which starts the named screen.
 * A user opens a fresh Dashboard and clicks the card in the Bookings tab. Either way, the helper
 * then waits until the screen shows the fetched booking. Tests put fields straight into the stored
 * booking map before a screen opens, so each open must come after those edits. Waits poll for
 * toasts or stored values because server answers arrive later.
 */
package com.belrilor.goautoose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.belrilor.goautoose.activities.Booking_Decription;
import com.belrilor.goautoose.activities.Booking_History;
import com.belrilor.goautoose.activities.Dashboard;
import com.belrilor.goautoose.activities.Final_Payment;
import com.belrilor.goautoose.activities.Pickup_Drop_Activity;
import com.belrilor.goautoose.activities.Service_Images;
import com.belrilor.goautoose.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import app.fragments.AccountFragment;
import app.fragments.BookingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following a booking: history, details and their actions, pickup and drop, service photos. */
public class BookingFollowUpTest extends AppTestCase {

    /**
     * Tests put fields into this map to set a booking's state before a screen fetches it, and read
     * it back to see what the app sent.
     */
    static Map<String, Object> stored(String id) {
        return server.booking(id);
    }

    /** A push opens the booking's details, which fetch it by id. */
    static Booking_Decription pushOpensBooking(String id) {
        Booking_Decription details = pushOpens(Booking_Decription.class, id);
        // The wait is on the id view because it holds the id only once the fetch has answered;
        // reading other fields earlier would find them unfilled.
        waitUntil("booking " + id + " fetched", () -> id.equals(text(details, R.id.booking_bookingidTV)));
        return details;
    }

    /** A push from the workshop names a screen and a booking; with the app in front it opens that screen. */
    static <T extends Activity> T pushOpens(Class<T> screen, String bookingId) {
        // A data-only message whose activity_name is the screen's simple name, for example
        // "Booking_Decription", is handed straight to onMessageReceived.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("booking_id", bookingId).addData("activity_name", screen.getSimpleName()).build());
        // Peeking leaves the started intent queued, so next(screen) below can still take it.
        assertEquals("real_time", shadowOf(app()).peekNextStartedActivity().getStringExtra("from"));
        return next(screen);
    }

    /** The row of a booking list that shows a booking id, or null. */
    static View row(RecyclerView list, String bookingId) {
        // Only the attached child views are scanned, so a row not yet laid out is missed; the
        // booking id is matched against the booking_serviceforTV text.
        for (int i = 0; i < list.getChildCount(); i++)
            if (bookingId.equals(((TextView) list.getChildAt(i).findViewById(R.id.booking_serviceforTV)).getText().toString()))
                return list.getChildAt(i);
        // Null lets the wait in clickCard keep polling.
        return null;
    }

    /** Waits for the booking's row to be listed, clicks its card and returns the row. */
    static View clickCard(RecyclerView list, String bookingId) {
        waitUntil("booking " + bookingId + " listed", () -> {
            // Advancing inside each poll gives the adapter's rows a chance to attach after the
            // list data arrives.
            advance(20); // lets the list lay out its rows
            return row(list, bookingId) != null;
        });
        // The row is looked up again because the lambda keeps only a boolean; after the wait it
        // cannot be null.
        View row = row(list, bookingId);
        // The click goes to the bookingCV card inside the row, not to the row view itself.
        row.findViewById(R.id.bookingCV).performClick();
        return row;
    }

    /** Opens a booking's details as the user does: a new start of the app, Bookings tab, its card. */
    static Booking_Decription fromBookingsTab(String bookingId) {
        // A new Dashboard loads the list anew, so it includes bookings just made with book.
        Dashboard dashboard = startApp(Dashboard.class);
        clickCard(fragment(dashboard, BookingsFragment.class).recyclerView, bookingId);
        return next(Booking_Decription.class);
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast with the same text shown earlier in the
        // test satisfies the wait at once.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void yes(AlertDialog dialog) {
        // A DatePickerDialog is also an AlertDialog, so this presses its OK button too.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, such as a follow-up dialog, before the caller
        // reads the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int id) {
        // The view must exist in the dialog and be a TextView; otherwise this throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false.
        return view(screen, id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void historyListsAClosedBookingAndOpensItsDetails() {
        Dashboard dashboard = loggedInDashboard("Hema");
        String id = book("Service at home", LocalDate.of(2031, 3, 14), "2499", "");
        // Setting the status before opening history lets the list fetch the booking as closed.
        stored(id).put("booking_status", "Cancel"); // the workshop turned it down
        // Index 2 is the third tab, the one holding AccountFragment.
        dashboard.tabLayout.getTabAt(2).select();
        fragment(dashboard, AccountFragment.class).getView().findViewById(R.id.account_bookinghistoryTV).performClick();
        Booking_History history = next(Booking_History.class);
        View row = clickCard(history.recyclerView, id);
        assertEquals("14-Mar-2031", ((TextView) row.findViewById(R.id.booking_dateTV)).getText().toString());
        assertEquals("Cancel", ((TextView) row.findViewById(R.id.booking_statusTV)).getText().toString());
        Booking_Decription details = next(Booking_Decription.class);
        assertEquals(id, text(details, R.id.booking_bookingidTV));
        assertEquals("Cancel", text(details, R.id.booking_desstatusTV));
        assertEquals("\u20B9 2499", text(details, R.id.booking_priceTV));
        assertEquals("Booking Date : 14-Mar-2031", text(details, R.id.booking_date_timeTV));
    }

    @Test
    public void cancellingCancelsTheAddOnsWhenThereAreSomeOtherwiseTheBooking() {
        loggedInDashboard("Kiran");
        // The last argument is the add-on price: "" books no add-ons, "600" books some, and the
        // two bookings otherwise match.
        String whole = book("Service at home", LocalDate.now().plusDays(3), "2499", "");
        String withAddons = book("Service at home", LocalDate.now().plusDays(3), "2499", "600");

        Booking_Decription details = fromBookingsTab(whole);
        click(details, R.id.booking_cancelBT);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to cancel the service ?", shadowOf(confirm).getMessage().toString());
        yes(confirm);
        // The cancel request answers asynchronously, so the stored status is polled.
        waitUntil("the booking cancelled", () -> "Cancel".equals(stored(whole).get("booking_status")));
        assertEquals(1, next(Dashboard.class).getIntent().getIntExtra("wanted_tab", 0));

        details = pushOpensBooking(withAddons); // a push opens it this time: the workshop is told all the same
        click(details, R.id.booking_cancelBT);
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Do you want to cancel the addon service"));
        yes(confirm);
        // With add-ons present, cancelling rejects only them: the status stays Pending and the
        // total is the base 2499, without the 600.
        waitUntil("the add-ons dropped", () -> "Rejected".equals(stored(withAddons).get("addonservices_userconfirmation")));
        assertEquals("Pending", stored(withAddons).get("booking_status"));
        assertEquals("2499", stored(withAddons).get("total_price"));
        // The workshop is told through a push, checked by the token the server last sent to.
        assertEquals("vendor-token-501", server.lastVendorPush());
        next(Dashboard.class);
    }

    @Test
    public void aPushForABookingThatCannotBeFetchedOpensAnEmptyScreenWithTheReason() {
        loggedInDashboard("Gita");
        // "1" is an id the server has no booking for, so the fetch answers with the not-found
        // toast.
        pushOpens(Booking_Decription.class, "1"); // no such booking
        waitForToast("Booking not found");
        String id = book("Service at home", LocalDate.now(), "2499", "");
        // The booking is made before the server is cut off; afterwards the fetch fails and a
        // different toast follows.
        serverUnreachable();
        pushOpens(Booking_Decription.class, id);
        waitForToast("Something went wrong please try after sometime");
    }

    @Test
    public void aBookingDueTodayIsRescheduledToTheDatePicked() {
        loggedInDashboard("Ravi");
        String id = book("Service at home", LocalDate.now(), "2499", "");
        Booking_Decription details = fromBookingsTab(id);
        // The reschedule row shows here for a booking dated today.
        assertTrue(shown(details, R.id.booking_reschedulingLL));
        click(details, R.id.booking_reschedulingBT);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // updateDate takes a zero-based month, so a March date passes 2.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        // Accepting the picker opens a confirmation dialog rather than saving at once.
        yes(picker);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(confirm).getMessage().toString();
        // Only the day and the hyphen are checked, leaving the month's format open; the message is
        // also the failure text.
        assertTrue(message, message.startsWith("Do you want to reschedule this service on next date : " + tomorrow.getDayOfMonth() + "-"));
        yes(confirm);
        waitForToast("Service rescheduled successfully");
        // LocalDate.toString gives yyyy-MM-dd, the form the stored date must match.
        assertEquals(tomorrow.toString(), stored(id).get("booking_date"));
        next(Dashboard.class);
    }

    @Test
    public void aPushOpensTheBookingFetchedByIdAndTheUserAcceptsTheWorkshopsAddOns() {
        loggedInDashboard("Meena");
        String id = book("Service at home", LocalDate.now().plusDays(2), "2499", "600");
        stored(id).put("booking_status", "Accepted");
        Booking_Decription details = pushOpensBooking(id);
        // The shown price is the base plus add-ons: 2499 + 600 = 3099.
        assertEquals("\u20B9 3099", text(details, R.id.booking_priceTV));
        assertEquals("Rahul Patil", text(details, R.id.booking_billingnameTV));
        // Accept shows because the workshop has accepted and the add-ons still await the user's
        // answer.
        assertTrue(shown(details, R.id.booking_acceptBT));
        click(details, R.id.booking_acceptBT);
        waitForToast("Your request send to vendor");
        assertEquals("Yes", stored(id).get("addonservices_userconfirmation"));
        next(Dashboard.class);
    }

    @Test
    public void theInvoiceShowsThePricesAndTheWorkshopCanBeCalled() {
        loggedInDashboard("Sunil");
        Booking_Decription details = pushOpensBooking(book("Service at home", LocalDate.of(2031, 5, 2), "2499", "600"));
        click(details, R.id.booking_transactionIV);
        Dialog invoice = ShadowDialog.getLatestDialog();
        assertEquals("Rahul Patil", text(invoice, R.id.invoice_vendornameTV));
        assertEquals("Sunil Tester", text(invoice, R.id.invoice_usernameTV));
        assertEquals("02-May-2031", text(invoice, R.id.invoice_dateTV));
        // The invoice splits the price into 2499 for the service, 600 for add-ons and 3099 in
        // total.
        assertEquals("\u20B9 2499", text(invoice, R.id.invoice_servicepriceTV));
        assertEquals("\u20B9 600", text(invoice, R.id.invoice_addonservicepriceTV));
        assertEquals("\u20B9 3099", text(invoice, R.id.invoice_totalpriceTV));
        invoice.findViewById(R.id.invoice_closeBT).performClick();
        // The close button dismisses the invoice dialog.
        assertFalse(invoice.isShowing());

        // The permission is granted first, so confirming the call starts an ACTION_CALL intent.
        shadowOf(app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        click(details, R.id.booking_partnerphoneTV);
        yes(ShadowAlertDialog.getLatestAlertDialog());
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+9800000501", call.getDataString());
    }

    @Test
    public void aCompletedServiceAsksForARatingAndAnEmptyOneIsRefused() {
        loggedInDashboard("Lata");
        String id = book("Service at home", LocalDate.now(), "2499", "");
        stored(id).put("booking_status", "Complete");
        pushOpensBooking(id);
        // With status Complete the rating dialog opens after the fetch without a click, so it is
        // the latest dialog.
        Dialog rating = ShadowDialog.getLatestDialog(); // it opens by itself
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.rating_submitBT).performClick();
        // An empty rating is refused at once with no request sent, so the toast is read without
        // waiting and the dialog stays open.
        assertEquals("Provide rating first", ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.ratingRB)).setRating(4);
        rating.findViewById(R.id.rating_submitBT).performClick();
        waitForToast("Thanks for your feedback");
        // RatingBar holds a float, so 4 is stored as "4.0".
        assertEquals("4.0", stored(id).get("service_rating"));
        next(Dashboard.class);
    }

    @Test
    public void pickupAndDropAreConfirmedWithTheirOtpsAndTheKilometresAreSent() {
        loggedInDashboard("Arjun");
        String id = book("Pickup & Drop", LocalDate.now().plusDays(1), "2499", "");
        stored(id).put("booking_status", "Accepted");
        Booking_Decription details = pushOpensBooking(id);
        assertTrue(shown(details, R.id.booking_pickupBT));
        // Before pickup only the pickup button shows, and drop is GONE.
        assertEquals(View.GONE, view(details, R.id.booking_dropBT).getVisibility());
        click(details, R.id.booking_pickupBT);
        Pickup_Drop_Activity pickup = next(Pickup_Drop_Activity.class);
        assertEquals(app().getString(R.string.get_otp_msg), text(pickup, R.id.pickdrop_otptextTV));
        type(pickup, R.id.pickdrop_otpOET, "1111");
        click(pickup, R.id.pickdrop_verifyBT);
        waitForToast("Invalid OTP");
        // A wrong code leaves the stored pickup time empty.
        assertEquals("", stored(id).get("vechicle_pickuptime"));
        type(pickup, R.id.pickdrop_otpOET, "4821");
        click(pickup, R.id.pickdrop_verifyBT);
        waitForToast("Vehicle picked up successfully");
        // The time the activity formatted is exactly what is stored, and the screen finishes
        // afterwards.
        assertEquals(pickup.formattedTime, stored(id).get("vechicle_pickuptime"));
        assertTrue(pickup.isFinishing());

        // The booking is fetched again so the screen sees the pickup time, which swaps pickup for
        // drop.
        Booking_Decription picked = pushOpensBooking(id);
        assertTrue(shown(picked, R.id.booking_dropBT));
        assertEquals(View.GONE, view(picked, R.id.booking_pickupBT).getVisibility());
        click(picked, R.id.booking_dropBT);
        Pickup_Drop_Activity drop = next(Pickup_Drop_Activity.class);
        assertEquals(app().getString(R.string.get_otp_dropmsg), text(drop, R.id.pickdrop_otptextTV));
        // The kilometres are sent by their own submit button, before the drop code is checked.
        type(drop, R.id.pickdrop_serviceatKMET, "12500");
        click(drop, R.id.pickdrop_addonservicesubmitBT);
        waitForToast("Data updated successfully"); // the server's answer
        assertEquals("12500", stored(id).get("service_atKM"));
        type(drop, R.id.pickdrop_otpOET, "7315");
        click(drop, R.id.pickdrop_verifyBT);
        waitForToast("Vehicle delivered successfully");
        assertEquals(drop.formattedTime, stored(id).get("vechicle_deliverytime"));

        Booking_Decription delivered = pushOpensBooking(id);
        click(delivered, R.id.booking_paymentBT);
        // The payment screen receives the booking id from the details screen.
        assertEquals(id, text(next(Final_Payment.class), R.id.payment_bookingidTV));
    }

    @Test
    public void thePhotosOfAJobAreShownInTwoColumnsWithItsStartAndEndTimes() {
        loggedInDashboard("Divya");
        String id = book("Service at home", LocalDate.now(), "2499", "");
        // Each addServiceImage returns the added photo's map; the screen is expected to show the
        // first photo's start time and the last photo's end time.
        String first = (String) server.addServiceImage(id).get("jobstart_time");
        String last = (String) server.addServiceImage(id).get("jobend_time");
        Service_Images photos = pushOpens(Service_Images.class, id);
        // The adapter is null until the images are fetched.
        waitUntil("two photos", () -> photos.adapter != null && photos.adapter.getItemCount() == 2);
        // Advancing lets the grid lay out, so its child count reflects both photos.
        advance(20);
        assertEquals(2, ((StaggeredGridLayoutManager) photos.imagesRecycler.getLayoutManager()).getSpanCount());
        assertEquals(2, photos.imagesRecycler.getChildCount());
        // A stored time of 14:05:09 shows as 02:05:09 PM.
        DateTimeFormatter onScreen = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.ENGLISH); // the stand-in's clock is 24-hour
        assertEquals("Start Time : " + LocalTime.parse(first).format(onScreen), text(photos, R.id.job_starttimeTV));
        assertEquals("End Time : " + LocalTime.parse(last).format(onScreen), text(photos, R.id.job_endtimeTV));

        String running = book("Service at home", LocalDate.now(), "2499", "");
        // An empty end time leaves the label with nothing after it.
        server.addServiceImage(running).put("jobend_time", ""); // the job has not ended yet
        Service_Images ongoing = pushOpens(Service_Images.class, running);
        waitUntil("the photo", () -> ongoing.adapter != null);
        advance(20);
        assertEquals("End Time : ", text(ongoing, R.id.job_endtimeTV));

        Service_Images none = pushOpens(Service_Images.class, book("Service at home", LocalDate.now(), "2499", ""));
        waitForToast("No images found");
        // A booking with no photos still gets an adapter, holding zero items.
        assertEquals(0, none.adapter.getItemCount());
    }

    /** The booking's action buttons on show, as "cancel accept pay reschedule pickup drop" (a subset). */
    static String buttons(Booking_Decription d) {
        // Names are added in a fixed order, so expected strings can be compared whole.
        String shown = "";
        int[] ids = {R.id.booking_cancelBT, R.id.booking_acceptBT, R.id.booking_paymentBT, R.id.booking_reschedulingLL};
        String[] names = {"cancel", "accept", "pay", "reschedule"};
        for (int i = 0; i < ids.length; i++) if (shown(d, ids[i])) shown += " " + names[i];
        // The pickup and drop buttons sit inside boooking_pickanddropLL, whose GONE hides them
        // even when they are VISIBLE, so both are checked.
        if (shown(d, R.id.boooking_pickanddropLL) && shown(d, R.id.booking_pickupBT)) shown += " pickup";
        if (shown(d, R.id.boooking_pickanddropLL) && shown(d, R.id.booking_dropBT)) shown += " drop";
        // Trimming drops the leading space; with nothing shown the result is "".
        return shown.trim();
    }

    @Test
    public void theButtonsShownFollowTheBookingsState() {
        loggedInDashboard("Neha");
        String id = book("Pickup & Drop", LocalDate.now().plusDays(4), "2499", "600");
        Map<String, Object> b = stored(id);
        // Before the workshop acts, only cancel shows.
        assertEquals("cancel", buttons(pushOpensBooking(id)));
        b.put("booking_status", "Accepted"); // the workshop accepts, the add-ons wait for the user
        assertEquals("cancel accept pickup", buttons(pushOpensBooking(id)));
        b.put("addonservices_userconfirmation", "Yes");
        b.put("vechicle_pickuptime", "09:10 AM");
        // Confirming the add-ons and recording a pickup remove accept and pickup and bring drop.
        assertEquals("cancel drop", buttons(pushOpensBooking(id)));
        b.put("job_status", "Started");
        // Once the job has started, cancel is no longer offered.
        assertEquals("drop", buttons(pushOpensBooking(id)));
        b.put("vechicle_deliverytime", "05:40 PM");
        // After delivery, only payment remains.
        assertEquals("pay", buttons(pushOpensBooking(id)));
        b.put("booking_status", "Complete");
        b.put("service_rating", "4.0");
        b.put("service_atKM", "12500");
        Booking_Decription done = pushOpensBooking(id);
        assertEquals("", buttons(done));
        // The kilometres appear with the label text around them.
        assertEquals("Service At : 12500 K.M.", text(done, R.id.booking_serviceatkmTV));
        b.put("booking_status", "Cancel");
        b.put("vechicle_pickuptime", "");
        b.put("vechicle_deliverytime", "");
        // A cancelled booking with cleared times shows no actions.
        assertEquals("", buttons(pushOpensBooking(id)));
    }
}
