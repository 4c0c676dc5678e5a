/*
 * Fetches the call charge rates with an empty POST. It parses the reply with
 * NearbyParser.parseCallCharges. The list goes to the callback under "result" with task type 1.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载电话收费标准任务
 */
public final class LoadCallChargeTask extends AsyncTask {
	private TaskCallback callback = null;
	private int taskType = 1;
	
	public LoadCallChargeTask(TaskCallback callback) {
		this.callback = callback;
		taskType = 1;
	}

	@Override
	protected Object doInBackground(Object... params) {
        // Starts empty so a failed request delivers an empty list.
        List callChargeList = new ArrayList();
        HttpHelper httpHelper = new HttpHelper();
        String url = "http://setting.service.example/callcharge.php";
        // No parameters are added; the request sends none.
        PostParams postParams = new PostParams();

        HttpResult postResult = httpHelper.post(url, postParams);

        if (postResult.success && (postResult.statusCode == 200)
                && (postResult.body != null)) {

            NearbyParser parser = new NearbyParser();
            // Replaces the empty default only after a 200 status with a non-null body.
            callChargeList = parser.parseCallCharges(postResult.body);
        }
        return callChargeList;
	}

	@Override
	protected void onPostExecute(Object object) {
		List result = (List) object;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", result);
		if (null != callback) {
			// The fixed type 1 tells the callback which request this reply belongs to.
			callback.onResult(taskType, map);
		}
	}
}
