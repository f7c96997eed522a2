/*
 * Shows the scanner disguise screen in one of two modes, chosen by the ConstantString.FROM extra.
 * With "Settings" it is a preview: the hint texts show, the ripple animates, a long press on the
 * center image shows the app disguise pop-up, and onDialogClick returns RESULT_OK to the caller.
 * With any other value, or none, it acts as the launch screen. There a long press opens
 * PasswordActivity, and the done button or back closes the activities sharing this task's
 * affinity.
 */
package com.vellerex.calculatorvault.ui.main.settings.app_disguise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.ui.startup.PasswordActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.skyfishjy.library.RippleBackground;

public class ScannerActivity extends BaseActivity implements OnDialogClickListener {

    private Button bt_done;
    private TextView tv_long_press, try_it;
    private String from = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Defaulting to "" keeps from non-null, so the equals calls in this class cannot
            // throw.
            from = extras.getString(ConstantString.FROM, "");
        }

        if (from.equals("Settings")) {
            setContentView(R.layout.activity_scanner);
        } else {
            setContentView(R.layout.activity_scanner_splash);
        }


        initViews();
    }

    @Override
    public void onBackPressed() {
        if (!from.equals("Settings")) {
            // finishAffinity closes this activity and those below it with the same affinity, so
            // leaving the launch screen does not go back into the app. super.onBackPressed then
            // runs as usual.
            finishAffinity();
        }
        super.onBackPressed();
    }

    @Override
    protected void initViews() {

        RippleBackground rippleBackground = (RippleBackground) findViewById(R.id.content);
        ImageView imageView = (ImageView) findViewById(R.id.centerImage);
        tv_long_press = (TextView) findViewById(R.id.tv_long_press);
        try_it = (TextView) findViewById(R.id.try_it);

        if (from.equals("Settings")) {
            tv_long_press.setVisibility(View.VISIBLE);
            try_it.setVisibility(View.VISIBLE);
            rippleBackground.startRippleAnimation();
        } else {
            tv_long_press.setVisibility(View.GONE);
            try_it.setVisibility(View.GONE);
            // bt_done is looked up and wired only in the launch-screen mode; in settings mode the
            // field stays null.
            bt_done = (Button) findViewById(R.id.bt_done);
            bt_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                }
            });
        }

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (from.equals("Settings")) {
                    CommonClass.show_app_disguise_pop_up(ScannerActivity.this);
                } else {
                    Intent intent = new Intent(ScannerActivity.this, PasswordActivity.class);
                    startActivity(intent);
                    // finish removes this screen, so pressing back from PasswordActivity does not
                    // return to it.
                    finish();
                }
                return true;
            }
        });
    }

    @Override
    public void onDialogClick(int response) {
        // The response value is ignored. A non-null empty Intent is passed because
        // AppDisguiseActivity.onActivityResult requires data != null before it applies the scanner
        // disguise.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
