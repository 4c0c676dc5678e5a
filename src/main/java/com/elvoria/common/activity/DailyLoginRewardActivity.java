/*
 * Shows the daily login reward dialog for the day number passed in the "daily" extra, drawing
 * three day icons whose images reflect that day before and after claiming. onCreate sets the
 * initial icons and clears the stored "daily" preference. onClick then handles either a claim or a
 * share. A claim swaps the icons to their claimed look and closes the screen after 1.5 seconds. A
 * share loads the first share entry's image and sends it to the WeChat timeline. Both actions
 * report an event and reset the shared NetworkState object, which onDestroy drops.
 */
package com.elvoria.common.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.helper.ShareHelper;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.List;

public class DailyLoginRewardActivity extends BaseActivity {

	/**
	 * Set on the first claim tap, so later taps do nothing while the delayed finish is pending.
	 */
	boolean rewardClaimed = false;
	private String dailyIndex = "";
	private ImageView dayOneImage ;
	private ImageView dayTwoImage ;
	private ImageView dayThreeImage ;

	/**
	 * Obtained once per activity and set to null in onDestroy, hence the null checks in onClick.
	 */
	NetworkState tonePlayer = NetworkState.getInstance();

	/**
	 * Created while the activity is constructed on the main thread, so the delayed finish runs
	 * there.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize_login_award_bg);
		initWindow();
		tonePlayer.reset();
		
		// Expected to hold a day number as text; the branches below handle "1", "2", "3", and any
		// larger number the same as day 3.
		dailyIndex = getIntent().getStringExtra("daily");
		
		// The root, dialog and top layouts get a listener that does nothing, so taps on them are
		// consumed by those views.
		rootLayout = (RelativeLayout)findViewById(R.id.layout_root);
		rootLayout.setOnClickListener(emptyClickListener);
					
		dialogLayout = (LinearLayout)findViewById(R.id.control_customize_dialog_layout);
		dialogLayout.setOnClickListener(emptyClickListener);
		
		topLayout = (RelativeLayout)findViewById(R.id.control_customize_dialog_view_top);
		topLayout.setOnClickListener(emptyClickListener);
		
		dayOneImage = (ImageView)findViewById(R.id.iv_daily_one);
		dayTwoImage = (ImageView)findViewById(R.id.iv_daily_two);
		dayThreeImage = (ImageView)findViewById(R.id.iv_daily_three);
		
		if (dailyIndex.equals("1")) {
			dayOneImage.setBackgroundResource(R.drawable.ms1_1);
			dayTwoImage.setBackgroundResource(R.drawable.ms2_1);
			dayThreeImage.setBackgroundResource(R.drawable.ms3_1);
		} else if(dailyIndex.equals("2")){
			dayOneImage.setBackgroundResource(R.drawable.ms1_2);
			dayTwoImage.setBackgroundResource(R.drawable.ms2_2);
			dayThreeImage.setBackgroundResource(R.drawable.ms3_1);
		} else if(dailyIndex.equals("3")){
			dayOneImage.setBackgroundResource(R.drawable.ms1_2);
			dayTwoImage.setBackgroundResource(R.drawable.ms2_3);
			dayThreeImage.setBackgroundResource(R.drawable.ms3_2);
		} else if(Integer.parseInt(dailyIndex) > 3){
			dayOneImage.setBackgroundResource(R.drawable.ms1_2);
			dayTwoImage.setBackgroundResource(R.drawable.ms2_3);
			dayThreeImage.setBackgroundResource(R.drawable.ms3_2);
		}
		
		// Writes an empty "daily" value once the icons are set; commit() writes it synchronously.
		ApplicationBase.prefs.edit().putString("daily", "").commit();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_customize_dialog_button_ok_layout:
			// 领取奖励
			if(!rewardClaimed){
				rewardClaimed = true;
				EventReporter.trackEvent(65);
				if (tonePlayer != null) {
					tonePlayer.reset();
					tonePlayer.setState(35);
				}
				
				// Same day mapping as onCreate but with the claimed images; above day 3 the third
				// icon differs from day 3 (ms4_3 rather than ms3_3).
				if (dailyIndex.equals("1")) {
					dayOneImage.setBackgroundResource(R.drawable.ms1_2);
					dayTwoImage.setBackgroundResource(R.drawable.ms2_1);
					dayThreeImage.setBackgroundResource(R.drawable.ms3_1);
				} else if(dailyIndex.equals("2")){
					dayOneImage.setBackgroundResource(R.drawable.ms1_2);
					dayTwoImage.setBackgroundResource(R.drawable.ms2_3);
					dayThreeImage.setBackgroundResource(R.drawable.ms3_1);
				} else if(dailyIndex.equals("3")){
					dayOneImage.setBackgroundResource(R.drawable.ms1_2);
					dayTwoImage.setBackgroundResource(R.drawable.ms2_3);
					dayThreeImage.setBackgroundResource(R.drawable.ms3_3);
				} else if(Integer.parseInt(dailyIndex) > 3){
					dayOneImage.setBackgroundResource(R.drawable.ms1_2);
					dayTwoImage.setBackgroundResource(R.drawable.ms2_3);
					dayThreeImage.setBackgroundResource(R.drawable.ms4_3);
				}
				
				// Leaves the claimed icons visible for 1500 ms before closing.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1500);
				
			}
			
			break;
		case R.id.control_customize_dialog_button_cancel_layout:
			// 分享
			EventReporter.trackEvent(66);
			if (tonePlayer != null) {
				tonePlayer.reset();
			}
			// Only the first share entry is used; with an empty list nothing is shared and the
			// screen still closes.
			List<ShareEntity> shareEntities = ShareHelper.getShareEntities();
			ShareEntity shareEntity = new ShareEntity();
			if (shareEntities.size() > 0) {
				shareEntity = shareEntities.get(0);
				final ShareEntity entity = shareEntity;
				final ImageView targetView = new ImageView(this);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(R.drawable.elvoria_icon) 
				.showImageForEmptyUri(R.drawable.elvoria_icon) 
				.showImageOnFail(R.drawable.elvoria_icon) 
				.build();
				
				// Sharing happens in the load callback; finish() below is called without waiting
				// for it.
				ImageLoader.getInstance().displayImage(shareEntity.getImgurl(), targetView, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Bitmap cover_bitmap = ((BitmapDrawable) targetView.getDrawable()).getBitmap();
						// Both title fields fall back to a fixed text, both body fields to an
						// empty string, and the app id to AppConstants.wxAppId when the entry
						// leaves them empty.
						ShareHelper.shareBitmapToWeChatTimeline(DailyLoginRewardActivity.this, cover_bitmap, entity.getUrl(), 
								(StringUtil.isEmpty(entity.getTitle()))?"如此之快你敢试吗？":entity.getTitle(), 
										(StringUtil.isEmpty(entity.getTitle()))?"如此之快你敢试吗？":entity.getTitle(), 
												(StringUtil.isEmpty(entity.getBody()))?"":entity.getBody(), 
														(StringUtil.isEmpty(entity.getBody()))?"":entity.getBody(),
																	(StringUtil.isEmpty(entity.getAppid()))?AppConstants.wxAppId:entity.getAppid());
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// On failure the view holds the showImageOnFail icon, so the share goes
						// ahead with that icon as its cover.
						Bitmap cover_bitmap = ((BitmapDrawable) targetView.getDrawable()).getBitmap();
						ShareHelper.shareBitmapToWeChatTimeline(DailyLoginRewardActivity.this, cover_bitmap, entity.getUrl(), 
								(StringUtil.isEmpty(entity.getTitle()))?"如此之快你敢试吗？":entity.getTitle(), 
										(StringUtil.isEmpty(entity.getTitle()))?"如此之快你敢试吗？":entity.getTitle(), 
												(StringUtil.isEmpty(entity.getBody()))?"":entity.getBody(), 
														(StringUtil.isEmpty(entity.getBody()))?"":entity.getBody(),
																	(StringUtil.isEmpty(entity.getAppid()))?AppConstants.wxAppId:entity.getAppid());
					}
				});
				
			}
			
			finish();
			break;
		case R.id.layout_root:
			AppLogs.logErrorTelrivio("======layout_root======");
			break;
		default:
			break;
		}
	}
	
	private RelativeLayout rootLayout = null;
	private RelativeLayout topLayout = null;
	private LinearLayout dialogLayout = null;

	// 拦截点击，不做处理
	View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	@Override
	protected void onDestroy() {
		// Cleared here so that onClick's null checks skip the reset if a click arrives after
		// destruction.
		tonePlayer = null;
		super.onDestroy();
	}

}
