/*
 * Handles the reader's callbacks for an open book: it gates book loads on earned points, moves to
 * the next or previous book of a course at the last or first page, prompts for downloads, runs a
 * note dialog that holds typed text or a recorded audio clip, shows dictionary definitions, and
 * reads or writes highlights, notes, bookmarks and pen strokes through the manager classes. Most
 * data methods open their manager's database, run one operation and close it, and the writes that
 * change the page then ask CommonLayoutActivity.commonContext to refresh it. The note dialog
 * shares state across createNoteDialog, onClick and the dialog's cancel listener: currentOpenNote,
 * currentOpenNoteID, queryType, noteCurrentAction and mRecordFileName. For that reason
 * initiateNoteMaking or noteClicked must set queryType before the dialog opens. The count field
 * keeps a second prompt from opening while one is on screen.
 */
package com.zenrono.reader.pdfhandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrono.commonlibrary.activity.CommonLayoutActivity;
import com.zenrono.commonlibrary.book.OwnedBook;
import com.zenrono.commonlibrary.category.view.HelpView;
import com.zenrono.commonlibrary.jsonwrite.HighlightJSONWriteObject;
import com.zenrono.commonlibrary.jsonwrite.JSONWriteObject;
import com.zenrono.commonlibrary.jsonwrite.NotesJSONWriteObject;
import com.zenrono.commonlibrary.objects.InteractiveObject;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants;
import com.zenrono.commonlibrary.objects.InteractiveObjectConstants.Type;
import com.zenrono.commonlibrary.page.data.Bookmark;
import com.zenrono.commonlibrary.page.data.Highlight;
import com.zenrono.commonlibrary.page.data.JsonPageData;
import com.zenrono.commonlibrary.page.data.MeritnationLessonProgress;
import com.zenrono.commonlibrary.page.data.Note;
import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.commonlibrary.page.data.Word;
import com.zenrono.commonlibrary.page.data.WordMeaning;
import com.zenrono.commonlibrary.page.data.WordMeaningResult;
import com.zenrono.commonlibrary.utils.CommonContextualActionUtil;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.htmllibrary.R;
import com.zenrono.htmllibrary.meritnation.view.EarnPromptDialog;
import com.zenrono.htmllibrary.meritnation.view.MeritnationNuggetDialog;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.loginlibrary.meritnation.data.MeritnationTopic;
import com.zenrono.pdflibrary.viewHandler.CommonHandler;
import com.zenrono.points.EarnPointsActivity;
import com.zenrono.reader.category.MapCategoryActivity;
import com.zenrono.reader.category.view.CustomLoadPDFTask;
import com.zenrono.reader.customs.BookDownloaderTask;
import com.zenrono.reader.customs.LoadPDFTask;
import com.zenrono.reader.inappbilling.activity.UpdateServerTask;
import com.zenrono.reader.manager.BookManager;
import com.zenrono.reader.manager.BookmarkManager;
import com.zenrono.reader.manager.HighlightManager;
import com.zenrono.reader.manager.JsonPageDataManager;
import com.zenrono.reader.manager.NoteManager;
import com.zenrono.reader.manager.PenManager;
import com.zenrono.reader.manager.WordManager;
import com.zenrono.reader.manager.WordMeaningManager;
import com.zenrono.reader.meritnation.manager.MeritnationLessonProgressManager;
import com.zenrono.reader.meritnation.manager.MeritnationTopicManager;
import com.zenrono.reader.pdf.ImageActivity;
import com.zenrono.reader.pdf.ImageGalleryActivity;
import com.zenrono.reader.pdf.LocalWebPageLoadActivity;
import com.zenrono.reader.pdf.ReaderSplashActivity;
import com.zenrono.reader.pdf.VideoActivity;
import com.zenrono.reader.pdf.WebPageLoadActivity;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.reader.utils.JSONWriterUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CommonHandler so the reader library can call back into app code, and
 * View.OnClickListener so one onClick method serves every button of the note dialog.
 */
@SuppressLint("DefaultLocale")
public class BookRenderingActivity implements CommonHandler, Serializable, View.OnClickListener {

	private static final long serialVersionUID = -8094220486571155375L;
	/**
	 * The note dialog now on screen. Each createNoteDialog call replaces it, and the close and
	 * delete buttons act on whichever one was stored last.
	 */
	private Dialog popUpDialog;
	/**
	 * Set only by initiateNoteMaking, to CommonLayoutActivity.commonContext. The other methods
	 * read that static context directly.
	 */
	Context context;
	/**
	 * Created fresh by highlightTrashClicked, saveHighlight and deleteHighlight. syncData uses
	 * this field and noteManager without creating them, so it needs them to have been set by one
	 * of those calls first.
	 */
	private HighlightManager highlightManager;
	/**
	 * Each of initiateNoteMaking, onClick and noteClicked creates and opens a new instance. The
	 * delete and cancel handlers use whichever instance was stored last.
	 */
	private NoteManager noteManager;
	private EditText noteDialogNoteEditText;
	private ImageView noteDialogTextButton, noteDialogMicButton, noteDialogDeleteButton;
	private View noteDialogCloseButton;
	private RelativeLayout micRelativeLayout;
	private Button noteDialogRecordButton, noteDialogPlayButton;
	private Button noteDialogStopButton, noteDialogPauseButton;
	private TextView noteDialogMicStatus;
	private MediaPlayer mPlayer;
	private MediaRecorder mRecorder;
	/**
	 * Path of the current note's .3gp clip, or null when there is none. Recording sets a new
	 * timestamped path, noteClicked and createNoteDialog load the stored note's path, and cancel
	 * and delete reset it to null. On cancel, a non-null path that exists on disk is what makes a
	 * note an audio note.
	 */
	private String mRecordFileName;
	/**
	 * Either "create" or "update". The dialog's cancel listener reads it to choose between
	 * inserting a new note and updating the open one.
	 */
	private String queryType;
	public static final String WRITE_NOTE = "text";
	public static final String RECORD_NOTE = "audio";
	/**
	 * Holds 1 while a download or earn-points prompt is on screen and 0 otherwise. onFirstPage,
	 * onLastPage and the earn prompt do nothing unless it is 0 or less, and the prompts' dismiss
	 * handlers set it back to 0.
	 */
	private int count = 0;
	/**
	 * A value of -1 means the dialog is not editing a stored note. The delete handler touches the
	 * database only when it holds a real id.
	 */
	private int currentOpenNoteID = -1;
	private Note currentOpenNote = null;
	/**
	 * Which input the dialog is in, either WRITE_NOTE or RECORD_NOTE. The text and mic buttons
	 * switch it.
	 */
	private String noteCurrentAction = WRITE_NOTE;
	/**
	 * Millisecond timestamp taken when recording starts. It becomes the clip's file name, so each
	 * recording gets its own file.
	 */
	private long recordingTime;
	/**
	 * Screen size relative to an 800 by 1280 reference layout, used to scale the dialog width and
	 * popup offsets.
	 */
	private float scaleX, scaleY;

	/**
	 * Registers the interactive-object activities, computes the scale factors and creates the
	 * hidden audio folder. For example, a 1080 by 1920 screen gives scaleX 1080/800 = 1.35 and
	 * scaleY 1920/1280 = 1.5.
	 */
	public BookRenderingActivity(Context context) {
		initializeInteractiveObjectActivties();
		scaleX = context.getResources().getDisplayMetrics().widthPixels / 800.0F;
		scaleY = context.getResources().getDisplayMetrics().heightPixels / 1280.0F;
		// Builds the .audio folder under the app's directory on external storage. Recordings are
		// later written there as individual files.
		mRecordFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/.audio";
		File mFolder = new File(mRecordFileName);
		if (!mFolder.exists()) {
			mFolder.mkdirs();
		}
		// The path was needed only to create the folder. Clearing it means no note starts out with
		// an audio file name.
		mRecordFileName = null;
	}

