/*
 * Binds device media buckets to grid cells, each showing a cover, the bucket's name and its file
 * count in brackets. The constructor keeps the caller's list and context and every bind reads
 * them, so changes the caller makes to the list show after a notify call.
 */
package com.vellerex.calculatorvault.ui.main.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.ui.main.gallery.model.GalleryModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of device media buckets: cover, name and file count. Taps are caught by the fragments'
 * RecyclerTouchListener, so the rows set no listeners of their own.
 */
public class BucketsAdapter extends RecyclerView.Adapter<BucketsAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount follows its size.
     */
    private ArrayList<GalleryModel> arrayListBucket;
    private Context context;

    public BucketsAdapter(ArrayList<GalleryModel> arrayListBucket, Context context) {
        this.arrayListBucket = arrayListBucket;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_buckets, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GalleryModel galleryModel = arrayListBucket.get(position);
        // Glide draws a frame for a video cover as well as an image.
        Glide.with(context).load(new File(galleryModel.getBucket_image_path())).centerCrop().into(holder.im_bucket);
        holder.tv_bucket_name.setText(galleryModel.getBucket_name());
        // The count is held as text, so a count of 12 shows as "(12)".
        holder.tv_count.setText("(" + galleryModel.getPicture_count() + ")");
    }

    @Override
    public int getItemCount() {
        return arrayListBucket.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView im_bucket;
        public TextView tv_bucket_name, tv_count;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder so each later bind reuses the views.
            im_bucket = (ImageView) itemView.findViewById(R.id.im_bucket);
            tv_bucket_name = (TextView) itemView.findViewById(R.id.tv_bucket_name);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
