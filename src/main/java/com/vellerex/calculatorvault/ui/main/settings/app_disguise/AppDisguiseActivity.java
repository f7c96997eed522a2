/*
 * Lets the user choose between two disguises for the app and stores the choice in the
 * "is_app_sidquise" preference, where false means the gallery option. Picking gallery takes effect
 * at once. Picking the scanner first opens ScannerActivity in its settings mode and applies only
 * when that screen returns RESULT_OK with data. Each switch disables one of the package's
 * components, "Scanner_App" or "Default_Screen", and enables the other through PackageManager. The
 * check mark images match the preference on start and are updated with each switch, and opening
 * the screen also logs an analytics event.
 */
package com.vellerex.calculatorvault.ui.main.settings.app_disguise;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppDisguiseActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageView im_scanner_check, im_gallery, im_gallery_check, im_scanner;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String from;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_disguise);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // setUpAnalytics uses mFirebaseAnalytics, so it must run after the instance is fetched on
        // the line above.
        setUpAnalytics();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setUpToolbar();
        initViews();

    }


    @Override
    protected void initViews() {
        im_scanner_check = (ImageView) findViewById(R.id.im_scanner_check);
        im_gallery = (ImageView) findViewById(R.id.im_gallery);
        im_gallery_check = (ImageView) findViewById(R.id.im_gallery_check);
        im_scanner = (ImageView) findViewById(R.id.im_scanner);

        im_scanner.setOnClickListener(this);
        im_gallery.setOnClickListener(this);

        // The preference defaults to false, so a fresh install shows the gallery option as
        // selected.
        if (!GlobalPreferManager.getBoolean("is_app_sidquise", false)) {
            im_gallery_check.setVisibility(View.VISIBLE);
            im_scanner_check.setVisibility(View.GONE);
        } else {
            im_gallery_check.setVisibility(View.GONE);
            im_scanner_check.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_gallery:
                im_gallery_check.setVisibility(View.VISIBLE);
                im_scanner_check.setVisibility(View.GONE);
                GlobalPreferManager.setBoolean("is_app_sidquise", false);
                // DONT_KILL_APP keeps the running process alive while component states change.
                // Disabling Scanner_App and enabling Default_Screen undoes the switch made in
                // onActivityResult.
                getPackageManager().setComponentEnabledSetting(new ComponentName(this.getPackageName(), "com.vellerex.calculatorvault.Scanner_App"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                getPackageManager().setComponentEnabledSetting(new ComponentName(this.getPackageName(), "com.vellerex.calculatorvault.Default_Screen"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                break;

            case R.id.im_scanner:
                Intent intent = new Intent(AppDisguiseActivity.this, ScannerActivity.class);
                intent.putExtra(ConstantString.FROM, "Settings");
                // Request code APP_DISGUISE must match the check in onActivityResult.
                startActivityForResult(intent, ConstantCode.APP_DISGUISE);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold. Leaving ScannerActivity with back gives RESULT_CANCELED,
        // which leaves the disguise as it was; ScannerActivity.onDialogClick returns a non-null
        // Intent, so the data check passes for it.
        if (requestCode == ConstantCode.APP_DISGUISE && data != null && resultCode == Activity.RESULT_OK) {
            im_gallery_check.setVisibility(View.GONE);
            im_scanner_check.setVisibility(View.VISIBLE);
            GlobalPreferManager.setBoolean("is_app_sidquise", true);
            // Default_Screen is disabled before Scanner_App is enabled, the mirror image of the
            // gallery branch in onClick.
            getPackageManager().setComponentEnabledSetting(new ComponentName(this.getPackageName(), "com.vellerex.calculatorvault.Default_Screen"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            getPackageManager().setComponentEnabledSetting(new ComponentName(this.getPackageName(), "com.vellerex.calculatorvault.Scanner_App"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        }
    }


    /*--------------------------------
     *      Setup and Init
     * ------------------------------*/

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns null when no action bar is attached, hence the guard before
        // setting the title and up button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.app_disguise));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /*
     * Setup Firebase Analytics*/
    private void setUpAnalytics() {
        Bundle params = new Bundle();
        // The item id is the fully qualified class name and the item name is the simple name, so
        // each screen is logged as its own item.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        SharedPreferences sharedPreferences = getSharedPreferences("pref_shr", Context.MODE_PRIVATE);
        // Collection follows "data_sharing_enabled" in the private "pref_shr" file and defaults to
        // true when the key was never written.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(sharedPreferences.getBoolean("data_sharing_enabled", true));
        // Both durations are in milliseconds: 5000 requires 5 seconds before a session counts, and
        // 1000000 ends a session after about 16.7 minutes of inactivity.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
