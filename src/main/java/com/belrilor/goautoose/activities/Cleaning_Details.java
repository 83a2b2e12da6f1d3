/*
 * Lists the user's cleanings for one month. onCreate receives a month and the start and end dates
 * of its range from the intent, shows the month as MMM-yyyy and loads that range. Tapping the
 * month label opens a date picker with the day column hidden; a picked month becomes a
 * first-of-month start and a first-of-next-month end and is loaded the same way. loadCleanings
 * posts the user id and the range through Retrofit and, on each reply, replaces the RecyclerView's
 * adapter with a CleaningAdapter over the returned list. Each row opens
 * CleaningDetails_Description with its record passed as a serializable extra.
 */
package com.belrilor.goautoose.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.Carwashy_CleaningData;

import app.model.CleaningListResponse;
import app.support.ApiService;
import app.support.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Cleaning_Details extends AppCompatActivity {

    // declareation of all the variables in the class
public TextView dateText, carNoText,vehicleTypeText,cleaningTypeText,vehicleModelText,cleaningDateText,vehicleNumberText,statusLabelText,statusText;
    public LinearLayout cleaningLayout;
public CardView detailsCard;
public CleaningAdapter adapter;
/**
 * Replaced on every reply, first with an empty list and then with the server's list when the
 * status is 200.
 */
public ArrayList<Carwashy_CleaningData>  cleanings;
public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * current_monthdate arrives as yyyy-MM and is used only for the first label; currentDate and
     * nextMonthDate are the start and end of the range and are overwritten when a month is picked.
     */
    public String currentMonthDate,currentDate,nextMonthDate;
    public int selectedYear,selectedMonth,selectedDay;
    /**
     * Indexed by the picker's zero-based month, so index 0 is January. Some names are longer than
     * the MMM form used in onCreate, so a picked June shows "June-" where onCreate would show
     * "Jun-".
     */
    public String[] monthNames = {"Jan","Feb","Mar","Apr","May","June","July","Aug","Sept","Oct","Nov","Dec"};
    public String selectedMonthYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaning_details);

        //initialisation of all the views on the layout
        dateText = findViewById(R.id.cleaningdetails_dateTV);
        recyclerView = findViewById(R.id.cleaningdetailsRV);
        progressBar = findViewById(R.id.cleaningdetailsPB);

        //to get the data passed in the intent
        currentMonthDate = getIntent().getStringExtra("current_monthdate");
        currentDate = getIntent().getStringExtra("current_date");
        nextMonthDate = getIntent().getStringExtra("next_monthdate");

        // Converts yyyy-MM to MMM-yyyy with English months, so a month part of 03 shows as "Mar"
        // followed by the year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = simpleDateFormat.parse(currentMonthDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formattedDate = simpleDateFormat1.format(date);
        dateText.setText(formattedDate);
