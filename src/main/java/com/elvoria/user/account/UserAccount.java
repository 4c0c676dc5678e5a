/*
 * Logs in by mobile number and password or by a third-party token, through UserNetApi. A
 * successful result becomes the app-wide login, signs in to SIP, is stored in the per-user login
 * table, and triggers a login broadcast. It also builds the two OAuth requests that turn an
 * authorization code into a token and a token into a profile. The login methods return the server
 * result whether or not it succeeded.
 */
package com.elvoria.user.account;

import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.entry.UserNetApi;
import com.elvoria.user.dao.UserLoginDb;
import com.elvoria.user.model.UserLoginInfo;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.telrivio.ApplicationBase;

/**
 * 账号登录: 登录成功后保存登录信息 (tab_user_login, 偏好 userid/token), 并登录 SIP.
 */
public final class UserAccount {

	/** 最近一次保存的登录信息, 没有时为空对象 */
	public UserLoginInfo getSavedLoginInfo() {
		// The saved "userid" preference selects the per-user login database. Without it no
		// database is opened, and an empty UserLoginInfo is returned instead of null.
		String userid = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		UserLoginInfo info = null;
		if (StringUtil.isNotEmpty(userid)) {
			info = UserLoginDb.getInstance(userid).getLastLogin();
		}
		return info == null ? new UserLoginInfo() : info;
	}

	/** 手机号密码登录 */
	public UserLoginInfo loginAccount(String country, String mobile, String password, boolean manual) {
		UserLoginInfo info = UserNetApi.loginByPassword(country, mobile, password);
		onLogin(info);
		return info;
	}

	/** 第三方 (微信/QQ/微博) 登录 */
	public UserLoginInfo thirdPartyLogin(String type, String accessToken, String openid) {
		UserLoginInfo info = UserNetApi.loginByThirdParty(type, accessToken, openid);
		onLogin(info);
		return info;
	}

	/**
	 * Takes effect only for a result with errno 0 and both userid and token present. Anything else
	 * leaves the current login and the stored data unchanged.
	 */
	private void onLogin(UserLoginInfo info) {
		if (info == null || info.errno != 0 || StringUtil.isEmpty(info.getUserid())
				|| StringUtil.isEmpty(info.getToken())) {
			return;
		}
		// An empty login name falls back to the user id, because SIP login below needs a name.
		if (StringUtil.isEmpty(info.getLoginUserName())) {
			info.setLoginUserName(info.getUserid());
		}
		// The global login is set before the SIP call and the database write, so code they trigger
		// already sees the new user.
		ApplicationBase.loginInfo = info;
		// 保存 userid/token 到偏好并登录 SIP
		DorrerelInterface.loginSip(info.getLoginUserName(), info.getToken(), info.getUserid());
		UserLoginDb db = UserLoginDb.getInstance(info.getUserid());
		// For a returning user, the login time is set to the current local time as "yyyy-MM-dd
		// HH:mm:ss" and the row is updated. A first login inserts the row with whatever time the
		// server result carried.
		if (db.exists(info.getUserid())) {
			info.setUserloginTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			db.update(info);
		} else {
			db.insert(info);
		}
		// Broadcast last, after the login info is saved.
		AppBroadcasts.sendWebLoginSuccess();
	}

	/**
	 * OAuth step one: exchanges the authorization code for an access token and openid, using the
	 * configured app id and secret.
	 */
	public HttpHelper.HttpResult requestWxAccessToken(String code) {
		return new HttpHelper().get("http://wx.api.example/sns/oauth2/access_token?appid=" + AppConstants.wxAppId
				+ "&secret=" + AppConstants.wxSecret + "&code=" + code + "&grant_type=authorization_code");
	}

	/**
	 * OAuth step two: fetches the profile for the token and openid returned by
	 * requestWxAccessToken.
	 */
	public HttpHelper.HttpResult getWxUserInfo(String accessToken, String openid) {
		return new HttpHelper().get("http://wx.api.example/sns/userinfo?access_token=" + accessToken + "&openid="
				+ openid);
	}
}
