package com.elvoria.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行期共享的用户相关数据.
 */
public class UserConstants {

	/** 守护所需金币, 按用户 id */
	public static Map<String, String> userGuradGoldmap = new HashMap<String, String>();

	/** 守护称号, 按 is_angel */
	public static Map<String, String> userWatchName = new HashMap<String, String>();

	/** 已回答的问题, 按 qaid */
	public static Map<String, Boolean> questionAsAnswer = new HashMap<String, Boolean>();
}
