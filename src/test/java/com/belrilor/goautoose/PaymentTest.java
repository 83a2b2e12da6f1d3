/*
 * Takes a booking through to payment on Final_Payment. paymentFor books a service, marks it
 * accepted and delivered by editing the server's booking map, opens it from a push and taps Pay.
 * withCoupon and paidInCash drive the coupon box and the cash button, each waiting for the
 * asynchronous answer before results are read. Checks read either the texts shown or the booking
 * as the server then stores it. Online payment completes only through the payment library's test
 * hook, and the referral reward is checked on the server after a cash payment.
 */
package com.belrilor.goautoose;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.belrilor.goautoose.activities.Dashboard;
import com.belrilor.goautoose.activities.Final_Payment;
import com.belrilor.goautoose.activities.Login_Screen;
import com.razorpay.Checkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import static com.belrilor.goautoose.BookingFollowUpTest.pushOpensBooking;
import static com.belrilor.goautoose.BookingFollowUpTest.waitForToast;
import static com.belrilor.goautoose.DashboardAndAccountTest.accountTab;
import static com.belrilor.goautoose.DashboardAndAccountTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying for a delivered booking: the invoice, coupons, cash and online payment, the referral reward. */
public class PaymentTest extends AppTestCase {

    /** A booking the workshop has accepted and delivered, opened as the user does: its details, then Pay. */
    static Final_Payment paymentFor(String servicePrice, String addonPrice) {
        String id = book("Service at home", LocalDate.of(2031, 7, 9), servicePrice, addonPrice);
        Map<String, Object> b = server.booking(id);
        // The server map is edited before the push opens the booking, so its details already see
        // it accepted and delivered, with Pay available.
        b.put("booking_status", "Accepted");
        b.put("vechicle_deliverytime", "05:40 PM");
        click(pushOpensBooking(id), R.id.booking_paymentBT);
        return next(Final_Payment.class);
    }

    /** Applies a coupon and returns the payable amount shown. */
    static String withCoupon(Final_Payment pay, String code) {
        // Earlier toasts are cleared so that any toast read afterwards comes from this coupon.
        ShadowToast.reset();
        type(pay, R.id.payment_offercouponET, code);
        click(pay, R.id.payment_offerverifyBT);
        // The progress dialog is taken right after the tap. Once it hides, the coupon answer has
        // been applied.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("the coupon checked", () -> !progress.isShowing());
        // The rupee sign and its space are stripped, leaving only the number.
        return text(pay, R.id.payment_finalbookingpriceTV).replace("\u20B9 ", "");
    }

    /** Pays in cash and returns the booking as the server then holds it. */
    static Map<String, Object> paidInCash(Final_Payment pay) {
        click(pay, R.id.payment_cashTV);
        waitForToast("Payment successful");
        return server.booking(pay.bookingId);
    }

    @Test
    public void cashPaysTheBookingRewardsTheReferrerWhoseLinkOpenedTheAppAndSharingCanBeSkipped() throws Exception {
        Dashboard ramesh = loggedInDashboard("Ramesh");
        String referrer = pref("User_Id");
        accountTab(ramesh);
        click(ramesh, R.id.account_referearnTV);
        // The text of the referral share, its short link, is opened as a VIEW Intent, as tapping
        // it would.
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse(shadowOf(app()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)));
        ResolveInfo opens = app().getPackageManager().resolveActivity(tapped, 0);
        // The package manager picks the activity that handles the link, and it is built with that
        // Intent. The cast on the next line needs it to be Login_Screen, where the new user logs
        // in through the referrer's link.
        Activity opened = Robolectric.buildActivity(Class.forName(opens.activityInfo.name).asSubclass(Activity.class), tapped).setup().get();
        logIn((Login_Screen) opened, registerUser("Pooja"), Dashboard.class); // she came through Ramesh's link

        Final_Payment pay = paymentFor("2499", "600");
        assertEquals("Pooja Tester", text(pay, R.id.payment_usernameTV));
        assertEquals("Rahul Patil", text(pay, R.id.payment_vendornameTV));
        assertEquals("09-Jul-2031", text(pay, R.id.payment_currentdateTV));
        assertEquals("\u20B9 2499", text(pay, R.id.payment_servicepriceTV));
        assertEquals("\u20B9 600", text(pay, R.id.payment_addonservicepriceTV));
        // The total is the service plus the add-on: 2499 + 600 = 3099.
        assertEquals("\u20B9 3099", text(pay, R.id.payment_totalpriceTV));

