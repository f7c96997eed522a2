/*
 * Lets the user pick one of three disguise screens and marks the one currently saved. The choice
 * lives in the global preference "fake_cover": 0 for the plain row, 1 for the row that opens the
 * detail screen with type 0, and 2 for the row that opens it with type 1. Picking plain writes 0
 * at once, while the other two rows launch FakeCoverDetailActivity, which writes the value itself
 * and returns RESULT_OK. setViews turns the stored value into check marks, so it runs at start,
 * after every click and after a successful detail screen.
 */
package com.vellerex.calculatorvault.ui.main.fake_cover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FakeCoverActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView rv_fake_cover;
    private LinearLayout il_finger_print;
    private ImageView im_unfortuneltely;
    private ImageView im_unfortuneltely_check;
    private ImageView im_finger_print;
    private ImageView im_finger_print_check;
    private ImageView im_plain_check;
    private ImageView im_plain;
    private LinearLayout il_plain;
    private LinearLayout il_unfortuneltely;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Analytics are set up before any view is looked up; the toolbar is bound here and bound
        // again inside setUpToolbar, which also sets the title and the up button.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_cover);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpToolbar();
        initViews();


    }

    /**
     * setViews is called last because it uses the check icons found above; calling it earlier
     * would hit null fields.
     */
    @Override
    protected void initViews() {
        il_finger_print = (LinearLayout) findViewById(R.id.il_finger_print);
        il_plain = (LinearLayout) findViewById(R.id.il_plain);
        il_unfortuneltely = (LinearLayout) findViewById(R.id.il_unfortuneltely);

        il_finger_print.setOnClickListener(this);
        il_plain.setOnClickListener(this);
        il_unfortuneltely.setOnClickListener(this);

        im_unfortuneltely = (ImageView) findViewById(R.id.im_unfortuneltely);
        im_unfortuneltely_check = (ImageView) findViewById(R.id.im_unfortuneltely_check);

        im_finger_print = (ImageView) findViewById(R.id.im_finger_print);
        im_finger_print_check = (ImageView) findViewById(R.id.im_finger_print_check);

        im_plain = (ImageView) findViewById(R.id.im_plain);
        im_plain_check = (ImageView) findViewById(R.id.im_plain_check);

        setViews();
    }

    @Override
    public void onClick(View view) {
        // Only the plain row writes the preference here; the other two rows only launch the detail
        // screen, passing "screen" 1 so that screen saves the choice.
        switch (view.getId()) {
            case R.id.il_plain:
                GlobalPreferManager.setInt("fake_cover", 0);
                break;
            case R.id.il_unfortuneltely: {
                Intent i = new Intent(FakeCoverActivity.this, FakeCoverDetailActivity.class);
                i.putExtra("type", 0);
                i.putExtra("screen", 1);
                // Request code FAKECOVER must match the check in onActivityResult, or the check marks
                // will not refresh on return.
                startActivityForResult(i, ConstantCode.FAKECOVER);
            }
            break;
            case R.id.il_finger_print: {
                Intent i = new Intent(FakeCoverActivity.this, FakeCoverDetailActivity.class);
                i.putExtra("type", 1);
                i.putExtra("screen", 1);
                startActivityForResult(i, ConstantCode.FAKECOVER);
            }
            break;
            default:
                break;
        }
        // For the plain row this shows the new mark at once; for the other two rows the preference
        // has not changed yet, so the refresh in onActivityResult is what moves the mark.
        setViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen finished without RESULT_OK, for example by back, leaves the preference
        // and the marks as they were.
        if (requestCode == ConstantCode.FAKECOVER && resultCode == RESULT_OK) {
            setViews();
        }
    }

    /**
     * Maps the stored value to exactly one visible check mark, each call passing 0 as the
     * fallback. For a value other than 0, 1 or 2 no branch runs and the marks keep their previous
     * state.
     */
    private void setViews() {
        if (GlobalPreferManager.getInt("fake_cover", 0) == 0) {
            im_plain_check.setVisibility(View.VISIBLE);
            im_finger_print_check.setVisibility(View.GONE);
            im_unfortuneltely_check.setVisibility(View.GONE);
        } else if (GlobalPreferManager.getInt("fake_cover", 0) == 1) {
            im_plain_check.setVisibility(View.GONE);
            im_finger_print_check.setVisibility(View.GONE);
            im_unfortuneltely_check.setVisibility(View.VISIBLE);
        } else if (GlobalPreferManager.getInt("fake_cover", 0) == 2) {
            im_plain_check.setVisibility(View.GONE);
            im_finger_print_check.setVisibility(View.VISIBLE);
            im_unfortuneltely_check.setVisibility(View.GONE);
        }
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Fake Cover");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Logs one SELECT_CONTENT event naming this screen's class, then turns collection on or off
     * from the "data_sharing_enabled" flag in the "pref_shr" preferences, which counts as on when
     * never stored. The event is logged before that flag is applied.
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
        // Both values are milliseconds: a 5 second minimum session and about 16.7 minutes of
        // inactivity before a session ends.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
