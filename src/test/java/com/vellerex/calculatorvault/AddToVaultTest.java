/*
 * Tests the three ways media reaches the vault: picking images on the gallery screen, sharing to
 * GetDataActivity from another app, and capturing with CameraActivity. A SQLite-backed provider
 * registered under the media authority plays the device media store, so tests seed rows with
 * deviceImage and afterwards count what rows are left. Each test drives the real activities with
 * synthetic touches, menu clicks, intents or direct camera-listener calls, and pumps the main
 * looper with idle. It then checks the files under the app's files directory, the DbHelper rows
 * kept per type and folder name, and the latest toast. setUp makes AsyncTask bodies run inline, so
 * background copying is done before the asserts.
 */
package com.vellerex.calculatorvault;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.ui.main.GetDataActivity;
import com.vellerex.calculatorvault.ui.main.MainActivity;
import com.vellerex.calculatorvault.ui.main.camera.CameraActivity;
import com.vellerex.calculatorvault.ui.main.gallery.GalleryActivity;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding to the vault from the device gallery, from other apps and from the camera. */
@RunWith(RobolectricTestRunner.class)
public class AddToVaultTest {

    /** The host's MediaStore: image and video tables, a row per uri id. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * In-memory database that holds both media tables for the life of this provider instance.
         */
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider instance starts with
            // empty tables.
            db = SQLiteDatabase.create(null);
            for (String t : new String[]{"images", "video"}) {
                // The table names equal the second path segment of the external MediaStore uris
                // (external/images/media and external/video/media), which is how query, insert and
                // delete pick their table.
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, bucket_display_name TEXT, date_added INTEGER)");
            }
            return true;
        }

        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // A uri of more than three segments, such as external/images/media/7, names one row:
            // the caller's selection is replaced by a match on the last segment, the id.
            // Collection uris keep the selection they were given.
            if (u.getPathSegments().size() > 3) {
                s = "_id=?";
                a = new String[]{u.getLastPathSegment()};
            }
            return db.query(u.getPathSegments().get(1), p, s, a, null, null, o);
        }

        @Override public Uri insert(Uri u, ContentValues v) {
            // Returns the collection uri with the new row id appended, e.g. .../images/media/1 for
            // the first row, which query then resolves back to that single row.
            return ContentUris.withAppendedId(u, db.insert(u.getPathSegments().get(1), null, v));
        }

        @Override public int delete(Uri u, String s, String[] a) {
            // Reports the number of rows removed; tests count the rows left to see whether the app
            // deleted the media entries it hid.
            return db.delete(u.getPathSegments().get(1), s, a);
        }

        @Override public int update(Uri u, ContentValues v, String s, String[] a) {
            // Updates are ignored and report zero rows changed.
            return 0;
        }

        @Override public String getType(Uri u) {
            return null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // AsyncTask work now runs on the calling thread, so copies started by the screens finish
        // before idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With storage access already granted, the screens do their work at once instead of asking
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real JPEG of a blank 8 by 8 bitmap at quality 90, so code that decodes or compresses
        // the image gets valid data.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Makes a device image in Pictures/folder/name and its MediaStore row, in the bucket of folder's last name. */
    private Uri deviceImage(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg());
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_display_name", name);
        // new File("Old/Trips").getName() gives "Trips", so images in nested folders share the
        // bucket name of their last folder; the duplicate-name test depends on this.
        v.put("bucket_display_name", new File(folder).getName());
        // Uptime rises with each call, so later rows get larger date_added values.
        v.put("date_added", SystemClock.uptimeMillis());
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static void idle() {
        // Runs every main-looper task due now, such as posted list updates, results and finishes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(RecyclerView rv, int position, boolean longPress) {
        // The position must already be laid out, or findViewByPosition gives null and the next
        // line throws.
        View child = rv.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Advancing the paused clock one second between down and up lets the long-press
            // timeout fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The up event keeps down time t, so with longPress it spans over a second.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Opens the image gallery for the Trips vault folder, opens its one bucket, picks its two images and hides them. */
    private GalleryActivity hideBothFromGallery(File vault) {
        // The extras tell the gallery to list images, where to put hidden files and under which
        // folder name.
        Intent intent = new Intent(app, GalleryActivity.class)
                .putExtra(ConstantString.GALLERY_TYPE, ConstantString.IMAGES)
                .putExtra(ConstantString.DIRECTORY, vault.getPath())
                .putExtra(ConstantString.DIRECTORY_NAME, "Trips");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();
        RecyclerView buckets = activity.findViewById(R.id.recycler_view);
        // Both seeded images carry bucket Trips, so the first list has exactly one entry.
        assertEquals(1, buckets.getAdapter().getItemCount());
        touch(buckets, 0, false);

        // Looked up again after the tap, since the screen now shows the bucket's images in a view
        // with the same id.
        RecyclerView media = activity.findViewById(R.id.recycler_view);
        assertEquals(2, media.getAdapter().getItemCount());
        // The first image is long-pressed and the second only tapped, the order in which both end
        // up selected.
        touch(media, 0, true);
        touch(media, 1, false);
        // action_ok hides the selection; idle lets the copy, the toast and the finish run.
        shadowOf(activity).clickMenuItem(R.id.action_ok);
        idle();
        return activity;
    }

    @Test
    public void galleryImagesChosenForTripsGoIntoTheVaultFolder() throws Exception {
        // Original device paths, which the vault rows must record.
        String a = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/a.jpg").getPath();
        String b = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips/b.jpg").getPath();
        deviceImage("Trips", "a.jpg");
        deviceImage("Trips", "b.jpg");
        // The vault folder's last name, Trips, matches the key "image_Trips" read below.
        File vault = new File(app.getFilesDir(), "Photos/Trips");
        vault.mkdirs();
        GalleryActivity activity = hideBothFromGallery(vault);

        assertTrue(new File(vault, "a.jpg").exists() && new File(vault, "b.jpg").exists());
        DbHelper db = new DbHelper(app);
        // Rows are kept under "image_" plus the folder name and hold the original device paths.
        List<String> rows = db.getSavedPath(db, "image_Trips");
        assertEquals(2, rows.size());
        assertTrue(rows.containsAll(Arrays.asList(a, b)));
        // Zero rows means the app deleted both media entries after copying the files.
        assertEquals(0, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(app.getString(R.string.image_hided), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondImageOfTheSameNameIsRefusedAndTheFirstKept() throws Exception {
        // Two images named x.jpg in different folders, both in bucket Trips.
        deviceImage("Trips", "x.jpg");
        deviceImage("Old/Trips", "x.jpg");
        // Opened in append mode, the second file gains one byte, so its content differs from the
        // first and the test can tell which was copied.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Pictures/Old/Trips/x.jpg"), true)) {
            out.write(1);
        }
        File vault = new File(app.getFilesDir(), "Photos/Trips");
        vault.mkdirs();
        hideBothFromGallery(vault);

        DbHelper db = new DbHelper(app);
        List<String> rows = db.getSavedPath(db, "image_Trips");
        assertEquals(1, rows.size());
        // The vault file's bytes equal those of the file named in the only row, so the second
        // image did not overwrite the first.
        assertArrayEquals(Files.readAllBytes(Paths.get(rows.get(0))), Files.readAllBytes(new File(vault, "x.jpg").toPath()));
        // One media row is left: the refused image stays on the device.
        assertEquals(1, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(app.getString(R.string.hidding_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoGalleryListsItsFolderWhenARowHasNoPath() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/Clips/c.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        // Two rows in bucket Clips, one pointing at a real file and one with null _data and the
        // later date_added, 2 against 1; the gallery must still list the bucket once.
        for (String path : new String[]{clip.getPath(), null}) {
            ContentValues v = new ContentValues();
            v.put("_data", path);
            v.put("bucket_display_name", "Clips");
            v.put("date_added", path == null ? 2 : 1);
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        }
        Intent intent = new Intent(app, GalleryActivity.class)
                .putExtra(ConstantString.GALLERY_TYPE, ConstantString.VIDEOS)
                .putExtra(ConstantString.DIRECTORY, new File(app.getFilesDir(), "Videos/Clips").getPath())
                .putExtra(ConstantString.DIRECTORY_NAME, "Clips");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();
        RecyclerView buckets = activity.findViewById(R.id.recycler_view);
        assertEquals(1, buckets.getAdapter().getItemCount());
    }

    @Test
    public void imageSharedFromAnotherAppLandsInTheVault() throws Exception {
        // The row's content uri goes in EXTRA_STREAM, as another app would share it.
        Uri uri = deviceImage("Shared", "s.jpg");
        Intent send = new Intent(app, GetDataActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        Activity activity = Robolectric.buildActivity(GetDataActivity.class, send).setup().get();
        idle();
        // The shared image lands in Photos under its bucket name, here Shared.
        assertTrue(new File(app.getFilesDir(), "Photos/Shared/s.jpg").exists());
        DbHelper db = new DbHelper(app);
        assertEquals(1, db.getSavedPath(db, "image_Shared").size());
        assertEquals(app.getString(R.string.data_hidden), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedMediaWhoseFileIsGoneIsNotRecordedAsHidden() throws Exception {
        // The media store still lists files that another app has deleted.
        Uri image = deviceImage("Shared", "gone.jpg");
        // The image's file is removed after its row exists, and the video row names a file never
        // made, so both rows point at missing files.
        new File(Environment.getExternalStorageDirectory(), "Pictures/Shared/gone.jpg").delete();
        ContentValues v = new ContentValues();
        v.put("_data", new File(Environment.getExternalStorageDirectory(), "Movies/Shared/gone.mp4").getPath());
        Uri video = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // Each case holds the uri, its MIME type and the vault top folder that must stay empty.
        for (Object[] c : new Object[][]{{image, "image/jpeg", "Photos"}, {video, "video/mp4", "Videos"}}) {
            Intent send = new Intent(app, GetDataActivity.class).setAction(Intent.ACTION_SEND)
                    .setType((String) c[1]).putExtra(Intent.EXTRA_STREAM, (Uri) c[0]);
            Robolectric.buildActivity(GetDataActivity.class, send).setup();
            idle();
            assertEquals(app.getString(R.string.hidding_failed), ShadowToast.getTextOfLatestToast());
            // list() gives null for a missing folder and assertArrayEquals then fails, so the
            // Shared folder must exist yet hold nothing.
            assertArrayEquals(new String[0], new File(app.getFilesDir(), c[2] + "/Shared").list());
        }
        DbHelper db = new DbHelper(app);
        // Neither the image nor the video list may hold a row.
        assertEquals(0, db.getSavedPath(db, "image_Shared").size() + db.getSavedVideoPath(db, "video_Shared").size());
    }

    @Test
    public void sharesThatCannotBeHiddenAreRefusedWithTheirToast() {
        String[][] cases = {{Intent.ACTION_SEND, "text/plain", "unsupported_mime"},
                {Intent.ACTION_SEND_MULTIPLE, "*/*", "mixed_file_types"}, {null, null, "hidding_failed"}};
        for (String[] c : cases) {
            Intent intent = new Intent(app, GetDataActivity.class).setAction(c[0]).setType(c[1]);
            Robolectric.buildActivity(GetDataActivity.class, intent).setup();
            idle();
            // getIdentifier resolves the resource by name, so the table can hold names instead of
            // ids.
            int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // Photos must exist, or list() gives null and this line throws, and it must stay empty.
        assertEquals(0, new File(app.getFilesDir(), "Photos").list().length);
    }

    private static <T> T make(Class<T> type, Object... args) throws Exception {
        // Calls the first declared constructor, made accessible, with args; the tests use it on
        // classes that have one constructor.
        Constructor<?> c = type.getDeclaredConstructors()[0];
        c.setAccessible(true);
        return type.cast(c.newInstance(args));
    }

    /** The listeners that CameraControls has put on the screen's CameraView. */
    @SuppressWarnings("unchecked")
    private static List<CameraListener> cameraListeners(Activity activity) throws Exception {
        // Reads CameraView's private listener list by reflection, so the test can call the
        // callbacks the screen registered without a real camera.
        Field f = CameraView.class.getDeclaredField("mListeners");
        f.setAccessible(true);
        return (List<CameraListener>) f.get(activity.findViewById(R.id.cameraView));
    }

    /** Opens the camera screen with intent and hands a photo the run makes to its capture callback. */
    private static CameraActivity takePhoto(Intent intent) throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // A PictureResult is built from its nested Stub, whose data and format fields are set by
        // reflection.
        Object stub = make(Class.forName("com.otaliastudios.cameraview.PictureResult$Stub"));
        stub.getClass().getField("data").set(stub, jpeg());
        stub.getClass().getField("format").set(stub, PictureFormat.JPEG);
        PictureResult picture = make(PictureResult.class, stub);
        for (CameraListener listener : cameraListeners(camera)) {
            // Every registered listener gets the picture, as the camera would deliver it.
            listener.onPictureTaken(picture);
        }
        // The picture is decoded on the camera's worker thread, then handed back on the main one.
        for (int i = 0; i < 100 && !camera.isFinishing(); i++) {
            // Polls up to 100 times at 20 ms, about two seconds, idling in between, until the
            // screen finishes; after that it returns anyway and the caller's asserts decide.
            Thread.sleep(20);
            idle();
        }
        return camera;
    }

    @Test
    public void cameraPhotoFromThePicturesTabEndsInCameraPhotosWithItsRow() throws Exception {
        // These preferences and the overlay grant are set so that MainActivity starts past its
        // setup steps to the main screen.
        GlobalPreferManager.setInt("is_first_time", 1);
        GlobalPreferManager.setString("registered_email", "me@example.com");
        app.getSharedPreferences("pref_shr", 0).edit().putBoolean("consent_popup_shown", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_camera));
        Intent open = shadowOf(main).getNextStartedActivity();
        // The pictures tab sets media_type to 0, photo mode, before opening the camera; the video
        // test sets 1.
        assertEquals(0, GlobalPreferManager.getInt("media_type", -1));

        CameraActivity camera = takePhoto(open);
        String[] saved = new File(app.getFilesDir(), "Photos/Camera Photos").list((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        // Handing the camera's result back to MainActivity is what writes the DbHelper row.
        shadowOf(main).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        DbHelper db = new DbHelper(app);
        // The row records a DCIM/Camera path with the saved file's name, although the file itself
        // sits in the vault.
        String original = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + saved[0];
        assertEquals(Arrays.asList(original), db.getSavedPath(db, ConstantString.IMAGES + "_Camera Photos"));
    }

    @Test
    public void photoIsStillReturnedWhenCompressingItFails() throws Exception {
        // Sets photo mode directly, without going through MainActivity.
        GlobalPreferManager.setInt("media_type", 0);
        // A file where Compressor keeps its copies: compressImage gives null.
        new File(app.getCacheDir(), "images").createNewFile();
        CameraActivity camera = takePhoto(new Intent(app, CameraActivity.class));
        // The screen still reports success, and the returned path names the only file in
        // Photos/Camera Photos.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String returned = shadowOf(camera).getResultIntent().getStringExtra("filePath");
        assertArrayEquals(new String[]{new File(returned).getName()}, new File(app.getFilesDir(), "Photos/Camera Photos").list());
    }

    @Test
    public void clipsAreJoinedIntoCameraVideos() throws Exception {
        // media_type 1 puts the camera screen in video mode.
        GlobalPreferManager.setInt("media_type", 1);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            // Each clip is a real MP4 built with mp4parser from an AAC track, so the joining code
            // can parse it.
            File clip = new File(app.getCacheDir(), "clip" + i + ".mp4");
            // A short AAC clip: ADTS frames of 7 header bytes (44.1 kHz stereo) and 4 bytes each.
            byte[] adts = new byte[11 * 8];
            for (int f = 0; f < 8; f++) {
                System.arraycopy(new byte[]{-1, -15, 0x50, -128, 1, 0x7F, -4}, 0, adts, f * 11, 7);
            }
            Movie movie = new Movie();
            movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts)));
            // DefaultMp4Builder wraps the track in an MP4 container, which is written to the clip
            // file.
            Container mp4 = new DefaultMp4Builder().build(movie);
            try (FileOutputStream out = new FileOutputStream(clip)) {
                mp4.writeContainer(out.getChannel());
            }
            // A VideoResult is built from its Stub with the clip set as its file.
            Object stub = make(Class.forName("com.otaliastudios.cameraview.VideoResult$Stub"));
            stub.getClass().getField("file").set(stub, clip);
            VideoResult video = make(VideoResult.class, stub);
            for (CameraListener listener : cameraListeners(camera)) {
                // Each clip reaches the listeners as a finished recording; after two clips
                // btn_next is shown.
                listener.onVideoTaken(video);
            }
        }
        View next = camera.findViewById(R.id.btn_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        // Clicking next joins the clips and sets the result with filePath.
        next.performClick();
        File joined = new File(shadowOf(camera).getResultIntent().getStringExtra("filePath"));
        assertTrue(joined.exists());
        // Only the joined file is in Camera Videos; the clips stay in the cache directory.
        assertArrayEquals(new String[]{joined.getName()}, new File(app.getFilesDir(), "Videos/Camera Videos").list());
    }
}
