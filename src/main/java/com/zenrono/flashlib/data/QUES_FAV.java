package com.zenrono.flashlib.data;

/**
 * Favourite mark of a flash card question, stored as its code (1 favourite, 0 not).
 */
public enum QUES_FAV {
	NOT_FAVOURITE(0),
	FAVOURITE(1);

	private int code;

	private QUES_FAV(int c) {
		code = c;
	}

	public int getCode() {
		return code;
	}

	public static QUES_FAV getValue(int code) {
		QUES_FAV[] values = QUES_FAV.values();
		for (QUES_FAV quesFav : values) {
			if (quesFav.getCode() == code) {
				return quesFav;
			}
		}
		return NOT_FAVOURITE;
	}
}
