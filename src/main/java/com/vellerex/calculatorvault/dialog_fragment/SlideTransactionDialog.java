/*
 * Shows the slideshow transition effects in a list and saves the tapped one as the
 * slide_show_transaction preference. It reuses the interval dialog's layout. onCreate takes the
 * message text and binds the target fragment as the listener. onCreateDialog attaches a
 * SlideTransactionAdapter to the vertical RecyclerView, and onItemClick stores the choice and
 * reports code 2.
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
import com.vellerex.calculatorvault.slideshow.SliderLayout;
import com.vellerex.calculatorvault.ui.main.settings.slide_transaction.SlideTransactionAdapter;

public class SlideTransactionDialog extends DialogFragment implements View.OnClickListener, OnItemClickListener {

    private TextView tv_message;
    private RecyclerView rv_interval_time;

    private SlideTransactionAdapter slideTransactionAdapter;

    private String title;

    private OnDialogClickListener onDialogClickListener;

    public static SlideTransactionDialog newInstance(String title) {
        SlideTransactionDialog fragment = new SlideTransactionDialog();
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

        // A target fragment that does not implement OnDialogClickListener makes creation fail with
        // a ClassCastException explaining the requirement.
        try {
            onDialogClickListener = (OnDialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // The layout is the one used by SlideIntervalDialog, which is why the list is looked up by
        // the rv_interval_time id.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_slide_interval, null);
        builder.setView(view);

        tv_message = view.findViewById(R.id.tv_message);

        tv_message.setText(title);

        // The adapter takes only a context and supplies its own rows, unlike the interval dialog's
        // adapter, which is fed a string array.
        slideTransactionAdapter = new SlideTransactionAdapter(getContext());

        rv_interval_time = view.findViewById(R.id.rv_interval_time);
        rv_interval_time.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv_interval_time.setAdapter(slideTransactionAdapter);

        slideTransactionAdapter.setOnItemClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        dismiss();

        // The row position indexes SliderLayout.Transformer.values(), so the adapter must list
        // effects in enum declaration order; position 0 stores the first constant's name. A
        // position at or beyond the enum size throws ArrayIndexOutOfBoundsException.
        GlobalPreferManager.setString("slide_show_transaction", SliderLayout.Transformer.values()[position].toString());
        // Code 2 is sent only after the new transition name has been saved.
        onDialogClickListener.onDialogClick(2);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
