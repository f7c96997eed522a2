/*
 * Runs as a long-lived service that polls every 20 ms to find the app in the foreground and, when
 * that app is locked, opens the PIN screen or a fake cover screen over it. On older Android
 * versions the top task comes from ActivityManager; on newer ones it comes from the latest
 * UsageStatsManager event in a short time window. The static fields currentApp, previousApp and
 * topShowingApp are shared across the timer ticks and with any other code that reads them.
 * previousApp marks an app that should not trigger the lock again; it is cleared whenever no
 * locked app is in front. A relock interval from preferences can suppress the lock screen for some
 * minutes after the last unlock.
 */
package com.vellerex.calculatorvault.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.Applock.FakeCoverActivity;
import com.vellerex.calculatorvault.ui.main.Applock.PinActivity;
import com.vellerex.calculatorvault.ui.main.MainActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppCheckServices extends Service {
    public static final String INTENT = "com.vellerex.calculatorvault.services.AppCheckServices";
    private Timer timer;
    private Context context = null;
    /**
     * Reloaded on every tick, so changes to the locked list take effect without restarting the
     * service.
     */
    private List<String> lockedPackages;
    /**
     * Set true when the latest usage event has no package name; while it is true, previousApp is
     * not cleared.
     */
    private boolean isPackageNull = false;
    public static String currentApp = "";
    public static String previousApp = "";
    public static String topShowingApp = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        lockedPackages = GlobalPreferManager.getLocked(context);
        // Starting with this app's own package means previousApp is never empty at launch, so
        // nothing counts as just left.
        previousApp = getPackageName();
        timer = new Timer("AppCheckServices");
        // The first run comes after 50 ms and later runs every 20 ms, all on the Timer's single
        // background thread.
        timer.schedule(updateTask, 50L, 20L);
        // From Android O the service must go foreground with a notification to keep running in the
        // background.
        // A receiver may start the watcher before MainActivity has created the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created here as well, because creating a channel that already exists
            // is harmless and a receiver may start this service first.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID, getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(1001, getNotification());
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer = null;
    }

    private TimerTask updateTask = new TimerTask() {
        @Override
        public void run() {
            lockedPackages = GlobalPreferManager.getLocked(context);
            if (isConcernedAppIsInForeground()) {

                // No lock is shown when the top app equals previousApp, or when this app is itself
                // on top, which covers the lock screen being shown.
                if (!topShowingApp.equals(previousApp) && !topShowingApp.equals(getPackageName())) {
                    // A fake_cover value of 0 opens the PIN screen, 1 opens the fake cover with
                    // type 0, and any other value opens it with type 1.
                    if (GlobalPreferManager.getInt("fake_cover", 0) == 0) {
                        showUnlockDialog();
                    } else if (GlobalPreferManager.getInt("fake_cover", 0) == 1) {
                        showFakeDialog(0);
                    } else {
                        showFakeDialog(1);
                    }

                }

            } else {
                if (!isPackageNull) {
                    // Clearing previousApp means that returning to a locked app later will lock it
                    // again.
                    previousApp = "";
                }
            }
        }
    };

    void showUnlockDialog() {
        if (shouldShowLock()) {
            Intent pinIntent = new Intent(AppCheckServices.this, PinActivity.class);
            pinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            pinIntent.putExtra("packageName", currentApp);
            // The package is also stored in preferences so the lock screen can read it even
            // without the intent extra.
            GlobalPreferManager.setString("current_app_packagename", currentApp);
            startActivity(pinIntent);
        }
    }

    /**
     * Returns true if relocking is off (relock_apps is 0) or the relock interval has passed. For
     * example, with relock_apps set to 5 and the last unlock at time T, the lock is suppressed
     * until T + 300000 ms.
     */
    boolean shouldShowLock() {

        if (GlobalPreferManager.getInt("relock_apps", 0) == 0) {
            return true;
        } else {
            long lastUnlockedDate = GlobalPreferManager.getLong("last_lock_unlocked", 0);
            // Using the long literal 60000L keeps the product in long arithmetic, so large minute
            // values cannot overflow an int.
            long relockTime = lastUnlockedDate + (GlobalPreferManager.getInt("relock_apps", 0) * 60000L);
            if (System.currentTimeMillis() >= relockTime) {
                return true;
            } else {
                return false;
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void showFakeDialog(int type) {
        if (shouldShowLock()) {
            Intent fakeCoverIntent = new Intent(AppCheckServices.this, FakeCoverActivity.class);
            fakeCoverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            fakeCoverIntent.putExtra("packageName", currentApp);
            GlobalPreferManager.setString("current_app_packagename", currentApp);
            fakeCoverIntent.putExtra("type", type);
            startActivity(fakeCoverIntent);
        }
    }

    public Notification getNotification() {

        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        return new NotificationCompat.Builder(getApplicationContext(), MainActivity.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setOngoing(true)
                .setChannelId(MainActivity.NOTIFICATION_CHANNEL_ID)
                .setContent(notificationView)
                .build();
    }

    /**
     * Returns true and sets currentApp when a locked package is on top, or when this app is on top
     * while previousApp is not empty; in that second case currentApp becomes previousApp.
     */
    public boolean isConcernedAppIsInForeground() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first entry is used, since it is the task currently at the top.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(5);
            if (taskList.size() > 0) {
                ActivityManager.RunningTaskInfo currentTaskInfo = taskList.get(0);
                ComponentName currentActivity = currentTaskInfo.topActivity;
                topShowingApp = currentActivity.getPackageName();
                if (currentActivity.getPackageName().equals(getPackageName()) && !previousApp.equals("")) {
                    currentApp = previousApp;
                    return true;
                }

                for (int i = 0; ((lockedPackages != null) && (i < lockedPackages.size())); i++) {
                    if (currentActivity.getPackageName().equals(lockedPackages.get(i))) {
                        currentApp = lockedPackages.get(i);
                        return true;
                    }
                }
            }
        } else {
            long time = System.currentTimeMillis();
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // The query window runs from 50 s before now to 30 s after now.
            UsageEvents usageEvents = mUsageStatsManager.queryEvents(time - 50000, time + (1000 * 30));
            UsageEvents.Event event = new UsageEvents.Event();
            // The loop drains every event into the same object, so only the last event in the
            // window is examined afterwards.
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
            }
            if (event.getPackageName() != null && !event.getPackageName().equals("")) {
                isPackageNull = false;
                topShowingApp = event.getPackageName();
            } else {
                isPackageNull = true;
            }
            if (event.getPackageName() != null && event.getPackageName().equals(getPackageName()) && !previousApp.equals("")) {
                currentApp = previousApp;
                return true;
            }
            // Only move-to-foreground and move-to-background events are matched against the locked
            // list, and none are matched while the is_share_app_click flag is set.
            if ((event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND || event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) && (!GlobalPreferManager.getBoolean("is_share_app_click", false))) {
                for (int i = 0; ((lockedPackages != null) && (i < lockedPackages.size())); i++) {
                    if (event.getPackageName().equals(lockedPackages.get(i))) {
                        currentApp = lockedPackages.get(i);
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
