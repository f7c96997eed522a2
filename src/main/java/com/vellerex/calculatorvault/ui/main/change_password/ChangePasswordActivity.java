/*
 * Changes the stored unlock password through a digit-only keypad in three steps driven by the tick
 * button: verify the current password, enter a new one, then confirm it. Two flags,
 * isEnteredOldPassword and isEnteredNewPassword, record which step is active.
 * currentDisplayedInput mirrors the text field, so digit buttons append to it and each step clears
 * both. The new password is saved under the "password" key only when the confirmation matches,
 * after which the activity finishes.
 */
package com.vellerex.calculatorvault.ui.main.change_password;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ChangePasswordActivity extends BaseActivity implements OnClickListener {

    private TextView tv_hint;
    private Button zero;
    private Button one;
    private Button two;
    private Button three;
    private Button four;
    private Button five;
    private Button six;
    private Button seven;
    private Button eight;
    private Button nine;
    private LinearLayout clear;
    private LinearLayout tick;
    private EditText et_outputResult;
    private ImageView im_eye;

    /**
     * Kept in step with et_outputResult: digit presses append here and then copy the string into
     * the field. Any code that clears the field must clear this too, or the next digit brings the
     * old text back.
     */
    private String currentDisplayedInput = "";
    /**
     * True while the entry is shown in plain text; the eye icon toggles it and switches the
     * field's input type.
     */
    private boolean eyeVisible = false;

    private Context context;
    private Toolbar toolbar;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set once the current password matches and never reset here, so a wrong new or confirm entry
     * never returns to step one.
     */
    private boolean isEnteredOldPassword;
    private boolean isEnteredNewPassword;
    /**
     * The entry from step two, compared against the confirmation in step three.
     */
    private String new_password = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        context = getApplicationContext();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpToolbar();

        initViews();
    }

    @Override
    protected void initViews() {
        zero = (Button) findViewById(R.id.btn_0);
        one = (Button) findViewById(R.id.btn_1);
        two = (Button) findViewById(R.id.btn_2);
        three = (Button) findViewById(R.id.btn_3);
        four = (Button) findViewById(R.id.btn_4);
        five = (Button) findViewById(R.id.btn_5);
        six = (Button) findViewById(R.id.btn_6);
        seven = (Button) findViewById(R.id.btn_7);
        eight = (Button) findViewById(R.id.btn_8);
        nine = (Button) findViewById(R.id.btn_9);

        clear = (LinearLayout) findViewById(R.id.btn_clear);
        tick = (LinearLayout) findViewById(R.id.btn_tick);

        et_outputResult = (EditText) findViewById(R.id.et_outputResult);
        tv_hint = (TextView) findViewById(R.id.tv_hint);

        im_eye = (ImageView) findViewById(R.id.im_eye);


        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        eight.setOnClickListener(this);
        nine.setOnClickListener(this);
        zero.setOnClickListener(this);

        im_eye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eyeVisible) {
                    eyeVisible = false;
                    im_eye.setImageDrawable(getResources().getDrawable(R.drawable.action_eye_cut));
                    et_outputResult.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    im_eye.setImageDrawable(getResources().getDrawable(R.drawable.action_eye));
                    eyeVisible = true;
                    et_outputResult.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After CommonClass.clear changes the mirror string, the field is rewritten from
                // it so both stay equal.
                currentDisplayedInput = CommonClass.clear(currentDisplayedInput);
                et_outputResult.setText(currentDisplayedInput);
            }
        });

        tick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forcing eyeVisible to true and then clicking the eye runs its first branch, so
                // every tick press masks the entry again whatever its state.
                eyeVisible = true;
                im_eye.performClick();
                if (!isEnteredOldPassword) {
                    // Step one compares the field with GlobalPreferManager.getPassword. On a match
                    // the field and mirror are emptied and the hint moves to the new-password
                    // step; otherwise only a toast is shown and the entry stays.
                    if (et_outputResult.getText().toString().equals(GlobalPreferManager.getPassword(context))) {
                        tv_hint.setText(R.string.enter_your_new_password);
                        et_outputResult.setText("");
                        currentDisplayedInput="";
                        isEnteredOldPassword = true;
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.enter_your_new_password));
                    } else {
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.old_password_mismatch));
                    }
                } else if (et_outputResult.getText().toString().isEmpty()) {
                    // Steps two and three refuse an empty entry, as the decoy PIN keypad does.
                    CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.enter_password_first));
                } else if (!isEnteredNewPassword) {
                    // This uses contains, not equals: with a fake password "12", a new entry
                    // "5123" is refused too because it includes "12". When no fake password is
                    // stored the default "*" is used, which digit-only input can never contain, so
                    // the check passes.
                    if (!et_outputResult.getText().toString().contains(GlobalPreferManager.getString("fake_password","*"))) {
                        tv_hint.setText(R.string.confirm_your_new_password);
                        new_password = et_outputResult.getText().toString();
                        et_outputResult.setText("");
                        currentDisplayedInput="";
                        isEnteredNewPassword = true;
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.confirm_your_new_password));
                    } else {
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.enter_fake_password_error));
                        et_outputResult.setText("");
                        currentDisplayedInput="";
                    }
                } else {
                    // Step three saves only an exact match. A mismatch clears the entry but keeps
                    // new_password and the step, so the user retries the confirmation rather than
                    // the new password.
                    if (et_outputResult.getText().toString().equals(new_password)) {
                        GlobalPreferManager.setString("password", new_password);
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.password_changed));
                        finish();
                    } else {
                        CommonClass.showToast(ChangePasswordActivity.this, getString(R.string.mismatch_password));
                        et_outputResult.setText("");
                        currentDisplayedInput="";

                    }
                }

            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the ten digit Buttons register this listener, so the cast to Button holds, and the
        // key's label text selects the digit.
        String str = ((Button) v).getText().toString();
        obtainInputValues(str);
    }

    /**
     * Labels other than "0" to "9" fall through the switch unchanged, yet the field is still
     * rewritten from the mirror string.
     */
    private void obtainInputValues(String input)
    {
        switch (input)
        {
            case "0": currentDisplayedInput += "0"; break;
            case "1": currentDisplayedInput += "1"; break;
            case "2": currentDisplayedInput += "2"; break;
            case "3": currentDisplayedInput += "3"; break;
            case "4": currentDisplayedInput += "4"; break;
            case "5": currentDisplayedInput += "5"; break;
            case "6": currentDisplayedInput += "6"; break;
            case "7": currentDisplayedInput += "7"; break;
            case "8": currentDisplayedInput += "8"; break;
            case "9": currentDisplayedInput += "9"; break;
        }
        et_outputResult.setText(currentDisplayedInput);

    }


    private void setUpToolbar() {
        // The toolbar is looked up and set as the action bar again here, after onCreate already
        // did so. The title and Up arrow are set only if an action bar is present.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.change_password));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Logs a SELECT_CONTENT event naming this class, then enables collection from the
     * "data_sharing_enabled" flag in the private "pref_shr" preferences, defaulting to true. It
     * also sets a 5000 ms minimum session length and a 1000000 ms session timeout.
     */
    private void setUpAnalytics() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(getSharedPreferences("pref_shr", MODE_PRIVATE).getBoolean("data_sharing_enabled", true));
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
