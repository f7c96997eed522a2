/*
 * Robolectric tests for the intruder-selfie feature. They cover wrong PINs on the calculator
 * screen and the PIN lock screen saving front-camera pictures into IntrudersPhotos, the screens
 * that list, lock and delete those pictures, the selfie mail and the forgot-password mail. A
 * shadow camera returns the fixed JPEG bytes, so a capture writes known content. A local mail
 * relay started once per class stores each message in its own folder under a temp directory, and
 * mail() polls for it. setUp gives each test a front camera, the PIN 1234 and the photo folder;
 * each test then stores the preferences it needs before building its activity.
 */
package com.vellerex.calculatorvault;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.Applock.PinActivity;
import com.vellerex.calculatorvault.ui.main.intruder_settings.IntruderSettingsActivity;
import com.vellerex.calculatorvault.ui.main.intruder_settings.IntrudersActivity;
import com.vellerex.calculatorvault.ui.main.intruder_settings.IntrudersDetailViewActivity;
import com.vellerex.calculatorvault.ui.main.picture.PictureFragment;
import com.vellerex.calculatorvault.ui.startup.PasswordActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import mailrelay.MailRelay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Intruder selfies, their settings and list, mailing them, and forgot password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntruderTest.PictureCamera.class)
public class IntruderTest {
    /**
     * These are the bytes every capture yields; tests compare saved, locked and mailed files
     * against them byte for byte.
     */
    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    /** The host's camera yields no picture: this one hands the capture callback JPEG. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * The field is static so the test can read what the app last requested from whichever
         * shadow instance Robolectric created for the app's Camera.
         */
        static boolean shutter;

