/*
 * Lists a vendor's standard services for the booking passed in through the host activity's Intent
 * and lets the user pick one. VendorServicesTask sends the vendor id and vehicle details to the
 * server and fills the shared services list. VendorServiceAdapter renders each service, filtering
 * the description when the service is done at home. The Add button goes through
 * VendorServiceSelectListener, which stores the chosen category and price in static fields and
 * rebinds the list. That rebind sets selectedDescription for the highlighted row, so all three
 * selection fields are filled only after a rebind.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Avatar;
import app.support.ApiClient;
import app.support.ItemClickListener;

import app.util.AppUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.VendorList_Adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandardServicesFragment extends Fragment {

    public VendorServiceAdapter serviceAdapter;

    /**
     * Each Avatar is reused as a service record: firstName is the category, lastName the
     * comma-separated description, phone the price, and avatarUrl the service_particularvechicle
     * value.
     */
    public ArrayList<Avatar> services = new ArrayList<Avatar>();

    public RecyclerView vendorServicesList;

    public TextView categoryText;
    public TextView priceText;
    public ListView descriptionList;

    /**
     * Static, so the selection outlives the adapter and can be read without a fragment reference.
     * Values are written by VendorServiceSelectListener and onBindViewHolder and reset to empty
     * strings in onDestroy.
     */
    public static String selectedCategory;
    public static String selectedPrice;
    public static String selectedDescription;

    public VendorList_Adapter bookingData;

    public String serviceFor;
    public String vehicleDetails;
    public String serviceAt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_standard_services, container, false);

        vendorServicesList = (RecyclerView) rootView.findViewById(R.id.standardservicesRV);

        // All booking data comes from the host activity's Intent, so the extra keys must match
        // exactly what the launching screen put in, including the "vechicle" key.
        Intent intent = getActivity().getIntent();

        // bookingData supplies the vendorId that the task sends; it is read here, before the task
        // starts.
        bookingData = (VendorList_Adapter) intent.getSerializableExtra("booking_data");

        String selectedDate = intent.getStringExtra("date");
        String selectedTimeSlot = intent.getStringExtra("time_slot");

        serviceAt = intent.getStringExtra("service_at");

        String bookingAddress = intent.getStringExtra("booking_address");
        String addressType = intent.getStringExtra("booking_addresstype");
        String latitude = intent.getStringExtra("booking_addresslatitude");
        String longitude = intent.getStringExtra("booking_addresslongitude");

        serviceFor = intent.getStringExtra("vechicle");
        String serviceName = intent.getStringExtra("service_name");
        String vehicleModel = intent.getStringExtra("vehicle_companyname");
        vehicleDetails = intent.getStringExtra("vehicle_fulldetails");

       AppUtils.getPreference(getActivity(),"User_Id");
       AppUtils.getPreference(getActivity(),"User_Name");
       AppUtils.getPreference(getActivity(),"Phone");
       AppUtils.getPreference(getActivity(),"Email_Id");
       AppUtils.getPreference(getActivity(),"Profile_Pic");

        FirebaseInstanceId.getInstance().getToken();

        VendorServicesTask vendorServicesTask = new VendorServicesTask();
        vendorServicesTask.execute();

        return rootView;
    }

    /**
     * Resets the static selection to empty strings, not null, so a later fragment instance starts
     * with nothing selected.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedCategory="";
        selectedPrice="";
        selectedDescription="";
    }

    public class VendorServicesTask extends AsyncTask<String, Void, String> {

        public ApiClient apiClient = new ApiClient();

        public ProgressDialog progressDialog;

        /**
         * Runs off the main thread but reads bookingData, serviceFor and vehicleDetails, which
         * onCreateView assigned before calling execute.
         */
        @Override
        public String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            String host = ApiClient.BASE_URL + "/";

            String path = host + "get_vendorstandardservices";

            params.put("vendor_id", bookingData.vendorId);
            params.put("service_for", serviceFor);
            params.put("vehicle_fulldetail", vehicleDetails);

            return apiClient.sendRequest(path, params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable, but cancelling it does not stop the task; onPostExecute
            // still runs and dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Loading services please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the dialog closes on a parse failure too.
            progressDialog.dismiss();

            // Clearing keeps a repeated run from appending duplicate services to the list the
            // adapter shares.
            services.clear();

            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray array = jsonObject.getJSONArray("vendor_services");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    Avatar service = new Avatar();

                    String Service_Id = object.getString("service_id");
                    service.firstName = object.getString("service_category");
                    service.lastName = object.getString("service_description");
                    service.phone = object.getString("service_price");
                    service.avatarUrl = object.getString("service_particularvechicle");

                    services.add(service);

                }
                // The adapter receives the same list object, so later changes to services show up
                // after notifyDataSetChanged.
                serviceAdapter = new VendorServiceAdapter(getActivity(), services);
                vendorServicesList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                vendorServicesList.setItemAnimator(new DefaultItemAnimator());
                vendorServicesList.setAdapter(serviceAdapter);
                vendorServicesList.setHasFixedSize(true);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds one card per service and tracks the single selected row. Every bind also refreshes the
     * click listeners with the current position and recomputes selectedDescription for the
     * selected row.
     */
    public class VendorServiceAdapter extends RecyclerView.Adapter {

        public ArrayList<Avatar> services;

        /**
         * NO_POSITION (-1) matches no row, so no card is highlighted and selectedDescription is
         * not set until Add is pressed.
         */
        public int selectedPosition = RecyclerView.NO_POSITION;

        public VendorServiceAdapter(Context context, ArrayList<Avatar> services) {

            this.services = services;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_services, parent, false);

            return new VendorServiceViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            VendorServiceViewHolder viewHolder = (VendorServiceViewHolder) holder;

            final Avatar service = services.get(position);

            // The row's heading is avatarUrl (service_particularvechicle), while the details
            // dialog shows firstName as the category.
            viewHolder.category.setText(service.getAvatarUrl());
            viewHolder.price.setText("₹ " + service.phone);
            // The description is reset before the loops below append to it, so each bind starts
            // from an empty text.
            viewHolder.description.setText("");

            // Services done at home leave out washing and polishing
            if (serviceAt.equals("Service at home")) {
                // Matching is exact per item after split. For "Washing,Oil Change,Polishing" both
                // branches remove their item and "Oil Change" remains; " Washing" with a leading
                // space would not match. List.remove(Object) drops only the first occurrence.
                String[] items=service.lastName.split(",");

                List<String> list = new ArrayList<String>();

                Collections.addAll(list, items);

                if (list.contains("Washing") && list.contains("Polishing")) {
                    list.remove("Washing");
                    list.remove("Polishing");
                }else if(list.contains("Washing")){
                    list.remove("Washing");
                }else if(list.contains("Polishing")){
                    list.remove("Polishing");
                }
                items=list.toArray(new String[0]);

                String listItems="";

                for(String item:items){
                    viewHolder.description.append(item);
                    viewHolder.description.append("\n\n");
                }
                // The remaining items are joined back with commas, so for the selected row
                // selectedDescription holds the filtered description, for example "Oil Change".
                listItems=TextUtils.join(",",items);
                if (selectedPosition == position) selectedDescription=listItems;

            }else{
                String[] items=service.lastName.split(",");
                for(String item:items){
                    viewHolder.description.append(item);
                    viewHolder.description.append("\n\n");
                }
                // Away from home, the selected row's full unfiltered description is stored.
                if (selectedPosition == position) selectedDescription=services.get(position).lastName;
            }

            // A new listener is created on every bind with the current position.
            // notifyDataSetChanged rebinds all rows, so the captured positions stay in step with
            // the list.
            viewHolder.addButton.setOnClickListener(new VendorServiceSelectListener(VendorServiceAdapter.this,position));
            viewHolder.viewDetails.setOnClickListener(new ServiceDescriptionClickListener(VendorServiceAdapter.this,service,StandardServicesFragment.this));

            if (selectedPosition == position) {
                // The selected row gets a light green background and every other row is reset to
                // white, so exactly one card is highlighted.
                viewHolder.card.setCardBackgroundColor(Color.parseColor("#daf3de"));
            } else {
                viewHolder.card.setCardBackgroundColor(Color.WHITE);
            }

            // Holders are never reused for another position, so the appended description text and
            // the card colour cannot leak between services.
            holder.setIsRecyclable(false);
        }

        @Override
        public int getItemCount() {
            return services.size();
        }

    }

    public class VendorServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView category;
        public TextView price;
        public TextView description;
        public TextView viewDetails;
        public CardView card;

        public Button addButton;

        public ItemClickListener listener;

        /**
         * Each row's views are looked up once here, and onBindViewHolder fills them on every bind.
         */
        public VendorServiceViewHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.getservice_categoryTV);
            price = itemView.findViewById(R.id.getservice_priceTV);
            description = itemView.findViewById(R.id.getservice_descriptionTV);
            viewDetails = itemView.findViewById(R.id.getservice_viewdetailsTV);
            card = itemView.findViewById(R.id.vendor_serviceCV);
            addButton = itemView.findViewById(R.id.getservice_addserviceBT);
        }

        @Override
        public void onClick(View view) {
            listener.onItemClick(view, getAdapterPosition());
        }
    }


}
