/*
 * The videos of one vault folder (see MediaFolderActivity), over the video table. A tap plays a
 * video in the preview.
 */
package com.vellerex.calculatorvault.ui.main.detail_view.video_detail;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.ui.main.detail_view.MediaFolderActivity;
import com.vellerex.calculatorvault.ui.main.detail_view.video_detail.adapter.VideoViewAdapter;
import com.vellerex.calculatorvault.ui.main.detail_view.video_detail.model.VideoViewModel;
import com.vellerex.calculatorvault.utils.ConstantString;

import java.io.File;
import java.util.ArrayList;

public class VideoViewActivity extends MediaFolderActivity<VideoViewModel> {

    public VideoViewActivity() {
        // VIDEOS plays the same roles as IMAGES does for photos, and "Videos" (FakeVideos in the
        // decoy vault) is the root folder.
        super(R.layout.activity_video_view, ConstantString.VIDEOS, "Videos", R.string.vault_un_hiding_videos);
    }

    @Override
    protected VideoViewModel newModel(File file, String oldPath) {
        // oldPath is "" when no video row has a file of the same name.
        VideoViewModel model = new VideoViewModel();
        model.setFile_path(file);
        model.setFile_name(file.getName());
        model.setOld_path(oldPath);
        return model;
    }

    @Override
    protected File fileOf(VideoViewModel model) {
        return model.getFile_path();
    }

    @Override
    protected String oldPathOf(VideoViewModel model) {
        return model.getOld_path();
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(ArrayList<VideoViewModel> models, String dirPath, ArrayList<Boolean> selected) {
        // Passing the base class's live selection list lets its toggles show after
        // notifyItemChanged.
        VideoViewAdapter adapter = new VideoViewAdapter(this, models, dirPath, selected);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected ArrayList<String> savedOriginalPaths() {
        // Reads the video tables rather than the image ones, under the same type + "_" + folder
        // key, real or fake by the decoy flag.
        return isFake
                ? dbHelper.getSavedFakeVideoPath(dbHelper, type + "_" + directory_name)
                : dbHelper.getSavedVideoPath(dbHelper, type + "_" + directory_name);
    }

    @Override
    protected void deleteRow(String oldPath) {
        // Deletes from the same table that savedOriginalPaths read, keyed by original path.
        if (isFake) {
            dbHelper.deleteFakeVideoPath(dbHelper, oldPath);
        } else {
            dbHelper.deleteVideoPath(dbHelper, oldPath);
        }
    }
}
