package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager over an endless adapter that starts at page OFFSET, so swipes in both directions have
 * room.
 */
public class InfiniteViewPager extends ViewPager {
    /** A multiple of 4, so the first page uses slot 0 of the four rotating pages. */
    public static final int OFFSET = 1000;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(OFFSET, false);
    }
}
