/*
 * Shows a list of apps in a RecyclerView, one row per ModelAppList entry with its name and icon,
 * and passes row taps to a listener set through setOnItemClickListener. The adapter keeps the
 * caller's list itself rather than a copy it makes, so getItemCount and binding read whatever that
 * list holds at the time. Each ViewHolder registers itself as the click handler of its row view.
 */
package com.vellerex.calculatorvault.ui.main.settings.flip_action_applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;

import java.util.ArrayList;

public class FlipActionAppListAdapter extends RecyclerView.Adapter<FlipActionAppListAdapter.ViewHolder> {
    Context context;
    private ArrayList<ModelAppList> arrayListApp;
    private OnItemClickListener onItemClickListener;

    public FlipActionAppListAdapter(Context context, ArrayList<ModelAppList> arrayListApp) {
        this.context = context;
        this.arrayListApp = arrayListApp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_applist_popup, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.app_name.setText(arrayListApp.get(position).getAppName());
        holder.im_app_icon.setImageDrawable(arrayListApp.get(position).getAppIcon());
    }

    @Override
    public int getItemCount() {
        return arrayListApp.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView app_name;
        private ImageView im_app_icon;

        public ViewHolder(View view) {
            super(view);

            app_name = view.findViewById(R.id.app_name);
            im_app_icon = view.findViewById(R.id.im_app_icon);

            view.setOnClickListener(this);
        }

        /**
         * Reports the tapped view with the holder's current adapter position, which can differ
         * from the position it was first bound at after the list changes, and is
         * RecyclerView.NO_POSITION while the row is being removed.
         */
        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
