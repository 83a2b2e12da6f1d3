/*
 * Opens a dialog with one vendor service's full details when "view details" is tapped in
 * StandardServicesFragment. The dialog is sized from the screen metrics, and its views are stored
 * back into the fragment's categoryText, priceText and descriptionList fields before they are
 * filled. The description is the Avatar's lastName split on commas into one list row per item.
 */
package app.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.model.Avatar;

import com.belrilor.goautoose.R;

public class ServiceDescriptionClickListener implements View.OnClickListener {

    public final StandardServicesFragment.VendorServiceAdapter adapter;
    public final Avatar serviceItem;
    public final StandardServicesFragment fragment;

    public ServiceDescriptionClickListener(final StandardServicesFragment.VendorServiceAdapter vendorServiceAdapter, Avatar service, StandardServicesFragment fragment) {
        this.adapter=vendorServiceAdapter;
        this.serviceItem =service;
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view) {
        int screenWidth =fragment.getResources().getDisplayMetrics().widthPixels;
        int screenHeight=fragment.getResources().getDisplayMetrics().heightPixels;

        // Casting truncates toward zero: a 1080 × 1920 px screen gives a 972 × 1152 px dialog.
        int percentWidth=(int)(screenWidth*0.90);
        int percentHeight=(int)(screenHeight*0.60);

        Dialog viewDescription=new Dialog(fragment.getActivity());
        viewDescription.setContentView(R.layout.service_description);
        viewDescription.setCancelable(true);

        // The window layout is set after setContentView and before show(), so the dialog opens at
        // the computed size instead of wrapping its content.
        viewDescription.getWindow().setLayout(percentWidth,percentHeight);
        viewDescription.show();

        // String.split does not trim, so "Oil, Filter" yields "Oil" and " Filter" with its leading
        // space kept; an empty description yields a single empty row.
        String[] list=serviceItem.lastName.split(",");

        ArrayAdapter<String> listAdapter=new ArrayAdapter<String>(fragment.getActivity(),android.R.layout.simple_list_item_1,list);

        // These lookups go through the dialog, not the fragment's view, because the IDs live in
        // the dialog's service_description layout.
        fragment.categoryText=(TextView)viewDescription.findViewById(R.id.servicedescription_categoryTV);
        fragment.priceText=(TextView)viewDescription.findViewById(R.id.servicedescription_priceTV);
        fragment.descriptionList=(ListView)viewDescription.findViewById(R.id.servicedescription_listLV);

        fragment.descriptionList.setAdapter(listAdapter);

        fragment.categoryText.setText(serviceItem.firstName);
        // The price field is shown with a rupee sign prefix; the category comes from firstName,
        // not from the avatarUrl text shown on the list row.
        fragment.priceText.setText("₹ " + serviceItem.phone);
    }
}
