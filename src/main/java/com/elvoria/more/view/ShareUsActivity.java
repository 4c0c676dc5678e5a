/*
 * Shows the share targets the user can pick and sends the chosen content through the matching
 * channel. onCreate keeps only entities from ShareHelper.getShareEntities() whose type is one of
 * the six known strings, drops duplicates, and binds up to six rows in that order, so row i in
 * onClick always maps to shareEntities.get(i). A click goes to shareTo, which dispatches on the
 * entity's type. The "sina_weibo" path runs shareToWeibo, which may first start authorization and
 * then resume with pendingWeiboShare from WeiboAuthListener. The static shareBitmap is shared
 * between shareToWeibo, the background thread in loadShareImage and finish, while onNewIntent and
 * onActivityResult pass results back to the Weibo SDK objects held on ApplicationBase.
 */
package com.elvoria.more.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.chat.view.face.FaceLoader;
import com.elvoria.chat.view.face.FaceUtil;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.util.BitmapUtil;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.helper.RedDotStore;
import com.elvoria.more.helper.ShareHelper;
import com.elvoria.more.util.WeiboTokenStore;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.exception.WeiboException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShareUsActivity extends BaseActivity implements View.OnClickListener, e.a_2 {

	/**
	 * Created only when shareToWeibo has to start authorization; onActivityResult forwards results
	 * to it only while it is non-null.
	 */
	private com.sina.weibo.sdk.a.a.a_2 ssoHandler;
	
	private TextView topLine1Text;
	private TextView topLine2Text;
	private TextView consultText;
	private RelativeLayout topLayout;

	private FaceLoader faceLoader;

	/**
	 * Reused by buildDefaultGifFace, which changes and returns this same instance on every call
	 * instead of making a new one.
	 */
	private FaceUtil.FaceOptions defaultGifFaceOptions;

	/**
	 * Shared by all three faceLoader.display calls in onCreate, because buildDefaultFace returns
	 * this same instance each time.
	 */
	private FaceUtil.FaceOptions defaultFaceOptions;

	ImageView shareIcon0;
	ImageView shareIcon1;
	ImageView shareIcon2;
	ImageView shareIcon3;
	ImageView shareIcon4;
	ImageView shareIcon5;
	
	TextView shareLabel0;
	
	TextView sharePrize0;
	TextView sharePrize1;
	TextView sharePrize2;
	TextView sharePrize3;
	TextView sharePrize4;
	TextView sharePrize5;
	RelativeLayout shareItem0;
	RelativeLayout shareItem1;
	RelativeLayout shareItem2;
	RelativeLayout shareItem3;
	RelativeLayout shareItem4;
	RelativeLayout shareItem5;
	RelativeLayout copyLinkLayout;
	/**
	 * Filtered, duplicate-free entities in display order; index i matches row layout i and that
	 * row's click case.
	 */
	List<ShareEntity> shareEntities = new ArrayList<ShareEntity>();
	TextView shareTitle2;
	TextView shareTitle1;
	TextView shareLabel1;
	TextView shareLabel2;
	TextView shareLabel3;

	TextView shareLabel4;
	
	TextView shareLabel5;
	
	/**
	 * An entity is kept only if its type equals one of these strings; display order follows
	 * ShareHelper's list, not this array.
	 */
	private String[] platformTypes = new String[]{"weixin","weixin_moments","qq","sms","sina_weibo","qzone"};
	
	/**
	 * Static, so it outlives this activity instance; it is written by loadShareImage's thread,
	 * read by shareToWeibo and set to null in finish.
	 */
	public static Bitmap shareBitmap = null;
	/**
	 * Held so the authorization callback can repeat the Weibo share after a token is obtained.
	 */
	ShareEntity pendingWeiboShare = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_promotion_mosheng);
		// finish() only schedules the close, so with a missing or negative "fromindex" extra the
		// rest of onCreate still runs.
		if(getIntent().getIntExtra("fromindex", -1) < 0)
			finish();
		// The content a share link (telrivio://share?...) brings along.
		ShareEntity linkShare = (ShareEntity) getIntent().getSerializableExtra("shareEntity");
		
		((TextView)findViewById(R.id.titleTextView)).setText(ResourceUtil.getString(R.string.setting_getting_nomoney));
		
		topLine1Text = (TextView) findViewById(R.id.top_tv_line1_text2);
		topLine2Text = (TextView) findViewById(R.id.top_tv_line2_text2);
		consultText = (TextView) findViewById(R.id.consult_tv);
		
		shareIcon0 = (ImageView) findViewById(R.id.img0);
		shareIcon1 = (ImageView) findViewById(R.id.img1);
		shareIcon2 = (ImageView) findViewById(R.id.img2);
		shareIcon3 = (ImageView) findViewById(R.id.img3);
		shareIcon4 = (ImageView) findViewById(R.id.img4);
		shareIcon5 = (ImageView) findViewById(R.id.img5);
		shareTitle2 = (TextView) findViewById(R.id.tv_share2_title);
		shareTitle1 = (TextView) findViewById(R.id.tv_share1_title);
		shareLabel0 = (TextView) findViewById(R.id.txt0);
		shareLabel1 = (TextView) findViewById(R.id.txt1);
		shareLabel2 = (TextView) findViewById(R.id.txt2);
		shareLabel3 = (TextView) findViewById(R.id.txt3);
		shareLabel4 = (TextView) findViewById(R.id.txt4);
		shareLabel5 = (TextView) findViewById(R.id.txt5);
		topLayout = (RelativeLayout) findViewById(R.id.top_tv);
		sharePrize0 = (TextView) findViewById(R.id.txt00);
		sharePrize1 = (TextView) findViewById(R.id.txt11);
		sharePrize2 = (TextView) findViewById(R.id.txt22);
		sharePrize3 = (TextView) findViewById(R.id.txt33);
		sharePrize4 = (TextView) findViewById(R.id.txt44);
		sharePrize5 = (TextView) findViewById(R.id.txt55);
		shareItem0 = (RelativeLayout) findViewById(R.id.layout0);
		shareItem1 = (RelativeLayout) findViewById(R.id.layout1);
		shareItem2 = (RelativeLayout) findViewById(R.id.layout2);
		shareItem3 = (RelativeLayout) findViewById(R.id.layout3);
		shareItem4 = (RelativeLayout) findViewById(R.id.layout4);
		shareItem5 = (RelativeLayout) findViewById(R.id.layout5);
		copyLinkLayout = (RelativeLayout) findViewById(R.id.layout6);
		
		faceLoader = new FaceLoader(this);
		
		// contains relies on ShareEntity.equals, so an entity equal to one already kept is skipped
		// even if its type matches.
		List<ShareEntity> shareEntitiesTmp =  ShareHelper.getShareEntities();
		for(int i=0;i<shareEntitiesTmp.size();i++){
			ShareEntity tmpShare = shareEntitiesTmp.get(i);
			if(tmpShare == null)
				continue;
			if(!shareEntities.contains(tmpShare)){
				for(int j=0;j<platformTypes.length;j++){
					if(tmpShare.getType().equals(platformTypes[j])){
						shareEntities.add(tmpShare);
						break;
					}
				}
				
			}
		}
		
		// Rows exist for indexes 0 to 5 only, so a seventh kept entity gets no row. With four
		// entities, rows 0 to 3 are made visible and rows 4 and 5 keep their layout visibility.
		for(int i=0;i<shareEntities.size();i++){
			ShareEntity shareEntity = shareEntities.get(i);
			switch(i){
			case 0:
				shareItem0.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon0,shareLabel0,sharePrize0,shareEntity);
				break;
			case 1:
				shareItem1.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon1,shareLabel1,sharePrize1,shareEntity);
				break;
			case 2:
				shareItem2.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon2,shareLabel2,sharePrize2,shareEntity);
				break;
			case 3:
				shareItem3.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon3,shareLabel3,sharePrize3,shareEntity);
				break;
			case 4:
				shareItem4.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon4,shareLabel4,sharePrize4,shareEntity);
				break;
			case 5:
				shareItem5.setVisibility(View.VISIBLE);
				bindShareItem(shareIcon5,shareLabel5,sharePrize5,shareEntity);
				break;
			}
		}

		// Each reward array is read as [0] title and [1] text for the header.
		String[] tmpShareReward = ShareHelper.getShareReward();
		// Opened from a share link, the header's first line shows the link's title and content.
		if(linkShare != null)
			tmpShareReward = new String[]{linkShare.getTitle(), linkShare.getBody()};
		String[] regReward = ShareHelper.getRegisterReward();
		// If either array is null the whole header is hidden, including the share-link title and
		// content.
		if(tmpShareReward != null && regReward != null){
			// The gif options are set up as well, but only the default-face options are passed to
			// display.
			FaceUtil.FaceOptions line1Options = buildDefaultFace(FaceUtil.FaceType.DefaultFace);
			buildDefaultGifFace(FaceUtil.FaceType.DefaultGifFace);
			// The key is the current time in milliseconds as a string. LinkMovementMethod makes
			// links in the rendered text respond to taps.
			faceLoader.display(System.currentTimeMillis()+"", topLine1Text, tmpShareReward[1], line1Options);
			topLine1Text.setMovementMethod(LinkMovementMethod.getInstance());
			
			FaceUtil.FaceOptions line2Options = buildDefaultFace(FaceUtil.FaceType.DefaultFace);
			buildDefaultGifFace(FaceUtil.FaceType.DefaultGifFace);
			faceLoader.display(System.currentTimeMillis()+"", topLine2Text, regReward[1], line2Options);
			topLine2Text.setMovementMethod(LinkMovementMethod.getInstance());
			
			shareTitle1.setText(tmpShareReward[0]);
			shareTitle2.setText(regReward[0]);
			
			FaceUtil.FaceOptions consultOptions = buildDefaultFace(FaceUtil.FaceType.DefaultFace);
			buildDefaultGifFace(FaceUtil.FaceType.DefaultGifFace);
			// The consult line shows the same registration text as the header's second line.
			faceLoader.display(System.currentTimeMillis()+"", consultText, regReward[1], consultOptions);
			
		}else{
			topLayout.setVisibility(View.GONE);
		}
		
		// The handler is kept statically on ApplicationBase, so it is built once and reused by
		// later instances of this activity.
		if(ApplicationBase.weiboSsoHandler == null){
			ApplicationBase.weiboSsoHandler = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY", "http://share.example/redirect.php", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		
		// When the activity is recreated, the launching intent is handed to the share API with
		// this activity as the callback.
		if(savedInstanceState != null && ApplicationBase.weiboShareApi != null){
			ApplicationBase.weiboShareApi.a(getIntent(), this);  
		}
		
		if(ApplicationBase.weiboShareApi == null){
			ApplicationBase.initWeibo();
		}
		
		// b() runs only if the API exists, whether it existed before or initWeibo just created it.
		if(ApplicationBase.weiboShareApi != null){
			ApplicationBase.weiboShareApi.b();
			AppLogs.logErrorTelrivio("===isreg=====true");
		}
		 
	}
	
	@Override
    protected void onNewIntent(Intent intent) {  
        super.onNewIntent(intent);  
        // Passes the new intent to the share API so that the callback a(c) in this class can
        // receive the result.
        if(intent != null && ApplicationBase.weiboShareApi != null){
        	ApplicationBase.weiboShareApi.a(intent, this);  
        }
    } 
	
	/**
	 * Always sets the prize text, then chooses icon and label by type. Because onCreate keeps only
	 * the six known types, every bound entity matches one branch.
	 */
	private static void bindShareItem(ImageView icon,TextView label,TextView prize,ShareEntity shareEntity){
		prize.setText(shareEntity.getPrize());
		if(shareEntity.getType().equals("weixin")){
			icon.setBackgroundResource(R.drawable.ms_share_weixin_friends_icon);
			label.setText("微信群");
		}
		else if(shareEntity.getType().equals("weixin_moments")){
			icon.setBackgroundResource(R.drawable.ms_share_weixin_icon);
			label.setText("微信朋友圈");
		}
		else if(shareEntity.getType().equals("qq")){
			icon.setBackgroundResource(R.drawable.ms_share_tencent_icon);
			label.setText("QQ好友");
		}
		else if(shareEntity.getType().equals("sms")){
			icon.setBackgroundResource(R.drawable.ms_share_message_icon);
			label.setText("短信邀请");
		}
		else if(shareEntity.getType().equals("sina_weibo")){
			icon.setBackgroundResource(R.drawable.ms_share_sina_icon);
			label.setText("新浪微博");
		}
		else if(shareEntity.getType().equals("qzone")){
			icon.setBackgroundResource(R.drawable.ms_share_tencent_space_icon);
			label.setText("QQ空间");
		}
	}
	/*
	 * 分享到
	 */
	private void shareTo(final ShareEntity shareEntity){
		// The share red-dot state is marked before dispatching, whatever channel is used.
		RedDotStore redDotStore = new RedDotStore();
		redDotStore.markShareNew();
		
		// "share_blogid" is cleared on every share from this screen.
		SharedPrefs.setString("share_blogid", "");
		if(shareEntity.getType().equals("weixin")){
			// The image is loaded into a throwaway ImageView only to get a bitmap. Both listener
			// callbacks share, so on failure the bitmap is read back from the view's drawable,
			// which the options set to the elvoria_icon placeholder.
			ImageLoader.getInstance().displayImage(shareEntity.getImgurl(), new ImageView(ApplicationBase.instance), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).showImageOnLoading(R.drawable.elvoria_icon).showImageForEmptyUri(R.drawable.elvoria_icon).showImageOnFail(R.drawable.elvoria_icon).build(), new SimpleImageLoadingListener(){
                 @Override
				public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                	 Bitmap bitmap = ((BitmapDrawable)((ImageView)view).getDrawable()).getBitmap();
                	 // An empty title or body falls back to a fixed default string, and an empty
                	 // appid falls back to AppConstants.wxAppId.
                	 String title = StringUtil.isEmpty(shareEntity.getTitle())?"如此之快你敢试吗？":shareEntity.getTitle();
                	 if(!StringUtil.isEmpty(shareEntity.getTitle()))
                		 shareEntity.getTitle();
                	 String body = StringUtil.isEmpty(shareEntity.getBody())?"最真实、最即时的语音社区APP-品恋，我都被它惊呆了！":shareEntity.getBody();
                	 if(!StringUtil.isEmpty(shareEntity.getBody()))
                		 shareEntity.getBody();
                     ShareHelper.shareBitmapToWeChat(ApplicationBase.instance, bitmap, shareEntity.getUrl(), title, body, StringUtil.isEmpty(shareEntity.getAppid())?AppConstants.wxAppId:shareEntity.getAppid());
                     
                 }
				@Override
				public final void onLoadingFailed(String imageUri,
											  View view, FailReason failReason) {
					Bitmap bitmap = ((BitmapDrawable)((ImageView)view).getDrawable()).getBitmap();
					String title = StringUtil.isEmpty(shareEntity.getTitle())?"如此之快你敢试吗？":shareEntity.getTitle();
					if(!StringUtil.isEmpty(shareEntity.getTitle()))
						shareEntity.getTitle();
					String body = StringUtil.isEmpty(shareEntity.getBody())?"最真实、最即时的语音社区APP-品恋，我都被它惊呆了！":shareEntity.getBody();
					if(!StringUtil.isEmpty(shareEntity.getBody()))
						shareEntity.getBody();
					ShareHelper.shareBitmapToWeChat(ApplicationBase.instance, bitmap, shareEntity.getUrl(), title, body, StringUtil.isEmpty(shareEntity.getAppid())?AppConstants.wxAppId:shareEntity.getAppid());
				}
			});
			
		}else if(shareEntity.getType().equals("weixin_moments")){
			// Same loading pattern as "weixin". Here success passes loadedImage directly, and both
			// title and body are each passed twice.
			ImageLoader.getInstance().displayImage(shareEntity.getImgurl(), new ImageView(ShareUsActivity.this), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).showImageOnLoading(R.drawable.elvoria_icon).showImageForEmptyUri(R.drawable.elvoria_icon).showImageOnFail(R.drawable.elvoria_icon).build(), new SimpleImageLoadingListener(){
                @Override
               public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              	
                	// An empty body becomes "" here rather than a default text.
                	ShareHelper.shareBitmapToWeChatTimeline(ShareUsActivity.this,loadedImage, shareEntity.getUrl(), StringUtil.isEmpty(shareEntity.getTitle())?"如此之快你敢试吗？":shareEntity.getTitle(), StringUtil.isEmpty(shareEntity.getTitle())?"如此之快你敢试吗？":shareEntity.getTitle(), StringUtil.isEmpty(shareEntity.getBody())?"":shareEntity.getBody(), StringUtil.isEmpty(shareEntity.getBody())?"":shareEntity.getBody(), StringUtil.isEmpty(shareEntity.getAppid())?AppConstants.wxAppId:shareEntity.getAppid());

                }
			   @Override
			   public final void onLoadingFailed(String imageUri,
											  View view, FailReason failReason) {
				   ShareHelper.shareBitmapToWeChatTimeline(ShareUsActivity.this,((BitmapDrawable)((ImageView)view).getDrawable()).getBitmap(), shareEntity.getUrl(), StringUtil.isEmpty(shareEntity.getTitle())?"如此之快你敢试吗？":shareEntity.getTitle(), StringUtil.isEmpty(shareEntity.getTitle())?"如此之快你敢试吗？":shareEntity.getTitle(), StringUtil.isEmpty(shareEntity.getBody())?"":shareEntity.getBody(), StringUtil.isEmpty(shareEntity.getBody())?"":shareEntity.getBody(), StringUtil.isEmpty(shareEntity.getAppid())?AppConstants.wxAppId:shareEntity.getAppid());
			   }
         });
		}else if(shareEntity.getType().equals("qq")){
			// With an empty url, nothing is shared and no feedback is shown.
			if(!StringUtil.isEmpty(shareEntity.getUrl())){
				ShareHelper.shareToQq(ShareUsActivity.this, shareEntity.getUrl(), shareEntity.getImgurl(), shareEntity.getTitle(), shareEntity.getBody());
			}
		}else if(shareEntity.getType().equals("sms")){
			// Body and url are joined with no separator, so body "Join me at " and url "x.y/z"
			// give "Join me at x.y/z".
			String shareMessage = shareEntity.getBody()+shareEntity.getUrl();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("address", "");
			intent.putExtra("sms_body", shareMessage);  
			intent.setType("vnd.android-dir/mms-sms");
			openActivity(intent);
			// The share is reported as soon as the SMS screen is opened, whether or not a message
			// is sent.
			ShareHelper.reportShare("sms");
		}else if(shareEntity.getType().equals("sina_weibo")){
			// Stored before the call so WeiboAuthListener can resume this share if authorization
			// is needed first.
			pendingWeiboShare = shareEntity;
			shareToWeibo(pendingWeiboShare);
		}else if(shareEntity.getType().equals("qzone")){
			if(!StringUtil.isEmpty(shareEntity.getUrl())){
				ShareHelper.shareToQzone2(ShareUsActivity.this, shareEntity.getUrl(), shareEntity.getImgurl(), shareEntity.getTitle(), shareEntity.getBody());
			}
		}
	}


	public final void shareToWeibo(ShareEntity shareEntity){
		// Does nothing if the share API was never created. If weiboShareApi.a() is false, the help
		// screen opens with "helpName" set to "weibo" instead of sharing.
		if(ApplicationBase.weiboShareApi != null){
        	if(!ApplicationBase.weiboShareApi.a()){
        		
        		Intent helpIntent = new Intent(this,SetHelpActivity.class);
        		helpIntent.putExtra("helpName","weibo");
        		startActivity(helpIntent);
        		
        	}else{
        		// A token already held on ApplicationBase is reused, and one is loaded from
        		// WeiboTokenStore only when none is held.
        		if(ApplicationBase.weiboAuthInfo == null)
        			ApplicationBase.weiboAuthInfo = WeiboTokenStore.loadToken(this);
        		// With no token, or one whose a() is false, authorization starts and this call
        		// ends. The share is then repeated from WeiboAuthListener.
        		if(ApplicationBase.weiboAuthInfo == null || !ApplicationBase.weiboAuthInfo.a()){
        			AppLogs.logErrorTelrivio("==shareus==开始授权===");
        			ssoHandler = new com.sina.weibo.sdk.a.a.a_2(ShareUsActivity.this,
        					ApplicationBase.weiboSsoHandler);
        			ssoHandler.a(new WeiboAuthListener());
        		}else{
        			com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
        			// An empty body uses a fixed default text without the url; otherwise the text
        			// is body followed by url.
        			String tempBody = StringUtil.isEmpty(shareEntity.getBody())?"[花心][花心]快快快~从未见过的即时语音社交APP-品恋，点击传送门，感受不一样的超快感[阴险]>>":shareEntity.getBody()+shareEntity.getUrl();
        			TextObject textObject = new TextObject();
        			textObject.text = tempBody;
        			weiboMessage.a = textObject;
        			
        			String imgurl = shareEntity.getImgurl();
        			ImageObject imageObject = new ImageObject();
        			// reuse the bitmap loaded earlier, otherwise load it in the background
        			if(!BitmapUtil.isInvalid(shareBitmap)){
        				imageObject.setImageObject(shareBitmap);
        			}else{
        				shareBitmap = loadShareImage(imageObject, imgurl);
        			}
        			weiboMessage.b = imageObject;
        			h request = new h();
        			// request.a gets the current time in milliseconds as a string.
        			request.a = String.valueOf(System.currentTimeMillis());  
        			request.b = weiboMessage; 
        			ApplicationBase.weiboShareApi.a(this, request); 
        			
        		}
        	}
        }
	}
	
	/*
	 * 点击事件处理
	 * */
	@Override
	public void onClick(View view) {
		// Each row 0 to 5 records its own event id (44, 43, 45, 46, 47, 48) and shares the entity
		// at the same index. A new empty ShareEntity is used only when the list is empty.
		switch (view.getId()) {
		case R.id.rl_leftButton:
		case R.id.leftButton:
			finish();
			return ;
		case R.id.layout0:
			EventReporter.trackEvent(44);
			ShareEntity shareEntityWx = new ShareEntity();
			if(shareEntities.size()>0)
				shareEntityWx = shareEntities.get(0);
			shareTo(shareEntityWx);
			return ;
		case R.id.layout1:
			EventReporter.trackEvent(43);
			ShareEntity shareEntityW = new ShareEntity();
			if(shareEntities.size()>0)
				shareEntityW = shareEntities.get(1);
			shareTo(shareEntityW);
			return;
		case R.id.layout2:
			EventReporter.trackEvent(45);
			ShareEntity shareEntityQ = new ShareEntity();
			if(shareEntities.size()>0)
				shareEntityQ = shareEntities.get(2);
			shareTo(shareEntityQ);
			return ;
		case R.id.layout3:
			EventReporter.trackEvent(46);
			ShareEntity shareEntityS = new ShareEntity();
			if(shareEntities.size()>0)
				shareEntityS = shareEntities.get(3);
			shareTo(shareEntityS);
			return ;
		case R.id.layout4:
			EventReporter.trackEvent(47);
			ShareEntity shareEntityW4 = new ShareEntity();
			if(shareEntities.size()>0)
				shareEntityW4 = shareEntities.get(4);
			shareTo(shareEntityW4);
			return ;
			
		case R.id.layout5:
			EventReporter.trackEvent(48);
			ShareEntity shareEntityQzone = new ShareEntity();
			if(shareEntities.size()>0)
				shareEntityQzone = shareEntities.get(5);
			shareTo(shareEntityQzone);
			return ;
		case R.id.layout6://复制链接
			// Copies the invite url from ShareHelper to the clipboard and confirms with a short
			// toast.
			String inviteUrl= ShareHelper.getInviteUrl();
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(inviteUrl);
			Toast.makeText(this, "复制成功，你可以把它粘贴到贴吧、论坛等社交媒体，也可以得到提成。", Toast.LENGTH_SHORT).show();
			return ;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 回调入口, 在 shareToWeibo之后.
		if (null != ssoHandler) {
			// Hands the result to the SSO handler so that it can call WeiboAuthListener.
			ssoHandler.a(requestCode, resultCode, data);
		}
	}
	
	
	
	
	/*
	 * 获取分享图片
	 */
	private Bitmap loadShareImage(final ImageObject imageObject,final String url){
		// Only http urls start a download. Any other url sets shareBitmap to null, and null is
		// returned.
		if(StringUtil.isHttpUrl(url)){
			try{
				Thread loadShareImgThread = new Thread(){
					@Override
					public final void run() {
						try{
							URL tmpUrl = new URL(url);
							// Runs on the new thread, not the UI thread, and sets the static
							// shareBitmap when done.
							shareBitmap = BitmapFactory.decodeStream(tmpUrl.openStream());
						}catch(Exception e){
							// On any download or decode error the "share_url_img" preference is
							// cleared and the bundled lp_about_logo_icon image is used.
							SharedPrefs.setString("share_url_img", "");
							shareBitmap =  BitmapFactory.decodeResource(ApplicationBase.instance.getResources(),R.drawable.lp_about_logo_icon);
						}
						// A null imageObject still leaves the downloaded bitmap stored in
						// shareBitmap for the next share.
						if(imageObject != null)
							imageObject.setImageObject(shareBitmap);
					}
				};
				loadShareImgThread.start();
			}catch(Exception e){
			}
		}else{
			shareBitmap = null;
		}
		// The thread has usually not finished yet, so this is the value shareBitmap held before
		// the download.
		return shareBitmap;
	}

	@Override
	public final void a(com.sina.weibo.sdk.api.share.c baseResp) {

		AppLogs.logErrorTelrivio("===分享之后=baseResp.errCode======="+baseResp.b);
		// Only a value of 0 in baseResp.b reports the Weibo share. Any other value is just logged.
		switch (baseResp.b) {
		case 0:
			ShareHelper.reportShare("sina_weibo");
			break;
		}
		
	}
	
	/**
	 * On success it builds the token from values with com.sina.weibo.sdk.a.b.a. If that token's
	 * a() is true, it saves the token and repeats pendingWeiboShare. The other two callbacks do
	 * nothing.
	 */
	final class WeiboAuthListener implements com.sina.weibo.sdk.a.c{
		@Override
		public final void a(Bundle values) {
			ApplicationBase.weiboAuthInfo = com.sina.weibo.sdk.a.b.a(values);
			if (ApplicationBase.weiboAuthInfo.a()) {
				WeiboTokenStore.saveToken(ShareUsActivity.this, ApplicationBase.weiboAuthInfo); 
				shareToWeibo(pendingWeiboShare);
			}
		} 

		@Override
		public final void a(WeiboException exception) {
		}

		@Override
		public final void a() {
		}
	}
	/**
	 * Returns the shared defaultFaceOptions. Only DefaultFace sets the size to 25x25, so other
	 * types keep the size set earlier.
	 */
	private FaceUtil.FaceOptions buildDefaultFace(FaceUtil.FaceType type) {
        if (defaultFaceOptions == null) {
        	defaultFaceOptions = new FaceUtil.FaceOptions();
        }
        defaultFaceOptions.setFaceType(type);
        if (type == FaceUtil.FaceType.DefaultFace) {
        	defaultFaceOptions.setSize(25, 25);
        }
        return defaultFaceOptions;
    }

    /**
     * Same pattern as buildDefaultFace, but it uses defaultGifFaceOptions and the size 27x27 for
     * DefaultGifFace.
     */
    private FaceUtil.FaceOptions buildDefaultGifFace(FaceUtil.FaceType type) {
        if (defaultGifFaceOptions == null) {
        	defaultGifFaceOptions = new FaceUtil.FaceOptions();
        }
        defaultGifFaceOptions.setFaceType(type);
        if (type == FaceUtil.FaceType.DefaultGifFace) {
        	defaultGifFaceOptions.setSize(27, 27);
        }
        return defaultGifFaceOptions;
    }
    
    @Override
	public void finish() {
		super.finish();
		// The static bitmap is cleared here, so the next Weibo share from a new instance loads its
		// image again.
		shareBitmap = null;
	}
}
