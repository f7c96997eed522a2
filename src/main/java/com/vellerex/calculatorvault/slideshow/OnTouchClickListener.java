package com.vellerex.calculatorvault.slideshow;

/**
 * Told by SliderLayout when the user touches the slider; the hosting activity implements it.
 */
public interface OnTouchClickListener {
    void onTouchClickListener();
}
