/*
 * Keeps a set of app storage directories in static fields and turns a MediaModel, a FileType and a
 * file name into a full path. initBasePath must run first: it sets the internal files root, builds
 * the directories through refreshDirectories and clears the temp directory. refreshDirectories
 * places the directories under an "elvoria" folder on external storage when that is mounted and
 * creatable, otherwise under the internal files directory. It records the outcome in
 * externalStorageMounted, which getModelDir reads and onMountStateChanged compares. getFilePath
 * can retry a missing file in the alternate location that getModelDir returns when asked for it.
 */
package com.elvoria.control.tools;

import android.os.Environment;

import com.elvoria.control.config.AppState;
import com.elvoria.control.util.StringUtil;

import java.util.UUID;

public final class MediaManager extends FileUtils {
	protected static String appRunPath =null;
	private static String avatarDir =null;
	private static String tempDir=null;
	private static String logDir =null;
	private static String userFileDir=null;
	private static String appAssetDir=null;
	private static String sdCardRootPath =null;
	private static String imMessageDir=null;
	private static String customizeDir=null;
	private static boolean externalStorageMounted = false;

	/**
	 * Returns the text after the last "/", so "a/b/c.jpg" gives "c.jpg"; an input with no slash
	 * gives "", not the input itself.
	 */
	public static String toFile(String url) {
		if (!StringUtil.isEmpty(url)) {
			int index = url.lastIndexOf("/");
			if (index >= 0) {
				return url.substring(index + 1);
			}
		}
		return "";
	}

	public static String getFileBaseName(String url) {
		String s = toFile(url);
		if (!StringUtil.isEmpty(s)) {
			// Drops only the last extension: "a/b/c.tar.gz" gives "c.tar".
			int index = s.lastIndexOf(".");
			if (index >= 0) {
				s = s.substring(0, index);
			}
		}
		return s;
	}

	/**
	 * The names of ImMessage, Customize and UserFile are used as on-disk directory names, so
	 * renaming a constant changes where files live.
	 */
	public static enum MediaModel {
		//APP资源目录
		AppAssetFile,
		
		//用户头像
		UserHead,
		
		//临时目录
		Temp,
		
		//应用日志
		AppLog,
		
		//应用客户端自定义目录
		Customize,
		
		//外部存储目录
		SdCard,
		
		//普通聊天目录
		ImMessage,

		UserFile
	}

	/**
	 * Every constant's name becomes a subdirectory under ImMessage and Customize, and Media and
	 * jpg also serve as temp file extensions, so renaming one changes paths on disk.
	 */
	public static enum FileType {
		None,
		Image,
		Video,
		Sound,
		Media,
		SceneImage,
		CallNumFullImage,
		SoftFile,
		Text,
		jpg,
		Album
	}

	public static boolean initBasePath() {
		// The trailing "/" lets directory names be appended directly, e.g. "<files>/temp/".
		appRunPath = AppState.app.getFilesDir().toString() + "/";
		AppLogs.logWarning("InitBasePath","==AppRunPath==" + appRunPath);
		// An empty asset dir makes AppAssetFile paths equal to the bare file name.
		appAssetDir = "";

		refreshDirectories();

		//删除临时文件
		deleteRecursively(tempDir, false);

		return true;
	}

	public static boolean isExternalStorageMounted() {
		return externalStorageMounted;
	}

	/**
	 * mounted only decides whether to rebuild. refreshDirectories reads the real mount state
	 * itself.
	 */
	public static void onMountStateChanged(boolean mounted) {
		// The argument is only compared with the stored flag; refreshDirectories then reads the
		// real storage state itself.
		if (externalStorageMounted != mounted) {
			refreshDirectories();
		}
	}

