package com.vellerex.calculatorvault.intruder_selfie.config;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This final class contains the supported camera facing constants.
 *
 */
public final class CameraFacing {

    /**
     * Throws so that even reflective instantiation fails; the class only holds constants.
     */
    private CameraFacing () {
        throw new RuntimeException("Cannot initialize this class.");
    }

    /** Back facing camera. */
    public static final int REAR_FACING_CAMERA = 0;

    /** Front facing camera. */
    public static final int FRONT_FACING_CAMERA = 1;

    /**
     * Source retention means the IntDef check is lint-only and nothing of it survives into the
     * compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({REAR_FACING_CAMERA, FRONT_FACING_CAMERA})
    public @interface SupportedCameraFacing {

    }
}
