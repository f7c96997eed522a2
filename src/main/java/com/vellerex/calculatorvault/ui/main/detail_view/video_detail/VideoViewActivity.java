/*
 * Shows the videos of one vault folder, named by DIRECTORY_NAME, in a grid. The folder lies under
 * Videos, or FakeVideos in the decoy vault, and each file's original path comes from the video
 * table (real or fake) rows filed under VIDEOS + "_" + folder name. A tap plays a video in the
 * preview; a long press starts a selection, and then taps add or remove files from it. The bottom
 * bar moves, deletes or unhides the selected files; the add button opens the gallery to hide more
 * videos in this folder.
 */
package com.vellerex.calculatorvault.ui.main.detail_view.video_detail;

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
import com.vellerex.calculatorvault.ui.main.detail_view.video_detail.adapter.VideoViewAdapter;
import com.vellerex.calculatorvault.ui.main.detail_view.video_detail.model.VideoViewModel;
import com.vellerex.calculatorvault.ui.main.gallery.GalleryActivity;
import com.vellerex.calculatorvault.ui.main.move_folder.MediaMoveActivity;
import com.vellerex.calculatorvault.ui.main.preview.PreviewActivity;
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

public class VideoViewActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener,
        OnDialogClickListener, OnDialogUnHideClickListener {

    private Toolbar toolbar;
    private RecyclerView rv_files;
    private TextView tv_no_files, tv_move, tv_delete, tv_un_hide;
    private FloatingActionButton fb_add_files;
    private VideoViewAdapter videoViewAdapter;
    /**
     * The grid's files and their selection flags, index for index.
     */
    private ArrayList<VideoViewModel> arrayListVideos = new ArrayList<>();
    private ArrayList<Boolean> selected = new ArrayList<>();
    /**
     * directory_name is the folder's name; videosPath its parent (Videos or FakeVideos); dirPath
     * the folder itself.
     */
    private String directory_name, videosPath, dirPath;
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
        setContentView(R.layout.activity_video_view);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            directory_name = bundle.getString(ConstantString.DIRECTORY_NAME);
        }
        isFake = GlobalPreferManager.getBoolean("is_fake_password", false);
        videosPath = CommonClass.getSavedPath(this) + File.separator + (isFake ? "FakeVideos" : "Videos");
        dirPath = videosPath + File.separator + directory_name;
        dbHelper = new DbHelper(getApplicationContext());
        setUpToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after the gallery or the move screen may have changed the folder.
        loadVideos();
    }

    @Override
    protected void initViews() {
        rv_files = findViewById(R.id.rv_files);
        tv_no_files = findViewById(R.id.tv_no_files);
        tv_move = findViewById(R.id.tv_move);
        tv_delete = findViewById(R.id.tv_delete);
        tv_un_hide = findViewById(R.id.tv_un_hide);
        fb_add_files = findViewById(R.id.fb_add_files);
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
    private void loadVideos() {
        arrayListVideos = new ArrayList<>();
        selected = new ArrayList<>();
        ArrayList<String> originalPaths = isFake
                ? dbHelper.getSavedFakeVideoPath(dbHelper, ConstantString.VIDEOS + "_" + directory_name)
                : dbHelper.getSavedVideoPath(dbHelper, ConstantString.VIDEOS + "_" + directory_name);
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().equalsIgnoreCase(ConstantString.NOMEDIA)
                        && !file.getName().endsWith("." + ConstantString.BACKUP)) {
                    VideoViewModel model = new VideoViewModel();
                    model.setFile_path(file);
                    model.setFile_name(file.getName());
                    model.setOld_path(originalPathOf(file.getName(), originalPaths));
                    arrayListVideos.add(model);
                    selected.add(false);
                }
            }
        }
        tv_no_files.setVisibility(arrayListVideos.isEmpty() ? View.VISIBLE : View.GONE);
        videoViewAdapter = new VideoViewAdapter(this, arrayListVideos, dirPath, selected);
        rv_files.setAdapter(videoViewAdapter);
        videoViewAdapter.setOnItemClickListener(this);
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
            intent.putExtra(ConstantString.PATH, arrayListVideos.get(position).getFile_path().getPath());
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        selected.set(position, !selected.get(position));
        videoViewAdapter.notifyItemChanged(position);
    }

    @Override
    public void onBackPressed() {
        // Back first clears a selection, then leaves.
        if (selected.contains(true)) {
            for (int i = 0; i < selected.size(); i++) {
                selected.set(i, false);
            }
            videoViewAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fb_add_files:
                Intent gallery = new Intent(this, GalleryActivity.class);
                gallery.putExtra(ConstantString.GALLERY_TYPE, ConstantString.VIDEOS);
                gallery.putExtra(ConstantString.DIRECTORY, dirPath);
                gallery.putExtra(ConstantString.DIRECTORY_NAME, directory_name);
                startActivity(gallery);
                break;

            case R.id.tv_move:
                if (isNothingSelected()) break;
                Intent move = new Intent(this, MediaMoveActivity.class);
                move.putExtra(ConstantString.DIRECTORY_NAME, directory_name);
                move.putExtra(ConstantString.DIRECTORY, videosPath);
                move.putExtra(ConstantString.FROM, ConstantString.VIDEOS);
                move.putStringArrayListExtra(ConstantString.SELECTED_ARRAY_LIST, selectedPaths());
                move.putStringArrayListExtra(ConstantString.SELECTED_ORG_ARRAY_LIST, selectedOldPaths());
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
                ArrayList<String> oldPaths = selectedOldPaths();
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

    private ArrayList<String> selectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < arrayListVideos.size(); i++) {
            if (selected.get(i)) {
                paths.add(arrayListVideos.get(i).getFile_path().getPath());
            }
        }
        return paths;
    }

    private ArrayList<String> selectedOldPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < arrayListVideos.size(); i++) {
            if (selected.get(i)) {
                paths.add(arrayListVideos.get(i).getOld_path());
            }
        }
        return paths;
    }

    /**
     * Delete confirmed: each selected file is removed from disk, and its row once the file is gone.
     */
    @Override
    public void onDialogClick(int which) {
        for (int i = 0; i < arrayListVideos.size(); i++) {
            if (selected.get(i) && arrayListVideos.get(i).getFile_path().delete()) {
                deleteRow(arrayListVideos.get(i).getOld_path());
            }
        }
        CommonClass.showToast(this, getString(R.string.file_deleted));
        loadVideos();
    }

    private void deleteRow(String oldPath) {
        if (isFake) {
            dbHelper.deleteFakeVideoPath(dbHelper, oldPath);
        } else {
            dbHelper.deleteVideoPath(dbHelper, oldPath);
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
        private final ArrayList<VideoViewModel> files = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            for (int i = 0; i < arrayListVideos.size(); i++) {
                if (selected.get(i)) {
                    files.add(arrayListVideos.get(i));
                }
            }
            progressDialog = ProgressDialog.show(VideoViewActivity.this, "", getString(R.string.vault_un_hiding_videos));
        }

        @Override
        protected Void doInBackground(String... params) {
            for (VideoViewModel model : files) {
                unHideFile(model, params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            CommonClass.showToast(VideoViewActivity.this, getString(R.string.unhided_image_successfully));
            loadVideos();
        }
    }

    /**
     * Copies the file to the folder of its original path (when chosen and known) or to the gallery
     * path, has the media scanner register the copy, drops the row and keeps the vault copy as a
     * backup, as the photo slideshow does. With no known original path the file goes to the gallery
     * path that UnHideDialog offers.
     */
    private void unHideFile(VideoViewModel model, String chosenPath) {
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
