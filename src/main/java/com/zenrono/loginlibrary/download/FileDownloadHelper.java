/*
 * Queues a file download with the system DownloadManager and reports its outcome to subclass
 * hooks. download() records the target and context in fields, enqueues the request, stores the
 * download id in preferences through LoginLibUtils and registers downloadReceiver for completion
 * broadcasts. When the matching id completes, the receiver unregisters itself, queries that
 * download's row and calls postSuccessfulDownload if LoginLibUtils.checkStatus accepts it,
 * otherwise postSuccessfulFailed. Subclasses read the fields set by download() inside those hooks,
 * so download() must run before either hook fires.
 */
package com.zenrono.loginlibrary.download;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class FileDownloadHelper {
	
	public  static final String TAG = "FileDownloadHelper";
	/**
	 * Static, so every instance shares one value and each constructor call overwrites it for all
	 * the others.
	 */
	public static String downloadObject = "";
	public String bookId;
	public String outputFilePath;
	public String outputFileName;
	public Context context;

	DownloadManager downloadManager;
	/**
	 * Id returned by enqueue; the receiver compares broadcasts against it, so one helper tracks
	 * only its latest download.
	 */
	private long downloadReference;

	protected BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 stands in when the broadcast carries no id extra.
			long updatedDownloadReference = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Completion broadcasts arrive for every download in the system; other ids are ignored
			// and the receiver stays registered.
			if (updatedDownloadReference == downloadReference) {
				DownloadManager downloadService = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					// This download is done: the receiver download() registered goes.
					FileDownloadHelper.this.context.unregisterReceiver(this);
					Query myDownloadQuery = new Query();
					myDownloadQuery.setFilterById(updatedDownloadReference);
					Cursor cursor = downloadService.query(myDownloadQuery);
					// An empty cursor and a row that checkStatus rejects both fall through to
					// postSuccessfulFailed.
					if (cursor.moveToFirst()) {
						boolean downloadVerified = LoginLibUtils
								.checkStatus(cursor);
						if (downloadVerified) {
							postSuccessfulDownload();
							return;
						}
					}
					postSuccessfulFailed();
				}
			}
		}
	};

	public FileDownloadHelper(String downloadObject){
		FileDownloadHelper.downloadObject = downloadObject;
	}
	
	public abstract void publishDownloadProgress(int max, int progress);

	public abstract void postSuccessfulDownload();

	public abstract void postSuccessfulFailed();

	public abstract boolean verifyDownloadCancel();

	public File download(String remoteUrl, Context context,
			final String outputFilePath, final String outputFileName,
			String title, String bookId, boolean isNewVersion, double newVersionNo) throws MalformedURLException,
			IOException {
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		this.bookId = bookId;
		this.outputFilePath = outputFilePath;
		this.outputFileName = outputFileName;
		this.context = context;
		Uri uri = Uri.parse(remoteUrl);
		Request request = new Request(uri);
		request.setTitle(title);
		request.setDescription("Downloading book.");
		// The path is external storage plus outputFilePath by plain string concatenation, so
		// outputFilePath needs a leading slash; e.g. "/Android/data/pkg/" and "3091.zip" give
		// <external>/Android/data/pkg/3091.zip.
		request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory()
				+ outputFilePath, outputFileName)));
		downloadReference = downloadManager.enqueue(request);
		// Persisting the id under bookId lets a later run look this download up without this
		// object.
		LoginLibUtils.setDownloadReference(context, bookId, downloadReference);
		if (isNewVersion){
			// The version key joins bookId and the version number, e.g. "3091" and 1.0 give
			// "3091_1.0".
			LoginLibUtils.setVersionDownloadReference(context, bookId+"_"+newVersionNo, downloadReference);
		}
		// Registered after enqueue, so downloadReference is already set when any broadcast is
		// checked.
		context.registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Always null; the result arrives later through the two post hooks.
		return null;
	}
}
