/*
 * Shows thumbnails of a bucket's file paths in a grid, with a check mark on each picked file. The
 * path list and the flag list both belong to the caller and are read on every bind, so they must
 * keep the same length and order, and a flag changed without a notify call keeps its old mark
 * until the cell is rebound. The type picks the loader: Picasso with a custom scheme for videos,
 * Glide for everything else.
 */
package com.vellerex.calculatorvault.ui.main.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.App;
import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of one bucket's files with a check mark on the picked ones. selected is parallel to
 * mediaList; the fragment flips its flags and calls notifyItemChanged.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    private String type;
    private List<String> mediaList;
    private ArrayList<Boolean> selected;
    private Context context;

    /**
     * type is "image" or "video"; videos get their thumbnail through the app's Picasso and its
     * "video" scheme handler.
     */
    public MediaAdapter(String type, List<String> mediaList, ArrayList<Boolean> selected, Context context) {
        this.type = type;
        this.mediaList = mediaList;
        this.selected = selected;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = mediaList.get(position);
        // Only a type equal to ConstantString.VIDEOS goes to Picasso; any other value falls
        // through to Glide and is loaded as a file.
        if (type.equals(ConstantString.VIDEOS)) {
            // The URI is the video scheme, a colon and the raw path, for example SCHEME_VIDEO +
            // ":" + "/x/clip.mp4"; fit() waits for the view's size and centerCrop then fills it.
            App.picassoInstance.load(CommonClass.VideoRequestHandler.SCHEME_VIDEO + ":" + path).fit().centerCrop().into(holder.image);
        } else {
            Glide.with(context).load(new File(path)).centerCrop().into(holder.image);
        }
        // Set both ways on every bind, since a recycled holder still shows the mark of the file it
        // held before.
        holder.imageSelected.setVisibility(selected.get(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // The count comes from the paths alone, so selected must have at least as many entries or
        // the get in onBindViewHolder throws.
        return mediaList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, imageSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            imageSelected = (ImageView) itemView.findViewById(R.id.imageSelected);
        }
    }
}
