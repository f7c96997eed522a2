/*
 * Collects a new secondary PIN on a digit keypad in two rounds and reports success to the caller.
 * Digit buttons append to currentDisplayedInput, which is copied into outputResult after every
 * change, and the clear icon replaces it with CommonClass.clear's result. isEntered marks the
 * round. In the first round the entry must be non-empty and must not contain the stored
 * "password"; it is then kept in enteredPassword. The second entry must equal it exactly, and only
 * then is "fake_password" saved, RESULT_OK set and the screen finished.
 */
package com.vellerex.calculatorvault.ui.main.fake_password;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.ui.main.BaseActivity;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class FakePasswordKeypadActivity extends BaseActivity implements View.OnClickListener {


	private Button one, two, three, four, five, six, seven, eight, nine, zero;
	private EditText outputResult;
	/**
	 * Buffer of typed digits that outputResult is redrawn from, so every reset clears both
	 * together.
	 */
	private String currentDisplayedInput = "";
	private TextView tv_app_name, tv_forgot_password;
	private LinearLayout il_tick, il_home;
	private ImageView im_tick, im_app_icon, im_clear, im_home, im_back_up_pattern;
	private FirebaseAnalytics mFirebaseAnalytics;

	private ArrayList<TextView> arrayIds;
	/**
	 * False during the first entry and true during confirmation. Only onDestroy sets it back to
	 * false, so a mismatch in round two keeps the user confirming against the same first PIN.
	 */
	private boolean isEntered = false;
	/**
	 * The first-round PIN is held only in memory until the confirmation matches it.
	 */
	private String enteredPassword = "";


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fake_password_keypad);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		setUpAnalytics();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isEntered = false;
		outputResult.setText("");
		currentDisplayedInput = "";
	}


	@Override
	protected void initViews() {
		arrayIds = new ArrayList<>();

		zero = findViewById(R.id.btn_0);
		one = findViewById(R.id.btn_1);
		two = findViewById(R.id.btn_2);
		three = findViewById(R.id.btn_3);
		four = findViewById(R.id.btn_4);
		five = findViewById(R.id.btn_5);
		six = findViewById(R.id.btn_6);
		seven = findViewById(R.id.btn_7);
		eight = findViewById(R.id.btn_8);
		nine = findViewById(R.id.btn_9);

		il_tick = findViewById(R.id.il_tick);
		im_clear = findViewById(R.id.im_clear);
		il_home = findViewById(R.id.il_home);
		tv_app_name = findViewById(R.id.tv_app_name);
		im_app_icon = findViewById(R.id.im_app_icon);
		im_tick = findViewById(R.id.im_tick);
		im_home = findViewById(R.id.im_home);
		outputResult = findViewById(R.id.et_outputResult);
		im_back_up_pattern = findViewById(R.id.im_back_up_pattern);
		tv_forgot_password = findViewById(R.id.tv_forgot_password);

		// Hides the backup-pattern and forgot-password controls, which this keypad does not use.
		im_back_up_pattern.setVisibility(View.GONE);
		tv_forgot_password.setVisibility(View.GONE);

		tv_app_name.setText(R.string.create_fake_pin);


		// If the icon lookup fails, the exception is dropped and the image view keeps whatever the
		// layout gave it.
		try {
			Drawable icon = getPackageManager().getApplicationIcon(getPackageName());
			im_app_icon.setImageDrawable(icon);
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		il_tick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = outputResult.getText().toString();
				if (!isEntered) {

					if (text.isEmpty()) {
						CommonClass.showToast(FakePasswordKeypadActivity.this, getString(R.string.enter_password_first));
					} else {
						// the fake PIN must not contain the real one
						String mainPassword = GlobalPreferManager.getString("password", "*");
						// Example: with stored "1234", entering "91234" is rejected and "4321" is
						// accepted. With no stored password the default "*" can never appear among
						// the digits, so any non-empty entry passes.
						if (!text.contains(mainPassword)) {
							isEntered = true;
							enteredPassword = text;
							outputResult.setText("");
							currentDisplayedInput = "";
							tv_app_name.setText(R.string.repeat_password);
						} else {
							CommonClass.showToast(FakePasswordKeypadActivity.this, getString(R.string.enter_password_error));
							outputResult.setText("");
							currentDisplayedInput = "";
						}
					}
				} else {
					if (text.isEmpty()) {
						CommonClass.showToast(FakePasswordKeypadActivity.this, getString(R.string.enter_password_first));
					} else {
						// Needs an exact match. For example, first "4321" and then "432" is a
						// mismatch: the input is cleared but enteredPassword is kept for another
						// try.
						if (enteredPassword.equals(text)) {
							GlobalPreferManager.setString("fake_password", text);
							// The result is set before finish so that the calling screen's
							// onActivityResult sees RESULT_OK and turns the feature on.
							setResult(Activity.RESULT_OK);
							outputResult.setText("");
							currentDisplayedInput = "";
							finish();
						} else {
							CommonClass.showToast(FakePasswordKeypadActivity.this, "Password mis-match");
							outputResult.setText("");
							currentDisplayedInput = "";
						}
					}

				}

			}
		});

		// Repeats the il_tick logic so that tapping either the icon or its container confirms in
		// the same way.
		im_tick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = outputResult.getText().toString();
				if (!isEntered) {

					if (text.isEmpty()) {
						CommonClass.showToast(FakePasswordKeypadActivity.this, getString(R.string.enter_password_first));
					} else {
						String mainPassword = GlobalPreferManager.getString("password", "*");
						if (!text.contains(mainPassword)) {
							isEntered = true;
							enteredPassword = text;
							outputResult.setText("");
							currentDisplayedInput = "";
							tv_app_name.setText(R.string.repeat_password);
						} else {
							CommonClass.showToast(FakePasswordKeypadActivity.this, getString(R.string.enter_password_error));
							outputResult.setText("");
							currentDisplayedInput = "";
						}
					}
				} else {
					if (text.isEmpty()) {
						CommonClass.showToast(FakePasswordKeypadActivity.this, getString(R.string.enter_password_first));
					} else {
						if (enteredPassword.equals(text)) {
							GlobalPreferManager.setString("fake_password", text);
							setResult(Activity.RESULT_OK);
							outputResult.setText("");
							currentDisplayedInput = "";
							finish();
						} else {
							CommonClass.showToast(FakePasswordKeypadActivity.this, "Password mis-match");
							outputResult.setText("");
							currentDisplayedInput = "";
						}
					}

				}

			}
		});
		// Finishes without setResult, so the caller receives RESULT_CANCELED and only redraws its
		// switch.
		il_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outputResult.setText("");
				currentDisplayedInput = "";
				finish();
			}
		});


		im_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clear goes through the same buffer as the digits, so the buffer and the display
				// stay equal.
				currentDisplayedInput = CommonClass.clear(currentDisplayedInput);
				outputResult.setText(currentDisplayedInput);
			}
		});

		outputResult.setTextColor(ContextCompat.getColor(this, R.color.white));
		addToArray();
		// Only the ten digit buttons are registered with this activity as listener, which is why
		// onClick can cast every view to Button.
		for (int j = 0; j < arrayIds.size(); j++) {
			arrayIds.get(j).setTextColor(ContextCompat.getColor(this, R.color.white));
			arrayIds.get(j).setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View view) {
		Button button = (Button) view;
		obtainInputValues(button.getText().toString());
	}

	private void addToArray() {
		arrayIds.add(one);
		arrayIds.add(two);
		arrayIds.add(three);
		arrayIds.add(four);
		arrayIds.add(five);
		arrayIds.add(six);
		arrayIds.add(seven);
		arrayIds.add(eight);
		arrayIds.add(nine);
		arrayIds.add(zero);

	}

	/**
	 * A label outside "0" to "9" leaves the buffer unchanged but still redraws it. There is no
	 * length limit, so each press adds one digit.
	 */
	private void obtainInputValues(String buttonText) {

		switch (buttonText) {
			case "0":
				currentDisplayedInput += "0";
				break;
			case "1":
				currentDisplayedInput += "1";
				break;
			case "2":
				currentDisplayedInput += "2";
				break;
			case "3":
				currentDisplayedInput += "3";
				break;
			case "4":
				currentDisplayedInput += "4";
				break;
			case "5":
				currentDisplayedInput += "5";
				break;
			case "6":
				currentDisplayedInput += "6";
				break;
			case "7":
				currentDisplayedInput += "7";
				break;
			case "8":
				currentDisplayedInput += "8";
				break;
			case "9":
				currentDisplayedInput += "9";
				break;
		}

		outputResult.setText(currentDisplayedInput);
	}


	/**
	 * Same screen logging and data-sharing switch as the settings screen, keyed by this class's
	 * name.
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
