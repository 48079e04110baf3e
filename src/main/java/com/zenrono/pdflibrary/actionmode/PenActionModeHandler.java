package com.zenrono.pdflibrary.actionmode;

/**
 * Implemented by the reader screen for the pen contextual bar.
 */
public interface PenActionModeHandler {

	public void deletePenPath();

	public void penColor(int color);

	public void destroyPenActionModeInstance();

	public void savePenPath();

	public void penWidth(int penWidth);
}
