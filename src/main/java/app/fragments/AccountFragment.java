/*
 * Builds the account screen. It reads the stored user id, name, phone and picture path from
 * preferences, shows the name, the phone and a circular profile image, and posts the user id to
 * the server to get subscription counts. SubscriptionCallback receives that reply and writes the
 * count strings into this fragment's public fields. When referrals exist, it also calls
 * loadReferralCounts, which fills in the active and code-used counts. Click handlers read these
 * shared fields later, so until the replies arrive they see the initial defaults. Other handlers
 * open account screens, share referral text or a shortened link, place a support call once the
 * call permission is held, and clear the stored login on logout.
 */
package app.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.activities.Aboutus;
import com.belrilor.goautoose.activities.Booking_History;
import com.belrilor.goautoose.activities.CarWashy_SubscriptionList;
import com.belrilor.goautoose.activities.Change_Password;
import com.belrilor.goautoose.activities.Login_Screen;
import com.belrilor.goautoose.activities.My_Profile;
import com.belrilor.goautoose.activities.Offer_Details;
import com.belrilor.goautoose.activities.User_Address;

import app.model.CountsResponse;
import app.model.ReferralResponse;

import app.support.ApiClient;
import app.support.ApiService;
import app.support.CircleTransformation;
import app.support.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

/**
 * Fragment to Manage all account related details
 * AccountFragment -> Profile & Auth details
 */
public class AccountFragment extends Fragment {

    /**
     * These text views are bound in onCreateView. The exceptions are totalReferralsText,
     * activeReferralsText and codeUsedText, which are rebound to the referral dialog's views each
     * time that dialog opens.
     */
    public TextView nameText, phoneText, profileText, changePasswordText, addressText, aboutUsText, bookingHistoryText, referEarnText,
            logoutText, supportText, subscriptionText, carwashyReferEarnText, referralCountText,
            offersText, totalReferralsText, activeReferralsText, codeUsedText;

    /**
     * The count fields are strings written by SubscriptionCallback and loadReferralCounts.
     * referralCount and paymentsCount start as "" and the two referral counts start as "0", and
     * these defaults are what the click handlers pass on or display until a reply has filled them.
     */
    public String userId, userName, phone, profilePic, subscriptionCount, referralCount = "", paymentsCount = "",
            activeReferralCount = "0", referralCodeUsedCount = "0";
    public ImageView profileImage;
    public Button closeButton;

    /**
     * Each builder is created once and reconfigured on every click, and create() makes a new
     * dialog from it each time.
     */
    public AlertDialog.Builder callDialogBuilder, logoutDialogBuilder;
    public ProgressBar progressBar;
    /**
     * Set from a string resource when the support row is tapped, so that
     * onRequestPermissionsResult can dial the same number after the permission is granted.
     */
    public String supportNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        profileImage = view.findViewById(R.id.profileimageIV);
        nameText = view.findViewById(R.id.account_nameTV);
        phoneText = view.findViewById(R.id.account_phoneTV);
        profileText = view.findViewById(R.id.account_profileTV);
        changePasswordText = view.findViewById(R.id.account_changepasswordTV);
        addressText = view.findViewById(R.id.account_addressTV);
        bookingHistoryText = view.findViewById(R.id.account_bookinghistoryTV);
        aboutUsText = view.findViewById(R.id.account_aboutusTV);
        offersText = view.findViewById(R.id.account_offersTV);
        supportText = view.findViewById(R.id.account_supportcontactTV);
        logoutText = view.findViewById(R.id.account_logoutTV);
        referEarnText = view.findViewById(R.id.account_referearnTV);

        subscriptionText = view.findViewById(R.id.account_carwashysubscriptionTV);
        carwashyReferEarnText = view.findViewById(R.id.account_carwashyreferearnTV);
        referralCountText = view.findViewById(R.id.account_carwashyreferalcountTV);
        progressBar = view.findViewById(R.id.accountPB);

        // getPreference returns "" for a key that was never set or was cleared at logout, so
        // profilePic is "" when no picture has been stored.
        userId = AppUtils.getPreference(getActivity(), "User_Id");
        userName = AppUtils.getPreference(getActivity(), "User_Name");
        AppUtils.getPreference(getActivity(), "Email_Id");
        phone = AppUtils.getPreference(getActivity(), "Phone");
        profilePic = AppUtils.getPreference(getActivity(), "Profile_Pic");

