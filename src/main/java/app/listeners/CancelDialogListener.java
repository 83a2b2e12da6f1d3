/*
 * Dialog button handler that cancels its dialog. The activity argument is accepted but not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import com.belrilor.goautoose.activities.Aboutus;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(Aboutus activity) { }

    @Override
    public void onClick(DialogInterface dialog, int which)
        { dialog.cancel(); }

}
