package com.vellerex.calculatorvault.slideshow.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * One page of a SliderLayout: an image file with a description and a bundle of extras. Subclasses
 * make the page's view; the image is loaded into it with Picasso.
 */
public abstract class BaseSliderView {

    /**
     * How the image is fitted into its page.
     */
    public enum ScaleType {
        CenterInside
    }

    protected Context mContext;
    private Bundle mBundle;
    private String mDescription;
    private File mFile;
    private ScaleType mScaleType;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public BaseSliderView image(File file) {
        mFile = file;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * Loads the image file into target, fitted by the scale type.
     */
    protected void bindImage(ImageView target) {
        RequestCreator request = Picasso.with(mContext).load(mFile);
        if (mScaleType == ScaleType.CenterInside) {
            request.fit().centerInside();
        }
        request.into(target);
    }

    /**
     * Makes the page's view, with its image loading.
     */
    public abstract View getView();
}
