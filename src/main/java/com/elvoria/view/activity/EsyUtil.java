package com.elvoria.view.activity;

import android.content.Context;

import com.elvoria.control.util.MessageUtil;

/**
 * 调试用的服务器环境切换 (我的页面的"更换IP"行)。
 */
final class EsyUtil {
	/** 返回是否切换了环境。应用只连一个后台 (本机), 所以只提示, 不切换 */
	static boolean showEnvaddress(Context context) {
		MessageUtil.showToast("只有一个服务器环境");
		return false;
	}
}
