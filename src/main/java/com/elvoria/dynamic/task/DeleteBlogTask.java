/*
 * Sends a blog delete request in the background and reports to the callback only when the server
 * confirms it with errno 0.
 */
package com.elvoria.dynamic.task;

import android.os.AsyncTask;

import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.BaseResponse;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;

import java.util.HashMap;

/**
 * 删除动态 (blog id). Reports onResult(1, …) when the server answers errno 0.
 */
public final class DeleteBlogTask extends AsyncTask<String, Void, Boolean> {
	private final TaskCallback callback;

	public DeleteBlogTask(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		PostParams postParams = new PostParams();
		// The first execute() argument is the blog id; any later ones are ignored.
		postParams.addParam("blog_id", params[0]);
		HttpResult result = new HttpHelper().post("http://blog.app.example/blog_delete.php", postParams);
		// Short-circuiting means the body is parsed only after a successful 200 response with a
		// non-null body.
		return result.success && result.statusCode == 200 && result.body != null
				&& BaseResponse.parse(result.body).errno == 0;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// Any failure reports nothing, so the caller gets neither a result nor an error code.
		if (ok && callback != null) {
			callback.onResult(1, new HashMap<String, Object>());
		}
	}
}
