// Stand-in for the project's modified JazzyViewPager (not available): a ViewPager with page
// transition effects, plus the study/test/revise selections of its pages, a page indicator view
// and a tab strip that follow the selected page.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;

import java.util.ArrayList;
import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Accordion, None
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	private ArrayList<UserSelection> selections = new ArrayList<UserSelection>();
	private View pageIndicatorLayout;
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	private OnPageChangeListener outerListener;

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(internalListener);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/** The selection (study/test/revise) of each page, in page order; filled by the caller. */
	public ArrayList<UserSelection> getSelections() {
		return selections;
	}

	public int getPageSelectedItem() {
		return getCurrentItem();
	}

	public void setPageIndicatorLayout(View pageIndicatorLayout) {
		this.pageIndicatorLayout = pageIndicatorLayout;
		moveIndicator(getCurrentItem(), 0);
		colourForPage(getCurrentItem());
	}

	public void setPagerSlidingTabStrip(PagerSlidingTabStrip pagerSlidingTabStrip) {
		this.pagerSlidingTabStrip = pagerSlidingTabStrip;
	}

	/** The listener is kept beside this pager's own, so both are told of page changes. */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		outerListener = listener;
	}

	private final OnPageChangeListener internalListener = new OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			moveIndicator(position, positionOffset);
			if (outerListener != null)
				outerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			colourForPage(position);
			if (outerListener != null)
				outerListener.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (outerListener != null)
				outerListener.onPageScrollStateChanged(state);
		}
	};

	/** The indicator sits under the page's equal share of the width, centred in it. */
	private void moveIndicator(int position, float offset) {
		if (pageIndicatorLayout == null)
			return;
		int pages = selections.size() > 0 ? selections.size() : (getAdapter() != null ? getAdapter().getCount() : 0);
		if (pages <= 0)
			return;
		float slot = (float) getResources().getDisplayMetrics().widthPixels / pages;
		int width = pageIndicatorLayout.getWidth();
		if (width <= 0 && pageIndicatorLayout.getLayoutParams() != null)
			width = pageIndicatorLayout.getLayoutParams().width;
		if (width < 0)
			width = 0;
		pageIndicatorLayout.setTranslationX((position + offset) * slot + (slot - width) / 2);
	}

	/** Indicator and tab strip take the colour of the page's selection. */
	private void colourForPage(int position) {
		if (position < 0 || position >= selections.size())
			return;
		Integer colour = LoginLibUtils.colorHashMap.get(selections.get(position));
		if (colour == null)
			return;
		if (pageIndicatorLayout != null)
			pageIndicatorLayout.setBackgroundColor(colour);
		if (pagerSlidingTabStrip != null)
			pagerSlidingTabStrip.setIndicatorColor(colour);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		switch (mEffect) {
		case Standard:
			// the page in the middle is full size; its neighbours shrink to half size and alpha
			if (left != null) {
				float scale = 1f - 0.5f * offset;
				left.setPivotX(left.getWidth() * 0.5f);
				left.setPivotY(left.getHeight() * 0.5f);
				left.setScaleX(scale);
				left.setScaleY(scale);
				left.setAlpha(scale);
			}
			if (right != null) {
				float scale = 0.5f + 0.5f * offset;
				right.setPivotX(right.getWidth() * 0.5f);
				right.setPivotY(right.getHeight() * 0.5f);
				right.setScaleX(scale);
				right.setScaleY(scale);
				right.setAlpha(scale);
			}
			break;
		case Accordion:
			// the leaving page folds to its right edge while the next one unfolds from its left
			if (left != null) {
				left.setPivotX(left.getWidth());
				left.setPivotY(0);
				left.setScaleX(1f - offset);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setPivotY(0);
				right.setScaleX(offset);
			}
			break;
		default:
			break;
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/** The page view for a position: the stored object itself, or the child the adapter matches to it. */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		if (o == null)
			return null;
		PagerAdapter a = getAdapter();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a != null && a.isViewFromObject(v, o))
				return v;
		}
		return null;
	}
}
