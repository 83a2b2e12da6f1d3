/*
 * Selects a vendor service when its Add button is tapped. It stores the row's avatarUrl and phone
 * as the static category and price and moves the adapter's highlight to this row.
 */
package app.fragments;

import android.view.View;

import app.model.Avatar;

public class VendorServiceSelectListener implements View.OnClickListener {

    public final StandardServicesFragment.VendorServiceAdapter adapter;
    public final int position;

    public VendorServiceSelectListener(final StandardServicesFragment.VendorServiceAdapter vendorServiceAdapter, final int adapterPosition) {
        this.adapter=vendorServiceAdapter;
        this.position =adapterPosition;
    }

    @Override
    public void onClick(View view) {
        StandardServicesFragment.selectedCategory=adapter.services.get(position).avatarUrl;
        StandardServicesFragment.selectedPrice=adapter.services.get(position).phone;
        // The row position is fixed when the listener is created; each rebind creates a new
        // listener, so it stays current.
        adapter.selectedPosition =position;
        Avatar selectedService=adapter.services.get(adapter.selectedPosition);
        // The full rebind moves the highlight to this row. It also makes onBindViewHolder write
        // selectedDescription for it, which is the only place that field is set.
        adapter.notifyDataSetChanged();
    }
}
