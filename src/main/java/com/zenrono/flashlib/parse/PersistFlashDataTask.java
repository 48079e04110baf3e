/*
 * Imports an already unzipped flash-card folder into the question database and makes it the
 * current deck. persistFlashData publishes the folder's paths through FlashLibConstants and
 * imports json.txt under a class-wide lock. Only when that import succeeds does it delete the
 * previously recorded deck folder and record this one. The first constructor can run the import at
 * once on the calling thread; otherwise doInBackground does it. onPostExecute then marks the
 * application info and, with the store-book constructor, broadcasts a download-complete message.
 */
package com.zenrono.flashlib.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.zenrono.flashlib.common.FlashLibConstants;
import com.zenrono.flashlib.data.ProjectFlashCard;
import com.zenrono.flashlib.database.QuestionManager;
import com.zenrono.flashlib.database.ResponseManager;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.loginlibrary.common.FileUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class PersistFlashDataTask extends AsyncTask<Void,Integer,Void>{

	private static final String TAG = "LoadFlashJsonTask";
	private String appSdCardPath;
	private Context context;
	private String unzipedDirectoryName = null;
	List<ProjectFlashCard> projectFlashCards = null;
	private QuestionManager questionManager;
	private ResponseManager responseManager;
	private boolean restartApp = true;
	private boolean inMainThread = false;
	private boolean showPrompt;
	private ArrayList<StoreBook> storeBooks;
	private StoreBook storeBook; 
	private LoginLibUtils.UserSelection selection;
	
	/**
	 * With inMainThread true, the import happens inside the constructor and doInBackground then
	 * does nothing.
	 */
	public PersistFlashDataTask(Context context,String appSdCardPath, String unzipedDirectoryName, boolean restartApp, boolean inMainThread){
		this.context = context;
		this.appSdCardPath = appSdCardPath;
		this.unzipedDirectoryName = unzipedDirectoryName;
		this.restartApp = restartApp;
		this.questionManager = new QuestionManager(context);
		this.responseManager = new ResponseManager(context);
		this.inMainThread = inMainThread;
		if(inMainThread){
			persistFlashData();
		}
	}
	
	/**
	 * Leaves inMainThread false, so the import runs only when the task is executed. When
	 * showPrompt is true, storeBook and selection must be non-null, since the broadcast
	 * dereferences both.
	 */
	public PersistFlashDataTask(Context context,String appSdCardPath, String unzipedDirectoryName, boolean restartApp,boolean showPrompt,StoreBook storeBook, ArrayList<StoreBook> storeBooks, LoginLibUtils.UserSelection selection){
		this.context = context;
		this.appSdCardPath = appSdCardPath;
		this.unzipedDirectoryName = unzipedDirectoryName;
		this.restartApp = restartApp;
		this.questionManager = new QuestionManager(context);
		this.responseManager = new ResponseManager(context);
		this.showPrompt = showPrompt;
		this.storeBook = storeBook;
		this.storeBooks = storeBooks;
		this.selection = selection;
	}
	
	/**
	 * The action is the package name plus ".DownladComplete", so only receivers registered for
	 * that exact string get it.
	 */
	private void showDownloadCompletePrompt(){
		if(showPrompt){
			Intent intent = new Intent();
			intent.setAction(context.getPackageName() + ".DownladComplete");
			intent.putExtra("bookName", storeBook.getName());
			intent.putExtra("storeBook", storeBook);
			intent.putExtra("storeBookList", storeBooks);
			intent.putExtra("selection", selection.getCode());
			context.sendBroadcast(intent);
		}
	}
	 
	
	/**
	 * The appSdCardPath passed to a constructor is replaced here by the external-storage path, so
	 * both constructors end up with the same root.
	 */
	private void persistFlashData() {
		questionManager.openQuestionDB();
		responseManager.openresponseDB();
		
		appSdCardPath = Environment.getExternalStorageDirectory()+"/Android/data/" + context.getPackageName(); 
		// These constants are static and shared, so every later reader sees the folder of the most
		// recent persist; the path keeps PROJECT_ID as literal text.
		FlashLibConstants.WEB_IMAGE_PATH = appSdCardPath+"/"+unzipedDirectoryName+"/PROJECT_ID/flashCard";
		if(!appSdCardPath.equals("")){
			FlashLibUtils.putWebPath(context, FlashLibConstants.WEB_IMAGE_PATH);
		}else{
			appSdCardPath = Environment.getExternalStorageDirectory()+"/Android/data/" + context.getPackageName();
		}
		FlashLibConstants.SD_CARD = appSdCardPath;
		FlashLibConstants.UNZIPPED_DIR = unzipedDirectoryName;
		
		// A download persists its deck from two tasks at once (the load task and the download's
		// own completion); one at a time, the second finds json.txt already imported and gone.
		boolean newDataPersisted;
		synchronized (PersistFlashDataTask.class) {
			newDataPersisted = persistNewZipData();
		}
		// The folder is recorded whether or not the import succeeded.
		FlashLibUtils.persistFlashZipFile(context,unzipedDirectoryName,true);
		
		// A failed import leaves the previous deck folder in place.
		if(newDataPersisted)removeOldDataFiles();
		questionManager.closeQuestionDB();
		responseManager.closeresponseDB();
		
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		if(!inMainThread){
			persistFlashData();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Date date = new Date();
		LoginLibUtils.putApplicaionInfo(context, true);
		System.out.println("CHECKVB End  Time " + date.getTime());
		
		showDownloadCompletePrompt();
		if(restartApp){
		}
			
		}
	
	/**
	 * Deletes the folder recorded as the last deck and then records the current one. With last
	 * .../FlashCardData1000 and current .../FlashCardData2000, the first is deleted and the second
	 * stored; an empty record deletes nothing.
	 */
	private void removeOldDataFiles() {
		String dirPath = FlashLibUtils.getLastFlashZipFile(context);
		// a deck persisted again keeps its own folder
		if(dirPath.length() > 0 && !dirPath.equals(appSdCardPath+"/"+unzipedDirectoryName)){
			File oldDataFile = new File(dirPath);
			FileUtils.deleteDirectory(oldDataFile);
		}
		FlashLibUtils.putLastFlashZipFile(context, appSdCardPath+"/"+unzipedDirectoryName);
	}
	
	/**
	 * Returns false when json.txt is absent, when parsing reports false, or when parsing throws;
	 * json.txt is deleted only after a successful parse.
	 */
	private boolean persistNewZipData() {

		FlashJsonParser flashJsonParser = new FlashJsonParser();

		String jsonFilePath = appSdCardPath+"/"+unzipedDirectoryName+"/json.txt";
		File pathFile =  new File(jsonFilePath);
		
		boolean result;
		
		if(!pathFile.exists()){
			result = false;
		}else{
			try {
				result = flashJsonParser.parseFlashCardJsonData(context,jsonFilePath);
				if(result){
					new File(jsonFilePath).delete();
				}
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * removeAll changes the caller's list, which then holds the IDs to delete. Present [a, b, c]
	 * with repeated [b] leaves [a, c], and the questions and responses for those IDs are removed
	 * for the project.
	 */
	private void removeQuestionAndResponse(List<String> questionIdsAlreadyPresentInDb, List<String> questionIdsRepeated, int currentProjectId) {
		questionIdsAlreadyPresentInDb.removeAll(questionIdsRepeated);
		List<String> questionIdsToBeDeleted = questionIdsAlreadyPresentInDb;
		if(questionIdsToBeDeleted.size() > 0){
			questionManager.delete(questionIdsToBeDeleted, currentProjectId);
			responseManager.delete(questionIdsToBeDeleted, currentProjectId);
		}
	}
}
