/*
 * Single-method callback that passes a folder name string to the listener.
 */
package com.vellerex.calculatorvault.common_interface;

public interface OnDialogFolderNameClickListener {
    void onDialogClick( String  folderName);
}