	private static boolean refreshDirectories() {
		// The flag is set true before the SdCard lookups below, because getModelDir returns "" for
		// SdCard while it is false.
		externalStorageMounted = false;

		String tempDirName;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			externalStorageMounted = true;
			// An empty root means the "elvoria" folder could not be created; the flag is then
			// reset and the internal branch below takes over.
			if (!StringUtil.isEmpty(getModelDir(MediaModel.SdCard,FileType.None, false))) {

				// Each external directory hangs off the SdCard root, e.g.
				// "<external>/elvoria/temp/"; these are created on every refresh.
				tempDir = new StringBuilder().append(getModelDir(MediaModel.SdCard,FileType.None, false)).append("temp/").toString();
				MediaManager.createDir(tempDir);

				avatarDir=new StringBuilder().append(getModelDir(MediaModel.SdCard,FileType.None, false)).append("avatar/").toString();
				MediaManager.createDir(avatarDir);

				imMessageDir =new StringBuilder().append(getModelDir(MediaModel.SdCard,FileType.None, false)).append(MediaModel.ImMessage.toString()).append("/").toString();
				// File-type subfolders are created only when createDir reports success for the
				// parent.
				if(createDir(imMessageDir))createFileTypeDirs(imMessageDir);

				customizeDir =new StringBuilder().append(getModelDir(MediaModel.SdCard,FileType.None, false)).append(MediaModel.Customize.toString()).append("/").toString();
				if(createDir(customizeDir))createFileTypeDirs(customizeDir);

				userFileDir =new StringBuilder().append(getModelDir(MediaModel.SdCard,FileType.None, false)).append(MediaModel.UserFile.toString()).append("/").toString();
				 createDir(userFileDir);

				logDir= new StringBuilder().append(getModelDir(MediaModel.SdCard,FileType.None, false)).append("log/").toString();
				MediaManager.createDir(logDir);


			} else {
				externalStorageMounted = false;
			}
		}

		if (!externalStorageMounted) {
			getModelDir(MediaModel.SdCard,FileType.None, false);

			tempDirName =new StringBuilder().append(appRunPath).append("avatar/").toString();
			// In the internal branch each path is reassigned and created only when it differs from
			// the current one; on the first run all fields are null, so every directory is
			// created.
			if (!tempDirName.equals(avatarDir)) {
				avatarDir = tempDirName;
				MediaManager.createDir(tempDirName);
			}

			tempDirName =new StringBuilder().append(appRunPath).append("temp/").toString();
			if (!tempDirName.equals(tempDir)) {
				tempDir = tempDirName;
				MediaManager.createDir(tempDirName);
			}

			tempDirName = new StringBuilder().append(appRunPath).append(MediaModel.ImMessage.toString()).append("/").toString();
			if (!tempDirName.equals(imMessageDir)) {
				imMessageDir = tempDirName;
				if(createDir(tempDirName))createFileTypeDirs(imMessageDir);
			}

			tempDirName = new StringBuilder().append(appRunPath).append(MediaModel.Customize.toString()).append("/").toString();
			if (!tempDirName.equals(customizeDir)) {
				customizeDir = tempDirName;
				if(createDir(tempDirName))createFileTypeDirs(customizeDir);
			}

			tempDirName = new StringBuilder().append(appRunPath).append(MediaModel.UserFile.toString()).append("/").toString();
			if (!tempDirName.equals(userFileDir)) {
				userFileDir = tempDirName;
				createDir(tempDirName);
			}
			
			tempDirName =new StringBuilder().append(appRunPath).append("log/").toString();
			if (!tempDirName.equals(logDir)) {
				logDir = tempDirName;
				MediaManager.createDir(tempDirName);
			}
		}

