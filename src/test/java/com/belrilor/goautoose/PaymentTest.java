package com.belrilor.goautoose;

import android.app.Dialog;
import android.view.View;

import com.belrilor.goautoose.activities.Dashboard;
import com.belrilor.goautoose.activities.Final_Payment;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import app.support.ApiClient;
import app.util.AppUtils;

import static com.belrilor.goautoose.BookingFollowUpTest.book;
import static com.belrilor.goautoose.BookingFollowUpTest.pushOpensBooking;
import static com.belrilor.goautoose.BookingFollowUpTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paying for a delivered booking: the invoice, coupons, cash and online payment, the referral reward. */
public class PaymentTest extends AppTestCase {

    /** A booking the workshop has accepted and delivered, opened as the user does: its details, then Pay. */
    static Final_Payment paymentFor(String servicePrice, String addonPrice) {
        String id = book("Service at home", LocalDate.of(2031, 7, 9), servicePrice, addonPrice);
        Map<String, Object> b = server.booking(id);
        b.put("booking_status", "Accepted");
        b.put("vechicle_deliverytime", "05:40 PM");
        click(pushOpensBooking(id), R.id.booking_paymentBT);
        return next(Final_Payment.class);
    }

    /** Applies a coupon and returns the payable amount shown. */
    static String withCoupon(Final_Payment pay, String code) {
        ShadowToast.reset();
        type(pay, R.id.payment_offercouponET, code);
        click(pay, R.id.payment_offerverifyBT);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil("the coupon checked", () -> !progress.isShowing());
        return text(pay, R.id.payment_finalbookingpriceTV).replace("\u20B9 ", "");
    }

    /** The id the stand-in gave a registered user, read from its OTP login reply. */
    static String userIdOf(String phone) throws Exception {
        HashMap<String, String> login = new HashMap<>();
        login.put("phone", phone);
        login.put("hash_key", "");
        new ApiClient().sendRequest(server.baseUrl() + "/get_loginhashotp", login);
        login.put("otp", server.lastOtp(phone));
        String reply = new ApiClient().sendRequest(server.baseUrl() + "/user_otpLogin", login);
        return new JSONObject(reply).getJSONArray("user_registration").getJSONObject(0).getString("user_id");
    }

    @Test
    public void cashWithACouponPaysTheLoweredAmountRewardsTheReferrerAndSharingCanBeSkipped() throws Exception {
        String referrer = userIdOf(registerUser("Ramesh"));
        loggedInDashboard("Pooja");
        AppUtils.setPreference(app(), "Referrer_ID", referrer); // she came through Ramesh's link
        Final_Payment pay = paymentFor("2499", "600");
        assertEquals("Pooja Tester", text(pay, R.id.payment_usernameTV));
        assertEquals("Rahul Patil", text(pay, R.id.payment_vendornameTV));
        assertEquals("09-Jul-2031", text(pay, R.id.payment_currentdateTV));
        assertEquals("\u20B9 2499", text(pay, R.id.payment_servicepriceTV));
        assertEquals("\u20B9 600", text(pay, R.id.payment_addonservicepriceTV));
        assertEquals("\u20B9 3099", text(pay, R.id.payment_totalpriceTV));
        assertEquals("2899", withCoupon(pay, "FIRST10"));

        click(pay, R.id.payment_cashTV);
        waitForToast("Payment successful");
        Map<String, Object> b = server.booking(pay.bookingId);
        assertEquals("Complete", b.get("booking_status"));
        assertEquals("2899", b.get("payment_amount"));
        assertEquals("Cash Payment", b.get("transaction_id"));
        assertEquals("FIRST10", b.get("discount_offer"));
        HashMap<String, String> ramesh = new HashMap<>();
        ramesh.put("user_id", referrer);
        waitUntil("Ramesh rewarded", () -> new ApiClient().sendRequest(server.baseUrl() + "/referral_data", ramesh)
                .contains("\"active_referral\":1"));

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
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("0", server.booking(pay.bookingId).get("payment_status"));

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
        assertEquals("2899", withCoupon(pay, "FIRST10"));  // 10 % = 309.9, capped at 200
        assertEquals("2634", withCoupon(pay, "FLAT15"));   // 15 %, no cap: 3099 - 464.85
        assertEquals("1849", withCoupon(pay, "PERIODIC50")); // half of the 2499 service only
        assertEquals("2099", withCoupon(pay, "MEGA60"));   // 60 % = 1859.4, capped at 1000

        Final_Payment addOnly = paymentFor("", "800");
        assertEquals("800", withCoupon(addOnly, "NOPE"));
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, addOnly.findViewById(R.id.payment_offerLL).getVisibility());
        assertEquals("800", withCoupon(addOnly, "DIWALI20"));
        assertEquals("This coupon has expired", ShadowToast.getTextOfLatestToast());
        assertEquals("720", withCoupon(addOnly, "FIRST10"));  // 80, under the cap
        assertEquals("320", withCoupon(addOnly, "MEGA60"));   // 480, under the cap (not 319: a float slip)
        assertEquals("800", withCoupon(addOnly, "PERIODIC50"));
        assertEquals("This offer is valid only on periodic service only.", text(addOnly, R.id.payment_offeroffpriceTV));
    }
}
