package com.zenrono.commonlibrary.activity;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Turns a two-sided card (a ViewAnimator) over: the shown side narrows to its centre line, then
 * the other side widens from it.
 */
public class AnimationFactory {

	private static final long HALF_FLIP_DURATION = 200;

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/**
	 * Shows the next child for RIGHT_LEFT and the previous one for LEFT_RIGHT; both wrap around.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		Animation outAnimation = new ScaleAnimation(1f, 0f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		outAnimation.setDuration(HALF_FLIP_DURATION);

		Animation inAnimation = new ScaleAnimation(0f, 1f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		inAnimation.setDuration(HALF_FLIP_DURATION);
		// The new side starts when the old one has closed.
		inAnimation.setStartOffset(HALF_FLIP_DURATION);

		viewAnimator.setOutAnimation(outAnimation);
		viewAnimator.setInAnimation(inAnimation);

		if (direction == FlipDirection.RIGHT_LEFT) {
			viewAnimator.showNext();
		} else {
			viewAnimator.showPrevious();
		}
	}
}
