/*
 * Static helpers for creating files and directories, checking for existing regular files, deleting
 * files or directory trees, and writing Bitmaps as JPEGs, including scaled thumbnails. Most
 * methods turn failures into a false or null result instead of throwing. Path strings go through
 * toFile, which yields null for null or empty input.
 */
package com.elvoria.control.tools;

import android.graphics.Bitmap;

import com.elvoria.control.util.BitmapUtil;
import com.elvoria.control.util.ImageSize2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils
{
	public static Boolean createFile(String Path)
	{
		return ensureFile(new File(Path), false);
	}

	/**
	 * With reset false, an existing regular file is kept and true is returned at once; with reset
	 * true, it is deleted and recreated empty. For a new file, missing parent directories are made
	 * first. Any exception is logged and gives false.
	 */
	public static Boolean ensureFile(File file, boolean reset)
	{
		try
		{
			if (file == null)
			{
				return false;
			}
			if (file.exists() && file.isFile())
			{
				if (reset)
					file.delete();
				else
					return true;
			}
			else
			{
				File parent = file.getParentFile(); // 得到父目录
				if (parent != null)
					parent.mkdirs(); // 创建所有父目录
			}
			file.createNewFile();
			return true;
		}
		catch (Exception e)
		{
			AppLogs.logError(e);
		}
		return false;
	}

	/**
	 * True only for an existing regular file; directories and null or empty paths give false.
	 */
	public static Boolean isFileExist(String FilePath)
	{
		File file = getFile(FilePath);
		if (file != null)
			return true;
		else
			return false;
	}

	public static File getFile(String FilePath)
	{
		File file = toFile(FilePath);
		if (file == null || !file.exists() || !file.isFile())
			file = null;
		return file;
	}

	private static File toFile(String FilePath)
	{
		if (FilePath == null || FilePath.equals(""))
			return null;
		return new File(FilePath);
	}

	public static Boolean createDir(String Dir)
	{
		File file = toFile(Dir);
		if (file.exists() && file.isDirectory())
			return true;
		return file.mkdir();
	}

	/**
	 * Files at each level are deleted, and subdirectories are always emptied and removed. delfile
	 * only decides whether the starting directory itself is removed, so false empties it but keeps
	 * it.
	 */
	public static void deleteRecursively(String filePath, boolean delfile)
	{ // delfile : delete File
		File file = toFile(filePath);
		if (file == null)
			return;

		File[] paths = file.listFiles();
		if (paths != null)
		{
			for (int i = 0; i < paths.length; i++)
			{
				try
				{
					if (paths[i].isFile())
					{
						paths[i].delete();
					}
				}
				catch (SecurityException se)
				{
				}
				if (paths[i].isDirectory())
					deleteRecursively(paths[i].getPath(), true);
			}
		}

		if (delfile)
			try
			{
				file.delete();
			}
			catch (SecurityException se)
			{
				se.printStackTrace();
			}
	}

	public static boolean deleteFile(String FilePath)
	{
		try
		{
			File file = toFile(FilePath);
			// Returns true whether or not a file was there to delete, so true means no exception
			// was thrown rather than that a deletion happened.
			if (file.isFile())
				file.delete();
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public static boolean saveBitmap(Bitmap bitmap, String fullFileName, int percent)
	{
		File tempFile = null;
		FileOutputStream out = null;
		try
		{
			if (bitmap != null)
			{
				tempFile = new File(fullFileName);
				out = new FileOutputStream(tempFile);

				bitmap.getHeight();
				bitmap.getWidth();

				// percent is the JPEG quality passed to Bitmap.compress, 0 to 100. A null bitmap
				// skips everything and returns false.
				boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, percent, out);

				if (saved)
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			// 写入失败时删除残留文件
			try
			{
				if (tempFile.exists() && tempFile.isFile())
					tempFile.delete();
			}
			catch (Exception e)
			{
			}
		}
		finally
		{
			if (out != null)
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		return false;
	}

	public static boolean saveThumbnail(String BigImagePath, String SmallImagePath, ImageSize2 sizes)
	{
		try
		{
			Bitmap bit = BitmapUtil.decodeBitmap(sizes, BigImagePath);
			if (!BitmapUtil.isInvalid(bit))
			{
				// Decodes the image at the size given by sizes and saves it through MediaManager
				// at quality 70; saveThumbnailLowQuality does the same at 50.
				return MediaManager.saveBitmap(bit, SmallImagePath, 70);
			}
		}
		catch (Exception ex)
		{
			AppLogs.logError(ex);
		}
		return false;
	}

	public static boolean saveThumbnailLowQuality(String BigImagePath, String SmallImagePath, ImageSize2 sizes)
	{
		try
		{
			Bitmap bit = BitmapUtil.decodeBitmap(sizes, BigImagePath);
			if (!BitmapUtil.isInvalid(bit))
			{
				AppLogs.logErrorTelrivio("====bit=="+bit.getWidth()+"   bit="+bit.getHeight());
				return MediaManager.saveBitmap(bit, SmallImagePath, 50);
			}
		}
		catch (Exception ex)
		{
			AppLogs.logError(ex);
		}
		
		return false;
	}
}
