package com.zenrono.reader.category;

import android.content.Context;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Builds and handles the action bar menu of a category screen on behalf of the activity.
 */
public interface ActionBarView {

	public boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater);

	public boolean onOptionsItemSelected(MenuItem item, Context context);
}
