package com.vellerex.calculatorvault.dialog_fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.calculatorvault.utils.CommonClass;

/**
 * Asks for an email address and hands it to the host activity, which must implement
 * OnDialogFolderNameClickListener.
 */
public class EnterEmailDialog extends DialogFragment implements View.OnClickListener {
    private EditText et_email;
    private TextView tv_title, tv_ok;
    private String title;

    private OnDialogFolderNameClickListener onDialogFolderNameClickListener;

    public EnterEmailDialog() {
    }

    public static EnterEmailDialog newInstance(String title) {
        EnterEmailDialog frag = new EnterEmailDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        try {
            // As with IntruderTimeDialog, the listener is the host activity.
            onDialogFolderNameClickListener = (OnDialogFolderNameClickListener) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling activity must implements OnDialogFolderNameClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_enter_email, null);
        mDialogBuilder.setView(dialogView);

        tv_title = dialogView.findViewById(R.id.tv_title);
        et_email = dialogView.findViewById(R.id.et_email);
        tv_ok = dialogView.findViewById(R.id.tv_ok);
        tv_title.setText(title);
        tv_ok.setOnClickListener(this);
        return mDialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                String email = et_email.getText().toString().trim();
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    dismiss();
                    onDialogFolderNameClickListener.onDialogClick(email);
                } else {
                    CommonClass.showToast(getContext(), getString(R.string.enter_valid_email));
                }
                break;
        }
    }
}
