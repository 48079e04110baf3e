package com.zenrono.commonlibrary.objects;

import java.io.Serializable;

/**
 * A video of a lesson gallery (file name, later its full path) with its caption.
 */
public class VideoData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String image;

	private String caption;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
