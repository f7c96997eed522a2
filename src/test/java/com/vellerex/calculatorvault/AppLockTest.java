/*
 * Tests the app lock: choosing apps in the Applock tab, the background watcher started at boot,
 * the PIN and fake cover screens it opens, and the prompt shown for newly installed apps. setUp
 * stores the PIN 1234 through GlobalPreferManager, runs AsyncTasks inline, grants overlay drawing
 * and installs a launcher app, Notes, into the shadow package manager. The watcher tests start
 * AppCheckServices from the intent BootComplete sends, feed a foreground event to the shadow
 * UsageStatsManager and poll for the activity the service starts. The locked list lives in
 * GlobalPreferManager, and each test reads it back through getLocked.
 */
package com.vellerex.calculatorvault;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.services.AppCheckServices;
import com.vellerex.calculatorvault.services.BootComplete;
import com.vellerex.calculatorvault.services.NewAppInstalledReceiver;
import com.vellerex.calculatorvault.ui.main.Applock.ApplockFragment;
import com.vellerex.calculatorvault.ui.main.Applock.FakeCoverActivity;
import com.vellerex.calculatorvault.ui.main.Applock.PinActivity;
import com.vellerex.calculatorvault.ui.main.MainActivity;
import com.vellerex.calculatorvault.ui.main.newapp.NewAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Package of the one app installed in every test.
     */
    private static final String NOTES = "com.example.notes";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The preference manager must be initialized with the app before the setters below run.
        GlobalPreferManager.initializePreferenceManager(app);
        // The stored PIN, which the unlock test types digit by digit.
        GlobalPreferManager.setString("password", "1234");
        GlobalPreferManager.setBoolean("is_password_set", true);
        // AsyncTask work runs inline, so app lists are loaded by the time a test idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowSettings.setCanDrawOverlays(true);
        install(NOTES, "Notes", true);
    }

    /**
     * Registers pkg with its label; with launcher set it also answers MAIN/LAUNCHER queries, so it
     * is found among the launcher apps.
     */
    private void install(String pkg, String label, boolean launcher) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        if (launcher) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            ri.activityInfo.applicationInfo = ai;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        }
    }

    /**
     * The GET_USAGE_STATS app-op of this app is how usage access is granted or refused here.
     */
    private void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private ApplockFragment openApplockTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_applock);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return (ApplockFragment) f;
    }

    private View row(RecyclerView rv, int id, String text) {
        // Laying the list out at 1080 by 5000 binds every row that fits; the first child whose
        // view id shows text is returned, else null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(id);
            if (tv != null && text.contentEquals(tv.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void chooseAppsFromApplockTab() {
        // First package of the social_apps array, installed without a launcher entry yet listed in
        // the social group.
        String social = app.getResources().getStringArray(R.array.social_apps)[0];
        install(social, "Chat", false);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ApplockFragment fragment = openApplockTab();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = fragment.getView().findViewById(R.id.rv_apps);
        // With usage access allowed, the service-off notice stays hidden.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_applock_service_off).getVisibility());

        row(rv, R.id.app_name, "Notes").performClick();
        assertEquals(List.of(NOTES), GlobalPreferManager.getLocked(app));
        // Locking toasts the label followed by " Locked".
        assertEquals("Notes Locked", ShadowToast.getTextOfLatestToast());
        // This app itself is not listed.
        assertNull(row(rv, R.id.app_name, app.getString(R.string.app_name))); // never this app
    }

    @Test
    public void groupCheckboxLocksTheGroup() {
        String social = app.getResources().getStringArray(R.array.social_apps)[0];
        install(social, "Chat", false);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        RecyclerView rv = openApplockTab().getView().findViewById(R.id.rv_apps);
        shadowOf(Looper.getMainLooper()).idle();
        View socialHeading = row(rv, R.id.listName, app.getString(R.string.applist_tit_social));
        // the social group comes first, then the other launcher apps
        assertEquals(0, rv.getChildAdapterPosition(socialHeading));
        assertEquals(1, rv.getChildAdapterPosition(row(rv, R.id.app_name, "Chat")));
        // Position 3 for Notes leaves one more row at position 2, between Chat and Notes.
        assertEquals(3, rv.getChildAdapterPosition(row(rv, R.id.app_name, "Notes")));
        ((CheckBox) socialHeading.findViewById(R.id.cb_select_all)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The group checkbox locks only the social group's member, not Notes, and stores the
        // social flag as true.
        assertEquals(List.of(social), GlobalPreferManager.getLocked(app));
        assertTrue(GlobalPreferManager.getBoolean("social", false));
    }

    @Test
    public void applockOffAndNoUsageAccess() {
        usageAccess(AppOpsManager.MODE_IGNORED);
        ApplockFragment fragment = openApplockTab();
        shadowOf(Looper.getMainLooper()).idle();
        // With usage access refused, the fragment shows a dialog tagged overlay_dialog whose OK
        // opens the usage access settings for a result.
        DialogFragment dialog = (DialogFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("overlay_dialog");
        dialog.getDialog().findViewById(R.id.tv_ok).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(fragment.getActivity()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // back from the settings with access granted, the list is built
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // A request started from a fragment reaches the activity with the fragment's index in the
        // upper 16 bits, so masking with 0xffff gives back the fragment's own code; e.g. 0x10065
        // becomes 0x65.
        fragment.onActivityResult(settings.requestCode & 0xffff, 0, null);
        // The result code and data are not used: the list is built once access is found granted.
        assertNotNull(((RecyclerView) fragment.getView().findViewById(R.id.rv_apps)).getAdapter());

        GlobalPreferManager.setBoolean("is_applock_enabled", false);
        fragment = openApplockTab();
        // With the applock turned off, a freshly opened tab shows the service-off notice.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_applock_service_off).getVisibility());
    }

    /** Starts the watcher as BootComplete does, brings pkg to the front and returns what it opens. */
    private Intent watch(String pkg) throws InterruptedException {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // BootComplete answers BOOT_COMPLETED by starting AppCheckServices; the test takes that
        // intent from the shadow.
        new BootComplete().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppCheckServices.class.getName(), service.getComponent().getClassName());
        // A MOVE_TO_FOREGROUND event for pkg at the current time brings it to the front.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, System.currentTimeMillis(),
                UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Only create() runs; the service is not started through onStartCommand.
        ServiceController<AppCheckServices> sc = Robolectric.buildService(AppCheckServices.class, service).create();
        // first start before MainActivity ever ran: the channel must exist for startForeground
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID));
        // The service went to the foreground with a notification during create.
        assertNotNull(shadowOf(sc.get()).getLastForegroundNotification());
        Intent started = null;
        // Polls up to 40 times at 25 ms, about a second, for an activity started from the watcher;
        // null if none comes.
        for (int i = 0; i < 40 && started == null; i++) {
            Thread.sleep(25);
            started = shadowOf(app).getNextStartedActivity();
        }
        // Destroying the service stops the watcher, so a later call starts a fresh one.
        sc.destroy();
        return started;
    }

    @Test
    public void watcherOpensPinAndRightPinUnlocks() throws Exception {
        GlobalPreferManager.addLocked(app, NOTES);
        // Relock window of 5 minutes, which keeps the second watch from locking again.
        GlobalPreferManager.setInt("relock_apps", 5);
        Intent pin = watch(NOTES);
        // Bringing a locked app to the front also schedules an alarm.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(NOTES, pin.getStringExtra("packageName"));

        PinActivity activity = Robolectric.buildActivity(PinActivity.class, pin).setup().get();
        assertEquals("Notes", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        // Types the PIN from setUp, 1 2 3 4, then confirms with il_tick.
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4}) activity.findViewById(id).performClick();
        activity.findViewById(R.id.il_tick).performClick();
        assertTrue(activity.isFinishing());
        // After unlocking, previousApp holds the unlocked package.
        assertEquals(NOTES, AppCheckServices.previousApp);
        // last_lock_unlocked holds the unlock time in milliseconds, which must fall within the
        // last minute.
        assertTrue(System.currentTimeMillis() - GlobalPreferManager.getLong("last_lock_unlocked", 0) < 60000);

        // within relock_apps minutes the app is not locked again, even once left
        AppCheckServices.previousApp = "";
        // Even with previousApp cleared, nothing is opened, since the 5-minute window has not
        // passed.
        assertNull(watch(NOTES));
    }

    @Test
    public void wrongPinKeepsLockCountsAndBackGoesHome() {
        // Opened directly, without the watcher.
        Intent pin = new Intent(app, PinActivity.class).putExtra("packageName", NOTES);
        PinActivity activity = Robolectric.buildActivity(PinActivity.class, pin).setup().get();
        // 9 is not the PIN, so confirming keeps the screen open.
        activity.findViewById(R.id.btn_9).performClick();
        activity.findViewById(R.id.im_tick).performClick();
        assertFalse(activity.isFinishing());
        // One wrong attempt is counted and the entry is cleared.
        assertEquals(1, GlobalPreferManager.getInt("wrong_password_count", 0));
        assertEquals("", ((TextView) activity.findViewById(R.id.et_outputResult)).getText().toString());

        activity.onBackPressed();
        // Back sends the user to the home screen and finishes, so the locked app stays hidden
        // behind it.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fakeCoverShowsCrashFirstThenPin() throws Exception {
        GlobalPreferManager.addLocked(app, NOTES);
        // With fake_cover set to 1 the watcher opens FakeCoverActivity instead of the PIN screen,
        // with type 0.
        GlobalPreferManager.setInt("fake_cover", 1);
        Intent cover = watch(NOTES);
        assertEquals(FakeCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals(0, cover.getIntExtra("type", -1));

        FakeCoverActivity activity = Robolectric.buildActivity(FakeCoverActivity.class, cover).setup().get();
        // The cover's message names the locked app's label.
        assertTrue(((TextView) activity.findViewById(R.id.tv_message)).getText().toString().contains("Notes"));
        // A long press on OK passes on to the PIN screen for the same package.
        activity.findViewById(R.id.il_ok).performLongClick();
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(NOTES, pin.getStringExtra("packageName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintCoverNeedsDoubleTapBeforeLongPress() {
        // Type 1 selects the fingerprint cover.
        Intent cover = new Intent(app, FakeCoverActivity.class).putExtra("packageName", NOTES).putExtra("type", 1);
        FakeCoverActivity activity = Robolectric.buildActivity(FakeCoverActivity.class, cover).setup().get();
        View fingerprint = activity.findViewById(R.id.im_fingerprint);
        fingerprint.performLongClick();
        // A long press alone opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        fingerprint.performClick();
        fingerprint.performClick();
        // Two taps and then a long press open the PIN screen.
        fingerprint.performLongClick();
        assertEquals(PinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private Intent packageBroadcast(String action, String pkg) {
        // The receiver reads the package name from this package: uri.
        return packageBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    /** Sends the broadcast to the receiver and returns the NewAppActivity it opened, if any. */
    private Intent packageBroadcast(Intent broadcast) {
        // The receiver's onReceive is called directly.
        new NewAppInstalledReceiver().onReceive(app, broadcast);
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !NewAppActivity.class.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    @Test
    public void newAppPromptLocksOnYesAndRemovalUnlocks() {
        install("com.example.game", "Game", true);
        Intent prompt = packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        // The prompt carries the label read from the package manager.
        assertEquals("Game", prompt.getStringExtra("appName"));
        NewAppActivity activity = Robolectric.buildActivity(NewAppActivity.class, prompt).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button locks the new package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("com.example.game"), GlobalPreferManager.getLocked(app));
        assertTrue(activity.isFinishing());

        // Removal opens no prompt and drops the package from the locked list.
        assertNull(packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game"));
        assertTrue(GlobalPreferManager.getLocked(app).isEmpty());
    }

    @Test
    public void newAppPromptRulesAndCancel() {
        // an update is no new app
        Intent replacing = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + NOTES))
                .putExtra(Intent.EXTRA_REPLACING, true);
        // An install with EXTRA_REPLACING set is an update and opens no prompt.
        assertNull(packageBroadcast(replacing));
        GlobalPreferManager.setBoolean("is_lock_new_app_enabled", false);
        // With new-app locking turned off, a plain install opens no prompt either.
        assertNull(packageBroadcast(Intent.ACTION_PACKAGE_ADDED, NOTES));

        // cancelling the prompt closes the blank screen behind it
        Intent prompt = new Intent(app, NewAppActivity.class).putExtra("appName", "Notes").putExtra("packageName", NOTES);
        NewAppActivity activity = Robolectric.buildActivity(NewAppActivity.class, prompt).setup().get();
        // Cancelling the dialog finishes the activity behind it.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // getLocked gives null when nothing has ever been locked, unlike the empty list after the
        // removal above.
        assertNull(GlobalPreferManager.getLocked(app));
    }
}
