package com.zenrono.commonlibrary.objects;

/**
 * Kinds of interactive objects, and the activity the app binds to open each kind.
 */
public class InteractiveObjectConstants {

	public enum Type {
		SINGLE, VIDEO, HTML, ADDLINK, YVIDEO, IMAGE_GALLERY, HTML_ASSESSMENT, REFERENCE, FLIPCARD, JUMPTO
	}

	public static Class<?> SINGLE_INTERACTIVE_OBJECT_ACTIVITY;
	public static Class<?> VIDEO_INTERACTIVE_OBJECT_ACTIVITY;
	public static Class<?> HTML_INTERACTIVE_OBJECT_ACTIVITY;
	public static Class<?> ADDLINK_INTERACTIVE_OBJECT_ACTIVITY;
	public static Class<?> YVIDEO_INTERACTIVE_OBJECT_ACTIVITY;
	public static Class<?> IMAGE_GALLERY_INTERACTIVE_OBJECT_ACTIVITY;
	public static Class<?> HTML_ASSESSMENT_INTERACTIVE_OBJECT_ACTIVITY;
}
