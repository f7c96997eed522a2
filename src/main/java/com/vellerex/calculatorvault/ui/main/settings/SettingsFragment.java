/*
 * Builds the Settings tab: each row opens a settings screen or a dialog, and three switches act on
 * stored flags and on the device administrator. Choices from the flip-action and relock dialogs
 * come back as item numbers through onDialogClick(int), and a typed web link comes through
 * onDialogClick(String); each is written to GlobalPreferManager. The app-lock and fingerprint
 * switches read their flags when the view is built, while the uninstall switch follows whether the
 * admin component is active and is checked again on every resume. The theme row lists the styles
 * saved under "style_array" and stores the chosen style along with its primary colour.
 */
package com.vellerex.calculatorvault.ui.main.settings;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.calculatorvault.services.AdminReceiver;
import com.vellerex.calculatorvault.ui.main.BaseFragment;
import com.vellerex.calculatorvault.ui.main.change_password.ChangePasswordActivity;
import com.vellerex.calculatorvault.ui.main.change_recovery_email.ChangeRecoveryEmailActivity;
import com.vellerex.calculatorvault.ui.main.fake_cover.FakeCoverActivity;
import com.vellerex.calculatorvault.ui.main.fake_password.FakePasswordActivity;
import com.vellerex.calculatorvault.ui.main.intruder_settings.IntruderSettingsActivity;
import com.vellerex.calculatorvault.ui.main.settings.app_disguise.AppDisguiseActivity;
import com.vellerex.calculatorvault.ui.main.settings.flip_action_applist.ModelAppList;
import com.vellerex.calculatorvault.ui.main.settings.flip_flop.FlipFlopActivity;
import com.vellerex.calculatorvault.ui.main.settings.lock_new_app.LockNewAppActivity;
import com.vellerex.calculatorvault.utils.CommonClass;

import java.util.ArrayList;
import java.util.List;

