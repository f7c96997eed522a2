/*
 * Robolectric tests drive SlideShowActivity over three one-byte photos in the vault folder
 * "Trips", each with a database row. They check paging with the arrow buttons, auto-advance at the
 * interval picked in Settings, the Fade transition, deleting and unhiding to the original path.
 * Each test launches the activity through show(), which packs the paths, the start position and
 * the play flag into the intent and then drains the main looper. Screens are read through page()
 * and shown(), which find the visible page among the pager's children. Settings choices are made
 * in a separate host activity by pickInSettings() and reach the show through GlobalPreferManager.
 */
package com.vellerex.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.slideshow.SliderLayout;
import com.vellerex.calculatorvault.ui.main.settings.SettingsFragment;
import com.vellerex.calculatorvault.ui.main.slide_show.SlideShowActivity;
import com.vellerex.calculatorvault.utils.ConstantString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {
    /**
     * Robolectric's application context; every file the tests create lives under its files dir.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Absolute vault paths of the three photos, in index order; entry i pairs with entry i of
     * orgPaths. show() hands the activity copies, so assertions after a delete or unhide still see
     * all three entries here.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Paths under DCIM that the rows record and that unhide restores to; setUp creates only the
     * folder, never these files.
     */
    private final ArrayList<String> orgPaths = new ArrayList<>();
    private DbHelper db;
    /**
     * The DCIM folder; the cannot-copy test replaces it with a plain file of the same name.
     */
    private File originals;

    /** Three photos in the vault folder "Trips", each with its row holding its original path. */
    @Before
    public void setUp() throws IOException {
        // GlobalPreferManager has to be initialised before anything reads or writes preferences
        // through it, including pickInSettings and the activity.
        GlobalPreferManager.initializePreferenceManager(context);
        File folder = new File(context.getFilesDir(), "Photos/Trips");
        originals = new File(context.getFilesDir(), "DCIM");
        // mkdirs returns false for a folder that already exists, so this passes only when both
        // folders are new.
        assertTrue(folder.mkdirs() && originals.mkdirs());
        db = new DbHelper(context);
        for (int i = 0; i < 3; i++) {
            File photo = new File(folder, "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Each file holds a single byte equal to its index, so the three files differ in
                // content.
                out.write(new byte[]{(byte) i});
            }
            paths.add(photo.getAbsolutePath());
            orgPaths.add(new File(originals, "p" + i + ".jpg").getAbsolutePath());
            // The row records the original path and the folder name, not the vault path; the tests
            // later look for orgPaths in getSavedPath to tell whether a row is gone.
            db.insertData(db, orgPaths.get(i), "Trips");
        }
    }

    private SlideShowActivity show(int position, int play) {
        // position selects the first photo shown; the tests pass play 0 for a still show and 1 for
        // one that advances by itself.
        Intent intent = new Intent(context, SlideShowActivity.class)
                .putExtra(ConstantString.FROM, "PictureViewActivity")
                .putExtra(ConstantString.PLAY, play)
                .putStringArrayListExtra(ConstantString.PATH_ARRAY, new ArrayList<>(paths))
                .putStringArrayListExtra(ConstantString.OLD_PATH_ARRAY, new ArrayList<>(orgPaths))
                .putExtra(ConstantString.POSITION, position);
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // it posted.
        SlideShowActivity activity = Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup pager(SlideShowActivity activity) {
        // The slider's first child is the pager, and the pager's children are the pages it keeps.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.slider)).getChildAt(0);
    }

    /**
     * The page at offset pages from the current one. The pager keeps the current page and one on
     * each side, laid out left to right.
     */
    private static View page(SlideShowActivity activity, int offset) {
        idle();
        ViewGroup pager = pager(activity);
        ArrayList<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) pages.add(pager.getChildAt(i));
        // The pager's child order need not match screen order, so the pages are sorted by left
        // edge.
        pages.sort(Comparator.comparingInt(View::getLeft));
        int current = ((SliderLayout) activity.findViewById(R.id.slider)).getCurrentPosition();
        // At position 0 there is no page on the left, so the current page is at index 0; from
        // position 1 on, a left neighbour exists and the current page is at index 1. For example,
        // at position 0 an offset of 1 picks index 1, the next photo.
        return pages.get(Math.min(current, 1) + offset);
    }

    /** The description of the photo on screen: image_<its index in the list the show started with>. */
    private static String shown(SlideShowActivity activity) {
        return ((TextView) page(activity, 0).findViewById(R.id.slider_description)).getText().toString();
    }

    private static void click(SlideShowActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void showsFromPositionAndStopsAtEitherEnd() {
        // The show starts on the middle photo with no auto-play. A second right tap from the last
        // photo leaves it in place and disables the button.
        SlideShowActivity activity = show(1, 0);
        assertEquals("image_1", shown(activity));
        click(activity, R.id.il_right);
        assertEquals("image_2", shown(activity));
        click(activity, R.id.il_right);
        assertEquals("image_2", shown(activity));
        assertFalse(activity.findViewById(R.id.il_right).isEnabled());

        // A fresh show on the first photo: a left tap keeps image_0 and the left button is
        // disabled.
        activity = show(0, 0);
        click(activity, R.id.il_left);
        assertEquals("image_0", shown(activity));
        assertFalse(activity.findViewById(R.id.il_left).isEnabled());
    }

    /** Settings' interval dialog stores "1 second"; a playing show then advances each second until touched. */
    @Test
    public void intervalChosenInSettingsDrivesThePlayingShow() {
        // Item 0 of the interval list is the one that stores 1000 ms under slide_show_duration.
        pickInSettings(R.id.tv_slide_interval, 0);
        assertEquals(1000, GlobalPreferManager.getInt("slide_show_duration", 0));

        SlideShowActivity activity = show(0, 1);
        // 500 ms is short of the 1000 ms interval, so the photo is unchanged; 600 ms more brings
        // the total to 1100 ms, past one interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("image_0", shown(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("image_1", shown(activity));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1,1) on the slider. The three seconds that follow span three
        // intervals, yet the photo stays image_1.
        activity.findViewById(R.id.slider).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("image_1", shown(activity));
    }

    /** Settings' transition dialog stores "Fade"; the next show fades: the page beside the current one is see-through and in place. */
    @Test
    public void transitionChosenInSettingsIsUsedByTheNextShow() {
        // Before any pick, the default transition leaves the neighbouring page fully opaque.
        assertEquals(1f, page(show(0, 0), 1).getAlpha(), 0f); // Default only slides
        // The dialog's item position equals the enum ordinal, and the stored value is the
        // constant's name under slide_show_transaction.
        pickInSettings(R.id.tv_slide_transition, SliderLayout.Transformer.Fade.ordinal());
        assertEquals("Fade", GlobalPreferManager.getString("slide_show_transaction", ""));

        SlideShowActivity activity = show(0, 0);
        View next = page(activity, 1);
        assertEquals(0f, next.getAlpha(), 0f);
        // A translation of minus its width cancels the neighbour's layout offset, so the faded
        // page sits over the current one.
        assertEquals(-next.getWidth(), next.getTranslationX(), 0f);
        assertEquals(1f, page(activity, 0).getAlpha(), 0f);
    }

    @Test
    public void deleteRemovesFileAndRowAndShowsTheNextUntilNoneLeft() {
        SlideShowActivity activity = show(0, 0);
        // Each delete takes the photo on screen: the file and its row go, a toast confirms, and
        // the next photo appears.
        confirmDelete(activity);
        assertFalse(new File(paths.get(0)).exists());
        assertFalse(db.getSavedPath(db, "Trips").contains(orgPaths.get(0)));
        assertEquals(context.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("image_1", shown(activity));

        confirmDelete(activity);
        assertEquals("image_2", shown(activity));
        // Deleting the last remaining photo finishes the activity and leaves no rows for "Trips".
        confirmDelete(activity);
        assertTrue(activity.isFinishing());
        assertTrue(db.getSavedPath(db, "Trips").isEmpty());
    }

    @Test
    public void unhideToOriginalPathRestoresThePhotoAndShowsTheNext() {
        // Registers AddToVaultTest's provider under the authority "media", so the unhide's media
        // calls reach it.
        Robolectric.setupContentProvider(AddToVaultTest.MediaStoreProvider.class, "media");
        // AsyncTasks run inline on the calling thread, so the unhide has finished before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SlideShowActivity activity = show(1, 0);
        unhideToOriginalPath(activity);
        // The copy lands at DCIM/p1.jpg, the row for the middle photo is gone, and the show moves
        // on to the next photo.
        assertTrue(new File(originals, "p1.jpg").exists());
        assertFalse(db.getSavedPath(db, "Trips").contains(orgPaths.get(1)));
        assertEquals("image_2", shown(activity));
    }

    /** A plain file now stands where the original folder was: nothing is copied, so row and photo stay. */
    @Test
    public void unhideThatCannotCopyKeepsThePhotoAndSaysSo() throws IOException {
        Robolectric.setupContentProvider(AddToVaultTest.MediaStoreProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both steps must succeed: delete the empty DCIM folder, then create a file under its
        // name.
        assertTrue(originals.delete() && originals.createNewFile());
        SlideShowActivity activity = show(1, 0);
        unhideToOriginalPath(activity);
        assertTrue(db.getSavedPath(db, "Trips").contains(orgPaths.get(1)));
        assertEquals(context.getString(R.string.unhiding_failed), ShadowToast.getTextOfLatestToast());
        // The show stays on the photo it tried to unhide.
        assertEquals("image_1", shown(activity));
    }

    private static void unhideToOriginalPath(SlideShowActivity activity) {
        click(activity, R.id.il_un_hide);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The original-path option is chosen first; tv_select then confirms it.
        dialog.findViewById(R.id.rb_original_path).performClick();
        dialog.findViewById(R.id.tv_select).performClick();
        idle();
    }

    private void confirmDelete(SlideShowActivity activity) {
        click(activity, R.id.il_delete);
        // tv_ok on the latest dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle();
    }

    /** Opens a row of the Settings tab and taps the dialog's item at position. */
    private void pickInSettings(int row, int position) {
        // A bare AppCompatActivity hosts SettingsFragment in android.R.id.content. commitNow makes
        // the fragment's views exist before the row is clicked.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SettingsFragment.newInstance()).commitNow();
        host.findViewById(row).performClick();
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_interval_time);
        // RecyclerView creates view holders only during layout. Without this measure and layout,
        // findViewHolderForAdapterPosition returns null; the tall height keeps the chosen item
        // within the laid-out range.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
