/*
 * Lists the images or videos of one device media bucket in a three-column grid, lets the user pick
 * some, and moves the picks into the vault directory. The arguments are copied into static fields
 * that the grid, the background task and moveFile all read, so every instance shares them. A tap
 * or long press flows from RecyclerTouchListener to ClickListener, which updates the parallel
 * selected flags and selectedMediaList and then refreshes the options menu. When the OK action is
 * chosen, HideData copies each file, drops its media store row, records its path in DbHelper, and
 * then closes the activity.
 */
package com.vellerex.calculatorvault.ui.main.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnFragmentInteractionListener;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.ui.main.BaseFragment;
import com.vellerex.calculatorvault.ui.main.gallery.adapter.MediaAdapter;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryDetailFragment extends BaseFragment {


    private List<String> mediaList = new ArrayList<>();
    public static String dirPath = "";
    /**
     * Only directory_name starts as ""; type and bucket_name stay null until onCreateView reads
     * the arguments.
     */
    public static String type, bucket_name, directory_name = "";
    private RecyclerView recyclerView;
    private MediaAdapter mAdapter;
    private DbHelper mDbHelper;
    private ProgressDialog progressDialog;
    private OnFragmentInteractionListener onFragmentInteractionListener;
    /**
     * Set by the hide task when a file could not be copied, so the hiding is not reported as done.
     */
    private boolean hideFailed;

    public GalleryDetailFragment() {

    }

    /**
     * Holds the chosen file paths in the order they were picked; an entry is removed by value,
     * which works because getPictures and getVideos drop duplicate paths.
     */
    private ArrayList<String> selectedMediaList = new ArrayList<>();
    /**
     * Parallel to mediaList: index i tells whether mediaList.get(i) is currently picked.
     */
    private ArrayList<Boolean> selected = new ArrayList<>();
    private final String[] projectionImage = {
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA
    };
    private final String[] projectionVideo = {
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATA
    };

    /**
     * bucket_name is the media store bucket display name to list, from selects images or videos,
     * directory is where files are moved, and directory_name is used in the database tag.
     */
    public static GalleryDetailFragment newInstance(final String bucket_name, final String from, final String directory, final String directory_name) {
        final GalleryDetailFragment galleryFragment = new GalleryDetailFragment();
        Bundle args = new Bundle();
        args.putString(ConstantString.BUCKET_NAME, bucket_name);
        args.putString(ConstantString.FROM, from);
        args.putString(ConstantString.DIRECTORY, directory);
        args.putString(ConstantString.DIRECTORY_NAME, directory_name);
        galleryFragment.setArguments(args);
        return galleryFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery_detail, container, false);
        mDbHelper = new DbHelper(getContext());

        if (getArguments() != null) {
            type = getArguments().getString(ConstantString.FROM);
            bucket_name = getArguments().getString(ConstantString.BUCKET_NAME);
            dirPath = getArguments().getString(ConstantString.DIRECTORY);
            // These statics are what HideData and moveFile later read, so a newer instance
            // overwrites the values seen by an older one.
            directory_name = getArguments().getString(ConstantString.DIRECTORY_NAME);
        }
        setHasOptionsMenu(true);
        // Media is queried synchronously on the main thread inside initViews, before the view is
        // returned.
        mediaList.clear();
        selectedMediaList.clear();
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails fast with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            onFragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onFragmentInteractionListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentInteractionListener.changeToolBarTitle(bucket_name);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_ok);
        // This runs again after each invalidateOptionsMenu call from the click handlers, so the OK
        // action shows as soon as at least one item is picked.
        if (selectedMediaList.size() > 0) {
            menuItem.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        if (id == R.id.action_ok) {
            new HideData().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The exact-case equals here differs from the equalsIgnoreCase checks in HideData.
        if (type.equals(ConstantString.IMAGES)) {
            getPictures(bucket_name);
        } else {
            getVideos(bucket_name);
        }

    }

    public void getPictures(String bucket) {
        // Rows are sorted by DATE_ADDED ascending, so the loop below walks from the last row back
        // to the first in order to list the newest files first.
        Cursor cur = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projectionImage, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?", new String[]{bucket}, MediaStore.Images.Media.DATE_ADDED);
        List<String> result = new ArrayList<String>(cur.getCount());
        Set<String> allPath = new HashSet<String>();
        if (cur.moveToLast()) {
            do {
                // On interrupt the method returns early, and mediaList and the grid are left
                // unchanged.
                if (Thread.interrupted()) {
                    return;
                }
                final String data = cur.getString(
                        cur.getColumnIndex(projectionImage[1]));
                // Keeps only paths that still exist on disk, and only their first occurrence; for
                // example rows a, b, a, with b deleted, yield [a].
                if (new File(data).exists() && !allPath.contains(data)) {
                    result.add(data);
                    allPath.add(data);
                }
            } while (cur.moveToPrevious());
        }
        cur.close();
        mediaList.clear();
        selectedMediaList.clear();
        mediaList.addAll(result);
        populateRecyclerView("image");
    }

    public void getVideos(String bucket) {
        // The same newest-first walk, existence filter and duplicate filter as getPictures, but
        // against the video table.
        Cursor cur = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projectionVideo, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " =?", new String[]{bucket}, MediaStore.Video.Media.DATE_ADDED);
        List<String> result = new ArrayList<String>(cur.getCount());
        Set<String> allPath = new HashSet<String>();
        if (cur.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                final String data = cur.getString(
                        cur.getColumnIndex(projectionVideo[1]));
                if (new File(data).exists() && !allPath.contains(data)) {
                    result.add(data);
                    allPath.add(data);
                }
            } while (cur.moveToPrevious());
        }
        cur.close();
        mediaList.clear();
        selectedMediaList.clear();
        mediaList.addAll(result);
        populateRecyclerView("video");
    }

    private void populateRecyclerView(String type) {

        // One false flag per loaded path, so that selected stays index-aligned with mediaList.
        selected.clear();
        for (int i = 0; i < mediaList.size(); i++) {
            selected.add(false);
        }

        mAdapter = new MediaAdapter(type, mediaList, selected, getActivity());
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        // A zero change duration makes notifyItemChanged redraw a toggled cell with no cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A picked item always makes selectedMediaList non-empty, so in practice a tap
                // toggles. With nothing picked, the tap can only add the item.
                if (selectedMediaList.size() > 0) {
                    if (!selected.get(position)) {
                        selected.set(position, !selected.get(position));
                        selectedMediaList.add(mediaList.get(position));
                        mAdapter.notifyItemChanged(position);
                    } else if (selected.get(position)) {
                        selected.set(position, !selected.get(position));
                        selectedMediaList.remove(mediaList.get(position));
                        mAdapter.notifyItemChanged(position);
                    }
                } else {
                    if (!selected.get(position)) {
                        selected.set(position, !selected.get(position));
                        selectedMediaList.add(mediaList.get(position));
                        mAdapter.notifyItemChanged(position);
                    }
                }
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onLongClick(View view, int position) {
                // A long press only starts a selection; once anything is picked, long presses are
                // ignored and taps do the toggling.
                if (selectedMediaList.size() < 1) {
                    if (!selected.get(position)) {
                        selected.set(position, !selected.get(position));
                        selectedMediaList.add(mediaList.get(position));
                        mAdapter.notifyItemChanged(position);
                    } else if (selected.get(position)) {
                        selected.set(position, !selected.get(position));
                        selectedMediaList.remove(mediaList.get(position));
                        mAdapter.notifyItemChanged(position);
                    }
                    getActivity().invalidateOptionsMenu();
                }
            }
        }));
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report the tap,
            // which fires onClick below. A long press is delivered directly from onLongPress
            // instead.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never claims the gesture, so scrolling and child views still get
            // every event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

    }

    private class HideData extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {

            if (type.equalsIgnoreCase(ConstantString.IMAGES)) {
                hideImageFile();
            } else if (type.equalsIgnoreCase(ConstantString.VIDEOS)) {
                hideVideoFile();
            }
            return null;
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is up while files are moved.
         */
        protected void onPreExecute() {

            if (type.equalsIgnoreCase(ConstantString.IMAGES)) {
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.hiding_images));
            } else {
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.hiding_videos));
            }
        }

        /**
         * Any exception here, such as from getActivity returning null after the fragment detaches,
         * is swallowed so the dialog-and-finish sequence cannot crash the app.
         */
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
                if (hideFailed) {
                    CommonClass.showToast(getActivity(), getString(R.string.hidding_failed));
                } else if (type.equalsIgnoreCase(ConstantString.IMAGES)) {
                    CommonClass.showToast(getActivity(), getString(R.string.image_hided));
                } else {
                    CommonClass.showToast(getActivity(), getString(R.string.videos_hided));
                }
                getActivity().finish();
            } catch (Exception e) {
            }
        }
    }

    private void hideImageFile() {
        for (int i = 0; i < selectedMediaList.size(); i++) {
            File oldFile = new File(selectedMediaList.get(i));
            File targetDir = new File(dirPath);
            try {
                // The database row is written only once the file is copied.
                moveFile(oldFile, targetDir);
                // When the is_fake_password preference is true, records go through insertFakeData
                // instead of insertData. Either way the tag is type + "_" + directory_name; for
                // example, type "X" and directory name "Trip" give "X_Trip".
                if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                    mDbHelper.insertData(mDbHelper, selectedMediaList.get(i), type + "_" + directory_name);
                } else {
                    mDbHelper.insertFakeData(mDbHelper, selectedMediaList.get(i), type + "_" + directory_name);
                }
            } catch (IOException e) {
                e.printStackTrace();
                hideFailed = true;
            }
        }
    }

    private void hideVideoFile() {
        for (int i = 0; i < selectedMediaList.size(); i++) {
            File oldFile = new File(selectedMediaList.get(i));
            File targetDir = new File(dirPath);
            try {
                moveFile(oldFile, targetDir);
                // Mirrors hideImageFile but uses the video insert methods of DbHelper.
                if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                    mDbHelper.insertVideoData(mDbHelper, selectedMediaList.get(i), type + "_" + directory_name);
                } else {
                    mDbHelper.insertFakeVideoData(mDbHelper, selectedMediaList.get(i), type + "_" + directory_name);
                }
            } catch (IOException e) {
                e.printStackTrace();
                hideFailed = true;
            }
        }
    }

    // Copies the file into the target directory and removes its entry from the media store
    private void moveFile(File sourceFile, File targetDirectory) throws IOException {
        CommonClass.moveFile(getActivity(), type, sourceFile, targetDirectory);
    }
}
