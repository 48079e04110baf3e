package com.weldavio;

import android.content.Context;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * The web view of one topic page. As its content scrolls it tells the topic pager whether the
 * content's top / bottom is reached, and scrolling away from an edge hides that edge's lesson
 * banner (previous / next page change view). The page can stop the view's own scrolling while it
 * handles a drag itself.
 */
public class MeritnationWebView extends WebView {

	private final View nextPageChangeView;
	private final View previousChangeView;

	private DirectionalViewPager pager;
	/** Pixels before the bottom that already count as the bottom. */
	private int bottomOffset;
	private boolean topReached = true;
	private boolean bottomReached;
	private volatile boolean scrollable = true;

	/**
	 * chapterView, the layout holding the pager and the banners, is not needed by the view
	 * itself.
	 */
	public MeritnationWebView(Context context, View nextPageChangeView, View previousChangeView, View chapterView) {
		super(context);
		this.nextPageChangeView = nextPageChangeView;
		this.previousChangeView = previousChangeView;
	}

	public void setOnBottomReachedListener(DirectionalViewPager pager, int bottomOffset) {
		this.pager = pager;
		this.bottomOffset = bottomOffset;
	}

	/** false while the page scrolls something of its own: neither this view nor the pager moves. */
	public void setWebViewScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		boolean top = computeVerticalScrollOffset() <= 0;
		boolean bottom = computeVerticalScrollOffset() + computeVerticalScrollExtent()
				>= computeVerticalScrollRange() - bottomOffset;
		if (pager != null) {
			if (topReached && !top && isVisible(previousChangeView)) {
				pager.setTopFlag(false);
			}
			if (bottomReached && !bottom && isVisible(nextPageChangeView)) {
				pager.setBottomFlag(false);
			}
			pager.setTopReached(top);
			pager.setBottomReached(bottom);
		}
		topReached = top;
		bottomReached = bottom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollable && getParent() != null) {
			// asked again on every event: the parent clears it at each new gesture
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		if (!scrollable) {
			deltaX = 0;
			deltaY = 0;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	private static boolean isVisible(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
