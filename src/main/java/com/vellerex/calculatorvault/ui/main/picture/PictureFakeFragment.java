/*
 * Shows the fake photo vault as a two-column grid of folders under the saved path's FakePhotos
 * directory, and handles adding, opening, deleting and camera capture for them. Every onResume
 * runs loadPictures, which ensures the default "Gallery Photos" and "Camera Photos" folders exist,
 * rebuilds the folder list from disk with file counts, and binds a fresh adapter. Dialog and
 * permission callbacks come back to this fragment through the implemented listener interfaces.
 * Fields carry state between steps: a long-click stores deletePosition for onOkClick, and
 * photoPath, set during loading, is the parent used when a new folder is created.
 */
package com.vellerex.calculatorvault.ui.main.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.common_interface.PermissionResultCallback;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.ui.main.BaseFragment;
import com.vellerex.calculatorvault.ui.main.camera.CameraActivity;
import com.vellerex.calculatorvault.ui.main.detail_view.picture_detail.PictureViewActivity;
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
 * Lists the fake photo folders and lets the user add, open and delete them.
 */
public class PictureFakeFragment extends BaseFragment implements View.OnClickListener,
        OnDialogFolderNameClickListener, OnItemClickListener, PermissionResultCallback,
        OnDeleteFolderClickListener, OnDialogClickListener {

    /**
     * Initializing data members
     */
    private FloatingActionButton fb_add_folder;
    /**
     * Set up by initViews; loadPictures replaces its layout manager, adapter and scroll listener
     * on every reload.
     */
    private RecyclerView rv_pictures;

    private GridLayoutManager gridLayoutManager;
    private PicturesAdapter picturesAdapter;

    /**
     * Rebuilt in loadPictures; it holds only the two default folder File objects that must exist
     * before listing.
     */
    private ArrayList<File> arrayListFile = new ArrayList<>();
    /**
     * Backs the adapter; loadPictures swaps in a new list, so the adapter is recreated with it
     * each time.
     */
    private ArrayList<PicturesModel> arrayListFolder = new ArrayList<>();

    /**
     * Neither photoFile nor dirPhotos is read elsewhere in this class.
     */
    private File photoFile = null;
    /**
     * Empty until loadPictures runs; onDialogClick(String) builds new folder paths from it.
     */
    private String photoPath = "";
    private PermissionUtils permissionUtils;
    /**
     * Index into arrayListFolder recorded by onItemLongClick and consumed by onOkClick, so it must
     * stay valid between the two calls.
     */
    private int deletePosition;
    /**
     * Requested together under request code PERMISSION_CODE before the camera is opened.
     */
    private ArrayList<String> permissions = new ArrayList<>();

    private DbHelper dbHelper;

    private String dirPhotos;

    /**
     * The argument bundle is empty; the fragment needs no parameters.
     */
    public static PictureFakeFragment newInstance() {
        PictureFakeFragment picturesFragment = new PictureFakeFragment();
        Bundle args = new Bundle();
        picturesFragment.setArguments(args);
        return picturesFragment;
    }

    /**
     * Start when fragment is created
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pictures, container, false);
        setHasOptionsMenu(true);
        // The helper reports results back through PermissionGranted, PartialPermissionGranted and
        // PermissionDenied on this fragment.
        permissionUtils = new PermissionUtils(getActivity());
        permissionUtils.setPermissionResultCallback(this);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        dbHelper = new DbHelper(getActivity());
        // Resolves to <saved path>/FakePhotos/Camera Photos.
        dirPhotos = CommonClass.getSavedPath(getActivity()) + File.separator + "FakePhotos" + File.separator + "Camera Photos";
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes folder counts after returning from PictureViewActivity or
        // CameraActivity.
        loadPictures();
    }

    /**
     * Initializing all the views
     */
    @Override
    protected void initViews(View view) {
        rv_pictures = view.findViewById(R.id.rv_pictures);
        fb_add_folder = view.findViewById(R.id.fb_add_folder);
        fb_add_folder.setOnClickListener(this);

    }

    /**
     * Creating option menu
     *
     * @param menu     of custom menu
     * @param inflater of option menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared main menu and forces the camera, rate, contact and share items to be
        // visible.
        inflater.inflate(R.menu.menu_main, menu);
        final MenuItem action_camera = menu.findItem(R.id.action_camera);
        final MenuItem action_rate_this = menu.findItem(R.id.action_rate_this);
        final MenuItem action_contact_us = menu.findItem(R.id.action_contact_us);
        final MenuItem action_share_this_app = menu.findItem(R.id.action_share_this_app);
        action_camera.setVisible(true);
        action_rate_this.setVisible(true);
        action_contact_us.setVisible(true);
        action_share_this_app.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item is clicked item which show them corresponding task
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_camera:
                /**
                 * Check permissions; the camera is opened once they are granted
                 */
                permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);
                break;
            case R.id.action_share_this_app:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, "Calculator Vault by Example Studio");
                share.putExtra(Intent.EXTRA_TEXT,
                        "Hide pictures, videos and Lock applications with just a click.\nCalculator Vault by Example Studio\n "
                                + Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, "Share via"));
                getActivity().finish();
                break;
            case R.id.action_rate_this:
                Intent rateApp = new Intent(Intent.ACTION_VIEW);
                rateApp.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(rateApp);
                break;
            case R.id.action_contact_us:
                // If no app handles the mailto intent, the exception is swallowed and the activity
                // is not finished.
                try {
                    Intent gmail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@calcvault.example"));
                    gmail.putExtra(Intent.EXTRA_SUBJECT, "Calculator Vault by Example Studio");
                    gmail.putExtra(Intent.EXTRA_TEXT, "Hello,");
                    startActivity(gmail);
                    getActivity().finish();
                } catch (ActivityNotFoundException exception) {
                }
                break;
            case R.id.action_delete:
                // Asks for confirmation; the Delete button calls onOkClick, which uses whatever
                // deletePosition was last set.
                CommonClass.showDeleteFolderDialog(getActivity(), PictureFakeFragment.this, getString(R.string.delete_folder_title), getString(R.string.delete_folder_message), getString(R.string.cancel), getString(R.string.delete));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the add folder button is clicked.
     *
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        // The dialog gets the FakePhotos path; the entered name comes back through
        // onDialogClick(String).
        String fakePhotos = CommonClass.getSavedPath(getActivity()) + File.separator + "FakePhotos";
        CommonClass.showFolderNameDialog(getActivity(), PictureFakeFragment.this, fakePhotos);
    }

    /**
     * Create new folder by getting name from user
     *
     * @param folderName is new folder name which is used to hide pictures or videos.
     */
    @Override
    public void onDialogClick(String folderName) {
        // For example, photoPath ".../FakePhotos" and name "Trips" give ".../FakePhotos/Trips";
        // this relies on loadPictures having already set photoPath.
        String newPhotoPath = this.photoPath + File.separator + folderName;
        File photoFolder = new File(newPhotoPath);
        if (!photoFolder.exists()) {
            photoFolder.mkdirs();
        }
        // A marker file named by ConstantString.NOMEDIA is placed in each new folder, just as for
        // the default folders.
        File noMediaFile = new File(newPhotoPath + File.separator + ConstantString.NOMEDIA);
        if (!noMediaFile.exists()) {
            try {
                if (noMediaFile.createNewFile()) {
                    Log.e("created", "created");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only a folder that really exists is added; its count comes from CommonClass.countFiles,
        // and the list is rebuilt from disk on the next resume.
        if (photoFolder.exists()) {
            PicturesModel picturesModel = new PicturesModel();
            picturesModel.setFolder_name(photoFolder.getName());
            picturesModel.setSize(String.valueOf(CommonClass.countFiles(photoFolder)));
            arrayListFolder.add(picturesModel);
            picturesAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Called when a folder has been clicked; opens it in PictureViewActivity.
     *
     * @param view     The clicked view.
     * @param position The adapter position of the folder.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), PictureViewActivity.class);
        // Only the folder name is passed, so the receiving activity has to resolve the name to a
        // directory itself.
        intent.putExtra(ConstantString.DIRECTORY_NAME, arrayListFolder.get(position).getFolder_name());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The two default folders are excluded, so a long-click on them does nothing and they
        // cannot be deleted from here.
        if (!(arrayListFolder.get(position).getFolder_name().equals("Gallery Photos")) && !(arrayListFolder.get(position).getFolder_name().equals("Camera Photos"))) {
            this.deletePosition = position;
            CommonClass.show_delete_pop_up(getActivity(), PictureFakeFragment.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionUtils decide which of its callbacks to fire for this result.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void PermissionGranted(int request_code) {
        // The media_type preference is set to 0 before CameraActivity starts; the 105 request code
        // is matched in onActivityResult.
        GlobalPreferManager.setInt("media_type", 0);
        Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
        startActivityForResult(cameraIntent, ConstantCode.CAMERA_PIC_REQUEST);
    }

    @Override
    public void ShouldShowPopUp(int request_code) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result is recorded; code CHOOSE_SHARE resets the share flag whatever the
        // result code is.
        if (resultCode == Activity.RESULT_OK && requestCode == ConstantCode.CAMERA_PIC_REQUEST) {
            Bundle bundle = data.getExtras();
            String filePath = bundle.getString("filePath");

            // The path is rebuilt in DCIM/Camera using only the returned file name, for example a
            // filePath ending "IMG_1.jpg" gives <external storage>/DCIM/Camera/IMG_1.jpg.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/DCIM/Camera/"
                    + new File(filePath).getName();

            // The record is stored under the IMAGES category with the "_Camera Photos" suffix, and
            // loadPictures then refreshes the counts.
            dbHelper.insertFakeData(dbHelper, path, ConstantString.IMAGES + "_Camera Photos");
            loadPictures();
        } else if (requestCode == ConstantCode.CHOOSE_SHARE) {
            GlobalPreferManager.setBoolean("is_share_app_click", false);
        }
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> grantedPermissions) {
        // A partial grant asks again for the full permission list under the same code PERMISSION_CODE.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);

    }

    @Override
    public void PermissionDenied(int request_code) {
        // A denial likewise asks again with the same list and message.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);
    }

    /**
     * Delete the selected folder with all its contents
     */
    @Override
    public void onOkClick() {
        String fakePhotos = CommonClass.getSavedPath(getActivity()) + File.separator + "FakePhotos";
        // Uses the folder name at deletePosition to rebuild the full path under FakePhotos.
        String path = new File(fakePhotos).getPath() + File.separator + arrayListFolder.get(deletePosition).getFolder_name();
        File picturesDirectory = new File(path);
        if (picturesDirectory.exists()) {
            // The contents are emptied first, because File.delete removes a directory only when it
            // is empty.
            DirectoryCleaner cleaner = new DirectoryCleaner(picturesDirectory);
            cleaner.clean();
            if (picturesDirectory.delete()) {
                CommonClass.showToast(getActivity(), "Folder deleted successfully");
            }
        }
        // The entry is removed from the list even when the directory was missing or could not be
        // deleted, so the grid and disk can differ until the next reload.
        arrayListFolder.remove(deletePosition);
        picturesAdapter.notifyDataSetChanged();
    }

    /**
     * onCancelClick will not perform any operation directly cancel
     */
    @Override
    public void onCancelClick() {
    }

    /**
     * Ask for confirmation before deleting the folder
     *
     * @param which the chosen dialog option
     */
    @Override
    public void onDialogClick(int which) {
        // The which argument is ignored; any option in the pop-up leads to the delete confirmation
        // dialog.
        CommonClass.showDeleteFolderDialog(getActivity(), PictureFakeFragment.this, getString(R.string.delete_folder_title), getString(R.string.delete_folder_message), getString(R.string.cancel), getString(R.string.delete));
    }

    /**
     * Create the default folders, read all folders and set up the RecyclerView
     */
    private void loadPictures() {
        // Fresh lists are created rather than cleared, so the old adapter keeps its old list and
        // must be replaced below.
        arrayListFile = new ArrayList<>();
        arrayListFolder = new ArrayList<>();
        String fakePhotos = CommonClass.getSavedPath(getActivity()) + File.separator + "FakePhotos";
        File fakePhotosDirectory = new File(fakePhotos);
        if (!fakePhotosDirectory.exists()) {
            fakePhotosDirectory.mkdirs();
        }
        File file = new File(fakePhotos);
        if (file.isDirectory()) {
            // photoPath is set only when FakePhotos is a directory; later steps and onDialogClick
            // depend on it.
            photoPath = file.getPath();
        }
        String galleryPhotoPath = file.getPath() + File.separator + "Gallery Photos";
        String cameraPhotoPath = file.getPath() + File.separator + "Camera Photos";
        File galleryPhotoFile = new File(galleryPhotoPath);
        File cameraPhotoFile = new File(cameraPhotoPath);
        arrayListFile.add(galleryPhotoFile);
        arrayListFile.add(cameraPhotoFile);

        for (int i = 0; i < arrayListFile.size(); i++) {
            if (!arrayListFile.get(i).exists()) {
                boolean isFolderCreated = arrayListFile.get(i).mkdirs();
                // The marker file is written only when mkdirs reports that this call created the
                // folder, so an existing default folder is left as it is.
                if (isFolderCreated) {
                    File noMediaFile = new File(arrayListFile.get(i).getPath() + File.separator + ConstantString.NOMEDIA);
                    if (!noMediaFile.exists()) {
                        try {
                            noMediaFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        //Get the data from the "FakePhotos" Hidden Folder
        for (File f : new File(photoPath).listFiles()) {
            if (f.isDirectory()) {
                PicturesModel picturesModel = new PicturesModel();
                picturesModel.setFolder_name(f.getName());
                picturesModel.setDirectory(photoPath + File.separator + f.getName());
                arrayListFolder.add(picturesModel);
            }
        }
        //Get the files count of every folder
        for (PicturesModel model : arrayListFolder) {
            // Counts are computed in a second pass from photoPath and each folder name.
            model.setSize(String.valueOf(CommonClass.countFiles(new File(photoPath + File.separator + model.getFolder_name()))));
        }

        rv_pictures.setHasFixedSize(true);
        // Two columns, scrolling vertically.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
        rv_pictures.setLayoutManager(gridLayoutManager);

        picturesAdapter = new PicturesAdapter(getActivity(), arrayListFolder);
        rv_pictures.setAdapter(picturesAdapter);
        // The adapter reports clicks and long-clicks to onItemClick and onItemLongClick.
        picturesAdapter.setOnItemClickListener(PictureFakeFragment.this);

        // A new scroll listener is added on every call to loadPictures, in place of the last one.
        rv_pictures.clearOnScrollListeners();
        rv_pictures.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) hides the add button and scrolling up shows it again; dy
                // == 0 leaves it as it is.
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

    }

    /**
     * Delete the folder
     */
    public class DirectoryCleaner {

        private final File mFile;

        public DirectoryCleaner(File file) {
            mFile = file;
        }

        /**
         * Removes everything inside mFile but not mFile itself; it returns at once for null,
         * missing or non-directory targets.
         */
        public void clean() {
            if (mFile == null || !mFile.exists() || !mFile.isDirectory())
                return;
            for (File file : mFile.listFiles())
                delete(file);
        }

        /**
         * Goes depth-first, deleting children before their parent so each directory is empty when
         * its own delete runs; return values are ignored, so failures are silent.
         */
        private void delete(File f) {
            if (f.isDirectory()) {
                for (File c : f.listFiles())
                    delete(c);
            }
            f.delete();
        }
    }

}
