/*
 * Builds a paging carousel of course categories. It does not extend View: it inflates a layout,
 * pulls out the PagerContainer, and hands it out through getmContainer. The constructor derives
 * scaleX from a width of 800 pixels and then builds the pager at once, so the container and its
 * JazzyViewPager are ready as soon as construction ends. Each page is narrower than the screen and
 * all pages are kept alive, so neighbouring pages can show beside the current one.
 */
package com.zenrono.reader.meritnation.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.PagerContainer;
import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.meritnation.adapter.MeritnationScrollAdapter;

import java.util.ArrayList;

/**
 * 
 * This is the parent view for creating book view that is for each meritnation
 * book.
 * 
 */
public class MeritnationScrollCategoryView {

	private PagerContainer mContainer;
	private JazzyViewPager mJazzy;
	private View view;
	int count = 0;
	private Context context;
	private String title;
	private int width;
	private int height;
	private float scaleX;
	private int discussionIndex = -1;
	private ArrayList<CourseCategory> courseCategorys;
	private ArrayList<CourseCategory> discussionCourseCategoryData;
	private int currentViewIndex;

	public MeritnationScrollCategoryView(Context context,
			ArrayList<CourseCategory> courseCategorysTemp, String title, int discussionIndex,
			ArrayList<CourseCategory> discussionCourseCategoryData) {
		this.courseCategorys = courseCategorysTemp;
		this.context = context;
		// Dereferences the list at once, so a null list fails here.
		count = courseCategorys.size();
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		// Width measured against an 800-pixel reference, e.g. 1080 pixels gives scaleX 1.35.
		scaleX = width / 800f;
		this.title = title;
		this.discussionIndex = discussionIndex;
		this.discussionCourseCategoryData = discussionCourseCategoryData;
		createViewPager();
	}

	/**
	 * 
	 * This creates meritnation scroll category view.
	 * 
	 */
	private void createViewPager() {
		int viewId = context.getResources().getIdentifier(
				"layout/meritnation_scroll_activity_main", null,
				context.getPackageName());
		this.setView(View.inflate(context, viewId, null));

		int pagerContainerId = context.getResources().getIdentifier(
				"id/pager_container", null, context.getPackageName());
		this.setmContainer((PagerContainer) this.getView().findViewById(
				pagerContainerId));
		((ViewGroup) this.view).removeView(this.mContainer);
		setupJazziness(JazzyViewPager.TransitionEffect.Standard);
	}

	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager) this.getmContainer().getViewPager();
		mJazzy.setTransitionEffect(effect);
		MeritnationScrollAdapter mainAdapter = new MeritnationScrollAdapter(
				context, mJazzy, courseCategorys, title, discussionIndex, discussionCourseCategoryData);
		mJazzy.setAdapter(mainAdapter);
		// This cast requires the pager's layout params to be FrameLayout params. Any other type
		// throws ClassCastException.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mJazzy
				.getLayoutParams();
		// Page width is 376 * scaleX and the gap between pages is 59 * scaleX. At scaleX 1.35 that
		// gives 507 and 79 pixels.
		layoutParams.width = (int) (376 * scaleX);
		mJazzy.setPageMargin((int) (59 * scaleX));
		mJazzy.setLayoutParams(layoutParams);
		// The offscreen limit equals the page count, so every page stays built rather than being
		// recreated as the user swipes.
		mJazzy.setOffscreenPageLimit(mainAdapter.getCount());
		// Lets neighbouring pages draw outside the narrow pager's bounds.
		mJazzy.setClipChildren(false);
	}

	public PagerContainer getmContainer() {
		return mContainer;
	}

	public void setmContainer(PagerContainer mContainer) {
		this.mContainer = mContainer;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

}
