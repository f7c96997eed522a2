/*
 * Shows picture thumbnails in a RecyclerView, loading each image with Glide straight from its
 * model's file. It overlays a check mark on each item whose flag in the selected list is true.
 * Taps and long presses on a row both go to one OnItemClickListener with the row's position, so
 * the host screen drives selection: it changes the flags and asks the adapter to rebind. The
 * adapter keeps the lists it is given by reference, so the caller's changes show on the next bind.
 */
package com.vellerex.calculatorvault.ui.main.detail_view.picture_detail.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.ui.main.detail_view.picture_detail.model.PicturesViewModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicturesViewAdapter extends RecyclerView.Adapter<PicturesViewAdapter.ViewHolder> {

    Context context;
    ArrayList<PicturesViewModel> arrayListPictures;
    private OnItemClickListener onItemClickListener;
    /**
     * Runs parallel to arrayListPictures: index i tells whether picture i is selected. It must
     * hold at least as many entries as there are pictures, or binding a row fails.
     */
    private List<Boolean> selected;
    private String dirPath;

    public PicturesViewAdapter(Context context, ArrayList<PicturesViewModel> arrayListPictures, String path, List<Boolean> selected) {
        this.context = context;
        this.arrayListPictures = arrayListPictures;
        this.dirPath = path;
        this.selected = selected;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail_image, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File file_path = arrayListPictures.get(position).getFile_path();
        // Glide loads the image asynchronously into the recycled ImageView and replaces any
        // earlier request for the same view.
        Glide.with(context).load(file_path).into(holder.im_picture);

        // Both branches set visibility because holders are reused. Without the GONE branch, a
        // recycled row would keep an earlier item's check mark.
        if(selected.get(position))
            holder.check.setVisibility(View.VISIBLE);
        else {
            holder.check.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayListPictures.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView im_picture;
        public ImageView check;

        public ViewHolder(View itemView) {
            super(itemView);
            im_picture = (ImageView) itemView.findViewById(R.id.image);
            check = (ImageView) itemView.findViewById(R.id.imageSelected);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            onItemClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning true consumes the long press, so the same gesture does not also fire
            // onClick.
            return true;
        }
    }
}
