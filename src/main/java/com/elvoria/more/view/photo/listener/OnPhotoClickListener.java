package com.elvoria.more.view.photo.listener;

/** 点击 PhotoView 中的图片。 */
public interface OnPhotoClickListener {
	void onPhotoClick();
}
