/*
 * Lets the user pick the address used for recovery. It gathers device account names that look like
 * emails, the saved registered address and the previously stored recovery addresses, merges them
 * without duplicates, stores the merged list and shows it in a list below an editable field.
 * Loading starts only after the GET_ACCOUNTS permission path finishes, through PermissionGranted
 * or onRequestPermissionsResult, so the list view and the field must already be bound by
 * initViews. Tapping a row or pressing Save writes the chosen text to the registered_email
 * preference, and Save also closes the screen.
 */
package com.vellerex.calculatorvault.ui.main.change_recovery_email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.common_interface.PermissionResultCallback;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.vellerex.calculatorvault.utils.PermissionUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import static android.Manifest.permission.GET_ACCOUNTS;

public class ChangeRecoveryEmailActivity extends BaseActivity implements PermissionResultCallback, View.OnClickListener, OnItemClickListener {


    private Toolbar toolbar;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Merged, de-duplicated addresses. onItemClick reads rows from it by position, and it is
     * rebuilt whenever PermissionGranted runs.
     */
    private ArrayList<String> arrayList;
    private RecyclerView rv_email_id;
    private EditText et_email;
    private Button bt_save;
    private ArrayList<String> permissions = new ArrayList<>();
    private PermissionUtils permissionUtils;
    private boolean isContained = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_recovery_email);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setUpAnalytics();
        setUpToolbar();
        // Views are bound before the permission check because on pre-M devices PermissionGranted
        // runs at once and writes to rv_email_id and et_email.
        initViews();


        permissionUtils=new PermissionUtils(ChangeRecoveryEmailActivity.this);
        permissionUtils.setPermissionResultCallback(this);

        permissions.add(GET_ACCOUNTS);

        arrayList = new ArrayList<>();

        // Runtime permissions exist from Android 6.0 (M). On older releases GET_ACCOUNTS is
        // granted at install, so the list is built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionUtils.check_permission(permissions,"App Need to allow storage permission for the proper functioning.",ConstantCode.PERMISSION_CODE);
        }
        else {
            PermissionGranted(ConstantCode.PERMISSION_CODE);
        }
    }

    protected void initViews() {
        rv_email_id = (RecyclerView) findViewById(R.id.rv_email_id);
        et_email = (EditText) findViewById(R.id.et_email);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
    }

    @Override
    public void PermissionGranted(int request_code) {
        // Starts a new list on each call, so a second call, for instance from
        // onRequestPermissionsResult, does not append to earlier results.
        arrayList = new ArrayList<>();
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            // Only account names that match the platform email pattern are kept, and names that
            // are not addresses are dropped.
            if (emailPattern.matcher(account.name).matches()) {
                arrayList.add(account.name);
            }
        }

        // An empty string means no address has been registered yet, so nothing is added in that
        // case.
        if (!GlobalPreferManager.getString("registered_email", "").equals("")) {
            arrayList.add(GlobalPreferManager.getString("registered_email", ""));
        }

        if (GlobalPreferManager.loadArray("recovery_email_array").size() != 0)
            arrayList.addAll(GlobalPreferManager.loadArray("recovery_email_array"));

        // Removes duplicates through a HashSet, which loses insertion order. Example: accounts a@x
        // and b@y, registered a@x and stored [b@y, c@z] give five entries. These collapse to three
        // in hash order, and that list is written back as the new stored array.
        Set<String> hashSet = new HashSet<>();
        hashSet.addAll(arrayList);
        arrayList.clear();
        arrayList.addAll(hashSet);
        GlobalPreferManager.saveArray("recovery_email_array", arrayList);
        // The adapter gets the list as read back from preferences, not arrayList itself, as a
        // String[] sized to the stored count.
        String[] arrayListString = new String[GlobalPreferManager.loadArray("recovery_email_array").size()];
        arrayListString = GlobalPreferManager.loadArray("recovery_email_array").toArray(arrayListString);
        RegisteredEmailAdapter registeredEmailAdapter = new RegisteredEmailAdapter(ChangeRecoveryEmailActivity.this, arrayListString);
        rv_email_id.setLayoutManager(new LinearLayoutManager(ChangeRecoveryEmailActivity.this, RecyclerView.VERTICAL, false));
        rv_email_id.setAdapter(registeredEmailAdapter);
        registeredEmailAdapter.setOnItemClickListener(this);

        // The registered address is prefilled when there is one. Without one the first merged
        // entry is used, and with an empty list the field stays as laid out.
        if (GlobalPreferManager.getString("registered_email", "").equals("")) {
            if (arrayList.size() != 0)
                et_email.setText(arrayList.get(0));
        }
        else {
            et_email.setText(GlobalPreferManager.getString("registered_email", ""));
        }
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        // A partial grant asks again with the same permission list and message.
        permissionUtils.check_permission(permissions,"App Need to allow storage permission for the proper functioning.",ConstantCode.PERMISSION_CODE);
    }

    @Override
    public void PermissionDenied(int request_code) {
        // A denial repeats the same request as a partial grant does.
        permissionUtils.check_permission(permissions,"App Need to allow storage permission for the proper functioning.",ConstantCode.PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The system's answer builds the list and prefills the field as PermissionGranted
            // does. Accounts are read whatever grantResults holds, so this runs even when the
            // request was denied.
            case ConstantCode.PERMISSION_CODE:
                PermissionGranted(requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                // Any non-empty text is stored as typed, with no email format check here. Empty
                // input keeps the screen open and shows a toast.
                if (!et_email.getText().toString().isEmpty()) {
                    GlobalPreferManager.setString("registered_email", et_email.getText().toString());
                    finish();
                }
                else {
                    CommonClass.showToast(ChangeRecoveryEmailActivity.this, "Enter email for recovery");
                }
                break;
        }
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.change_recovery_email));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        SharedPreferences sharedPref = getSharedPreferences("pref_shr", Context.MODE_PRIVATE);
        // Collection follows the data_sharing_enabled flag in the private pref_shr file and is
        // enabled when the flag was never written.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(sharedPref.getBoolean("data_sharing_enabled", true));
        // Both durations are in milliseconds: a session counts after 5 s of activity and ends
        // after 1000 s idle.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);

    }

    @Override
    public void onItemClick(View view, int position) {
        // The tap is stored at once, before Save is pressed, and the field is then refilled from
        // the stored value. The position indexes arrayList, the merged list built in
        // PermissionGranted.
        GlobalPreferManager.setString("registered_email", arrayList.get(position));
        et_email.setText(GlobalPreferManager.getString("registered_email", ""));
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * No rationale dialog is shown, and this callback does nothing.
     */
    @Override
    public void ShouldShowPopUp(int request_code) {

    }
}
