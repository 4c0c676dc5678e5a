/*
 * Fetches coin and points values for a requested type and delivers them to a callback.
 * doInBackground posts the type and parses the body into a JSONObject. onPostExecute places that
 * object, or null, under "result" and passes it on with the result code given at construction.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @descripton 金币和积分下载任务
 * 
 */
public final class CreditTask extends AsyncTask{
	/**
	 * Held weakly, so a pending task does not keep the callback from being garbage collected; once
	 * it is collected, the result is dropped.
	 */
	private WeakReference<TaskCallback> callback;
	private int taskType = 0;
	
	public CreditTask(final TaskCallback iAscTaskCallBack,int task) {
		callback = new WeakReference<TaskCallback>(iAscTaskCallBack);
		taskType = task;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		String type = ((String[]) params)[0];
		JSONObject chargeInfo = null;
		
		HttpHelper httpHelper = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("type",type);
		HttpResult httpResult = httpHelper.post("http://payment.app.example/credit.php",
				postParams);

		// The body is parsed only when the request succeeded, returned 200 and has a body;
		// otherwise chargeInfo stays null and the callback receives null.
		if (httpResult.success && (httpResult.statusCode == HttpURLConnection.HTTP_OK) && (httpResult.body != null)) {
			NearbyParser parser = new NearbyParser();
			chargeInfo = parser.parseCredit(httpResult.body);
			AppLogs.logWarning("alex", "金币和积分值为="+chargeInfo);
		}
		return chargeInfo;
	}

	// 加载完毕后
	@Override
	protected final void onPostExecute(final Object obj) {
		JSONObject result = (JSONObject) obj;
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("result", result);
		if (callback != null) {
			// get() returns null if the callback was collected while the request ran.
			TaskCallback taskcallback = callback.get();
			if (taskcallback != null) {
				taskcallback.onResult(taskType, datas);
			}
		}
	}

}
