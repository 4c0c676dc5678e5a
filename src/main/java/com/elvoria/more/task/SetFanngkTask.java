/*
 * Sends feedback through RequestFactory.sendFeedback with the first two string arguments. The
 * response body, or null on failure, goes under "result" with code 1, and only to a
 * SetFanngkActivity callback.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.view.activity.SetFanngkActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈任务
 */
public final class SetFanngkTask extends AsyncTask {
	private TaskCallback callback = null;
	
	public SetFanngkTask(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String[] args = (String[]) params;
		// args[0] and args[1] are passed in that order; what they hold depends on sendFeedback's
		// parameters.
		HttpHelper.HttpResult result = RequestFactory.sendFeedback(args[0], args[1]);
        if (result.success && result.statusCode == 200) {
            return result.body;
        }
        // null tells the activity that the request failed or did not return status 200.
        return null;
	}

	@Override
	protected void onPostExecute(Object object) {
		String result = (String)object;
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("result", result);

		if (null != callback && callback instanceof SetFanngkActivity) {
			callback.onResult(1, map);
		}
	}
}
