/*
 * Lets the user move selected images or videos from one folder into a sibling folder under the
 * same parent directory. onCreate reads the current folder, parent path, media type and two
 * index-aligned path lists from the intent extras. initViews lists the other subfolders with their
 * file counts in a grid. A tap on a folder stores its position and asks for confirmation, and
 * onOkClick runs MoveMedia. MoveMedia moves each file off the main thread, renames its database
 * row, reports the result and restarts MainActivity with a cleared task.
 */
package com.vellerex.calculatorvault.ui.main.move_folder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.common_interface.OnMoveClickListener;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.ui.main.MainActivity;
import com.vellerex.calculatorvault.ui.main.move_folder.adapter.MoveAdapter;
import com.vellerex.calculatorvault.ui.main.move_folder.model.ModelMove;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import static com.vellerex.calculatorvault.utils.CommonClass.countFiles;
import static com.vellerex.calculatorvault.utils.CommonClass.showMoveDialog;
import static com.vellerex.calculatorvault.utils.CommonClass.showToast;
import static com.vellerex.calculatorvault.utils.ConstantString.DIRECTORY;
import static com.vellerex.calculatorvault.utils.ConstantString.DIRECTORY_NAME;
import static com.vellerex.calculatorvault.utils.ConstantString.FROM;
import static com.vellerex.calculatorvault.utils.ConstantString.SELECTED_ARRAY_LIST;
import static com.vellerex.calculatorvault.utils.ConstantString.SELECTED_ORG_ARRAY_LIST;

