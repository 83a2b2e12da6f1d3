/*
 * Scroller that ignores any requested duration and always runs its fixed 2000 ms, so a ViewPager
 * given this scroller animates every page change slowly.
 */
package app.support;

import android.content.Context;
import android.widget.Scroller;

public class CustomScroller extends Scroller {

    private int duration = 2000;

    public CustomScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
