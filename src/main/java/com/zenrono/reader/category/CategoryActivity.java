package com.zenrono.reader.category;

import android.app.Activity;

/**
 * Base of the category screens that are started with a "courseCategoryData" extra.
 */
public class CategoryActivity extends Activity {

}
