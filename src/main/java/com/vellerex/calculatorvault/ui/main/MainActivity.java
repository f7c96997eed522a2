/*
 * Runs the vault's main screen and chooses between the real and the decoy layout and fragments
 * from the "is_fake_password" flag read once in onCreate. onCreate also handles a periodic rating
 * prompt, a one-time consent dialog and the analytics setting. It starts a license check that
 * repeats on every launch until the callback's allow() stores KEY_LICENSE_CHECKED. Once overlay
 * permission is confirmed, either at once in initViews or later through onActivityResult code OVERLAY_PERMISSION_REQ_CODE,
 * startMethod starts the applock, reschedules a repeating alarm, loads the saved tab and wires the
 * bottom navigation. State is shared through GlobalPreferManager keys such as "fragment" and
 * through the "pref_shr" preference file.
 */
package com.vellerex.calculatorvault.ui.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.common_interface.OnFragmentInteractionListener;
import com.vellerex.calculatorvault.services.AdminReceiver;
import com.vellerex.calculatorvault.services.AlarmReceiver;
import com.vellerex.calculatorvault.ui.main.Applock.ApplockFragment;
import com.vellerex.calculatorvault.ui.main.change_recovery_email.ChangeRecoveryEmailActivity;
import com.vellerex.calculatorvault.ui.main.picture.PictureFakeFragment;
import com.vellerex.calculatorvault.ui.main.picture.PictureFragment;
import com.vellerex.calculatorvault.ui.main.settings.SettingsFragment;
import com.vellerex.calculatorvault.ui.main.videos.VideosFakeFragment;
import com.vellerex.calculatorvault.ui.main.videos.VideosFragment;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.vellerex.calculatorvault.utils.PathUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.io.File;
import java.util.ArrayList;

/**
 * Also serves as the host callback that fragments use to swap screens through replaceFragment, and
 * as the listener whose onDialogClick opens the overlay-permission settings.
 */
