/*
 * Posts a friend remark for a user id to the friend service and reports the outcome in an
 * EventObject.
 */
package com.elvoria.model.net.entry;

import com.elvoria.control.event.EventObject;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.PinyinUtils;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.model.net.parse.JsonUtil;
import com.telrivio.R;

import org.json.JSONObject;

public final class RemarkApi
{
	public static PinyinUtils handler;
	
	public static EventObject updateRemark(long userid,String updateRemark)
	{
		EventObject event = new EventObject();
		HttpHelper helper = new HttpHelper();
		PostParams param = new PostParams();
		param.addParam("userid", Long.valueOf(userid));
		param.addParam("remark",updateRemark);
		HttpResult result = helper.post("http://friend.service.example/remark.php", param);
		// The call must succeed and return status 200. Anything else, or an empty body, fails with
		// the localized network-response string. errno is read straight from the body, not through
		// BaseResponse, and data holds the server's content message whether or not errno is 0.
		if (result.success && result.statusCode == 200)
		{
			try {
				String body = result.body;
				if (!StringUtil.isEmpty(body)) {
					JSONObject obj = JsonUtil.parse(body);
					if (JsonUtil.getInt(obj, "errno", -1) == 0) {
						event.setSuccess(true);
					} else {
						event.setSuccess(false);
					}
					event.setData(JsonUtil.getString(obj, "content"));
				} else {
					event.setSuccess(false);
					event.setData(ResourceUtil.getString(R.string.http_network_response));
				}
			} catch (Exception e) {
				AppLogs.logError(e);
			}
		} else {
			event.setSuccess(false);
			event.setData(ResourceUtil.getString(R.string.http_network_response));
		}
		return event;
	}
}
