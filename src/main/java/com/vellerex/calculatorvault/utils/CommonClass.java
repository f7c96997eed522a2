/*
 * Static helpers for the vault's screens, in four groups. Dialog launchers build a DialogFragment
 * with newInstance and show it under a fixed tag; most attach a target fragment and a request code
 * so the result can reach that fragment. Service helpers start and stop AppCheckServices. File
 * helpers copy files into vault folders through transferAll, copy content URIs into temporary
 * files, and save camera photos and joined video clips under getSavedPath. VideoRequestHandler
 * lets Picasso load video thumbnails. The only shared state is the static fileFormat used by
 * saveImageToSd; the other methods keep nothing between calls.
 */
package com.vellerex.calculatorvault.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.dialog_fragment.AppDisguiseDialog;
import com.vellerex.calculatorvault.dialog_fragment.BackupPatternDialog;
import com.vellerex.calculatorvault.dialog_fragment.CommonDialog;
import com.vellerex.calculatorvault.dialog_fragment.DeleteFolderDialog;
import com.vellerex.calculatorvault.dialog_fragment.DeletePopUpFragment;
import com.vellerex.calculatorvault.dialog_fragment.DialogOverlayPermission;
import com.vellerex.calculatorvault.dialog_fragment.EnterEmailDialog;
import com.vellerex.calculatorvault.dialog_fragment.FlipActionAppListDialog;
import com.vellerex.calculatorvault.dialog_fragment.FlipLockActionDialog;
import com.vellerex.calculatorvault.dialog_fragment.FolderNameDialog;
import com.vellerex.calculatorvault.dialog_fragment.InformationDialog;
import com.vellerex.calculatorvault.dialog_fragment.IntruderTimeDialog;
import com.vellerex.calculatorvault.dialog_fragment.IntrudersSelfieDialog;
import com.vellerex.calculatorvault.dialog_fragment.MoveDialog;
import com.vellerex.calculatorvault.dialog_fragment.OpenWebSiteDialog;
import com.vellerex.calculatorvault.dialog_fragment.PasswordDialog;
import com.vellerex.calculatorvault.dialog_fragment.RelockAppsDialog;
import com.vellerex.calculatorvault.dialog_fragment.SlideIntervalDialog;
import com.vellerex.calculatorvault.dialog_fragment.SlideTransactionDialog;
import com.vellerex.calculatorvault.dialog_fragment.UnHideDialog;
import com.vellerex.calculatorvault.dialog_fragment.UninstallProtectionDialog;
import com.vellerex.calculatorvault.services.AppCheckServices;
import com.vellerex.calculatorvault.ui.main.settings.flip_action_applist.ModelAppList;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Class with methods useful to various application features.
 */
public class CommonClass {

    /**
     * Shows msg for Toast.LENGTH_SHORT; moveFileInternal uses it to confirm a saved intruder
     * photo.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * targetFragment may be null; the dialog is then shown with no target and no request code.
     */
    public static void showOverlayPermissionDialog(FragmentActivity activity, Fragment targetFragment, String title, String message, String permissionType) {
        DialogOverlayPermission dialog = DialogOverlayPermission.newInstance(title, message, permissionType);
        if (targetFragment != null) {
            // Request code 1000 tells the target's result handler which dialog answered; each
            // dialog here that gets a target has its own code (1000, 1002 to 1006, 1008 to 1014).
            dialog.setTargetFragment(targetFragment, 1000);
        }
        dialog.show(activity.getSupportFragmentManager(), "overlay_dialog");
    }

    /**
     * No target fragment is set, so no request code comes with this dialog.
     */
    public static void showPasswordDialog(FragmentActivity activity, String title, int style) {
        PasswordDialog dialog = PasswordDialog.newInstance(title, style);
        dialog.show(activity.getSupportFragmentManager(), "dialog_password");
    }

    public static void showCommonDialog(FragmentActivity activity, String title) {
        CommonDialog pd = CommonDialog.newInstance(title);
        pd.show(activity.getSupportFragmentManager(), "dialog_common");
    }

    public static void showMoveDialog(FragmentActivity activity, String title, String message, String no, String ok) {
        MoveDialog pd = MoveDialog.newInstance(title, message, no, ok);
        pd.show(activity.getSupportFragmentManager(), "dialog_move");
    }