	/**
	 * Writes static fields that tell the shared library which activity opens each kind of
	 * interactive object, and which screen login returns to. These are globals, so whichever call
	 * ran last decides them.
	 */
	void initializeInteractiveObjectActivties() {
		InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY = ImageActivity.class;
		InteractiveObjectConstants.VIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.HTML_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.ADDLINK_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.YVIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY = ImageGalleryActivity.class;
		InteractiveObjectConstants.HTML_ASSESSMENT_INTERACTIVE_OBJECT_ACTIVITY = LocalWebPageLoadActivity.class;
		LoginLibConstants.PREVIOUS_ACTIVITY = MapCategoryActivity.class;

	}

	/**
	 * Sets the same global mapping as the constructor, so the reader library can restore it on
	 * demand through the CommonHandler interface.
	 */
	@Override
	public void setPreviousActivity() {
		InteractiveObjectConstants.SINGLE_INTERACTIVE_OBJECT_ACTIVITY = ImageActivity.class;
		InteractiveObjectConstants.VIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.HTML_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.ADDLINK_INTERACTIVE_OBJECT_ACTIVITY = WebPageLoadActivity.class;
		InteractiveObjectConstants.YVIDEO_INTERACTIVE_OBJECT_ACTIVITY = VideoActivity.class;
		InteractiveObjectConstants.IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY = ImageGalleryActivity.class;
		InteractiveObjectConstants.HTML_ASSESSMENT_INTERACTIVE_OBJECT_ACTIVITY = LocalWebPageLoadActivity.class;
		LoginLibConstants.PREVIOUS_ACTIVITY = MapCategoryActivity.class;

	}

