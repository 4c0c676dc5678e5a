/*
 * Asks the user service to send a verification code to a mobile number. It adds a pwd field
 * computed from the other parameters.
 */
package com.elvoria.model.net.entry;

import com.elvoria.control.device.DeviceInfo;
import com.elvoria.control.event.EventObject;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.BaseResponse;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.dorrerel.http.MyCrpty;

public final class VerifyCodeApi
{
	public static EventObject sendVerifyCode(String countryCode, String mobile, String smsType, String codetype)
	{
		EventObject message = new EventObject(false);
		PostParams params = new PostParams();
		params.addParam("udid", DeviceInfo.getUdid());
		params.addParam("areacode", countryCode);
		params.addParam("mobile", mobile);
		params.addParam("smstype", smsType);
		params.addParam("codetype", codetype);

		// 签名: MD5(MD5(参数拼接) + 盐)
		String pwd = MyCrpty.MD5(countryCode + mobile + DeviceInfo.getUdid() + smsType + codetype);
		pwd += "SIGN_SALT_PLACEHOLDER";
		pwd = MyCrpty.MD5(pwd);
		// The inner MD5 covers countryCode, mobile, udid, smsType and codetype, joined in that
		// order with no separators, so changing the order or any value changes pwd.
		params.addParam("pwd", pwd);
		HttpResult callBackinfo = new HttpHelper().post("http://user.service.example/verifycode.php", params);
		// data gets the content text for any server reply, and the raw body when the call fails or
		// the status is not 200.
		if (callBackinfo.success && callBackinfo.statusCode == 200)
		{
			BaseResponse exInfo = BaseResponse.parse(callBackinfo.body);
			String content = exInfo.content;
			message.setData(content);
			if (exInfo.errno == 0)
			{
				String objc = exInfo.content;
				message.setData(objc);
				message.setSuccess(true);
			}
			else
			{
				message.setData(exInfo.content);
			}
		}
		else
		{
			message.setData(callBackinfo.body);
		}
		return message;
	}
}
