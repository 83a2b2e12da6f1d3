/*
 * Click handler for a payment status dialog. It dismisses the dialog, opens the dashboard from the
 * payment task's activity, and finishes that activity.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belrilor.goautoose.activities.Dashboard;
import com.belrilor.goautoose.activities.Final_Payment;

public class DashboardRedirectListener implements View.OnClickListener
{
    private final Final_Payment.PaymentStatusTask payment;
    private final Dialog dialog;

    public DashboardRedirectListener(Final_Payment.PaymentStatusTask payment, Dialog dialog)
    {
        this.payment = payment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        final Intent in = new Intent(payment.activity, Dashboard.class);
        payment.activity.startActivity(in);
        // Finishing the payment activity removes it from the back stack, so back from the
        // dashboard does not return to it.
        payment.activity.finish();
    }

}
