/*
 * Shows a live CameraView, opened in onResume and closed in onPause, beside a CameraControls view
 * that reports captures back to this fragment. A photo ends the host activity at once, with its
 * file path in a "filePath" result extra. Video clips are only collected; the Next button appears
 * once at least one clip exists, merges them with CommonClass.appendRecordings and returns the
 * merged file's path the same way. The host must implement OnFragmentInteractionListener, or
 * attaching throws.
 */
package com.vellerex.calculatorvault.ui.main.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnFragmentInteractionListener;
import com.vellerex.calculatorvault.ui.main.BaseFragment;
import com.vellerex.calculatorvault.utils.CameraControls;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.otaliastudios.cameraview.CameraView;

import java.io.File;
import java.util.ArrayList;

public class CameraFragment extends BaseFragment implements CameraControls.OnEventListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "CameraFragment";
    OnFragmentInteractionListener mListener;
    private CameraControls mCameraControls;
    CameraView cameraView;
    public static final int PICK_IMAGE_GALLERY = 0x01;
    public static final int TRIM_VIDEO_REQUEST = 0x69;
    public static final int IMAGE_GALLERY = 0x02;
    private Button btnNext;
    ArrayList<String> permissions = new ArrayList<>();
    /**
     * Holds the clips CameraControls last reported, which Next passes to
     * CommonClass.appendRecordings.
     */
    ArrayList<File> videoList = new ArrayList<>();

    public CameraFragment() {

    }

    /**
     * Passes an empty arguments bundle; the fragment reads no arguments in this code.
     */
    public static CameraFragment newInstance() {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera,
                container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first, since the controls and Next button fields are null until it
        // finds them.
        mCameraControls.setEventListener(this);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no clips Next does nothing, and if merging returns null the activity stays
                // open and the clip list is kept.
                if(videoList.size()>0) {
                    File myVideoFile = CommonClass.appendRecordings(videoList,getActivity());
                    if(myVideoFile!=null){
                        Intent intent = new Intent();
                        intent.putExtra("filePath", myVideoFile.getAbsolutePath());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    protected void initViews(View view) {
        // The CameraView, controls and Next button are looked up from the inflated fragment_camera
        // layout, and later callbacks assume these ids exist.
        cameraView = view.findViewById(R.id.cameraView);
        mCameraControls = view.findViewById(R.id.camera_controls);
        btnNext = view.findViewById(R.id.btn_next);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(cameraView != null) {
                cameraView.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        try {
            // Any exception from closing is printed and swallowed, so onPause still reaches
            // super.onPause.
            cameraView.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the host context, and a host without the interface fails here
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnComposeFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCapturingImage(Uri capturedImage) {
        // The photo is compressed first, and only the compressed file's path is returned; if
        // compressing fails, the saved photo's own path is returned.
        File compressedImageFile = CommonClass.compressImage(getContext(), capturedImage);
        Intent intent = new Intent();
        intent.putExtra("filePath", compressedImageFile != null ? compressedImageFile.getAbsolutePath() : capturedImage.getPath());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onCapturingVideo(ArrayList<File> capturedVideos) {
        // An empty report hides Next with INVISIBLE, which keeps its layout space, and leaves
        // videoList unchanged.
        if(capturedVideos.size()>0) {
            btnNext.setVisibility(View.VISIBLE);
            videoList = capturedVideos;
        } else
            btnNext.setVisibility(View.INVISIBLE);
    }
}
