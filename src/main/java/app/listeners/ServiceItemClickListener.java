/*
 * When an address row is tapped in the service booking list, copies its type, address text and
 * coordinates into the booking activity. It then records the row as selected and redraws the list.
 */
package app.listeners;

import android.view.View;

import app.model.AddressModel;
import app.support.ItemClickListener;

import com.belrilor.goautoose.activities.Book_Service;

public class ServiceItemClickListener implements ItemClickListener
{
    private final Book_Service.AddressAdapter adapter;

    public ServiceItemClickListener(Book_Service.AddressAdapter adapter)
        { this.adapter = adapter; }

    @Override
    public void onItemClick(View v, int pos)
    {
        // pos must be a valid index into addresses, or get throws IndexOutOfBoundsException.
        final AddressModel address = adapter.addresses.get(pos);
        adapter.activity.addressType = address.addressType;
        adapter.activity.bookingAddress = address.userAddress;
        adapter.activity.addressLatitude = address.addressLatitude;
        adapter.activity.addressLongitude = address.addressLongitude;
        adapter.selectedPosition = pos;
        AddressModel address_adapter = adapter.addresses.get(pos);
        // Rebinding every row lets the adapter redraw all rows against the new selectedPosition.
        adapter.notifyDataSetChanged();
    }

}
