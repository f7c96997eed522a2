/*
 * Reports the outcome of a permission request by request code: granted, partly granted with the
 * granted list, denied, or show a popup.
 */
package com.vellerex.calculatorvault.common_interface;

import java.util.ArrayList;

public interface PermissionResultCallback {
    void PermissionGranted(int requestCode);

    void PartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions);

    void PermissionDenied(int requestCode);

    void ShouldShowPopUp(int requestCode);
}
