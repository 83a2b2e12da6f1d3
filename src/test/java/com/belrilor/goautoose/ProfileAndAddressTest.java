/*
 * Drives the Account tab's own screens through their real activities. Each test logs a user in,
 * opens profile, password or addresses from the Account tab, and types and clicks as a user would.
 * It then checks toasts, the next started activity, shared preferences and what the test server
 * stored. Server state is seeded and read back with direct post calls, so the checks do not rest
 * only on what a screen shows. The helpers at the end bundle the steps that must run in a fixed
 * order: granting location before a GPS fix arrives, answering the camera intent, and polling
 * while delayed messages fall due.
 */
package com.belrilor.goautoose;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.net.Uri;
import android.widget.ImageView;
import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belrilor.goautoose.activities.*;
import com.google.android.gms.maps.model.LatLng;

import org.json.*;
import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.belrilor.goautoose.DashboardAndAccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Account tab's own screens: profile, password and addresses. */
public class ProfileAndAddressTest extends AppTestCase {
    /**
     * The address screen asks for both permissions at once; openAndAllowLocation asserts they come
     * in exactly this order, fine first.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION, COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    @Test
    public void profileUpdateNamesAMissingFieldOrSavesTheNewNameAndEmail() throws Exception {
        String phone = registerUser("Gita");
        My_Profile profile = openFromAccount(logInFromStart(phone), R.id.account_profileTV, My_Profile.class);
        assertEquals(List.of("Gita", "Tester", "gita@example.com"), profileFields(profile));
        // Each row holds first name, last name, email and the toast expected when that one field
        // is blank. The other two stay filled, so only one rule can fire per click.
        String[][] missing = {{"", "Rao", "u@example.com", "First name is necessary"}, {"Uma", "", "u@example.com", "Last name is necessary"},
                {"Uma", "Rao", "", "Email address is necessary"}};
        for (String[] c : missing) {
            type(profile, R.id.profile_firstnameET, c[0]);
            type(profile, R.id.profile_lastnameET, c[1]);
            type(profile, R.id.profile_emailET, c[2]);
            click(profile, R.id.profile_updateBT);
            toasted(c[3]);
        }
        // None of the refused attempts may start an activity; only the valid update below leads
        // on.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        type(profile, R.id.profile_firstnameET, "Geeta");
        type(profile, R.id.profile_lastnameET, "Sharma");
        type(profile, R.id.profile_emailET, "geeta.sharma@example.com");
        click(profile, R.id.profile_updateBT);

        // A successful update opens a fresh My_Profile, so the new values are read from that
        // instance, not from the old screen.
        assertEquals(List.of("Geeta", "Sharma", "geeta.sharma@example.com"), profileFields(next(My_Profile.class)));
        // The stored display name is the first and last name joined by one space.
        assertEquals("Geeta Sharma", pref("User_Name"));
        // Reading the user back from the server proves the change was sent, not just kept on the
        // device.
        JSONObject stored = logInAtServer(phone);
        assertEquals("Geeta", stored.getString("first_name"));
        assertEquals("geeta.sharma@example.com", stored.getString("email_id"));
    }

    @Test
    public void newProfilePictureGoesUpThroughIonAndShows() throws Exception {
        My_Profile profile = openFromAccount(loggedInDashboard("Priya"), R.id.account_profileTV, My_Profile.class);
        click(profile, R.id.profile_imageIB);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // Choose from Library
        // Robolectric does not answer permission requests itself. The test asserts storage read
        // was asked for, drops the prompt activity, grants it, and delivers the result with code
        // 123 by hand.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).getNextStartedActivity(); // the system's permission prompt
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        // The upload dialog is captured now so its button can be pressed once the picked image has
        // come back.
        Dialog upload = ShadowDialog.getLatestDialog();

        File picture = new File(app().getCacheDir(), "me.jpg");
        // A real 8 by 8 JPEG in the cache directory gives the picker a file whose bytes can later
        // be compared with what the server serves.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The screen starts a chooser wrapping the picker. The picker intent is answered through
        // receiveResult, and the chooser is taken off the started-activity queue so later next
        // calls do not see it.
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app()).getNextStartedActivity().getAction());
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        upload.findViewById(R.id.image_uploadBT).performClick();

        toasted("Profile picture uploaded");
        String path = pref("Profile_Pic");
        // The path saved under Profile_Pic is downloaded from the server and must equal the picked
        // file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(path));
        ImageView avatar = accountTab(next(Dashboard.class)).profileImage;
        // The avatar counts as loaded only once its drawable is Picasso's. That needs delayed
        // messages to run, hence settle rather than waitUntil.
        settle("the picture on the Account tab", () -> avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void profileOpensForANameWithoutLastNameAndAPhotoNotTakenOrNotSentChangesNothing() {
        String phone = registerUser("Mona");
        // An empty last name is written straight to the server, so the screen must load a record
        // that has none.
        post("/updateprofile", "phone", phone, "first_name", "Mona", "last_name", "", "email_id", "mona@example.com"); // kept with no last name
        My_Profile profile = openFromAccount(logInFromStart(phone), R.id.account_profileTV, My_Profile.class);
        assertEquals(List.of("Mona", "", "mona@example.com"), profileFields(profile));

        // Granting the camera up front lets Take Photo start the camera at once, with no prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Dialog upload = takePhoto(profile, Activity.RESULT_CANCELED); // the user backs out of the camera
        upload.findViewById(R.id.image_uploadBT).performClick();
        // After a cancelled capture, Upload only closes the dialog and sends nothing.
        assertFalse(upload.isShowing());
        upload = takePhoto(profile, Activity.RESULT_OK);
        // A real photo is returned this time, but the server is made unreachable, so the upload
        // takes the generic error path.
        serverUnreachable();
        upload.findViewById(R.id.image_uploadBT).performClick();
        toasted("Something went wrong please try after sometime");
        // The failed upload leaves Profile_Pic at the empty string and the screen open.
        assertEquals("", pref("Profile_Pic"));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void changedPasswordEndsTheSessionAndOpensLogin() throws Exception {
        String phone = registerUser("Hema");
        setPassword(phone, "old-secret");
        Change_Password screen = openFromAccount(logInFromStart(phone), R.id.account_changepasswordTV, Change_Password.class);
        // The old password matches what setPassword stored, and the new and confirmation values
        // are equal, so only the success path can run.
        changePassword(screen, "old-secret", "new-secret", "new-secret");
        next(Login_Screen.class);
        toasted("Password changed successfully");
        // Each session key must be cleared to the empty string. The key is passed as the assertion
        // message, so a failure names it.
        for (String key : new String[]{"User_Id", "User_Name", "Phone", "Email_Id", "Profile_Pic"}) assertEquals(key, "", pref(key));
    }

    @Test
    public void passwordChangeRefusesDifferingNewPasswordsAndAWrongOldOne() throws Exception {
        String phone = registerUser("Indu");
        setPassword(phone, "old-secret");
        Change_Password screen = openFromAccount(logInFromStart(phone), R.id.account_changepasswordTV, Change_Password.class);
        // The confirmation differs only by two swapped letters. The refusal happens on the device,
        // so no dialog is ever shown.
        changePassword(screen, "old-secret", "new-secret", "new-secrte");
        toasted("New password and Confirm password should be same");
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong old password passes the local check and is refused by the server. The screen
        // shows only the generic error, starts nothing, and keeps the user logged in.
        changePassword(screen, "not-my-password", "new-secret", "new-secret");
        toasted("Something went wrong please try after sometime");
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertFalse(pref("User_Id").isEmpty());
    }

    /**
     * The DeviceGeocoder shadow stands in for the platform geocoder in this test, so the address
     * text for a point comes from it.
     */
    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void addressPickedOnTheMapIsSavedListedOnceAndDeleted() throws Exception {
        Dashboard dashboard = loggedInDashboard("Ravi");
        String me = pref("User_Id");
        // One Work address is stored at the server before the screen opens, so the list starts
        // with exactly one row.
        post("/user_addressdata", "user_id", me, "address_type", "Work", "user_address", "Office 4, Baner Road, Pune",
                "address_latitude", "18.559", "address_longitude", "73.786", "user_city", "Pune", "user_pincode", "411045");
        User_Address screen = openAndAllowLocation(dashboard);
        // giveFix returns only once the screen holds a latitude; the list is awaited after that.
        giveFix(screen);
        waitUntil("the saved address", () -> screen.addressRecyclerView.getChildCount() == 1);

        shadowOf(screen).clickMenuItem(R.id.addressIM);
        waitUntil("the map", () -> screen.googleMap != null);
        // The map opens centred on the simulated fix at 18.5204, 73.8567.
        assertEquals(new LatLng(18.5204, 73.8567), screen.googleMap.getCameraPosition().target);
        waitUntil("the address", () -> shown(screen.mapAddressText).equals("Near 18.5204,73.8567, Pune, India"));
        placeWithNoCountryIsRefused(screen.googleMap, screen.mapAddressText, "Near 18.5204,73.8567, Pune, India");

        // Typing starts a place search; the adapter's predictions stay null until results arrive.
        screen.autoCompleteText.setText("shaniwar pune");
        waitUntil("the places found", () -> screen.placesAdapter.predictions != null);
        // Picking the first prediction moves the camera. idle lets that posted move run before the
        // target is read.
        screen.autoCompleteText.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        assertEquals(new LatLng(18.519479, 73.85534), screen.googleMap.getCameraPosition().target);
        waitUntil("the place", () -> shown(screen.mapAddressText).equals("Shaniwar Wada Shaniwar Peth, Pune, Maharashtra 411030, India"));
        screen.plotHouseEditText.setText("Flat 7");
        // Choosing the Home type here is why the new row is labelled Home below.
        screen.homeTypeText.performClick();
        screen.getAddressButton.performClick();
        toasted("Address Updated");

        RecyclerView list = screen.addressRecyclerView;
        waitUntil("the new list", () -> list.getChildCount() == 2);
        assertEquals(List.of("Work", "Home"), texts(list, R.id.address_typeTV));
        // The listed text is the plot or house field, then " , ", then the address shown on the
        // map.
        assertEquals("Flat 7 , Shaniwar Wada Shaniwar Peth, Pune, Maharashtra 411030, India", texts(list, R.id.user_addressTV).get(1));
        JSONObject saved = addressesAtServer(me).getJSONObject(1);
        assertEquals("18.519479", saved.getString("address_latitude"));
        assertEquals("411001", saved.getString("user_pincode"));

        // Deleting the first row removes the Work address, leaving only Home in the list and at
        // the server.
        list.getChildAt(0).findViewById(R.id.address_deleteIB).performClick();
        waitUntil("the list after the delete", () -> list.getChildCount() == 1);
        assertEquals(List.of("Home"), texts(list, R.id.address_typeTV));
        assertEquals(1, addressesAtServer(me).length());
    }

