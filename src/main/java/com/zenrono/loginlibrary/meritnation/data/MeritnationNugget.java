/*
 * Serializable holder of three texts; it sits in MeritnationTopic's nugget list, so it is written
 * along with its topic.
 */
package com.zenrono.loginlibrary.meritnation.data;

import java.io.Serializable;

/**
 * A nugget of a topic: type, title and HTML description.
 */
public class MeritnationNugget implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	private String title;

	/**
	 * The HTML text is stored as given; this class neither parses nor escapes it.
	 */
	private String description;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
