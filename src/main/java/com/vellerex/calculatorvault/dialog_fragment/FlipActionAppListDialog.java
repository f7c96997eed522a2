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
import com.vellerex.calculatorvault.ui.main.settings.flip_action_applist.FlipActionAppListAdapter;
import com.vellerex.calculatorvault.ui.main.settings.flip_action_applist.ModelAppList;

import java.util.ArrayList;

/**
 * Lists the launchable apps for the "open an app" flip action. A tap stores the app's package under
 * "package_name" and reports code 6 to the target fragment, which stores the action type.
 */
public class FlipActionAppListDialog extends DialogFragment implements View.OnClickListener, OnItemClickListener {

    private TextView tv_title, tv_cancel;
    private RecyclerView rv_app_list;
    private String title;
    // Held in a field, not in the arguments: the icons cannot be parcelled.
    private ArrayList<ModelAppList> arrayList;

    private OnDialogClickListener onDialogClickListener;

    public static FlipActionAppListDialog newInstance(String title, ArrayList<ModelAppList> arrayList) {
        FlipActionAppListDialog fragment = new FlipActionAppListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        fragment.arrayList = arrayList;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
        try {
            onDialogClickListener = (OnDialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implements DialogClickListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_flip_action_app_list, null);
        builder.setView(view);

        tv_title = view.findViewById(R.id.tv_title);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        rv_app_list = view.findViewById(R.id.rv_app_list);

        tv_title.setText(title);
        FlipActionAppListAdapter adapter = new FlipActionAppListAdapter(getContext(), arrayList);
        adapter.setOnItemClickListener(this);
        rv_app_list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv_app_list.setAdapter(adapter);
        tv_cancel.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        GlobalPreferManager.setString("package_name", arrayList.get(position).getPackageName());
        dismiss();
        onDialogClickListener.onDialogClick(6);
    }

    @Override
    public void onItemLongClick(View v, int position) {

    }
}