    /**
     * targetFragment is attached without a null check, unlike showOverlayPermissionDialog.
     */
    public static void showFolderNameDialog(FragmentActivity activity, Fragment targetFragment, String newFolderName) {
        FolderNameDialog pd = FolderNameDialog.newInstance(newFolderName);
        pd.setTargetFragment(targetFragment, 1002);
        pd.show(activity.getSupportFragmentManager(), "dialog_folder_name");
    }

    /**
     * oldPath is handed straight to the dialog; this helper does nothing else with it.
     */
    public static void show_un_hide_pop_up(FragmentActivity activity, String oldPath) {
        UnHideDialog fragmentDialog = UnHideDialog.newInstance(oldPath);
        fragmentDialog.show(activity.getSupportFragmentManager(), "un_hide");
    }

    public static void show_interval_dialog(FragmentActivity activity, Fragment targetFragment, String title) {
        SlideIntervalDialog pd = SlideIntervalDialog.newInstance(title);
        pd.setTargetFragment(targetFragment, 1003);
        pd.show(activity.getSupportFragmentManager(), "interval_dialog");
    }

    public static void show_intruder_count_dialog(FragmentActivity activity, String title, String[] items) {
        IntruderTimeDialog fragmentDialog = IntruderTimeDialog.newInstance(title, items);
        fragmentDialog.show(activity.getSupportFragmentManager(), "intruder_dialog");
    }

    public static void show_transaction_dialog(FragmentActivity activity, Fragment targetFragment, String title) {
        SlideTransactionDialog pd = SlideTransactionDialog.newInstance(title);
        pd.setTargetFragment(targetFragment, 1008);
        pd.show(activity.getSupportFragmentManager(), "transaction_dialog");
    }

    /**
     * title is not passed to the dialog; only the target fragment and code 1014 are.
     */
    public static void show_relock_apps_dialog(FragmentActivity activity, Fragment targetFragment, String title) {
        RelockAppsDialog fragmentDialog = RelockAppsDialog.newInstance();
        fragmentDialog.setTargetFragment(targetFragment, 1014);
        fragmentDialog.show(activity.getSupportFragmentManager(), "relock_apps_dialog");
    }

    public static void show_flip_action_dialog(FragmentActivity activity, Fragment targetFragment, String title) {
        FlipLockActionDialog pd = FlipLockActionDialog.newInstance();
        pd.setTargetFragment(targetFragment, 1004);
        pd.show(activity.getSupportFragmentManager(), "flip_action_dialog");
    }

    /**
     * The app list is given to the dialog as it is, along with the title and request code 1005.
     */
    public static void show_flip_action_applist_dialog(FragmentActivity activity, Fragment targetFragment, String title, ArrayList<ModelAppList> arraylist) {
        FlipActionAppListDialog pd = FlipActionAppListDialog.newInstance(title, arraylist);
        pd.setTargetFragment(targetFragment, 1005);
        pd.show(activity.getSupportFragmentManager(), "flip_action_app_dialog");
    }

    public static void show_open_web_page_dialog(FragmentActivity activity, Fragment targetFragment, String title) {
        OpenWebSiteDialog pd = OpenWebSiteDialog.newInstance(title);
        pd.setTargetFragment(targetFragment, 1006);
        pd.show(activity.getSupportFragmentManager(), "open_web_page_dialog");
    }

    public static void show_enter_email_dialog(FragmentActivity activity, String title) {
        EnterEmailDialog pd = EnterEmailDialog.newInstance(title);
        pd.show(activity.getSupportFragmentManager(), "enter_email_dialog");
    }

    public static void show_app_disguise_pop_up(FragmentActivity activity) {
        AppDisguiseDialog pd = AppDisguiseDialog.newInstance();
        pd.show(activity.getSupportFragmentManager(), "appDisguiseDialog");
    }

    /**
     * This overload sends results to targetFragment with code 1009; the one below shows the same
     * dialog, under the same tag, with no target.
     */
    public static void show_information_pop_up(FragmentActivity activity, Fragment targetFragment, int title) {
        InformationDialog tm = InformationDialog.newInstance(title);
        tm.setTargetFragment(targetFragment, 1009);
        tm.show(activity.getSupportFragmentManager(), "informationDialog");
    }

