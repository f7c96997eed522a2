/*
 * Asks for a new folder name inside the directory passed as "path" and rejects an empty name or
 * one equal to an existing subdirectory name. The accepted name goes to the target fragment
 * through OnDialogFolderNameClickListener. onCreate reads the path and resolves the listener;
 * onCreateDialog builds the view, forces the soft keyboard open and records the directory's
 * subdirectory names; onClick checks the typed text against that record. The record is taken once,
 * when the dialog is built, so folders added later are not seen. The dialog creates no folder
 * itself.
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

import java.io.File;
import java.util.ArrayList;

public class FolderNameDialog extends DialogFragment implements View.OnClickListener {
    EditText et_folder_name;
    TextView tv_create;
    /**
     * Holds the argument path only when it names a directory, and stays empty otherwise; the
     * listing below is taken from this value, not from dirPhotos.
     */
    String photoPath="";
    String dirPhotos="";
    /**
     * Names of the subdirectories found when the dialog was built, used only by the duplicate-name
     * check in onClick.
     */
    private ArrayList<String> arrayList=new ArrayList<>();
    private boolean isExists=false;

    private OnDialogFolderNameClickListener onDialogFolderNameClickListener;

    public FolderNameDialog() {
    }

    public static FolderNameDialog newInstance(String path) {
        FolderNameDialog frag = new FolderNameDialog();
        Bundle args = new Bundle();
        args.putString("path",path);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            dirPhotos = getArguments().getString("path");
        }

        try {
            onDialogFolderNameClickListener = (OnDialogFolderNameClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_folder_name, null);
        mDialogBuilder.setView(dialogView);
        et_folder_name = dialogView.findViewById(R.id.et_folder_name);
        // The field gets focus and the keyboard is shown at once, so the user can type straight
        // away; the create path hides the keyboard again.
        et_folder_name.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        tv_create = dialogView.findViewById(R.id.tv_create);
        tv_create.setOnClickListener(this);

        File f= new File(dirPhotos);
        if(f.isDirectory()) {
            photoPath = f.getPath();
        }
        File photoDirectory= new File(photoPath);
        File[] photoFiles=photoDirectory.listFiles();
        // Only directories are collected, so a plain file with the typed name does not count as a
        // duplicate.
        for(File file: photoFiles) {
            if(file.isDirectory()) {
                arrayList.add(file.getName());
            }
        }
        return mDialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        // Reset on every click so that a duplicate found on an earlier attempt does not block a
        // corrected name.
        isExists=false;
        switch (view.getId()) {
            case R.id.tv_create:
                if (!et_folder_name.getText().toString().isEmpty()) {

                    // The comparison is exact, case-sensitive and untrimmed: with an existing
                    // folder "Trip", typing "Trip" shows the toast and keeps the dialog open,
                    // while "trip" or "Trip " passes.
                    for (int i=0;i<arrayList.size();i++) {
                        if (arrayList.get(i).equals(et_folder_name.getText().toString())) {
                            CommonClass.showToast(getContext(),"Folder name already exists!");
                            isExists=true;
                            break;
                        }
                    }

                    if (!isExists) {
                        // The keyboard was forced open in onCreateDialog, so it is hidden
                        // explicitly before dismissing; otherwise it could stay on screen after
                        // the dialog closes.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_folder_name.getWindowToken(), 0);
                        dismiss();
                        // The listener receives the raw text only after the dialog is dismissed; a
                        // duplicate or empty name never reaches it.
                        onDialogFolderNameClickListener.onDialogClick(et_folder_name.getText().toString());
                    }
                }
                else {
                    CommonClass.showToast(getContext(), "Enter folder name");
                }
                break;
        }
    }
}
