package com.zenrono.pdflibrary.actionmode;

import com.actionbarsherlock.view.Menu;

/**
 * Implemented by the reader screen for the bookmark contextual bar.
 */
public interface BookmarkActionModeHandler {

	public boolean isPageBookmarked();

	public void setUpBookmarkActionView(Menu actionBarMenu);

	public void destroyBookmarkActionModeInstance();

	public void resetBookmarkBar();

	public void markBookmarkForDelete();

	public void deleteBookmark();

	public void toogleBookmarkStatus(String story, boolean isBookmarkOn);
}
