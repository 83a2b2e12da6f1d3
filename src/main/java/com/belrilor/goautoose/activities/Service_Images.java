/*
 * Shows the service photos of one booking in a two-column staggered grid, with the job's start and
 * end times above it. onCreate reads the booking_id extra and starts LoadServiceImagesTask. That
 * task shows a progress dialog, sends the id to the service_images endpoint off the main thread,
 * then parses the reply on the main thread into the shared images list. Each ContactInfo reuses
 * its fields: email holds the job start time, phone the job end time and name the image path.
 * ServiceImageAdapter loads each photo with Picasso and, on every bind, writes the header times
 * from the first and last entries.
 */
package com.belrilor.goautoose.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util.AppUtils;
import app.model.ContactInfo;
import app.support.ApiClient;

import com.squareup.picasso.Picasso;
import com.belrilor.goautoose.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_Images extends AppCompatActivity {

    public RecyclerView imagesRecycler;
    /**
     * Only LoadServiceImagesTask fills this list, and it is handed by reference to the adapter, so
     * the adapter sees whatever the list holds.
     */
    public ArrayList<ContactInfo> images = new ArrayList();
    public ImageView serviceImage;
    public ServiceImageAdapter adapter;
    public String bookingId;
    public TextView startTimeText, endTimeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service__images);
        AppUtils.getPreference(this, "Vendor_Id");
        // Null when the launching intent carries no booking_id extra; the task puts this value,
        // even null, into its request parameters.
        bookingId = getIntent().getStringExtra("booking_id");
        imagesRecycler = (RecyclerView) findViewById(R.id.service_imagesRV);
        startTimeText = (TextView) findViewById(R.id.job_starttimeTV);
        endTimeText = (TextView) findViewById(R.id.job_endtimeTV);
        // No task arguments are passed; the background step reads bookingId from the activity
        // field, so the field must be set before this call.
        new LoadServiceImagesTask().execute(new String[0]);
    }

    /**
     * Raw AsyncTask: doInBackground returns Object and onPostExecute casts it back to String, so
     * the reply must be a String.
     */
    public class LoadServiceImagesTask extends AsyncTask {

        public ProgressDialog progressDialog;
        public ApiClient apiClient = new ApiClient();

        @Override
        public Object doInBackground(Object[] objects) {
            HashMap<String, String> params = new HashMap<>();
            params.put("booking_id", bookingId);
        // Runs off the main thread, with booking_id as the only parameter.
        return apiClient.sendRequest(ApiClient.BASE_URL + "/service_images",params);
        }

        @Override
        public void onPostExecute(Object json) {
            super.onPostExecute((String)json);
            // The dialog exists here because AsyncTask runs onPreExecute, which creates it, before
            // this method.
            progressDialog.dismiss();
            // Cleared first so a repeated load does not append to the old entries.
            images.clear();

            try {
                JSONObject jsonObject = new JSONObject((String)json);
                // A missing service_images key throws JSONException, which the catch below turns
                // into a toast with no grid set up.
                JSONArray jsonArray = jsonObject.getJSONArray("service_images");

                for(int i=0;i<jsonArray.length();i++){
                    jsonObject = jsonArray.getJSONObject(i);
                    // An entry that has an images key is a message, not a photo: its text is
                    // toasted and no row is added.
                    if(jsonObject.has("images")) {
                        Toast.makeText(Service_Images.this, jsonObject.getString("images"), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        ContactInfo contactInfo = new ContactInfo();
                        // getString throws JSONException on any missing key here. That ends the
                        // loop and skips the adapter setup below, though rows parsed so far stay
                        // in images.
                        String id = jsonObject.getString("image_id");
                        String bId = jsonObject.getString("booking_id");
                        String vId = jsonObject.getString("vendor_id");
                        String uId = jsonObject.getString("user_id");
                        contactInfo.email = jsonObject.getString("jobstart_time");
                        contactInfo.phone = jsonObject.getString("jobend_time");
                        contactInfo.name = jsonObject.getString("service_image");
                        images.add(contactInfo);
                    }
                }
                adapter = new ServiceImageAdapter(Service_Images.this, images);
                // Two columns that scroll vertically, where each row takes its own height.
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                imagesRecycler.setLayoutManager(staggeredGridLayoutManager);
                imagesRecycler.setItemAnimator(new DefaultItemAnimator());
                imagesRecycler.setAdapter(adapter);
                // Set after the adapter, telling RecyclerView that item changes do not change its
                // own size.
                imagesRecycler.setHasFixedSize(true);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Service_Images.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Service_Images.this);
            progressDialog.setTitle("Loading data please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    public class ServiceImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public ArrayList<ContactInfo> images;

        public ServiceImageAdapter(Context context,ArrayList<ContactInfo> images){
            this.images = images;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ContactInfo contactInfo = images.get(position);
            // The cast holds because onCreateViewHolder only makes ServiceImageViewHolder.
            ImageView serviceImage = ((ServiceImageViewHolder) holder).serviceImage;
             // Header times come from the whole list, not this row: the start of the first entry
             // and the end of the last. With entries starting 09:00:00 and 10:15:00 and the last
             // ending 11:30:00, every bind writes the same Start 09:00:00 AM and End 11:30:00 AM.
             String sTime = images.get(0).email;
             String eTime = images.get(images.size()-1).phone;

            // The input is on the 24-hour clock. For example, "22:21:11" is shown as "10:21:11 PM".
            SimpleDateFormat inputTime = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);
            SimpleDateFormat outputTime = new SimpleDateFormat("hh:mm:ss a",Locale.ENGLISH);

            Date sT = null;
            Date eT = null;
            // Both parses share one try, so if the start time fails to parse, the end time is
            // never parsed and is shown raw as well.
            try {
                 sT = inputTime.parse(sTime);
                 eT = inputTime.parse(eTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // A time that does not parse (none yet, or another form) is shown as it came
            if (sT != null)
                sTime = outputTime.format(sT);
            if (eT != null)
                eTime = outputTime.format(eT);

            startTimeText.setText("Start Time : "+sTime);
            endTimeText.setText("End Time : "+eTime);
            // The image path is appended to the server base. The target is this row's
            // serviceImage field.
            Picasso.with(Service_Images.this).load(ApiClient.BASE_URL +contactInfo.name).fit().into(serviceImage,null);
            // Kept out of the recycle pool, so scrolling creates new holders rather than rebinding
            // old ones.
            holder.setIsRecyclable(false);

        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_images,parent,false);
            return new ServiceImageViewHolder(view);
        }

        public class ServiceImageViewHolder extends RecyclerView.ViewHolder{

            public ImageView serviceImage;

            public ServiceImageViewHolder(@NonNull View itemView) {
                super(itemView);
                // Writes the field that onBindViewHolder loads into, the serviceImage of this
                // holder.
                serviceImage = (ImageView) itemView.findViewById(R.id.service_imagesIV);
            }
        }
    }
}
