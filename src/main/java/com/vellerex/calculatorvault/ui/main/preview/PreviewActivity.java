/*
 * Shows a full-screen preview of one file whose path arrives under ConstantString.PATH in the
 * launching intent. A path containing ".mp4" is played in a VideoView. Any other path is loaded as
 * an image with Picasso, scaled to fit inside the ImageView. The lifecycle callbacks pause, resume
 * and finally stop the video, so playback follows whether the screen is visible.
 */
package com.vellerex.calculatorvault.ui.main.preview;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PreviewActivity extends BaseActivity {

    private ImageButton ib_close, ib_tick;
    private VideoView video_preview;
    private ImageView image_preview;
    private String filePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filePath = extras.getString(ConstantString.PATH);
        }
        // A missing extra becomes "", so the contains check in initViews never runs on null.
        if (filePath == null) {
            filePath = "";
        }
        initViews();
    }

    @Override
    protected void initViews() {
        ib_close = (ImageButton) findViewById(R.id.ib_close);
        ib_tick = (ImageButton) findViewById(R.id.ib_tick);
        video_preview = (VideoView) findViewById(R.id.video_preview);
        image_preview = (ImageView) findViewById(R.id.image_preview);

        try {
            // This is a substring match, so both "a.mp4" and "a.mp4.bak" take the video branch.
            if (filePath.contains(".mp4")) {
                video_preview.setVideoPath(filePath);
                video_preview.requestFocus();
                video_preview.start();

            } else {
                // fit() holds the request until image_preview has been measured, then scales the
                // image to those bounds.
                Picasso.with(PreviewActivity.this).load(new File(filePath)).fit().centerInside().into(image_preview);
            }
        } catch (Throwable e) {

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (video_preview != null) {
            video_preview.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (video_preview != null) {
            // Pausing here and resuming in onResume lets playback stop while the screen is hidden
            // and continue when it returns.
            video_preview.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (video_preview != null) {
            video_preview.stopPlayback();
        }
        // Clearing the field makes the null checks in onResume and onPause skip the released view.
        video_preview = null;
    }
}
