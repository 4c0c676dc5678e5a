/*
 * Keeps a share configuration supplied by the server in SharedPrefs and sends share requests to
 * WeChat and to QQ or Qzone. fetchShareConfig stores the raw response under "share_info" only when
 * its errno is 0. The getters parse that stored JSON again on every call and fall back to an empty
 * object, so until a fetch succeeds they return an empty list, null pairs or an empty string. All
 * WeChat sends go through sendToWeChat, which records the scene in shareScene; QQ and Qzone shares
 * report success through a listener that posts to the report endpoint on a new thread.
 */
package com.elvoria.more.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.HttpHelper.PostParams;
import com.elvoria.more.entity.ShareEntity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享配置（服务器下发，存于 "share_info"）以及到微信、QQ、QQ空间的分享。
 */
public final class ShareHelper {

	private static final String CONFIG_URL = "http://share.appservice.example/share_config.php";
	private static final String REPORT_URL = "http://share.appservice.example/share_report.php";

	/** 最近一次微信分享的场景：0 好友, 1 朋友圈（WXEntryActivity 据此上报）。 */
	public static int shareScene = 0;

	/**
	 * The private constructor allows no instances; only the static members are used.
	 */
	private ShareHelper() {
	}

	/** 取分享配置并保存；在后台线程调用。 */
	public static void fetchShareConfig() {
		// This post blocks. The body is kept only if the call succeeded, returned HTTP 200, has a
		// body and parses with errno 0; a missing errno counts as -1 and is rejected.
		HttpResult result = new HttpHelper().post(CONFIG_URL, new PostParams());
		if (result.success && result.statusCode == 200 && result.body != null) {
			try {
				if (new JSONObject(result.body).optInt("errno", -1) == 0) {
					SharedPrefs.setString("share_info", result.body);
				}
			} catch (Exception e) {
				// On a parse failure the error is logged and the previously stored config stays in
				// place.
				AppLogs.logError(e);
			}
		}
	}

	private static JSONObject config() {
		try {
			// A missing key yields "{}", and a corrupt stored value also yields an empty object,
			// so callers never see a parse exception.
			return new JSONObject(SharedPrefs.getString("share_info", "{}"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public static List<ShareEntity> getShareEntities() {
		List<ShareEntity> list = new ArrayList<ShareEntity>();
		// Array items that are not JSON objects are skipped; Gson maps each object onto
		// ShareEntity by field name.
		JSONArray array = config().optJSONArray("list");
		if (array != null) {
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(gson.fromJson(item.toString(), ShareEntity.class));
				}
			}
		}
		return list;
	}

	/**
	 * Returns the first two entries of the array under key as strings, and ignores any further
	 * entries; for example ["t","d","x"] gives {"t","d"}. A missing array, or one with fewer than
	 * two entries, gives null.
	 */
	private static String[] pair(String key) {
		JSONArray array = config().optJSONArray(key);
		if (array == null || array.length() < 2) {
			return null;
		}
		return new String[] { array.optString(0), array.optString(1) };
	}

	/** [0] 标题, [1] 带表情的说明。 */
	public static String[] getShareReward() {
		return pair("share_reward");
	}

	public static String[] getRegisterReward() {
		return pair("register_reward");
	}

	/**
	 * Gives an empty string when the config has no invite_url.
	 */
	public static String getInviteUrl() {
		return config().optString("invite_url", "");
	}

	/** 上报一次成功的分享（sms, sina_weibo, wx_friend, wx_pyq, qq_friend, qzone）。 */
	public static void reportShare(final String type) {
		// Runs on a new thread and ignores the response. It also sends the blog id stored under
		// "share_blogid", which is empty if unset.
		new Thread() {
			@Override
			public void run() {
				PostParams params = new PostParams();
				params.addParam("type", type);
				params.addParam("blogid", SharedPrefs.getString("share_blogid", ""));
				new HttpHelper().post(REPORT_URL, params);
			}
		}.start();
	}

	private static void sendToWeChat(Context context, Bitmap bitmap, String url, String title, String body,
			String appId, int scene) {
		// A WeChat API object is created and registered for the given app id on every send, so
		// each share can use its own app id.
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = body;
		// The thumbnail is a new 100x100 scaled copy; a null or recycled bitmap sends the page
		// without a thumbnail.
		if (bitmap != null && !bitmap.isRecycled()) {
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		shareScene = scene;
		api.sendReq(req);
	}

	public static void shareBitmapToWeChat(Context context, Bitmap bitmap, String url, String title, String body,
			String appId) {
		sendToWeChat(context, bitmap, url, title, body, appId, 0);
	}

	/** 朋友圈只显示标题：title1/body1 用于发送，title2/body2 为备用文字。 */
	public static void shareBitmapToWeChatTimeline(Context context, Bitmap bitmap, String url, String title1,
			String title2, String body1, String body2, String appId) {
		sendToWeChat(context, bitmap, url, title1, body1, appId, 1);
	}

	/**
	 * Loads imgUrl synchronously on a new thread and then sends from that same thread; a null or
	 * empty imgUrl, or a failed load, sends without a thumbnail.
	 */
	private static void shareImageUrl(final Context context, final String imgUrl, final String url,
			final String title, final String body, final String appId, final int scene) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (imgUrl != null && imgUrl.length() > 0) {
						bitmap = ImageLoader.getInstance().loadImageSync(imgUrl);
					}
				} catch (Exception e) {
					AppLogs.logError(e);
				}
				// This is reached even when loading threw, because the exception is caught above.
				sendToWeChat(context, bitmap, url, title, body, appId, scene);
			}
		}.start();
	}

	public static void shareImageUrlToWeChat(Context context, String imgUrl, String url, String title, String body,
			String appId) {
		shareImageUrl(context, imgUrl, url, title, body, appId, 0);
	}

	public static void shareImageUrlToWeChatTimeline(Context context, String imgUrl, String url, String title1,
			String title2, String body1, String body2, String appId) {
		shareImageUrl(context, imgUrl, url, title1, body1, appId, 1);
	}

	/**
	 * Only onComplete reports a share; errors and cancellations report nothing.
	 */
	private static IUiListener reportListener(final String type) {
		return new IUiListener() {
			@Override
			public void onComplete(Object response) {
				reportShare(type);
			}

			@Override
			public void onError(UiError error) {
			}

			@Override
			public void onCancel() {
			}
		};
	}

	public static void shareToQq(Activity activity, String url, String imgUrl, String title, String body) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", body);
		params.putString("targetUrl", url);
		params.putString("imageUrl", imgUrl);
		// A new Tencent instance is created for each share with the app-wide QQ app id; on
		// completion it reports "qq_friend".
		Tencent.createInstance(AppConstants.qqAppId, activity).shareToQQ(activity, params,
				reportListener("qq_friend"));
	}

	public static void shareToQzone2(Activity activity, String url, String imgUrl, String title, String body) {
		Bundle params = new Bundle();
		ArrayList<String> images = new ArrayList<String>();
		// Qzone takes a list of image URLs, so a missing URL gives an empty list rather than a
		// null entry.
		if (imgUrl != null && imgUrl.length() > 0) {
			images.add(imgUrl);
		}
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", body);
		params.putString("targetUrl", url);
		params.putStringArrayList("imageUrl", images);
		Tencent.createInstance(AppConstants.qqAppId, activity).shareToQzone(activity, params,
				reportListener("qzone"));
	}
}
