/*
 * Dialog button handler for a refused permission. It shows a short toast on the vendors list
 * activity, and it neither closes the dialog nor asks for the permission again.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.belrilor.goautoose.activities.Vendors_list;

public class PermissionDeniedListener implements DialogInterface.OnClickListener {

    private final Vendors_list vendors;

    public PermissionDeniedListener(Vendors_list vendors) { this.vendors = vendors; }

    @Override
    public void onClick(DialogInterface dialog,int which) {
        Toast.makeText(vendors,"Permission is neccessary to run the app properly" ,Toast.LENGTH_SHORT).show();
    }
}
