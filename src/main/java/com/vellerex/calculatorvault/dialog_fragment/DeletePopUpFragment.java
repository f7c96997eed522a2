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
 * The pop-up shown on a long press on a folder: its one choice, Delete, calls onDialogClick on the
 * target fragment, which then asks for confirmation.
 */
public class DeletePopUpFragment extends DialogFragment implements View.OnClickListener {

    private OnDialogClickListener onDialogClickListener;

    public static DeletePopUpFragment newInstance() {
        return new DeletePopUpFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            onDialogClickListener = (OnDialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_pop_up, null);
        mDialogBuilder.setView(dialogView);
        TextView tv_delete = dialogView.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        return mDialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_delete) {
            dismiss();
            onDialogClickListener.onDialogClick(0);
        }
    }
}
