/*
 * Fetches a page of nearby users around a coordinate and returns the raw reply text to the
 * callback under the construction-time task id. Callers pass positional strings: gender type,
 * longitude, latitude, offset and limit, then an optional timestamp, city flag and avatar flag.
 * Indexes 0 to 4 are always read and parsed, so a shorter array or a non-numeric coordinate
 * throws. The body is passed on unparsed, and a failed request or empty body becomes the empty
 * string rather than null.
 */
package com.elvoria.nearby.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.telrivio.ApplicationBase;

import java.util.HashMap;
import java.util.Map;

public final class FetchNearbyListTask extends AsyncTask {

	private TaskCallback callback = null;
	private int taskId;

	@Override
	protected final Object doInBackground(Object... objects) {
		String[] paras = (String[]) objects;
		// A type that StringUtil.toInt turns into -1 is treated as 0, which selects the
		// opposite-gender default below.
		int type = StringUtil.toInt(paras[0]) == -1 ? 0 : StringUtil
				.toInt(paras[0]);
		Double longitude = Double.parseDouble(paras[1]);
		Double latitude = Double.parseDouble(paras[2]);
		int offset = Integer.parseInt(paras[3]);
		int limit = Integer.parseInt(paras[4]);
		String timestamp = "";
		if(paras.length>5){
			timestamp = paras[5];
		}
		String onecity = "";
		if(paras.length>6){
			onecity = paras[6];
		}
		String avatarstatus = "";
		if(paras.length>7){
			avatarstatus = paras[7];
		}
		
		
		String keyword = "";

		HttpHelper httpClient = new HttpHelper();
		PostParams postParams = new PostParams();
		postParams.addParam("offset", offset);
		if (!StringUtil.isEmpty(keyword)) {
			postParams.addParam("keyword", keyword);
		}
		
		// no explicit gender filter: search the opposite gender of the logged-in user
		if (type == 1 || type == 2) {
			// Any type other than 0, 1 or 2 sends no gender parameter at all.
			postParams.addParam("gender", type);
		} else if (type == 0) {
			// A logged-in gender of "1" searches gender 2; any other value, including "2",
			// searches gender 1.
			if (ApplicationBase.loginInfo.getGender().equals("1")) {
				postParams.addParam("gender", 2);
			} else {
				postParams.addParam("gender", 1);
			}
		}
		
		if(!StringUtil.isEmpty(avatarstatus)){
			// "0" switches the filter off just as an empty value does, so neither case sends the
			// parameter.
			if (!avatarstatus.equals("0")) {
				postParams.addParam("avatarstatus", avatarstatus);
			}
		}
		
		if(!StringUtil.isEmpty(onecity)){
			if (!onecity.equals("0")) {
				postParams.addParam("onecity", onecity);
			}
		}
		
		postParams.addParam("limit", limit);
		postParams.addParam("latitude", latitude);
		postParams.addParam("longitude", longitude);
		// The timestamp is sent even when it is empty, unlike the optional filters above.
		postParams.addParam("timestamp", timestamp);
		
		// 获取附近用户
		HttpResult requestCallbackInfo = httpClient.post("http://friend.datingapp.example/nearlist",
				postParams);
		String sucUserInfo = null;
		if (requestCallbackInfo.success
				&& requestCallbackInfo.statusCode == 200) {
			sucUserInfo = requestCallbackInfo.body;
		}

		// A failed request leaves null, and StringUtil.isEmpty then maps it to "", so
		// onPostExecute's String cast never sees null.
		return StringUtil.isEmpty(sucUserInfo) ? "" : sucUserInfo;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		String sucUserInfo = (String) obj;

		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("resultStr", sucUserInfo);

		if (callback != null) {
			callback.onResult(taskId, resultMap);
		}
	}

	public FetchNearbyListTask(TaskCallback callback, int taskId) {
		this.callback = callback;
		this.taskId = taskId;
	}
}
