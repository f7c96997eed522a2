/*
 * Lets the user switch a secondary PIN on or off and set or change it. The on/off state is the
 * global preference "is_fake_password_enabled" and the PIN is "fake_password". setUpSwitch rereads
 * both and redraws the title, switch and panels, so every click path ends in it, either directly
 * or through onActivityResult. Turning the feature on with no stored PIN opens
 * FakePasswordKeypadActivity for a result, and only RESULT_OK from it sets the flag. initViews
 * must bind the views before setUpSwitch touches them.
 */
package com.vellerex.calculatorvault.ui.main.fake_password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.ui.main.MainFakeActivity;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FakePasswordActivity extends BaseActivity implements View.OnClickListener {


	private Toolbar toolbar;
	private FirebaseAnalytics mFirebaseAnalytics;
	private LinearLayout il_change_fake_password;
	private LinearLayout il_content_message;
	private LinearLayout il_message;
	private LinearLayout il_disabled;
	private Switch sw_fake_password;
	private TextView tv_change_fake_password;
	private TextView tv_title;
	private TextView tv_view_content;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fake_password);
		// The analytics instance must exist before setUpAnalytics runs, because that method uses
		// it straight away.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		setUpAnalytics();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setUpToolbar();
		// Binds the views and registers the listeners, then syncs the switch with the stored
		// state, so the screen opens already showing the saved setting.
		initViews();
	}

	@Override
	protected void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);

		sw_fake_password = (Switch) findViewById(R.id.sw_fake_password);
		tv_change_fake_password = (TextView) findViewById(R.id.tv_change_fake_password);
		tv_view_content = (TextView) findViewById(R.id.tv_view_content);

		il_change_fake_password = (LinearLayout) findViewById(R.id.il_change_fake_password);
		il_content_message = (LinearLayout) findViewById(R.id.il_content_message);
		il_message = (LinearLayout) findViewById(R.id.il_message);
		il_disabled = (LinearLayout) findViewById(R.id.il_disabled);

		// Each clickable view sends its clicks to this activity's onClick, which picks the branch
		// by view id.
		tv_view_content.setOnClickListener(FakePasswordActivity.this);
		tv_change_fake_password.setOnClickListener(FakePasswordActivity.this);
		tv_view_content.setOnClickListener(FakePasswordActivity.this);
		sw_fake_password.setOnClickListener(FakePasswordActivity.this);

		il_disabled.setOnClickListener(this);
		il_message.setOnClickListener(this);
		il_content_message.setOnClickListener(this);

		setUpSwitch();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A Switch toggles itself before its click listener runs, so isChecked() here is the
			// state the user just asked for, not the previous one.
			case R.id.sw_fake_password:
				if (sw_fake_password.isChecked()) {
					if (GlobalPreferManager.getString("fake_password", "").equals("")) {
						// The flag is not set on this path; onActivityResult sets it only when the
						// keypad returns RESULT_OK, and otherwise its redraw unchecks the switch
						// again.
						startActivityForResult(new Intent(this, FakePasswordKeypadActivity.class), ConstantCode.START_ACTIVITY);
					} else {
						GlobalPreferManager.setBoolean("is_fake_password_enabled", true);
						setUpSwitch();
					}
				} else {
					GlobalPreferManager.setBoolean("is_fake_password_enabled", false);
					setUpSwitch();
				}

				break;
			case R.id.tv_change_fake_password:
				// Changing the PIN is only offered while the feature is on; a tap while it is off
				// does nothing.
				if (GlobalPreferManager.getBoolean("is_fake_password_enabled", false))
					startActivityForResult(new Intent(this, FakePasswordKeypadActivity.class), ConstantCode.START_ACTIVITY);
				break;
			case R.id.tv_view_content:
				// Stored before startActivity, so the value is already saved when MainFakeActivity
				// starts.
				GlobalPreferManager.setBoolean("is_fake_password", true);
				startActivity(new Intent(this, MainFakeActivity.class));
				break;
			// The panels don't toggle the switch, so isChecked() is still the current state and
			// the branch is the reverse of the switch case: checked turns the feature off,
			// unchecked turns it on or asks for a PIN first.
			case R.id.il_content_message:
				if (sw_fake_password.isChecked()) {
					GlobalPreferManager.setBoolean("is_fake_password_enabled", false);
					setUpSwitch();
				} else {
					if (GlobalPreferManager.getString("fake_password", "").equals("")) {
						startActivityForResult(new Intent(this, FakePasswordKeypadActivity.class), ConstantCode.START_ACTIVITY);
					} else {
						GlobalPreferManager.setBoolean("is_fake_password_enabled", true);
						setUpSwitch();
					}
				}

				break;
			case R.id.il_message:
				if (sw_fake_password.isChecked()) {
					GlobalPreferManager.setBoolean("is_fake_password_enabled", false);
					setUpSwitch();
				} else {
					if (GlobalPreferManager.getString("fake_password", "").equals("")) {
						startActivityForResult(new Intent(this, FakePasswordKeypadActivity.class), ConstantCode.START_ACTIVITY);
					} else {
						GlobalPreferManager.setBoolean("is_fake_password_enabled", true);
						setUpSwitch();
					}
				}

				break;
			case R.id.il_disabled:
				if (sw_fake_password.isChecked()) {
					GlobalPreferManager.setBoolean("is_fake_password_enabled", false);
					setUpSwitch();
				} else {
					if (GlobalPreferManager.getString("fake_password", "").equals("")) {
						startActivityForResult(new Intent(this, FakePasswordKeypadActivity.class), ConstantCode.START_ACTIVITY);
					} else {
						GlobalPreferManager.setBoolean("is_fake_password_enabled", true);
						setUpSwitch();
					}
				}

				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as leaving the keypad through its home panel without setting a
		// result, still redraws, so a switch the user ticked goes back to unchecked.
		if (requestCode == ConstantCode.START_ACTIVITY && resultCode == Activity.RESULT_OK) {

			GlobalPreferManager.setBoolean("is_fake_password_enabled", true);
			setUpSwitch();
		} else {
			setUpSwitch();
		}


	}

	/**
	 * The null check guards against a missing action bar; when one exists it gets the screen title
	 * and an up arrow.
	 */
	private void setUpToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {

			getSupportActionBar().setTitle(getString(R.string.fake_password));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	/**
	 * Example: flag false and no stored PIN shows the content message and hides the change panel;
	 * flag false with PIN "1234" shows the change panel; flag true always shows it.
	 */
	private void setUpSwitch() {
		if (GlobalPreferManager.getBoolean("is_fake_password_enabled", false)) {
			tv_title.setText(R.string.enabled);
			sw_fake_password.setChecked(true);
			il_change_fake_password.setVisibility(View.VISIBLE);
		} else {
			tv_title.setText(R.string.disabled);
			sw_fake_password.setChecked(false);
			if (GlobalPreferManager.getString("fake_password", "").equals("")) {
				il_content_message.setVisibility(View.VISIBLE);
				il_change_fake_password.setVisibility(View.GONE);
			} else
				il_change_fake_password.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Logs the screen as a SELECT_CONTENT event keyed by class name. Collection follows
	 * "data_sharing_enabled" in the "pref_shr" preferences, and it stays on when that key was
	 * never written.
	 */
	private void setUpAnalytics() {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getClass().getName());
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantString.SCREEN);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(getSharedPreferences("pref_shr", MODE_PRIVATE)
				.getBoolean("data_sharing_enabled", true));
		mFirebaseAnalytics.setMinimumSessionDuration(5000);
		mFirebaseAnalytics.setSessionTimeoutDuration(1000000);

	}


}
