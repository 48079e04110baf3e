package com.zenrono.htmllibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.onelearncommonlibrary.customs.CustomPath;
import com.zenrono.commonlibrary.page.data.Pen;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the book's page that shows the lesson's pen paths and, while drawing is on (the
 * pen bar is open), records the strokes of the finger; otherwise touches go through to the page.
 */
public class PenView extends View {

	public List<Pen> pens = new ArrayList<Pen>();
	// The strokes drawn since they were last saved.
	public List<Pen> drawn = new ArrayList<Pen>();
	public boolean drawing;
	public int penColor = Pen.PEN_COLOR_BLUE;
	public int penWidth = 5;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PenView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void show(List<Pen> pens) {
		this.pens = pens;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!drawing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Pen pen = new Pen();
			pen.setPenPath(new CustomPath());
			pen.setPenColor(penColor);
			pen.setPenStrokeWidth(penWidth);
			pen.getPenPath().moveTo(event.getX(), event.getY());
			pens.add(pen);
			drawn.add(pen);
		} else {
			drawn.get(drawn.size() - 1).getPenPath().lineTo(event.getX(), event.getY());
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Pen pen : pens) {
			paint.setColor(pen.getPenColor());
			paint.setStrokeWidth(pen.getPenStrokeWidth());
			canvas.drawPath(pen.getPenPath(), paint);
		}
	}
}
