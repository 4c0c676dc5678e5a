/*
 * Runs the male-side speed-match screen: idle radar, then a 30-second offer to call one matched
 * woman, then back to waiting. onCreate binds the views, restores mute and user settings, asks the
 * server to join matching once per process, and shows a woman passed in the "matchedGirl" extra,
 * either at start or through onNewIntent. showMatchedGirl fills the card, starts CountdownThread,
 * and wakes the screen. The thread posts one message per second to timerHandler, which drives the
 * last-five-seconds countdown and the timeout. resetMatchState returns every path to the idle
 * radar. Voice-signature playback goes through playSignSound, playHandler and the shared
 * audioPlayer.
 */
package com.elvoria.match.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.chat.view.RoundProgressBar;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.common.view.DeviceUtil;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.StringUtil;
import com.elvoria.match.entity.MatchedGirl;
import com.elvoria.match.task.MatchResultTask;
import com.elvoria.match.task.MatchStatusTask;
import com.elvoria.match.view.RadarView;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.service.IICallService;
import com.elvoria.more.entity.VipImage;
import com.elvoria.more.view.MyWalletActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.dao.UserDetailDb;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.util.Map;

public class BoySearchingActivity extends BaseActivity implements TaskCallback {
	private Button quitButton = null;
	/**
	 * Shows the default header drawable while loading and on failure, and caches in memory and on
	 * disc, so a later load of the same avatar URL can be served from cache.
	 */
	private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();

	/**
	 * Set only once the user can afford the woman's rate and the chat screen is launched. The
	 * 30-second timeout and showReconnecting check it before acting.
	 */
	public boolean matchFound = false;// 是否已向匹配到的女孩发起通话
	/**
	 * Mirrors the "mute" preference. The mute button writes both, and onCreate reads the
	 * preference back into it.
	 */
	private boolean muted = false;
	/**
	 * Null means the screen is idle. onResume and onMusicToggled use that to decide whether to
	 * restart the idle sound.
	 */
	public MatchedGirl matchedGirl;
	/**
	 * Holds the latest countdown. Each new match replaces it, and resetMatchState and the call
	 * action stop it through stopRequested plus interrupt.
	 */
	private CountdownThread countdownThread = null;
	private com.sjb.audio.AudioPlayer audioPlayer = new com.sjb.audio.AudioPlayer();
	private AnimationDrawable playAnimation;
	/**
	 * Set and cleared by playHandler from player state changes, and cleared by stopVoice. The play
	 * button uses it to choose between stop and play.
	 */
	private boolean voicePlaying = false;
	/**
	 * Set in onDestroy so that a playback request reaching playHandler afterwards (case 2023) is
	 * ignored.
	 */
	private boolean destroyed = false;
	/**
	 * Static, so it is shared by every instance for the process lifetime. While it is true,
	 * onCreate skips the join request; restartMatch always sends one.
	 */
	public static boolean matchStarted = false;
	private Map<String, VipImage> vipImages = null;
	private UserInfo currentUser;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the call area or the avatar both try to call the matched woman.
			if (v.getId() == R.id.callher || v.getId() == R.id.matchedgirl_haedpic) {
				// Stop the countdown first, so its 30-second message cannot hide the call controls
				// while the call is being set up.
				if (countdownThread != null) {
					countdownThread.stopRequested = true;
					countdownThread.interrupt();
				}

				quitButton.setEnabled(false);
				progressRing.setVisibility(View.INVISIBLE);
				callHerLayout.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.INVISIBLE);
				statusBox.setVisibility(View.VISIBLE);
				statusText.setText("");

