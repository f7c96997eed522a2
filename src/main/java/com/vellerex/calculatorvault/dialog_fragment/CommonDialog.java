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
 * Asks to confirm the message given as title. Its OK button calls onDialogClick on the hosting
 * activity; Cancel only closes it.
 */
public class CommonDialog extends DialogFragment implements View.OnClickListener {
    private String title = "";

    private OnDialogClickListener onDialogClickListener;

    public static CommonDialog newInstance(String title) {
        CommonDialog frag = new CommonDialog();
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
            // The listener is the hosting activity, as CommonClass.showCommonDialog sets no target.
            onDialogClickListener = (OnDialogClickListener) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling activity must implements DialogClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_common, null);
        mDialogBuilder.setView(dialogView);

        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        TextView tv_no = dialogView.findViewById(R.id.tv_no);
        TextView tv_ok = dialogView.findViewById(R.id.tv_ok);
        tv_title.setText(title);
        tv_ok.setOnClickListener(this);
        tv_no.setOnClickListener(this);
        return mDialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no:
                dismiss();
                break;

            case R.id.tv_ok:
                dismiss();
                onDialogClickListener.onDialogClick(0);
                break;
        }
    }
}
