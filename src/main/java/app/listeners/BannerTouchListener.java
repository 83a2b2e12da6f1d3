/*
 * Touching a banner view moves the owning activity's banner pager to the page this listener was
 * built for.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.belrilor.goautoose.activities.Banner_Start;

public class BannerTouchListener implements View.OnTouchListener {

    private final Banner_Start banner;
    private final int position;

    public BannerTouchListener(Banner_Start banner, int position)
    {
        this.banner = banner;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        banner.bannerPager.setCurrentItem(position);
        // Because true is returned, the view's own touch handling, including click detection, does
        // not run. The pager jump happens on down, move and up events alike.
        return true; // Consume the touch event
    }
}
