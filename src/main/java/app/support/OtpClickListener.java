/*
 * Click handler for an OtpEditText that moves the cursor after the last character, then forwards
 * the click to the field's own clickListener when one is set.
 */
package app.support;

import android.view.View;

import com.belrilor.goautoose.helper.OtpEditText;

public class OtpClickListener implements View.OnClickListener{

    private final OtpEditText editText;

    public OtpClickListener(OtpEditText editText){
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        // move the cursor to the end of the text
        editText.setSelection(editText.getText().length());

        // pass the callback further
        if(editText.clickListener != null){
            editText.clickListener.onClick(view);
        }
    }
}
