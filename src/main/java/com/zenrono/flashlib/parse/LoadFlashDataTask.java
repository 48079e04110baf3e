/*
 * Downloads the flash-card zip in the background, unpacks it into a timestamped folder under the
 * app's external-storage directory, then opens UserPreferenceActivity with the outcome. The
 * constructor fixes appSdCardPath, doInBackground fills unzipedDirectoryName, and onPostExecute
 * puts both into the intent. The caller's askUserForDataPersistence flag and newCheckSum travel in
 * the same intent. CustomFileDownloader does the HTTP fetch into a given file.
 */
package com.zenrono.flashlib.parse;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.zenrono.flashlib.activity.UserPreferenceActivity;
import com.zenrono.flashlib.common.FlashLibConstants;
import com.zenrono.flashlib.data.ProjectFlashCard;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.ZipExtracter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

public class LoadFlashDataTask extends AsyncTask<Void,Integer,Boolean>{

	private static final String TAG = "LoadFlashJsonTask";
	private String appSdCardPath;
	private Context context;
	private String unzipedDirectoryName = null;
	private List<ProjectFlashCard> projectFlashCards = null;
	private QuestionManager questionManager;
	private ResponseManager responseManager;
	private boolean isNetworkAvailable; 
	private boolean askUserForDataPersistence = false;
	private String newCheckSum = null;
	
	/**
	 * Creating the task also creates the storage folder if it is missing, so appSdCardPath is set
	 * before the task runs.
	 */
	public LoadFlashDataTask(Context context, boolean isNetworkAvailable, boolean askUserForDataPersistence, String newCheckSum){
		this.context = context;
		this.isNetworkAvailable = isNetworkAvailable;
		this.questionManager = new QuestionManager(context);
		this.responseManager = new ResponseManager(context);
		this.askUserForDataPersistence = askUserForDataPersistence;
		this.newCheckSum = newCheckSum;
		createAppPackageDirInSDCard();
	}
	
	private void createAppPackageDirInSDCard() {
		File appPkgDir = new File(Environment.getExternalStorageDirectory()+"/Android/data/" + context.getPackageName());
		if(!appPkgDir.exists()) appPkgDir.mkdir();
		appSdCardPath = Environment.getExternalStorageDirectory()+"/Android/data/" + context.getPackageName(); 
	}

	/**
	 * Yields null when there is no network or the download or extraction fails, false when an
	 * exception is thrown during download or extraction, and true after a zip has been unpacked.
	 * One timestamp names both the zip and the folder: time 1000 gives FlashCardDataJson_1000.zip
	 * and folder FlashCardData1000.
	 */
	@Override
	protected Boolean doInBackground(Void... arg0) {
		Boolean result = null;
		boolean isNewZipDownloadSuccess = true;
		System.out.println("FLASHFLAH-2");
		questionManager.openQuestionDB();
		responseManager.openresponseDB();
		
		Date date = new Date();
		CustomFileDownloader customFileDownloader = new CustomFileDownloader("FLashCardData");
		String downloadedFileName = "FlashCardDataJson_" + date.getTime() + ".zip";
		File downloadedFile = new File(appSdCardPath+"/"+downloadedFileName);
		if(!downloadedFile.exists()){
				try {
					downloadedFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					e.printStackTrace();
				}
		}
		try {
			if(isNetworkAvailable){
				if((downloadedFile = customFileDownloader.downloadFile(FlashLibConstants.FLASH_CARD_JSON_API, downloadedFile)) == null){
					return result;
				}
			}else{
				return result;
			}
			
			if(downloadedFile != null){
				unzipedDirectoryName = "FlashCardData" + date.getTime();
				File unzipedDir = new File(appSdCardPath+"/"+unzipedDirectoryName);
				// && binds tighter than ||, so this fails when the folder is absent and cannot be
				// made, or when extraction reports false. Extraction is not tried at all if making
				// the folder failed.
				if(!unzipedDir.exists() && !unzipedDir.mkdir() || !ZipExtracter.extract(new FileInputStream(downloadedFile), appSdCardPath+"/"+unzipedDirectoryName+"/", downloadedFile.getPath(), context)){
					return result;
				}
				// The zip is removed only after a successful extraction; the extracted folder is
				// kept, and its name goes out in onPostExecute.
				downloadedFile.delete();
				LoginLibUtils.putFlashZipDownloaded(context,"3091",true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isNewZipDownloadSuccess = false;
			e.printStackTrace();
		}
		questionManager.closeQuestionDB();
		responseManager.closeresponseDB();
		result = isNewZipDownloadSuccess;
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
			Intent intent = new Intent(context, UserPreferenceActivity.class);
			intent.setAction("com.zenrono.flashapp.askNewDataPersistence");
			intent.putExtra("resultFromLoadData", result);
			intent.putExtra("askUserForDataPersistence", askUserForDataPersistence);
			intent.putExtra("newCheckSum", newCheckSum);
			intent.putExtra("appSdCardPath", appSdCardPath);
			intent.putExtra("unzipedDirectoryName", unzipedDirectoryName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
	}
	
	
	/**
	 * Fetches a URL into the given file and returns that file, or null on any IOException, which
	 * doInBackground treats as a failed download.
	 */
	private class CustomFileDownloader{
		
		public CustomFileDownloader(String downloadObject) {}
		
		
		public File downloadFile(String strUrl, File downloadedFile){
			try {
				URL u = new URL(strUrl);
				URLConnection conn = u.openConnection();
				int contentLength = conn.getContentLength();
				DataInputStream stream = new DataInputStream(u.openStream());
				byte[] buffer;
				// With a known length, the body is read in one readFully call; if the stream ends
				// early it throws EOFException, which yields null.
				if(contentLength >= 0){
					buffer = new byte[contentLength];
					stream.readFully(buffer);
				}else{
					// no length given (a chunked answer): read to the end
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] chunk = new byte[8192];
					for(int read; (read = stream.read(chunk)) != -1;) bytes.write(chunk, 0, read);
					buffer = bytes.toByteArray();
				}
				stream.close();
				DataOutputStream fos = new DataOutputStream(new FileOutputStream(downloadedFile));
				fos.write(buffer);
				fos.flush();
				fos.close();
				return downloadedFile;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Runs each submitted task on a fresh thread of its own.
	 */
	class ThreadPerTaskExecutor implements Executor {
		  @Override
		  public void execute(Runnable r) {
			  new Thread(r).start();
		  }
	}
}
