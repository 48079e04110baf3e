// Stand-in for the project's own JazzyViewPager (not available), written from its callers: a
// ViewPager whose Standard effect grows the page turned to from the half size and alpha that its
// adapter gives the pages beside it (and shrinks the page left), which holds the study/test/revise
// selection of each page, and whose page indicator slides under the current page and takes, with
// the tab strip, that page's colour.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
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

	private TransitionEffect effect;
	private final HashMap<Integer, Object> pages = new HashMap<Integer, Object>();
	private final ArrayList<UserSelection> selections = new ArrayList<UserSelection>();
	private View pageIndicator;
	private PagerSlidingTabStrip tabStrip;

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object page, int position) {
		pages.put(position, page);
	}

	/** The selection of each page, in page order; the caller fills it. */
	public ArrayList<UserSelection> getSelections() {
		return selections;
	}

	public int getPageSelectedItem() {
		return getCurrentItem();
	}

	public void setPageIndicatorLayout(View pageIndicator) {
		this.pageIndicator = pageIndicator;
	}

	public void setPagerSlidingTabStrip(PagerSlidingTabStrip tabStrip) {
		this.tabStrip = tabStrip;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (effect == TransitionEffect.Standard) {
			scale(pages.get(position), 1 - offset / 2);
			scale(pages.get(position + 1), 0.5f + offset / 2);
		}
		int page = Math.round(position + offset);
		if (pageIndicator != null && page < selections.size()) {
			float slot = (float) getWidth() / selections.size();
			pageIndicator.setTranslationX((position + offset) * slot + (slot - pageIndicator.getLayoutParams().width) / 2);
			int colour = LoginLibUtils.colorHashMap.get(selections.get(page));
			pageIndicator.setBackgroundColor(colour);
			tabStrip.setIndicatorColor(colour);
		}
	}

	private static void scale(Object page, float size) {
		if (page instanceof View) {
			View v = (View) page;
			v.setPivotX(v.getWidth() / 2f);
			v.setPivotY(v.getHeight() / 2f);
			v.setScaleX(size);
			v.setScaleY(size);
			v.setAlpha(size);
		}
	}
}
