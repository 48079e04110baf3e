package com.zenrono.pdflibrary.actionmode;

import com.zenrono.commonlibrary.utils.CommonUtils;

/**
 * Implemented by the reader screen for the highlight contextual bar.
 */
public interface HighlightActionModeHandler {

	public void redrawWithColor(CommonUtils.DRAW_TYPE drawType, CommonUtils.DRAW_COLOR color);

	public void destroyHighlightActionModeInstance();

	public void saveHighlight(String htmlData);

	public void highlightTrashClicked(int highlightId);
}
