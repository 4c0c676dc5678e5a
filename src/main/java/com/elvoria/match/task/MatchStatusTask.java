/*
 * Quits matching on the server in the background and reports its errno to a weakly held
 * TaskCallback, with delivery depending on the callback's class. A BoySearchingActivity is told
 * only when errno is 0, after which BoySearchingActivity.matchStarted is cleared and a
 * status-change broadcast is sent. A GirlOnlineAcitivity receives any errno, and other callbacks
 * receive nothing. Both deliveries use code 2 and the key "result".
 */
package com.elvoria.match.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.elvoria.match.activity.BoySearchingActivity;
import com.elvoria.match.activity.GirlOnlineAcitivity;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.nearby.callback.TaskCallback;
import com.telrivio.ApplicationBase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务端并返回 errno 的异步任务
 * 
 */
public final class MatchStatusTask extends AsyncTask {

	private WeakReference<TaskCallback> callbackRef;

	@Override
	protected final Object doInBackground(Object... objects) {
		return fetchMatchStatus();
	}

	@Override
	protected final void onPostExecute(Object toMainThread) {
		Integer result = (Integer) toMainThread;
		if (callbackRef != null) {
			TaskCallback callback = callbackRef.get();
			if (callback != null) {
				Map<String, Object> results = new HashMap<String, Object>();
				results.put("result", result);
				if (callback instanceof BoySearchingActivity) {
					if (result == 0) {
						callback.onResult(2, results);
						// Cleared before the broadcast goes out, so receivers reading the flag
						// already see matching as stopped.
						BoySearchingActivity.matchStarted=false;
						Intent intent = new Intent("com.telrivio.nearby.match.statu.change");
						ApplicationBase.instance.sendBroadcast(intent);					
					}				
				} else if (callback instanceof GirlOnlineAcitivity) {
					callback.onResult(2, results);
				}
			}
		}

	}

	public MatchStatusTask(TaskCallback callback) {
		this.callbackRef = new WeakReference<TaskCallback>(callback);
	}

	/**
	 * Parses the quitChat response like the start task: -1 unless the request succeeds with status
	 * 200 and "errno" parses.
	 */
	private static Integer fetchMatchStatus() {
		int errNo = -1;
		HttpHelper.HttpResult hr = RequestFactory.quitChat();
		if (hr.success && hr.statusCode == 200) {
			try {
				JSONObject jo = new JSONObject(hr.body);
				errNo = (Integer) jo.get("errno");
			} catch (JSONException e) {

			}
		}
		return errNo;
	}

}
