/*
 * The photos of one vault folder (see MediaFolderActivity), over the image table. Its bottom bar
 * also plays a slideshow of the selection, or of the whole folder.
 */
package com.vellerex.calculatorvault.ui.main.detail_view.picture_detail;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.ui.main.detail_view.MediaFolderActivity;
import com.vellerex.calculatorvault.ui.main.detail_view.picture_detail.adpater.PicturesViewAdapter;
import com.vellerex.calculatorvault.ui.main.detail_view.picture_detail.model.PicturesViewModel;
import com.vellerex.calculatorvault.ui.main.slide_show.SlideShowActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;

import java.io.File;
import java.util.ArrayList;

/**
 * Photos of one vault folder; everything but the layout-specific slideshow button is handled by
 * MediaFolderActivity, which calls the hooks below to build models, read original paths and drop
 * rows.
 */
public class PictureViewActivity extends MediaFolderActivity<PicturesViewModel> {

    public PictureViewActivity() {
        // IMAGES serves as the gallery type, the move screen's FROM value and the row prefix;
        // "Photos" is the root folder under the saved path, read as FakePhotos in the decoy vault.
        super(R.layout.activity_picture_view, ConstantString.IMAGES, "Photos", R.string.un_hiding_images);
    }

    @Override
    protected PicturesViewModel newModel(File file, String oldPath) {
        // The stored file is what fileOf returns to the base class; the name is copied for the
        // grid label, and oldPath is "" when no row has the same file name.
        PicturesViewModel model = new PicturesViewModel();
        model.setFile_path(file);
        model.setFile_name(file.getName());
        model.setOld_path(oldPath);
        return model;
    }

    @Override
    protected File fileOf(PicturesViewModel model) {
        return model.getFile_path();
    }

    @Override
    protected String oldPathOf(PicturesViewModel model) {
        return model.getOld_path();
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter(ArrayList<PicturesViewModel> models, String dirPath, ArrayList<Boolean> selected) {
        // The adapter gets the base class's live selection list, so toggles made there show after
        // notifyItemChanged.
        PicturesViewAdapter adapter = new PicturesViewAdapter(this, models, dirPath, selected);
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    protected ArrayList<String> savedOriginalPaths() {
        // Rows are keyed by type + "_" + folder name, so a folder named Trip reads the rows under
        // IMAGES + "_Trip"; the decoy vault reads only the fake table.
        return isFake
                ? dbHelper.getSavedFakePath(dbHelper, type + "_" + directory_name)
                : dbHelper.getSavedPath(dbHelper, type + "_" + directory_name);
    }

    @Override
    protected void deleteRow(String oldPath) {
        // The row is found by original path, in the same table that savedOriginalPaths read.
        if (isFake) {
            dbHelper.deleteFakeImagePath(dbHelper, oldPath);
        } else {
            dbHelper.deleteImagePath(dbHelper, oldPath);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only the photo layout has tv_slide_show, so only this subclass wires it; its clicks
        // reach the onClick below along with the base class's buttons.
        findViewById(R.id.tv_slide_show).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Add, move, delete and unhide are still handled by the base class.
        if (view.getId() != R.id.tv_slide_show) {
            super.onClick(view);
            return;
        }
        // Plays the selection, or the whole folder when nothing is selected.
        ArrayList<String> paths = selectedPaths(!selected.contains(true));
        // Empty only when the folder has no files, because with no selection every file is taken.
        if (paths.isEmpty()) {
            CommonClass.showToast(this, getString(R.string.vault_no_files));
            return;
        }
        Intent slideShow = new Intent(this, SlideShowActivity.class);
        slideShow.putExtra(ConstantString.FROM, ConstantString.IMAGES);
        slideShow.putExtra(ConstantString.PLAY, 1);
        // Index 0 is the first selected file, or the first file of the folder, in grid order.
        slideShow.putExtra(ConstantString.POSITION, 0);
        slideShow.putStringArrayListExtra(ConstantString.PATH_ARRAY, paths);
        // Built with the same flag as paths, so OLD_PATH_ARRAY lines up index for index with
        // PATH_ARRAY; a file with no stored original contributes "".
        slideShow.putStringArrayListExtra(ConstantString.OLD_PATH_ARRAY, selectedOldPaths(!selected.contains(true)));
        startActivity(slideShow);
    }
}