    public static void show_information_pop_up(FragmentActivity activity, int title) {
        InformationDialog tm = InformationDialog.newInstance(title);
        tm.show(activity.getSupportFragmentManager(), "informationDialog");
    }

    public static void show_uninstall_protection_pop_up(FragmentActivity activity, boolean value) {
        UninstallProtectionDialog pd = UninstallProtectionDialog.newInstance(value);
        pd.show(activity.getSupportFragmentManager(), "uninstall_protectionDialog");
    }

    /**
     * The only launcher that returns its dialog, so the caller can keep a reference to the
     * instance it showed.
     */
    public static BackupPatternDialog show_back_up_pattern_pop_up(FragmentActivity activity, Fragment targetFragment) {
        BackupPatternDialog pd = BackupPatternDialog.newInstance();
        pd.setTargetFragment(targetFragment, 1010);
        pd.show(activity.getSupportFragmentManager(), "back_up_Dialog");
        return pd;
    }

    public static void showDeleteFolderDialog(FragmentActivity activity, Fragment targetFragment, String title, String message, String no, String ok) {
        DeleteFolderDialog pd = DeleteFolderDialog.newInstance(title, message, no, ok);
        pd.setTargetFragment(targetFragment, 1011);
        pd.show(activity.getSupportFragmentManager(), "dialog_delete_folder");
    }

    public static void show_delete_pop_up(FragmentActivity activity, Fragment targetFragment) {
        DeletePopUpFragment tm = DeletePopUpFragment.newInstance();
        tm.setTargetFragment(targetFragment, 1012);
        tm.show(activity.getSupportFragmentManager(), "delete_popup_Dialog");
    }

    public static void show_intruders_selfie_pop_up(FragmentActivity activity, Fragment targetFragment, String title, String message, String no, String ok) {
        IntrudersSelfieDialog tm = IntrudersSelfieDialog.newInstance(title, message, no, ok);
        tm.setTargetFragment(targetFragment, 1013);
        tm.show(activity.getSupportFragmentManager(), "intruders_selfie_popup_Dialog");
    }

    /**
     * Removes the last character, like a backspace: "125" gives "12" and "" stays "". A null text
     * throws NullPointerException from length().
     */
    public static String clear(String text) {
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Both branches send an explicit intent to AppCheckServices with the class name as its action.
     * From API 26 on, startForegroundService must be used for a service started from the
     * background, and the service must then call startForeground soon after.
     */
    public static void startApplock(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(AppCheckServices.class.getName()).setClass(context, AppCheckServices.class);
            context.startForegroundService(intent);
        } else {
            Intent intent = new Intent(AppCheckServices.class.getName()).setClass(context, AppCheckServices.class);
            context.startService(intent);
        }
    }

    /**
     * Any Throwable from stopService is swallowed, so callers can stop the service without
     * checking whether it runs.
     */
    public static void stopApplock(Context context) {
        try {
            context.stopService(new Intent(context, AppCheckServices.class));
        } catch (Throwable throwable) {
        }
    }

