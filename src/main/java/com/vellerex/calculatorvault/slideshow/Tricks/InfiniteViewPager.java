/*
 * Subclass of ViewPagerEx whose two constructors and setAdapter override pass their arguments
 * straight to the parent, so it behaves like ViewPagerEx.
 */
package com.vellerex.calculatorvault.slideshow.Tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

public class InfiniteViewPager extends ViewPagerEx
{
    public InfiniteViewPager(Context context)
    {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {
        super.setAdapter(adapter);
    }


}
