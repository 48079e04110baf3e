package com.zenrono.reader.actionbar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenrono.commonlibrary.actionbar.QuickActionBarOutsideActionHandler;

/**
 * Base of QuickAction: holds the PopupWindow and its content view. A touch outside the popup tells
 * the handler and closes the popup.
 */
public class PopupWindows {

	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mRootView;
	private QuickActionBarOutsideActionHandler outsideActionHandler;

	public PopupWindows(Context context,
			QuickActionBarOutsideActionHandler quickActionBarOutsideActionHandler) {
		mContext = context;
		outsideActionHandler = quickActionBarOutsideActionHandler;
		mWindow = new PopupWindow(context);

		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					outsideActionHandler.removeClickedWordView();
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Prepares the window before it is shown: content, transparent background, wrap-content size
	 * and outside touches.
	 */
	protected void preShow() {
		// An empty background drawable is what lets the window receive outside touches.
		mWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);

		mWindow.setContentView(mRootView);
	}

	public void setContentView(View root) {
		mRootView = root;

		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
