/*
 * Feeds CategoryHolderView a single view: one ScrollCategoryView built from the whole category
 * list.
 */
package com.zenrono.reader.category.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.category.view.ScrollCategoryView;

import java.util.ArrayList;

/**
 * Gives CategoryHolderView its one view: a ScrollCategoryView of the categories.
 */
public class CategoryViewAdapter extends BaseAdapter {

	protected Context context;
	protected ArrayList<CourseCategory> courseCategorys;

	public CategoryViewAdapter(Context context, ArrayList<CourseCategory> courseCategorys) {
		this.context = context;
		this.courseCategorys = courseCategorys;
	}

	@Override
	public int getCount() {
		// Always one item, so getItem returns the full list whatever the position.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return courseCategorys;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ScrollCategoryView is returned unchanged and keeps the categories it was
		// first built with.
		if (convertView instanceof ScrollCategoryView)
			return convertView;
		return new ScrollCategoryView(context, courseCategorys);
	}
}
