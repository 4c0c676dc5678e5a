package com.elvoria.view.activity;

import com.elvoria.control.util.MessageUtil;

/**
 * 我的页面用到的小工具: 服务器返回的错误提示, 以及调试时的服务器域名开关 (见 EsyUtil)。
 */
final class Utils {
	/** 调试时是否已切换到另一服务器环境 (EsyUtil.showEnvaddress 的结果) */
	static boolean ailiaoDomain = false;

	/** 接口返回的 errorstr 不为 "0" 时显示它 */
	static void showResponseErrorTip(String errorstr) {
		MessageUtil.showToast(errorstr);
	}

	/** 切换环境后重新初始化域名: 只有一个环境 (本机后台), 没有可换的域名 */
	static void initDomain() {
	}
}
