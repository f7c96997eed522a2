/*
 * Shows the apps available for locking in a single-column RecyclerView filled by AppAdapter, and
 * adds rate, contact and share actions to the toolbar menu. The list is built only when the
 * "is_applock_enabled" preference is true (the default) and usage access has been granted.
 * Otherwise a notice is shown, or a dialog asks for access. The dialog's click opens the usage
 * access settings with request USAGE_ACCESS_REQ_CODE, and onActivityResult checks again on return, either building
 * the adapter or asking once more. Each menu action launches another app and then finishes the
 * host activity.
 */
package com.vellerex.calculatorvault.ui.main.Applock;

import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.ui.main.Applock.adapter.AppAdapter;
import com.vellerex.calculatorvault.ui.main.Applock.model.AppListElement;
import com.vellerex.calculatorvault.ui.main.BaseFragment;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantCode;

import java.util.ArrayList;
import java.util.List;

public class ApplockFragment extends BaseFragment implements OnDialogClickListener {

    private Context context;
    private PackageManager packageManager;
    private List<AppListElement> installedAppList = new ArrayList<>();

    private RecyclerView rv_apps;
    private AppAdapter adapter;
    ProgressDialog progressDialog;

    public static ApplockFragment newInstance() {
        ApplockFragment fragment = new ApplockFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applock, container, false);
        // The host activity is kept as context, and initViews calls context.getPackageManager(),
        // so this assignment must come before initViews.
        context = getActivity();


        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        initViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        // Get the menu items and make them visible
        MenuItem rateThisMenu = menu.findItem(R.id.action_rate_this);
        MenuItem feedBackMenu = menu.findItem(R.id.action_contact_us);
        MenuItem sharethisApp = menu.findItem(R.id.action_share_this_app);
        // The three items are made visible after inflating, so this fragment shows them whatever
        // their default is in menu_main.
        rateThisMenu.setVisible(true);
        feedBackMenu.setVisible(true);
        sharethisApp.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent i;

        // Each branch starts an external activity and then finishes the host activity; items that
        // match no branch go straight to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.action_rate_this:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(i);
                getActivity().finish();
                break;
            case R.id.action_contact_us:


                String address = "support@vaultapp.example";


                // If no app handles mailto, the ActivityNotFoundException is caught before
                // finish() runs, so the host activity stays open.
                try {
                    i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mailto:" + address));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Calculator Vault by Samplesoft");
                    i.putExtra(Intent.EXTRA_TEXT, "Hello,");
                    startActivity(i);
                    getActivity().finish();
                } catch (ActivityNotFoundException e) {
                    // no e-mail app available
                }

                break;
            case R.id.action_share_this_app:

                i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, "Calculator Vault by Samplesoft");
                String sAux = "Hide pictures, videos and Lock applications with just a click.\n";
                sAux = sAux + "Calculator Vault by Samplesoft" + "\n ";
                // The shared text is the two fixed lines followed by the store link built from
                // this app's package name.
                sAux = sAux + Uri.parse("https://play.google.com/store/apps/details?id="+getActivity().getPackageName());
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "Share via"));
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void initViews(View view) {
        packageManager = getActivity().getPackageManager();

        rv_apps = view.findViewById(R.id.rv_apps);
        // A span count of 1 turns the grid into a single vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rv_apps.setLayoutManager(gridLayoutManager);

        packageManager = context.getPackageManager();
        TextView tv_applock_service_on_off = (TextView) view.findViewById(R.id.tv_applock_service_off);

        // The preference defaults to true, so the notice appears only when the lock has been
        // explicitly switched off.
        if (!GlobalPreferManager.getBoolean("is_applock_enabled", true)) {
            tv_applock_service_on_off.setVisibility(View.VISIBLE);
        } else {
            tv_applock_service_on_off.setVisibility(View.GONE);

            // The adapter is created only when usage access is granted. Without it the list stays
            // empty, and the dialog, with this fragment as its listener, leads to onDialogClick.
            if (!isAccessGranted()) {

                CommonClass.showOverlayPermissionDialog(getActivity(), this, getString(R.string.access_title), getString(R.string.access_permission), getString(R.string.ok));

            } else {
                // Both arguments are the host activity.
                adapter = new AppAdapter(getActivity(), getActivity());
                rv_apps.setAdapter(adapter);
            }


        }
    }

    /**
     * Reads the app-op mode of OPSTR_GET_USAGE_STATS for this package's own uid. Above API 19 the
     * mode comes from AppOpsManager; at 19 or lower it stays 0, which equals MODE_ALLOWED, so
     * access is reported as granted. If the package info cannot be found, the result is false.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
            int mode = AppOpsManager.MODE_ALLOWED;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 102 matches onDialogClick. Each return from settings without access shows the dialog
        // again, so the cycle repeats until access is granted.
        if (requestCode == ConstantCode.USAGE_ACCESS_REQ_CODE) {
            if (!isAccessGranted()) {

                CommonClass.showOverlayPermissionDialog(getActivity(), this, getString(R.string.access_title), getString(R.string.access_permission), getString(R.string.ok));

            } else {
                adapter = new AppAdapter(getActivity(), getActivity());
                rv_apps.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onDialogClick(int position) {
        // Settings.ACTION_USAGE_ACCESS_SETTINGS exists from Lollipop on, so on older versions the
        // click does nothing. If the settings screen cannot be started, the exception is swallowed
        // and the list stays unbuilt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            try {
                startActivityForResult(intent, ConstantCode.USAGE_ACCESS_REQ_CODE);
            } catch (Exception e) {
            }

        }

    }
}
