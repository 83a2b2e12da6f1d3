/*
 * Click handler that writes an empty value to the Pref_LoginStatus preference, then opens the
 * dashboard with wanted_tab set to 1.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.util.AppUtils;

import com.belrilor.goautoose.activities.Dashboard;
import com.belrilor.goautoose.activities.Service_Cart;

public class LogoutClickListener implements View.OnClickListener
{
    private final Service_Cart.SendBookingTask cart;

    public LogoutClickListener(Service_Cart.SendBookingTask task)
        { this.cart = task; }

    @Override
    public void onClick(View v)
    {
        AppUtils.setPreference(cart.activity, "Pref_LoginStatus", "");
        final Intent in = new Intent(cart.activity, Dashboard.class);
        in.putExtra("wanted_tab", 1);
        cart.activity.startActivity(in);
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so back does not return to the cart.
        cart.activity.finishAffinity();
    }

}
