/*
 * Shares an image together with a text message through an ACTION_SEND intent. Picasso loads the
 * image from a URL or a resource id into a Target that this class builds. When the bitmap arrives
 * it is written as a JPEG into the external cache directory, and its file Uri is attached to the
 * intent. The intent then goes either to one named package or to a system chooser. The Callback
 * passed to the constructor is told whether starting the activity worked.
 */
package com.vellerex.calculatorvault.send_mail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.vellerex.calculatorvault.utils.CommonClass;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SharingUtils {
    private Callback mCallback;
    /**
     * Static and shared by every instance, this list holds strong references to pending targets so
     * they stay reachable until their bitmap is handled, since Picasso itself keeps only weak
     * references to Targets.
     */
    private static List<Target> sTargets = new ArrayList<Target>();

    public SharingUtils(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onEnd(boolean wasSuccessful);
    }

    public void share(String message, String url, String packageName, final Context context) {
        // Both share overloads differ only in the image source; everything after loading runs in
        // the Target's onBitmapLoaded.
        Picasso.with(context).load(url).into(getNewTarget(message, packageName, context));
    }

    public void share(String message, int image, String packageName, final Context context) {
        Picasso.with(context).load(image).into(getNewTarget(message, packageName, context));
    }

    /**
     * The target is registered before loading starts, and it is removed once a loaded bitmap has
     * been handled.
     */
    public Target getNewTarget(final String message, final String packageName, final Context context) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Uri uri = getLocalBitmapUri(bitmap, context);
                // A failed cache write reports failure and returns, removing the target from
                // sTargets as well.
                if (uri == null) {
                    mCallback.onEnd(false);
                    sTargets.remove(this);
                    return;
                }
                Intent shareIntent = getShareIntent(uri, message);
                // A non-null package sends the intent straight to that app, while null lets the
                // user pick the app from a chooser.
                if (packageName != null) {
                    shareIntent.setPackage(packageName);
                    dispatchIntent(shareIntent, false, context);
                } else {
                    dispatchIntent(shareIntent, true, context);
                }
                sTargets.remove(this);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // The target is added before it is returned, so it is already referenced when Picasso
        // starts loading into it.
        sTargets.add(target);
        return target;
    }

    private Intent getShareIntent(Uri stream, String message) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The wildcard type is used because the intent carries both a text extra and an image
        // stream.
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_STREAM, stream);
        // This lets the receiving app read the attached file Uri.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }

    private Uri getLocalBitmapUri(Bitmap bitmap, final Context context) {
        // The name is the current time in milliseconds, so two shares in the same millisecond
        // resolve to the same path and the later write overwrites the earlier file.
        File file =
                new File(context.getExternalCacheDir().getPath() + File.separator + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // The JPEG is written at quality 80 of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            // A null return tells onBitmapLoaded that the write failed.
            return null;
        }
    }

    private void dispatchIntent(final Intent shareIntent, boolean isChooser, final Context context) {
        if (isChooser) {
            try {
                context.startActivity(Intent.createChooser(shareIntent, "Select application"));
                // Success here means only that the activity was started, not that anything was
                // actually shared.
                mCallback.onEnd(true);
            } catch (Exception ex) {
                mCallback.onEnd(false);
                try {
                    // The toast has its own try block so a failure while showing it cannot escape
                    // this method after the callback has already run.
                    CommonClass.showToast(context, "No application found");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ex.printStackTrace();
            }
        } else {
            try {
                context.startActivity(shareIntent);
                mCallback.onEnd(true);
            } catch (Exception ex) {
                mCallback.onEnd(false);
                try {
                    CommonClass.showToast(context, "Application not installed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ex.printStackTrace();
            }
        }
    }
}
