package com.zenrono.pdflibrary.actionmode;

/**
 * Implemented by the reader screen: the user actions offered on a page.
 */
public interface CommonUserActionHandler {

	public void initiateHighlight();

	public void initiateNoteMaking(String highlightedText);

	public void initiatePen();

	public void destroyCommonActionModeInstance();

	public void initiateBookmark();

	public void showMyData();
}
