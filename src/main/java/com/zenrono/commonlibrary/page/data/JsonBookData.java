package com.zenrono.commonlibrary.page.data;

import java.io.Serializable;

/**
 * The JSON data of a whole book.
 */
public class JsonBookData implements Serializable {

	private static final long serialVersionUID = 1L;
}
