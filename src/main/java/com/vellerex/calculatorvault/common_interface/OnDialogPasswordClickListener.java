/*
 * Single-method callback that passes the password to the listener as an int.
 */
package com.vellerex.calculatorvault.common_interface;

public  interface OnDialogPasswordClickListener {

        void onOkClick(int  password);
    }