public class MainActivity extends BaseActivity implements OnFragmentInteractionListener,
        OnDialogClickListener {
    /**
     * onCreate reads KEY_LICENSE_CHECKED with the negation of this as its default, so while this
     * is true a missing flag reads false and the check runs.
     */
    public static final Boolean LICENSE_CHECK_ON = true;
    /**
     * Key in the "pref_shr" file; allow() sets it to true, and from then on onCreate skips the
     * license check.
     */
    public static final String KEY_LICENSE_CHECKED = "license_chkd_";
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Launch counter in "pref_shr"; it defaults to 1 and onCreate adds one to it on every run.
     */
    private static final String NUMBER_OF_USES = "number_of_uses";
    /**
     * Set to true by either the rate button or the hide button of the rating dialog, which stops
     * the prompt for good.
     */
    private static final String RATED_USER = "rated_user";
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Id of the low-importance notification channel that createNotificationChannel registers.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "applock_channel";
    /**
     * Assigned in initViews and used by onBackPressed and initialFragmentToLoad, so it is null
     * until initViews has run.
     */
    BottomNavigationViewEx bottomNavigationView;
    SharedPreferences mSharedPref;
    MenuItem prevMenuItem;
    /**
     * Created when the activity object is built, so posts to it run on the main thread; the
     * license results are marshalled through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays true for 2000 ms after the first back press on the pictures tab; a second press inside
     * that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context context;
    /**
     * Tracks the current tab: 0 is pictures, 1 is videos, 2 is applock and 3 is settings;
     * onBackPressed reads it.
     */
    private int activeFragmentId;
    /**
     * Copied once in onCreate, so clearing the preference in onStop does not change the mode of
     * this instance.
     */
    private Boolean fake_password;

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the decoy flag when the vault is left, not when one of its own screens (gallery
        // import, move, slideshow, camera) covers it, since those read the flag too.
        if (isFinishing()) GlobalPreferManager.setBoolean("is_fake_password", false);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When true, the decoy layout is used, and later the Fake fragments replace the real ones.
        fake_password = GlobalPreferManager.getBoolean("is_fake_password", false);
        if (fake_password) {
            setContentView(R.layout.activity_fake_main);
        } else {
            setContentView(R.layout.activity_main);
        }
        context = getApplicationContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mSharedPref = getSharedPreferences("pref_shr", MODE_PRIVATE);
        // The counter is read before it is incremented, so the first launch sees 1. The prompt
        // fires when uses % 9 == 7, which happens at uses 7, 16, 25 and so on, until RATED_USER is
        // set.
        int uses = mSharedPref.getInt(NUMBER_OF_USES, 1);
        boolean rated = mSharedPref.getBoolean(RATED_USER, false);
        if (uses % 9 == 7 && !rated) {
            rate();
        }
        // commit() writes synchronously, so the new count is on disk before anything else in
        // onCreate runs.
        mSharedPref.edit().putInt(NUMBER_OF_USES, mSharedPref.getInt
                (NUMBER_OF_USES, 1) + 1).commit();
        // The flag is set before the dialog is shown. showAbout sets it back to false if the
        // activity is finishing, and onResume then tries the dialog again.
        final boolean consentPopupShown = mSharedPref.getBoolean("consent_popup_shown", false);
        if (!consentPopupShown) {
            mSharedPref.edit().putBoolean("consent_popup_shown", true).commit();
            showAbout(this, this, mSharedPref);

        }
        // Analytics collection follows the consent checkbox and defaults to enabled when the user
        // has never touched it.
        FirebaseAnalytics.getInstance(getApplicationContext())
                .setAnalyticsCollectionEnabled(mSharedPref.getBoolean("data_sharing_enabled", true));

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

        final SharedPreferences pref_shr = getSharedPreferences("pref_shr", MODE_PRIVATE);


        // With the default worked out above, the check runs on every launch until a successful
        // allow() has stored the flag.
        if (!pref_shr.getBoolean(KEY_LICENSE_CHECKED, !LICENSE_CHECK_ON)) {
            doCheck();

        }


        setUpAnalytics();

        // Makes sure the IntrudersPhotos folder exists under app-private storage; the result of
        // mkdirs is not checked.
        String rootPath = this.getFilesDir().getAbsolutePath() + File.separator + "IntrudersPhotos";
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        // The channel is created before initViews, because initViews may call startMethod, which
        // can start the applock.
        createNotificationChannel();
        initViews();


        // Any failure while pruning the Backup folder is swallowed so that it cannot stop the
        // screen from opening.
        try {
            File backupFolder = new File(this.getFilesDir().getAbsolutePath() + File.separator + "Backup");
            PathUtil.deleteOldBackups(backupFolder);

        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only acts when showAbout has reset the flag because the activity was finishing; in the
        // usual flow onCreate has already set the flag, so nothing happens here.
        final boolean consentPopupShown = mSharedPref.getBoolean("consent_popup_shown", false);
        if (!consentPopupShown) {
            mSharedPref.edit().putBoolean("consent_popup_shown", true).commit();
            showAbout(this, this, mSharedPref);

        }
    }

    /**
     * Both interface callbacks are deliberate no-ops on this screen.
     */
    @Override
    public void changeToolBarTitle(String title) {

    }

    @Override
    public void showProgressIndicator(boolean isShowing, String message) {
    }

    /**
     * Id 1 builds the retry variant and id 0 builds the buy variant; displayDialog chooses the id.
     * The dialog cannot be cancelled, so only its buttons close it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // We have only one dialog.
        final boolean retry = id == 1;

        return new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setCancelable(false)
                .setMessage(retry ? R.string.unlicensed_dialog_retry_body
                        : R.string.unlicensed_dialog_body)
                .setPositiveButton(retry ? R.string.retry_button
                        : R.string.buy_button, new DialogInterface.OnClickListener() {

                    // Keeps the retry choice of this dialog instance for the click handler.
                    boolean mRetry = retry;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mRetry) {
                            // A retry starts a new asynchronous check, and its result comes back
                            // through MyLicenseCheckerCallback.
                            doCheck();
                        } else {
                            // The buy path opens the store page for this package and then closes
                            // the activity.
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://market.android.com/details?id="
                                            + getPackageName()));
                            startActivity(marketIntent);
                            MainActivity.this.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Quit closes the activity and leaves the license state unchanged.
                        finish();
                    }
                })
                .create();
    }

    /**
     * Shows a progress spinner and a toast, then starts the asynchronous check; the spinner is
     * cleared later in displayResult or displayDialog.
     */
    private void doCheck() {
        setProgressBarIndeterminateVisibility(true);
        Toast.makeText(this, R.string.checking_license, Toast.LENGTH_LONG).show();
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * License callbacks may arrive off the main thread, so the toast and the spinner update are
     * posted through mHandler.
     */
    private void displayResult(final String result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, result, Toast.LENGTH_LONG).show();
                setProgressBarIndeterminateVisibility(false);

            }
        });
    }

    /**
     * Maps the flag to dialog id 1 for retry or 0 for buy, which onCreateDialog then builds.
     */
    private void displayDialog(final boolean showRetry) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setProgressBarIndeterminateVisibility(false);
                showDialog(showRetry ? 1 : 0);
            }
        });
    }

    /**
     * Static, so any activity can show the same about and consent dialog. The version prefix stays
     * empty if the package lookup fails.
     */
    public static void showAbout(Context context, final Activity act, final SharedPreferences mSharedPref) {

        String aboutVersion = "";
        try {
            aboutVersion = "\nVersion: " + context.getPackageManager().getPackageInfo
                    (context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            // Do nothing
        }

        String aboutText = aboutVersion + context.getResources().getString(R.string
                .about_copyright_text);
        // The checkbox writes "data_sharing_enabled" as soon as it is toggled. Analytics only
        // picks up the value the next time onCreate or setUpAnalytics runs.
        View checkbox = View.inflate(act, R.layout.checkbox_popup, null);
        CheckBox checkBox = (CheckBox) checkbox.findViewById(R.id.checkbox_data);
        TextView mAboutPrivacyPolicy = (TextView) checkbox.findViewById(R.id.text_about_privacy);
        mAboutPrivacyPolicy.setPaintFlags(mAboutPrivacyPolicy.getPaintFlags() | Paint
                .UNDERLINE_TEXT_FLAG);
        mAboutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The underlined privacy text opens PPActivity on top of the calling activity.
                act.startActivity(new Intent(act, PPActivity.class));
            }
        });
        checkBox.setChecked(mSharedPref.getBoolean("data_sharing_enabled", true));
        checkBox.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSharedPref.edit().putBoolean("data_sharing_enabled", isChecked).commit();
            }
        });

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(act);
        builder.setTitle(R.string.app_name);

        // The dialog is shown only while the activity is alive. Otherwise the consent flag goes
        // back to false so that a later onCreate or onResume shows the dialog again.
        if (act != null && !act.isFinishing()) {
            builder.setMessage(aboutText)
                    .setView(checkbox)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            mSharedPref.edit().putBoolean("consent_popup_shown", false).commit();
        }
    }

    /**
     * The whole prompt is wrapped in try/catch and skipped while finishing, so a failed dialog
     * never breaks onCreate.
     */
    private void rate() {
        try {
            if (!isFinishing()) {

                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_app_icon)
                        .setTitle(R.string.rate_title)
                        .setMessage(R.string.rate_message)
                        .setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The user is marked as rated before the store is opened, so
                                    // the prompt stops even if no store app can be launched.
                                    mSharedPref.edit().putBoolean(RATED_USER, true).commit();
                                } catch (Exception e) {

                                }
                                try {
                                    // First tries the market scheme. If no app handles it,
                                    // startActivity throws and the https store page is tried
                                    // instead, and any failure there is ignored.
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" +
                                                    getPackageName()));
                                    startActivity(marketIntent);
                                } catch (Exception e) {
                                    try {
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/" +
                                                        "details?id=" + getPackageName()));
                                        startActivity(marketIntent);
                                    } catch (Exception e2) {
                                        // ignore
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.rate_later, null)
                        .setNeutralButton(R.string.rate_hide,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mSharedPref.edit().putBoolean(RATED_USER, true).commit();
                                    }

                                }).show();
            }

        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {
        // On the videos, applock or settings tab, back returns to the pictures tab.
        // setSelectedItemId runs the navigation listener, which swaps the fragment.
        if (activeFragmentId == ConstantCode.FRAGMENT_VIDEOS || activeFragmentId == ConstantCode.FRAGMENT_APPS || activeFragmentId == ConstantCode.FRAGMENT_SETTINGS) {
            bottomNavigationView.setSelectedItemId(R.id.nav_picture);
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
            } else {
                CommonClass.showToast(getApplicationContext(), getString(R.string.exit_toast));
                doubleBackToExitPressedOnce = true;
                // Resets the flag after 2000 ms, so two presses more than two seconds apart count
                // as a first press again.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }

    }

    @Override
    protected void initViews() {
        // Sets a 4000 ms default slide-show duration when no value is stored or the stored value
        // is 0.
        if (GlobalPreferManager.getInt("slide_show_duration", 0) == 0) {
            GlobalPreferManager.setInt("slide_show_duration", 4000);
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(true);
        // A null tint list keeps the icons' own drawable colours.
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setBackgroundColor(ContextCompat.getColor(this, R.color
                .colorPrimaryDark));
        // From API 23 on, overlay permission is needed before startMethod runs. Without it the
        // user sees a dialog whose button leads to onDialogClick and later to onActivityResult
        // code OVERLAY_PERMISSION_REQ_CODE. Below API 23 startMethod runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                CommonClass.showOverlayPermissionDialog(this, null,
                        getString(R.string.overlay_title), getString(R
                                .string.overlay_permission_message), getString(R.string
                                .open_settings));
            } else {
                startMethod();
            }
        } else {
            startMethod();
        }
    }

    /**
     * Restores the last tab saved under "fragment", using the real or decoy fragment according to
     * fake_password; the decoy vault has no Applock or Settings tab and opens on its pictures.
     */
    private void initialFragmentToLoad() {
        if (GlobalPreferManager.getInt("fragment", 0) == ConstantCode.FRAGMENT_PHOTOS || fake_password && GlobalPreferManager.getInt("fragment", 0) > ConstantCode.FRAGMENT_VIDEOS) {
            activeFragmentId = ConstantCode.FRAGMENT_PHOTOS;
            if (!fake_password) {
                replaceFragment(PictureFragment.newInstance());
            } else {
                replaceFragment(PictureFakeFragment.newInstance());
            }

        } else if (GlobalPreferManager.getInt("fragment", 0) == ConstantCode.FRAGMENT_VIDEOS) {
            activeFragmentId = ConstantCode.FRAGMENT_VIDEOS;
            if (!fake_password) {
                replaceFragment(VideosFragment.newInstance());
            } else {
                replaceFragment(VideosFakeFragment.newInstance());
            }
            // The navigation listener is attached only after this method returns, so this call
            // moves the highlight without replacing the fragment a second time.
            bottomNavigationView.setSelectedItemId(R.id.nav_videos);
        } else if (GlobalPreferManager.getInt("fragment", 0) == ConstantCode.FRAGMENT_APPS) {
            activeFragmentId = ConstantCode.FRAGMENT_APPS;
            replaceFragment(ApplockFragment.newInstance());
            bottomNavigationView.setSelectedItemId(R.id.nav_applock);
        } else if (GlobalPreferManager.getInt("fragment", 0) == ConstantCode.FRAGMENT_SETTINGS) {
            activeFragmentId = ConstantCode.FRAGMENT_SETTINGS;
            replaceFragment(SettingsFragment.newInstance());
            bottomNavigationView.setSelectedItemId(R.id.nav_settings);
        }
    }

    /**
     * Each case saves the tab under "fragment", checks the menu item by its position and replaces
     * the fragment.
     */
    private void setupBottomNavigationClick() {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView
                .OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_applock:
                        // In decoy mode the applock and settings tabs save the preference but
                        // leave the current fragment and highlight unchanged.
                        GlobalPreferManager.setInt("fragment", ConstantCode.FRAGMENT_APPS);
                        if (!fake_password) {
                            bottomNavigationView.getMenu().getItem(2).setChecked(true);
                            prevMenuItem = bottomNavigationView.getMenu().getItem(2);
                            activeFragmentId = ConstantCode.FRAGMENT_APPS;
                            replaceFragment(ApplockFragment.newInstance());

                        }
                        break;

                    case R.id.nav_picture:
                        GlobalPreferManager.setInt("fragment", ConstantCode.FRAGMENT_PHOTOS);
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);
                        prevMenuItem = bottomNavigationView.getMenu().getItem(0);
                        activeFragmentId = ConstantCode.FRAGMENT_PHOTOS;
                        if (!fake_password) {
                            replaceFragment(PictureFragment.newInstance());
                        } else {
                            replaceFragment(PictureFakeFragment.newInstance());
                        }
                        break;

                    case R.id.nav_settings:
                        GlobalPreferManager.setInt("fragment", ConstantCode.FRAGMENT_SETTINGS);
                        if (!fake_password) {
                            bottomNavigationView.getMenu().getItem(3).setChecked(true);
                            prevMenuItem = bottomNavigationView.getMenu().getItem(3);
                            activeFragmentId = ConstantCode.FRAGMENT_SETTINGS;
                            replaceFragment(SettingsFragment.newInstance());
                        }

                        break;

                    case R.id.nav_videos:
                        GlobalPreferManager.setInt("fragment", ConstantCode.FRAGMENT_VIDEOS);
                        bottomNavigationView.getMenu().getItem(1).setChecked(true);
                        prevMenuItem = bottomNavigationView.getMenu().getItem(1);
                        activeFragmentId = ConstantCode.FRAGMENT_VIDEOS;
                        if (!fake_password) {
                            replaceFragment(VideosFragment.newInstance());
                        } else {
                            replaceFragment(VideosFakeFragment.newInstance());
                        }
                        break;
                }


                // Returning false tells the view not to mark the item itself, which is why each
                // case calls setChecked by hand.
                return false;
            }
        });


        // Fills the theme list with fifteen light styles only when none is stored, so choices
        // saved earlier are kept.
        if (GlobalPreferManager.loadIntegerArray("style_array").size() == 0) {
            ArrayList<Integer> integers = new ArrayList<>();
            integers.add(R.style.AppTheme_Light_Orange);
            integers.add(R.style.AppTheme_Light_Blue);
            integers.add(R.style.AppTheme_Light_Cyan);
            integers.add(R.style.AppTheme_Light_Gray);
            integers.add(R.style.AppTheme_Light_Green);
            integers.add(R.style.AppTheme_Light_Indigo);
            integers.add(R.style.AppTheme_Light_Purple);
            integers.add(R.style.AppTheme_Light_Red);
            integers.add(R.style.AppTheme_Light_Pink);
            integers.add(R.style.AppTheme_Light_Brown);
            integers.add(R.style.AppTheme_Light_Violet);
            integers.add(R.style.AppTheme_Light_Yellow);
            integers.add(R.style.AppTheme_Light_Lime);
            integers.add(R.style.AppTheme_Light_LCyan);
            integers.add(R.style.AppTheme_Light_LBrown);
            GlobalPreferManager.saveIntegerArray("style_array", integers);
        }
        // Until a recovery email is stored, every startMethod run opens
        // ChangeRecoveryEmailActivity on top of this screen.
        if (GlobalPreferManager.getString("registered_email", "")
                .equals("")) {
            startActivity(new Intent(this, ChangeRecoveryEmailActivity.class));
        }


    }

    @Override
    public void replaceFragment(Fragment fragment) {

        // commitAllowingStateLoss lets a swap happen after the state has been saved, for example
        // from onActivityResult, without throwing. Such a swap may be lost if the activity is
        // restored.
        getSupportFragmentManager().beginTransaction().replace(R.id
                .frame_container, fragment).commitAllowingStateLoss();
    }

    private void startMethod() {
        // The applock is started unless the user has turned it off; it is on by default.
        if (GlobalPreferManager.getBoolean("is_applock_enabled", true))
            CommonClass.startApplock(this);
        try {
            // Request code 999 identifies the alarm. The existing schedule is cancelled, and a new
            // one fires AlarmReceiver now and then every 6 × 60 × 60 × 1000 = 21,600,000 ms,
            // waking the device.
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context
                    .ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 999, alarmIntent, 0);

            if (manager != null) {
                manager.cancel(pendingIntent);

            }
            manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    6 * 60 * 60 * 1000, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The saved tab is loaded before the listener is attached, so restoring the selection does
        // not fire the listener.
        initialFragmentToLoad();

        setupBottomNavigationClick();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code OVERLAY_PERMISSION_REQ_CODE is the return from the overlay settings page opened in onDialogClick. If
        // permission is still missing, the dialog is shown again, so the app loops until
        // permission is granted.
        switch (requestCode) {
            case ConstantCode.OVERLAY_PERMISSION_REQ_CODE:
                // On API 26 exactly, permission is judged by the window-adding probe in
                // canDrawOverlays rather than by Settings.canDrawOverlays.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    if (canDrawOverlays(this)) {
                        startMethod();
                    } else {
                        CommonClass.showOverlayPermissionDialog(this, null,
                                getString(R.string.overlay_title), getString(R
                                        .string.overlay_permission_message), getString(R.string
                                        .open_settings));
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        startMethod();
                    } else {
                        CommonClass.showOverlayPermissionDialog(this, null,
                                getString(R.string.overlay_title), getString(R
                                        .string.overlay_permission_message), getString(R.string
                                        .open_settings));
                    }
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onDialogClick(int flag) {
        // UninstallProtectionDialog's Done: activate the device administrator behind the protection.
        if (flag == ConstantCode.DPM_ACTIVATION_REQUEST_CODE) {
            startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                    new ComponentName(this, AdminReceiver.class)), flag);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse
                    ("package:" + getPackageName()));
            startActivityForResult(intent, ConstantCode.OVERLAY_PERMISSION_REQ_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results with code PERMISSION_CODE are forwarded to the fragment currently in
        // frame_container.
        if (requestCode == ConstantCode.PERMISSION_CODE) {
            Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            navHostFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Tests overlay permission by adding and then removing a 0×0 view that cannot be focused or
     * touched. It returns true only if both calls succeed and false on any exception or when there
     * is no WindowManager.
     */
    public static boolean canDrawOverlays(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null)
                return false;
            View view = new View(context);
            WindowManager.LayoutParams params;
            // TYPE_APPLICATION_OVERLAY is required from API 26; older levels use
            // TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams
                        .TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams
                        .FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSPARENT);
            } else {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams
                        .TYPE_SYSTEM_ALERT, WindowManager.LayoutParams
                        .FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSPARENT);
            }
            view.setLayoutParams(params);
            wm.addView(view, params);
            wm.removeView(view);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Low importance lets notifications on this channel appear without sound.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string
                    .channel_name), NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Logs a SELECT_CONTENT event naming this class as the screen and applies the consent setting
     * again. It sets a 5000 ms minimum session and a 1,000,000 ms (about 16.7 minute) session
     * timeout.
     */
    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(mSharedPref.getBoolean
                ("data_sharing_enabled", true));
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }

    /**
     * Receives the result of mChecker.checkAccess started in doCheck, and forwards all UI work
     * through displayResult or displayDialog.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int policyReason) {
            // The flag is stored before the finishing check, so a success that arrives while
            // closing still stops future checks.
            getSharedPreferences("pref_shr", MODE_PRIVATE).edit().putBoolean
                    (KEY_LICENSE_CHECKED, true).commit();
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.
            displayResult(getString(R.string.allow));
        }

        @Override
        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            displayResult(getString(R.string.dont_allow));
            // Should not allow access. In most cases, the app should assume
            // the user has access unless it encounters this. If it does,
            // the app should inform the user of their unlicensed ways
            // and then either shut down the app or limit the user to a
            // restricted set of features.
            // In this example, we show a dialog that takes the user to Market.
            // If the reason for the lack of license is that the service is
            // unavailable or there is another problem, we display a
            // retry button on the dialog and a different message.
            displayDialog(policyReason == Policy.RETRY);
        }

        @Override
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // This is a polite way of saying the developer made a mistake
            // while setting up or calling the license checker library.
            // Please examine the error code and fix the error.
            String result = String.format(getString(R.string.application_error), errorCode);
            displayResult(result);

            // Codes 1, 2 and 3 also show the non-retry buy dialog; other codes only show the
            // toast.
            if (errorCode == 3 || errorCode == 1 || errorCode == 2) {
                displayDialog(false);
            }
        }
    }
}
