/*
 * Builds a screen that pairs a swipeable pager of per-category pages with a horizontal bar of
 * numbered category tiles above it, and keeps the two in step. The constructor loads the
 * owned-book list, derives scale factors from the screen size, and adds children in a fixed order:
 * pager, background, separator, bar, left and right arrows, then an optional help hint. onLayout
 * reads the children back by that index. A swipe reaches onPageSelected, which recolours tiles and
 * auto-scrolls the bar, while a tile tap sets scrollViewItemClicked before moving the pager so
 * onPageSelected takes its tap branch. currentViewIndex is the shared record of the selected page.
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrono.commonlibrary.category.view.HelpView;
import com.zenrono.commonlibrary.category.view.HelpView.ArrowDirection;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.application.ZenroNoApplication;
import com.zenrono.reader.category.adapters.MapCategoryViewAdapter;
import com.zenrono.reader.database.OwnedBookMetaDAO;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class MapCategoryView extends RelativeLayout implements
		OnGestureListener {

	/**
	 * Bar scroll offset saved on each tile tap; at construction both are 0, so the scrollTo at the
	 * end of createSubjectBar starts the bar at its left edge.
	 */
	private int scrollX;
	private int scrollY;
	private HorizontalScrollView horizontalScrollView;
	private Context context;
	/**
	 * Replaced by the category count in the constructor; it decides help creation, bar centring,
	 * touch blocking and arrow layout.
	 */
	int count = 8;
	private FragmentManager fragmentManager;
	/**
	 * Selected page index, written by both the pager listener and the tile click handlers; each
	 * reads the old value first to find the tile to gray out.
	 */
	private int currentViewIndex;
	private ViewPager mapViewPager;
	private HelpView helpView;
	private int height;
	private int width;
	/**
	 * Ratios of the screen to an 800 by 1280 design; on a 1080 by 1920 screen scaleX is 1.35 and
	 * scaleY 1.5, and the pixel constants below are multiplied by one of them.
	 */
	private float scaleX;
	private float scaleY;
	/**
	 * True between a tile tap and the page change it triggers, so that change skips the help-flag
	 * and auto-scroll path.
	 */
	private boolean scrollViewItemClicked;
	private ArrayList<StoreBook> ownedBooks;
	private ArrayList<CourseCategory> courseCategorys;

	public MapCategoryView(Context context,
			ArrayList<CourseCategory> courseCategorys,
			FragmentManager fragmentManager, int clickedView) {
		super(context);

		this.setCourseCategorys(courseCategorys);
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.currentViewIndex = clickedView;
		this.count = courseCategorys.size();
		// The DAO is opened only around this read and closed right after; the list is handed to
		// the pager adapter.
		OwnedBookMetaDAO mOwnedBookMetaDAO = ZenroNoApplication.getInstance()
				.getOwnedBookMetaDAO();
		mOwnedBookMetaDAO.open();
		ownedBooks = mOwnedBookMetaDAO.getOwnedBooks();
		mOwnedBookMetaDAO.close();
		this.height = getResources().getDisplayMetrics().heightPixels;
		this.width = getResources().getDisplayMetrics().widthPixels;
		this.scaleX = (float) getResources().getDisplayMetrics().widthPixels
				/ (float) 800;
		this.scaleY = (float) getResources().getDisplayMetrics().heightPixels
				/ (float) 1280;
		setClipChildren(false);
		createView();
	}

	private void createView() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		requestLayout();
		createViewPager();
		createDummyView();
		createSubjectBar();
		createArrows();
		// A hint is only created with more than one page; it points right unless the start page is
		// the last, where only a leftward swipe is possible.
		if (count > 1) {
			if (currentViewIndex < (count - 1))
				createHelpView(ArrowDirection.RIGHT);
			else
				createHelpView(ArrowDirection.LEFT);
		}
		requestLayout();
	}

	/**
	 * Both arrows are always added so the child indices used by onLayout stay fixed, but onLayout
	 * positions them only when there are more than five categories.
	 */
	private void createArrows() {
		ImageView leftArrow = new ImageView(context);
		LayoutParams mapRelLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftArrow.setLayoutParams(mapRelLayoutParams);
		leftArrow.setImageResource(R.drawable.arrow_left);
		leftArrow.setScaleType(ScaleType.FIT_END);
		addView(leftArrow);
		ImageView rightArrow = new ImageView(context);
		mapRelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rightArrow.setLayoutParams(mapRelLayoutParams);
		rightArrow.setImageResource(R.drawable.arrow_right);
		rightArrow.setScaleType(ScaleType.FIT_START);
		addView(rightArrow);
	}

	private void createHelpView(ArrowDirection direction) {
		// The hint appears only while the stored "MAP" help flag is unset; the first swipe sets
		// it, so later views skip the hint.
		if (!CommonUtils.getHelpFlag(context, "MAP")) {
			helpView = new HelpView(context, "Swipe to Change", direction, false);
			addView(helpView);
			// bringToFront moves the hint to the end of the child list, where it already is, so
			// its index is unchanged.
			helpView.bringToFront();
			if (count == 1)
				helpView.setVisibility(View.GONE);
			helpView.animateView();
			requestLayout();
		}

	}

	private void createViewPager() {
		mapViewPager = new ViewPager(context);
		mapViewPager.setAdapter(new MapCategoryViewAdapter(fragmentManager,
				this.getCourseCategorys(), ownedBooks));
		LayoutParams mapRelLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mapViewPager.setLayoutParams(mapRelLayoutParams);

		mapViewPager.setId(R.id.view_pager);
		// Runs before the listener is attached, so selecting the start page fires no
		// onPageSelected.
		mapViewPager.setCurrentItem(currentViewIndex);
		mapViewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				if (!scrollViewItemClicked) {
					CommonUtils.setHelpFlag("MAP", true, context);
					if (helpView != null)
						helpView.setVisibility(View.GONE);
					if (position >= 0) {
						LinearLayout layout = (LinearLayout) horizontalScrollView
								.getChildAt(0);
						final View view = layout.getChildAt(position);
						// Scrolls so the selected tile sits two tile widths from the bar's left
						// edge; with 120 px tiles, position 6 has left 720 and the bar scrolls to
						// 480. Negative targets, as for positions 0 and 1, are clamped by
						// HorizontalScrollView.scrollTo. The scroll is posted so it runs after any
						// pending layout.
						final int viewLeft = view.getLeft()
								- (2 * view.getWidth());
						horizontalScrollView.post(new Runnable() {
							@Override
							public void run() {
								horizontalScrollView.scrollTo(viewLeft, 0);
							}
						});
					}
				} else {
					// Tap branch: the flag is cleared so the next swipe is treated as a swipe. At
					// the first or last page the hint is rebuilt to point toward the remaining
					// pages, and createHelpView still adds it only while the "MAP" flag is unset.
					scrollViewItemClicked = false;
					if (position == 0 & helpView != null) {
						helpView.setVisibility(View.GONE);
						// removeView followed by createHelpView re-adds the hint at the end of the
						// child list, so it lands back at index 6.
						removeView(helpView);
						createHelpView(ArrowDirection.RIGHT);
					} else if (position == count - 1 & helpView != null) {
						helpView.setVisibility(View.GONE);
						removeView(helpView);
						createHelpView(ArrowDirection.LEFT);
					}
				}
				if (CommonUtils.getSound(context)) {
					// Compares against the previous index before it is overwritten below: a move
					// to a higher page plays the left-navigation effect and anything else plays
					// the right one. After a tap, currentViewIndex already equals position, so the
					// right effect plays.
					if (currentViewIndex < position) {
						AudioManager am = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
						float vol = 1.0f;
						am.playSoundEffect(
								AudioManager.FX_FOCUS_NAVIGATION_LEFT, vol);
					} else {
						AudioManager am = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
						float vol = 1.0f;
						am.playSoundEffect(
								AudioManager.FX_FOCUS_NAVIGATION_RIGHT, vol);
					}
				}
				// Each bar tile is a vertical LinearLayout holding the name text at index 0 and a
				// RelativeLayout at index 1, whose children are the square image (0) and the
				// number text (1); this reaches the previously selected tile's number.
				RelativeLayout layout = (RelativeLayout) ((LinearLayout) ((LinearLayout) horizontalScrollView
						.getChildAt(0)).getChildAt(currentViewIndex)).getChildAt(1);
				ImageView sub = (ImageView) layout.getChildAt(0);
				TextView txt = (TextView) layout.getChildAt(1);
				txt.setTextColor(Color.GRAY);
				sub.setImageResource(R.drawable.gray_106);
				RelativeLayout layout2 = (RelativeLayout) ((LinearLayout) ((LinearLayout) horizontalScrollView
						.getChildAt(0)).getChildAt(position)).getChildAt(1);
				ImageView subjectImageView = (ImageView) layout2.getChildAt(0);
				TextView txt2 = (TextView) layout2.getChildAt(1);
				// After a tap the old index already equals position, so the graying above hits
				// this same tile and this line turns it white again.
				txt2.setTextColor(Color.rgb(255, 255, 255));
				currentViewIndex = position;
			}
		});
		addView(mapViewPager);
	}

	/**
	 * Adds the header background and the separator image as children 1 and 2, which onLayout
	 * places above and just below the pager's top.
	 */
	private void createDummyView() {
		View view = new View(context);
		view.setBackgroundResource(R.drawable.scroll_view_background);
		addView(view);
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.separator);
		img.setScaleType(ScaleType.FIT_XY);
		addView(img);
	}

	private void createSubjectBar() {
		horizontalScrollView = new HorizontalScrollView(context);
		horizontalScrollView.setId(1212);
		horizontalScrollView
				.setBackgroundResource(R.drawable.scroll_view_background);
		horizontalScrollView.setScrollbarFadingEnabled(false);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		horizontalScrollView.setHorizontalFadingEdgeEnabled(false);
		LinearLayout scrollInnerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
				width, LayoutParams.WRAP_CONTENT);
		horizontalScrollView.setLayoutParams(scrollParams);
		horizontalScrollView.setPadding((int) (10 * scaleX),
				(int) (10 * scaleX), (int) (10 * scaleX), 0);
		horizontalScrollView.addView(scrollInnerLayout);
		// With fewer than five tiles they all fit, so this listener consumes the bar's touches and
		// dragging cannot scroll it.
		if (count < 5) {
			horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		for (int i = 0; i < count; i++) {
			// First Text Layout
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// Tiles are 120 by 134 design px with 5 px right padding; five of them fill the 600 px
			// bar that onLayout gives at scaleX 1.
			LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
					(int) (120 * scaleX), (int) (134 * scaleX));
			linearLayout.setPadding(0, 0, (int) (5 * scaleX), 0);
			linearLayout.setLayoutParams(relativeParams);
			linearLayout.setGravity(Gravity.CENTER);
			// Text view
			TextView textView = new TextView(context);
			textView.setText(getCourseCategorys().get(i).getName());
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (115 * scaleX), LayoutParams.WRAP_CONTENT));
			// Text size grows with the square root of scaleX, so at scaleX 1.44 it is 15.6 rather
			// than 18.7.
			textView.setTextSize((float) (13 * Math.sqrt(scaleX)));
			textView.setMaxLines(2);
			textView.setMinLines(2);
			textView.setMaxWidth((int) (115 * scaleX));
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			// Image Relative Layout
			RelativeLayout imageRelativeLayout = new RelativeLayout(context);
			// image Relative Params
			LayoutParams imageRelativeParams = new LayoutParams(
					(int) (75 * scaleX), (int) (75 * scaleX));
			imageRelativeParams.leftMargin = (int) (15 * scaleX);
			// setting Layout params
			imageRelativeLayout.setLayoutParams(imageRelativeParams);
			// rectangle image view
			ImageView subjectImageView = new ImageView(context);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					(int) (75 * scaleX), (int) (75 * scaleX));
			subjectImageView.setLayoutParams(imageParams);
			subjectImageView.setImageResource(R.drawable.gray_106);
			subjectImageView.setScaleType(ScaleType.FIT_XY);
			// Text View For Inner
			final TextView innerTextView = new TextView(context);
			// Tiles are numbered from 1, and only the start page's number is drawn white.
			innerTextView.setText("" + (i + 1));
			LinearLayout.LayoutParams innerTextParams = new LinearLayout.LayoutParams(
					(int) (75 * scaleX), (int) (75 * scaleX));
			innerTextView.setPadding((int) (15 * scaleX), (int) (15 * scaleX),
					(int) (15 * scaleX), (int) (15 * scaleX));
			innerTextView.setTextSize(22 * scaleX);
			innerTextView.setTextColor(Color.GRAY);
			innerTextView.setLayoutParams(innerTextParams);
			innerTextView.setGravity(Gravity.CENTER);
			if (currentViewIndex == i) {
				innerTextView.setTextColor(Color.rgb(255, 255, 255));
			}

			imageRelativeLayout.addView(subjectImageView);
			imageRelativeLayout.addView(innerTextView);

			linearLayout.addView(textView);
			linearLayout.addView(imageRelativeLayout);
			final int myView = i;
			imageRelativeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved before the pager moves, so onPageSelected takes the tap path and skips
					// its auto-scroll. A tap on the page shown fires no page change, so sets no flag.
					scrollViewItemClicked = myView != currentViewIndex;
					scrollX = horizontalScrollView.getScrollX();
					scrollY = horizontalScrollView.getScrollY();
					// Grays the number and resets the image of the tile selected before this tap.
					RelativeLayout layout = (RelativeLayout) ((LinearLayout) ((LinearLayout) horizontalScrollView
							.getChildAt(0)).getChildAt(currentViewIndex)).getChildAt(1);
					ImageView sub = (ImageView) layout.getChildAt(0);
					TextView txt = (TextView) layout.getChildAt(1);
					txt.setTextColor(Color.GRAY);
					sub.setImageResource(R.drawable.gray_106);
					innerTextView.setTextColor(Color.rgb(255, 255, 255));
					currentViewIndex = myView;
					// When the page changes, onPageSelected runs with scrollViewItemClicked set
					// and resets it.
					mapViewPager.setCurrentItem(currentViewIndex);
				}
			});
			scrollInnerLayout.addView(linearLayout);
		}
		addView(horizontalScrollView);
		// bringToFront moves a child to the end of the child list; the bar is already last here,
		// so it stays at index 3 as onLayout expects.
		horizontalScrollView.bringToFront();
		horizontalScrollView.scrollTo(scrollX, scrollY);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		float margin = 0;
		if (count < 5) {
			// Centres fewer tiles: with 3 tiles at scaleX 1 the margin is 120 px per side,
			// shrinking the bar from 600 to 360 px, exactly three tiles.
			margin = (5 - count) * 60 * scaleX;
		}
		View map = getChildAt(0);
		if (map != null) {
			// The pager fills the screen below a 160 * scaleY header holding the background and
			// the bar.
			map.layout(0, (int) (160 * scaleY), width, height);
			// setTop exists only from API 11.
			if (Build.VERSION.SDK_INT >= 11)
				map.setTop((int) (160 * scaleY));
			View dummy = getChildAt(1);
			dummy.layout(0, 0, width, (int) (160 * scaleY));
			View dummy2 = getChildAt(2);
			dummy2.layout(0, (int) (160 * scaleY), width, (int) (197 * scaleY));
			View v = getChildAt(3);
			// The bar is 150 * scaleX tall and inset 100 * scaleX plus margin on each side,
			// leaving the 80 to 100 band for the arrows.
			v.layout((int) ((100 * scaleX + margin)), 0,
					(int) (width - (100 * scaleX) - margin),
					(int) (150 * scaleX));
			// Arrows are positioned only when there are more tiles than the five that fit;
			// otherwise they are never laid out.
			if (count > 5) {
				View leftArrow = getChildAt(4);
				leftArrow.layout((int) ((80 * scaleX + margin)),
						(int) (65 * scaleX), (int) ((100 * scaleX + margin)),
						(int) (85 * scaleX));
				View rightArrow = getChildAt(5);
				rightArrow.layout(
						(int) (width - (100 * scaleX) - margin),
						(int) (65 * scaleX),
						(int) (width - (80 * scaleX) - margin),
						(int) (85 * scaleX));
			}
			// getChildAt returns null past the last child, so with no hint added this block is
			// skipped; the size comes from the helpView field.
			HelpView help = (HelpView) getChildAt(6);
			if (help != null) {
				if (count == 1)
					help.setVisibility(View.GONE);
				// A RIGHT hint is anchored to the right edge and a LEFT hint to the left, each
				// textWidth + 20 * scaleX wide with its bottom 200 * scaleX above the screen
				// bottom.
				if (helpView.getArrowDirection() == ArrowDirection.RIGHT)
					help.layout((int) (width - helpView.getTextWidth() - 20
							* scaleX), (int) (height - helpView.getTextHeight()
							- 200 * scaleX), width,
							(int) (height - 200 * scaleX));
				else if (helpView.getArrowDirection() == ArrowDirection.LEFT)

					help.layout(0,
							(int) (height - helpView.getTextHeight() - 200
									* scaleX),
							(int) (helpView.getTextWidth() + 20 * scaleX),
							(int) (height - 200 * scaleX));
			}
		}
	}

	/**
	 * Horizontal scroll view that reapplies its stored x offset after every layout pass;
	 * newScrollPosition stores a new offset and requests layout so the next pass applies it.
	 */
	class MapScrollView extends HorizontalScrollView {
		private int scrollX;

		public MapScrollView(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			scrollTo(scrollX, 0);
		}

		public void newScrollPosition(int x) {
			this.scrollX = x;
			requestLayout();
		}
	}

	/**
	 * Of the gesture callbacks, down, fling and single tap report handled, scroll reports not
	 * handled, and long press and show press do nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	public ArrayList<CourseCategory> getCourseCategorys() {
		return courseCategorys;
	}

	/**
	 * Only stores the list; the pager, bar and count were built from the list given at
	 * construction and are not rebuilt.
	 */
	public void setCourseCategorys(ArrayList<CourseCategory> courseCategorys) {
		this.courseCategorys = courseCategorys;
	}
}
