/*
 * Draws concentric outline circles whose colours and radii come from resource arrays, plus a scan
 * bitmap that turns around the view centre. The arrays and the bitmap are loaded once in the
 * constructor. While state is 0, each onDraw calls invalidate, so frames repeat and the sweep
 * advances one degree per frame. Any other state draws nothing and schedules no further frames.
 */
package com.elvoria.match.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.telrivio.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RadarView extends View {

	private static final int STATE_RADAR = 0;

	/**
	 * The map is keyed by colour and iterates in resource order. Two entries with the same colour
	 * collapse into one: the later radius wins, but the entry keeps its first position.
	 */
	private LinkedHashMap<Integer, Integer> radiusByColor;
	private List<Integer> matchedColors;

	private Bitmap scanBitmap;

	private int state;

	private Paint paint;

	private Matrix matrix;

	private int rotation;

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		state = STATE_RADAR;
		matrix = new Matrix();
		rotation = 0;
		initPaint();
	}

	public RadarView(Context context) {
		this(context, null);
	}

	private void initPaint() {
		Resources res = getResources();
		// init radar circle color info
		radiusByColor = new LinkedHashMap<Integer, Integer>();
		TypedArray ta1 = res
				.obtainTypedArray(R.array.radar_circle_color_array);
		TypedArray ta2 = res
				.obtainTypedArray(R.array.radar_circle_radius_array);
		// Both arrays are read at the same index, so colours and radii pair by position.
		for (int i = 0; i < ta1.length(); i++) {
			radiusByColor.put(ta1.getColor(i, Color.WHITE),
					ta2.getDimensionPixelSize(i, 0));
		}
		// The arrays are returned for reuse once read; ta1 is then reassigned rather than read
		// again.
		ta1.recycle();
		ta2.recycle();

		// init matched circle color info
		matchedColors = new ArrayList<Integer>();
		ta1 = res.obtainTypedArray(R.array.matched_circle_color_array);
		for (int i = 0; i < ta1.length(); i++) {
			matchedColors.add(ta1.getColor(i, Color.WHITE));
		}
		ta1.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(res
				.getDimensionPixelSize(R.dimen.radar_circle_stroke_width));

		// The cast requires this resource to decode as a BitmapDrawable.
		scanBitmap = ((BitmapDrawable) res
				.getDrawable(R.drawable.ms_sp_scan)).getBitmap();
	}

	/**
	 * Set the view to the state
	 * 
	 * @param state
	 *            0 for radar, any other value draws nothing
	 */
	public final void setState(int state) {
		this.state = state;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Any state other than STATE_RADAR matches no case, so only the background drawn by super
		// remains.
		switch (state) {
		case STATE_RADAR:
			paint.setStyle(Style.STROKE);
			// draw radar circles
			for (Map.Entry<Integer, Integer> entry : radiusByColor.entrySet()) {
				paint.setColor(entry.getKey());
				canvas.drawCircle(cx, cy, entry.getValue(), paint);
			}

			// draw scanning
			matrix.setRotate(rotation++ % 360, scanBitmap.getWidth(), 0);
			// Integer halving of the width. For example, a 400px view with a 150px bitmap shifts
			// by (50, height/2).
			matrix.postTranslate(getWidth() / 2
					- scanBitmap.getWidth(), getHeight() / 2);
			canvas.drawBitmap(scanBitmap, matrix, null);

			// Requesting a redraw from inside onDraw keeps the sweep animating for as long as
			// state stays 0.
			invalidate();
			break;
		}
	}
}
