/*
 * Host contract for replacing fragments, setting the toolbar title, and showing or hiding a
 * progress indicator with a message.
 */
package com.vellerex.calculatorvault.common_interface;

import androidx.fragment.app.Fragment;

public interface OnFragmentInteractionListener {
    void replaceFragment(Fragment fragment);

    void changeToolBarTitle(String title);

    void showProgressIndicator(boolean isShowing, String msg);
}
