/*
 * Decides what a tap on a book in a category list does: open a downloaded book, download a missing
 * or outdated one, or offer a purchase for a book that is not shown. onItemClick asks
 * DownloadUtils for the download and new-version status, then picks a dialog, a
 * CustomDownloaderTask or BookRenderingActivity.loadBook. With showPrompt false the same method
 * walks the list instead: books already on the device are skipped to position + 1, and a finished
 * download resumes the walk from its own position. AutoUpdateTask uses this walk to download a
 * whole course one book after another. Subclasses supply the per-position UI hooks, and the shared
 * ownedBooks list receives each book whose download completed.
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.flashlib.parse.PersistFlashDataTask;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.data.StoreBook.OpenAction;
import com.zenrono.loginlibrary.login.ThreadPerTaskExecutor;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.ScrollCategoryActivity;
import com.zenrono.reader.customs.BookDownloaderTask;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.reader.utils.DownloadUtils.DOWNLOAD_STATUS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract so that the list screen supplies the per-position UI updates, while the click, prompt
 * and download logic stays here.
 */
@SuppressLint("NewApi")
public abstract class MapViewItemOnClickListener {

	/**
	 * List handed in by the constructor and changed in place: postLocalSuccessDownload moves each
	 * successfully downloaded book to its end.
	 */
	ArrayList<StoreBook> ownedBooks;

	/**
	 * Called with false when the user has more earned points than a downloaded book costs, just
	 * before that book opens.
	 */
	public abstract void setDownloadTxtVisibilty(boolean isVisible,
			int position);

	/**
	 * Called from the CustomDownloaderTask constructor, so it runs on the thread that creates the
	 * task, before the task starts.
	 */
	public abstract void updateDownloadStartUI(int position,
			ArrayList<StoreBook> storeBooks);

	/**
	 * Called just before a downloaded, up-to-date book is opened by a tap or skipped by a batch
	 * walk.
	 */
	public abstract void updateLoadingStartUI(int position,
			ArrayList<StoreBook> storeBooks);

	public abstract void updateDownloadCompleteUI(int position,
			ArrayList<StoreBook> storeBooks);

	public MapViewItemOnClickListener(ArrayList<StoreBook> ownedBooks) {

		this.ownedBooks = ownedBooks;

	}

