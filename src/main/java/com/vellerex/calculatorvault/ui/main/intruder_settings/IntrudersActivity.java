/*
 * Lists the intruder photos kept in the app's private IntrudersPhotos folder as a one-column grid,
 * and opens a detail screen for the tapped photo. Each time the screen resumes, loadPhoto rebuilds
 * the model list from the folder, reading the capture time and app name out of each file name. It
 * then gives that same list to a new IntrudersAdapter, so the positions that onItemClick receives
 * line up with list entries. The settings menu item opens IntruderSettingsActivity.
 */
package com.vellerex.calculatorvault.ui.main.intruder_settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.ui.main.intruder_settings.adapter.IntrudersAdapter;
import com.vellerex.calculatorvault.ui.main.intruder_settings.model.IntrudersModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IntrudersActivity extends BaseActivity implements OnItemClickListener {

    private Toolbar toolbar;
    private RecyclerView rv_selfie;
    private TextView tv_no_images;
    /**
     * Replaced by loadPhoto on every resume; the adapter is given this same instance, which is why
     * onItemClick can index it by adapter position.
     */
    ArrayList<IntrudersModel> arrayList = new ArrayList<>();
    String dirPhotos;
    /**
     * Set only once the photo folder exists as a directory; while it is null, loadPhoto lists
     * nothing and shows the empty-state text.
     */
    String photoPath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruders_selfie);
        // Must match the folder used by IntrudersAdapter and IntrudersDetailViewActivity, since
        // only bare file names pass between them.
        dirPhotos = getFilesDir().getAbsolutePath() + File.separator + "IntrudersPhotos";
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate makes the list reflect photos deleted or moved on
        // the detail screen once the user comes back.
        loadPhoto();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_settings).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(IntrudersActivity.this,IntruderSettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        rv_selfie = findViewById(R.id.rv_selfie);
        tv_no_images = findViewById(R.id.tv_no_images);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(IntrudersActivity.this, IntrudersDetailViewActivity.class);
        // Passes the formatted date, the bare file name and the app name as extras; the detail
        // screen finishes at once if file_name is missing.
        intent.putExtra("date", arrayList.get(position).getDate());
        intent.putExtra("file_name", arrayList.get(position).getPhotoPath());
        intent.putExtra("appName", arrayList.get(position).getApp_name());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.intruders_selfie));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    private void loadPhoto() {
        arrayList = new ArrayList<>();
        File directory = new File(dirPhotos);
        if (directory.isDirectory()) {
            photoPath = directory.getPath();
        }
        // listFiles returns null when the path is not a readable directory, so both cases fall
        // through to the empty branch.
        File listFile[] = photoPath != null ? new File(photoPath).listFiles() : null;
        if (listFile != null) {
            for (File file : listFile) {
                // Subdirectories are skipped; only plain files become list entries.
                if (file.isFile()) {
                    final IntrudersModel intrudersModel = new IntrudersModel();
                    intrudersModel.setPhotoPath(file.getName());
                    // file names are those the capture writes: IMG_<millis>_<app name>.<ext>
                    String data = file.getName().split("IMG_")[1].split("\\.")[0];
                    // For IMG_1600000000000_Gallery.jpg, data is 1600000000000_Gallery, so the
                    // first part goes to getDateTime as milliseconds and the second part becomes
                    // the app name.
                    intrudersModel.setDate(getDateTime(data.split("_")[0]));
                    intrudersModel.setApp_name(data.split("_")[1]);
                    arrayList.add(intrudersModel);
                }
            }
        }
        // Either shows the grid with a new adapter or hides it behind the no-images text, so no
        // old rows stay on screen after the folder empties.
        if (arrayList.size() != 0) {
            rv_selfie.setVisibility(View.VISIBLE);
            tv_no_images.setVisibility(View.GONE);
            rv_selfie.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
            rv_selfie.setLayoutManager(mLayoutManager);
            IntrudersAdapter intrudersAdapter = new IntrudersAdapter(IntrudersActivity.this, arrayList);
            rv_selfie.setAdapter(intrudersAdapter);
            intrudersAdapter.setOnItemClickListener(this);
        } else {
            rv_selfie.setVisibility(View.GONE);
            tv_no_images.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the epoch milliseconds taken from the file name and formats them with the pattern
     * below, in the device's default time zone.
     */
    private String getDateTime(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return formatter.format(new Date(Long.parseLong(date)));
    }
}
