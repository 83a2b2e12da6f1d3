/*
 * Click handler that only dismisses the dialog it was given. The description activity passed in is
 * not stored.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.belrilor.goautoose.activities.CleaningDetails_Description;

public class DismissDialogListener implements View.OnClickListener
{
    private final Dialog dialog;

    public DismissDialogListener(CleaningDetails_Description description, Dialog dialog) {this.dialog = dialog;}

    @Override
    public void onClick(View v) {dialog.dismiss();}

}
