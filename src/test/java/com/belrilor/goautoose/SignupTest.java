/*
 * Drives sign-up from the onboarding screen. The test fills the form, presses sign up, reads the
 * OTP the test server issued, types it into the dialog, and checks the login screen, the toast and
 * the user record read back from the server. With a photo, sign-up queues an upload service
 * intent, which the test starts by hand and waits on before reading the stored profile_pic. A
 * table of bad inputs must be refused before any OTP is requested, and a wrong OTP must leave the
 * phone unregistered.
 */
package com.belrilor.goautoose;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.belrilor.goautoose.activities.Banner_Start;
import com.belrilor.goautoose.activities.Login_Screen;
import com.belrilor.goautoose.activities.Signup;
import com.belrilor.goautoose.activities.Web_Pages;
import com.belrilor.goautoose.helper.OtpEditText;

import net.gotev.uploadservice.UploadService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.support.ApiClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from the onboarding screen: the OTP dialog, /user_signup, the profile picture upload, the legal pages. */
public class SignupTest extends AppTestCase {

    private static Signup signupScreen() {
        // Each call starts the app anew at Banner_Start.
        click(startApp(Banner_Start.class), R.id.banner_signupBT);
        return next(Signup.class);
    }

    private static void fill(Signup signup, String first, String last, String phone) {
        type(signup, R.id.firstnameET, first);
        type(signup, R.id.lastnameET, last);
        // The email is always the same; the names and phone vary per case.
        type(signup, R.id.emailET, "neha@example.com");
        type(signup, R.id.phoneET, phone);
        type(signup, R.id.cityET, "Pune");
    }

    /** Types the OTP into the sign-up dialog and presses Verify. */
    private static void verify(String otp) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((OtpEditText) dialog.findViewById(R.id.signupverify_otpOET)).setText(otp);
        // The code goes into the dialog's OTP field before Verify is pressed.
        dialog.findViewById(R.id.signupverify_verifyBT).performClick();
    }

    /** The user the stand-in holds for a phone, as its OTP login answers it (null when not registered). */
    private static JSONObject storedUser(String phone) throws Exception {
        ApiClient api = new ApiClient();
        HashMap<String, String> data = new HashMap<>();
        data.put("phone", phone);
        JSONObject otp = new JSONObject(api.sendRequest(server.baseUrl() + "/get_loginhashotp", data))
                .getJSONArray("user_loginOtp").getJSONObject(0);
        // A login OTP status other than "1" means the phone is not registered, so null is returned
        // without logging in.
        if (!otp.getString("status").equals("1")) return null;
        // The same map is reused for the second request, now carrying the OTP the server issued.
        data.put("otp", server.lastOtp(phone)); // the OTP comes by SMS only
        return new JSONObject(api.sendRequest(server.baseUrl() + "/user_otpLogin", data))
                .getJSONArray("user_registration").getJSONObject(0);
    }

    @Test
    public void signUpWithAPhotoRegistersTheUserAndUploadsThePicture() throws Exception {
        Signup signup = signupScreen();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The camera is granted up front, so Take Photo starts the capture activity directly.
        click(signup, R.id.profile_imageIV);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 0, 0); // Take Photo
        Intent camera = shadowOf(app()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40 by 30 bitmap is returned as the data extra; the screen must turn it into a non-null
        // picPath.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(signup).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertNotNull(signup.picPath);

        String phone = newPhone();
        fill(signup, "Neha", "Kulkarni", phone);
        type(signup, R.id.passwordET, "s1gn-Up");
        click(signup, R.id.signupBT);
        // The sign-up request runs off the main thread, so the test waits until the server has
        // issued an OTP for this phone.
        waitUntil("the sign-up OTP", () -> server.lastOtp(phone) != null);
        verify(server.lastOtp(phone));
        next(Login_Screen.class);
        assertEquals("Register Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(signup.isFinishing());

        // The upload was queued as a service intent. The test creates the service, starts it, and
        // waits up to 20 seconds for uploads to finish.
        Intent upload = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        UploadService.awaitUploadsForTest(20, TimeUnit.SECONDS);
        JSONObject user = storedUser(phone);
        assertEquals("Neha", user.getString("first_name"));
        assertEquals("Kulkarni", user.getString("last_name"));
        assertEquals("neha@example.com", user.getString("email_id"));
        // The picture must be stored under /uploads/profile_ with a .jpg ending; the actual path
        // is used as the failure message.
        assertTrue(user.getString("profile_pic"), user.getString("profile_pic").matches("/uploads/profile_.*\\.jpg"));
        // Changing the password with the sign-up one as the old password proves sign-up stored it.
        assertEquals("Password changed successfully", post("/user_changepassword", "phone", phone, "old_password", "s1gn-Up",
                "new_password", "n3w", "confirm_password", "n3w").getJSONArray("user_registration").getJSONObject(0).getString("data"));
    }

    @Test
    public void termsPrivacyAndLoginLinks() {
        Signup signup = signupScreen();
        click(signup, R.id.splash_tcTV);
        Web_Pages terms = next(Web_Pages.class);
        // The toolbar titles begin with a space exactly as the screen sets them.
        assertEquals(" Term & Conditions", text(terms, R.id.webpages_toolbarTV));
        assertEquals("https://www.car-care.example/Terms.html",
                shadowOf((WebView) view(terms, R.id.webviewWV)).getLastLoadedUrl());

        click(signup, R.id.splash_privacypolicyTV);
        Web_Pages privacy = next(Web_Pages.class);
        assertEquals(" Privacy Policies", text(privacy, R.id.webpages_toolbarTV));
        assertEquals("https://www.car-care.example/Privacy.html",
                shadowOf((WebView) view(privacy, R.id.webviewWV)).getLastLoadedUrl());

        // The already-signed-up link leads to the login screen.
        click(signup, R.id.alreadysignupTV);
        next(Login_Screen.class);
    }

    @Test
    public void signupRefusesMissingNamesAShortPhoneAndAWrongOtp() throws Exception {
        Signup signup = signupScreen();
        String phone = newPhone();
        String[][] cases = {
                {"", "Kale", phone, "First name is necessary"},
                {"Om", "", phone, "Last name is necessary"},
                {"Om", "Kale", "", "Provide a valid phone number"},
                {"Om", "Kale", phone.substring(1), "Provide a valid phone number"}};
        for (String[] c : cases) {
            fill(signup, c[0], c[1], c[2]);
            click(signup, R.id.signupBT);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No OTP dialog was shown, and no OTP was issued for the short number.
        assertNull(ShadowDialog.getLatestDialog()); // no OTP dialog
        assertNull(server.lastOtp(phone.substring(1)));

        fill(signup, "Om", "Kale", phone);
        click(signup, R.id.signupBT);
        waitUntil("the sign-up OTP", () -> server.lastOtp(phone) != null);
        // The OTP typed is whichever of "0000" and "1111" differs from the real one, so it is
        // wrong every time.
        verify(server.lastOtp(phone).equals("0000") ? "1111" : "0000");
        // Verification answers asynchronously, so the test polls for the refusal toast.
        waitUntil("the refusal", () -> "OTP doesn't match".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signup.isFinishing());
        assertNull(storedUser(phone));
    }
}
