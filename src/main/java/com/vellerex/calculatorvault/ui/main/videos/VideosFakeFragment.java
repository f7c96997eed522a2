package com.vellerex.calculatorvault.ui.main.videos;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.annotation.NonNull;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.db.DbHelper;

/**
 * The decoy vault's Videos tab: the same folder grid as VideosFragment, over the FakeVideos
 * directory under the saved root, with camera recordings filed in the fake video table. As in
 * PictureFakeFragment, the information item is not offered here.
 */
public class VideosFakeFragment extends VideosFragment {

    public static VideosFakeFragment newInstance() {
        VideosFakeFragment fragment = new VideosFakeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String videosFolder() {
        return "FakeVideos";
    }

    @Override
    protected void insertRecordedVideo(DbHelper dbHelper, String path, String folder) {
        dbHelper.insertFakeVideoData(dbHelper, path, folder);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_information).setVisible(false);
    }
}
