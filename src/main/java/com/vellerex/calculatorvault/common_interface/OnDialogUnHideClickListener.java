/*
 * Callback with two methods, each receiving the chosen option as a String.
 */
package com.vellerex.calculatorvault.common_interface;

public interface OnDialogUnHideClickListener {
        void onGalleryPathClick(String galleryOption);
        void onOriginalPathClick(String originalPathOption);
}
