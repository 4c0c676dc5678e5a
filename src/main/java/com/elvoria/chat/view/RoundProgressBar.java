/*
 * Draws a light gray ring with a pink arc over it, and the arc's sweep matches a progress value
 * clamped to 0..100.
 */
package com.elvoria.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条，进度 0..100。
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clamps the value and requests a redraw with postInvalidate, so it can be called off the UI
	 * thread. For example, 130 becomes 100 and -5 becomes 0.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the width, and the oval is inset by half the stroke so the ring
		// stays inside the view. A view 100 px wide gives a stroke of 10 and oval edges at 5 and
		// 95.
		float stroke = getWidth() / 10f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.rgb(0xff, 0x66, 0x99));
		// The arc starts at 12 o'clock (-90°) and sweeps clockwise. Progress 25 gives 90°, ending
		// at 3 o'clock.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
