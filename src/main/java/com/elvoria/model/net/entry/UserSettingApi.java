/*
 * Reads and writes the user's message and do-not-disturb settings. parseUserSet turns a settings
 * reply into a UserSet, and saveUserSet posts part of a UserSet back to the settings service. The
 * key strings are repeated in each method, so a renamed key must be changed in both.
 */
package com.elvoria.model.net.entry;

import com.elvoria.control.event.EventObject;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.BaseResponse;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.model.net.parse.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserSettingApi {

	/**
	 * Returns a default UserSet, never null, when errno is not 0 or there is no "data" object.
	 */
	public static UserSet parseUserSet(String response) {
		final String USER_SET_RECEIVE_MESSAGE_KEY = "msgaccept";
		final String USER_SET_RECEIVE_MESSAGE_NOMESSAGE_KEY = "msgdetail";
		final String USER_SET_NOT_DISTURB_START_KEY = "dndstarttime";
		final String USER_SET_NOT_DISTURB_END_KEY = "dndendtime";
		final String USER_SET_NOT_DISTURB_STARTBOOLEAN_KEY = "dndenable";
		final String USER_SET_NOT_DISTURB_ALL_KEY = "dndtype";
		final String USER_SET_HIDDEN_POSITION = "hidden_position";
		final String USER_SET_INVISIBLE_KEY = "invisible";
		final String USER_SET_MSG_STYLE = "msg_style";
		final String USER_SET_ANONYMOUS = "anonymous";

		final String baseObjectKey = "data";

		JSONObject jsonObj = JsonUtil.parse(response);
		int errno = JsonUtil.getInt(jsonObj, "errno", -1);
		UserSet userSet = new UserSet();
		if (errno == 0) {
			JSONObject object = JsonUtil.getJSONObject(jsonObj, baseObjectKey);
			if (object == null) {
				return userSet;
			}
			// Four flags arrive as strings and are converted with Integer.valueOf, so "1" becomes
			// 1. Fields are filled in order, so a missing key keeps the values read before it and
			// leaves the rest at their defaults.
			try {
				userSet.m_receive_message = Integer.valueOf(object
						.getString(USER_SET_RECEIVE_MESSAGE_KEY));
				userSet.m_receive_message_nomessage = Integer.valueOf(object
						.getString(USER_SET_RECEIVE_MESSAGE_NOMESSAGE_KEY));
				userSet.Not_Disturb_Start_Boolean = Integer.valueOf(object
						.getString(USER_SET_NOT_DISTURB_STARTBOOLEAN_KEY));
				userSet.m_not_disturb_all = Integer.valueOf(object
						.getString(USER_SET_NOT_DISTURB_ALL_KEY));

				userSet.m_not_disturb_start = object
						.getString(USER_SET_NOT_DISTURB_START_KEY);
				userSet.m_not_disturb_end = object
						.getString(USER_SET_NOT_DISTURB_END_KEY);
				userSet.hidden_position = object
						.getString(USER_SET_HIDDEN_POSITION);
				userSet.invisible = object.getString(USER_SET_INVISIBLE_KEY);
				userSet.msg_style = object.getString(USER_SET_MSG_STYLE);
				userSet.anonymous = object.getString(USER_SET_ANONYMOUS);
			} catch (JSONException e) {
				e.printStackTrace();
				AppLogs.logError(e);
			}
		}

		return userSet;
	}
	
	/**
	 * Only the six message and do-not-disturb fields are sent; hidden_position, invisible,
	 * msg_style and anonymous are not.
	 */
	public static EventObject saveUserSet(UserSet userSet) {
		EventObject message = new EventObject(false);

		final String USER_SET_RECEIVE_MESSAGE_KEY = "msgaccept";
		final String USER_SET_RECEIVE_MESSAGE_NOMESSAGE_KEY = "msgdetail";
		final String USER_SET_NOT_DISTURB_START_KEY = "dndstarttime";
		final String USER_SET_NOT_DISTURB_END_KEY = "dndendtime";
		final String USER_SET_NOT_DISTURB_STARTBOOLEAN_KEY = "dndenable";
		final String USER_SET_NOT_DISTURB_ALL_KEY = "dndtype";

		// Values are copied into locals to build the request; the UserSet itself is not changed.
		int open_to_friends = userSet.m_receive_message;
		int open_detail = userSet.m_receive_message_nomessage;
		int disturb = userSet.Not_Disturb_Start_Boolean;
		int disturb_type = userSet.m_not_disturb_all;
		String disturb_starttime = userSet.m_not_disturb_start;
		String disturb_endtime = userSet.m_not_disturb_end;

		HttpHelper helper = new HttpHelper();
		PostParams params = new PostParams();
		params.addParam(USER_SET_RECEIVE_MESSAGE_KEY, Integer.valueOf(open_to_friends));
		params.addParam(USER_SET_RECEIVE_MESSAGE_NOMESSAGE_KEY, Integer.valueOf(open_detail));
		params.addParam(USER_SET_NOT_DISTURB_STARTBOOLEAN_KEY, Integer.valueOf(disturb));
		params.addParam(USER_SET_NOT_DISTURB_ALL_KEY, Integer.valueOf(disturb_type));
		// Empty start or end times are left out of the request rather than sent blank.
		if (!StringUtil.isEmpty(disturb_starttime)) {
			params.addParam(USER_SET_NOT_DISTURB_START_KEY, disturb_starttime);
		}
		if (!StringUtil.isEmpty(disturb_endtime)) {
			params.addParam(USER_SET_NOT_DISTURB_END_KEY, disturb_endtime);
		}
		
		HttpResult callBackinfo = helper.post("http://setting.service.example/setconfig.php", params);
		// Success requires the call to succeed, status 200 and errno 0. data holds the content
		// text for every server reply and the raw body otherwise.
		if (callBackinfo.success
				&& callBackinfo.statusCode == 200) {
			BaseResponse exInfo = BaseResponse.parse(callBackinfo.body);
			String content = exInfo.content;
			message.setData(content);
			if (exInfo.errno == 0) {
				message.setData(exInfo.content);
				message.setSuccess(true);
			} else {
				message.setData(exInfo.content);
			}
		} else {
			message.setData(callBackinfo.body);
		}
		return message;
	}
}
