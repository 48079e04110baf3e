/*
 * Builds a scrollable map of a subject's books: a tappable subject logo followed by one numbered
 * icon per book, placed along a winding track in groups of six and sized against an 800 by 1280
 * reference screen. The constructor sizes the per-book arrays from storeBooks, then createView
 * adds the logo and the map groups to one RelativeLayout, which onLayout stretches to a height
 * derived from the book count. Each book's icon and labels live in pdfLayout[i], and the
 * LocalMapViewItemOnClickListener callbacks find the "Downloading.." label there by child index,
 * so the order in which createSubjectMap adds children is part of that contract. Taps on the logo
 * or an icon either open a book or go through the shared listener, with a scale animation as press
 * feedback.
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.customs.ApplicationOnClickListener;
import com.zenrono.reader.database.OwnedBookDAO;
import com.zenrono.reader.pdfhandler.BookRenderingActivity;
import com.zenrono.reader.utils.DownloadUtils;
import com.zenrono.reader.utils.DownloadUtils.DOWNLOAD_STATUS;
import com.zenrono.reader.utils.Utils;

import java.util.ArrayList;

/**
 * ScrollView whose single child is the map layout; it positions that child itself in onLayout.
 */
@SuppressLint({ "ViewConstructor", "NewApi" })
public class MapView extends ScrollView {
	private Context 							context;
	private ArrayList<StoreBook> 				ownedBooks;
	private ArrayList<StoreBook> 				storeBooks;
	// Book icons indexed by position in storeBooks; filled by createSubjectMap and switched to the
	// downloaded drawable by the listener callbacks and updateImageView.
	private ImageView[] 						pdfImageView;
	// Per-book container holding tracks, icon, "Downloading.." label, number and name, added in
	// that order; the label's child index depends on whether the slot also carries a vertical
	// track (see updateDownloadStartUI).
	private RelativeLayout[] 					pdfLayout;
	private int 								screenHeight;
	private int 								screenWidth;
	// Ratios of the screen to an 800 x 1280 reference; every offset below is written for that
	// reference and multiplied by scaleX (positions, sizes, text) or scaleY (own height and
	// content height). On a 1080-wide screen scaleX is 1.35, so a 108 icon becomes 145 px.
	private float 								scaleX,scaleY;
	// Number of books on the map; the initial 15 is replaced by storeBooks.size() in the
	// constructor, and it bounds the layout loop, the vertical track lengths and the content
	// height.
	private int count = 15;
	private String subjectName;
	private OwnedBookDAO 						mOwnedBookDAO;
	// Read here and forwarded unchanged to the listener and to BookRenderingActivity.loadBook;
	// nothing in this class sets it.
	public static boolean 				 		isRunning;
	private LocalMapViewItemOnClickListener 	localMapViewItemOnClickListener;
	// Top offset where the next group of six starts; zero before the first group and advanced
	// after each sixth book.
	private int nextTop;
	private boolean downloadFailed;





	// Binds the shared item-click logic to this map's views. Each callback indexes pdfImageView
	// and pdfLayout by book position, so position must be below count.
	private class LocalMapViewItemOnClickListener extends MapViewItemOnClickListener{

		
		public LocalMapViewItemOnClickListener(
				ArrayList<StoreBook> ownedBooks) {
			super(ownedBooks);
		}
		/**
		 * Shows the "Downloading.." label. The third and sixth slot of each group, where
		 * (position+1)%3==0, have an extra vertical track added before the icon, which pushes the
		 * label from child 2 to child 3: position 2 gives 3%3==0 and child 3, position 4 gives
		 * 5%3==2 and child 2.
		 */
		@Override
		public void updateDownloadStartUI(final int position, final ArrayList<StoreBook> storeBooks) {
			if(pdfLayout[position]!=null){
				final ViewGroup viewGroup = pdfLayout[position];
				if((position+1)%3==0){
					final View downloadGIF = viewGroup.getChildAt(3);
					if(downloadGIF!=null)
						downloadGIF.setVisibility(View.VISIBLE);
				}
				else{
					final View downloadGIF = viewGroup.getChildAt(2);
					if(downloadGIF!=null)
						downloadGIF.setVisibility(View.VISIBLE);
				}

			}
		}
		/**
		 * Switches the icon to the downloaded drawable and hides the label, using the same
		 * child-index rule as updateDownloadStartUI.
		 */
		@Override
		public void updateLoadingStartUI(final int position, final ArrayList<StoreBook> storeBooks) {
			pdfImageView[position].setImageDrawable(context.getResources().getDrawable(R.drawable.downloaded_180));
			if(pdfLayout[position]!=null){
				final ViewGroup viewGroup = pdfLayout[position];
				if((position+1)%3==0){
					final View downloadGIF = viewGroup.getChildAt(3);
					if(downloadGIF!=null)
						downloadGIF.setVisibility(View.GONE);
				}
				else{
					final View downloadGIF = viewGroup.getChildAt(2);
					if(downloadGIF!=null)
						downloadGIF.setVisibility(View.GONE);
				}
			}
		}


