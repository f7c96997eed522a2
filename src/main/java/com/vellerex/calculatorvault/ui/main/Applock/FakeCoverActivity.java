package com.vellerex.calculatorvault.ui.main.Applock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.fingerprint.FingerPrintHandler;

/**
 * Disguise shown in front of a locked app (extras "packageName" and "type"), with the gestures
 * that FakeCoverDetailActivity teaches. Type 0 is a crash message whose OK button, long pressed,
 * brings up the PIN screen; type 1 is a fingerprint scanner that does so after a double tap and a
 * long press. Anything else leaves to the home screen.
 */
public class FakeCoverActivity extends AppCompatActivity {

    private String packageName = "";
    private int type;
    private int count = 0;
    private boolean isClicked = false;
    private FingerPrintHandler fingerPrintHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_applock_fake_cover);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("packageName", "");
            type = extras.getInt("type");
        }
        initViews();
        fingerPrintHandler = FingerPrintHandler.startIfEnabled(this, 1, true, packageName);
    }

    private void initViews() {
        FrameLayout frame_layout = findViewById(R.id.frame_layout);
        LinearLayout il_plain = findViewById(R.id.il_plain);
        LinearLayout il_ok = findViewById(R.id.il_ok);
        TextView tv_message = findViewById(R.id.tv_message);
        ImageView im_fingerprint = findViewById(R.id.im_fingerprint);

        if (type == 0) {
            frame_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            im_fingerprint.setVisibility(View.GONE);
            il_plain.setVisibility(View.VISIBLE);
            tv_message.setText(getString(R.string.applock_crash_message, appName()));
            il_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goHome();
                }
            });
            il_ok.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showUnlockDialog();
                    finish();
                    return true;
                }
            });
        } else {
            frame_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.fingerprint_green));
            im_fingerprint.setVisibility(View.VISIBLE);
            il_plain.setVisibility(View.GONE);
            im_fingerprint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    count++;
                    if (count == 2) {
                        isClicked = true;
                    }
                }
            });
            im_fingerprint.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press before the double tap does nothing.
                    if (isClicked) {
                        showUnlockDialog();
                        finish();
                    }
                    return true;
                }
            });
        }

        // The same timers as the preview in settings, run once from the start.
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
            }
        }, 4000);
    }

    private String appName() {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** Brings up the PIN screen for the covered app; the caller finishes the cover. */
    public void showUnlockDialog() {
        stopFingerprint();
        Intent intent = new Intent(this, PinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("packageName", packageName);
        startActivity(intent);
    }

    private void goHome() {
        stopFingerprint();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    // The sensor is released before PinActivity starts its own scan, which shares the handler's
    // static signal.
    private void stopFingerprint() {
        if (fingerPrintHandler != null) {
            fingerPrintHandler.stopListeningAuthentication();
        }
    }
}
