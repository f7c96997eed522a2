/*
 * Robolectric tests that drive the vault through its real screens: the main tabs, the folder
 * detail screens, the move screen, the preview, decoy mode and the camera permission flow. Each
 * test relies on setUp to seed preferences that skip first-start dialogs and to make AsyncTask
 * work run inline. Tests then build activities, lay out RecyclerViews by hand so their rows exist,
 * and click views and dialogs found by fragment tag. Results are checked on disk under the app's
 * files dir, in DbHelper rows, in started intents and in toasts. Nearly every helper drains the
 * main looper after acting, so that fragment transactions and posted callbacks finish before the
 * next lookup.
 */
package com.vellerex.calculatorvault;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.ui.main.MainActivity;
import com.vellerex.calculatorvault.ui.main.camera.CameraActivity;
import com.vellerex.calculatorvault.ui.main.detail_view.picture_detail.PictureViewActivity;
import com.vellerex.calculatorvault.ui.main.detail_view.video_detail.VideoViewActivity;
import com.vellerex.calculatorvault.ui.main.gallery.GalleryActivity;
import com.vellerex.calculatorvault.ui.main.move_folder.MediaMoveActivity;
import com.vellerex.calculatorvault.ui.main.picture.PictureFakeFragment;
import com.vellerex.calculatorvault.ui.main.picture.PictureFragment;
import com.vellerex.calculatorvault.ui.main.preview.PreviewActivity;
import com.vellerex.calculatorvault.ui.main.slide_show.SlideShowActivity;
import com.vellerex.calculatorvault.ui.main.videos.VideosFakeFragment;
import com.vellerex.calculatorvault.ui.main.videos.VideosFragment;
import com.vellerex.calculatorvault.utils.ConstantString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vault's folders, their contents, moving and previewing, real and decoy.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * Application context; root() resolves vault paths against its files dir, and DbHelper is
     * built on it.
     */
    private Context app;
    /**
     * Used both to seed rows before a screen opens and to read them back after it acts; it is
     * built on the same application context the activities get.
     */
    private DbHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Must run before any GlobalPreferManager setter below, and before any activity is built
        // that reads these values.
        GlobalPreferManager.initializePreferenceManager(app);
        // No first-start pop-ups: information dialog, consent dialog, recovery mail screen.
        GlobalPreferManager.setInt("is_first_time", 1);
        GlobalPreferManager.setString("registered_email", "me@example.com");
        // Written straight to the "sh_pref" file with commit(), which writes synchronously, so the
        // flag is stored before setUp returns.
        app.getSharedPreferences("sh_pref", 0).edit().putBoolean("consent_popup_shown", true).commit();
        db = new DbHelper(app);
        // Runs AsyncTask background work on the calling thread. Without this, a file or row
        // assertion made right after a click could run before the task had finished. Callbacks
        // posted back to the main thread still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Any check of Settings.canDrawOverlays now sees true.
        ShadowSettings.setCanDrawOverlays(true);
    }

    // ---- helpers ----

    private static void idle() {
        // In paused-looper mode, posted work, dialog shows and fragment commits run only when the
        // main looper is drained. Each helper that clicks or looks up a dialog calls this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the vault on a tab (0 Pictures, 1 Videos) and returns the tab's fragment. */
    private Fragment tab(int tab, boolean fake) {
        // Both values are stored before the activity is built, which is when the tests expect
        // MainActivity to read them.
        GlobalPreferManager.setInt("fragment", tab);
        GlobalPreferManager.setBoolean("is_fake_password", fake);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Returns whatever fragment sits in frame_container; callers type-check it, e.g. tab(1,
        // true) is expected to give a VideosFakeFragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static RecyclerView grid(Fragment f, int id) {
        RecyclerView rv = f.getView().findViewById(id);
        // Robolectric does not lay views out on its own. Measuring and laying out at 1000x2000
        // makes the RecyclerView bind and attach rows, so getChildAt works. Only rows that fit in
        // that area are attached, so a child index matches an adapter position only while every
        // item fits.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /**
     * Scans attached rows, not the adapter, for the tile whose tv_folder_name equals the given
     * name; returns -1 when no attached tile matches.
     */
    private static int position(RecyclerView rv, String folder) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.widget.TextView name = rv.getChildAt(i).findViewById(R.id.tv_folder_name);
            if (name.getText().toString().equals(folder)) return i;
        }
        return -1;
    }

    private static Dialog dialog(FragmentActivity a, String tag) {
        // Idles first so a DialogFragment shown by the last click is committed and can be found by
        // tag.
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Gives null when no fragment has the tag; the default-folder test relies on this to show
        // that no delete popup appeared.
        return f == null ? null : f.getDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Lets a dismissal, and any dialog that follows it, settle before the caller looks again.
        idle();
    }

    /**
     * Goes through the real UI: add button, then the name dialog, then create. On a rejected name
     * the dialog stays open, which is why folderNameRulesAndDefaultFoldersStay dismisses it
     * itself.
     */
    private static void newFolder(Fragment f, String name) {
        f.getView().findViewById(R.id.fb_add_folder).performClick();
        Dialog d = dialog(f.getActivity(), "dialog_folder_name");
        ((EditText) d.findViewById(R.id.et_folder_name)).setText(name);
        click(d, R.id.tv_create);
    }

    /** Whether any activity started since the last call was of this type. */
    private static boolean started(Activity a, Class<?> type) {
        boolean found = false;
        // Drains the whole queue of started activities, so a later call sees only activities
        // started after this one.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            // Implicit intents have no component; the null check skips them instead of failing.
            found |= i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        }
        return found;
    }

    /**
     * Creates the parent directories and writes three bytes, giving a non-empty file at the path.
     * The unhide-failure test passes a directory path to it, leaving a plain file where that
     * folder should be.
     */
    private File file(String path) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    private String root(String dir) {
        // For example, root("Photos/Trips") gives the files dir path followed by /Photos/Trips.
        return app.getFilesDir().getAbsolutePath() + File.separator + dir;
    }

    private static <T extends Activity> T open(Class<T> type, String dirName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(ConstantString.DIRECTORY_NAME, dirName);
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    private static RecyclerView files(Activity a) {
        // Same manual measure and layout as grid(), so the file rows are attached.
        RecyclerView rv = a.findViewById(R.id.rv_files);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    // ---- jobs ----

    @Test
    public void photoFoldersAreMadeListedAndDeleted() {
        Fragment f = tab(0, false);
        assertTrue(f instanceof PictureFragment);
        // Just opening the Pictures tab creates both default folders on disk.
        assertTrue(new File(root("Photos/Gallery Photos")).isDirectory());
        assertTrue(new File(root("Photos/Camera Photos")).isDirectory());

        newFolder(f, "Trips");
        assertTrue(new File(root("Photos/Trips")).isDirectory());
        RecyclerView rv = grid(f, R.id.rv_pictures);
        // Three tiles: the two default folders plus Trips.
        assertEquals(3, rv.getAdapter().getItemCount());

        int trips = position(rv, "Trips");
        // The long press opens delete_popup_Dialog; its delete leads to a second confirmation,
        // dialog_delete_folder, and both steps are needed.
        rv.getChildAt(trips).performLongClick();
        click(dialog(f.getActivity(), "delete_popup_Dialog"), R.id.tv_delete);
        click(dialog(f.getActivity(), "dialog_delete_folder"), R.id.tv_ok);
        assertFalse(new File(root("Photos/Trips")).exists());
        // The count drops from 3 to 2, so the adapter is refreshed as well as the disk.
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void videoFoldersAreMadeAndListed() {
        Fragment f = tab(1, false);
        assertTrue(f instanceof VideosFragment);
        assertTrue(new File(root("Videos/Gallery Videos")).isDirectory());
        newFolder(f, "Clips");
        assertTrue(new File(root("Videos/Clips")).isDirectory());
        // Three tiles here mean two folders existed before Clips was added.
        assertEquals(3, grid(f, R.id.rv_videos).getAdapter().getItemCount());

        // The menu's Information tells how the vault works.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_information));
        Dialog info = dialog(f.getActivity(), "informationDialog");
        // Compared with string resources rather than literal text, so the check does not depend on
        // the wording.
        assertEquals(app.getString(R.string.intruder_detection_title), text(info, R.id.tv_title));
        assertEquals(app.getString(R.string.vault_information_message1), text(info, R.id.tv_message1));
        assertEquals(app.getString(R.string.vault_information_message3), text(info, R.id.tv_message3));
    }

    private static String text(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void folderNameRulesAndDefaultFoldersStay() {
        Fragment f = tab(0, false);
        newFolder(f, "");
        // This toast is compared as a literal English string, so the check assumes the default
        // locale.
        assertEquals("Enter folder name", ShadowToast.getTextOfLatestToast());
        dialog(f.getActivity(), "dialog_folder_name").dismiss();
        idle();
        // Reusing a default folder's name counts as a duplicate.
        newFolder(f, "Camera Photos");
        assertEquals("Folder name already exists!", ShadowToast.getTextOfLatestToast());
        dialog(f.getActivity(), "dialog_folder_name").dismiss();
        idle();

        RecyclerView rv = grid(f, R.id.rv_pictures);
        // A long press on a default folder brings up no delete popup, and the folder stays on
        // disk.
        rv.getChildAt(position(rv, "Gallery Photos")).performLongClick();
        assertNull(dialog(f.getActivity(), "delete_popup_Dialog"));
        assertTrue(new File(root("Photos/Gallery Photos")).exists());
    }

    @Test
    public void folderShowsItsPhotosWithOriginalPathsAndDeletesThem() throws IOException {
        // Only a.jpg should be listed: the .backup and .nomedia files in the same folder are left
        // out, which gives the count of 1.
        File a = file(root("Photos/Trips/a.jpg"));
        file(root("Photos/Trips/old.backup"));
        file(root("Photos/Trips/.nomedia"));
        // Rows are keyed by type plus "_" plus the folder name, here IMAGES + "_Trips"; the other
        // tests use the same key format.
        db.insertData(db, "/sdcard/DCIM/a.jpg", ConstantString.IMAGES + "_Trips");

        PictureViewActivity v = open(PictureViewActivity.class, "Trips");
        RecyclerView rv = files(v);
        assertEquals(1, rv.getAdapter().getItemCount());

        // Tap previews; the slideshow plays the folder with the original paths.
        rv.getChildAt(0).performClick();
        Intent preview = shadowOf(v).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the hidden file's own path, while the slideshow gets the original paths
        // read from the database.
        assertEquals(a.getPath(), preview.getStringExtra(ConstantString.PATH));
        v.findViewById(R.id.tv_slide_show).performClick();
        Intent slides = shadowOf(v).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), slides.getStringArrayListExtra(ConstantString.OLD_PATH_ARRAY));

        // Add opens the gallery on this folder.
        v.findViewById(R.id.fb_add_files).performClick();
        Intent gallery = shadowOf(v).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(ConstantString.IMAGES, gallery.getStringExtra(ConstantString.GALLERY_TYPE));
        // a.getParent() is the folder's absolute path under the files dir.
        assertEquals(a.getParent(), gallery.getStringExtra(ConstantString.DIRECTORY));
        assertEquals("Trips", gallery.getStringExtra(ConstantString.DIRECTORY_NAME));

        // Select by long press, then delete.
        rv.getChildAt(0).performLongClick();
        v.findViewById(R.id.tv_delete).performClick();
        click(dialog(v, "dialog_common"), R.id.tv_ok);
        assertFalse(a.exists());
        // Both the hidden file and its database row are gone.
        assertTrue(db.getSavedPath(db, ConstantString.IMAGES + "_Trips").isEmpty());
    }

    @Test
    public void unhideSendsAVideoBackToItsOriginalFolder() throws IOException {
        // The original file does not exist yet; unhiding has to create it, along with its Movies
        // folder, under the external files dir.
        File original = new File(app.getExternalFilesDir(null), "Movies/v.mp4");
        File hidden = file(root("Videos/Clips/v.mp4"));
        db.insertVideoData(db, original.getPath(), ConstantString.VIDEOS + "_Clips");

        VideoViewActivity v = open(VideoViewActivity.class, "Clips");
        files(v).getChildAt(0).performLongClick();
        v.findViewById(R.id.tv_un_hide).performClick();
        click(dialog(v, "un_hide"), R.id.tv_select); // original path is the default choice
        idle();
        assertTrue(original.exists());
        assertFalse(hidden.exists());
        assertTrue(db.getSavedVideoPath(db, ConstantString.VIDEOS + "_Clips").isEmpty());
        assertEquals(0, files(v).getAdapter().getItemCount());
        // The backup that unhiding leaves is not counted on the folder's tile.
        RecyclerView rv = grid(tab(1, false), R.id.rv_videos);
        assertEquals("(0)", ((android.widget.TextView) rv.getChildAt(position(rv, "Clips"))
                .findViewById(R.id.tv_count)).getText().toString());
    }

    /** A plain file stands where the original folder was: the video, its row and its tile stay. */
    @Test
    public void unhideThatCannotCopyKeepsTheVideoAndSaysSo() throws IOException {
        File original = new File(app.getExternalFilesDir(null), "Movies/v.mp4");
        // Makes a plain file named Movies, so the Movies folder cannot be created and copying the
        // video back fails.
        file(original.getParent());
        File hidden = file(root("Videos/Clips/v.mp4"));
        db.insertVideoData(db, original.getPath(), ConstantString.VIDEOS + "_Clips");

        VideoViewActivity v = open(VideoViewActivity.class, "Clips");
        files(v).getChildAt(0).performLongClick();
        v.findViewById(R.id.tv_un_hide).performClick();
        click(dialog(v, "un_hide"), R.id.tv_select);
        idle();
        // On failure the toast shows, and the hidden file, its row and its list item all remain.
        assertEquals(app.getString(R.string.unhiding_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(hidden.exists());
        assertEquals(1, db.getSavedVideoPath(db, ConstantString.VIDEOS + "_Clips").size());
        assertEquals(1, files(v).getAdapter().getItemCount());
    }

    @Test
    public void moveListsSiblingsAndMovesIntoTheChosenFolder() throws IOException {
        File a = file(root("Photos/Trips/a.jpg"));
        // Camera Photos is the only other folder, so the move list should hold exactly one entry.
        new File(root("Photos/Camera Photos")).mkdirs();
        db.insertData(db, "/sdcard/DCIM/a.jpg", ConstantString.IMAGES + "_Trips");

        PictureViewActivity v = open(PictureViewActivity.class, "Trips");
        files(v).getChildAt(0).performLongClick();
        v.findViewById(R.id.tv_move).performClick();
        Intent move = shadowOf(v).getNextStartedActivity();
        assertEquals(MediaMoveActivity.class.getName(), move.getComponent().getClassName());

        // DIRECTORY has no trailing separator: the target path must add one.
        MediaMoveActivity m = Robolectric.buildActivity(MediaMoveActivity.class, move).setup().get();
        RecyclerView rv = m.findViewById(R.id.rv_folders);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(1, rv.getAdapter().getItemCount()); // the source folder is left out
        rv.getChildAt(0).performClick();
        click(dialog(m, "dialog_move"), R.id.tv_ok);
        idle();

        assertFalse(a.exists());
        assertTrue(new File(root("Photos/Camera Photos/a.jpg")).exists());
        // The row keeps its original path but is now filed under the destination folder's key.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), db.getSavedPath(db, ConstantString.IMAGES + "_Camera Photos"));
        // After a move, the fragment preference points at tab 0 and MainActivity is started again.
        assertEquals(0, GlobalPreferManager.getInt("fragment", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    /** The chosen folder already holds a file of the same name: nothing moves, file and row stay. */
    @Test
    public void moveThatCannotCopyKeepsTheFileAndItsRowAndSaysSo() throws IOException {
        File a = file(root("Photos/Trips/a.jpg"));
        // A same-named file already in the destination makes the copy fail.
        file(root("Photos/Camera Photos/a.jpg"));
        db.insertData(db, "/sdcard/DCIM/a.jpg", ConstantString.IMAGES + "_Trips");

        PictureViewActivity v = open(PictureViewActivity.class, "Trips");
        files(v).getChildAt(0).performLongClick();
        v.findViewById(R.id.tv_move).performClick();
        MediaMoveActivity m = Robolectric.buildActivity(MediaMoveActivity.class, shadowOf(v).getNextStartedActivity()).setup().get();
        RecyclerView rv = m.findViewById(R.id.rv_folders);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).performClick();
        click(dialog(m, "dialog_move"), R.id.tv_ok);
        idle();

        assertTrue(a.exists());
        // The row is still under the source folder's key.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), db.getSavedPath(db, ConstantString.IMAGES + "_Trips"));
        assertEquals(app.getString(R.string.moving_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewPlaysVideosAndShowsImages() throws Exception {
        Intent video = new Intent(app, PreviewActivity.class).putExtra(ConstantString.PATH, "/x/clip.mp4");
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, video).setup().get();
        // The VideoView shadow only records the path it was given, so /x/clip.mp4 does not need to
        // exist.
        assertEquals("/x/clip.mp4", shadowOf((VideoView) p.findViewById(R.id.video_preview)).getVideoPath());

        File png = new File(app.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 4x4 PNG so the image path decodes to an actual bitmap.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent image = new Intent(app, PreviewActivity.class).putExtra(ConstantString.PATH, png.getPath());
        p = Robolectric.buildActivity(PreviewActivity.class, image).setup().get();
        ImageView view = p.findViewById(R.id.image_preview);
        // Runs at most 1000 rounds. Each round dispatches pre-draw, advances the fake clock 50 ms
        // and sleeps 10 ms of real time, which gives about 10 seconds of wall time before the
        // assertion fails.
        for (int i = 0; i < 1000 && view.getDrawable() == null; i++) { // Picasso decodes off the main thread
            view.getViewTreeObserver().dispatchOnPreDraw();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the fake clock drives Picasso's batch delay
            Thread.sleep(10);
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void decoyVaultUsesFakeFoldersAndTables() throws IOException {
        // The decoy flag selects the fake fragments, which make their default folders under
        // FakePhotos and FakeVideos.
        assertTrue(tab(0, true) instanceof PictureFakeFragment);
        assertTrue(new File(root("FakePhotos/Camera Photos")).isDirectory());
        Fragment videos = tab(1, true);
        assertTrue(videos instanceof VideosFakeFragment);
        assertTrue(new File(root("FakeVideos/Gallery Videos")).isDirectory());
        // A recording made from the decoy tab is filed in the fake video table.
        videos.onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("filePath", "/x/rec.mp4"));
        // The recording is filed under the "_Camera Videos" key in the fake table, and the real
        // table stays empty.
        assertEquals(1, db.getSavedFakeVideoPath(db, ConstantString.VIDEOS + "_Camera Videos").size());
        assertTrue(db.getSavedVideoPath(db, ConstantString.VIDEOS + "_Camera Videos").isEmpty());

        File a = file(root("FakePhotos/Trips/a.jpg"));
        // Decoy files live under FakePhotos, and their rows go in through insertFakeData.
        db.insertFakeData(db, "/sdcard/DCIM/a.jpg", ConstantString.IMAGES + "_Trips");
        // The detail screen reads this flag to choose the fake folder and tables.
        GlobalPreferManager.setBoolean("is_fake_password", true);
        PictureViewActivity v = open(PictureViewActivity.class, "Trips");
        RecyclerView rv = files(v);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.getChildAt(0).performLongClick();
        v.findViewById(R.id.tv_delete).performClick();
        click(dialog(v, "dialog_common"), R.id.tv_ok);
        assertFalse(a.exists());
        // The delete removes the row from the fake table.
        assertTrue(db.getSavedFakePath(db, ConstantString.IMAGES + "_Trips").isEmpty());
    }

    @Test
    public void cameraWaitsForPermissionsForwardedByTheMainScreen() {
        Fragment f = tab(0, false);
        // These permissions are passed back to the activity below as if the user had granted them.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_camera));
        // The camera item asks for permissions with request code 100 instead of opening the camera
        // right away.
        assertEquals(100, shadowOf(f.getActivity()).getLastRequestedPermission().requestCode);
        // Also drains the start queue, so the later check sees only activities started after the
        // grant.
        assertFalse(started(f.getActivity(), CameraActivity.class));

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The result is delivered to the activity, not the fragment; the camera still starts, so
        // the main screen passes it on.
        f.getActivity().onRequestPermissionsResult(100, perms, granted);
        assertTrue(started(f.getActivity(), CameraActivity.class));
    }
}