        @Implementation
        protected boolean enableShutterSound(boolean enabled) {
            shutter = enabled;
            // Always reports that the setting was applied.
            return true;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback runs, synchronously and with a null Camera. The shutter and
            // raw callbacks are ignored, so the app's picture handler runs inside takePicture
            // itself.
            jpeg.onPictureTaken(JPEG, null);
        }
    }

    static HttpServer relay;
    static File mailDir;

    @BeforeClass
    public static void startRelay() throws Exception {
        // A fresh temp directory is used per class run, so mail() never matches messages left over
        // from earlier runs.
        mailDir = Files.createTempDirectory("relay").toFile();
        // Port 0 lets the system pick a free port, which is read back from the server address on
        // the next line.
        relay = MailRelay.start(0, mailDir);
        // The relay's URL, with the chosen port, is published under mail.relay.url.
        System.setProperty("mail.relay.url", "http://127.0.0.1:" + relay.getAddress().getPort() + "/public/");
    }

    @AfterClass
    public static void stopRelay() {
        // The relay is stopped with no delay once every test has finished.
        relay.stop(0);
    }

    /**
     * The folder lives under the app's files directory; tests count its entries to know how many
     * selfies were taken.
     */
    private final File photos = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IntrudersPhotos");

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as front-facing before every test.
        ShadowCamera.addCameraInfo(0, front);
        // The lock screens compare entered PINs against 1234, marked as already set.
        GlobalPreferManager.setString("password", "1234");
        GlobalPreferManager.setBoolean("is_password_set", true);
        // Without the folder, photos.list() would return null and the length assertions would
        // throw instead of failing cleanly.
        photos.mkdirs(); // as MainActivity does on start
    }

    /**
     * The match rule is the same as AppStart's findButton, but visibility and clickability are not
     * checked here, so a hidden view with the key's text can be returned.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void type(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // A key with no matching view makes find return null, and the click then throws
            // NullPointerException.
            find(activity.getWindow().getDecorView(), String.valueOf(key)).performClick();
            // The looper is idled after each key so posted work from one click runs before the
            // next key.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The relay's message folder holding the given text, waited for up to 10 s. */
    private static File mail(String text) throws Exception {
        // The result is the first folder whose message.txt contains the text. After the last try
        // the method returns null, which callers turn into a failure with assertNotNull.
        for (int i = 0; i < 100; i++) {
            File[] dirs = mailDir.listFiles();
            // listFiles returns null when the folder cannot be read; that case is treated as no
            // messages yet.
            for (File dir : dirs == null ? new File[0] : dirs) {
                File message = new File(dir, "message.txt");
                if (message.exists() && new String(Files.readAllBytes(message.toPath())).contains(text)) {
                    return dir;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private File photo(String app) throws Exception {
        // The name is fixed so later assertions can predict it. The text after the last underscore
        // is the app name the list screens show as "Tried to open …".
        File file = new File(photos, "IMG_1700000000000_" + app + ".jpg");
        Files.write(file.toPath(), JPEG);
        return file;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idling first lets a dialog shown through an asynchronous fragment commit attach before
        // the lookup by tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void twoWrongPinsOnTheCalculatorTakeOneSelfie() {
        // Selfies, the shutter sound and a threshold of two wrong entries are set before the
        // calculator is built.
        GlobalPreferManager.setBoolean("is_intruders_enabled", true);
        GlobalPreferManager.setBoolean("is_shutter_enabled", true);
        GlobalPreferManager.setInt("intruder_count", 2);
        Activity calculator = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // One wrong entry, 99 then =, is below the threshold of two, so no picture yet.
        type(calculator, "99=");
        assertEquals(0, photos.list().length);
        // The second wrong entry reaches two, so exactly one picture is saved, named after the
        // app.
        type(calculator, "98=");
        String[] taken = photos.list();
        assertEquals(1, taken.length);
        assertTrue(taken[0], taken[0].matches("IMG_\\d+_" + calculator.getString(R.string.app_name) + "\\.jpg"));
        assertTrue(GlobalPreferManager.getBoolean("intruder_caught", false));
        // True only if the app asked the camera to enable the shutter sound, as is_shutter_enabled
        // requests.
        assertTrue(PictureCamera.shutter);
    }

    @Test
    public void wrongPinsCountInARowOnBothLockScreens() {
        GlobalPreferManager.setBoolean("is_intruders_enabled", true);
        GlobalPreferManager.setInt("intruder_count", 3);
        // Two wrong entries and then the right PIN on the calculator. Then one wrong entry on a
        // second calculator screen.
        type(Robolectric.buildActivity(PasswordActivity.class).setup().get(), "99=98=1234=");
        type(Robolectric.buildActivity(PasswordActivity.class).setup().get(), "97=");
        Activity lock = Robolectric.buildActivity(PinActivity.class).setup().get();
        // With a threshold of three, the tally after the first three screens stays below three
        // only if each correct PIN restarts it. The sequence is two wrong, reset, 97 and 99 wrong,
        // reset.
        for (String pin : new String[]{"99", "1234"}) {
            type(lock, pin);
            // The lock screen checks a PIN only when the tick is clicked, unlike the calculator's
            // = key.
            lock.findViewById(R.id.im_tick).performClick();
        }
        assertEquals(0, photos.list().length);

        lock = Robolectric.buildActivity(PinActivity.class).setup().get();
        type(lock, "99");
        lock.findViewById(R.id.im_tick).performClick();
        // One wrong entry on a new lock screen, counted from the last reset, stays below three.
        assertEquals(0, photos.list().length);
        for (int i = 0; i < 2; i++) {
            type(lock, "99");
            lock.findViewById(R.id.im_tick).performClick();
        }
        // Two more wrong entries make three in a row, and one picture is taken.
        assertEquals(1, photos.list().length);
    }

    @Test
    public void picturesTabPopUpViewOpensIntruderSettings() {
        // The caught flag should make the pictures tab show its pop-up as soon as it opens.
        GlobalPreferManager.setBoolean("intruder_caught", true);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, ahead of onCreate, so the host and the fragment inflate
        // with the app's theme.
        controller.get().setTheme(R.style.AppTheme_Light_Orange);
        AppCompatActivity host = controller.setup().get();
        // commitNow attaches the fragment synchronously, so the pop-up it shows can be found right
        // away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PictureFragment.newInstance()).commitNow();
        dialog(host, "intruders_selfie_popup_Dialog").getDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(IntruderSettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // OK clears the caught flag, so the pop-up does not show again.
        assertFalse(GlobalPreferManager.getBoolean("intruder_caught", true));
    }

    @Test
    public void noSelfieWhenTurnedOff() {
        // is_intruders_enabled is left unset. A threshold of one means a single wrong entry would
        // otherwise be enough.
        GlobalPreferManager.setInt("intruder_count", 1);
        type(Robolectric.buildActivity(PasswordActivity.class).setup().get(), "99=");
        assertEquals(0, photos.list().length);
        assertFalse(GlobalPreferManager.getBoolean("intruder_caught", false));
    }

    @Test
    public void settingsListThePhotoAndLockCopiesItIntoTheVault() throws Exception {
        GlobalPreferManager.setBoolean("is_intruders_enabled", true);
        photo("WhatsApp");
        IntruderSettingsActivity settings = Robolectric.buildActivity(IntruderSettingsActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.rv_selfie);
        // RecyclerView creates its rows only on layout, so without measure and layout
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tried to open WhatsApp", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(settings).getNextStartedActivity();
        assertEquals(IntrudersDetailViewActivity.class.getName(), detail.getComponent().getClassName());

        IntrudersDetailViewActivity view = Robolectric.buildActivity(IntrudersDetailViewActivity.class, detail).setup().get();
        // A RoboMenuItem with the action's id stands in for a tap on the toolbar action, with no
        // menu inflation needed.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_lock));
        dialog(view, "dialog_move").getDialog().findViewById(R.id.tv_ok).performClick();
        // Locking copies the picture into the vault's intruder folder under the same file name.
        File locked = new File(view.getFilesDir(), "Photos/intruder selfie/IMG_1700000000000_WhatsApp.jpg");
        assertArrayEquals(JPEG, Files.readAllBytes(locked.toPath()));
        // Delete uses a confirmation dialog with the same tag as lock.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        dialog(view, "dialog_move").getDialog().findViewById(R.id.tv_ok).performClick();
        // After deletion the intruder folder is empty and the detail screen closes itself.
        assertEquals(0, photos.list().length);
        assertTrue(view.isFinishing());
    }

    @Test
    public void settingsRowsSetCountAndMailbox() {
        GlobalPreferManager.setBoolean("is_intruders_enabled", true);
        // The delete succeeds only because setUp left the folder empty; the screen must cope with
        // the folder missing.
        assertTrue(photos.delete()); // no photo taken yet: the screen opens all the same
        IntruderSettingsActivity settings = Robolectric.buildActivity(IntruderSettingsActivity.class).setup().get();
        // With no intruder_count stored, the row shows two times.
        assertEquals("2 times", ((TextView) settings.findViewById(R.id.tv_intruder_count)).getText().toString());
        settings.findViewById(R.id.il_incorrect_code_entry).performClick();
        RecyclerView choices = dialog(settings, "intruder_dialog").getDialog().findViewById(R.id.rv_interval_time);
        choices.measure(0, 0);
        choices.layout(0, 0, 1000, 2000);
        // The third choice stores three, and the row's label follows at once.
        choices.getChildAt(2).performClick();
        assertEquals(3, GlobalPreferManager.getInt("intruder_count", 0));
        assertEquals("3 times", ((TextView) settings.findViewById(R.id.tv_intruder_count)).getText().toString());

        settings.findViewById(R.id.il_enable_email).performClick();
        // One click on the row turns mail sending on.
        assertTrue(GlobalPreferManager.getBoolean("is_enable_email", false));
        settings.findViewById(R.id.il_email_send).performClick();
        choices = dialog(settings, "intruder_dialog").getDialog().findViewById(R.id.rv_interval_time);
        choices.measure(0, 0);
        choices.layout(0, 0, 1000, 2000);
        choices.getChildAt(0).performClick(); // "Enter your mail", no address stored yet
        DialogFragment enter = dialog(settings, "enter_email_dialog");
        EditText email = enter.getDialog().findViewById(R.id.et_email);
        // A malformed address is refused with a toast, and nothing is stored.
        email.setText("not a mail");
        enter.getDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(settings.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());
        email.setText("owner@example.org");
        enter.getDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("owner@example.org", GlobalPreferManager.getString("intruder_email", ""));
        assertEquals("owner@example.org", ((TextView) settings.findViewById(R.id.tv_email)).getText().toString());
        // A saved address is also added to the stored list of addresses.
        assertEquals("owner@example.org", GlobalPreferManager.loadArray("intruder_email_array").get(0));
    }

    @Test
    public void intruderListIsReachedFromSettings() throws Exception {
        GlobalPreferManager.setBoolean("is_intruders_enabled", true);
        photo("Calculator Vault");
        IntruderSettingsActivity settings = Robolectric.buildActivity(IntruderSettingsActivity.class).setup().get();
        settings.findViewById(R.id.li_intruders_photos).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(IntrudersActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the captured intent so it receives whatever extras settings
        // put on it.
        IntrudersActivity list = Robolectric.buildActivity(IntrudersActivity.class, next).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_selfie);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Tried to open Calculator Vault", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        rv.getChildAt(0).performClick();
        // A row click passes the app name from the file name on as the appName extra.
        assertEquals("Calculator Vault", shadowOf(list).getNextStartedActivity().getStringExtra("appName"));
    }

    @Test
    public void selfieIsMailedToTheIntruderEmail() throws Exception {
        GlobalPreferManager.setBoolean("is_intruders_enabled", true);
        GlobalPreferManager.setBoolean("is_enable_email", true);
        GlobalPreferManager.setString("intruder_email", "owner@example.org");
        // With mail turned on and a threshold of one, a single wrong PIN on the lock screen both
        // takes a picture and sends it.
        GlobalPreferManager.setInt("intruder_count", 1);
        Activity lock = Robolectric.buildActivity(PinActivity.class).setup().get();
        type(lock, "99");
        lock.findViewById(R.id.im_tick).performClick();
        // mail() waits for the relay to store a message whose text contains the recipient header.
        File message = mail("To: owner@example.org");
        assertNotNull(message);
        String taken = photos.list()[0];
        // The attachment is stored in the message folder under the picture's file name and matches
        // the captured bytes.
        assertArrayEquals(JPEG, Files.readAllBytes(new File(message, taken).toPath()));
    }

    @Test
    public void forgotPasswordMailsThePinToTheRecoveryEmail() throws Exception {
        Activity lock = Robolectric.buildActivity(PinActivity.class).setup().get();
        lock.findViewById(R.id.tv_forgot_password).performClick();
        // With no registered_email stored, the request stops at a toast.
        assertEquals(lock.getString(R.string.no_recovery_email), ShadowToast.getTextOfLatestToast());

        GlobalPreferManager.setString("registered_email", "me@example.org");
        List<String> logged = new ArrayList<>();
        // Every record from OkHttp's java.util.logging logger is collected while the mail is sent.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        lock.findViewById(R.id.tv_forgot_password).performClick();
        File message = mail("To: me@example.org");
        assertNotNull(message);
        assertFalse(logged.toString().contains("example.org")); // not a debuggable build: no bodies in the log
        // The stored PIN from setUp is in the message body.
        assertTrue(new String(Files.readAllBytes(new File(message, "message.txt").toPath())).contains("1234"));
        // The success toast is not there at once, so the loop polls for up to 50 rounds of 100 ms,
        // idling the main looper each round so work posted back to it runs.
        for (int i = 0; i < 50 && !lock.getString(R.string.password_sent, "me@example.org").equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(lock.getString(R.string.password_sent, "me@example.org"), ShadowToast.getTextOfLatestToast());
    }
}