				// Compares the user's gold balance with the woman's per-minute gold price, both
				// parsed by StringUtil.toInt. For example, a balance of 30 against a price of 20
				// calls, and so does an equal balance of 20. A balance of 10 goes to the top-up
				// dialog.
				if (StringUtil.toInt(currentUser.getGlod()) >= StringUtil.toInt(matchedGirl.getGoldcoin())) {
					matchFound = true;
					if (audioPlayer != null && voicePlaying) {
						stopVoice();
					}

					// Builds a UserInfo for the woman. The large avatar URL is made by replacing
					// "avatar/s" with "avatar/l" in the small one.
					UserInfo myUserInfo = new UserInfo();
					myUserInfo.setUserid(matchedGirl.getUserid());
					myUserInfo.setAge(matchedGirl.getAge());
					myUserInfo.setAvatar(matchedGirl.getAvatar());
					myUserInfo.setAvatar_large(matchedGirl.getAvatar().replace("avatar/s", "avatar/l"));
					myUserInfo.setDistance(matchedGirl.getDistance());
					myUserInfo.setNickname(matchedGirl.getNickname());
					myUserInfo.setGoldcoin(matchedGirl.getGoldcoin());

					new UserManager();
					// The user-detail database is chosen by the logged-in userid. The woman is
					// inserted only if absent, so repeat matches do not add duplicate rows.
					UserDetailDb userDb = UserDetailDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
					if (!userDb.exists(myUserInfo.getUserid())) {
						userDb.insert(myUserInfo);
					}

					// Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
					// The extras mark it as an outgoing call that came from matching.
					ApplicationBase.instance.startActivity(new Intent(ApplicationBase.instance, NewChatActivity.class).putExtra("fromMatch", true).putExtra("userid", myUserInfo.getUserid()).putExtra("callout", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					quitButton.setEnabled(true);
				} else {
					// Not enough gold: drop the match and return to idle before offering the
					// recharge dialog ("insufficient gold balance, please recharge").
					resetMatchState();
					quitButton.setEnabled(true);
					// 金币不足
					final CustomizeDialog dialoge = new CustomizeDialog(BoySearchingActivity.this);
					dialoge.setTitle("金币余额不足");
					dialoge.showLeftMessage("无法建立连接，请充值金币");
					dialoge.setCancelable(true);
					dialoge.setButtonTexts("去充值", "取消", null);
					dialoge.setButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog.DialogButtonListener() {

						@Override
						public void onButtonClick(CustomzieHelp.DialogPick pick, CustomizeDialog thisDialog, Object data, Object dataExtra) {
							if (pick.equals(CustomzieHelp.DialogPick.ok)) {
								Intent intent = new Intent(BoySearchingActivity.this, MyWalletActivity.class);
								startActivity(intent);

								dialoge.dismiss();
							} else if (pick.equals(CustomzieHelp.DialogPick.cancel)) {
								dialoge.dismiss();
							}
						}

					});

					dialoge.show();
				}
			} else if (v.getId() == R.id.matchedgirl_haedpic_play) {
				// Toggles the voice signature and stores the choice in "playUserVoice".
				// showMatchedGirl reads that key to auto-play the next woman's signature.
				if (voicePlaying) {
					stopVoice();
					SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("playUserVoice", false);
				} else {
					playSignSound();
					SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("playUserVoice", true);
				}
			} else if (v.getId() == R.id.continue_tv) {
				// The continue prompt, shown after a timeout, returns to the idle radar and
				// restarts the idle sound unless muted.
				resetMatchState();
				NetworkState.getInstance().stop();
				if (!muted) {
					NetworkState.getInstance().play(0, 1);
				}
			} else if (v.getId() == R.id.quit_btn) {
				// 退出匹配
				MatchStatusTask statusTask = new MatchStatusTask(BoySearchingActivity.this);
				statusTask.execute();

				resetMatchState();
				NetworkState.getInstance().stop();

				finish();
			} else if (v.getId() == R.id.next) {
				restartMatch();
			} else if (v.getId() == R.id.button_mute) {
				// The choice is persisted so that onCreate and showMatchedGirl, which reads the
				// preference directly, see the same state.
				muted = !muted;
				SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("mute", muted);
				if (muted) {
					muteButton.setBackgroundResource(R.drawable.ms_sp_boy_sound_close);
					NetworkState.getInstance().stop();
				} else {
					muteButton.setBackgroundResource(R.drawable.ms_sp_boy_sound_open);
					NetworkState.getInstance().stop();
					if (!muted) {
						NetworkState.getInstance().play(0, 1);
					}
				}
			} else if (v.getId() == R.id.back_wait) {
				// The back-to-waiting text closes the screen without sending the quit request, so
				// the server-side match state is left as it is.
				finish();
			}
		}

	};

	// 定时器的线程
	private class CountdownThread extends Thread {
		/**
		 * Checked once per loop pass. After it is set, the remaining passes neither sleep nor
		 * post.
		 */
		public boolean stopRequested = false;

		@Override
		public void run() {
			// Posts 1 through 30, each after a one-second sleep, so message 25 arrives about 25
			// seconds after start. An interrupt during a sleep skips that second's post, and the
			// following passes see stopRequested and do nothing.
			int total = 30;
			for (int i = 1; i <= total; i++) {
				if (!stopRequested) {
					try {
						Thread.sleep(1000);// 睡眠1秒钟
						timerHandler.sendEmptyMessage(i);
					} catch (InterruptedException e) {

					}
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 根据状态显示不同的界面
			if (msg.what != 1001) {
				progressRing.setProgress(0);
			}
			// With 5 of 30 seconds left: show "(5)", pulse the heart icon, and switch NetworkState
			// to play(50, 1). The phone vibrates for 250 ms only when the user setting m_shake is
			// 1.
			if (msg.what == 25) { // 到达25秒时
				((LinearLayout.LayoutParams) callHerText.getLayoutParams()).leftMargin = DeviceUtils.dpToPx(BoySearchingActivity.this, 10.0f);
				callHerText.setText("(5)");
				progressRing.setProgress(0);
				callHerIcon.startAnimation(AnimationUtils.loadAnimation(BoySearchingActivity.this, R.anim.match_heart_scale));
				NetworkState.getInstance().stop();
				NetworkState.getInstance().play(50, 1);
				if (userSet.m_shake == 1) {
					Vibrator vib = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
					vib.vibrate(250L);
				}
			} else if (msg.what == 26) {
				// Messages 26 to 29 count the label down from (4) to (1), one per second. Message
				// 26 also stops the heart animation.
				callHerText.setText("(4)");
				progressRing.setProgress(0);
				callHerIcon.clearAnimation();
			} else if (msg.what == 27) {
				callHerText.setText("(3)");
				progressRing.setProgress(0);
			} else if (msg.what == 28) {
				callHerText.setText("(2)");
				progressRing.setProgress(0);
			} else if (msg.what == 29) {
				callHerText.setText("(1)");
				progressRing.setProgress(0);
			} else if (msg.what == 30) {
				callHerText.setText("");
				((LinearLayout.LayoutParams) callHerText.getLayoutParams()).leftMargin = DeviceUtils.dpToPx(BoySearchingActivity.this, 0f);
				// At 30 seconds with no call placed, the outcome depends on
				// IICallService.foregroundState. When it is 0, the offer is hidden and the
				// continue prompt is shown. Otherwise the screen goes straight back to idle with
				// the idle sound.
				if (!matchFound) {
					if (IICallService.foregroundState == 0) {
						callHerLayout.setVisibility(View.INVISIBLE);
						playButton.setVisibility(View.INVISIBLE);
						nextButton.setVisibility(View.INVISIBLE);
						continueText.setVisibility(View.VISIBLE);
						continueBottomText.setVisibility(View.VISIBLE);
					} else {
						resetMatchState();
						NetworkState.getInstance().stop();
						if (!muted) {
							NetworkState.getInstance().play(0, 1);
						}
					}
				}
			} else if (msg.what == 1001) {
				// 在webview加载列表之后点击进入个人信息界面
				String userid = (String) msg.obj;
				Intent intent = new Intent(BoySearchingActivity.this, UserInfoDetailActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * View fields are bound once in onCreate. resetMatchState and showMatchedGirl toggle their
	 * visibility between the idle radar and the matched-woman card.
	 */
	private RadarView radarView;
	private TextView continueText;
	private TextView continueBottomText;
	private RoundProgressBar progressRing;
	private TextView onlineText;
	private RelativeLayout callHerLayout;
	private ImageView callHerIcon;
	private ImageButton playButton;
	private ImageView authHead;
	private ImageView radarRound;
	private TextView callHerText;
	private TextView backWaitText;
	private TextView nextButton;
	private Button muteButton;
	private TextView radarTopHint;
	private LinearLayout nameBox;
	private TextView nameText;
	private ImageView vipBadge;
	private TextView ageText;
	private LinearLayout infoBox;
	private TextView distanceText;
	private TextView priceText;
	private RatingBar levelBar;
	private LinearLayout statusBox;
	private TextView statusText;
	public ImageView headPic;
	private WebView webView;
	/**
	 * Loaded in onCreate, with a default UserSet when none is stored, so timerHandler can read
	 * m_shake without a null check.
	 */
	private UserSet userSet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DeviceUtil.isTablet()) {
			setTranslucentStatus(true);
		}
		setContentView(R.layout.activity_boy_searching);
		// Pads the root by the status bar height only when status bar tinting is active, then
		// turns translucency and tinting off for this screen.
		findViewById(R.id.root2).setPadding(0, getTintManager().isStatusBarTintEnabled() ? getStatusBarHeight(this) : 0, 0, 0);
		setTranslucentStatus(false);
		getTintManager().setStatusBarTintEnabled(false);

		new NearbyParser();
		// VIP badge images keyed by level, used by showMatchedGirl.
		vipImages = NearbyParser.getVipImages();

		authHead = (ImageView) findViewById(R.id.img_auth_head);
		vipBadge = (ImageView) findViewById(R.id.matchedgirl_vip);
		onlineText = (TextView) findViewById(R.id.online_tv);

		continueText = (TextView) findViewById(R.id.continue_tv);
		continueBottomText = (TextView) findViewById(R.id.continue_tv_bottom);

		quitButton = (Button) findViewById(R.id.quit_btn);
		callHerLayout = (RelativeLayout) findViewById(R.id.callher);
		playButton = (ImageButton) findViewById(R.id.matchedgirl_haedpic_play);
		callHerIcon = (ImageView) findViewById(R.id.callher_ico);
		callHerText = (TextView) findViewById(R.id.callher_text);
		backWaitText = (TextView) findViewById(R.id.back_wait);
		levelBar = (RatingBar) findViewById(R.id.matchedgirl_level);

		radarTopHint = (TextView) findViewById(R.id.rader_bag_round_top_tv);
		nextButton = (TextView) findViewById(R.id.next);
		progressRing = (RoundProgressBar) findViewById(R.id.roundProgressBar3);
		playAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.anim_play_sound);
		radarView = (RadarView) findViewById(R.id.search_device_view);
		radarRound = (ImageView) findViewById(R.id.rader_bag_round);
		headPic = (ImageView) findViewById(R.id.matchedgirl_haedpic);
		webView = (WebView) findViewById(R.id.bottom_tv);
		nameBox = (LinearLayout) findViewById(R.id.matchedgirl_name_box);
		nameText = (TextView) findViewById(R.id.matchedgirl_name);
		ageText = (TextView) findViewById(R.id.matchedgirl_age);
		muteButton = (Button) findViewById(R.id.button_mute);
		infoBox = (LinearLayout) findViewById(R.id.matchedgirl_info);
		distanceText = (TextView) findViewById(R.id.matchedgirl_distance);
		priceText = (TextView) findViewById(R.id.matchedgirl_price);
		statusBox = (LinearLayout) findViewById(R.id.matchedgirl_status_box);
		statusText = (TextView) findViewById(R.id.matchedgirl_status);

		callHerLayout.setOnClickListener(clickListener);
		continueText.setOnClickListener(clickListener);
		muteButton.setOnClickListener(clickListener);
		headPic.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		quitButton.setOnClickListener(clickListener);
		backWaitText.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);

		// Must come after every findViewById above, because it touches most of these views and
		// installs the radar touch hint.
		resetMatchState();
		// With "isGirl" (default true) set, the online text becomes a message asking the user to
		// keep waiting for an incoming call.
		if (SharedPrefs.getBoolean("isGirl", true)) {
			onlineText.setText("等待来电中，请多等一等:)");
		}
		muted = SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("mute", false);
		if (muted) {
			muteButton.setBackgroundResource(R.drawable.ms_sp_boy_sound_close);
		} else {
			muteButton.setBackgroundResource(R.drawable.ms_sp_boy_sound_open);
		}

		// The join request runs only on the first screen of the process. onResult sets
		// matchStarted on success, and showMatchedGirl sets it on any match.
		if (!matchStarted) {
			// 发调用接口
			MatchResultTask matchResultTask = new MatchResultTask(this);
			matchResultTask.execute("1", "1");
		}

		// Loads the match list page with this user's stored userid and token and a count of 5. The
		// view's background is made fully transparent.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://chat.matchapp.example/matchlist.php?_userid=" + SharePreferenceHelp.getInstance(this).getStringValue("userid") + "&_token=" + SharePreferenceHelp.getInstance(this).getStringValue("token") + "&count=5");
		webView.setBackgroundColor(0);
		webView.getBackground().setAlpha(0);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link tap is intercepted, and the returned true keeps the WebView from
				// navigating. The id is the text after the first "=": a URL ending in "id=42"
				// gives "42", while "a=1&b=2" gives "1&b=2", and a URL with no "=" is passed
				// whole.
				if (!StringUtil.isEmpty(url)) {
					String userid = url.substring(url.indexOf("=") + 1, url.length());
					Message msg = new Message();
					msg.what = 1001;
					msg.obj = userid;
					timerHandler.sendMessage(msg);
				}
				return true;
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telrivio.user.poptips.action");
		intentFilter.addAction("com.telrivio.user.open.music.action");
		intentFilter.addAction("com.telrivio.user.remote.init.action");
		// Registered with AppBroadcasts.PERMISSION, so only senders holding that permission reach
		// actionReceiver. It is unregistered in onDestroy.
		registerReceiver(actionReceiver, intentFilter, AppBroadcasts.PERMISSION, null);

		UserSet tmp = UserSetDao.getUserSet(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		if (tmp == null)
			tmp = new UserSet();
		userSet = tmp;

		// Uses the cached application-wide user when present, otherwise loads it by the stored
		// userid. currentUser is needed for the gold check and the VIP badge.
		if (ApplicationBase.userInfo == null) {
			new UserManager();
			currentUser = UserManager.getUserInfo(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		} else {
			currentUser = ApplicationBase.userInfo;
		}

		// Hardware volume keys control the voice-call stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// A woman may arrive with the launching intent. onNewIntent handles the same extra for an
		// activity that is already running.
		if (getIntent().getSerializableExtra("matchedGirl") != null) {
			MatchedGirl girl = (MatchedGirl) getIntent().getSerializableExtra("matchedGirl");
			showMatchedGirl(girl);
		}

		AudioFocusHelper.getInstance().setListener(new AudioFocusHelper.AudioFocusListener() {
			@Override
			public void onFocusLost() {
				AppLogs.logWarning("matchlog", "setSpeakOn(false)");
				setSpeakerOn(false);
			}

			@Override
			public void onFocusGained() {
				if (!NetworkState.getInstance().isPlaying()) {
					AppLogs.logWarning("matchlog", "setSpeakOn(true)");
					setSpeakerOn(true);
				} else {
					AppLogs.logWarning("matchlog", "setSpeakOn(false)");
					setSpeakerOn(false);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first so that getIntent below reads the new extras, not the ones the
		// activity was created with.
		setIntent(intent);
		if (getIntent().getSerializableExtra("matchedGirl") != null) {
			MatchedGirl girl = (MatchedGirl) getIntent().getSerializableExtra("matchedGirl");
			showMatchedGirl(girl);
		}

		super.onNewIntent(intent);
	}

	/**
	 * Used by the next button and the remote-init broadcast. It returns to idle and always sends a
	 * fresh join request with the same arguments as onCreate, whatever matchStarted says.
	 */
	public void restartMatch() {
		callHerText.setText("");
		resetMatchState();
		NetworkState.getInstance().stop();
		if (!muted) {
			NetworkState.getInstance().play(0, 1);
		}

		MatchResultTask matchResultTask = new MatchResultTask(this);
		matchResultTask.execute("1", "1");
	}

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on action: poptips shows a reconnecting notice, open.music toggles the
			// idle sound, and remote.init restarts matching.
			if (intent.getAction().equals("com.telrivio.user.poptips.action")) {
				String contact = intent.getStringExtra("contact");
				showReconnecting(contact);
			} else if (intent.getAction().equals("com.telrivio.user.open.music.action")) {
				boolean isOpenMusic = intent.getBooleanExtra("isOpenMusic", false);
				onMusicToggled(isOpenMusic);
			} else if (intent.getAction().equals("com.telrivio.user.remote.init.action")) {
				restartMatch();
			}
		}
	};

	/**
	 * Turning music on restarts the idle sound only when unmuted and no woman is shown. Turning it
	 * off always stops it.
	 */
	public void onMusicToggled(boolean enabled) {
		if (enabled) {
			if (!muted && matchedGirl == null) {
				NetworkState.getInstance().stop();
				NetworkState.getInstance().play(0, 1);
			}
		} else {
			NetworkState.getInstance().stop();
		}
	}

	@Override
	public void onResult(int taskID, Map<String, Object> result) {
		// Task 1 is the join reply and task 2 the quit reply. For the join, a result of 0 marks
		// matching started, records the time and broadcasts a status change. Any other code shows
		// a toast and closes the screen: 501 (not enough balance to jump the queue), 502 (balance
		// below one minute of call), 503 (phone number not bound), 101 (bad authorization code),
		// otherwise a network error.
		if (taskID == 1) {
			int resultCode = (Integer) result.get("result");
			if (resultCode != 0) {
				if (resultCode == 501) {
					Toast.makeText(this, "余额不足以插队", Toast.LENGTH_SHORT).show();
				} else if (resultCode == 502) {
					Toast.makeText(this, "余额不足通话一分钟", Toast.LENGTH_SHORT).show();
				} else if (resultCode == 503) {
					Toast.makeText(this, "手机号未绑定", Toast.LENGTH_SHORT).show();
				} else if (resultCode == 101) {
					Toast.makeText(this, "授权码错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "网络故障，请检查网络", Toast.LENGTH_SHORT).show();
				}
				finish();
			} else {
				matchStarted = true;
				MatchResultTask.lastMatchTime = System.currentTimeMillis();
				Intent inte = new Intent("com.telrivio.nearby.match.statu.change");
				sendBroadcast(inte);
			}
		} else if (taskID == 2) {
			// 退出匹配
			int result2 = (Integer) result.get("result");
			if (result2 != 0) {
				Toast.makeText(this, "退出速配失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showReconnecting(String contact) {
		// Only acts while a call was placed from this screen. An empty contact gives just
		// "re-matching...", a non-empty one gives "name,re-matching...".
		if (matchFound) {
			statusText.setText(contact + (contact.equals("") ? "" : ",") + "正在重新速配...");
			// Posted with zero delay, so the reset runs on a later pass of the main loop.
			// matchFound is checked again there in case it changed in between.
			statusText.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (matchFound) {
						resetMatchState();
					}
				}
			}, 0L);
		}
	}

	/**
	 * Returns everything to idle: stops the voice, sets the radar to state 0, forgets the woman,
	 * hides the card and shows the waiting views. It stops the countdown and reinstalls the radar
	 * hint. It is safe to call repeatedly, and onCreate calls it before any woman is shown.
	 */
	public void resetMatchState() {
		if (audioPlayer != null) {
			stopVoice();
		}

		radarView.setState(0);
		matchFound = false;

		matchedGirl = null;
		radarRound.setVisibility(View.VISIBLE);
		backWaitText.setVisibility(View.VISIBLE);
		onlineText.setVisibility(View.VISIBLE);
		progressRing.setProgress(0);
		continueText.setVisibility(View.GONE);
		continueBottomText.setVisibility(View.GONE);
		headPic.setVisibility(View.INVISIBLE);
		progressRing.setVisibility(View.INVISIBLE);
		callHerLayout.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
		nameBox.setVisibility(View.INVISIBLE);
		infoBox.setVisibility(View.INVISIBLE);
		statusBox.setVisibility(View.INVISIBLE);

		if (countdownThread != null) {
			countdownThread.stopRequested = true;
			countdownThread.interrupt();
		}

		// The hint shows only while the radar is pressed. Its text is a searching line when
		// "isGirl" is false, otherwise advice to upload a photo and record a voice signature. The
		// listener returns true so the UP event also arrives.
		radarRound.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					radarTopHint.setVisibility(View.VISIBLE);
					if (!SharedPrefs.getBoolean("isGirl", true)) {
						radarTopHint.setText("众里寻她千百度...");
					} else {
						radarTopHint.setText("上传最美头像并录制语音签名，更容易等到来电");
					}
					break;
				case MotionEvent.ACTION_UP:
					radarTopHint.setVisibility(View.GONE);
					radarTopHint.setText("");
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Order matters here. resetMatchState clears matchedGirl and stops any earlier countdown, so
	 * matchedGirl is set after it, and playSignSound, which needs it, runs after that.
	 */
	private void showMatchedGirl(MatchedGirl girl) {
		matchStarted = true;
		Intent inte = new Intent("com.telrivio.nearby.match.statu.change");
		sendBroadcast(inte);
		resetMatchState();

		radarView.setState(1);
		matchedGirl = girl;
		if (SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("playUserVoice", false)) {
			playSignSound();
		}

		radarRound.setVisibility(View.INVISIBLE);
		onlineText.setVisibility(View.INVISIBLE);
		backWaitText.setVisibility(View.GONE);
		callHerLayout.setVisibility(View.VISIBLE);
		// The play button appears only if the woman has a voice signature. resetMatchState has
		// already hidden it otherwise.
		if (!StringUtil.isEmpty(matchedGirl.getSignsound())) {
			playButton.setVisibility(View.VISIBLE);
		}

		if (matchedGirl.getAvatar_verify().equals("1")) {
			authHead.setVisibility(View.VISIBLE);
		} else {
			authHead.setVisibility(View.GONE);
		}

		nextButton.setVisibility(View.VISIBLE);
		headPic.setVisibility(View.VISIBLE);
		progressRing.setVisibility(View.VISIBLE);
		nameBox.setVisibility(View.VISIBLE);
		infoBox.setVisibility(View.VISIBLE);

		ImageLoader.getInstance().displayImage(girl.getAvatar(), headPic, imageOptions);
		// Fetches the large avatar with an empty listener. Nothing is displayed; with caching
		// enabled in imageOptions it only fills the cache.
		ImageLoader.getInstance().loadImage(girl.getAvatar().replace("avatar/s", "avatar/l"), imageOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
		nameText.setText(girl.getNickname());
		// No badge when the woman's VIP level is empty or "0". Otherwise the image is looked up in
		// vipImages by the current user's VIP level, and any missing link in that chain hides the
		// badge.
		if (StringUtil.isEmpty(girl.getVip_level()) || girl.getVip_level().equals("0")) {
			vipBadge.setVisibility(View.GONE);
		} else {
			if (currentUser != null && currentUser.getVip_level() != null && vipImages != null && vipImages.get(currentUser.getVip_level()) != null && vipImages.get(currentUser.getVip_level()).getImg_list() != null) {
				vipBadge.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(vipImages.get(currentUser.getVip_level()).getImg_list(), vipBadge, imageOptions);
			} else {
				vipBadge.setVisibility(View.GONE);
			}
		}

		ageText.setText(girl.getAge());
		distanceText.setText(girl.getDistance());
		// A price of "0" shows as free, any other value as that many gold coins per minute.
		if (girl.getGoldcoin().equals("0")) {
			priceText.setText("免费");
		} else {
			priceText.setText(String.valueOf(girl.getGoldcoin()) + "金币/分钟");
		}

		AppLogs.logWarning("matchlog", girl.getStar_level());
		// Star count and rating use the same parsed level, so "3" shows three stars, all filled.
		levelBar.setNumStars(StringUtil.toInt(girl.getStar_level()));
		levelBar.setRating(StringUtil.toInt(girl.getStar_level()));

		// A fresh countdown for this woman. The previous thread was already told to stop by
		// resetMatchState above.
		countdownThread = new CountdownThread();
		countdownThread.start();
		// Reads the mute preference directly rather than the field. The mute button keeps the two
		// in step.
		if (!SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("mute", false)) {
			NetworkState.getInstance().stop();
			NetworkState.getInstance().play(49, 1);
		}

		Window win = getWindow();
		// Lets the offer appear over the lock screen and wakes the display. The wake lock below
		// keeps it on for 5 seconds, and ON_AFTER_RELEASE keeps it lit a little longer after
		// release.
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// 点亮屏幕并保持5秒
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
		mWakeLock.acquire(5000L);

		// Both branches start this activity from the application context with NEW_TASK to bring it
		// forward. This intent has no matchedGirl extra, so if it reaches onNewIntent the card is
		// not rebuilt.
		if (IICallService.foregroundState == 0) {
			Intent intent = new Intent(ApplicationBase.instance, BoySearchingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationBase.instance.startActivity(intent);
		} else {
			Intent intent = new Intent(ApplicationBase.instance, BoySearchingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationBase.instance.startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets the match state before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetMatchState();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Stops the idle sound, audio focus and voice, and drops the focus listener and the
		// receiver, so no callback reaches this screen after destruction.
		destroyed = true;
		NetworkState.getInstance().stop();
		AudioFocusHelper.getInstance().stop();
		AudioFocusHelper.getInstance().setListener(null);
		releaseWakeLock();
		unregisterReceiver(actionReceiver);
		if (audioPlayer != null) {
			stopVoice();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the idle sound only while waiting and unmuted. Any active match keeps its own
		// sound.
		if (matchedGirl == null && !muted) {
			NetworkState.getInstance().play(0, 1);
		}

		setSpeakerOn(true);
	}

	/**
	 * Without a network it shows a toast and returns. Otherwise, for a non-empty signature, the
	 * file name comes from MediaManager.getFileBaseName and the target path is under
	 * AppDirectories.audioDir.
	 */
	public void playSignSound() {
		if (!NetworkUtil.hasNetwork()) {
			ToastHelper.showToast(this, "网络异常，请检查网络", 1);
			return;
		}

		if (matchedGirl != null && !StringUtil.isEmpty(matchedGirl.getSignsound())) {
			AppLogs.logWarning("matchlog", "语音签名路径:" + matchedGirl.getSignsound());
			String signsound = matchedGirl.getSignsound();
			Handler handler = playHandler;
			String fileName = MediaManager.getFileBaseName(signsound);
			String filePath = AppDirectories.audioDir + "/" + fileName;
			// 非网络地址时直接按本地文件播放
			if (!signsound.startsWith("http")) {
				Message message = Message.obtain();
				message.what = 2023;
				message.obj = filePath;
				handler.sendMessage(message);
			} else {
				// Downloads to filePath with playHandler attached. playHandler's 2023 case plays
				// the file at a given path, and its 2024 case shows a network error toast.
				ApkDownloader downloader = new ApkDownloader(signsound, handler);
				downloader.setUrl(signsound);
				downloader.setSavePath(filePath);
				downloader.start();
			}
		}
	}

	/**
	 * Forces the speaker on, hooks voiceListener for state changes, and holds a wake lock and
	 * audio focus while the file plays. The wake lock is released in voiceListener when playback
	 * ends.
	 */
	public void playVoiceFile(String strFilePath) {
		com.sjb.audio.AudioPlayer audioPlayer = this.audioPlayer;
		com.sjb.audio.AudioPlayer.setSpeakerOn(true);
		audioPlayer.listener = voiceListener;
		audioPlayer.play(strFilePath);
		acquireWakeLock();
		AudioFocusHelper.getInstance().requestFocus();
	}

	private com.sjb.audio.AudioPlayer.RecordListener voiceListener = new com.sjb.audio.AudioPlayer.RecordListener() {
		@Override
		public void onRecordProgress(long progress, float max) {
		}

		@Override
		public void onRecordFinished(com.sjb.audio.AudioPlayer.VoiceRecord voice, boolean completed) {

		}

		@Override
		public void onPlayStateChanged(int newState) {
			// States -1 and 2 are treated as the end of playback and state 1 as its start. The UI
			// change goes through playHandler, so it runs on the main thread that owns that
			// handler.
			if (newState == -1 || newState == 2) {
				AppLogs.logWarning("matchlog", "结束播放");
				AudioFocusHelper.getInstance().stop();
				releaseWakeLock();
				playHandler.sendEmptyMessage(25);
			} else if (newState == 1) {
				AppLogs.logWarning("matchlog", "开始播放");
				playHandler.sendEmptyMessage(26);
			}
		}

		@Override
		public void onPlayProgress(long progress, float max) {
		}
	};

	@SuppressLint("HandlerLeak")
	Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 25 and 26 here belong to playHandler and are separate from timerHandler's
			// countdown codes with the same numbers.
			case 25: // 结束播放
				playButton.setImageResource(R.drawable.ms_play_sp);
				playAnimation.stop();
				voicePlaying = false;
				break;
			case 26:
				playButton.setImageDrawable(playAnimation);
				playAnimation.start();
				voicePlaying = true;
				break;
			case 2023:
				String fileName = (String) msg.obj;
				// An empty path is ignored. Playback is also skipped once onDestroy has run.
				if (StringUtil.isEmpty(fileName)) {
					break;
				}
				if (!destroyed) {
					playVoiceFile(fileName);
				}
				break;
			case 2024:
				ToastHelper.showToast(BoySearchingActivity.this, "网络异常，请检查网络", 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets the play button and animation by hand as well, because a forced stop is not
	 * guaranteed to reach voiceListener before the next UI update.
	 */
	public void stopVoice() {
		audioPlayer.stop();
		playButton.setImageResource(R.drawable.ms_play_sp);
		playAnimation.stop();
		voicePlaying = false;
		AudioFocusHelper.getInstance().stop();
	}
}
