package com.zenrono.commonlibrary.utils;

/**
 * Holds the user action (note, highlight or pen) that the reader's contextual bars are working on.
 */
public class CommonContextualActionUtil {

	public enum COMMON_ACTION {
		NONE, HIGHLIGHT_ACTION, NOTE_ACTION, PEN_ACTION
	}

	private static COMMON_ACTION mCurrentAction = COMMON_ACTION.NONE;

	public static void setmCurrentAction(COMMON_ACTION currentAction) {
		mCurrentAction = currentAction;
	}
}
