package com.vellerex.calculatorvault.intruder_selfie;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.intruder_selfie.config.CameraFacing;
import com.vellerex.calculatorvault.intruder_selfie.config.CameraResolution;
import com.vellerex.calculatorvault.send_mail.MailSender;
import com.vellerex.calculatorvault.utils.CommonClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Takes the intruder selfie: a photo from the chosen camera with no preview on screen, saved as
 * IntrudersPhotos/IMG_&lt;millis&gt;_&lt;app name&gt;.jpg under the app's saved path, the name that
 * IntruderSettingsActivity and IntrudersActivity parse.
 */
public class HiddenCamera implements Camera.PictureCallback {
    private static final String TAG = "HiddenCamera";

    private final Context context;
    private final String appName;
    private Camera camera;

    private HiddenCamera(Context context, String appName) {
        this.context = context;
        this.appName = appName;
    }

    /**
     * Called by the lock screens after a wrong PIN, which it counts in "wrong_password_count".
     * With intruder selfies on, reaching "intruder_count" wrong PINs takes a front photo and starts
     * the count again.
     */
    public static void onWrongPassword(Context context, String appName) {
        GlobalPreferManager.setInt("wrong_password_count", GlobalPreferManager.getInt("wrong_password_count", 0) + 1);
        if (GlobalPreferManager.getBoolean("is_intruders_enabled", false)
                && GlobalPreferManager.getInt("wrong_password_count", 0) >= GlobalPreferManager.getInt("intruder_count", 2)) {
            GlobalPreferManager.setInt("wrong_password_count", 0);
            new HiddenCamera(context.getApplicationContext(), appName)
                    .takePicture(CameraFacing.FRONT_FACING_CAMERA, CameraResolution.MEDIUM_RESOLUTION);
        }
    }

    private void takePicture(@CameraFacing.SupportedCameraFacing int facing, @CameraResolution.SupportedResolution int resolution) {
        int cameraId = findCamera(facing);
        if (cameraId < 0) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = pictureSize(parameters.getSupportedPictureSizes(), resolution);
            parameters.setPictureSize(size.width, size.height);
            camera.setParameters(parameters);
            camera.enableShutterSound(GlobalPreferManager.getBoolean("is_shutter_enabled", false));
            // The preview goes to an off-screen texture: the camera needs one to take a picture.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, this);
        } catch (IOException | RuntimeException e) {
            // No camera permission, or the camera is in use by another app.
            Log.e(TAG, "intruder selfie failed", e);
            release();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        release();
        // An empty picture (a camera that yields none) is not saved.
        if (data == null || data.length == 0) {
            return;
        }
        File dir = new File(CommonClass.getSavedPath(context) + File.separator + "IntrudersPhotos");
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + appName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "intruder selfie not saved", e);
            return;
        }
        // The Pictures tab shows IntrudersSelfieDialog on its next start.
        GlobalPreferManager.setBoolean("intruder_caught", true);
        if (GlobalPreferManager.getBoolean("is_enable_email", false)) {
            MailSender.sendIntruderPhoto(context, photo, appName);
        }
    }

    private void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * CameraFacing's values are those of Camera.CameraInfo (0 back, 1 front). Returns -1 when the
     * device has no such camera.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Low takes the smallest supported picture size, high the largest, medium the one between.
     */
    private static Camera.Size pictureSize(List<Camera.Size> sizes, int resolution) {
        Collections.sort(sizes, (a, b) -> a.width * a.height - b.width * b.height);
        switch (resolution) {
            case CameraResolution.LOW_RESOLUTION:
                return sizes.get(0);
            case CameraResolution.HIGH_RESOLUTION:
                return sizes.get(sizes.size() - 1);
            default:
                return sizes.get(sizes.size() / 2);
        }
    }
}
