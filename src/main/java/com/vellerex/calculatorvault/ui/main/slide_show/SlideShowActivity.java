/*
 * Shows a list of image files as a swipeable slideshow that can also advance on its own, and lets
 * the user delete or restore the image on screen. onCreate reads two parallel path lists, a start
 * index and a play flag from the launching intent. initViews then builds one slider page per file
 * and starts or stops auto-advancing. Delete and restore both act on the slider's current index:
 * they remove that index from both lists and from the slider, and close the screen once no images
 * remain. Restore runs in an AsyncTask whose background step copies the file out and then drops the
 * database record before the UI is updated; a failed copy leaves the image in place.
 */
package com.vellerex.calculatorvault.ui.main.slide_show;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.common_interface.OnDialogUnHideClickListener;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.slideshow.OnTouchClickListener;
import com.vellerex.calculatorvault.slideshow.SliderLayout;
import com.vellerex.calculatorvault.slideshow.SliderTypes.BaseSliderView;
import com.vellerex.calculatorvault.slideshow.SliderTypes.TextSliderView;
import com.vellerex.calculatorvault.slideshow.Tricks.ViewPagerEx;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.vellerex.calculatorvault.utils.PathUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

public class SlideShowActivity extends BaseActivity implements ViewPagerEx.OnPageChangeListener, View.OnClickListener, OnTouchClickListener, OnDialogUnHideClickListener, OnDialogClickListener {
    private LinearLayout il_btm_nav, il_un_hide, il_right, il_play, il_left, il_delete, il_slide;
    private RelativeLayout rl_slide;
    private ImageView im_play;
    private SliderLayout mSlider;
    SliderLayout sliderLayout;
    /**
     * Paths of the files that are displayed and deleted. Index i here pairs with index i of
     * selectedOrgPathList, so every removal must hit both lists at the same index.
     */
    ArrayList<String> selectedPathList = new ArrayList<>();
    /**
     * Paths handed to the database delete calls and to the restore pop-up for the same image. A
     * null entry makes the regular (non-fake) database delete be skipped.
     */
    ArrayList<String> selectedOrgPathList = new ArrayList<>();
    private Toolbar toolbar;
    private String type = "";
    /**
     * A play value of 1 starts auto-cycling when the screen opens; position is the index of the
     * first slide shown.
     */
    private int play, position;
    /**
     * Tracks whether auto-cycling is running. startSlideShow and stopSlideShow set it together
     * with the play/pause icon, so the icon always matches this flag.
     */
    private boolean isPlay = false;
    private DbHelper dbHelper;
    TextSliderView textSliderView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progressDialog;
    /**
     * Chooses which copy routine unHideImageFile uses. It is set on the UI thread just before the
     * task starts and read later on the background thread.
     */
    private boolean fromOriginal;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        Bundle bundle = getIntent().getExtras();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without extras the lists stay empty and position stays 0, so the slider gets no pages.
        if (bundle != null) {
            type = bundle.getString(ConstantString.FROM);
            play = bundle.getInt(ConstantString.PLAY);
            selectedPathList = bundle.getStringArrayList(ConstantString.PATH_ARRAY);
            selectedOrgPathList = bundle.getStringArrayList(ConstantString.OLD_PATH_ARRAY);
            position = bundle.getInt(ConstantString.POSITION);
        }
        dbHelper = new DbHelper(getApplicationContext());
        setUpToolbar();
        // initViews builds the slides from the lists read above, so the extras must be parsed
        // before this call.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        il_btm_nav = (LinearLayout) findViewById(R.id.il_btm_nav);
        il_un_hide = (LinearLayout) findViewById(R.id.il_un_hide);
        il_right = (LinearLayout) findViewById(R.id.il_right);
        il_play = (LinearLayout) findViewById(R.id.il_play);
        il_left = (LinearLayout) findViewById(R.id.il_left);
        il_delete = (LinearLayout) findViewById(R.id.il_delete);
        mSlider = (SliderLayout) findViewById(R.id.slider);
        il_slide = (LinearLayout) findViewById(R.id.il_slide);
        rl_slide = (RelativeLayout) findViewById(R.id.rl_slide);
        im_play = (ImageView) findViewById(R.id.im_play);

