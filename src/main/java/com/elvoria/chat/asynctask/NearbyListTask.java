/*
 * Fetches a list on a background thread through RequestFactory.getMyGifts with the three string
 * arguments, parses a 200 reply with NearbyParser, and delivers the list to a weakly held callback
 * under "result" with code 12. A failed or non-200 request yields an empty list rather than null,
 * so the receiver can iterate it without a check.
 */
package com.elvoria.chat.asynctask;

import android.os.AsyncTask;

import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NearbyListTask extends AsyncTask{

	protected final Object doInBackground(Object... objects) {
		List nearbyByMap = new ArrayList();
		String[] params = (String[]) objects;
		HttpHelper.HttpResult r = RequestFactory.getMyGifts(params[0], params[1], params[2]);
		if(r.success && r.statusCode == HTTP_SUCCESS){
		    nearbyByMap = new NearbyParser().parse(r.body);
		}
		return nearbyByMap;
	}
	
	protected final void onPostExecute(Object obj){
		List nearbyList = (List) obj;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("result", nearbyList);
		if(callbackRef != null){
			TaskCallback callback = callbackRef.get();
			if(callback != null){
				callback.onResult(callbackId, params);
			}
		}
	}
	public NearbyListTask(TaskCallback callback){
		callbackRef = new WeakReference<TaskCallback>(callback);
		callbackId = 12;
	}
	/**
	 * Weak so the task does not keep the callback alive; if it has been collected, the result is
	 * dropped.
	 */
	private WeakReference<TaskCallback> callbackRef;
	private int callbackId = 12;
	private final static int HTTP_SUCCESS = 200;
}
