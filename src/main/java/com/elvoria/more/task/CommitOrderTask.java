/*
 * Submits a purchase order for a product and pay mode, with empty card number and card password
 * fields. It returns the raw response body, or "" on any failure, to the callback under "result"
 * with task type 10. Parsing the body is left to the callback.
 */
package com.elvoria.more.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.nearby.callback.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交订单任务
 */
public final class CommitOrderTask extends AsyncTask {
	private TaskCallback callback = null;
	private int taskType = 10;

	public CommitOrderTask(TaskCallback callback) {
		this.callback = callback;
		taskType = 10;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Needs at least two arguments: args[0] is the product id and args[1] the pay mode.
		String[] p = (String[]) params;
        String result = "";
        String productId = p[0];
        String payMode = p[1];
        
        HttpHelper httpHelper = new HttpHelper();
        // Sets the helper's stripLineBreaks flag to false for this request, so the body is not
        // processed by that option.
        httpHelper.stripLineBreaks = false;
        String url = "http://payment.service.example/order_commit.php";
        PostParams postParams = new PostParams();
        postParams.addParam("productid", productId);
        postParams.addParam("paymode", payMode);
        postParams.addParam("cardno", "");
        postParams.addParam("cardpwd", "");

        HttpResult postResult = httpHelper.post(url, postParams);
        // An empty string is the failure signal, so the callback must treat "" as failure and
        // parse any other value itself.
        if (postResult.success && (postResult.statusCode == 200)
                && (postResult.body != null)) {
            result = postResult.body;
        } else {
            result = "";
        }
        return result;
	}

	@Override
	protected void onPostExecute(Object object) {
		// Never null, since doInBackground returns either the body or "".
		String result = (String) object;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", result);
		if (null != callback) {
			callback.onResult(taskType, map);
		}
	}

}
