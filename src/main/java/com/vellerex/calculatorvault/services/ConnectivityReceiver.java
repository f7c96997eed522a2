/*
 * On each connectivity broadcast, starts the app lock through CommonClass if the lock setting is
 * on.
 */
package com.vellerex.calculatorvault.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.utils.CommonClass;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences are initialised first with the application context, because this receiver
        // may be the first code to run in a new process.
        GlobalPreferManager.initializePreferenceManager(context.getApplicationContext());
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true)) {
            CommonClass.startApplock(context);
        }
    }

}
