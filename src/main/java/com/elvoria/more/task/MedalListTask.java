/*
 * Fetches a user's medal list with a GET request and returns the parsed medals to the screen that
 * started it. The callback receives, as its result code, the id supplied at construction. The list
 * is null when the request fails.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.nearby.entity.MedalIconEntity;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.view.activity.GetMedalListActivity;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MedalListTask extends AsyncTask{
	
	private TaskCallback callback = null;//回调
	/**
	 * Passed straight through as the callback's result code, letting a caller tell apart which
	 * request finished.
	 */
	private int medalId = 0;

	public MedalListTask(TaskCallback iAscTaskCallBack,int id) {
		this.callback = iAscTaskCallBack;
		this.medalId = id;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Index 0 of the String array is the user id; it goes into the query string rather than a
		// POST body.
		String userid = ((String[])params)[0];
		List<MedalIconEntity> list = null;
		HttpHelper httpHelper = new HttpHelper();
		String url = "http://gift.app.example/medal_list.php"+"?userid="+userid;
		HttpResult httpResult = httpHelper.get(url);
		// Only the status code and a non-empty body are checked; otherwise list stays null.
		if(httpResult.statusCode == HttpURLConnection.HTTP_OK && !StringUtil.isEmpty(httpResult.body)){
			String result = httpResult.body;
			if(!StringUtil.isEmpty(result)){
				NearbyParser parser = new NearbyParser();
				list = parser.parseMedalList(result);
			}
		}
		return list;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		List<MedalIconEntity> list = (List<MedalIconEntity>) result;
		super.onPostExecute(list);
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("list", list);
		// Only the three listed screen types receive the result; any other callback gets nothing.
		if (callback != null){
			if(callback instanceof MyInfoActivity){
				callback.onResult(medalId, datas);
			}
			if(callback instanceof UserInfoDetailActivity){
				callback.onResult(medalId, datas);
			}
			if(callback instanceof GetMedalListActivity){
				callback.onResult(medalId, datas);
			}
		}
	}
}
