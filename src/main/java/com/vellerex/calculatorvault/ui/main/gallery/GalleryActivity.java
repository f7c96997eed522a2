/*
 * Shows one hidden-media gallery, for either images or videos, inside a calculator-vault screen.
 * The intent extras give the gallery type, the target directory and the directory name, and the
 * activity closes at once if any of them is missing. Otherwise it sets up the toolbar and loads
 * either the image or the video fragment into the frame container. Hosted fragments call back
 * through OnFragmentInteractionListener to swap fragments and set the toolbar title. A
 * select-content analytics event is logged on every creation.
 */
package com.vellerex.calculatorvault.ui.main.gallery;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnFragmentInteractionListener;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GalleryActivity extends BaseActivity implements OnFragmentInteractionListener {
    private String gallery_type;
    /**
     * These empty defaults are overwritten by getString, which yields null for a missing key, so
     * they do not guarantee non-null values.
     */
    private String directory = "";
    private String directory_name = "";
    private Toolbar toolbar;
    private Fragment fragment = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setUpAnalytics();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            gallery_type = bundle.getString(ConstantString.GALLERY_TYPE);
            directory = bundle.getString(ConstantString.DIRECTORY);
            directory_name = bundle.getString(ConstantString.DIRECTORY_NAME);

        }
        // Reached with null values either when there are no extras or when any one key is absent;
        // finishing here keeps initViews from calling equals on a null type.
        if(gallery_type==null||directory==null||directory_name==null){
            finish();
        }else {
            initViews();
        }
    }
    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Any type other than IMAGES, including an unknown one, falls through to the video
        // fragment.
        if (gallery_type.equals(ConstantString.IMAGES)) {
            fragment = GalleryImageFragment.newInstance(directory, directory_name);
        }
        else {
            fragment = GalleryVideoFragment.newInstance(directory, directory_name);
        }
        replaceFragment(fragment);

    }
    @Override
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The two root gallery fragments replace the container without animation or back-stack
        // entry, so Back leaves the activity; any other fragment slides in and is pushed, so Back
        // returns to the grid.
        if (!(fragment instanceof GalleryImageFragment) && !(fragment instanceof GalleryVideoFragment)) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.frame_container, fragment);
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // cost of the change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }
    @Override
    public void showProgressIndicator(boolean b, String progressTag) {

    }
    @Override
    public void changeToolBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

    }
    private void setUpAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // Collection follows the "data_sharing_enabled" flag in "pref_shr", and is on when the
        // flag has never been written.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(getSharedPreferences("pref_shr", MODE_PRIVATE).getBoolean("data_sharing_enabled", true));
        // Both durations are in milliseconds: 5 seconds minimum session, about 16.7 minutes
        // timeout.
        mFirebaseAnalytics.setMinimumSessionDuration(5000);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
    }
}
