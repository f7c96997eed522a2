/*
 * Receives images or videos shared from another app and copies them into this app's private files
 * directory. onCreate asks for storage permissions; once they are granted, hideSharedData picks a
 * handler from the intent action and MIME type. Each handler resolves the shared URIs to file
 * paths, fills selectedMediaList and sets the static type, directory_name and dirPath, then starts
 * HideData. That task copies each file into Photos or Videos under a folder named after the
 * source's parent folder, records it in the database, and finishes the activity with a toast.
 */
package com.vellerex.calculatorvault.ui.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.vellerex.calculatorvault.R;
import com.vellerex.calculatorvault.common_interface.PermissionResultCallback;
import com.vellerex.calculatorvault.db.DbHelper;
import com.vellerex.calculatorvault.utils.CommonClass;
import com.vellerex.calculatorvault.utils.ConstantCode;
import com.vellerex.calculatorvault.utils.ConstantString;
import com.vellerex.calculatorvault.utils.PathUtil;
import com.vellerex.calculatorvault.utils.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receiving data from other apps and hiding those
 */

public class GetDataActivity
		extends AppCompatActivity implements PermissionResultCallback
{
	/**
	 * Set by each handler before HideData starts. HideData compares it case-insensitively with
	 * IMAGES and VIDEOS to choose the copy loop and the dialog text, and it also prefixes the
	 * database tag.
	 */
	public static String type;
	/**
	 * Holds the parent folder name of the most recently resolved file. In a batch the loop
	 * overwrites it before HideData reads it, so every copy and tag uses the last file's folder.
	 */
	public static String directory_name = "";
	/**
	 * Target folder for copies: getFilesDir(), then Photos or Videos, then directory_name, then a
	 * trailing separator.
	 */
	public static String dirPath = "";
	private DbHelper mDbHelper;
	private List<String> mediaList = new ArrayList<>();
	/**
	 * Absolute source paths in the order the handlers resolved them; the copy loops walk the list
	 * from index 0.
	 */
	private ArrayList<String> selectedMediaList = new ArrayList<>();
	private ArrayList<Boolean> selected = new ArrayList<>();
	private final String[]
			projectionVideo = { MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATA };
	private final String[]
			projectionImage = { MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA };
	private ProgressDialog progressDialog;
	private PermissionUtils permissionUtils;
	private ArrayList<String> permissions = new ArrayList<>();
	/** Set when a file could not be copied, so the task does not report the data as hidden. */
	private boolean hideFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_data);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		permissionUtils = new PermissionUtils(GetDataActivity.this);
		permissionUtils.setPermissionResultCallback(this);
		permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mDbHelper = new DbHelper(this.getApplicationContext());
		mediaList.clear();
		selectedMediaList.clear();
		// The outcome arrives through the PermissionResultCallback methods below; hiding starts
		// only from PermissionGranted.
		permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);
	}

	/**
	 * True from onPreExecute until onPostExecute; while it is set, onBackPressed does nothing, so
	 * the back key cannot close the screen during copying.
	 */
	boolean isRunning = false;

	@Override
	public void onBackPressed()
	{
		if (!isRunning)
			finish();
	}

	@Override
	public void ShouldShowPopUp(int requestCode)
	{

	}

	public void addDirectoriesIfRequired(String directoryName)
	{
		// mkdir creates only the last level, so this relies on getFilesDir() already existing.
		File f = new File(getFilesDir().getAbsolutePath() + File.separator + directoryName);
		if (!f.exists())
		{
			f.mkdir();
		}
	}

	public void hideSharedData()
	{
		addDirectoriesIfRequired("Videos");
		addDirectoriesIfRequired("Photos");
		Intent intent = getIntent();
		String action = intent.getAction();
		String mimeType = intent.getType();

		// ACTION_SEND carries one URI in EXTRA_STREAM and ACTION_SEND_MULTIPLE carries a list;
		// both need a MIME type to choose between images and videos.
		if (Intent.ACTION_SEND.equals(action) && mimeType != null)
		{
			if (mimeType.startsWith("video/"))
			{
				handleReceiveVideo(intent);
			}
            else if (mimeType.startsWith("image/"))
			{
				handleReceiveImage(intent);
			}
            else if (mimeType.startsWith("*/"))
			{
				CommonClass.showToast(this,getString(R.string.mixed_file_types));
			}
			else
			{
				CommonClass.showToast(this,getString(R.string.unsupported_mime));
			}
		}
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null)
		{
			if (mimeType.startsWith("image/"))
			{
				handleReceiveMultipleImages(intent);
			}
            else if (mimeType.startsWith("video/"))
			{
				handleReceiveMultipleVideo(intent);
			}
            else if (mimeType.startsWith("*/"))
			{
				CommonClass.showToast(this,getString(R.string.mixed_file_types));
			}
			else
			{
				CommonClass.showToast(this,getString(R.string.unsupported_mime));
			}
		}
        else
		{
			// Any other action, or a null type, fails at once and closes the screen.
			CommonClass.showToast(this,getString(R.string.hidding_failed));
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull
												   int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void PermissionGranted(int request_code)
	{
		hideSharedData();
	}

	@Override
	public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions)
	{
		// Partial grants and denials both ask again with the same message, so hiding waits until
		// every storage permission is granted.
		permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);
	}

	@Override
	public void PermissionDenied(int request_code)
	{
		permissionUtils.check_permission(permissions, "App Need to allow storage permission for the proper functioning.", ConstantCode.PERMISSION_CODE);
	}

	public void handleReceiveVideo(Intent intent)
	{
		directory_name = "Videos";
		// This default target, Videos/Videos, is used when the intent has no stream URI; HideData
		// then runs with an empty list and reports success.
		dirPath = getFilesDir()
				.getAbsolutePath() + File.separator + "Videos" + File.separator + directory_name + File.separator;
		type = ConstantString.VIDEOS;

		Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

		if (videoUri != null)
		{
			String path = getPath(GetDataActivity.this, videoUri, intent);
			// An empty path means the URI could not be resolved or points inside app data.
			// Returning here skips HideData, so no dialog or toast appears and the screen stays
			// open.
			if(path.isEmpty()) return;
			// Example: /storage/emulated/0/DCIM/Camera/v.mp4 gives directory_name Camera and a
			// dirPath ending in files/Videos/Camera/.
			directory_name = new File(path).getParentFile().getName();
			dirPath = getFilesDir()
					.getAbsolutePath() + File.separator + "Videos" + File.separator + directory_name + File.separator;
			selectedMediaList.add(path);
		}
		new HideData().execute();
	}

	/**
	 * Returns a readable file path or an empty string. Android O and newer query the MediaStore
	 * DATA column, and older versions use PathUtil. Any throwable, a null result, or a path inside
	 * this app's data directories all become empty.
	 */
	public String getPath(Context context, Uri uri, Intent intent)
	{
		String file_path = "";
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				file_path = getRealPathFromUri(context, uri);
			}
			else
			{
				file_path = PathUtil.getPath(context, uri);
			}
		}
		catch (Throwable ignored)
		{

		}
		if(file_path==null)
		{
			file_path = "";
		}
		if (!file_path.isEmpty())
		{
			try
			{
				if (isInsideAppDataDir(file_path))
				{
					file_path = "";
				}
			}
			catch (IOException e)
			{
				file_path = "";
			}
		}
		return file_path;
	}

	/**
	 * Compares canonical paths, so symlinks and .. segments are resolved first. With a base of
	 * /data/data/app, /data/data/app/files/a.jpg matches, but /data/data/app2/a.jpg does not,
	 * because the base must be followed by a separator. From Android N the device-protected data
	 * directory is checked too.
	 */
	private boolean isInsideAppDataDir(String path) throws IOException
	{
		String canonical = new File(path).getCanonicalPath();
		List<String> dataDirs = new ArrayList<>();
		dataDirs.add(getApplicationInfo().dataDir);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getApplicationInfo().deviceProtectedDataDir != null)
		{
			dataDirs.add(getApplicationInfo().deviceProtectedDataDir);
		}
		for (String dir : dataDirs)
		{
			String base = new File(dir).getCanonicalPath();
			if (canonical.equals(base) || canonical.startsWith(base + File.separator))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the DATA column of the first row for the URI. A missing column throws, which getPath
	 * catches, and the cursor is closed in finally even when reading fails.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			String[]
					proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	public void handleReceiveImage(Intent intent)
	{
		directory_name = "Photos";
		dirPath = getFilesDir()
				.getAbsolutePath() + File.separator + "Photos" + File.separator + directory_name + File.separator;
		type = ConstantString.IMAGES;
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null)
		{
			String path = getPath(GetDataActivity.this, imageUri, intent);
			if(path.isEmpty()) return;
			directory_name = new File(path).getParentFile().getName();
			dirPath = getFilesDir()
					.getAbsolutePath() + File.separator + "Photos" + File.separator + directory_name + File.separator;

			selectedMediaList.add(path);
		}
		new HideData().execute();
	}

	public void handleReceiveMultipleImages(Intent intent)
	{
		directory_name = "Photos";
		dirPath = getFilesDir()
				.getAbsolutePath() + File.separator + "Photos" + File.separator + directory_name + File.separator;
		type = ConstantString.IMAGES;
		ArrayList<Uri>
				imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		String path="";
		if (imageUris != null)
		{
			for (Uri imageUri : imageUris)
			{
				if(imageUri==null) continue;
				path = getPath(GetDataActivity.this, imageUri, intent);
				// One unresolvable URI returns before HideData runs, so nothing in the batch is
				// hidden, including files already added to the list.
				if(path.isEmpty()) return;
				directory_name = new File(path).getParentFile().getName();
				dirPath = getFilesDir()
						.getAbsolutePath() + File.separator + "Photos" + File.separator + directory_name + File.separator;

				selectedMediaList.add(path);
			}
		}
		new HideData().execute();
	}

	public void handleReceiveMultipleVideo(Intent intent)
	{
		directory_name = "Videos";
		dirPath = getFilesDir()
				.getAbsolutePath() + File.separator + "Videos" + File.separator + directory_name + File.separator;
		type = ConstantString.VIDEOS;

		ArrayList<Uri>
				videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		String path="";
		if (videoUris != null)
		{
			for (Uri videoUri : videoUris)
			{
				if(videoUri==null) continue;
				path = getPath(GetDataActivity.this, videoUri, intent);
				if(path.isEmpty()) return;
				directory_name = new File(path).getParentFile().getName();
				dirPath = getFilesDir()
						.getAbsolutePath() + File.separator + "Videos" + File.separator + directory_name + File.separator;

				selectedMediaList.add(path);
			}
		}
		new HideData().execute();
	}

	/**
	 * Runs on HideData's background thread. Each file is copied into dirPath and then recorded; an
	 * IOException marks the run as failed and moves on to the next file.
	 */
	private void hideImageFile()
	{
		File fileDirectory;
		for (int j = 0; j < selectedMediaList.size(); j++)
		{
			File sourceFile = new File(selectedMediaList.get(j));
			fileDirectory = new File(dirPath);

			/*
			 * move file
			 */
			try
			{
				moveFile(sourceFile, fileDirectory);
				// The database row is written only once the file is copied.
				mDbHelper.insertData(mDbHelper, selectedMediaList.get(j),
						type + "_" + directory_name);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				hideFailed = true;
			}
		}
	}

	/**
	 * Works like hideImageFile, but records rows through insertVideoData.
	 */
	private void hideVideoFile()
	{
		File fileDirectory;
		for (int i = 0; i < selectedMediaList.size(); i++)
		{
			File sourceF = new File(selectedMediaList.get(i));
			fileDirectory = new File(dirPath);

			/*
			 * move file
			 */
			try
			{
				moveFile(sourceF, fileDirectory);
				mDbHelper.insertVideoData(mDbHelper, selectedMediaList.get(i),
						type + "_" + directory_name);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				hideFailed = true;
			}
		}
	}

	/*
	 * move file
	 */
	private void moveFile(File inputFile, File outputDir)
			throws IOException
	{
		// mkdirs creates both the Photos or Videos level and the source-named folder when they are
		// missing.
		if (!outputDir.exists())
		{
			outputDir.mkdirs();
		}
		// Copies the whole file; the source is not deleted here, only its media store entry is
		// removed.
		CommonClass.moveFile(this, type, inputFile, outputDir);
	}

	/**
	 * onPreExecute runs on the UI thread, marks the screen busy and shows a dialog; doInBackground
	 * copies the files; onPostExecute dismisses the dialog, reports success or failure from
	 * hideFailed, and finishes the activity.
	 */
	private class HideData
			extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			if (type.equalsIgnoreCase(ConstantString.IMAGES))
			{
				hideImageFile();
			}
            else if (type.equalsIgnoreCase(ConstantString.VIDEOS))
			{
				hideVideoFile();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Any exception while dismissing or finishing is swallowed, but isRunning is still
			// cleared afterwards.
			try
			{
				progressDialog.dismiss();
				CommonClass.showToast(GetDataActivity.this,getString(hideFailed ? R.string.hidding_failed : R.string.data_hidden));
				finish();
			}
			catch (Exception ignored)
			{

			}
			isRunning = false;
		}

		@Override
		protected void onPreExecute()
		{
			isRunning = true;
			// Any type other than IMAGES shows the video message.
			if (type.equalsIgnoreCase(ConstantString.IMAGES))
			{
				progressDialog = ProgressDialog.show(GetDataActivity.this, "", getString(R.string.hiding_images));
			}
			else
			{
				progressDialog = ProgressDialog.show(GetDataActivity.this, "", getString(R.string.hiding_videos));
			}
		}
	}
}
