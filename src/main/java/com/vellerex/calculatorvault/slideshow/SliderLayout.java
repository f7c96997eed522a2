package com.vellerex.calculatorvault.slideshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vellerex.calculatorvault.slideshow.SliderTypes.BaseSliderView;
import com.vellerex.calculatorvault.slideshow.Tricks.InfiniteViewPager;
import com.vellerex.calculatorvault.slideshow.Tricks.ViewPagerEx;

import java.util.ArrayList;

/**
 * A full-size pager of slides that can advance by itself every given number of milliseconds, with
 * a chosen page transition. A touch on it is reported to the hosting activity when that activity
 * is an OnTouchClickListener.
 */
public class SliderLayout extends RelativeLayout {

    /**
     * The page transitions, by the names stored in the "slide_show_transaction" preference.
     */
    public enum Transformer {
        Default(null),
        Accordion((page, position) -> {
            page.setPivotX(position < 0 ? 0 : page.getWidth());
            page.setScaleX(position < 0 ? 1f + position : 1f - position);
        }),
        Background2Foreground((page, position) -> {
            // The incoming page stays in place and grows from the middle.
            float scale = position > 0 ? Math.max(0f, 1f - position) : 1f;
            page.setTranslationX(position > 0 ? -page.getWidth() * position : 0);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }),
        CubeIn((page, position) -> {
            page.setPivotX(position > 0 ? 0 : page.getWidth());
            page.setPivotY(0);
            page.setRotationY(-90f * position);
        }),
        DepthPage((page, position) -> {
            // The outgoing page stays in place, shrinking and fading, under the incoming one.
            float scale = position < 0 ? 0.75f + 0.25f * Math.max(0f, 1f + position) : 1f;
            page.setTranslationX(position < 0 ? -page.getWidth() * position : 0);
            page.setAlpha(position < 0 ? Math.max(0f, 1f + position) : 1f);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }),
        Fade((page, position) -> {
            page.setTranslationX(-page.getWidth() * position);
            page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
        }),
        FlipHorizontal((page, position) -> {
            page.setTranslationX(-page.getWidth() * position);
            page.setRotationY(180f * position);
            page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
        }),
        FlipPage((page, position) -> {
            page.setTranslationX(-page.getWidth() * position);
            page.setRotationX(180f * position);
            page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
        }),
        Foreground2Background((page, position) -> {
            // The outgoing page stays in place and shrinks to nothing.
            float scale = position < 0 ? Math.max(0f, 1f + position) : 1f;
            page.setTranslationX(position < 0 ? -page.getWidth() * position : 0);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }),
        RotateDown((page, position) -> {
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight());
            page.setRotation(-15f * position);
        }),
        RotateUp((page, position) -> {
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(0);
            page.setRotation(-15f * position);
        }),
        Stack((page, position) -> {
            // The outgoing page stays in place and the incoming one slides over it.
            page.setTranslationX(position < 0 ? -page.getWidth() * position : 0);
        }),
        Tablet((page, position) -> {
            page.setPivotX(page.getWidth() * 0.5f);
            page.setRotationY(-30f * position);
        }),
        ZoomIn((page, position) -> {
            float scale = Math.max(0f, 1f - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }),
        ZoomOutSlide((page, position) -> {
            float scale = Math.max(0.85f, 1f - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
        }),
        ZoomOut((page, position) -> {
            float scale = 1f + Math.abs(position);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
        });

        private final ViewPager.PageTransformer pageTransformer;

        Transformer(ViewPager.PageTransformer pageTransformer) {
            this.pageTransformer = pageTransformer;
        }
    }

    private final InfiniteViewPager mViewPager;
    private final SliderAdapter mSliderAdapter = new SliderAdapter();
    private final Handler mCycleHandler = new Handler(Looper.getMainLooper());
    private long mCycleDuration;
    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            moveNextPosition(true);
            mCycleHandler.postDelayed(this, mCycleDuration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new InfiniteViewPager(context);
        mViewPager.setAdapter(mSliderAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getContext() instanceof OnTouchClickListener) {
            ((OnTouchClickListener) getContext()).onTouchClickListener();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void addSlider(BaseSliderView slider) {
        mSliderAdapter.sliders.add(slider);
        mSliderAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the slide at position; the slide that followed it takes its place on screen (the
     * previous one when the last is removed).
     */
    public void removeSliderAt(int position) {
        mSliderAdapter.sliders.remove(position);
        mSliderAdapter.notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    public void setCurrentPosition(int position) {
        if (position >= mSliderAdapter.getCount()) {
            throw new IllegalStateException("Item position " + position + " does not exist");
        }
        mViewPager.setCurrentItem(position, false);
    }

    public void movePrevPosition(boolean smooth) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, smooth);
    }

    public void moveNextPosition(boolean smooth) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, smooth);
    }

    /**
     * Moves to the next slide every duration milliseconds until stopAutoCycle.
     */
    public void startAutoCycle(long duration) {
        mCycleDuration = duration;
        mCycleHandler.removeCallbacks(mCycleTask);
        mCycleHandler.postDelayed(mCycleTask, duration);
    }

    public void stopAutoCycle() {
        mCycleHandler.removeCallbacks(mCycleTask);
    }

    /**
     * Uses the transition whose name is transformerName; an unknown name changes nothing.
     */
    public void setPresetTransformer(String transformerName) {
        for (Transformer transformer : Transformer.values()) {
            if (transformer.toString().equals(transformerName)) {
                mViewPager.setPageTransformer(false, transformer.pageTransformer);
                return;
            }
        }
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    /**
     * One page per slide, made by the slide's getView.
     */
    private static class SliderAdapter extends PagerAdapter {
        final ArrayList<BaseSliderView> sliders = new ArrayList<>();

        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = sliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are made again after a change, so removed slides disappear and the rest
            // shift to their new positions.
            return POSITION_NONE;
        }
    }
}
