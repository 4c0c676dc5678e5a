/*
 * Keeps the last BARS volume samples in a shifting array and draws each one as a vertical bar
 * centered on the view's middle line, newest at the right. Bar height scales with the sample, the
 * view height and levelPercent.
 */
package com.elvoria.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 录音时的条形音量图：最近的音量值从右向左排成竖条。 */
public class WaveViewSquare2 extends View {
	private static final int BARS = 20;
	private final float[] volumes = new float[BARS];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 竖条最高可达视图高度的百分之几 */
	private float levelPercent = 100;

	public WaveViewSquare2(Context context) {
		this(context, null);
	}

	public WaveViewSquare2(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffff3b63);
	}

	/** 音量，0 到 1（更大的值按 1 画）。 */
	public void setVolume(float volume) {
		// Shifts every sample one slot left, dropping the oldest, then writes the newest into the
		// last slot.
		System.arraycopy(volumes, 1, volumes, 0, BARS - 1);
		volumes[BARS - 1] = Math.max(0, Math.min(1, volume));
		invalidate();
	}

	/** 波形区高 height 像素，竖条最高到其 percent%。 */
	public void setWaveLevel(float height, float percent) {
		levelPercent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / (float) BARS;
		float mid = getHeight() / 2f;
		for (int i = 0; i < BARS; i++) {
			// Bars never go below 2 pixels, so silence still shows a thin line. Example: height
			// 100, percent 50 and volume 0.6 give 30 in total, 15 on each side of the middle.
			float h = Math.max(2, volumes[i] * getHeight() * levelPercent / 100f) / 2f;
			// A one-pixel inset on each side leaves a 2-pixel gap between bars.
			canvas.drawRect(i * w + 1, mid - h, (i + 1) * w - 1, mid + h, paint);
		}
	}
}
