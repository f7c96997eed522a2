/*
 * Settings screen that turns the flip lock on or off, keeping the switch, the enabled/disabled
 * title and the stored "is_flip_lock_enabled" flag in step. onCreate logs a screen event, sets up
 * the toolbar and then calls initViews, which reads the stored flag to set the starting switch and
 * title. Taps on the switch and on two surrounding rows all go through onClick, and every path
 * that enables the lock also makes sure "flip_action_type" is not left at 0.
 */
package com.vellerex.calculatorvault.ui.main.settings.flip_flop;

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

public class FlipFlopActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Switch sw_flip_lock;
    private LinearLayout il_disabled,il_message;
    private TextView tv_title;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip_flop);
        // The analytics instance has to exist before setUpAnalytics runs, because that method logs
        // through it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setUpAnalytics();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpToolbar();

        initViews();
    }

    @Override
    protected void initViews() {

        sw_flip_lock = findViewById(R.id.sw_flip_lock);
        il_disabled = findViewById(R.id.il_disabled);
        il_message = findViewById(R.id.il_message);
        tv_title = findViewById(R.id.tv_title);

        il_disabled.setOnClickListener(this);
        sw_flip_lock.setOnClickListener(this);
        il_message.setOnClickListener(this);

        // An absent flag reads as false, so the lock shows as disabled until it is turned on here.
        if (GlobalPreferManager.getBoolean("is_flip_lock_enabled",false)) {
            tv_title.setText(getString(R.string.enabled));
            sw_flip_lock.setChecked(true);
        } else {
            tv_title.setText(getString(R.string.disabled));
            sw_flip_lock.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A Switch toggles itself before its click listener runs, so isChecked is already the
            // new state and this branch only mirrors it into the title and the stored flag.
            case R.id.sw_flip_lock:

                if (sw_flip_lock.isChecked()) {
                    sw_flip_lock.setChecked(true);
                    tv_title.setText(getString(R.string.enabled));
                    GlobalPreferManager.setBoolean("is_flip_lock_enabled",true);
                    // 0 is what comes back when no type was stored, and it is raised to 1 so that
                    // an enabled lock never has type 0. Disabling leaves the stored type alone, so
                    // a type stored earlier survives turning the lock off and on again.
                    if(GlobalPreferManager.getInt("flip_action_type",0) == 0){
                        GlobalPreferManager.setInt("flip_action_type",1);
                    }
                } else {
                    sw_flip_lock.setChecked(false);
                    tv_title.setText(getString(R.string.disabled));
                    GlobalPreferManager.setBoolean("is_flip_lock_enabled",false);
                }
                break;
            // Tapping the row does not toggle the switch, so isChecked still holds the old state;
            // the branch flips it by hand and stores the same values as the switch case.
            case R.id.il_disabled:
                if (!sw_flip_lock.isChecked()) {
                    sw_flip_lock.setChecked(true);
                    tv_title.setText(getString(R.string.enabled));
                    GlobalPreferManager.setBoolean("is_flip_lock_enabled",true);
                    if(GlobalPreferManager.getInt("flip_action_type",0) == 0){
                        GlobalPreferManager.setInt("flip_action_type",1);
                    }
                } else {
                    sw_flip_lock.setChecked(false);
                    tv_title.setText(getString(R.string.disabled));
                    GlobalPreferManager.setBoolean("is_flip_lock_enabled",false);
                }
                break;
            // Behaves exactly like the il_disabled case: the switch is inverted by hand and the
            // result stored.
            case R.id.il_message:
                if (!sw_flip_lock.isChecked()) {
                    sw_flip_lock.setChecked(true);
                    tv_title.setText(getString(R.string.enabled));
                    GlobalPreferManager.setBoolean("is_flip_lock_enabled",true);
                    if(GlobalPreferManager.getInt("flip_action_type",0) == 0){
                        GlobalPreferManager.setInt("flip_action_type",1);
                    }
                } else {
                    sw_flip_lock.setChecked(false);
                    tv_title.setText(getString(R.string.disabled));
                    GlobalPreferManager.setBoolean("is_flip_lock_enabled",false);
                }
                break;

        }
    }

    /**
     * Looks up and installs the toolbar again, then sets the title and an up button; the null
     * check skips this if no action bar is attached.
     */
    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.flip_flop_settings));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Logs a SELECT_CONTENT event naming this activity as a screen, then applies the collection
     * setting stored under "data_sharing_enabled" in "pref_shr", which counts as true when the key
     * is absent.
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