	/**
	 * Handles the item at position, which must be inside storeBooks or get throws. showPrompt true
	 * means a user tap, so dialogs and the book itself may open. False means a batch walk that
	 * opens nothing and moves on. calledFromPushNotification and topicIndex reach loadBook only on
	 * the first call, because recursive calls pass false and 0.
	 */
	public void onItemClick(final Context context, final int position,
			final boolean showPrompt, final ArrayList<StoreBook> storeBooks,
			boolean isRunning, UserSelection selection,
			boolean calledFromPushNotification, int topicIndex) {

		// for Meritnation app only.
		if (!storeBooks.get(position).isShow() && LoginLibConstants.MERITNATION_APP) {
			showMeritnationDownloadPrompt(storeBooks, position,
					"Book Not Downloaded", showPrompt, context, isRunning,
					selection);
		} else {
			// check if book download is needed
			DOWNLOAD_STATUS status = DownloadUtils
					.checkIfBookNeedToBeDownloaded(storeBooks.get(position),
							context, selection);
			// Missing book. Offline, a tap gets the settings dialog, while a batch walk stops here
			// without a message, because nothing calls the next position.
			if (status == DOWNLOAD_STATUS.NOT_DOWNLOADED) { 
				if (LoginLibUtils.isConnected(context)) {
					if (LoginLibConstants.MERITNATION_APP) {
						showMeritnationDownloadPrompt(storeBooks, position,
								"Book Not Downloaded", showPrompt, context,
								isRunning, selection);
					} else {
						// Unless LoginLibConstants.MERITNATION_APP is set, a missing book
						// downloads at once without any dialog.
						downloadWithoutPrompt(storeBooks, position, "",
								showPrompt, context, isRunning, selection);
					}
				} else {
					if (showPrompt) {
						showErrorPrompt(context);
					}
				}
			} else if (status == DOWNLOAD_STATUS.RUNNING) {
				// A download of this book is already in progress, so no second task is started for
				// it.
				Toast.makeText(context, "Please wait, the book is being downloaded.",
						 Toast.LENGTH_SHORT).show();
			} else { 
				// no need to download
				// check if new version download is needed
				DOWNLOAD_STATUS newVersionStatus = DownloadUtils
						.checkNewVersionNeedToBeDownloaded(
								storeBooks.get(position), context, selection);
				// An update is offered only while connected. Offline, the copy on the device opens,
				// as the update prompt's No opens it.
				if (newVersionStatus == DownloadUtils.DOWNLOAD_STATUS.NOT_DOWNLOADED) {
					if (LoginLibUtils.isConnected(context)) {
						showDownloadUpdatePrompt(position,
								storeBooks.get(position),
								"New version of the book is available",
								showPrompt, storeBooks, context, isRunning,
								selection);
					} else {
						if (showPrompt) {
							// Skipped in a batch walk, so an offline walk ends at the first book
							// that has a pending update.
							new BookRenderingActivity(context).loadBook(storeBooks, position,
									context, isRunning, false, selection,
									calledFromPushNotification, topicIndex);
						}
					}
				} else if (newVersionStatus == DOWNLOAD_STATUS.RUNNING) {
					Toast.makeText(context, "Please wait, the book is being downloaded.",
							 Toast.LENGTH_SHORT).show();
				} else { // no need to download
					// open book
					updateLoadingStartUI(position, storeBooks);

					if (showPrompt) {
						StoreBook book = storeBooks.get(position);
						int bookPoints = book.getPoints();

						// Free point service
						if (bookPoints > 0) {
							// Example: a book costing 50 points hides the download text only when
							// the user has 51 or more. At exactly 50 the strict comparison leaves
							// it visible.
							int userPoints = LoginLibUtils
									.getEarnedPoints(context);
							if (userPoints > bookPoints) {
								setDownloadTxtVisibilty(false, position);
							}
						}

						BookRenderingActivity pdfRenderingActivity = new BookRenderingActivity(
								context);
						pdfRenderingActivity.loadBook(storeBooks, position,
								context, isRunning, false, selection,
								calledFromPushNotification, topicIndex);
					} else {
						// Batch walk: an already current book needs nothing, so the walk moves to
						// the next position and ends after the last one.
						if (position + 1 < storeBooks.size())
							onItemClick(context, position + 1, showPrompt,
									storeBooks, isRunning, selection, false, 0);
					}
				}
			}
		}
	}

	/**
	 * A book with isShow true goes straight to download through onPromptYesClicked. Any other book
	 * gets a purchase dialog whose message names the group price when one is known; for example,
	 * group id 7 looks up the price for the string "7". Showing the dialog is reported to both
	 * Flurry and trackEvent.
	 */
	private void showMeritnationDownloadPrompt(
			final ArrayList<StoreBook> storeBooks, final int position,
			String title, boolean showPrompt, final Context context,
			boolean isRunning, final UserSelection selection) {

		StoreBook storeBook = storeBooks.get(position);
		if (storeBook.isShow())
			onPromptYesClicked(storeBooks, position, "Download Now!",
					showPrompt, context, isRunning, selection);
		else {
			String groupPrice = "";
			title = "Get Complete Course!";
			String projectID = storeBook.getProjectID();
			LoginLibUtils.getPriceForProject(context, projectID);
			int gid = LoginLibUtils.getGroupId(context);
			groupPrice = LoginLibUtils.getPriceForGroup(context, gid + "");
			String message = "";
			if (groupPrice.length() > 0)
				message = "Buy the Complete Course for " + groupPrice
						+ " only.";
			else
				message = "Buy the Complete Course now!";

			DownloadPromptDialog downloadPromptDialog = new MeritnationDownloadPrompt(
					storeBooks, position, title, showPrompt, context,
					isRunning, message, selection);
			downloadPromptDialog.show();

			// Flurry track prompt shown
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Value", "Shown");
			LoginLibUtils.trackFlurryEvent("Purchase_Popup", articleParams);

			LoginLibUtils.trackEvent(context, "Buy", "Prompt Shown", "", 1);
		}
	}

