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
 * Explains a missing permission (overlay or usage access) with a title, a message and one button.
 * The button reports to the target fragment when one is set, else to the host activity, which
 * then opens the matching system setting. It cannot be cancelled, so the button is the way on.
 */
public class DialogOverlayPermission extends DialogFragment implements View.OnClickListener {

    private String title, message, buttonLabel;

    public static DialogOverlayPermission newInstance(String title, String message, String buttonLabel) {
        DialogOverlayPermission fragment = new DialogOverlayPermission();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button", buttonLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
            buttonLabel = getArguments().getString("button");
        }
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_overlay_permission, null);
        builder.setView(view);

        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        tv_ok.setText(buttonLabel);
        tv_ok.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // The target fragment (ApplockFragment, request 1000) gets its request code; the host
        // activity gets the overlay request code.
        if (getTargetFragment() != null) {
            ((OnDialogClickListener) getTargetFragment()).onDialogClick(getTargetRequestCode());
        } else {
            ((OnDialogClickListener) getActivity()).onDialogClick(ConstantCode.OVERLAY_PERMISSION_REQ_CODE);
        }
    }
}
