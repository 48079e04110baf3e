/*
 * Holds shared strings: fixed field keys in the final JSON_ constants, plus non-final settings
 * that other code can reassign at runtime. The three path strings start empty until something
 * assigns them.
 */
package com.zenrono.flashlib.common;

public class FlashLibConstants {

	public static final String JSON_QUESTION = "question";
	public static final String JSON_QUESTION_ID = "questionId";
	public static final String JSON_QUESTION_TEMPLATE = "qTemplate";
	public static final String JSON_ANSWER = "answer";
	public static final String JSON_ANSWER_TEMPLATE = "aTemplate";
	public static final String JSON_REVIEW = "review";
	public static final String JSON_COMPANY = "company";
	
	/**
	 * Not final, so this fetch address can be replaced at runtime like the other settings below.
	 */
	public static String FLASH_CARD_JSON_API  = "http://content.example/project/project/getObjectDataForGroupIdAndType/flash/PASSWORD_PLACEHOLDER/3091/FlashCard/1";
	
	public static String FLASH_CARD_PACKAGE_NAME = "com.zenrono.flashpp.java";
	
	public static String FLASH_CARD_JSON_FILE_NAME = "flash_json_file";
	public static String SD_CARD = "";
	public static  String UNZIPPED_DIR = "";
	public static  String WEB_IMAGE_PATH = "";
}
