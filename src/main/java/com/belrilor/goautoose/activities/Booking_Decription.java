/*
 * Shows one booking of the logged-in user in detail and lets them act on it: reschedule or cancel
 * it on the booking day, cancel the whole service or only its add-ons, confirm add-ons, rate a
 * finished job, call the partner, view an invoice, and go on to payment or pickup and drop
 * screens. onCreate gets the booking either serialized in the intent or by id through
 * BookingFetchTask, and both paths end in showBookingDetails. That method fills the views and
 * wires the listeners from the booking's status strings. Click handlers store request values in
 * activity fields, then start a fresh AsyncTask whose background step reads those fields and posts
 * them through ApiClient. Each task's result step parses the JSON reply on the UI thread, toasts
 * the server message, and returns to Dashboard on the expected success text.
 */
package com.belrilor.goautoose.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.support.ApiClient;

import app.util.AppUtils;

import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.Bookings_Adapter;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is kept in public fields because the anonymous listeners and the inner task classes
 * read and write it directly, so a handler must set the fields a task needs before it calls
 * execute.
 */
public class Booking_Decription extends AppCompatActivity {

    /**
     * Request values shared between click handlers and tasks: status and cancelStatus feed
     * BookingStatusTask, rescheduleDate and rescheduleStatus feed RescheduleTask, and ratingValue
     * feeds RatingTask. bookingId and vendorToken are set in onCreate or after the fetch.
     * currentDate holds today as yyyy-MM-dd, and formattedBookingDate is reused by the invoice
     * dialog.
     */
    public String userId, userName, status, rescheduleStatus, ratingValue, vendorToken, currentDate, rescheduleDate, rescheduleDisplayDate, bookingId, formattedBookingDate, cancelStatus;
    /**
     * Today's date, read each time the reschedule picker opens and used as its first selection;
     * the month is 0-based, as Calendar gives it.
     */
    public int pickerDay, pickerMonth, pickerYear;
    /**
     * The booking on screen; null until onCreate reads it from the intent or the fetch task takes
     * the first parsed item.
     */
    public Bookings_Adapter booking;
    /**
     * Filled by BookingFetchTask, cleared before each parse; only its first element is ever shown.
     */
    public ArrayList<Bookings_Adapter> bookingList = new ArrayList<>();
    public TextView priceView, statusView, billingNameView, bookingIdView, dateTimeView, addressView, basePriceView, serviceDescriptionTextView, serviceDescriptionView, regularServiceDetailsView,
            partnerPhoneView, dropOtpView, pickupOtpView, servicePriceView, serviceModeView, timeSlotView, addonServicesLabel,
            invoiceVendorNameView, invoiceUserNameView, invoiceBookingIdView, invoiceDateView, invoiceTimeView, invoiceServicePriceView, invoiceAddonPriceView, invoiceTotalView, vehicleNameView;
    public ImageView transactionImageView;
    public Button imagesButton, acceptButton, cancelButton, paymentButton, invoiceCloseButton, reschedulingButton, cancelServiceButton, pickupButton, dropButton;
    public RatingBar ratingBar;
    public LinearLayout reschedulingLayout, pickDropLayout;
    public ListView addonServicesList, addonPricesList, serviceDescriptionList;
    public TextView categoryView, priceDialogView;
    /**
     * Display names indexed by DatePicker's 0-based month, so index 0 gives "Jan" and 11 gives
     * "Dec".
     */
    public String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};
    /**
     * Rebuilt on every click rather than reused, so each dialog gets its own message and
     * listeners.
     */
    public AlertDialog.Builder rescheduleDialogBuilder, cancelDialogBuilder, callDialogBuilder;

    public Button submitRatingButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking__decription);
        // Values saved in preferences; userId and userName are later sent with add-on confirmation
        // and status updates, and userName appears on the invoice.
        userId = AppUtils.getPreference(this, "User_Id");
        String userPhone = AppUtils.getPreference(this, "Phone");
        String userEmailId = AppUtils.getPreference(this, "Email_Id");
        userName = AppUtils.getPreference(this, "User_Name");
        priceView = findViewById(R.id.booking_priceTV);
        statusView = findViewById(R.id.booking_desstatusTV);
        billingNameView = findViewById(R.id.booking_billingnameTV);
        bookingIdView = findViewById(R.id.booking_bookingidTV);
        dateTimeView = findViewById(R.id.booking_date_timeTV);
        addressView = findViewById(R.id.booking_addressTV);
        basePriceView = findViewById(R.id.booking_basepriceTV);
        serviceDescriptionTextView = findViewById(R.id.booking_servicedescriptiontextTV);
        regularServiceDetailsView = findViewById(R.id.booking_regularservicedetailsTV);
        serviceDescriptionView = findViewById(R.id.booking_servicedescriptionTV);
        TextView onDemandPriceDescriptionView = findViewById(R.id.ondemand_servicepricedescriptionTV);
        pickupOtpView = findViewById(R.id.booking_pickupotpTV);
        TextView partnerPhoneTextView = findViewById(R.id.booking_partnerphonetextTV);
        partnerPhoneView = findViewById(R.id.booking_partnerphoneTV);
        vehicleNameView = findViewById(R.id.booking_servicevehiclenameTV);
        dropOtpView = findViewById(R.id.booking_dropotpTV);
        TextView servicePriceDescriptionView = findViewById(R.id.servicepricedescriptionTV);
        servicePriceView = findViewById(R.id.booking_servicedescriptionpriceTV);
        serviceModeView = findViewById(R.id.booking_servicemodeTV);
        timeSlotView = findViewById(R.id.booking_timeslotTV);
        addonServicesList = findViewById(R.id.user_addonservicesLV);
        addonPricesList = findViewById(R.id.user_addonservicespriceLV);
        addonServicesLabel = findViewById(R.id.user_addonservicesTV);
        transactionImageView = findViewById(R.id.booking_transactionIV);
        imagesButton = findViewById(R.id.booking_imagesBT);
        acceptButton = findViewById(R.id.booking_acceptBT);
        cancelButton = findViewById(R.id.booking_cancelBT);
        paymentButton = findViewById(R.id.booking_paymentBT);
        reschedulingLayout = findViewById(R.id.booking_reschedulingLL);
        reschedulingButton = findViewById(R.id.booking_reschedulingBT);
        cancelServiceButton = findViewById(R.id.booking_cancelserviceBT);
        pickDropLayout = findViewById(R.id.boooking_pickanddropLL);
        pickupButton = findViewById(R.id.booking_pickupBT);
        dropButton = findViewById(R.id.booking_dropBT);
        Intent intent = getIntent();
        // The "from" extra picks the source. When it is absent, a booking object was passed in.
        // "real_time" means only an id was passed and the data must be fetched. Any other value
        // leaves booking null, so nothing is filled in.
        String fromIntent = intent.getStringExtra("from");
        if (fromIntent == null) {
            // On this path the extra must hold a Bookings_Adapter, since its fields are read right
            // away.
            booking = (Bookings_Adapter) intent.getSerializableExtra("booking_data");
            bookingId = booking.bookingId;
            vendorToken = booking.vendorFirebaseToken;
            showBookingDetails();
        } else if (fromIntent.equals("real_time")) {
            bookingId = intent.getStringExtra("booking_id");
            // showBookingDetails is called from the task's result step rather than here, because
            // the booking exists only once the reply has been parsed.
            BookingFetchTask bookingFetchTask = new BookingFetchTask();
            bookingFetchTask.execute();
        }
    }

    public final void showBookingDetails() {
        // Today as yyyy-MM-dd, so it equals bookingDate as text only when both use the same
        // zero-padded form.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        currentDate = df.format(c);
        // Rescheduling and the cancel inside its layout are offered only on the booking's own day
        // while it is still Pending. The regular cancel button is hidden so that just one cancel
        // path shows.
        if (currentDate.equalsIgnoreCase(booking.bookingDate) && booking.bookingStatus.equalsIgnoreCase("Pending")) {
            reschedulingLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            reschedulingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar calendar = Calendar.getInstance();
                    pickerYear = calendar.get(Calendar.YEAR);
                    pickerMonth = calendar.get(Calendar.MONTH);
                    pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(Booking_Decription.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // The server date has no zero padding and the month moves from 0-based
                            // to 1-based, so day 5 of month index 2 gives year-3-5. The text shown
                            // to the user uses the month name instead, giving 5-Mar-year.
                            rescheduleDate = year + "-" + (month + 1) + "-" + day;
                            rescheduleDisplayDate = day + "-" + monthNames[month] + "-" + year;

                            // The confirmation quotes the display form of the date.
                            // setCancelable(false) means only Yes or No closes it.
                            rescheduleDialogBuilder = new AlertDialog.Builder(Booking_Decription.this);
                            rescheduleDialogBuilder.setMessage("Do you want to reschedule this service on next date : " + rescheduleDisplayDate).setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            // Pending asks the server to move the booking to
                                            // rescheduleDate.
                                            rescheduleStatus = "Pending";
                                            // A new task is made on every confirmation because an
                                            // AsyncTask instance can execute only once.
                                            RescheduleTask rescheduleTask = new RescheduleTask();
                                            rescheduleTask.execute();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog bookNow = rescheduleDialogBuilder.create();
                            bookNow.setTitle("Rescheduling Service");
                            bookNow.show();
                        }
                    }, pickerYear, pickerMonth, pickerDay);
                    // Days before now cannot be picked; today stays selectable.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }
            });
            // This button sits in the rescheduling layout and cancels through the rescheduling
            // endpoint, not through BookingStatusTask.
            cancelServiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rescheduleDialogBuilder = new AlertDialog.Builder(Booking_Decription.this);
                    rescheduleDialogBuilder.setMessage("Do you want to cancel the service ?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // Cancelling here sends the booking's original date together
                                    // with the Cancel status.
                                    rescheduleDate = booking.bookingDate;
                                    rescheduleStatus = "Cancel";
                                    RescheduleTask rescheduleTask = new RescheduleTask();
                                    rescheduleTask.execute();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog bookNow = rescheduleDialogBuilder.create();
                    bookNow.setTitle("Cancel Service");
                    bookNow.show();
                }
            });
        } else {
            reschedulingLayout.setVisibility(View.GONE);
        }
        vehicleNameView.setText(booking.vehicleDetail);
        // The partner's number is both shown and tappable, and a tap leads to the call
        // confirmation.
        partnerPhoneView.setText(booking.vendorPhone);
        partnerPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 22 the call dialog opens at once. Otherwise CALL_PHONE must already be
                // granted; if it is not, the permission is requested under code 9 and no dialog
                // shows on this tap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || ContextCompat.checkSelfPermission(Booking_Decription.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    showCallDialog(booking.vendorPhone);
                } else {
                    ActivityCompat.requestPermissions(Booking_Decription.this, new String[]{Manifest.permission.CALL_PHONE}, 9);
                }
            }

        });
        if (!booking.totalPrice.equals("")) {
            int p = Integer.parseInt(booking.totalPrice);
            String totalPrice = String.valueOf(p * 100);
        }
        // A booking with no regular service shows only the vehicle detail. One that has a service
        // but no add-ons hides every add-on row, divider and layout.
        if (booking.bookingService.equals("")) {
            serviceDescriptionTextView.setVisibility(View.GONE);
            regularServiceDetailsView.setVisibility(View.GONE);
            servicePriceView.setVisibility(View.GONE);
            serviceDescriptionView.setText(booking.vehicleDetail);
        } else {
            if (booking.addonServices.equals("")) {
                addonServicesLabel.setVisibility(View.GONE);
                addonServicesList.setVisibility(View.GONE);
                addonPricesList.setVisibility(View.GONE);
                findViewById(R.id.user_addonlineVW).setVisibility(View.GONE);
                LinearLayout ll = findViewById(R.id.user_addonservicesLL);
                ll.setVisibility(View.GONE);
                LinearLayout ll1 = findViewById(R.id.user_addonlistLL);
                ll1.setVisibility(View.GONE);
            }
        }
        // An empty total is shown as 0 rather than as a bare currency sign.
        if (booking.totalPrice.equals("")) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText("\u20B9 " + 0);
        } else {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText("\u20B9 " + booking.totalPrice);
        }
        statusView.setText(booking.bookingStatus);
        billingNameView.setText(booking.vendorName);
        bookingIdView.setText(booking.bookingId);
        addressView.setText(booking.userAddress);
        basePriceView.setText("\u20B9 " + booking.totalPrice);

        // The service rows are shown when a regular service exists, with the service price and the
        // trimmed vehicle detail as the description.
        if (booking.bookingService.equals("")) {
            serviceDescriptionTextView.setVisibility(View.GONE);
            regularServiceDetailsView.setVisibility(View.GONE);
        } else {
            serviceDescriptionTextView.setVisibility(View.VISIBLE);
            regularServiceDetailsView.setVisibility(View.VISIBLE);
            serviceDescriptionView.setVisibility(View.VISIBLE);
            servicePriceView.setText("\u20B9 " + booking.bookingServicePrice);
            serviceDescriptionView.setText(booking.vehicleDetail.trim());
        }
        // Both OTP values are shown as stored on the booking, with no check of their form.
        pickupOtpView.setText(booking.pickupOtp);
        dropOtpView.setText(booking.dropOtp);
        regularServiceDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup takes 90% of the screen width and 60% of its height, for example 972
                // by 1152 pixels on a 1080 by 1920 display.
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                double popupWidth = width * 0.9;
                double popupheight = height * 0.6;
                final Dialog dialog = new Dialog(Booking_Decription.this);
                dialog.setContentView(R.layout.service_description);
                dialog.setCancelable(true);
                dialog.getWindow().setLayout((int) popupWidth, (int) popupheight);
                dialog.show();
                // Each comma-separated entry of bookingService becomes one row, and any spaces
                // around an entry are kept.
                String[] items = booking.bookingService.split(",");
                ArrayAdapter<String> serviceAdapter = new ArrayAdapter<>(Booking_Decription.this, android.R.layout.simple_list_item_1, items);
                categoryView = dialog.findViewById(R.id.servicedescription_categoryTV);
                priceDialogView = dialog.findViewById(R.id.servicedescription_priceTV);
                // The category and price views in the shared layout are hidden, so only the
                // service list shows.
                categoryView.setVisibility(View.GONE);
                priceDialogView.setVisibility(View.GONE);
                serviceDescriptionList = dialog.findViewById(R.id.servicedescription_listLV);
                serviceDescriptionList.setAdapter(serviceAdapter);
            }
        });
        // Converts the stored yyyy-MM-dd date for display, so day 05 of month 03 appears as 05-Mar
        // followed by the year.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = inputFormat.parse(booking.bookingDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        formattedBookingDate = outputFormat.format(date);
        // The mode text from serviceAt is also what selects the pickup and drop actions further
        // down.
        serviceModeView.setText(getResources().getString(R.string.service_mode) + " : " + booking.serviceAt);
        dateTimeView.setText(getResources().getString(R.string.booking_date) + " : " + formattedBookingDate);
        timeSlotView.setText(getResources().getString(R.string.time_slot) + " : " + booking.bookingTimeSlot);
        String charge = priceView.getText().toString();
        if (booking.bookingStatus.equals("Complete")) {
            imagesButton.setVisibility(View.GONE);
            imagesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mechanic = new Intent(Booking_Decription.this, Service_Images.class);
                    mechanic.putExtra("booking_id", booking.bookingId);
                    startActivity(mechanic);
                }
            });
        } else {
            imagesButton.setVisibility(View.GONE);
        }
        // Once a delivery time exists, the vehicle has been returned and cancelling is no longer
        // offered.
        if (!booking.vehicleDeliveryTime.equals("")) {
            cancelButton.setVisibility(View.GONE);
        }
        // Later checks override earlier ones. This block decides cancel and payment for Cancel and
        // Complete bookings, and decides them by job status for bookings not yet delivered. The
        // pickup check below can still hide cancel, and the payment block further down sets
        // payment visibility again for every booking.
        if (booking.bookingStatus.equals("Cancel") || booking.bookingStatus.equals("Complete")) {
            cancelButton.setVisibility(View.GONE);
            paymentButton.setVisibility(View.GONE);
        } else if (booking.vehicleDeliveryTime.equals("")) {
            // A job that has started or ended can no longer be cancelled, only paid for.
            if (booking.jobStatus.equalsIgnoreCase("Started") || booking.jobStatus.equalsIgnoreCase("Job Ended") || (booking.bookingStatus.equals("Accepted") && booking.jobStatus.equals("Job Ended"))) {
                cancelButton.setVisibility(View.GONE);
                paymentButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        // An accepted booking whose vehicle is already picked up and that has no add-ons cannot be
        // cancelled.
        if (booking.bookingStatus.equals("Accepted") && booking.addonServices.equals("") && !booking.vehiclePickupTime.equals("")) {
            cancelButton.setVisibility(View.GONE);
        }
        if (booking.bookingStatus.equals("Complete")) {
            // The kilometre reading shows only for completed bookings that have one recorded.
            if (!booking.serviceAtKm.equals("")) {
                View serviceAT = findViewById(R.id.booking_serviceatkmVW);
                TextView serviceKMTV = findViewById(R.id.booking_serviceatkmTV);
                serviceAT.setVisibility(View.VISIBLE);
                serviceKMTV.setVisibility(View.VISIBLE);
                serviceKMTV.setText("Service At : " + booking.serviceAtKm + " K.M.");
            }
        }
        // A finished booking whose rating is "0" opens the rating dialog on its own each time this
        // screen is built. The dialog is 80% of the screen width, for example 864 pixels on a
        // 1080-pixel display.
        if (booking.bookingStatus.equals("Complete") && booking.serviceRating.equals("0")) {
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            final Dialog dialog = new Dialog(Booking_Decription.this);
            dialog.setContentView(R.layout.ratings);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
            ratingBar = dialog.findViewById(R.id.ratingRB);
            // A RatingBar's progress drawable is a layer list whose layer 2 holds the filled
            // stars, so only the selected stars take rating_color.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.rating_color), PorterDuff.Mode.SRC_ATOP);
            submitRatingButton = dialog.findViewById(R.id.rating_submitBT);
            submitRatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getRating returns a float, so having no stars gives the string "0.0", which
                    // blocks submission. The value is sent in the same form, for example "3.5".
                    ratingValue = String.valueOf(ratingBar.getRating());
                    if (ratingValue.equals("0.0")) {
                        Toast.makeText(Booking_Decription.this, "Provide rating first", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog closes as soon as the request starts, and RatingTask alone
                        // handles the reply.
                        RatingTask ratingTask = new RatingTask();
                        ratingTask.execute();
                        dialog.dismiss();
                    }
                }
            });
        }
        // The add-on status label is hidden for "No" and shown green for "Yes" and red for
        // "Rejected". Any other value leaves it as the layout set it.
        if (booking.addonServicesUserConfirmation.equals("No")) {
            TextView addonServicesStatusTV = findViewById(R.id.user_addonservicesstatusTV);
            addonServicesStatusTV.setVisibility(View.GONE);
        } else if (booking.addonServicesUserConfirmation.equals("Yes")) {
            TextView addonservicesstatusTV = findViewById(R.id.user_addonservicesstatusTV);
            addonservicesstatusTV.setVisibility(View.VISIBLE);
            addonservicesstatusTV.setText("Accepted");
            addonservicesstatusTV.setTextColor(getResources().getColor(R.color.quantum_googgreen));
        } else if (booking.addonServicesUserConfirmation.equals("Rejected")) {
            TextView addonservicesstatusTV = findViewById(R.id.user_addonservicesstatusTV);
            addonservicesstatusTV.setVisibility(View.VISIBLE);
            addonservicesstatusTV.setText("Rejected");
            addonservicesstatusTV.setTextColor(getResources().getColor(R.color.quantum_googred));
        }
        // When both lists exist, the user's add-ons come first and the employee's follow. The
        // price column is taken whole from allAddonServicesPrices, and nothing checks that its
        // count matches the names.
        if (!booking.addonServices.equals("") && !booking.empAddonServices.equals("")) {
            String[] addOnServices = booking.addonServices.split(",");
            String[] employeeAddons = booking.empAddonServices.split(",");
            String[] addonPrices = booking.allAddonServicesPrices.split(",");

            // The employee's addon services are listed after the user's own
            String[][] wordsList = {addOnServices, employeeAddons};
            String[] combined = wordsList.length == 0 ? (String[]) Array.newInstance(wordsList.getClass(), 0) : wordsList[0];

            // Each later list is appended after the total length of all earlier ones. With user
            // add-ons "A,B" and employee add-ons "C", the array grows to three and C is copied to
            // offset 2, giving A, B, C.
            for (int i = 1; i < wordsList.length; i++) {
                combined = Arrays.copyOf(combined, combined.length + wordsList[i].length);
                int offset = 0;
                for (int j = 0; j < i; j++) offset += wordsList[j].length;

                System.arraycopy(wordsList[i], 0, combined, offset, wordsList[i].length);
            }

            ArrayAdapter<String> addonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, combined);
            addonServicesList.setAdapter(addonAdapter);
            ArrayAdapter<String> addonPricesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addonPrices);
            addonPricesList.setAdapter(addonPricesAdapter);
            // Both lists are sized to fit every row so that neither scrolls on its own.
            setListViewHeight(addonServicesList);
            setListViewHeight(addonPricesList);
        } else if (!booking.addonServices.equals("")) {
            String[] addOnServices = booking.addonServices.split(",");
            String[] addonPrices = booking.allAddonServicesPrices.split(",");
            ArrayAdapter<String> addonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addOnServices);
            addonServicesList.setAdapter(addonAdapter);
            ArrayAdapter<String> addonPricesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addonPrices);
            addonPricesList.setAdapter(addonPricesAdapter);
            setListViewHeight(addonServicesList);
            setListViewHeight(addonPricesList);
        } else if (!booking.empAddonServices.equals("")) {
            String[] empaddonservice = booking.empAddonServices.split(",");
            String[] addonPrices = booking.allAddonServicesPrices.split(",");
            ArrayAdapter<String> addonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, empaddonservice);
            addonServicesList.setAdapter(addonAdapter);
            ArrayAdapter<String> addonPricesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addonPrices);
            addonPricesList.setAdapter(addonPricesAdapter);
            setListViewHeight(addonServicesList);
            setListViewHeight(addonPricesList);
        } else {
            addonServicesLabel.setVisibility(View.GONE);
            addonServicesList.setVisibility(View.GONE);
        }
        // The accept button needs user add-ons to exist. It is shown for an accepted booking whose
        // add-ons and add-on price are set but still marked "No".
        if (booking.addonServices.equals("")) {
            acceptButton.setVisibility(View.GONE);
        }
        if (booking.bookingStatus.equals("Accepted") && booking.addonServicesUserConfirmation.equals("Yes") && booking.addonServices.equals("") && booking.addonServicesPrice.equals("")) {
            acceptButton.setVisibility(View.GONE);
        } else if (booking.bookingStatus.equals("Accepted") && booking.addonServicesUserConfirmation.equals("No") && !booking.addonServices.equals("") && !booking.addonServicesPrice.equals("")) {
            acceptButton.setVisibility(View.VISIBLE);
        }
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task on every tap, since an AsyncTask runs only once.
                AddonConfirmTask addonConfirmTask = new AddonConfirmTask();
                addonConfirmTask.execute();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog depends on what the booking holds. A regular service not yet picked
                // up and with no add-ons cancels everything. A regular service with add-ons
                // cancels only the add-ons. Add-ons without a regular service cancel everything,
                // with an inspection charge warning. A regular service already picked up with no
                // add-ons matches no branch, so the tap does nothing.
                if (!booking.bookingService.equals("") && booking.vehiclePickupTime.equals("") && booking.addonServices.equals("")) {
                    cancelDialogBuilder = new AlertDialog.Builder(Booking_Decription.this);
                    cancelDialogBuilder.setMessage("Do you want to cancel the service ?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    // Both fields must be set before execute, because
                                    // BookingStatusTask reads them in its background step.
                                    status = "Cancel";
                                    cancelStatus = "Cancel_Complete";
                                    BookingStatusTask bookingStatusTask = new BookingStatusTask();
                                    bookingStatusTask.execute();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog bookNow = cancelDialogBuilder.create();
                    bookNow.setTitle("Cancel Service");
                    bookNow.show();
                } else if (!booking.bookingService.equals("") && !booking.addonServices.equals("")) {
                    cancelDialogBuilder = new AlertDialog.Builder(Booking_Decription.this);
                    cancelDialogBuilder.setMessage("Do you want to cancel the addon service so that regular service should proceed normally.").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    status = "Cancel";
                                    // Cancel_Addon tells the server to drop only the add-ons and
                                    // keep the regular service.
                                    cancelStatus = "Cancel_Addon";
                                    BookingStatusTask bookingStatusTask = new BookingStatusTask();
                                    bookingStatusTask.execute();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog bookNow = cancelDialogBuilder.create();
                    bookNow.setTitle("Cancel Addon Services");
                    bookNow.show();
                } else if (booking.bookingService.equals("") && !booking.addonServices.equals("")) {
                    cancelDialogBuilder = new AlertDialog.Builder(Booking_Decription.this);
                    cancelDialogBuilder.setMessage("Do you want to cancel the service?.\nIf yes! Then you have to pay \u20B9 200 as inspections charges.").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    status = "Cancel";
                                    cancelStatus = "Cancel_Complete";
                                    BookingStatusTask bookingStatusTask = new BookingStatusTask();
                                    bookingStatusTask.execute();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog bookNow = cancelDialogBuilder.create();
                    bookNow.setTitle("Cancel Service");
                    bookNow.show();
                }
            }
        });
        transactionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invoice sits at the bottom of the screen at 90% of its width and ignores
                // back and outside taps, so only its close button dismisses it.
                int width = getResources().getDisplayMetrics().widthPixels;
                double popupWidth = width * 0.9;
                final Dialog dialog = new Dialog(Booking_Decription.this);
                dialog.setContentView(R.layout.invoice);
                dialog.setCancelable(false);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setLayout((int) popupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();
                invoiceVendorNameView = dialog.findViewById(R.id.invoice_vendornameTV);
                invoiceUserNameView = dialog.findViewById(R.id.invoice_usernameTV);
                invoiceBookingIdView = dialog.findViewById(R.id.invoice_bookingidTV);
                invoiceDateView = dialog.findViewById(R.id.invoice_dateTV);
                invoiceTimeView = dialog.findViewById(R.id.invoice_timeTV);
                invoiceServicePriceView = dialog.findViewById(R.id.invoice_servicepriceTV);
                invoiceAddonPriceView = dialog.findViewById(R.id.invoice_addonservicepriceTV);
                invoiceTotalView = dialog.findViewById(R.id.invoice_totalpriceTV);
                invoiceVendorNameView.setText(booking.vendorName);
                invoiceUserNameView.setText(userName);
                invoiceBookingIdView.setText(booking.bookingId);
                invoiceDateView.setText(formattedBookingDate);
                invoiceTimeView.setText(booking.bookingTimeSlot);
                // Empty service or add-on prices are shown as 0.
                if (!booking.bookingServicePrice.equals("")) {
                    invoiceServicePriceView.setText("\u20B9 " + booking.bookingServicePrice);
                } else {
                    invoiceServicePriceView.setText("\u20B9 " + 0);
                }
                if (!booking.addonServicesPrice.equals("")) {
                    invoiceAddonPriceView.setText("\u20B9 " + booking.addonServicesPrice);
                } else {
                    invoiceAddonPriceView.setText("\u20B9 " + 0);
                }
                // The total is shown exactly as stored and is not computed from the two prices
                // above it.
                invoiceTotalView.setText("\u20B9 " + booking.totalPrice);
                invoiceCloseButton = dialog.findViewById(R.id.invoice_closeBT);
                invoiceCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Payment is offered only once an accepted booking's vehicle has been delivered, and this
        // replaces every payment visibility set above. The booking object itself is passed on to
        // Final_Payment.
        if (booking.bookingStatus.equals("Accepted") && !booking.vehicleDeliveryTime.equals("")) {
            paymentButton.setVisibility(View.VISIBLE);
            paymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Booking_Decription.this, Final_Payment.class);
                    intent.putExtra("adapter_booking", booking);
                    startActivity(intent);
                }
            });
        } else {
            paymentButton.setVisibility(View.GONE);
        }
        // Pickup & Drop bookings get one action at a time: Pick while the booking is accepted and
        // not yet picked up, then Drop after pickup until a delivery time is recorded. Both open
        // Pickup_Drop_Activity with the booking and the "Pick" or "Drop" mode.
        if (booking.serviceAt.equals("Pickup & Drop") && booking.vehiclePickupTime.equals("") && booking.bookingStatus.equals("Accepted")) {
            pickDropLayout.setVisibility(View.VISIBLE);
            pickupButton.setVisibility(View.VISIBLE);
            dropButton.setVisibility(View.GONE);
            pickupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Booking_Decription.this, Pickup_Drop_Activity.class);
                    intent.putExtra("pick_drop", "Pick");
                    intent.putExtra("data_booking", booking);
                    startActivity(intent);
                }
            });
        } else if (booking.serviceAt.equals("Pickup & Drop") && !booking.vehiclePickupTime.equals("") && booking.vehicleDeliveryTime.equals("")) {
            pickDropLayout.setVisibility(View.VISIBLE);
            dropButton.setVisibility(View.VISIBLE);
            pickupButton.setVisibility(View.GONE);
            dropButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Booking_Decription.this, Pickup_Drop_Activity.class);
                    intent.putExtra("pick_drop", "Drop");
                    intent.putExtra("data_booking", booking);
                    startActivity(intent);
                }
            });
        }
        // After the job ends, a picked-up vehicle shows the drop button here, whatever the earlier
        // block chose.
        if (booking.jobStatus.equalsIgnoreCase("Job Ended") && !booking.vehiclePickupTime.equalsIgnoreCase("")) {
            dropButton.setVisibility(View.VISIBLE);
        } else if (booking.jobStatus.equalsIgnoreCase("Job Ended") && !booking.vehiclePickupTime.equalsIgnoreCase("") && !booking.vehicleDeliveryTime.equalsIgnoreCase("")) {
            dropButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Rather than leaving the user on the previous screen, this opens Dashboard on tab 1, and
        // finishAffinity closes this activity and every one below it in the task.
        super.onBackPressed();
        Intent intent = new Intent(this, Dashboard.class);
        intent.putExtra("wanted_tab", 1);
        startActivity(intent);
        finishAffinity();
    }

    // Sizes the list to show all of its rows without scrolling
    public static void setListViewHeight(ListView listView) {
        // Without an adapter there is nothing to measure, and the height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int heightTotal = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built afresh and measured with unspecified width and height, which gives
            // its natural size.
            View listviewItem = listAdapter.getView(i, null, listView);
            listviewItem.measure(0, 0);
            heightTotal += listviewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams parameters = listView.getLayoutParams();
        // The height is the sum of the rows plus one divider between each pair. For example, 3
        // rows of 48 pixels with a 2-pixel divider give 144 + 4 = 148.
        parameters.height = (heightTotal + (listView.getDividerHeight() * (listAdapter.getCount() - 1)));
        listView.setLayoutParams(parameters);
        listView.requestLayout();
    }

    /**
     * Asks for confirmation and then places the call directly with ACTION_CALL, which needs
     * CALL_PHONE. When the permission is not granted, only a toast is shown.
     */
    public final void showCallDialog(final String phoneNumberData) {
        int callPermission;
        callDialogBuilder = new AlertDialog.Builder(Booking_Decription.this);
        callPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (callPermission == PackageManager.PERMISSION_GRANTED) {
            callDialogBuilder.setMessage("Do you want to call the person ?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            // A plus sign is put before the number, so vendorPhone is read as
                            // having none: "123" becomes tel:+123.
                            intent.setData(Uri.parse(new StringBuilder().append("tel:+").append(phoneNumberData).toString()));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // The permission is checked again when Yes is tapped, since it can
                                // be revoked while the dialog is open. If it was revoked, the tap
                                // does nothing.
                                if (Booking_Decription.this.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                            }
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog bookNow = callDialogBuilder.create();
            bookNow.setTitle("Call");
            bookNow.show();
        } else {
            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches a single booking by id when the screen is opened with only an id. The request runs
     * off the UI thread, and the reply is parsed on the UI thread into bookingList.
     */
    public class BookingFetchTask extends AsyncTask<String, String, String> {
        public ApiClient jsonParser = new ApiClient();

        @Override
        public String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            // Reads the bookingId field, which onCreate sets before execute.
            params.put("booking_id", bookingId);
            String url = ApiClient.BASE_URL + "/get_booking_byID";
            return jsonParser.sendRequest(url, params);
        }

        @Override
        public void onPostExecute(String json) {
            super.onPostExecute(json);
            // Cleared first so that items from an earlier parse are never mixed into this one.
            bookingList.clear();
            try {
                JSONObject ulist = new JSONObject(json);
                JSONArray bookingData = ulist.getJSONArray("booking_data");
                for (int i = 0; i < bookingData.length(); i++) {
                    JSONObject bookingObject = bookingData.getJSONObject(i);
                    // An item carrying booking_details is a server message rather than a booking,
                    // and it is only toasted.
                    if (bookingObject.has("booking_details")) {
                        String details = bookingObject.getString("booking_details");
                        Toast.makeText(Booking_Decription.this, details, Toast.LENGTH_SHORT).show();
                    } else {
                        // Every key read below must be present, because getString throws
                        // JSONException on a missing key. That ends the loop, and items parsed
                        // before it stay in the list.
                        Bookings_Adapter bookingItem = new Bookings_Adapter();
                        bookingItem.bookingId = bookingObject.getString("booking_id");
                        bookingItem.vendorId = bookingObject.getString("vendor_id");
                        bookingItem.vendorName = bookingObject.getString("vendor_name");
                        bookingItem.vendorPhone = bookingObject.getString("vendor_phone");
                        String companyName = bookingObject.getString("vendor_companyname");
                        String vendorAddress = bookingObject.getString("vendor_address");
                        bookingItem.vendorProfilePic = bookingObject.getString("vendor_profilepic");
                        bookingItem.vendorFirebaseToken = bookingObject.getString("vendor_firebasetoken");
                        bookingItem.userAddress = bookingObject.getString("user_address");
                        String userLatitude = bookingObject.getString("useraddress_latitude");
                        String userLogitute = bookingObject.getString("useraddress_longitude");
                        bookingItem.bookingService = bookingObject.getString("booking_service");
                        bookingItem.bookingServicePrice = bookingObject.getString("bookingservice_price");
                        bookingItem.bookingTimeSlot = bookingObject.getString("booking_timeslot");
                        String splitDate = bookingObject.getString("booking_date");
                        // Keeps the first ten characters, the yyyy-MM-dd part of a longer
                        // date-time, so it compares with today's date in showBookingDetails. The
                        // value must be at least that long.
                        bookingItem.bookingDate = splitDate.substring(0, 10);
                        bookingItem.bookingStatus = bookingObject.getString("booking_status");
                        String employeeId = bookingObject.getString("employee_id");
                        String deliverDate = bookingObject.getString("Date");
                        bookingItem.addonServices = bookingObject.getString("addon_services");
                        bookingItem.allAddonServicesPrices = bookingObject.getString("all_addonservices_prices");
                        bookingItem.addonServicesPrice = bookingObject.getString("addonservices_price");
                        bookingItem.totalPrice = bookingObject.getString("total_price");
                        String userRequirement = bookingObject.getString("user_requirement");
                        bookingItem.serviceAtKm = bookingObject.getString("service_atKM");
                        bookingItem.empAddonServices = bookingObject.getString("emp_addonservices");
                        String empAddonPrice = bookingObject.getString("emp_addonservices_price");
                        bookingItem.serviceRating = bookingObject.getString("service_rating");
                        bookingItem.serviceAt = bookingObject.getString("service_at");
                        bookingItem.pickupOtp = bookingObject.getString("pickup_otp");
                        bookingItem.vehiclePickupTime = bookingObject.getString("vechicle_pickuptime");
                        bookingItem.vehicleDeliveryTime = bookingObject.getString("vechicle_deliverytime");
                        bookingItem.addonServicesUserConfirmation = bookingObject.getString("addonservices_userconfirmation");
                        bookingItem.jobStatus = bookingObject.getString("job_status");
                        bookingItem.vehicleDetail = bookingObject.getString("vehicle_detail");
                        bookingItem.dropOtp = bookingObject.getString("drop_otp");
                        bookingList.add(bookingItem);
                    }
                }
                if (!bookingList.isEmpty()) {
                    // The first booking wins. vendorToken is copied because BookingStatusTask
                    // reads that field.
                    booking = bookingList.get(0);
                    vendorToken = booking.vendorFirebaseToken;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Booking_Decription.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
            // No booking came (a message, a bad reply or none): there is nothing to show
            if (booking != null)
                showBookingDetails();
        }
    }

    /**
     * Sends the user's acceptance of the proposed add-ons with the vendor's Firebase token, and
     * returns to Dashboard on the server's exact confirmation text.
     */
    public class AddonConfirmTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog;
        public ApiClient jsonParser = new ApiClient();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Booking_Decription.this);
            progressDialog.setTitle("Updating service please wait.....");
            // This progress dialog cannot be dismissed, so the screen stays blocked until the
            // reply arrives.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("booking_id", booking.bookingId);
            params.put("user_id", userId);
            params.put("user_name", userName);
            // Taken through the booking's getter, while BookingStatusTask sends the vendorToken
            // field.
            params.put("vendor_firebasetoken", booking.getVendorFirebaseToken());
            String url = ApiClient.BASE_URL + "/addonservices_userconfirmation";
            return jsonParser.sendRequest(url, params);
        }

        @Override
        public void onPostExecute(String json) {
            super.onPostExecute(json);
            progressDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray jsonArray = obj.getJSONArray("service_booking");
                // Every message in the array is toasted in turn.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String message = item.getString("data");
                    Toast.makeText(Booking_Decription.this, item.getString("data"), Toast.LENGTH_SHORT).show();
                    // Only this exact text counts as success, and any other message leaves the
                    // user on this screen.
                    if (message.equals("Your request send to vendor")) {
                        Intent intent = new Intent(Booking_Decription.this, Dashboard.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Booking_Decription.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts either a new date with status Pending, or a cancellation on the booking's own date
     * with status Cancel, to the rescheduling endpoint. Both values must be in the fields before
     * execute.
     */
    public class RescheduleTask extends AsyncTask<String, String, String> {
        public ApiClient jsonParser = new ApiClient();
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Booking_Decription.this);
            progressDialog.setTitle("Loading please wait.....");
            // Dismissing this dialog does not stop the request, and onPostExecute still runs when
            // the reply arrives.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("booking_id", bookingId);
            params.put("reschedule_date", rescheduleDate);
            params.put("service_status", rescheduleStatus);
            String url = ApiClient.BASE_URL + "/rescheduling_service";
            return jsonParser.sendRequest(url, params);
        }

        @Override
        public void onPostExecute(String json) {
            super.onPostExecute(json);
            progressDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray jsonArray = obj.getJSONArray("rescheduling");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String reschedulingData = jsonObject.getString("data");
                    Toast.makeText(Booking_Decription.this, reschedulingData, Toast.LENGTH_LONG).show();
                    // Success is matched ignoring case, unlike the other tasks.
                    if (reschedulingData.equalsIgnoreCase("Service rescheduled successfully")) {
                        Intent mechanic = new Intent(Booking_Decription.this, Dashboard.class);
                        startActivity(mechanic);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Booking_Decription.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the star value chosen in the rating dialog with the vendor id. It shows no progress
     * dialog.
     */
    public class RatingTask extends AsyncTask<String, String, String> {
        public ApiClient jsonParser = new ApiClient();

        @Override
        public String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("booking_id", bookingId);
            params.put("service_rating", ratingValue);
            // The vendor id comes from the booking's getter, so booking must be set, as it is
            // whenever the rating dialog could open.
            params.put("vendor_id", booking.getVendorId());
            String url = ApiClient.BASE_URL + "/service_rating";
            return jsonParser.sendRequest(url, params);
        }

        @Override
        public void onPostExecute(String json) {
            super.onPostExecute(json);
            try {
                JSONObject object = new JSONObject(json);
                JSONArray jsonArray = object.getJSONArray("rating");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String disMessage = jsonObject.getString("data");
                    Toast.makeText(Booking_Decription.this, disMessage, Toast.LENGTH_LONG).show();
                    // Only this exact text returns to Dashboard; other replies are toasted and the
                    // screen stays.
                    if (disMessage.equals("Thanks for your feedback")) {
                        Intent intent = new Intent(Booking_Decription.this, Dashboard.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Booking_Decription.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts a user-side status change, which the shown handlers always set to Cancel. cancelStatus
     * tells Cancel_Complete from Cancel_Addon, and the vendor token and user name are sent with
     * it.
     */
    public class BookingStatusTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog;
        public ApiClient jsonParser = new ApiClient();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Booking_Decription.this);
            progressDialog.setTitle("Sending booking updates please wait.....");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("booking_id", bookingId);
            params.put("booking_status", status);
            // vendorToken is the field set in onCreate or after the fetch.
            params.put("vendor_firebasetoken", vendorToken);
            params.put("user_name", userName);
            params.put("cancel_status", cancelStatus);
            String url = ApiClient.BASE_URL + "/userbookingstatus";
            return jsonParser.sendRequest(url, params);
        }

        @Override
        public void onPostExecute(String json) {
            super.onPostExecute(json);
            progressDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray jsonArray = obj.getJSONArray("booking_status");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // The reply keeps its message under booking_data, inside the booking_status
                    // array.
                    String bookingStatus = item.getString("booking_data");
                    // Success is this exact text, compared with case, and it leads back to
                    // Dashboard on tab 1, the same tab onBackPressed opens. Any other text is
                    // toasted and the screen stays.
                    if (bookingStatus.equals("Service updated sucessfully")) {
                        Intent intent = new Intent(Booking_Decription.this, Dashboard.class);
                        intent.putExtra("wanted_tab", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(Booking_Decription.this, bookingStatus, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Booking_Decription.this, "Something went wrong please try after sometime", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
