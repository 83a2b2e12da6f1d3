/*
 * Exercises the app's first screens under Robolectric from a cold start. It covers the
 * self-advancing onboarding pager and its dots, phone-and-OTP login with the code either typed or
 * taken from a retrieved SMS, and the forgotten-password flow through VerifyOTP. Codes come from
 * server.lastOtp, so each test registers a user and requests a code before reading it. The private
 * helpers open Login_Screen through the onboarding login button, read session preferences, find
 * the selected dot by its drawable resource, and force a draw so the pager's scroll animation
 * advances.
 */
package com.belrilor.goautoose;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.belrilor.goautoose.activities.Banner_Start;
import com.belrilor.goautoose.activities.Dashboard;
import com.belrilor.goautoose.activities.Login_Screen;
import com.belrilor.goautoose.activities.Signup;
import com.belrilor.goautoose.activities.VerifyOTP;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding, OTP login (typed and from the SMS) and the forgotten password, from the app's start. */
public class OnboardingAndLoginTest extends AppTestCase {

    private static Login_Screen loginScreen() {
        click(startApp(Banner_Start.class), R.id.banner_loginBT);
        return next(Login_Screen.class);
    }

    private static String pref(String key) {
        return AppUtils.getPreference(app(), key);
    }

    private static boolean selectedDot(Banner_Start banner, int i) {
        ImageView dot = (ImageView) ((ViewGroup) view(banner, R.id.viewPagerCountDots)).getChildAt(i);
        // A dot counts as selected only when its drawable was created from selecteditem_dot.
        return shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.selecteditem_dot;
    }

