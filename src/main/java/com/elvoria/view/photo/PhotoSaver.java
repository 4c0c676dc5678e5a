/*
 * Writes a bitmap as JPEG at quality 95 to the path MediaManager gives for the name. It returns
 * false for null input or any exception, and it closes the stream in every case.
 */
package com.elvoria.view.photo;

import android.graphics.Bitmap;

import com.elvoria.control.tools.MediaManager;

import java.io.FileOutputStream;

/**
 * 头像缓存: 把头像存为 MediaManager.getUserHeadPath(name, false)
 */
public final class PhotoSaver {

	public static boolean save(Bitmap bitmap, String name) {
		if (bitmap == null || name == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(MediaManager.getUserHeadPath(name, false));
			// The result is compress's own success flag, so a failed encoding also reports false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
