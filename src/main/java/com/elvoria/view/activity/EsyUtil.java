package com.elvoria.view.activity;

import android.content.Context;
import android.content.Intent;

import com.elvoria.more.view.SetIpActivity;

/**
 * 调试用的服务器环境切换 (我的页面的"更换IP"行)。
 */
final class EsyUtil {
	/** 打开服务器环境页 SetIpActivity (地址在那里设置, 下次 SIP 登录使用); 返回是否已切换了环境: 这里还没有 */
	static boolean showEnvaddress(Context context) {
		context.startActivity(new Intent(context, SetIpActivity.class));
		return false;
	}
}
