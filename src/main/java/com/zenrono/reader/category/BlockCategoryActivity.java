/*
 * Category screen that runs the base CategoryActivity setup, creates a BlockCategoryViewAdapter
 * and reads the CourseCategory that the launching intent carries as the serializable extra
 * "courseCategoryData".
 */
package com.zenrono.reader.category;

import android.os.Bundle;

import com.zenrono.loginlibrary.data.CourseCategory;
import com.zenrono.reader.category.adapters.BlockCategoryViewAdapter;

public class BlockCategoryActivity extends CategoryActivity {
	BlockCategoryViewAdapter adapter;
	CourseCategory courseCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle mBundle = getIntent().getExtras();
		this.adapter = new BlockCategoryViewAdapter();

		// The intent must carry extras; if getExtras() returned null, this line would throw.
		this.courseCategory = (CourseCategory) mBundle.getSerializable("courseCategoryData");
	}

}
