/*
 * Covers three pieces with no flow of their own. The push-message service is found through its
 * manifest registration and fed RemoteMessages directly. The ad loading task is called
 * synchronously with a parent AdLoader and a request, and the child loader it builds is then read
 * from AdLoader.lastForTest. The OTP field is reached through the forgot-password flow and drawn
 * onto a recording Canvas. A faked ActivityManager process list puts the app in the foreground or
 * background, which decides whether a data push may open a screen.
 */
package com.belrilor.goautoose;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;


import com.belrilor.goautoose.activities.Banner_Start;
import com.belrilor.goautoose.activities.Login_Screen;
import com.belrilor.goautoose.activities.MainActivity;
import com.belrilor.goautoose.activities.VerifyOTP;
import com.belrilor.goautoose.helper.OtpEditText;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ads.request.AdEventForwarder;
import app.ads.request.AdLoadTask;
import app.ads.request.AdLoader;
import app.ads.request.ManagerState;
import app.core.AdEvent;
import app.core.AdRequestInfo;
import app.core.LoadedAd;
import app.core.PendingRequest;
import app.core.RequestOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages (MyFirebaseMessagingService), the ads loader (AdLoadTask, AdEventForwarder), and the OTP field
 * where its screen uses it (OtpEditText).
 */
public class PushAndAdsTest extends AppTestCase {

    // ------------------------------------------------------------------ push messages

    /** The messaging service as the manifest registers it for Firebase's MESSAGING_EVENT. */
    private static FirebaseMessagingService messagingService() throws Exception {
        // Resolving the service by Firebase's action, rather than naming its class, also checks
        // that the manifest registers it.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveService(event, 0);
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        // Robolectric builds and creates the service, so its onCreate runs before messages arrive.
        return (FirebaseMessagingService) Robolectric.buildService(type).create().get();
    }

