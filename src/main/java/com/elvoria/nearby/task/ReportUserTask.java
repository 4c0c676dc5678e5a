/*
 * Files a report against a user, optionally with an attachment, and forwards the server's raw
 * reply to the screen that made it. The arguments are user id, numeric report type, text content
 * and an optional fourth attachment value. The attachment is sent as a PostParam built with a true
 * flag. The callback receives the body as a String under "result", or null when the request fails
 * or the status is not 200. The detail screen gets task id 3; the chat and photo-report screens
 * both get 1.
 */
package com.elvoria.nearby.task;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParam;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.view.activity.ReportPhotosDescAcivity;

import java.util.HashMap;
import java.util.Map;

public final class ReportUserTask extends AsyncTask {
	private TaskCallback callback;

	@Override
	protected final Object doInBackground(Object...objects) {
		return requestReport((String[]) objects);
	}
	
	@Override
	protected final void onPostExecute(Object object) {
		String result = (String) object;
		Map<String,Object> resultsMap = new HashMap<String, Object>();
		resultsMap.put("result", result);
		// the task id reported depends on the calling screen
		if (callback != null) {
			// These are separate checks rather than an else-if chain; a callback matching none of
			// the three classes receives nothing.
			if(callback instanceof UserInfoDetailActivity){
				callback.onResult(3, resultsMap);
			}
			if(callback instanceof NewChatActivity){
				callback.onResult(1, resultsMap);
			}
			if(callback instanceof ReportPhotosDescAcivity){
				callback.onResult(1, resultsMap);
			}
		}
	}

	public ReportUserTask(TaskCallback callback) {
		this.callback = callback;
	}

    private static String requestReport(String... params) {

		String userid = params[0];
		// A non-numeric type throws NumberFormatException before anything is sent.
		Integer type = Integer.parseInt(params[1]);
		String content = params[2];
		String attachment = "";
		try {
			// The length check keeps a three-element call from indexing past the array; an empty
			// fourth value counts as no attachment.
			if (params.length > 3 && StringUtil.isNotEmpty(params[3])) {
				attachment = params[3];
			}
		} catch (Exception e) {

		}

		HttpHelper httpClient = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("userid", userid);
		postParams.addParam("type", type);
		postParams.addParam("content", content);
		// Without an attachment the field is left out of the request entirely.
		if (!StringUtil.isEmpty(attachment)) {
			postParams.addParam(new PostParam("attachment", attachment, true));
		}

		HttpResult recordInfo = httpClient
				.post("http://friend.datingapp.example/report.php",
						postParams);

		String result = null;

		// Only a successful 200 reply sets result. Every other outcome leaves null, which the
		// callback must handle.
		if (recordInfo.success && recordInfo.statusCode == 200) {
			if (recordInfo.body == null) {
				result = null;
			} else {
				result = recordInfo.body;
			}
		}
		return result;
	}

}
