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

/**
 * Asks to confirm the scanner disguise after the long press on ScannerActivity's preview; OK
 * reports to the host activity, which must implement OnDialogClickListener.
 */
public class AppDisguiseDialog extends DialogFragment implements View.OnClickListener {

    private TextView tv_ok, tv_cancel;

    private OnDialogClickListener onDialogClickListener;

    public static AppDisguiseDialog newInstance() {
        AppDisguiseDialog fragment = new AppDisguiseDialog();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            onDialogClickListener = (OnDialogClickListener) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling activity must implements DialogClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_disguise, null);
        builder.setView(view);

        tv_ok = view.findViewById(R.id.tv_ok);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                dismiss();
                onDialogClickListener.onDialogClick(1);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
