package com.zenrono.commonlibrary.jsonwrite;

/**
 * A highlight in the sync JSON; the colour is its name ("blue", "purple", ...).
 */
public class HighlightJSONWriteObject extends JSONWriteObject {

	private String color;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
