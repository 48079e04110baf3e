/*
 * Supplies rows for the recommended-courses list from a list of LibraryBook objects. Each row is
 * inflated fresh from the list-item layout. Its image is loaded asynchronously through the shared
 * image-loading helper, and its name and module count come from the book at that position. The
 * adapter keeps the list reference it was given, so the row count follows that list.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalronix.android.mathstricks.R;
import com.zenrono.bookstore.objects.LibraryBook;

import java.util.ArrayList;

public class CourseAdapter extends BaseAdapter 
{
	private Context context;
	private ArrayList<LibraryBook>libraryBooks;
	BookAdapterForImageLoading adapterForImageLoading;

	public CourseAdapter(Context context, ArrayList<LibraryBook> libraryBooks)
	{
		this.context=context;
		this.libraryBooks = libraryBooks;
		adapterForImageLoading = new BookAdapterForImageLoading();
		
	}
	@Override
	public int getCount() 
	{
		return libraryBooks.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0) 
	{
		return 0;
	}
	
	/**
	 * Builds a new row on every call and does not reuse convertView. The image URL is handed to
	 * the loader with its display options and first-load listener, so the picture appears whenever
	 * that load finishes.
	 */
	private View getSingleView(int position) 
	{
		LibraryBook book = libraryBooks.get(position);
		View recommendedCourses = View.inflate(context, R.layout.recommended_courses_list_item, null);
		final ImageView courseImg = (ImageView)recommendedCourses.findViewById(R.id.courseImg);
		
		adapterForImageLoading.imageLoader.displayImage(book.getImage(),courseImg,adapterForImageLoading.options,adapterForImageLoading.animateFirstListener);
		
		TextView courseNameTxt = (TextView)recommendedCourses.findViewById(R.id.courseNameTxt); 
		courseNameTxt.setText(book.getCourseName());
		
		TextView moduleCountTxt = (TextView)recommendedCourses.findViewById(R.id.moduleCountTxt);
		// For example, three module ids show "3 Modules". When a book has no module list, the
		// NullPointerException is caught and the text stays as the layout sets it.
		try {
		moduleCountTxt.setText(book.getModuleId().size()+" Modules");
		}catch(NullPointerException e){};
		return recommendedCourses;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	
		return getSingleView(position);
	}

}
