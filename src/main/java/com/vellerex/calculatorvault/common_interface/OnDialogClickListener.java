/*
 * Single-method callback that reports a selected item as an int.
 */
package com.vellerex.calculatorvault.common_interface;

public interface OnDialogClickListener {
    void onDialogClick( int selectedItem);
}