	/**
	 * Dialog that keeps the arguments of the click, so its buttons can route back into
	 * onNoPromptClicked and onPromptYesClicked with the same list and position.
	 */
	private class MeritnationDownloadPrompt extends DownloadPromptDialog {
		String title;
		String message;
		Context context;
		private UserSelection selection;
		boolean showPrompt;
		boolean isRunning;
		ArrayList<StoreBook> storeBooks;
		int position;

		public MeritnationDownloadPrompt(final ArrayList<StoreBook> storeBooks,
				final int position, String title, boolean showPrompt,
				final Context context, boolean isRunning, String message,
				UserSelection selection) {
			super(context, title, message, true, true);

			this.context = context;
			this.selection = selection;
			this.storeBooks = storeBooks;
			this.title = title;
			this.message = message;
			this.showPrompt = showPrompt;
			this.isRunning = isRunning;
			this.position = position;
		}

		public void onNoClicked() {
			onNoPromptClicked(storeBooks, position, title, showPrompt, context,
					isRunning);
		}

		/**
		 * Yes is tracked after onPromptYesClicked has run, and only for books that are not shown.
		 * That means purchase offers are tracked, not plain downloads.
		 */
		public void onYesClicked() {
			onPromptYesClicked(storeBooks, position, title, showPrompt,
					context, isRunning, selection);

			if (!storeBooks.get(position).isShow()) {
				LoginLibUtils.trackEvent(context, "Buy", "Yes", "Clicked", 1);

				// Flurry track Yes clicked
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Value", "Yes_Clicked");
				LoginLibUtils.trackFlurryEvent("Purchase_Popup", articleParams);

			}
		}
	}

