/*
 * Dialog button handler that opens the system location source settings screen from the vendors
 * list activity.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.belrilor.goautoose.activities.Vendors_list;

public class LocationSettingsListener implements DialogInterface.OnClickListener
{
    private final Vendors_list vendors;

    public LocationSettingsListener (Vendors_list vendors) { this.vendors = vendors;}

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        final Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // startActivity is used rather than startActivityForResult, so no result comes back to the
        // vendors activity.
        vendors.startActivity(in);
    }

}
