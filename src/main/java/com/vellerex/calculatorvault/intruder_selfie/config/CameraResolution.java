/*
 * Holds the three accepted camera resolution codes, and the annotation that limits int parameters
 * to them so that lint flags any other value passed where the annotation is used.
 */
package com.vellerex.calculatorvault.intruder_selfie.config;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This final class contains the supported camera resolution constants.
 *
 */

public final class CameraResolution {

    /**
     * Throwing here stops any instance being made, even through reflection, so the class serves
     * only as a holder of constants.
     */
    private CameraResolution () {
        throw new RuntimeException("Cannot initiate CameraResolution.");
    }

    public static final int LOW_RESOLUTION = 7821;

    public static final int MEDIUM_RESOLUTION = 7895;

    public static final int HIGH_RESOLUTION = 2006;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LOW_RESOLUTION, MEDIUM_RESOLUTION, HIGH_RESOLUTION})
    public @interface SupportedResolution {

    }
}
