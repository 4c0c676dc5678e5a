/*
 * Downloads a user's guard list, stores each entry in a local database and reports the list with
 * its total count. It extends Android's AsyncTask, so doInBackground runs off the main thread and
 * onPostExecute runs on it. The count field is written during the request and read afterwards. The
 * database is opened for the logged-in user id from preferences, while rows are inserted under the
 * queried user id. Results go to MyInfoActivity with code 2 or to UserInfoDetailActivity with code
 * 9.
 */
package com.elvoria.more.task;

import android.os.AsyncTask;

import com.elvoria.common.util.JsonUtils;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.dao.UserGuardDb;
import com.elvoria.user.model.UserGuardInfo;
import com.telrivio.ApplicationBase;
import com.dorrerel.tools.SharePreferenceHelp;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @descripton 守护列表下载任务
 * 
 */
public final class GuardListTask extends AsyncTask{
	private WeakReference<TaskCallback> callback;
	/**
	 * Filled from the response's "count" field in doInBackground and passed along in
	 * onPostExecute.
	 */
	private String count = "";

	public GuardListTask(final TaskCallback iAscTaskCallBack) {
		callback = new WeakReference<TaskCallback>(iAscTaskCallBack);
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// Index 0 is the user id to query and index 1 the page size; the offset is fixed at "0",
		// so only the first page is requested.
		String userid = ((String[]) params)[0];
		String offset = "0";
		String limit = ((String[]) params)[1];
		String jsonStr = null;
		ArrayList<UserGuardInfo> list = new ArrayList<UserGuardInfo>();
		HttpHelper httpHelper = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userid);
		postParams.addParam("offset", offset);
		postParams.addParam("limit", limit);

		HttpResult httpResult = httpHelper.post("http://friend.app.example/watchlist",
				postParams);
		if (httpResult.success) {
			int statusCode = httpResult.statusCode;
			if (statusCode == HttpURLConnection.HTTP_OK) {
				jsonStr = httpResult.body;
				 if(jsonStr != null){
					JSONObject obj = JsonUtils.parseJsonObject(jsonStr);
					if(obj != null){
						// optString yields an empty string when "count" is absent.
						count = obj.optString("count");
					}
					// Selected by the logged-in user's id, which need not equal the userid being
					// queried.
					UserGuardDb db = UserGuardDb.getInstance(SharePreferenceHelp
							.getInstance(ApplicationBase.instance)
							.getStringValue("userid"));
					NearbyParser nearbyParser = new NearbyParser();
					list = nearbyParser.parseGuardList(userid, jsonStr);
					db.exists(userid);
					// Each parsed entry is inserted one at a time; a null or empty list inserts
					// nothing.
					if(list!=null&&list.size()>0){
						for(int i = 0;i<list.size();i++){
							db.insert(userid, list.get(i));
						}
					}
				}
			}
		}
		return list;
	}

	//获取守护列表后，回调我的信息界面或用户详情界面
	@Override
	protected final void onPostExecute(final Object obj) {
		ArrayList<UserGuardInfo> list = (ArrayList<UserGuardInfo>) obj;
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("list", list);
		if(count!=null){
			datas.put("count", count);
		}
		if (callback != null) {
			TaskCallback taskCallback = callback.get();
			if (taskCallback != null) {
				// Callbacks of any other type get no result.
				if (taskCallback instanceof MyInfoActivity){
					taskCallback.onResult(2, datas);
				}else if(taskCallback instanceof UserInfoDetailActivity){
					taskCallback.onResult(9, datas);
				}
			}
		}
	}

}
