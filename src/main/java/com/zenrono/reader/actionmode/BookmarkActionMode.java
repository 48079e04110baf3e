package com.zenrono.reader.actionmode;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.R;
import com.zenrono.pdflibrary.actionmode.BookmarkActionModeHandler;

/**
 * Contextual bar for bookmarking. Each prepare picks its menu by whether the current page is
 * already bookmarked.
 */
public class BookmarkActionMode implements ActionMode.Callback {

	public BookmarkActionModeHandler bookmarkActionModeHandler;

	public BookmarkActionMode(BookmarkActionModeHandler bookmarkActionModeHandler) {
		this.bookmarkActionModeHandler = bookmarkActionModeHandler;
	}

	// Called when the action mode is created; startActionMode() was called
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		MenuInflater menuInflater = mode.getMenuInflater();
		// Clears the menu and inflates the current one on every prepare call, and returns true so
		// the bar shows the result.
		menu.clear();
		if (bookmarkActionModeHandler.isPageBookmarked()) {
			menuInflater
					.inflate(R.menu.bookmark_on_contextual_action_bar, menu);
		} else {
			menuInflater
					.inflate(R.menu.bookmark_off_contextual_action_bar, menu);
			// Only the not-bookmarked menu gets the handler's action view set up.
			bookmarkActionModeHandler.setUpBookmarkActionView(menu);
		}
		return true;
	}

	// Called when the user exits the action mode
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		bookmarkActionModeHandler.destroyBookmarkActionModeInstance();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Handle item selection
		boolean result = true;

		// finish() leads to onDestroyActionMode and the handler's destroy call. Save resets the
		// bar after that, while delete is marked before it.
		if (item.getItemId() == R.id.save_bookmark) {
			mode.finish();
			bookmarkActionModeHandler.resetBookmarkBar();
		} else if (item.getItemId() == R.id.delete_bookmark) {
			bookmarkActionModeHandler.markBookmarkForDelete();
			mode.finish();
		} else if (item.getItemId() == R.id.cancel_bookmark_delete) {
			mode.finish();
		} else {
			// Unknown items return false so other handlers may take them.
			result = false;
		}

		return result;
	}
}
