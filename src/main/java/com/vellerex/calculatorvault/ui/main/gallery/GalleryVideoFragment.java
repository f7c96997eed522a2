/*
 * Lists the device's video albums as a two-column grid, one cell per MediaStore video bucket, and
 * opens a GalleryDetailFragment of videos for the tapped bucket. onCreateView reads the directory
 * path and name from the arguments, then initViews starts LoadingGalleryVideos, whose background
 * step fills arrayListBucket through getVideoBuckets and one getVideosCount query per bucket.
 * onPostExecute then dismisses the progress dialog, and populateRecyclerView builds the grid or
 * shows the no-data text when nothing was found. The host activity must implement
 * OnFragmentInteractionListener for the toolbar title and the screen change, and taps come in
 * through RecyclerTouchListener and ClickListener.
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

public class GalleryVideoFragment extends BaseFragment {
    /**
     * Read by getVideoBuckets: index 0 is the bucket name, index 1 the file path.
     */
    private final String[] projection = new String[]{"bucket_display_name", "_data"};
    /**
     * Used by getVideosCount, which reads only the path column at index 1.
     */
    private final String[] projectionVideo = new String[]{"_display_name", "_data"};
    private OnFragmentInteractionListener onFragmentInteractionListener;
    private RecyclerView recyclerView;
    private TextView tv_no_data;
    private BucketsAdapter mAdapter;
    private ProgressDialog progressDialog;
    /**
     * Filled from the arguments when present and handed unchanged to the detail screen on a tap.
     */
    private String dirPath = "";
    private String directory_name = "";
    /**
     * Filled off the main thread by getVideoBuckets and read on it afterwards; each grid position
     * indexes this list.
     */
    private ArrayList<GalleryModel> arrayListBucket = new ArrayList<>();
    /**
     * Reused by every getVideosCount call; it ends up holding the paths of the last bucket
     * counted, or nothing if that count failed.
     */
    private List<String> mediaList = new ArrayList<>();


    public GalleryVideoFragment() {

    }

    /**
     * Stores the path and name under the same keys onCreateView reads, so this factory is how the
     * fragment gets its directory values.
     */
    public static GalleryVideoFragment newInstance(String path, String directory_name) {
        GalleryVideoFragment fragment = new GalleryVideoFragment();
        Bundle args = new Bundle();
        args.putString(ConstantString.DIRECTORY, path);
        args.putString(ConstantString.DIRECTORY_NAME, directory_name);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_gallery, container, false);

        if (getArguments() != null) {
            dirPath = getArguments().getString(ConstantString.DIRECTORY);
            directory_name = getArguments().getString(ConstantString.DIRECTORY_NAME);
        }

        // Starts each new view from an empty list; getVideoBuckets clears it again before filling.
        arrayListBucket.clear();
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens at attach time, so later listener calls in onResume and the tap handler
        // rely on it being set until onDetach.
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
        // Runs on each resume, so the title is set again whenever this fragment returns to the
        // front.
        onFragmentInteractionListener.changeToolBarTitle(getString(R.string.gallery));
    }

    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        tv_no_data = view.findViewById(R.id.tv_no_data);

        // Started after both views are found, since onPostExecute uses them.
        new LoadingGalleryVideos().execute();
    }

    /**
     * Rebuilds arrayListBucket with one GalleryModel per video album, then fills in each album's
     * count. There is no per-row catch, so a row that throws while being read ends the whole walk
     * through the outer catch; the buckets collected so far are kept and still get counts. Only an
     * interrupt skips the count loop.
     */
    public void getVideoBuckets() {

        arrayListBucket.clear();


        try {
            // Sorted by date_added ascending, so the reverse walk below meets each bucket's newest
            // video first and uses it as the cover path. A failed query, or a screen already left,
            // ends the walk instead of crashing the worker thread.
            Cursor cursorVideo = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added");
            Set<String> albumSet = new HashSet<>();

            // Walk newest first, keeping one entry per bucket
            if (cursorVideo.moveToLast()) {
                do {
                    String album;
                    if (Thread.interrupted()) {
                        return;
                    }
                    album = cursorVideo.getString(cursorVideo.getColumnIndex(projection[0]));
                    String video = cursorVideo.getString(cursorVideo.getColumnIndex(projection[1]));
                    // A row with no file path is skipped.
                    if (video == null) continue;

                    // The continue above jumps to the while condition, so moveToPrevious still
                    // runs and a null path does not stop the walk.
                    File file = new File(video);
                    // A file missing on disk is passed over, so the cover comes from the newest
                    // row whose file still exists; an album whose files are all gone gets no cell.
                    if (file.exists() && !albumSet.contains(album)) {
                        GalleryModel allMediaBuckets = new GalleryModel();
                        allMediaBuckets.setBucket_name(album);
                        allMediaBuckets.setBucket_image_path(video);
                        albumSet.add(album);

                        arrayListBucket.add(allMediaBuckets);
                    }


                }
                while (cursorVideo.moveToPrevious());
            }
            // A null cursor throws at moveToLast and lands in the catch below, leaving the list
            // empty.
            cursorVideo.close();
        } catch (Throwable ignored) {
        }

        // Counts are filled after the walk, one query per bucket, and stored as text on each
        // GalleryModel.
        for (int i = 0; i < arrayListBucket.size(); i++) {

            arrayListBucket.get(i).setPicture_count(String.valueOf(getVideosCount(arrayListBucket.get(i).getBucket_name())));
        }


    }

    /**
     * Runs on the main thread once loading ends; the adapter and the tap handler share
     * arrayListBucket, so a tapped position maps straight to a bucket.
     */
    private void populateRecyclerView() {


        if (arrayListBucket.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mAdapter = new BucketsAdapter(arrayListBucket, getActivity());
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Opens the detail screen for the tapped bucket with the video media type and
                    // the directory values from the arguments.
                    GalleryDetailFragment galleryDetailFragment = GalleryDetailFragment.newInstance(arrayListBucket.get(position).getBucket_name(), ConstantString.VIDEOS, dirPath, directory_name);
                    onFragmentInteractionListener.replaceFragment(galleryDetailFragment);
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        } else {
            // With no buckets, only the no-data text shows.
            tv_no_data.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Counts distinct, existing video paths that MediaStore lists under the given bucket display
     * name. Example: rows v1.mp4, v1.mp4 and v2.mp4, with v2.mp4 gone from disk, give a count of
     * 1. Any failure or an interrupt returns 0.
     */
    public int getVideosCount(String album) {
        Cursor videoCursor = null;
        try {
            videoCursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideo, "bucket_display_name =?", new String[]{album}, "date_added");
            ArrayList<String> result = new ArrayList<>(videoCursor.getCount());
            Set<String> albumSet = new HashSet<>();

            if (videoCursor.moveToLast()) {
                do {
                    // This return skips the mediaList update, so the list keeps the previous
                    // bucket's paths.
                    if (Thread.interrupted()) {
                        return 0;
                    }
                    String file = videoCursor.getString(videoCursor.getColumnIndex(projectionVideo[1]));
                    File newFile = new File(file);
                    if (newFile.exists() && !albumSet.contains(file)) {
                        result.add(file);
                        albumSet.add(file);
                    }
                }
                while (videoCursor.moveToPrevious());
            }
            videoCursor.close();

            mediaList.clear();
            mediaList.addAll(result);
            return mediaList.size();

        } catch (Throwable ignored) {

            // After a failed count mediaList is left empty rather than holding the previous
            // bucket's paths.
            mediaList.clear();
            return 0;
        } finally {
            // Closes the cursor as well when an exception or the interrupted return left the try
            // early.
            if (videoCursor != null) videoCursor.close();
        }

    }

    /**
     * doInBackground does the MediaStore work off the main thread; the pre and post steps around
     * it run on the main thread.
     */
    private class LoadingGalleryVideos extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getVideoBuckets();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Only the dismiss is guarded, so a failure to dismiss does not stop the grid from
                // being built next.
                progressDialog.dismiss();
            } catch (Throwable ignored) {
            }
            populateRecyclerView();
        }

        @Override
        protected void onPreExecute() {
            // Kept in a field so onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_videos));
        }
    }

    /**
     * Turns touches on the grid into per-item tap and long-press callbacks through a
     * GestureDetector.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true lets the detector report the up event that ends a single tap,
                    // which is what triggers onClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector's callback, so the child under the press
                    // is looked up here.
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
            // The detector only sees events that land over a child, because the checks before it
            // short-circuit.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Never intercepting leaves scrolling and the children's own touches working, which is
            // also why onTouchEvent below never runs.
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
     * Receives the touched child view and the position RecyclerView reports for it.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

}
