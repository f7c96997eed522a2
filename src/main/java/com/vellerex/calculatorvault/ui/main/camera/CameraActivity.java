/*
 * Hosts the camera screen in one fragment container. On creation it places a CameraFragment, and
 * any other fragment later passed to replaceFragment slides in and is pushed on the back stack, so
 * Back returns to the camera.
 */
package com.vellerex.calculatorvault.ui.main.camera;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.OnFragmentInteractionListener;
import com.vellerex.calculatorvault.ui.main.BaseActivity;

public class CameraActivity extends BaseActivity implements OnFragmentInteractionListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        initViews();
    }

    @Override
    protected void initViews() {
        replaceFragment(CameraFragment.newInstance());
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The camera fragment is the root, so it gets no animation and no back-stack entry, and
        // Back then leaves the activity instead of showing an empty container.
        if (!(fragment instanceof  CameraFragment)) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showProgressIndicator(boolean visible, String message) {

    }

    @Override
    public void changeToolBarTitle(String title) {

    }
}
