/*
 * Builds one list row per store book, keeping only the books whose selections include this
 * adapter's user selection, in their original order. Each row shows the book name, a progress bar
 * fed from the saved chapter progress (or a flash card's last score), a download icon or a lock
 * image, and a status line that can show a running download, an unlock cost or the last score.
 * Every built row is kept by position so the click listener's callbacks can change that row's
 * status text later. A callback for a position therefore needs getView to have run for that
 * position first, since the map lookup gives null otherwise.
 */
package com.zenrono.reader.meritnation.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalronix.android.mathstricks.R;
import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.flashlib.utils.FlashLibUtils;
import com.zenrono.loginlibrary.common.LoginLibConstants;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.meritnation.MerinationLoginResult;
import com.zenrono.reader.category.view.MapViewItemOnClickListener;
import com.zenrono.reader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MerinationBookAdapter extends BaseAdapter{
	

	private Context context;
	/**
	 * Full list as passed in; storeBookList is the filtered subset, and all positions index into
	 * that subset, never into this one.
	 */
	private  ArrayList<StoreBook> actualStoreBooks;
	private ArrayList<StoreBook> storeBookList;
	private LocalMapViewItemOnClickListener localMapViewItemOnClickListener;
	private ArrayList<MeritnationChapterProgress> meritnationChapterProgress;
	private MerinationLoginResult merinationLoginResult;
	/**
	 * Screen width in inches, the chapter text size in inches, and the five_dp and three_dp
	 * resources in pixels.
	 */
	private float widthInch, fontSizeForChapter, dimension, dimension3;
	private LoginLibUtils.UserSelection selection;
	/**
	 * Holds the most recent row built for each position; a rebuilt row replaces the earlier one.
	 */
	private HashMap<Integer,View> hashViews;
	
	
public MerinationBookAdapter(Context mContext,ArrayList<StoreBook> mStoreBookList,ArrayList<StoreBook> ownedBooks, ArrayList<MeritnationChapterProgress> meritnationChapterProgress, LoginLibUtils.UserSelection selection) {
	actualStoreBooks = mStoreBookList;
	// selection and the empty storeBookList must both exist before the filter runs, because it
	// compares each book against selection and adds into that list.
	this.selection = selection;
	storeBookList = new ArrayList<StoreBook>();
	setActualStoreBooksList();
	context = mContext;
	localMapViewItemOnClickListener = new LocalMapViewItemOnClickListener(ownedBooks);
	this.meritnationChapterProgress = meritnationChapterProgress;
	hashViews = new HashMap<Integer, View>();
	merinationLoginResult =  LoginLibUtils.getUserMeritnationData(context);
	// The chapter text size is one thirty-fifth of the screen width, e.g. 1600 px at 320 xdpi is 5
	// in, giving about 0.143 in.
	widthInch = context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().xdpi;
	fontSizeForChapter = widthInch / 35;
	// Dimensions are looked up by name in the app's own package at run time rather than through
	// generated ids.
	int dimenId = context.getResources().getIdentifier("dimen/five_dp", null, context.getPackageName());
	dimension = context.getResources().getDimension(dimenId);
	int dimen3Id = context.getResources().getIdentifier("dimen/three_dp", null, context.getPackageName());
	dimension3 = context.getResources().getDimension(dimen3Id);
}
	
	
	/**
	 * A book with several selections is kept once; books without this selection are dropped.
	 */
	private void setActualStoreBooksList(){
	for(StoreBook storeBook: actualStoreBooks){
		if(storeBook.getSelections().contains(selection))
			storeBookList.add(storeBook);
	}
	}
	
	
	/**
	 * The first progress entry whose chapter id matches ignoring case wins. With no match, flash
	 * card books fall back to their last score, which needs a numeric chapter id for parseInt; all
	 * other books get 0.
	 */
	private int getProgress(String chapterId, StoreBook storeBook){
		for(MeritnationChapterProgress chapterProgress: meritnationChapterProgress){
			if(chapterProgress.getChapterId().equalsIgnoreCase(chapterId))
				return chapterProgress.getProgress();
		}
		return (storeBook.getTestAction()==StoreBook.OpenAction.OPEN_FLASH_CARD ? FlashLibUtils.getLastScore(context, Integer.parseInt(chapterId)) : 0);
	}


	@Override
	public int getCount() {
		// Counts only the books that passed the selection filter.
		return storeBookList.size();
	}


	@Override
	public Object getItem(int arg0) {
		return null;
	}


	@Override
	public long getItemId(int arg0) {
		// The row position serves as the id.
		return arg0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		StoreBook storeBook = storeBookList.get(position);

		int viewId = context.getResources().getIdentifier("layout/meritnation_chapter_list_item", null, context.getPackageName());
		int subjectTxtId = context.getResources().getIdentifier("id/chapterNameTxt", null, context.getPackageName());

		View view;

		// Each call inflates a fresh row.
		view = View.inflate(context, viewId, null);


		View downloadView = view.findViewById(R.id.downloadIcon);

		TextView subjectNameTxt = (TextView) view.findViewById(subjectTxtId);

		// Only screens wider than 3 inches get the size in inches; on a 1080 px, 420 xdpi screen
		// (about 2.57 in) the layout's own size stays.
		if(widthInch > 3) {
			subjectNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForChapter);
		}

		int progressBarInsideId = context.getResources().getIdentifier("id/progressBarInside", null, context.getPackageName());
		int downloadingTxtId = context.getResources().getIdentifier("id/downloadingTxt", null, context.getPackageName());
		TextView downloadStatusTxt = (TextView) view.findViewById(downloadingTxtId);
		ProgressBar progressBar = (ProgressBar) view.findViewById(progressBarInsideId);

		int dummyoutsideLayoutId = context.getResources().getIdentifier("id/dummyoutsideLayout", null, context.getPackageName());
		View dummyoutsideLayout = view.findViewById(dummyoutsideLayoutId);

		// A book counts as downloaded if either its unpacked or zipped copy is on storage. A null
		// progress list shows an empty bar.
		if(DownloadUtils.isBookInSDCard(storeBook, context) || DownloadUtils.isZippedBookInSDCard(storeBook, context)) {
			if(meritnationChapterProgress!=null) {
				int progress = getProgress(storeBook.getProjectID(), storeBook);
				progressBar.setProgress(progress);
				if(progress == 0) {
					dummyoutsideLayout.setVisibility(View.GONE);
					// Left three_dp, top and bottom five_dp, right a fixed 10 px; this tighter
					// layout is used whenever the progress area is hidden.
					subjectNameTxt.setPadding((int)dimension3, (int)dimension, 10, (int)dimension);
					downloadStatusTxt.setPadding((int)dimension3, 0, 0, 0);
				}
				else {
					dummyoutsideLayout.setVisibility(View.VISIBLE);
				}
			}
			else {
				progressBar.setProgress(0);
				dummyoutsideLayout.setVisibility(View.GONE);
			}

			downloadView.setVisibility(View.GONE);
		}

		else {
			// Books not on storage always start at zero progress and show the download icon.
			progressBar.setProgress(0);
			dummyoutsideLayout.setVisibility(View.GONE);
			downloadView.setVisibility(View.VISIBLE);
		}


		int lockedStatusImgId = context.getResources().getIdentifier("id/lockedStatusImg", null, context.getPackageName());
		View lockedStatusImg = view.findViewById(lockedStatusImgId);

		// This runs after the download branch, so a locked book hides the icon and progress area
		// even when it is already downloaded.
		if(storeBookList.get(position).isShow()) {
			lockedStatusImg.setVisibility(View.GONE);
		}
		else {
			lockedStatusImg.setVisibility(View.VISIBLE);
			downloadView.setVisibility(View.GONE);
			subjectNameTxt.setPadding((int)dimension3, (int)dimension, 10, (int)dimension);
			downloadStatusTxt.setPadding((int)dimension3, 0, 0, 0);
			dummyoutsideLayout.setVisibility(View.GONE);
		}

		String name = storeBookList.get(position).getName().trim();
		subjectNameTxt.setText(name);


		// Prefer the version download reference, fall back to the regular download reference
		long reference = LoginLibUtils.getVersionDownloadReference(context, storeBookList.get(position).getBookID());

		// Zero means no version download reference was stored for the book.
		if(reference==0) {
			reference = LoginLibUtils.getDownloadReference(context, storeBookList.get(position).getBookID());
		}

		// If the books are in download pool then set the downloading text view to visible.
		if(reference!=0) {
			// Only a running download shows the status line here; its text is whatever the layout
			// or a later step sets.
			DownloadUtils.DOWNLOAD_STATUS status = DownloadUtils.checkIfDownloaded(reference, context);
			if(status == DownloadUtils.DOWNLOAD_STATUS.RUNNING) {
				downloadStatusTxt.setVisibility(View.VISIBLE);
			}
		}

		// With AMAZON_STORE set, no unlock cost is shown.
		if(LoginLibConstants.AMAZON_STORE) {
		}
		else {
			// A book with a point cost that has not been unlocked shows its cost, e.g. 50 points
			// gives "Unlock for 50 points".
			if(storeBook.getPoints() > 0 && !LoginLibUtils.getUnlockedStatus(context, storeBook.getProjectID())) {
				downloadStatusTxt.setText("Unlock for "+ storeBook.getPoints() + " points");
				downloadStatusTxt.setVisibility(View.VISIBLE);
			}
		}


		// If there is last score then show it
		int score = LoginLibUtils.getScore(context, storeBookList.get(position).getProjectID(), selection);
		// A negative score means none was recorded. Because this runs last, a score replaces any
		// unlock text.
		if(score>=0) {
			downloadStatusTxt.setVisibility(View.VISIBLE);
			downloadStatusTxt.setText("Last Score : "+ score+"%");
		}



		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginLibUtils.trackEvent(context, "MapCategory Activity", "Chapter Clicked", "", 1);
				// The listener gets the filtered list, so the position it receives matches the one
				// used here.
				localMapViewItemOnClickListener.onItemClick(context, position, true, storeBookList, true, selection, false, 0);
			}
		});

		// Recorded so the listener callbacks below can find this row again.
		this.hashViews.put(position, view);
		return view;
	}


	/**
	 * Each callback finds the status TextView inside the row stored for the given position. They
	 * use the adapter's filtered list rather than the storeBooks argument.
	 */
	private class LocalMapViewItemOnClickListener extends MapViewItemOnClickListener {
		
		public LocalMapViewItemOnClickListener(ArrayList<StoreBook> ownedBooks) {
			super(ownedBooks);
		}
		
		@Override
		public void updateDownloadStartUI(int position, ArrayList<StoreBook> storeBooks) {
			int downloadingTxtId = context.getResources().getIdentifier("id/downloadingTxt", null, context.getPackageName());
			TextView downloadStatusTxt = (TextView) hashViews.get(position).findViewById(downloadingTxtId);
			downloadStatusTxt.setVisibility(View.VISIBLE);
			downloadStatusTxt.setText("Downloading..");
		}

		@Override
		public void updateLoadingStartUI(int position, ArrayList<StoreBook> storeBooks) {
			int downloadingTxtId = context.getResources().getIdentifier("id/downloadingTxt", null, context.getPackageName());
			TextView downloadStatusTxt = (TextView) hashViews.get(position).findViewById(downloadingTxtId);
			downloadStatusTxt.setVisibility(View.GONE);
			if(storeBookList.get(position).getPoints() > 0 && !LoginLibUtils.getUnlockedStatus(context, storeBookList.get(position).getProjectID())) {
				downloadStatusTxt.setText("Unlock for "+ storeBookList.get(position).getPoints() + " points");
				downloadStatusTxt.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void updateDownloadCompleteUI(int position, ArrayList<StoreBook> storeBooks) {
			int downloadingTxtId = context.getResources().getIdentifier("id/downloadingTxt", null, context.getPackageName());
			TextView downloadStatusTxt = (TextView) hashViews.get(position).findViewById(downloadingTxtId);
			downloadStatusTxt.setVisibility(View.GONE);
			//Set the txt views accordingly
			if(storeBookList.get(position).getPoints() > 0 && !LoginLibUtils.getUnlockedStatus(context, storeBookList.get(position).getProjectID())) {
				downloadStatusTxt.setText("Unlock for "+ storeBookList.get(position).getPoints() + " points");
				downloadStatusTxt.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void setDownloadTxtVisibilty(boolean isVisible, int position) {
			int downloadingTxtId = context.getResources().getIdentifier("id/downloadingTxt", null, context.getPackageName());
			TextView downloadStatusTxt = (TextView) hashViews.get(position).findViewById(downloadingTxtId);
			if(isVisible) {
				downloadStatusTxt.setVisibility(View.VISIBLE);
			}
			else {
				downloadStatusTxt.setVisibility(View.GONE);
			}
		}
		
	}
}
