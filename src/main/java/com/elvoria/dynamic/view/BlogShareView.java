/*
 * Shows a bottom share panel for a blog entry or a user profile and sends its link, text and image
 * to WeChat, QQ, Qzone or Weibo. onCreate builds one ShareEntity, taken from the "blogEntity"
 * extra or, failing that, from the stored "share_conf" JSON filled with the "userInfo" extra's
 * data, and every channel method reads that entity. The static sharedBitmap is filled by a
 * background thread in loadShareImage, reused by the Weibo share and cleared in finish. When no
 * valid Weibo token exists, shareToSina starts an SSO handler; WeiboAuthListener saves the new
 * token and calls shareToSina again, and a Weibo result code of 0 reports the share and closes the
 * panel.
 */
package com.elvoria.dynamic.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.BitmapUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.more.util.WeiboTokenStore;
import com.elvoria.more.helper.ShareHelper;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.activity.SetHelpActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.exception.WeiboException;

import java.net.URL;
import java.util.List;

/**
 * 动态分享界面
 * 
 * @Class: BlogShareView
 */
public class BlogShareView extends Activity implements e.a_2{
	LinearLayout showLayout;// 分享面板布局
	RelativeLayout cancelLayout, baseLayout;// 取消布局,基布局
	TextView  weixinFriendButton, weixinButton, qqButton, qqZoneButton, sinaButton;
	/**
	 * Every share method dereferences this entity, so it must be set before any button is tapped.
	 */
	ShareEntity shareEntity = null;
	UserInfo userInfo = null;
	List<ShareEntity> shareEntities; //分享实体列表
	/**
	 * Static, so it outlives this activity instance; a worker thread writes it, and finish() sets
	 * it to null.
	 */
	public static Bitmap sharedBitmap = null;
	/**
	 * Each channel appends this prefix and its own tag to the entity URL, e.g. "page?id=1" becomes
	 * "page?id=1&type=qq_friend".
	 */
	public static String typeQueryPrefix = "&type=";
	
