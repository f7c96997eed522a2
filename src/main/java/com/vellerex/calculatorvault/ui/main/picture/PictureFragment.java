/*
 * Shows the vault's picture folders in a two-column grid, one tile per subdirectory of the
 * "Photos" directory under the app's saved path, each with its file count. Every onResume runs
 * loadPictures, which creates the "Gallery Photos" and "Camera Photos" folders when they are
 * missing, scans Photos and rebuilds the adapter; it also sets photoPath, which new-folder
 * creation relies on. The add button opens a name dialog whose callback creates a folder. A long
 * click on a user folder leads through a pop-up and a confirm dialog to onOkClick, which empties
 * and removes it. The camera menu item checks permissions, opens CameraActivity and records the
 * returned photo in the database.
 */
package com.vellerex.calculatorvault.ui.main.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDeleteFolderClickListener;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.calculatorvault.common_interface.OnIntruderSelfieClickListener;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.common_interface.PermissionResultCallback;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.ui.main.BaseFragment;
import com.vellerex.calculatorvault.ui.main.camera.CameraActivity;
import com.vellerex.calculatorvault.ui.main.detail_view.picture_detail.PictureViewActivity;
import com.vellerex.calculatorvault.ui.main.intruder_settings.IntruderSettingsActivity;
import com.vellerex.calculatorvault.ui.main.picture.adapter.PicturesAdapter;
import com.vellerex.calculatorvault.ui.main.picture.model.PicturesModel;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.vellerex.calculatorvault.utils.PermissionUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This is the fragment that lists the picture folders,
 * where first we are creating the folders of photos by default two folders are created gallery photos & camera photos.
 * User can add their folder by themselves as per their requirement.
 * Here we loads the camera intent to capture the photos and by default adds the photos in the camera photos folders.
 **/
