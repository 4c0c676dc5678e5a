/*
 * Builds the signed-in user's "more" page: a profile header, follower and like counters with red
 * badges, photo and car verification status, an ad web view and rows that open other activities.
 * Counters are loaded from SharedPrefs under keys suffixed with the user id, changed by clicks or
 * by the actionReceiver broadcast handler, written back through saveCounts, and drawn by the
 * handler, whose message code picks which counter group to redraw. onCreate starts a visitor-count
 * request and a user-info task, onResume may start an ad task, and onResult applies what the tasks
 * return. When AppState.debuggable is set, a panel of switches and number fields writes straight
 * into static fields of MyAudioMng.
 */
package com.elvoria.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.view.WebViewLoader;
import com.elvoria.control.config.AppConfig;
import com.elvoria.control.config.AppState;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.view.Dynamic_CommentsList;
import com.elvoria.dynamic.view.MyBlogActivity;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.more.entity.VipImage;
import com.elvoria.more.helper.RedDotStore;
import com.elvoria.more.view.FavorateActivity;
import com.elvoria.more.view.MoreSettingActivity;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.more.view.MyWalletActivity;
import com.elvoria.more.view.MyWatchActivity;
import com.elvoria.more.view.ShareUsActivity;
import com.elvoria.more.view.VipActivity;
import com.elvoria.more.view.WatchActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.AdInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.task.FetchAdTask;
import com.elvoria.nearby.task.FetchUserInfoTask;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;
import com.calmevik.dorrerel.sua.MyAudioMng;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Receives task results through onResult, told apart by the flag each task was created with in
 * this class.
 */
public class MoreSetActivity extends BaseActivity implements TaskCallback {
	/**
	 * Its visibility is driven by the ad flow: onResult flag 3 loads it, and a broadcast with
	 * event_tag 4 makes it visible.
	 */
	private WebView adWebView;
	// ---ailiao
	  private RelativeLayout ipLayout;// 更换IP地址
	  private RelativeLayout openFecLayout;// opfec
	  private RelativeLayout pkgNumLayout; //opfec的PKG大小
	  private RelativeLayout g729PkgNumLayout; //g729的PKG大小
	  private RelativeLayout ailiaoLayout;
	  /**
	   * Mirror MyAudioMng.test_openFec and MyAudioMng.IsAiliaoModel; they are found and wired only
	   * inside the debuggable branch of onCreate and stay null otherwise.
	   */
	  private CheckBox openFecCheck;
	  private CheckBox ailiaoCheck;
	  /**
	   * Number fields for MyAudioMng.test_pkgnum (accepted range 1 to 8) and
	   * MyAudioMng.test_g729pkgnum (accepted range 1 to 15); like the check boxes, they are set
	   * only in the debuggable branch.
	   */
	  EditText pkgNumEdit;
	  EditText g729PkgNumEdit;

