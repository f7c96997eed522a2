/*
 * Shows a list of slideshow intervals and stores the tapped one as the slide_show_duration
 * preference. onCreate reads the message text and binds the target fragment as the listener.
 * onCreateDialog fills a vertical RecyclerView from the interval_time string array and registers
 * this dialog for item taps. onItemClick writes the chosen value and then reports code 1.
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

public class SlideIntervalDialog extends DialogFragment implements View.OnClickListener, OnItemClickListener {

    private TextView tv_message;
    private RecyclerView rv_interval_time;

    private SlideIntervalAdapter slideIntervalAdapter;

    private String title;

    private OnDialogClickListener onDialogClickListener;

    public static SlideIntervalDialog newInstance(String title) {
        SlideIntervalDialog fragment = new SlideIntervalDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            title = getArguments().getString("title");
        }

        // The target fragment must implement OnDialogClickListener, or a ClassCastException with
        // an explanatory message is thrown while the dialog is created.
        try {
            onDialogClickListener = (OnDialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_slide_interval, null);
        builder.setView(view);

        tv_message = view.findViewById(R.id.tv_message);

        tv_message.setText(title);

        // The adapter shows the interval_time entries in array order, so each row's position is
        // the index that onItemClick maps to a value.
        slideIntervalAdapter = new SlideIntervalAdapter(getContext(), getContext().getResources().getStringArray(R.array.interval_time));

        rv_interval_time = view.findViewById(R.id.rv_interval_time);
        // A vertical, non-reversed LinearLayoutManager lists the intervals top to bottom in array
        // order.
        rv_interval_time.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv_interval_time.setAdapter(slideIntervalAdapter);

        slideIntervalAdapter.setOnItemClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The dialog closes before the preference is written, so the listener runs after the
        // window is already gone.
        dismiss();

        // The position picks a fixed value from a chain of conditions: position 3 stores 8000 and
        // position 8 stores 600000, while any position past 8 stores 0. The interval_time array
        // must keep the same order as this chain, or a row's label would save another row's value.
        GlobalPreferManager.setInt("slide_show_duration",
                position == 0 ? 1000 :
                        position == 1 ? 2000 :
                                position == 2 ? 4000 :
                                        position == 3 ? 8000 :
                                                position == 4 ? 20000 :
                                                        position == 5 ? 40000 :
                                                                position == 6 ? 60000 :
                                                                        position == 7 ? 300000 :
                                                                                position == 8 ? 600000 : 0
        );

        // Code 1 tells the target fragment that the interval preference has changed, after it has
        // already been written.
        onDialogClickListener.onDialogClick(1);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
