/*
 * Loads a store book through the base LoadPDFTask and adds a cancellable progress dialog plus the
 * choice of what to launch when loading ends. onPreExecute shows the dialog, and the isRunning
 * flag keeps a second one from opening. onPostExecute dismisses it, then either opens the flash
 * card activity or starts the reader intent prepared by the base class. Before starting it adds
 * the handler, an optional reset page and push-notification extras. When mutlipleFlag is set, the
 * base class's prompt takes the place of a direct start.
 */
package com.zenrono.reader.category.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.reader.customs.LoadPDFTask;

import java.io.File;
import java.util.List;

public class CustomLoadPDFTask extends LoadPDFTask {

	private CommonHandler commonHandler;
	private boolean pushNotification;
	private int pushNotificationIndex;
	private boolean isRunning;
	private boolean loadFromStart;

	/**
	 * Constructor used for push-notification launches. In both constructors the isRunning argument
	 * is not assigned, so the field starts false, and the base class always receives false as its
	 * last argument.
	 */
	public CustomLoadPDFTask(StoreBook storeBook, List<StoreBook> storeBooks,
							 Context context, boolean isRunning,
							 CommonHandler commonHandler, boolean loadFromStart,
							 LoginLibUtils.UserSelection selection, boolean pushNotification,
							 int pushNotificationIndex) {
		super(storeBook, storeBooks, context, selection, false);
		this.commonHandler = commonHandler;
		this.pushNotification = pushNotification;
		this.pushNotificationIndex = pushNotificationIndex;
		this.loadFromStart = loadFromStart;
	}

	public CustomLoadPDFTask(StoreBook storeBook, List<StoreBook> storeBooks,
							 Context context, boolean isRunning,
							 CommonHandler commonHandler, boolean loadFromStart,
							 LoginLibUtils.UserSelection selection) {
		super(storeBook, storeBooks, context, selection, false);
		this.commonHandler = commonHandler;
		this.loadFromStart = loadFromStart;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The flag is cleared again at the end of onPostExecute, so a reused instance can show the
		// dialog again.
		if (!isRunning) {
			isRunning = true;
			try {
				mProgressDialog = ProgressDialog.show(context, null,
						"Loading Book...");
				mProgressDialog.setCancelable(true);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								try {
									// Cancelling the dialog cancels the task with interruption. A
									// RuntimeException from cancel is swallowed so the dialog
									// callback cannot crash.
									cancel(true);
								} catch (RuntimeException e) {

								}
							}
						});
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

	}

	private void startFlashCard(StoreBook book) {
		// Clearing the reader intent means no reader launch follows the flash cards. The cast
		// below requires the task to be built with an Activity context.
		intent = null;
		Intent flashintent = new Intent(context, FlipCardActivity.class);
		flashintent.putExtra("try", "all");
		flashintent.putExtra("projectId", book.getProjectID());
		flashintent.putExtra("name", book.getName());
		flashintent.putExtra("selection", selection.getCode());
		((Activity)context).startActivity(flashintent);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (bookContent != null && bookContent.getLessonList() != null
				&& bookContent.getLessonList().size() < 1) {

		}
		// All launching runs only while the dialog is still showing. After the user cancels the
		// dialog, which also cancels the task, nothing is started, though isRunning is still reset
		// below.
		if (mProgressDialog != null && (mProgressDialog.isShowing())) {
			try {
				mProgressDialog.dismiss();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			isRunning = false;
			if ((bookContent == null || bookContent.getLessonList() == null || bookContent
					.getLessonList().size() <= 0) && !isFLash) {
				String path =  Environment.getExternalStorageDirectory() + "/Android/data/" + 
						context.getPackageName() + "/" +  storeBook.getBookID();

			}

			if (isFLash) {
				startFlashCard(storeBook);
			} else if (intent != null) {
				intent.putExtra("commonHandler", commonHandler);
				// loadFromStart overrides any saved position by forcing page 0.
				if (loadFromStart)
					intent.putExtra("pageNumber", 0);
				// A push-notification launch starts the reader directly even when mutlipleFlag is
				// set. Otherwise mutlipleFlag swaps the launch for the base class's prompt.
				if (pushNotification) {
					intent.putExtra("pushNotification", pushNotification);
					intent.putExtra("pushNotificationIndex",
							pushNotificationIndex);
					context.startActivity(intent);
				} else if (!mutlipleFlag) {
					context.startActivity(intent);
				} else {
					showPrompt();
				}
			}
			cancel(true);
		}

		isRunning = false;
		

	}

	/**
	 * Deletes depth first, because a directory's children must be removed before delete() can
	 * remove the directory itself.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

}
