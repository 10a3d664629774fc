package com.torvirel.scankaro;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The page viewer's pager, inflated from layouts.
 */
public class FixedViewPager extends ViewPager
{
    public FixedViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