        mSlider.setOnClickListener(this);
        il_play.setOnClickListener(this);
        il_left.setOnClickListener(this);
        il_right.setOnClickListener(this);
        il_delete.setOnClickListener(this);
        il_un_hide.setOnClickListener(this);

        // Runs last because it needs mSlider and im_play; starting or stopping the show swaps
        // the icon on im_play.
        setUpSlideshow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.il_left:
                // At index 0 there is no previous slide, so the left button is disabled instead of
                // moving. Any tap on the right button enables it again. A manual move stops
                // auto-cycling first.
                if (mSlider.getCurrentPosition() != 0) {
                    il_left.setEnabled(true);
                    stopSlideShow();
                    mSlider.movePrevPosition(true);
                } else {
                    il_left.setEnabled(false);
                }
                il_right.setEnabled(true);
                break;
            case R.id.il_right:
                // The last index is size - 1. With three images, index 2 disables the right button
                // rather than moving.
                if (mSlider.getCurrentPosition() != selectedPathList.size() - 1) {
                    il_right.setEnabled(true);
                    stopSlideShow();
                    mSlider.moveNextPosition(true);
                } else {
                    il_right.setEnabled(false);
                }
                il_left.setEnabled(true);
                break;
            case R.id.il_play:
                if (!isPlay) {
                    startSlideShow();
                } else {
                    stopSlideShow();
                }
                break;
            case R.id.il_un_hide:
                if (isPlay) {// If already slide-show started
                    stopSlideShow();
                }
                // Passes the original path of the current image. The pop-up answers through
                // onOriginalPathClick or onGalleryPathClick, which start the restore.
                CommonClass.show_un_hide_pop_up(this, selectedOrgPathList.get(mSlider.getCurrentPosition()));
                break;
            case R.id.il_delete:
                if (isPlay) {// If already slide-show started
                    stopSlideShow();
                }
                // Confirming this dialog calls back into onDialogClick, which deletes the current
                // image.
                CommonClass.showCommonDialog(this, getString(R.string.delete_message));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTouchClickListener() {
        if (isPlay) {// If already slide-show started
            stopSlideShow();
        }
    }