/**
 * The Settings tab: a list of rows that open the settings screens and dialogs. It is the target
 * fragment of the dialogs it opens and stores what they answer: flip action (3, 4, 5 and 6 from
 * the app list, and the web link), relock delay (7 to 10). The slideshow dialogs (1, 2) and the
 * backup pattern dialog store their own values.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, OnDialogClickListener,
        OnDialogFolderNameClickListener {

    /**
     * Set from getActivity() in onCreateView, so it stays null until the view is built; all the
     * click handlers use it.
     */
    private Context context;
    private Switch sw_applock, sw_fingerprint, sw_uninstall_protection;
    private DevicePolicyManager devicePolicyManager;
    /**
     * Names AdminReceiver as the admin component; isAdminActive and removeActiveAdmin both go
     * through this same name.
     */
    private ComponentName adminComponent;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Assigned before the service lookup and initViews because both of them use it.
        context = getActivity();
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, AdminReceiver.class);
        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View rootView) {
        // Every id must be present in fragment_settings, because each one gets a listener in the
        // loop below; all rows share onClick, which tells them apart by id.
        int[] rows = {R.id.tv_change_password, R.id.tv_recovery_email, R.id.tv_fake_password,
                R.id.tv_app_disguise, R.id.tv_flip_lock, R.id.tv_flip_action, R.id.tv_lock_new_app,
                R.id.tv_relock_apps, R.id.tv_fake_cover, R.id.tv_intruder_selfie, R.id.tv_slide_interval,
                R.id.tv_slide_transition, R.id.tv_theme, R.id.tv_backup_pattern};
        for (int row : rows) {
            rootView.findViewById(row).setOnClickListener(this);
        }
        sw_applock = rootView.findViewById(R.id.sw_applock);
        sw_fingerprint = rootView.findViewById(R.id.sw_fingerprint);
        sw_uninstall_protection = rootView.findViewById(R.id.sw_uninstall_protection);
        // The switches use click listeners rather than change listeners, so the setChecked calls
        // below and in onResume write no prefs and start nothing.
        sw_applock.setOnClickListener(this);
        sw_fingerprint.setOnClickListener(this);
        sw_uninstall_protection.setOnClickListener(this);

        // Defaults as their readers use them: the app lock is on unless turned off.
        sw_applock.setChecked(GlobalPreferManager.getBoolean("is_applock_enabled", true));
        sw_fingerprint.setChecked(GlobalPreferManager.getBoolean("is_fingerprint_enabled", false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The protection is on while the device administrator is active, whatever turned it on.
        sw_uninstall_protection.setChecked(devicePolicyManager.isAdminActive(adminComponent));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_password:
                startActivity(new Intent(context, ChangePasswordActivity.class));
                break;
            case R.id.tv_recovery_email:
                startActivity(new Intent(context, ChangeRecoveryEmailActivity.class));
                break;
            case R.id.tv_fake_password:
                startActivity(new Intent(context, FakePasswordActivity.class));
                break;
            case R.id.tv_app_disguise:
                startActivity(new Intent(context, AppDisguiseActivity.class));
                break;
            case R.id.tv_flip_lock:
                startActivity(new Intent(context, FlipFlopActivity.class));
                break;
            case R.id.tv_flip_action:
                // This fragment is the dialog's target, and the dialog answers through
                // onDialogClick with items 3 to 6.
                CommonClass.show_flip_action_dialog(getActivity(), this, getString(R.string.flip_action));
                break;
            case R.id.tv_lock_new_app:
                startActivity(new Intent(context, LockNewAppActivity.class));
                break;
            case R.id.tv_relock_apps:
                CommonClass.show_relock_apps_dialog(getActivity(), this, getString(R.string.relock_apps));
                break;
            case R.id.tv_fake_cover:
                startActivity(new Intent(context, FakeCoverActivity.class));
                break;
            case R.id.tv_intruder_selfie:
                startActivity(new Intent(context, IntruderSettingsActivity.class));
                break;
            case R.id.tv_slide_interval:
                CommonClass.show_interval_dialog(getActivity(), this, getString(R.string.slide_interval));
                break;
            case R.id.tv_slide_transition:
                CommonClass.show_transaction_dialog(getActivity(), this, getString(R.string.slide_transition));
                break;
            case R.id.tv_theme:
                showThemeDialog();
                break;
            case R.id.tv_backup_pattern:
                CommonClass.show_back_up_pattern_pop_up(getActivity(), this);
                break;
            case R.id.sw_applock:
                // The switch has already toggled by the time its click listener runs, so isChecked
                // gives the new state.
                GlobalPreferManager.setBoolean("is_applock_enabled", sw_applock.isChecked());
                if (sw_applock.isChecked()) {
                    CommonClass.startApplock(context);
                } else {
                    CommonClass.stopApplock(context);
                }
                break;
            case R.id.sw_fingerprint:
                GlobalPreferManager.setBoolean("is_fingerprint_enabled", sw_fingerprint.isChecked());
                break;
            case R.id.sw_uninstall_protection:
                // Read before the next line resets the switch, so it holds what the user asked
                // for.
                boolean turningOn = sw_uninstall_protection.isChecked();
                if (turningOn) {
                    // Stays off until the device administrator is activated; onResume shows it.
                    sw_uninstall_protection.setChecked(false);
                } else {
                    // Removal takes effect immediately, and the switch stays off as the user left
                    // it.
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                }
                // Turning on explains and then leads to the activation (Done); turning off only
                // explains.
                CommonClass.show_uninstall_protection_pop_up(getActivity(), turningOn);
                break;
        }
    }

    @Override
    public void onDialogClick(int selectedItem) {
        switch (selectedItem) {
            case 3:
                // Items 3 and 6 store flip action types 1 and 2 right away; 4 and 5 store nothing
                // here and open a follow-up dialog with this fragment as its target.
                GlobalPreferManager.setInt("flip_action_type", 1);
                break;
            case 4:
                CommonClass.show_flip_action_applist_dialog(getActivity(), this, getString(R.string.select_app), getLaunchableApps());
                break;
            case 5:
                CommonClass.show_open_web_page_dialog(getActivity(), this, getString(R.string.open_web_page));
                break;
            case 6:
                GlobalPreferManager.setInt("flip_action_type", 2);
                break;
            case 7:
                // Items 7 to 10 store relock_apps as 0, 1, 5 and 10 in that order; any other
                // number changes nothing.
                GlobalPreferManager.setInt("relock_apps", 0);
                break;
            case 8:
                GlobalPreferManager.setInt("relock_apps", 1);
                break;
            case 9:
                GlobalPreferManager.setInt("relock_apps", 5);
                break;
            case 10:
                GlobalPreferManager.setInt("relock_apps", 10);
                break;
        }
    }

    /**
     * The web link typed in OpenWebSiteDialog.
     */
    @Override
    public void onDialogClick(String folderName) {
        // The parameter named folderName carries the link here; the link is stored before type 3
        // marks the flip action as opening it.
        GlobalPreferManager.setString("web_link", folderName);
        GlobalPreferManager.setInt("flip_action_type", 3);
    }

    private ArrayList<ModelAppList> getLaunchableApps() {
        PackageManager packageManager = context.getPackageManager();
        // Matches every activity shown in the launcher, so an app with two launcher entries is
        // listed twice.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        ArrayList<ModelAppList> apps = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            // Leaves out this app's own entries, so the vault cannot be picked as its own flip
            // target.
            if (!resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                apps.add(new ModelAppList(resolveInfo.loadLabel(packageManager).toString(),
                        resolveInfo.loadIcon(packageManager), resolveInfo.activityInfo.packageName));
            }
        }
        return apps;
    }

    /**
     * Lists the styles that MainActivity saved in "style_array" by name. The chosen one is stored as
     * "style", which BaseActivity applies to the next screens, and its primary colour as "theme".
     */
    private void showThemeDialog() {
        // names is built in the same order as styles, so a dialog index picks from both.
        final ArrayList<Integer> styles = GlobalPreferManager.loadIntegerArray("style_array");
        String[] names = new String[styles.size()];
        for (int i = 0; i < styles.size(); i++) {
            // The greedy pattern strips everything up to the last dot or underscore, so an entry
            // named AppTheme_Blue shows as "Blue" and Theme.Dark as "Dark".
            names[i] = getResources().getResourceEntryName(styles.get(i)).replaceAll(".*[._]", "");
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.settings_theme)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads colorPrimary from the chosen style alone, not from the current
                        // theme.
                        TypedArray typedArray = context.obtainStyledAttributes(styles.get(which), new int[]{R.attr.colorPrimary});
                        // The mask drops the alpha byte and %06X pads to six hex digits, so opaque
                        // blue 0xFF0000FF becomes "#0000FF"; a style without colorPrimary falls
                        // back to 0 and is stored as "#000000".
                        GlobalPreferManager.setString("theme", String.format("#%06X", 0xFFFFFF & typedArray.getColor(0, 0)));
                        // Must come after getColor, because a recycled TypedArray can no longer be
                        // read.
                        typedArray.recycle();
                        // Stores the style's resource id itself, the same value that was loaded
                        // from "style_array".
                        GlobalPreferManager.setInt("style", styles.get(which));
                    }
                })
                .show();
    }
}
