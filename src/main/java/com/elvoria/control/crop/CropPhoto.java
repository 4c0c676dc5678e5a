/*
 * Activity with no UI that does all its work in onCreate and finishes at once. crop runs on the
 * calling thread: it decodes the source URI, cuts a centered region of the requested aspect,
 * scales it if asked, and writes a JPEG to the output URI. A true result gives RESULT_OK with the
 * output URI as data.
 */
package com.elvoria.control.crop;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

/**
 * 裁剪图片：从 Intent 的 data 读图，按 aspectX:aspectY 取中间部分，缩放到 outputX × outputY
 * （scale 为 false 时不放大），以 quality 的 JPEG 写到 output，结果 RESULT_OK，data 为 output。读写失败时 RESULT_CANCELED。
 */
public class CropPhoto extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (crop(intent)) {
			setResult(RESULT_OK, new Intent().setData((Uri) intent.getParcelableExtra("output")));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private boolean crop(Intent intent) {
		Uri source = intent.getData();
		Uri output = (Uri) intent.getParcelableExtra("output");
		if (source == null || output == null) {
			return false;
		}
		try {
			InputStream in = getContentResolver().openInputStream(source);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return false;
			}
			int aspectX = intent.getIntExtra("aspectX", bitmap.getWidth());
			int aspectY = intent.getIntExtra("aspectY", bitmap.getHeight());
			int w = bitmap.getWidth();
			// Starts from the full width; if the implied height is too tall, it fits the height
			// instead. Example: a 1000×600 image at 1:1 gives h 1000 > 600, so h becomes 600 and w
			// 600, cut from x 200.
			int h = w * aspectY / aspectX;
			if (h > bitmap.getHeight()) {
				h = bitmap.getHeight();
				w = h * aspectX / aspectY;
			}
			Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2,
					(bitmap.getHeight() - h) / 2, w, h);
			// Missing outputX or outputY default to the crop size, so no scaling happens unless
			// they are given.
			int outX = intent.getIntExtra("outputX", w);
			int outY = intent.getIntExtra("outputY", h);
			// Shrinks whenever outputX is smaller than the crop width; enlarges only when scale is
			// true. The result takes exactly outputX × outputY.
			if (outX > 0 && outY > 0 && (outX < w || intent.getBooleanExtra("scale", false))) {
				cropped = Bitmap.createScaledBitmap(cropped, outX, outY, true);
			}
			// A URI with no scheme or with the file scheme is written to its path directly. Other
			// schemes, such as content, go through the ContentResolver.
			OutputStream out = output.getScheme() == null || "file".equals(output.getScheme())
					? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
			cropped.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra("quality", 85), out);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
