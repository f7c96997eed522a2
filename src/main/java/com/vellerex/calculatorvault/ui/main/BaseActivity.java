/*
 * Base for the app's screens: it applies a stored theme on create, watches the accelerometer while
 * resumed, and runs a configured flip action when the device is turned face down. On stop,
 * non-video screens call exitApp, which finishes the screen when the most recent foreground
 * activity belongs to another package. The sensor listener is registered in onResume and
 * unregistered in onStop, in onDestroy, or just before a flip action finishes the screen.
 * Subclasses must supply initViews.
 */
package com.vellerex.calculatorvault.ui.main;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vellerex.calculatorvault.app_prefs.GlobalPreferManager;
import com.vellerex.calculatorvault.utils.CommonClass;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity
{
	/**
	 * onCreate resets this to false, so a subclass that wants to stay open through onStop must set
	 * it after calling super.onCreate.
	 */
	public boolean isVideoActivity;
	SensorManager sensorManager;
	Sensor accelerometerSensor;
	/**
	 * Records whether the listener was registered; every unregister call checks it first.
	 */
	boolean accelerometerPresent;
	private SensorEventListener accelerometerListener = new SensorEventListener()
	{
		public void onSensorChanged(SensorEvent event)
		{
			// Index 2 is the axis perpendicular to the screen. At rest it reads about +9.8 face up
			// and about -9.8 face down, so a value below -7 means the device lies roughly face
			// down.
			float zValue = event.values[2];
			if(zValue < -7 && GlobalPreferManager.getBoolean("is_flip_lock_enabled", false))
			{
                // Action 1 only closes this screen; the listener is removed first so further
                // face-down readings do not repeat the action while the screen finishes.
                if(GlobalPreferManager.getInt("flip_action_type",0) == 1)
                {
                    if(accelerometerPresent)
                        sensorManager.unregisterListener(accelerometerListener);
                    finish();
                }
                else if(GlobalPreferManager.getInt("flip_action_type",0) == 2)
                {
                    // Action 2 opens the launcher activity of the stored package; when that
                    // package has no launch intent, nothing happens and this screen stays open.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(GlobalPreferManager.getString("package_name",""));
                    if (launchIntent != null)
                    {
                        startActivity(launchIntent);//null pointer check in case package name was not found
                        if(accelerometerPresent)
                            sensorManager.unregisterListener(accelerometerListener);
                        finish();
                    }

                }
                else if(GlobalPreferManager.getInt("flip_action_type",0) == 3)
                {
                    String url = GlobalPreferManager.getString("web_link","");
                    if (!url.startsWith("https://") && !url.startsWith("http://")){
                        url = "http://" + url;
                    }
                    // This first tries an explicitly named component; only the
                    // ActivityNotFoundException fallback, which uses any app handling ACTION_VIEW,
                    // unregisters the listener and finishes the screen.
                    try {
                        Intent in =new Intent(Intent.ACTION_VIEW);
                        in.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.example.webviewdemo.MainActivity"));
                        in.addCategory(Intent.CATEGORY_LAUNCHER);
                        in.setData(Uri.parse(url));
                        startActivity(in);
                    }catch (ActivityNotFoundException e){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if(accelerometerPresent)
                            sensorManager.unregisterListener(accelerometerListener);
                        startActivity(i);
                        finish();
                    }

                }
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{

		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 isVideoActivity = false;
		// A stored nonzero value is used as a theme resource id; zero keeps the theme declared for
		// the activity.
		if (GlobalPreferManager.getInt("style",0) != 0)
			setTheme(GlobalPreferManager.getInt("style",0));
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // The sensor is looked up and registered on every resume, pairing with the unregister in
        // onStop.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> accelerometerSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensors.size() > 0) {
            accelerometerPresent = true;
            accelerometerSensor = accelerometerSensors.get(0);
        }
        else
        {
            accelerometerPresent = false;
            // Devices without an accelerometer see this toast on every resume and get no flip
            // actions.
            CommonClass.showToast(BaseActivity.this,"No acceleration found!");
        }
        if(accelerometerPresent)
        sensorManager.registerListener(accelerometerListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    protected void onStop()
    {
        super.onStop();
		// Any non-video screen tries to close itself once it is hidden, when the screen in front
		// has been resumed; exitApp only finishes it when that is another package.
		if (!isVideoActivity)
			exitApp();
        if (accelerometerPresent)
            sensorManager.unregisterListener(accelerometerListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(accelerometerPresent)
            sensorManager.unregisterListener(accelerometerListener);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toolbar's up arrow is handled like the back key.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		else
    		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns false on every path; callers rely only on its side effect of finishing the screen.
	 */
	public boolean exitApp()
	{
		List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
			.getRunningTasks(5);
		// Up to KitKat Watch, getRunningTasks still reports other apps' tasks, so the top activity
		// of the first entry tells which package is in front.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
		{
			if (taskInfo.size() > 0)
			{
				ComponentName topActivity = taskInfo.get(0).topActivity;
				if (!topActivity.getPackageName().equals("") && !topActivity.getPackageName()
					.equals(getPackageName()))
				{
					finish();
					return false;
				}
			}
		}
		else
		{
			// Newer versions read usage events from the last 30 seconds (1000 * 30 ms). The loop
			// copies each event into the same object, so after it ends the object holds the most
			// recent one.
			final long INTERVAL = 1000 * 30;
			final long end = System.currentTimeMillis();
			final long begin = end - INTERVAL;
			UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
			UsageEvents.Event event = new UsageEvents.Event();
			UsageEvents usageEvents = usageStatsManager.queryEvents(begin, end);
			while (usageEvents.hasNextEvent())
			{
				usageEvents.getNextEvent(event);
			}
			// With no events in the window, the reused event keeps a null package name and nothing
			// is finished.
			if (event.getPackageName() != null && !event
				.getPackageName().equals("") && !event
				.getPackageName().equals(getPackageName()))
			{
				try
				{
					// RESULT_CANCELED tells a calling activity that this screen ended without a
					// result.
					setResult(RESULT_CANCELED);
					finish();
				}
				catch (Throwable ignored)
				{

				}
			}
		}
		return false;
	}

	protected abstract void initViews();
}
