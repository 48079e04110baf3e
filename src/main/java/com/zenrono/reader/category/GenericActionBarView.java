/*
 * Action bar behaviour shared by category screens: it inflates the settings menu, enables the up
 * arrow, maps the up arrow to a back press and opens a SettingsDialog for the settings item.
 */
package com.zenrono.reader.category;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.htmllibrary.R;
import com.zenrono.reader.category.view.SettingsDialog;

public class GenericActionBarView implements ActionBarView {

	private ActionBar actionBar;

	public GenericActionBarView(ActionBar actionBar) {
		this.actionBar = actionBar;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.choosepdf_activity, menu);

		actionBar.setDisplayHomeAsUpEnabled(true);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item, Context context) {
		// The up arrow behaves like the back button; the context must be an Activity or the cast
		// fails.
		if (item.getItemId() == android.R.id.home) {
			((Activity) context).onBackPressed();
		}

		else if (item.getItemId() == R.id.menu_settings) {
			popupSettings(context);
		}

		// Returns true for every item, including ones matched by neither branch, so the item is
		// always reported as handled.
		return true;
	}

	private void popupSettings(Context context) {
		SettingsDialog dialog = new SettingsDialog(context);
		dialog.show();

	}

}
