/*
 * Keeps the add-on fragment's shared static selection list in step with a row's checkbox. On each
 * click it reads that row's item from the adapter, sets the item's logged-in flag to the box's new
 * state, and adds or removes it.
 */
package app.fragments;

import android.view.View;
import android.widget.CheckBox;

import app.model.UserSession;
import app.support.ItemClickListener;

public class AddonCheckListener implements ItemClickListener {

    public final AddonServicesFragment.AddonServicesAdapter adapter;

    public AddonCheckListener(AddonServicesFragment.AddonServicesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        CheckBox cBox = (CheckBox) view;
        UserSession item = adapter.items.get(position);

        if (cBox.isChecked()) {
            item.setLoggedIn(true);
            AddonServicesFragment.selectedServices.add(item);
        }
        else if (!cBox.isChecked()) {
            item.setLoggedIn(false);
            AddonServicesFragment.selectedServices.remove(item);
        }
    }
}
