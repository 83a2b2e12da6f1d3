/*
 * Shows the add-on services for the service type named in the hosting activity's intent as a
 * checkable list, and lets the user append custom entries through a dialog. onCreateView starts
 * LoadAddonServicesTask, which fetches JSON off the main thread, rebuilds the services list and
 * installs a fresh AddonServicesAdapter. Each row's checkbox click goes through AddonViewHolder to
 * AddonCheckListener, which edits the static selectedServices list. UserSession serves as the row
 * model: its session token holds the service name, its user name is always "0", and its logged-in
 * flag marks the row as checked.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.UserSession;
import app.support.ApiClient;
import app.support.ItemClickListener;

import com.belrilor.goautoose.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddonServicesFragment extends Fragment  {

    /**
     * Static, so it outlives any one fragment instance and is shared by all of them. It holds the
     * same objects as services: added when a row is checked or a custom service is submitted,
     * removed when a row is unchecked, and never cleared in this class.
     */
    public static ArrayList<UserSession> selectedServices = new ArrayList<>();
    public RecyclerView recyclerView;
    public AddonServicesAdapter adapter;
    /**
     * Backing list for every adapter built here. The loader clears and refills it, and the dialog
     * appends to it.
     */
    public ArrayList<UserSession> services = new ArrayList<>();
    public String serviceName;
    public TextView addServiceText;
    /**
     * Null until a custom service is submitted, then "Yes"; nothing in this class reads it.
     */
    public String hasAddedService;




    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addon_services, container, false);


        recyclerView = view.findViewById(R.id.addonservicesRV);
        addServiceText = view.findViewById(R.id.addservice_listTV);

        // Concatenated into the request URL as is, so a missing extra is sent as the text null.
        serviceName = getActivity().getIntent().getStringExtra("service_name");

        // Runs asynchronously, so the list stays empty until onPostExecute sets an adapter.
        new LoadAddonServicesTask().execute();

        // Each tap builds and shows a new dialog.
        addServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                // The dialog is 90% of the screen width, truncated to whole pixels; for example,
                // 1080 px gives 972.
                double screenwidth = width*0.90;


                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.addmore_addonservices);
                dialog.setCancelable(true);
                dialog.getWindow().setLayout((int)screenwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.show();

                final EditText serviceNameInput = dialog.findViewById(R.id.addmore_serviceET);
                Button submitBT = dialog.findViewById(R.id.addmore_submitBT);
                submitBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed but not checked for emptiness, so a blank submit still adds a
                        // row.
                        String sName = serviceNameInput.getText().toString().trim();

                        UserSession userSession = new UserSession();

                        userSession.setSessionToken(sName);
                        userSession.setUserName("0");
                        // Custom entries start checked and go into both lists, so they count as
                        // selected without any checkbox click.
                        userSession.setLoggedIn(true);

                        services.add(userSession);
                        selectedServices.add(userSession);

                        // Replaces the adapter instead of notifying the existing one, so the whole
                        // list is redrawn with the new row last.
                        adapter = new AddonServicesAdapter(getActivity(), services);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                        recyclerView.setHasFixedSize(true);

                        hasAddedService = "Yes";

                        dialog.dismiss();

                    }
                });

            }
        });


        return view;
    }



    /**
     * doInBackground runs the request off the UI thread and returns the response string;
     * onPostExecute parses it on the UI thread and touches the views.
     */
    public class LoadAddonServicesTask extends AsyncTask {

        public ApiClient apiClient = new ApiClient();


        @Override
        public Object doInBackground(Object[] params) {

            String url = ApiClient.BASE_URL + "/get_addon_services?service_type="+serviceName;

            String loginData = apiClient.request(url);

            return loginData;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            String loginData  = (String)o;

            // Cleared before parsing, so a parse failure leaves services empty.
            services.clear();

            try {
                JSONObject jsonObj = new JSONObject(loginData);

                JSONArray jsonArr = jsonObj.getJSONArray("services_list");

                for (int i = 0; i < jsonArr.length(); i++) {

                    JSONObject obj = jsonArr.getJSONObject(i);

                    // Entries carrying a data key produce no row; only entries without it are
                    // turned into services.
                    if (obj.has("data")) {

                    } else {

                        UserSession userSession = new UserSession();

                        // getString throws JSONException if either key is missing, which ends the
                        // loop and skips the adapter setup below.
                        String serviceId = obj.getString("service_id");
                        String service_Name = obj.getString("service_name");

                        userSession.setSessionToken(service_Name);
                        // Loaded rows never have setLoggedIn called here, unlike custom entries,
                        // so their checkbox shows whatever UserSession holds by default.
                        userSession.setUserName("0");

                        services.add(userSession);

                    }
                }

                adapter = new AddonServicesAdapter(getActivity(), services);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);



            } catch (JSONException e) {
                // The error is only logged; the list is left without a new adapter.
                e.printStackTrace();
            }




        }
    }


    public class AddonServicesAdapter extends RecyclerView.Adapter {

        public ArrayList<UserSession> items;



        /**
         * The context argument is not stored; the adapter holds the caller's list object itself.
         */
        public AddonServicesAdapter(Context ctx, ArrayList<UserSession> items) {
            this.items = items;

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AddonViewHolder viewHolder=(AddonViewHolder) holder;

            final UserSession item = items.get(position);

            viewHolder.nameText.setText(item.getSessionToken());
            // The checkbox is reset from the item's flag on every bind, which is how a checked
            // state reappears after rebinding.
            viewHolder.checkBox.setChecked(item.isLoggedIn());
            // A new listener on each bind, tied to this adapter so a click can look its item up by
            // position in items.
            viewHolder.itemClickListener = new AddonCheckListener(this);
            // Holders are never put back into the recycle pool, so each bound row keeps its own
            // views and listener.
            viewHolder.setIsRecyclable(false);

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addonservices, parent, false);
            RecyclerView.ViewHolder viewHolder = new AddonViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class AddonViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{


        public TextView nameText;
        public CheckBox checkBox;
        public ItemClickListener itemClickListener;


        public AddonViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.addon_servicenameTV);
            TextView price = itemView.findViewById(R.id.addon_servicepriceTV);
            checkBox = itemView.findViewById(R.id.addon_serviceselectedCB);

            // Only the checkbox, not the whole row, triggers selection; onBindViewHolder sets
            // itemClickListener before the row can be clicked.
            checkBox.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position in the adapter, not the one
            // captured at bind time.
            itemClickListener.onItemClick(view,getAdapterPosition());

        }
    }
}
