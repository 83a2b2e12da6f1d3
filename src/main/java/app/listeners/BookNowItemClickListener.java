package app.listeners;

import android.view.View;

import app.model.SavedAddress;
import app.support.ItemClickListener;

import com.belrilor.goautoose.activities.Cleaning_BookNow;

public class BookNowItemClickListener implements ItemClickListener
{
    private final Cleaning_BookNow.AddressAdapter adapter;

    public BookNowItemClickListener(Cleaning_BookNow.AddressAdapter adapter) { this.adapter = adapter; }

    /**
     * Stores the tapped address, city and pincode on the activity and marks that row selected. The
     * full redraw clears the old highlight.
     */
    @Override
    public void onItemClick(View view, int position)
    {
        final SavedAddress address = adapter.addresses.get(position);
        adapter.activity.userAddress = address.address;
        adapter.activity.userCity = address.city;
        adapter.activity.userPincode = address.pincode;
        adapter.selectedPosition = position;
        SavedAddress address_adapter = adapter.addresses.get(position);
        adapter.notifyDataSetChanged();
    }

}
