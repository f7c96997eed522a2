/*
 * Inflates the slide's layout, puts the description in its text view and passes its image view to
 * bindImage, which loads the file.
 */
package com.vellerex.calculatorvault.slideshow.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellerex.calculatorvault.R;

/**
 * A slide showing its image full size with its description along the bottom.
 */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Inflated without a parent and made anew on each call, since the pager adapter adds the
        // returned view to its container itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.text_slider_view, null);
        ImageView slider_image = view.findViewById(R.id.slider_image);
        TextView slider_description = view.findViewById(R.id.slider_description);
        slider_description.setText(getDescription());
        bindImage(slider_image);
        return view;
    }
}
