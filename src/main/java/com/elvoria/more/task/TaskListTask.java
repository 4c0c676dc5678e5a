/*
 * Fetches the list of coin-earning tasks for a given type and passes it to the callback under
 * "result" with result code 4. doInBackground posts the type taken from the first String
 * parameter. It replaces the empty default list with the parsed one only on a 200 response with a
 * body.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @descripton 任务列表下载任务
 * 
 */
public final class TaskListTask extends AsyncTask{
	private TaskCallback callback;
	private int taskType = 4;
	
	public TaskListTask(final TaskCallback iAscTaskCallBack) {
		callback = iAscTaskCallBack;
		taskType = 4;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		String type = ((String[]) params)[0];
		// Empty default, so a failed request hands an empty list rather than null to
		// onPostExecute.
		List list = new ArrayList();
		HttpHelper httpHelper = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("type",type);
		HttpResult httpResult = httpHelper.post("http://member.app.example/task",
				postParams);

		if (httpResult.success && (httpResult.statusCode == HttpURLConnection.HTTP_OK) && (httpResult.body != null)) {
			NearbyParser parser = new NearbyParser();
			list = parser.parseTaskList(httpResult.body);
			AppLogs.logWarning("alex", "免费赚金币列表为="+list);
			AppLogs.logWarning("alex", "免费赚金币列表为="+list.size());
		}
		
		return list;
	}

	// 加载完毕后
	@Override
	protected final void onPostExecute(final Object obj) {
		// Cast to List<?> because doInBackground builds an untyped list.
		List<?> list = (List<?>) obj;
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("result", list);
		if (callback != null){
			callback.onResult(taskType, datas);
		}
	}

}
