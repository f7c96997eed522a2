/*
 * Shows one of two disguise screens and confirms it when the user performs its unlock gesture. The
 * "type" extra picks the screen: 0 gives a black screen with an OK button that needs a long press,
 * any other value a green screen with an animated fingerprint that needs two taps and then a long
 * press. On success it returns RESULT_OK and, only when the "screen" extra is 1, stores 1 or 2 in
 * the global "fake_cover" preference. Two delayed tasks posted during setup clear the tap state,
 * so the gesture must fit their timing.
 */
package com.vellerex.calculatorvault.ui.main.fake_cover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

import pl.droidsonroids.gif.GifImageView;

public class FakeCoverDetailActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout il_plain;
    private LinearLayout il_ok;
    private TextView tv_message;
    private FrameLayout frame_layout;
    private GifImageView gifImageView;
    /**
     * Set once count reaches exactly 2; it enables the fingerprint long press and is cleared only
     * by the 4 second task.
     */
    private boolean isClicked = false;
    private int type;
    private int count = 0;
    private int screen;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fake_cover_detail);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        Bundle extras = getIntent().getExtras();
        // With no extras, type and screen stay 0, and Bundle.getInt also returns 0 for a missing
        // key, so a bare launch shows the black screen and confirms without saving.
        if (extras != null) {
            type = extras.getInt("type");
            screen = extras.getInt("screen");
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpToolbar();
        initViews();


    }

    @Override
    protected void initViews() {
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        il_plain = (LinearLayout) findViewById(R.id.il_plain);
        il_ok = (LinearLayout) findViewById(R.id.il_ok);
        tv_message = (TextView) findViewById(R.id.tv_message);
        frame_layout = (FrameLayout) findViewById(R.id.frame_layout);


        if (type == 0) {
            frame_layout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            gifImageView.setVisibility(View.GONE);
            il_plain.setVisibility(View.VISIBLE);
            tv_message.setText("Long press on OK button to activate disguise");
            il_ok.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // With screen other than 1 the caller still gets RESULT_OK but the preference
                    // is left unchanged.
                    if (screen == 1) {
                        GlobalPreferManager.setInt("fake_cover", 1);
                    }
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
            });

        } else {

            frame_layout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.fingerprint_green));
            gifImageView.setVisibility(View.VISIBLE);
            il_plain.setVisibility(View.GONE);
            tv_message.setText("Double Tap and then long press the fingerprint to activate disguise");

            gifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fingerprint unlocks after two taps. The counter is reset 1 s after start
                    // and again when isClicked is cleared, so the next two taps count again.
                    count++;
                    // The test is equality, so a third tap moves count to 3 without clearing
                    // isClicked; once set, extra taps do not undo it.
                    if (count == 2) {
                        isClicked = true;
                    }
                }
            });
            gifImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press before two counted taps is consumed by returning true but does
                    // nothing.
                    if (isClicked) {
                        if (screen == 1) {
                            GlobalPreferManager.setInt("fake_cover", 2);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                    return true;
                }
            });
        }

        // new Handler() binds to the calling thread's looper, the main thread here, so these tasks
        // run on the same thread as the click listeners and never race with them. Both are timed
        // from setup, not from the taps: a tap at 0.5 s is wiped at 1 s; taps at 2 s and 2.5 s set
        // isClicked and a long press at 3 s succeeds, while a long press at 5 s finds it cleared
        // and needs two new taps. After 4 s nothing resets the state again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                count = 0;

            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
                count = 0;

            }
        }, 4000);


    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The title comes from the disguise string resource rather than the literal used on
            // the chooser screen.
            getSupportActionBar().setTitle(getString(R.string.disguise));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Same analytics setup as the chooser screen: one SELECT_CONTENT event with this class's
     * names, then collection switched by the "data_sharing_enabled" flag, defaulting to on, with
     * the same session timing in milliseconds.
     */
    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        SharedPreferences prefs = this.getSharedPreferences("pref_shr", Context.MODE_PRIVATE);
        boolean is_data_sharing_enabled = prefs.getBoolean("data_sharing_enabled", true);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(is_data_sharing_enabled);
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
