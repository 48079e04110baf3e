/*
 * Category screen that runs the base CategoryActivity setup and then reads the CourseCategory
 * passed in the launching intent under "courseCategoryData".
 */
package com.zenrono.reader.category;

import android.os.Bundle;

import com.zenrono.loginlibrary.data.CourseCategory;

public class ListCategoryActivity extends CategoryActivity {

	CourseCategory courseCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle mBundle = getIntent().getExtras();
		
		this.courseCategory = (CourseCategory) mBundle.getSerializable("courseCategoryData");
		
	}
}
