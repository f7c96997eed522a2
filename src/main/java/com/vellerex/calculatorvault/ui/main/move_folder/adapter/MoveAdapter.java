/*
 * Shows the target folders as grid rows, each with a folder icon tinted in the theme colour and a
 * label giving the name and the file count. Taps and long presses go to one OnItemClickListener
 * together with the row's adapter position.
 */
package com.vellerex.calculatorvault.ui.main.move_folder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.ui.main.move_folder.model.ModelMove;

import java.util.ArrayList;

public class MoveAdapter extends RecyclerView.Adapter<MoveAdapter.ViewHolder> {
    Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * The caller's list is stored by reference, so later changes to it appear only after the
     * adapter is notified.
     */
    ArrayList<ModelMove> arrayListFolderList;

    public MoveAdapter(Context context, ArrayList<ModelMove> arrayListFolder) {
        this.context = context;
        this.arrayListFolderList = arrayListFolder;

    }

    /**
     * Must be called before any row is tapped, because both click handlers call the listener
     * without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_pictures, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ModelMove model = arrayListFolderList.get(position);
        // A folder "Trips" with a size of "12" shows as "Trips (12)".
        holder.tv_folder_name.setText(model.getFolder_name() + " (" + model.getSize() + ")");

    }

    @Override
    public int getItemCount() {
        return arrayListFolderList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView im_folder;
        public TextView tv_folder_name;

        public ViewHolder(View v) {
            super(v);
            im_folder = (ImageView) v.findViewById(R.id.im_folder);
            // setTint needs API 21, so on older versions the icon keeps its default colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The colour comes from the "theme" preference and defaults to "#0F9D58";
                // parseColor throws on a string it cannot read.
                im_folder.getDrawable().setTint(Color.parseColor(GlobalPreferManager.getString("theme", "#0F9D58")));
            }
            tv_folder_name = (TextView) v.findViewById(R.id.tv_folder_name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while a change is waiting for layout, and
            // that value is passed on as it is.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            onItemClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    }

}
