package com.vellerex.calculatorvault.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vellerex.calculatorvault.common_interface.PermissionResultCallback;

import java.util.ArrayList;

/**
 * Asks for runtime permissions through the given activity and reports the outcome to a
 * PermissionResultCallback. Results reach onRequestPermissionsResult of the activity, which passes
 * them on here (MainActivity and MainFakeActivity forward code PERMISSION_CODE to the shown fragment).
 */
public class PermissionUtils {

    private final Activity activity;
    private PermissionResultCallback permissionResultCallback;

    public PermissionUtils(Context context) {
        this.activity = (Activity) context;
    }

    public void setPermissionResultCallback(PermissionResultCallback permissionResultCallback) {
        this.permissionResultCallback = permissionResultCallback;
    }

    /**
     * Reports PermissionGranted at once when every permission is already held. Otherwise the
     * missing ones are requested; when the user has refused some of them before, dialog_content is
     * shown first and the request follows its OK button.
     */
    public void check_permission(ArrayList<String> permissions, String dialog_content, final int request_code) {
        final ArrayList<String> needed = new ArrayList<>();
        boolean refusedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    refusedBefore = true;
                }
            }
        }
        if (needed.isEmpty()) {
            permissionResultCallback.PermissionGranted(request_code);
            return;
        }
        if (refusedBefore) {
            new AlertDialog.Builder(activity)
                    .setMessage(dialog_content)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(needed, request_code);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            request(needed, request_code);
        }
    }

    private void request(ArrayList<String> needed, int request_code) {
        ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), request_code);
    }

    /**
     * All granted: PermissionGranted. A refusal with "don't ask again" (no rationale may be shown
     * any more): ShouldShowPopUp. Otherwise PartialPermissionGranted with the granted ones, or
     * PermissionDenied when none was granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> refused = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                refused.add(permissions[i]);
            }
        }
        if (permissions.length == 0) {
            // An interrupted request comes back empty and reports nothing.
            return;
        }
        if (refused.isEmpty()) {
            permissionResultCallback.PermissionGranted(requestCode);
            return;
        }
        for (String permission : refused) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                permissionResultCallback.ShouldShowPopUp(requestCode);
                return;
            }
        }
        if (!granted.isEmpty()) {
            permissionResultCallback.PartialPermissionGranted(requestCode, granted);
        } else {
            permissionResultCallback.PermissionDenied(requestCode);
        }
    }
}