    @Test
    public void mapDialogNeedsALocationATypeAndAnAddress() throws Exception {
        User_Address screen = openAndAllowLocation(loggedInDashboard("Sita"));
        shadowOf(screen).clickMenuItem(R.id.addressIM);
        // With no fix yet, opening the map only toasts that it is not ready. cancelButton closes
        // the dialog so the map can be opened again.
        idle();
        toasted("Map not initialized properly try again");
        screen.cancelButton.performClick();

        giveFix(screen); // now the device has a fix, but the geocoder finds no address there
        shadowOf(screen).clickMenuItem(R.id.addressIM);
        // The check waits for the camera to reach the fix's latitude, 18.5204, before anything
        // else is looked at.
        waitUntil("the map", () -> screen.googleMap.getCameraPosition().target.latitude == 18.5204);
        assertEquals("", shown(screen.mapAddressText));
        // Save is pressed twice. With no type it is refused for the type; after Other is chosen it
        // is refused for the empty address. So the type check runs before the address check.
        screen.getAddressButton.performClick();
        toasted("Provide right address type");
        screen.otherTypeText.performClick();
        screen.getAddressButton.performClick();
        toasted("Address not selected properly please try again");
        // Neither refusal may have stored an address.
        assertEquals(0, addressesAtServer(pref("User_Id")).length());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the addresses and answers the location request with a grant. */
    private static User_Address openAndAllowLocation(Dashboard dashboard) {
        // Opening the screen must trigger a request with code 2 for fine and then coarse location.
        User_Address screen = openFromAccount(dashboard, R.id.account_addressTV, User_Address.class);
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, ask.requestCode);
        assertEquals(List.of(FINE, COARSE), Arrays.asList(ask.requestedPermissions));
        // The prompt activity is taken off the queue so later next calls see only the app's own
        // activities.
        shadowOf(app()).getNextStartedActivity(); // the system's permission prompt
        shadowOf(app()).grantPermissions(FINE, COARSE);
        // The grant is delivered by hand with the same code 2 and both permissions granted.
        screen.onRequestPermissionsResult(2, ask.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        return screen;
    }

    /** The device's location turns up: a GPS fix in Pune. */
    private static void giveFix(User_Address screen) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        // The fix carries the current time as its timestamp.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // simulateLocation is asynchronous to the screen, so this waits until the screen has
        // stored a latitude.
        waitUntil("the fix", () -> screen.latitude != null);
    }

