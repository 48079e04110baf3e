package com.zenrono.loginlibrary.common;

/**
 * Build configuration of the app and the libraries. Static and not final: some fields are set at
 * run time.
 */
public class LoginLibConstants {

	public static boolean HTML_APP = true;

	public static boolean MERITNATION_APP = true;

	public static boolean IS_BOOK_STORE = false;

	public static boolean AMAZON_STORE = false;

	public static boolean SMU_APP = false;

	/**
	 * false: the user is the device's e-mail account, no sign-up screen.
	 */
	public static boolean SIGNUP_REQUIRED = false;

	public static boolean DOWNLOAD_DICITONARY = true;

	/**
	 * Default of the "product purchased" lookup.
	 */
	public static boolean PAID_OVERRIDE = false;

	public static boolean SHOW_PROGRESS_BAR_ONSPLASH = true;

	/**
	 * true: the action bar shows the logo image instead of the title text.
	 */
	public static boolean SHOW_LOGO = false;

	/**
	 * Analytics value; set to "FREE" when the hierarchy holds a paid group.
	 */
	public static String USER_STATUS = "PAID";

	/**
	 * Activity started after a forced logout.
	 */
	public static Class<?> APP_RESTART_ACTIVITY = null;

	/**
	 * Activity a content screen goes back to.
	 */
	public static Class<?> PREVIOUS_ACTIVITY = null;

	public static CHANGE_CHAPTER chapter_change = CHANGE_CHAPTER.ASK_USER;

	public enum APP_TYPE {
		READER_APP(0),
		FLASH_APP(1),
		ASSESSMENT_APP(2);

		private int code;

		private APP_TYPE(int c) {
			code = c;
		}

		public int getCode() {
			return code;
		}

		public static APP_TYPE getValue(int code) {
			for (APP_TYPE appType : APP_TYPE.values()) {
				if (appType.getCode() == code) {
					return appType;
				}
			}
			return READER_APP;
		}
	}

	/**
	 * What happens at the last lesson of a book: move to the next book, stay, or ask the user.
	 */
	public enum CHANGE_CHAPTER {
		YES, NO, ASK_USER
	}
}
