/*
 * Digit presses build the entered PIN in currentDisplayedInput and mirror it into the field, and
 * the tick checks the field's text against the "password" preference. A match stamps the unlock
 * time, resets the wrong-password count, marks the package in AppCheckServices.previousApp and
 * finishes; a mismatch goes to HiddenCamera and empties the entry. The backup-pattern dialog and
 * the fingerprint handler, started in onCreate and stopped in onDestroy, are the other ways past
 * the keypad.
 */
package com.vellerex.calculatorvault.ui.main.Applock;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.fingerprint.FingerPrintHandler;
import com.vellerex.calculatorvault.intruder_selfie.HiddenCamera;
import com.vellerex.calculatorvault.send_mail.MailSender;
import com.vellerex.calculatorvault.services.AppCheckServices;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Lock screen shown over a locked app (extra "packageName"): the app's name and icon above a PIN
 * keypad. The stored password unlocks it; where fingerprints are enabled FingerPrintHandler
 * unlocks it too. Back leaves to the home screen, never to the locked app.
 */
public class PinActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText outputResult;
    private String currentDisplayedInput = "";
    private TextView tv_app_name, tv_forgot_password;
    private ImageView im_app_icon, im_back_up_pattern;
    private String packageName = "";
    private FingerPrintHandler fingerPrintHandler;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fake_password_keypad);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        // Without the extra, packageName stays empty, and the label lookup below falls back to the
        // prompt text when no such package is found.
        if (getIntent().hasExtra("packageName")) {
            packageName = getIntent().getStringExtra("packageName");
        }
        initViews();
        // Kept so onDestroy can stop the listening; a null result is allowed for there.
        fingerPrintHandler = FingerPrintHandler.startIfEnabled(this, 1, false, packageName);
    }

    private void initViews() {
        outputResult = findViewById(R.id.et_outputResult);
        tv_app_name = findViewById(R.id.tv_app_name);
        im_app_icon = findViewById(R.id.im_app_icon);
        im_back_up_pattern = findViewById(R.id.im_back_up_pattern);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);
        // Shown once a backup pattern is set (settings); drawn right, it unlocks as the PIN does.
        im_back_up_pattern.setVisibility(GlobalPreferManager.getString("patterlock", "").isEmpty() ? View.GONE : View.VISIBLE);
        // Copies the icon's visibility just set, so the caption and icon show or hide together;
        // this line must stay after the one above.
        findViewById(R.id.tv_back_up_pattern).setVisibility(im_back_up_pattern.getVisibility());
        im_back_up_pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonClass.show_back_up_pattern_pop_up(PinActivity.this, null).setOnDialogClickListener(
                        new OnDialogClickListener() {
                            @Override
                            public void onDialogClick(int selectedItem) {
                                // The stored password itself is passed in, so checkPassword takes
                                // the unlock path; with no password stored, the empty string gives
                                // the enter-password toast instead. The dialog's selectedItem is
                                // not used.
                                checkPassword(GlobalPreferManager.getString("password", ""));
                            }
                        });
            }
        });
        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailSender.sendPassword(PinActivity.this);
            }
        });

        // The label set here is also what onWrongPassword hands to HiddenCamera; for an unknown
        // package the prompt text is used and the default icon stays.
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            tv_app_name.setText(pm.getApplicationLabel(info));
            im_app_icon.setImageDrawable(pm.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException ignored) {
            tv_app_name.setText(R.string.type_your_password);
        }

        // Only these ten buttons use this activity as their listener, which is why onClick can
        // cast its view to Button.
        int[] digits = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
                R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
        for (int id : digits) {
            Button button = findViewById(id);
            button.setTextColor(ContextCompat.getColor(this, R.color.white));
            button.setOnClickListener(this);
        }
        outputResult.setTextColor(ContextCompat.getColor(this, R.color.white));

        // One listener on both the tick's layout and its image, so a tap on either checks the
        // field's text.
        View.OnClickListener tick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword(outputResult.getText().toString());
            }
        };
        findViewById(R.id.il_tick).setOnClickListener(tick);
        findViewById(R.id.im_tick).setOnClickListener(tick);

        View.OnClickListener home = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        };
        findViewById(R.id.il_home).setOnClickListener(home);
        findViewById(R.id.im_home).setOnClickListener(home);

        findViewById(R.id.im_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value CommonClass.clear returns replaces the buffer and the field together,
                // keeping the two the same.
                currentDisplayedInput = CommonClass.clear(currentDisplayedInput);
                outputResult.setText(currentDisplayedInput);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Appends the pressed button's label; pressing 4, 0, 7 gives "407".
        currentDisplayedInput += ((Button) view).getText().toString();
        outputResult.setText(currentDisplayedInput);
    }

    private void checkPassword(String text) {
        // An empty entry is caught first, so it never counts as a wrong PIN; the comparison after
        // it is exact and case-sensitive.
        if (text.isEmpty()) {
            CommonClass.showToast(this, getString(R.string.enter_password_first));
        } else if (text.equals(GlobalPreferManager.getString("password", ""))) {
            // The unlock time is saved in milliseconds and the wrong-password count goes back to
            // 0.
            GlobalPreferManager.setLong("last_lock_unlocked", System.currentTimeMillis());
            GlobalPreferManager.setInt("wrong_password_count", 0);
            // The watcher leaves the app just unlocked alone while it stays in front.
            AppCheckServices.previousApp = packageName;
            // Finishing alone leaves whatever is under this screen in front.
            finish();
        } else {
            onWrongPassword();
        }
    }

    /** A wrong PIN: counted for the intruder feature, and the entry starts again. */
    private void onWrongPassword() {
        HiddenCamera.onWrongPassword(this, tv_app_name.getText().toString());
        CommonClass.showToast(this, getString(R.string.applock_wrong_pin));
        // The buffer and the field are both emptied so the next digit starts a fresh entry.
        currentDisplayedInput = "";
        outputResult.setText("");
    }

    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Shared by the home buttons and back.
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every way out, by PIN, home or back, so the sensor listening started in onCreate
        // ends with the screen.
        if (fingerPrintHandler != null) {
            fingerPrintHandler.stopListeningAuthentication();
        }
    }

    /**
     * Logs this screen as a SELECT_CONTENT event named by its class, then sets collection from the
     * "data_sharing_enabled" flag in "pref_shr", which defaults to on.
     */
    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(getSharedPreferences("pref_shr", MODE_PRIVATE)
                .getBoolean("data_sharing_enabled", true));
        // A session needs 5000 ms (5 s) of activity to count and ends after 1000000 ms, about 16
        // min 40 s, without activity.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
