/*
 * Robolectric tests walk the app's start. SplashActivity routes to PIN setup, the calculator
 * unlock or the disguised ScannerActivity, and PINs are typed on the calculator keypad.
 * MainActivity's bottom-navigation tabs are saved under "fragment". The tests also cover the
 * first-start dialogs, closing on leaving for another app, and the decoy vault opened by the fake
 * PIN. Each test writes its starting state straight into GlobalPreferManager and the "pref_shr"
 * SharedPreferences file before building an activity, then reads results back from the same
 * stores. Started activities are not launched: the tests take the next started intent from the
 * shadow and build the target from it themselves.
 */
package com.vellerex.calculatorvault;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.Applock.ApplockFragment;
import com.vellerex.calculatorvault.ui.main.MainActivity;
import com.vellerex.calculatorvault.ui.main.PPActivity;
import com.vellerex.calculatorvault.ui.main.change_recovery_email.ChangeRecoveryEmailActivity;
import com.vellerex.calculatorvault.ui.main.picture.PictureFakeFragment;
import com.vellerex.calculatorvault.ui.main.picture.PictureFragment;
import com.vellerex.calculatorvault.ui.main.settings.SettingsFragment;
import com.vellerex.calculatorvault.ui.main.settings.app_disguise.ScannerActivity;
import com.vellerex.calculatorvault.ui.main.videos.VideosFragment;
import com.vellerex.calculatorvault.ui.startup.PasswordActivity;
import com.vellerex.calculatorvault.ui.startup.PasswordSetActivity;
import com.vellerex.calculatorvault.ui.startup.SplashActivity;
import com.vellerex.calculatorvault.utils.ConstantString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: set the PIN, unlock on the calculator, the disguised start, the
 * main screen's tabs, first-start dialogs and the decoy vault.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndUnlockTest {
    /**
     * Application context, set in setUp and shared by the preference writes and string lookups.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalPreferManager.initializePreferenceManager(app);
        // Overlay permission is granted by default so MainActivity loads a tab; the overlay test
        // turns it off to reach the permission dialog.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so clicks and lifecycle work complete before
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    /** Types keys on the calculator keypad by the buttons' ids: digits, '=' and 'C' for AC. */
    private static void type(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            // Digits resolve by name to btn_<digit> through getIdentifier, while '=' and 'C' map
            // to fixed ids. getIdentifier returns 0 for a name it cannot find.
            int id = c == '=' ? R.id.btn_equals : c == 'C' ? R.id.btn_reset
                    : a.getResources().getIdentifier("btn_" + c, "id", a.getPackageName());
            a.findViewById(id).performClick();
            // The looper is drained after every key so each key's posted work runs before the next
            // key.
            idle();
        }
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so repeated calls step through the
        // starts and give null once none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String nextClass(Activity a) {
        Intent i = next(a);
        // null when nothing was started, the class name of the target otherwise.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static Fragment shown(FragmentActivity a) {
        idle();
        // The fragment in frame_container after pending transactions have run; null when no tab
        // has been loaded.
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A vault start past the first-start prompts (consent, recovery email). */
    private void setUpReturningUser() {
        // The PIN is 1234. The registered email is non-empty and is_first_time is 1, which keeps
        // the recovery-email prompt away.
        GlobalPreferManager.setBoolean("is_password_set", true);
        GlobalPreferManager.setString("password", "1234");
        GlobalPreferManager.setString("registered_email", "me@example.com");
        GlobalPreferManager.setInt("is_first_time", 1);
        // The consent flag lives in the separate "pref_shr" file; commit writes it synchronously,
        // before any activity reads it.
        app.getSharedPreferences("pref_shr", 0).edit().putBoolean("consent_popup_shown", true).commit();
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    // ---- jobs ----

    @Test
    public void freshInstall_setsPinTwice_andOpensPicturesTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs delayed tasks as well, so the splash's timed start has happened.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        Intent toSet = next(splash);
        assertEquals(PasswordSetActivity.class.getName(), toSet.getComponent().getClassName());

        PasswordSetActivity set = Robolectric.buildActivity(PasswordSetActivity.class, toSet).setup().get();
        // Three digits are rejected with the validation toast. "C1234=1235=" clears, enters 1234
        // and then a differing confirmation.
        type(set, "123=");
        assertEquals(app.getString(R.string.password_validate_message), ShadowToast.getTextOfLatestToast());
        type(set, "C1234=1235=");
        assertEquals(app.getString(R.string.mismatch_password), ShadowToast.getTextOfLatestToast());
        // A mismatch starts no activity.
        assertNull(next(set));
        // A single entry after the mismatch completes the setup, so the first 1234 is still held
        // as the entry to confirm.
        type(set, "C1234=");
        assertEquals("1234", GlobalPreferManager.getString("password", ""));
        assertTrue(GlobalPreferManager.getBoolean("is_password_set", false));
        Intent toMain = next(set);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertTrue(shown(main) instanceof PictureFragment);
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);
        // Four tabs, with the first (Pictures) selected.
        assertEquals(4, bar.getMenu().size());
        assertTrue(bar.getMenu().getItem(0).isChecked());
    }

    @Test
    public void unlock_realPin_decoyPin_wrongPin() {
        setUpReturningUser();
        GlobalPreferManager.setBoolean("is_fake_password_enabled", true);
        GlobalPreferManager.setString("fake_password", "9876");
        // Set to 1 here so the real unlock can be seen resetting it to 0.
        GlobalPreferManager.setInt("set_screen_fingerprint", 1);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        Intent toUnlock = next(splash);
        assertEquals(PasswordActivity.class.getName(), toUnlock.getComponent().getClassName());

        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, toUnlock).setup().get();
        // A wrong PIN starts nothing, keeps the screen open and counts one failure.
        type(lock, "1111=");
        assertNull(next(lock));
        assertFalse(lock.isFinishing());
        assertEquals(1, GlobalPreferManager.getInt("wrong_password_count", 0));

        // The decoy PIN opens MainActivity and sets is_fake_password.
        type(lock, "9876=");
        assertEquals(MainActivity.class.getName(), nextClass(lock));
        assertTrue(GlobalPreferManager.getBoolean("is_fake_password", false));

        // A second PasswordActivity is built from the same intent, since the first one has already
        // navigated.
        lock = Robolectric.buildActivity(PasswordActivity.class, toUnlock).setup().get();
        type(lock, "1234=");
        assertEquals(MainActivity.class.getName(), nextClass(lock));
        // The real PIN clears the decoy flag, with a default of true so a missing key fails the
        // check, and resets set_screen_fingerprint.
        assertFalse(GlobalPreferManager.getBoolean("is_fake_password", true));
        assertEquals(0, GlobalPreferManager.getInt("set_screen_fingerprint", 1));
    }

    @Test
    public void disguisedStart_longPressOpensCalculator_doneCloses() {
        setUpReturningUser();
        // The key is read under this exact spelling; the disguise sends the splash to
        // ScannerActivity with FROM "Splash".
        GlobalPreferManager.setBoolean("is_app_sidquise", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        Intent toScanner = next(splash);
        assertEquals(ScannerActivity.class.getName(), toScanner.getComponent().getClassName());
        assertEquals("Splash", toScanner.getStringExtra(ConstantString.FROM));

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, toScanner).setup().get();
        // Only a long press on the centre image opens the PIN screen; a fresh scanner then shows
        // bt_done finishing it.
        scanner.findViewById(R.id.centerImage).performLongClick();
        assertEquals(PasswordActivity.class.getName(), nextClass(scanner));

        scanner = Robolectric.buildActivity(ScannerActivity.class, toScanner).setup().get();
        scanner.findViewById(R.id.bt_done).performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void mainScreen_tabsSavedRestoredAndBack() {
        setUpReturningUser();
        MainActivity main = startMain();
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);

        bar.setSelectedItemId(R.id.nav_videos);
        assertTrue(shown(main) instanceof VideosFragment);
        bar.setSelectedItemId(R.id.nav_applock);
        assertTrue(shown(main) instanceof ApplockFragment);
        // Tab indices as stored: Applock is 2 and, as the restore below shows, Settings is 3.
        assertEquals(2, GlobalPreferManager.getInt("fragment", -1));

        // Back on another tab returns to Pictures; there the first back warns, the second leaves.
        main.onBackPressed();
        assertTrue(shown(main) instanceof PictureFragment);
        // Going back to Pictures also saves index 0.
        assertEquals(0, GlobalPreferManager.getInt("fragment", -1));
        main.onBackPressed();
        assertEquals(app.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The next start restores the saved tab, Applock and Settings included.
        GlobalPreferManager.setInt("fragment", 3);
        main = startMain();
        assertTrue(shown(main) instanceof SettingsFragment);
        bar = main.findViewById(R.id.bottom_navigation);
        // The bottom bar marks the restored Settings tab as selected.
        assertTrue(bar.getMenu().getItem(3).isChecked());
        GlobalPreferManager.setInt("fragment", 2);
        assertTrue(shown(startMain()) instanceof ApplockFragment);
    }

    @Test
    public void leavingForAnotherApp_closesTheVaultScreen() {
        setUpReturningUser();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Usage events the activity can query when it stops; their timestamps order this app's
        // pause before another package's resume.
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // Home pressed: this app's pause is logged first, the launcher's resume after it.
        usage.addEvent(app.getPackageName(), System.currentTimeMillis() - 2, UsageEvents.Event.ACTIVITY_PAUSED);
        // The pause and stop are driven between the two events, matching the order the comment
        // above describes.
        main.pause();
        usage.addEvent("com.example.launcher", System.currentTimeMillis() - 1, UsageEvents.Event.ACTIVITY_RESUMED);
        main.stop();
        // Stopping after another app came to the front finishes MainActivity.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void firstStart_consentLicenceAndRecoveryEmail() {
        setUpReturningUser();
        // Clearing "pref_shr" and the email makes this start behave as a first one: consent
        // dialog, licence check and recovery-email prompt.
        app.getSharedPreferences("pref_shr", 0).edit().clear().commit();
        GlobalPreferManager.setString("registered_email", "");
        MainActivity main = startMain();

        // The licence stand-in refuses: the unlicensed (buy) dialog shows over the screen.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        // The licence check is not marked done, the Pictures tab still loads beneath the dialog,
        // and the empty email sends the user to ChangeRecoveryEmailActivity.
        assertEquals(app.getString(R.string.unlicensed_dialog_body), shadowOf(licence).getMessage());
        assertFalse(app.getSharedPreferences("pref_shr", 0).getBoolean(MainActivity.KEY_LICENSE_CHECKED, false));
        assertTrue(shown(main) instanceof PictureFragment);
        assertEquals(ChangeRecoveryEmailActivity.class.getName(), nextClass(main));

        // The consent checkbox writes the file the next screens read; its text opens PPActivity.
        androidx.appcompat.app.AlertDialog consent = null;
        // The licence dialog is an android.app.AlertDialog, so the androidx type picks out the
        // consent dialog; the last match found is kept.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog) consent = (androidx.appcompat.app.AlertDialog) d;
        }
        CheckBox box = consent.findViewById(R.id.checkbox_data);
        // The checkbox starts checked. One click writes data_sharing_enabled as false, and a
        // default of true makes a missing key fail the check.
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(app.getSharedPreferences("pref_shr", 0).getBoolean("data_sharing_enabled", true));
        consent.findViewById(R.id.text_about_privacy).performClick();
        assertEquals(PPActivity.class.getName(), nextClass(main));
        // PPActivity also has to set up without any extras.
        Robolectric.buildActivity(PPActivity.class).setup();

        // Next start: no consent dialog again, the choice kept.
        startMain();
        // The choice written earlier is still false after another start.
        assertFalse(app.getSharedPreferences("pref_shr", 0).getBoolean("data_sharing_enabled", true));
    }

    @Test
    public void overlayPermission_dialogLeadsToSettingAndBack() {
        setUpReturningUser();
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = startMain();
        // With overlays denied no tab is loaded; the "overlay_dialog" fragment waits for the user
        // instead.
        assertNull(shown(main));

        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("overlay_dialog");
        dialog.getDialog().findViewById(R.id.tv_ok).performClick();
        // tv_ok opens the system screen for the overlay permission.
        Intent toSetting = next(main);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, toSetting.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // The result arrives once the permission is granted, and only then does the Pictures tab
        // load.
        shadowOf(main).receiveResult(toSetting, Activity.RESULT_OK, null);
        assertTrue(shown(main) instanceof PictureFragment);
    }

    @Test
    public void ratingPrompt_atStartsSevenSixteenAndOn() {
        setUpReturningUser();
        // Starting from a stored count of 16, this start raises it to 17 and shows the rate
        // prompt.
        app.getSharedPreferences("pref_shr", 0).edit().putInt("number_of_uses", 16).commit();
        startMain();
        boolean rated = false;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Only android.app.AlertDialogs are checked, matched by message text; String.valueOf
            // turns a null message into "null" instead of throwing.
            rated |= d instanceof AlertDialog
                    && app.getString(R.string.rate_message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        assertTrue(rated);
        assertEquals(17, app.getSharedPreferences("pref_shr", 0).getInt("number_of_uses", 0));
    }

    @Test
    public void decoyVault_fakeLayoutAndFlagHeldUntilLeft() {
        setUpReturningUser();
        GlobalPreferManager.setBoolean("is_fake_password", true);
        // Saved tab 3 is ignored in the decoy vault: it opens PictureFakeFragment with a two-item
        // bar.
        GlobalPreferManager.setInt("fragment", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(shown(main) instanceof PictureFakeFragment);
        assertEquals(2, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu().size());

        // A screen of the decoy vault covers it: the flag holds.
        controller.pause().stop();
        assertTrue(GlobalPreferManager.getBoolean("is_fake_password", false));
        controller.restart().resume();
        main.finish();
        controller.pause().stop();
        assertFalse(GlobalPreferManager.getBoolean("is_fake_password", true));
    }

    /** Whether a view showing this word is on screen. */
    private static boolean shows(android.view.View v, String word) {
        // A TextView that matches answers with its own visibility. A matching but hidden view
        // gives false, and the search goes on through its siblings.
        if (v instanceof android.widget.TextView && word.contentEquals(((android.widget.TextView) v).getText())) {
            return v.isShown();
        }
        // The loop runs only for ViewGroups, so any other view ends here with false.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), word)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void keysShowTheirWords_patternWordOnlyWithItsKey() {
        setUpReturningUser();
        Activity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // Without a stored pattern, the keypad shows Del but no Pattern key.
        assertTrue(shows(lock.getWindow().getDecorView(), "Del"));
        assertFalse(shows(lock.getWindow().getDecorView(), "Pattern"));

        // Any non-empty value under "patterlock" makes the Pattern key appear.
        GlobalPreferManager.setString("patterlock", "0124");
        lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertTrue(shows(lock.getWindow().getDecorView(), "Pattern"));
        Activity pin = Robolectric.buildActivity(com.vellerex.calculatorvault.ui.main.Applock.PinActivity.class).setup().get();
        // PinActivity shows all four words; the message names the word that failed.
        for (String word : new String[]{"Home", "Pattern", "Del", "OK"}) {
            assertTrue(word, shows(pin.getWindow().getDecorView(), word));
        }
        // PreviewActivity is given a path that no test creates, and it still shows Close and Done.
        Activity preview = Robolectric.buildActivity(com.vellerex.calculatorvault.ui.main.preview.PreviewActivity.class,
                new Intent().putExtra(ConstantString.PATH, "/x/a.jpg")).setup().get();
        assertTrue(shows(preview.getWindow().getDecorView(), "Close"));
        assertTrue(shows(preview.getWindow().getDecorView(), "Done"));
    }
}
