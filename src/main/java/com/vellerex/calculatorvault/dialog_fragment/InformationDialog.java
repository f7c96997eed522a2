/*
 * Shows a one-button information dialog. Its title and three message lines are chosen by the
 * integer type passed to newInstance. Only type 1 is handled: it fills the views with the intruder
 * detection strings and labels the button OK. Any other type keeps the texts defined in the
 * layout. The button only dismisses the dialog and reports nothing to the caller.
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

public class InformationDialog extends DialogFragment implements View.OnClickListener {
    private TextView tv_done, tv_title, tv_message1,tv_message2,tv_message3;
    /**
     * Stays 0 when no arguments are set, which selects no text set and leaves the layout defaults.
     */
    private int type;

    public InformationDialog() {
    }

    public static InformationDialog newInstance(int type) {
        InformationDialog frag = new InformationDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_information, null);
        mDialogBuilder.setView(dialogView);

        tv_done = dialogView.findViewById(R.id.tv_done);
        tv_title = dialogView.findViewById(R.id.tv_title);
        tv_message1 = dialogView.findViewById(R.id.tv_message1);
        tv_message2 = dialogView.findViewById(R.id.tv_message2);
        tv_message3 = dialogView.findViewById(R.id.tv_message3);


        // Type 1 is the only case handled; adding another dialog kind means adding a branch here
        // that sets all four texts and the button label.
        if (type == 1) {
            tv_title.setText(R.string.intruder_detection_title);
            tv_message1.setText(R.string.intruder_detection_message1);
            tv_message2.setText(R.string.intruder_detection_message2);
            tv_message3.setText(R.string.intruder_detection_message3);
            tv_done.setText(getString(R.string.ok));
        }

        tv_done.setOnClickListener(this);

        return mDialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        // tv_done is the only view given this listener, so this is the one case that can arrive.
        switch (view.getId()) {
            case R.id.tv_done:
                dismiss();
                break;
        }
    }
}
