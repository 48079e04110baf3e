/*
 * A full-screen vertical container that inflates the chapter list layout by resource name. It
 * keeps the layout's ListView and selection TextView, and adds a BottomBarView below them when
 * asked. The constructor stores the book lists, progress data and selection indexes as given.
 * setUpListView must run before the inflated group is added. The bottom bar is always created,
 * even when it is not shown.
 */
package com.zenrono.reader.meritnation.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.commonlibrary.page.data.MeritnationChapterProgress;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.database.OwnedBookDAO;

import java.util.ArrayList;

public class MeritnationMapView extends LinearLayout {

	private ArrayList<MeritnationChapterProgress> meritnationChapterProgress;
	private Context context;
	private int nextTop;
	private int count = 15;
	private RelativeLayout[] pdfLayout;
	private ArrayList<StoreBook> storeBooks, ownedBooks;
	private ViewGroup listViewGroup;
	private ListView chaptersListView;
	private String subjectName;
	private boolean downloadFailed;
	private TextView userSelectionTxt;
	private BottomBarView barView;
	private boolean createBottomBar;
	private int currentItem, bookSelected;
	private float scaleX, scaleY;
	private int screenWidth, screenHeight;
	private ImageView greenHeader;
	private ImageView[] pdfImageView;
	private OwnedBookDAO mOwnedBookDAO;
	public static boolean isRunning = false;
	
	public MeritnationMapView(Context context, ArrayList<StoreBook> storeBooks,
			String subjectName, ArrayList<StoreBook> ownedBooks,
			ArrayList<MeritnationChapterProgress> meritnationChapterProgress,int currentItem, int bookSeleceted, boolean createBottombar) {
		super(context);
		this.context = context;

		this.meritnationChapterProgress = meritnationChapterProgress;
		// Replaces the default of 15 with the real book count, so storeBooks must not be null.
		count = storeBooks.size();
		this.storeBooks = storeBooks;
		this.ownedBooks = ownedBooks;
		this.subjectName = subjectName;
		this.createBottomBar = createBottombar;
		setCurrentItem(currentItem);
		setBookSelected(bookSeleceted);
		// Find scale for different dpi devices
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The height is measured against a 1280-pixel reference, e.g. a 1920-pixel screen gives
		// scaleY 1.5.
		scaleY = screenHeight/1280f;
		// Set layout parameters
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Fills listViewGroup, which the addView call below needs.
		this.setUpListView();
		// Runs whatever the flag says, so getBarView returns a bar even when that bar is never
		// attached.
		this.createBottomBar();
		this.setOrientation(VERTICAL);

		this.addView(listViewGroup);
		
		if(createBottombar){
		this.addView(this.getBarView());
		}
		
	}
	

	private void createBottomBar(){		
		this.setBarView(new BottomBarView(context));
	}

	// Sets up the list structure of chapters
	private void setUpListView() {
		// All three ids are looked up by name at runtime. A missing name yields 0.
		int listId = getResources().getIdentifier("id/meritnationChapterListView", null, context.getPackageName());
		int mainViewId = getResources().getIdentifier("layout/meritnation_chapter_list", null, context.getPackageName());
		int userSelectionTxtId = getResources().getIdentifier("id/userSelectionTxt", null, context.getPackageName());
		// Inflated with no parent, so this view adds the root itself below.
		listViewGroup = (ViewGroup)View.inflate(context, mainViewId, null);		
		
		// findViewById returns null if the layout has no view with that id, and the null is stored
		// as-is.
		this.setUserSelectionTxt( (TextView) listViewGroup.findViewById(userSelectionTxtId) );
		
		chaptersListView = (ListView)listViewGroup.findViewById(listId);
	}

	public TextView getUserSelectionTxt() {
		return userSelectionTxt;
	}

	public void setUserSelectionTxt(TextView userSelectionTxt) {
		this.userSelectionTxt = userSelectionTxt;
	}

	public BottomBarView getBarView() {
		return barView;
	}

	public void setBarView(BottomBarView barView) {
		this.barView = barView;
	}


	public int getCurrentItem() {
		return currentItem;
	}


	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}


	public int getBookSelected() {
		return bookSelected;
	}


	public void setBookSelected(int bookSelected) {
		this.bookSelected = bookSelected;
	}

}
