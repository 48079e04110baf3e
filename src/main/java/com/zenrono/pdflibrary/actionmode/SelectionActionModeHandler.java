package com.zenrono.pdflibrary.actionmode;

import com.zenrono.commonlibrary.utils.CommonUtils;

/**
 * Implemented by a reader screen for the text selection contextual bar.
 */
public interface SelectionActionModeHandler {

	public void redrawWithColor(CommonUtils.DRAW_TYPE drawType, CommonUtils.DRAW_COLOR color);

	public void destroySelectionActionModeInstance();

	public void saveSelection();
}
