/*
 * Shows a small yes/no dialog asking whether to lock the app named in the extras. Yes adds its
 * package name to the locked list through GlobalPreferManager.addLocked; no, back or a tap outside
 * changes nothing. Every path then finishes the activity.
 */
package com.vellerex.calculatorvault.ui.main.newapp;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;

public class NewAppActivity extends AppCompatActivity {

    /**
     * Empty until they are read from the extras, which the check below requires.
     */
    String appName = "", packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_app);


        // Both extras must be present, otherwise the activity closes at once; the return stops the
        // dialog from being built for a finishing activity.
        if (!getIntent().hasExtra("appName") || !getIntent().hasExtra("packageName")) {
            finish();
            return;
        }

        appName = getIntent().getStringExtra("appName");
        packageName = getIntent().getStringExtra("packageName");

        // The "is_app_sidquise" preference picks which of the two launcher icons the dialog shows,
        // and it defaults to ic_app_icon.
        Drawable icon = (!GlobalPreferManager.getBoolean("is_app_sidquise", false)) ? getResources().getDrawable(R.mipmap.ic_app_icon) : getResources().getDrawable(R.mipmap.ic_scan_app_icon);

        // The message is the lock_new_app string formatted with appName.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.lock_new_app, appName))
                .setTitle(R.string.app_name)
                .setIcon(icon)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes without locking anything.
                        finish();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //update list
                        GlobalPreferManager.addLocked(NewAppActivity.this, packageName);

                        // Finishes only after addLocked returns, so the package is stored before
                        // the screen goes away.
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        // Back or a tap outside cancels the dialog; the translucent screen goes with it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }
}