		/**
		 * Same visible result as updateLoadingStartUI: downloaded icon, label hidden.
		 */
		@Override
		public void updateDownloadCompleteUI(final int position, final ArrayList<StoreBook> storeBooks) {
			pdfImageView[position].setImageDrawable(context.getResources().getDrawable(R.drawable.downloaded_180));
			if(pdfLayout[position]!=null){
				final ViewGroup viewGroup = pdfLayout[position];
				if((position+1)%3==0){
					final View downloadGIF = viewGroup.getChildAt(3);
					if(downloadGIF!=null)
						downloadGIF.setVisibility(View.GONE);
				}
				else{
					final View downloadGIF = viewGroup.getChildAt(2);
					if(downloadGIF!=null)
						downloadGIF.setVisibility(View.GONE);
				}
			}
		}
		@Override
		public void setDownloadTxtVisibilty(final boolean isVisible,int position) {
		}
	}
	// setStoreBooks must run before createView, because the layout code reads the list through
	// getStoreBooks; both arrays are sized from the same list, so every index below count has a
	// slot.
	public MapView(final Context context,final ArrayList<StoreBook> storeBooks,String subjectName,ArrayList<StoreBook> ownedBooks) {
		super(context);
		this.context = context;
		setStoreBooks(storeBooks);
		this.count = storeBooks.size();
		this.subjectName = subjectName;
		this.ownedBooks = ownedBooks;
		localMapViewItemOnClickListener = new LocalMapViewItemOnClickListener(ownedBooks);
		mOwnedBookDAO = new OwnedBookDAO(context);
		pdfLayout = new RelativeLayout[storeBooks.size()];
		pdfImageView = new ImageView[storeBooks.size()];
		// Raw pixels; on a 720 x 1280 screen scaleX is 0.9 and scaleY is 1.0.
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth  = getResources().getDisplayMetrics().widthPixels;
		scaleX = screenWidth/800.f;
		scaleY = screenHeight/1280.f;
		// Own height is the screen height less 150*scaleY, 1130 px on a 1280-high screen.
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (screenHeight-150*scaleY)));
		setVerticalScrollBarEnabled(true);
		setClipChildren(false);
		// Builds the whole view tree at once; requestLayout then leads to onLayout, which sizes
		// the map.
		createView();
		requestLayout();
	}
	// The logo is added to mapLayout before the groups, and mapLayout becomes this ScrollView's
	// only child, which onLayout reads back as getChildAt(0).
	private void createView() {
		RelativeLayout mapLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mapRelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mapLayout.setLayoutParams(mapRelLayoutParams);
		mapLayout.setClipChildren(false);
		createSubjectLogo(mapLayout);
		createSubjectMap(mapLayout);
		addView(mapLayout);
	}
	// Each pass of the loop places up to six books in one innerLayout: books 1 and 2 left to right
	// on a row, 3 one step down at the right, 4 and 5 right to left on a lower row, 6 down at the
	// left edge. After every book i is incremented and the loop breaks once i reaches count,
	// adding the partial group first, so each innerLayout is added exactly once.
	@SuppressLint("NewApi")
	private void createSubjectMap(RelativeLayout mapLayout) {
		// Icon side, also the step between slots. At scaleX = 1 the slot (left, top) values are 1
		// (280,50), 2 (480,50), 3 (666,168), 4 (480,346), 5 (280,346), 6 (70,474), and nextTop
		// becomes 602.
		int imageWidth = (int) (108*scaleX);
		int i=0;
		while(i<count) {
			RelativeLayout innerLayout = new RelativeLayout(context);
			innerLayout.setClipChildren(false);
			RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			innerLayout.setLayoutParams(relParams);
			pdfLayout[i] = new RelativeLayout(context);
			pdfImageView[i] = new ImageView(context);
			int firstLeft = (int) (280*scaleX);
			int firstTop = nextTop; 
			// Only the first group gets the 50 offset and a lead-in track from 190; later groups
			// start 20 below nextTop with a track from 150, the same span as the sixth slot's
			// horizontal track.
			if(i==0) {
				firstTop += (int) (50*scaleX);
				ImageView trackImageView = new ImageView(context);
				trackImageView.setBackgroundResource(R.drawable.horizontol_tracks);
				RelativeLayout.LayoutParams relFirstTrackParams = new RelativeLayout.LayoutParams((int) (firstLeft-180*scaleX),LayoutParams.WRAP_CONTENT);
				relFirstTrackParams.leftMargin = (int) (190*scaleX);
				// Every horizontal track uses row top + 47*scaleX, so all tracks of a row run at
				// one height.
				relFirstTrackParams.topMargin = (int) (firstTop+47*scaleX);
				trackImageView.setLayoutParams(relFirstTrackParams);
				pdfLayout[i].addView(trackImageView);
			}
			else{
				firstTop+=(int) (20*scaleX);
				ImageView trackImageView = new ImageView(context);
				trackImageView.setBackgroundResource(R.drawable.horizontol_tracks);
				RelativeLayout.LayoutParams relFirstTrackParams = new RelativeLayout.LayoutParams((int) (firstLeft-140*scaleX),LayoutParams.WRAP_CONTENT);
				relFirstTrackParams.leftMargin = (int) (150*scaleX);
				relFirstTrackParams.topMargin = (int) (firstTop+47*scaleX);
				trackImageView.setLayoutParams(relFirstTrackParams);
				pdfLayout[i].addView(trackImageView);
			}
			RelativeLayout.LayoutParams relFirstParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
			relFirstParams.leftMargin = firstLeft;
			relFirstParams.topMargin = firstTop;
			pdfImageView[i].setLayoutParams(relFirstParams);
			// Owned books start with the downloaded image; contains relies on StoreBook equality.
			if(ownedBooks.contains(getStoreBooks().get(i)))
				pdfImageView[i].setImageResource(R.drawable.downloaded_180);
			else
				pdfImageView[i].setImageResource(R.drawable.not_downloaded_180);
			pdfImageView[i].setScaleType(ScaleType.FIT_XY);
			// The listener captures i, so a click reports this book's position.
			setListenersOnView(pdfImageView[i], i);
			pdfLayout[i].addView(pdfImageView[i]);
			// Label, number and name follow the track and icon, which puts the label at child 2 in
			// this slot.
			createTextView(pdfLayout[i], firstTop, firstLeft, i+1);
			innerLayout.addView(pdfLayout[i]);
			pdfLayout[i].bringToFront();
			i++;
			// Stops after the last book, adding the partial group; with count = 1 the map holds
			// only slot 1.
			if(i>=count)
			{
				mapLayout.addView(innerLayout);
				break;
			}
			pdfLayout[i] = new RelativeLayout(context);
			// Second slot is 200 right on the same row; its track spans 2*108-30 = 186 from
			// firstLeft+100, bridging slots 1 and 2.
			int secondLeft = (int) (firstLeft+200*scaleX);
			int secondTop = firstTop;
			ImageView track2ImageView = new ImageView(context);
			track2ImageView.setBackgroundResource(R.drawable.horizontol_tracks);
			RelativeLayout.LayoutParams relSecondTrackParams = new RelativeLayout.LayoutParams((int) ((2*imageWidth)-(30*scaleX)),LayoutParams.WRAP_CONTENT);
			relSecondTrackParams.leftMargin = (int) (firstLeft+100*scaleX);
			relSecondTrackParams.topMargin = (int) (firstTop+47*scaleX);
			track2ImageView.setLayoutParams(relSecondTrackParams);
			pdfLayout[i].addView(track2ImageView);
			pdfImageView[i] = new ImageView(context);
			RelativeLayout.LayoutParams relSecondParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
			relSecondParams.leftMargin = secondLeft;
			relSecondParams.topMargin = secondTop;
			pdfImageView[i].setLayoutParams(relSecondParams);
			if(ownedBooks.contains(getStoreBooks().get(i)))
				pdfImageView[i].setImageResource(R.drawable.downloaded_180);
				else
					pdfImageView[i].setImageResource(R.drawable.not_downloaded_180);
			pdfImageView[i].setScaleType(ScaleType.FIT_XY);
			setListenersOnView(pdfImageView[i], i);
			pdfLayout[i].addView(pdfImageView[i]);
			createTextView(pdfLayout[i], secondTop, secondLeft, i+1);
			innerLayout.addView(pdfLayout[i]);
			pdfLayout[i].bringToFront();
			i++;
			if(i>=count)
			{
				mapLayout.addView(innerLayout);
				innerLayout.bringToFront();
				break;
			}
			pdfLayout[i] = new RelativeLayout(context);
			// Third slot steps right by 2*imageWidth-30 and down by imageWidth+10: from (480,50)
			// to (666,168) at scaleX = 1.
			int thirdLeft = (int) (secondLeft+(2*imageWidth)-(30*scaleX));
			int thirdTop = (int) (secondTop+imageWidth+(10*scaleX));
			ImageView track3ImageView = new ImageView(context);
			track3ImageView.setBackgroundResource(R.drawable.horizontol_tracks);
			// Width (666+40-480)-98 = 128 from left 578, ending at 706; the vertical track goes 20
			// beyond that end, at 726, before createVerticalTrack's own -13 shift.
			RelativeLayout.LayoutParams relThirdTrackParams = new RelativeLayout.LayoutParams((int) ((thirdLeft+(40*scaleX)-secondLeft)-(98*scaleX)),LayoutParams.WRAP_CONTENT);
			relThirdTrackParams.leftMargin = (int) (secondLeft+(98*scaleX));
			relThirdTrackParams.topMargin = (int) (firstTop+47*scaleX);
			track3ImageView.setLayoutParams(relThirdTrackParams);
			pdfLayout[i].addView(track3ImageView);
			// Added after the horizontal track and before the icon, so in this slot the icon is
			// child 2 and the "Downloading.." label child 3.
			createVerticalTrack(pdfLayout[i], secondTop, relThirdTrackParams.leftMargin+relThirdTrackParams.width+(int) (20*scaleX),i);
			pdfImageView[i] = new ImageView(context);
			RelativeLayout.LayoutParams relThirdParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
			relThirdParams.leftMargin = thirdLeft;
			relThirdParams.topMargin = thirdTop;
			pdfImageView[i].setLayoutParams(relThirdParams);
			if(ownedBooks.contains(getStoreBooks().get(i)))
				pdfImageView[i].setImageResource(R.drawable.downloaded_180);
				else
					pdfImageView[i].setImageResource(R.drawable.not_downloaded_180);
			pdfImageView[i].setScaleType(ScaleType.FIT_XY);
			setListenersOnView(pdfImageView[i], i);
			pdfLayout[i].addView(pdfImageView[i]);
			// Vertical variant: same views as createTextView with slightly different label
			// offsets.
			createVerticalTextView(pdfLayout[i], thirdTop, thirdLeft, i+1);
			innerLayout.addView(pdfLayout[i]);
			pdfLayout[i].bringToFront();
			i++;
			if(i>=count)
			{
				mapLayout.addView(innerLayout);
				innerLayout.bringToFront();
				break;
			}
			pdfLayout[i] = new RelativeLayout(context);
			int fourthLeft = secondLeft;
			// Lower row top is secondTop + 2*(108+40) = 346 at scaleX = 1, leaving room under the
			// third icon, which ends at 168 + 108 = 276.
			int fourthTop = (int) (secondTop+(2*(imageWidth+(40*scaleX))));
			ImageView track4ImageView = new ImageView(context);
			track4ImageView.setBackgroundResource(R.drawable.horizontol_tracks);
			// Same width and left as the third slot's track, so both rows meet the vertical track
			// at the same x.
			RelativeLayout.LayoutParams relFourthTrackParams = new RelativeLayout.LayoutParams((int) ((thirdLeft+(40*scaleX)-secondLeft)-(98*scaleX)),LayoutParams.WRAP_CONTENT);
			relFourthTrackParams.leftMargin = (int) (secondLeft+(98*scaleX));
			relFourthTrackParams.topMargin = (int) (fourthTop+47*scaleX);
			track4ImageView.setLayoutParams(relFourthTrackParams);
			pdfLayout[i].addView(track4ImageView);
			pdfImageView[i] = new ImageView(context);
			RelativeLayout.LayoutParams relFourthParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
			relFourthParams.leftMargin = fourthLeft;
			relFourthParams.topMargin = fourthTop;
			pdfImageView[i].setLayoutParams(relFourthParams);
			if(ownedBooks.contains(getStoreBooks().get(i)))
				pdfImageView[i].setImageResource(R.drawable.downloaded_180);
				else
					pdfImageView[i].setImageResource(R.drawable.not_downloaded_180);
			pdfImageView[i].setScaleType(ScaleType.FIT_XY);
			setListenersOnView(pdfImageView[i], i);
			pdfLayout[i].addView(pdfImageView[i]);
			createTextView(pdfLayout[i], fourthTop, fourthLeft, i+1);
			innerLayout.addView(pdfLayout[i]);
			pdfLayout[i].bringToFront();
			i++;
			if(i>=count)
			{
				mapLayout.addView(innerLayout);
				innerLayout.bringToFront();
				break;
			}
			pdfLayout[i] = new RelativeLayout(context);
			// Fifth slot lines up under the first; its track, 113 wide from firstLeft+100, links
			// it to the fourth.
			int fifthLeft = firstLeft;
			int fifthTop = fourthTop;
			ImageView track5ImageView = new ImageView(context);
			track5ImageView.setBackgroundResource(R.drawable.horizontol_tracks);
			RelativeLayout.LayoutParams relFifthTrackParams = new RelativeLayout.LayoutParams((int) (imageWidth+(5*scaleX)),LayoutParams.WRAP_CONTENT);
			relFifthTrackParams.leftMargin = (int) (fifthLeft+100*scaleX);
			relFifthTrackParams.topMargin = (int) (fifthTop+47*scaleX);
			track5ImageView.setLayoutParams(relFifthTrackParams);
			pdfLayout[i].addView(track5ImageView);
			pdfImageView[i] = new ImageView(context);
			RelativeLayout.LayoutParams relFifthParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
			relFifthParams.leftMargin = fifthLeft;
			relFifthParams.topMargin = fifthTop;
			pdfImageView[i].setLayoutParams(relFifthParams);
			if(ownedBooks.contains(getStoreBooks().get(i)))
				pdfImageView[i].setImageResource(R.drawable.downloaded_180);
			else
				pdfImageView[i].setImageResource(R.drawable.not_downloaded_180);
			pdfImageView[i].setScaleType(ScaleType.FIT_XY);
			setListenersOnView(pdfImageView[i], i);
			pdfLayout[i].addView(pdfImageView[i]);
			createTextView(pdfLayout[i], fifthTop, fifthLeft, i+1);
			innerLayout.addView(pdfLayout[i]);
			pdfLayout[i].bringToFront();
			i++;
			if(i>=count) 
			{
				mapLayout.addView(innerLayout);
				innerLayout.bringToFront();
				break;
			}
			pdfLayout[i] = new RelativeLayout(context);
			// Sixth slot moves to the left edge at 70 and one step down: 346 + 108 + 20 = 474.
			int sixthLeft = (int) (70*scaleX);
			int sixthTop = (int) (fourthTop+(imageWidth+(20*scaleX)));
			// Vertical track at x 130 from the lower row; added first, so here the vertical track
			// is child 0, the horizontal track 1, icon 2 and label 3.
			createVerticalTrack(pdfLayout[i], fifthTop, (int) (130*scaleX),i);
			ImageView track6ImageView = new ImageView(context);
			track6ImageView.setBackgroundResource(R.drawable.horizontol_tracks);
			// Width fifthLeft-140 = 140 from left 150, the span every later group's lead-in track
			// repeats.
			RelativeLayout.LayoutParams relSixthTrackParams = new RelativeLayout.LayoutParams((int) (fifthLeft-140*scaleX),LayoutParams.WRAP_CONTENT);
			relSixthTrackParams.leftMargin = (int) (150*scaleX);
			relSixthTrackParams.topMargin = (int) (fifthTop+47*scaleX);
			track6ImageView.setLayoutParams(relSixthTrackParams);
			pdfLayout[i].addView(track6ImageView);
			pdfImageView[i] = new ImageView(context);
			RelativeLayout.LayoutParams relSixthParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
			relSixthParams.leftMargin = sixthLeft;
			relSixthParams.topMargin = sixthTop;
			pdfImageView[i].setLayoutParams(relSixthParams);
			if(ownedBooks.contains(getStoreBooks().get(i)))
				pdfImageView[i].setImageResource(R.drawable.downloaded_180);
			else
				pdfImageView[i].setImageResource(R.drawable.not_downloaded_180);
			pdfImageView[i].setScaleType(ScaleType.FIT_XY);
			// Set before any break so the next pass starts below this icon: 474 + 108 + 20 = 602.
			nextTop = (int) (sixthTop+imageWidth+(20*scaleX));
			setListenersOnView(pdfImageView[i], i);
			pdfLayout[i].addView(pdfImageView[i]);
			createVerticalTextView(pdfLayout[i], sixthTop, sixthLeft, i+1);
			innerLayout.addView(pdfLayout[i]);
			pdfLayout[i].bringToFront();
			i++;
			if(i>=count) 
			{
				mapLayout.addView(innerLayout);
				innerLayout.bringToFront();
				break;
			}
			// Reached only when books remain after a full group of six; partial groups are added
			// in the breaks above.
			mapLayout.addView(innerLayout);
		}
	}
	// Logo column 195 scaled px wide: a RelativeLayout stacking an empty FIT_XY square under the
	// subject icon, then the bold subject name. If subjectName has no entry in
	// Utils.subjectDrawableMap the icon gets no image.
	private void createSubjectLogo(RelativeLayout mapLayout) {
		LinearLayout layout = new LinearLayout(context);
		layout.setClipChildren(false);
		layout.setLayoutParams(new LinearLayout.LayoutParams((int)(195*scaleX),LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView textView = new TextView(context);
		textView.setText(subjectName);
		textView.setTextSize(22*scaleX);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setShadowLayer(1, 2, 2, Color.rgb(255, 255, 255));
		textView.setTextColor(Color.rgb(102, 102, 102));
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textParams);
		textView.setMaxWidth((int) (200*scaleX));
		RelativeLayout relativeLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
				(int) (195*scaleX),
				LinearLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relativeParams);
		ImageView innnerImage = new ImageView(context);
		if(Utils.subjectDrawableMap.containsKey(subjectName)) {
			innnerImage.setImageResource(Utils.subjectDrawableMap.get(subjectName));
		}
		innnerImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// These params replace the WRAP_CONTENT ones set just above, fixing the icon to a
		// 195*scaleX square.
		LinearLayout.LayoutParams innerImageParams = new LinearLayout.LayoutParams(
				(int) (195*scaleX),
				(int) (195*scaleX));
		innnerImage.setLayoutParams(innerImageParams );
		innnerImage.setScaleType(ScaleType.CENTER_INSIDE);
		ImageView subjectImageView = new ImageView(context); 
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				(int) (195*scaleX),
				(int) (195*scaleX));
		subjectImageView.setLayoutParams(imageParams);
		subjectImageView.setScaleType(ScaleType.FIT_XY);
		relativeLayout.addView(subjectImageView);
		relativeLayout.addView(innnerImage);
		layout.addView(relativeLayout);
		layout.addView(textView);
		mapLayout.addView(layout);
		layout.bringToFront();
		// Status comes from the first book only. SUCCESSFUL opens book 0 directly; any other
		// status, including null for an empty list, leads to the download-all prompt, or to a
		// toast when there are no books.
		layout.setOnClickListener(new ApplicationOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v, context);
				//Calculate book status.
				DOWNLOAD_STATUS status = storeBooks.size()>0 ? DownloadUtils.checkIfBookNeedToBeDownloaded(storeBooks.get(0), context, UserSelection.STUDY) : null;
				if(status == DOWNLOAD_STATUS.SUCCESSFUL) {
					BookRenderingActivity bookRenderingActivity = new BookRenderingActivity(context);
					bookRenderingActivity.loadBook(getStoreBooks(),0, context,isRunning,false,UserSelection.STUDY,false,0);
				} else {
					if( storeBooks.size()>0){
						localMapViewItemOnClickListener.showDownloadAllPrompt("Download all Books", context,storeBooks,false,isRunning);
					}else{
						Toast.makeText(context, "No books availabe for the course", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Shrinks the column to 90% around its center on press and restores it on release;
		// returning false lets the event continue to the click listener, so the animation and the
		// click both run.
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == event.ACTION_DOWN) {
					ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, v.getWidth()/2, v.getHeight()/2);
					scaleAnimation.setFillAfter(true);
					v.startAnimation(scaleAnimation);
				} else if(event.getAction() == event.ACTION_UP) {
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, v.getWidth()/2, v.getHeight()/2);
					scaleAnimation.setFillAfter(true);
					v.startAnimation(scaleAnimation);
				} 
				return false;
			}
		});
	}

	// Wires one book icon: the click hands position i and the full storeBooks list to the shared
	// listener in study mode; the touch handler gives the same press animation as the logo.
	private void setListenersOnView(ImageView pdfImageView2, int i) {
		pdfImageView2.setOnClickListener(new ApplicationOnClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v, context);
				localMapViewItemOnClickListener.onItemClick(context, i, true,storeBooks,isRunning,UserSelection.STUDY,false,0);
			}

		});
		pdfImageView2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == event.ACTION_DOWN) {
					ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, v.getWidth()/2, v.getHeight()/2);
					scaleAnimation.setFillAfter(true);
					v.startAnimation(scaleAnimation);
				} else if(event.getAction() == event.ACTION_UP) {
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, v.getWidth()/2, v.getHeight()/2);
					scaleAnimation.setFillAfter(true);
					v.startAnimation(scaleAnimation);
				} 
				return false;
			}
		});

	}

	// Height depends on the slot: a third slot gets 300, a sixth slot 288, and the last book on
	// the map gets 128 in either slot. With count = 6, i = 5 is last and gets 128; with count = 9
	// it gets 288. The given point is shifted by -13 on x and +46 on y, both scaled.
	private void createVerticalTrack(RelativeLayout pdfLayout, int top, int left, int i) {
		ImageView track5ImageView = new ImageView(context);
		track5ImageView.setBackgroundResource(R.drawable.vertical_tracks);
		RelativeLayout.LayoutParams relFifthTrackParams;
		if(i<count-1){
			relFifthTrackParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (300*scaleX));
		}
		else{
			relFifthTrackParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (128*scaleX));
		}
		// The sixth-slot case overrides the choice above and repeats the last-book test so the
		// last book still gets 128.
		if((i+1)%6==0){
			relFifthTrackParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (288*scaleX));
			if(i>=count-1)
				relFifthTrackParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (128*scaleX));
		}
		relFifthTrackParams.leftMargin = (int) (left-13*scaleX);
		relFifthTrackParams.topMargin = (int) (top+46*scaleX);
		track5ImageView.setLayoutParams(relFifthTrackParams);
		pdfLayout.addView(track5ImageView);
	}
	// index is 1-based: it is shown as the number, and index-1 selects the book for the name and
	// the download lookup. Adds the "Downloading.." label, the number and the name in that order,
	// which the listener's child-index rule relies on.
	private void createVerticalTextView(RelativeLayout firstPdfLayout, int firstTop, int firstLeft,int index) {
		TextView innerTextView = new TextView(context);
		innerTextView.setText(index+"");
		RelativeLayout.LayoutParams innerTextParams = new RelativeLayout.LayoutParams(
				(int) (108*scaleX), 
				(int) (108*scaleX)
				);
		innerTextParams.leftMargin = firstLeft;
		innerTextParams.topMargin = firstTop;
		innerTextView.setPadding((int) (15*scaleX), (int) (15*scaleX), (int) (15*scaleX), (int) (15*scaleX));
		innerTextView.setTextSize(26*scaleX);
		innerTextView.setTextColor(Color.GRAY);
		innerTextView.setLayoutParams(innerTextParams);
		innerTextView.setGravity(Gravity.CENTER);
		TextView textView = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (148*scaleX),
				LayoutParams.WRAP_CONTENT
				);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Name text grows with the square root of scaleX, gentler than the number: at scaleX =
		// 1.35 it is about 16.3 sp against 35.1 sp.
		textView.setTextSize((float) (14*Math.sqrt(scaleX)));
		textView.setMaxLines(3);
		textView.setMinLines(2);	
		textView.setText(getStoreBooks().get(index-1).getName());
		params.leftMargin = (int) (firstLeft-(26 * scaleX));
		params.topMargin = (int) (firstTop + (100 * scaleX));
		textView.setLayoutParams(params);
		TextView progressBar = new TextView(context);
		progressBar.setText("Downloading..");
		progressBar.setTextColor(Color.GRAY);
		progressBar.setTextSize((float) (12*Math.sqrt(scaleX)));
		progressBar.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams progressBarparams = new RelativeLayout.LayoutParams(
				(int) (148*scaleX),
				LayoutParams.WRAP_CONTENT
				);
		progressBarparams.leftMargin = (int) (firstLeft-(26 * scaleX));
		progressBarparams.topMargin = (int) (firstTop - (30 * scaleX));
		progressBar.setLayoutParams(progressBarparams);
		progressBar.setVisibility(View.GONE);

		// A version download reference takes priority; 0 means none is stored and falls back to
		// the plain reference. Only a nonzero reference whose status is RUNNING shows the label
		// when the view is built.
		long reference = LoginLibUtils.getVersionDownloadReference(context, storeBooks.get(index-1).getBookID());
		if(reference==0)
			reference = LoginLibUtils.getDownloadReference(context,storeBooks.get(index-1).getBookID());

		if(reference!=0){
			DOWNLOAD_STATUS status = DownloadUtils.checkIfDownloaded(reference, context);
			if(status==DownloadUtils.DOWNLOAD_STATUS.RUNNING){
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		else
			progressBar.setVisibility(View.GONE);
		firstPdfLayout.addView(progressBar);
		firstPdfLayout.addView(innerTextView);
		firstPdfLayout.addView(textView);
	}
	// Same views and download check as createVerticalTextView; only offsets differ: name 103 below
	// the row top instead of 100, label at -16/-20 instead of -26/-30.
	private void createTextView(RelativeLayout firstPdfLayout, int firstTop, int firstLeft,int index) {
		TextView innerTextView = new TextView(context);
		innerTextView.setText(index+"");
		RelativeLayout.LayoutParams innerTextParams = new RelativeLayout.LayoutParams(
				(int) (108*scaleX), 
				(int) (108*scaleX)
				);
		innerTextParams.leftMargin = firstLeft;
		innerTextParams.topMargin = firstTop;
		innerTextView.setPadding((int) (15*scaleX), (int) (15*scaleX), (int) (15*scaleX), (int) (15*scaleX));
		innerTextView.setTextSize(26*scaleX);
		innerTextView.setTextColor(Color.GRAY);
		innerTextView.setLayoutParams(innerTextParams);
		innerTextView.setGravity(Gravity.CENTER);
		TextView textView = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (148*scaleX),
				LayoutParams.WRAP_CONTENT
				);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextSize((float) (14*Math.sqrt(scaleX)));
		textView.setMaxLines(3);
		textView.setMinLines(2);	
		textView.setText(getStoreBooks().get(index-1).getName());
		params.leftMargin = (int) (firstLeft-(26 * scaleX));
		params.topMargin = (int) (firstTop + (103 * scaleX));
		textView.setLayoutParams(params);
		TextView progressBar = new TextView(context);
		progressBar.setText("Downloading..");
		progressBar.setTextColor(Color.GRAY);
		progressBar.setTextSize((float) (12*Math.sqrt(scaleX)));
		progressBar.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams progressBarparams = new RelativeLayout.LayoutParams(
				(int) (148*scaleX),
				LayoutParams.WRAP_CONTENT
				);
		progressBarparams.leftMargin = (int) (firstLeft-(16 * scaleX));
		progressBarparams.topMargin = (int) (firstTop - (20 * scaleX));
		progressBar.setLayoutParams(progressBarparams);
		progressBar.setVisibility(View.GONE);

		long reference = LoginLibUtils.getVersionDownloadReference(context, storeBooks.get(index-1).getBookID());
		if(reference==0)
			reference = LoginLibUtils.getDownloadReference(context,storeBooks.get(index-1).getBookID());

		if(reference!=0){
			DOWNLOAD_STATUS status = DownloadUtils.checkIfDownloaded(reference, context);
			if(status==DownloadUtils.DOWNLOAD_STATUS.RUNNING){
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		else
			progressBar.setVisibility(View.GONE);
		firstPdfLayout.addView(progressBar);
		firstPdfLayout.addView(innerTextView);
		firstPdfLayout.addView(textView);
	}
	// Lays out only the map layout, from y 10 down to 480*scaleY plus 300*scaleY per three books,
	// which sets how far the view scrolls. With count 15 and scaleY 1 the bottom is 480 + 5*300 =
	// 1980; count/3 is integer division, so 16 books give the same height as 15.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		final View v = this.getChildAt(0);
		final int temp = count/3;
		v.layout(0, 10, screenWidth, (int) ((480*scaleY)+(  (temp*300)*scaleY)));
	}
	// Marks one icon as downloaded without touching its label; position must be below count.
	public void updateImageView(final int position) {
			pdfImageView[position].setImageDrawable(getResources().getDrawable(R.drawable.downloaded_180));

	}

	// Looks up one DownloadManager entry by id; the acceptance test itself is
	// LoginLibUtils.checkStatus.
	public boolean checkIfDownloaded(final long downloadReference){
		final DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
		myDownloadQuery.setFilterById(downloadReference);
		final DownloadManager downloadManager =(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		final Cursor cursor = downloadManager.query(myDownloadQuery);
		// Returns true only when the query returns a row and LoginLibUtils.checkStatus accepts it.
		// An unknown id gives false. The cursor is closed on every return.
		try {
			if (cursor.moveToFirst()) {
				if(LoginLibUtils.checkStatus(cursor))
					return true;
				else
					return false;
			} else
				return false;
		} finally {
			cursor.close();
		}

	}
	public ArrayList<StoreBook> getStoreBooks() {
		return storeBooks;
	}
	// Swaps only the reference: the views, pdfLayout, pdfImageView and count keep the sizes built
	// in the constructor.
	public void setStoreBooks(ArrayList<StoreBook> storeBooks) {
		this.storeBooks = storeBooks;
	}

}
