/*
 * Shows a three-option radio dialog for the flip action. It preselects the option stored under the
 * "flip_action_type" preference (1, 2 or 3). On OK it reports the chosen option to the target
 * fragment through OnDialogClickListener as code 3, 4 or 5. The shown code only reads that
 * preference; the receiving fragment decides what to store. The listener is resolved in onCreate,
 * so the caller must set a target fragment before showing the dialog. The view fields are filled
 * only in onCreateDialog, and onClick relies on them.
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

public class FlipLockActionDialog extends DialogFragment implements View.OnClickListener {
    private RadioGroup rg_flip_action;
    private RadioButton rb_close_app,rb_open_another_app,rb_open_website;
    private TextView tv_ok,tv_cancel;

    private OnDialogClickListener onDialogClickListener;

    public FlipLockActionDialog() {
    }

    /**
     * No state is passed in, so the bundle stays empty; the current selection is read from
     * preferences when the view is built.
     */
    public static FlipLockActionDialog newInstance() {
        FlipLockActionDialog frag = new FlipLockActionDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The target fragment must implement OnDialogClickListener, otherwise creation fails
            // with the rethrown ClassCastException; the cast happens once, here, not on each
            // click.
            onDialogClickListener = (OnDialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_flip_action, null);
        mDialogBuilder.setView(dialogView);
        rg_flip_action = dialogView.findViewById(R.id.rg_flip_action);
        rb_close_app = dialogView.findViewById(R.id.rb_close_app);
        rb_open_another_app = dialogView.findViewById(R.id.rb_open_app);
        rb_open_website = dialogView.findViewById(R.id.rb_new_website);
        tv_ok = dialogView.findViewById(R.id.tv_ok);
        tv_cancel = dialogView.findViewById(R.id.tv_cancel);

        // Stored values map 1 to close app, 2 to open another app and 3 to open website; 0 (the
        // default when unset) or any other value leaves every button unchecked.
        if (GlobalPreferManager.getInt("flip_action_type",0) == 1) {
            rb_close_app.setChecked(true);
        }
        else if (GlobalPreferManager.getInt("flip_action_type",0) == 2) {
            rb_open_another_app.setChecked(true);
        }
        else if (GlobalPreferManager.getInt("flip_action_type",0) == 3) {
            rb_open_website.setChecked(true);
        }



        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        return mDialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // Dismissal comes before the callback. The reported codes are offset from the
                // stored ones: the open-website option, stored as 3, is reported as 5, and close
                // app, stored as 1, as 3. If no button is checked, OK only closes the dialog and
                // reports nothing.
                dismiss();
                if (rg_flip_action.getCheckedRadioButtonId() == R.id.rb_close_app) {
                    onDialogClickListener.onDialogClick(3);
                }
                else if (rg_flip_action.getCheckedRadioButtonId() == R.id.rb_open_app) {
                    onDialogClickListener.onDialogClick(4);
                }
                else if (rg_flip_action.getCheckedRadioButtonId() == R.id.rb_new_website) {
                    onDialogClickListener.onDialogClick(5);
                }
                break;
        }
    }
}