    /** The app's process as the system lists it: in front (foreground) or not. */
    private static void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app().getPackageName();
        process.pkgList = new String[]{app().getPackageName()};
        // FOREGROUND marks the app as in front. CACHED is a background importance.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The shadow's process list is replaced by this single entry for the app's package.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private static RemoteMessage bookingPush(String bookingId, String screen) {
        RemoteMessage.Builder push = new RemoteMessage.Builder("user-token")
                .addData("booking_id", bookingId).addData("message", "Your booking has an update");
        // activity_name is added only when a screen is given, so passing null builds a push that
        // names no screen.
        return (screen == null ? push : push.addData("activity_name", screen)).build();
    }

    @Test
    public void notificationMessageShowsNotificationThatOpensTheApp() throws Exception {
        // A push with a notification payload and no data.
        messagingService().onMessageReceived(new RemoteMessage.Builder("user-token")
                .setNotification("Booking accepted", "Speed Auto Care accepted your booking").build());

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification must appear, with the payload's title and body as its title and
        // text.
        assertEquals(1, shown.size());
        assertEquals("Booking accepted", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Speed Auto Care accepted your booking",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the notification's content intent must start MainActivity.
        shown.get(0).contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataMessageOpensNothingInTheBackgroundOrWithoutAScreen() throws Exception {
        FirebaseMessagingService service = messagingService();
        // In the background, even a push that names a screen opens nothing.
        appInFront(false);
        service.onMessageReceived(bookingPush("1001", "Booking_Decription"));
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // In the foreground, a push without activity_name still opens nothing.
        appInFront(true);
        service.onMessageReceived(bookingPush("1001", null));
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ ads loader

    private static final JSONArray ADS = ads("a0", "a1", "a2");

    private static JSONArray ads(String... ids) {
        JSONArray ads = new JSONArray();
        try {
            // Each ad gets an id and a headline "Offer " plus the id. The checked JSON exception
            // is rethrown as AssertionError so ADS can be built in a static initializer.
            for (String id : ids) ads.put(new JSONObject().put("id", id).put("headline", "Offer " + id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return ads;
    }

    private static AdLoader parentLoader() {
        // The constructor arguments are plain marker strings, so the child test can check each one
        // arrived unchanged.
        AdLoader parent = new AdLoader(app(), "config", "banner-spec", "unit-home", "support", "environment", false);
        // The callbacks are set separately from the constructor; the inheritance test checks they
        // reach the child too.
        parent.setCallbacks("callbacks");
        return parent;
    }

    private static PendingRequest request(Bundle extras) {
        AdRequestInfo info = new AdRequestInfo();
        // The options carry the caller's extras bundle and the keyword list containing "cars"; the
        // remaining fields are fixed values.
        info.options = new RequestOptions(1, 0L, extras, 0, Arrays.asList("cars"), false, 0, false, "pub-1",
                null, null, "https://example.com", null, null, null, "agent", "pkg", false);
        info.adUnitId = "unit-home";
        info.mediationSdk = "mediation-1";
        info.sessionId = "session-1";
        return new PendingRequest(info);
    }

    @Test
    public void adLoadTaskLoadsTheIndexedAdThroughItsOwnLoader() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("keyword", "service");
        AdLoader parent = parentLoader();

        // Asks for the ad at index 1 of the three, with 3 ads requested.
        LoadedAd loaded = (LoadedAd) new AdLoadTask(parent, 1, ADS, 3, request(extras)).call();

        assertEquals("a1", loaded.ad.getString("id"));
        assertEquals("unit-home", loaded.adUnitId);
        // lastForTest holds the AdLoader most recently built, here the child made by the task.
        AdLoader child = AdLoader.lastForTest;
        assertNotSame(parent, child);
        assertTrue(child.singleAd);
        // The child's tracker records the requested count and the chosen index, 3 and 1.
        assertEquals("{num_ads_requested=3, ad_index=1}", child.tracker.values.toString());
        // The child's extras carry only the chosen ad, as JSON under "_ad" with an "ads" array of
        // one entry.
        JSONArray sent = new JSONObject(child.request.options.extras.getString("_ad")).getJSONArray("ads");
        assertEquals(1, sent.length());
        assertEquals("a1", sent.getJSONObject(0).getString("id"));
        assertEquals("service", child.request.options.extras.getString("keyword"));
        // The caller's bundle gains no "_ad" key, while the child's extras still hold "keyword".
        assertFalse(extras.containsKey("_ad"));
        assertEquals(Arrays.asList("cars"), child.request.options.keywords);
        // The child's mediationSdk and sessionId are wrapped objects whose value holds the
        // original string.
        assertEquals("mediation-1", child.request.mediationSdk.value);
        assertEquals("session-1", child.request.sessionId.value);
        assertEquals(1, child.request.singleAd);
    }

    @Test
    public void adIndexMustBeInsideTheResponse() throws Exception {
        // Index 2 is the last valid one for three ads.
        LoadedAd last = (LoadedAd) new AdLoadTask(parentLoader(), 2, ADS, 3, request(null)).call();
        assertEquals("a2", last.ad.getString("id"));

        // lastForTest is reset so that a null afterwards shows that no child loader was built.
        AdLoader.lastForTest = null;
        // Index 3 equals the array's length, so the call returns null instead of loading.
        assertNull(new AdLoadTask(parentLoader(), 3, ADS, 3, request(null)).call());
        assertNull(AdLoader.lastForTest);
    }

    @Test
    public void childLoaderInheritsEveryListenerAndOptionOfItsParent() throws Exception {
        AdLoader parent = parentLoader();
        ManagerState p = parent.state;
        // Fourteen distinct marker strings, one per ManagerState field, so any field copied into
        // the wrong slot shows as an order mismatch.
        Object[] set = new Object[14];
        for (int i = 0; i < set.length; i++) set[i] = "value-" + i;
        p.adListener = set[0]; p.clickListener = set[1]; p.appEventListener = set[2]; p.loadListener = set[3];
        p.impressionListener = set[4]; p.customListener = set[5]; p.videoOptions = set[6]; p.nativeOptions = set[7];
        p.rewardListener = set[8]; p.contentListener = set[9]; p.adChoicesListener = set[10];
        p.loadCallback = set[11]; p.metadataListener = set[12]; p.adSpec = set[13];

        // Index 0 with a count of 1 is enough to build a child.
        new AdLoadTask(parent, 0, ADS, 1, request(new Bundle())).call();

        AdLoader child = AdLoader.lastForTest;
        ManagerState c = child.state;
        assertEquals(Arrays.asList(set), Arrays.asList(c.adListener, c.clickListener, c.appEventListener,
                c.loadListener, c.impressionListener, c.customListener, c.videoOptions, c.nativeOptions,
                c.rewardListener, c.contentListener, c.adChoicesListener, c.loadCallback, c.metadataListener,
                c.adSpec));
        // Context, ad unit id and environment live in the child's state; config, support and
        // callbacks live on the loader itself.
        assertEquals(Arrays.asList(app(), "unit-home", "environment", "config", "support", "callbacks"),
                Arrays.asList(c.context, c.adUnitId, c.environment, child.config, child.support, child.callbacks));
    }

    @Test
    public void adEventForwarderHandsEachEventToItsTarget() {
        List<AdEvent> handled = new ArrayList<>();
        // The target is the list's add, so handled records each event in the order it was
        // forwarded.
        AdEventForwarder forwarder = new AdEventForwarder(handled::add);
        AdEvent click = new AdEvent("click");
        AdEvent impression = new AdEvent("impression");
        // The extras map is passed alongside, and a null map must be accepted too.
        forwarder.onEvent(click, Collections.singletonMap("x", "1"));
        forwarder.onEvent(impression, null);
        assertEquals(Arrays.asList(click, impression), handled);
    }

    // ------------------------------------------------------------------ the OTP field on its screen

    @Test
    public void otpFieldShowsDigitsOverFourLinesAndTypesAtTheEnd() {
        // The OTP field is reached through forgot-password with a fresh phone number, which leads
        // to VerifyOTP.
        click(startApp(Banner_Start.class), R.id.banner_loginBT);
        Login_Screen login = next(Login_Screen.class);
        click(login, R.id.login_forgotpasswordTV);
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((TextView) forgot.findViewById(R.id.forgotpassword_phoneET)).setText(newPhone());
        forgot.findViewById(R.id.forgotpassword_submitBT).performClick();
        OtpEditText otp = view(next(VerifyOTP.class), R.id.otp_otpOET);
        // Two digits typed into the field.
        otp.setText("12");

        List<String> drawn = new ArrayList<>();
        // This Canvas subclass records each line as "line" and each text draw as the characters
        // drawn, in call order.
        otp.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                drawn.add("line");
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.add(text.subSequence(start, end).toString());
            }
        });
        // Four slots each draw a line, and a digit is drawn after its slot's line; the two empty
        // slots draw only their lines.
        assertEquals(Arrays.asList("line", "1", "line", "2", "line", "line"), drawn);

        // With the cursor moved to the start, a click must put it back after the last digit, at
        // position 2.
        otp.setSelection(0);
        otp.performClick();
        assertEquals(2, otp.getSelectionStart());
    }
}
