/*
 * Hosts a screen with a toolbar and a bottom navigation bar that swaps PictureFakeFragment and
 * VideosFakeFragment into one container. On creation it logs an analytics event, then initViews
 * checks the draw-over-other-apps permission on Android M and later. Only once that permission is
 * granted, either directly or after returning from settings with request OVERLAY_PERMISSION_REQ_CODE, does startMethod
 * run: it may start the app lock, schedules the repeating AlarmReceiver broadcast, loads the
 * picture fragment and wires the navigation listener. Leaving it (finishing or back) clears the
 * "is_fake_password" preference. Results for codes PERMISSION_CODE and CODE_WRITE_SETTINGS_PERMISSION are passed to whichever fragment
 * currently fills the container.
 */
package com.vellerex.calculatorvault.ui.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.common_interface.OnFragmentInteractionListener;
import com.vellerex.calculatorvault.services.AlarmReceiver;
import com.vellerex.calculatorvault.ui.main.picture.PictureFakeFragment;
import com.vellerex.calculatorvault.ui.main.videos.VideosFakeFragment;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public class MainFakeActivity extends BaseActivity implements OnFragmentInteractionListener, OnDialogClickListener {
    MenuItem prevMenuItem;
    BottomNavigationViewEx bottomNavigationView;
    /**
     * Index of the tab on screen, 0 for pictures and 1 for videos, set together with every
     * replaceFragment call.
     */
    private int activeFragmentId;
    private Context context;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_main);
        context = getApplicationContext();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();

        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared when the decoy vault is left; its own screens on top of it still read it true.
        if (isFinishing()) GlobalPreferManager.setBoolean("is_fake_password", false);
    }

    @Override
    protected void initViews() {

        // A stored zero counts as unset, so the slide show duration is given 1000 once, and any
        // nonzero value already saved is kept.
        if (GlobalPreferManager.getInt("slide_show_duration", 0) == 0) {
            GlobalPreferManager.setInt("slide_show_duration", 1000);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(true);
        bottomNavigationView.setItemIconTintList(null);
        // Below M the overlay permission comes with installation, so startMethod runs at once;
        // from M on it waits until Settings.canDrawOverlays is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                // The dialog's click reaches this activity's onDialogClick, which opens the system
                // overlay settings with request code OVERLAY_PERMISSION_REQ_CODE.
                CommonClass.showOverlayPermissionDialog(this, null, getString(R.string.overlay_title), getString(R.string.overlay_permission_message), getString(R.string.open_settings));


            } else {
                startMethod();
            }
        } else {
            startMethod();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        GlobalPreferManager.setBoolean("is_fake_password", false);

    }

    /***
     * This method is responsible for initializing the fragment to be loaded
     */
    private void initialFragmentToLoad() {
        // Starts on the pictures tab, the same index 0 that the navigation listener uses for
        // nav_picture.
        activeFragmentId = ConstantCode.FRAGMENT_PHOTOS;


        replaceFragment(PictureFakeFragment.newInstance());


    }

    /***
     * this method is responsible for navigation and fragment replacement
     */
    private void setupBottomNavigationClick() {

        bottomNavigationView
                .setOnNavigationItemSelectedListener(item -> {

                    // Each branch saves the chosen tab index in the "fragment" preference, checks
                    // the matching menu item itself and puts a new fragment instance in the
                    // container. Returning false tells the view not to mark the item selected on
                    // its own, which is why setChecked is called explicitly.
                    switch (item.getItemId()) {


                        case R.id.nav_picture:

                            GlobalPreferManager.setInt("fragment", ConstantCode.FRAGMENT_PHOTOS);

                            bottomNavigationView.getMenu().getItem(0).setChecked(true);
                            prevMenuItem = bottomNavigationView.getMenu().getItem(0);

                            activeFragmentId = ConstantCode.FRAGMENT_PHOTOS;

                            replaceFragment(PictureFakeFragment.newInstance());
                            break;

                        case R.id.nav_videos:

                            GlobalPreferManager.setInt("fragment", ConstantCode.FRAGMENT_VIDEOS);
                            bottomNavigationView.getMenu().getItem(1).setChecked(true);
                            prevMenuItem = bottomNavigationView.getMenu().getItem(1);

                            activeFragmentId = ConstantCode.FRAGMENT_VIDEOS;
                            replaceFragment(VideosFakeFragment.newInstance());

                            break;
                    }
                    return false;
                });
    }


    @Override
    public void replaceFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap go ahead even after the activity's state has been
        // saved, for example when startMethod runs from onActivityResult; a plain commit would
        // reject that with IllegalStateException.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void changeToolBarTitle(String title) {
    }

    private void startMethod() {
        // A missing key counts as enabled, so the app lock starts unless the preference was stored
        // as false.
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true)) {
            CommonClass.startApplock(MainFakeActivity.this);
        }

        try {

            Intent alarmIntent = new Intent(context,
                    AlarmReceiver.class);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 999, alarmIntent, 0);

            // Cancelling a PendingIntent with the same target and request code 999 before
            // setRepeating leaves a single repeating alarm. Its first trigger is the current time,
            // so AlarmReceiver fires at once and then every 21600000 ms (6 × 3600 × 1000).
            if(alarmManager!= null) {
                alarmManager.cancel(pendingIntent);
            }

            // repeat every six hours
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(),
                    21600000, pendingIntent);

        } catch (Exception e) {
            // A failure while scheduling is only printed, so the fragment setup below still runs.
            e.printStackTrace();
        }


        // The first fragment and the navigation listener both wait until overlay permission is
        // available, because they are only reached through startMethod.
        initialFragmentToLoad();

        setupBottomNavigationClick();
    }

    @Override
    public void showProgressIndicator(boolean enable, String message) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // OVERLAY_PERMISSION_REQ_CODE is the request code used by onDialogClick. On return from overlay settings the
        // permission is checked again, and the code either continues into startMethod or shows the
        // dialog again, repeating until the permission is granted.
        if (requestCode == ConstantCode.OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startMethod();

                } else {


                    CommonClass.showOverlayPermissionDialog(MainFakeActivity.this, null, getString(R.string.overlay_title), getString(R.string.overlay_permission_message), getString(R.string.open_settings));
                }
            }
        } else if (requestCode == ConstantCode.CODE_WRITE_SETTINGS_PERMISSION) {
            // Results for request CODE_WRITE_SETTINGS_PERMISSION are not handled here but handed to the fragment currently in
            // frame_container.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDialogClick(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, ConstantCode.OVERLAY_PERMISSION_REQ_CODE);

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code PERMISSION_CODE is passed on to the current fragment; other codes stop at the
        // superclass.
        if (requestCode == ConstantCode.PERMISSION_CODE) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        // The event names the screen by this class's full name and simple name.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        SharedPreferences sharedPreferences = getSharedPreferences("pref_shr", MODE_PRIVATE);
        // Collection follows "data_sharing_enabled" in the "pref_shr" file and is on when the key
        // is absent.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(sharedPreferences.getBoolean("data_sharing_enabled", true));
        // Sessions shorter than 5000 ms are not counted, and a session ends after 1000000 ms of
        // inactivity.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);

    }

}
