/*
 * Builds and shows a popup bar of tappable action items near an anchor view. Constructing it
 * inflates the root layout. Callers then add items with addActionItem, which inflates each item
 * into the track and wires its click handler, optionally set listeners and the animation style,
 * and finally call show with a touch event. show measures the popup, takes x from the anchor and
 * screen width and y from the touch point, places the up or down arrow, chooses the window
 * animation and may animate the track. The mDidAction flag is reset by show and set by non-sticky
 * item clicks; it decides whether onDismiss reaches the dismiss listener.
 */
package com.zenrono.reader.actionbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrono.commonlibrary.actionbar.QuickActionBarOutsideActionHandler;
import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private LayoutInflater inflater;
	private ViewGroup mTrack;
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	/**
	 * Item container views in the order they were added, kept in step with mActionItemList;
	 * setViewVisibility indexes into this list.
	 */
	private List<View> viewList = new ArrayList<View>();

	private List<ActionItem> mActionItemList = new ArrayList<ActionItem>();

	private boolean mDidAction;

	/**
	 * Number of items added so far. It is both the position handed to the click listener and the
	 * base for the track insertion index.
	 */
	private int mChildPos;
	private int mAnimStyle;
	private Animation mTrackAnim;
	private boolean mAnimateTrack;

	/**
	 * Create a quick action popup.
	 */
	public QuickAction(Context context, QuickActionBarOutsideActionHandler quickActionBarOutsideActionHandler) {
		super(context, quickActionBarOutsideActionHandler);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrackAnim = AnimationUtils.loadAnimation(context, R.anim.rail);

		// The curve 1.2 - (1.55t - 1.1)^2 gives about -0.01 at t=0, peaks at 1.2 near t=0.71
		// (where 1.55t is 1.1) and ends near 0.9975 at t=1, so the track overshoots and settles
		// back.
		mTrackAnim.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float t) {
				float x = t * 1.55f - 1.1f;
				return (1.2f - x * x);
			}
		});
		// This needs inflater, so it must come after the inflater lookup above.
		setRootViewId(R.layout.quickaction);

		mAnimStyle = ANIM_AUTO;
		mAnimateTrack = true;
		mChildPos = 0;
	}

	/**
	 * Get action item at an index
	 *
	 * @param index Index of item (position from callback)
	 *
	 * @return Action Item at the position
	 */
	public ActionItem getActionItem(int index) {
		return mActionItemList.get(index);
	}

	/**
	 * Set root view.
	 *
	 * @param id Layout resource id
	 */
	public void setRootViewId(int id) {
		// Replaces the root view and looks up the track and both arrows again inside it. Item
		// views added before a later call stay in the discarded layout, while mActionItemList
		// still holds their items.
		mRootView = inflater.inflate(id, null);
		mTrack = (ViewGroup) mRootView.findViewById(com.zalronix.android.mathstricks.R.id.tracks);

		mArrowDown = (ImageView) mRootView.findViewById(com.zalronix.android.mathstricks.R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(com.zalronix.android.mathstricks.R.id.arrow_up);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);

	}

	/**
	 * Set whether the track is animated when shown
	 *
	 * @param mAnimateTrack true to animate the track
	 */
	public void mAnimateTrack(boolean mAnimateTrack) {
		this.mAnimateTrack = mAnimateTrack;
	}

	/**
	 * Set animation style
	 *
	 * @param mAnimStyle animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	/**
	 * Add action item
	 *
	 * @param action {@link ActionItem}
	 */
	public void addActionItem(ActionItem action) {
		mActionItemList.add(action);

		String title = action.getTitle();
		Drawable icon = action.getIcon();

		View container = inflater.inflate(R.layout.action_item, null);

		ImageView img = (ImageView) container.findViewById(com.zalronix.android.mathstricks.R.id.iv_icon);
		TextView text = (TextView) container.findViewById(com.zalronix.android.mathstricks.R.id.tv_title);

		// A missing icon or title hides that view with GONE, so it takes no space in the item.
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		// pos is captured before mChildPos is incremented, so the first item gets 0. Because both
		// lists grow together, getActionItem(pos) in the click handler finds this same item.
		final int pos = mChildPos;
		final int actionId = action.getActionId();

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos,
							actionId);
				}
				// Sticky items keep the popup open. For other items mDidAction is set first, so
				// the onDismiss that follows skips the dismiss listener, and dismiss is posted so
				// it runs after this click has finished.
				if (!getActionItem(pos).isSticky()) {
					mDidAction = true;

					v.post(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
			}
		});

		container.setFocusable(true);
		container.setClickable(true);

		// The index is offset by one so the track's first existing child stays ahead of every
		// item; for example, the third item (mChildPos 2) is inserted at index 3.
		mTrack.addView(container, mChildPos + 1);
		viewList.add(container);

		mChildPos++;
	}

	public void setViewVisibility(int visibilty) {
		// Only the third added item is affected; with fewer than three items, get throws
		// IndexOutOfBoundsException.
		viewList.get(2).setVisibility(visibilty);
	}

	/**
	 * Set listener for action item click.
	 *
	 * @param listener
	 */
	public void setOnActionItemClickListener(
			OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or on
	 * bottom of anchor view.
	 *
	 */
	public void show(View anchor, MotionEvent event, View parentView,
			boolean mButtonVisible) {
		preShow();

		int xPos, yPos;

		int screenWidth;

		int[] location = new int[2];

		// Cleared on each show, so a dismissal not caused by an item click reaches the dismiss
		// listener.
		mDidAction = false;

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		// The screen coordinates just computed are overwritten with the anchor's position relative
		// to its parent, and the x and arrow calculations below use those values.
		anchorRect.left = anchor.getLeft();
		anchorRect.right = anchor.getRight();
		anchorRect.top = anchor.getTop();
		anchorRect.bottom = anchor.getBottom();

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		int rootWidth = LoginLibUtils.measureCellWidth(mContext, mRootView);
		int rootHeight = LoginLibUtils.measureCellHeight(mContext, mRootView);
		int anchorWidth = anchor.getWidth();

		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

		// Worked example: screen 1080, popup 400, anchor 200 wide at left 800. Since 800 + 400 is
		// at least 1060, the popup is pinned to x 680. Otherwise it is centred on the anchor at
		// centerX - 200.
		if (anchorWidth < rootWidth) {
			if ((anchorRect.left + rootWidth) >= ((screenWidth) - 20)) {
				xPos = (((screenWidth) - rootWidth));
			} else {
				xPos = ((anchorRect.centerX()) - (rootWidth / 2));
			}
		} else {
			xPos = ((anchorRect.centerX()) - (rootWidth / 2));
		}

		boolean onTop = true;

		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		Rect mRect = new Rect();
		mRect.set(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1]
				+ anchor.getHeight());

		// Within 10 px of the top there is no room above, so the popup drops below the touch
		// point. With height 150, a touch at y 100 gives -50 and places the popup at y 100 with
		// the up arrow; a touch at y 300 places it at y 150, above the touch.
		if (event.getY() - rootHeight <= 10) {
			onTop = false;
			yPos = (int) event.getY();
		} else {
			yPos = ((int) event.getY() - rootHeight);
		}

		// The anchor's centre x is made relative to the popup when xPos is positive; otherwise the
		// raw value is passed on.
		if (xPos > 0) {
			showArrow(((onTop) ? com.zalronix.android.mathstricks.R.id.arrow_down
					: com.zalronix.android.mathstricks.R.id.arrow_up),
					(anchorRect.right - (anchorWidth) / 2) - xPos);
		} else {
			showArrow(((onTop) ? com.zalronix.android.mathstricks.R.id.arrow_down
					: com.zalronix.android.mathstricks.R.id.arrow_up),
					(anchorRect.right - (anchorWidth) / 2));
		}

		// The style is set before showAtLocation so that it applies to this showing.
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		// With NO_GRAVITY, xPos and yPos are offsets from the top-left of the window that
		// parentView belongs to.
		mWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, xPos, yPos);
		if (mAnimateTrack) {
			mTrack.startAnimation(mTrackAnim);
		}
	}

	/**
	 * Set animation style
	 *
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set
	 *            TRUE if displayed on top of anchor view and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		// mArrowUp's measured width is used here whichever arrow is shown.
		int arrowPos = requestedX - (mArrowUp.getMeasuredWidth() / 2);

		// The explicit styles ignore position. A value outside the four constants sets no style.
		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((onTop) ? com.zalronix.android.mathstricks.R.style.Animations_PopUpMenu_Left
					: com.zalronix.android.mathstricks.R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((onTop) ? com.zalronix.android.mathstricks.R.style.Animations_PopUpMenu_Right
					: com.zalronix.android.mathstricks.R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? com.zalronix.android.mathstricks.R.style.Animations_PopUpMenu_Center
					: com.zalronix.android.mathstricks.R.style.Animations_PopDownMenu_Center);
			break;

		case ANIM_AUTO:
			// On a 1080 px screen a quarter is 270: an arrowPos up to 270 grows from the left,
			// below 810 from the centre, and otherwise from the right.
			if (arrowPos <= screenWidth / 4) {
				mWindow.setAnimationStyle((onTop) ? com.zalronix.android.mathstricks.R.style.Animations_PopUpMenu_Left
						: com.zalronix.android.mathstricks.R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < 3 * (screenWidth / 4)) {
				mWindow.setAnimationStyle((onTop) ? com.zalronix.android.mathstricks.R.style.Animations_PopUpMenu_Center
						: com.zalronix.android.mathstricks.R.style.Animations_PopDownMenu_Center);
			} else {
				mWindow.setAnimationStyle((onTop) ? com.zalronix.android.mathstricks.R.style.Animations_PopUpMenu_Right
						: com.zalronix.android.mathstricks.R.style.Animations_PopDownMenu_Right);
			}

			break;
		}
	}

	/**
	 * Show arrow
	 *
	 * @param whichArrow arrow type resource id
	 * @param requestedX distance from left screen
	 */
	private void showArrow(int whichArrow, int requestedX) {
		final View showArrow = (whichArrow == com.zalronix.android.mathstricks.R.id.arrow_up) ? mArrowUp
				: mArrowDown;
		final View hideArrow = (whichArrow == com.zalronix.android.mathstricks.R.id.arrow_up) ? mArrowDown
				: mArrowUp;

		// The up arrow's width is used for both arrows.
		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();

		int width = mContext.getResources().getDisplayMetrics().widthPixels;

		// Margins scale from an 800 px baseline. On a 1600 px screen scaleX is 2, so the margin is
		// at least 60 and is pulled in by 40 once it passes the popup width minus 40.
		float scaleX = width / 800.0f;
		param.leftMargin = requestedX - arrowWidth / 2;
		if (param.leftMargin < 30 * scaleX)
			param.leftMargin = (int) (30 * scaleX);
		int rootwidth = LoginLibUtils.measureCellWidth(mContext, mRootView);

		if (param.leftMargin > (rootwidth - (20 * scaleX))) {
			param.leftMargin = (int) (param.leftMargin - 20 * scaleX);
		}

		// INVISIBLE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Set listener on window dismissed.
	 *
	 * @param listener
	 */
	public void setOnDismissListener(QuickAction.OnDismissListener listener) {
		// Passes this object to the inherited window-level dismiss setter, so the onDismiss below
		// runs whenever the popup closes.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	@Override
	public void onDismiss() {
		// A dismissal caused by a non-sticky item click is not reported to the listener.
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		/**
		 * pos is the item's insertion index and actionId is the value from its ActionItem.
		 */
		public abstract void onItemClick(QuickAction source, int pos,
				int actionId);
	}

	/**
	 * Listener for window dismiss
	 *
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}
}
