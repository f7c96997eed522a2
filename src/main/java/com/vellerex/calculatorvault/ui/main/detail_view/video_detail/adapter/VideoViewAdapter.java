/*
 * Binds a list of video entries to RecyclerView rows, drawing each entry's file as a thumbnail
 * through Glide and showing a check icon for entries flagged in a parallel selection list. Taps
 * and long presses on a row are handed, with the row's adapter position, to one listener set from
 * outside, which decides what selection or opening means.
 */
package com.vellerex.calculatorvault.ui.main.detail_view.video_detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.ui.main.detail_view.video_detail.model.VideoViewModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoViewAdapter extends RecyclerView.Adapter<VideoViewAdapter.ViewHolder> {
    Context context;
    ArrayList<VideoViewModel> arrayListVideos;
    private String dirPath;
    /**
     * Indexed by the same positions as arrayListVideos and must be at least as long, or binding
     * throws IndexOutOfBoundsException. The reference is stored directly, so the caller's later
     * changes show at the next bind.
     */
    private List<Boolean> selected;
    private OnItemClickListener onItemClickListener;

    public VideoViewAdapter(Context context, ArrayList<VideoViewModel> arrayListVideos, String dirPath, List<Boolean> selected) {
        this.context = context;
        this.arrayListVideos = arrayListVideos;
        this.dirPath = dirPath;
        this.selected = selected;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_detail_video, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        File file_path = arrayListVideos.get(position).getFile_path();
        Glide.with(context).load(file_path).into(holder.im_picture);
        // Both branches set visibility because holders are reused; without the else a recycled row
        // would keep the check icon of an earlier item.
        if (selected.get(position)) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayListVideos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView im_picture;
        public ImageView check;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            im_picture = itemView.findViewById(R.id.image);
            check = itemView.findViewById(R.id.imageSelected);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener must be set before the first tap, or this throws NullPointerException.
            // getAdapterPosition can return NO_POSITION (-1) while the row is being removed, so
            // the listener may receive -1.
            onItemClickListener.onItemClick(view, getAdapterPosition());
        }


        @Override
        public boolean onLongClick(View view) {
            onItemClickListener.onItemLongClick(view, getAdapterPosition());
            // Returning true consumes the long press, so no plain click is delivered after it.
            return true;
        }
    }
}
