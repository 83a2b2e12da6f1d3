/*
 * Click handler for a vehicle type row. It records the row's lowercased name and its id on the
 * owning activity, then opens the booking screen with both values and the activity's service name
 * as extras.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.belrilor.goautoose.activities.Book_Service;
import com.belrilor.goautoose.activities.Service_Type;

public class ServiceTypeClickListener implements View.OnClickListener
{
    private final Service_Type.VehicleTypeAdapter.VehicleTypeViewHolder holder;

    public ServiceTypeClickListener(Service_Type.VehicleTypeAdapter.VehicleTypeViewHolder holder, Service_Type.VehicleTypeAdapter adapter) {this.holder = holder;}

    @Override
    public void onClick(View view)
    {
        // getAdapterPosition is -1 while the row is being removed or rebound, and get would then throw.
        holder.adapter.activity.vehicleName = holder.adapter.vehicleTypes.get(holder.getAdapterPosition()).second.toLowerCase();
        // Each entry in vehicleTypes is a pair whose second item is the display name and whose
        // first item is the id. Both are read again for the current position.
        holder.adapter.activity.vehicleTypeId = holder.adapter.vehicleTypes.get(holder.getAdapterPosition()).first;
        Intent in = new Intent(holder.adapter.activity, Book_Service.class);
        in.putExtra("vechicle", holder.adapter.activity.vehicleName);
        in.putExtra("vehicle_typeID", holder.adapter.activity.vehicleTypeId);
        in.putExtra("service_name", holder.adapter.activity.serviceName);
        // The extras are read back from the activity fields just set, so the intent carries the
        // values of the clicked row.
        holder.adapter.activity.startActivity(in);
    }

}
