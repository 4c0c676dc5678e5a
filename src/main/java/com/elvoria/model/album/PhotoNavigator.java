/*
 * Static helpers that start photo screens from the application context and pass their arguments as
 * intent extras. The extra keys must match, character for character, what the target activities
 * read.
 */
package com.elvoria.model.album;

import android.content.Intent;

import com.elvoria.dynamic.view.Multipic_LookBigImage;
import com.elvoria.more.view.PhotosActivity;
import com.elvoria.user.model.UserPhotos;
import com.telrivio.ApplicationBase;

public final class PhotoNavigator {
	/**
	 * 打开相册
	 * 
	 * @param userid
	 *            用户id
	 * @param userPhotos
	 *            相册列表
	 * @param curretPage
	 *            从第几页开始
	 * @param isFromHead
	 *            是否从头像点击进入
	 * @param userNickname
	 *            用户昵称
	 * @param isFromPhotos
	 *            是否从图集进入
	 */
	public final static void openPhotos(String userid, UserPhotos userPhotos, int curretPage, boolean isFromHead, String userNickname, boolean isFromPhotos) {
		Intent intent = new Intent(ApplicationBase.instance, PhotosActivity.class);
		// Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK makes
		// Android throw, so the flag is required here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userPhotos", userPhotos);
		intent.putExtra("userid", userid);
		intent.putExtra("userNickname", userNickname);
		// The key is spelled "curretPage"; receivers must use the same string.
		intent.putExtra("curretPage", curretPage);
		intent.putExtra("isFromHead", isFromHead);
		intent.putExtra("isFromPhotos", isFromPhotos);
		ApplicationBase.instance.startActivity(intent);
	}

	/**
	 * 打开大图展示
	 * 
	 * @param userPhotos
	 *            相册对象
	 * @param curretPage
	 *            从第几页开始查看
	 * @param index
	 *            从多图页面进入
	 * @param chooseSize
	 *            多图中个数
	 */
	public final static void openBigImage(UserPhotos userPhotos, int curretPage, int index, int chooseSize) {
		Intent intent = new Intent(ApplicationBase.instance, Multipic_LookBigImage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("userPhotos", userPhotos);
		intent.putExtra("curretPage", curretPage);
		// The index travels under the key "formIndex", not "index".
		intent.putExtra("formIndex", index);
		intent.putExtra("chooseSize", chooseSize);
		ApplicationBase.instance.startActivity(intent);
	}
}
