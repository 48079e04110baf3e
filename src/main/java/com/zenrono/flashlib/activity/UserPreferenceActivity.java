/*
 * Decides from the launching intent's extras whether newly downloaded flash data is persisted, and
 * finishes itself on every path. When the load succeeded and consent is requested, a dialog
 * records the user's choice and checksum before persisting. When the load succeeded without a
 * request, the data is persisted at once; otherwise nothing is done. Persisting is handed to
 * PersistFlashDataTask off the UI thread.
 */
package com.zenrono.flashlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.zenrono.flashlib.parse.PersistFlashDataTask;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.login.ThreadPerTaskExecutor;

public class UserPreferenceActivity extends Activity {
	private Context context;
	private String newChecksum; 
	private String appSdCardPath;
	private String unzipedDirectoryName;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		context = this;
		Bundle extras = getIntent().getExtras();
		// getBoolean returns false for a missing key, so these two are never null and the null
		// checks below in effect test only the three strings.
		Boolean resultFromLoadData = extras.getBoolean("resultFromLoadData");
		Boolean askUserForDataPersistence = extras.getBoolean("askUserForDataPersistence");
		// The three strings are read as Serializable and cast; if any one is missing, the activity
		// finishes without loading.
		newChecksum = (String) extras.getSerializable("newCheckSum");
		appSdCardPath = (String) extras.getSerializable("appSdCardPath");
		unzipedDirectoryName = (String) extras.getSerializable("unzipedDirectoryName");
		
		// Nothing is loaded, and the activity closes, when a path or the checksum is missing, or
		// when resultFromLoadData is false.
		if(appSdCardPath != null && unzipedDirectoryName != null && newChecksum != null && resultFromLoadData != null && askUserForDataPersistence != null) {
			if(resultFromLoadData && askUserForDataPersistence) {
				//ask the user whether to load the new data
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("New Questions Available !");
				alertDialog.setMessage("Wanna load new Questions in to your device ?  ");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes, Wanna learn more !",
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                        // The consent preference and the new checksum are stored before
		                        // persisting starts, and isClicked true marks the load as
		                        // user-approved.
		                        LoginLibUtils.putDownloadNewFlashDataPreference(context, "true");
		                        LoginLibUtils.putLastHierarchyChecksum(context, newChecksum);
		                        persistFLashDataTask(true);
		                    }
		                });
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Nops!",
		                new DialogInterface.OnClickListener() {

		                    public void onClick(DialogInterface dialog, int which) {
		                    	dialog.dismiss();
		                        LoginLibUtils.putDownloadNewFlashDataPreference(context, "false");
		                    }
		                });
				// Either button dismisses the dialog, as does backing out of it, and every
				// dismissal finishes the activity.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				alertDialog.show();
			} else if(resultFromLoadData) {
				// Persists without a prompt, with isClicked false; finish does not wait for the
				// task.
				persistFLashDataTask(false);
				finish();
			} else {
				finish();
			}
		} else {
			finish();
		}
		
	}
	
	
	private void persistFLashDataTask(boolean isClicked) {
		// From API 11 AsyncTask.execute runs tasks one at a time, so a new-thread executor lets
		// this task start without waiting behind others; older releases use plain execute.
		if(Build.VERSION.SDK_INT >= 11) {
			new PersistFlashDataTask(this, appSdCardPath, unzipedDirectoryName, isClicked, false).executeOnExecutor(new ThreadPerTaskExecutor(), new Void[] {});
		} else {
			new PersistFlashDataTask(this, appSdCardPath, unzipedDirectoryName, isClicked, false).execute(new Void[] {});
		}
	}
	
}
