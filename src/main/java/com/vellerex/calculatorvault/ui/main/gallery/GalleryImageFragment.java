/*
 * Lists the device's image albums as a two-column grid with one cell per MediaStore bucket, and
 * opens a GalleryDetailFragment for the tapped bucket. When the view is created, the arguments
 * supply a directory path and name, then initViews starts LoadingGalleryImages, whose background
 * step fills arrayListBucket through getPicBuckets and getPicturesCount. Back on the main thread,
 * onPostExecute dismisses the progress dialog and populateRecyclerView turns that list into the
 * grid. The host activity must implement OnFragmentInteractionListener, which sets the toolbar
 * title and swaps in the detail screen. Taps reach the grid through RecyclerTouchListener, which
 * reports the touched child position via ClickListener.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnFragmentInteractionListener;
import com.vellerex.calculatorvault.ui.main.BaseFragment;
import com.vellerex.calculatorvault.ui.main.gallery.adapter.BucketsAdapter;
import com.vellerex.calculatorvault.ui.main.gallery.model.GalleryModel;
import com.vellerex.calculatorvault.utils.ConstantString;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryImageFragment extends BaseFragment {
    /**
     * Static, so one list is shared by every instance; this fragment only clears it in
     * onCreateView.
     */
    public static List<String> imagesList = new ArrayList<>();
    /**
     * Read by getPicBuckets: index 0 is the album name, index 1 the file path.
     */
    private final String[] projection = new String[]{"bucket_display_name", "_data"};
    /**
     * Used by getPicturesCount, which reads only index 1, the file path.
     */
    private final String[] projectionImage = new String[]{"_display_name", "_data"};
    private OnFragmentInteractionListener onFragmentInteractionListener;
    private RecyclerView recycler_view;
    private TextView tv_no_data;
    private BucketsAdapter mAdapter;
    private ProgressDialog progressDialog;
    /**
     * Both keep their initial values when no arguments were set, and both are passed unchanged to
     * the detail screen on a tap.
     */
    private String dirPath = "";
    private String directory_name = "";
    /**
     * Written on the background thread by getPicBuckets, then read on the main thread by
     * populateRecyclerView and the tap handler; a grid position is an index into this list.
     */
    private ArrayList<GalleryModel> arrayListBucket = new ArrayList<>();
    /**
     * Overwritten by each getPicturesCount call, so after loading it holds the paths of the last
     * bucket counted.
     */
    private List<String> mediaList = new ArrayList<>();

    public GalleryImageFragment() {
    }

    /**
     * The keys used here are the ones onCreateView reads back, so creating the fragment through
     * this factory is what sets dirPath and directory_name.
     */
    public static GalleryImageFragment newInstance(String path, String directory_name) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        Bundle args = new Bundle();
        args.putString(ConstantString.DIRECTORY, path);
        args.putString(ConstantString.DIRECTORY_NAME, directory_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_gallery, container, false);

        if (getArguments() != null) {
            dirPath = getArguments().getString(ConstantString.DIRECTORY);
            directory_name = getArguments().getString(ConstantString.DIRECTORY_NAME);
        }
        // Both lists start empty each time a view is created, before the loader runs.
        arrayListBucket.clear();
        imagesList.clear();

        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time means onResume and the tap handler can call the listener without
        // a null check until onDetach clears it.
        if (context instanceof OnFragmentInteractionListener) {
            onFragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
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
        // Runs on every resume, so the gallery title is set again each time this fragment comes
        // back to the front.
        onFragmentInteractionListener.changeToolBarTitle(getString(R.string.gallery));
    }

    @Override
    protected void initViews(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);
        tv_no_data = view.findViewById(R.id.tv_no_data);

        // The task's onPostExecute uses recycler_view and tv_no_data, so both must be found before
        // it starts.
        new LoadingGalleryImages().execute();
    }

    private void populateRecyclerView() {

        // An empty result shows the no-data text and hides the grid instead of building an
        // adapter.
        if (arrayListBucket.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
            mAdapter = new BucketsAdapter(arrayListBucket, getActivity());
            // Two columns; the adapter is given the same list the tap handler indexes, so a
            // position maps straight to a bucket.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
            recycler_view.setLayoutManager(mLayoutManager);
            recycler_view.setItemAnimator(new DefaultItemAnimator());
            recycler_view.setAdapter(mAdapter);
            recycler_view.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_view, new ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Opens the detail screen for the tapped bucket's name with the image media
                    // type, forwarding the directory values from the arguments.
                    GalleryDetailFragment galleryDetailFragment = GalleryDetailFragment.newInstance(arrayListBucket.get(position).getBucket_name(), ConstantString.IMAGES, dirPath, directory_name);
                    onFragmentInteractionListener.replaceFragment(galleryDetailFragment);
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            recycler_view.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds arrayListBucket with one entry per album, using the album's newest existing file as
     * its cover. Example with rows sorted by date_added as (A, a1.jpg), (B, b1.jpg), (A, a2.jpg):
     * the reverse walk meets a2.jpg first, so A gets cover a2.jpg, then B gets b1.jpg, and a1.jpg
     * is skipped because A is already in albumSet, giving the order A, B. Rows whose file is not
     * on disk are skipped, so an album with no existing file gets no entry.
     */
    public void getPicBuckets() {

        arrayListBucket.clear();
        try {
            Cursor cursorImage = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added");
            Set<String> albumSet = new HashSet<>();
            GalleryModel allMediaBuckets;

            // Walk newest first, keeping one entry per bucket
            if (cursorImage.moveToLast()) {
                do {
                    // Thread.interrupted also clears the flag; returning here keeps only the
                    // buckets found so far and skips the count loop.
                    if (Thread.interrupted()) {
                        return;
                    }
                    String album;
                    // A failing row, such as a null path making new File throw, is swallowed so
                    // the walk goes on to the next row.
                    try {
                        album = cursorImage.getString(cursorImage.getColumnIndex(projection[0]));
                        String image = cursorImage.getString(cursorImage.getColumnIndex(projection[1]));

                        File file = new File(image);
                        if (file.exists() && !albumSet.contains(album)) {
                            allMediaBuckets = new GalleryModel();
                            allMediaBuckets.setBucket_name(album);
                            allMediaBuckets.setBucket_image_path(image);
                            albumSet.add(album);

                            arrayListBucket.add(allMediaBuckets);
                        }
                    } catch (Throwable ignored) {
                    }
                }
                while (cursorImage.moveToPrevious());
            }
            // If the query returns null or throws, the outer catch keeps whatever was collected,
            // and an empty list leads to the no-data text.
            cursorImage.close();
        } catch (Throwable ignored) {
        }

        // One extra MediaStore query per bucket, still on the background thread; each count is
        // stored as text.
        for (int i = 0; i < arrayListBucket.size(); i++) {

            arrayListBucket.get(i).setPicture_count(String.valueOf(getPicturesCount(arrayListBucket.get(i).getBucket_name())));
        }


    }

    /**
     * Returns how many distinct, existing file paths MediaStore lists under this bucket display
     * name, or 0 on any failure or interruption. Matching uses only the display name, so folders
     * sharing a name are counted together.
     */
    public int getPicturesCount(String bucketName) {
        Cursor imageCursor = null;
        try {
            imageCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionImage, "bucket_display_name =?", new String[]{bucketName}, "date_added");
            ArrayList<String> result = new ArrayList<>(imageCursor.getCount());
            Set<String> albumSet = new HashSet<>();

            if (imageCursor.moveToLast()) {
                do {
                    if (Thread.interrupted()) {
                        return 0;
                    }
                    String file = imageCursor.getString(imageCursor.getColumnIndex(projectionImage[1]));
                    File newFile = new File(file);
                    // Example: rows x.jpg, x.jpg and y.jpg, with y.jpg missing on disk, give
                    // result [x.jpg] and a count of 1.
                    if (newFile.exists() && !albumSet.contains(file)) {
                        result.add(file);
                        albumSet.add(file);
                    }

                }
                while (imageCursor.moveToPrevious());
            }
            imageCursor.close();

            // The returned count is the size of result, copied through mediaList.
            mediaList.clear();
            mediaList.addAll(result);
            return mediaList.size();
        } catch (Throwable ignored) {
            return 0;
        } finally {
            // Also closes the cursor when an exception or the interrupted return left the try
            // early.
            if (imageCursor != null) imageCursor.close();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which does all
     * MediaStore work off it.
     */
    private class LoadingGalleryImages extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getPicBuckets();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismiss and grid building share one try, so if dismissing throws, the grid is not
            // built either.
            try {
                progressDialog.dismiss();
                populateRecyclerView();
            } catch (Throwable ignored) {
            }
        }

        @Override
        protected void onPreExecute() {
            // Kept in a field so onPostExecute can dismiss the same dialog.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_images));
        }
    }

    /**
     * Turns raw touches on the RecyclerView into per-item tap and long-press callbacks, using a
     * GestureDetector to tell them apart.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event that ends a single tap, and that is the event that fires onClick
                    // below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive from the detector's own callback, so the child is looked
                    // up again from the press coordinates.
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
            // Because of the short-circuit order, the detector is fed only events that land over a
            // child; events over empty space never reach it.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never claims the gesture, so scrolling and the children's own touch
            // handling go on, and onTouchEvent below is never called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Callbacks receive the touched child view and the position RecyclerView reports for it.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

}
