/*
 * Shows a portrait splash screen and, when a subclass calls doUseridentification, runs a
 * RegisterLoginTask for group "3091" whose background work also prepares local content. After the
 * inherited login work, it copies bundled assets to external storage once, guarded by the
 * isExtracted flag, then checks a stored DownloadManager id for the "3091.zip" archive: a
 * successful download is extracted and a failed one is queued again. The task's
 * authenticationCompleted and authenticationFailed callbacks are forwarded to the activity's
 * abstract methods of the same names.
 */
package com.zenrono.loginlibrary.login;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zenrono.loginlibrary.R;
import com.zenrono.loginlibrary.common.AppProperties;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.PropertyUtil;
import com.zenrono.loginlibrary.download.ZipDownloader;

import java.io.IOException;
import java.net.MalformedURLException;

public abstract class CommonSplashActivity extends Activity {

	protected String unzipedDirectoryName;
	protected BroadcastReceiver broadcastReceiver;
	protected AppProperties appProperties;
	
	protected ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadProperties();
		setUpUi();
	}

	private void loadProperties() {
		appProperties = new AppProperties();
		PropertyUtil.readAppProperties(this, appProperties);
	}

	private void setUpUi() {
		// requestWindowFeature must precede setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_splash_powered);

		View view = findViewById(R.id.splashloadingBar);
		// The loading bar follows a library constant; the powered-by logo below is always hidden.
		if (LoginLibConstants.SHOW_PROGRESS_BAR_ONSPLASH) {
			view.setVisibility(view.VISIBLE);
		} else {
			view.setVisibility(view.GONE);
		}

		View view2 = findViewById(R.id.splashPoweredLogo);
		view2.setVisibility(view.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void doUseridentification() {
		// The group id "3091" also names the asset folder, the download key and the zip file used
		// below.
		CustomRegisterLoginTask extraction = new CustomRegisterLoginTask(
				"3091", this);
		extraction.execute();

	}

	protected abstract void authenticationCompleted();

	protected abstract void authenticationFailed();

	protected abstract void registerForPushNotification();

	private class CustomRegisterLoginTask extends RegisterLoginTask {

		public CustomRegisterLoginTask(String groupId, Context context) {
			super(groupId, context);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The inherited login work runs first, on this background thread, before any file
			// setup.
			super.doInBackground(arg0);

			// Same flag as the next block, which is the only place it is set, so the json copy
			// repeats until the "3091" copy completes.
			if (!LoginLibUtils.isExtracted(CommonSplashActivity.this)) {

				try {
					String files[] = getAssets().list("json");
					for (int i = 0; i < files.length; i++) {
						// Files land flat in <external>/Android/data/<package>/, keeping only the
						// asset's file name.
						String outFileName = Environment
								.getExternalStorageDirectory()
								+ "/Android/data/"
								+ getPackageName()
								+ "/"
								+ files[i];
						// A failed copy is printed and skipped so the remaining files still copy.
						try {
							FileUtils.copyFileFromAsset(
									CommonSplashActivity.this, "json/"
											+ files[i], outFileName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			try {
				if (!LoginLibUtils.isExtracted(CommonSplashActivity.this)) {
					String files[] = getAssets().list("3091");
					for (int i = 0; i < files.length; i++) {
						String outFileName = Environment
								.getExternalStorageDirectory()
								+ "/Android/data/"
								+ getPackageName()
								+ "/"
								+ files[i];
						try {
							FileUtils.copyFileFromAsset(
									CommonSplashActivity.this, "3091/"
											+ files[i], outFileName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Set even when some individual copies failed, so those are not retried.
					LoginLibUtils.putIsExtracted(CommonSplashActivity.this,
							true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (!LoginLibUtils
						.isDownloadedZipExtracted(CommonSplashActivity.this)) {
					// Relative to external storage, with the leading and trailing slashes that
					// FileDownloadHelper and ZipDownloader.extract need when they concatenate it.
					String outputFilePath = "" + "/Android/data/"
							+ getPackageName() + "/";
					long downloadReference = LoginLibUtils
							.getDownloadReference(CommonSplashActivity.this,
									"3091");
					// 0 means no download is on record, including after postSuccessfulFailed reset
					// it.
					if (downloadReference != 0) {
						DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						Query myDownloadQuery = new Query();
						myDownloadQuery.setFilterById(downloadReference);
						Cursor cursor = downloadManager.query(myDownloadQuery);
						// An id the DownloadManager no longer knows gives an empty cursor and
						// nothing happens.
						if (cursor.moveToFirst()) {
							int columnIndex = cursor
									.getColumnIndex(DownloadManager.COLUMN_STATUS);
							int status = cursor.getInt(columnIndex);
							switch (status) {
							// extract returns early if the archive was already unpacked.
							case DownloadManager.STATUS_SUCCESSFUL:
								ZipDownloader
										.extract(CommonSplashActivity.this, outputFilePath, "3091.zip");
								break;
							case DownloadManager.STATUS_FAILED:
								// Queues the archive again and also stores the new id under
								// "3091_1.0".
								ZipDownloader zipDownloader = new ZipDownloader(
										"3091");
								zipDownloader.download("",
										CommonSplashActivity.this,
										outputFilePath, "3091.zip",
										"3091", "3091", true, 1.0);
								break;
							// Pending, running or paused downloads are left as they are.
							default:
								break;
							}
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void authenticationCompleted() {

			CommonSplashActivity.this.authenticationCompleted();
		}

		@Override
		protected void authenticationFailed() {

			CommonSplashActivity.this.authenticationFailed();
		}
	}

}
