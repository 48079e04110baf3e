/*
 * Callback contract for taps on a page's interactive objects and notes, one method per object
 * kind. The reference, flip card and jump-to callbacks also get the touch event, and the video,
 * reference and flip card ones get the tapped view.
 */
package com.onelearncommonlibrary.customs;

import android.view.MotionEvent;
import android.view.View;

import com.zenrono.commonlibrary.customs.TouchHighlightImageButton;

/**
 * Callbacks for taps on the interactive objects and notes of a page; jsonId identifies the object
 * in the page data.
 */
public interface ClickedInteractiveObject {

	public void videoInteractiveObjectClicked(Integer jsonId, View view);

	public void htmlInteractiveObjectClicked(Integer jsonId);

	public void addLinkInteractiveObjectClicked(Integer jsonId);

	public void referenceInteractiveObjectClicked(Integer jsonId, MotionEvent motionEvent, View view);

	public void flipCardInteractiveObjectClicked(Integer jsonId, MotionEvent motionEvent, View view);

	public void youtubeVideoInteractiveObjectClicked(Integer jsonId, View view);

	public void singleInteractiveObjectClicked(Integer jsonId);

	public void imageGalleryInteractiveObjectClicked(Integer jsonId);

	public void htmlAssessmentInteractiveObjectClicked(Integer jsonId);

	public void JumpToInteractiveObjectClicked(Integer jsonId, MotionEvent motionEvent,
			TouchHighlightImageButton touchHighlightImageButton);

	/**
	 * Unlike the boxed jsonId of the other callbacks, the note id is a primitive int and so can
	 * never be null.
	 */
	public void noteClicked(int noteId);
}
