/*
 * Handles checking and unchecking an add-on plan on the subscription screen. Each change updates
 * the plan's selected flag and the activity's selected services, then sets months to the number of
 * selected services. It recomputes the payable amount as monthlyAmount times months, then shows
 * the payable layout and hides the offer price.
 */
package app.listeners;

import android.view.View;
import android.widget.CheckBox;

import app.model.LazerPlan;
import app.support.ItemClickListener;

import common.text.TextBuilders;

import com.belrilor.goautoose.R;
import com.belrilor.goautoose.activities.CarWashy_SubscriptionDetails;

public class SubscriptionCheckListener implements ItemClickListener
{
    private final CarWashy_SubscriptionDetails.AddOnServiceAdapter adapter;

    public SubscriptionCheckListener(CarWashy_SubscriptionDetails.AddOnServiceAdapter adapter)
        { this.adapter = adapter; }

    @Override
    public void onItemClick(View v, int pos)
    {
        // v must be the CheckBox itself, because its checked state after the click decides whether
        // the plan is added or removed.
        final CheckBox checkBox = (CheckBox) v;
        final LazerPlan lazerPlan = adapter.addOns.get(pos);
        if (checkBox.isChecked())
        {
            lazerPlan.selected = true;
            adapter.activity.selectedServices.add(lazerPlan);
            adapter.activity.months = adapter.activity.selectedServices.size();
            // monthlyAmount must parse as an integer, or parseInt throws NumberFormatException.
            // With monthlyAmount "500" and two selected plans, payableAmount becomes "1000".
            adapter.activity.payableAmount = String.valueOf(Integer.parseInt(adapter.activity.monthlyAmount)*adapter.activity.months);
            adapter.activity.payableLayout.setVisibility(View.VISIBLE);
            adapter.activity.offerPriceLayout.setVisibility(View.GONE);
            // The text is the rupee symbol resource, a space, and the amount. After an add, months
            // is at least 1, so the payable amount is always the one shown here.
            TextBuilders.appendAndSetText(new StringBuilder().append(adapter.activity.getResources().getString(R.string.rupee_symbol)).append(" "), ((adapter.activity.months != 0) ? adapter.activity.payableAmount : String.valueOf(adapter.activity.subscriptiondetails.subscriptionAmount)), adapter.activity.payableAmountTV);
        }
        else
        {
            if (checkBox.isChecked())
                return;
            lazerPlan.selected = false;
            // Removing the plan lowers the selected count by one when the plan was in the list,
            // and that count becomes the new number of months.
            adapter.activity.selectedServices.remove(lazerPlan);
            // Unchecking the last add-on makes months 0, so the amount reads "0" and the text
            // falls back to subscriptiondetails.subscriptionAmount.
            adapter.activity.months = adapter.activity.selectedServices.size();
            adapter.activity.payableAmount = String.valueOf(Integer.parseInt(adapter.activity.monthlyAmount)*adapter.activity.months);
            adapter.activity.payableLayout.setVisibility(View.VISIBLE);
            adapter.activity.offerPriceLayout.setVisibility(View.GONE);
            TextBuilders.appendAndSetText(new StringBuilder().append(adapter.activity.getResources().getString(R.string.rupee_symbol)).append(" "), ((adapter.activity.months != 0) ? adapter.activity.payableAmount : String.valueOf(adapter.activity.subscriptiondetails.subscriptionAmount)), adapter.activity.payableAmountTV);
        }
    }

}
