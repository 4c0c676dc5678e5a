/*
 * Fetches VIP information and caches the raw response when the server reports no error.
 * doInBackground delegates to fetchVipInfo. The resulting boolean is stored under "suc" and passed
 * to the callback with result code 1.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.telrivio.ApplicationBase;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @descripton VIP信息
 * 
 */
public final class VipInfoTask extends AsyncTask{

	private TaskCallback callback;

	public VipInfoTask(final TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return fetchVipInfo();
	}
	
	/**
	 * 获取VIP信息
	 */
	private static Boolean fetchVipInfo() {
		// Takes no task parameters; the post carries an empty parameter set.
		HttpHelper httpHelper = new HttpHelper();
		PostParams postParams = new PostParams();
		HttpResult httpResult = httpHelper.post("http://setting.app.example/vip_info.php", postParams);
		// The body must be non-null and non-empty before it is parsed.
		if ((httpResult.success) &&(httpResult.statusCode == 200) && httpResult.body != null && !StringUtil.isEmpty(httpResult.body)) {
			AppLogs.logWarning("sam", "VIP信息" + httpResult.body);
			try {
				
				JSONObject jsonObj = new JSONObject(httpResult.body);
				// Success requires "errno" to be present and equal to 0; a missing errno, any
				// other value or unparsable JSON (the caught exception) returns false.
				if (jsonObj.has("errno") && jsonObj.getInt("errno") == 0)
				{
					// The whole response text is stored under "VIP_INFOS", not selected fields.
					SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("VIP_INFOS", httpResult.body);
					return true;
				}
			} catch (JSONException e) {
			}
		}
		return false;
	}
	
	// 加载完毕后
	@Override
	protected final void onPostExecute(final Object obj) {
		Boolean suc = (Boolean)obj;
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("suc", suc);
		if (callback != null){
			callback.onResult(1, result);
		}
	}

}
