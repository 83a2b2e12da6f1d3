/*
 * Shows and edits the signed-in user's profile. onCreate fills the name fields, email field and
 * circular avatar from stored preferences. The update button validates the fields and posts them
 * through UpdateProfileTask. The avatar button lets the user take a photo or pick one from the
 * gallery: it launches the camera or chooser and straight away builds the upload dialog, so
 * uploadImage exists when onActivityResult stores imagePath and previews the bitmap. The dialog's
 * button sends imagePath as a multipart file, saves the returned picture path and moves to
 * Dashboard, while pendingAction carries the chosen source across a permission request.
 */
package com.belrilor.goautoose.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.support.ApiClient;
import app.support.CircleTransformation;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.belrilor.goautoose.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Profile extends AppCompatActivity {

    /**
     * The two request codes must differ, because onActivityResult uses them to tell a gallery
     * result from a camera result.
     */
    public int cameraRequestCode = 0;
    public int galleryRequestCode = 1;
    public Uri picUri;
    /**
     * Holds the label of the chosen source between the dialog click and
     * onRequestPermissionsResult, which launches the matching picker once permission is granted.
     */
    public String pendingAction;
    public ImageView profileImage,uploadImage;
    public ImageButton profileImageButton;
    public EditText firstNameEdit,lastNameEdit,emailEdit;
    public Button updateButton,uploadButton;

    /**
     * imagePath is set only in onActivityResult; it stays null until a picture has been chosen,
     * which the upload button checks before uploading.
     */
    public String firstName,lastName,email,phone,userId,userName,emailId,profilePic,uploadedPicUrl,imagePath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__profile);

        profileImage = (ImageView)findViewById(R.id.profile_imageIV);
        profileImageButton = (ImageButton)findViewById(R.id.profile_imageIB);
        firstNameEdit = (EditText)findViewById(R.id.profile_firstnameET);
        lastNameEdit = (EditText)findViewById(R.id.profile_lastnameET);
        emailEdit = (EditText)findViewById(R.id.profile_emailET);
        updateButton = (Button) findViewById(R.id.profile_updateBT);

        // An empty User_Id is treated as "not logged in", both here in onCreate and in the update
        // button's validation.
        phone = AppUtils.getPreference(My_Profile.this, "Phone");
        userId = AppUtils.getPreference(My_Profile.this, "User_Id");
        userName = AppUtils.getPreference(My_Profile.this, "User_Name");
        emailId = AppUtils.getPreference(My_Profile.this, "Email_Id");
        profilePic = AppUtils.getPreference(My_Profile.this, "Profile_Pic");

        if (!userId.equals("")) {

            RequestCreator request;

            // With no stored picture a local drawable is shown; otherwise the stored path is
            // appended to BASE_URL, so a stored "/pics/a.jpg" loads BASE_URL + "/pics/a.jpg", with
            // a circular placeholder while it downloads.
            if (profilePic.equals("")){

                request = Picasso.with(My_Profile.this)
                        .load(R.drawable.image_back);
                request.fit();
                request.transform(new CircleTransformation());

            }else {

                String image_url = ApiClient.BASE_URL+profilePic;

                request = Picasso.with(My_Profile.this)
                        .load(image_url);
                request.fit();
                request.transform(new CircleTransformation());
                request.placeholder(R.drawable.image_back_circular);

            }

            request.into(profileImage, null);

            // The stored name is split on single spaces: "Ann Lee" fills "Ann" and "Lee", "Ann
            // Marie Lee" fills "Ann" and "Marie", and a name with no space leaves the last name
            // empty.
            String[] username = userName.split(" ");

            firstNameEdit.setText(username[0]);
            lastNameEdit.setText(username.length > 1 ? username[1] : "");
            emailEdit.setText(emailId);

        }else {

            RequestCreator request = Picasso.with(My_Profile.this)
                    .load(R.drawable.image_back);
            request.fit();
            request.transform(new CircleTransformation());
            request.into(profileImage, null);
        }


        profileImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener picks its branch by comparing these labels as strings, so a label
                // changed here must be changed in those comparisons too.
                final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel" };
                AlertDialog.Builder builder = new AlertDialog.Builder(My_Profile.this);
                builder.setTitle("Add Photo!");


                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {


                        if (options[item].equals("Take Photo")) {

                            pendingAction = "Take Photo";
                            // The camera path asks for CAMERA and WRITE_EXTERNAL_STORAGE under
                            // code 123, since onActivityResult writes the captured image to
                            // external storage; returning here skips the dialog, which
                            // onRequestPermissionsResult builds after the grant.
                            if (ContextCompat.checkSelfPermission(My_Profile.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                String[] permissions = new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                ActivityCompat.requestPermissions(My_Profile.this, permissions, 123);
                                return;
                            } else {
                                launchCamera();
                            }


                        } else if (options[item].equals("Choose from Library")) {

                            pendingAction = "Choose from Library";
                            if (ContextCompat.checkSelfPermission(My_Profile.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                                ActivityCompat.requestPermissions(My_Profile.this, permissions, 123);
                                return;
                            } else {
                                launchGalleryPicker();
                            }
                        } else {
                            if (options[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                            return;
                        }

                        // Reached only after a picker was launched directly. The dialog is built
                        // now, before the picker's result arrives, so onActivityResult finds
                        // uploadImage already bound.
                        showUploadDialog(My_Profile.this);

                    }
                };
                builder.setItems(options, listener);
                builder.show();


            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure while hiding the keyboard is swallowed so that validation still runs.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }catch (Exception e){

                }

                firstName = firstNameEdit.getText().toString();
                lastName = lastNameEdit.getText().toString();
                email = emailEdit.getText().toString();

                // Checks run in order and only the first failing one is reported; phone comes from
                // preferences rather than from a field, so it cannot be corrected on this screen.
                if (userId.equals("")){
                    Toast.makeText(My_Profile.this,"Please first login",Toast.LENGTH_SHORT).show();
                }else if (firstName.equals("")){
                    Toast.makeText(My_Profile.this,"First name is necessary",Toast.LENGTH_SHORT).show();
                }else if (lastName.equals("")){
                    Toast.makeText(My_Profile.this,"Last name is necessary",Toast.LENGTH_SHORT).show();
                }else if (phone.equals("")){
                    Toast.makeText(My_Profile.this,"Phone number is necessary",Toast.LENGTH_SHORT).show();
                }else if (email.equals("")){
                    Toast.makeText(My_Profile.this,"Email address is necessary",Toast.LENGTH_SHORT).show();
                }else {

                    // The task reads firstName, lastName, email and phone from the activity fields
                    // assigned just above, not from its execute arguments.
                    new UpdateProfileTask().execute(new String[0]);
                }
            }
        });
    }

    /**
     * Requests any image through ACTION_GET_CONTENT wrapped in a chooser; the result comes back
     * under galleryRequestCode.
     */
    public final void launchGalleryPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving imagePath and the previews unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == galleryRequestCode) {
                Bitmap bitmap=null;
                if (data != null) {
                    try {
                        // Decodes the full picture from the returned content URI; an IOException
                        // shows a toast and stops before imagePath is changed.
                        bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(My_Profile.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // AppUtils.getPath turns the content URI into a file path, which is used both to
                // read EXIF data and later as the file to upload.
                imagePath = AppUtils.getPath(My_Profile.this, data.getData());

                Bitmap rotatedBitmap = null;

                try {
                    // Maps the EXIF orientation to a rotation, so a 4000x3000 photo tagged
                    // ROTATE_90 becomes a 3000x4000 bitmap; any other tag, normal included, leaves
                    // the identity matrix and just copies the bitmap.
                    ExifInterface exif = new ExifInterface(imagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.d("EXIF", "Exif: " + orientation);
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
                    // The final true turns on filtering so the rotated image is smoothed rather
                    // than sampled pixel by pixel.
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true); // rotating bitmap
                }
                catch (IOException e) {
                    e.printStackTrace();
                    return;
                }


                // Both the dialog preview and the avatar show the rotated bitmap, but the upload
                // sends the file at imagePath, not this bitmap.
                uploadImage.setImageBitmap(rotatedBitmap);
                profileImage.setImageBitmap(rotatedBitmap);
            }

            else if (requestCode == cameraRequestCode){

                // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns only a small thumbnail in the
                // "data" extra, so that thumbnail is what gets saved and uploaded.
                Bitmap photo = (Bitmap) data.getExtras().get("data");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The thumbnail is compressed to JPEG at quality 90, then written to a file named
                // by the current time in milliseconds so each capture gets a new file.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                File f = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                try {
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(My_Profile.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(My_Profile.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                    return;
                }

                // This path, not the bitmap, is what the upload button sends.
                imagePath = f.getPath();

                uploadImage.setImageBitmap(photo);
                profileImage.setImageBitmap(photo);

            }
        }
    }

    /**
     * Launches the camera directly; the result arrives under cameraRequestCode.
     */
    public final void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, cameraRequestCode);
    }

    /**
     * Runs the profile update request off the main thread in doInBackground, then parses the reply
     * on the main thread in onPostExecute; the execute arguments are not used.
     */
    public class UpdateProfileTask extends AsyncTask{
        public ApiClient httpClient = new ApiClient();
        public ProgressDialog progressDialog;

        @Override
        public Object doInBackground(Object[] objects) {
            String[] strings = (String[]) objects;

            HashMap<String, String> postParam = new HashMap<>();
            postParam.put("first_name",firstName);
            postParam.put("last_name",lastName);
            postParam.put("phone",phone);
            postParam.put("email_id",email);

            // Posts the four fields to "/updateprofile" and hands the raw response string on to
            // onPostExecute.
            String response = httpClient.sendRequest(ApiClient.BASE_URL + "/updateprofile", postParam);


            return response;
        }

        @Override
        public void onPostExecute(Object o) {
            // Expects a JSON object with a "profile_data" array. An element with "data" is shown
            // as a toast message; any other element supplies the new name, email and picture path.
            String response = (String) o;
            super.onPostExecute(response);
            // The progress dialog is dismissed before parsing, so it closes even when the reply is
            // not valid JSON.
            progressDialog.dismiss();
            try {

                JSONObject object = new JSONObject(response);
                JSONArray array = object.getJSONArray("profile_data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject1 = array.getJSONObject(i);
                    if (jsonObject1.has("data")){
                        Toast.makeText(My_Profile.this,jsonObject1.getString("data"),Toast.LENGTH_SHORT).show();
                    }else {

                        // Saved as first and last name joined by one space, the form onCreate
                        // splits back into the two fields.
                        String user_name = jsonObject1.getString("first_name")+" "+jsonObject1.getString("last_name");
                        String email_id = jsonObject1.getString("email_id");
                        String profile_pic = jsonObject1.getString("profile_pic");
                        AppUtils.setPreference(My_Profile.this, "User_Name", user_name);
                        AppUtils.setPreference(My_Profile.this, "Email_Id", email_id);
                        AppUtils.setPreference(My_Profile.this, "Profile_Pic", profile_pic);

                        // Restarts the activity with its own intent and finishes this instance, so
                        // a fresh onCreate re-reads the updated preferences.
                        Intent intent = getIntent();
                        startActivity(intent);
                        finish();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(My_Profile.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(My_Profile.this);
            progressDialog.setTitle("Updating please wait.....");
            // Cancelling the dialog only hides it; the task keeps running and onPostExecute still
            // calls dismiss.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked, which for the camera request is the CAMERA permission.
        if(requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

            if (pendingAction.equals("Take Photo")) {

                // Does the same as launchCamera.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, cameraRequestCode);

            } else if (pendingAction.equals("Choose from Library")) {
                launchGalleryPicker();
            } else {
                return;
            }

            // Built after launching the picker, as in the direct path, so uploadImage is bound
            // before the result arrives.
            buildUploadDialog();

        }

    }



    /**
     * Static entry point used from the source-choice listener; it simply builds the dialog on the
     * given activity.
     */
    public static void showUploadDialog(My_Profile my_profile) {

        my_profile.buildUploadDialog();

    }

    /**
     * Each call creates a new dialog and rebinds uploadImage and uploadButton to it, so the most
     * recent dialog is the one that receives the preview.
     */
    public final void buildUploadDialog() {

        final Dialog uploadDailog = new Dialog(My_Profile.this);
        uploadDailog.setContentView(R.layout.image_upload);
        uploadDailog.setCancelable(true);
        uploadDailog.show();

        uploadImage = (ImageView) uploadDailog.findViewById(R.id.image_uploadIV);
        uploadButton = (Button) uploadDailog.findViewById(R.id.image_uploadBT);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No picture has been chosen yet, for example after a cancelled picker, so the
                // dialog just closes.
                if (imagePath == null) {
                    uploadDailog.dismiss();
                    return;
                }
                File file = new File(imagePath);

                final ProgressDialog progressDialog = new ProgressDialog(My_Profile.this);
                progressDialog.setTitle("Updating picture please wait.....");
                progressDialog.setCancelable(true);
                progressDialog.show();

                // Sends the chosen file as the multipart part "profile_pic" together with the
                // stored phone, and lets Ion drive the progress dialog.
                Ion
                        .with(My_Profile.this)
                        .load("GET",

                                ApiClient.BASE_URL + "/user_profilepic"
                        )
                        .progressDialog(progressDialog)
                        .setMultipartFile(

                                "profile_pic",

                                file
                        )
                        .setMultipartParameter("phone",

                                phone


                        )
                        .asString()
                        .withResponse()
                        .setCallback(new FutureCallback<Response<String>>() {
                            @Override
                            public void onCompleted(Exception e, Response<String> result) {
                                // Dismissed first, so the progress dialog closes whether the
                                // request failed or succeeded.
                                progressDialog.dismiss();
                                if (e != null) {
                                    Toast.makeText(My_Profile.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                try {
                                    // Expects a "user_profilepic" array. Each element's
                                    // profile_pic path is saved as the new Profile_Pic and the
                                    // user is sent to Dashboard; JSON errors are only logged, with
                                    // no toast.
                                    JSONObject jsonObject = new JSONObject(result.getResult());
                                    JSONArray jsonArray = jsonObject.getJSONArray("user_profilepic");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        Toast.makeText(My_Profile.this,"Profile picture uploaded",Toast.LENGTH_SHORT).show();

                                        uploadedPicUrl = jsonObject1.getString("profile_pic");

                                        AppUtils.setPreference(My_Profile.this, "Profile_Pic",  "");
                                        AppUtils.setPreference(My_Profile.this, "Profile_Pic",  uploadedPicUrl);

                                        Intent intent = new Intent(My_Profile.this, Dashboard.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });

                profilePic = AppUtils.getPreference(My_Profile.this, "Profile_Pic");
                // The upload dialog closes as soon as the request is queued, while the progress
                // dialog stays up until onCompleted.
                uploadDailog.dismiss();
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores picUri, which onSaveInstanceState stores under the same "pic_uri" key.
        picUri = savedInstanceState.getParcelable("pic_uri");
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("pic_uri", picUri);
    }
}
