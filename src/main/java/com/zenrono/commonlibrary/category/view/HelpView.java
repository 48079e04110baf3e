package com.zenrono.commonlibrary.category.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Help bubble: a text in a rounded box with an arrow on its left or right side. The parent lays
 * it out getTextWidth() + 20*scaleX wide and getTextHeight() high; the arrow fills the extra 20.
 */
public class HelpView extends View {

	public enum ArrowDirection {
		LEFT, RIGHT
	}

	private String text;
	private ArrowDirection arrowDirection;
	// When true, animateView nudges the bubble once instead of repeating.
	private boolean animateOnce;
	private Paint textPaint;
	private Paint bubblePaint;
	private float scaleX;
	private float padding;
	private float arrowWidth;
	private float textWidth;
	private float textHeight;

	public HelpView(Context context, String text, ArrowDirection arrowDirection,
			boolean animateOnce) {
		super(context);
		this.text = text;
		this.arrowDirection = arrowDirection;
		this.animateOnce = animateOnce;
		// Sizes follow the 800 px wide reference layout of the callers.
		scaleX = getResources().getDisplayMetrics().widthPixels / 800f;
		padding = 15 * scaleX;
		arrowWidth = 20 * scaleX;

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(26 * scaleX);

		bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bubblePaint.setColor(Color.argb(200, 0, 0, 0));
		bubblePaint.setStyle(Paint.Style.FILL);

		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		textWidth = textPaint.measureText(text) + 2 * padding;
		textHeight = (fontMetrics.descent - fontMetrics.ascent) + 2 * padding;
	}

	public ArrowDirection getArrowDirection() {
		return arrowDirection;
	}

	/**
	 * Width of the text box, padding included and arrow excluded.
	 */
	public float getTextWidth() {
		return textWidth;
	}

	/**
	 * Height of the text box, padding included.
	 */
	public float getTextHeight() {
		return textHeight;
	}

	/**
	 * Moves the bubble back and forth towards its arrow.
	 */
	public void animateView() {
		float distance = 15 * scaleX;
		if (arrowDirection == ArrowDirection.LEFT) {
			distance = -distance;
		}
		TranslateAnimation animation = new TranslateAnimation(0, distance, 0, 0);
		animation.setDuration(600);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(animateOnce ? 1 : Animation.INFINITE);
		startAnimation(animation);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) (textWidth + arrowWidth), (int) textHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float boxLeft = (arrowDirection == ArrowDirection.LEFT) ? arrowWidth : 0;
		RectF box = new RectF(boxLeft, 0, boxLeft + textWidth, textHeight);
		canvas.drawRoundRect(box, 10 * scaleX, 10 * scaleX, bubblePaint);

		float middle = textHeight / 2;
		float half = textHeight / 4;
		Path arrow = new Path();
		if (arrowDirection == ArrowDirection.LEFT) {
			arrow.moveTo(arrowWidth, middle - half);
			arrow.lineTo(0, middle);
			arrow.lineTo(arrowWidth, middle + half);
		} else {
			arrow.moveTo(textWidth, middle - half);
			arrow.lineTo(textWidth + arrowWidth, middle);
			arrow.lineTo(textWidth, middle + half);
		}
		arrow.close();
		canvas.drawPath(arrow, bubblePaint);

		canvas.drawText(text, boxLeft + padding,
				padding - textPaint.getFontMetrics().ascent, textPaint);
	}
}