    /** Take Photo from the picture button; the camera answers with result. Returns the upload dialog. */
    private static Dialog takePhoto(My_Profile profile, int result) {
        click(profile, R.id.profile_imageIB);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog upload = ShadowDialog.getLatestDialog();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The camera always returns an 8 by 8 bitmap in the data extra; the cancelled case differs
        // only in its result code.
        shadowOf(profile).receiveResult(camera, result, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        return upload;
    }

    private static List<String> profileFields(My_Profile profile) {
        // The order is first name, last name, email, the same order the tests' expected lists use.
        return List.of(text(profile, R.id.profile_firstnameET), text(profile, R.id.profile_lastnameET), text(profile, R.id.profile_emailET));
    }

    private static void changePassword(Change_Password screen, String old, String fresh, String confirm) {
        type(screen, R.id.changepassword_oldpassworddET, old);
        type(screen, R.id.changepassword_newpasswordET, fresh);
        type(screen, R.id.changepassword_confirmpasswordET, confirm);
        click(screen, R.id.changepassword_updateBT);
    }

    /** Like waitUntil, but lets the app's delayed messages (Picasso's batching) fall due too. */
    private static void settle(String what, BooleanSupplier condition) {
        // Each poll first moves the clock 100 ms ahead, so posted delayed work such as Picasso's
        // batching can run before the condition is tested.
        waitUntil(what, () -> {
            advance(100);
            return condition.getAsBoolean();
        });
    }

    private static JSONArray addressesAtServer(String userId) throws Exception {
        // The server returns the addresses under user_addresses, in the order they were saved.
        return post("/getuser_address", "user_id", userId).getJSONArray("user_addresses");
    }

    /** Sets a password the way the forgotten-password screens do. */
    private static void setPassword(String phone, String password) throws Exception {
        // The first two calls send the phone with a 91 prefix, while the last call and
        // server.lastOtp use the bare number.
        post("/change_passwordotp", "phone", "91" + phone);
        post("/changepassword_verifyotp", "phone", "91" + phone, "otp", server.lastOtp(phone));
        post("/otp_changepassword", "phone", phone, "password", password);
    }

    private static byte[] download(String path) throws Exception {
        // A plain URL read of the served path, collected into a byte array for comparison.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
