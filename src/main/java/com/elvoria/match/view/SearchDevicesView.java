/*
 * Layout that draws a sweep bitmap with its top-right corner at the view centre. When scanning is
 * false, the bitmap is drawn unrotated. When it is true, the canvas turns 3 more degrees each
 * frame and onDraw requests another frame.
 */
package com.elvoria.match.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.telrivio.R;

public class SearchDevicesView extends RelativeLayout {

	public Context context;
	private Bitmap bitmap;
	private float rotation = 0;
	private boolean scanning = false;

	public SearchDevicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadBitmap();
	}

	public SearchDevicesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadBitmap();
	}

	private void loadBitmap() {
		// The null check ensures the resource is decoded at most once per instance.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.gplus_search_args));
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (scanning) {
			// For a 400×400 view and a 100×80 bitmap, the rect is (100,200,200,280). Its right
			// edge and top meet at the centre, which is also the rotation pivot.
			Rect destRect = new Rect(getWidth() / 2 - bitmap.getWidth(), getHeight() / 2, getWidth() / 2,
					getHeight() / 2 + bitmap.getHeight());
			canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
			canvas.drawBitmap(bitmap, null, destRect, null);
			// The angle grows without bound; canvas.rotate accepts any value.
			rotation += 3;
		} else {
			canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth(), getHeight() / 2, null);
		}
		if (scanning)
			invalidate();
	}

}
