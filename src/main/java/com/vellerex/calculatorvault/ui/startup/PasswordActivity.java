/*
 * Digit keys append to the entry and mirror it on the display, and operator keys are refused. The
 * = key, or a correctly drawn backup pattern, hands a candidate to checkPassword, which opens the
 * real or decoy vault through openVault or goes to onWrongPassword. The display and
 * currentDisplayedInput are always rewritten together. Opening the screen logs an analytics event,
 * and onDestroy stops any fingerprint listening.
 */
package com.vellerex.calculatorvault.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.fingerprint.FingerPrintHandler;
import com.vellerex.calculatorvault.intruder_selfie.HiddenCamera;
import com.vellerex.calculatorvault.send_mail.MailSender;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.ui.main.MainActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The calculator that hides the vault, on the keypad of fragment_set_password. The stored
 * "password" followed by = opens the vault; the decoy PIN, where enabled, opens the decoy vault;
 * any other entry opens nothing and counts in "wrong_password_count", which an unlock sets back
 * to 0. Where fingerprints are enabled, FingerPrintHandler unlocks too.
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView outputResult;
    private TextView tv_forgot_password;
    private ImageView im_back_up_pattern;
    /**
     * The digits typed so far. Every handler that changes it also sets outputResult to the same
     * text, so the two never differ.
     */
    private String currentDisplayedInput = "";
    private FingerPrintHandler fingerPrintHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_set_password);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();

        initViews();
        // Kept so that onDestroy can stop its listening when the screen goes away.
        fingerPrintHandler = FingerPrintHandler.startIfEnabled(this, 0, false, "");
    }

    @Override
    protected void initViews() {
        outputResult = findViewById(R.id.result);

        // Reset, = and the operators share the digit listener and are told apart by id in onClick.
        // The clear key has its own listener below.
        int[] keys = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
                R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_percent, R.id.btn_plus,
                R.id.btn_minus, R.id.btn_multiply, R.id.btn_divide, R.id.btn_decimal,
                R.id.btn_reset, R.id.btn_equals};
        for (int id : keys) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.li_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear helper returns the shortened entry, and the display is set to match
                // it.
                currentDisplayedInput = CommonClass.clear(currentDisplayedInput);
                outputResult.setText(currentDisplayedInput);
            }
        });

        initForgotPassword();
        initBackupPattern();
    }

    /** Forgot password: the PIN goes to the recovery email. */
    private void initForgotPassword() {
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        tv_forgot_password.setVisibility(View.VISIBLE);
        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailSender.sendPassword(PasswordActivity.this);
            }
        });
    }

    /** Shown once a backup pattern is set in settings; drawn right, it unlocks as the PIN does. */
    private void initBackupPattern() {
        im_back_up_pattern = findViewById(R.id.im_back_up_pattern);
        // An empty "patterlock" means no pattern is set, so the icon is hidden. The label copies
        // the icon's visibility.
        im_back_up_pattern.setVisibility(GlobalPreferManager.getString("patterlock", "").isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_back_up_pattern).setVisibility(im_back_up_pattern.getVisibility());
        im_back_up_pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonClass.show_back_up_pattern_pop_up(PasswordActivity.this, null).setOnDialogClickListener(
                        new OnDialogClickListener() {
                            @Override
                            public void onDialogClick(int selectedItem) {
                                // The selected item is ignored, and the stored PIN goes through
                                // the same check as a typed one. If no PIN is stored,
                                // checkPassword gets "" and does nothing.
                                checkPassword(GlobalPreferManager.getString("password", ""));
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reset) {
            currentDisplayedInput = "";
            outputResult.setText("");
        } else if (v.getId() == R.id.btn_equals) {
            // This reads the display rather than currentDisplayedInput. That only works because
            // every handler keeps the two equal.
            checkPassword(outputResult.getText().toString());
        } else if (v.getId() == R.id.btn_plus || v.getId() == R.id.btn_minus
                || v.getId() == R.id.btn_multiply || v.getId() == R.id.btn_divide
                || v.getId() == R.id.btn_decimal || v.getId() == R.id.btn_percent) {
            // Refusing these keys keeps the entry made of digits only.
            CommonClass.showToast(this, getString(R.string.not_allowed));
        } else {
            // Only the ten digit keys reach this branch, because every other registered id is
            // caught above. The key's label, for example "7", is appended.
            currentDisplayedInput = currentDisplayedInput + ((Button) v).getText().toString();
            outputResult.setText(currentDisplayedInput);
        }
    }

    private void checkPassword(String text) {
        // An empty entry neither unlocks nor counts as wrong, so pressing = on a blank display
        // does nothing.
        if (text.isEmpty()) {
            return;
        }
        // The real PIN is tested first. If the decoy PIN were the same as the real one, the real
        // vault would open.
        if (text.equals(GlobalPreferManager.getString("password", ""))) {
            // The flag is cleared here so that an earlier decoy unlock does not carry over into
            // this one.
            GlobalPreferManager.setBoolean("is_fake_password", false);
            openVault();
        } else if (GlobalPreferManager.getBoolean("is_fake_password_enabled", false)
                && text.equals(GlobalPreferManager.getString("fake_password", ""))) {
            // MainActivity reads the flag in onCreate and shows the decoy layout and fragments.
            GlobalPreferManager.setBoolean("is_fake_password", true);
            openVault();
        } else {
            onWrongPassword();
        }
    }

    private void openVault() {
        GlobalPreferManager.setInt("set_screen_fingerprint", 0);
        GlobalPreferManager.setInt("wrong_password_count", 0);
        startActivity(new Intent(PasswordActivity.this, MainActivity.class));
        // Finishing the activity means Back from MainActivity does not return to the keypad.
        finish();
    }

    /** A wrong PIN: counted for the intruder feature, and the display starts again. */
    private void onWrongPassword() {
        // The failed entry is dropped, so the next attempt starts on a blank display.
        HiddenCamera.onWrongPassword(this, getString(R.string.app_name));
        currentDisplayedInput = "";
        outputResult.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler may be null, so stopping is only called on one that exists.
        if (fingerPrintHandler != null) {
            fingerPrintHandler.stopListeningAuthentication();
        }
    }

    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Collection follows "data_sharing_enabled" in the "pref_shr" preferences, and is on when
        // that key was never written.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(this.getSharedPreferences("pref_shr", Context.MODE_PRIVATE).getBoolean("data_sharing_enabled", true));
        // The durations are in milliseconds: a 5 second minimum session and a timeout of 1,000,000
        // ms, about 16.7 minutes.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
