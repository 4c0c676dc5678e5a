/*
 * Static bitmap helpers. Null or recycled bitmaps count as invalid and are left alone.
 * decodeBitmap picks a power-of-two sample size from the file's bounds before decoding, and
 * createDrawable scales that result to an exact size. blur runs two box-blur passes over a mutable
 * copy, and toRoundCorner masks a bitmap into a rounded rectangle.
 */
package com.elvoria.control.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telrivio.ApplicationBase;

/**
 * 位图的解码, 模糊, 圆角与回收.
 */
public class BitmapUtil {

	public static boolean isInvalid(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled();
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (!isInvalid(bitmap)) {
			bitmap.recycle();
		}
	}

	public static Bitmap loadBitmap(String path) {
		if (path == null) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** 按目标大小缩小采样后解码 */
	public static Bitmap decodeBitmap(ImageSize2 size, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the bounds. An unreadable file gives no usable size, so
		// sample stays 1.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (size != null && size.width > 0 && size.height > 0) {
			// Doubles the sample while both halved sides still cover the target. Example:
			// 4000×3000 toward 500×500 gives 2000×1500 at 2 and 1000×750 at 4; 8 would give 375
			// rows, too few, so sample is 4.
			while (options.outWidth / (sample * 2) >= size.width
					&& options.outHeight / (sample * 2) >= size.height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Drawable createDrawable(String path, int width, int height) {
		Bitmap bitmap = decodeBitmap(new ImageSize2(width, height), path);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(ApplicationBase.instance.getResources(),
				Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	/** 方框模糊, radius 为半径 (像素) */
	public static Bitmap blur(Bitmap source, int radius) {
		if (isInvalid(source) || radius < 1) {
			return source;
		}
		// The copy leaves the source untouched and gives writable ARGB_8888 pixels. An invalid
		// source or a radius under 1 returns the same object, not a copy.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] out = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// The horizontal pass writes into out, then the vertical pass writes back into pix, so pix
		// holds the final result.
		boxBlur(pix, out, w, h, radius, true);
		boxBlur(out, pix, w, h, radius, false);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = -r; k <= r; k++) {
					int xx = horizontal ? x + k : x;
					int yy = horizontal ? y : y + k;
					// Samples past the edge are skipped and n counts only the samples used, so
					// edge pixels average fewer neighbors instead of darkening. n is at least 1
					// because k = 0 is always in range.
					if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
						continue;
					}
					int c = in[yy * w + xx];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Each channel is averaged on its own. Example: r = 1 on red values 0, 30, 60
				// gives 30 at x = 1 and (0 + 30) / 2 = 15 at x = 0.
				out[y * w + x] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the bitmap only where the rounded rectangle was drawn, so the corners
		// become transparent. pixels is the corner radius on both axes, and the input bitmap is
		// not recycled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
