/*
 * Shows the vault's video folders as a two-column grid and lets the user add, open and delete
 * them, or record a new video. On every resume, loadVideos scans the Videos directory under the
 * saved root. It first makes sure the two default folders exist with a marker file, then rebuilds
 * the folder list and the adapter. A tap on the add button opens a name dialog, and
 * onDialogClick(String) creates the folder under videoPath and appends it to the grid. A long
 * press stores deletePosition, and two dialogs later onOkClick deletes that folder. The video menu
 * action checks permissions and then launches CameraActivity with request code VIDEO_PIC_REQUEST, whose result
 * is recorded through DbHelper before the grid reloads.
 */
package com.vellerex.calculatorvault.ui.main.videos;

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
import com.vellerex.calculatorvault.ui.main.detail_view.video_detail.VideoViewActivity;
import com.vellerex.calculatorvault.ui.main.videos.adapter.VideoAdapter;
import com.vellerex.calculatorvault.ui.main.videos.model.VideoModel;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.vellerex.calculatorvault.utils.PermissionUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideosFragment extends BaseFragment implements View.OnClickListener, OnDialogFolderNameClickListener, OnItemClickListener, PermissionResultCallback, OnDeleteFolderClickListener, OnDialogClickListener {

    private FloatingActionButton fb_add_folder;
    private RecyclerView rv_videos;
    private DbHelper dbHelper;
    /**
     * Path of the Camera Videos folder under the saved root, built once when the view is created.
     */
    private String dirVideos;
    private VideoAdapter videoAdapter;
    private GridLayoutManager gridLayoutManager;
    private PermissionUtils permissionUtils;

    /**
     * The two default folder Files; loadVideos rebuilds this list on every call.
     */
    private ArrayList<File> arrayListFile = new ArrayList<>();
    /**
     * Backs the adapter. loadVideos replaces it with a new list and a new adapter, while
     * onDialogClick and onOkClick change it in place and call notifyDataSetChanged.
     */
    private ArrayList<VideoModel> arrayListFolder = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    /**
     * Stays empty until loadVideos sets it to the Videos root; onDialogClick builds new folder
     * paths from it, so it depends on a load having run.
     */
    private String videoPath = "";
    /**
     * Index chosen by the last long press. onOkClick reads it only after the pop-up and the
     * confirmation dialog have both been accepted.
     */
    private int deletePosition;
    File photoFile = null;

    public static VideosFragment newInstance() {

        // The arguments bundle is empty; nothing is read back from it.
        VideosFragment fragment = new VideosFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_videos, container, false);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        permissionUtils = new PermissionUtils(getActivity());
        // Routes permission outcomes back to PermissionGranted, PartialPermissionGranted and
        // PermissionDenied.
        permissionUtils.setPermissionResultCallback(this);

        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);

        dbHelper = new DbHelper(getActivity());
        dirVideos = CommonClass.getSavedPath(getActivity()) + File.separator + videosFolder() + File.separator + "Camera Videos";
        initViews(inflate);

        return inflate;
    }

    /** The folder under the saved root that holds this tab's video folders. */
    protected String videosFolder() {
        return "Videos";
    }

    /** Files a recorded video's original path in this vault's video table. */
    protected void insertRecordedVideo(DbHelper dbHelper, String path, String folder) {
        dbHelper.insertVideoData(dbHelper, path, folder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the counts are current after returning from the viewer or
        // the camera.
        loadVideos();
    }

    @Override
    protected void initViews(View rootView) {

        rv_videos = (RecyclerView) rootView.findViewById(R.id.rv_videos);
        fb_add_folder = (FloatingActionButton) rootView.findViewById(R.id.fb_add_folder);
        fb_add_folder.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The shared main menu is inflated and only these items are made visible; the delete item
        // is looked up but left as it is.
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem action_video = menu.findItem(R.id.action_video);
        MenuItem action_information = menu.findItem(R.id.action_information);
        MenuItem action_rate_this = menu.findItem(R.id.action_rate_this);
        MenuItem action_contact_us = menu.findItem(R.id.action_contact_us);
        MenuItem action_share_this_app = menu.findItem(R.id.action_share_this_app);
        action_video.setVisible(true);
        action_information.setVisible(true);
        action_rate_this.setVisible(true);
        action_contact_us.setVisible(true);
        action_share_this_app.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_information:
                CommonClass.show_information_pop_up(getActivity(), this, 0);

                break;

            case R.id.action_video:
                // All four permissions are requested together under request code PERMISSION_CODE; granting
                // them leads to PermissionGranted, which opens the camera.
                permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);
                break;

            case R.id.action_rate_this:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(intent);
                break;

            case R.id.action_contact_us:
                try {
                    Uri uri = Uri.parse("mailto:support@calculatorvault.example");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Calculator Vault by Example Apps");
                    intent.putExtra(Intent.EXTRA_TEXT, "Hello,");
                    startActivity(intent);

                } catch (ActivityNotFoundException ignored) {
                }
                break;

            case R.id.action_share_this_app:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Calculator Vault by Example Apps");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hide pictures, videos and Lock applications with just a click." + "\nCalculator Vault by Example Apps" + "\n " + Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                sendIntent.setType("text/plain");
                // Started for a result with code CHOOSE_SHARE so that onActivityResult clears the share
                // flag on return, whatever the result code.
                startActivityForResult(Intent.createChooser(sendIntent, "Share via"), ConstantCode.CHOOSE_SHARE);

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        String dir = CommonClass.getSavedPath(getActivity()) + File.separator + videosFolder();
        // The dialog receives the Videos root; the folder it names is created later in
        // onDialogClick(String).
        CommonClass.showFolderNameDialog(getActivity(), this, dir);
    }

    @Override
    public void onDialogClick(String folderName) {
        String dir = videoPath + File.separator + folderName;

        File newFolder = new File(dir);
        if (!newFolder.exists()) {
            newFolder.mkdirs();

        }

        // Adds the same marker file that loadVideos puts in the default folders. An existing
        // marker is kept, and a failure to create one is only printed.
        File nomediafile = new File(dir + File.separator + ConstantString.NOMEDIA);
        if (!nomediafile.exists()) {
            try {
                if (nomediafile.createNewFile()) {
                    Log.e("created", "created");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The grid gains an entry only if the folder exists after mkdirs. Unlike in loadVideos,
        // the model's directory is not set here; only its name and file count are.
        if (newFolder.exists()) {
            VideoModel videoModel = new VideoModel();
            videoModel.setFolder_name(newFolder.getName());
            videoModel.setSize(String.valueOf(CommonClass.countFiles(newFolder)));
            arrayListFolder.add(videoModel);
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), VideoViewActivity.class);
        // Only the folder name is passed, so the viewer has to resolve it to a path itself.
        intent.putExtra(ConstantString.DIRECTORY_NAME, arrayListFolder.get(position).getFolder_name());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The two default folders cannot be deleted
        if (!(arrayListFolder.get(position).getFolder_name().equals("Gallery Videos") || arrayListFolder.get(position).getFolder_name().equals("Camera Videos"))) {
            deletePosition = position;
            // The pop-up calls back onDialogClick(int), which opens the confirmation dialog whose
            // OK button reaches onOkClick.
            CommonClass.show_delete_pop_up(getActivity(), this);
        }
    }

    @Override
    public void onDialogClick(int position) {
        // The position argument is not used; the folder to delete comes from deletePosition, set
        // by the long press.
        CommonClass.showDeleteFolderDialog(getActivity(), this, getString(R.string.delete_folder_title), getString(R.string.delete_folder_message), getString(R.string.cancel), getString(R.string.delete));
    }

    @Override
    public void ShouldShowPopUp(int request_code) {

    }

    /**
     * Rebuilds the grid from disk. It creates the root and default folders if they are missing,
     * lists the subdirectories, counts their files and installs a new layout manager and adapter.
     */
    private void loadVideos() {
        arrayListFolder = new ArrayList<>();
        arrayListFile = new ArrayList<>();
        String parent_folder = CommonClass.getSavedPath(getActivity()) + File.separator + videosFolder();
        String gallery_video = parent_folder + File.separator + "Gallery Videos";
        String camera_video = parent_folder + File.separator + "Camera Videos";

        File file = new File(parent_folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        File filee = new File(parent_folder);
        if (filee.isDirectory()) {
            // When the root is not a directory, videoPath keeps its previous value, which is empty
            // on the first load.
            videoPath = filee.getPath();
        }

        File filess = new File(gallery_video);
        File folder = new File(camera_video);
        arrayListFile.add(filess);
        arrayListFile.add(folder);

        // Both default folders are created with a marker, so they always appear in the listing
        // below, even on a fresh install.
        for (int i = 0; i < arrayListFile.size(); i++) {
            if (!arrayListFile.get(i).exists()) {
                arrayListFile.get(i).mkdirs();
            }
            File nomediafile = new File(arrayListFile.get(i).getPath() + File.separator + ConstantString.NOMEDIA);
            if (!nomediafile.exists()) {
                try {
                    nomediafile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only directories become grid entries and loose files are ignored. The grid order follows
        // listFiles, which gives no ordering guarantee.
        File listFile[] = new File(videoPath).listFiles();
        for (File f : listFile) {
            if (f.isDirectory()) {
                VideoModel videoModel = new VideoModel();
                videoModel.setFolder_name(f.getName());
                videoModel.setDirectory(videoPath + File.separator + f.getName());
                arrayListFolder.add(videoModel);

            }
        }

        for (VideoModel item : arrayListFolder) {
            // The size is the String form of the countFiles result; for example, a folder for
            // which countFiles returns 3 shows "3".
            item.setSize(String.valueOf(CommonClass.countFiles(new File(videoPath + File.separator + item.getFolder_name()))));
        }

        // Vertical grid with two columns.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        rv_videos.setLayoutManager(gridLayoutManager);

        videoAdapter = new VideoAdapter(getActivity(), arrayListFolder);
        rv_videos.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(this);

        // Hide the add button while scrolling down, show it again when scrolling up; the listener
        // of the last load is dropped first, so reloads do not pile them up.
        rv_videos.clearOnScrollListeners();
        rv_videos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list moved toward later items, so the add button hides;
                // a negative dy shows it again, and dy of 0 changes nothing.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils inspects the results and calls one of the three permission callbacks on
        // this fragment.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void PermissionGranted(int request_code) {
        // Sets media_type to 1 before CameraActivity starts; code VIDEO_PIC_REQUEST marks its result in
        // onActivityResult.
        GlobalPreferManager.setInt("media_type", 1);
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        startActivityForResult(intent, ConstantCode.VIDEO_PIC_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success, the "filePath" extra supplies only a file name. The stored path is that name
        // under DCIM/Camera on external storage, filed under ConstantString.VIDEOS plus "_Camera
        // Videos", and the grid is then reloaded.
        if (resultCode == Activity.RESULT_OK && requestCode == ConstantCode.VIDEO_PIC_REQUEST) {

            String filepath = data.getExtras().getString("filePath");

            insertRecordedVideo(dbHelper, Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + new File(filepath).getName(), ConstantString.VIDEOS + "_Camera Videos");
            loadVideos();
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == ConstantCode.VIDEO_PIC_REQUEST) {
        } else if (requestCode == ConstantCode.CHOOSE_SHARE) {
            // Any return from the share chooser, with any result code, resets the share-click
            // flag.
            GlobalPreferManager.setBoolean("is_share_app_click", false);
        }
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        // Asks again for the full list of four, with the same message and request code PERMISSION_CODE.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);

    }

    @Override
    public void PermissionDenied(int request_code) {
        // Same re-request as for a partial grant.
        permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);

    }

    @Override
    public void onOkClick() {

        String parent_folder = CommonClass.getSavedPath(getActivity()) + File.separator + videosFolder();
        File folder = new File(parent_folder);
        // The path is rebuilt from the saved root rather than taken from videoPath, using the name
        // at deletePosition.
        String app_folder_path = folder.getPath() + File.separator + arrayListFolder.get(deletePosition).getFolder_name();

        File delete_folder = new File(app_folder_path);
        if (delete_folder.exists()) {
            // The contents must be removed first, because File.delete removes a directory only
            // when it is empty.
            new DirectoryCleaner(delete_folder).clean();
            boolean deleted = delete_folder.delete();
            if (deleted) {
                // The toast appears only when the directory itself was removed.
                CommonClass.showToast(getActivity(), "Folder deleted successfully");
            }
        }
        // The entry leaves the grid even if deletion on disk failed or the folder was already
        // gone.
        arrayListFolder.remove(deletePosition);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelClick() {

    }

    // Recursively deletes the contents of a directory, leaving the directory itself
    public class DirectoryCleaner {
        private final File mFile;

        public DirectoryCleaner(File file) {
            mFile = file;
        }

        public void clean() {
            // Does nothing for a null, missing or non-directory file.
            if (mFile == null || !mFile.exists() || !mFile.isDirectory())
                return;

            for (File file : mFile.listFiles())
                delete(file);
        }

        /**
         * Depth-first: each directory's children are deleted before the directory, so it is empty
         * by the time its own delete runs. Individual delete results are ignored.
         */
        private void delete(File f) {
            if (f.isDirectory())
                for (File child : f.listFiles())
                    delete(child);

            f.delete();
        }
    }

}
