package com.vellerex.calculatorvault.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Mode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shutter, camera switch and cancel over the CameraView with id cameraView that sits beside it.
 * The "media_type" preference (0 photo, 1 video) picks the mode: a photo is saved into the vault's
 * Camera Photos and handed on as a Uri; in video mode each press starts or stops a clip, and the
 * clips recorded so far are handed on after each one ends. The views are bound by
 * CameraControls_ViewBinding.
 */
public class CameraControls extends FrameLayout {

    ImageView facingButton;
    ViewGroup timerLayout;
    Button cancelButton;
    ImageView timerRedPill;
    Chronometer mTime;

    private CameraView cameraView;
    private OnEventListener eventListener;
    private final boolean isVideo;
    private final ArrayList<File> videoList = new ArrayList<>();

    public interface OnEventListener {
        void onCapturingImage(Uri capturedImage);

        void onCapturingVideo(ArrayList<File> capturedVideos);
    }

    private final CameraListener cameraListener = new CameraListener() {
        @Override
        public void onPictureTaken(PictureResult result) {
            result.toBitmap(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // saveImageToSd gives null for a picture that could not be decoded or saved.
                    String path = CommonClass.saveImageToSd(bitmap, getContext());
                    if (path != null && eventListener != null) {
                        eventListener.onCapturingImage(CommonClass.getUri(path));
                    }
                }
            });
        }

        @Override
        public void onVideoTaken(VideoResult result) {
            videoList.add(result.getFile());
            if (eventListener != null) {
                eventListener.onCapturingVideo(videoList);
            }
        }
    };

    public CameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.camera_controls, this);
        new CameraControls_ViewBinding(this);
        isVideo = GlobalPreferManager.getInt("media_type", 0) == 1;
    }

    public void setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cameraView = ((View) getParent()).findViewById(R.id.cameraView);
        if (cameraView != null) {
            cameraView.setMode(isVideo ? Mode.VIDEO : Mode.PICTURE);
            cameraView.addCameraListener(cameraListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (cameraView != null) {
            cameraView.removeCameraListener(cameraListener);
        }
        super.onDetachedFromWindow();
    }

    boolean onTouchFacing(View view, MotionEvent motionEvent) {
        // The camera is not switched in the middle of a clip; between clips it may be.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && cameraView != null && !cameraView.isTakingVideo()) {
            cameraView.toggleFacing();
        }
        return true;
    }

    boolean onTouchCancel(View view, MotionEvent motionEvent) {
        // Leaves the camera with no result; the fragment closes the camera on pause.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
        return true;
    }

    /**
     * Presses the shutter down while touched; returns false so that the click still reaches
     * onCaptureClick.
     */
    boolean onTouchCapture(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setScaleX(0.9f);
            view.setScaleY(0.9f);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
        return false;
    }

    void onCaptureClick() {
        if (cameraView == null) {
            return;
        }
        if (!isVideo) {
            if (!cameraView.isTakingPicture()) {
                cameraView.takePicture();
            }
        } else if (cameraView.isTakingVideo()) {
            cameraView.stopVideo();
            mTime.stop();
            timerRedPill.clearAnimation();
            timerLayout.setVisibility(View.INVISIBLE);
        } else {
            try {
                cameraView.takeVideo(CommonClass.createVideoFile(getContext()));
                mTime.setBase(SystemClock.elapsedRealtime());
                mTime.start();
                // The red pill blinks while a clip is being recorded.
                Animation blink = new AlphaAnimation(1f, 0f);
                blink.setDuration(500);
                blink.setRepeatMode(Animation.REVERSE);
                blink.setRepeatCount(Animation.INFINITE);
                timerRedPill.startAnimation(blink);
                timerLayout.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
