/*
 * Shows the files of one vault folder, named by DIRECTORY_NAME, in a grid: PictureViewActivity for
 * photos, VideoViewActivity for videos. The folder lies under the subclass's root (Photos or
 * Videos), or its Fake root in the decoy vault, and each file's original path comes from the
 * subclass's table (real or fake) rows filed under type + "_" + folder name. A tap previews a file;
 * a long press starts a selection, and then taps add or remove files from it. The bottom bar
 * moves, deletes or unhides the selected files; the add button opens the gallery to hide more
 * files of the type in this folder.
 */
package com.vellerex.calculatorvault.ui.main.detail_view;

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

/**
 * M is the model of one grid entry, shown by the subclass's adapter.
 */
public abstract class MediaFolderActivity<M> extends BaseActivity implements OnItemClickListener, View.OnClickListener,
        OnDialogClickListener, OnDialogUnHideClickListener {

    private final int layout;
    /** ConstantString.IMAGES or VIDEOS: the gallery's type, the move's FROM and the rows' prefix. */
    protected final String type;
    private final String rootName;
    private final int unHidingMessage;

    private Toolbar toolbar;
    private RecyclerView rv_files;
    private TextView tv_no_files, tv_move, tv_delete, tv_un_hide;
    private FloatingActionButton fb_add_files;
    private RecyclerView.Adapter<?> adapter;
    /**
     * The grid's files and their selection flags, index for index.
     */
    private ArrayList<M> models = new ArrayList<>();
    protected ArrayList<Boolean> selected = new ArrayList<>();
    /**
     * directory_name is the folder's name; rootPath its parent (for example Photos or FakePhotos);
     * dirPath the folder itself.
     */
    protected String directory_name;
    private String rootPath, dirPath;
    protected boolean isFake;
    protected DbHelper dbHelper;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progressDialog;
    /**
     * Set just before the unhide task starts: true sends each file back to its original folder.
     */
    private boolean fromOriginal;

    protected MediaFolderActivity(int layout, String type, String rootName, int unHidingMessage) {
        this.layout = layout;
        this.type = type;
        this.rootName = rootName;
        this.unHidingMessage = unHidingMessage;
    }

    /** A model for a file of the folder and its stored original path ("" if none). */
    protected abstract M newModel(File file, String oldPath);

    protected abstract File fileOf(M model);

    protected abstract String oldPathOf(M model);

    /** The grid's adapter over the models and their flags, calling back this screen. */
    protected abstract RecyclerView.Adapter<?> newAdapter(ArrayList<M> models, String dirPath, ArrayList<Boolean> selected);

    /** The stored original paths of this folder, from the real or the fake table. */
    protected abstract ArrayList<String> savedOriginalPaths();

    /** Drops the row of an original path from the real or the fake table. */
    protected abstract void deleteRow(String oldPath);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            directory_name = bundle.getString(ConstantString.DIRECTORY_NAME);
        }
        isFake = GlobalPreferManager.getBoolean("is_fake_password", false);
        rootPath = CommonClass.getSavedPath(this) + File.separator + (isFake ? "Fake" + rootName : rootName);
        dirPath = rootPath + File.separator + directory_name;
        dbHelper = new DbHelper(getApplicationContext());
        setUpToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after the gallery, the slideshow or the move screen may have changed the folder.
        loadFiles();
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
    private void loadFiles() {
        models = new ArrayList<>();
        selected = new ArrayList<>();
        ArrayList<String> originalPaths = savedOriginalPaths();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().equalsIgnoreCase(ConstantString.NOMEDIA)
                        && !file.getName().endsWith("." + ConstantString.BACKUP)) {
                    models.add(newModel(file, originalPathOf(file.getName(), originalPaths)));
                    selected.add(false);
                }
            }
        }
        tv_no_files.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = newAdapter(models, dirPath, selected);
        rv_files.setAdapter(adapter);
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
            intent.putExtra(ConstantString.PATH, fileOf(models.get(position)).getPath());
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        selected.set(position, !selected.get(position));
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onBackPressed() {
        // Back first clears a selection, then leaves.
        if (selected.contains(true)) {
            for (int i = 0; i < selected.size(); i++) {
                selected.set(i, false);
            }
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fb_add_files:
                Intent gallery = new Intent(this, GalleryActivity.class);
                gallery.putExtra(ConstantString.GALLERY_TYPE, type);
                gallery.putExtra(ConstantString.DIRECTORY, dirPath);
                gallery.putExtra(ConstantString.DIRECTORY_NAME, directory_name);
                startActivity(gallery);
                break;

            case R.id.tv_move:
                if (isNothingSelected()) break;
                Intent move = new Intent(this, MediaMoveActivity.class);
                move.putExtra(ConstantString.DIRECTORY_NAME, directory_name);
                move.putExtra(ConstantString.DIRECTORY, rootPath);
                move.putExtra(ConstantString.FROM, type);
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

    /** The paths of the selected files, or of all of them. */
    protected ArrayList<String> selectedPaths(boolean all) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            if (all || selected.get(i)) {
                paths.add(fileOf(models.get(i)).getPath());
            }
        }
        return paths;
    }

    /** The original paths of the selected files, or of all of them. */
    protected ArrayList<String> selectedOldPaths(boolean all) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            if (all || selected.get(i)) {
                paths.add(oldPathOf(models.get(i)));
            }
        }
        return paths;
    }

    /**
     * Delete confirmed: each selected file is removed from disk, and its row once the file is gone;
     * a file that stays makes the toast tell of the failure.
     */
    @Override
    public void onDialogClick(int which) {
        boolean deleted = true;
        for (int i = 0; i < models.size(); i++) {
            if (selected.get(i) && fileOf(models.get(i)).delete()) {
                deleteRow(oldPathOf(models.get(i)));
            } else if (selected.get(i)) {
                deleted = false;
            }
        }
        CommonClass.showToast(this, getString(deleted ? R.string.file_deleted : R.string.deleting_failed));
        loadFiles();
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

    private class UnHideData extends AsyncTask<String, Void, Boolean> {
        private final ArrayList<M> files = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            for (int i = 0; i < models.size(); i++) {
                if (selected.get(i)) {
                    files.add(models.get(i));
                }
            }
            progressDialog = ProgressDialog.show(MediaFolderActivity.this, "", getString(unHidingMessage));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean copied = true;
            for (M model : files) {
                copied &= unHideFile(model, params[0]);
            }
            return copied;
        }

        @Override
        protected void onPostExecute(Boolean copied) {
            progressDialog.dismiss();
            CommonClass.showToast(MediaFolderActivity.this, getString(copied ? R.string.unhided_image_successfully : R.string.unhiding_failed));
            loadFiles();
        }
    }

    /**
     * Copies the file to the folder of its original path (when chosen and known) or to the gallery
     * path, has the media scanner register the copy, drops the row and keeps the vault copy as a
     * backup, as the slideshow does. With no known original path the file goes to the gallery
     * path that UnHideDialog offers. Returns false when the copy failed; the file and its row then
     * stay.
     */
    private boolean unHideFile(M model, String chosenPath) {
        File sourceFile = fileOf(model);
        File targetDir;
        if (!fromOriginal) {
            targetDir = new File(chosenPath);
        } else if (!oldPathOf(model).equals("")) {
            targetDir = new File(oldPathOf(model)).getParentFile();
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
            CommonClass.transferAll(source, destination);
            source.close();
            MediaScannerConnection.scanFile(this, new String[]{newFile.getAbsolutePath()}, null, null);
            deleteRow(oldPathOf(model));
            PathUtil.changeExtension(sourceFile, ConstantString.BACKUP);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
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
