package com.zenrono.loginlibrary.common;

import java.util.Properties;

/**
 * The app's own settings, read by PropertyUtil from the asset "app.properties".
 */
public class AppProperties extends Properties {

	private static final long serialVersionUID = 1L;

}
