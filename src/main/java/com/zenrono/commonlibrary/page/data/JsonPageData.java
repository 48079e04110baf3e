package com.zenrono.commonlibrary.page.data;

import java.io.Serializable;

/**
 * The JSON data of one book page.
 */
public class JsonPageData implements Serializable {

	private static final long serialVersionUID = 1L;
}
