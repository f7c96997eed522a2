/*
 * Asks for a web link in a single text field and passes the entered text to the target fragment
 * through OnDialogFolderNameClickListener. The title comes from newInstance, and the field's hint
 * is set in code to the web-link string. Cancel only dismisses. Create accepts any non-empty text
 * unchanged, with no format check, and shows a toast on empty input. The soft keyboard is forced
 * open when the view is built and hidden again before the text is handed over.
 */
package com.vellerex.calculatorvault.dialog_fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.calculatorvault.utils.CommonClass;

public class OpenWebSiteDialog extends DialogFragment implements View.OnClickListener {
    EditText et_folder_name;
    TextView tv_create, tv_cancel, tv_title;
    /**
     * Stays null if no arguments are set, in which case setText shows an empty title.
     */
    private String title;

    private OnDialogFolderNameClickListener onDialogFolderNameClickListener;

    public OpenWebSiteDialog() {
    }

    public static OpenWebSiteDialog newInstance(String title) {
        OpenWebSiteDialog frag = new OpenWebSiteDialog();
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
            // The target fragment must implement OnDialogFolderNameClickListener; otherwise
            // creation fails with the rethrown ClassCastException.
            onDialogFolderNameClickListener = (OnDialogFolderNameClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_web_page, null);
        mDialogBuilder.setView(dialogView);
        et_folder_name = dialogView.findViewById(R.id.et_folder_name);
        // The hint is set in code, so the shared field shows the web-link prompt regardless of the
        // layout's own hint.
        et_folder_name.setHint(getString(R.string.tye_web_link));
        et_folder_name.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        // The keyboard is forced open so the user can type immediately; only the create path hides
        // it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        tv_create = dialogView.findViewById(R.id.tv_create);
        tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        tv_title = dialogView.findViewById(R.id.tv_title);
        tv_title.setText(title);


        tv_cancel.setOnClickListener(this);
        tv_create.setOnClickListener(this);

        return mDialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_create:
                // Only emptiness is checked: a single space or any text that is not a link is
                // passed through as entered.
                if (!et_folder_name.getText().toString().isEmpty()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before dismissing because it was forced open; the
                    // listener then gets the text after the dialog closes.
                    imm.hideSoftInputFromWindow(et_folder_name.getWindowToken(), 0);
                    dismiss();
                    onDialogFolderNameClickListener.onDialogClick(et_folder_name.getText().toString());
                } else {
                    CommonClass.showToast(getContext(), "Enter website link");
                }
                break;
        }
    }
}
