package com.vellerex.calculatorvault.ui.main.settings.slide_transaction;

import android.content.Context;

import com.vellerex.calculatorvault.slideshow.SliderLayout;
import com.vellerex.calculatorvault.ui.main.change_recovery_email.RegisteredEmailAdapter;

/**
 * Lists the slide show transitions by name, in the order of SliderLayout.Transformer; a tap
 * reports the row's position.
 */
public class SlideTransactionAdapter extends RegisteredEmailAdapter {

    public SlideTransactionAdapter(Context context) {
        super(context, names());
    }

    private static String[] names() {
        SliderLayout.Transformer[] transformers = SliderLayout.Transformer.values();
        String[] names = new String[transformers.length];
        for (int i = 0; i < transformers.length; i++) {
            names[i] = transformers[i].toString();
        }
        return names;
    }
}
