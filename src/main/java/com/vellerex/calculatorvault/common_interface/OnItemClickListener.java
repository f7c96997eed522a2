/*
 * Callback that reports a click or a long click, with the view and its position.
 */
package com.vellerex.calculatorvault.common_interface;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);

    void onItemLongClick(View v, int position);
}
