/*
 * Shows and edits the intruder-selfie settings kept in GlobalPreferManager: a master on/off flag,
 * a shutter flag, an email flag with its address, and the wrong-attempt count. initViews reads
 * those preferences once from onCreate and sets each row's enabled state and text color. onClick
 * writes the preferences back and repeats the same enable/disable work when a row or switch is
 * tapped, while the two onDialogClick callbacks refresh the count and email rows. onResume calls
 * loadPhoto, which lists the folder held in dirPhotos, turns each file name into a date and app
 * name, and fills the RecyclerView; tapping an item opens the detail screen with those values.
 */
package com.vellerex.calculatorvault.ui.main.intruder_settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.common_interface.OnDialogClickListener;
import com.vellerex.calculatorvault.common_interface.OnDialogFolderNameClickListener;
import com.vellerex.calculatorvault.common_interface.OnItemClickListener;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.ui.main.intruder_settings.adapter.IntrudersAdapter;
import com.vellerex.calculatorvault.ui.main.intruder_settings.model.IntrudersModel;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is its own click listener for every row and switch, its own item listener for
 * IntrudersAdapter, and implements both dialog listener interfaces, whose onDialogClick overloads
 * update the count and email rows.
 */
public class IntruderSettingsActivity extends BaseActivity implements View.OnClickListener, OnDialogClickListener, OnDialogFolderNameClickListener, OnItemClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    private LinearLayout il_incorrect_code_entry, il_shutter, il_intruders_selfie, li_intruders_photos, li_intruders_rv,
            il_how_it_work, il_enable_email, il_email_send;
    private Toolbar toolbar;
    private Switch sw_intruders_selfie, sw_shutter, sw_enable_email;
    private TextView tv_intruder_count, tv_email, tv_summary, tv_shutter, tv_enable_email, tv_incorrect_code_entry, tv_email_send, tv_no_images;

    private RecyclerView rv_selfie;
    /**
     * dirPhotos is built once in onCreate; photoPath is set in loadPhoto only when that folder
     * exists or can be created.
     */
    String photoPath, dirPhotos;
    private View view1, view2;


    /**
     * Replaced on every loadPhoto, and the adapter is built from the same list, so the positions
     * onItemClick receives index straight into it.
     */
    ArrayList<IntrudersModel> arrayListIntruders = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruders_settings);

        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Needs mFirebaseAnalytics from the line above, since setUpAnalytics logs through it
        // without a null check.
        setUpAnalytics();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpToolbar();
        // Must be set here because onResume, which runs after onCreate, passes this path to
        // loadPhoto.
        dirPhotos = CommonClass.getSavedPath(this) + File.separator + "IntrudersPhotos";
        initViews();
    }

    @Override
    protected void initViews() {
        il_incorrect_code_entry = findViewById(R.id.il_incorrect_code_entry);
        il_shutter = findViewById(R.id.il_shutter);
        il_intruders_selfie = findViewById(R.id.il_intruders_selfie);
        li_intruders_photos = findViewById(R.id.li_intruders_photos);
        li_intruders_rv = findViewById(R.id.li_intruders_rv);
        il_how_it_work = findViewById(R.id.il_how_it_work);
        il_enable_email = findViewById(R.id.il_enable_email);
        tv_intruder_count = findViewById(R.id.tv_intruder_count);
        tv_email = findViewById(R.id.tv_email);
        tv_enable_email = findViewById(R.id.tv_enable_email);
        tv_email_send = findViewById(R.id.tv_email_send);
        tv_shutter = findViewById(R.id.tv_shutter);
        tv_incorrect_code_entry = findViewById(R.id.tv_incorrect_code_entry);
        il_email_send = findViewById(R.id.il_email_send);
        sw_intruders_selfie = findViewById(R.id.sw_intruders_selfie);
        sw_shutter = findViewById(R.id.sw_shutter);
        sw_enable_email = findViewById(R.id.sw_enable_email);
        rv_selfie = findViewById(R.id.rv_selfie);
        tv_no_images = findViewById(R.id.tv_no_images);
        tv_summary = findViewById(R.id.tv_summary);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        // Rows and switches share this one listener, and onClick tells them apart by view id.
        il_incorrect_code_entry.setOnClickListener(this);
        il_email_send.setOnClickListener(this);
        il_shutter.setOnClickListener(this);
        il_intruders_selfie.setOnClickListener(this);
        il_how_it_work.setOnClickListener(this);
        il_enable_email.setOnClickListener(this);
        li_intruders_photos.setOnClickListener(this);

        sw_enable_email.setOnClickListener(this);
        sw_intruders_selfie.setOnClickListener(this);
        sw_shutter.setOnClickListener(this);


        // The flag defaults to false, so on a fresh install every dependent row is disabled and
        // greyed and the photo list is hidden. The word ON or OFF fills the
        // intruders_selfie_turned_on format string.
        if (GlobalPreferManager.getBoolean("is_intruders_enabled", false)) {
            tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "ON"));
            li_intruders_rv.setVisibility(View.VISIBLE);
            li_intruders_photos.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            sw_intruders_selfie.setChecked(true);

            // Sets only the enabled state and color of the email rows; the email switch itself is
            // checked further down.
            if (GlobalPreferManager.getBoolean("is_enable_email", false)) {
                il_email_send.setEnabled(true);
                tv_email.setTextColor(getResources().getColor(R.color.black));
                tv_email_send.setTextColor(getResources().getColor(R.color.black));

            } else {
                il_email_send.setEnabled(false);
                tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));

            }
            il_shutter.setEnabled(true);
            il_email_send.setEnabled(true);
            il_incorrect_code_entry.setEnabled(true);
            sw_shutter.setEnabled(true);
            sw_enable_email.setEnabled(true);
            tv_enable_email.setTextColor(getResources().getColor(R.color.black));
            tv_shutter.setTextColor(getResources().getColor(R.color.black));
            tv_intruder_count.setTextColor(getResources().getColor(R.color.black));
            tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.black));
        } else {
            tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "OFF"));
            li_intruders_rv.setVisibility(View.GONE);
            li_intruders_photos.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            sw_intruders_selfie.setChecked(false);
            il_shutter.setEnabled(false);
            il_enable_email.setEnabled(false);
            il_email_send.setEnabled(false);
            il_incorrect_code_entry.setEnabled(false);
            sw_shutter.setEnabled(false);
            sw_enable_email.setEnabled(false);


            tv_enable_email.setTextColor(getResources().getColor(R.color.disable_color));
            tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
            tv_shutter.setTextColor(getResources().getColor(R.color.disable_color));
            tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.disable_color));
            tv_email.setTextColor(getResources().getColor(R.color.disable_color));
            tv_intruder_count.setTextColor(getResources().getColor(R.color.disable_color));

        }

        // The shutter switch mirrors its preference whether or not the master flag is on, so it
        // keeps its checked state while it is disabled.
        if (GlobalPreferManager.getBoolean("is_shutter_enabled", false)) {
            sw_shutter.setChecked(true);
        } else {
            sw_shutter.setChecked(false);
        }

        // This runs after the master block, so the send row follows the email preference while
        // intruder selfies are on.
        if (GlobalPreferManager.getBoolean("is_enable_email", false)) {
            sw_enable_email.setChecked(true);
            il_email_send.setEnabled(GlobalPreferManager.getBoolean("is_intruders_enabled", false));
        } else {
            sw_enable_email.setChecked(false);
            il_email_send.setEnabled(false);
        }

        // Zero counts as unset, and a missing key also reads as 0. On first open getInt returns 0,
        // so 2 is written back and the label shows "2 times"; later opens read the stored 2.
        if (GlobalPreferManager.getInt("intruder_count", 0) != 0) {
            tv_intruder_count.setText(GlobalPreferManager.getInt("intruder_count", 0) + " times");
        } else {
            GlobalPreferManager.setInt("intruder_count", 2);// initially 2 times
            tv_intruder_count.setText("2 times");
        }

        // Fallback order: the saved intruder email, then the registered email copied into
        // intruder_email so later reads find it, then the text "No email", which is only displayed
        // and never saved.
        if (!GlobalPreferManager.getString("intruder_email", "").equals("")) {
            tv_email.setText(GlobalPreferManager.getString("intruder_email", ""));
        } else if (!GlobalPreferManager.getString("registered_email", "").equals("")) {
            GlobalPreferManager.setString("intruder_email", GlobalPreferManager.getString("registered_email", ""));
            tv_email.setText(GlobalPreferManager.getString("intruder_email", ""));
        } else {
            tv_email.setText("No email");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume rebuilds the list from disk, so it stays current after
        // returning from IntrudersActivity or the detail screen.
        loadPhoto();
    }

    private void setUpToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.intruders_selfie));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Entries for the "send to" chooser; rebuilt on each tap of that row and again in
     * onDialogClick(String).
     */
    private ArrayList<String> arrayList = new ArrayList<>();

    @Override
    public void onClick(View view) {
        // Row taps (il_*) flip their switch themselves by reading isChecked and setting the
        // opposite. Switch taps (sw_*) read the state the switch has already toggled to. Every
        // branch also writes the matching preference, so the two paths must keep setting the same
        // views and keys.
        switch (view.getId()) {

            // With no saved address list, the chooser shows the registered email (when there is
            // one) and then "Enter your mail". For example, a registered address R with an empty
            // list gives [R, "Enter your mail"]. With a non-empty list, only the saved addresses
            // are shown.
            case R.id.il_email_send:
                arrayList = new ArrayList<>();
                if (GlobalPreferManager.loadArray("intruder_email_array").size() != 0) {
                    arrayList.addAll(GlobalPreferManager.loadArray("intruder_email_array"));
                } else {
                    if (!GlobalPreferManager.getString("registered_email", "").equals("")) {
                        arrayList.add(GlobalPreferManager.getString("registered_email", ""));
                    }
                    arrayList.add("Enter your mail");
                }
                CommonClass.show_intruder_count_dialog(IntruderSettingsActivity.this, getString(R.string.select_a_mailbox), arrayList.toArray(new String[arrayList.size()]));
                break;

            // Same effects as the sw_enable_email case below, except that the switch is flipped
            // here by hand.
            case R.id.il_enable_email:

                if (!sw_enable_email.isChecked()) {
                    sw_enable_email.setChecked(true);
                    il_email_send.setEnabled(true);
                    tv_email_send.setTextColor(getResources().getColor(R.color.black));
                    tv_email.setTextColor(getResources().getColor(R.color.black));
                    GlobalPreferManager.setBoolean("is_enable_email", true);
                } else {
                    sw_enable_email.setChecked(false);
                    il_email_send.setEnabled(false);
                    tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                    GlobalPreferManager.setBoolean("is_enable_email", false);
                }


                break;

            // The full photo list screen; the row is visible only while intruder selfies are on.
            case R.id.li_intruders_photos:
                startActivity(new Intent(this, IntrudersActivity.class));
                break;

            case R.id.il_how_it_work:
                CommonClass.show_information_pop_up(IntruderSettingsActivity.this, 1);
                break;

            // The choices come from the intruder_count string array; the chosen count is shown
            // through onDialogClick(0).
            case R.id.il_incorrect_code_entry:
                String[] intruder_array = getResources().getStringArray(R.array.intruder_count);
                CommonClass.show_intruder_count_dialog(IntruderSettingsActivity.this, getString(R.string.wrong_password_attempts), intruder_array);
                break;

            // The same enable/disable block appears in initViews and in the sw_intruders_selfie
            // case, so a change to which rows depend on the master flag has to be made in all
            // three places.
            case R.id.il_intruders_selfie:

                if (!sw_intruders_selfie.isChecked()) {
                    tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "ON"));
                    GlobalPreferManager.setBoolean("is_intruders_enabled", true);
                    li_intruders_rv.setVisibility(View.VISIBLE);
                    li_intruders_photos.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    sw_intruders_selfie.setChecked(true);

                    // Even with the master flag on, the send row and email texts stay greyed
                    // unless email is also enabled.
                    if (GlobalPreferManager.getBoolean("is_enable_email", false)) {
                        il_email_send.setEnabled(true);
                        tv_email.setTextColor(getResources().getColor(R.color.black));
                        tv_email_send.setTextColor(getResources().getColor(R.color.black));

                    } else {
                        il_email_send.setEnabled(false);
                        tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                        tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));

                    }
                    il_shutter.setEnabled(true);
                    il_enable_email.setEnabled(true);
                    il_incorrect_code_entry.setEnabled(true);

                    sw_shutter.setEnabled(true);
                    sw_enable_email.setEnabled(true);

                    tv_enable_email.setTextColor(getResources().getColor(R.color.black));
                    tv_shutter.setTextColor(getResources().getColor(R.color.black));
                    tv_intruder_count.setTextColor(getResources().getColor(R.color.black));
                    tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "OFF"));
                    GlobalPreferManager.setBoolean("is_intruders_enabled", false);
                    li_intruders_rv.setVisibility(View.GONE);
                    li_intruders_photos.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    sw_intruders_selfie.setChecked(false);
                    il_shutter.setEnabled(false);
                    il_email_send.setEnabled(false);
                    il_enable_email.setEnabled(false);
                    il_incorrect_code_entry.setEnabled(false);
                    sw_enable_email.setEnabled(false);
                    sw_shutter.setEnabled(false);

                    tv_enable_email.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_shutter.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_intruder_count.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.disable_color));
                }


                break;


            // Only the preference and the switch change here; no other row depends on the shutter
            // flag.
            case R.id.il_shutter:
                if (!sw_shutter.isChecked()) {
                    sw_shutter.setChecked(true);
                    GlobalPreferManager.setBoolean("is_shutter_enabled", true);
                } else {
                    sw_shutter.setChecked(false);
                    GlobalPreferManager.setBoolean("is_shutter_enabled", false);
                }
                break;

            // The switch has already toggled when this runs, so isChecked gives the new state that
            // is written to the preference.
            case R.id.sw_enable_email:
                if (sw_enable_email.isChecked()) {
                    il_email_send.setEnabled(true);
                    tv_email_send.setTextColor(getResources().getColor(R.color.black));
                    tv_email.setTextColor(getResources().getColor(R.color.black));
                    GlobalPreferManager.setBoolean("is_enable_email", true);
                } else {
                    il_email_send.setEnabled(false);
                    tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                    GlobalPreferManager.setBoolean("is_enable_email", false);
                }
                break;

            // Unlike the row case, sw_intruders_selfie.setChecked is not called here because the
            // tap has already changed the switch.
            case R.id.sw_intruders_selfie:

                if (sw_intruders_selfie.isChecked()) {
                    tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "ON"));
                    GlobalPreferManager.setBoolean("is_intruders_enabled", true);
                    li_intruders_rv.setVisibility(View.VISIBLE);
                    li_intruders_photos.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    if (GlobalPreferManager.getBoolean("is_enable_email", false)) {
                        il_email_send.setEnabled(true);
                        tv_email.setTextColor(getResources().getColor(R.color.black));
                        tv_email_send.setTextColor(getResources().getColor(R.color.black));

                    } else {
                        il_email_send.setEnabled(false);
                        tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                        tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));

                    }
                    il_shutter.setEnabled(true);
                    il_enable_email.setEnabled(true);
                    il_incorrect_code_entry.setEnabled(true);
                    sw_enable_email.setEnabled(true);
                    sw_shutter.setEnabled(true);
                    tv_enable_email.setTextColor(getResources().getColor(R.color.black));
                    tv_shutter.setTextColor(getResources().getColor(R.color.black));
                    tv_intruder_count.setTextColor(getResources().getColor(R.color.black));
                    tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_summary.setText(getString(R.string.intruders_selfie_turned_on, "OFF"));
                    GlobalPreferManager.setBoolean("is_intruders_enabled", false);
                    li_intruders_rv.setVisibility(View.GONE);
                    li_intruders_photos.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    il_email_send.setEnabled(false);
                    il_shutter.setEnabled(false);
                    il_enable_email.setEnabled(false);
                    il_incorrect_code_entry.setEnabled(false);
                    sw_enable_email.setEnabled(false);
                    sw_shutter.setEnabled(false);

                    tv_enable_email.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email_send.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_email.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_shutter.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_intruder_count.setTextColor(getResources().getColor(R.color.disable_color));
                    tv_incorrect_code_entry.setTextColor(getResources().getColor(R.color.disable_color));
                }
                break;

            // Stores the switch's new state directly; the other views are left as they are.
            case R.id.sw_shutter:
                if (sw_shutter.isChecked()) {
                    GlobalPreferManager.setBoolean("is_shutter_enabled", true);
                } else {
                    GlobalPreferManager.setBoolean("is_shutter_enabled", false);
                }
                break;
        }

    }

    @Override
    public void onDialogClick(int selected_pos) {

        // 0 refreshes the intruder count, 1 the email, 2 asks for a new email

        if (selected_pos == 0) {
            // The count is read back from GlobalPreferManager rather than passed in, so the label
            // shows whatever is stored when the callback runs.
            tv_intruder_count.setText(GlobalPreferManager.getInt("intruder_count", 0) + " times");
        } else if (selected_pos == 1) {
            tv_email.setText(GlobalPreferManager.getString("intruder_email", ""));
        } else if (selected_pos == 2) {
            // The address typed in this dialog comes back through onDialogClick(String).
            CommonClass.show_enter_email_dialog(IntruderSettingsActivity.this, getString(R.string.set_up_your_email));
        }

    }

    @Override
    public void onDialogClick(String data) {

        // The entered address becomes the current one at once, whatever else is in the saved list.
        GlobalPreferManager.setString("intruder_email", data);
        arrayList = new ArrayList<>();

        // Example: saved list [X, Y] and entered Y gives [Y, X]; entered Z gives [Z, X, Y]. The
        // list never holds the same address twice.
        arrayList.add(data);
        // The new address goes first so it heads the chooser the next time "send to" is opened;
        // an earlier copy of it is left out.
        for (String saved : GlobalPreferManager.loadArray("intruder_email_array"))
            if (!saved.equals(data)) arrayList.add(saved);

        GlobalPreferManager.saveArray("intruder_email_array", arrayList);
        tv_email.setText(GlobalPreferManager.getString("intruder_email", ""));
    }

    /**
     * Rebuilds the intruder list from the file names in the photo folder and shows either the list
     * or the no-images text.
     */
    private void loadPhoto() {
        arrayListIntruders = new ArrayList<>();
        File f = new File(dirPhotos);

        // The folder is made here when no intruder photo has been taken yet.
        if (f.isDirectory() || f.mkdirs()) {
            // Only the folder path is kept; each file's own name is stored in the model below.
            photoPath = f.getPath();
        }

        File file = new File(photoPath);
        // listFiles() returns null when the path is not a readable directory, and the for-each
        // below would then throw, so the folder is made above.
        for (File files : file.listFiles()) {

            // Subfolders are skipped, and only plain files become list items.
            if (files.isFile()) {
                IntrudersModel intrudersModel = new IntrudersModel();
                intrudersModel.setPhotoPath(files.getName());
                // file names look like IMG_<timestamp>_<appName>.<ext>
                String data = files.getName().split("IMG_")[1].split("\\.")[0];
                // Example: IMG_123_Notes.jpg splits on "IMG_" into "" and "123_Notes.jpg", and
                // then on the dot into "123_Notes", giving time "123" and app name "Notes". Only
                // the first part after an underscore is kept, so an app name that itself holds an
                // underscore is cut at it.
                String time = data.split("_")[0];
                String appName = data.split("_")[1];
                // The time part must be plain digits, because getDateTime parses it with
                // Long.parseLong.
                intrudersModel.setDate(getDateTime(time));
                intrudersModel.setApp_name(appName);
                arrayListIntruders.add(intrudersModel);
            }

        }
        // A span of 1 makes the grid a single vertical column. A new adapter is attached on every
        // load, with this activity as its item listener.
        if (arrayListIntruders.size() != 0) {
            rv_selfie.setVisibility(View.VISIBLE);
            tv_no_images.setVisibility(View.GONE);
            rv_selfie.setHasFixedSize(true);
            GridLayoutManager mgr = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);

            rv_selfie.setLayoutManager(mgr);
            IntrudersAdapter hiddenPhotosAdapter = new IntrudersAdapter(this, arrayListIntruders);
            rv_selfie.setAdapter(hiddenPhotosAdapter);
            hiddenPhotosAdapter.setOnItemClickListener(this);
        } else {
            // An empty or photo-free folder shows the no-images text in place of the list.
            rv_selfie.setVisibility(View.GONE);
            tv_no_images.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Treats the string as epoch milliseconds and formats it in the device's default time zone,
     * with underscores and hyphens in the pattern rather than spaces or colons.
     */
    private String getDateTime(String timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return sdf.format(new Date(Long.parseLong(timeStamp)));
    }

    @Override
    public void onItemClick(View view, int position) {
        // file_name carries only the bare file name taken in loadPhoto, not the folder, so the
        // detail screen has to join it to the folder path itself.
        Intent intent = new Intent(this, IntrudersDetailViewActivity.class);
        intent.putExtra("date", arrayListIntruders.get(position).getDate());
        intent.putExtra("file_name", arrayListIntruders.get(position).getPhotoPath());
        intent.putExtra("appName", arrayListIntruders.get(position).getApp_name());
        startActivity(intent);
    }

    /**
     * Long presses are received from the adapter but do nothing here.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Logs a SELECT_CONTENT event naming this screen by its class names, then turns collection on
     * or off from data_sharing_enabled in the separate pref_shr preferences file; that flag
     * defaults to true when unset. Both session values are in milliseconds: a 5-second minimum and
     * a 1,000,000 ms timeout.
     */
    private void setUpAnalytics() {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        SharedPreferences settings = getSharedPreferences("pref_shr", MODE_PRIVATE);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(settings.getBoolean("data_sharing_enabled", true));
        mFirebaseAnalytics.setMinimumSessionDuration(5000L);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000L);

    }
}