    /** Draws a screen the way a frame does (Robolectric lays views out but draws nothing by itself). */
    private static void drawFrame(Activity screen) {
        screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void onboardingSlidesOnItsOwnAndGetStartedOpensDashboardAsGuest() {
        Banner_Start banner = startApp(Banner_Start.class);
        ViewPager pager = view(banner, R.id.banner_imageVP);
        // The onboarding pager has five slides.
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(selectedDot(banner, 0));
        waitUntil("the first slide", () -> pager.getCurrentItem() == 1); // the app's Timer: 1.5 s
        assertTrue(selectedDot(banner, 1));
        assertFalse(selectedDot(banner, 0));
        // ViewPager's smooth scroll advances only when computeScroll runs during a draw, so each
        // time step is followed by a frame.
        advance(1000); // the slide takes 2 s
        drawFrame(banner);
        // After 1 s, the scroll must sit strictly between 0 and one page width. After 2 s, it must
        // equal one page width, which is page 1.
        assertTrue("half way: " + pager.getScrollX(), pager.getScrollX() > 0 && pager.getScrollX() < pager.getWidth());
        advance(1000);
        drawFrame(banner);
        assertEquals(pager.getWidth(), pager.getScrollX());

        click(banner, R.id.banner_getstartedBT);
        // Get started finishes the onboarding and opens the Dashboard with no User_Id stored, that
        // is, as a guest.
        assertTrue(banner.isFinishing());
        next(Dashboard.class);
        assertEquals("", pref("User_Id"));
    }

    @Test
    public void onboardingDotsButtonsAndBackTwice() {
        Banner_Start banner = startApp(Banner_Start.class);
        View dot = ((ViewGroup) view(banner, R.id.viewPagerCountDots)).getChildAt(3);
        // A bare ACTION_DOWN on the fourth dot is enough to jump the pager to page 3, so the dots
        // react to a touch down, not to a click.
        dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(3, ((ViewPager) view(banner, R.id.banner_imageVP)).getCurrentItem());
        assertTrue(selectedDot(banner, 3));

        // The first back only toasts exit_again and keeps the screen. A second back finishes it.
        banner.onBackPressed();
        assertEquals(banner.getString(R.string.exit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(banner.isFinishing());
        banner.onBackPressed();
        assertTrue(banner.isFinishing());

        // A fresh onboarding screen is started for each button, since the first one is finishing.
        click(startApp(Banner_Start.class), R.id.banner_loginBT);
        next(Login_Screen.class);
        click(startApp(Banner_Start.class), R.id.banner_signupBT);
        next(Signup.class);
    }

    @Test
    public void onboardingSlidesStopOnceTheScreenIsLeft() throws InterruptedException {
        ActivityController<Banner_Start> start = Robolectric.buildActivity(Banner_Start.class).setup();
        ViewPager pager = view(start.get(), R.id.banner_imageVP);
        click(start.get(), R.id.banner_loginBT);
        start.pause().stop().destroy(); // Login finished the screen: the system destroys it
        // The slide timer runs on its own thread, so real time is needed to pass its 1.5 s.
        // advance(0) then runs anything it posted to the main looper.
        Thread.sleep(2000); // past the first slide's time (1.5 s)
        advance(0);
        // The pager staying on page 0 shows the timer's work stopped when the screen was
        // destroyed.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void otpLoginStoresTheSessionAndOpensDashboard() {
        String phone = registerUser("Ravi");
        logIn(loginScreen(), phone, Dashboard.class);
        // A successful login stores the whole session: a non-empty id, the full name, the phone,
        // the email and an empty Profile_Pic.
        assertFalse(pref("User_Id").isEmpty());
        assertEquals("Ravi Tester", pref("User_Name"));
        assertEquals(phone, pref("Phone"));
        assertEquals("ravi@example.com", pref("Email_Id"));
        assertEquals("", pref("Profile_Pic"));
    }

    @Test
    public void otpSmsFillsTheFieldAndLogsIn() {
        String phone = registerUser("Sana");
        Login_Screen login = loginScreen();
        type(login, R.id.login_phoneET, phone);
        click(login, R.id.login_getotpBT);
        waitUntil("the OTP field", () -> view(login, R.id.login_otpET).getVisibility() == View.VISIBLE);
        // The code the server issued for this phone.
        String otp = server.lastOtp(phone);

        // The broadcast has the shape SmsRetriever delivers: status 0 for success, and a message
        // where the code sits on its own line between other text that the app must strip.
        app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(0))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your OTP is\n" + otp + "\nkA5XPTBDwHS"));
        // Login completes without a tap on the login button, and the OTP field keeps the extracted
        // code.
        next(Dashboard.class);
        assertEquals(otp, text(login, R.id.login_otpET));
        assertEquals("Sana Tester", pref("User_Name"));
    }

    @Test
    public void loginRefusesAnEmptyOrShortPhoneAndAWrongOtp() {
        String phone = registerUser("Wasim");
        Login_Screen login = loginScreen();
        // An empty phone and one a digit short both get the same toast and never start a request:
        // the progress bar stays hidden and the server records no code for the short number.
        for (String bad : new String[]{"", phone.substring(1)}) {
            type(login, R.id.login_phoneET, bad);
            click(login, R.id.login_getotpBT);
            assertEquals("Provide phone number for login", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, view(login, R.id.loginPB).getVisibility()); // no request started
        }
        assertNull(server.lastOtp(phone.substring(1)));
        assertEquals(View.GONE, view(login, R.id.login_otpET).getVisibility());

        type(login, R.id.login_phoneET, phone);
        click(login, R.id.login_getotpBT);
        waitUntil("the OTP field", () -> view(login, R.id.login_otpET).getVisibility() == View.VISIBLE);
        click(login, R.id.loginBT);
        // Login with the OTP field still empty is refused locally with a toast.
        assertEquals("Provide OTP for login", ShadowToast.getTextOfLatestToast());

        // Picks a code that always differs from the issued one.
        String wrong = server.lastOtp(phone).equals("0000") ? "1111" : "0000";
        type(login, R.id.login_otpET, wrong);
        click(login, R.id.loginBT);
        waitUntil("the refusal", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the user on Login with nothing started and no session stored.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", pref("User_Id"));
    }

    @Test
    public void forgottenPasswordSetsANewPassword() {
        String phone = registerUser("Farah");
        Login_Screen login = loginScreen();
        click(login, R.id.login_forgotpasswordTV);
        // The forgot-password link opens a dialog, not a screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.forgotpassword_phoneET)).setText(phone);
        dialog.findViewById(R.id.forgotpassword_submitBT).performClick();

        VerifyOTP verify = next(VerifyOTP.class);
        // The verify screen shows the phone with 91 in front.
        assertEquals("91" + phone, text(verify, R.id.otp_phoneTV));
        type(verify, R.id.otp_otpOET, server.lastOtp(phone));
        click(verify, R.id.otp_verifyBT);
        // A correct code hides the OTP block and shows the new-password field.
        waitUntil("the new-password field", () -> view(verify, R.id.otp_newpasswordET).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(verify, R.id.otpLL).getVisibility());
        type(verify, R.id.otp_newpasswordET, "n3w-Secret");
        click(verify, R.id.otp_changepasswordBT);
        // Changing the password returns to Login with a confirming toast.
        next(Login_Screen.class);
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordRefusesAnEmptyPhoneAndAWrongOtp() {
        String phone = registerUser("Gopal");
        Login_Screen login = loginScreen();
        click(login, R.id.login_forgotpasswordTV);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.forgotpassword_submitBT).performClick();
        // An empty phone is refused with a toast, and the dialog stays open.
        assertEquals("Provide your phone number for OTP", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((android.widget.EditText) dialog.findViewById(R.id.forgotpassword_phoneET)).setText(phone);
        dialog.findViewById(R.id.forgotpassword_submitBT).performClick();
        VerifyOTP verify = next(VerifyOTP.class);
        click(verify, R.id.otp_verifyBT);
        // Verifying with no code typed is refused locally.
        assertEquals("Enter OTP first", ShadowToast.getTextOfLatestToast());

        type(verify, R.id.otp_otpOET, server.lastOtp(phone).equals("0000") ? "1111" : "0000");
        click(verify, R.id.otp_verifyBT);
        // A wrong code is refused by the server. The OTP block stays visible and the new-password
        // field stays hidden.
        waitUntil("the refusal", () -> "OTP doesn't match".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(verify, R.id.otp_newpasswordET).getVisibility());
        assertEquals(View.VISIBLE, view(verify, R.id.otpLL).getVisibility());
    }
}
