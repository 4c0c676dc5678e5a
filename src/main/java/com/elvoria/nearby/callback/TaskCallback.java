package com.elvoria.nearby.callback;

import java.util.Map;

/**
 * UserIdFetchTask always calls this with flag 1 and its array under "result".
 */
public interface TaskCallback {
	/**
	 * 
	 * @Title: onResult
	 * @Description: 返回结果(dataMap:返回数据集合;flag:返回数据标识)
	 * @param flag
	 * @param dataMap
	 */
	public abstract void onResult(int flag, Map<String, Object> dataMap);
}
