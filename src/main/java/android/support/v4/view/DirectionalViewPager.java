package android.support.v4.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The reader's pager of the topics of one lesson. VERTICAL pages by vertical drags (topics stacked
 * top to bottom); a drag moves to the next/previous topic only when the current topic's content is
 * at its bottom/top edge, otherwise the content scrolls. Pulling past the bottom of the last topic
 * or the top of the first calls pagerBottomReached() / pagerTopReached().
 */
public class DirectionalViewPager extends ViewPager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private final int topicCount;
	private final int touchSlop;
	private int orientation = HORIZONTAL;

	/** The current topic's view as the reader reports it. */
	private View currentView;
	private boolean topReached = true;
	private boolean bottomReached;

	private float downX;
	private float downY;
	/** The edge hook was called in this gesture already. */
	private boolean edgeCalled;

	public DirectionalViewPager(Context context, int topicCount) {
		super(context);
		this.topicCount = topicCount;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (orientation == VERTICAL) {
			// The pager still scrolls horizontally inside; each page is moved back by its
			// horizontal offset and down by the same fraction of the height.
			setPageTransformer(false, new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					page.setTranslationX(page.getWidth() * -position);
					page.setTranslationY(page.getHeight() * position);
				}
			});
			setOverScrollMode(OVER_SCROLL_NEVER);
		} else {
			setPageTransformer(false, null);
		}
	}

	public void setCurrentview(View currentView) {
		this.currentView = currentView;
	}

	/** The content height of the current topic; not needed, the pager asks the page's view. */
	public void setWebHeight(int webHeight) {
	}

	public void setTopReached(boolean topReached) {
		this.topReached = topReached;
	}

	public void setBottomReached(boolean bottomReached) {
		this.bottomReached = bottomReached;
	}

	/** The user pulls up past the bottom of the last topic. */
	public void pagerBottomReached() {
	}

	/** The user pulls down past the top of the first topic. */
	public void pagerTopReached() {
	}

	/** Hooks for the reader's banners at the top / bottom edge; flag false asks to hide it. */
	public void setTopFlag(boolean flag) {
	}

	public void setBottomFlag(boolean flag) {
	}

	/** Hook: hide whatever the reader shows at the edges. */
	public void makeViewGone() {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (orientation != VERTICAL) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			edgeCalled = false;
			View page = currentPage();
			if (page != null) {
				// Content that fits the screen never scrolls, so no edge report comes from it.
				topReached = !page.canScrollVertically(-1);
				bottomReached = !page.canScrollVertically(1);
			}
			return superIntercept(ev);
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
				return false;
			}
			if (dy < 0 && bottomReached) {
				if (getCurrentItem() < topicCount - 1) {
					return startPaging(ev);
				}
				if (!edgeCalled) {
					edgeCalled = true;
					pagerBottomReached();
				}
			} else if (dy > 0 && topReached) {
				if (getCurrentItem() > 0) {
					return startPaging(ev);
				}
				if (!edgeCalled) {
					edgeCalled = true;
					pagerTopReached();
				}
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (orientation != VERTICAL) {
			return super.onTouchEvent(ev);
		}
		MotionEvent swapped = swapXY(ev);
		boolean handled = super.onTouchEvent(swapped);
		swapped.recycle();
		return handled;
	}

	/**
	 * The view of the current page. The reader reports it only on a page change, not for the
	 * page a lesson opens on.
	 */
	private View currentPage() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo info = infoForChild(child);
			if (info != null && info.position == getCurrentItem()) {
				return child;
			}
		}
		return currentView;
	}

	/** Takes the gesture from the content; the drag starts where the finger is now. */
	private boolean startPaging(MotionEvent ev) {
		MotionEvent down = MotionEvent.obtain(ev);
		down.setAction(MotionEvent.ACTION_DOWN);
		superIntercept(down);
		down.recycle();
		return true;
	}

	private boolean superIntercept(MotionEvent ev) {
		MotionEvent swapped = swapXY(ev);
		boolean intercept = super.onInterceptTouchEvent(swapped);
		swapped.recycle();
		return intercept;
	}

	/** A copy with x and y swapped (scaled to the other side), so vertical moves page. */
	private MotionEvent swapXY(MotionEvent ev) {
		MotionEvent swapped = MotionEvent.obtain(ev);
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0) {
			swapped.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		}
		return swapped;
	}
}
