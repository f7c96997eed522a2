/*
 * Shows one intruder photo full size with its time and app name, and lets the user either lock it
 * into the vault's Photos area or delete it. onCreate reads the date, file name and app name
 * extras and ends the screen when no file name came. Otherwise it resolves the IntrudersPhotos
 * folder before initViews loads the image. Both menu actions open the same confirmation dialog
 * through CommonClass.showMoveDialog, and pendingAction records which one was chosen so onOkClick
 * can act on it. The screen is also reported to Firebase Analytics, subject to a stored sharing
 * preference.
 */
package com.vellerex.calculatorvault.ui.main.intruder_settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnMoveClickListener;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class IntrudersDetailViewActivity extends BaseActivity implements OnMoveClickListener {

    private ImageView im_photo;
    private TextView tv_intruder_message;
    private TextView tv_time;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String date, file_name,appName;
    /**
     * 0 means lock and 1 means delete; it is set just before the dialog is shown, because the
     * dialog callbacks carry no hint of which menu item opened them.
     */
    private int pendingAction;
    private String dirPhotos;
    private Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruders_detail_view);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            date = bundle.getString("date");
            file_name = bundle.getString("file_name");
            appName = bundle.getString("appName");

        }
        // Finishing here skips toolbar and view setup, so initViews never builds a File from a
        // null name.
        if (file_name == null) {
            finish();
            return;
        } else {
            // This is the same folder the list screen reads; the file_name extra is only the bare
            // name inside it.
            dirPhotos = getFilesDir().getAbsolutePath() + File.separator + "IntrudersPhotos";
        }

        setSupportActionBar(toolbar);
        setUpToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem menu_lock = menu.findItem(R.id.action_lock);
        MenuItem menu_delete = menu.findItem(R.id.action_delete);
        // Reuses the list screen's menu resource and reveals only the lock and delete items here.
        menu_lock.setVisible(true);
        menu_delete.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_lock:
                pendingAction = 0;
                CommonClass.showMoveDialog(IntrudersDetailViewActivity.this, getString(R.string.lock_selfie), getString(R.string.save_and_lock_selfie), getString(R.string.cancel), getString(R.string.ok));
                break;
            case R.id.action_delete:
                pendingAction = 1;
                CommonClass.showMoveDialog(IntrudersDetailViewActivity.this, getString(R.string.delete), getString(R.string.delete_intruder_selfie), getString(R.string.cancel), getString(R.string.ok));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        im_photo = findViewById(R.id.im_photo);
        tv_time = findViewById(R.id.tv_time);
        tv_intruder_message = findViewById(R.id.tv_intruder_message);
        // Both extras must be present before the message and time are filled in; otherwise those
        // views keep their layout text.
        if (date != null && appName != null) {
            tv_intruder_message.setText(getString(R.string.intruders_message,appName));
            tv_time.setText(date);
        }

        File file_path = new File(dirPhotos, file_name);
        // fit waits until the ImageView has been measured before loading, and centerCrop fills the
        // view while keeping the aspect ratio.
        Picasso.with(this).load(file_path).fit().centerCrop().into(im_photo);
    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.intruders_detail));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onOkClick() {
        if (pendingAction == 0) {
            // The destination is a fixed intruder selfie folder under the Photos area, created
            // along with any missing parent folders.
            String selfieDirPath = getFilesDir().getAbsolutePath() + File.separator + "Photos" + File.separator + "intruder selfie";
            File dir = new File(selfieDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File from = new File(dirPhotos + File.separator + file_name);
            try {
                // A failure is only logged, and the screen stays open whether or not the call
                // succeeds.
                CommonClass.moveFileInternal(this, "intruders_selfie", from, dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (pendingAction == 1) {
            File file = new File(dirPhotos + File.separator + file_name);
            if (file.exists()) {
                // The screen closes only when the delete succeeds; the list screen then rebuilds
                // from the folder in its onResume.
                if (file.delete()) {
                    IntrudersDetailViewActivity.this.finish();
                }
            }
        }
    }
    private void setUpAnalytics () {
        // [START Analytics Event Select Content]
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // [END Analytics Event Select Content]
        // [START setAnalyticsCollectionEnabled]
        SharedPreferences prefs = getSharedPreferences("pref_shr", MODE_PRIVATE);
        // Collection follows the data_sharing_enabled flag in pref_shr and defaults to enabled
        // when the flag was never written.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled( prefs.getBoolean("data_sharing_enabled", true) );
        // [END setAnalyticsCollectionEnabled]
        // [START setMinimumSessionDuration]
        mFirebaseAnalytics.setMinimumSessionDuration(5000L);
        // [END setMinimumSessionDuration]
        // [START setSessionTimeoutDuration]
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000L);
        // [END setSessionTimeoutDuration]
    }
}
