/*
 * Hosts one scrolling category view, taken from the adapter's position 0 and set to fill its
 * parent. The constructor adds that child and raises both it and the holder to the front.
 * onMeasure gives each child an exact share of the measured width and the full height. onLayout
 * places every child at the origin, sized to the whole display.
 */
package com.zenrono.reader.category.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.reader.category.adapters.CategoryViewAdapter;

@SuppressLint("ViewConstructor")
public class CategoryHolderView extends ViewGroup {

	private CategoryView categoryView;
	CategoryView[] categoryViews;
	boolean isSingleView;
	CategoryViewAdapter categoryViewAdapter;

	public CategoryHolderView(Context context,boolean singleView,CategoryViewAdapter categoryViewAdapter) {
		super(context);
		View view;
		this.categoryViewAdapter = categoryViewAdapter;
				// The adapter's view for position 0 is cast to ScrollCategoryView, so any other
				// view type from the adapter throws ClassCastException here.
				view = categoryViewAdapter.getView(0, null, this);	
				ScrollCategoryView scv = (ScrollCategoryView) view;
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				scv.setLayoutParams(lp);
				addView(scv);
				setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				scv.bringToFront();
				bringToFront();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width is split evenly among children. With the single child added in the constructor
		// the divisor is 1, so that child gets the full width; 1080 px over two children would
		// give 540 each.
		int wspec = MeasureSpec
				.makeMeasureSpec(getMeasuredWidth() / getChildCount(),
						MeasureSpec.EXACTLY);
		int hspec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
				MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
				v.measure(wspec, hspec);

		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
				// Bounds come from the display metrics, not from l, t, r and b, so each child
				// covers the full screen size wherever the holder itself sits.
				v.layout(0, 0,
						getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().heightPixels);


		}

	}

	public void setView() {

	}

	/**
	 * @return the categoryView
	 */
	public CategoryView getCategoryView() {
		return categoryView;
	}

	/**
	 * @param categoryView
	 *            the categoryView to set
	 */
	public void setCategoryView(CategoryView categoryView) {
		this.categoryView = categoryView;
	}

}
