/*
 * Callback receiving a tapped row's view and its list position.
 */
package app.support;

import android.view.View;

public interface ItemClickListener {
    public void onItemClick(View view, int position);
}