        nameText.setText(userName);
        phoneText.setText(phone);

        logoutDialogBuilder = new AlertDialog.Builder(getActivity());
        callDialogBuilder = new AlertDialog.Builder(getActivity());

        // The server identifies the user by the "user_id" form value, and loadReferralCounts sends
        // the same key.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);

        // Stays visible until SubscriptionCallback hides it, once the counts reply or failure
        // arrives while the fragment is still attached.
        progressBar.setVisibility(View.VISIBLE);

        getActivity();
        ApiService mApiService = RetrofitClient.getClient().create(ApiService.class);
        Call<CountsResponse> countsCall = mApiService.getSubscriptionCounts(params);
        // The callback keeps a reference to this fragment and writes its count fields and labels
        // directly.
        countsCall.enqueue(new SubscriptionCallback(this));


        String url;
        RequestCreator request;
        // An empty picture path selects the bundled default image. Otherwise the stored path is
        // appended to ApiClient.BASE_URL with no separator added, so the stored value has to
        // supply any slash needed between the two.
        if (profilePic.equals(""))  // For displaying Default Profile Image
        {
            request = Picasso.with(getActivity()).load(R.drawable.image_back);
            // fit() scales the image to the ImageView's measured size and the transformation crops
            // it to a circle; both branches get the same treatment.
            request.fit();
            CircleTransformation transformation = new CircleTransformation();
            request.transform(transformation);
        } else  // For displaying the user's Profile Image
        {
            url = ApiClient.BASE_URL + profilePic;
            request = Picasso.with(getActivity()).load(url);
            request.fit();
            CircleTransformation transformation = new CircleTransformation();
            request.transform(transformation);
            // Shown while the remote image is loading.
            request.placeholder(R.drawable.image_back_circular);
        }
        // No callback is passed, so load errors are not reported here.
        request.into(profileImage, null);

        referEarnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a link and hands the shortened result to the share sheet; see
                // createReferralLink.
                createReferralLink();
            }
        });
        profileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), My_Profile.class);
                startActivity(intent);
            }
        });
        changePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Change_Password.class);
                startActivity(intent);
            }
        });
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), User_Address.class);
                startActivity(intent);
            }
        });
        bookingHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Booking_History.class);
                startActivity(intent);
            }
        });
        subscriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CarWashy_SubscriptionList.class);
                // These are passed as strings. If loadReferralCounts has not finished or never
                // ran, the first two are "0", and payment_count may still be "".
                intent.putExtra("active_referralcount", activeReferralCount);
                intent.putExtra("referral_usedcount", referralCodeUsedCount);
                intent.putExtra("payment_count", paymentsCount);
                startActivity(intent);
            }
        });
        carwashyReferEarnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getResources().getString(R.string.carwashy_referralmsg);

                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The shared text is the resource message, then the user id joined directly to a
                // fixed prefix on its own line, then a download line and an address.
                i.putExtra(Intent.EXTRA_TEXT, msg + "\nGoAuto"
                        + userId
                        + "\n Download the app now \n"
                        + "https://download.example/app");
                i.setType("text/plain");
                startActivity(i);
            }
        });
        referralCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "0" shows the toast. Any other value, including the
                // initial "" before the counts reply arrives, opens the details dialog.
                if (referralCount.equalsIgnoreCase("0")) {
                    Toast.makeText(getActivity(), "No referrals available", Toast.LENGTH_LONG).show();
                } else {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    final Dialog referralDialog = new Dialog(getActivity());
                    referralDialog.setContentView(R.layout.referral_layout);
                    // The dialog is not cancellable, so back presses and outside taps leave it
                    // open; only the close button wired at the end of this branch dismisses it.
                    referralDialog.setCancelable(false);
                    referralDialog.getWindow().setGravity(Gravity.BOTTOM);
                    // Places the dialog at the bottom at 90% of the screen width. For example, a
                    // screen 1080 pixels wide gives (int) 972.0 = 972.
                    referralDialog.getWindow().setLayout((int) (width * .9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    referralDialog.show();

                    // These views are looked up in the dialog's content, not the fragment layout,
                    // and are reassigned to the fields each time the dialog opens.
                    totalReferralsText = referralDialog.findViewById(R.id.referraldetails_totalrefersTV);
                    activeReferralsText = referralDialog.findViewById(R.id.referraldetails_activereferalsTV);
                    codeUsedText = referralDialog.findViewById(R.id.referraldetails_referralcodeusedTV);
                    closeButton = referralDialog.findViewById(R.id.referraldetails_closeBT);

                    // Uses the same rule as the row label set in SubscriptionCallback: "0" reads
                    // Inactive, and any other value, "" included, reads Active.
                    if (paymentsCount.equals("0")) {
                        totalReferralsText.setText("Inactive");
                    } else {
                        totalReferralsText.setText("Active");
                    }
                    // These values come from loadReferralCounts, or stay "0" when it has not
                    // filled them.
                    activeReferralsText.setText(activeReferralCount);
                    codeUsedText.setText(referralCodeUsedCount);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            referralDialog.dismiss();
                        }
                    });
                }

            }
        });
        aboutUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Aboutus.class);
                startActivity(intent);
            }
        });
        offersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Offer_Details.class);
                startActivity(intent);
            }
        });
        supportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportNumber = getResources().getString(R.string.support_number);
                // Check if Android is Lollipop MR1 or newer
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Check if permission for call is not granted
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request permission for calling
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 9);
                    } else {
                        // Permission already granted
                        callSupport(supportNumber);
                    }
                } else {
                    // Older version
                    // Make regular call
                    callSupport(supportNumber);
                }


            }
        });
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder is set up again on every tap. Its Yes action clears the stored login
                // and restarts at the login screen.
                logoutDialogBuilder
                        .setMessage("Do you want to logout ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clearing to "" matches what getPreference returns for unset
                                // keys, so any later read of these keys gives the same value as a
                                // key that was never set.
                                AppUtils.setPreference(getActivity(), "User_Id", "");
                                AppUtils.setPreference(getActivity(), "User_Name", "");
                                AppUtils.setPreference(getActivity(), "Phone", "");
                                AppUtils.setPreference(getActivity(), "Email_Id", "");
                                AppUtils.setPreference(getActivity(), "Profile_Pic", "");
                                AppUtils.setPreference(getActivity(), "Pref_LoginStatus", "");

                                Intent i = new Intent(getActivity(), Login_Screen.class);
                                startActivity(i);
                                // finishAffinity finishes this activity and those beneath it in
                                // the task, so pressing back from the login screen cannot return
                                // to the account screen.
                                getActivity().finishAffinity();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = logoutDialogBuilder.create();
                alertDialog.setTitle("Logout");
                alertDialog.show();
            }
        });

        return view;
    }

    /**
     * Shows a confirmation dialog only when the call permission is held; otherwise it shows a
     * toast. On Yes it dials "tel:+" followed by the number, so for example "15550100" dials
     * +15550100.
     */
    public final void callSupport(String supportNumber) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)  // Check for support call permission
                == PackageManager.PERMISSION_GRANTED) {
            callDialogBuilder
                    .setMessage("Do you want to call at ServiceHub Support ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent call_intent = new Intent(Intent.ACTION_CALL);
                            call_intent.setData(Uri.parse("tel:+" + supportNumber));
                            // On API 23 and later the permission is checked again when Yes is
                            // tapped, since it can be revoked while the dialog is open; if it has
                            // been, the call is skipped silently.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                            }
                            startActivity(call_intent);

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = callDialogBuilder.create();
            alertDialog.setTitle("Call");
            alertDialog.show();   // Show Alert Dialog
        } else {
            Toast.makeText(getActivity(), "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Code 9 matches the code passed with the CALL_PHONE request in the support handler. A granted
     * first result continues to callSupport with the number stored at that time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, do the phone call
                    callSupport(supportNumber);
                } else {

                    // Permission denied
                    return;
                }
                break;
            }
        }
    }

    /**
     * Builds a long Dynamic Link from a fixed link, a domain prefix and Android parameters, and
     * logs it. It then shares a separate shortened link that shareReferralLink builds from the
     * start of the lower-cased user name and the user id.
     */
    public void createReferralLink() {
        Log.e("main", "create link ");
        Uri refer_uri = Uri.parse("https://service.example");
        String domainUriPrefix = "links.example";

        DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        dynamicLinkBuilder.setLink(refer_uri);
        dynamicLinkBuilder.setDomainUriPrefix(domainUriPrefix);
        // Stops with IllegalStateException before any android parameters are added when no app
        // instance is returned.
        // Android parameters carrying the app package name
        dynamicLinkBuilder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build());

        DynamicLink longLink = dynamicLinkBuilder.buildDynamicLink();
        longLink.getUri();
        Log.e("main", "  Long refer " + longLink.getUri());
        // toLowerCase() uses the device's default locale.
        String lowerName = userName.toLowerCase();
        // Takes at most five characters, so "Robert" gives "rober", "Amy" gives "amy", and an
        // empty name gives "" without an exception.
        shareReferralLink(lowerName.substring(0, Math.min(5, lowerName.length())), userId);
    }

    /**
     * Builds a long link by hand from query parameters. The link parameter holds the referral
     * address with user_name set to the name prefix, a hyphen and the user id (for example,
     * "rober" and "42" give user_name=rober-42). apn carries the package name, st the preview
     * title and si the preview image. It then asks the service to shorten the link.
     */
    public void shareReferralLink(String username, String userId) {
        String appPackageName = getActivity().getPackageName();
        String subject = "Get Two Wheeler repair and maintenance service at your location.No need to wait at workshop|" +
                "NO Hassel for Pickup and Drop.Install app now and get heavy discount on your service.";
        String image = "https://service.example/app_icon.png";
        String refer_uri = "https://service.example?user_name=" + username + "-" + userId;
        String domainUriPrefix = "https://links.example";

        String link_to_share = "https://links.example/?" +
                "link=" + refer_uri +
                "&apn=" + appPackageName +
                "&st=" + subject +
                "&si=" + image;

        Log.e("mainactivity", "sharelink - " + link_to_share);

        DynamicLink.Builder dynamicLinkBuilder =
                FirebaseDynamicLinks.getInstance().createDynamicLink();
        // setLongLink supplies the whole link as one URI, so the parameters above travel inside it
        // rather than through builder setters.
        dynamicLinkBuilder.setLongLink(Uri.parse(link_to_share));
        dynamicLinkBuilder.setDomainUriPrefix(domainUriPrefix);

        // Shortening runs asynchronously and finishes in the listener below.
        Task<ShortDynamicLink> shortLinkTask = dynamicLinkBuilder.buildShortDynamicLink();

        // Binding the listener to the activity removes it when that activity stops, so a result
        // that arrives after that is not delivered here.
        shortLinkTask.addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                // On success only the short link is shared, as plain text. A failure is only
                // logged, so the user sees no message.
                if (task.isSuccessful()) {
                    // Short link created
                    Uri shortLink = task.getResult().getShortLink();
                    Uri flowchartLink = task.getResult().getPreviewLink();

                    Log.e("main ", "short link " + shortLink.toString());

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            shortLink.toString());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);

                } else {
                    // Error
                    Log.e("main", " error " + task.getException());

                }
            }
        });
    }

    /**
     * SubscriptionCallback calls this when the referral count is not "0". It posts the user id and
     * stores the first list entry's active and code-used counts as strings, which the referral
     * dialog and the subscription screen extras read.
     */
    public final void loadReferralCounts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);

        getActivity();
        ApiService mApiService = RetrofitClient.getClient().create(ApiService.class);
        Call<ReferralResponse> referralCall = mApiService.getReferralData(params);
        progressBar.setVisibility(View.VISIBLE);
        referralCall.enqueue(new Callback<ReferralResponse>() {
            @Override
            public void onResponse(Call<ReferralResponse> call, Response<ReferralResponse> response) {
                // A reply that arrives after detachment is ignored, because getActivity and
                // getResources below need an attached fragment.
                if (!isAdded()) return; // the user has left the account screen
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // status is an Integer read from JSON and compared with equals against a boxed
                    // 200. Any other status shows the server's message.
                    if (response.body().status.equals(200)) {
                        // Only index 0 of the response list is read, and String.valueOf turns a
                        // null count into "null".
                        activeReferralCount = String.valueOf(response.body().response.get(0).activeReferral);
                        referralCodeUsedCount = String.valueOf(response.body().response.get(0).referralCodeUsed);

                    } else {
                        Toast.makeText(getActivity(), response.body().message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_msg), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ReferralResponse> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.err_msg), Toast.LENGTH_LONG).show();
            }
        });

    }


}
