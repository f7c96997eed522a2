package com.vellerex.calculatorvault.ui.main.videos.adapter;

import android.content.Context;

import com.vellerex.calculatorvault.ui.main.picture.adapter.PicturesAdapter;
import com.vellerex.calculatorvault.ui.main.videos.model.VideoModel;

import java.util.ArrayList;

/**
 * Lists video folders, one row per folder, as PicturesAdapter lists picture folders.
 */
public class VideoAdapter extends PicturesAdapter {

    public VideoAdapter(Context context, ArrayList<VideoModel> arrayListFolderList) {
        super(context, arrayListFolderList);
    }
}
