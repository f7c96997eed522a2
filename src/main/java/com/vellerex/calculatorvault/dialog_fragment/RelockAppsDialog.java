/*
 * Lets the user pick when locked apps lock again, and reports the choice to the target fragment as
 * a numeric code. onCreate binds the target fragment as the listener. onCreateDialog preselects
 * the radio button that matches the stored relock_apps preference. onClick clears the last unlock
 * time and then turns the checked button into a code. The dialog reads relock_apps but writes only
 * last_lock_unlocked.
 */
package com.vellerex.calculatorvault.dialog_fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;

public class RelockAppsDialog extends DialogFragment implements View.OnClickListener {

    private RadioGroup rg_relock_apps;
    private RadioButton rb_immediately, rb_after_1_min, rb_after_5_mins, rb_after_10_mins;
    private TextView tv_ok, tv_cancel;

    private OnDialogClickListener onDialogClickListener;

    public static RelockAppsDialog newInstance(){
        RelockAppsDialog fragment = new RelockAppsDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must set this dialog's target fragment to one that implements
        // OnDialogClickListener; any other type fails here with a ClassCastException carrying a
        // clearer message.
        try {
            onDialogClickListener = (OnDialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_relock_apps, null);
        builder.setView(view);

        rg_relock_apps = view.findViewById(R.id.rg_relock_apps);
        rb_immediately = view.findViewById(R.id.rb_immediately);
        rb_after_1_min = view.findViewById(R.id.rb_after_1_min);
        rb_after_5_mins = view.findViewById(R.id.rb_after_5_mins);
        rb_after_10_mins = view.findViewById(R.id.rb_after_10_mins);
        tv_ok = view.findViewById(R.id.tv_ok);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        // Immediately is checked first so a stored value other than 0, 1, 5 or 10 still leaves a
        // selection; the chain below then overrides it, so a stored 5 checks the after-5-minutes
        // button.
        rb_immediately.setChecked(true);
        if(GlobalPreferManager.getInt("relock_apps", 0) == 0){
            rb_immediately.setChecked(true);
        }else if(GlobalPreferManager.getInt("relock_apps", 0) == 1){
            rb_after_1_min.setChecked(true);
        }else if(GlobalPreferManager.getInt("relock_apps", 0) == 5){
            rb_after_5_mins.setChecked(true);
        }else if(GlobalPreferManager.getInt("relock_apps", 0) == 10){
            rb_after_10_mins.setChecked(true);
        }

        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_ok:
                dismiss();
                // The last unlock timestamp is reset to 0 before the listener runs, whichever
                // option is chosen.
                GlobalPreferManager.setLong("last_lock_unlocked", 0L);
                // Each button maps to a fixed code: immediately sends 7, after 1 minute sends 8,
                // after 5 minutes sends 9 and after 10 minutes sends 10; with nothing checked no
                // code is sent.
                if(rg_relock_apps.getCheckedRadioButtonId() == R.id.rb_immediately) {
                    onDialogClickListener.onDialogClick(7);
                }else if(rg_relock_apps.getCheckedRadioButtonId() == R.id.rb_after_1_min) {
                    onDialogClickListener.onDialogClick(8);
                }else if(rg_relock_apps.getCheckedRadioButtonId() == R.id.rb_after_5_mins) {
                    onDialogClickListener.onDialogClick(9);
                }else if(rg_relock_apps.getCheckedRadioButtonId() == R.id.rb_after_10_mins) {
                    onDialogClickListener.onDialogClick(10);
                }
                break;
            // Cancel closes the dialog without touching preferences or the listener.
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
