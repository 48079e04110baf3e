/*
 * Acts as the app's entry activity: it sets up dictionary storage, starts the first screen and
 * background asset copying, and finishes at once. When the dictionary databases cannot be opened,
 * DictionaryDownloader checks DownloadManager for an earlier download. It reuses that download if
 * it is still in progress or has finished, and otherwise starts a new one through
 * CustomFileDownloader. postSuccessfulDownload unzips the archive into the app's database folder
 * and renames the extracted file to the dictionary database name. LoadAssetsData copies a bundled
 * asset folder to external storage once, guarded by a stored flag.
 */
package com.zenrono.reader.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.download.FileDownloadHelper;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.database.DictionaryDAO;
import com.zenrono.reader.manager.BookManager;
import com.zenrono.reader.manager.WordManager;
import com.zenrono.reader.manager.WordMeaningManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

public class ReaderAppLauncherActivity extends Activity implements View.OnClickListener, Serializable {
	
	private static final long serialVersionUID = 1L;
	public static final String DOWNLOAD_DICTIONARY_URL = "http://downloads.example/static/dictionary.zip";
	
	/**
	 * True only when both the word and word-meaning databases open. It chooses between downloading
	 * the dictionary and deleting a leftover archive.
	 */
	private boolean isDictionaryDatabaseAvailable = false;
	
	
	/**
	 * These static managers are shared by every instance of this activity, so the opens and closes
	 * in loadDbStuff act on the same objects on each launch.
	 */
	private static final WordManager wordManager = new WordManager();
	private static final WordMeaningManager wordMeaningManager = new WordMeaningManager();
	private static final BookManager bookManager = new BookManager();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The same "3091" string names the asset folder that LoadAssetsData copies.
		LoginLibUtils.setGroupId(Integer.valueOf("3091"),this);
		
		if(LoginLibConstants.DOWNLOAD_DICITONARY) {
			loadDbStuff();
		}
		LoginLibConstants.APP_RESTART_ACTIVITY = ReaderAppLauncherActivity.class;
		LoginLibConstants.PREVIOUS_ACTIVITY = MapCategoryActivity.class;
		LoginLibUtils.trackEvent(this, "App", "Launched", "", 1L);
		
