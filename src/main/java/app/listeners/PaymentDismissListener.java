/*
 * Click handler for the payment dialog. It asks the payment task's activity to create a referral
 * link, then dismisses the dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.belrilor.goautoose.activities.Final_Payment;

public class PaymentDismissListener implements View.OnClickListener
{
    private final Final_Payment.PaymentStatusTask payment;
    private final Dialog dialog;

    public PaymentDismissListener(Final_Payment.PaymentStatusTask payment, Dialog dialog)
    {
        this.payment = payment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The link is requested while the dialog is still showing, and the dismiss follows.
        payment.activity.createReferralLink();
        dialog.dismiss();
    }

}
