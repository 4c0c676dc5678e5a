package com.elvoria.view;

/** ActivityLauncher 打开的页面。 */
public enum ViewEventTag {
	/** 相册管理（Container_Activity 中的 UserPhotoView） */
	View_UserPhoto,
	/** 登录页（注册发送验证码后，带 areacode、mobile） */
	RegisLoginActivity
}
