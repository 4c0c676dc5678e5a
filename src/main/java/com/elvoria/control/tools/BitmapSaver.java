/*
 * Saves a user's avatar Bitmap as a JPEG at quality 95 to the path MediaManager.getUserHeadPath
 * gives for that user id, deleting any old file first. Returns that path on success, or null
 * otherwise.
 */
package com.elvoria.control.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapSaver {

	public static String saveUserAvatar(Bitmap bitmap, String userid) {
		if (bitmap == null)
			return null;
		String bigmapFileUrl = MediaManager.getUserHeadPath(userid, true);
		FileOutputStream out = null;

		File tempFile = new File(bigmapFileUrl);

		try {
			if (tempFile.exists() && tempFile.isFile()) {
				tempFile.delete();
			}
		} catch (Exception e1) {
		}
		try {
			out = new FileOutputStream(tempFile);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);

			if (saved) {
				return bigmapFileUrl;
			}

		} catch (Exception ex) {
			// 写入失败时删除残留文件
			try {
				if (tempFile.exists() && tempFile.isFile())
					tempFile.delete();
			} catch (Exception e) {
			}
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Reached when compression returned false or writing threw, so callers must treat null as
		// a failed save.
		return null;
	}
}
