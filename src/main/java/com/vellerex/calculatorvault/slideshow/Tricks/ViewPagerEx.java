package com.vellerex.calculatorvault.slideshow.Tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager that SliderLayout pages its slides with: androidx's ViewPager, under the slideshow's
 * own name for its page-change listener.
 */
public class ViewPagerEx extends ViewPager {

    /**
     * Page-change callbacks (scrolled, selected, scroll state) for the slideshow's listeners.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
