/*
 * Shows an uninstall protection notice whose texts and Done action depend on the checked argument.
 * onCreate reads the flag and binds the host context as the listener. onCreateDialog replaces both
 * messages with the uninstall information strings only when the flag is set, and onClick closes
 * the dialog when Done is pressed.
 */
package com.vellerex.calculatorvault.dialog_fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.utils.ConstantCode;

/**
 * Information dialog about uninstall protection; when opened with checked true it shows the
 * enabled text and reports DPM_ACTIVATION_REQUEST_CODE on Done.
 */
public class UninstallProtectionDialog extends DialogFragment implements View.OnClickListener {

    private TextView tv_done;
    private TextView tv_message1, tv_message2;

    private boolean checked;

    private OnDialogClickListener onDialogClickListener;

    /**
     * The flag travels in the arguments Bundle so a recreated dialog keeps the same text and Done
     * behaviour.
     */
    public static UninstallProtectionDialog newInstance(boolean checked){
        UninstallProtectionDialog fragment = new UninstallProtectionDialog();
        Bundle args = new Bundle();
        args.putBoolean("checked", checked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, checked stays false, so the dialog behaves as the plain information
        // case.
        if(getArguments() != null){
            checked = getArguments().getBoolean("checked");
        }

        // The host activity, not a target fragment, must implement OnDialogClickListener;
        // otherwise a ClassCastException with an explanatory message stops creation.
        try {
            onDialogClickListener = (OnDialogClickListener) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.uninstall_dialog, null);
        builder.setView(view);

        tv_done = view.findViewById(R.id.tv_done);
        tv_message1 = view.findViewById(R.id.tv_message1);
        tv_message2 = view.findViewById(R.id.tv_message2);

        // When the flag is not set, both messages keep whatever text the inflated layout defines.
        if(checked){
            tv_message1.setText(getString(R.string.uninstall_information_popup1));
            tv_message2.setText(getString(R.string.uninstall_information_popup2));
        }

        // Only Done gets a click listener, so the message views are display only.
        tv_done.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_done:
                dismiss();
                // Only the checked case notifies the listener, which starts the device-admin
                // activation; otherwise Done just closes.
                if(checked){
                    onDialogClickListener.onDialogClick(ConstantCode.DPM_ACTIVATION_REQUEST_CODE);
                }
                break;
        }
    }
}
