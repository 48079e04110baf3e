/*
 * Prepares a downloaded book for opening. In the background it extracts the book's zip from the
 * app's external storage folder and works out the PDF path. It then either hands flash-card data
 * to a PersistFlashDataTask or builds an Intent for HTMLBookActivity carrying the parsed lesson
 * content. onPreExecute must run first because it loads mOwnedBook, which the background step
 * reads for the version and book id. onPostExecute adds nothing, so the outcome stays in the
 * protected fields intent, bookContent, mutlipleFlag and isFLash, which showPrompt and callers
 * read afterwards.
 */
package com.zenrono.reader.customs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.flashlib.parse.PersistFlashDataTask;
import com.zenrono.htmllibrary.HTMLBookActivity;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.common.ZipExtracter;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.login.ThreadPerTaskExecutor;
import com.zenrono.loginlibrary.meritnation.data.MeritnationBookContent;
import com.zenrono.reader.manager.OwnedBookManager;
import com.zenrono.reader.meritnation.view.MulitpleTestViewDialog;
import com.zenrono.reader.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LoadPDFTask extends AsyncTask<Void, Integer, Void> {
	protected StoreBook storeBook;

	protected OwnedBook mOwnedBook;

	protected Context context;

	protected ProgressDialog mProgressDialog;

	protected String unzippedDirectoryName;

	protected String appSdCardPath;

	protected OwnedBookManager bookManager;

	protected boolean inMainThread;

	protected MeritnationBookContent bookContent;

	protected Intent intent;

	protected LoginLibUtils.UserSelection selection;

	private boolean isSDPresent;

	private boolean isSDCardMounted;

	/**
	 * Set true only by containsMultiple, when the parsed content has more than one lesson.
	 */
	protected boolean mutlipleFlag = false;

	/**
	 * Set true when the action for the current selection is OPEN_FLASH_CARD; the background step
	 * then returns before any intent is built.
	 */
	protected boolean isFLash = false;

	protected ArrayList<StoreBook> storeBooks;

	/**
	 * storeBooks must be an ArrayList or null, because the cast below fails for any other List
	 * implementation.
	 */
	public LoadPDFTask(StoreBook storeBook, List<StoreBook> storeBooks, Context context, LoginLibUtils.UserSelection selection,
			boolean inMainThread) {
		this.storeBook = storeBook;
		this.context = context;
		this.inMainThread = inMainThread;
		this.selection = selection;
		if (storeBooks != null) {
			this.storeBooks = (ArrayList<StoreBook>) storeBooks;
		}
		bookManager = new OwnedBookManager();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		bookManager.openOwnedBookDB();
		// The database is opened and closed just around this lookup; if no row matches, mOwnedBook
		// is null, and the later getVersion call throws into the general catch, which shows the
		// error toast.
		mOwnedBook = bookManager.getOwnedBookByBookId(storeBook.getBookID());
		bookManager.closeOwnedBookDB();

		if (storeBooks != null) {
			// CommonUtils.storeBookList is static and shared; a null list leaves whatever an
			// earlier task stored there.
			CommonUtils.storeBookList = storeBooks;
		}
	}

	/**
	 * Tries the lesson-based parser first and falls back to the normal parser on a JSON error or a
	 * null or empty lesson list. Needs intent to be created beforehand. For 3 lessons it fills
	 * intent with the same extras as the main path, sets mutlipleFlag and returns 3; for 0 or 1
	 * lesson it returns 1 and leaves intent untouched.
	 */
	private int containsMultiple(String pdfName) throws IOException, JSONException {
		int result = 1;
		try {
			bookContent = Utils.parseBookContent(context, storeBook, selection);
			if (bookContent == null || bookContent.getLessonList() == null || bookContent.getLessonList().size() == 0)
				bookContent = Utils.parseNormalBookContent(context, storeBook, selection);
		} catch (JSONException e) {
			bookContent = Utils.parseNormalBookContent(context, storeBook, selection);
		}
		if (bookContent.getLessonList().size() > 1) {
			mutlipleFlag = true;
			intent.putExtra("bookContent", bookContent);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(pdfName));
			intent.putExtra("current_open_book_book_id", mOwnedBook.getBookId());
			intent.putExtra("selection", selection.getCode());
			intent.putExtra("canPublish", storeBook.getCanPublish());
			if (storeBooks != null) {
				intent.putExtra("storeBookList", storeBooks);
			}
			result = bookContent.getLessonList().size();
		}
		return result;
	}

	@Override
	protected Void doInBackground(Void... params) {

		isSDCardMounted = CommonUtils.isSDCardMounted();

		// doInBackground runs on a worker thread, so the dismiss and toast are posted to the
		// activity's UI thread.
		if (!isSDCardMounted) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mProgressDialog.dismiss();
					Toast.makeText(context, "SD card not mounted", Toast.LENGTH_SHORT).show();
				}
			});
		} else {

			/**
			 * Now extract zip file to below location from there PDF file and
			 * Flash data will be obtained.
			 */

			String encryptedFilePath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
					+ "/" + storeBook.getBookID() + ".zip";

			File encryptedFile = new File(encryptedFilePath);

			// For a zip named "123_2.zip" this keeps the name with its version suffix, "123_2",
			// which is passed on to the flash data task.
			unzippedDirectoryName = encryptedFile.getName().replace(".zip", "");

			try {
				String packageName = context.getPackageName();
				String encryptedFileName = encryptedFile.getPath();

				// Marks this zip as being extracted; the mark is cleared right after the
				// extraction attempt, whether or not the file existed.
				ZipExtracter.setZipExtractionStatusForFile(context, encryptedFileName, true);

				try {
					// When the zip is absent, extraction is skipped and the previously extracted
					// folder is used; the zip is deleted only when extract reports success.
					if (encryptedFile.exists()) {
						if (ZipExtracter.extract(new FileInputStream(encryptedFile), Environment.getExternalStorageDirectory() + "/Android/data/"
								+ packageName + "/", encryptedFileName, context)) {
							/**
							 * Delete zip file after successfull extraction
							 * of content
							 */
							encryptedFile.delete();

						}

					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				ZipExtracter.setZipExtractionStatusForFile(context, encryptedFileName, false);

				// replaceAll takes a regex, then the "_version" suffix is stripped. For
				// ".../123_2.zip" with version "2" this gives ".../123", then ".../123/pdf/" plus
				// the project PDF name.
				String pdfName = encryptedFile.getPath().replaceAll(".zip", "");
				pdfName = pdfName.replaceAll("_" + mOwnedBook.getVersion(), "");

				pdfName = pdfName + "/pdf/" + storeBook.getProjectPDF();

				/**
				 * Persist the flash data; if the action for the current
				 * selection opens flash cards, stop here.
				 */
				if (inMainThread) {
					// Here the flash data is persisted but execution goes on to build the viewer
					// intent.
					persistFLashDataTask(false, appSdCardPath, unzippedDirectoryName);

				} else if (selection == UserSelection.TEST) {
					if (storeBook.getTestAction() == OpenAction.OPEN_FLASH_CARD) {
						ZipExtracter.setZipExtractionStatusForFile(context, encryptedFileName, true);
						persistFLashDataTask(false, appSdCardPath, unzippedDirectoryName);
						ZipExtracter.setZipExtractionStatusForFile(context, encryptedFileName, false);
						isFLash = true;
						return null;
					}
				} else if (selection == UserSelection.STUDY) {
					if (storeBook.getStudyAction() == OpenAction.OPEN_FLASH_CARD) {
						ZipExtracter.setZipExtractionStatusForFile(context, encryptedFileName, true);
						persistFLashDataTask(false, appSdCardPath, unzippedDirectoryName);
						ZipExtracter.setZipExtractionStatusForFile(context, encryptedFileName, false);
						isFLash = true;
						return null;
					}
				} else if (selection == UserSelection.REVISE) {
					if (storeBook.getReviseAction() == OpenAction.OPEN_FLASH_CARD) {
						ZipExtracter.setZipExtractionStatusForFile(context, encryptedFileName, true);
						persistFLashDataTask(false, appSdCardPath, unzippedDirectoryName);
						ZipExtracter.setZipExtractionStatusForFile(context, encryptedFileName, false);
						isFLash = true;
						return null;
					}
				}

				// Only the branch for the current selection can run. With more than one lesson it
				// returns with intent already filled, so showPrompt can be used. With a single
				// lesson it falls through and, in an HTML app, the intent is rebuilt below.
				if (storeBook.isContainMultipleTest() && selection == UserSelection.TEST) {
					intent = new Intent(context, HTMLBookActivity.class);
					int lessonSize = containsMultiple(pdfName);
					if (lessonSize > 1)
						return null;
				} else if (storeBook.isContainMultipleStudy() && selection == UserSelection.STUDY) {
					intent = new Intent(context, HTMLBookActivity.class);
					int lessonSize = containsMultiple(pdfName);
					if (lessonSize > 1)
						return null;
				} else if (storeBook.isContainMultipleRevise() && selection == UserSelection.REVISE) {
					intent = new Intent(context, HTMLBookActivity.class);
					int lessonSize = containsMultiple(pdfName);
					if (lessonSize > 1)
						return null;
				}

				// The same parse-with-fallback as containsMultiple. On IOException no bookContent
				// extra is added; on JSONException the normal parser is used only if nothing
				// usable was parsed.
				if (LoginLibConstants.HTML_APP) {
					intent = new Intent(context, HTMLBookActivity.class);
					try {
						bookContent = Utils.parseBookContent(context, storeBook, selection);
						if (bookContent == null || bookContent.getLessonList() == null || bookContent.getLessonList().size() == 0)
							bookContent = Utils.parseNormalBookContent(context, storeBook, selection);

						intent.putExtra("bookContent", bookContent);
					} catch (IOException e) {
						e.printStackTrace();

					} catch (JSONException e) {
						e.printStackTrace();
						if (bookContent == null || bookContent.getLessonList() == null) {
							bookContent = Utils.parseNormalBookContent(context, storeBook, selection);
						}
						intent.putExtra("bookContent", bookContent);
					}

				}
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(pdfName));
				intent.putExtra("current_open_book_book_id", mOwnedBook.getBookId());
				// The selection travels as its code, not as the enum.
				intent.putExtra("selection", selection.getCode());
				intent.putExtra("canPublish", storeBook.getCanPublish());

				if (storeBooks != null) {
					intent.putExtra("storeBookList", storeBooks);
				}
			} catch (final Exception e) {
				e.printStackTrace();
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "We are facing some problem, please try after some time.", Toast.LENGTH_SHORT).show();
					}
				});

			}
		}

		return null;
	}

	/**
	 * Call on the UI thread after the task has finished with more than one lesson; it reads intent
	 * and bookContent filled by the background step.
	 */
	public void showPrompt() {

		MulitpleTestViewDialog dialog = new MulitpleTestViewDialog(context, bookContent, storeBooks, storeBook, selection, intent);
		dialog.show();

	}

	/**
	 * Runs the flash data persist task, on a thread per task executor for
	 * devices with API level 11 or higher.
	 * 
	 * @param appSdCardPath
	 * @param unzipedDirectoryName
	 */

	private void persistFLashDataTask(boolean restartApp, String appSdCardPath, String unzipedDirectoryName) {
		// On API 11 and later, execute() uses AsyncTask's serial executor, where the new task
		// would wait behind this one; a separate executor lets it start at once.
		if (Build.VERSION.SDK_INT >= 11) {
			new PersistFlashDataTask(context, appSdCardPath, unzipedDirectoryName, restartApp, inMainThread).executeOnExecutor(new ThreadPerTaskExecutor());
		} else {
			new PersistFlashDataTask(context, appSdCardPath, unzipedDirectoryName, restartApp, inMainThread).execute();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
