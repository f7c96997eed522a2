/*
 * Shows the photos of one vault folder, named by DIRECTORY_NAME, in a grid. The folder lies under
 * Photos, or FakePhotos in the decoy vault, and each file's original path comes from the image
 * table (real or fake) rows filed under IMAGES + "_" + folder name. A tap previews a photo; a long
 * press starts a selection, and then taps add or remove files from it. The bottom bar plays a
 * slideshow (of the selection, or of the whole folder), moves, deletes or unhides the selected
 * files; the add button opens the gallery to hide more photos in this folder.
 */
package com.vellerex.calculatorvault.ui.main.detail_view.picture_detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.common_interface.OnDialogUnHideClickListener;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.dialog_fragment.UnHideDialog;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.ui.main.detail_view.picture_detail.adpater.PicturesViewAdapter;
import com.vellerex.calculatorvault.ui.main.detail_view.picture_detail.model.PicturesViewModel;
import com.vellerex.calculatorvault.ui.main.gallery.GalleryActivity;
import com.vellerex.calculatorvault.ui.main.move_folder.MediaMoveActivity;
import com.vellerex.calculatorvault.ui.main.preview.PreviewActivity;
import com.vellerex.calculatorvault.ui.main.slide_show.SlideShowActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.vellerex.calculatorvault.utils.PathUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class PictureViewActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener,
        OnDialogClickListener, OnDialogUnHideClickListener {

    private Toolbar toolbar;
    private RecyclerView rv_files;
    private TextView tv_no_files, tv_slide_show, tv_move, tv_delete, tv_un_hide;
    private FloatingActionButton fb_add_files;
    private PicturesViewAdapter picturesViewAdapter;
    /**
     * The grid's files and their selection flags, index for index.
     */
    private ArrayList<PicturesViewModel> arrayListPictures = new ArrayList<>();
    private ArrayList<Boolean> selected = new ArrayList<>();
    /**
     * directory_name is the folder's name; photosPath its parent (Photos or FakePhotos); dirPath
     * the folder itself.
     */
    private String directory_name, photosPath, dirPath;
    private boolean isFake;
    private DbHelper dbHelper;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progressDialog;
    /**
     * Set just before the unhide task starts: true sends each file back to its original folder.
     */
    private boolean fromOriginal;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            directory_name = bundle.getString(ConstantString.DIRECTORY_NAME);
        }
        isFake = GlobalPreferManager.getBoolean("is_fake_password", false);
        photosPath = CommonClass.getSavedPath(this) + File.separator + (isFake ? "FakePhotos" : "Photos");
        dirPath = photosPath + File.separator + directory_name;
        dbHelper = new DbHelper(getApplicationContext());
        setUpToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after the gallery, the slideshow or the move screen may have changed the folder.
        loadPictures();
    }

    @Override
    protected void initViews() {
        rv_files = findViewById(R.id.rv_files);
        tv_no_files = findViewById(R.id.tv_no_files);
        tv_slide_show = findViewById(R.id.tv_slide_show);
        tv_move = findViewById(R.id.tv_move);
        tv_delete = findViewById(R.id.tv_delete);
        tv_un_hide = findViewById(R.id.tv_un_hide);
        fb_add_files = findViewById(R.id.fb_add_files);
        tv_slide_show.setOnClickListener(this);
        tv_move.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_un_hide.setOnClickListener(this);
        fb_add_files.setOnClickListener(this);
        rv_files.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(directory_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Lists the folder's files, leaving out the marker file and the backups that unhiding leaves
     * behind, and pairs each with the stored original path of the same file name ("" if none).
     */
    private void loadPictures() {
        arrayListPictures = new ArrayList<>();
        selected = new ArrayList<>();
        ArrayList<String> originalPaths = isFake
                ? dbHelper.getSavedFakePath(dbHelper, ConstantString.IMAGES + "_" + directory_name)
                : dbHelper.getSavedPath(dbHelper, ConstantString.IMAGES + "_" + directory_name);
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().equalsIgnoreCase(ConstantString.NOMEDIA)
                        && !file.getName().endsWith("." + ConstantString.BACKUP)) {
                    PicturesViewModel model = new PicturesViewModel();
                    model.setFile_path(file);
                    model.setFile_name(file.getName());
                    model.setOld_path(originalPathOf(file.getName(), originalPaths));
                    arrayListPictures.add(model);
                    selected.add(false);
                }
            }
        }
        tv_no_files.setVisibility(arrayListPictures.isEmpty() ? View.VISIBLE : View.GONE);
        picturesViewAdapter = new PicturesViewAdapter(this, arrayListPictures, dirPath, selected);
        rv_files.setAdapter(picturesViewAdapter);
        picturesViewAdapter.setOnItemClickListener(this);
    }

    private static String originalPathOf(String fileName, ArrayList<String> originalPaths) {
        for (String path : originalPaths) {
            if (new File(path).getName().equals(fileName)) {
                return path;
            }
        }
        return "";
    }

    @Override
    public void onItemClick(View view, int position) {
        if (selected.contains(true)) {
            toggleSelection(position);
        } else {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra(ConstantString.PATH, arrayListPictures.get(position).getFile_path().getPath());
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        selected.set(position, !selected.get(position));
        picturesViewAdapter.notifyItemChanged(position);
    }

    @Override
    public void onBackPressed() {
        // Back first clears a selection, then leaves.
        if (selected.contains(true)) {
            for (int i = 0; i < selected.size(); i++) {
                selected.set(i, false);
            }
            picturesViewAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fb_add_files:
                Intent gallery = new Intent(this, GalleryActivity.class);
                gallery.putExtra(ConstantString.GALLERY_TYPE, ConstantString.IMAGES);
                gallery.putExtra(ConstantString.DIRECTORY, dirPath);
                gallery.putExtra(ConstantString.DIRECTORY_NAME, directory_name);
                startActivity(gallery);
                break;

            case R.id.tv_slide_show:
                // Plays the selection, or the whole folder when nothing is selected.
                ArrayList<String> paths = selectedPaths(!selected.contains(true));
                if (paths.isEmpty()) {
                    CommonClass.showToast(this, getString(R.string.vault_no_files));
                    break;
                }
                Intent slideShow = new Intent(this, SlideShowActivity.class);
                slideShow.putExtra(ConstantString.FROM, ConstantString.IMAGES);
                slideShow.putExtra(ConstantString.PLAY, 1);
                slideShow.putExtra(ConstantString.POSITION, 0);
                slideShow.putStringArrayListExtra(ConstantString.PATH_ARRAY, paths);
                slideShow.putStringArrayListExtra(ConstantString.OLD_PATH_ARRAY, selectedOldPaths(!selected.contains(true)));
                startActivity(slideShow);
                break;

            case R.id.tv_move:
                if (isNothingSelected()) break;
                Intent move = new Intent(this, MediaMoveActivity.class);
                move.putExtra(ConstantString.DIRECTORY_NAME, directory_name);
                move.putExtra(ConstantString.DIRECTORY, photosPath);
                move.putExtra(ConstantString.FROM, ConstantString.IMAGES);
                move.putStringArrayListExtra(ConstantString.SELECTED_ARRAY_LIST, selectedPaths(false));
                move.putStringArrayListExtra(ConstantString.SELECTED_ORG_ARRAY_LIST, selectedOldPaths(false));
                startActivity(move);
                break;

            case R.id.tv_delete:
                if (isNothingSelected()) break;
                // Confirming calls onDialogClick.
                CommonClass.showCommonDialog(this, getString(R.string.delete_message));
                break;

            case R.id.tv_un_hide:
                if (isNothingSelected()) break;
                // One file shows its original path; several show the option without a path, and
                // each then goes back to its own.
                ArrayList<String> oldPaths = selectedOldPaths(false);
                CommonClass.show_un_hide_pop_up(this, oldPaths.size() == 1 ? oldPaths.get(0) : "");
                break;
        }
    }

    private boolean isNothingSelected() {
        if (!selected.contains(true)) {
            CommonClass.showToast(this, getString(R.string.vault_select_files));
            return true;
        }
        return false;
    }

    private ArrayList<String> selectedPaths(boolean all) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < arrayListPictures.size(); i++) {
            if (all || selected.get(i)) {
                paths.add(arrayListPictures.get(i).getFile_path().getPath());
            }
        }
        return paths;
    }

    private ArrayList<String> selectedOldPaths(boolean all) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < arrayListPictures.size(); i++) {
            if (all || selected.get(i)) {
                paths.add(arrayListPictures.get(i).getOld_path());
            }
        }
        return paths;
    }

    /**
     * Delete confirmed: each selected file is removed from disk, and its row once the file is gone.
     */
    @Override
    public void onDialogClick(int which) {
        for (int i = 0; i < arrayListPictures.size(); i++) {
            if (selected.get(i) && arrayListPictures.get(i).getFile_path().delete()) {
                deleteRow(arrayListPictures.get(i).getOld_path());
            }
        }
        CommonClass.showToast(this, getString(R.string.file_deleted));
        loadPictures();
    }

    private void deleteRow(String oldPath) {
        if (isFake) {
            dbHelper.deleteFakeImagePath(dbHelper, oldPath);
        } else {
            dbHelper.deleteImagePath(dbHelper, oldPath);
        }
    }

    @Override
    public void onOriginalPathClick(String originalPathOption) {
        fromOriginal = true;
        new UnHideData().execute(originalPathOption);
    }

    @Override
    public void onGalleryPathClick(String galleryOption) {
        fromOriginal = false;
        new UnHideData().execute(galleryOption);
    }

    private class UnHideData extends AsyncTask<String, Void, Void> {
        private final ArrayList<PicturesViewModel> files = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            for (int i = 0; i < arrayListPictures.size(); i++) {
                if (selected.get(i)) {
                    files.add(arrayListPictures.get(i));
                }
            }
            progressDialog = ProgressDialog.show(PictureViewActivity.this, "", getString(R.string.un_hiding_images));
        }

        @Override
        protected Void doInBackground(String... params) {
            for (PicturesViewModel model : files) {
                unHideFile(model, params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            CommonClass.showToast(PictureViewActivity.this, getString(R.string.unhided_image_successfully));
            loadPictures();
        }
    }

    /**
     * Copies the file to the folder of its original path (when chosen and known) or to the gallery
     * path, has the media scanner register the copy, drops the row and keeps the vault copy as a
     * backup, as the slideshow does. With no known original path the file goes to the gallery
     * path that UnHideDialog offers.
     */
    private void unHideFile(PicturesViewModel model, String chosenPath) {
        File sourceFile = model.getFile_path();
        File targetDir;
        if (!fromOriginal) {
            targetDir = new File(chosenPath);
        } else if (!model.getOld_path().equals("")) {
            targetDir = new File(model.getOld_path()).getParentFile();
        } else {
            targetDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + UnHideDialog.getApplicationName(this));
        }
        targetDir.mkdirs();
        File newFile = new File(targetDir, sourceFile.getName());
        FileChannel source = null;
        FileChannel destination = null;
        try {
            destination = new FileOutputStream(newFile).getChannel();
            source = new FileInputStream(sourceFile).getChannel();
            source.transferTo(0, source.size(), destination);
            source.close();
            MediaScannerConnection.scanFile(this, new String[]{newFile.getAbsolutePath()}, null, null);
            deleteRow(model.getOld_path());
            PathUtil.changeExtension(sourceFile, ConstantString.BACKUP);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (source != null) source.close();
                if (destination != null) destination.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        SharedPreferences prefs = getSharedPreferences("pref_shr", Context.MODE_PRIVATE);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(prefs.getBoolean("data_sharing_enabled", true));
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
