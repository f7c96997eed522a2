/*
 * Runs on its broadcast to start the app lock when it is enabled, then schedules an alarm that
 * wakes the device and broadcasts to AlarmReceiver.
 */
package com.vellerex.calculatorvault.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.utils.CommonClass;

public class BootComplete extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalPreferManager.initializePreferenceManager(context.getApplicationContext());
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true)) {
            CommonClass.startApplock(context);
        }
        Intent intent_alarm = new Intent(context, AlarmReceiver.class);
        // A PendingIntent with the same request code and intent is matched as the same one, so
        // each time this runs it replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 999, intent_alarm, 0);
        // Repeat every 6 hours
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires immediately, and the interval works out to 21,600,000 ms, which
        // fits in an int.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                1000 * 60 * 60 * 6, pendingIntent);
    }
}
