/*
 * Shows a yes/no prompt when a book download finishes, over an empty full-screen portrait layout.
 * onCreate reads the book name, the downloaded StoreBook, the book list and a selection value from
 * the extras. Yes looks up the book's index in the list by ID, ignoring case, and loads it through
 * BookRenderingActivity. No, or any other dismissal, finishes the activity. While the activity is
 * resumed, the static downloadActivityFlag is true, and DownloadCompleteReceiver uses it to avoid
 * launching a second prompt.
 */
package com.zenrono.reader.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.category.view.DownloadPromptDialog;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;

import java.util.ArrayList;

public class DownloadCompleteActivity extends Activity {

	private String bookName;
	private StoreBook storeBook;

	private OwnedBookDAO mOwnedBookDAO;
	/**
	 * Set by either button so the dismiss listener does not finish the activity a second time.
	 */
	private boolean killedFlag;
	/**
	 * True only between onResume and onPause.
	 */
	public static boolean downloadActivityFlag = false;
	private Context context;
	private LoginLibUtils.UserSelection selection;
	ArrayList<StoreBook> storeBooks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mOwnedBookDAO = new OwnedBookDAO(this);
		Intent intent = getIntent();
		bookName = intent.getExtras().getString("bookName");
		storeBook = (StoreBook) intent.getExtras().getSerializable("storeBook");
		storeBooks = (ArrayList<StoreBook>) intent.getExtras().getSerializable("storeBookList");
		// The int extra is turned back into a UserSelection through getValue.
		int selectionValue = intent.getExtras().getInt("selection");
		selection = LoginLibUtils.UserSelection.getValue(selectionValue);

		// The empty layout makes the prompt dialog the only visible content.
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		this.setContentView(rl);

		showDownloadPrompt();
	}

	private class DownloadCompletePrompt extends DownloadPromptDialog {

		public DownloadCompletePrompt(Context context, String title, String message, boolean positveButton,
				boolean negativeButton) {
			super(context, title, message, positveButton, negativeButton);
		}

		@Override
		public void onNoClicked() {
			killedFlag = true;
			finish();
		}

		@Override
		public void onYesClicked() {
			// The activity is not finished here; onPause finishes it once another screen takes
			// over.
			killedFlag = true;
			BookRenderingActivity bookRenderingActivity = new BookRenderingActivity(context);
			int position  = searchStoreBooks(storeBook);
			// searchStoreBooks returns -1 when the book is not in the list, and then nothing is
			// loaded.
			if(position>=0){
				bookRenderingActivity.loadBook(storeBooks, position, context, true,false,selection,false,0);
			}
		}
	}

	private void showDownloadPrompt() {
		DownloadPromptDialog downloadPrompt = new DownloadCompletePrompt(context, "Your book " + bookName
				+ " is downloaded!!", "Do you want to open the book?", true, true);
		downloadPrompt.show();
		downloadPrompt.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// After a button press killedFlag is already true, so only a dismissal without a
				// button, such as back, finishes here.
				if (!killedFlag) {
					finish();
					killedFlag = true;
				}
			}
		});
	}

	/** Returns the index of the book with the same ID in storeBooks, or -1. */
	private int searchStoreBooks(StoreBook storeBook){
		// For list IDs ["a1", "B2"] and a book ID of "b2", the loop stops at index 1 and returns
		// 1.
		int pos = -1;
		for(int i=0;i<storeBooks.size();i++){
			if(storeBook.getBookID().equalsIgnoreCase(storeBooks.get(i).getBookID())){
				pos = i;
				break;
			}
		}
		return pos;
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

	@Override
	public void onPause() {
		super.onPause();
		// Finishing on pause keeps the prompt from lingering after the user leaves.
		finish();
		CommonUtils.applicationRunningFlag = false;
		downloadActivityFlag = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtils.applicationRunningFlag = true;
		downloadActivityFlag = true;
	}
}
