/*
 * Sizes the pager to the tallest attached page. Each child is measured with an unbounded height,
 * and the pager then fixes its own height to the largest result before the normal ViewPager
 * measure runs.
 */
package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The month pager: an InfiniteViewPager as tall as its tallest month grid.
 */
public class InfiniteMonthViewPager extends InfiniteViewPager {

    public InfiniteMonthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no attached pages, or only zero-height ones, the incoming height spec is passed on
        // unchanged.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