        Map<String, Object> b = paidInCash(pay);
        assertEquals("Complete", b.get("booking_status"));
        assertEquals("3099", b.get("payment_amount"));
        assertEquals("Cash Payment", b.get("transaction_id"));
        // The reward reaches the server asynchronously, so the referrer's data is polled until
        // active_referral is 1.
        waitUntil("Ramesh rewarded", () -> post("/referral_data", "user_id", referrer).toString().contains("\"active_referral\":1"));

        // After payment a share dialog is shown. Cancelling it opens the Dashboard and finishes
        // the payment screen.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.linkshare_refer_earncancelIB).performClick();
        next(Dashboard.class);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void onlinePaymentIsRefusedUntilThePaymentServiceReportsOne() {
        loggedInDashboard("Farah");
        Final_Payment pay = paymentFor("2499", "");
        click(pay, R.id.payment_onlineTV);
        // With no success reported, the online option fails at once and payment_status stays "0".
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.booking(pay.bookingId).get("payment_status"));

        // Delivers a success with this payment id to the screen, which then stores it as the
        // transaction id with the online payment type.
        Checkout.reportSuccessForTest(pay, "pay_Q1w2E3");
        waitForToast("Payment successful");
        Map<String, Object> b = server.booking(pay.bookingId);
        assertEquals("pay_Q1w2E3", b.get("transaction_id"));
        assertEquals("Online Transaction", b.get("payment_type"));
        assertEquals("2499", b.get("payment_amount"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void couponsTakeTheirShareUpToTheirCapAndHalfPriceOnlyOffThePeriodicService() {
        loggedInDashboard("Gauri");
        Final_Payment pay = paymentFor("2499", "600"); // total 3099
        // Each coupon replaces the one before. The discount is taken from the 3099 total, and the
        // payable amount drops its fraction: 3099 - 1249.5 = 1849.5 shows as 1849.
        assertEquals("2899", withCoupon(pay, "FIRST10"));  // 10 % = 309.9, capped at 200
        assertEquals("2634", withCoupon(pay, "FLAT15"));   // 15 %, no cap: 3099 - 464.85
        assertEquals("1849", withCoupon(pay, "PERIODIC50")); // half of the 2499 service only
        assertEquals("2099", withCoupon(pay, "MEGA60"));   // 60 % = 1859.4, capped at 1000
        Map<String, Object> paid = paidInCash(pay);
        assertEquals("2099", paid.get("payment_amount"));
        assertEquals("MEGA60", paid.get("discount_offer"));

        // With no service price, the total is the 1899 add-on. 10 % is 189.9, under the 200 cap,
        // and 1899 - 189.9 = 1709.1 shows as 1709.
        Final_Payment small = paymentFor("", "1899");
        assertEquals("1709", withCoupon(small, "FIRST10"));
        assertEquals("- \u20B9 189.9", text(small, R.id.payment_offeroffpriceTV)); // under the cap (not 189.90001: a float slip)

        Final_Payment addOnly = paymentFor("", "800");
        assertEquals("680", withCoupon(addOnly, "FLAT15"));
        assertEquals("- \u20B9 120.0", text(addOnly, R.id.payment_offeroffpriceTV)); // not 120.00001: a float slip
        // Half price applies only to the service price. With none, the payable amount stays 800
        // and the offer line shows the refusal text instead.
        assertEquals("800", withCoupon(addOnly, "PERIODIC50"));
        assertEquals("This offer is valid only on periodic service only.", text(addOnly, R.id.payment_offeroffpriceTV));
        assertEquals("320", withCoupon(addOnly, "MEGA60"));   // 480, under the cap (not 319: a float slip)
        assertEquals("800", withCoupon(addOnly, "NOPE"));     // the accepted coupon before it no longer counts
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
        // An invalid code hides the whole offer row.
        assertEquals(View.GONE, addOnly.findViewById(R.id.payment_offerLL).getVisibility());
        // An expired code also leaves the payable amount at the full 800.
        assertEquals("800", withCoupon(addOnly, "DIWALI20"));
        assertEquals("This coupon has expired", ShadowToast.getTextOfLatestToast());
        paid = paidInCash(addOnly);
        assertEquals("800", paid.get("payment_amount"));
        // The payment stores the full amount with no discount_offer, since no coupon stayed
        // accepted.
        assertEquals("", paid.get("discount_offer"));
    }
}