	/**
	 * Red badge and total text views for the four follow and like groups; handler message 1
	 * redraws all of them, and messages 5 to 8 redraw one group each.
	 */
	private TextView watchMeRedText;
	private TextView watchMeCountText;
	private TextView ilikeRedText;
	private TextView ilikeCountText;
	private TextView likeMeRedText;
	private TextView likeMeCountText;
	private TextView iwatchCountText;
	private TextView iwatchRedText;
	/**
	 * Badge for the sum of new praise, comment and @ counts, drawn by updateDynamicBadge.
	 */
	private TextView myDynamicNewText;
	private RelativeLayout settingLayout; // 设置
	private RelativeLayout feedbackLayout; // 我要反馈
	private RelativeLayout userInfoLayout; // 个人相关信息
	private ImageView avatarImage;
	private TextView nameText;
	private TextView photoPointText;
	private TextView carPointText;
	private ImageView recommendNewImage;
	private ImageView walletNewImage;
	private ImageView carVerifyImage;
	private ImageView photoVerifyImage;
	private ImageView vipNewImage;
	private ImageView photoNewImage;
	private RelativeLayout unfinishedInfoLayout;
	private RelativeLayout carLayout; // 添加车辆
	private RelativeLayout photoLayout; // 设置头像
	private RelativeLayout vipLayout;
	private RelativeLayout scoresLayout; // 积分商城
	private RelativeLayout recommendLayout; // 邀请好友
	private TextView showIdText;
	private TextView fillInfoText;
	private TextView recommendText;
	 /**
	  * True only between onResume and onPause. The visitor request callbacks return early when it
	  * is false, so no preference write or toast happens while the page is not in front.
	  */
	 private boolean resumed=false;
	 /**
	  * Last ad returned with onResult flag 3, or null when none came back.
	  */
	 private AdInfo adInfo=null;
	/**
	 * Sets up the layout and the status bar tint, then reads the cached user and binds the views.
	 * It hides rows that SharedPrefs flags disable, loads the per-user counters and posts message
	 * 1 to draw them. After that it fires the visitor-count request and the user-info task, builds
	 * the debug panel and registers the receiver. The tint view grows by the status-bar height
	 * only when the tint manager reports a translucent bar, so a 0 px view with a 24 px bar
	 * becomes 24 px.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more_set);
		// vipImages is taken from a fresh NearbyParser.
		NearbyParser parser=new NearbyParser();
		vipImages=parser.getVipImages();
		 getContentLayout().setFitsSystemWindows(false);
			getTintManager().setStatusBarTintEnabled(false);
			View tintView= findViewById(R.id.statusBarTintView);
			ViewGroup.LayoutParams params = tintView.getLayoutParams();
			params.height += getTintManager().isTranslucent() ? getStatusBarHeight(this) : 0;
			tintView.setLayoutParams(params);
		// userId stays the empty string when no user is cached, so the counter keys below then end
		// with no suffix.
		userInfo = ApplicationBase.userInfo;
		if(userInfo!=null){
			userId = userInfo.getUserid();
		}
		// 界面控件初始化
		findViewById(R.id.leftButton).setVisibility(View.GONE);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.more);
		// ------------------初始化UI-----------------------//
		userInfoLayout = (RelativeLayout) findViewById(R.id.more_set_icon_rel); // 基本信息
																				// 头像
		// 我的动态 (“我的动态”或者评论列表或艾特列表) 有新评论或红点事件通知
		myDynamicNewText = (TextView) findViewById(R.id.tv_mydynamic_new);
		// 我关注
		iwatchCountText = (TextView) findViewById(R.id.tv_iwatch_count);
		iwatchRedText = (TextView) findViewById(R.id.tv_iwatch_red);
		// 关注我
		watchMeCountText = (TextView) findViewById(R.id.tv_watchme_count);
		watchMeRedText = (TextView) findViewById(R.id.tv_watchme_red);
		// 我喜欢
		ilikeCountText = (TextView) findViewById(R.id.tv_ilike_count);
		ilikeRedText = (TextView) findViewById(R.id.tv_ilike_red);
		// 喜欢我
		likeMeCountText = (TextView) findViewById(R.id.tv_likeme_count);
		likeMeRedText = (TextView) findViewById(R.id.tv_likeme_red);

		// 个人相关信息
		photoLayout = (RelativeLayout) findViewById(R.id.rl_yourself_photo); // 相册
		carLayout = (RelativeLayout) findViewById(R.id.rl_yourself_car); // 车辆认证

		scoresLayout = (RelativeLayout) findViewById(R.id.rl_scores_store); // 积分商城
		
		settingLayout = (RelativeLayout) findViewById(R.id.tableRow_set); // 设置
		feedbackLayout = (RelativeLayout) findViewById(R.id.tableRow_liaoba_fankuei); // 我要反馈
		photoNewImage = (ImageView) findViewById(R.id.img_yourself_photo_new);

		avatarImage = (ImageView) findViewById(R.id.more_set_icon_image);
		carVerifyImage = (ImageView) findViewById(R.id.yourself_car_new);
		photoVerifyImage = (ImageView) findViewById(R.id.yourself_photo_new);
		nameText = (TextView) findViewById(R.id.more_set_name);
		showIdText = (TextView) findViewById(R.id.tv_mosheng_num);
		fillInfoText = (TextView) findViewById(R.id.fill_userinfo_tv);
		recommendText = (TextView) findViewById(R.id.txt_recommend);
		photoPointText = (TextView) findViewById(R.id.yourself_photo_point);
		carPointText = (TextView) findViewById(R.id.yourself_car_point);
		walletNewImage = (ImageView) findViewById(R.id.img_walle_new);
		adWebView = (WebView) findViewById(R.id.webView_ad);
		unfinishedInfoLayout = (RelativeLayout) findViewById(R.id.more_not_finish_info);
		recommendLayout = (RelativeLayout) findViewById(R.id.recommend_layout);
		recommendNewImage = (ImageView) findViewById(R.id.img_recommend_new);
		vipNewImage = (ImageView) findViewById(R.id.img_vip_new);
		vipLayout = (RelativeLayout) findViewById(R.id.rl_my_vip);

		// isGirl defaults to true, so the points store row and the default recommend text stay
		// unless the flag was stored as false.
		if (SharedPrefs.getBoolean("isGirl", true) == false) {
			scoresLayout.setVisibility(View.GONE);
			recommendText.setText(ResourceUtil
					.getString(R.string.setting_getting_nomoney));
		}

		// Only the exact string "0" hides a row. The "-1" default and any other stored value keep
		// the photo or car verification row visible.
		if (SharedPrefs.getString("avatar_verify_enable", "-1")
				.equals(String.valueOf(0))) {
			photoLayout.setVisibility(View.GONE);
			findViewById(R.id.img_yourself_photo_line).setVisibility(View.GONE);
		}
		if (SharedPrefs.getString("car_verify_enable", "-1").equals(
				String.valueOf(0))) {
			carLayout.setVisibility(View.GONE);
		}
		// All of these rows share clickListener, which dispatches on the view id.
		vipLayout.setOnClickListener(clickListener);
		unfinishedInfoLayout.setOnClickListener(clickListener);
		findViewById(R.id.rl_my_wallet).setOnClickListener(clickListener);
		findViewById(R.id.rl_my_dynamic).setOnClickListener(clickListener);
		settingLayout.setOnClickListener(clickListener);
		photoLayout.setOnClickListener(clickListener);
		carLayout.setOnClickListener(clickListener);
		scoresLayout.setOnClickListener(clickListener);
		feedbackLayout.setOnClickListener(clickListener);
		userInfoLayout.setOnClickListener(clickListener);
		recommendLayout.setOnClickListener(clickListener);

		// Each counter reads its stored value with the field's own initial "0" as the default, so
		// a user with no saved counts starts from zero.
		atMeNewCount = SharedPrefs.getString("myuserinfo_atmenew" + userId,
				atMeNewCount);
		atMeCount = SharedPrefs.getString("myuserinfo_atmecount" + userId,
				atMeCount);
		commentNewCount = SharedPrefs.getString(
				"myuserinfo_commentnew" + userId, commentNewCount);
		commentCount = SharedPrefs.getString("myuserinfo_commentcount" + userId,
				commentCount);
		praiseNewCount = SharedPrefs.getString(
				"myuserinfo_priasesnew" + userId, praiseNewCount);
		praiseCount = SharedPrefs.getString("myuserinfo_priasescount" + userId,
				praiseCount);
		// 获取关注、喜欢相关的总数
		watchMeCount = SharedPrefs.getString("watchMeCount" + userId,
				watchMeCount);
		iwatchCount = SharedPrefs.getString("iwatchCount" + userId, iwatchCount);
		ilikeCount = SharedPrefs.getString("ilikeCount" + userId, ilikeCount);
		likeMeCount = SharedPrefs.getString("likemeCount" + userId, likeMeCount);
		// Posted rather than run inline, so the four groups are drawn after onCreate returns, from
		// the values just loaded.
		handler.sendEmptyMessage(1);

		// The reply is parsed as JSON. An errorstr of "0" means success and its visitorNum is
		// stored in SharedPrefs; any other errorstr goes to Utils.showResponseErrorTip; a parse
		// failure prints the stack trace and shows a toast.
		RequestParams requestParams = new RequestParams("http://friend.host.example/visitor_new_count.php");
		HttpHelper.applyRequestParams(requestParams);
		x.http().post(requestParams,new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Skips all handling while the page is paused, including the success write.
				if(resumed==false){
					return;
				}
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					String errorStr=jsonObject.getString("errorstr");
					if (errorStr.equals("0")) {	
						SharedPrefs.setString("visitorNum",
								jsonObject.getString("visitorNum"));
					} else {
						Utils.showResponseErrorTip(errorStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessageUtil.showToast("");
				}
			}

			// A network failure shows a toast only while the page is resumed.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if(resumed==false){
					return;
				}
				MessageUtil.showToast("");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		// location[1] is sent before location[0], as the second and third task arguments after the
		// user id.
		Double[] location = ApplicationBase.getLocation();
		// The fetch runs only when a login exists and NetworkUtil reports a network. The task is
		// built with flag 1, the value that onResult's user-info branch matches.
		if (ApplicationBase.loginInfo != null && NetworkUtil.hasNetwork()) {
			FetchUserInfoTask task = new FetchUserInfoTask(this, 1);
			task.execute(new String[]{ApplicationBase.loginInfo.getUserid(), String.valueOf(location[1]), String.valueOf(location[0])});
		}
		
		//ailiao
		  ipLayout = (RelativeLayout) findViewById(R.id.layout_chage_ip);  // 更换IP
	      openFecLayout = (RelativeLayout) findViewById(R.id.layout_chage_openFec);  // opfec
	      pkgNumLayout = (RelativeLayout) findViewById(R.id.layout_chage_pkgNum);  // pkgnum
	      g729PkgNumLayout = (RelativeLayout) findViewById(R.id.layout_chage_g729pkgNum);  // g729pkgnum
	      ailiaoLayout = (RelativeLayout) findViewById(R.id.layout_chage_ailiao);

	      // In this branch, the rows for openFec, pkgnum, g729 pkgnum and ailiao are set to GONE
	      // while their controls are still bound. Outside the branch, the controls stay null and
	      // ipLayout gets no listener.
	      if(AppState.debuggable)
	    	{
	    		openFecLayout.setVisibility(View.GONE);
	    		pkgNumLayout.setVisibility(View.GONE);
	    		g729PkgNumLayout.setVisibility(View.GONE);
	    		ailiaoLayout.setVisibility(View.GONE);
	    		ipLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Utils.ailiaoDomain takes the boolean returned by EsyUtil.showEnvaddress.
						// Only when it is true is the domain re-initialised, isRegist set, the
						// saved version cleared to an empty string and a restart toast shown.
						Utils.ailiaoDomain=EsyUtil.showEnvaddress(MoreSetActivity.this);
						if(Utils.ailiaoDomain){
							Utils.initDomain();
							SharedPrefs.setBoolean("isRegist", true);
							AppConfig.saveVersion(MoreSetActivity.this, "");
							MessageUtil.showToast("已成功更换IP，请重启！");
						}
					}
				});
				openFecCheck=(CheckBox)findViewById(R.id.check_openFec);
				// The box is checked before its listener is attached, so this initial state does
				// not run onCheckedChanged. That body uses g729PkgNumEdit, which is only found
				// further down.
				openFecCheck.setChecked(MyAudioMng.test_openFec);
				openFecCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Turning openFec on shows the g729 pkgnum field; turning it off hides the
						// field.
						MyAudioMng.test_openFec=isChecked;
						if(MyAudioMng.test_openFec==true){
							g729PkgNumEdit.setVisibility(View.VISIBLE);
						}
						else{
							g729PkgNumEdit.setVisibility(View.GONE);
						}
					}
				});
				ailiaoCheck=(CheckBox)findViewById(R.id.check_ailiao);
				ailiaoCheck.setChecked(MyAudioMng.IsAiliaoModel);
				ailiaoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Turning ailiao on focuses the pkgnum field and unchecks openFec; turning
						// it off clears test_openFec and unchecks the box. When the box was
						// checked, unchecking it also fires the openFec listener, which writes
						// test_openFec as false and hides the g729 field.
						MyAudioMng.IsAiliaoModel=isChecked;
						if(MyAudioMng.IsAiliaoModel==true){
							pkgNumEdit.setFocusable(true);
							pkgNumEdit.requestFocus();
								openFecCheck.setChecked(false);
							}
						else
						{
							MyAudioMng.test_openFec=false;
							openFecCheck.setChecked(false);
						}
					}
				});
				
				pkgNumEdit=(EditText) findViewById(R.id.edt_pkgNum);
				// The text is filled in before the watcher is added, so the initial value is not
				// run through the range check.
				pkgNumEdit.setText(String.valueOf(MyAudioMng.test_pkgnum));
				pkgNumEdit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// 输入框清空时不做处理
						if (s.length() == 0) {
							return;
						}
						// Values from 1 to 8 are stored in MyAudioMng.test_pkgnum, and anything
						// else puts the last stored value back. For example, typing 12 while 4 is
						// stored resets the text to 4. That setText calls onTextChanged again with
						// the stored value, which is stored again when it lies in range.
						int pkgNum=Integer.valueOf(s.toString());
						if(pkgNum>=1&&pkgNum<=8){
							MyAudioMng.test_pkgnum=pkgNum;
						}
						else{
							
							pkgNumEdit.setText(String.valueOf(MyAudioMng.test_pkgnum));
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				g729PkgNumEdit=(EditText) findViewById(R.id.edt_g729pkgNum);
				g729PkgNumEdit.setText(String.valueOf(MyAudioMng.test_g729pkgnum));
				g729PkgNumEdit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// 输入框清空时不做处理
						if (s.length() == 0) {
							return;
						}
						// Same rule as the pkgnum field, but with a range of 1 to 15; typing 20
						// while 10 is stored restores 10.
						int g729pkgNum=Integer.valueOf(s.toString());
						if(g729pkgNum>=1&&g729pkgNum<=15){
							MyAudioMng.test_g729pkgnum=g729pkgNum;
						}
						else{
							
							g729PkgNumEdit.setText(String.valueOf(MyAudioMng.test_g729pkgnum));
						}
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
	    	}
		
		//ailiao end
		
		IntentFilter intfilter = new IntentFilter();
		// The receiver accepts these four actions only from senders holding
		// AppBroadcasts.PERMISSION.
		intfilter.addAction("com.telrivio.dynamic.details.action");
		intfilter.addAction("com.telrivio.auth_photo.action");
		intfilter.addAction("com.telrivio.dynamic.newopreate.action");
		intfilter.addAction("com.telrivio.view.action_show_webview.finish");
		
		registerReceiver(this.actionReceiver, intfilter, AppBroadcasts.PERMISSION, null);
		// Marks the receiver for unregisterActionReceiver, so it is removed at most once.
		receiverRegistered = true;
	}

	// 保存各项计数到本地
	final  void saveCounts() {
		// Each key joins a fixed prefix with userId, matching the reads in onCreate, so every
		// user's counters are kept apart.
		SharedPrefs.setString("myuserinfo_atmenew" + userId, atMeNewCount);
		SharedPrefs.setString("myuserinfo_atmecount" + userId, atMeCount);
		SharedPrefs.setString("myuserinfo_commentnew" + userId, commentNewCount);
		SharedPrefs.setString("myuserinfo_commentcount" + userId, commentCount);
		SharedPrefs.setString("myuserinfo_priasesnew" + userId, praiseNewCount);
		SharedPrefs.setString("myuserinfo_priasescount" + userId, praiseCount);
		SharedPrefs.setString("myuserinfo_priasescount" + userId, praiseCount);
		SharedPrefs.setString("myuserinfo_priasescount" + userId, praiseCount);
		// 关注我
		SharedPrefs.setString("watchMeCount" + userId, watchMeCount);
		// 我关注
		SharedPrefs.setString("iwatchCount" + userId, iwatchCount);
		// 我喜欢
		SharedPrefs.setString("ilikeCount" + userId, ilikeCount);
		// 喜欢我
		SharedPrefs.setString("likemeCount" + userId, likeMeCount);
	}
	// 我的评论、点赞、@我的新消息总和，没有新消息时移除红点
	final  void updateDynamicBadge() {
		// StringUtil.toInt turns each stored string into a number before summing. For example, 2
		// praises, 1 comment and 0 mentions give 3 and show the badge, while 0 in all three hides
		// it.
		int postRelayScore = StringUtil.toInt(praiseNewCount)
				+ StringUtil.toInt(commentNewCount) + StringUtil.toInt(atMeNewCount);
		setBadge(myDynamicNewText, postRelayScore > 0, postRelayScore);
	}

	/**
	 * Handles the follow and like rows. Opening the I-watch, watch-me or like-me list resets that
	 * group's new count, saves all counters and posts the matching handler code (6, 5 or 7) to
	 * redraw just that group. The I-like row only opens its list. The like-me row also clears the
	 * RedDotStore flag and calls sendShowMorePoint.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_iwatch: // 我关注点击事件
			EventReporter.trackEvent(40);
			
			openActivity(new Intent(MoreSetActivity.this, MyWatchActivity.class)
					.putExtra("isFrom", 1));
			iwatchNewCount = "0";
			saveCounts();
			handler.sendEmptyMessage(6);
			break;
		case R.id.more_watchme: // 关注我的点击事件
			EventReporter.trackEvent(39);
			openActivity(new Intent(MoreSetActivity.this, WatchActivity.class));
			watchMeNewCount = "0";
			saveCounts();
			handler.sendEmptyMessage(5);
			break;
		case R.id.more_ilike: // 我喜欢点击事件
			openActivity(new Intent(MoreSetActivity.this, FavorateActivity.class));
			break;
		case R.id.more_likeme: // 喜欢我的点击事件
			openActivity(new Intent(MoreSetActivity.this, FavorateActivity.class).putExtra(
					"favo_type", 1));
			likeMeNewCount = "0";
			saveCounts();
			handler.sendEmptyMessage(7);
			new RedDotStore().setMoreSetMess(false);
			AppBroadcasts.sendShowMorePoint();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the badge with the count, or hides it when visibility is false; a null badge is
	 * ignored. Counts under 10 use the ms_red_bg1 background, and counts of 10 and above use
	 * lp_my_red_00 with 18 px side padding. Anything over 99 reads "99+", so 7 shows "7" and 150
	 * shows "99+".
	 */
	private static void setBadge(TextView badge, boolean visibility, int count) {
		if (visibility) {
			if (badge != null) {
				badge.setVisibility(View.VISIBLE);
				int type = count < 10 ? 1 : 99;
				if (type == 1) {
					badge.setBackground(ResourceUtil
							.getDrawable(R.drawable.ms_red_bg1));
				} else {
					badge.setBackground(ResourceUtil
							.getDrawable(R.drawable.lp_my_red_00));
					badge.setPadding(18, 0, 18, 0);
				}
				badge.setText(count > 99 ? "99+" : (count + ""));
			}
		} else {
			if (badge != null)
				badge.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches clicks by view id. The verification rows pick their target from the status string
	 * in userInfo. For photos, "1" opens ShowAuthPhotoActivity, "3" shows a pending-review toast
	 * and any other value opens SetYourPhotoActivity. Cars follow the same rule with the car
	 * screens. Nothing happens when userInfo is null.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.more_set_icon_rel:
				EventReporter.trackEvent(41);
				Intent myInfoIntent = new Intent(MoreSetActivity.this,
						MyInfoActivity.class);
				myInfoIntent.putExtra("userid", userInfo.getUserid());
				myInfoIntent.putExtra("isMoreSettingTransfer", true);
				openActivity(myInfoIntent);
				break;
			case R.id.more_not_finish_info: // 个人信息完善页面
				Intent completeIntent = new Intent(MoreSetActivity.this,
						UserBaseInfoActivity.class);
				completeIntent.putExtra("UserInfo", ApplicationBase.userInfo);
				startActivity(completeIntent);
				break;
			case R.id.recommend_layout:
				EventReporter.trackEvent(42);
				Intent shareIntent = new Intent(MoreSetActivity.this,
						ShareUsActivity.class);
				shareIntent.putExtra("fromindex", 0);
				openActivity(shareIntent);
				break;
			case R.id.rl_my_wallet:
				startActivity(new Intent(MoreSetActivity.this,
						MyWalletActivity.class));
				break;
			case R.id.rl_my_vip:
				moreModel.markVipNew();
				EventReporter.trackEvent(70);
				openActivity(new Intent(MoreSetActivity.this, VipActivity.class));
				break;
			case R.id.rl_my_dynamic:
				moreModel.markPhotoAuth();
				Intent blogIntent = new Intent(MoreSetActivity.this,
						MyBlogActivity.class);
				blogIntent.putExtra("userid", ApplicationBase.userInfo
						.getUserid());
				blogIntent.putExtra("userName", ApplicationBase.userInfo
						.getNickname());
				startActivity(blogIntent);
				new RedDotStore().setMoreSetMess(false);
				break;
			case R.id.rl_yourself_photo: // 我的相册
				moreModel.markPhotoAuth();
				if (userInfo != null) {
					if (userInfo.getAvatar_verify().equals(String.valueOf(1))) { // 已经认证
						Intent intent1 = new Intent(MoreSetActivity.this,
								ShowAuthPhotoActivity.class);
						openActivity(intent1);
					} else if (userInfo.getAvatar_verify().equals(
							String.valueOf(0))) { // 未认证
						Intent intent2 = new Intent(MoreSetActivity.this,
								SetYourPhotoActivity.class);
						openActivity(intent2);
					} else if (userInfo.getAvatar_verify().equals(
							String.valueOf(3))) {
						MessageUtil.getInstance();
						MessageUtil
								.showToast("你已经提交认证，请等待系统审核");
					} else {
						Intent intent3 = new Intent(MoreSetActivity.this,
								SetYourPhotoActivity.class);
						openActivity(intent3);
					}
				}

				break;

			case R.id.rl_yourself_car: // 车辆认证
				if (userInfo != null) {
					if (userInfo.getCar_verify().equals(String.valueOf(1))) { // 已经认证
						Intent intent1 = new Intent(MoreSetActivity.this,
								ShowAuthCarActivity.class);
						openActivity(intent1);
					} else if (userInfo.getCar_verify().equals(
							String.valueOf(3))) {
						MessageUtil.getInstance();
						MessageUtil
								.showToast("你已经提交认证，请等待系统审核");
					} else {

						Intent intent2 = new Intent(MoreSetActivity.this,
								SetYourCarActivity.class);
						openActivity(intent2);
					}
				}

				break;
			case R.id.rl_scores_store: // 积分商场
				Intent pointsMallIntent = new Intent(MoreSetActivity.this,
						SetHelpActivity.class);
				pointsMallIntent.putExtra("helpName", "PointsMall");
				startActivity(pointsMallIntent);
				break;
			case R.id.tableRow_liaoba_fankuei:
				EventReporter.trackEvent(49);
				Intent feedbackIntent = new Intent(MoreSetActivity.this,
						SetFanngkActivity.class);
				openActivity(feedbackIntent);
				break;
			case R.id.tableRow_set: // 设置
				openActivity(new Intent(MoreSetActivity.this, MoreSettingActivity.class));
				break;
			// The praise, comment and @ cases clear the RedDotStore flag through
			// markMoreRead(false) and open Dynamic_CommentsList with type 1, 0 or 2. They then
			// zero the matching new count and save. They post no handler message, so the dynamic
			// badge keeps its old number until the next redraw.
			case R.id.more_praise:// 点赞列表
				EventReporter.trackEvent(40);
				MoreSetActivity.markMoreRead(false);
				openActivity(new Intent(MoreSetActivity.this, Dynamic_CommentsList.class)
						.putExtra("type", 1));
				praiseNewCount = "0";
				saveCounts();
				break;
			case R.id.rl_more_comment: // 评论列表
				EventReporter.trackEvent(39);
				MoreSetActivity.markMoreRead(false);
				openActivity(new Intent(MoreSetActivity.this, Dynamic_CommentsList.class)
						.putExtra("type", 0));
				commentNewCount = "0";
				saveCounts();
				break;
			case R.id.rl_more_at_me: // @我的列表
				MoreSetActivity.markMoreRead(false);
				openActivity(new Intent(MoreSetActivity.this, Dynamic_CommentsList.class)
						.putExtra("type", 2));
				atMeNewCount = "0"; // @我的消息置为0
				saveCounts();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Set to true after registerReceiver in onCreate, and set to false by the first
	 * unregisterActionReceiver call.
	 */
	private boolean receiverRegistered = false;

	/**
	 * finish and onDestroy can both run for the same instance, so both go through the guarded
	 * unregister.
	 */
	@Override
	public void finish() {
		unregisterActionReceiver();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		unregisterActionReceiver();
		super.onDestroy();
	}

	/**
	 * The flag is cleared before unregisterReceiver, so a second call does nothing. Unregistering
	 * a receiver that was already removed would make Android throw IllegalArgumentException.
	 */
	private void unregisterActionReceiver() {
		if (receiverRegistered) {
			receiverRegistered = false;
			unregisterReceiver(actionReceiver);
		}
	}

	 /**
	  * Reloads the user and tips and redraws the header. It asks for a new ad only if more than
	  * 60,000 ms have passed since ad_time_me, which onResult flag 3 updates, so a resume 45
	  * seconds after the last ad reply skips the request. resumed is set after super.onResume,
	  * which re-enables the visitor callbacks.
	  */
	 @Override
	protected void onResume() {
		 userInfo = ApplicationBase.userInfo;
			userTips = SharedPrefs.getString("user_tips", "");
		showUserInfo();
		// 距上次请求广告超过一分钟才重新请求
		if(System.currentTimeMillis()-SharedPrefs.getLong("ad_time_me")>1*60*1000){
			// Created with flag 3, the value onResult's ad branch matches; "4" is its only
			// argument.
			FetchAdTask task=new FetchAdTask(MoreSetActivity.this, 3);
			 task.execute(new String[]{"4"});
		}
		
		super.onResume();
		resumed=true;
	}
	 
	 @Override
		protected void onPause() {
			super.onPause();
			resumed=false;
		}
	 /**
	  * Draws the name, id text and avatar only when userInfo is set. A blank name or username
	  * clears the text, and an empty avatar URL falls back to the default header drawable. A false
	  * isVipNew or isShareNew shows the matching new-mark and true hides it; the two verification
	  * rows are then refreshed.
	  */
	 private void showUserInfo() {
			if (userInfo != null) {
				// 名称
				if (!StringUtil.isBlank(userInfo.getNickname())) {
					nameText.setText(userInfo.getNickname());
				} else {
					nameText.setText("");
				}
				// 账号
				if (!StringUtil.isBlank(userInfo.getUsername())) {
					showIdText.setText(ResourceUtil
							.getString(R.string.contact_lookfri_showid_left_text)+userInfo.getUsername());
				} else {
					showIdText.setText("");
				}
				// 头像
				if (!StringUtil.isEmpty(userInfo.getAvatar())) {
			        // Loaded with avatarOptions: rounded 20 px corners, a square placeholder while
			        // loading or on failure, and caching in memory and on disc.
			        ImageLoader.getInstance().displayImage(userInfo
								.getAvatar(), avatarImage, avatarOptions);
				} else {
					avatarImage
							.setBackgroundResource(R.drawable.ms_common_def_header);
				}

				moreModel.setUserInfoNew(false);
//获取是否有新的VIP推荐
				if(!moreModel.isVipNew()){
					vipNewImage.setVisibility(View.VISIBLE);
					
				}else {
					vipNewImage.setVisibility(View.GONE);
				}
//获取是否分享过
				if(!moreModel.isShareNew()){
					recommendNewImage.setVisibility(View.VISIBLE);
				}else {
					recommendNewImage.setVisibility(View.GONE);
				}
//刷新相册和车辆认证状态
				refreshPhotoVerify();
				refreshCarVerify();
			}
		}

	private String userTips = "";

	/**
	 * Maps userInfo's avatar status onto the row. Null, "0" and any unknown value hide both views;
	 * "1" shows ms_yourself_certificate_ok; "2" shows ms_yourself_certificate_no; "3" shows the
	 * "审核中" text. userInfo must not be null when this runs.
	 */
	public final void refreshPhotoVerify() {
		if (userInfo.getAvatar_verify() == null) {
			photoPointText.setVisibility(View.GONE);
			photoVerifyImage.setVisibility(View.GONE);
		} else {
			if (userInfo.getAvatar_verify().equals(String.valueOf(0))) {
				photoPointText.setVisibility(View.GONE);
				photoVerifyImage.setVisibility(View.GONE);
			} else if (userInfo.getAvatar_verify().equals(String.valueOf(1))) {
				photoPointText.setVisibility(View.GONE);
				photoVerifyImage.setVisibility(View.VISIBLE);
				photoVerifyImage
						.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
			} else if (userInfo.getAvatar_verify().equals(String.valueOf(3))) {
				photoPointText.setVisibility(View.VISIBLE);
				photoVerifyImage.setVisibility(View.GONE);
				photoPointText.setText("审核中");
			} else if (userInfo.getAvatar_verify().equals(String.valueOf(2))) {
				photoPointText.setVisibility(View.GONE);
				photoVerifyImage.setVisibility(View.VISIBLE);
				photoVerifyImage
						.setBackgroundResource(R.drawable.ms_yourself_certificate_no);
			} else {
				photoPointText.setVisibility(View.GONE);
				photoVerifyImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same status mapping as refreshPhotoVerify, applied to the car row. It uses the two vehicle
	 * icons for "1" and "2" and the pending text for "3".
	 */
	public final void refreshCarVerify() {

		if (userInfo.getCar_verify() == null) {
			carPointText.setVisibility(View.GONE);
			carVerifyImage.setVisibility(View.GONE);
		} else {
			if (userInfo.getCar_verify().equals(String.valueOf(0))) {
				carPointText.setVisibility(View.GONE);
				carVerifyImage.setVisibility(View.GONE);
			} else if (userInfo.getCar_verify().equals(String.valueOf(1))) {
				carPointText.setVisibility(View.GONE);
				carVerifyImage.setVisibility(View.VISIBLE);
				carVerifyImage
						.setBackgroundResource(R.drawable.lp_my_authentication_vehicle_icon);
			} else if (userInfo.getCar_verify().equals(String.valueOf(3))) { // 审核中
				carPointText.setVisibility(View.VISIBLE);
				carVerifyImage.setVisibility(View.GONE);
				carPointText.setText("审核中");
			} else if (userInfo.getCar_verify().equals(String.valueOf(2))) {
				carPointText.setVisibility(View.GONE);
				carVerifyImage.setVisibility(View.VISIBLE);
				carVerifyImage
						.setBackgroundResource(R.drawable.lp_my_authentication_vehicle_no_icon);
			} else {
				carPointText.setVisibility(View.GONE);
				carVerifyImage.setVisibility(View.GONE);
			}
		}
	}

	// 返回键回到桌面，不关闭本页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the home screen in a new task and reports the key as handled, so this
		// activity is not finished; other keys go to the base class.
		boolean isHandler = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			isHandler = true;
		} else {
			isHandler = super.onKeyDown(keyCode, event);
		}
		return isHandler;
	}

	/**
	 * Static, so the click cases can call it through the class name; each call writes through a
	 * fresh RedDotStore.
	 */
	protected static void markMoreRead(boolean hasRead) {
		RedDotStore redDotStore = new RedDotStore();
		redDotStore.setMoreSetMess(hasRead);
	}

	/** Data **/
		String commentCount = "0";// 评论数
		/**
		 * Counters are kept as decimal strings because they are read from and written to
		 * SharedPrefs as strings; StringUtil.toInt or Integer.parseInt converts them when a number
		 * is needed.
		 */
		String commentNewCount = "0";
		String atMeCount = "0";// @我的消息数
		String praiseCount = "0";// 点赞数
		// 新点赞数、新@我数
		String praiseNewCount = "0";
		String atMeNewCount = "0";

		// 关注我
		String watchMeCount = "0";
		/**
		 * The new-count fields of the follow and like groups feed the red badges in handler but
		 * are not written by saveCounts, so each starts at "0" when the activity is created.
		 */
		String watchMeNewCount = "0";

		// 我关注
		String iwatchCount = "0";
		String iwatchNewCount = "0";

		// 喜欢我
		String likeMeCount = "0";
		String likeMeNewCount = "0";

		// 我喜欢
		String ilikeCount = "0";
		String ilikeNewCount = "0";

	private String userId = "";
	
	/**
	 * Handles four actions. A photo-verify change refreshes both verification rows from
	 * ApplicationBase.userInfo. A new-operation event adjusts counters by its index extra, saves
	 * them and calls sendShowMorePoint. A show-webview finish with event_tag 4 shows the ad view.
	 * The details action only checks its dynamic_nums string.
	 */
	BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.telrivio.auth_photo.action")) {
				userInfo = ApplicationBase.userInfo;
				refreshPhotoVerify();
				refreshCarVerify();
			} else if (action.equals("com.telrivio.dynamic.newopreate.action")) {
				// Indexes 2 to 5 add one to a new count and to its total, then post the group's
				// redraw code (2, 3, 4 or 7). Indexes 22 to 24 zero one new count. 25 and 26 lower
				// or raise ilikeCount. Any other index changes nothing but still saves and
				// broadcasts below.
				int eventTag = intent.getIntExtra("index", 0);
				if (eventTag == 2) {// 赞+1
					praiseNewCount = incrementCount(praiseNewCount);
					praiseCount = incrementCount(praiseCount);
					handler.sendEmptyMessage(2);
				} else if (eventTag == 3) { // 评论+1
					commentNewCount = incrementCount(commentNewCount);
					commentCount = incrementCount(commentCount);
					handler.sendEmptyMessage(3);
				} else if (eventTag == 4) {// @我+1
					atMeNewCount = incrementCount(atMeNewCount);
					atMeCount = incrementCount(atMeCount);
					handler.sendEmptyMessage(4);
				}else if(eventTag == 5){//喜欢我+1
					likeMeNewCount = incrementCount(likeMeNewCount);
					likeMeCount = incrementCount(likeMeCount);
					handler.sendEmptyMessage(7);
				}
				// 未读消息清空
				else if (eventTag == 22) {
					praiseNewCount = "0";
					updateDynamicBadge();
				} else if (eventTag == 23) {
					commentNewCount = "0";
					updateDynamicBadge();
				} else if (eventTag == 24) {
					atMeNewCount = "0";
					updateDynamicBadge();
				} else if(eventTag == 25){//我喜欢-1
					// Clamped at zero: "0" becomes -1 and is reset to 0, while "3" becomes "2".
					int newCount = StringUtil.toInt(ilikeCount);
					 if(--newCount < 0){
						 newCount = 0;
					 }
					ilikeCount = String.valueOf(newCount);
					handler.sendEmptyMessage(8);
					updateDynamicBadge();
				}else if(eventTag == 26){ //我喜欢+1
					int newCount = StringUtil.toInt(ilikeCount);
					newCount ++;
					ilikeCount = String.valueOf(newCount);
					handler.sendEmptyMessage(8);
					updateDynamicBadge();
				}
				// Runs for every index, including unmatched ones, so the counters saveCounts
				// writes match the fields after each event.
				saveCounts();
				AppBroadcasts.sendShowMorePoint();
			} else if ("com.telrivio.dynamic.details.action".equals(intent.getAction())) {
				switch (intent.getIntExtra("event_tag", -1)) {
				case 1:
					StringUtil.isNumber(intent.getStringExtra("dynamic_nums"));
					break;	
				default:
					break;
				}
			}else if("com.telrivio.view.action_show_webview.finish".equals(intent.getAction())){
				int tag =intent.getIntExtra("event_tag", -1);
				switch (tag) {	
				case 4://广告
					if(adWebView!=null){
						adWebView.setVisibility(View.VISIBLE);
					}
					break;	
				default:
					break;
				}
			}
		}
		
		// Parses with StringUtil.toInt and adds one, so "4" gives "5".
		private String incrementCount(String value){
			int count = StringUtil.toInt(value);
			return String.valueOf(count+1);
		}

	};

