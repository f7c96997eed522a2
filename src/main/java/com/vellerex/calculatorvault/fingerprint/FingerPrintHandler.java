/*
 * Runs fingerprint authentication on the vault's lock screens and acts on the result.
 * startIfEnabled checks the API level, the enable preference, the hardware and enrolled
 * fingerprints, stores the screen kind in set_screen_fingerprint, then calls startAuth, which
 * registers this object as the callback. Help and failure callbacks show a toast through update.
 * Success stops listening, clears the wrong-PIN count and, by the stored screen value, either
 * opens MainActivity on a fresh task or finishes the given activity. The cancellation signal is
 * static, so any handler's stopListeningAuthentication cancels the signal created last.
 */
package com.vellerex.calculatorvault.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.services.AppCheckServices;
import com.vellerex.calculatorvault.ui.main.Applock.FakeCoverActivity;
import com.vellerex.calculatorvault.ui.main.MainActivity;
import com.vellerex.calculatorvault.utils.CommonClass;

@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback {
    public static CancellationSignal cancellationSignal;
    Activity activity;
    private Context context;
    /**
     * Read only on the success path for screen 1: chooses between the fake cover's dialog and a
     * direct unlock of packageName.
     */
    boolean isFakeCoverActivity = false;
    String packageName = "";

    public FingerPrintHandler(Context context, Activity activity, boolean isFakeCoverActivity, String packageName) {
        this.context = context;
        this.activity = activity;
        this.packageName = packageName;
        this.isFakeCoverActivity = isFakeCoverActivity;
    }

    /**
     * Starts listening on a lock screen where fingerprints are enabled in settings and enrolled on
     * the device, and returns the handler (null when none listens). screen is the
     * set_screen_fingerprint value that the success handling reads: 0 opens the vault, 1 unlocks
     * the locked app or, on the fake cover, shows its unlock dialog.
     */
    public static FingerPrintHandler startIfEnabled(Activity activity, int screen, boolean isFakeCoverActivity, String packageName) {
        // The API-level test comes first so FingerprintManager is never touched below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !GlobalPreferManager.getBoolean("is_fingerprint_enabled", false)) {
            return null;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        // A SecurityException from these manager calls is swallowed and the method falls through
        // to return null.
        try {
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                // Stored before listening starts because onAuthenticationSucceeded reads it back;
                // being a global preference, the screen started most recently decides.
                GlobalPreferManager.setInt("set_screen_fingerprint", screen);
                FingerPrintHandler handler = new FingerPrintHandler(activity, activity, isFakeCoverActivity, packageName);
                handler.startAuth(fingerprintManager, null);
                return handler;
            }
        } catch (SecurityException ignored) {
        }
        return null;
    }

    public void startAuth(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // Created before the permission check, so stopListeningAuthentication still has a signal
        // to cancel when listening never began.
        cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Flags 0 and a null handler mean callbacks arrive on the main looper.
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        } catch (Throwable unused) {
            update("Fingerprint Authentication failed. Please try again.");
        }
    }

    /**
     * Errors produce no toast, including the cancel error that stopListeningAuthentication causes.
     */
    public void onAuthenticationError(int errorCode, CharSequence errString) {

    }

    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        update("Fingerprint Authentication help\n" + helpString);
    }

    public void onAuthenticationFailed() {
        update("Fingerprint Authentication failed. Please try again.");
    }

    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
        // Cancelling first stops further callbacks once the activity is being left.
        stopListeningAuthentication();
        // Wrong PINs count in a row for the intruder selfie: the owner's unlock ends the row.
        GlobalPreferManager.setInt("wrong_password_count", 0);
        if (GlobalPreferManager.getInt("set_screen_fingerprint", 0) == 0) {
            GlobalPreferManager.setLong("last_lock_unlocked", System.currentTimeMillis());
            Intent intent = new Intent(this.context, MainActivity.class);
            // Clearing the task drops the lock screen from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.context.startActivity(intent);
            return;
        }
        // Any throwable here, such as a failed cast to FakeCoverActivity, is printed and finish is
        // skipped.
        try {
            if (this.activity != null) {
                if (isFakeCoverActivity) {
                    ((FakeCoverActivity) this.activity).showUnlockDialog();
                } else {
                    GlobalPreferManager.setLong("last_lock_unlocked", System.currentTimeMillis());
                    AppCheckServices.previousApp = this.packageName;
                }
                this.activity.finish();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void update(String str) {
        // Empty messages show no toast.
        if (!str.equals("")) {
            CommonClass.showToast(this.context, str);
        }
    }

    public void stopListeningAuthentication() {
        // The null check and reset make repeated calls harmless.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
