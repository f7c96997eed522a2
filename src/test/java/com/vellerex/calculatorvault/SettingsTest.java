/*
 * Robolectric tests that open MainActivity, switch its bottom navigation to the settings item and
 * drive each settings row. Screens a row starts are built from the captured intent with open.
 * Dialog rows are found by tag, and each must target the SettingsFragment. Outcomes are read back
 * from GlobalPreferManager, the package manager, toasts or started intents. setUp stores the PIN
 * 1234, a registered email and overlay permission, adds an accelerometer, and then drains the
 * intents MainActivity started, so row sees only what a click starts. The helpers type digits by
 * button id, idle the main looper so posted work runs, and draw strokes on the backup-pattern grid
 * with synthetic touch events.
 */
package com.vellerex.calculatorvault;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.services.AdminReceiver;
import com.vellerex.calculatorvault.services.AppCheckServices;
import com.vellerex.calculatorvault.ui.main.Applock.PinActivity;
import com.vellerex.calculatorvault.ui.main.MainActivity;
import com.vellerex.calculatorvault.ui.main.MainFakeActivity;
import com.vellerex.calculatorvault.ui.main.change_password.ChangePasswordActivity;
import com.vellerex.calculatorvault.ui.main.change_recovery_email.ChangeRecoveryEmailActivity;
import com.vellerex.calculatorvault.ui.main.fake_cover.FakeCoverActivity;
import com.vellerex.calculatorvault.ui.main.fake_cover.FakeCoverDetailActivity;
import com.vellerex.calculatorvault.ui.main.fake_password.FakePasswordActivity;
import com.vellerex.calculatorvault.ui.main.fake_password.FakePasswordKeypadActivity;
import com.vellerex.calculatorvault.ui.main.intruder_settings.IntruderSettingsActivity;
import com.vellerex.calculatorvault.ui.main.settings.SettingsFragment;
import com.vellerex.calculatorvault.ui.main.settings.app_disguise.AppDisguiseActivity;
import com.vellerex.calculatorvault.ui.main.settings.app_disguise.ScannerActivity;
import com.vellerex.calculatorvault.ui.main.settings.flip_flop.FlipFlopActivity;
import com.vellerex.calculatorvault.ui.main.settings.lock_new_app.LockNewAppActivity;
import com.vellerex.calculatorvault.ui.startup.PasswordActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab: every row from MainActivity's fourth tab, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Indexed by digit value, so "7" clicks btn_7; any character outside 0–9 gives an out-of-range
     * index.
     */
    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
    private Application app;
    private MainActivity main;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The preference store is bound to the test application before any value is written.
        GlobalPreferManager.initializePreferenceManager(app);
        GlobalPreferManager.setString("password", "1234");
        GlobalPreferManager.setBoolean("is_password_set", true);
        GlobalPreferManager.setString("registered_email", "me@example.com");
        ShadowSettings.setCanDrawOverlays(true);
        // The host's accelerometer, which BaseActivity listens to.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // MainActivity is built only after the preferences are stored, so it starts with a PIN
        // already set.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        // The tab switch commits its fragment through the looper, so the idle is needed before the
        // lookup.
        idle();
        // The fragment is kept so dialogView and the transition check can compare target fragments
        // against it.
        settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the intent this click started, or null when the row opens a dialog instead.
     */
    private Intent row(int id) {
        main.findViewById(id).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the target class first makes a wrong destination fail clearly; a null intent
        // throws here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private View dialogView(String tag, int id) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Each settings dialog must report back to the SettingsFragment held from setUp.
        assertSame(settings, dialog.getTargetFragment());
        return dialog.getDialog().findViewById(id);
    }

    private static void type(Activity activity, String digits, int tick) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        // The confirming key differs per screen: btn_tick, btn_equals or il_tick.
        activity.findViewById(tick).performClick();
    }

    @Test
    public void changePassword_checksOldPinThenNeedsTheSameNewPinTwice() {
        ChangePasswordActivity a = open(ChangePasswordActivity.class, row(R.id.tv_change_password));
        // An old PIN other than 1234 is refused with a toast.
        type(a, "1111", R.id.btn_tick);
        assertEquals(app.getString(R.string.old_password_mismatch), ShadowToast.getTextOfLatestToast());
        // Four clears remove the four digits typed above before the right old PIN is entered.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.btn_clear).performClick();
        }
        type(a, "1234", R.id.btn_tick);
        // A tick with nothing typed is refused, both before the first new PIN and before its
        // repeat.
        type(a, "", R.id.btn_tick);
        assertEquals(app.getString(R.string.enter_password_first), ShadowToast.getTextOfLatestToast());
        type(a, "5678", R.id.btn_tick);
        type(a, "", R.id.btn_tick);
        assertEquals(app.getString(R.string.enter_password_first), ShadowToast.getTextOfLatestToast());
        // A repeat that differs from 5678 is refused, and the second 5678 is then saved.
        type(a, "5679", R.id.btn_tick);
        assertEquals(app.getString(R.string.mismatch_password), ShadowToast.getTextOfLatestToast());
        type(a, "5678", R.id.btn_tick);
        assertEquals("5678", GlobalPreferManager.getPassword(app));
        assertTrue(a.isFinishing());
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // The calculator lock now refuses the old PIN and accepts only the new one.
        type(lock, "1234", R.id.btn_equals);
        assertFalse(lock.isFinishing());
        type(lock, "5678", R.id.btn_equals);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void recoveryEmail_savesTheTypedAddressAndRefusesAnEmptyOne() {
        ChangeRecoveryEmailActivity a = open(ChangeRecoveryEmailActivity.class, row(R.id.tv_recovery_email));
        EditText email = a.findViewById(R.id.et_email);
        email.setText("");
        // An empty address is refused with a toast.
        a.findViewById(R.id.bt_save).performClick();
        assertEquals("Enter email for recovery", ShadowToast.getTextOfLatestToast());
        email.setText("new@example.com");
        a.findViewById(R.id.bt_save).performClick();
        assertEquals("new@example.com", GlobalPreferManager.getString("registered_email", ""));
        assertTrue(a.isFinishing());

        // The accounts permission granted on the system's prompt: the field keeps the registered
        // address while the device's accounts join the list.
        AccountManager accounts = AccountManager.get(app);
        // Three accounts are added, and the list is asserted to hold four entries after the grant,
        // one more than the accounts.
        for (String name : new String[]{"a@example.com", "b@example.com", "c@example.com"}) {
            shadowOf(accounts).addAccount(new Account(name, "com.example"));
        }
        a = open(ChangeRecoveryEmailActivity.class, row(R.id.tv_recovery_email));
        // The permission is granted on the shadow before the callback is invoked directly,
        // standing in for the system prompt's answer.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        a.onRequestPermissionsResult(100, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("new@example.com", ((EditText) a.findViewById(R.id.et_email)).getText().toString());
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.rv_email_id)).getAdapter().getItemCount());
    }

    @Test
    public void decoyPin_isSetOnTheKeypadAndViewContentOpensTheDecoyVault() {
        FakePasswordActivity screen = open(FakePasswordActivity.class, row(R.id.tv_fake_password));
        // Switching the decoy PIN on opens the keypad for a result, not straight away.
        screen.findViewById(R.id.sw_fake_password).performClick();
        Intent forKeypad = shadowOf(screen).getNextStartedActivityForResult().intent;
        FakePasswordKeypadActivity keypad = open(FakePasswordKeypadActivity.class, forKeypad);
        // A five-digit entry is refused with enter_password_error.
        type(keypad, "51234", R.id.il_tick);
        assertEquals(app.getString(R.string.enter_password_error), ShadowToast.getTextOfLatestToast());
        type(keypad, "9876", R.id.il_tick);
        // 9876 is taken as the first entry, 9875 as a mismatching repeat, and the next 9876 is
        // stored with RESULT_OK.
        type(keypad, "9875", R.id.il_tick);
        assertEquals("Password mis-match", ShadowToast.getTextOfLatestToast());
        type(keypad, "9876", R.id.il_tick);
        assertEquals("9876", GlobalPreferManager.getString("fake_password", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        // The keypad's result is delivered by hand, and only then is the decoy PIN marked enabled.
        shadowOf(screen).receiveResult(forKeypad, Activity.RESULT_OK, null);
        assertTrue(GlobalPreferManager.getBoolean("is_fake_password_enabled", false));

        screen.findViewById(R.id.tv_view_content).performClick();
        assertEquals(MainFakeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Opening the decoy vault also sets is_fake_password.
        assertTrue(GlobalPreferManager.getBoolean("is_fake_password", false));
    }

    @Test
    public void appDisguise_scannerConfirmedSwapsTheLauncherAliasesAndGallerySwapsBack() {
        AppDisguiseActivity a = open(AppDisguiseActivity.class, row(R.id.tv_app_disguise));
        a.findViewById(R.id.im_scanner).performClick();
        Intent forScanner = shadowOf(a).getNextStartedActivityForResult().intent;
        ScannerActivity scanner = open(ScannerActivity.class, forScanner);
        // A long press on the scanner's centre image brings up the disguise confirmation.
        scanner.findViewById(R.id.centerImage).performLongClick();
        idle();
        DialogFragment dialog = (DialogFragment) scanner.getSupportFragmentManager().findFragmentByTag("appDisguiseDialog");
        dialog.getDialog().findViewById(R.id.tv_ok).performClick();
        idle();
        assertTrue(scanner.isFinishing());
        // The scanner's own result code and intent are forwarded to the disguise screen, as the
        // system would on return.
        shadowOf(a).receiveResult(forScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        PackageManager pm = app.getPackageManager();
        // The normal and disguised launcher entries are compared by component name in the package
        // manager.
        ComponentName normal = new ComponentName(app, "com.vellerex.calculatorvault.Default_Screen");
        ComponentName disguised = new ComponentName(app, "com.vellerex.calculatorvault.Scanner_App");
        assertTrue(GlobalPreferManager.getBoolean("is_app_sidquise", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(normal));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(disguised));
        // The gallery choice reverses both the flag and the two component states.
        a.findViewById(R.id.im_gallery).performClick();
        assertFalse(GlobalPreferManager.getBoolean("is_app_sidquise", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(normal));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(disguised));
    }

    @Test
    public void flipToLock_webPageActionIsStoredAndOpensTheLinkWhenTurnedFaceDown() {
        FlipFlopActivity flip = open(FlipFlopActivity.class, row(R.id.tv_flip_lock));
        // One click turns flip-to-lock on; finishing the screen returns to the settings tab.
        flip.findViewById(R.id.sw_flip_lock).performClick();
        assertTrue(GlobalPreferManager.getBoolean("is_flip_lock_enabled", false));
        flip.finish();

        row(R.id.tv_flip_action);
        ((RadioButton) dialogView("flip_action_dialog", R.id.rb_new_website)).setChecked(true);
        dialogView("flip_action_dialog", R.id.tv_ok).performClick();
        idle();
        // Create with an empty link is refused with a toast.
        dialogView("open_web_page_dialog", R.id.tv_create).performClick();
        assertEquals("Enter website link", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView("open_web_page_dialog", R.id.et_folder_name)).setText("example.com");
        dialogView("open_web_page_dialog", R.id.tv_create).performClick();
        // The web-page action is stored as type 3 together with the link as typed.
        assertEquals(3, GlobalPreferManager.getInt("flip_action_type", 0));
        assertEquals("example.com", GlobalPreferManager.getString("web_link", ""));

        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The accelerometer reports z of −9.8 with x and y zero, which is gravity with the screen
        // facing down.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0f, 0f, -9.8f}).build());
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.com", web.getDataString());
    }

    @Test
    public void flipToLock_openAnotherAppStoresThePackagePickedFromTheList() {
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Main";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "com.example.notes";
        notes.nonLocalizedLabel = "Notes";
        // A single fake launcher app is registered, so the app list in the dialog holds exactly
        // one row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);
        row(R.id.tv_flip_action);
        ((RadioButton) dialogView("flip_action_dialog", R.id.rb_open_app)).setChecked(true);
        dialogView("flip_action_dialog", R.id.tv_ok).performClick();
        idle();
        RecyclerView list = (RecyclerView) dialogView("flip_action_app_dialog", R.id.rv_app_list);
        list.measure(0, 0);
        // Layout is needed so the row's view holder exists; without it
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 400, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("com.example.notes", GlobalPreferManager.getString("package_name", ""));
        // Picking an app stores its package and action type 2.
        assertEquals(2, GlobalPreferManager.getInt("flip_action_type", 0));
    }

    @Test
    public void lockNewAppsAndRelockDelayAreStored() {
        LockNewAppActivity a = open(LockNewAppActivity.class, row(R.id.tv_lock_new_app));
        a.findViewById(R.id.sw_lock_new_app).performClick();
        // One click stores false.
        assertFalse(GlobalPreferManager.getBoolean("is_lock_new_app_enabled", true));

        row(R.id.tv_relock_apps);
        ((RadioButton) dialogView("relock_apps_dialog", R.id.rb_after_5_mins)).setChecked(true);
        dialogView("relock_apps_dialog", R.id.tv_ok).performClick();
        assertEquals(5, GlobalPreferManager.getInt("relock_apps", 0));
    }

    @Test
    public void fakeCover_crashAndFingerprintAreStoredOnceTheirGestureIsDone() {
        FakeCoverActivity a = open(FakeCoverActivity.class, row(R.id.tv_fake_cover));
        a.findViewById(R.id.il_unfortuneltely).performClick();
        FakeCoverDetailActivity crash = open(FakeCoverDetailActivity.class, shadowOf(a).getNextStartedActivity());
        // A long press on the crash screen's OK stores cover 1.
        crash.findViewById(R.id.il_ok).performLongClick();
        assertEquals(1, GlobalPreferManager.getInt("fake_cover", 0));

        a.findViewById(R.id.il_finger_print).performClick();
        FakeCoverDetailActivity finger = open(FakeCoverDetailActivity.class, shadowOf(a).getNextStartedActivity());
        View gif = finger.findViewById(R.id.gifImageView);
        // The main looper clock is moved on two seconds before the gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        gif.performClick();
        gif.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the double tap times out
        // Once the double tap has timed out, a long press stores nothing, and the cover stays 1.
        gif.performLongClick();
        assertEquals(1, GlobalPreferManager.getInt("fake_cover", 0));
        gif.performClick();
        gif.performClick();
        // A double tap followed straight away by a long press stores cover 2 and closes the
        // screen.
        gif.performLongClick();
        assertEquals(2, GlobalPreferManager.getInt("fake_cover", 0));
        assertTrue(finger.isFinishing());
    }

    @Test
    public void theme_chosenStyleAppliesToTheNextScreenAndTintColour() {
        main.findViewById(R.id.tv_theme).performClick();
        // The second theme in the list stores the Light_Blue style and its colour string.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(R.style.AppTheme_Light_Blue, GlobalPreferManager.getInt("style", 0));
        assertEquals("#1976D2", GlobalPreferManager.getString("theme", ""));
        Activity next = Robolectric.buildActivity(LockNewAppActivity.class).setup().get();
        TypedValue colour = new TypedValue();
        next.getTheme().resolveAttribute(R.attr.colorPrimary, colour, true);
        // The newly built screen resolves colorPrimary to the stored RGB with full alpha, so
        // "#1976D2" becomes 0xFF1976D2.
        assertEquals(0xFF1976D2, colour.data);
    }

    @Test
    public void appLockOffStopsTheWatcherAndFingerprintSwitchIsStored() {
        main.findViewById(R.id.sw_applock).performClick();
        assertFalse(GlobalPreferManager.getBoolean("is_applock_enabled", true));
        // Turning the app lock off also stops the AppCheckServices service, recorded by the shadow
        // application.
        assertEquals(AppCheckServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        main.findViewById(R.id.sw_fingerprint).performClick();
        assertTrue(GlobalPreferManager.getBoolean("is_fingerprint_enabled", false));
    }

    @Test
    public void uninstallProtection_doneStartsDeviceAdminActivation() {
        main.findViewById(R.id.sw_uninstall_protection).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("uninstall_protectionDialog");
        // Done in the explanation dialog starts device-admin activation for a result.
        dialog.getDialog().findViewById(R.id.tv_done).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult activation = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, activation.intent.getAction());
        assertEquals(109, activation.requestCode);
        ComponentName admin = activation.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // The activation names AdminReceiver in this app as the admin component.
        assertEquals(new ComponentName(app, AdminReceiver.class), admin);
    }

    @Test
    public void backupPattern_drawnTwiceIsStoredAndThenUnlocks() {
        row(R.id.tv_backup_pattern);
        ViewGroup grid = (ViewGroup) dialogView("back_up_Dialog", R.id.gl_pattern);
        draw(grid, 0, 1, 2, 5);
        // A second stroke differing in its last dot is refused with pattern_mismatch.
        draw(grid, 0, 1, 2, 4);
        assertEquals(app.getString(R.string.pattern_mismatch), ShadowToast.getTextOfLatestToast());
        draw(grid, 0, 1, 2, 5);
        draw(grid, 0, 1, 2, 5);
        // The pattern is stored as the dot indices in order, so 0, 1, 2, 5 gives "0125".
        assertEquals("0125", GlobalPreferManager.getString("patterlock", ""));
        assertTrue(GlobalPreferManager.getBoolean("is_backup_pattern_primary", false));

        // The app lock's PIN screen then offers the pattern, and one right stroke unlocks.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class,
                new Intent(app, PinActivity.class).putExtra("packageName", "com.example.notes")).setup().get();
        pin.findViewById(R.id.im_back_up_pattern).performClick();
        idle();
        grid = ((DialogFragment) pin.getSupportFragmentManager().findFragmentByTag("back_up_Dialog")).getDialog().findViewById(R.id.gl_pattern);
        // A stroke that is a prefix of the pattern is still wrong, and the lock stays open.
        draw(grid, 0, 1, 2);
        assertEquals(app.getString(R.string.wrong_pattern), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        // The full pattern unlocks and closes the lock screen.
        draw(grid, 0, 1, 2, 5);
        assertTrue(pin.isFinishing());
    }

    @Test
    public void otherRowsOpenIntruderSettingsAndTheSlideshowDialogs() {
        assertEquals(IntruderSettingsActivity.class.getName(), row(R.id.tv_intruder_selfie).getComponent().getClassName());
        // Slide interval opens a dialog holding the interval list.
        row(R.id.tv_slide_interval);
        assertNotNull(dialogView("interval_dialog", R.id.rv_interval_time));
        row(R.id.tv_slide_transition);
        Fragment transition = main.getSupportFragmentManager().findFragmentByTag("transaction_dialog");
        // Slide transition opens a dialog whose target is the settings fragment.
        assertSame(settings, transition.getTargetFragment());
    }

    /** One stroke over the given dots of the 3×3 grid. */
    private static void draw(ViewGroup grid, int... dots) {
        // Only a grid that has not been laid out is measured, unconstrained, and placed at its
        // measured size, so each dot has bounds; later strokes reuse that layout.
        if (grid.getWidth() == 0) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        }
        // All events share one timestamp, taken once per stroke.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            View dot = grid.getChildAt(dots[i]);
            // The touch point is the dot's centre, for example x = 50 for a dot spanning 0 to 100.
            float x = (dot.getLeft() + dot.getRight()) / 2f, y = (dot.getTop() + dot.getBottom()) / 2f;
            // The first dot gets DOWN and each later one MOVE, so the stroke passes over the dots
            // in the given order.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // UP is sent at the last dot; for a single dot the stroke is just DOWN then UP at the
            // same point.
            if (i == dots.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Idling lets the grid's handling of the stroke, such as toasts or closing the screen, run
        // before the caller's assertions.
        idle();
    }
}
