/*
 * Touching a description image moves the activity's view pager to the page this listener was built
 * for.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.belrilor.goautoose.activities.CleaningDetails_Description;

public class DescriptionTouchListener implements View.OnTouchListener
{

    private final CleaningDetails_Description description;
    private final int position;

    public DescriptionTouchListener(CleaningDetails_Description description, int position)
    {
        this.description = description;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        description.viewPager.setCurrentItem(position);
        // Returning true consumes every touch event, so the touched view itself never registers a
        // click.
        return true;
    }

}