		return externalStorageMounted;
	}

	private static void createFileTypeDirs(String rootPath){
		// One subfolder per FileType, None included, e.g. "<root>/ImMessage/Image/".
		for (FileType ft : FileType.values()) {
			createDir(new StringBuilder().append(rootPath).append(ft.toString()).append("/").toString());
		}
	}

	public static String getFilePath(MediaModel model, String FileName, boolean CheckFileExists) {
		return getFilePath(model,FileType.None,FileName,CheckFileExists);
	}

	public static String getFilePath(MediaModel model,FileType fileType, String FileName, boolean CheckFileExists) {
		String FilePath=null;

		// A null or empty name returns null before any lookup.
		if (FileName == null || "".equals(FileName)) {
			return null;
		}

		// AppLog, SdCard and UserFile have no case that sets a path, so FilePath stays null for
		// them.
		switch (model) {
		case UserHead:
			FilePath = new StringBuilder().append(getModelDir(model,fileType, false)).append(FileName).toString();
			break;

		case Temp:
			FilePath = new StringBuilder().append(getModelDir(model,fileType, false)).append(FileName).toString();
			break;

		case AppLog:

			break;
		case Customize:
			FilePath = new StringBuilder().append(getModelDir(model,fileType, false)).append(FileName).toString();
			break;
		case AppAssetFile:
			FilePath = new StringBuilder().append(getModelDir(model,fileType, false)).append(FileName).toString();
			break;
		case ImMessage:
			FilePath = new StringBuilder().append(getModelDir(model,fileType, false)).append(FileName).toString();
			break;
		}

		// On a miss, AppAssetFile returns null at once; other models retry in the alternate dir,
		// which only UserHead resolves to a different location, so the rest recheck the same path.
		if (CheckFileExists && !isFileExist(FilePath)) {
			if(model == MediaModel.AppAssetFile){
				return null;
			}else{
				FilePath = new StringBuilder().append(getModelDir(model,fileType,true)).append(FileName).toString();
				if (!isFileExist(FilePath)) {
					return null;
				}
			}

		}

		return FilePath;
	}
	
	/**
	 * For Temp, AppLog, Customize and ImMessage the FileType name is appended as a folder unless
	 * it is None, so ImMessage with Image gives imMessageDir + "Image/"; UserFile has no case and
	 * yields null.
	 */
	private static String getModelDir(MediaModel model,FileType fileType, boolean MutuallyDir) {
		String Dir=null;

		switch (model) {
		case UserHead:
			// The alternate avatar dir is the location not in use: internal when external storage
			// is mounted, otherwise the SdCard root, which is then "", so the result is "avatar/".
			if(MutuallyDir){
				if(externalStorageMounted){
					Dir = new StringBuilder().append(appRunPath).append("avatar/").toString();
				}else{
					Dir = new StringBuilder().append(getModelDir(MediaModel.SdCard,FileType.None, false)).append("avatar/").toString();
				}
			}else{
				Dir=avatarDir;
			}
			
			break;
		case Temp:
			Dir = new StringBuilder().append(tempDir).append(fileType.equals(FileType.None) ? "" : new StringBuilder().append(fileType.toString()).append("/").toString()).toString();
			break;
		case AppLog:
			Dir = new StringBuilder().append(logDir).append(fileType.equals(FileType.None) ? "" : new StringBuilder().append(fileType.toString()).append("/").toString()).toString();
			break;
		case Customize:
			Dir = new StringBuilder().append(customizeDir).append(fileType.equals(FileType.None) ? "" : new StringBuilder().append(fileType.toString()).append("/").toString()).toString();
			break;
		case AppAssetFile:
			Dir = appAssetDir;
			break;
		case SdCard:
			if (externalStorageMounted) {
				// The SdCard root is built and created once, then cached; a failed create clears
				// the cache and returns "", so the next call tries again.
				if(sdCardRootPath ==null || "".equals(sdCardRootPath) ) {
					sdCardRootPath = new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append("/elvoria/").toString();
					if(createDir(sdCardRootPath)){
						Dir = sdCardRootPath;
					}else{
						sdCardRootPath = null;
						Dir="";
					}
				}else{
					Dir = sdCardRootPath;
				}
			}else{
				Dir="";
			}
			break;
		case ImMessage:
			Dir = new StringBuilder().append(imMessageDir).append(fileType.equals(FileType.None) ? "" : new StringBuilder().append(fileType.toString()).append("/").toString()).toString();
			break;
		}

		return Dir;
	}

	public static String getUserHeadPath(String FileName, boolean bigSizeHeader) {
		if(bigSizeHeader){
			// Large avatars share the avatar dir with a "b_" prefix: "42.png" gives
			// "<avatarDir>b_42.png".
			return new StringBuilder().append(getModelDir(MediaModel.UserHead ,FileType.None, false)).append("b_").append(FileName).toString();
		}
		return new StringBuilder().append(getModelDir(MediaModel.UserHead ,FileType.None, false)).append(FileName).toString();
	}
	
	public static String getBigUserHeadPath(String ImageName){
		if (ImageName == null || "".equals(ImageName)){
			return null;
		}else{
			// Checks existence with the alternate-dir fallback and returns null when the file is
			// in neither place.
			return getFilePath(MediaModel.UserHead,"b_" + ImageName,true);
		}
	}

	private static String newUniqueName(MediaModel medelType) {
		// Gives "<model>_<random UUID>", e.g. "Temp_" followed by the UUID, so names do not
		// repeat.
		return new StringBuilder().append(medelType.toString()).append("_").append(UUID.randomUUID().toString()).toString();
	}
	

	public static String newTempMediaPath(){
		// Path is "<tempDir>Temp_<uuid>.Media"; no file is created.
		return getTempPath(
				new StringBuilder()
						.append(newUniqueName(MediaModel.Temp))
						.append(".")
						.append(FileType.Media.toString()).toString());
	}
	

	public static String newTempJpgPath(){
		return getTempPath(
				new StringBuilder()
						.append(newUniqueName(MediaModel.Temp))
						.append(".").append(FileType.jpg.toString()).toString());
	}
	
	private static String getTempPath(String FileName) {
		return new StringBuilder().append(getModelDir(MediaModel.Temp,FileType.None, false)).append(FileName).toString();
	}
}
