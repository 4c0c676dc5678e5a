/*
 * Loads the first four blog posts of a user with the platform AsyncTask. When the reply's errno is
 * 0, the raw reply is stored in the "dynamic_back_data" preferences under the user id. The posts
 * are parsed with Gson and passed to the callback together with the total count. The callback is
 * held weakly and gets code 4 if it is a MyInfoActivity or 13 if it is a UserInfoDetailActivity.
 * count is written in doInBackground and read in onPostExecute; the platform AsyncTask makes those
 * writes visible to onPostExecute.
 */
package com.elvoria.more.task;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.common.util.JsonUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.telrivio.ApplicationBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载用户动态列表
 */
public final class LoadBlogListTask extends AsyncTask {
	/**
	 * Stays "" when the reply has no errno or reading count throws.
	 */
	private String count = "";
	/**
	 * A weak reference keeps the task from holding the screen alive; if the screen is collected,
	 * the result is dropped.
	 */
	private WeakReference<TaskCallback> callbackRef;
	private int taskId = 0;

	public LoadBlogListTask(TaskCallback callback, int taskId) {
		callbackRef = new WeakReference<TaskCallback>(callback);
		this.taskId = taskId;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String[] args = (String[]) params;

		String userId = args[0];
		return loadBlogs(userId);
	}

	@Override
	protected void onPostExecute(Object object) {
		ArrayList<BlogEntity> infos = (ArrayList<BlogEntity>) object;

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("list", infos);
		map.put("count", count);
		
		// The code chosen depends on the screen's type: 4 for MyInfoActivity, 13 for
		// UserInfoDetailActivity; any other callback gets nothing.
		if(null != callbackRef){
			TaskCallback callback = callbackRef.get();
			if (null != callback) {
				if (callback instanceof MyInfoActivity) {
					callback.onResult(4, map);
				}

				if (callback instanceof UserInfoDetailActivity) {
					callback.onResult(13, map);
				}
			}
		}

	}
	
	/**
	 * Always returns a list, empty on failure. It fills the list only when the status is 200, the
	 * body parses as JSON, errno is 0 and "data" is an array.
	 */
	private ArrayList<BlogEntity> loadBlogs(String userId) {
		// -1 stands for "not read", so a reply without errno neither caches nor yields posts.
		int errno = -1;
        
        ArrayList<BlogEntity> infos = new ArrayList<BlogEntity>();

		HttpHelper httpHelper = new HttpHelper();
		String url = "http://blog.service.example/blog_general.php";
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userId);
		postParams.addParam("offset", "0");
		postParams.addParam("limit", "4");

		HttpResult postResult = httpHelper.post(url, postParams);
		
		if (postResult.success && postResult.statusCode == 200 && postResult.body != null) {
			JSONObject jsonObject = JsonUtils.parseJsonObject(postResult.body);
			
			if (jsonObject != null) {
				Gson gson = new Gson();
				JSONArray jsonArray = null;
				
				if (jsonObject.has("errno")) {
					// Both reads share one try. If getString("count") throws, errno keeps its
					// parsed value and count stays "".
					try {
						errno = jsonObject
								.getInt("errno");
						
						count = jsonObject.getString("count");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The cache is written before "data" is parsed, so a reply whose data is empty or
				// cannot be read still replaces the stored copy.
				if (errno == 0 && jsonObject.has("data")) {
					//从网络获取数据成功，则更新本地存储
					String networkBody = postResult.body;
					// Mode 0 is MODE_PRIVATE; each user id is its own key, so different users'
					// replies do not overwrite each other.
					SharedPreferences sharedPreferences= ApplicationBase.instance.getSharedPreferences("dynamic_back_data", 0);
					if(sharedPreferences!=null){
						SharedPreferences.Editor editor=sharedPreferences.edit();
						editor.putString(userId, networkBody);
						// commit writes synchronously, which blocks only this background thread.
						editor.commit();
					}
					
					jsonArray = JsonUtils.optJsonArray(jsonObject, "data");
					
					if (jsonArray != null) {
						String data = jsonArray.toString();
						if (!StringUtil.isEmpty(data)) {
							// A TypeToken is needed so Gson knows the list's element type, which
							// generics erase at runtime.
							infos = gson.fromJson(data,
									new TypeToken<ArrayList<BlogEntity>>() {
									}.getType());
						}
					}
				} 
			}	 
		}
        
        return infos;
	}

}
