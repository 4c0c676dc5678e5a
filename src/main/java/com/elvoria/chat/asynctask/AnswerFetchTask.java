/*
 * Fetches one answer over HTTP on a background thread and hands the raw response body to a weakly
 * held callback. The two string arguments become the qaid and aid query values; a failed, non-200
 * or bodiless reply turns into an empty string, which the callback still receives under key
 * "result" with code 11.
 */
package com.elvoria.chat.asynctask;

import com.elvoria.common.asynctask.AsyncTask;

import com.elvoria.model.net.HttpHelper;
import com.elvoria.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取回答
 */
public final class AnswerFetchTask extends AsyncTask {

	/**
	 * Held weakly so a pending task does not keep the callback alive; once it has been collected,
	 * the result is dropped without notice.
	 */
	private WeakReference<TaskCallback> callbackRef;

	@Override
	protected Object doInBackground(Object... params) {

		String[] strings = (String[]) params;
		String qaId = strings[0];
		String aid = strings[1];

		HttpHelper helper = new HttpHelper();
		String url = "https://truth.chatapp.example/answer.php?qaid=" + qaId + "&aid=" + aid;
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
				callback.onResult(11, params);
			}
		}
	}
	
	public AnswerFetchTask(TaskCallback callback){
		callbackRef = new WeakReference<TaskCallback>(callback);
	}

}
