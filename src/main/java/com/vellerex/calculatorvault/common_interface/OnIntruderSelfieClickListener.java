/*
 * Callback with two methods that take no arguments, one to view and one to go back.
 */
package com.vellerex.calculatorvault.common_interface;

public interface OnIntruderSelfieClickListener {
    void onViewIntruderClick();

    void onBackClick();
}