		Intent loginActivityIntent = new Intent(this, ReaderSplashActivity.class);
		// The next screen starts before the asset-copy task and before finish(). The background
		// tasks use this finished activity only for context calls such as getAssets and
		// getPackageName.
		new LauncherClass().startBookStoreActivity(this, loginActivityIntent, this);
		new LoadAssetsData().execute();
		finish();
	}
	
	private void loadDbStuff() {
		bookManager.openOwnedBookMetaDB();
		if (wordManager.openWordDB()) {
			if (wordMeaningManager.openWordMeaningDB()) {
				isDictionaryDatabaseAvailable = true;
			}
		}
		// Must run after both open attempts, because it branches on the flag they set.
		initiateCloudAssetsLoading();
		if (isDictionaryDatabaseAvailable)
		{
			wordManager.closeWordDB();
			bookManager.closeOwnedBookMetaDB();
			wordMeaningManager.closeWordMeaningDB();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LoginLibUtils.startEasyTracker(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LoginLibUtils.stopEasyTracker(this);
	}


	@SuppressLint("NewApi")
	private void initiateCloudAssetsLoading() {

		if (!isDictionaryDatabaseAvailable) {
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets the
			// download check run alongside LoadAssetsData.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new DictionaryDownloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new DictionaryDownloader().execute();
			}
		}
		else
		{
			// With a working dictionary, the downloaded archive is no longer needed and is removed
			// from the app's external data folder.
			File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+this.getPackageName()+"/dictionary.zip");
			if(file.exists()){
				file.delete();
			}
		}
	}





	/**
	 * Downloads the dictionary archive unless a download is already queued or finished
	 */

	private class DictionaryDownloader extends AsyncTask<Void, Integer, Void> {

		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				
				Context context = getApplicationContext();
				// A stored reference of 0 means no earlier download is on record; failed
				// extractions and failed downloads reset it to 0.
				long downloadReference = LoginLibUtils.getDownloadReference(context, "dictionary");
				if(downloadReference!=0){
					DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
					myDownloadQuery.setFilterById(downloadReference);
					DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor cursor = downloadManager.query(myDownloadQuery);
				    // Paused, pending and running downloads are left alone. A successful one whose
				    // file still exists is extracted instead of downloaded again. Any other case,
				    // including a failed status or a missing file, falls through to a fresh
				    // download.
				    if(cursor.moveToFirst()){
						int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = cursor.getInt(statusIndex);
						// The cursor is closed before the switch so that the early returns do not
						// leave it open.
						cursor.close();
						switch (status) {
						case DownloadManager.STATUS_PAUSED:
							return null;
						case DownloadManager.STATUS_PENDING:
							return null;
						case DownloadManager.STATUS_RUNNING:
							return null;
						case DownloadManager.STATUS_SUCCESSFUL:
							File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+getPackageName()+"/dictionary.zip");
							if(file.exists()){
								ReaderAppLauncherActivity.this.postSuccessfulDownload("/Android/data/"+context.getPackageName()+"/dictionary.zip");
								return null;
							}
							break;
						case DownloadManager.STATUS_FAILED:
							break;
						default:
							break;
						}
					} else {
						cursor.close();
					}
					
				}
				
				File outputFile = new File(
						Environment.getExternalStorageDirectory()
						+ "/Android/data/" +context.getPackageName()+"/dictionary.zip");
				// mkdirs creates every folder up to and including the archive path. The delete
				// then removes the entry at the archive path itself, leaving its parent folders
				// ready for the download.
				outputFile.mkdirs();
				if(outputFile.exists()){
					outputFile.delete();
				}
				CustomFileDownloader customFileDownloader = new CustomFileDownloader("dictionary");
				// The output folder is relative to external storage, matching the way
				// postSuccessfulDownload later prefixes paths with the external storage directory.
				customFileDownloader.download(DOWNLOAD_DICTIONARY_URL, context, "/Android/data/"+context.getPackageName(), "dictionary.zip", "Dictionary", "dictionary", false,0);
			} catch (Exception e) {
				e.printStackTrace();
			}catch(Throwable th){
				th.printStackTrace();
				throw th;
			} 
			return null;
		}
	}
	
	
	/**
	 * outFile is relative to external storage. For example,
	 * "/Android/data/<package>/dictionary.zip" is opened under the external storage directory.
	 */
	public void postSuccessfulDownload(String outFile){
		try {
			// Extraction goes straight into the folder that holds the app's databases.
			String databases = getDatabasePath(DictionaryDAO.DB_NAME).getParent() + "/";
			ZipExtracter.extract(new FileInputStream(Environment.getExternalStorageDirectory()+outFile), databases, Environment.getExternalStorageDirectory()+outFile,this);
			File file = new File(databases + "dictionary.sqlite3");
			// The archive is expected to contain dictionary.sqlite3. Renaming it to
			// DictionaryDAO.DB_NAME makes it the database that the DAO opens.
			file.renameTo(new File(databases + DictionaryDAO.DB_NAME));
		} catch (Exception e) {
			e.printStackTrace();
			// Resetting the stored reference to 0 makes the next launch start a fresh download
			// instead of reusing this archive.
			LoginLibUtils.setDownloadReference(this, "dictionary", 0);
		}
	}
	
	private class CustomFileDownloader extends FileDownloadHelper{

		public CustomFileDownloader(String contentId) {
			super(contentId);
		}

		@Override
		public boolean verifyDownloadCancel() {
			// This helper never asks to cancel a download, and it ignores progress updates.
			return false;
		}

		@Override
		public void publishDownloadProgress(int values, int max) {
		
		}

		@Override
		public void postSuccessfulDownload() {
			// Joins the inherited outputFilePath and outputFileName with "/" to form the
			// external-storage-relative path.
			ReaderAppLauncherActivity.this.postSuccessfulDownload(outputFilePath+"/"+outputFileName);
			
		}

		@Override
		public void postSuccessfulFailed() {
			// Uses the inherited context and bookId fields. Clearing the reference lets the next
			// launch start over.
			LoginLibUtils.setDownloadReference(context, bookId, 0);
		}
		
	}
	
	


	/**
	 * Copies the bundled assets to external storage on first launch
	 */

	private class LoadAssetsData extends AsyncTask<Void, Integer, Void> {


		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The stored flag is set only after every file copies without an exception, so a
				// failed copy is retried on the next launch.
				if(!LoginLibUtils.isExtracted(ReaderAppLauncherActivity.this)){
					
					AssetManager ass = getAssets();
					String[] files;
				
					// Lists only the top-level entries of the asset folder; each is copied under
					// the same name into the app's external data folder.
					files = ass.list("3091");
				
					for(int i=0;i<files.length;i++){
		
						String jsonPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/"+files[i];
						FileUtils.copyFileFromAsset(ReaderAppLauncherActivity.this, "3091/"+files[i], jsonPath);
					}
					LoginLibUtils.putIsExtracted(ReaderAppLauncherActivity.this,true);
				}
		 	} catch (Exception e) {
				e.printStackTrace();
		 	}
		 	return null;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		CommonUtils.applicationRunningFlag = false;
	}

	@Override
	public void onClick(View arg0) {
	
	}

}
