/*
 * Posts a blog list request off the main thread and hands the raw body back on it. The tag picks
 * both the endpoint and the key list, and string parameters are bound to keys by position. On any
 * failure the body passed back is null, so the callback must handle a null resultStr.
 */
package com.elvoria.dynamic.task;

import android.os.AsyncTask;

import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取动态列表. With a tag (feed): filter, type, gender, offset, limit, key. Without (one user's
 * blogs): userid, type, sinceid, offset, limit, keyword. The raw body goes back as
 * onResult(0, {"resultStr", "getIndex"=tag}).
 */
public final class BlogListTask extends AsyncTask<String, Void, String> {
	/**
	 * Keys pair with execute() arguments by index, so the third argument is sent as gender for the
	 * feed but as sinceid for a user's list.
	 */
	private static final String[] FEED_KEYS = {"filter", "type", "gender", "offset", "limit", "key"};
	private static final String[] USER_KEYS = {"userid", "type", "sinceid", "offset", "limit", "keyword"};

	private final TaskCallback callback;
	private final String tag;

	public BlogListTask(TaskCallback callback) {
		this(callback, null);
	}

	public BlogListTask(TaskCallback callback, String tag) {
		this.callback = callback;
		this.tag = tag;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = tag != null ? "http://blog.app.example/blog_list.php" : "http://blog.app.example/blog_general.php";
		String[] keys = tag != null ? FEED_KEYS : USER_KEYS;
		PostParams postParams = new PostParams();
		// Arguments beyond the sixth are ignored, missing ones are not sent, and null ones are
		// sent as empty strings.
		for (int i = 0; i < keys.length && i < params.length; i++) {
			postParams.addParam(keys[i], params[i] == null ? "" : params[i]);
		}
		HttpResult result = new HttpHelper().post(url, postParams);
		// Only a successful 200 response yields a body; any other status gives null.
		if (result.success && result.statusCode == 200) {
			return result.body;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String body) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("resultStr", body);
		map.put("getIndex", tag);
		if (callback != null) {
			// Code 0 is reported even when the body is null.
			callback.onResult(0, map);
		}
	}
}
