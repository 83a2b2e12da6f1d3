/*
 * When an address row is tapped, copies that address's text, city and pincode into the booking
 * activity, then records the row as selected and redraws the list.
 */
package app.listeners;

import android.view.View;

import app.model.AddressModel;
import app.support.ItemClickListener;

import com.belrilor.goautoose.activities.Cleaning_BookNow;

public class BookNowItemClickListener implements ItemClickListener
{
    private final Cleaning_BookNow.AddressAdapter adapter;

    public BookNowItemClickListener(Cleaning_BookNow.AddressAdapter adapter) { this.adapter = adapter; }

    @Override
    public void onItemClick(View view, int position)
    {
        // position must be a valid index into addresses, or get throws IndexOutOfBoundsException.
        final AddressModel address = adapter.addresses.get(position);
        adapter.activity.userAddress = address.userAddress;
        adapter.activity.userCity = address.userCity;
        adapter.activity.userPincode = address.userPincode;
        adapter.selectedPosition = position;
        AddressModel address_adapter = adapter.addresses.get(position);
        // Rebinding every row lets the adapter redraw all rows against the new selectedPosition.
        adapter.notifyDataSetChanged();
    }

}
