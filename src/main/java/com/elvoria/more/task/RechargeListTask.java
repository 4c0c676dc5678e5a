/*
 * Downloads the recharge product list, saves it in preferences and passes the raw JSON string to a
 * callback with result code 9. No task parameters are read. Before posting, HttpHelper's
 * ifModifiedSince is set from the "payliaodou" entry of the "user_sjb" preferences.
 */
package com.elvoria.more.task;

import android.content.SharedPreferences;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.telrivio.ApplicationBase;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * @descripton 充值列表
 * 
 */
public final class RechargeListTask extends AsyncTask{
	private TaskCallback callback = null;
	private int taskType = 9;
	
	public RechargeListTask(final TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
		taskType = 9;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		String jsonStr = "";
		HttpHelper httpHelper = new HttpHelper();
		PostParams postParams = new PostParams();
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sjbPrefs = ApplicationBase.instance.getSharedPreferences("user_sjb", 0);
		// Falls back to an empty string when the preferences object is null or holds no value.
		httpHelper.ifModifiedSince = sjbPrefs == null ? "" : sjbPrefs.getString("payliaodou", "");	//设置最后修改时间
		HttpResult p = httpHelper.post("http://payment.app.example/product_list.php",
				postParams);
		// Only a 200 with a body replaces the empty default; any other status or a failure returns
		// "" and leaves the saved list untouched.
		if (p.success) {
			int statusCode = p.statusCode;
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// 200
				if (p.body != null) {
					// Also saved under "rechargelist", so the list stays readable from preferences
					// after this task ends.
					jsonStr = p.body;
					//充值列表保存到SP中
					ApplicationBase.prefs.edit().putString("rechargelist", jsonStr).commit();
				}
			}
		}
		return jsonStr;
	}

	// 加载完毕后
	@Override
	protected final void onPostExecute(final Object obj) {
		String result = (String) obj;
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("result", result);
		if (callback != null) {
			callback.onResult(taskType, datas);
		}
	}
}
