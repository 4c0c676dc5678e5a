/*
 * Draws one centered, translucent circle whose radius grows with a clamped level.
 */
package com.elvoria.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 录音/通话时的圆形音量波纹：级别 0 到 10，越大圆越大。 */
public class WaveViewCircle extends View {
	private int level;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WaveViewCircle(Context context) {
		this(context, null);
	}

	public WaveViewCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0x55ff3b63);
	}

	public void setLevel(int level) {
		this.level = Math.max(0, Math.min(10, level));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float max = Math.min(getWidth(), getHeight()) / 2f;
		// The radius runs from half of max at level 0 to all of max at level 10. Example: a
		// 200×100 view has max 50, so level 4 gives 50 × 0.7 = 35.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (0.5f + level / 20f), paint);
	}
}