	/**
	 * Shows a plain Yes/No dialog. Yes starts EarnPointsActivity through a cast to Activity, so
	 * the context passed in must be an Activity.
	 */
	private void showEarnPointsPrompt(final int position, final StoreBook storeBook, final Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("Book locked!");
		dialog.setMessage("Earn points to unlock book?");

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, EarnPointsActivity.class);
				((Activity) context).startActivity(intent);
				dialog.dismiss();

			}
		});
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

	}

	/**
	 * Shows an invitation dialog whose title depends on the user's section, but only when no other
	 * prompt is up. Setting count to 1 makes repeat calls do nothing until Yes or a dismiss sets
	 * it back to 0.
	 */
	private void showEarnPointsPrompt(final int position, final StoreBook storeBook, final Context context,
			final UserSelection selection, final List<StoreBook> storeBooks) {
		if (count <= 0) {
			LoginLibUtils.publishMixPanel("Earn points box shown", context);
			String title = "Unlock Content!";
			// STUDY, TEST and REVISE each get their own title. Any other selection keeps the
			// generic "Unlock Content!".
			switch (selection) {
			case STUDY:
				title = "Unlock Study Material!";
				break;
			case TEST:
				title = "Unlock Test Material!";
				break;
			case REVISE:
				title = "Unlock Revise Material!";
				break;

			default:
				break;
			}
			final EarnPromptDialog meritnationNuggetDialog = new EarnPromptDialog(context, title,
					"Invite 10 friends and unlock complete content of this couse.", true, false);
			meritnationNuggetDialog.show();
			Button imageView = new Button(context);
			imageView.setBackgroundResource(R.drawable.meritnation_sign_in_button_background);
			imageView.setText("Invite Now");
			// Marks a prompt as showing. onFirstPage, onLastPage and this method all check the
			// flag before acting.
			count = 1;
			meritnationNuggetDialog.getYesButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginLibUtils.publishMixPanel("Invite now initiated", context);
					Intent intent = new Intent(context, EarnPointsActivity.class);
					context.startActivity(intent);
					count = 0;
					meritnationNuggetDialog.dismiss();
				}
			});

			// Runs on every kind of dismiss, including back and tapping outside, so the guard is
			// cleared however the dialog closes.
			meritnationNuggetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					count = 0;
				}
			});

		}

	}

	/**
	 * Loads a course book after an optional points check. For example, with 50 earned points and a
	 * 20-point book, the user keeps 30, the consumed total grows by 20, the book is marked
	 * unlocked, the server and points tasks start, and the load goes ahead. Once the book is
	 * marked unlocked, later loads skip the charge.
	 */
	@SuppressLint("NewApi")
	public void loadBook(final List<StoreBook> storeBooks, final int position, final Context context, boolean isRunning,
			boolean loadFromStart, final UserSelection selection, boolean pushNotification, int pushNotificationTopicIndex) {

		StoreBook book = storeBooks.get(position);
		final int bookPoints = book.getPoints();
		// Points gating is skipped entirely for the Amazon store build flag, for books worth 0
		// points and for books already unlocked.
		if (LoginLibConstants.AMAZON_STORE == false) {

			// The check applies only to a book that costs points and is not yet unlocked on this
			// device.
			if (bookPoints > 0 && !LoginLibUtils.getUnlockedStatus(context, book.getProjectID())) {
				final int userPoints = LoginLibUtils.getEarnedPoints(context);
				// Equal totals count as not enough: with 20 points and a 20-point book the prompt
				// is shown and nothing loads.
				if (userPoints <= bookPoints) {
					showEarnPointsPrompt(position, book, context, selection, storeBooks);
					return;
				} else {
					int newPoints = userPoints - bookPoints;
					// Stores the reduced balance, adds the cost to the consumed total and saves
					// the unlock flag before the server call starts, so the local state changes
					// even if that call fails.
					LoginLibUtils.putEarnedPoints(context, newPoints);
					int consumedPoints = LoginLibUtils.getConsumedPoints(context);
					consumedPoints += bookPoints;
					LoginLibUtils.putConsumedPoints(context, consumedPoints);
					LoginLibUtils.putUnlockedStatus(context, book.getProjectID(), true);
					// Starts UpdateServerTask for this book's product id and project id.
					new UpdateServerTask(storeBooks.get(position).getProductId(), context, "-1", storeBooks.get(position)
							.getProjectID() + "", false).execute();

					// Fetches the point balance again in the background through GetPoints.
					new GetPoints(context).execute();
				}

			}
		}

		LoadPDFTask loadPDFTask = new CustomLoadPDFTask(storeBooks.get(position), // Book
				storeBooks, // storeBooks
				context, // context
				isRunning, // isRunning
				this, // CommonActivity
				loadFromStart, // loadFromStart
				selection, // Selected Item
				pushNotification, pushNotificationTopicIndex);
		// From Honeycomb on, AsyncTask runs tasks one at a time by default. The thread pool lets
		// the PDF load run alongside other pending tasks, such as the server update started above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadPDFTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadPDFTask.execute();
		}
	}

	/**
	 * Moves to the book after the open one when the reader passes the last page. The open book is
	 * matched by id, ignoring case, and only the first match is handled. For a three-book course
	 * with the open book at index 2, i+1 = 3 is not below 3, so the "last book" toast is shown
	 * instead.
	 */
	@Override
	public void onLastPage(List<StoreBook> storeBooks, String currentOpenBookId, View v, Context context,
			UserSelection selection) {
		if (count <= 0) {
			for (int i = 0; i < storeBooks.size(); i++) {
				StoreBook book = storeBooks.get(i);
				if (book.getBookID().equalsIgnoreCase(currentOpenBookId)) {
					if (i + 1 < storeBooks.size()) {
						// For a purchased book not yet shown, the method marks it shown, starts
						// the server update and returns without loading it. The user has to turn
						// past the last page again to open it.
						if (LoginLibUtils.getProductPurchasedInfo(context, storeBooks.get(i + 1).getProductId())) {
							if (!storeBooks.get(i + 1).isShow()) {
								storeBooks.get(i + 1).setShow(true);
								new UpdateServerTask(storeBooks.get(i + 1).getProductId(), context, "-1", storeBooks
										.get(i + 1).getProjectID() + "", true).execute();
								return;
							} else {
								storeBooks.get(i + 1).setShow(true);

							}
						}
						// The download state decides the action: a finished download loads the
						// book from its start, a running one shows a wait toast, and any other
						// state offers the download prompt.
						DownloadUtils.DOWNLOAD_STATUS status = DownloadUtils.checkIfBookNeedToBeDownloaded(
								storeBooks.get(i + 1), context, selection);
						if (status == DownloadUtils.DOWNLOAD_STATUS.SUCCESSFUL) {
							loadBook(storeBooks, i + 1, context, false, true, selection, false, 0);
						} else {
							if (status == DownloadUtils.DOWNLOAD_STATUS.RUNNING) {
								Toast.makeText(context, "Please wait, the book is being downloaded.", Toast.LENGTH_SHORT)
										.show();
							} else {
								showDownloadPrompt(i + 1, "Book not downloaded", storeBooks, context, selection);
							}
						}
					} else {
						Toast.makeText(context, "This is the last book of the course.", Toast.LENGTH_SHORT).show();
					}
					// Stops after the matching book so nothing further in the list is checked.
					return;
				}
			}
		}

	}

	@Override
	public void onLastPage(List<StoreBook> books, String currentOpenBookId, HelpView currentPage, Context context) {

	}

	/**
	 * Mirror of onLastPage for the book before the open one. At index 0, i-1 is -1, so the "first
	 * book" toast is shown and nothing loads.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onFirstPage(List<StoreBook> storeBooks, String currentOpenBookId, View v, Context context,
			UserSelection selection) {
		if (count <= 0) {
			for (int i = 0; i < storeBooks.size(); i++) {
				StoreBook book = storeBooks.get(i);
				if (book.getBookID().equalsIgnoreCase(currentOpenBookId)) {
					if (i - 1 >= 0) {
						DownloadUtils.DOWNLOAD_STATUS status = DownloadUtils.checkIfBookNeedToBeDownloaded(
								storeBooks.get(i - 1), context, selection);
						if (status == DownloadUtils.DOWNLOAD_STATUS.SUCCESSFUL) {
							// The earlier book also opens from its start, because loadFromStart is
							// true, rather than at its last page.
							loadBook(storeBooks, i - 1, context, false, true, selection, false, 0);
						} else {
							if (status == DownloadUtils.DOWNLOAD_STATUS.RUNNING) {
								Toast.makeText(context, "Please wait, the book is being downloaded.", Toast.LENGTH_SHORT)
										.show();
							} else {
								showDownloadPrompt(i - 1, "Book not downloaded", storeBooks, context, selection);
							}
						}
					} else {
						Toast.makeText(context, "This is the first book of the course.", Toast.LENGTH_SHORT).show();
					}

					return;
				}
			}
		}

	}

	@Override
	public void onFirstPage(List<StoreBook> books, String currentOpenBookId, HelpView currentPage, Context context) {

	}

	/**
	 * Offers to download a book, unless the DownloadManager entry saved for it reports the
	 * download still running, in which case only a wait toast appears. The saved reference is
	 * looked up only when it is other than 0.
	 */
	private void showDownloadPrompt(final int position, String title, final List<StoreBook> storeBooks,
			final Context context, final UserSelection selectedItem) {
		if (LoginLibUtils.getDownloadReference(context, storeBooks.get(position).getBookID()) != 0L) {
			DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
			long downloadReference = LoginLibUtils.getDownloadReference(context, storeBooks.get(position).getBookID());
			myDownloadQuery.setFilterById(downloadReference);

			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = manager.query(myDownloadQuery);
			// An empty cursor, meaning the manager no longer knows the id, falls through to the
			// prompt.
			if (cursor.moveToFirst()) {
				if (LoginLibUtils.checkIfRunning(cursor)) {
					Toast.makeText(context, "Please wait the book is being downloaded", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		// For a purchased book that is not yet shown, the server update starts but the show flag
		// is left unchanged. The message below then asks to buy, and Yes does nothing.
		if (LoginLibUtils.getProductPurchasedInfo(context, storeBooks.get(position).getProductId())) {
			if (!storeBooks.get(position).isShow()) {
				new UpdateServerTask(storeBooks.get(position).getProductId(), context, "-1", storeBooks.get(position)
						.getProjectID() + "", true).execute();
			} else {
				storeBooks.get(position).setShow(true);
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		// The show flag decides the wording: a book that is shown is offered for download, any
		// other book for purchase.
		if (storeBooks.get(position).isShow()) {
			dialog.setMessage("Do you want to download the book?");
		} else {
			dialog.setMessage("Do you want to buy the book?");
		}

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				count = 0;
				dialog.dismiss();
			}
		});

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
				count = 0;
				dialog.dismiss();
				// The download starts only for a shown book. The task gets the application context
				// so it does not hold on to the screen.
				if (storeBooks.get(position).isShow()) {
					Toast.makeText(context, "Your book " + storeBooks.get(position).getName() + " is downloaded.",
							Toast.LENGTH_SHORT).show();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// The list is cast to ArrayList, so callers must pass an ArrayList or this
						// throws ClassCastException.
						new CustomDownloaderTask(context.getApplicationContext(), storeBooks.get(position), false,
								(ArrayList<StoreBook>) storeBooks, selectedItem).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					} else {
						new CustomDownloaderTask(context.getApplicationContext(), storeBooks.get(position), false,
								(ArrayList<StoreBook>) storeBooks, selectedItem).execute();
					}
				}

			}
		});
		dialog.show();
		// Set after show so both buttons and any dismiss clear it again.
		count = 1;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				count = 0;
			}
		});

	}

	/**
	 * Exports the book's highlights and notes as JSON objects for the user, then hands them to
	 * JSONWriteTask, which restarts the app when it finishes. Each highlight's corners become a
	 * box: begin (100,200) and end (300,240) give x 100, y 200, w 200, h 40. Stored page numbers
	 * start at 1, so page 5 becomes page_id 4.
	 */
	@Override
	public void syncData(String BookId, String mBookId, final Context context) {
		highlightManager.openHighlightDB();
		noteManager.openNoteDB();
		// updateFlag is called for the book in both tables before they are read, so the exported
		// rows are the ones fetched after that change.
		highlightManager.updateFlag(BookId);
		noteManager.updateFlag(BookId);

		List<Highlight> highlights = highlightManager.getAllBookHighlights(BookId);
		List<JSONWriteObject> jsonObjectsList = new ArrayList<JSONWriteObject>();
		LoginTo loginTo = LoginLibUtils.getUserData(context);
		for (Highlight highlight : highlights) {
			HighlightJSONWriteObject object = new HighlightJSONWriteObject();
			object.setX(highlight.getBeginX());
			object.setY(highlight.getBeginY());
			object.setH(highlight.getEndY() - highlight.getBeginY());
			object.setW(highlight.getEndX() - highlight.getBeginX());
			object.setPage_id(highlight.getPageNumber() - 1);
			object.setGlobalUniqueId(highlight.getGlobalUniqueId());
			object.setUser_id(loginTo.getServerUserId());
			// The color is unboxed and compared with each known color code. A color that matches
			// none is exported as an empty string.
			Integer currentColor = highlight.getColor();
			String hColor = "";
			if (currentColor == CommonUtils.DRAW_COLOR.BLUE.getColorCode()) {
				hColor = "blue";
			}
			if (currentColor == CommonUtils.DRAW_COLOR.GREEN.getColorCode()) {
				hColor = "greeen";
			}
			if (currentColor == CommonUtils.DRAW_COLOR.PURPLE.getColorCode()) {
				hColor = "purple";
			}
			object.setColor(hColor);
			jsonObjectsList.add(object);

		}
		List<Note> notes = noteManager.getAllBookNotes(BookId);
		// Notes are exported as text notes with zero width and height, placed at their stored x
		// and y.
		for (Note note : notes) {
			NotesJSONWriteObject noteObject = new NotesJSONWriteObject();
			noteObject.setAudioFile("");
			noteObject.setGlobalUniqueId(note.getGlobalUniqueId());
			noteObject.setNoteType(WRITE_NOTE);
			noteObject.setPage_id(note.getNotePageNumber() - 1);
			if (noteObject.getNoteType() != null) {
				noteObject.setText(note.getNoteStory());
			} else {
				noteObject.setText(note.getNoteAudio());
			}
			noteObject.setTitle("");
			noteObject.setUser_id(loginTo.getServerUserId());
			noteObject.setW(0);
			noteObject.setH(0);
			noteObject.setX(note.getNoteXCoordinate());
			noteObject.setY(note.getNoteYCoordinate());
			jsonObjectsList.add(noteObject);
		}

		// Always writes to the same json3.txt under the app's external directory, so each sync
		// overwrites the last.
		String jsonFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ context.getPackageName() + "/" + "json3.txt";
		new JSONWriteTask(jsonFile, jsonObjectsList, BookId, mBookId, context).execute();

	}

	/**
	 * Opens the note dialog to create a note. The cancel listener fills in and inserts the Note
	 * passed here, so it must not be null.
	 */
	@Override
	public void initiateNoteMaking(Note note, Context context) {
		noteManager = new NoteManager();
		noteManager.openNoteDB();
		this.context = CommonLayoutActivity.commonContext;
		queryType = "create";
		createNoteDialog(note, context);
	}

	/**
	 * Starts playback of mRecordFileName, or stops and releases any player.
	 */
	private void onPlay(boolean start) {
		if (start) {
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Playing...");
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	/**
	 * Plays the current clip with a newly built player. The completion listener puts the dialog
	 * back into its "Click to play..." state. An IOException from loading the file is only
	 * printed.
	 */
	private void startPlaying() {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mRecordFileName);
			mPlayer.prepare();
			mPlayer.start();

			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					noteDialogPauseButton.setVisibility(View.GONE);
					noteDialogPlayButton.setVisibility(View.VISIBLE);
					noteDialogMicStatus.setText("Click to play...");

				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releasing and clearing the player lets onPlay(false) be called any number of times, even
	 * when nothing is playing.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Records microphone audio as 3GP with the AMR-NB codec into mRecordFileName. MediaRecorder
	 * requires source, format, encoder and output file to be set in this order before prepare.
	 */
	private void startRecording() {

		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mRecordFileName);
		// A recorder that fails to prepare or start (folder missing, microphone busy) is released,
		// so nothing is recorded and stopRecording has nothing to stop.
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}

	}

	private void onRecord(boolean start) {
		if (start) {
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Recording...");
			startRecording();

		} else {
			stopRecording();
		}
	}

	/**
	 * The null check makes onRecord(false) from the text button or the cancel listener a no-op
	 * when no recording is active.
	 */
	private void stopRecording() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Handles every note-dialog button, picked by comparing the clicked view with the stored
	 * fields. Each branch swaps which buttons are visible and updates the status text, then starts
	 * or stops audio. A new NoteManager is opened on every click, and the delete confirmation uses
	 * it.
	 */
	@Override
	public void onClick(View v) {
		noteManager = new NoteManager();
		noteManager.openNoteDB();
		Context mContext = CommonLayoutActivity.commonContext;
		if (v.equals(noteDialogPlayButton)) {
			CommonUtils.trackEvent(mContext, "UserObjects", "Note", "Playing", 1);
			noteDialogPlayButton.setVisibility(View.GONE);
			noteDialogPauseButton.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Playing...");
			onPlay(true);
		} else if (v.equals(noteDialogPauseButton)) {
			noteDialogPauseButton.setVisibility(View.GONE);
			noteDialogPlayButton.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Click to play...");
			onPlay(false);
		} else if (v.equals(noteDialogRecordButton)) {
			// Each recording gets a new file named by the current time in milliseconds plus ".3gp"
			// inside the .audio folder. An open note is pointed at that path right away.
			CommonUtils.trackEvent(mContext, "UserObjects", "Note", "Recording", 1);
			mRecordFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
					+ mContext.getPackageName() + "/.audio";
			recordingTime = System.currentTimeMillis();
			mRecordFileName += "/" + recordingTime + ".3gp";
			if (currentOpenNote != null) {
				currentOpenNote.setNoteAudio(mRecordFileName);
			}
			noteDialogRecordButton.setVisibility(View.GONE);
			noteDialogStopButton.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Recording...");
			onRecord(true);
		} else if (v.equals(noteDialogStopButton)) {
			noteDialogStopButton.setVisibility(View.GONE);
			noteDialogPlayButton.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Click to play...");
			onRecord(false);
		} else if (v.equals(noteDialogTextButton)) {
			CommonUtils.trackEvent(mContext, "UserObjects", "Note", "Text-Button-Clicked", 1);
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(noteDialogNoteEditText, 5);
			noteDialogTextButton.setVisibility(View.GONE);
			noteDialogMicButton.setVisibility(View.VISIBLE);
			micRelativeLayout.setVisibility(View.GONE);
			noteDialogNoteEditText.setVisibility(View.VISIBLE);
			noteCurrentAction = WRITE_NOTE;
			noteDialogMicStatus.setVisibility(View.GONE);
			onRecord(false);
			onPlay(false);
		} else if (v.equals(noteDialogMicButton)) {
			CommonUtils.trackEvent(mContext, "UserObjects", "Note", "Audio-Button-Clicked", 1);
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(noteDialogNoteEditText.getWindowToken(), 0);
			noteDialogTextButton.setVisibility(View.VISIBLE);
			noteDialogMicButton.setVisibility(View.GONE);
			micRelativeLayout.setVisibility(View.VISIBLE);
			noteDialogNoteEditText.setVisibility(View.GONE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Click to record...");
			noteCurrentAction = RECORD_NOTE;
			if (currentOpenNote != null && currentOpenNote.getNoteAudio() != null
					&& currentOpenNote.getNoteAudio().contains(".3gp")) {
				mRecordFileName = currentOpenNote.getNoteAudio();
				noteDialogRecordButton.setVisibility(View.GONE);
				noteDialogPlayButton.setVisibility(View.VISIBLE);
				noteDialogMicStatus.setVisibility(View.VISIBLE);
				noteDialogMicStatus.setText("Click to play...");
			}
		} else if (v.equals(noteDialogCloseButton)) {
			CommonContextualActionUtil.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NONE);
			onPlay(false);
			popUpDialog.cancel();

		} else if (v.equals(noteDialogDeleteButton)) {
			CommonUtils.trackEvent(mContext, "UserObjects", "Note", "Deleted", 1);
			final AlertDialog deleteDialog = new AlertDialog.Builder(CommonLayoutActivity.commonContext).create();
			deleteDialog.setTitle("One-Learn");
			deleteDialog.setMessage("Are you sure want to delete the note?");
			deleteDialog.setIcon(R.drawable.ic_cancel);
			deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (currentOpenNoteID != -1) {
						// Reloaded from the database so the clip path that gets deleted is the
						// stored one, not an unsaved recording.
						Note note = noteManager.getNoteById(currentOpenNoteID);
						if (note.getNoteAudio() != null && note.getNoteAudio().contains(".3gp")) {
							File f = new File(note.getNoteAudio());
							if (f.exists()) {
								f.delete();
							}
						}
						onPlay(false);
						noteManager.delete(currentOpenNoteID);
					}
					currentOpenNoteID = -1;
					currentOpenNote = null;
					mRecordFileName = null;

					deleteDialog.cancel();
					CommonContextualActionUtil.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NONE);
					onPlay(false);
					((CommonLayoutActivity) CommonLayoutActivity.commonContext).refreshPageView();
					popUpDialog.dismiss();
				}
			});

			deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDialog.cancel();
				}
			});
			deleteDialog.show();

		}
	}

	/**
	 * Builds and shows the note dialog, binds its views, and picks text or audio mode from the
	 * note's type. All saving happens in the cancel listener, which runs on the close button,
	 * back, or a tap outside the dialog.
	 */
	private void createNoteDialog(final Note note, Context mContext) {
		View dialoglayout = LayoutInflater.from(mContext).inflate(R.layout.d_notelayout, null);
		currentOpenNote = null;
		popUpDialog = new Dialog(mContext);
		popUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popUpDialog.setContentView(dialoglayout);
		// A tap outside counts as a cancel and so saves the note.
		popUpDialog.setCanceledOnTouchOutside(true);
		micRelativeLayout = (RelativeLayout) dialoglayout.findViewById(R.id.d_notelayout_mic_relativelayout);
		// 600 of the 800 reference width: with scaleX 1.35 the dialog is 810 pixels wide, three
		// quarters of the screen.
		popUpDialog.getWindow().setLayout((int) (600 * scaleX), LayoutParams.WRAP_CONTENT);
		popUpDialog.show();
		popUpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				micRelativeLayout.setVisibility(View.GONE);
				noteDialogMicStatus.setVisibility(View.GONE);
				if (noteDialogNoteEditText.getText().toString().length() > 0) {
					Note note = new Note();
					if (queryType.equals("create")) {
						noteManager.insert(note);
					} else if (queryType.equals("update")) {
						note.setNoteId(currentOpenNoteID);
						note.setNoteStory(noteDialogNoteEditText.getText().toString().trim());
						noteManager.updateNote(note);
					}
					onPlay(false);
					((CommonLayoutActivity) CommonLayoutActivity.commonContext).refreshPageView();
				}
				CommonContextualActionUtil.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NONE);
			}
		});

		noteDialogDeleteButton = (ImageView) dialoglayout.findViewById(R.id.notelayout_delete);
		noteDialogCloseButton = dialoglayout.findViewById(R.id.notelayout_close);
		noteDialogMicButton = (ImageView) dialoglayout.findViewById(R.id.notelayout_mic);
		noteDialogNoteEditText = (EditText) dialoglayout.findViewById(R.id.notelayout_noteedittext);
		noteDialogTextButton = (ImageView) dialoglayout.findViewById(R.id.notelayout_text);
		noteDialogRecordButton = (Button) dialoglayout.findViewById(R.id.d_notelayout_mic_relativelayout_record_btn);
		noteDialogPlayButton = (Button) dialoglayout.findViewById(R.id.d_notelayout_mic_relativelayout_play_btn);
		noteDialogPauseButton = (Button) dialoglayout.findViewById(R.id.d_notelayout_mic_relativelayout_pause_btn);
		noteDialogStopButton = (Button) dialoglayout.findViewById(R.id.d_notelayout_mic_relativelayout_stop_btn);
		noteDialogMicStatus = (TextView) dialoglayout.findViewById(R.id.noteDialog_micStatus);
		// Existing text is placed in the field with the cursor at its end.
		if (note != null && note.getNoteStory() != null) {
			noteDialogNoteEditText.setVisibility(View.VISIBLE);
			noteDialogNoteEditText.setText(note.getNoteStory());
			noteDialogNoteEditText.setSelection(note.getNoteStory().length());
			micRelativeLayout.setVisibility(View.GONE);
			noteDialogMicStatus.setVisibility(View.GONE);
		}
		noteDialogStopButton.setOnClickListener(this);
		noteDialogPlayButton.setOnClickListener(this);
		noteDialogPauseButton.setOnClickListener(this);
		noteDialogRecordButton.setOnClickListener(this);
		noteDialogTextButton.setOnClickListener(this);
		noteDialogMicButton.setOnClickListener(this);
		noteDialogDeleteButton.setOnClickListener(this);
		noteDialogCloseButton.setOnClickListener(this);

		// The stored type sets the starting mode. An audio note loads its clip path and opens in
		// play mode. A note with no type or another type keeps the layout's default views.
		if (note != null && note.getNoteType() != null && note.getNoteType().equalsIgnoreCase(WRITE_NOTE)) {
			noteCurrentAction = WRITE_NOTE;
			noteDialogTextButton.setVisibility(View.GONE);
			noteDialogMicButton.setVisibility(View.VISIBLE);
			micRelativeLayout.setVisibility(View.GONE);
			noteDialogNoteEditText.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.GONE);

		} else if (note != null && note.getNoteType() != null && note.getNoteType().equalsIgnoreCase(RECORD_NOTE)) {
			noteCurrentAction = RECORD_NOTE;
			mRecordFileName = note.getNoteAudio();
			noteDialogTextButton.setVisibility(View.VISIBLE);
			noteDialogMicButton.setVisibility(View.GONE);
			micRelativeLayout.setVisibility(View.VISIBLE);
			noteDialogNoteEditText.setVisibility(View.GONE);
			noteDialogRecordButton.setVisibility(View.GONE);
			noteDialogPlayButton.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setVisibility(View.VISIBLE);
			noteDialogMicStatus.setText("Click to play...");
		}
		// Saves the note when the dialog is cancelled. Recording and playback stop first, so the
		// clip file is complete before the existence check below. The note becomes RECORD_NOTE
		// only when mRecordFileName names a file that exists on disk, otherwise WRITE_NOTE. It is
		// saved only when there is text or a clip path.
		popUpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				micRelativeLayout.setVisibility(View.GONE);
				noteDialogMicStatus.setVisibility(View.GONE);
				onRecord(false);
				onPlay(false);
				// Create mode fills the Note passed to createNoteDialog, inserts it and reports it
				// through noteCreated.
				if (queryType.equals("create")) {
					if (noteDialogNoteEditText.getText().toString().length() > 0) {
						note.setNoteStory(noteDialogNoteEditText.getText().toString().trim());
					}
					note.setNoteType(noteCurrentAction);
					note.setNoteType(WRITE_NOTE);
					if (mRecordFileName != null) {
						File f = new File(mRecordFileName);
						if (f.exists()) {
							note.setNoteAudio(mRecordFileName);
							note.setNoteType(RECORD_NOTE);
						} else {
							note.setNoteType(WRITE_NOTE);
						}
					} else {
						note.setNoteType(WRITE_NOTE);
					}
					if (noteDialogNoteEditText.getText().toString().length() > 0 || mRecordFileName != null) {
						noteManager.insert(note);
						((CommonLayoutActivity) CommonLayoutActivity.commonContext).noteCreated(note);
					}
				} else if (queryType.equals("update")) {
					// Update mode writes into the open note, under the id that noteClicked stored.
					note.setNoteId(currentOpenNoteID);
					note.setNoteType(noteCurrentAction);
					if (noteDialogNoteEditText.getText().toString().length() > 0) {
						note.setNoteStory(noteDialogNoteEditText.getText().toString().trim());
					}

					note.setNoteType(WRITE_NOTE);
					if (mRecordFileName != null) {
						File f = new File(mRecordFileName);
						if (f.exists()) {
							note.setNoteAudio(mRecordFileName);
							note.setNoteType(RECORD_NOTE);
						} else {
							note.setNoteType(WRITE_NOTE);
						}
					} else {
						note.setNoteType(WRITE_NOTE);
					}
					if (noteDialogNoteEditText.getText().toString().length() > 0 || mRecordFileName != null) {
						noteManager.updateNote(note);
					}
				}
				CommonContextualActionUtil.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NONE);
				((CommonLayoutActivity) CommonLayoutActivity.commonContext).refreshPageView();
				// Clears the dialog state so the next note starts without an id or a clip.
				currentOpenNoteID = -1;
				mRecordFileName = null;
			}
		});
	}

	@Override
	public void initiateHighlight() {

	}

	/**
	 * Looks up a tapped word in the local dictionary and shows the result. The word is lowercased,
	 * and one trailing . , : ; or ? is removed. If nothing matches and it ends in "s", that letter
	 * is dropped, and then a final "e" as well. For example, "Boxes," becomes "boxes", then
	 * "boxe", then "box". Both databases are closed at the end.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void initiateDefine(String word, View view, MotionEvent event, Context context) {
		WordManager wordManager = new WordManager();
		wordManager.openWordDB();
		WordMeaningManager wordMeaningManager = new WordMeaningManager();
		wordMeaningManager.openWordMeaningDB();
		// If Word Database is Present. Get Results
		boolean isWordPresentInDictionary = false;

		// The open calls return whether each database could be opened. If either fails, the dialog
		// shows "No results found." with no lookup.
		if (wordManager.openWordDB() && wordMeaningManager.openWordMeaningDB()) {
			isWordPresentInDictionary = true;
		}

		WordMeaningResult result = null;

		if (!isWordPresentInDictionary) {
			Toast.makeText(context, "Dictionary database not found", Toast.LENGTH_SHORT).show();
			createDefineDialog(result, word, context, null);
		} else {
			if (word != null) {
				word = word.toLowerCase();
			}

			// Only one mark is removed, so "why?." becomes "why?".
			if (word.endsWith(".") || word.endsWith(",") || word.endsWith(":") || word.endsWith(";")
					|| word.endsWith("?")) {
				word = word.substring(0, word.length() - 1);
			}

			List<Word> wordList = wordManager.getSynonymsByWord(word);

			if (wordList.isEmpty() && word.endsWith("s")) {
				word = word.substring(0, word.length() - 1);
				wordList = wordManager.getSynonymsByWord(word);

				if (wordList.isEmpty() && word.endsWith("e")) {
					word = word.substring(0, word.length() - 1);
					wordList = wordManager.getSynonymsByWord(word);
				}
			}

			// Only the first match's synset gives the meaning text. Every match is still listed as
			// a synonym.
			if (wordList != null && !wordList.isEmpty()) {
				WordMeaning wordMeaning = wordMeaningManager.getWordMeaningById(wordList.get(0).getSynsetId());
				result = getWordMeaningResultFromWordMeaning(wordMeaning, wordList);
			}

			createDefineDialog(result, word, context, wordList);
		}
		wordManager.closeWordDB();
		wordMeaningManager.closeWordMeaningDB();
	}

	/**
	 * The meaning text is split on ';'. The first part is the main meaning and the rest are
	 * examples. "a cat; sat; purrs" gives "a cat" plus ["a cat", " sat", " purrs"], the list the
	 * dialog shows. The same list is stored as both examples and synonyms.
	 */
	private WordMeaningResult getWordMeaningResultFromWordMeaning(WordMeaning wordMeaning, List<Word> synonyms) {
		WordMeaningResult result;
		String meaningText = wordMeaning.getWordMeaningText();
		String[] strArray = meaningText.split(";");

		if (strArray != null && strArray.length > 0) {
			result = new WordMeaningResult();
			result.setPrimeMeaning(strArray[0]);

			List<String> tempList = new ArrayList<String>();
			for (int i = 0; i <= strArray.length - 1; i++) {
				tempList.add(strArray[i]);
			}

			result.setExampleStrings(tempList);
			result.setSynonyms(tempList);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Builds the HTML shown in the definition dialog: the capitalised word as title, a "Synonyms"
	 * line, then each meaning part labelled a), b), c) and so on. Trailing separators are trimmed,
	 * so "cat, kitty, " becomes "cat, kitty". When there is no meaning result, the whole text is
	 * replaced by "No results found.", including any synonyms already added.
	 */
	private void createDefineDialog(WordMeaningResult wordMeaningResult, String word, Context context,
			List<Word> synonyms) {
		String resultString = "";
		// Capitalises the first letter, so "apple" becomes "Apple". An empty word (a lone
		// punctuation mark stripped) stays empty.
		if (word.length() > 0) {
			word = word.substring(0, 1).toUpperCase() + word.substring(1);
		}

		if (synonyms != null && synonyms.size() > 0) {
			resultString += "<b>Synonyms : </b>";
			for (Word synonym : synonyms) {
				resultString += synonym.getWord() + ", ";
			}
			if (resultString.contains(",")) {
				int lastIndexOfComma = resultString.lastIndexOf(",");
				resultString = resultString.substring(0, lastIndexOfComma);
			}
			resultString += "<br/>";
		}

		if (wordMeaningResult != null && wordMeaningResult.getSynonyms() != null
				&& wordMeaningResult.getSynonyms().size() > 0) {
			// Local counter for the letter labels. It shadows the prompt-guard field, so labelling
			// does not affect the guard.
			int count = 0;
			for (String string : wordMeaningResult.getSynonyms()) {
				if (string.contains("\"")) {
					string = string.replaceAll("\"", "");
				}

				// Strips every quote and backslash from the part before it is added to the HTML.
				while (string.contains("\\")) {
					string = string.replace("\\", "");
				}
				char ch = (char) ('a' + count++);
				resultString += ch + ")" + string + "<br/>";
			}
		} else {
			resultString = "No results found.";
		}

		resultString = "<p style=\"font-family: verdana\">" + resultString + "</p>";

		final String tempWord = word;
		final Context tempContext = context;
		MeritnationNuggetDialog newZenroNoIOSDialog = new MeritnationNuggetDialog(context, word, resultString, true,
				false);
		newZenroNoIOSDialog.show();
		newZenroNoIOSDialog.getYesButton().setText("Search Web");
		// The dialog's Yes button is renamed to search the web for the capitalised word.
		newZenroNoIOSDialog.getYesButton().setOnClickListener(new View.OnClickListener() { // Yes Button

					@Override
					public void onClick(View v) {
						searchWeb(tempContext, tempWord);
					};
				});
	}

	@SuppressWarnings("unused")
	private void searchWiki(Context context, String word) {
		Intent intent = new Intent(context, WebPageLoadActivity.class);
		intent.putExtra("link", "http://en.wikipedia.org/wiki/" + word);
		context.startActivity(intent);
	}

	/**
	 * Opens WebPageLoadActivity with a Google search URL for the word in the "link" extra.
	 */
	private void searchWeb(Context context, String word) {
		Intent intent = new Intent(context, WebPageLoadActivity.class);
		intent.putExtra("link", "https://www.google.com/search?q=" + word);
		context.startActivity(intent);
	}

	@SuppressLint("DefaultLocale")
	@SuppressWarnings("unused")
	private void loadDefineOverlay(List<Word> wordList, String word, View view, boolean isWordPresentInDictionary,
			WordMeaningResult result, MotionEvent event, Context context) {
	}

	/**
	 * Places a popup 50 reference pixels from the left. With no touch event it is centred
	 * vertically: height 1920 and popup 400 give 960 - 200 = 760. With a touch it sits 250 scaled
	 * pixels above the touch when that leaves at least 10 pixels at the top, otherwise at the
	 * touch. With scaleY 1.5, a touch at 800 gives 425 and a touch at 300 gives 300.
	 */
	public void show(View v, MotionEvent event, PopupWindow popupWindow, int popupHeight) {

		if (event == null) {
			int positionY = (int) ((1280 * scaleY / 2) - (popupHeight / 2.0F));
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (int) (scaleX * 50), positionY);
		} else {
			int y = 0;
			if (event.getY() - scaleY * 250 >= 10) {
				y = (int) (event.getY() - scaleY * 250);
			} else {
				y = (int) event.getY();
			}
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (int) (scaleX * 50), y);
		}
	}

	/**
	 * Returns a map with one entry for each Type value, holding whatever list the manager returns
	 * for that type of the page data.
	 */
	@Override
	public Map<Type, List<InteractiveObject>> loadBookInteractiveObjects(JsonPageData jsonPageData) {
		Type[] values = Type.values();
		Map<Type, List<InteractiveObject>> booksInteractiveObjectsMap = new HashMap<InteractiveObjectConstants.Type, List<InteractiveObject>>();

		JsonPageDataManager dataManager = new JsonPageDataManager(jsonPageData);
		for (Type type : values) {
			List<InteractiveObject> interactiveObjects = dataManager.getInteractiveObjects(type);
			booksInteractiveObjectsMap.put(type, interactiveObjects);
		}
		return booksInteractiveObjectsMap;
	}

	/**
	 * Each getter opens its own manager, queries it and closes it. The list the manager returns
	 * replaces the empty one made first.
	 */
	@Override
	public List<Note> getAllPageBookNotes(String currentOpenBookId, int currentPageNumber) {
		List<Note> notes = new ArrayList<Note>();
		NoteManager noteManager = new NoteManager();
		noteManager.openNoteDB();
		notes = noteManager.getAllPageBookNotes(currentOpenBookId, currentPageNumber);
		noteManager.closeNoteDB();
		return notes;

	}

	/**
	 * Same query as the overload above, with the flag passed through to the manager.
	 */
	@Override
	public List<Note> getAllPageBookNotes(String currentOpenBookId, int currentPageNumber, int flag) {
		List<Note> notes = new ArrayList<Note>();
		NoteManager noteManager = new NoteManager();
		noteManager.openNoteDB();
		notes = noteManager.getAllPageBookNotes(currentOpenBookId, currentPageNumber, flag);
		noteManager.closeNoteDB();
		return notes;

	}

	/**
	 * Notes of the page that match the given xPath, with the flag passed through.
	 */
	@Override
	public List<Note> getNoteByXPath(String currentOpenBookId, int currentPageNumber, int flag, String xPath) {
		List<Note> notes = new ArrayList<Note>();
		NoteManager noteManager = new NoteManager();
		noteManager.openNoteDB();
		notes = noteManager.getNoteByXpath(currentOpenBookId, currentPageNumber, flag, xPath);
		noteManager.closeNoteDB();
		return notes;
	}

	@Override
	public List<Highlight> getAllPageBookHighlights(String currentOpenBookId, int currentPageNumber, int flag) {
		List<Highlight> highlights = new ArrayList<Highlight>();
		HighlightManager highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlights = highlightManager.getAllPageBookHighlights(currentOpenBookId, currentPageNumber, flag);
		highlightManager.closeHighlightDB();
		return highlights;
	}

	/**
	 * Opens the note dialog for a stored note. It loads the note by id, takes its clip path when
	 * one is stored, sets the action from the stored type and switches to update mode, so
	 * cancelling writes the changes back under this id.
	 */
	@Override
	public void noteClicked(int id, Context context) {
		CommonUtils.trackEvent(context, "UserObjects", "Note", "Open", 1);
		currentOpenNoteID = id;
		currentOpenNote = new Note();
		noteManager = new NoteManager();
		noteManager.openNoteDB();
		currentOpenNote = noteManager.getNoteById(id);
		if (currentOpenNote.getNoteAudio() != null && currentOpenNote.getNoteAudio().length() > 0) {
			mRecordFileName = currentOpenNote.getNoteAudio();
		} else {
			mRecordFileName = null;
		}
		noteCurrentAction = currentOpenNote.getNoteType();
		queryType = "update";
		createNoteDialog(currentOpenNote, context);
	}

	/**
	 * Deletes the highlight by id and redraws the page. It also sets the shared highlightManager
	 * field that syncData uses.
	 */
	@Override
	public void highlightTrashClicked(int id, Context context) {
		CommonUtils.trackEvent(context, "UserObjects", "Highlight", "Delete", 1);
		highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlightManager.delete(id);
		highlightManager.closeHighlightDB();
		((CommonLayoutActivity) CommonLayoutActivity.commonContext).refreshPageView();
	}

	@Override
	public List<Highlight> getAllPageBookHighlights(String currentOpenBookId, int currentPageNumber) {
		List<Highlight> highlights = new ArrayList<Highlight>();
		HighlightManager highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlights = highlightManager.getAllPageBookHighlights(currentOpenBookId, currentPageNumber);
		highlightManager.closeHighlightDB();
		return highlights;
	}

	/**
	 * Returns the bookmark the manager finds for the page, which replaces the empty Bookmark made
	 * first.
	 */
	@Override
	public Bookmark getPageBookBookmark(String currentOpenBookId, int CurrentPageNumber) {
		Bookmark bookmark = new Bookmark();
		BookmarkManager bookmarkManager = new BookmarkManager();
		bookmarkManager.openBookmarkDB();
		bookmark = bookmarkManager.getPageBookBookmark(currentOpenBookId, CurrentPageNumber);
		bookmarkManager.closeBookmarkDB();
		return bookmark;
	}

	@Override
	public List<Pen> getAllPageBookPenPaths(String currentOpenBookId, int currentPageNumber) {
		PenManager penManager = new PenManager();
		penManager.openPenDB();
		List<Pen> penPathsList = new ArrayList<Pen>();
		penPathsList = penManager.getAllPageBookPenPaths(currentOpenBookId, currentPageNumber);
		penManager.closePenDB();
		return penPathsList;
	}

	/**
	 * Inserts the highlight and redraws the page so it appears at once.
	 */
	@Override
	public void saveHighlight(Highlight highlight) {
		highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlightManager.insert(highlight);
		highlightManager.closeHighlightDB();
		((CommonLayoutActivity) CommonLayoutActivity.commonContext).refreshPageView();
	}

	/**
	 * Deletes the highlight and redraws the page.
	 */
	@Override
	public void deleteHighlight(Highlight highlight) {
		highlightManager = new HighlightManager();
		highlightManager.openHighlightDB();
		highlightManager.delete(highlight);
		highlightManager.closeHighlightDB();
		((CommonLayoutActivity) CommonLayoutActivity.commonContext).refreshPageView();
	}

	/**
	 * Stamps each stroke with the book id and page number before inserting it. All strokes are
	 * inserted between one open and one close of the database.
	 */
	@Override
	public void savePenPath(String currentOpenBookId, List<Pen> penPathList, int currentPageNumber) {
		PenManager penManager = new PenManager();
		penManager.openPenDB();
		for (Pen pen : penPathList) {
			pen.setBookId(currentOpenBookId);
			pen.setPageNo(currentPageNumber);
			penManager.insert(pen);
		}
		penManager.closePenDB();
	}

	/**
	 * Deletes the page's strokes by passing the manager a Pen that carries only the book id and
	 * page number.
	 */
	@Override
	public void deletePenPath(int currentPageNumber) {
		PenManager penManager = new PenManager();
		penManager.openPenDB();
		Pen mPen = new Pen();
		// The open book's id, as the reader screen was started with it.
		mPen.setBookId(((Activity) CommonLayoutActivity.commonContext).getIntent().getStringExtra("current_open_book_book_id"));
		mPen.setPageNo(currentPageNumber);
		penManager.delete(mPen);
		penManager.closePenDB();
		((CommonLayoutActivity) CommonLayoutActivity.commonContext).refreshPageView();
	}

	/**
	 * Reads the owned-book record. If the first read throws, the database is reopened and the read
	 * tried once more; an exception from that second try is not caught here.
	 */
	@Override
	public OwnedBook getOwnedBook(String currentOpenBookId) {
		OwnedBook ownedBook = new OwnedBook();
		BookManager bookManager = new BookManager();
		bookManager.openOwnedBookDB();
		try {
			ownedBook = bookManager.getOwnedBookByBookId(currentOpenBookId);
		} catch (Exception e) {
			e.printStackTrace();
			bookManager.openOwnedBookDB();
			ownedBook = bookManager.getOwnedBookByBookId(currentOpenBookId);
		}
		bookManager.closeOwnedBookDB();
		return ownedBook;
	}

	/**
	 * Inserts one bookmark, opening and closing the database around it.
	 */
	@Override
	public void saveBookmark(Bookmark bookmark) {
		BookmarkManager bookmarkManager = new BookmarkManager();
		bookmarkManager.openBookmarkDB();
		bookmarkManager.insert(bookmark);
		bookmarkManager.closeBookmarkDB();
	}

	/**
	 * Deletes the bookmark on the given page of the book.
	 */
	@Override
	public void deleteBookmark(String currentOpenBookId, int currentPageNumber) {
		BookmarkManager bookmarkManager = new BookmarkManager();
		bookmarkManager.openBookmarkDB();
		bookmarkManager.deleteBookmarkOnBookPage(currentOpenBookId, currentPageNumber);
		bookmarkManager.closeBookmarkDB();
	}

	/**
	 * Writes the sync JSON off the UI thread. When it finishes, it broadcasts
	 * "FLASH_APP_CLOSE_ALL" and restarts ReaderSplashActivity.
	 */
	private class JSONWriteTask extends AsyncTask<Void, Integer, Void> {
		private String jsonFile;
		List<JSONWriteObject> jsonWriteObjects;
		String currentOpenBookId;
		private Context context;
		private String mBookId;

		public JSONWriteTask(String jsonFile, List<JSONWriteObject> jsonWriteObjects, String currentOpenBookId,
				String mBookId, Context context) {
			this.jsonFile = jsonFile;
			this.jsonWriteObjects = jsonWriteObjects;
			this.currentOpenBookId = currentOpenBookId;
			this.mBookId = mBookId;
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			JSONWriterUtil.writeBookJson(jsonFile, jsonWriteObjects, currentOpenBookId, context, mBookId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent intent = new Intent("FLASH_APP_CLOSE_ALL");
			context.sendBroadcast(intent);
			Intent loginLibSplashIntent = new Intent(context, ReaderSplashActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
			// an activity, and CLEAR_TOP drops any copy of the splash screen already on the stack.
			loginLibSplashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(loginLibSplashIntent);
		}

	}

	/**
	 * Book download started from the prompt. It puts a new ProgressBar into CommonUtils's shelf
	 * progress map under the book id, and does nothing when external storage is not mounted.
	 */
	private class CustomDownloaderTask extends BookDownloaderTask {
		private ProgressBar progressBar;
		private boolean isSDCardMounted;
		private Context context;

		public CustomDownloaderTask(Context context, StoreBook storeBook, boolean newVersion,
				ArrayList<StoreBook> storeBooks, UserSelection selection) {
			super(context, storeBook, newVersion, selection);
			progressBar = new ProgressBar(context);
			this.context = context;
			// Field inherited from BookDownloaderTask, given the course list that the prompt was
			// shown for.
			this.downloadStoreBooks = storeBooks;
			CommonUtils.getShelfProgressBarHashMap().put(storeBook.getBookID(), progressBar);

		}

		@Override
		protected Void doInBackground(Void... params) {
			isSDCardMounted = CommonUtils.isSDCardMounted();
			// Without external storage the download is skipped. The toast is posted to the UI
			// thread because doInBackground runs off it; the context is the application's.
			if (!isSDCardMounted) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "SD card not mounted", Toast.LENGTH_SHORT).show();

					}
				});
				return null;
			}
			return super.doInBackground(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clears the inherited cancel flag before the base class handles the finished
			// download.
			isDownloadCancelled = false;
			super.onPostExecute(result);
		}

		@Override
		public void removeBookFromUtilSharedPref() {
		}

		/**
		 * Confirms a finished download with a toast showing the book's name.
		 */
		@Override
		public void postLocalSuccessDownload() {
			Toast.makeText(context, "Your book " + this.storeBook.getName() + " is downloaded.", Toast.LENGTH_SHORT)
					.show();

		}

	}

	/**
	 * Saves the lesson's progress through its manager, opening and closing the database around the
	 * update.
	 */
	@Override
	public void updateLessonProgress(MeritnationLessonProgress meritnationLessonProgress) {
		MeritnationLessonProgressManager lessonProgressManager = new MeritnationLessonProgressManager();
		lessonProgressManager.openMeritnationLessonProgressDB();
		lessonProgressManager.updateLessonProgress(meritnationLessonProgress);
		lessonProgressManager.closeMeritnationLessonProgressDB();

	}

	/**
	 * Passes the topic to the manager between its open and close calls. The method returns
	 * nothing.
	 */
	@Override
	public void getTopicFromDatabase(MeritnationTopic topic) {
		MeritnationTopicManager topicManager = new MeritnationTopicManager();
		topicManager.openMeritnationTopicDAO();
		topicManager.getMeritnationTopic(topic);
		topicManager.closeMeritnatonTopicDAO();

	}
	
	
	/**
	 * Reads the stored user name, password and group id, and calls LoginLibUtils.getPoints with
	 * them off the UI thread. Any result is handled inside LoginLibUtils.
	 */
	private class GetPoints extends AsyncTask<Void, Integer, Void> {
		private Context context;
		private String userName;
		private String password;
		private int groupId;

		public GetPoints(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			LoginTo userData = LoginLibUtils.getUserData(context);
			userName = userData.getUsername();
			password = userData.getPassword();
			groupId = LoginLibUtils.getGroupId(context);
			LoginLibUtils.getPoints(userName, password, "", groupId + "", context);

			return null;
		}

	}

}
