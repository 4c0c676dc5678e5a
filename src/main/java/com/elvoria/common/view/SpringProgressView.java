/*
 * Draws a rounded bar: a full-width background in one color, then a rounded fill from the left
 * whose width is percent of the view width. The fill is a horizontal gradient across the colors,
 * or a solid color when only one is given. Each setter stores its value and invalidates so onDraw
 * repaints.
 */
package com.elvoria.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** 圆角进度条：底色上画一段渐变色，长度为百分比。 */
public class SpringProgressView extends View {
	/**
	 * Must hold at least one color, because onDraw reads colors[0] when the length is 1.
	 */
	private int[] colors = { 0xffff6e3b, 0xffff3b63 };
	private int backgroundColor = 0xffcccbcb;
	private float percent;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColors(int[] colors, int backgroundColor) {
		this.colors = colors;
		this.backgroundColor = backgroundColor;
		invalidate();
	}

	/** 进度，0 到 100。 */
	public void setProgress(float percent) {
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of half the height makes both ends fully round.
		float radius = getHeight() / 2f;
		// Clears the shader left by the previous fill, so the background is not drawn with the
		// gradient.
		paint.setShader(null);
		paint.setColor(backgroundColor);
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		// Example: width 300 at 40 percent fills 0 to 120. At 0 nothing is drawn over the
		// background.
		float right = getWidth() * percent / 100f;
		if (right > 0) {
			rect.set(0, 0, right, getHeight());
			if (colors.length > 1) {
				// The gradient spans only the filled part, so every color shows at any progress.
				paint.setShader(new LinearGradient(0, 0, right, 0, colors, null, Shader.TileMode.CLAMP));
			} else {
				paint.setColor(colors[0]);
			}
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}
}
