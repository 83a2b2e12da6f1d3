/*
 * Makes the third grid item (position 2) span both columns of the service-type grid; every other
 * item takes one column.
 */
package app.fragments;

import androidx.recyclerview.widget.GridLayoutManager;

public class ServiceSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    
    public ServiceSpanSizeLookup(final HomeFragment.ServiceTypeTask task) {
    }

    // The third service type fills the whole row; all others take one column
    @Override
    public int getSpanSize(int position) {
        switch (position) {
            case 2:
                return 2;
            default:
                return 1;
        }
    }
}