	/**
	 * Shown when a missing book is tapped while offline. Go to Settings opens the wireless
	 * settings screen through the given context.
	 */
	private void showErrorPrompt(final Context context) {
		AlertDialog errorPrompt = new AlertDialog.Builder(context).create();
		errorPrompt.setTitle("Book not downloaded!");
		errorPrompt.setMessage("Please connect network to download book. ");
		errorPrompt.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});

		errorPrompt.setButton(DialogInterface.BUTTON_POSITIVE,
				"Go to Settings", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final Intent i = new Intent();
						i.setAction(Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(i);
					}
				});
		errorPrompt.show();
	}

	/**
	 * Starts a download for a shown book. A book that is not shown is skipped, and the walk goes
	 * on with position + 1 when one exists, whatever showPrompt is.
	 */
	@SuppressLint("NewApi")
	private void downloadWithoutPrompt(ArrayList<StoreBook> storeBooks,
			int position, String string, boolean showPrompt, Context context,
			boolean isRunning, UserSelection selection) {

		if (storeBooks.get(position).isShow()) {
			// executeOnExecutor exists from API 11. The thread pool lets downloads run side by
			// side instead of queueing on the serial executor that execute uses on those releases.
			if (Build.VERSION.SDK_INT >= 11)
				new CustomDownloaderTask(context, storeBooks.get(position),
						position, false, showPrompt, storeBooks, isRunning,
						null, selection).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			else
				new CustomDownloaderTask(context, storeBooks.get(position),
						position, false, showPrompt, storeBooks, isRunning,
						null, selection).execute(new Void[0]);
		} else {
			if (position + 1 < storeBooks.size())
				onItemClick(context, position + 1, showPrompt, storeBooks,
						isRunning, selection, false, 0);
		}
	}

	/**
	 * Downloader that ties BookDownloaderTask to this listener. It reports the start to the UI and
	 * Flurry, and it refuses to run without external storage. On completion it either retries,
	 * hands flash-card data on, or continues the batch walk.
	 */
	private class CustomDownloaderTask extends BookDownloaderTask {

		private int position;
		private boolean showPrompt;
		private ArrayList<StoreBook> storeBooks;
		boolean isRunning;
		private UserSelection selection;
		/**
		 * check if sdcard is mounted
		 */
		private boolean isSDCardMounted;

		public CustomDownloaderTask(Context context, StoreBook storeBook,
				int position, boolean newVersion, boolean showPrompt,
				ArrayList<StoreBook> storeBooks, boolean isRunning,
				List<StoreBook> ownedBooks, UserSelection selection) {

			super(context, storeBook, newVersion, selection);
			this.selection = selection;
			this.position = position;
			this.showPrompt = showPrompt;
			this.storeBooks = storeBooks;
			this.isRunning = isRunning;
			// downloadStoreBooks belongs to BookDownloaderTask and receives the same list that the
			// listener walks.
			this.downloadStoreBooks = storeBooks;
			updateDownloadStartUI(position, storeBooks);

			// Flurry - Project DL started event
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Project_ID", storeBook.getProjectID());
			LoginLibUtils.trackFlurryEvent("Project_DL_Started",
					articleParams);

		}

		/**
		 * check if sdcard is mounted or show toast that sdcard not mounted
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Evaluated on the background thread. When storage is absent, the toast is posted to
			// the UI thread, and the cast requires context to be an Activity.
			isSDCardMounted = CommonUtils.isSDCardMounted();
			if (isSDCardMounted) {

				LoginLibUtils.trackEvent(context, "Download Book", "Start", "",
						1);
				LoginLibUtils.publishMixPanel("Downloading Book", context);

				return super.doInBackground(params);

			} else {

				((Activity) context).runOnUiThread(new Runnable() {

					public void run() {
						Toast.makeText(context, "SD card not mounted",
								Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}

		};

		@Override
		protected void onPostExecute(Void result) {

			// Replaces the superclass handling of the result and only clears isDownloadCancelled
			// for the next run.
			isDownloadCancelled = false;

		}

		/**
		 * Retries the download if the unpacked file is missing, otherwise
		 * registers the book as owned and continues with it
		 */
		@Override
		public void postLocalSuccessDownload() {

			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Project_ID", storeBook.getProjectID());
			LoginLibUtils.trackFlurryEvent("Project_DL_Completed",
					articleParams);

			// Example: book ID 42 gives external storage/Android/data/package name/42.zip. The
			// unpacked folder checked below is the same path without ".zip".
			File extractedFile = new File(storeBook.getBookID() + ".zip");
			String fullPath = Environment.getExternalStorageDirectory()
					+ "/Android/data/" + context.getPackageName() + "/"
					+ extractedFile.getPath();

			// LoadPDFTask, started by persistBook, deletes the archive once it is unpacked into the
			// folder of the same name, so the download is retried only when neither is there.
			if (!new File(fullPath).exists()
					&& !new File(fullPath.replace(".zip", "")).exists()) { // Check if file is decrypted
				// Retry downloading
				if (Build.VERSION.SDK_INT >= 11)
					new CustomDownloaderTask(context, storeBook, position,
							false, showPrompt, storeBooks, isRunning, null,
							selection).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				else
					new CustomDownloaderTask(context, storeBook, position,
							false, showPrompt, storeBooks, isRunning, null,
							selection).execute(new Void[0]);
			} else {
				// remove matches by equals, so removing before adding keeps a single entry for the
				// book and places it at the end of ownedBooks.
				ownedBooks.remove(storeBook);
				ownedBooks.add(storeBook);
				if (null != storeBook.getTestAction()
						&& storeBook.getTestAction() == OpenAction.OPEN_FLASH_CARD) {

					// For book ID 42 the directory name passed on is "42". PersistFlashDataTask
					// takes over from here, so showDownloadComplete and the batch walk are not
					// reached on this path.
					String unzipedDirectoryName = extractedFile.getName()
							.replace(".zip", "");
					persistFLashDataTask(false, "", unzipedDirectoryName,
							context, true, storeBook, storeBooks, selection);

				} else {
					showDownloadComplete();
				}

			}
		}

		/**
		 * A new-version download only shows a toast. Otherwise a batch walk continues with the
		 * next position, and a download started by a tap ends without opening the book.
		 */
		private void showDownloadComplete() {
			if (newVersion)
				Toast.makeText(
						context,
						"New version is downloaded of book : "
								+ storeBook.getName(), Toast.LENGTH_SHORT)
						.show();
			else {

				Log.i("not null", "mdas");
				if (!showPrompt && (position + 1 < storeBooks.size()))
					onItemClick(context, position + 1, showPrompt, storeBooks,
							isRunning, selection, false, 0);

			}

		}

		@Override
		public void removeBookFromUtilSharedPref() {
			// Drops the book's entry, keyed by book ID, from the shared shelf progress-bar map.
			CommonUtils.getShelfProgressBarHashMap().remove(
					this.storeBook.getBookID());

		}

	}

	/**
	 * No only records the refusal, and only for purchase offers. For a plain download prompt, No
	 * does nothing beyond closing.
	 */
	private void onNoPromptClicked(ArrayList<StoreBook> storeBooks,
			int position, String title, boolean showPrompt, Context context,
			boolean isRunning) {

		if (!storeBooks.get(position).isShow()) {
			LoginLibUtils.trackEvent(context, "Buy", "No", "Clicked", 1);

			// Flurry track prompt cancelled/No clicked
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Value", "No_Clicked");
			LoginLibUtils.trackFlurryEvent("Purchase_Popup", articleParams);
		}
	}

	/**
	 * Yes either downloads a shown book or starts a purchase. A purchase needs a non-empty product
	 * ID and a non-null billing activity; when the activity is null, nothing happens. Without a
	 * product ID, only the offline case gets a message.
	 */
	private void onPromptYesClicked(ArrayList<StoreBook> storeBooks,
			int position, String title, boolean showPrompt, Context context,
			boolean isRunning, UserSelection selection) {

		if (storeBooks.get(position).isShow()) {
			if (Build.VERSION.SDK_INT >= 11)
				new CustomDownloaderTask(context, storeBooks.get(position),
						position, false, showPrompt, storeBooks, isRunning,
						null, selection).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			else
				new CustomDownloaderTask(context, storeBooks.get(position),
						position, false, showPrompt, storeBooks, isRunning,
						null, selection).execute(new Void[0]);
		} else {
			LoginLibUtils.trackEvent(context, "Buy", "Yes Clicked", "", 1);

			if (storeBooks.get(position).getProductId() != null
					&& storeBooks.get(position).getProductId().length() > 0) {
				// show purchase prompt here
				// (a completed purchase shows its books in this list: UpdateServerTask)
				CommonUtils.storeBookList = storeBooks;
				// The purchase flow receives the product ID, the group id as a string and the
				// project ID. The list is first stored in the shared static
				// CommonUtils.storeBookList.
				if (ScrollCategoryActivity.inAppBillingActivity != null) {
					ScrollCategoryActivity.inAppBillingActivity
							.launchPurchaseFlow(storeBooks.get(position)
									.getProductId(), context, "" + LoginLibUtils.getGroupId(context),
									storeBooks.get(position).getProjectID());
				}
			} else if (!LoginLibUtils.isConnected(context)) {
				Toast.makeText(context, "Please connect to internet.",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Yes builds an AutoUpdateTask, whose constructor itself starts the walk at position 0. No
	 * only closes the dialog.
	 */
	public void showDownloadAllPrompt(String title, final Context context,
			final ArrayList<StoreBook> storeBooks, final boolean showPrompt,
			final boolean isRunning) {
		AlertDialog prompt = new AlertDialog.Builder(context).create();
		prompt.setTitle(title);
		prompt.setMessage("Do you want to download all books for the course?");

		prompt.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		prompt.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new AutoUpdateTask(storeBooks, context, showPrompt,
								isRunning);
					}
				});
		prompt.show();
	}

	/**
	 * A dialog appears only for a tap while MapCategoryActivity.autoUpdateFlag is off. Otherwise,
	 * including every batch walk, the update downloads without asking.
	 */
	@SuppressLint("NewApi")
	private void showDownloadUpdatePrompt(final int position,
			StoreBook storeBook, String title, final boolean showPrompt,
			final ArrayList<StoreBook> storeBooks, final Context context,
			final boolean isRunning, final UserSelection selection) {

		if (showPrompt && !MapCategoryActivity.autoUpdateFlag) {
			AlertDialog prompt = new AlertDialog.Builder(context).create();
			prompt.setTitle(title);
			prompt.setMessage("Do you want to download the book?");

			prompt.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
					new DialogInterface.OnClickListener() {

						@Override
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Open the book
							BookRenderingActivity pdfRenderingActivity = new BookRenderingActivity(
									context);
							// No opens the copy already on the device, without the
							// push-notification details of the original tap.
							pdfRenderingActivity.loadBook(storeBooks, position,
									context, isRunning, false, selection, false, 0);

						}
					});

			prompt.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
					new DialogInterface.OnClickListener() {

						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (Build.VERSION.SDK_INT >= 11)
								new CustomDownloaderTask(context, storeBooks
										.get(position), position, false,
										showPrompt, storeBooks, isRunning, null,
										selection).executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[0]);
							else
								new CustomDownloaderTask(context, storeBooks
										.get(position), position, false,
										showPrompt, storeBooks, isRunning, null,
										selection).execute(new Void[0]);

						}
					});
			prompt.show();

		} else {
			if (Build.VERSION.SDK_INT >= 11)
				new CustomDownloaderTask(context, storeBooks.get(position),
						position, false, showPrompt, storeBooks, isRunning,
						null, selection).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			else
				new CustomDownloaderTask(context, storeBooks.get(position),
						position, false, showPrompt, storeBooks, isRunning,
						null, selection).execute(new Void[0]);
		}
	}

	/**
	 * The constructor does the work on the calling thread: it checks the connection and calls
	 * onItemClick for the first book. Later books follow through the download-complete chain.
	 * doInBackground does nothing.
	 */
	public class AutoUpdateTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Initialised before the constructor body runs, so the walk started in the constructor
		 * uses STUDY.
		 */
		private UserSelection selection = UserSelection.STUDY;

		public AutoUpdateTask(final ArrayList<StoreBook> storeBooks,
				final Context context, final boolean showPrompt,
				final boolean isRunning) {

			int position = 0;
			// Offline, the settings dialog is posted through runOnUiThread, so context must be an
			// Activity.
			if (LoginLibUtils.isConnected(context)) {
				// only the first book is started here
				if (!storeBooks.isEmpty()) {
					onItemClick(context, position, showPrompt, storeBooks,
							isRunning, selection, false, 0);
				}
			} else {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						showErrorPrompt(context);
					}
				});
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

	}

	/**
	 * Hands a downloaded flash-card book to PersistFlashDataTask with an empty link. On API 11 and
	 * later it runs on a new ThreadPerTaskExecutor rather than on the AsyncTask pool.
	 */
	private void persistFLashDataTask(boolean isRunning,
			String flashLink, String unzippedDirectoryName, Context context,
			boolean showPrompt, StoreBook storeBook,
			ArrayList<StoreBook> storeBooks, UserSelection userSelection) {
		if (Build.VERSION.SDK_INT >= 11)
			new PersistFlashDataTask(context, flashLink, unzippedDirectoryName,
					isRunning, showPrompt, storeBook, storeBooks,
					userSelection).executeOnExecutor(
					new ThreadPerTaskExecutor(), new Void[0]);
		else
			new PersistFlashDataTask(context, flashLink, unzippedDirectoryName,
					isRunning, showPrompt, storeBook, storeBooks, userSelection)
					.execute(new Void[0]);
	}

}