public class MediaMoveActivity extends BaseActivity implements OnMoveClickListener, OnItemClickListener {
    /**
     * folder_name is the folder the media is in now and dirPath is the parent directory whose
     * other subfolders are the move targets; both come from the extras and stay null if there were
     * none.
     */
    private String folder_name, dirPath;
    /**
     * Compared case-insensitively with ConstantString.IMAGES and VIDEOS to pick the progress text,
     * toast, "fragment" preference value, and the table name passed to the database.
     */
    private String type;
    private ArrayList<ModelMove> arrayListFolder;
    private RecyclerView rv_folders;
    private GridLayoutManager gridLayoutManager;
    private ProgressDialog progressDialog;
    /**
     * Index into arrayListFolder, set by onItemClick and read later by the background task and
     * onPostExecute to name the target folder.
     */
    private int selectedPosition;
    private Toolbar toolbar;
    /**
     * selectedPath holds the files to move; selectedOrgPath holds the values that identify each
     * file's database row.
     */
    private ArrayList<String> selectedPath, selectedOrgPath;
    private DbHelper dbHelper;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_move);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpToolbar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            folder_name = bundle.getString(DIRECTORY_NAME);
            dirPath = bundle.getString(DIRECTORY);
            type = bundle.getString(FROM);
            selectedPath = bundle.getStringArrayList(SELECTED_ARRAY_LIST);
            selectedOrgPath = bundle.getStringArrayList(SELECTED_ORG_ARRAY_LIST);
        }
        dbHelper = new DbHelper(getApplicationContext());
        // Any exception while building the list, such as a null dirPath or listFiles returning
        // null for a missing directory, closes the screen instead of crashing it.
        try {
            initViews();
        } catch (Throwable t) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        arrayListFolder = new ArrayList<>();
        rv_folders = findViewById(R.id.rv_folders);
        // Only directories become targets and plain files in dirPath are skipped; listFiles gives
        // no guaranteed order, so the grid order can vary.
        for (File f : new File(dirPath).listFiles()) {
            if (f.isDirectory()) {
                // The current folder is left out, and the match ignores case, so a current folder
                // of "Trips" also hides "trips".
                if (!f.getName().equalsIgnoreCase(folder_name)) {
                    ModelMove model = new ModelMove();
                    model.setFolder_name(f.getName());
                    model.setDirectory(dirPath + File.separator + f.getName());
                    arrayListFolder.add(model);
                }
            }
        }

        // Second pass: each folder's size is the countFiles result stored as text, which the
        // adapter shows as "Name (N)".
        for (ModelMove object : arrayListFolder) {
            object.setSize(String.valueOf(countFiles(new File(dirPath + File.separator + object.getFolder_name()))));
        }
        rv_folders.setHasFixedSize(true);
        // Two columns, scrolling vertically.
        gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        rv_folders.setLayoutManager(gridLayoutManager);
        MoveAdapter moveAdapter = new MoveAdapter(this, arrayListFolder);
        rv_folders.setAdapter(moveAdapter);
        moveAdapter.setOnItemClickListener(this);

    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.move_files));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Kept so that the move, which starts only after confirmation, knows which folder was
        // tapped.
        selectedPosition = position;
        showMoveDialog(this, getString(R.string.confirm), "Are you sure you want to move from \"" + folder_name + "\" to \"" + arrayListFolder.get(position).getFolder_name() + "\" Folder?",
                getString(R.string.no), getString(R.string.yes));
    }

    /**
     * Long presses on a folder are ignored here.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onOkClick() {
        // Each confirmation starts a new task.
        new MoveMedia().execute();
    }

    @Override
    public void onCancelClick() {

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the file moves do not block the screen.
     */
    private class MoveMedia extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            return moveMediaFiles();
        }

        @Override
        protected void onPostExecute(Boolean moved) {
            // Closes the dialog that onPreExecute opened.
            progressDialog.dismiss();
            // A single failed file is enough to show the failure toast; otherwise any type other
            // than IMAGES is reported as videos.
            if (!moved)
                showToast(MediaMoveActivity.this, getString(R.string.moving_failed));
            else if (type.equalsIgnoreCase(ConstantString.IMAGES))
                showToast(MediaMoveActivity.this, "Image(s) moved to " + arrayListFolder.get(selectedPosition).getFolder_name());
            else
                showToast(MediaMoveActivity.this, "Video(s) moved to " + arrayListFolder.get(selectedPosition).getFolder_name());
            // NEW_TASK together with CLEAR_TASK removes every activity in the task and starts
            // MainActivity fresh; this runs whether or not the move succeeded.
            Intent intent = new Intent(MediaMoveActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @Override
        protected void onPreExecute() {
            if (type.equalsIgnoreCase(ConstantString.IMAGES)) {
                progressDialog = ProgressDialog.show(MediaMoveActivity.this, "", getString(R.string.moving_images));
            } else if (type.equalsIgnoreCase(ConstantString.VIDEOS)) {
                progressDialog = ProgressDialog.show(MediaMoveActivity.this, "", getString(R.string.moving_videos));
            }
        }

    }

    /**
     * selectedPath and selectedOrgPath are read at the same index, so both lists must be the same
     * length and in the same order. Returns false when a file could not be moved; its row then
     * stays with the folder it is still in.
     */
    private boolean moveMediaFiles() {
        // Starts true and only ever turns false, so one failing file marks the whole move as
        // failed while the loop still tries the remaining files.
        boolean moved = true;
        for (int i = 0; i < selectedPath.size(); i++) {
            //set original media path
            File source = new File(selectedPath.get(i));

            //set to new moved folder
            File to = new File(dirPath + File.separator + arrayListFolder.get(selectedPosition).getFolder_name());
            // Stores under the "fragment" key the screen constant that matches the media type; the
            // same value is written on each pass.
            if (type.equalsIgnoreCase(ConstantString.IMAGES)) {
                GlobalPreferManager.setInt("fragment", ConstantCode.FRAGMENT_PHOTOS);
            } else {
                GlobalPreferManager.setInt("fragment", ConstantCode.FRAGMENT_VIDEOS);
            }
            try {
                CommonClass.moveFileInternal(this, type, source, to);
                // Chooses the fake or the real table from the "is_fake_password" flag. The row's
                // new value is type, an underscore, then the target folder name; for example, a
                // type of "Photos" and a folder "Trips" gives "Photos_Trips".
                if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                    // The database row is renamed only after the file is moved; if the move
                    // throws, the row still points at the old folder.
                    dbHelper.updateTable(dbHelper, type, type + "_" + arrayListFolder.get(selectedPosition).getFolder_name(), selectedOrgPath.get(i));
                } else {
                    dbHelper.updateFakeTable(dbHelper, type, type + "_" + arrayListFolder.get(selectedPosition).getFolder_name(), selectedOrgPath.get(i));
                }
            } catch (IOException e) {
                e.printStackTrace();
                moved = false;
            }
        }
        return moved;
    }

    /**
     * Logs a SELECT_CONTENT event that names this screen's class, then applies the user's sharing
     * choice and the session timings.
     */
    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        SharedPreferences pref = getSharedPreferences("pref_shr", MODE_PRIVATE);

        // Collection follows "data_sharing_enabled" in the "pref_shr" file and defaults to on when
        // the key is absent.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(pref.getBoolean("data_sharing_enabled", true));
        // Both values are in milliseconds: sessions shorter than 5 seconds are not counted, and a
        // session times out after 1,000,000 ms, about 16.7 minutes.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
