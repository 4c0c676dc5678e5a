/*
 * Builds the app's storage paths as static strings under one folder on external storage and
 * creates those folders on demand. When external storage is not mounted, createDirectories points
 * several of the path fields at the app's private files directory instead. Other classes read
 * these static fields directly, so any value read before createDirectories runs is still the
 * external-storage one. Alongside it are small static helpers for checking, creating and deleting
 * single files and folders. A nested filter picks out .jpg and .png names for the cleanup thread
 * that createDirectories starts.
 */
package com.elvoria.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public final class AppDirectories
{
	/**
	 * Lazily set by getInstance. The class keeps no per-instance state, so the instance only
	 * serves as the receiver for createDirectories.
	 */
	public static AppDirectories instance = null;

	/** 应用文件的基本目录	*/
	public static final String rootDir = Environment.getExternalStorageDirectory() + "/elvoria";
	/**
	 * Stays at its initial value unless createDirectories takes the no-storage branch, where it
	 * becomes the app's private files directory.
	 */
	public static String basePath = "";

	/** 礼物目录  */
	public static String gifsDir = rootDir + "/gifts";

	/** 图标目录  */
	public static String iconsDir = rootDir + "/icons";

	/** 普通图片目录 */
	public static String imagesDir = rootDir + "/images";

    /** 动态资源目录 */
    public static String dynamicDir = rootDir + "/dynampic";

    /** 动态资源目录 - 图片,相对于dynamicDir */
    public static String dynamicImagesDir = rootDir + "/dynampic/images";

    /** 动态资源目录 - 录音,相对于dynamicDir  */
    public static String dynamicAudiosDir = rootDir + "/dynampic/audios";

	/** 群组头像资源目录  */
	public static String groupImagesDir = rootDir + "/group_images";

	/** 日志目录 */
	public static String logDir = rootDir + "/log";

	/** 音频目录  */
	public static String audioDir = rootDir + "/audio";
	
	/** 视频目录  */
	public static String videoDir = rootDir + "/video";
	
	/** 临时文件  */
	public static String tempDir = rootDir + "/temp";
	
	/** 崩溃日志文件目录  */
	public static String crashDir = rootDir + "/crash/";
	
	/** apk文件目录  */
	public static String apksDir = rootDir + "/apks/";

    /** 启动图目录  */
    public static String splashDir = rootDir + "/splash/";

    /** 系统头像目录 */
	public static String systemHeadPicDir = rootDir + "/systemhaedpic/";

    /** T9搜索数据目录 */
	public static String t9SearchDir = rootDir + "/T9SearchData/";

    /** 皮肤目录 */
    public static String skinDir = rootDir + "/skin/";
    /** 拨号键盘皮肤目录 */
    public static String dialpadBagDir = rootDir + "/dialpadbag/";

    /** 键盘音效目录  */
    public static String keyboardSoundDir = rootDir + "/keyboardsound/";

    /** 小视频根目录  */
    public static String smallVideoDir = "/elvoria/small_video/";

    /** 小视频接收文件目录  */
    public static String receivedSmallVideoDir = rootDir + "/small_video/received/";

	public static AppDirectories  getInstance()
	{
		if (instance == null)
			instance = new AppDirectories();
		return instance;
	}

	/**
	 * Deletes only when the path names an existing regular file, so a folder or a missing path is
	 * left alone. The boolean from delete() is ignored, so true means only that no exception
	 * escaped.
	 */
	public static boolean deleteFile(String path)
	{
		try
		{
			File f = new File(path);

			if (f.isFile() && f.exists())
				f.delete();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Returns true from both branches. Only the external storage state decides which set of
	 * folders is created and which paths the static fields end up holding.
	 */
	public final boolean createDirectories(Context context)
	{
		// Only the MEDIA_MOUNTED state counts as usable here. A read-only or absent card falls
		// through to the private-directory branch.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{// 存在SD卡
			File rootFileDir = new File(rootDir);
			if (!rootFileDir.exists())
			{// 若不存在目录,则新建一个目录
				rootFileDir.mkdirs();
			}

			/** 保证媒体系统不扫描本地图片 */
			File noMediaFile = new File(rootDir + "/" + ".nomedia");
			// If the marker cannot be created, the error is printed and setup continues with the
			// subfolders.
			if (!noMediaFile.exists())
			{
				try
				{
					noMediaFile.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			// Each folder is created only if it is absent, and mkdirs also builds any missing
			// parents. skinDir, dialpadBagDir, keyboardSoundDir, systemHeadPicDir, videoDir and
			// receivedSmallVideoDir are not created by this method.
			File fileDir;
			fileDir = new File(gifsDir);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			fileDir = new File(imagesDir);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			fileDir = new File(dynamicDir);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
            fileDir = new File(dynamicImagesDir);
            if (!fileDir.exists())
            {
                fileDir.mkdirs();
            }
            fileDir = new File(dynamicAudiosDir);
            if (!fileDir.exists())
            {
                fileDir.mkdirs();
            }
			fileDir = new File(groupImagesDir);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			fileDir = new File(iconsDir);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			fileDir = new File(logDir);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			fileDir = new File(t9SearchDir);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			fileDir = new File(audioDir);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			fileDir = new File(tempDir);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			// These three use mkdir, which creates only the last path segment, so they rely on the
			// root folder made above.
			fileDir = new File(crashDir);
			if (!fileDir.exists())
			{
				fileDir.mkdir();
			}
            fileDir = new File(splashDir);
            if (!fileDir.exists())
            {
                fileDir.mkdir();
            }
			fileDir = new File(apksDir);
			
			if (!fileDir.exists())
			{
				fileDir.mkdir();
			}

			// 后台清理礼物、图片和图标目录中的图片文件
			new Thread()
			{
				public void run()
				{
					try
					{
						File gifsFile = new File(gifsDir);
						if (!gifsFile.exists())
							gifsFile.mkdirs();

						// listFiles returns null if a folder cannot be listed. The exception that
						// follows is caught below, and it stops the remaining cleanup steps.
						File[] gifsFiles = gifsFile.listFiles(new ImageFileFilter());
						for (File gf : gifsFiles)
						{
							gf.delete();
						}

						File imagesFile = new File(imagesDir);
						File[] imagesFiles = imagesFile.listFiles(new ImageFileFilter());
						for (File gf : imagesFiles)
							gf.delete();

						File iconsFile = new File(iconsDir);
						File[] iconsFiles = iconsFile.listFiles(new ImageFileFilter());
						for (File gf : iconsFiles)
							gf.delete();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
		else
		{ // 不存在SD卡的情况
			// Only the fields reassigned below are rebased. For example, iconsDir becomes "<files
			// dir>/icons/", while rootDir, groupImagesDir, t9SearchDir and apksDir keep their
			// external-storage values.
			basePath = context.getFilesDir().toString();

			iconsDir = basePath + "/icons/";
			File fileDir = new File(iconsDir);
			// A single mkdir is enough here because the app's files directory already exists as
			// the parent.
			if (!fileDir.exists() && !fileDir.isDirectory())
			{
				fileDir.mkdir();
			}

			imagesDir = basePath + "/images/";
			fileDir = new File(imagesDir);
			if (!fileDir.exists() && !fileDir.isDirectory())
			{
				fileDir.mkdir();
			}

			dynamicDir = basePath + "/dynamic/";
			fileDir = new File(dynamicDir);
			if (!fileDir.exists() && !fileDir.isDirectory())
			{
				fileDir.mkdir();
			}

            dynamicImagesDir = basePath + "/images/";
            fileDir = new File(dynamicImagesDir);
            if (!fileDir.exists() && !fileDir.isDirectory())
            {
                fileDir.mkdir();
            }

            dynamicAudiosDir = basePath + "/audios/";
            fileDir = new File(dynamicAudiosDir);
            if (!fileDir.exists() && !fileDir.isDirectory())
            {
                fileDir.mkdir();
            }

			gifsDir = basePath + "/hifts/";
			fileDir = new File(gifsDir);
			if (!fileDir.exists() && !fileDir.isDirectory())
			{
				fileDir.mkdir();
			}

			logDir = basePath + "/log/";
			fileDir = new File(logDir);
			if (!fileDir.exists() && !fileDir.isDirectory())
			{
				fileDir.mkdir();
			}

			audioDir = basePath + "/audio/";
			fileDir = new File(audioDir);
			if (!fileDir.exists() && !fileDir.isDirectory())
			{
				fileDir.mkdir();
			}
			
			tempDir = basePath + "/temp/";
			fileDir = new File(tempDir);
			if (!fileDir.exists() && !fileDir.isDirectory())
				fileDir.mkdir();

			crashDir = basePath + "/crash/";
			fileDir = new File(crashDir);
			if (!fileDir.exists() && !fileDir.isDirectory())
			{
				fileDir.mkdir();
			}

            splashDir = basePath + "/splash/";
            fileDir = new File(splashDir);
            if (!fileDir.exists() && !fileDir.isDirectory())
            {
                fileDir.mkdir();
            }
		}

		return true;
	}

	/**
	 * 该文件是否已经存在
	 * @param filePath 文件路径
	 */
	public static boolean fileExists(String filePath)
	{
		return new File(filePath).exists();
	}

	/**
	 * Inner (non-static) class, so each instance needs an enclosing AppDirectories, which the
	 * cleanup thread gets from its outer instance. The name is lowercased before the check, so
	 * "A.JPG" becomes "a.jpg" and is accepted.
	 */
	final class ImageFileFilter implements FileFilter
	{
		/** 图片结尾  */
		public final boolean accept(File pathname)
		{
			String name = pathname.getName().toLowerCase();
			return name.endsWith(".jpg") || name.endsWith(".png");
		}
	}

	/**
	 * 检查目录是否存在,不存在则创建目录
	 *
	 */
	public static File ensureDirectory(String directoryName)
	{
		// mkdir creates only the final segment, so when the parent is missing the folder is not
		// created. The File is returned either way.
		File directory = new File(directoryName);
		if (!directory.exists())
		{
			directory.mkdir();
		}
		return directory;
	}

	/**
	 * // 判断指定文件是否存在, 存在时是否删除, 不存在时创建
	 * @return 创建成功,返回true; 删除成功, 同样返回true; 存在不删除,也返回true
	 *
	 */
	public static Boolean createFileIfAbsent(File fileFullPath, boolean deleteIfExists)
	{
		// A null argument is the only case that returns false without touching the file system.
		if (fileFullPath == null)
		{
			return false;
		}
		try
		{
			// An existing file with deleteIfExists is deleted and recreated empty. An existing
			// file without the flag is returned as true untouched. Any other path first gets its
			// parent folders made.
			if (fileFullPath.exists() && fileFullPath.isFile())
			{
				if (deleteIfExists)
				{
					fileFullPath.delete();
				}
				else
				{
					return true;
				}
			}
			else
			{
				File parentFile = fileFullPath.getParentFile();
				if (parentFile != null)
					parentFile.mkdirs();
			}

			// The boolean from createNewFile is ignored, so false comes back only when an
			// exception is thrown.
			fileFullPath.createNewFile();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * 判断文件是否存在
	 *
	 */
	public static Boolean isExistingFile(String fileFullPath)
	{
		// A null or empty path gives false without a file system call. Any other path must exist
		// and be a regular file.
		File mFile = fileFullPath == null || fileFullPath.equals("") ? null : new File(fileFullPath);
		if (mFile != null && (!mFile.exists() || !mFile.isFile()))
		{
			mFile = null;
		}

		try
		{
			return mFile != null ? true : false;
		}
		catch (Throwable t)
		{
			throw t;
		}
	}
}
