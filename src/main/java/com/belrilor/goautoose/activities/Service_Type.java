/*
 * Lists the vehicle types fetched from the vechicle_type endpoint as cards with an icon and a
 * label. onCreate reads the service_name extra and starts LoadVehicleTypesTask. That task shows
 * the progress bar, requests the endpoint off the main thread and, back on the main thread,
 * rebuilds the shared vehicleTypes list from the tbl_vechicletype array. Each Record keeps the
 * type id in first, the label in second and the icon URL in third. VehicleTypeAdapter binds these
 * to rows, and each card's click goes to a ServiceTypeClickListener built with the row's holder
 * and the adapter.
 */
package com.belrilor.goautoose.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ServiceTypeClickListener;
import app.model.Record;
import app.support.ApiClient;

import com.squareup.picasso.Picasso;
import com.belrilor.goautoose.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_Type extends AppCompatActivity {


    public RecyclerView vehicleTypeRecycler;
    /**
     * The adapter shares this list by reference; only the load task fills it.
     */
    public ArrayList<Record> vehicleTypes = new ArrayList<>();
    public VehicleTypeAdapter adapter;
    public String vehicleName,serviceName,vehicleTypeId;
    public CardView typeCard;
    public ImageView typeImage;
    public TextView typeNameText;
    public ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_type);
        vehicleTypeRecycler = (RecyclerView) findViewById(R.id.vechicle_typeRV);
        serviceName = getIntent().getStringExtra("service_name");
        progressBar = (ProgressBar) findViewById(R.id.vechicle_typePB);
        // Started with no arguments, since the request takes none.
        new LoadVehicleTypesTask().execute();
    }

    public class LoadVehicleTypesTask extends AsyncTask<String,Void,String>{


        public ApiClient apiClient;

        public LoadVehicleTypesTask(){
            // Each task gets its own client.
            apiClient = new ApiClient();
        }
        @Override
        public String doInBackground(String... strings) {



            // Only the URL is passed, with no request parameters.
            return apiClient.request(ApiClient.BASE_URL + "/vechicle_type");
        }

        @Override
        public void onPostExecute(String json) {
            super.onPostExecute(json);

            vehicleTypes.clear();
            // Hidden before parsing, so the bar goes away even when the reply fails to parse.
            progressBar.setVisibility(View.GONE);

            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing tbl_vechicletype key throws JSONException, which the catch handles
                // with a toast and no list.
                JSONArray jsonArray = jsonObject.getJSONArray("tbl_vechicletype");

                for(int i=0;i<jsonArray.length();i++){
                    jsonObject = jsonArray.getJSONObject(i);

                    // An entry with a type_vechicle key is toasted as a message and adds no row.
                    if(jsonObject.has("type_vechicle")){
                        Toast.makeText(Service_Type.this, jsonObject.getString("type_vechicle"), Toast.LENGTH_SHORT).show();
                    }else{
                        Record record = new Record();

                        // getString throws JSONException if any of these keys is missing. That
                        // stops the loop and skips the adapter setup below.
                        String typeIcon = jsonObject.getString("icon_url");
                        String typeId = jsonObject.getString("vechicle_typeID");
                        String typeLabel = jsonObject.getString("vechicle_type");

                        record.third = typeIcon;
                        record.first = typeId;
                        record.second = typeLabel;

                        vehicleTypes.add(record);

                    }

                }

                // A new adapter is built on each load, over the same list.
                adapter = new VehicleTypeAdapter(Service_Type.this,vehicleTypes);
                vehicleTypeRecycler.setLayoutManager(new LinearLayoutManager(Service_Type.this));
                vehicleTypeRecycler.setItemAnimator(new DefaultItemAnimator());
                vehicleTypeRecycler.setAdapter(adapter);
                vehicleTypeRecycler.setHasFixedSize(true);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Service_Type.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public class VehicleTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public ArrayList<Record> vehicleTypes;
        public Service_Type activity;

        public VehicleTypeAdapter(Context context,ArrayList<Record> vehicleTypes){
            this.vehicleTypes = vehicleTypes;
            this.activity = Service_Type.this;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_type,parent,false);
            return new VehicleTypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Record record = vehicleTypes.get(position);
            // third is never null, because getString returns a string or throws. Picasso is called
            // only for a non-empty icon URL; otherwise the image view keeps what the layout gives
            // it.
            if(!record.third.equals("")){
                Picasso.with(Service_Type.this)
                        .load(record.third).fit().centerInside().into(((VehicleTypeViewHolder) holder).typeImage,null);
            }

            ((VehicleTypeViewHolder) holder).typeNameText.setText(record.second);

            // Not returned to the pool, so each position gets a fresh holder from
            // onCreateViewHolder.
            holder.setIsRecyclable(false);
        }

        @Override
        public int getItemCount() {
            return vehicleTypes.size();
        }


        public class VehicleTypeViewHolder extends RecyclerView.ViewHolder {

            public VehicleTypeAdapter adapter;
            public CardView typeCard;
            public ImageView typeImage;
            public TextView typeNameText;

            public VehicleTypeViewHolder(@NonNull View itemView) {
                super(itemView);
                // Keeps the owning adapter, so it can be reached from the holder.
                adapter = VehicleTypeAdapter.this;
                // These lookups assign this holder's fields, which onBindViewHolder then fills.
                typeCard = (CardView) itemView.findViewById(R.id.service_typeCV);
                typeImage = (ImageView) itemView.findViewById(R.id.service_typeIV);
                typeNameText = (TextView) itemView.findViewById(R.id.service_typeTV);

                // One listener is built per holder, given the holder and its adapter.
                typeCard.setOnClickListener(new ServiceTypeClickListener(this, VehicleTypeAdapter.this));
            }
        }

    }
}
