/*
 * Downloads ad data for one placement type, caches the raw reply in shared preferences and returns
 * it parsed as an AdInfo. The callback receives it under the task id given at construction. The
 * type comes from the first string argument and goes into the flag query parameter. Types 1 to 4
 * each have their own preference key; any other type is still fetched and parsed but not cached.
 * When the request fails, an empty AdInfo is returned instead of null.
 */
package com.elvoria.nearby.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.AdInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.telrivio.ApplicationBase;

import java.util.HashMap;
import java.util.Map;

public final class FetchAdTask extends AsyncTask {
	
	private TaskCallback callback = null;
	/**
	 * Passed unchanged to onResult, so one callback can tell several ad requests apart.
	 */
	private int taskId;

	@Override
	protected final Object doInBackground(Object...objects) {
		// Integer.parseInt throws NumberFormatException on a non-numeric argument before any
		// request is made.
		int type = Integer.parseInt(((String[]) objects)[0]);

		HttpHelper httpClient = new HttpHelper();
		String urlString="http://webad.datingapp.example/ad.php?flag="+type;
		HttpHelper.HttpResult requestCallbackInfo = httpClient
				.get(urlString);

		AdInfo adInfo = null;
		if (requestCallbackInfo.success && requestCallbackInfo.statusCode == 200) {
			if(type==2){
				// commit() writes synchronously; here that write happens on the background thread.
				ApplicationBase.prefs.edit().putString("adInfo", requestCallbackInfo.body).commit();
			}else if(type==1){
				ApplicationBase.prefs.edit().putString("nearbyAdInfo", requestCallbackInfo.body).commit();
			}else if(type==3){
				ApplicationBase.prefs.edit().putString("chatAdInfo", requestCallbackInfo.body).commit();
			}else if(type==4){
				ApplicationBase.prefs.edit().putString("MeInfo", requestCallbackInfo.body).commit();
			}
			
			NearbyParser nearbyParser = new NearbyParser();
			adInfo = nearbyParser.parseAdInfo(requestCallbackInfo.body);
		}else{
			adInfo = new AdInfo();
		}

		return adInfo;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		AdInfo adInfo = (AdInfo) obj;
	
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("adInfo", adInfo);

		if (callback != null) {
			callback.onResult(taskId, resultMap);
		}
	}

	public FetchAdTask(TaskCallback callback,int taskId) {
		this.callback = callback;
		this.taskId = taskId;
	}
}