	// 刷新各项计数与红点
	Handler handler = new Handler() {
		// Code 1 redraws all four follow and like groups, and codes 5 to 8 redraw one group each
		// (watch-me, I-watch, like-me, I-like). Codes 2 to 4 match no group and reach only the
		// dynamic badge, which every code from 1 to 8 refreshes. In each group, a new count that
		// is empty or "0" hides the badge, and an empty total shows "0".
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				int messType = msg.what;
				if(messType == 1 || messType == 5){//关注我
					//新增数红点
					if (StringUtil.isEmpty(watchMeNewCount) || "0".equals(watchMeNewCount)) {
						watchMeRedText.setVisibility(View.GONE);
					}else{
						setBadge(watchMeRedText, true, Integer.parseInt(watchMeNewCount));
					}
					//总数
					if (StringUtil.isEmpty(watchMeCount) || "0".equals(watchMeCount)) {
						watchMeCountText.setText("0");
					}else{
						watchMeCountText.setText(watchMeCount);
					}
				}
				if(messType == 1 || messType == 6){//我关注
					//新增数红点
					if (StringUtil.isEmpty(iwatchNewCount) || "0".equals(iwatchNewCount)) {
						iwatchRedText.setVisibility(View.GONE);
					}else{
						setBadge(iwatchRedText, true, Integer.parseInt(iwatchNewCount));
					}
					//总数
					if (StringUtil.isEmpty(iwatchCount) || "0".equals(iwatchCount)) {
						iwatchCountText.setText("0");
					}else{
						iwatchCountText.setText(iwatchCount);
					}
				}
				if(messType == 1 || messType == 7){//喜欢我
					//新增数红点
					if (StringUtil.isEmpty(likeMeNewCount) || "0".equals(likeMeNewCount)) {
						likeMeRedText.setVisibility(View.GONE);
					}else{
						setBadge(likeMeRedText, true, Integer.parseInt(likeMeNewCount));
					}
					//总数
					if (StringUtil.isEmpty(likeMeCount) || "0".equals(likeMeCount)) {
						likeMeCountText.setText("0");
					}else{
						likeMeCountText.setText(likeMeCount);
					}
					
				}
				if(messType == 1 || messType == 8){//我喜欢
					//新增数红点
					if (StringUtil.isEmpty(ilikeNewCount) || "0".equals(ilikeNewCount)) {
						ilikeRedText.setVisibility(View.GONE);
					}else{
						setBadge(ilikeRedText, true, Integer.parseInt(ilikeNewCount));
					}
					//总数
					if (StringUtil.isEmpty(ilikeCount) || "0".equals(ilikeCount)) {
						ilikeCountText.setText("0");
					}else{
						ilikeCountText.setText(ilikeCount);
					}
				}
				updateDynamicBadge();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts as an empty UserInfo. It is replaced from ApplicationBase.userInfo in onCreate, in
	 * onResume and on the photo-verify broadcast, and by onResult flag 1.
	 */
	UserInfo userInfo = new UserInfo();
	private UserManager userModel = new UserManager();
	/**
	 * moreModel answers isVipNew and isShareNew for showUserInfo, and receives markVipNew and
	 * markPhotoAuth from the click handler.
	 */
	private RedDotStore moreModel = new RedDotStore();
	private SharePreferenceHelp prefHelper=SharePreferenceHelp.getInstance(this);
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
	          .showImageOnLoading(R.drawable.ms_common_def_header_square)
	          .showImageOnFail(R.drawable.ms_common_def_header_square)
	          .cacheInMemory(true)
	          .cacheOnDisc(true)
	          .displayer(new RoundedBitmapDisplayer(20))
	          .imageScaleType(ImageScaleType.EXACTLY)
	          .build();
	/**
	 * Filled from NearbyParser.getVipImages in onCreate.
	 */
	private Map<String, VipImage> vipImages = null;

	/**
	 * Flag 1 replaces both the local and the shared user with a non-null fetched UserInfo and
	 * redraws the header. Flag 2 adds a nonzero visitorNum to the stored total, so a stored "3"
	 * plus "2" becomes "5". Flag 3 stamps ad_time_me and then handles the ad.
	 */
	@Override
	public void onResult(int flag, Map<String, Object> params) {
		if (flag == 1) {
			// 更新用户信息
			UserInfo fetchedUser = (UserInfo) params.get("userInfo");
			if (fetchedUser != null) {
				userInfo = fetchedUser;
				ApplicationBase.userInfo = userInfo;
				showUserInfo();
			}
		}
		else if(flag == 2){
			visitorNum = (String) params.get("visitorNum");
			// Both values are parsed with Integer.parseInt; an empty or "0" reply leaves the
			// stored total untouched.
			if (!StringUtil.isEmpty(visitorNum) && !visitorNum.equals(String.valueOf(0))) { // 访客的次数
				SharedPrefs.setString(
						"visitorNum",
						String.valueOf(Integer.parseInt(SharedPrefs
								.getString("visitorNum", "0"))
								+ Integer.parseInt(visitorNum)));
			}
		}else if(flag==3){
				// The time is stored before the ad is checked, so even an empty reply holds off
				// the next request for a minute.
				SharedPrefs.setLong("ad_time_me",
						System.currentTimeMillis());
				adInfo=(AdInfo) params.get("adInfo");
				if(adInfo!=null){
					// The ad loads only when its aid is numeric, differs from the MeInfo
					// preference and has a URL. It is given tag 4, the same event_tag the receiver
					// uses to show adWebView. A non-numeric aid or a missing ad hides the view; a
					// matching aid leaves it as it was.
					if(StringUtil.isNumber( adInfo.getAid())){
						String content=ApplicationBase.prefs.getString("MeInfo", "");
						if((StringUtil.isBlank(content) || !content.equals(adInfo.getAid()))
								&& !StringUtil.isEmpty(adInfo.getUrl())){
							WebViewLoader.load(this,adWebView,adInfo.getUrl(),4);
						}
					}
					else{
						if(adWebView!=null){
							adWebView.setVisibility(View.GONE);
						}
					}
				}
				else{
					if(adWebView!=null){
						adWebView.setVisibility(View.GONE);
					}
				}
	}
	}
	/**
	 * Last visitorNum received through onResult flag 2.
	 */
	String visitorNum = "";

}
