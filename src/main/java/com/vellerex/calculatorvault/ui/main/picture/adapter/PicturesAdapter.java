/*
 * Shows a list of picture folders in a RecyclerView, one row per PicturesModel with its folder
 * name and item count in parentheses. The caller supplies the list and sets an
 * OnItemClickListener. Each row's holder passes taps and long presses to that listener along with
 * the row's adapter position. The folder icon in every inflated row is tinted with the color
 * stored under the "theme" preference. The list is read directly on each bind and count, so
 * changes to it show only after the caller notifies the adapter.
 */
package com.vellerex.calculatorvault.ui.main.picture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.ui.main.picture.model.PicturesModel;

import java.util.ArrayList;

public class PicturesAdapter extends RecyclerView.Adapter<PicturesAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference as passed in; the wildcard type lets callers pass a list of any
     * PicturesModel subtype.
     */
    ArrayList<? extends PicturesModel> arrayListFolderList;

    private OnItemClickListener onItemClickListener;

    public PicturesAdapter(Context context, ArrayList<? extends PicturesModel> arrayListFolderList) {
        this.context = context;
        this.arrayListFolderList = arrayListFolderList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pictures, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PicturesModel picturesModel = arrayListFolderList.get(position);
        holder.tv_folder_name.setText(picturesModel.getFolder_name());
        // A folder size of 12 is shown as "(12)".
        holder.tv_count.setText("(" + picturesModel.getSize() + ")");
    }

    @Override
    public int getItemCount() {
        return arrayListFolderList.size();
    }

    /*
     * Item holder to show item*/
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView im_folder;
        public TextView tv_folder_name, tv_count;

        public ViewHolder(View itemView) {
            super(itemView);

            im_folder = (ImageView) itemView.findViewById(R.id.im_folder);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The tint comes from the "theme" preference and falls back to "#0F9D58";
                // Color.parseColor throws IllegalArgumentException if the stored string is not a
                // valid color. setTint needs API 21, so older devices keep the drawable's own
                // color.
                im_folder.getDrawable().setTint(Color.parseColor(GlobalPreferManager.getString("theme", "#0F9D58")));
            }

            tv_folder_name = (TextView) itemView.findViewById(R.id.tv_folder_name);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or rebound. The listener must be set before any row is tapped, because it is
            // called here without a check.
            onItemClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            onItemClickListener.onItemLongClick(view, getAdapterPosition());
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    }

}
