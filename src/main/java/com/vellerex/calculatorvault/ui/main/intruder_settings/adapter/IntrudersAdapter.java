/*
 * Binds intruder photo models to item_intruders rows, showing the capture time, a message naming
 * the app and the photo itself. Each model holds only a bare file name, so the adapter rebuilds
 * the full path from its own IntrudersPhotos folder. Row taps are passed to the
 * OnItemClickListener along with the row's adapter position.
 */
package com.vellerex.calculatorvault.ui.main.intruder_settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.ui.main.intruder_settings.model.IntrudersModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class IntrudersAdapter extends RecyclerView.Adapter<IntrudersAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference rather than copied, so the owning activity's list and the adapter's
     * positions refer to the same entries.
     */
    private ArrayList<IntrudersModel> arrayList;
    private OnItemClickListener onItemClickListener;
    String dirPhotos;

    public IntrudersAdapter(Context context, ArrayList<IntrudersModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Has to match the folder the activities use, since the models carry file names only.
        dirPhotos = context.getFilesDir().getAbsolutePath() + File.separator + "IntrudersPhotos";
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public IntrudersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_intruders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IntrudersAdapter.ViewHolder holder, int position) {
        IntrudersModel intrudersModel = arrayList.get(position);
        holder.tv_time.setText(intrudersModel.getDate());

        File file_path = new File(dirPhotos, intrudersModel.getPhotoPath());
        holder.tv_title.setText(context.getString(R.string.intruders_message,intrudersModel.getApp_name()));
        // Rows are recycled, and loading into a reused ImageView replaces any earlier Picasso
        // request still pending for that view.
        Picasso.with(context).load(file_path).fit().centerCrop().into(holder.im_photo);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView im_photo;
        public TextView tv_time, tv_title;

        public ViewHolder(View itemView) {
            super(itemView);
            im_photo = itemView.findViewById(R.id.im_photo);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            // Only the click listener is registered on the row, and the listener field must be set
            // before the first tap.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at the time of the tap, not the position
            // it had when it was bound.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }


}
