/*
 * Opens the next screen for a tapped service-type card. The position is resolved when the click
 * happens, so it stays correct even if items moved since the holder was created.
 */
package app.fragments;

import android.content.Intent;
import android.view.View;

import app.model.Details;

import com.belrilor.goautoose.activities.Cleaning_Plans;
import com.belrilor.goautoose.activities.Service_Type;

public class ServiceTypeClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final HomeFragment.ServiceTypeAdapter.ServiceTypeViewHolder holder;
    public final HomeFragment.ServiceTypeAdapter adapter;

    public ServiceTypeClickListener(final HomeFragment.ServiceTypeAdapter.ServiceTypeViewHolder holder, final HomeFragment.ServiceTypeAdapter serviceTypeAdapter, final HomeFragment fragment) {

        this.holder=holder;
        this.adapter=serviceTypeAdapter;
        this.fragment=fragment;

    }

    @Override
    public void onClick(View view) {
        final Intent intent;
        // getAdapterPosition is read on every click from the holder's current binding; holders
        // here are never recycled, so it maps to this card's item.
        final Details serviceTypeDetails = adapter.serviceTypes.get(holder.getAdapterPosition());
        // The match ignores case, so "carwashy service" from the server also opens Cleaning_Plans;
        // that screen is given no extras.
        if (serviceTypeDetails.subtitle.equalsIgnoreCase("CarWashy Service")) {
            intent =new Intent(fragment.getActivity(),Cleaning_Plans.class);
        } else {
            intent = new Intent(fragment.getActivity(),Service_Type.class);
            // The id and display name are sent so Service_Type can identify and label the chosen
            // service type.
            intent.putExtra("service_typeID", adapter.serviceTypes.get(holder.getAdapterPosition()).title);
            intent.putExtra("service_name", adapter.serviceTypes.get(holder.getAdapterPosition()).subtitle);
        }
        fragment.startActivity(intent);
    }
}
