/*
 * Shows a message dialog whose title and button label come from the arguments packed by
 * newInstance. onCreate reads those arguments into fields, and onCreateDialog inflates the custom
 * layout, fills in the title and picks the button text. onClick closes the dialog when the button
 * is pressed. Nothing is reported back to the caller, since pressing the button only dismisses.
 */
package com.vellerex.calculatorvault.dialog_fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellerex.calculatorvault.R;

public class PasswordDialog extends DialogFragment implements View.OnClickListener {

    private String title;
    private int type;

    private TextView tv_title, tv_ok;

    /**
     * Arguments go through a Bundle so the fragment manager can recreate the dialog with the same
     * title and type.
     */
    public static PasswordDialog newInstance(String title, int type) {
        PasswordDialog fragment = new PasswordDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            title = getArguments().getString("title");
            type = getArguments().getInt("type");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_password, null);
        builder.setView(view);

        tv_title = view.findViewById(R.id.tv_title);
        tv_ok = view.findViewById(R.id.tv_ok);

        tv_title.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        tv_title.setText(title);

        // Type 0 shows the OK label; any other value, such as 1, shows the continue label.
        if(type == 0){
            tv_ok.setText(getString(R.string.ok));
        }else {
            tv_ok.setText(R.string.continuee);
        }

        AlertDialog alertDialog = builder.create();
        // A transparent window background lets only the inflated layout's own drawing show around
        // the content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alertDialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_ok:
                dismiss();
                break;
        }
    }
}