public class PictureFragment extends BaseFragment implements View.OnClickListener, OnDialogFolderNameClickListener,
        OnItemClickListener, PermissionResultCallback, OnDeleteFolderClickListener, OnDialogClickListener,
        OnIntruderSelfieClickListener {

    private RecyclerView rv_pictures;
    private FloatingActionButton fb_add_folder;
    private PicturesAdapter picturesAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds the two default folder paths; loadPictures replaces it with a fresh list on every
     * call.
     */
    private ArrayList<File> arrayListFile = new ArrayList<>();
    /**
     * Backing list of the grid. loadPictures swaps in a new list and a new adapter, so later adds
     * and removes must go through this field, not an older reference.
     */
    private ArrayList<PicturesModel> arrayListFolder = new ArrayList<>();
    /**
     * Stays empty until loadPictures finds the Photos directory; onDialogClick builds new folder
     * paths beneath it.
     */
    private String photoPath = "";
    private PermissionUtils permissionUtils;
    private ArrayList<String> permissions = new ArrayList<>();
    private File photoFile = null;
    private DbHelper dbHelper;
    private String dirPhotos;

    /**
     * Index into arrayListFolder saved by onItemLongClick and read by onOkClick once both dialogs
     * have been confirmed.
     */
    private int deletePosition;

    public static PictureFragment newInstance() {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pictures, container, false);
        // Without this, onCreateOptionsMenu is never called and the camera, information, rate,
        // contact and share items do not appear.
        setHasOptionsMenu(true);

        permissionUtils = new PermissionUtils(getActivity());
        // PermissionUtils reports back through PermissionGranted, PartialPermissionGranted or
        // PermissionDenied on this fragment.
        permissionUtils.setPermissionResultCallback(this);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);

        dbHelper = new DbHelper(getActivity());

        dirPhotos = CommonClass.getSavedPath(getActivity()) + File.separator +
                "Photos" + File.separator + "Camera Photos";

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The information pop-up shows only while the stored flag is 0. The first resume reads 0
        // and shows it; the flag is then set to 1, so every later resume skips it.
        if (GlobalPreferManager.getInt("is_first_time", 0) == 0) {
            CommonClass.show_information_pop_up(getActivity(), this, 0);
        }
        GlobalPreferManager.setInt("is_first_time", 1);

        // Reloading on each resume refreshes the counts after the camera or a detail screen has
        // added or removed files.
        loadPictures();
    }

    @Override
    protected void initViews(View rootView) {
        rv_pictures = rootView.findViewById(R.id.rv_pictures);
        fb_add_folder = rootView.findViewById(R.id.fb_add_folder);
        fb_add_folder.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem items = menu.findItem(R.id.action_camera);
        MenuItem information = menu.findItem(R.id.action_information);
        MenuItem action_rate_this = menu.findItem(R.id.action_rate_this);
        MenuItem action_contact_us = menu.findItem(R.id.action_contact_us);
        MenuItem action_share_this_app = menu.findItem(R.id.action_share_this_app);
        information.setVisible(true);
        items.setVisible(true);
        action_rate_this.setVisible(true);
        action_contact_us.setVisible(true);
        action_share_this_app.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_information:
                CommonClass.show_information_pop_up(getActivity(), this, 0);
                break;

            case R.id.action_camera:
                // Request code PERMISSION_CODE; the camera opens only from the PermissionGranted callback.
                permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);
                break;

            case R.id.action_share_this_app:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, "Calculator Vault by Vaultworks");
                share.putExtra(Intent.EXTRA_TEXT, "Hide pictures, videos and Lock applications with just a click.\nCalculator Vault by Vaultworks\n " + Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Share via"));
                // The hosting activity is closed right after the share chooser is started.
                getActivity().finish();
                break;

            case R.id.action_rate_this:
                final String appPackageName = getActivity().getPackageName();
                Intent ratethis = new Intent(Intent.ACTION_VIEW);
                ratethis.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                startActivity(ratethis);
                break;

            case R.id.action_contact_us:
                // If no app handles the mailto URI, the exception is swallowed and the activity is
                // not finished.
                try {
                    String uriText = "mailto:support@vaultworks.example";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Calculator Vault by Vaultworks");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hello,");
                    startActivity(intent);
                    getActivity().finish();
                } catch (ActivityNotFoundException ignored) {

                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        String DirPhotoPath = CommonClass.getSavedPath(getActivity()) + File.separator + "Photos";
        // The dialog gets the Photos path and returns the typed name through
        // onDialogClick(String).
        CommonClass.showFolderNameDialog(getActivity(), this, DirPhotoPath);
    }

    @Override
    public void onDialogClick(String folderName) {
        PicturesModel picturesModel;
        File files;
        // Resolved against photoPath from the last loadPictures, not against the path passed to
        // the dialog.
        String photoFolder = photoPath + File.separator + folderName;
        files = new File(photoFolder);
        if (!files.exists()) {
            files.mkdirs();
        }

        // Puts the same marker file into the new folder that loadPictures puts into the default
        // folders.
        File nomediaFiles = new File(photoFolder + File.separator + ConstantString.NOMEDIA);
        if (!nomediaFiles.exists()) {
            try {
                nomediaFiles.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A tile is added only if the directory really exists. The list is updated in place and
        // the adapter notified, so there is no rescan.
        if (files.exists()) {
            picturesModel = new PicturesModel();
            picturesModel.setFolder_name(files.getName());
            picturesModel.setSize(String.valueOf(CommonClass.countFiles(files)));
            arrayListFolder.add(picturesModel);
            picturesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        //On Picture photos item click
        Intent folderIntent = new Intent(getActivity(), PictureViewActivity.class);
        // Only the folder name is passed; PictureViewActivity works from that name.
        folderIntent.putExtra(ConstantString.DIRECTORY_NAME, arrayListFolder.get(position).getFolder_name());
        startActivity(folderIntent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The two default folders are protected by name, so a long click on them does nothing.
        if (!arrayListFolder.get(position).getFolder_name().equals("Gallery Photos") &&
                !arrayListFolder.get(position).getFolder_name().equals("Camera Photos")) {
            deletePosition = position;
            // Confirming this pop-up calls onDialogClick(int), which then shows the delete-folder
            // dialog.
            CommonClass.show_delete_pop_up(getActivity(), this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils inspects the grant results and picks which of the three callbacks below
        // to fire.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void PermissionGranted(int request_code) {
        // Sets media_type to 0 before the camera starts; the result returns under request code
        // 105.
        GlobalPreferManager.setInt("media_type", 0);
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        startActivityForResult(intent, ConstantCode.CAMERA_PIC_REQUEST);
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        // A partial grant asks again for all three permissions with the same request code.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);
    }

    @Override
    public void PermissionDenied(int request_code) {
        // A refusal repeats the request, so the camera opens only once every permission is
        // granted.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful camera result is stored. It must carry a "filePath" extra, because
        // getExtras() is dereferenced directly.
        if (resultCode == Activity.RESULT_OK && requestCode == ConstantCode.CAMERA_PIC_REQUEST) {
            String filePath = data.getExtras().getString("filePath");
            // Keeps only the file name from the returned path. For example, ".../tmp/IMG_1.jpg"
            // becomes "<external storage>/DCIM/Camera/IMG_1.jpg".
            String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/Camera/" + new File(filePath).getName();
            // The row is filed under ConstantString.IMAGES joined by "_" to "Camera Photos", the
            // key that ties it to the camera folder.
            dbHelper.insertData(dbHelper, imgPath, ConstantString.IMAGES + "_" + "Camera Photos");
            loadPictures();

        } else if (requestCode == ConstantCode.CHOOSE_SHARE) {
            // Request 110 clears the share flag whatever the result code is.
            GlobalPreferManager.setBoolean("is_share_app_click", false);

        }
    }

    @Override
    public void onDialogClick(int which) {
        // The which value is ignored; the dialog's confirm button leads to onOkClick and its
        // cancel button to onCancelClick.
        CommonClass.showDeleteFolderDialog(getActivity(), this, getString(R.string.delete_folder_title), getString(R.string.delete_folder_message), getString(R.string.cancel), getString(R.string.delete));
    }

    @Override
    public void onOkClick() {
        String photos = CommonClass.getSavedPath(getActivity()) + File.separator + "Photos";
        // The path is rebuilt from the saved Photos path and the name stored at deletePosition.
        final String deleted_dir = new File(photos).getPath() + File.separator + arrayListFolder.get(deletePosition).getFolder_name();
        File file = new File(deleted_dir);
        if (file.exists()) {
            // The directory is emptied first because File.delete removes only empty directories.
            new DirectoryCleaner(file).clean();
            if (file.delete()) {
                CommonClass.showToast(getActivity(), "Folder deleted successfully");
            }
        }
        // The tile is removed even if the folder was missing or could not be deleted, so the grid
        // always drops it.
        arrayListFolder.remove(deletePosition);
        picturesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelClick() {

    }

    private void loadPictures() {
        // Fresh lists are built. The adapter is recreated below, so the old adapter keeps the old
        // list.
        arrayListFile = new ArrayList<>();
        arrayListFolder = new ArrayList<>();
        PicturesModel picturesModel;

        //Creating application photos folder on phone
        String DirPhotoPath = CommonClass.getSavedPath(getActivity()) + File.separator + "Photos";
        File photoDir = new File(DirPhotoPath);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }

        //here we loading the  photos of the user internally
        File photos = new File(DirPhotoPath);
        // photoPath is updated only when Photos is an existing directory; otherwise it keeps its
        // earlier value.
        if (photos.isDirectory()) {
            photoPath = photos.getPath();
        }

        String gallery = photos.getPath() + File.separator + "Gallery Photos";
        String camera = photos.getPath() + File.separator + "Camera Photos";

        File galleryPath = new File(gallery);
        File cameraPath = new File(camera);

        arrayListFile.add(galleryPath);
        arrayListFile.add(cameraPath);

        for (int i = 0; i < arrayListFile.size(); i++) {
            if (!arrayListFile.get(i).exists()) {
                // The marker file is written only when mkdirs has just created the folder; folders
                // that already exist are left alone.
                if (arrayListFile.get(i).mkdirs()) {
                    File nomediaFiles = new File(arrayListFile.get(i).getPath() + File.separator + ConstantString.NOMEDIA);
                    if (!nomediaFiles.exists()) {
                        try {
                            nomediaFiles.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Every subdirectory gets a tile, default or user-made, in the order listFiles returns
        // them. Plain files in Photos are skipped.
        for (File singleFile : new File(photoPath).listFiles()) {
            if (singleFile.isDirectory()) {
                picturesModel = new PicturesModel();
                picturesModel.setFolder_name(singleFile.getName());
                picturesModel.setDirectory(photoPath + File.separator + singleFile.getName());
                arrayListFolder.add(picturesModel);
            }
        }
        // Counts are filled in a second pass through CommonClass.countFiles and stored as strings
        // for the adapter.
        for (PicturesModel picturesModel1 : arrayListFolder) {
            picturesModel1.setSize(String.valueOf(CommonClass.countFiles(new File(photoPath + File.separator + picturesModel1.getFolder_name()))));
        }
        rv_pictures.setHasFixedSize(true);
        // Two columns, vertical scrolling, not reversed.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        rv_pictures.setLayoutManager(gridLayoutManager);
        picturesAdapter = new PicturesAdapter(getActivity(), arrayListFolder);
        rv_pictures.setAdapter(picturesAdapter);
        // The click listener is attached to each new adapter; otherwise taps on the rebuilt grid
        // would not reach onItemClick and onItemLongClick.
        picturesAdapter.setOnItemClickListener(this);

        // The listener of the last load is dropped first, so reloads do not pile them up.
        rv_pictures.clearOnScrollListeners();
        rv_pictures.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) hides the add button and scrolling up shows it again; dy
                // of 0 leaves it as it is.
                if (dy > 0) {
                    if (fb_add_folder.isShown()) {
                        fb_add_folder.hide();
                    }
                } else if (dy < 0) {
                    if (!fb_add_folder.isShown()) {
                        fb_add_folder.show();
                    }
                }
            }
        });

        // The flag is cleared before the pop-up opens, so one intruder event shows the pop-up only
        // once.
        if (GlobalPreferManager.getBoolean("intruder_caught", false)) {
            GlobalPreferManager.setBoolean("intruder_caught", false);
            showIntrudersPopUp();
        }
    }

    private void showIntrudersPopUp() {
        // Its two buttons call onViewIntruderClick, which opens IntruderSettingsActivity, or
        // onBackClick, which does nothing.
        CommonClass.show_intruders_selfie_pop_up(getActivity(), this, getString(R.string.intruder_caught), getString(R.string.intruder_pop_up_message), getString(R.string.back), getString(R.string.view_intruder_ok));
    }

    @Override
    public void ShouldShowPopUp(int which) {

    }

    @Override
    public void onViewIntruderClick() {
        startActivity(new Intent(getActivity(), IntruderSettingsActivity.class));
    }

    @Override
    public void onBackClick() {

    }

    /**
     * <p>
     * This class is deleting the folders and files from the user device
     * </p>
     **/
    public class DirectoryCleaner {

        /**
         * The root directory whose contents clean removes.
         */
        private final File mFile;

        public DirectoryCleaner(File root) {
            mFile = root;
        }

        /**
         * Returns without doing anything when the root is null, missing or not a directory.
         * Otherwise it deletes every child but leaves the root itself for onOkClick to delete.
         */
        public void clean() {
            if (mFile == null || !mFile.exists() || !mFile.isDirectory())
                return;
            File[] files = mFile.listFiles();
            for (File file : files) {
                delete(file);
            }
        }

        /**
         * Works depth-first, deleting children before their parent, because a directory delete
         * only succeeds once it is empty. Failed deletes are ignored.
         */
        private void delete(File file) {
            if (file.isDirectory())
                for (File child : file.listFiles())
                    delete(child);
            file.delete();
        }
    }
}
