/*
 * LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller with its own scroll
 * speed. Each call creates a new scroller, sets the target position and starts it.
 */
package com.belrilor.goautoose.helper;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    /**
     * This four-argument constructor is the one used when the manager is declared in XML.
     */
    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * <p>Smoothly scroll to the specified adapter position.</p>
     *
     * @param recyclerView  The RecyclerView to which this layout manager is attached
     * @param state         Current State of RecyclerView
     * @param position      Scroll to this adapter position
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext())
        {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // This only delegates to the parent, so the direction is found as usual.
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {

                // The return value is milliseconds per pixel. With densityDpi 400 this gives 0.25
                // ms, so 1000 px take about 250 ms. That is four times slower than the library
                // default of 25 per inch.
                return 100f/ displayMetrics.densityDpi;
            }

        };

        // The target must be set before startSmoothScroll, which hands the scroller to the
        // RecyclerView.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
