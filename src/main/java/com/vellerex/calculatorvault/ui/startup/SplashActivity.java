/*
 * Shows a splash layout, logs an analytics event and, after a short delay, routes to one of three
 * screens chosen from stored flags. When is_app_sidquise is set, it opens ScannerActivity with a
 * "Splash" origin extra. Otherwise a saved password leads to PasswordActivity, and no password
 * leads to PasswordSetActivity. onDestroy removes the Runnable that moveScreen posts, so leaving
 * before the delay ends cancels the navigation.
 */
package com.vellerex.calculatorvault.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.settings.app_disguise.ScannerActivity;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends FragmentActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private Handler handler;
    /**
     * Delay in milliseconds before the routing Runnable runs.
     */
    private int SPLASH_TIME_OUT = 100;
    private Runnable runnable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // lock to portrait, except on API 26
        }
        setContentView(R.layout.activity_splash);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();

        // Must exist before moveScreen posts to it; the no-argument Handler binds to the current
        // thread's looper, here the main thread.
        handler = new Handler();
        moveScreen();
    }

    protected void moveScreen() {
        // The password flag is read once, when the Runnable is scheduled, while the disguise flag
        // is read inside run, when the delay ends.
        final boolean isPasswordSet = GlobalPreferManager.getBoolean("is_password_set", false);
        runnable = new Runnable() {
            @Override
            public void run() {
                if (GlobalPreferManager.getBoolean("is_app_sidquise",false)) {
                    Intent intent = new Intent(SplashActivity.this, ScannerActivity.class);
                    // NEW_TASK with CLEAR_TASK replaces the existing task, and NO_HISTORY with
                    // EXCLUDE_FROM_RECENTS keeps the target out of the back stack and the recents
                    // list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra(ConstantString.FROM, "Splash");
                    startActivity(intent);
                } else if (isPasswordSet) {
                    // Resets set_screen_fingerprint to 0 before every launch of the unlock screen.
                    GlobalPreferManager.setInt("set_screen_fingerprint", 0);
                    Intent i = new Intent(SplashActivity.this, PasswordActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    // On first run the setup screen is started without flags, so it opens in the
                    // normal task.
                    Intent i = new Intent(SplashActivity.this, PasswordSetActivity.class);
                    startActivity(i);

                }
                // Splash finishes in every branch, so back never returns to it.
                finish();
            }
        };

        handler.postDelayed(runnable, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending Runnable keeps a destroyed splash from launching a screen, for
        // example when the user leaves within the 100 ms.
        handler.removeCallbacks(runnable);
    }

    /**
     * Same setup as in the password screen: a SELECT_CONTENT event, collection gated by
     * "data_sharing_enabled" (default true), a 5000 ms minimum session and a 1000000 ms timeout.
     */
    private void setUpAnalytics(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(this.getSharedPreferences("pref_shr",Context.MODE_PRIVATE).getBoolean("data_sharing_enabled", true));
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
