/*
 * Pages through course categories, building one map fragment per category only when the pager asks
 * for it. getItem packs the category's project array, its name and the shared owned-book list into
 * the fragment's arguments. getCount ties the page count to the same category list given to the
 * constructor, so positions always match list indexes.
 */
package com.zenrono.reader.category.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.reader.fragment.MapViewFragment;

import java.util.ArrayList;

public class MapCategoryViewAdapter extends FragmentStatePagerAdapter {
	private ArrayList<CourseCategory> courseCategories;
	private ArrayList<StoreBook> ownedBooks;

	public MapCategoryViewAdapter(FragmentManager fm, ArrayList<CourseCategory> categories,ArrayList<StoreBook> ownedBooks) {
		super(fm);
		this.courseCategories = categories;
		setOwnedBooks(ownedBooks);

	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new MapViewFragment();
		Bundle bundle = new Bundle();
		// Arguments are read by position, so position must stay below getCount. The owned-book
		// list is whatever getOwnedBooks holds when each fragment is built, so a later
		// setOwnedBooks only affects pages created after it.
		bundle.putSerializable("projectsArray",courseCategories.get(position).getProjectsArr());
		bundle.putSerializable("subjectName", courseCategories.get(position).getName());
		bundle.putSerializable("ownedBooks", getOwnedBooks());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return courseCategories.size();
	}

	/**
	 * @return the ownedBooks
	 */
	public ArrayList<StoreBook> getOwnedBooks() {
		return ownedBooks;
	}

	/**
	 * @param ownedBooks the ownedBooks to set
	 */
	public void setOwnedBooks(ArrayList<StoreBook> ownedBooks) {
		this.ownedBooks = ownedBooks;
	}
}
