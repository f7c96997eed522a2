/*
 * Time constants for the fullscreen video view: fast-forward jumps 15 seconds, rewind 5 seconds.
 */
package com.vellerex.calculatorvault.fullscreenvideoview;

class Constants {
    public static final int FAST_FORWARD_DURATION = 15000;
    public static final int ONE_HOUR_MILLISECONDS = 3600000;
    public static final int ONE_HOUR_SECONDS = 3600;
    public static final int ONE_MINUTE_SECONDS = 60;
    public static final long ONE_SECOND_MILLISECONDS_LONG = 1000L;
    public static final int ONE_SECOND_MILLISECONDS = 1000;
    public static final int REWIND_DURATION = 5000;

    /**
     * Private constructor keeps this constants holder from being instantiated.
     */
    private Constants() {
    }
}