//call loadClenings method to load cleanings details based on the currentdate and nextdate
        loadCleanings(currentDate,nextMonthDate);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use the current date as the default date in the dialog
                final Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date, not on the month currently shown.
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH);
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Create a month picker dialog
                final DatePickerDialog dialog = new DatePickerDialog(Cleaning_Details.this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        dateText.setText(monthNames[month]+"-"+year);
                        // Month numbers here are not zero-padded, so March gives a year-month
                        // string ending in "-3".
                        selectedMonthYear = year+"-"+(month+1);
                        // the day field is hidden: a picked month runs from its first day to the next month's first
                        dayOfMonth = 1;
                        // The range runs from the first of the picked month to the first of the
                        // next: picking March in year Y gives "Y-3-1" and "Y-4-1".
                        currentDate=year+"-"+(month+1)+"-"+dayOfMonth;
                        // December has index 11, so month+2 would give month 13; instead the end
                        // rolls over to the first of January of year Y+1.
                        if (month==Calendar.DECEMBER)
                            nextMonthDate = (year+1)+"-"+1+"-"+dayOfMonth;
                        else
                            nextMonthDate = year+"-"+(month+2)+"-"+dayOfMonth;

                        loadCleanings(currentDate,nextMonthDate);

                    }
                }, selectedYear, selectedMonth, selectedDay) {

                    @Override
                    public void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        // Hide the day field

                        ((ViewGroup) getDatePicker()).findViewById(getResources().getIdentifier("day", "id", "android")).setVisibility(View.GONE);

                    }

                };
                // The title is set as this literal text.
                dialog.setTitle("select_month");
                dialog.show();
            }
        });
    }

    public final void loadCleanings(String currentDate, String nextMonthDate) {

        HashMap<String, String> params = new HashMap<>();
        // The user id comes from the "User_Id" preference saved at sign-in.
        params.put("user_id", AppUtils.getPreference(Cleaning_Details.this, "User_Id"));
        params.put("current_date",currentDate);
        params.put("next_date",nextMonthDate);
        // The progress bar stays up until either onResponse or onFailure hides it.
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        apiService.getCarwashyCleaningData(params).enqueue(new Callback<CleaningListResponse>() {
            @Override
            public void onResponse(Call<CleaningListResponse> call, Response<CleaningListResponse> response) {
                progressBar.setVisibility(View.GONE);
                cleanings = new ArrayList<Carwashy_CleaningData>();
                // the month asked for shows none of the month shown before, whatever the reply
                recyclerView.setAdapter(new CleaningAdapter(Cleaning_Details.this, cleanings));
                if (response.body() != null) {
                    // Only status 200 fills the list; any other status shows the server's message
                    // over the now-empty list.
                    if (response.body().status.equals(200)) {

                        // The reply's response list is cast straight to an ArrayList of records.
                        cleanings = (ArrayList<Carwashy_CleaningData>) response.body().response;
                        adapter = new CleaningAdapter(Cleaning_Details.this, cleanings);
                        // The layout manager is set only on a successful reply, so a failed first
                        // load leaves the list with no layout manager.
                        recyclerView.setLayoutManager(new LinearLayoutManager(Cleaning_Details.this, RecyclerView.VERTICAL, false));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setAdapter(adapter);
                    } else {
                        Toast.makeText(Cleaning_Details.this, response.body().message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Cleaning_Details.this, getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(Call<CleaningListResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(Cleaning_Details.this, getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
            }
        });

    }

    public class CleaningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<Carwashy_CleaningData> cleanings;

        /**
         * Only the list is kept; the context argument is not stored.
         */
        public CleaningAdapter(Context context, ArrayList<Carwashy_CleaningData> cleanings) {
            this.cleanings = cleanings;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows reuse the subscription_list layout, so its vehicle-named views hold cleaning
            // data: vehicleTypeText shows the car number, vehicleModelText the service type and
            // vehicleNumberText the date.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_list, parent, false);
            return new CleaningAdapter.CleaningViewHolder(view);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Carwashy_CleaningData cleaning = cleanings.get(position);
            CleaningViewHolder row = (CleaningViewHolder) holder;
            // Each row shows label and value pairs; labels come from string resources and values
            // from the record.
            row.carNoText.setText(getResources().getString(R.string.car_number));
            row.vehicleTypeText.setText(cleaning.carNo);
            row.cleaningTypeText.setText(getResources().getString(R.string.cleaning_type));
            row.vehicleModelText.setText(cleaning.serviceType);
            row.cleaningDateText.setText(getResources().getString(R.string.cleaning_date));
            // Dates are reparsed on every bind from yyyy-MM-dd to dd-MMM-yyyy, as the description
            // screen does.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Date date = null;
            try {
                date = simpleDateFormat.parse(cleaning.dateService);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String formattedDate = simpleDateFormat1.format(date);
            row.vehicleNumberText.setText(formattedDate);
            row.statusLabelText.setText(getResources().getString(R.string.cleaning_status));
            row.statusText.setText(cleaning.serviceStatus);

            row.detailsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cleaningDetails = new Intent(Cleaning_Details.this,CleaningDetails_Description.class);
                    // The whole record travels as a serializable extra under the key the
                    // description screen reads.
                    cleaningDetails.putExtra("cleaning_detailsData",cleaning);
                    startActivity(cleaningDetails);
                }
            });
            // Holders are not recycled, so scrolling inflates new rows instead of rebinding old
            // ones.
            holder.setIsRecyclable(false);

        }

        @Override
        public int getItemCount() {
            // Counts the list given to this adapter, which may be empty while a reply is pending
            // or after a failed one.
            return cleanings.size();
        }



        public class CleaningViewHolder extends RecyclerView.ViewHolder {
            // each row keeps its own views, so a bind fills the row it is given
            public TextView carNoText, vehicleTypeText, cleaningTypeText, vehicleModelText, cleaningDateText, vehicleNumberText, statusLabelText, statusText;
            public LinearLayout cleaningLayout;
            public CardView detailsCard;

            public CleaningViewHolder(View itemView) {
                super(itemView);

                detailsCard = itemView.findViewById(R.id.subscriptionlist_detailsCV);
                carNoText = itemView.findViewById(R.id.cleaning_detailcarnotextTV);
                vehicleTypeText = (TextView)itemView.findViewById(R.id.subscriptionlist_vehicletypeTV);
                cleaningTypeText = itemView.findViewById(R.id.cleaning_detailcleaningtypetextTV);
                vehicleModelText = itemView.findViewById(R.id.subscriptionlist_vehiclemodelTV);
                cleaningDateText = itemView.findViewById(R.id.cleaning_detailcleaningdatetextTV);
                vehicleNumberText = itemView.findViewById(R.id.subscriptionlist_vehiclenumberTV);
                statusLabelText = itemView.findViewById(R.id.cleaning_detailcleaningstatustextTV);
                statusText = itemView.findViewById(R.id.cleaning_detailcleaningstatusTV);
                cleaningLayout = itemView.findViewById(R.id.cleaning_detailcleaningLL);
                // The cleaning section of the shared row layout is turned on for every row this
                // adapter builds.
                cleaningLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