	/**
	 * Created only in shareToSina when no valid auth info exists; onActivityResult forwards
	 * results to it.
	 */
	private com.sina.weibo.sdk.a.a.a_2 ssoHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_share);
		
		showLayout = (LinearLayout) findViewById(R.id.layout_showView);
		baseLayout = (RelativeLayout) findViewById(R.id.laylout_baseview);
		// Tapping the backdrop slides the panel down and closes the activity.
		baseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation1 = AnimationUtils.loadAnimation(BlogShareView.this, R.anim.activity_up_to_down);
				showLayout.startAnimation(animation1);
				animation1.setFillAfter(true);
				finish();
			}
		});
				
		weixinFriendButton = (TextView)this.findViewById(R.id.tv_weixin_friend);
		weixinButton = (TextView)this.findViewById(R.id.tv_weixin);
		qqButton = (TextView)this.findViewById(R.id.tv_qq);
		qqZoneButton = (TextView)this.findViewById(R.id.tv_qq_zone);
		sinaButton = (TextView) findViewById(R.id.tv_sina);
		
		cancelLayout = (RelativeLayout)findViewById(R.id.layout_cancel);
		cancelLayout.setOnClickListener(clickListener);

		weixinFriendButton.setOnClickListener(clickListener);
		weixinButton.setOnClickListener(clickListener);
		qqButton.setOnClickListener(clickListener);
		qqZoneButton.setOnClickListener(clickListener);
		sinaButton.setOnClickListener(clickListener);
		// The blog extra has priority; the user-profile path runs only when it is missing.
		this.shareEntity = (ShareEntity) this.getIntent().getSerializableExtra("blogEntity");
		if (this.shareEntity==null) {
			userInfo = (UserInfo) this.getIntent().getSerializableExtra("userInfo");
			if (null!=userInfo) {
				shareEntities = ShareHelper.getShareEntities();
				Gson gson = new Gson();
				// The stored config supplies the title template and base URL. Each "weixin" entry
				// then overwrites the appid, title, image and URL; without a stored config there is
				// nothing to fill.
				String share_config = SharedPrefs.getString("share_conf", "");
				if (!StringUtil.isEmpty(share_config)) {
					this.shareEntity = gson.fromJson(share_config, ShareEntity.class);
				}
				for (int i = 0; i < shareEntities.size(); i++) {
					ShareEntity shareInfo = shareEntities.get(i);
					if (shareInfo!=null && shareEntity!=null) {
						if (shareInfo.getType().equals("weixin")) {//取微信的appid，并填入用户的昵称、头像和id
							shareEntity.setAppid(shareInfo.getAppid());
							// E.g. a title "{nickname} shares" and the nickname "abc" give "abc
							// shares".
							shareEntity.setTitle(shareEntity.getTitle().replace("{nickname}", userInfo
									.getNickname()));
							shareEntity.setImgurl(userInfo.getAvatar());
							// The user id is joined with a bare "&", e.g. "u?x=1" and id 42 give
							// "u?x=1&42", and later "u?x=1&42&type=wx_friend".
							shareEntity.setUrl(shareEntity.getUrl()+"&"+userInfo.getUserid());
						}
					}
				}
			}
		}
		
		// Written on every opening, as an empty string when there is no entity, so an id from an
		// earlier share never lingers.
		SharedPrefs.setString("share_blogid", this.shareEntity != null ? this.shareEntity.getBlog_id() : "");
		
		if (this.shareEntity != null) {
			// Passing a null ImageObject means the worker thread only fills sharedBitmap, ahead of
			// a Weibo share.
			loadShareImage(null,this.shareEntity.getImgurl());
		}
		Animation animation1 = AnimationUtils.loadAnimation(BlogShareView.this, R.anim.activity_down_to_up);
		showLayout.startAnimation(animation1);
		animation1.setFillAfter(true);
		// Only on recreation is the current intent handed to the Weibo API, with this activity as
		// the listener.
		if (savedInstanceState!=null) {
			if (ApplicationBase.weiboShareApi!=null) {
				ApplicationBase.weiboShareApi.a(this.getIntent(), this);
			}
		}
		
		if (ApplicationBase.weiboShareApi==null) {
			ApplicationBase.initWeibo();
		}
		// Checked again because initWeibo may still leave the API null.
		if (ApplicationBase.weiboShareApi!=null) {
			ApplicationBase.weiboShareApi.b();
			AppLogs.logErrorTelrivio("===isreg=====true");
		}
	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo's share result comes back through a new intent, to the same listener as in onCreate.
		if (intent != null && ApplicationBase.weiboShareApi != null) {
			ApplicationBase.weiboShareApi.a(intent, this);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The two WeChat handlers receive the entity field as an argument, while QQ, Qzone and
			// Weibo read the field directly.
			switch(v.getId()){
			case R.id.tv_weixin_friend:
				shareToWeixinFriends(shareEntity);
				break;
			case R.id.tv_weixin:
				shareToWeixin(shareEntity);
				break;
			case R.id.tv_qq:
				shareToQq();
				break;
			case R.id.tv_qq_zone:
				shareToQzone();
				break;
			case R.id.tv_sina:
				shareToSina();
				break;
			case R.id.layout_cancel:
				finish();
				break;
			}
		}
	};
	
	@Override
	public void finish() {
		// The slide-down animation starts after super.finish(); clearing the static bitmap makes
		// the next panel load its image again.
		super.finish();
		Animation animation1 = AnimationUtils.loadAnimation(BlogShareView.this, R.anim.activity_up_to_down);
		if (showLayout!=null) {
			showLayout.startAnimation(animation1);
		}
		animation1.setFillAfter(true);
		shareEntity = null;
		sharedBitmap = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogs.logErrorTelrivio("===mSsoHandler===="+ssoHandler);
		// ssoHandler is null unless a Weibo share started authorization, so other results are
		// ignored.
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}
	
	public final void shareToQzone(){
		// With an empty URL nothing is shared. Note that shareToQzone2 takes the body before the
		// title, while shareToQq takes the title first.
		if (!StringUtil.isEmpty(shareEntity.getUrl())) {
			ShareHelper.shareToQzone2(
					BlogShareView.this,
					shareEntity.getUrl()+typeQueryPrefix+"qzone",
					shareEntity.getImgurl(),
					shareEntity.getBody(), 
					shareEntity.getTitle());
		}
	}
	public final void shareToQq(){
		if (!StringUtil.isEmpty(shareEntity.getUrl())) {
			ShareHelper.shareToQq(
					BlogShareView.this,
					shareEntity.getUrl()+typeQueryPrefix+"qq_friend",
					shareEntity.getImgurl(),
					shareEntity.getTitle(), 
					shareEntity.getBody());
		}
	}
	
	public final void shareToWeixinFriends(ShareEntity shareEntity){
		// Both text fields come from the body, and an empty body becomes "". An empty title
		// becomes a fixed default, and an empty appid falls back to AppConstants.wxAppId.
		String title  = shareEntity.getBody();
		String body = shareEntity.getBody();
		ShareHelper.shareImageUrlToWeChatTimeline(BlogShareView.this,
				shareEntity.getImgurl(),
				shareEntity.getUrl()+typeQueryPrefix+"wx_pyq", 
				StringUtil.isEmpty(title)?"":title, 
				StringUtil.isEmpty(body)?"":body, 
				StringUtil.isEmpty(shareEntity.getTitle())?"如此之快你敢试吗？":shareEntity.getTitle(),
				StringUtil.isEmpty(shareEntity.getTitle())?"如此之快你敢试吗？":shareEntity.getTitle(),
				StringUtil.isEmpty(shareEntity.getAppid()) ? AppConstants.wxAppId : shareEntity.getAppid());
	}
	
	public final void shareToWeixin(ShareEntity shareEntity){
		String img = shareEntity.getImgurl();
		String url = shareEntity.getUrl()+typeQueryPrefix+"wx_friend";
		String title =StringUtil.isEmpty(shareEntity.getTitle())?"如此之快你敢试吗？":shareEntity.getTitle();
		String body = StringUtil.isEmpty(shareEntity.getTitle())?"":shareEntity.getTitle();
		// The final body is the entity body, or a fixed promotional text when the body is empty.
		body = StringUtil.isEmpty(shareEntity.getBody())?"最真实、最即时的语音社区APP-悦声，我都被它惊呆了！":shareEntity.getBody();
		ShareHelper.shareImageUrlToWeChat(BlogShareView.this, img, url, title, body,StringUtil.isEmpty(shareEntity.getAppid()) ? AppConstants.wxAppId : shareEntity.getAppid());
	}
	
	/**
	 * 分享到新浪微博
	 */
	public final void shareToSina(){
		// If weiboShareApi.a() returns false, a help screen with helpName "weibo" opens instead of
		// a share.
		if (ApplicationBase.weiboShareApi != null) {
			if (!ApplicationBase.weiboShareApi.a()  ) {
				Intent intent = new Intent(BlogShareView.this, SetHelpActivity.class);
		   		intent.putExtra("helpName", "weibo");
				startActivity(intent);
			} else {
				if (ApplicationBase.weiboAuthInfo == null){
					// The token is kept in a static field, so it is loaded from storage only once
					// per process.
					ApplicationBase.weiboAuthInfo = WeiboTokenStore.loadToken(this);
				}
				if (ApplicationBase.weiboAuthInfo != null
						&& ApplicationBase.weiboAuthInfo.a()) {
					com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();//初始化微博的分享消息
					// A non-empty body is sent with the URL and "&type=sina_weibo" appended; an
					// empty body is replaced by a fixed text with no URL.
					String bodyDesc = StringUtil.isEmpty(shareEntity.getBody()) ? "[花心][花心]快快快~从未见过的即时语音社交APP-悦声，点击传送门，感受不一样的超快感[阴险]>>":shareEntity.getBody()+shareEntity.getUrl()+typeQueryPrefix + "sina_weibo";
					weiboMessage.a = createTextObject(bodyDesc);
					String imgUrl = shareEntity.getImgurl();
					ImageObject imgObje = new ImageObject();
					// If no usable bitmap is cached, a load starts that sets the image on imgObje
					// later from its thread; otherwise the cached one is set at once.
					if (BitmapUtil.isInvalid(sharedBitmap)) {
						sharedBitmap = this.loadShareImage(imgObje,imgUrl);
					}else{
						imgObje.setImageObject(sharedBitmap);
					}
					weiboMessage.b = imgObje;
					h request = new h();//发送请求消息到微博，唤起微博分享界面
					// The request's a field gets the current time in milliseconds as a string.
					request.a = String.valueOf(System.currentTimeMillis());
					request.b = weiboMessage;
					boolean isQe =  ApplicationBase.weiboShareApi.a(this, request);
					AppLogs.logErrorTelrivio("===isQe====="+isQe);
				} else {
					// Without valid auth, authorization starts here; WeiboAuthListener then saves
					// the token and repeats this method.
					ssoHandler = new com.sina.weibo.sdk.a.a.a_2(this, ApplicationBase.weiboSsoHandler);
					ssoHandler.a(new WeiboAuthListener());
				}
			}
		}
	}
	
	public static TextObject createTextObject(String message) {
        TextObject textObject = new TextObject();
        textObject.text = message;
        return textObject;
    }
	final class WeiboAuthListener implements com.sina.weibo.sdk.a.c {
		@Override
		public final void a(Bundle values) {
			// The auth info is stored even when it fails its a() check; only a passing one is
			// saved and retried. The other two callbacks do nothing.
			ApplicationBase.weiboAuthInfo = com.sina.weibo.sdk.a.b.a(values);
			if (ApplicationBase.weiboAuthInfo.a()) {
				WeiboTokenStore.saveToken(BlogShareView.this, ApplicationBase.weiboAuthInfo);
				shareToSina();
			}
		}
		@Override
		public final void a(WeiboException e) {
		}

		@Override
		public final void a() {
		}
	}
	@Override
	public final void a(com.sina.weibo.sdk.api.share.c baseResp) {
		AppLogs.logErrorTelrivio("===动态分享之后=baseResp.errCode======="+baseResp.b);
		// Only code 0 reports the share as "sina_weibo" and closes the panel; any other code
		// leaves it open.
		switch (baseResp.b) {
		case 0:
			//成功
			ShareHelper.reportShare("sina_weibo");
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Returns the current static bitmap at once, before the thread finishes, so the result may be
	 * an older image or null. A failed download clears the "share_url_img" preference and uses the
	 * bundled logo. An empty URL sets the bitmap to null and returns null.
	 */
	private static Bitmap loadShareImage(final ImageObject imgObje,final String imgUrl) {
		if (StringUtil.isNotEmpty(imgUrl)) {
			try {
				new Thread() {
					@Override
					public void run() {
						try {
							sharedBitmap = BitmapFactory.decodeStream(new URL(
									imgUrl).openStream());
						} catch (Exception e) {
							SharedPrefs.setString("share_url_img", "");
							sharedBitmap = BitmapFactory.decodeResource(
									ApplicationBase.instance
											.getResources(),
									R.drawable.lp_about_logo_icon);
						}
						if (imgObje != null) {
							imgObje.setImageObject(sharedBitmap);
						}
					}
				}.start();
			} catch (Exception e) {

			}
		} else {
			sharedBitmap = null;
		}
		return sharedBitmap;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
