/*
 * Collects a new user's name, phone, email, city and password, confirms the phone with a one-time
 * code, then registers the account and can upload a profile picture. Pressing sign-up validates
 * the fields, fires SendOtpTask and shows a code dialog that cannot be cancelled. Its verify
 * button stores the entered code and runs VerifyOtpTask, and a success reply from that task starts
 * SignupTask. The background tasks read the form values from the activity's public fields, so
 * those fields must be filled before any task is executed. The photo flow picks camera or gallery,
 * possibly after a permission request, and onActivityResult stores the chosen image's file path in
 * picPath for the upload after registration.
 */
package com.belrilor.goautoose.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import app.support.ApiClient;

import com.belrilor.goautoose.R;
import com.belrilor.goautoose.helper.OtpEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.gotev.uploadservice.MultipartUploadRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends AppCompatActivity {
    public EditText firstNameInput, lastNameInput, emailInput, phoneInput, cityInput, passwordInput;
    public Button signupButton;
    public TextView termsView, privacyView, alreadySignupView;
    public ImageView profilePicView;
    public Button imageUploadButton;
    public ImageView imageUploadView;
    public Uri picUri;
    /**
     * Local file path of the chosen picture. It stays null until onActivityResult sets it, and
     * SignupTask queues the upload only when it is non-null.
     */
    public String picPath;

    ArrayList<String> list = new ArrayList<>();
    ArrayList<String> pathList = new ArrayList<>();

    /**
     * Snapshot of the form taken when sign-up is pressed. SignupTask, SendOtpTask and
     * VerifyOtpTask read these fields from their worker threads instead of receiving parameters.
     * Only city starts as an empty string.
     */
    public String phone,email,firstName,lastName,city = "",password,registrationDate;


    /**
     * Request codes for startActivityForResult. onActivityResult compares against them to tell a
     * camera capture (0) from a gallery pick (1).
     */
    public int requestCamera = 0, requestGallery = 1;

    public OtpEditText otpField;
    public Button verifyButton;
    /**
     * Code typed into the verification dialog. It is set just before VerifyOtpTask runs.
     */
    public String otp;

    /**
     * Remembers which picker entry was chosen, so that onRequestPermissionsResult can continue
     * with that action once permission is granted. It holds the same literal text as the dialog
     * options, and the string comparisons depend on that match.
     */
    public String pendingOption;

    public Signup() {
    }

    /**
     * True during the two-second window after a first back press. A second press inside that
     * window leaves the screen.
     */
    public boolean backPressedOnce = false;

    /**
     * The first press only shows a toast and arms the flag, and a Handler posted on the main
     * thread clears it after 2000 ms. For example, presses at 0 s and 1.5 s exit, while presses at
     * 0 s and 2.5 s just show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if(backPressedOnce) {
            super.onBackPressed();
            return;
        }

        // this will be toast once if user press back again it will come out
        this.backPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.exit_again), Toast.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view below comes from activity_signup. findViewById returns null for an id that is
        // not in that layout, so the layout and these ids must change together.
        setContentView(R.layout.activity_signup);
        profilePicView=(ImageView)findViewById(R.id.profile_imageIV);
        firstNameInput=(EditText)findViewById(R.id.firstnameET);
        lastNameInput=(EditText)findViewById(R.id.lastnameET);
        emailInput=(EditText)findViewById(R.id.emailET);
        phoneInput=(EditText)findViewById(R.id.phoneET);
        cityInput=(EditText)findViewById(R.id.cityET);
        passwordInput=(EditText)findViewById(R.id.passwordET);
        alreadySignupView=(TextView)findViewById(R.id.alreadysignupTV);
        termsView=(TextView)findViewById(R.id.splash_tcTV);
        privacyView=(TextView)findViewById(R.id.splash_privacypolicyTV);
        signupButton=(Button)findViewById(R.id.signupBT);

        // Both legal links open Web_Pages, passing the page address and the toolbar title as
        // extras.
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Signup.this, Web_Pages.class);
                in.putExtra("url", "https://www.car-care.example/Terms.html");
                in.putExtra("toolbar_string", " Term & Conditions");
                startActivity(in);
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Signup.this, Web_Pages.class);
                in.putExtra("url", "https://www.car-care.example/Privacy.html");
                in.putExtra("toolbar_string", " Privacy Policies");
                startActivity(in);
            }
        });

        // Starts the login screen without finishing this one, so pressing back returns here.
        alreadySignupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Signup.this, Login_Screen.class);
                startActivity(in);
            }
        });

        profilePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener matches the chosen option by its text rather than by its index, so
                // these labels and the comparisons below must stay identical.
                final CharSequence[] options = { "Take Photo", "Choose from Library","Cancel" };
                AlertDialog.Builder builder = new AlertDialog.Builder(Signup.this);
                builder.setTitle("Add Photo!");
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (options[i].equals("Take Photo")) {
                            pendingOption = "Take Photo";
                            // The camera needs a runtime permission. When it is missing, all three
                            // permissions are requested with code 123 and the return skips the
                            // upload dialog, which onRequestPermissionsResult opens after a grant.
                            if (ContextCompat.checkSelfPermission(Signup.this,
                                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                String [] PERMISSIONS = {
                                        android.Manifest.permission.CAMERA,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

                                ActivityCompat.requestPermissions(Signup.this, PERMISSIONS, 123);
                                return;

                            } else {
                                openCamera();
                            }
                        }

                        else if (options[i].equals("Choose from Library")) {
                            pendingOption = "Choose from Library";

                            // The gallery asks only for READ_EXTERNAL_STORAGE, under the same
                            // request code 123.
                            if (ContextCompat.checkSelfPermission(Signup.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                String [] PERMISSIONS = {
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE };

                                ActivityCompat.requestPermissions(Signup.this, PERMISSIONS, 123);
                                return;

                            } else {
                                openGallery();
                            }
                        }
                        else {
                            // Cancel, or any unmatched text, closes the dialog and returns before
                            // the upload dialog is opened.
                            if (options[i].equals("Cancel")) {
                                dialogInterface.dismiss();
                            }
                            return;
                        }

                        // Reached only after the camera or gallery was launched directly. The
                        // upload dialog it opens sets imageUploadView, which onActivityResult
                        // later fills with the picked image.
                        reopenImagePicker(Signup.this);

                    }
                };

                builder.setItems(options, listener);
                builder.show();

            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the keyboard is best-effort. Any failure is swallowed so that validation
                // still runs.
                try {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {
                }
                firstName = firstNameInput.getText().toString().trim();
                lastName = lastNameInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();
                phone=phoneInput.getText().toString().trim();
                city = cityInput.getText().toString().trim();
                password=passwordInput.getText().toString().trim();
                Date c = Calendar.getInstance().getTime();
                // The registration date is today's date formatted as month/day/four-digit year
                // with English locale digits, taken at the moment sign-up is pressed.
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                registrationDate = df.format(c);
                // The checks run in order and only the first failure is reported. The phone must
                // be at least 10 characters after trimming, so a 9-digit entry is rejected. Email
                // and city may stay empty.
                if (firstName.equals("")) {
                    Toast.makeText(Signup.this,"First name is necessary", Toast.LENGTH_SHORT).show();
                } else if (lastName.equals("")) {
                    Toast.makeText(Signup.this,"Last name is necessary", Toast.LENGTH_SHORT).show();
                } else if (phone.equals("") || phone.length() < 10) {
                    Toast.makeText(Signup.this,"Provide a valid phone number", Toast.LENGTH_SHORT).show();
                } else {
                    if (email.equals(""))
                        email = "";

                    // The code request is fired without waiting for or reading its reply, and the
                    // dialog below appears at once.
                    new SendOtpTask().execute();


                    // The dialog width is 90% of the screen width, so 1080 px gives 972 px.
                    // Because it is not cancelable, the user can leave it only through the verify
                    // button.
                    double screenWidth = getResources().getDisplayMetrics().widthPixels;

                    final Dialog verifyDialog = new Dialog(Signup.this);
                    verifyDialog.setContentView(R.layout.signup_otpverify);
                    verifyDialog.setCancelable(false);
                    verifyDialog.getWindow().setLayout((int) (screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    verifyDialog.show();

                    otpField = (OtpEditText) verifyDialog.findViewById(R.id.signupverify_otpOET);
                    verifyButton = (Button) verifyDialog.findViewById(R.id.signupverify_verifyBT);

                    verifyButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The dialog closes before verification runs. After a wrong code, the
                            // user must press sign-up again, which requests a new code and shows a
                            // fresh dialog.
                            otp = otpField.getText().toString().trim();

                            verifyDialog.dismiss();

                            new VerifyOtpTask().execute();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the registration form and handles the reply on the main thread. It uses the raw
     * AsyncTask type, so the result arrives as Object and is cast to String.
     */
    public class SignupTask extends AsyncTask {
        public ApiClient apiClient = new ApiClient();
        public ProgressDialog nDialog;

        /**
         * The progress dialog is cancelable, but cancelling it only hides the dialog and the
         * request keeps running.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            nDialog = new ProgressDialog(Signup.this);
            nDialog.setTitle("Signing please wait.....");
            nDialog.setCancelable(true);
            nDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Keys are the server's form field names. Values come from the activity fields
            // captured when sign-up was pressed.
            HashMap<String, String> data = new HashMap<>();
            data.put("first_name", firstName);
            data.put("last_name", lastName);
            data.put("email_id", email);
            data.put("phone", phone);
            data.put("city", city);
            data.put("registration_date", registrationDate);
            data.put("password", password);

            return apiClient.sendRequest(ApiClient.BASE_URL + "/user_signup", data);
        }

        @Override
        public void onPostExecute(Object o) {
            // A null or non-JSON result makes the JSONObject constructor throw JSONException,
            // which ends in the generic error toast.
            String result = (String) o;
            super.onPostExecute(result);

            nDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                // Expects an array under user_registration. Each entry's user_data text is both
                // the success test and the toast message.
                JSONArray jsonArray = jsonObject.getJSONArray("user_registration");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    String userdata = json.getString("user_data");

                    // Only the exact text "Register Successfully" counts as success. The picture
                    // upload is queued first, then the login screen replaces this one.
                    if (userdata.equals("Register Successfully")) {
                        Toast.makeText(Signup.this,userdata, Toast.LENGTH_SHORT).show();

                        if(picPath != null){
                            uploadProfilePic();
                        }

                        Intent in = new Intent(Signup.this, Login_Screen.class);
                        startActivity(in);
                        finish();


                    } else {
                        Toast.makeText(Signup.this,userdata, Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Signup.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Requests a one-time code for the phone, with the fixed text 91 prepended. There is no
     * onPostExecute, so the reply is discarded.
     */
    public class SendOtpTask extends AsyncTask {
        public ApiClient apiClient = new ApiClient();

        @Override
        public Object doInBackground(Object[] objects) {

            HashMap<String, String> data = new HashMap<>();
            data.put("phone",  "91" + phone);

            return apiClient.sendRequest(ApiClient.BASE_URL + "/change_passwordotp", data);
        }
    }

    /**
     * Sends the same prefixed phone together with the entered code. When the send_otp array
     * reports an otp_status of success, it starts SignupTask, so registration never runs without
     * that reply.
     */
    public class VerifyOtpTask extends AsyncTask {
        public ApiClient apiClient = new ApiClient();

        @Override
        public Object doInBackground(Object[] objects) {

            HashMap<String, String> data = new HashMap<>();
            data.put("phone",  "91" + phone);
            data.put("otp",  otp);

            return apiClient.sendRequest(ApiClient.BASE_URL + "/changepassword_verifyotp", data);
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            super.onPostExecute(result);


            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("send_otp");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    String otpstatus = json.getString("otp_status");

                    if (otpstatus.equals("success")) {
                        new SignupTask().execute();

                    } else {
                        // Any status other than success only shows a toast. The code dialog is
                        // already gone, so nothing else happens until sign-up is pressed again.
                        Toast.makeText(Signup.this,"OTP doesn't match", Toast.LENGTH_LONG).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Signup.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Keeps picUri across activity recreation under the key pic_uri, which onRestoreInstanceState
     * reads back.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pic_uri", picUri);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("pic_uri");
    }


    /**
     * Hands the file at picPath to the upload service as the profile_pic part, with the phone as a
     * form field. startUpload returns an id immediately while the service carries out the
     * transfer. Any exception thrown while the request is built or started is shown as a toast.
     */
    public final void uploadProfilePic() {
        try {
            // Queue a multipart upload of the picture with the phone number as form field
            String uploadId = new MultipartUploadRequest(this, ApiClient.BASE_URL + "/user_profilepic")
                    .addFileToUpload(picPath, "profile_pic")
                    .addParameter("phone", phone)
                    .startUpload();

        } catch (Exception exception) {

            Toast.makeText(Signup.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and requestCode tells which picker returned.
        if(resultCode == RESULT_OK){
            if(requestCode == requestGallery) {
                // Gallery branch: loads the bitmap from the returned content Uri, resolves that
                // Uri to a file path for the later upload, and reads the EXIF orientation from
                // that file.
                Bitmap bm = null;
                if (data != null) {
                    try {
                        bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(Signup.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                picPath = AppUtils.getPath(Signup.this,data.getData());
                int orientation = 0;
                try {
                    ExifInterface ei = new ExifInterface(picPath);
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.d("EXIF", "Exif: " + orientation);

                    // The matrix turns the bitmap upright, so an EXIF value of ROTATE_90 turns a
                    // 400x300 image into 300x400. Any other orientation leaves the matrix as
                    // identity.
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                        Log.d("EXIF", "Exif: " + orientation);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                        Log.d("EXIF", "Exif: " + orientation);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                        Log.d("EXIF", "Exif: " + orientation);
                    }
                    // Both previews show the rotated copy, while the upload sends the unrotated
                    // file at picPath.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                    imageUploadView.setImageBitmap(rotatedBitmap);
                    profilePicView.setImageBitmap(rotatedBitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }else if (requestCode == requestCamera) {
                // Camera branch: the capture intent carries no output Uri, so the result holds
                // only a small bitmap under the data extra.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The bitmap is re-encoded as JPEG at quality 90 and written to a new file in the
                // external storage root, named by the current time in milliseconds plus .jpg.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

                FileOutputStream fo;
                try {
                    destination.createNewFile();
                    fo = new FileOutputStream(destination);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(Signup.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(Signup.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                    return;
                }
                // picPath is set only after the write succeeds. On either failure the method
                // returns and keeps the previous path.
                picPath = destination.getPath();

                imageUploadView.setImageBitmap(bitmap);
                profilePicView.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Continues only for code 123 when the first requested permission is granted: CAMERA for the
     * photo option, READ_EXTERNAL_STORAGE for the gallery. A denial does nothing.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingOption.equals("Take Photo")) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, requestCamera);
            } else if (pendingOption.equals("Choose from Library")) {
                openGallery();
            } else {
                return;
            }
            // Opens the upload dialog here because the click path returned early while the
            // permission was pending.
            showImagePicker();
        }
    }

    /**
     * Static entry point used by the dialog listener to open the upload dialog on the given
     * activity.
     */
    public static void reopenImagePicker(final Signup signup) {
        signup.showImagePicker();
    }

    /**
     * Shows the image_upload dialog and keeps its preview view in imageUploadView for
     * onActivityResult. Each call replaces that reference, and the button only closes the dialog.
     */
    public final void showImagePicker() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.image_upload);
        dialog.setCancelable(true);
        dialog.show();

        imageUploadView = (ImageView) dialog.findViewById(R.id.image_uploadIV);
        imageUploadButton = (Button) dialog.findViewById(R.id.image_uploadBT);
        imageUploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Launches the system camera, and its small result bitmap comes back under requestCamera.
     */
    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent,requestCamera);

    }

    /**
     * Lets the user pick any image type through a chooser, and the result comes back under
     * requestGallery.
     */
    public final void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), requestGallery);
    }
}