    /**
     * @param dir directory to count
     * @return File count
     */
    public static int countFiles(File dir) {
        // Counts every entry, directories included, and recurses into subdirectories; entries
        // named like the NOMEDIA constant are neither counted nor entered, and the backups that
        // unhiding leaves are not counted. A dir with two files and one subfolder holding one
        // file gives 4.
        try {
            int count = 0;
            // listFiles() returns null when dir can't be read as a directory; the loop then throws
            // and the catch returns 0, so an unreadable subfolder adds only the 1 counted for
            // itself below.
            for (final File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    if (!file.getName().equalsIgnoreCase(ConstantString.NOMEDIA)) {
                        count += countFiles(file);
                    }
                }
                // Directories pass this test too, so each folder counts once on top of its
                // contents.
                if (!file.getName().equalsIgnoreCase(ConstantString.NOMEDIA)
                        && !file.getName().endsWith("." + ConstantString.BACKUP)) {
                    count++;
                }
            }
            return count;
        } catch (Throwable throwable) {
            // Returns 0 for the whole call, so a failure partway through drops what was already
            // counted at this level.
            return 0;
        }
    }

    /**
     * A 30 ms pulse: VibrationEffect exists from API 26, and older devices use the long-based
     * vibrate call.
     */
    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(30);
        }
    }

    public static RequestBody createRequestBody(@NonNull String s) {
        return RequestBody.create(
                MediaType.parse("*/*"), s);
    }


    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the shared MediaStore images collection with the title
        // "AppLock" and returns its content URI as a string.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "AppLock", null);
        // insertImage returns null on failure, which is passed on as a null Uri.
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Creates a new empty .jpg file in the app's external Pictures folder, named from the current
     * millis plus random digits from createTempFile. If getExternalFilesDir returns null,
     * createTempFile falls back to the default temp folder. Returns null on IOException.
     */
    public static File pictureDirectory(Context context) {
        long now = System.currentTimeMillis();
        File cacheHome = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File result = null;
        try {
            result = File.createTempFile(String.valueOf(now), ".jpg", cacheHome);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Assumes the cursor is non-null and has a DATA column; the cursor is closed once read.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        try {
            cursor.moveToFirst();
            // getColumnIndex gives -1 when the column is absent, and getString(-1) then fails.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        } finally {
            cursor.close();
        }
    }

    public static String getRealPathFromURIVideo(Uri contentUri, Context context) {
        return contentUri.getPath();
    }

    /**
     * Copies the whole of source into destination. One transferTo call may copy fewer bytes than
     * asked, so it is called until all are copied.
     */
    public static void transferAll(FileChannel source, FileChannel destination) throws IOException {
        // source.size() is read again on each pass, and an empty source copies nothing. Example:
        // with a 10 MB source and 8 MB copied on the first call, done becomes 8 MB and the next
        // call asks for the last 2 MB.
        for (long done = 0; done < source.size(); ) {
            done += source.transferTo(done, source.size() - done, destination);
        }
    }

    /**
     * Copies only when no same-named file exists in the destination; otherwise it throws, except
     * for type "intruders_selfie". The source is deleted after the copy except for type
     * "intruders_selfie", which keeps the source and shows a toast instead.
     */
    public static void moveFileInternal(Context context, String type, File sourceFile, File destinationFolder) throws IOException {
        File newFile = new File(destinationFolder, sourceFile.getName());
        if (!newFile.exists()) {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                // The output is opened first, so newFile exists on disk before the source is read.
                outChannel = new FileOutputStream(newFile).getChannel();
                inChannel = new FileInputStream(sourceFile).getChannel();
                transferAll(inChannel, outChannel);
                // The input is closed before sourceFile.delete(), so the file is not held open
                // while it is deleted; the second close in finally has no effect on a closed
                // channel.
                inChannel.close();
                // The type is compared ignoring case, so "Intruders_Selfie" also keeps the source.
                if (!type.equalsIgnoreCase("intruders_selfie")) {
                    sourceFile.delete();
                } else {
                    showToast(context, "photo saved");
                }
            } finally {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            }
        } else {
            if (type.equalsIgnoreCase("intruders_selfie")) {
                showToast(context, "photo saved");
            } else {
                // A vault file of the same name is kept; this one is not moved.
                throw new IOException(newFile + " already exists");
            }
        }

    }

    /**
     * Hides a file: copies it into destinationFolder under its own name and leaves the source file
     * in place, removing only its MediaStore row, looked up by path. A file of that name already
     * in the folder is kept and this one is refused, and a failed copy leaves no partial file
     * behind. Failures while deleting the MediaStore row are ignored, so the copy stands.
     */
    public static void moveFile(Context context, String type, File sourceFile, File destinationFolder) throws IOException {
        File newFile = new File(destinationFolder, sourceFile.getName());
        // Checked before any stream is opened, so an existing vault file is never truncated.
        if (newFile.exists()) {
            throw new IOException(newFile + " already exists");
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(newFile).getChannel();
            inChannel = new FileInputStream(sourceFile).getChannel();
            transferAll(inChannel, outChannel);
            // The input is closed before the MediaStore update; closing it again in finally has no
            // effect.
            inChannel.close();
            try {
                // Only an exact match with ConstantString.IMAGES uses the images table; every
                // other type deletes from the video table.
                if (type.equals(ConstantString.IMAGES)) {
                    // The row is matched on its DATA column equal to the source path, so a file
                    // MediaStore never indexed deletes nothing.
                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.ImageColumns.DATA + "=?", new String[]{sourceFile.getPath()});
                } else {
                    context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.VideoColumns.DATA + "=?", new String[]{sourceFile.getPath()});
                }
            } catch (Throwable ignored) {
            }
        } catch (IOException e) {
            // Only copy failures reach this catch, because MediaStore failures are swallowed
            // above; the partial copy is removed before the exception is rethrown.
            newFile.delete();
            throw e;
        } finally {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }

    /**
     * Returns the text from the last dot, dot included: "a/b.jpg" gives ".jpg". No dot gives "",
     * and null gives null.
     */
    public static String getExtension(String url) {
        if (url == null) {
            return null;
        }
        int dotPos = url.lastIndexOf(".");
        if (0 <= dotPos) {
            return url.substring(dotPos);
        } else {
            return "";
        }
    }

    /**
     * Builds a File from the URI's path part only; the scheme and authority are ignored.
     */
    public static File getFile(Uri uri) {
        if (uri != null) {
            return new File(uri.getPath());
        } else return null;

    }

    /**
     * The name is "VID_" plus the date with no time, then random digits from createTempFile and
     * ".mp4", so two videos on the same day still get different names. The folder is the public
     * DCIM/Camera folder, created if it is missing.
     */
    public static File createVideoFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        String videoFileName = "VID_" + timeStamp;
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/DCIM/Camera/");
        if (!storageDir.exists())
            storageDir.mkdirs();
        return File.createTempFile(videoFileName, ".mp4", storageDir);

    }

    /**
     * The root of internal app storage; appendRecordings and saveImageToSd build their vault
     * subfolders under it.
     */
    public static String getSavedPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Picasso picks this handler for URIs with the scheme "video". load reads the URI path as a
     * file path and returns a MINI_KIND thumbnail of that video, marked as loaded from disk.
     */
    public static class VideoRequestHandler extends RequestHandler {
        public static String SCHEME_VIDEO = "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            return (SCHEME_VIDEO.equals(scheme));
        }

        @Override
        public Result load(Request data, int networkPolicy) throws IOException {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                    MediaStore.Video.Thumbnails.MINI_KIND);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }

    /**
     * Copies the URI's content to a temporary file first, because Compressor works on a File;
     * returns the compressed file, or null on IOException.
     */
    public static File compressImage(Context context, Uri imageUri) {
        File compressedImageFile = null;
        try {
            compressedImageFile = new Compressor(context).compressToFile(getFilefrom(context, imageUri));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedImageFile;
    }

    // Copies the content behind the URI into a temporary file with the same name.
    public static File getFilefrom(Context context, Uri uri) throws IOException {
        // openInputStream can throw FileNotFoundException, which propagates to the caller; a null
        // stream skips the copy and leaves the temp file empty.
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        String fileName = getFileName(context, uri);
        String[] splitName = splitFileName(fileName);
        // createTempFile needs a prefix of at least three characters, so a name like "ab.jpg" or
        // ".jpg" makes it throw IllegalArgumentException. An empty extension adds no suffix.
        File tempFile = File.createTempFile(splitName[0], splitName[1]);
        // Renaming drops the random digits createTempFile adds, so the file carries the source's
        // display name, which Compressor then uses.
        tempFile = rename(tempFile, fileName);
        // The file is only marked for deletion when the VM exits; until then the caller owns it.
        tempFile.deleteOnExit();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (inputStream != null) {
                copy(inputStream, out);
            }
        } finally {
            // Both streams are closed even when the copy fails.
            if (inputStream != null) {
                inputStream.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return tempFile;
    }

    /**
     * For content URIs it asks the provider for DISPLAY_NAME. Otherwise, or when that yields
     * nothing, it falls back to the URI path and keeps the text after the last separator:
     * "/sdcard/DCIM/a.jpg" gives "a.jpg".
     */
    private static String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
        }
        int cut = result.lastIndexOf(File.separator);
        if (cut != -1) {
            result = result.substring(cut + 1);
        }
        return result;
    }

    /**
     * Returns file unchanged when newName would move it to another folder (e.g. "x/b.jpg") or is
     * "." or "..". Otherwise any existing file with newName is deleted first, so the rename can
     * take that name.
     */
    private static File rename(File file, String newName) {
        File newFile = new File(file.getParent(), newName);
        if (!file.getParentFile().equals(newFile.getParentFile())
                || ".".equals(newFile.getName()) || "..".equals(newFile.getName())) {
            return file;
        }
        if (!newFile.equals(file)) {
            if (newFile.exists()) {
                newFile.delete();
            }
            file.renameTo(newFile);
        }
        return newFile;
    }

    /**
     * Copies in 4 KB chunks until read returns EOF: 10,000 bytes go as 4096, 4096 and 1808, and
     * 10,000 is returned.
     */
    private static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == EOF) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    private static final boolean DEBUG = false;
    /**
     * The value InputStream.read returns at the end of the stream.
     */
    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Splits at the last dot, keeping the dot with the extension: "photo.tar.gz" gives
     * {"photo.tar", ".gz"} and "README" gives {"README", ""}.
     */
    private static String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }
        return new String[]{name, extension};
    }

    /**
     * Joins clips in list order into one MP4 and skips files that no longer exist. Returns the new
     * file, or null if parsing, joining or writing throws.
     */
    public static File appendRecordings(ArrayList<File> mArrayList, Context context) {
        String fileName = "VID_" + System.currentTimeMillis() + ".mp4";
        File currentFile = null;
        // When the "is_fake_password" preference is true, the clip goes to the FakeVideos tree
        // instead of Videos.
        if (GlobalPreferManager.getBoolean("is_fake_password", false)) {
            currentFile = new File(getSavedPath(context) + File.separator + "FakeVideos" + File.separator + "Camera Videos", fileName);
        } else {
            currentFile = new File(getSavedPath(context) + File.separator + "Videos" + File.separator + "Camera Videos", fileName);
        }
        try {
            List<Movie> inputVideos = new LinkedList<>();
            for (int i = 0; i < mArrayList.size(); i++) {
                if (mArrayList.get(i).exists()) {
                    inputVideos.add(MovieCreator.build(mArrayList.get(i).getAbsolutePath()));
                }
            }
            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();
            for (Movie m : inputVideos) {
                for (Track t : m.getTracks()) {
                    // "soun" and "vide" are the MP4 handler types for audio and video; tracks of
                    // other types, such as hint or text tracks, are dropped.
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();

            // All audio tracks become one AppendTrack and all video tracks another, so the output
            // has at most two tracks, each playing the clips back to back.
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }

            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            // The whole container is built in memory before anything is written.
            Container out = new DefaultMp4Builder().build(result);

            // The Camera Videos folder is created before writing, because FileOutputStream fails
            // if the parent folder is missing.
            currentFile.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(currentFile)) {
                out.writeContainer(fos.getChannel());
            }
            return currentFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Names photos to the second with the pattern yyyyMMdd_HHmmss in Locale.US, so digits don't
     * change with the device language.
     */
    private static SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /**
     * Returns the path of the saved photo, and null for a null bitmap or when writing failed.
     */
    public static String saveImageToSd(Bitmap finalBitmap, Context context) {
        File dir = null;
        if (null != finalBitmap) {
            // The same preference as in appendRecordings chooses the FakePhotos or the Photos
            // tree.
            if (GlobalPreferManager.getBoolean("is_fake_password", false)) {
                dir = new File(getSavedPath(context) + File.separator + "FakePhotos" + File.separator + "Camera Photos");
            } else {
                dir = new File(getSavedPath(context) + File.separator + "Photos" + File.separator + "Camera Photos");
            }

            String fileName = "IMG_" + fileFormat.format(new Date()) + ".jpg";

            if (!dir.exists()) {
                dir.mkdirs();
            }
            File imageFile = new File(dir, fileName);
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                // Saved as JPEG at quality 100; try-with-resources closes the stream even when
                // compress fails.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return imageFile.getAbsolutePath();
        }
        return null;
    }

    public static Uri getUri(String path) {
        if (null != path) {
            File file = new File(path);
            return Uri.fromFile(file);
        }
        return null;
    }


}
