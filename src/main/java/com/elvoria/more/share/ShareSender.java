/*
 * Maps one ShareEntity onto the matching ShareHelper call for each channel, using the entity's
 * URL, image URL, title and body. WeChat calls fall back to the app-wide WeChat app id when the
 * entity has none. QQ and Qzone need an Activity and do nothing for any other Context. SMS opens
 * the system composer and reports the share right away.
 */
package com.elvoria.more.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.helper.ShareHelper;
import com.telrivio.ApplicationBase;

/**
 * 按一个 ShareEntity 直接分享到某个渠道（链接协议 telrivio://share 使用）。
 */
public class ShareSender {

	private static String appId(ShareEntity entity) {
		// An appid that StringUtil.isEmpty treats as empty selects AppConstants.wxAppId instead.
		return StringUtil.isEmpty(entity.getAppid()) ? AppConstants.wxAppId : entity.getAppid();
	}

	public void shareToWeixinTimeline(ShareEntity entity, Context context) {
		// The entity's title and body fill both the primary and the alternate slots.
		ShareHelper.shareImageUrlToWeChatTimeline(context, entity.getImgurl(), entity.getUrl(), entity.getTitle(),
				entity.getTitle(), entity.getBody(), entity.getBody(), appId(entity));
	}

	public void shareToWeixinFriend(ShareEntity entity) {
		// Uses the application context instead of a context supplied by the caller.
		ShareHelper.shareImageUrlToWeChat(ApplicationBase.instance, entity.getImgurl(), entity.getUrl(),
				entity.getTitle(), entity.getBody(), appId(entity));
	}

	public void shareToQQ(ShareEntity entity, Context context) {
		if (context instanceof Activity) {
			ShareHelper.shareToQq((Activity) context, entity.getUrl(), entity.getImgurl(), entity.getTitle(),
					entity.getBody());
		}
	}

	public void shareToQzone(ShareEntity entity, Context context) {
		if (context instanceof Activity) {
			ShareHelper.shareToQzone2((Activity) context, entity.getUrl(), entity.getImgurl(), entity.getTitle(),
					entity.getBody());
		}
	}

	public void shareBySms(String body, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", "");
		intent.putExtra("sms_body", body);
		intent.setType("vnd.android-dir/mms-sms");
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// The share is reported as soon as the composer opens, whether or not a message is then
		// sent.
		ShareHelper.reportShare("sms");
	}
}
