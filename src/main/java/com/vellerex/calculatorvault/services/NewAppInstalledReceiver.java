/*
 * Handles package broadcasts. Every broadcast starts the app lock if it is enabled. A fresh
 * install prompts the user through NewAppActivity to lock the new app, but only if a password
 * exists and the new-app option is on. A real uninstall removes the package from the locked list.
 */
package com.vellerex.calculatorvault.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.newapp.NewAppActivity;
import com.vellerex.calculatorvault.utils.CommonClass;

public class NewAppInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalPreferManager.initializePreferenceManager(context.getApplicationContext());
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true)) {
            CommonClass.startApplock(context);
        }
        // During an app update the system sends REMOVED and ADDED with EXTRA_REPLACING set to
        // true, which fail this test. The REPLACED action passes but matches neither branch below,
        // so only true installs and uninstalls are acted on.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) || !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                try {
                    String packageName = intent.getDataString();
                    // The data string has the form "package:com.example.app", and the part after
                    // the last colon is the package name.
                    String[] parts = packageName.split(":");
                    packageName = parts[parts.length - 1];
                    if (!GlobalPreferManager.getPassword(context).isEmpty() && GlobalPreferManager.getBoolean("is_lock_new_app_enabled", true)) {
                        showDialogToAskForNewAppInstalled(context, appName(context, packageName), packageName);
                    }
                } catch (Throwable e) {
                }
            }
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                try {
                    String packageName = intent.getDataString();
                    String[] parts = packageName.split(":");
                    packageName = parts[parts.length - 1];
                    // Removal runs whether or not the app lock is enabled.
                    GlobalPreferManager.removeLocked(context, packageName);
                } catch (Throwable e) {
                }
            }
        }
    }


    public String appName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty string is returned when the package is not found.
        return (applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo).toString() : "";
    }

    public void showDialogToAskForNewAppInstalled(Context context, String appName, String packageName) {
        Intent newAppIntent = new Intent(context, NewAppActivity.class);
        // NEW_TASK is required because a receiver's context is not an Activity.
        newAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newAppIntent.putExtra("appName", appName);
        newAppIntent.putExtra("packageName", packageName);
        context.startActivity(newAppIntent);
    }
}
