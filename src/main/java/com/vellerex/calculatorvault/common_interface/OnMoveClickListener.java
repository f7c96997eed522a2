/*
 * Callback with two methods that take no arguments, reporting an OK or a cancel choice.
 */
package com.vellerex.calculatorvault.common_interface;

public interface OnMoveClickListener {
     void onOkClick();

    void onCancelClick();

}
