package com.vellerex.calculatorvault.ui.main.settings.slide_interval;

import android.content.Context;

import com.vellerex.calculatorvault.ui.main.change_recovery_email.RegisteredEmailAdapter;

/**
 * Lists the slide show intervals, one per row, on the same one-line rows as the registered
 * emails; a tap reports the row's position.
 */
public class SlideIntervalAdapter extends RegisteredEmailAdapter {

    public SlideIntervalAdapter(Context context, String[] arrayListInterval) {
        super(context, arrayListInterval);
    }
}
