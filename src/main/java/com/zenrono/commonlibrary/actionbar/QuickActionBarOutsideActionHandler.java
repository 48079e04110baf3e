package com.zenrono.commonlibrary.actionbar;

/**
 * Told when the user touches outside a quick action popup, before the popup closes.
 */
public interface QuickActionBarOutsideActionHandler {

	public void removeClickedWordView();
}