    //region OnDialogClickListener Override Method
    @Override
    public void onDialogClick(int pos) {
        // The database entry is removed only when the file delete succeeds. The fake-password
        // table is used when that preference is set.
        File file = new File(selectedPathList.get(mSlider.getCurrentPosition()));
        if (file.delete()) {
            if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
                if (selectedOrgPathList.get(mSlider.getCurrentPosition()) != null) {
                    dbHelper.deleteImagePath(dbHelper, selectedOrgPathList.get(mSlider.getCurrentPosition()));
                }
            } else {
                dbHelper.deleteFakeImagePath(dbHelper, selectedOrgPathList.get(mSlider.getCurrentPosition()));
            }
        } else {
            // The file is still there, so it stays on screen and in both lists.
            CommonClass.showToast(this, getString(R.string.deleting_failed));
            return;
        }
        // Both removals read the same current index, which the slider has not changed yet, so the
        // two lists stay aligned.
        selectedPathList.remove(mSlider.getCurrentPosition());
        selectedOrgPathList.remove(mSlider.getCurrentPosition());
        CommonClass.showToast(this, getString(R.string.file_deleted));
        if (selectedPathList.size() != 0) {
            // The slider page at that same index is removed; the next image takes its place. When
            // the last image is gone, the screen closes instead.
            mSlider.removeSliderAt(mSlider.getCurrentPosition());
        } else {
            finish();
        }
    }
    //endregion

    //region OnDialogUnHideClickListener Override Method (To Un-Hide Image)
    @Override
    public void onOriginalPathClick(String destinationOrgPath) {
        // fromOriginal must be set before execute, because doInBackground reads it through
        // unHideImageFile.
        fromOriginal = true;
        new UnHideData().execute(destinationOrgPath);
    }

    @Override
    public void onGalleryPathClick(String destinationOrgPath) {
        fromOriginal = false;
        new UnHideData().execute(destinationOrgPath);
    }
    //endregion

    private void setUpSlideshow() {
        // Keys run from "image_0" to "image_n-1". The second loop looks each key up by index, so
        // slides keep list order even though HashMap iteration order is not defined.
        HashMap<String, String> file_maps = new HashMap<String, String>();
        for (int i = 0; i < selectedPathList.size(); i++) {
            file_maps.put("image_" + i, selectedPathList.get(i));
        }

        for (int i = 0; i < file_maps.size(); i++) {
            File imageFile = new File(file_maps.get("image_" + i));
            textSliderView = new TextSliderView(this);
            textSliderView.description("image_" + i).image(imageFile).setScaleType(BaseSliderView.ScaleType.CenterInside);
            // Each slide carries a bundle whose "extra" value repeats its key, for example
            // "image_2" for the third file.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", "image_" + i);
            mSlider.addSlider(textSliderView);
        }
        try {
            // If positioning throws, play is reset to 0 so the show does not start auto-cycling.
            mSlider.setCurrentPosition(position);
        } catch (Exception e) {
            play = 0;
        }
        // The page transition is chosen by the name returned from getTransaction.
        mSlider.setPresetTransformer(getTransaction());
        if (play == 1) {
            startSlideShow();
        } else {
            stopSlideShow();
        }
        // The listener is registered after the initial position and play state are set; its
        // callbacks in this class have empty bodies.
        mSlider.addOnPageChangeListener(this);
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.slide_show));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    //region Start & Stop SlideShow
    private void startSlideShow() {
        isPlay = true;
        mSlider.startAutoCycle(GlobalPreferManager.getInt("slide_show_duration", 4000));
        im_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }

    private void stopSlideShow() {
        isPlay = false;
        mSlider.stopAutoCycle();
        im_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_slide));
    }

    //endregion
    private String getTransaction() {
        // Returns the stored transition name only if it equals one of the listed names; any other
        // stored value yields an empty string. An empty preference is first written as "Default",
        // and "Default" is returned.
        String temp = "";
        if (!GlobalPreferManager.getString("slide_show_transaction", "").equals("")) {
            // Every pass compares the same stored value, so the result equals that of a single
            // pass.
            for (SliderLayout.Transformer transformer : SliderLayout.Transformer.values()) {
                if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Default")) {
                    temp = "Default";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Accordion")) {
                    temp = "Accordion";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Background2Foreground")) {
                    temp = "Background2Foreground";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("CubeIn")) {
                    temp = "CubeIn";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("DepthPage")) {
                    temp = "DepthPage";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Fade")) {
                    temp = "Fade";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("FlipHorizontal")) {
                    temp = "FlipHorizontal";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("FlipPage")) {
                    temp = "FlipPage";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Foreground2Background")) {
                    temp = "Foreground2Background";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("RotateDown")) {
                    temp = "RotateDown";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("RotateUp")) {
                    temp = "RotateUp";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Stack")) {
                    temp = "Stack";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("Tablet")) {
                    temp = "Tablet";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("ZoomIn")) {
                    temp = "ZoomIn";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("ZoomOutSlide")) {
                    temp = "ZoomOutSlide";
                } else if (GlobalPreferManager.getString("slide_show_transaction", "").equals("ZoomOut")) {
                    temp = "ZoomOut";
                }
            }
        } else {
            GlobalPreferManager.setString("slide_show_transaction", "Default");
            temp = "Default";
        }
        return temp;
    }

    //region UnHideData
    private class UnHideData extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up until onPostExecute dismisses it on the main thread.
            progressDialog = ProgressDialog.show(SlideShowActivity.this, "", getString(R.string.un_hiding_images));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Only the first parameter, the destination path, is used.
            return unHideImageFile(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean copied) {
            // Runs on the main thread after the copy finishes and repeats the delete flow: remove
            // the current index from both lists, then from the slider, or finish when empty.
            progressDialog.dismiss();
            if (!copied) {
                CommonClass.showToast(SlideShowActivity.this, getString(R.string.unhiding_failed));
                return;
            }
            selectedPathList.remove(mSlider.getCurrentPosition());
            selectedOrgPathList.remove(mSlider.getCurrentPosition());
            if (selectedPathList.size() != 0) {
                mSlider.removeSliderAt(mSlider.getCurrentPosition());
            } else finish();
            CommonClass.showToast(SlideShowActivity.this, getString(R.string.unhided_image_successfully));
        }
    }

    private boolean unHideImageFile(String destinationPath) {
        File sourceFile = new File(selectedPathList.get(mSlider.getCurrentPosition()));
        File destinationFile = new File(destinationPath);
        try {
            if (fromOriginal) // From Original path
            {
                moveFileToOriginal(sourceFile, destinationFile);
            } else // From galleryPath
            {
                moveFileToLock(sourceFile, destinationFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The database record is dropped only once the file is copied. It uses the fake-password
        // table when that preference is set; otherwise it only removes non-null original paths.
        if (!GlobalPreferManager.getBoolean("is_fake_password", false)) {
            if (selectedOrgPathList.get(mSlider.getCurrentPosition()) != null) {
                dbHelper.deleteImagePath(dbHelper, selectedOrgPathList.get(mSlider.getCurrentPosition()));
            }
        } else {
            dbHelper.deleteFakeImagePath(dbHelper, selectedOrgPathList.get(mSlider.getCurrentPosition()));
        }
        return true;
    }

    private void moveFileToOriginal(File sourceFile, File destPath) throws IOException {
        // The copy goes into the parent directory of destPath under the source file's name. For
        // example, destPath /a/b/c.jpg and source x.jpg give /a/b/x.jpg.
        File newFile = new File(destPath.getParent(), sourceFile.getName());
        FileChannel source = null;
        FileChannel destination = null;
        try {
            destination = new FileOutputStream(newFile).getChannel();
            source = new FileInputStream(sourceFile).getChannel();
            // Transfers the whole source file into the new file.
            CommonClass.transferAll(source, destination);
            source.close();
            ContentValues values = new ContentValues();
            // Registers the copy in MediaStore by its absolute path so it appears to media
            // queries.
            values.put(MediaStore.Images.Media.DATA, newFile.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The source file is not deleted. PathUtil.changeExtension renames it with the
            // ConstantString.BACKUP extension.
            if (sourceFile.exists()) {
                PathUtil.changeExtension(sourceFile, ConstantString.BACKUP);
            }
        } finally {
            // The finally block closes both channels even when opening or copying throws.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    private void moveFileToLock(File sourceFile, File destPath) throws IOException {
        // Unlike moveFileToOriginal, destPath itself is treated as the target directory. For
        // example, /a/b with source x.jpg gives /a/b/x.jpg.
        File newFile = new File(destPath, sourceFile.getName());
        FileChannel source = null;
        FileChannel destination = null;
        try {
            destination = new FileOutputStream(newFile).getChannel();
            source = new FileInputStream(sourceFile).getChannel();
            CommonClass.transferAll(source, destination);
            source.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, newFile.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // As in moveFileToOriginal, the source is kept and renamed with the
            // ConstantString.BACKUP extension rather than removed.
            if (sourceFile.exists()) {
                PathUtil.changeExtension(sourceFile, ConstantString.BACKUP);
            }
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
    //endregion

    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        // Logs the screen as a SELECT_CONTENT event identified by the class name.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        SharedPreferences prefs = getSharedPreferences("pref_shr", Context.MODE_PRIVATE);
        // Collection is on unless the "data_sharing_enabled" preference in "pref_shr" is false; a
        // missing key counts as true.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(prefs.getBoolean("data_sharing_enabled", true));
        // Both durations are in milliseconds: a 5 second minimum session and a 1,000,000 ms (about
        // 16.7 minutes) timeout.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
