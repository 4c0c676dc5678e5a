/*
 * Fetches one question over HTTP on a background thread and hands the raw response body to a
 * weakly held callback. The two string arguments become the type and touid query values; a failed,
 * non-200 or bodiless reply turns into an empty string, which the callback still receives under
 * key "result" with code 10.
 */
package com.elvoria.chat.asynctask;

import android.os.AsyncTask;

import com.elvoria.model.net.HttpHelper;
import com.elvoria.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取问题
 */
public final class QuestionFetchTask extends AsyncTask {
	/**
	 * Held weakly so a pending task does not keep the callback alive; once it has been collected,
	 * the result is dropped without notice.
	 */
	private WeakReference<TaskCallback> callbackRef;
	@Override
	protected Object doInBackground(Object... params) {

		String[] strings = (String[]) params;
		String type = strings[0];
		String userId = strings[1];

		HttpHelper helper = new HttpHelper();
		String url = "https://truth.chatapp.example/question.php?type=" + type + "&touid=" + userId;
		HttpHelper.HttpResult r = helper.get(url);
		if(r.success && r.statusCode == 200 && r.body != null){
			return r.body;
		}else{
			return "";
		}
	}
	
	protected final void onPostExecute(Object obj){
		super.onPostExecute(obj);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("result", obj);
		if(callbackRef != null){
			TaskCallback callback = callbackRef.get();
			if(callback != null){
				callback.onResult(10, params);
			}
		}
	}
	
	public QuestionFetchTask(TaskCallback callback){
		callbackRef = new WeakReference<TaskCallback>(callback);
	}
}
