package com.zenrono.commonlibrary.objects;

import java.io.Serializable;

/**
 * An interactive object placed on a book page (image, video, link, ...).
 */
public class InteractiveObject implements Serializable {

	private static final long serialVersionUID = 1L;
}
