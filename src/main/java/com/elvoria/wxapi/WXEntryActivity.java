/*
 * Handles callbacks from the WeChat SDK. onCreate and onNewIntent pass the incoming intent to the
 * api, which then calls onReq or onResp. A successful response of type 2 is treated as a share: it
 * is reported by scene and announced with sendShareShow(1). Any other successful type is read as a
 * SendAuth.Resp, and its code is exchanged for an access token on a background thread, which ends
 * in a sendWxLogin broadcast.
 */
package com.elvoria.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.helper.ShareHelper;
import com.elvoria.user.account.UserAccount;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Receives the WeChat SDK callbacks for this app. Share results finish the page at once, and a
 * successful auth response finishes it once the token request has been started.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app is registered before handleIntent, which dispatches the launching intent to this
		// object's onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId, true);
		api.registerApp(AppConstants.wxAppId);
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onDestroy() {
		api.unregisterApp();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent the SDK is handed.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Cases match by value, not by position, so ERR_OK still reaches its own case even though
		// default is written above it.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			AppBroadcasts.sendShareShow(2);
			// falls through to close the page
		default:
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			if(resp.getType()==2)
			{
				AppBroadcasts.sendShareShow(1);
				if(ShareHelper.shareScene==0)
				{
					ShareHelper.reportShare("wx_friend");
				}else{
					ShareHelper.reportShare("wx_pyq");
				}
				finish();
			}
			else{
				// Only the auth code is captured; the token request and the JSON parsing run off
				// the main thread.
				final String code = ((SendAuth.Resp) resp).code;
				Thread thread = new Thread(new Runnable() {
					@Override
					public final void run() {
						UserAccount account=new UserAccount();
						HttpHelper.HttpResult httpResult = account.requestWxAccessToken(code);
						if (httpResult.success && httpResult.statusCode == HttpURLConnection.HTTP_OK) {
							try {
								
								String str = httpResult.body;
								
								if (!StringUtil.isEmpty(str)) {
									JSONObject result = JsonUtil.parse(str);
									String token = JsonUtil.getString(result, "access_token");
									String authId = JsonUtil.getString(result, "openid");
									// The login broadcast is sent only when both token and openid
									// are non-empty; an empty body, a failed request, a non-200
									// status or a parse exception sends nothing.
									if (!StringUtil.isEmpty(token) && !StringUtil.isEmpty(authId)) {
										AppBroadcasts.sendWxLogin(token, authId);
									} 
								}
								
							} catch (Exception e) {
								AppLogs.logError(e);
							}
						}
					}
				});
				thread.start();
				// finish does not wait for the thread, so the token result can only come back
				// through the broadcast.
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page, and the key event is still passed on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	
}
