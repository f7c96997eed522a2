/*
 * Settings screen for the "is_lock_new_app_enabled" flag, keeping the switch, the enabled/disabled
 * title and the stored value consistent. onCreate logs a screen event, installs the toolbar and
 * calls initViews, which binds the views, makes this activity the click handler for the switch and
 * three rows, and shows the stored state. onClick toggles the flag from any of these four views:
 * the switch case reads the state the switch has already taken, while the row cases flip the
 * switch themselves.
 */
package com.vellerex.calculatorvault.ui.main.settings.lock_new_app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LockNewAppActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Switch sw_lock_new_app;
    private LinearLayout il_disabled, il_message,il_note;
    private TextView tv_title;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_new_app);
        // Created before setUpAnalytics, which logs through this instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setUpAnalytics();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpToolbar();

        initViews();
    }

    @Override
    protected void initViews() {

        sw_lock_new_app = findViewById(R.id.sw_lock_new_app);
        il_disabled = findViewById(R.id.il_disabled);
        il_message = findViewById(R.id.il_message);
        il_note = findViewById(R.id.il_note);
        tv_title = findViewById(R.id.tv_title);

        il_disabled.setOnClickListener(this);
        sw_lock_new_app.setOnClickListener(this);
        il_message.setOnClickListener(this);
        il_note.setOnClickListener(this);

        // This flag defaults to true, so when nothing is stored the feature shows as enabled until
        // it is switched off.
        if (GlobalPreferManager.getBoolean("is_lock_new_app_enabled",true)) {
            sw_lock_new_app.setChecked(true);
            tv_title.setText(getString(R.string.enabled));
        } else {
            sw_lock_new_app.setChecked(false);
            tv_title.setText(getString(R.string.disabled));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The Switch has already toggled when this listener runs, so only the stored flag and
            // the title are updated here, with no setChecked call.
            case R.id.sw_lock_new_app:

                if (sw_lock_new_app.isChecked()) {
                    GlobalPreferManager.setBoolean("is_lock_new_app_enabled",true);
                    tv_title.setText(getString(R.string.enabled));
                } else {
                    GlobalPreferManager.setBoolean("is_lock_new_app_enabled",false);
                    tv_title.setText(getString(R.string.disabled));
                }
                break;
            // A row tap leaves the switch unchanged, so its current check state is inverted by
            // hand and the new value stored.
            case R.id.il_disabled:
                if (!sw_lock_new_app.isChecked()) {
                    sw_lock_new_app.setChecked(true);
                    GlobalPreferManager.setBoolean("is_lock_new_app_enabled",true);
                    tv_title.setText(getString(R.string.enabled));
                } else {
                    sw_lock_new_app.setChecked(false);
                    GlobalPreferManager.setBoolean("is_lock_new_app_enabled",false);
                    tv_title.setText(getString(R.string.disabled));
                }
                break;
            // Identical to il_disabled: the row sets the stored flag to the opposite of what the
            // switch currently shows.
            case R.id.il_message:
                if (!sw_lock_new_app.isChecked()) {
                    sw_lock_new_app.setChecked(true);
                    GlobalPreferManager.setBoolean("is_lock_new_app_enabled",true);
                    tv_title.setText(getString(R.string.enabled));
                } else {
                    sw_lock_new_app.setChecked(false);
                    GlobalPreferManager.setBoolean("is_lock_new_app_enabled",false);
                    tv_title.setText(getString(R.string.disabled));
                }
                break;
            // The condition is tested the other way round from the two rows above, but the outcome
            // is the same toggle: checked becomes unchecked and false is stored, and unchecked
            // becomes checked and true is stored.
            case R.id.il_note:
                if (sw_lock_new_app.isChecked()) {
                    sw_lock_new_app.setChecked(false);
                    GlobalPreferManager.setBoolean("is_lock_new_app_enabled",false);
                    tv_title.setText(getString(R.string.disabled));
                } else {
                    sw_lock_new_app.setChecked(true);
                    GlobalPreferManager.setBoolean("is_lock_new_app_enabled",true);
                    tv_title.setText(getString(R.string.enabled));
                }
                break;

        }
    }

    /**
     * Sets the lock-new-apps title and up navigation on the toolbar, which is installed again here
     * even though onCreate already did so; the null check covers a missing action bar.
     */
    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.lock_new_apps));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Logs a SELECT_CONTENT event with this class's full and simple names and the screen content
     * type, then enables collection only if "data_sharing_enabled" in "pref_shr" is true, which it
     * counts as when unset.
     */
    private void setUpAnalytics(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Only collect data if user hasn't turned off data sharing via settings
        SharedPreferences sharedPref = getSharedPreferences("pref_shr",
                Context.MODE_PRIVATE);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(sharedPref.getBoolean("data_sharing_enabled", true));

        // Minimum engagement time before a session starts, in milliseconds
        mFirebaseAnalytics.setMinimumSessionDuration(5000L);

        // Inactivity time after which the current session ends, in milliseconds
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000L);
    }
}
