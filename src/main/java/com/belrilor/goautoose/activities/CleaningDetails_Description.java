/*
 * Shows one cleaning record passed in the intent under "cleaning_detailsData": the car number,
 * date, time and cards for interior, exterior and tyre data. Which cards and layouts show depends
 * on the record's status, its service lists and its service type. The before and after image links
 * open a dialog built by showImagesDialog, which creates an ImagePagerAdapter over the image names
 * and a row of indicator dots, and stores the pager, adapter, dots and dot count on the activity.
 * The activity is itself the pager's page listener, so onPageSelected repaints the dots from those
 * stored fields, and every page the adapter builds reads formattedDate and cleaningData set in
 * onCreate.
 */
package com.belrilor.goautoose.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;
import com.belrilor.goautoose.R;
import com.belrilor.goautoose.adapter.Carwashy_CleaningData;

import app.listeners.DescriptionTouchListener;
import app.listeners.DismissDialogListener;
import app.support.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CleaningDetails_Description extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    public TextView carNumberText, cleaningDateText, cleaningTimeText, cleaningTypeText, interiorServicesText, exteriorServicesText,
            frontLeftText, frontRightText, backLeftText, backRightText, beforeImagesText, afterImagesText,
            cleanerIdText, cleanerNameText, interiorReasonText;
    public LinearLayout timeTypeLayout, cleaningTypeLayout, bottomLayout, cleanerDataLayout;
    public CardView interiorCard, exteriorCard, tyreCard;
    public Carwashy_CleaningData cleaningData;
    /**
     * Set once in onCreate in dd-MMM-yyyy form and reused as the date line on every image page.
     */
    public String formattedDate;
    /**
     * Reassigned for each page the adapter inflates, so they always point at the most recently
     * built page's views.
     */
    public TextView latLngText, imageTimeText;
    /**
     * The dots array is rebuilt each time an image dialog opens and is sized to that dialog's
     * image count.
     */
    public ImageView imageView, dots[];
    public CleaningDetails_Description.ImagePagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public LinearLayout dotsLayout;
    /**
     * Holds the image count of the dialog opened most recently; onPageSelected loops over exactly
     * this many dots.
     */
    public int dotCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaningdetails_description);

        // The key must match the one Cleaning_Details uses when it starts this screen.
        cleaningData = (Carwashy_CleaningData) getIntent().getSerializableExtra("cleaning_detailsData");
        carNumberText = findViewById(R.id.cleaningdescription_carnoTV);
        cleaningDateText = findViewById(R.id.cleaningdescription_cleaningdateTV);
        cleaningTimeText = findViewById(R.id.cleaningdescription_cleaningtimeTV);
        cleaningTypeText = findViewById(R.id.cleaningdescription_cleaningtypeTV);
        interiorServicesText = findViewById(R.id.cleaningdescription_interiorservicesTV);
        exteriorServicesText = findViewById(R.id.cleaningdescription_exteriorservicesTV);
        frontLeftText = findViewById(R.id.cleaningdescription_frontleftTV);
        frontRightText = findViewById(R.id.cleaningdescription_frontrightTV);
        backLeftText = findViewById(R.id.cleaningdescription_backleftTV);
        backRightText = findViewById(R.id.cleaningdescription_backrightTV);
        beforeImagesText = findViewById(R.id.cleaningdescription_cleaningbeforeimagesTV);
        afterImagesText = findViewById(R.id.cleaningdescription_cleaningafterimagesTV);
        interiorReasonText = findViewById(R.id.cleaningdescription_interiorservicestextTV);
        timeTypeLayout = findViewById(R.id.cleaningdescription_time_typeLL);
        cleaningTypeLayout = findViewById(R.id.cleaningdescription_cleaningtypeLL);
        bottomLayout = findViewById(R.id.cleaningdescriptionbottomLL);
        cleanerDataLayout = findViewById(R.id.cleaningdescription_cleanerdataLL);
        cleanerIdText = findViewById(R.id.cleaningdescription_cleaneridTV);
        cleanerNameText = findViewById(R.id.cleaningdescription_cleanernameTV);
        interiorCard = findViewById(R.id.cleaningdescription_interiorcleaningCV);
        exteriorCard = findViewById(R.id.cleaningdescription_exteriorcleaningCV);
        tyreCard = findViewById(R.id.cleaningdescription_tyreCV);

        carNumberText.setText(cleaningData.carNo);
        // The record's yyyy-MM-dd date is reparsed and shown as dd-MMM-yyyy with an English month,
        // so month 04 becomes "Apr".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = simpleDateFormat.parse(cleaningData.dateService);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        formattedDate = simpleDateFormat1.format(date);
        cleaningDateText.setText(formattedDate);
        cleaningTimeText.setText(cleaningData.serviceTime);

        // "Done" is matched in any case. A record not done hides the type and bottom layouts and
        // borrows the interior card to show textMessage as the reason.
        if (cleaningData.serviceStatus.equalsIgnoreCase("Done")) {
            cleaningTypeLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            cleaningTypeText.setText(cleaningData.serviceType);
            cleanerDataLayout.setVisibility(View.VISIBLE);

            cleanerIdText.setText(String.valueOf(cleaningData.cleanerId));
            cleanerNameText.setText(cleaningData.cleanerName);
        } else {
            cleaningTypeText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            timeTypeLayout.setVisibility(View.GONE);
            interiorCard.setVisibility(View.VISIBLE);
            interiorReasonText.setText("Service not done reason");
            interiorServicesText.setText(cleaningData.textMessage);

        }

        // append keeps any text already set above, so a record that is not done shows its reason
        // followed by the services. Items are split on commas and joined by newlines with none
        // after the last: "Vacuum,Dashboard" shows as two lines.
        if (!cleaningData.interiorService.equalsIgnoreCase("")) {
            interiorCard.setVisibility(View.VISIBLE);
            String interiorService[] = cleaningData.interiorService.split(",");
            for (int i = 0; i < interiorService.length; i++) {
                interiorServicesText.append(interiorService[i]);
                if (i != interiorService.length - 1)
                    interiorServicesText.append("\n");
            }
        } else if (cleaningData.serviceStatus.equalsIgnoreCase("Done") && cleaningData.interiorService.equalsIgnoreCase("")) {
            interiorCard.setVisibility(View.VISIBLE);
            interiorReasonText.setText("Interior Service not done reason");
            interiorServicesText.setText(cleaningData.noInteriorServiceReason);
        }

        // The same comma split and newline join as the interior list, but an empty exterior list
        // hides its card outright.
        if (!cleaningData.exteriorService.equalsIgnoreCase("")) {
            exteriorCard.setVisibility(View.VISIBLE);
            String exteriorService[] = cleaningData.exteriorService.split(",");
            for (int i = 0; i < exteriorService.length; i++) {
                exteriorServicesText.append(exteriorService[i]);
                if (i != exteriorService.length - 1)
                    exteriorServicesText.append("\n");
            }
        } else {
            exteriorCard.setVisibility(View.GONE);
        }

        // Only a service type equal to "Special Service", ignoring case, shows the four tyre
        // values.
        if (cleaningData.serviceType.equalsIgnoreCase("Special Service")) {
            tyreCard.setVisibility(View.VISIBLE);
            frontLeftText.setText(cleaningData.leftSide);
            frontRightText.setText(cleaningData.rightSide);
            backLeftText.setText(cleaningData.backLeft);
            backRightText.setText(cleaningData.backRight);
        } else {
            tyreCard.setVisibility(View.GONE);
        }
        beforeImagesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Image names are stored as one string joined by "~%~", so "a.jpg~%~b.jpg" gives
                // two pages; the string is split again on every click.
                String[] serviceImages = cleaningData.serviceBeforeImages.split("~%~");
                showImagesDialog(CleaningDetails_Description.this, serviceImages);
            }
        });

        afterImagesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] serviceImages = cleaningData.serviceAfterImages.split("~%~");
                showImagesDialog(CleaningDetails_Description.this, serviceImages);
            }
        });

    }

    // shows the given images in a paged dialog with indicator dots
    public static void showImagesDialog(CleaningDetails_Description cleaningDetails_description, String[] serviceImages) {
        // The dialog is 90% of the screen width in pixels, so a 1080px screen gives a 972px-wide
        // dialog, with the height wrapping its content.
        DisplayMetrics displayMetrics = cleaningDetails_description.getResources().getDisplayMetrics();
        double width = displayMetrics.widthPixels;
        double dialogWidth = width * 0.90;
        final Dialog dialog = new Dialog(cleaningDetails_description);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cleaning_images);
        Window dialogWindow = dialog.getWindow();


        dialogWindow.setLayout(((int) (dialogWidth)), WindowManager.LayoutParams.WRAP_CONTENT);
        // Back and outside touches do not close the dialog; the image button is given a
        // DismissDialogListener for that.
        dialog.setCancelable(false);
        dialog.show();
        ImageButton imageButton = dialog.findViewById(R.id.cleaning_imagesIB);

        // The pager and dot row come from the new dialog's own view, so each opening starts with
        // an empty dot row rather than adding to a previous one.
        cleaningDetails_description.viewPager = dialog.findViewById(R.id.cleaning_imagesVP);
        RelativeLayout relativeLayout = dialog.findViewById(R.id.viewPagerIndicator);
        cleaningDetails_description.dotsLayout = dialog.findViewById(R.id.viewPagerCountDots);
        // ImagePagerAdapter is an inner class, so it must be built through an activity instance,
        // which also lets its pages read that activity's fields.
        cleaningDetails_description.pagerAdapter = cleaningDetails_description.new ImagePagerAdapter(cleaningDetails_description, serviceImages);
        cleaningDetails_description.viewPager.setAdapter(cleaningDetails_description.pagerAdapter);
        cleaningDetails_description.viewPager.setCurrentItem(0);
        // Registering the activity routes page changes to onPageSelected, which repaints the dots
        // stored on it.
        cleaningDetails_description.viewPager.setOnPageChangeListener(cleaningDetails_description);
        // One dot per image, taken from the adapter's own array so the dot count and the page
        // count stay equal.
        cleaningDetails_description.dotCount = cleaningDetails_description.pagerAdapter.imageUrls.length;
        cleaningDetails_description.dots = new ImageView[cleaningDetails_description.dotCount];
        for (int i = 0; i < cleaningDetails_description.dotCount; i++) {
            cleaningDetails_description.dots[i] = new ImageView(cleaningDetails_description);
            cleaningDetails_description.dots[i].setImageDrawable(cleaningDetails_description.getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 4 on each side, not density-scaled.
            params.setMargins(4, 0, 4, 0);

            // Each dot gets a touch listener built with its own page index.
            cleaningDetails_description.dots[i].setOnTouchListener(new DescriptionTouchListener(cleaningDetails_description, i));
            cleaningDetails_description.dotsLayout.addView(cleaningDetails_description.dots[i], params);
        }

        // The first dot starts selected to match setCurrentItem(0); later changes go through
        // onPageSelected.
        cleaningDetails_description.dots[0].setImageDrawable(cleaningDetails_description.getResources().getDrawable(R.drawable.selecteditem_dot));

        imageButton.setOnClickListener(new DismissDialogListener(cleaningDetails_description, dialog));
    }

    /**
     * Scroll progress is not used; the dots change only when a page is finally selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        Log.d("###onPageSelected, pos ", String.valueOf(i));
        // All dots are reset first and then only the selected one is marked: with three images and
        // page 2 selected, dots 0 and 1 end up plain and dot 2 selected.
        for (int j = 0; j < dotCount; j++) {
            dots[j].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Scroll state changes need no handling here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class ImagePagerAdapter extends PagerAdapter {
        public Context context;
        public LayoutInflater inflater;
        public String[] imageUrls;

        public ImagePagerAdapter(Context context, String[] imageUrl) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.imageUrls = imageUrl;
        }

        @Override
        public int getCount() {
            // One page per image name, matching the dot count set in showImagesDialog.
            return this.imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so a view matches only its
            // own object.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            view = this.inflater.inflate(R.layout.images_cleaning, container, false);
            // These write the activity's shared fields, so after several pages are built they
            // refer to the latest page only.
            imageView = view.findViewById(R.id.cleaning_imagesIV);
            latLngText = view.findViewById(R.id.cleaningimages_latlngTV);
            imageTimeText = view.findViewById(R.id.cleaningimages_timeTV);
            // latLngText is filled with the record's formatted date, and every page shows the same
            // date and time, taken from the record rather than from the image.
            latLngText.setText("Date : " + formattedDate);
            imageTimeText.setText("Time : " + cleaningData.serviceTime);

            // Each name is appended to the server's cleaning_images path; an empty name gives a
            // URL ending in the folder itself.
            String imageUrlString = ApiClient.BASE_URL + "/cleaning_images/"+imageUrls[position];
            RequestCreator requestCreator = Picasso.with(CleaningDetails_Description.this).load(imageUrlString);
            // fit makes Picasso resize the image to the ImageView's measured size once it is laid
            // out.
            requestCreator.fit();
            // No callback is passed, so load success or failure is not reported.
            requestCreator.into(imageView,null);


            // The pager requires the page to be added to the container before it is returned.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }
}
