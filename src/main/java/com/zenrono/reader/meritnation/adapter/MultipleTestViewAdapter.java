/*
 * Fills a list shown inside a dialog with one row per lesson in the book content. Each row is
 * inflated from a layout found by name at run time, its progress, downloading, lock and extra
 * layout elements are hidden, and the lesson title is set, with a larger font on screens wider
 * than 3 inches. Clicking a row records a tracking event, puts the row index into the intent
 * passed in by the caller, starts that intent from the context, which must be an Activity, and
 * dismisses the dialog. Rows are not recycled: every getView call inflates a new view and stores
 * it by position.
 */
package com.zenrono.reader.meritnation.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.login.LoginTo;
import com.zenrono.loginlibrary.meritnation.data.MeritnationBookContent;

import java.util.ArrayList;
import java.util.HashMap;

public class MultipleTestViewAdapter extends BaseAdapter {
	private MeritnationBookContent bookContent;
	private Context context;
	private LocalMapViewItemOnClickListener localMapViewItemOnClickListener;
	private Dialog dialog;
	private ArrayList<MeritnationChapterProgress> meritnationChapterProgress;
	private StoreBook storeBook;
	/**
	 * Screen width in inches, pixels divided by horizontal dpi; for example 1080 px at 420 dpi is
	 * about 2.57 in.
	 */
	private float widthInch;
	private ArrayList<StoreBook> storeBooks;
	private UserSelection selection;
	/**
	 * Chapter title size in inches, the width in inches divided by 35; a 3.5 in wide screen gives
	 * 0.1 in.
	 */
	private float fontSizeForChapter;
	private HashMap<Integer, View> hashViews;
	private Intent intent;
	private LoginTo merinationLoginResult;

	public MultipleTestViewAdapter(Context mContext, MeritnationBookContent bookContent,
			UserSelection selection, StoreBook storeBook, ArrayList<StoreBook> storeBooks,
			Intent intent, Dialog dialog) {
		this.selection = selection;
		context = mContext;
		this.bookContent = bookContent;
		this.storeBook = storeBook;
		this.storeBooks = storeBooks;
		this.intent = intent;
		this.dialog = dialog;
		widthInch = (float) context.getResources().getDisplayMetrics().widthPixels
				/ context.getResources().getDisplayMetrics().xdpi;
		fontSizeForChapter = widthInch / 35;
		hashViews = new HashMap<Integer, View>();
		merinationLoginResult = LoginLibUtils.getUserData(mContext);

	}

	/**
	 * Matches chapter ids without regard to case and returns 0 when no entry matches.
	 */
	private int getProgress(String chapterId) {
		for (MeritnationChapterProgress p : meritnationChapterProgress)
			if (p.getChapterId().equalsIgnoreCase(chapterId)) return p.getProgress();
		return 0;
	}

	private int getScore(String chapterId) {
		for (MeritnationChapterProgress p : meritnationChapterProgress)
			if (p.getChapterId().equalsIgnoreCase(chapterId)) return p.getProgress();
		return 0;
	}

	@Override
	public int getCount() {
		return bookContent.getLessonList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Layout and view ids are resolved by name against the app package, so the row layout can
		// come from the app using this library.
		int viewId = context.getResources().getIdentifier("layout/meritnation_chapter_list_item",
				null, context.getPackageName());
		int subjectTxtId = context.getResources().getIdentifier("id/chapterNameTxt", null,
				context.getPackageName());
		View view = View.inflate(context, viewId, null);
		TextView subjectNameTxt = (TextView) view.findViewById(subjectTxtId);
		// On screens 3 inches wide or less the size from the layout file is kept.
		if (widthInch > 3)
			subjectNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_IN, fontSizeForChapter);

		int progressBarInsideId = context.getResources().getIdentifier("id/progressBarInside",
				null, context.getPackageName());
		int downloadingTxtId = context.getResources().getIdentifier("id/downloadingTxt", null,
				context.getPackageName());
		int dummyoutsideId = context.getResources().getIdentifier("id/dummyoutsideLayout", null,
				context.getPackageName());

		View dummyOutsideLayout = view.findViewById(dummyoutsideId);
		dummyOutsideLayout.setVisibility(View.GONE);

		TextView downloadingTxt = (TextView) view.findViewById(downloadingTxtId);
		downloadingTxt.setVisibility(View.GONE);

		ProgressBar progressBarInside = (ProgressBar) view.findViewById(progressBarInsideId);
		progressBarInside.setVisibility(View.GONE);
		subjectNameTxt.setText(bookContent.getLessonList().get(position)
				.getLessonTitle());

		int lockedStatusImgId = context.getResources().getIdentifier("id/lockedStatusImg", null,
				context.getPackageName());
		View lockedStatusImg = view.findViewById(lockedStatusImgId);

		lockedStatusImg.setVisibility(View.GONE);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginLibUtils.trackEvent(context, "MapCategory Activity", "Chapter clicked", "", 1L);

				// The listener object's constructor does all the work: it puts the index into the
				// intent and starts the activity before the dialog is dismissed.
				new LocalMapViewItemOnClickListener(bookContent, position);
				dialog.dismiss();
			}
		});

		hashViews.put(position, view);

		return view;
	}

	/**
	 * The same caller-supplied intent is reused for every click, so each click overwrites its
	 * "loadTopic" extra with the newest row index.
	 */
	private class LocalMapViewItemOnClickListener {
		public LocalMapViewItemOnClickListener(MeritnationBookContent bookContent, int clickedItem) {
			this.bookContent = bookContent;
			this.clickedItem = clickedItem;
			intent.putExtra("loadTopic", clickedItem);
			((Activity) context).startActivity(intent);
		}

		private MeritnationBookContent bookContent;
		private int clickedItem;
	}
}
