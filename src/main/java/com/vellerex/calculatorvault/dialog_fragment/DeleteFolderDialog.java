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
import com.vellerex.calculatorvault.common_interface.OnDeleteFolderClickListener;

/**
 * Confirms the deletion of a folder. Its buttons call onOkClick or onCancelClick on the target
 * fragment. A blank argument keeps the layout's own text.
 */
public class DeleteFolderDialog extends DialogFragment implements View.OnClickListener {
    private TextView tv_message, tv_title, tv_no, tv_ok;
    private String title = "", message = "", no = "", ok = "";

    private OnDeleteFolderClickListener onDeleteFolderClickListener;

    public DeleteFolderDialog() {
    }

    public static DeleteFolderDialog newInstance(String title, String message, String no, String ok) {
        DeleteFolderDialog frag = new DeleteFolderDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("no", no);
        args.putString("ok", ok);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
            ok = getArguments().getString("ok");
            no = getArguments().getString("no");
        }
        try {
            onDeleteFolderClickListener = (OnDeleteFolderClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements OnDeleteFolderClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_folder, null);
        mDialogBuilder.setView(dialogView);

        tv_message = dialogView.findViewById(R.id.tv_message);
        tv_title = dialogView.findViewById(R.id.tv_title);
        tv_no = dialogView.findViewById(R.id.tv_no);
        tv_ok = dialogView.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        tv_no.setOnClickListener(this);

        if (!title.equals("")) {
            tv_title.setText(title);
        }
        if (!message.equals("")) {
            tv_message.setText(message);
        }
        if (!ok.equals("")) {
            tv_ok.setText(ok);
        }
        if (!no.equals("")) {
            tv_no.setText(no);
        }

        return mDialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no:
                dismiss();
                onDeleteFolderClickListener.onCancelClick();
                break;

            case R.id.tv_ok:
                dismiss();
                onDeleteFolderClickListener.onOkClick();
                break;
        }
    }
}
