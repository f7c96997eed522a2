/*
 * Each alarm broadcast starts the app lock through CommonClass whenever the lock setting is on.
 */
package com.vellerex.calculatorvault.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.utils.CommonClass;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalPreferManager.initializePreferenceManager(context.getApplicationContext());
        // The default of true means the lock starts even if the preference has never been saved.
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true)) {
            CommonClass.startApplock(context);
        }
    }
}
