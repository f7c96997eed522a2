/*
 * Shows a title over a list of strings in a RecyclerView and turns a tapped row into a stored
 * preference plus a callback to the host. The title selects the mode. If it equals the
 * wrong-password-attempts string (case ignored), the tapped position is stored as "intruder_count"
 * and code 0 is sent. Otherwise the rows are email choices: onCreate saves the whole array as
 * "intruder_email_array", and a tap stores the chosen address as "intruder_email" and sends 1, or
 * sends 2 for the "Enter your mail" row. The listener is the context, so the host activity must
 * implement OnDialogClickListener.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.ui.main.settings.slide_interval.SlideIntervalAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class IntruderTimeDialog extends DialogFragment implements View.OnClickListener, OnItemClickListener {
    private RecyclerView rv_interval_time;
    private TextView tv_message;
    private SlideIntervalAdapter slideIntervalAdapter;
    private String title;
    private String[] array;


    private OnDialogClickListener onDialogClickListener;

    public IntruderTimeDialog() {
    }

    public static IntruderTimeDialog newInstance(String title, String[] array) {
        IntruderTimeDialog frag = new IntruderTimeDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("array", array);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            array = getArguments().getStringArray("array");
        }
        // In email mode the array is saved each time the dialog is created, so the stored list
        // always matches the list last shown; attempts mode stores no list.
        if (!title.equalsIgnoreCase(getString(R.string.wrong_password_attempts))) {
            GlobalPreferManager.saveArray("intruder_email_array", new ArrayList<String>(Arrays.asList(array)));
        }

        try {
            // The host is the context rather than a target fragment, so the activity that shows
            // this dialog must implement OnDialogClickListener.
            onDialogClickListener = (OnDialogClickListener) getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_slide_interval, null);
        mDialogBuilder.setView(dialogView);

        tv_message = dialogView.findViewById(R.id.tv_message);
        tv_message.setText(title);

        // The adapter gets the same array that onItemClick indexes, so a row position is also an
        // index into array.
        slideIntervalAdapter = new SlideIntervalAdapter(getContext(), array);
        rv_interval_time = dialogView.findViewById(R.id.rv_interval_time);
        rv_interval_time.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_interval_time.setAdapter(slideIntervalAdapter);
        slideIntervalAdapter.setOnItemClickListener(this);
        return mDialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        dismiss();

        // Positions 0 to 9 become counts 1 to 10, one more than the position: tapping the third
        // row (position 2) stores 3. Any position from 10 up stores 0.
        if (title.equalsIgnoreCase(getString(R.string.wrong_password_attempts))) {
            switch (position) {
                case 0:
                    position = 1;
                    break;
                case 1:
                    position = 2;
                    break;
                case 2:
                    position = 3;
                    break;
                case 3:
                    position = 4;
                    break;
                case 4:
                    position = 5;
                    break;
                case 5:
                    position = 6;
                    break;
                case 6:
                    position = 7;
                    break;
                case 7:
                    position = 8;
                    break;
                case 8:
                    position = 9;
                    break;
                case 9:
                    position = 10;
                    break;
                default:
                    position = 0;
                    break;
            }
            GlobalPreferManager.setInt("intruder_count", position);
            // Code 0 tells the host the attempt count changed; the value itself is read from the
            // "intruder_count" preference.
            onDialogClickListener.onDialogClick(0);
        } else {
            // A row is matched against the literal "Enter your mail" exactly; any other row text
            // is taken as an address, stored, and reported with code 1.
            if (!array[position].equals("Enter your mail")) {
                GlobalPreferManager.setString("intruder_email", array[position]);
                onDialogClickListener.onDialogClick(1);
            } else {
                // Code 2 writes no preference and leaves entering a new address to the host.
                onDialogClickListener.onDialogClick(2);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }


}
