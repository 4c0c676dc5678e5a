/*
 * Shows another user's profile page and the actions that can be taken from it. onCreate binds the
 * views, reads the intent extras and a few cached values, then starts background tasks whose
 * results come back through onResult with a task id. onResume reloads the cached UserInfo and
 * calls refreshUserView, which fills every profile row from that one object. Work that has to
 * touch views after a callback is posted to the shared handler under a numeric message code.
 * Voice-signature playback is coordinated through voicePlayer, AudioFocusHelper, the wake lock and
 * the isPlaying, navigating and isFinished flags. A broadcast receiver reloads the guard list
 * whenever it is told that list changed.
 */
package com.elvoria.nearby.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.callclient.call.CallLauncher;
import com.elvoria.chat.activity.ChatActivity;
import com.elvoria.chat.activity.GiftShopActivity;
import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.chat.asynctask.NearbyListTask;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.activity.GuardDialogActivity;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.common.util.JsonUtils;
import com.elvoria.common.view.StrokeTextView;
import com.elvoria.common.view.XScrollView;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.event.PickEventListener;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.view.MyBlogActivity;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.album.PhotoNavigator;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.db.AlbumDao;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.entity.UserAlbumInfo;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.entry.PhotoApi;
import com.elvoria.nearby.entity.MedalIconEntity;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.entity.VipImage;
import com.elvoria.more.helper.ShareHelper;
import com.elvoria.more.task.GuardListTask;
import com.elvoria.more.task.LoadBlogListTask;
import com.elvoria.more.task.MedalListTask;
import com.elvoria.more.task.RevertBlackTask;
import com.elvoria.more.view.FansListActivity;
import com.elvoria.more.view.FocusListActivity;
import com.elvoria.nearby.adapter.GiftAdapter;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.MyGift;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.entity.UserHonor;
import com.elvoria.nearby.task.BlockUserTask;
import com.elvoria.nearby.task.FetchAlbumListTask;
import com.elvoria.nearby.task.FetchUserInfoTask;
import com.elvoria.nearby.task.FollowUserTask;
import com.elvoria.nearby.task.UnfollowUserTask;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.layout.GuardItemView;
import com.elvoria.nearby.view.layout.NicknameItemView;
import com.elvoria.user.dao.UserGuardDb;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserGuardInfo;
import com.elvoria.user.model.UserInfo;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.ActivityLauncher;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.PhotoParamsBuilder;
import com.elvoria.view.ViewEventTag;
import com.elvoria.view.activity.GuardListActivity;
import com.elvoria.view.activity.ReportPhotosDescAcivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.elvoria.view.activity.UserBaseInfoActivity;
import com.elvoria.view.adapter.AlbumGalleryAdapter;
import com.elvoria.view.adapter.BlogAdapter;
import com.elvoria.view.custom.scrollview.BlogHorizontalScrollView;
import com.elvoria.view.custom.scrollview.MyHorizontalScrollView;
import com.elvoria.view.custom.scrollview.MyScrollViewForPath;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用户详情
 */
public class UserInfoDetailActivity extends BaseActivity implements View.OnClickListener, TaskCallback, MyScrollViewForPath.OnScrollChangedListener {

	private RelativeLayout levelLayout, charmsLayout, dynamicDetailsLayout;
	private Drawable topBgDrawable;
	private LinearLayout fansLayout, focusLayout, sexLayout, removeBlackLayout, giftTextLayout, guardListBox, guardContentLayout, medalContentLayout,
			medalListBox, signSoundLayout;
	/**
	 * 提示对话框
	 */
	WaitDialog loadingDialog;
	private ImageView signSoundIcon;
	private TextView signSoundSecondsText, usernameText, noStarText, tuhaoNameText, likeText, charmNameText;
	private LinearLayout educationLayout, incomeLayout, emotionLayout;
	private TextView contributionNumText;
	private StrokeTextView tuhaoLevelText, charmLevelText;
	private ImageView levelTensImg, levelOnesImg, photoPointImg, rightButtonImg;
	private RelativeLayout headLayout;
	private LinearLayout goldcoinLayout, starLayout, loadingLayout;
	private ImageView signSoundAnimImg, angelHeadImg, likeImg, photoRecordImg, photoCarImg;
	private ImageLoader imageLoader;
	private TextView titleNickname, titleView, ageText, constellationText, distanceText, onlineText, goldcoinText, giftCountText, soundText,
			calltimeText, carText, guardTitleText, watchNameText, watchHonorText, goodNumText, fansNumText, charmNumText, tuhaoNumText, pictureNumText;
	/*
	 * 相册精简预览适配器
	 */
	private MyHorizontalScrollView lookfriendAlbumScroll;
	private AlbumGalleryAdapter lookfriendAdapter;
	private BlogHorizontalScrollView blogScroll;
	private BlogAdapter blogAdapter;
	private RelativeLayout blogLayout;
	private TextView blogNumText, focusText, dynamicNumText, followNumText, addressText, educationText, incomeText, emotionText, signText, jobText,
			hobbyText;
	private ImageView jobImg;
	private TextView sexText;
	private LinearLayout sayFocusLayout;
	private ImageView focusImg;
	private TextView cancelFocusText;
	private RelativeLayout fansEntry, followEntry;
	private ImageView starImg1, starImg2, starImg3, starImg4, starImg5;
	private GridView giftGrid;
	private RelativeLayout vipLevelLayout;
	private ImageView vipLevelStar, vipLevelImg;
	private WatchListReceiver watchReceiver;
	private XScrollView scrollView;
	private ImageView avatarImg;
	private RelativeLayout heightLayout, weightLayout;
	private TextView heightText, weightText;
	private ImageView weightLine;
	private LinearLayout heightLine;
	private RelativeLayout addressLayout, jobLayout, signLayout, hobbyLayout;
	private ImageView addressLine, jobLine, signLine, calltimeLine;
	private RelativeLayout ageLayout;
	private ImageView dynamicDetailsLine;
	private LinearLayout ageLine;
	private Button backButton;
	private ImageView locationIcon;
	private LinearLayout onlineLayout;
	private FrameLayout angelLayout, headFrame, likeLayout;
	private GiftAdapter giftAdapter;
	private RelativeLayout navBar, levelBadgeLayout, pictureLayout, starRowLayout, guardTitleLayout, honorLayout, tuhaoLevelLayout, fansLevelLayout,
			noWatchLayout, hasWatchLayout, contributionLayout, calltimeLayout, carLayout;
	/**
	 * Holds a default of 0 and is shadowed by a local of the same name in onClick, so the like
	 * toggle never reads it.
	 */
	private int index = 0;
	/**
	 * 上一页面传递的用户ID
	 */
	String userId = "";
	private String extraText = "";
	/**
	 * 当前用户的信息
	 */
	UserInfo userInfo = new UserInfo();
	/**
	 * Chooses between the follow and unfollow tasks when the follow button is tapped. Handler
	 * messages 5 and 6, refreshUserView and the follow results in onResult all write it, so it
	 * tracks the latest known relation.
	 */
	Boolean isFollowing = false;

	/**
	 * 用户数据访问层
	 */
	private UserManager userDao = new UserManager();

	/**
	 * Produces the timestamp string stored with every follow-state and blacklist change sent to
	 * UserManager.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 上一页面传递的黑名单状态
	 */
	private int blackListState = 0;
	/**
	 * 千米数
	 */
	String distance = "0.01km";
	/**
	 * 签名语音播放动画
	 */
	private AnimationDrawable signSoundAnimation = null;
	/**
	 * 用户收到的礼物列表
	 */
	private List<MyGift> giftList = new ArrayList<MyGift>();

	/**
	 * 声音播放器
	 **/
	private AudioPlayer voicePlayer = new AudioPlayer();

	/**
	 * Set when playback starts (startSignSound, or audioCallback reporting state 1) and cleared by
	 * releaseAudio. onPause and both click handlers read it to decide whether a running voice has
	 * to be stopped.
	 */
	boolean isPlaying = false;
	/**
	 * Caches in memory and on disk, scales exactly to the target view and decodes as RGB_565,
	 * which uses two bytes per pixel instead of four. Used for the car photo and the medal icons.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Shows the ms_data_bg drawable while loading and after a failure, so the avatar and VIP badge
	 * never sit empty. Used for the large avatar and the VIP level image.
	 */
	private DisplayImageOptions bannerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_data_bg)
			.showImageOnFail(R.drawable.ms_data_bg).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Guard-avatar options: the angel background is shown while loading and on failure, and the
	 * custom ImageDisplayer draws the loaded bitmap.
	 */
	private DisplayImageOptions angelOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_details_angel_bj)
			.showImageOnFail(R.drawable.ms_details_angel_bj).cacheInMemory(true).cacheOnDisc(true).displayer(new ImageDisplayer())
			.imageScaleType(ImageScaleType.EXACTLY).build();

	/** A profile's medal box: one 30dp icon per medal in a row (the own profile shows it too). */
	public static void showMedals(ViewGroup box, List<MedalIconEntity> medals, DisplayImageOptions options) {
		// Clearing first means a repeated delivery of the medal list replaces the icons rather
		// than appending to them. A null list just leaves the box empty, because the loop
		// condition checks for null on every pass.
		box.removeAllViews();
		for (int i = 0; medals != null && i < medals.size(); i++) {
			ImageView medalIcon = new ImageView(box.getContext());
			// Each icon is a fixed 30dp square, converted to pixels for the current screen before
			// the layout params are built.
			int size = DeviceUtils.dpToPx(box.getContext(), 30.0F);
			box.addView(medalIcon, new LinearLayout.LayoutParams(size, size));
			ImageLoader.getInstance().displayImage(medals.get(i).getMedal_img(), medalIcon, options);
		}
	}

	/**
	 * Last non-empty guard list received by handler case 2. The angel-head click reads its first
	 * entry to decide which extras to send to GuardDialogActivity.
	 */
	private ArrayList<UserGuardInfo> guardInfos = null;
	/**
	 * 传过来的用户基本信息
	 */
	private UserBaseInfo baseInfo = null;
	/**
	 * Map from VIP level string to image data, filled once in onCreate. refreshUserView looks up
	 * the user's level in it and shows the badge only when an image URL is present.
	 */
	private Map<String, VipImage> vipImages = null;
	/**
	 * Set in finish(). Handler case 2023 checks it so that a sound path arriving after the page
	 * closed is not played, and the user-info result checks it before auto-starting the voice.
	 */
	private boolean isFinished = false;
	/**
	 * 勋章列表
	 */
	private List<MedalIconEntity> medals = new ArrayList<MedalIconEntity>();
	NicknameItemView titleBar = null;
	/**
	 * One-shot flag for onScroll: the first scroll loads the remaining blogs and every later
	 * scroll skips the load.
	 */
	private boolean hasLoadedMore = false;
	/**
	 * True while a blog page request is outstanding. loadBlogs sets it and the task-12 branch of
	 * onResult clears it, so onScroll does not start a second load over a running one.
	 */
	private boolean blogsLoading = false;
	/**
	 * Guard display mode read from SharedPrefs in onCreate, defaulting to "0". Handler case 2
	 * shows the full angel and guard block for "1", only the guard list for "2", and hides the
	 * angel slot for anything else.
	 */
	private String watchControl = null;

	/**
	 * Only onPlayStateChanged does any work; recording and progress callbacks are ignored because
	 * this page only plays audio.
	 */
	private AudioPlayer.RecordListener audioCallback = new AudioPlayer.RecordListener() {

		@Override
		public void onRecordFinished(AudioPlayer.VoiceRecord record, boolean recordSuccess) {
		}

		@Override
		public void onPlayProgress(long time, float volumeDecibel) {
		}

		@Override
		public void onPlayStateChanged(int state) {
			// States -1 and 2 both end playback. Audio focus is released, the wake lock is dropped
			// and message 25 is posted, so the view reset runs on the main thread. State 1 marks
			// playback as running, and any other state is ignored.
			if (state != -1 && state != 2) {
				if (state == 1) {
					isPlaying = true;
				}
			} else {
				AudioFocusHelper.getInstance().stop();
				releaseWakeLock();
				Message message = new Message();
				message.what = 25;
				message.arg1 = state;
				// The message is posted only when the handler exists, because the callback can
				// arrive from the player at any time.
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		}

		@Override
		public void onRecordProgress(long time, float volumeDecibel) {
		}
	};

	/**
	 * Runs only when the incoming event did not succeed. It calls PhotoApi.praisePhoto for photo
	 * id -1, the same id the avatar entry gets in the head click, with the current praise count
	 * parsed from userInfo (0 when absent). The result is posted as message 24 with arg1 1 for
	 * success or 2 for failure and the server text in obj.
	 */
	private EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(EventObject event) {
			boolean handled = event.success;
			try {
				if (!handled) {
					EventObject result = PhotoApi.praisePhoto(-1L,
							userInfo != null && StringUtil.isNotEmpty(userInfo.getPictrues()) ? StringUtil.toLong(userInfo.getPictrues()) : 0L, userId);
					Message resultMsg = new Message();
					if ((Boolean) result.getStatus()) {
						resultMsg.arg1 = 1;
					} else {
						resultMsg.arg1 = 2;
					}
					resultMsg.what = 24;
					resultMsg.obj = (String) result.getData();
					handler.sendMessage(resultMsg);
				}
			} catch (Exception e) {
				// Any failure in the request or in the casts of the result is only logged, so no
				// message 24 is posted for it.
				AppLogs.logError(e);
			}
		}
	};

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity,
	 * the main thread. All view changes from task callbacks and player callbacks are funnelled
	 * through here by message code.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Guard list, posted both from the local cache in onCreate and from the GuardListTask
			// result (task 9). A non-empty list is cached in the field and its rows are rebuilt
			// from scratch.
			case 2: {
				ArrayList<UserGuardInfo> guardInfos = (ArrayList<UserGuardInfo>) msg.obj;
				if (guardInfos != null && guardInfos.size() > 0) {
					UserInfoDetailActivity.this.guardInfos = guardInfos;
					guardListBox.removeAllViews();
					AppLogs.logErrorTelrivio("==11111111=guard_control===" + watchControl);
					// The visibility of the angel and guard sections depends on watchControl. With
					// "1" the angel avatar of the first guard is shown when that guard is the
					// angel; otherwise the guard title is chosen by the viewed user's gender, "1"
					// taking the first text.
					if (StringUtil.isNotEmpty(watchControl)) {
						if ("1".equals(watchControl)) {
							noWatchLayout.setVisibility(android.view.View.VISIBLE);
							hasWatchLayout.setVisibility(android.view.View.VISIBLE);
							guardContentLayout.setVisibility(android.view.View.VISIBLE);
							guardTitleLayout.setVisibility(android.view.View.VISIBLE);
							angelLayout.setVisibility(android.view.View.VISIBLE);

							if ("1".equals(guardInfos.get(0).getIs_angel())) {
								if (StringUtil.isNotEmpty(guardInfos.get(0).getAvatar())) {
									ImageLoader.getInstance().displayImage(guardInfos.get(0).getAvatar(), angelHeadImg, angelOptions);
								}
							} else if (userInfo != null && userInfo.getGender().equals("1")) {
								guardTitleText.setText("守护他");
							} else {
								guardTitleText.setText("守护她");
							}
						} else if ("2".equals(watchControl)) {
							guardContentLayout.setVisibility(android.view.View.VISIBLE);
							guardTitleLayout.setVisibility(android.view.View.VISIBLE);
							angelLayout.setVisibility(android.view.View.GONE);
							adjustHeadLayout();
						} else {
							angelLayout.setVisibility(android.view.View.GONE);
							guardContentLayout.setVisibility(android.view.View.GONE);
							adjustHeadLayout();
						}
					}
					// When the first guard is the angel, its watch_type picks the label
					// background: "1", "2" and "3" each map to a drawable, and type "1" also hides
					// the name text. Any other type keeps whatever background the label had.
					if (guardInfos.get(0).getIs_angel().equals("1")) {
						noWatchLayout.setVisibility(android.view.View.GONE);
						hasWatchLayout.setVisibility(android.view.View.VISIBLE);
						if (UserInfoDetailActivity.this.guardInfos.get(0).getWatch_type().equals("1")) {
							hasWatchLayout.setBackgroundResource(R.drawable.ms_details_angel_label_level);
							watchNameText.setVisibility(android.view.View.GONE);
						} else if (UserInfoDetailActivity.this.guardInfos.get(0).getWatch_type().equals("2")) {
							hasWatchLayout.setBackgroundResource(R.drawable.ms_details_angel_label_purple);
						} else if (UserInfoDetailActivity.this.guardInfos.get(0).getWatch_type().equals("3")) {
							hasWatchLayout.setBackgroundResource(R.drawable.ms_details_angel_label_orange);
						}
						watchNameText.setText((UserInfoDetailActivity.this.guardInfos.get(0).getWatch_name()));
						watchHonorText.setText((UserInfoDetailActivity.this.guardInfos.get(0).getWatch_honor()));
					} else {
						noWatchLayout.setVisibility(android.view.View.VISIBLE);
						hasWatchLayout.setVisibility(android.view.View.GONE);
					}
					// One full-width GuardItemView row per guard, bound with its position so the
					// item can style itself by rank.
					for (int i = 0; i < guardInfos.size(); i++) {
						GuardItemView guardLayout = new GuardItemView(UserInfoDetailActivity.this);
						guardLayout.createView();
						guardLayout.bind(guardInfos.get(i), i);
						guardListBox.addView(guardLayout.createView(),
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				} else {
					if (UserInfoDetailActivity.this.guardInfos != null) {
						UserInfoDetailActivity.this.guardInfos.clear();
					}
					hasWatchLayout.setVisibility(android.view.View.GONE);
					guardContentLayout.setVisibility(android.view.View.GONE);
					guardTitleLayout.setVisibility(android.view.View.GONE);
					if (StringUtil.isNotEmpty(watchControl)) {
						if ("1".equals(watchControl)) {
							angelLayout.setVisibility(android.view.View.VISIBLE);
							noWatchLayout.setVisibility(android.view.View.VISIBLE);
							angelHeadImg.setBackgroundResource(R.drawable.ms_details_angel_bj);
							angelHeadImg.setImageBitmap(null);
							if (userInfo != null && userInfo.getGender().equals("1")) {
								guardTitleText.setText("守护他");
							} else {
								guardTitleText.setText("守护她");
							}
						} else {
							adjustHeadLayout();
							angelLayout.setVisibility(android.view.View.GONE);
							noWatchLayout.setVisibility(android.view.View.GONE);
							guardContentLayout.setVisibility(android.view.View.GONE);
							guardTitleLayout.setVisibility(android.view.View.GONE);
						}
					}
				}
				break;
			}
			case 3: {
				// One medal icon per medal in a row; the medal section shows only when there are
				// medals.
				ArrayList<MedalIconEntity> medals = (ArrayList<MedalIconEntity>) msg.obj;
				showMedals(medalListBox, medals, imageOptions);
				medalContentLayout.setVisibility(medals == null || medals.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
				break;
			}
			// Messages 5 and 6 switch the follow button between its two looks and keep isFollowing
			// in step, so the next tap sends the opposite request.
			case 5: {
				isFollowing = true;
				focusText.setVisibility(android.view.View.GONE);
				focusImg.setVisibility(android.view.View.GONE);
				cancelFocusText.setVisibility(android.view.View.VISIBLE);
				break;
			}
			case 6:
				isFollowing = false;
				focusText.setVisibility(android.view.View.VISIBLE);
				focusImg.setVisibility(android.view.View.VISIBLE);
				cancelFocusText.setVisibility(android.view.View.GONE);
				break;
			// Result of the photo praise call. On success the stored count is passed through
			// StringUtil.increment, starting from "0" when empty, and the new value is saved per
			// user in SharedPrefs and in userInfo before the like view is redrawn as liked.
			case 24:
				if (msg.arg1 == 1) {
					String pictures_show = StringUtil.increment(StringUtil.isNotEmpty(userInfo.getPictrues()) ? userInfo.getPictrues() : "0");
					SharedPrefs.setPhotoPraiseTimes(userId, pictures_show);
					userInfo.setPictrues(pictures_show);
					updateLikeView(0);
				} else {
					String errorMsg = (String) msg.obj;
					// An empty server message falls back to the generic network-failure string
					// resource.
					if (StringUtil.isEmpty(errorMsg)) {
						ToastHelper.showToast(UserInfoDetailActivity.this, ResourceUtil.getString(R.string.http_network_response), 1);
					} else {
						ToastHelper.showToast(UserInfoDetailActivity.this, errorMsg, 1);
					}
				}
				break;
			// End of voice playback: the player and animation are released and the static sound
			// icon replaces the animated one.
			case 25:
				stopSignSoundPlay();
				signSoundAnimImg.setVisibility(android.view.View.GONE);
				signSoundIcon.setVisibility(android.view.View.VISIBLE);
				break;
			// The count arrives as a string in obj and is shown through a formatted string
			// resource; an empty count leaves the text unchanged.
			case 26: {
				String count = (String) msg.obj;
				if (StringUtil.isNotEmpty(count)) {
					contributionNumText.setText(ResourceUtil.getString(R.string.dynampic_watch_title_nums, count));
				}
				break;
			}
			// Result of the like toggle. arg1 carries the likeIndex captured when the request was
			// sent: 1 means a like was removed, so the view returns to the unliked state.
			// Otherwise the server's favorited value, when present, becomes the new state and the
			// praise count is incremented from "0" when empty.
			case 27: {
				if (msg.arg1 == 1) {
					updateLikeView(1);
				} else {
					String status = (String) msg.obj;
					if (StringUtil.isNotEmpty(status)) {
						String pictures_show = StringUtil.increment(StringUtil.isNotEmpty(userInfo.getPictrues()) ? userInfo.getPictrues() : "0");
						userInfo.setPictrues(pictures_show);
						userInfo.setIsfavorited(status);
						updateLikeView(0);
					}
				}
				break;
			}
			// obj is a local file path. It is written into userInfo so later plays reuse it, and
			// playback with its animation starts only when the page has not finished.
			case 2023: {
				String filePath = (String) msg.obj;
				if (!StringUtil.isEmpty(filePath)) {
					userInfo.setSignsound(filePath);
					if (!isFinished) {
						playSignSoundFile(filePath);
						startSignSoundAnimation();
					}
				}
				break;
			}
			// Posted by the like request on a non-zero errno, a network error or a cancellation.
			case 2024:
				ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Last report reason picked in showReportMenu, 1 to 5, forwarded to the report screen.
	 */
	int reportType = 0;
	/**
	 * Album entries loaded by loadPhotoAlbum from AlbumDao. After that call it is never null,
	 * since a null result is replaced by an empty list.
	 */
	ArrayList<UserAlbumInfo> albumInfos = new ArrayList<UserAlbumInfo>();
	/**
	 * Set when leaving for a photo screen or when audio focus is lost, and cleared when focus
	 * returns. onPause keeps the voice running while it is true.
	 */
	boolean navigating = false;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.rl_picture:// 相册列表
				navigating = true;
				ActivityLauncher.launch(ViewEventTag.View_UserPhoto, UserInfoDetailActivity.this,
						PhotoParamsBuilder.build(userInfo.getUserid(), false, userInfo.getNickname()));
				break;
			// Opens the photo viewer with the avatar as entry 0, marked by id -1 and order -1,
			// followed by a field-by-field copy of every album entry. The viewer is opened at
			// index 0, so the avatar is shown first. Nothing happens when there is no large avatar
			// URL.
			case R.id.public_contact_head: {
				// 相册列表
				navigating = true;
				if (userInfo != null && !StringUtil.isEmpty(userInfo.getAvatar_large())) {
					if (albumInfos != null && albumInfos.size() > 0) {
						UserPhotos userPhotos = new UserPhotos();
						ArrayList<DragUserAlbumInfo> albumInfoList = new ArrayList<DragUserAlbumInfo>();

						DragUserAlbumInfo albumInfo = new DragUserAlbumInfo();
						albumInfo.m_icoNetWorkUrl = userInfo.getAvatar();
						albumInfo.m_imageNetWorkUrl = userInfo.getAvatar_large();
						albumInfo.m_praiseCount = StringUtil.isNotEmpty(userInfo.getPictrues()) ? StringUtil.toLong(userInfo.getPictrues()) : 0L;
						albumInfo.m_id = -1L;
						albumInfo.m_myTreadCount = 0L;
						albumInfo.m_ord = -1;
						// The viewer's own praise count for the avatar comes from the per-user
						// SharedPrefs value that message 24 writes.
						albumInfo.m_myPraiseCount = StringUtil.toLong(SharedPrefs.getPhotoPraiseTimes(userId));
						albumInfo.status = "1";
						albumInfoList.add(albumInfo);

						for (int i = 0; i < albumInfos.size(); i++) {
							DragUserAlbumInfo ai = new DragUserAlbumInfo();
							ai.m_icoNetWorkUrl = albumInfos.get(i).m_icoNetWorkUrl;
							ai.m_id = albumInfos.get(i).m_id;
							ai.m_imageNetWorkUrl = albumInfos.get(i).m_imageNetWorkUrl;
							ai.m_myPraiseCount = albumInfos.get(i).m_myPraiseCount;
							ai.m_myTreadCount = albumInfos.get(i).m_myTreadCount;
							ai.m_ord = albumInfos.get(i).m_ord;
							ai.m_praiseCount = albumInfos.get(i).m_praiseCount;
							ai.status = albumInfos.get(i).status;
							ai.price = albumInfos.get(i).price;
							ai.is_praise = albumInfos.get(i).is_praise;
							ai.unlock_times = albumInfos.get(i).unlock_times;
							albumInfoList.add(ai);
						}
						userPhotos.setAlbumInfos(albumInfoList);
						PhotoNavigator.openPhotos(userInfo.getUserid(), userPhotos, 0, true, userInfo.getNickname(), false);
					} else {
						UserPhotos userPhotos = new UserPhotos();
						ArrayList<DragUserAlbumInfo> albumInfoList = new ArrayList<DragUserAlbumInfo>();
						DragUserAlbumInfo albumInfo = new DragUserAlbumInfo();
						albumInfo.m_icoNetWorkUrl = userInfo.getAvatar();
						albumInfo.m_imageNetWorkUrl = userInfo.getAvatar_large();
						albumInfo.m_praiseCount = StringUtil.isNotEmpty(userInfo.getPictrues()) ? StringUtil.toLong(userInfo.getPictrues()) : 0L;
						albumInfo.m_id = -1L;
						albumInfo.m_myTreadCount = 0L;
						albumInfo.m_ord = -1;
						albumInfo.m_myPraiseCount = StringUtil.toLong(SharedPrefs.getPhotoPraiseTimes(userInfo.getUserid()));
						albumInfo.is_praise = StringUtil.toLong(SharedPrefs.getPhotoPraiseTimes(userInfo.getUserid())) > 0L ? "1" : "0";
						albumInfo.status = "1";
						albumInfoList.add(albumInfo);
						userPhotos.setAlbumInfos(albumInfoList);
						PhotoNavigator.openPhotos(userInfo.getUserid(), userPhotos, 0, true, userInfo.getNickname(), false);
					}
				}
			}
				break;
			case R.id.iv_signsound_anim:
				stopSignSound();
				break;
			// Starting playback by hand also sets the playUserVoice preference. While it stays
			// true, the user-info result auto-starts the voice on later visits; stopSignSound
			// clears it.
			case R.id.iv_signsound:
				EventReporter.trackEvent(25);
				startSignSound();
				SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("playUserVoice", true);
				break;
			// With cached guards, the dialog gets the guard info only when the first guard is the
			// angel; otherwise only the user is passed. Without guards a network check comes
			// first, because the dialog then has nothing local to show.
			case R.id.angel_head_img:
				UserGuardInfo guardInfo;
				if (guardInfos != null && guardInfos.size() > 0) {
					guardInfo = guardInfos.get(0);
					if (guardInfo.getIs_angel().equals("1")) {
						intent = (new Intent(UserInfoDetailActivity.this, GuardDialogActivity.class));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("userinfo", userInfo);
						intent.putExtra("guardInfo", guardInfo);
						startActivity(intent);
					} else {
						intent = (new Intent(UserInfoDetailActivity.this, GuardDialogActivity.class));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("userinfo", userInfo);
						startActivity(intent);
					}
				} else {
					if (!NetworkUtil.hasNetwork()) {
						ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
						return;
					}
					intent = (new Intent(UserInfoDetailActivity.this, GuardDialogActivity.class));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("userinfo", userInfo);
					startActivity(intent);
				}
				break;
			case R.id.rl_lp_Dynamic_Details:
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				Intent blogIntent = new Intent(UserInfoDetailActivity.this, MyBlogActivity.class);
				blogIntent.putExtra("userid", userId);
				blogIntent.putExtra("userName", userInfo.getNickname());
				blogIntent.putExtra("m_index", 1);
				startActivity(blogIntent);
				break;
			case R.id.rl_follow:
				intent = new Intent(UserInfoDetailActivity.this, FocusListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("userid", userId);
				startActivity(intent);
				break;
			case R.id.rl_fans:
				intent = new Intent(UserInfoDetailActivity.this, FansListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("userid", userId);
				startActivity(intent);
				break;
			// Level and sound rows open the same help screen with a different helpName key, and
			// both require a network first.
			case R.id.level_layout:
				EventReporter.trackEvent(24);
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				Intent levelHelpIntent = new Intent(UserInfoDetailActivity.this, SetHelpActivity.class);
				levelHelpIntent.putExtra("helpName", "express");
				openActivity(levelHelpIntent);
				break;
			case R.id.sound_layout:
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				Intent voiceHelpIntent = new Intent(UserInfoDetailActivity.this, SetHelpActivity.class);
				voiceHelpIntent.putExtra("helpName", "voice_value");
				openActivity(voiceHelpIntent);
				break;
			case R.id.rl_blog:
				Intent blogListIntent = new Intent(UserInfoDetailActivity.this, MyBlogActivity.class);
				blogListIntent.putExtra("userid", userId);
				blogListIntent.putExtra("userName", userInfo.getNickname());
				blogListIntent.putExtra("m_index", 1);
				startActivity(blogListIntent);
				break;
			case R.id.ll_guard_title:
				Intent guardListIntent = new Intent(UserInfoDetailActivity.this, GuardListActivity.class);
				guardListIntent.putExtra("UserInfo", userInfo);
				startActivity(guardListIntent);
				if (isPlaying) {
					resetPlayState();
					isPlaying = false;
					AudioFocusHelper.getInstance().stop();
				}
				break;
			// Unfollow runs with no dialog, while follow shows the loading dialog, which onResult
			// dismisses on every task result.
			case R.id.ll_focus:
				EventReporter.trackEvent(21);
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				if (isFollowing) {
					new UnfollowUserTask(UserInfoDetailActivity.this).execute(new String[] { String.valueOf(userId) });
				} else {
					showLoadingDialog();
					new FollowUserTask(UserInfoDetailActivity.this).execute(new String[] { userId });
				}
				break;
			case R.id.ll_call:
				EventReporter.trackEvent(17);
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				if (userInfo != null) {
					// 拨打电话
					CallLauncher.launchCall(userInfo);
				}
				break;
			// The user ID "8000" opens ChatActivity directly with the distance; every other user
			// goes through openChatPage to NewChatActivity.
			case R.id.ll_say:
				EventReporter.trackEvent(13);
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				if (userId != null && userId.equals("8000")) {
					intent = new Intent(UserInfoDetailActivity.this, ChatActivity.class);
					intent.putExtra("userid", userId);
					intent.putExtra("distance", distance);
					startActivity(intent);
				} else {
					openChatPage();
				}
				break;
			case R.id.ll_send_gift:
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				Intent giftShopIntent = new Intent(UserInfoDetailActivity.this, GiftShopActivity.class);
				giftShopIntent.putExtra("userId", userId);
				startActivity(giftShopIntent);
				break;
			case R.id.ll_remove_black:
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				new RevertBlackTask(UserInfoDetailActivity.this).execute(new String[] { userId });
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Blog preview list. onCreate fills it from cached JSON, and the task-13 result replaces it
	 * with at most the first four entries. The same list instance is shared with blogAdapter only
	 * until onCreate reassigns it from Gson.
	 */
	ArrayList<BlogEntity> blogs = new ArrayList<BlogEntity>();// 动态数据
	/**
	 * Blog count shown next to the preview: the cached list size in onCreate, then the server
	 * count from task 13.
	 */
	String blogCount = "";// 动态条数
	/**
	 * Event 3 from the blog preview opens the full blog list, but only when the user id is known;
	 * every other event is ignored.
	 */
	PickEventListener blogEventListener = new PickEventListener() {

		@Override
		public void onEvent(int event, Object param) {
			switch (event) {
			case 3:
				if (userInfo != null && StringUtil.isNotEmpty(userInfo.getUserid())) {
					Intent intent = new Intent(UserInfoDetailActivity.this, MyBlogActivity.class);
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("userName", userInfo.getNickname());
					intent.putExtra("m_index", 1);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_detail);
		headLayout = (RelativeLayout) findViewById(R.id.rl_head);
		Intent intent = getIntent();

		// The distance extra may be absent and then stays null until the user-info result
		// overwrites it.
		userId = intent.getStringExtra("userid");
		distance = intent.getStringExtra("distance");
		baseInfo = (UserBaseInfo) intent.getSerializableExtra("userInfo");
		blackListState = intent.getIntExtra("isBlackList", 0);
		// Read once per page open, so a change to the preference takes effect only on the next
		// visit.
		watchControl = SharedPrefs.getString("watchman_control", "0");

		this.dismissLoadingDialog();

		scrollView = (XScrollView) this.findViewById(R.id.sl_content);
		scrollView.init();
		avatarImg = (ImageView) findViewById(R.id.public_contact_head);
		avatarImg.setOnClickListener(clickListener);
		scrollView.setOnScrollChangedListener(this);
		// The navigation bar background starts fully transparent; onScroll raises its alpha as the
		// content scrolls under it.
		topBgDrawable = getResources().getDrawable(R.drawable.ms_data_top_bg);
		topBgDrawable.setAlpha(0);
		charmsLayout = (RelativeLayout) findViewById(R.id.rl_charms);

		hasWatchLayout = (RelativeLayout) findViewById(R.id.layout_has_watch);
		noWatchLayout = (RelativeLayout) findViewById(R.id.layout_no_watch);
		watchHonorText = (TextView) findViewById(R.id.tv_watch_honor);
		honorLayout = (RelativeLayout) findViewById(R.id.user_honor_layout);
		angelLayout = (FrameLayout) findViewById(R.id.layout_angel);
		angelHeadImg = (ImageView) findViewById(R.id.angel_head_img);
		onlineLayout = (LinearLayout) findViewById(R.id.ll_dis_online);
		locationIcon = (ImageView) findViewById(R.id.iv_location);
		blogNumText = (TextView) findViewById(R.id.tv_blog_num);
		dynamicNumText = (TextView) findViewById(R.id.tv_dynamic_num);
		blogLayout = (RelativeLayout) findViewById(R.id.rl_blog);
		focusImg = (ImageView) findViewById(R.id.iv_focus);
		ageLine = (LinearLayout) findViewById(R.id.rl_age_line);

		cancelFocusText = (TextView) findViewById(R.id.tv_canle_focus);

		heightLayout = (RelativeLayout) findViewById(R.id.rl_height);
		heightText = (TextView) findViewById(R.id.tv_height_num);
		heightLine = (LinearLayout) findViewById(R.id.rl_height_line);
		weightLayout = (RelativeLayout) findViewById(R.id.rl_weight);
		weightText = (TextView) findViewById(R.id.tv_weight_num);
		weightLine = (ImageView) findViewById(R.id.rl_weight_line);

		addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		addressLine = (ImageView) findViewById(R.id.address_layout_line);
		jobLayout = (RelativeLayout) findViewById(R.id.job_layout);
		jobLine = (ImageView) findViewById(R.id.job_layout_line);
		signLayout = (RelativeLayout) findViewById(R.id.sign_layout);
		signLine = (ImageView) findViewById(R.id.sign_layout_line);
		hobbyLayout = (RelativeLayout) findViewById(R.id.hobby_layout);
		ageLayout = (RelativeLayout) findViewById(R.id.rl_age);
		noStarText = (TextView) findViewById(R.id.tv_no_star);
		guardTitleText = (TextView) findViewById(R.id.tv_guard_title);
		photoPointImg = (ImageView) findViewById(R.id.yourself_photo_point);
		watchNameText = (TextView) findViewById(R.id.tv_watch_name);

		charmsLayout.setOnClickListener(this);
		starLayout = (LinearLayout) findViewById(R.id.ll_img_star);
		starImg1 = (ImageView) findViewById(R.id.iv_star1);
		starImg2 = (ImageView) findViewById(R.id.iv_star2);
		starImg3 = (ImageView) findViewById(R.id.iv_star3);
		starImg4 = (ImageView) findViewById(R.id.iv_star4);
		starImg5 = (ImageView) findViewById(R.id.iv_star5);
		charmNameText = (TextView) findViewById(R.id.tv_charms_name);
		charmLevelText = (StrokeTextView) findViewById(R.id.tv_charms_leve);

		starRowLayout = (RelativeLayout) findViewById(R.id.star_layout);
		goldcoinLayout = (LinearLayout) findViewById(R.id.ll_user_goldcoin);
		goldcoinText = (TextView) findViewById(R.id.tv_goldcoin);

		contributionLayout = (RelativeLayout) findViewById(R.id.rl_contribution_title);
		medalContentLayout = (LinearLayout) findViewById(R.id.ll_medal_content);
		// Contribution and medal sections start hidden and are shown only when their data arrives.
		contributionLayout.setVisibility(android.view.View.GONE);
		medalContentLayout.setVisibility(android.view.View.GONE);
		contributionNumText = (TextView) findViewById(R.id.tv_contribution_num);
		goodNumText = (TextView) findViewById(R.id.good_num);
		charmNumText = (TextView) findViewById(R.id.good_num);
		tuhaoNumText = (TextView) findViewById(R.id.tuhao_num);
		constellationText = (TextView) findViewById(R.id.tv_user_constellation);

		fansEntry = (RelativeLayout) findViewById(R.id.rl_fans);
		fansEntry.setOnClickListener(clickListener);
		followEntry = (RelativeLayout) findViewById(R.id.rl_follow);
		followEntry.setOnClickListener(clickListener);
		fansNumText = (TextView) findViewById(R.id.fans_num);
		followNumText = (TextView) findViewById(R.id.follow_num);
		addressText = (TextView) findViewById(R.id.tv_address);
		educationText = (TextView) findViewById(R.id.tv_xueli);
		incomeText = (TextView) findViewById(R.id.tv_income);
		emotionText = (TextView) findViewById(R.id.tv_love);
		educationLayout = (LinearLayout) findViewById(R.id.layout_xueli);
		incomeLayout = (LinearLayout) findViewById(R.id.layout_income);
		emotionLayout = (LinearLayout) findViewById(R.id.layout_love);
		jobText = (TextView) findViewById(R.id.tv_job);
		jobImg = (ImageView) findViewById(R.id.im_job);
		signText = (TextView) findViewById(R.id.tv_sign);
		hobbyText = (TextView) findViewById(R.id.tv_hobby1);
		sexText = (TextView) findViewById(R.id.tv_sex_num);
		dynamicDetailsLayout = (RelativeLayout) findViewById(R.id.rl_lp_Dynamic_Details);
		dynamicDetailsLine = (ImageView) findViewById(R.id.iv_lp_Dynamic_Details_line);
		levelLayout = (RelativeLayout) findViewById(R.id.level_layout);
		headFrame = (FrameLayout) findViewById(R.id.layout_frame_head);
		likeLayout = (FrameLayout) findViewById(R.id.layout_like);
		focusText = (TextView) findViewById(R.id.tv_focus);
		likeImg = (ImageView) findViewById(R.id.img_like);
		likeText = (TextView) findViewById(R.id.tv_like);
		vipLevelLayout = (RelativeLayout) findViewById(R.id.vip_level_layout);
		vipLevelStar = (ImageView) findViewById(R.id.vip_level_star);
		vipLevelImg = (ImageView) findViewById(R.id.tv_vip_level_img);
		tuhaoLevelLayout = (RelativeLayout) findViewById(R.id.user_head_leve_layout);
		fansLevelLayout = (RelativeLayout) findViewById(R.id.user_fans_layout);
		photoRecordImg = (ImageView) findViewById(R.id.img_photo_record);
		photoCarImg = (ImageView) findViewById(R.id.img_photo_car);
		angelHeadImg.setOnClickListener(clickListener);
		guardListBox = (LinearLayout) findViewById(R.id.public_user_detail_guardlist_box);
		guardTitleLayout = (RelativeLayout) findViewById(R.id.ll_guard_title);
		guardContentLayout = (LinearLayout) findViewById(R.id.ll_guard_content);
		guardContentLayout.setVisibility(android.view.View.GONE);
		guardTitleLayout.setVisibility(android.view.View.GONE);
		guardTitleLayout.setOnClickListener(clickListener);
		blogLayout.setOnClickListener(clickListener);
		RelativeLayout soundLayout = (RelativeLayout) findViewById(R.id.sound_layout);
		calltimeLayout = (RelativeLayout) findViewById(R.id.calltime_layout);
		carLayout = (RelativeLayout) findViewById(R.id.layout_car);
		ImageView locationView = (ImageView) findViewById(R.id.iv_location);
		TextView distanceLine = (TextView) findViewById(R.id.tv_distance_line);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		giftTextLayout = (LinearLayout) findViewById(R.id.ll_gift_txt);

		giftGrid = (GridView) findViewById(R.id.gv_gift_list);
		giftCountText = (TextView) findViewById(R.id.tv_gift_count);
		LinearLayout giftLayout = (LinearLayout) findViewById(R.id.ll_send_gift);

		backButton = (Button) findViewById(R.id.leftButton);
		rightButtonImg = (ImageView) findViewById(R.id.rightButton);
		navBar = (RelativeLayout) findViewById(R.id.navBar);

		backButton.setOnClickListener(this);
		sayFocusLayout = (LinearLayout) findViewById(R.id.ll_say_focus);
		removeBlackLayout = (LinearLayout) findViewById(R.id.ll_remove_black);

		signSoundIcon = (ImageView) findViewById(R.id.iv_signsound);
		signSoundAnimImg = (ImageView) findViewById(R.id.iv_signsound_anim);

		soundLayout.setOnClickListener(clickListener);
		signSoundAnimImg.setOnClickListener(clickListener);
		signSoundIcon.setOnClickListener(clickListener);
		removeBlackLayout.setOnClickListener(clickListener);
		giftLayout.setOnClickListener(clickListener);
		levelLayout.setOnClickListener(clickListener);
		dynamicDetailsLayout.setOnClickListener(clickListener);

		constellationText = (TextView) findViewById(R.id.tv_user_constellation);
		soundText = (TextView) findViewById(R.id.tv_sound);
		calltimeText = (TextView) findViewById(R.id.tv_calltime);
		carText = (TextView) findViewById(R.id.tv_car);
		tuhaoNameText = (TextView) findViewById(R.id.tv_tuhao_name);
		tuhaoLevelText = (StrokeTextView) findViewById(R.id.tv_tuhao_leve);

		calltimeLine = (ImageView) findViewById(R.id.line_calltime);

		fansLayout = (LinearLayout) findViewById(R.id.ll_fans);
		// Initial 72dp height for the fans row; refreshUserView later resizes it to 58dp or 70dp
		// depending on the honor levels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 72.0F));
		fansLayout.setLayoutParams(params);
		LinearLayout sayLayout = (LinearLayout) findViewById(R.id.ll_say);
		LinearLayout callLayout = (LinearLayout) findViewById(R.id.ll_call);
		focusLayout = (LinearLayout) findViewById(R.id.ll_focus);

		sayLayout.setOnClickListener(clickListener);
		focusLayout.setOnClickListener(clickListener);
		callLayout.setOnClickListener(clickListener);
		fansLayout.setOnClickListener(clickListener);

		sexLayout = (LinearLayout) findViewById(R.id.ll_user_sex);
		titleNickname = (TextView) findViewById(R.id.titleTextViewformishu);
		titleView = (TextView) findViewById(R.id.titleTextView);
		ageText = (TextView) findViewById(R.id.tv_user_age);
		distanceText = (TextView) findViewById(R.id.tv_distance);
		onlineText = (TextView) findViewById(R.id.tv_online);

		pictureNumText = (TextView) findViewById(R.id.tv_picture_num);
		signSoundSecondsText = (TextView) findViewById(R.id.tv_signsound_seconds);
		usernameText = (TextView) findViewById(R.id.tv_mosheng_num);
		onlineText = (TextView) findViewById(R.id.tv_online);
		levelTensImg = (ImageView) findViewById(R.id.iv_user_level1);
		levelOnesImg = (ImageView) findViewById(R.id.iv_user_level2);

		levelBadgeLayout = (RelativeLayout) findViewById(R.id.user_level);
		pictureLayout = (RelativeLayout) findViewById(R.id.rl_picture);
		pictureLayout.setOnClickListener(clickListener);

		signSoundLayout = (LinearLayout) findViewById(R.id.ll_signsound);
		medalListBox = (LinearLayout) findViewById(R.id.public_user_detail_medallist_box);

		// A blacklist state of 0 shows the chat and follow bar and the more button; any other
		// value shows only the remove-from-blacklist row.
		if (blackListState == 0) {
			sayFocusLayout.setVisibility(android.view.View.VISIBLE);
			removeBlackLayout.setVisibility(android.view.View.GONE);
			rightButtonImg.setVisibility(android.view.View.VISIBLE);
		} else {
			sayFocusLayout.setVisibility(android.view.View.GONE);
			removeBlackLayout.setVisibility(android.view.View.VISIBLE);
			rightButtonImg.setVisibility(android.view.View.GONE);
		}

		// For the user ID "8000" most actions and rows are hidden. The say/focus bar is hidden and
		// then shown again, leaving only the say button inside it.
		if (StringUtil.isNotEmpty(userId) && userId.equals("8000")) {
			onlineLayout.setVisibility(android.view.View.GONE);
			titleView.setVisibility(android.view.View.GONE);
			titleNickname.setVisibility(android.view.View.VISIBLE);
			sayFocusLayout.setVisibility(android.view.View.GONE);
			removeBlackLayout.setVisibility(android.view.View.GONE);
			rightButtonImg.setVisibility(android.view.View.GONE);
			fansLayout.setVisibility(android.view.View.GONE);
			pictureLayout.setVisibility(android.view.View.GONE);
			callLayout.setVisibility(android.view.View.GONE);
			focusLayout.setVisibility(android.view.View.GONE);
			sayFocusLayout.setVisibility(android.view.View.VISIBLE);
			sayLayout.setVisibility(android.view.View.VISIBLE);
			soundLayout.setVisibility(android.view.View.GONE);
			calltimeLayout.setVisibility(android.view.View.GONE);
			locationView.setVisibility(android.view.View.GONE);
			distanceLine.setVisibility(android.view.View.GONE);
		}

		// Any tap on a gift cell opens the gift shop for this user, whatever gift was tapped.
		giftAdapter = new GiftAdapter(this, giftList);
		giftGrid.setAdapter(giftAdapter);
		giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserInfoDetailActivity.this, GiftShopActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			}
		});
		// Cached blog JSON for this user is parsed before any network call: the "data" array is
		// turned into BlogEntity objects with Gson, so the preview and its count show immediately.
		// A missing or unparsable cache leaves the empty list in place.
		String dynamicControlJson = SharedPrefs.getDynamicBackData(userId);
		if (!StringUtil.isEmpty(dynamicControlJson)) {
			JSONObject jsonObject = JsonUtils.parseJsonObject(dynamicControlJson);
			if (jsonObject != null) {
				if (jsonObject.has("data")) {
					JSONArray jsonArray = JsonUtils.optJsonArray(jsonObject, "data");
					if (jsonArray != null) {
						if (!StringUtil.isEmpty(jsonArray.toString())) {
							Gson gson = new Gson();
							blogs = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<BlogEntity>>() {
							}.getType());
						}
					}
				}
			}
		}
		// The count label shows the cached list size, for example 3 cached entries give "3" and
		// none give "0", until task 13 supplies the server count.
		int size = blogs.size();
		blogCount = size > 0 ? String.valueOf(size) : "0";
		blogNumText.setText(blogCount);

		blogScroll = (BlogHorizontalScrollView) findViewById(R.id.view_blog_album);
		blogAdapter = new BlogAdapter(this, blogs, false, blogEventListener);
		blogScroll.setAdapter(blogAdapter);

		Double[] latlng = ApplicationBase.getLocation();
		// Fetches the full profile as task 2, passing the user id and then elements 1 and 0 of the
		// stored location, in that order.
		new FetchUserInfoTask(this, 2).execute(new String[] { String.valueOf(userId), String.valueOf(latlng[1]), String.valueOf(latlng[0]) });
		new FetchAlbumListTask(this).execute(new String[] { userId });
		// Guards cached in the local database, keyed by the signed-in user id, are posted as
		// message 2 right away so the section appears before GuardListTask returns.
		UserGuardDb dao = UserGuardDb.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
		ArrayList<UserGuardInfo> guardInfos = dao.queryGuardUsers(userId);
		sendHandlerMessage(2, guardInfos);
		// First blog page: page "0" with 40 entries; onScroll later asks for the rest.
		loadBlogs("0", String.valueOf(40));
		new MedalListTask(this, 11).execute(new String[] { String.valueOf(userId) });
		new LoadBlogListTask(this, 13).execute(new String[] { String.valueOf(userId) });
		loadUserExtras();

		loadPhotoAlbum();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Universal Image Loader keeps its first configuration when it is already initialized, so
		// this call only takes effect if no earlier screen initialized it.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
				.build();
		// 初始化ImageLoader
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		vipImages = NearbyParser.getVipImages();

		// The focus listener is shared through the AudioFocusHelper singleton and is cleared in
		// onDestroy. Losing focus turns the speaker off and sets navigating, so onPause will not
		// reset playback. Regaining focus turns the speaker on only when there is no connection
		// and clears navigating.
		AudioFocusHelper.getInstance().setListener(new AudioFocusHelper.AudioFocusListener() {

			@Override
			public void onFocusLost() {
				setSpeakerOn(false);
				navigating = true;
			}

			@Override
			public void onFocusGained() {
				if (!NetworkState.getInstance().isConnected()) {
					setSpeakerOn(true);
				} else {
					setSpeakerOn(false);
				}
				navigating = false;
			}
		});
		// 注册广播
		watchReceiver = new WatchListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrivio.view.action_watch_list_change");
		filter.addAction("com.telrivio.seng.blog.gift.action");
		this.registerReceiver(watchReceiver, filter, AppBroadcasts.PERMISSION, null);

	}

	/**
	 * Every resume replaces userInfo with the cached copy from UserManager, then fills the gaps
	 * from the UserBaseInfo passed in. If both are missing, userInfo stays null and
	 * refreshUserView draws nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		dismissLoadingDialog();
		if (StringUtil.isNotEmpty(userId)) {
			userInfo = userDao.getUserInfo("" + userId);
		}

		if (userInfo == null && baseInfo != null) {
			userInfo = new UserInfo();
			userInfo.setAge(baseInfo.getAge());
			userInfo.setAvatar(baseInfo.getAvatar());
			userInfo.setGender(baseInfo.getGender());
			userInfo.setNickname(baseInfo.getNickname());
			userInfo.setSignsound(baseInfo.getSignsound());
			userInfo.setSigntext(baseInfo.getSigntext());
			userInfo.setUserid(baseInfo.getUserid());
			userInfo.setIsfollowed(baseInfo.getIsfollowed());
		}
		refreshUserView();
	}

	/**
	 * Marks the load as running before the task starts, so onScroll cannot start another request
	 * in the meantime.
	 */
	private void loadBlogs(String page, String pagesize) {
		blogsLoading = true;
		new NearbyListTask(this).execute(new String[] { userId, page, pagesize });
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserView() {
		// Fills every profile row from userInfo. It runs on each resume and again after the task-2
		// result, so every branch sets both the shown and the hidden state instead of assuming a
		// fresh layout.
		if (userInfo != null) {
			// The verified row and its divider appear only when avatar_verify is "1"; any other
			// value hides both.
			if (StringUtil.isNotEmpty(userInfo.getAvatar_verify()) && userInfo.getAvatar_verify().equals("1")) {
				if (calltimeLayout != null) {
					calltimeLayout.setVisibility(android.view.View.VISIBLE);
				}
				if (calltimeLine != null) {
					calltimeLine.setVisibility(android.view.View.VISIBLE);
				}
				if (photoRecordImg != null) {
					photoRecordImg.setBackgroundResource(R.drawable.ms_yourself_certificate_ok);
				}
				if (calltimeText != null) {
					calltimeText.setText("已认证");
				}
			} else {
				if (calltimeLayout != null) {
					calltimeLayout.setVisibility(android.view.View.GONE);
				}
				if (calltimeLine != null) {
					calltimeLine.setVisibility(android.view.View.GONE);
				}
			}
			if (StringUtil.isNotEmpty(userInfo.getCar_verify()) && userInfo.getCar_verify().equals("1")) {
				if (carLayout != null) {
					carLayout.setVisibility(android.view.View.VISIBLE);
				}
				if (imageLoader != null && photoCarImg != null && StringUtil.isNotEmpty(userInfo.getCar_img())) {
					imageLoader.displayImage(userInfo.getCar_img(), photoCarImg, imageOptions);
				}

				if (carText != null && StringUtil.isNotEmpty(userInfo.getCar_type())) {
					carText.setText(userInfo.getCar_type());
				}
			} else if (carLayout != null) {
				carLayout.setVisibility(android.view.View.GONE);
			}
			// The VIP badge is shown only for a level other than "0" that has a non-empty image in
			// vipImages. Otherwise nothing is changed, so the badge keeps its layout state.
			if (!StringUtil.isEmpty(userInfo.getVip_level())) {
				if (!userInfo.getVip_level().equals("0") && vipImages != null && vipImages.get(userInfo.getVip_level()) != null
						&& StringUtil.isNotEmpty(vipImages.get(userInfo.getVip_level()).getImg_info())) {
					if (vipLevelLayout != null) {
						vipLevelLayout.setVisibility(android.view.View.VISIBLE);
					}
					if (vipLevelStar != null) {
						vipLevelStar.setVisibility(android.view.View.VISIBLE);
					}
					ImageLoader.getInstance().displayImage(vipImages.get(userInfo.getVip_level()).getImg_info(), vipLevelImg, bannerOptions);
				}
			}
			UserHonor charm_Honor = userInfo.getCharm_honor();
			UserHonor tuhao_Honor = userInfo.getTuhao_honor();

			// When both honor levels are "0" the fans row shrinks to 58dp and all honor badges are
			// hidden; otherwise it is 70dp. In that case INVISIBLE is used for a single zero
			// level, so the other badge keeps its place.
			if (charm_Honor != null && tuhao_Honor != null && charm_Honor.getLevel().equals("0") && tuhao_Honor.getLevel().equals("0")) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 58.0F));
				fansLayout.setLayoutParams(params);
				if (honorLayout != null) {
					honorLayout.setVisibility(android.view.View.GONE);
				}
				if (tuhaoLevelLayout != null) {
					tuhaoLevelLayout.setVisibility(android.view.View.GONE);
				}
				if (fansLevelLayout != null) {
					fansLevelLayout.setVisibility(android.view.View.GONE);
				}
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 70.0F));
				if (fansLayout != null) {
					fansLayout.setLayoutParams(params);
				}
				if (charm_Honor != null) {
					if (charmLevelText != null)
						charmLevelText.setText("LV" + charm_Honor.getLevel());
					if (charmNameText != null)
						charmNameText.setText(charm_Honor.getName());
					if (honorLayout != null) {
						if (charm_Honor.getLevel().equals("0")) {
							honorLayout.setVisibility(android.view.View.INVISIBLE);
						} else {
							honorLayout.setVisibility(android.view.View.VISIBLE);
						}
					}
				} else {
					if (honorLayout != null) {
						honorLayout.setVisibility(android.view.View.INVISIBLE);
					}
				}

				if (tuhao_Honor != null) {
					if (tuhaoLevelText != null)
						tuhaoLevelText.setText("LV" + tuhao_Honor.getLevel());
					if (tuhaoNameText != null)
						tuhaoNameText.setText(tuhao_Honor.getName());
					if (tuhaoLevelLayout != null) {
						if (tuhao_Honor.getLevel().equals("0")) {
							tuhaoLevelLayout.setVisibility(android.view.View.INVISIBLE);
						} else {
							tuhaoLevelLayout.setVisibility(android.view.View.VISIBLE);
						}
					}
				} else {
					if (tuhaoLevelLayout != null) {
						tuhaoLevelLayout.setVisibility(android.view.View.INVISIBLE);
					}
				}
			}

			if (isLiked()) {
				if (likeImg != null) {
					likeImg.setBackgroundResource(R.drawable.btn_userinfo_liked_bg);
				}
				if (likeText != null) {
					likeText.setText("有好感");
				}
			} else {
				if (likeImg != null) {
					likeImg.setBackgroundResource(R.drawable.btn_userinfo_like_bg);
				}
				if (likeText != null) {
					likeText.setText("有好感");
				}
			}

			if (titleNickname != null) {
				if (StringUtil.isEmpty(userInfo.getNickname())) {
					titleNickname.setText("");
				} else {
					titleNickname.setText(userInfo.getNickname());
				}
			}
			if (titleView != null) {
				if (StringUtil.isEmpty(userInfo.getNickname())) {
					titleView.setText("");
				} else {
					titleView.setText(userInfo.getNickname());
				}
			}
			// Voice value is parsed as a double, so "0" and "0.0" both show the no-value text,
			// while "85" shows the number followed by the unit character.
			if (soundText != null) {
				if (StringUtil.isEmpty(userInfo.getVoice_value())) {
					soundText.setText("无");
					soundText.setTextColor(Color.parseColor("#000000"));
				} else {
					if (Double.parseDouble((userInfo.getVoice_value())) == 0) {
						soundText.setText(new StringBuilder("无").toString());
					} else {
						soundText.setText(new StringBuilder(String.valueOf(userInfo.getVoice_value())).append("分").toString());
					}
				}
			}
			// The gift section is shown only for a non-zero count; an empty string or a count
			// parsing to 0 hides the grid and its header.
			if (StringUtil.isEmpty(userInfo.getGift_num())) {
				if (giftGrid != null) {
					giftGrid.setVisibility(android.view.View.GONE);
				}
				if (giftTextLayout != null) {
					giftTextLayout.setVisibility(android.view.View.GONE);
				}
			} else {
				if (Integer.parseInt(userInfo.getGift_num()) == 0) {
					if (giftGrid != null) {
						giftGrid.setVisibility(android.view.View.GONE);
					}
					if (giftTextLayout != null) {
						giftTextLayout.setVisibility(android.view.View.GONE);
					}
				} else {
					if (giftTextLayout != null) {
						giftTextLayout.setVisibility(android.view.View.VISIBLE);
					}
					if (giftGrid != null) {
						giftGrid.setVisibility(android.view.View.VISIBLE);
					}

					if (giftCountText != null)
						giftCountText.setText("收到的礼物 (" + userInfo.getGift_num() + ")");
				}
			}

			// The avatar falls back in order: the large avatar, then the avatar from the passed
			// base info, then the static background drawable.
			if (!StringUtil.isEmpty(userInfo.getAvatar_large())) {
				if (avatarImg != null) {
					ImageLoader.getInstance().displayImage(userInfo.getAvatar_large(), avatarImg, bannerOptions);
				}
			} else {
				if (baseInfo != null && !StringUtil.isEmpty(baseInfo.getAvatar())) {
					if (avatarImg != null) {
						ImageLoader.getInstance().displayImage(baseInfo.getAvatar(), avatarImg, bannerOptions);
					}
				} else {
					if (avatarImg != null) {
						avatarImg.setBackgroundResource(R.drawable.ms_data_bg);
					}
				}
			}

			if (!StringUtil.isEmpty(userInfo.getAge()) && !userInfo.getAge().equals("0")) {
				setRowVisibility(ageLayout, ageLine, 1);
				if (ageText != null)
					ageText.setText(new StringBuilder(String.valueOf(userInfo.getAge())).append("岁").toString());
			} else {
				setRowVisibility(ageLayout, ageLine, 0);
			}
			if (!StringUtil.isEmpty(userInfo.getBlogs())) {
				if (dynamicNumText != null)
					dynamicNumText.setText(userInfo.getBlogs());
			} else {
				if (dynamicNumText != null)
					dynamicNumText.setText("0");
			}

			// The shown following count is the stored count plus one: "12" shows "13", and an
			// empty value shows "1".
			if (!StringUtil.isEmpty(userInfo.getFollowing())) {
				if (followNumText != null)
					followNumText.setText("" + (Integer.parseInt(userInfo.getFollowing()) + 1));
			} else {
				if (followNumText != null)
					followNumText.setText("1");
			}

			// Followers also show one more than stored. Text size is 15 for strings longer than
			// five characters, for example "123456", and 17 otherwise.
			if (!StringUtil.isEmpty(userInfo.getFollowers())) {
				if (fansNumText != null) {
					fansNumText.setText("" + (Integer.parseInt(userInfo.getFollowers()) + 1));
					if (userInfo.getFollowers().length() > 5) {
						fansNumText.setTextSize(15);
					} else {
						if (userInfo.getFollowers().length() >= 0 && userInfo.getFollowers().length() <= 5) {
							fansNumText.setTextSize(17);
						}
					}
				}
			} else {
				if (fansNumText != null)
					fansNumText.setText("1");
			}

			// A city of "0" counts as unset and hides the address row; the province and city check
			// further down sets this row again.
			if (StringUtil.isEmpty(userInfo.getCity()) || userInfo.getCity().equals("0")) {
				setRowVisibility(addressLayout, addressLine, 0);
			} else {
				setRowVisibility(addressLayout, addressLine, 1);
				if (addressText != null)
					addressText.setText(userInfo.getCity());
			}
			// Stored option values start at 1, and 0 means unset, so one is subtracted before the
			// lookup: "3" becomes index 2 in option list 2. Income and emotional state below
			// follow the same rule with lists 3 and 4.
			if (StringUtil.isEmpty(userInfo.getQualifications()) || "0".equals(userInfo.getQualifications())) {
				if (educationText != null)
					educationText.setText("未设置");
				if (educationLayout != null)
					educationLayout.setVisibility(android.view.View.GONE);
			} else {
				int xueli = StringUtil.toInt(userInfo.getQualifications());
				if (xueli > 0)
					xueli--;
				if (educationText != null)
					educationText.setText(UserBaseInfoActivity.getOptionText(2, xueli));
				if (educationLayout != null)
					educationLayout.setVisibility(android.view.View.VISIBLE);
			}

			if (StringUtil.isEmpty(userInfo.getIncome()) || "0".equals(userInfo.getIncome())) {
				if (incomeText != null)
					incomeText.setText("未设置");
				if (incomeLayout != null)
					incomeLayout.setVisibility(android.view.View.GONE);
			} else {
				int income = StringUtil.toInt(userInfo.getIncome());
				if (income > 0)
					income--;
				if (incomeText != null)
					incomeText.setText(UserBaseInfoActivity.getOptionText(3, income));
				if (incomeLayout != null)
					incomeLayout.setVisibility(android.view.View.VISIBLE);
			}

			if (StringUtil.isEmpty(userInfo.getEmotional_states()) || "0".equals(userInfo.getEmotional_states())) {
				if (emotionText != null)
					emotionText.setText("未设置");
				if (emotionLayout != null)
					emotionLayout.setVisibility(android.view.View.GONE);
			} else {
				int emotional_states = StringUtil.toInt(userInfo.getEmotional_states());
				if (emotional_states > 0)
					emotional_states--;
				if (emotionText != null)
					emotionText.setText(UserBaseInfoActivity.getOptionText(4, emotional_states));
				if (emotionLayout != null)
					emotionLayout.setVisibility(android.view.View.VISIBLE);
			}

			// The job icon is chosen by the first character of the job text. A text starting with
			// any other character keeps the icon's previous background.
			if (!StringUtil.isEmpty(userInfo.getJob())) {
				if (jobText != null)
					jobText.setText(userInfo.getJob());
				if (jobImg != null) {
					jobImg.setVisibility(android.view.View.VISIBLE);
					if ("信".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_it);
					} else if ("金".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_jin);
					} else if ("商".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_shang);
					} else if ("工".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_gong);
					} else if ("交".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_jiao);
					} else if ("文".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_wen);
					} else if ("娱".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_yi);
					} else if ("公".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_zheng);
					} else if ("学".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_xue);
					} else if ("无".equals(userInfo.getJob().substring(0, 1))) {
						jobImg.setBackgroundResource(R.drawable.ms_zhiye_wu);
					}
				}
				setRowVisibility(jobLayout, jobLine, 1);
			} else {
				setRowVisibility(jobLayout, jobLine, 0);
			}
			// Only the hobby row is hidden when the hobby is empty, because it has no divider.
			if (!StringUtil.isEmpty(userInfo.getHobby())) {
				if (hobbyText != null)
					hobbyText.setText(userInfo.getHobby());
			} else {
				setRowVisibility(hobbyLayout, null, 0);
			}

			// Checked again with a string comparison against "0", so the gift section ends in the
			// same state as the earlier parse-based check.
			if (StringUtil.isEmpty(userInfo.getGift_num()) || userInfo.getGift_num().equals("0")) {
				if (giftGrid != null) {
					giftGrid.setVisibility(android.view.View.GONE);
				}
				if (giftTextLayout != null) {
					giftTextLayout.setVisibility(android.view.View.GONE);
				}
			} else {
				if (giftGrid != null) {
					giftGrid.setVisibility(android.view.View.VISIBLE);
				}
				if (giftTextLayout != null) {
					giftTextLayout.setVisibility(android.view.View.VISIBLE);
				}
				if (giftCountText != null)
					giftCountText.setText("收到的礼物 (" + userInfo.getGift_num() + ")");
			}

			if (!StringUtil.isEmpty(userInfo.getSigntext())) {
				if (followNumText != null)
					signText.setText(userInfo.getSigntext());
				setRowVisibility(signLayout, signLine, 1);
			} else {
				setRowVisibility(signLayout, signLine, 0);
			}

			if (followNumText != null) {
				if (!StringUtil.isEmpty(userInfo.getFollowing())) {
					followNumText.setText("" + (Integer.parseInt(userInfo.getFollowing()) + 1));
				} else {
					followNumText.setText("1");
				}
			}

			if (sexText != null) {
				if (!StringUtil.isEmpty(userInfo.getGender()) && "1".equals(userInfo.getGender())) {
					sexText.setText("男");
				} else {
					sexText.setText("女");
				}
			}

			if (!StringUtil.isEmpty(userInfo.getHeight()) && !userInfo.getHeight().equals("0")) {
				if (heightText != null)
					heightText.setText(new StringBuilder(String.valueOf(userInfo.getHeight())).append("cm").toString());
				setRowVisibility(heightLayout, heightLine, 1);
			} else {
				setRowVisibility(heightLayout, heightLine, 0);
			}

			if (!StringUtil.isEmpty(userInfo.getWeight()) && !userInfo.getWeight().equals("0")) {
				setRowVisibility(weightLayout, weightLine, 1);
				if (weightText != null)
					weightText.setText(new StringBuilder(String.valueOf(userInfo.getWeight())).append("kg").toString());
			} else {
				setRowVisibility(weightLayout, weightLine, 0);
			}

			// Overrides the city-only address set above: with both province and city present the
			// text becomes "province city", otherwise the row is hidden.
			if (!StringUtil.isEmpty(userInfo.getProvince()) && !StringUtil.isEmpty(userInfo.getCity())) {
				if (addressText != null)
					addressText.setText(new StringBuilder(String.valueOf(userInfo.getProvince())).append(" ").append(userInfo.getCity()).toString());
				setRowVisibility(addressLayout, addressLine, 1);
			} else {
				setRowVisibility(addressLayout, addressLine, 0);
			}

			if (!StringUtil.isEmpty(userInfo.getGoldcoin())) {
				userId.equals("8000");
			}

			// Everything from here on runs only when a gender is set. "1" and "2" choose the
			// stroke and text colors of the honor badges and the honor background; any other value
			// keeps the current colors.
			if (!StringUtil.isEmpty(userInfo.getGender())) {
				if (userInfo.getGender().equals("1")) {
					if (tuhaoLevelText != null)
						tuhaoLevelText.setStrokeColor(Color.parseColor("#df6605"));
					if (tuhaoNameText != null)
						tuhaoNameText.setTextColor(Color.parseColor("#df6605"));
					if (charmLevelText != null)
						charmLevelText.setStrokeColor(Color.parseColor("#1278d8"));
					if (charmNameText != null)
						charmNameText.setTextColor(Color.parseColor("#1278d8"));
					honorLayout.setBackgroundResource(R.drawable.ms_grade_charm_man_icon);
				} else if (userInfo.getGender().equals("2")) {
					if (tuhaoLevelText != null)
						tuhaoLevelText.setStrokeColor(Color.parseColor("#df6605"));
					if (tuhaoNameText != null)
						tuhaoNameText.setTextColor(Color.parseColor("#df6605"));
					if (charmLevelText != null)
						charmLevelText.setStrokeColor(Color.parseColor("#b93bbd"));
					if (charmNameText != null)
						charmNameText.setTextColor(Color.parseColor("#b93bbd"));
					if (honorLayout != null)
						honorLayout.setBackgroundResource(R.drawable.ms_grade_charm_girl_icon);
				}

				if (constellationText != null) {
					if (!StringUtil.isEmpty(userInfo.getConstellation())) {
						constellationText.setText(userInfo.getConstellation());
					} else {
						constellationText.setText("");
					}
				}

				if (this.distanceText != null) {
					if (!StringUtil.isEmpty(userInfo.getDistance())) {
						this.distanceText.setText(userInfo.getDistance());
					} else {
						this.distanceText.setText("");
					}
				}

				// Follow relation codes: "1" and "2" count as following, and "3" and "0" as not
				// following. The button update is posted as message 5 or 6 rather than done
				// inline.
				if (!StringUtil.isEmpty(userInfo.getIsfollowed())) {
					if (userInfo.getIsfollowed().equals("1") || userInfo.getIsfollowed().equals("2")) {
						isFollowing = true;
						Message follow = Message.obtain();
						follow.what = 5;
						handler.sendMessage(follow);
					} else if (userInfo.getIsfollowed().equals("3") || userInfo.getIsfollowed().equals("0")) {
						isFollowing = false;
						Message unfollow = Message.obtain();
						unfollow.what = 6;
						handler.sendMessage(unfollow);
					}
				}

				if (this.goodNumText != null) {
					if (!StringUtil.isEmpty(this.userInfo.getCharm())) {
						this.goodNumText.setText(this.userInfo.getCharm());
					} else {
						this.goodNumText.setText("");
					}
				}

				if (this.charmNumText != null) {
					if (!StringUtil.isEmpty(this.userInfo.getCharm())) {
						this.charmNumText.setText(userInfo.getCharm());
						if (userInfo.getCharm().length() > 5) {
							charmNumText.setTextSize(15);
						} else {
							if (userInfo.getCharm().length() >= 0 && userInfo.getCharm().length() <= 5) {
								charmNumText.setTextSize(17);
							}
						}
					} else {
						this.charmNumText.setText("");
					}
				}

				if (this.tuhaoNumText != null) {
					if (!StringUtil.isEmpty(this.userInfo.getTuhao_value())) {
						// The tuhao value is parsed as a double and truncated, so "123.9" shows
						// "123". The text size still follows the raw string length.
						int newTuhao = (int) Double.parseDouble(this.userInfo.getTuhao_value());
						this.tuhaoNumText.setText(new StringBuilder(String.valueOf(newTuhao)).toString());
						if (this.userInfo.getTuhao_value().length() > 5)
							tuhaoNumText.setTextSize(15);
						else if ((this.userInfo.getTuhao_value().length() >= 0) && (this.userInfo.getTuhao_value().length() <= 5))
							tuhaoNumText.setTextSize(17);
					} else {
						this.tuhaoNumText.setText("");
					}
				}

				// The level is split into two decimal digits drawn as images. Level 25 gives tens
				// 2 and ones 5, level 7 hides the tens image, and a level whose last two digits
				// are both zero, such as 0 or 100, hides the badge.
				if (!StringUtil.isEmpty(this.userInfo.getLevel())) {
					int levelTens = 0;
					int levelOnes = 0;
					int bgResId = 0;
					Long level = StringUtil.toLong(userInfo.getLevel());
					levelOnes = (int) (level % 10L);
					levelTens = (int) (level / 10L % 10L);
					if ((levelTens == 0) && (levelOnes == 0)) {
						if (levelBadgeLayout != null) {
							levelBadgeLayout.setVisibility(android.view.View.GONE);
						}
					} else {
						if (levelBadgeLayout != null) {
							levelBadgeLayout.setVisibility(android.view.View.VISIBLE);
						}
						if (levelTensImg != null) {
							levelTensImg.setVisibility(android.view.View.VISIBLE);
						}
						if (levelOnesImg != null) {
							levelOnesImg.setVisibility(android.view.View.VISIBLE);
						}

						switch (levelTens) {
						case 0:
							bgResId = R.drawable.ms_level_0;
							if (levelTensImg != null) {
								levelTensImg.setVisibility(android.view.View.GONE);
							}
							break;
						case 1:
							bgResId = R.drawable.ms_level_1;
							break;
						case 2:
							bgResId = R.drawable.ms_level_2;
							break;
						case 3:
							bgResId = R.drawable.ms_level_3;
							break;
						case 4:
							bgResId = R.drawable.ms_level_4;
							break;
						case 5:
							bgResId = R.drawable.ms_level_5;
							break;
						case 6:
							bgResId = R.drawable.ms_level_6;
							break;
						case 7:
							bgResId = R.drawable.ms_level_7;
							break;
						case 8:
							bgResId = R.drawable.ms_level_8;
							break;
						case 9:
							bgResId = R.drawable.ms_level_9;
							break;
						default:
							break;
						}
						if (levelTensImg != null) {
							levelTensImg.setBackgroundResource(bgResId);
						}
						switch (levelOnes) {
						case 0:
							bgResId = R.drawable.ms_level_0;
							break;
						case 1:
							bgResId = R.drawable.ms_level_1;
							break;
						case 2:
							bgResId = R.drawable.ms_level_2;
							break;
						case 3:
							bgResId = R.drawable.ms_level_3;
							break;
						case 4:
							bgResId = R.drawable.ms_level_4;
							break;
						case 5:
							bgResId = R.drawable.ms_level_5;
							break;
						case 6:
							bgResId = R.drawable.ms_level_6;
							break;
						case 7:
							bgResId = R.drawable.ms_level_7;
							break;
						case 8:
							bgResId = R.drawable.ms_level_8;
							break;
						case 9:
							bgResId = R.drawable.ms_level_9;
							break;
						default:
							break;
						}
						if (levelOnesImg != null) {
							levelOnesImg.setBackgroundResource(bgResId);
						}
					}
					// Badge background by range: 1 to 3, 4 to 9 and 10 to 99 each have their own
					// drawable. Other values keep the previous background.
					if (levelBadgeLayout != null) {
						if ((level >= 1L) && (level < 4L)) {
							levelBadgeLayout.setBackgroundResource(R.drawable.ms_level_icon1);
						} else if ((level >= 4L) && (level < 10L)) {
							levelBadgeLayout.setBackgroundResource(R.drawable.ms_level_icon2);
						} else if ((level >= 10L) && (level < 100L)) {
							levelBadgeLayout.setBackgroundResource(R.drawable.ms_level_icon3);
						}
					}
				} else {
					if (levelBadgeLayout != null) {
						levelBadgeLayout.setVisibility(android.view.View.GONE);
					}
				}
				if (usernameText != null) {
					if (!StringUtil.isEmpty(this.userInfo.getUsername())) {
						usernameText.setText(this.userInfo.getUsername());
					} else {
						usernameText.setText("");
					}
				}

				// A duration of "0" hides the seconds text and fixes the sound bubble at 60dp
				// wide; any other duration, such as "8", is shown with two apostrophes after it.
				// An empty duration leaves the bubble unchanged.
				if (signSoundLayout != null) {
					if (!StringUtil.isEmpty(this.userInfo.getSignsound())) {
						signSoundLayout.setVisibility(android.view.View.VISIBLE);
						if (!StringUtil.isEmpty(this.userInfo.getSignsoundtime())) {
							if (Integer.parseInt(this.userInfo.getSignsoundtime()) == 0) {
								if (signSoundSecondsText != null) {
									signSoundSecondsText.setVisibility(android.view.View.GONE);
								}
								RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) signSoundLayout.getLayoutParams();
								layoutParams2.width = DeviceUtils.dpToPx(this, 60.0F);
								layoutParams2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

								signSoundLayout.setLayoutParams(layoutParams2);
							} else {
								if (signSoundSecondsText != null) {
									signSoundSecondsText.setVisibility(android.view.View.VISIBLE);
									signSoundSecondsText.setText(new StringBuilder(String.valueOf(this.userInfo.getSignsoundtime())).append("''").toString());
								}
							}
						}
					} else {
						signSoundLayout.setVisibility(android.view.View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Type 0 hides a row and its divider line; any other type shows both. Null views are skipped,
	 * so a row without a divider can pass null.
	 */
	private static void setRowVisibility(RelativeLayout rl, View iv, int type) {
		if (type == 0) {
			if (rl != null) {
				rl.setVisibility(android.view.View.GONE);
			}
			if (iv != null) {
				iv.setVisibility(android.view.View.GONE);
			}
		} else {
			if (rl != null) {
				rl.setVisibility(android.view.View.VISIBLE);
			}
			if (iv != null) {
				iv.setVisibility(android.view.View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// AudioFocusHelper is a singleton, so its focus listener is cleared here to stop callbacks
		// into a destroyed page.
		AudioFocusHelper.getInstance().stop();
		AudioFocusHelper.getInstance().setListener(null);
		releaseWakeLock();
		// The receiver reference is cleared after unregistering so a second pass through here does
		// not unregister it twice.
		if (watchReceiver != null) {
			this.unregisterReceiver(watchReceiver);
			watchReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * The audio is released after the base finish, then isFinished is set so that late sound paths
	 * and user-info results no longer start playback.
	 */
	@Override
	public void finish() {
		super.finish();
		releaseAudio();
		isFinished = true;
	}

	/**
	 * The listener is detached before stopping, so any state change the stop reports does not
	 * reach audioCallback. The speaker is then switched back on for other screens.
	 */
	private void releaseAudio() {
		isPlaying = false;
		voicePlayer.listener = null;
		voicePlayer.stop();
		releaseWakeLock();
		AudioPlayer.setSpeakerOn(true);
	}

	/**
	 * 打开聊天页面
	 **/
	final void openChatPage() {
		Intent intent = new Intent(UserInfoDetailActivity.this, NewChatActivity.class);
		intent.putExtra("userid", userId);
		intent.putExtra("distance", distance);
		startActivity(intent);
	}

	/**
	 * Handles clicks routed to the activity itself rather than to clickListener. A running voice
	 * is reset first so that any action stops it.
	 */
	@Override
	public void onClick(View v) {
		if (isPlaying) {
			resetPlayState();
			isPlaying = false;
		}
		switch (v.getId()) {
		case R.id.leftButton:// 上一步
		case R.id.ll_leftButton:// 上一步
			finish();
			this.resetPlayState();
			break;
		// The more menu offers two actions: id 1 opens the report reasons and id 2 asks for
		// confirmation before blocking.
		case R.id.rightButton: {// 右侧更多按钮
			resetPlayState();
			MenuDialog dialog = new MenuDialog(UserInfoDetailActivity.this);
			List<MenuItem> items = new ArrayList<MenuItem>();
			MenuItem reportItem = new MenuItem(1, "举报");
			MenuItem blockItem = new MenuItem(2, "拉黑");
			items.add(reportItem);
			items.add(blockItem);
			dialog.setItems(items);
			dialog.setTitle("更多操作");
			dialog.setActionListener(new MenuDialog.ActionDialogListener() {
				@Override
				public void onMenuItemClick(int actionId, MenuDialog dialog) {
					switch (actionId) {
					case 1:
						showReportMenu();
						break;
					case 2:
						showBlockDialog();
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
			break;
		}
		case R.id.rl_goods: {// 土豪样式
			if (!NetworkUtil.hasNetwork()) {
				ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
				return;
			}
			Intent tuhaoHelpIntent = new Intent(UserInfoDetailActivity.this, SetHelpActivity.class);
			tuhaoHelpIntent.putExtra("helpName", "tuhao");
			openActivity(tuhaoHelpIntent);
			break;
		}
		case R.id.rl_charms: {// 魅力值
			if (!NetworkUtil.hasNetwork()) {
				ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
				return;
			}
			Intent intent = new Intent(UserInfoDetailActivity.this, SetHelpActivity.class);
			intent.putExtra("helpName", "charm");
			openActivity(intent);
			break;
		}
		// Toggles the like. isLiked picks the remove endpoint when already liked and the add
		// endpoint otherwise, and that choice is frozen in likeIndex for the callback. Success
		// with errno 0 posts message 27 with the server's favorited value; anything else,
		// including errors and cancellation, posts 2024.
		case R.id.layout_image_like:
		case R.id.img_like:
		case R.id.tv_like: {// 有好感
			int index = 0;
			if (isLiked()) {
				index = 1;
			}
			String url;
			if (index == 1) {
				// 取消有好感
				url = "http://social-app.example/delfavorite.php";
			} else {
				// 有好感
				url = "http://social-app.example/addfavorite.php";
			}
			final int likeIndex = index;
			RequestParams params = new RequestParams(url);
			HttpHelper.applyRequestParams(params);
			params.addBodyParameter("userid", userId);

			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject jsonObject = StringUtil.isEmpty(result) ? null : JsonUtils.parseJsonObject(result);
						if (jsonObject != null && jsonObject.has("errno") && jsonObject.getInt("errno") == 0) {
							Message success = Message.obtain();
							success.what = 27;
							success.arg1 = likeIndex;
							success.obj = jsonObject.optString("favorited");
							handler.sendMessage(success);
						} else {
							sendHandlerMessage(2024, "");
						}
					} catch (Exception e) {
						AppLogs.logError(e);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					sendHandlerMessage(2024, "");
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					sendHandlerMessage(2024, "");
				}

				@Override
				public void onFinished() {
				}
			});
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Both "1" and "2" count as liked; an empty value or anything else counts as not liked.
	 */
	private boolean isLiked() {
		return userInfo != null && StringUtil.isNotEmpty(userInfo.getIsfavorited()) && ("1".equals(userInfo.getIsfavorited()) || "2".equals(userInfo.getIsfavorited()));
	}

	/**
	 * 更新有好感按钮，state为1时表示取消好感
	 */
	private void updateLikeView(int state) {
		if (state == 1) {
			if (userInfo != null) {
				userInfo.setIsfavorited("0");
			}
			if (likeImg != null) {
				likeImg.setBackgroundResource(R.drawable.btn_userinfo_like_bg);
			}
			if (likeText != null) {
				likeText.setText("有好感");
			}
		} else {
			if (likeImg != null) {
				likeImg.setBackgroundResource(R.drawable.btn_userinfo_liked_bg);
				final ImageView likeImage = likeImg;
				if (likeImage != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Drawable background = likeImage.getBackground();
							if (background instanceof AnimationDrawable) {
								((AnimationDrawable) background).start();
							}
						}
					});
				}
			}
			if (likeText != null) {
				likeText.setText("有好感");
			}
		}
	}

	/**
	 * Clears the auto-play preference as well as stopping, so the next user-info result does not
	 * restart the voice.
	 */
	public final void stopSignSound() {
		// 取消声音播放
		AudioFocusHelper.getInstance().stop();
		SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("playUserVoice", false);

		this.releaseAudio();
		if (signSoundAnimation != null) {
			signSoundAnimation.stop();
		}

		signSoundAnimImg.setVisibility(android.view.View.GONE);
		signSoundIcon.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * The network check applies even to a local file. A path not starting with "http" is mapped to
	 * the audio directory plus its base name and posted as message 2023 at once. A remote one is
	 * downloaded to that same path by ApkDownloader, which is given the handler. The animated icon
	 * replaces the static one before either path runs.
	 */
	public final void startSignSound() {
		if (!NetworkUtil.hasNetwork()) {
			ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
			return;
		}

		isPlaying = true;
		signSoundAnimImg.setVisibility(android.view.View.VISIBLE);
		signSoundIcon.setVisibility(android.view.View.GONE);

		if (!StringUtil.isEmpty(userInfo.getSignsound())) {
			String sourceFilePath = userInfo.getSignsound();

			String filePath = MediaManager.getFileBaseName(sourceFilePath);
			String audioSavePath = new StringBuilder(String.valueOf(AppDirectories.audioDir)).append("/").append(filePath).toString();
			if (!sourceFilePath.startsWith("http")) {
				Message success = Message.obtain();
				success.what = 2023;
				success.obj = audioSavePath;
				handler.sendMessage(success);
			} else {
				ApkDownloader downloader = new ApkDownloader(sourceFilePath, handler);
				downloader.setUrl(sourceFilePath);
				downloader.setSavePath(audioSavePath);
				downloader.start();
			}
		}
		acquireWakeLock();
	}

	/**
	 * Each call creates a new dialog and overwrites the field, so only the most recent one can be
	 * dismissed by dismissLoadingDialog.
	 */
	void showLoadingDialog() {
		loadingDialog = new WaitDialog(this);
		loadingDialog.setSmallSize();
		loadingDialog.display();
	}

	/**
	 * Null-safe and clears the field, so it can be called on every task result without checking
	 * whether a dialog was shown.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Routes the reset through message 25 so the view changes happen on the handler's thread.
	 */
	private void resetPlayState() {
		Message message = new Message();
		message.what = 25;
		handler.sendMessage(message);
	}

	/**
	 * The animation is taken lazily from the animated icon's background and reused afterwards; the
	 * cast expects that background to be an AnimationDrawable.
	 */
	private void startSignSoundAnimation() {
		if (signSoundAnimImg != null) {
			if (signSoundAnimation == null) {
				signSoundAnimation = (AnimationDrawable) signSoundAnimImg.getBackground();
			}
			signSoundAnimation.start();
		}
	}

	/**
	 * Shared helper for posting a code and payload to the handler; arg1 is left at 0.
	 */
	private void sendHandlerMessage(int msgId, Object obj) {
		Message msg = new Message();
		msg.what = msgId;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * 调整头像和好感区域的尺寸
	 */
	private void adjustHeadLayout() {
		if (avatarImg != null) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					DeviceUtils.dpToPx(this, 310.0F));
			avatarImg.setLayoutParams(layoutParams);
		}
		if (likeLayout != null) {
			int dp = DeviceUtils.dpToPx(this, 100.0F);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp, dp);
			layoutParams.setMargins(1, 0, 0, 1);
			likeLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Only the confirm button starts BlockUserTask, and the network is checked at that moment
	 * rather than when the dialog opens. The result arrives as task 4 in onResult.
	 */
	public final void showBlockDialog() {
		CustomizeDialog alertDialog = new CustomizeDialog(this);
		alertDialog.setTitle("确定要拉黑TA吗?");
		alertDialog.showLeftMessage(ResourceUtil.getString(R.string.sure_report_hint));
		alertDialog.setCancelable(true);
		alertDialog.setButtonTexts("确认", "取消", null);
		alertDialog.setButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog.DialogButtonListener() {
			@Override
			public void onButtonClick(CustomzieHelp.DialogPick which, CustomizeDialog dialog, Object arg1, Object arg2) {
				if (which.equals(CustomzieHelp.DialogPick.ok)) {
					if (!NetworkUtil.hasNetwork()) {
						ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
						return;
					}
					new BlockUserTask(UserInfoDetailActivity.this).execute(new String[] { String.valueOf(userId) });
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * The network is checked before the switch, so without a connection no reason is sent. Each
	 * menu id 1 to 5 is stored as reportType and sent with the user id to the report screen.
	 */
	public final void showReportMenu() {
		MenuDialog dialog = new MenuDialog(UserInfoDetailActivity.this);
		List<MenuItem> items = new ArrayList<MenuItem>();
		MenuItem report = new MenuItem(1, "恶意骚扰");
		MenuItem report2 = new MenuItem(2, "色情信息");
		MenuItem report3 = new MenuItem(3, "性别不符");
		MenuItem report4 = new MenuItem(4, "垃圾广告");
		MenuItem report5 = new MenuItem(5, "盗用他人资料");
		items.add(report);
		items.add(report2);
		items.add(report3);
		items.add(report4);
		items.add(report5);
		dialog.setItems(items);
		dialog.setTitle("选择举报的原因");
		dialog.setActionListener(new MenuDialog.ActionDialogListener() {
			@Override
			public void onMenuItemClick(int actionId, MenuDialog dialog) {
				Intent intent = new Intent(UserInfoDetailActivity.this, ReportPhotosDescAcivity.class);
				if (!NetworkUtil.hasNetwork()) {
					ToastHelper.showToast(UserInfoDetailActivity.this, "网络异常，请检查网络", 1);
					return;
				}
				switch (actionId) {
				case 1:
					reportType = 1;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				case 2:
					reportType = 2;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				case 3:
					reportType = 3;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				case 4:
					reportType = 4;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				case 5:
					reportType = 5;
					intent.putExtra("userid", userInfo.getUserid());
					intent.putExtra("reportType", reportType);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Stops the animation only if it is running, then releases the player and restores the
	 * speaker.
	 */
	private void stopSignSoundPlay() {
		if ((signSoundAnimation != null) && signSoundAnimation.isRunning()) {
			signSoundAnimation.stop();
		}
		if (voicePlayer != null) {
			releaseAudio();
		}
	}

	/**
	 * Central dispatch for background task results. The loading dialog is dismissed first for
	 * every task, and each branch reads its own keys from params.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(int taskId, Map<String, Object> params) {
		this.dismissLoadingDialog();

		// Follow result. errno 0 posts message 5 and moves the cached relation from "0" to "2" or
		// from "3" to "1", then adds one to the signed-in user's following count. 403, 402 and 103
		// show toasts, and 405 opens a dialog screen with the server's content.
		if (taskId == 1) {
			String errno = (String) params.get("errno");
			String content = (String) params.get("content");

			int errnoInt = Integer.parseInt(errno);
			if (errnoInt == 0) {
				Message follow = Message.obtain();
				follow.what = 5;
				handler.sendMessage(follow);

				ToastHelper.showIconToast(this, "关注成功", R.drawable.ms_success_icon);
				isFollowing = true;
				if (userInfo == null) {
					ToastHelper.showToast(this, "网络异常，请检查网络", 1);
				} else {
					if (!StringUtil.isEmpty(userInfo.getIsfollowed())) {
						if (userInfo.getIsfollowed().equals("0")) {
							userInfo.setIsfollowed("2");
							userDao.updateFollowState(userInfo.getUserid(), "2", dateFormat.format(new Date()));
						} else if (userInfo.getIsfollowed().equals("3")) {
							userInfo.setIsfollowed("1");
							userDao.updateFollowState(userInfo.getUserid(), "1", dateFormat.format(new Date()));
						}
					}
					UserInfo mineInfo = ApplicationBase.userInfo;
					mineInfo.setFollowing("" + (StringUtil.toInt(mineInfo.getFollowing()) + 1));
				}
			} else if (errnoInt == 403) {
				ToastHelper.showToast(this, "因对方设置，无法关注", 0);
			} else if (errnoInt == 402) {
				ToastHelper.showToast(this, "已经关注", 0);
			} else if (errnoInt == 103) {
				ToastHelper.showToast(this, "操作失败", 0);
			} else if (errnoInt == 405) {
				Intent intent = new Intent(UserInfoDetailActivity.this, AlertDialogActivity.class);
				intent.putExtra("from", "UserInfoDetailActivity");
				intent.putExtra("title", "关注失败");
				intent.putExtra("content", content);
				intent.putExtra("ok_text", "开通VIP");
				intent.putExtra("cancel_text", "不开通");
				startActivity(intent);
			}
		} else if (taskId == 4) {
			if ((Boolean) params.get("suc")) {
				if (userInfo == null) {
					ToastHelper.showToastWithImage(this, Integer.valueOf(R.drawable.ms_success_icon), "拉黑失败", 0);
				} else {
					userDao.saveBlackUser(userId, dateFormat.format(new Date()));
					ToastHelper.showToast(this, "拉黑成功", 0);
				}
			}
		} else if (taskId == 5) {
			if ((Boolean) params.get("suc")) {
				Message follow = Message.obtain();
				follow.what = 6;
				handler.sendMessage(follow);
				if (userInfo == null) {
					ToastHelper.showToast(this, "取消关注失败", 0);
					return;
				}
				ToastHelper.showToast(this, "成功取消关注", 0);
				isFollowing = false;
				if (!StringUtil.isEmpty(userInfo.getIsfollowed())) {
					if (userInfo.getIsfollowed().equals("1")) {
						userInfo.setIsfollowed("3");
						userDao.updateFollowState(userInfo.getUserid(), "3", dateFormat.format(new Date()));
					} else {
						userInfo.setIsfollowed("0");
						userDao.updateFollowState(userInfo.getUserid(), "0", dateFormat.format(new Date()));
					}
				}
				UserInfo mineInfo = ApplicationBase.userInfo;
				mineInfo.setFollowing("" + (StringUtil.toInt(mineInfo.getFollowing()) - 1));
			}
		} else if (taskId == 3) {// 举报
			String result = (String) params.get("result");
			try {
				if (!StringUtil.isEmpty(result)) {
					JSONObject jsonObj = JsonUtils.parseJsonObject(result);
					if (jsonObj != null && jsonObj.has("errno")) {
						int errno = jsonObj.getInt("errno");
						if (errno == 0) {
							ToastHelper.showToast(this, "举报成功", 0);
						} else if (errno == 103 && jsonObj.has("content")) {
							ToastHelper.showToast(this, jsonObj.getString("content"), 0);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (taskId == 2) {
			UserInfo userInfo = (UserInfo) params.get("userInfo");
			if (userInfo != null) {
				if (this.userInfo != null
						&& ((!StringUtil.isEmpty(userInfo.getAvatar()) && !userInfo.getAvatar().equals(this.userInfo.getAvatar()))
								|| (!StringUtil.isEmpty(userInfo.getNickname()) && !userInfo.getNickname().equals(this.userInfo.getNickname()))
								|| (!StringUtil.isEmpty(userInfo.getSigntext()) && !userInfo.getSigntext().equals(this.userInfo.getSigntext())))) {
					AppBroadcasts.sendUserInfoRefresh(this, userInfo);
				}

				this.userInfo = userInfo;

				if (titleBar != null) {
					titleBar.setNickName(this.userInfo.getNickname());
				}

				distance = this.userInfo.getDistance();

				if (!StringUtil.isEmpty(this.userInfo.getIsfollowed())) {
					if (this.userInfo.getIsfollowed().equals("0")) {
						userDao.updateFollowState(this.userInfo.getUserid(), "0", dateFormat.format(new Date()));
					} else {
						userDao.updateFollowState(this.userInfo.getUserid(), this.userInfo.getIsfollowed(), dateFormat.format(new Date()));
					}
				}
				this.refreshUserView();

				if (SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("playUserVoice") && !isFinished) {
					startSignSound();
				}
				// The distance is stored in the chat database without its comparison signs or
				// unit, so "<1.2km" is saved as "1.2"; a chat-list refresh broadcast follows.
				ChatDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
						.updateDistance(this.userInfo.getUserid(), this.userInfo.getDistance().replace(">", "").replace("<", "").replaceAll("km", ""));
				Intent intent = new Intent("com.telrivio.msg.refresh.chat.list");
				sendBroadcast(intent);
			}
		} else if (taskId == 6) {
			boolean removed = (Boolean) params.get("suc");// 移除结果
			if (removed) {
				AppLogs.logWarning("userdetail", new StringBuilder("移出黑名单成功与否=").append(removed).toString());
				removeBlackLayout.setVisibility(android.view.View.GONE);
				userDao.removeBlackUser(userId);
				ToastHelper.showToast(this, "移出成功", 0);
			}
		} else if (taskId == 7) {
			String result = (String) params.get("result");

			AppLogs.logWarning("userdetail", new StringBuilder("呼叫限制接口传递数据=").append(result).toString());
			try {
				if (!StringUtil.isEmpty(result)) {
					JSONObject jsonObject = JsonUtils.parseJsonObject(result);
					if (jsonObject != null && jsonObject.has("errno")) {
						int errno = jsonObject.getInt("errno");
						if (errno == 0) {
							if (jsonObject.has("relation")) {
								String relation = jsonObject.getString("relation");
								userInfo.setIsfollowed(relation);
								userDao.saveUserInfo(userInfo);
							}
							CallLauncher.launchCall(userInfo);
						}

						if (jsonObject.has("data")) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							if (dataObject.has("description") && dataObject.has("action")) {
								String description = dataObject.getString("description");
								String action = dataObject.getString("action");
								CustomizeDialog promptDialog = new CustomizeDialog(this);
								promptDialog.setTitle(description);

								if (errno == 401) {
									promptDialog.setButtonTexts(action, "知道了", "");
								} else if (errno == 402) {
									promptDialog.setButtonTexts(action, "当日已分享并获赠5人次", "");
									promptDialog.hideCancelButton();
								} else if (errno == 405) {
									promptDialog.setButtonTexts(action, "知道了", "");
								}

								promptDialog.setButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog.DialogButtonListener() {
									@Override
									public void onButtonClick(CustomzieHelp.DialogPick which, CustomizeDialog dialog, Object arg1, Object arg2) {
										dialog.dismiss();
									}
								});
								promptDialog.show();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (taskId == 8) {
			String result = (String) params.get("result");
			AppLogs.logWarning("对话权限=", result);
			try {
				if (!StringUtil.isEmpty(result)) {
					JSONObject jsonObject = JsonUtils.parseJsonObject(result);
					if (jsonObject != null && jsonObject.has("errno")) {
						int errno = jsonObject.getInt("errno");
						if (errno == 0) {
							if (jsonObject.has("relation")) {
								String relation = jsonObject.getString("relation");
								userInfo.setIsfollowed(relation);
								userDao.saveUserInfo(userInfo);
							}
							openChatPage();
						}
						if (jsonObject.has("data")) {
							JSONObject dataObject = jsonObject.getJSONObject("data");
							if (dataObject.has("description") && dataObject.has("action")) {
								String description = dataObject.getString("description");
								String action = dataObject.getString("action");
								CustomizeDialog promptDialog = new CustomizeDialog(this);
								promptDialog.setTitle(description);

								if (errno == 401) {
									promptDialog.setButtonTexts(action, "知道了", "");
								} else if (errno == 402) {
									promptDialog.setButtonTexts(action, "当日已分享并获赠5人次", "");
								}

								promptDialog.setButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog.DialogButtonListener() {
									@Override
									public void onButtonClick(CustomzieHelp.DialogPick which, CustomizeDialog dialog, Object arg1, Object arg2) {
										dialog.dismiss();
									}
								});
								promptDialog.show();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (taskId == 12) {
			List<MyGift> tempList = (List<MyGift>) params.get("result");
			if (tempList != null && tempList.size() > 0) {
				giftList.addAll(tempList);
				giftTextLayout.setVisibility(android.view.View.VISIBLE);
				giftGrid.setVisibility(android.view.View.VISIBLE);
				giftAdapter.setGifts(giftList);
				giftAdapter.notifyDataSetChanged();
				adjustGridHeight(giftGrid);
			} else if (giftList == null || giftList.size() == 0) {
				giftTextLayout.setVisibility(android.view.View.GONE);
				giftGrid.setVisibility(android.view.View.GONE);
			}

			blogsLoading = false;
		} else if (taskId == 9) {
			ArrayList<UserGuardInfo> guardInfos = (ArrayList<UserGuardInfo>) params.get("list");
			sendHandlerMessage(2, guardInfos);

			String count = "";
			try {
				count = (String) params.get("count");
			} catch (Exception e) {
			}

			if (contributionNumText != null && StringUtil.isNotEmpty(count)) {
				contributionNumText.setText(ResourceUtil.getString(R.string.dynampic_watch_title_nums, count));
			}
		} else if (taskId == 10) {
			loadPhotoAlbum();
		} else if (taskId == 11) {
			medals = (ArrayList<MedalIconEntity>) params.get("list");
			sendHandlerMessage(3, medals);
		} else if (taskId == 13) {
			ArrayList<BlogEntity> resultList = (ArrayList<BlogEntity>) params.get("list");

			if (resultList != null) {
				blogs.clear();
				for (int i = 0; i < resultList.size(); i++) {
					if (i >= 0 && i < 4) {
						blogs.add(resultList.get(i));
					}
				}
				blogCount = (String) params.get("count");
				blogNumText.setText(blogCount);
			}
			blogAdapter.notifyDataSetChanged();
			blogScroll.setAdapter(blogAdapter);
			if (blogs.size() > 0) {
				blogLayout.setVisibility(android.view.View.VISIBLE);
			} else {
				blogLayout.setVisibility(android.view.View.GONE);
			}
		}
	}

	// 动态设置Griview高度
	private void adjustGridHeight(GridView gridview) {
		ListAdapter adapter = gridview.getAdapter();
		if (adapter != null) {
			int size = adapter.getCount();
			int rows;
			int columns = 4;
			if (size % columns > 0) {
				rows = size / columns + 1;
			} else {
				rows = size / columns;
			}
			int totalHeight = 0;
			for (int i = 0; i < rows; i++) {
				View temp = adapter.getView(i, null, gridview);
				temp.measure(0, 0);
				if (i == rows - 1) {
					totalHeight += temp.getMeasuredHeight() + DeviceUtils.dpToPx(this, 12.0F) * (i + 1);
				} else {
					totalHeight += temp.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = gridview.getLayoutParams();
			params.height = totalHeight;
			gridview.setLayoutParams(params);
		}
	}

	/**
	 * 加载相册缩略预览
	 */
	private void loadPhotoAlbum() {
		albumInfos = AlbumDao.queryAlbums(userId);
		if (albumInfos == null) {
			pictureLayout.setVisibility(android.view.View.GONE);
			albumInfos = new ArrayList<UserAlbumInfo>();
		} else {
			pictureLayout.setVisibility(android.view.View.VISIBLE);
			pictureNumText.setText("(" + albumInfos.size() + ")");
		}
		lookfriendAlbumScroll = (MyHorizontalScrollView) findViewById(R.id.view_lookfriend_album);
		lookfriendAdapter = new AlbumGalleryAdapter(this, albumInfos);
		lookfriendAlbumScroll.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			
			public void onScrolling() {
			}

			
			public void onScrolled(int index) {
			}

			@Override
			public void onClick(android.view.View v, int index) {
				// 进入查看图片
				navigating = true;
				ActivityLauncher.launch(ViewEventTag.View_UserPhoto, UserInfoDetailActivity.this,
						PhotoParamsBuilder.build(userInfo.getUserid(), false, userInfo.getNickname()));
			}
		});
		lookfriendAlbumScroll.setAdapter(lookfriendAdapter);
	}

	/**
	 * Loads the share image into a throwaway ImageView and shares to the WeChat timeline from both
	 * the success and the failure callbacks, so a failed download still shares using the
	 * placeholder. An empty title or body falls back to a default text or to "", and an empty app
	 * id falls back to AppConstants.wxAppId.
	 */
	public final void showShareDialog(final ShareEntity body) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(R.drawable.elvoria_icon).showImageForEmptyUri(R.drawable.elvoria_icon).showImageOnFail(R.drawable.elvoria_icon).build();
		ImageLoader.getInstance().displayImage(body.getImgurl(), new ImageView(this), options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ShareHelper.shareBitmapToWeChatTimeline(UserInfoDetailActivity.this,
						((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap(), body.getUrl(),
						StringUtil.isEmpty(body.getTitle()) ? "如此之快你敢试吗？" : body.getTitle(),
						StringUtil.isEmpty(body.getTitle()) ? "如此之快你敢试吗？" : body.getTitle(), StringUtil.isEmpty(body.getBody()) ? "" : body.getBody(),
						StringUtil.isEmpty(body.getBody()) ? "" : body.getBody(), StringUtil.isEmpty(body.getAppid()) ? AppConstants.wxAppId : body.getAppid());
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ShareHelper.shareBitmapToWeChatTimeline(UserInfoDetailActivity.this,
						((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap(), body.getUrl(),
						StringUtil.isEmpty(body.getTitle()) ? "如此之快你敢试吗？" : body.getTitle(),
						StringUtil.isEmpty(body.getTitle()) ? "如此之快你敢试吗？" : body.getTitle(), StringUtil.isEmpty(body.getBody()) ? "" : body.getBody(),
						StringUtil.isEmpty(body.getBody()) ? "" : body.getBody(), StringUtil.isEmpty(body.getAppid()) ? AppConstants.wxAppId : body.getAppid());
			}
		});
	}

	/**
	 * The speaker is forced on and audioCallback attached before play, so end-of-playback states
	 * reach the handler. Audio focus is requested and the wake lock held until releaseAudio runs.
	 */
	public final void playSignSoundFile(String filePath) {
		// 语音播放
		AudioPlayer.setSpeakerOn(true);
		voicePlayer.listener = audioCallback;
		voicePlayer.play(filePath);

		AudioFocusHelper.getInstance().requestFocus();
		acquireWakeLock();
	}

	/**
	 * Navigation bar alpha is the clamped scroll offset over the bar height: with a 120px bar, top
	 * 60 gives 127 and top 120 or more gives 255. Icons and text switch colors once the offset
	 * passes half of (header height minus bar height). The first scroll also loads the remaining
	 * blogs once, starting at page "40" with up to 10000 entries.
	 */
	@Override
	public final void onScroll(int top) {
		int scrollHeight = navBar.getHeight();
		int backImgHeight = headLayout.getHeight();
		int alpha = (int) ((float) Math.min(Math.max(top, 0), scrollHeight) / scrollHeight * 255.0F);
		topBgDrawable.setAlpha(alpha);
		navBar.setBackgroundDrawable(topBgDrawable);
		if (top < (backImgHeight - scrollHeight) / 2) {
			rightButtonImg.setImageResource(R.drawable.detail_top_more);
			locationIcon.setImageResource(R.drawable.lp_top_location_icon);
			distanceText.setTextColor(ResourceUtil.getColor(R.color.white));
			titleView.setTextColor(ResourceUtil.getColor(R.color.white));
			if (titleNickname != null) {
				titleNickname.setTextColor(ResourceUtil.getColor(R.color.white));
			}
			backButton.setBackground(ResourceUtil.getDrawable(R.drawable.selector_userinfo_return_icon));
			backButton.setCompoundDrawables(null, null, null, null);
		} else {
			rightButtonImg.setImageResource(R.drawable.detail_top_more_bg);
			locationIcon.setImageResource(R.drawable.lp_top_location_icon);
			titleView.setTextColor(ResourceUtil.getColor(R.color.title_left_right_text_color));
			if (titleNickname != null) {
				titleNickname.setTextColor(ResourceUtil.getColor(R.color.title_left_right_text_color));
			}
			distanceText.setTextColor(ResourceUtil.getColor(R.color.title_left_right_text_color));
			backButton.setCompoundDrawables(null, null, null, null);
			backButton.setBackground(ResourceUtil.getDrawable(R.drawable.selector_return_icon));
		}

		if ((!blogsLoading) && (!hasLoadedMore)) {
			hasLoadedMore = true;
			loadBlogs(String.valueOf(40), String.valueOf(10000));
		}
	}

	/**
	 * A first press of back finishes the page directly and consumes the event by returning false;
	 * repeats and other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaving the page pauses nothing while navigating is set, so the voice keeps playing over the
	 * photo viewer. Otherwise playback is reset and audio focus released.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isPlaying && !navigating) {
			this.resetPlayState();
			isPlaying = false;
			AudioFocusHelper.getInstance().stop();
		}
	}

	/**
	 * Requests the guard list from the server as task 9; used at start and whenever the watch-list
	 * broadcast arrives.
	 */
	private void loadUserExtras() {
		new GuardListTask(this).execute(new String[] { userId, "" });
	}

	/**
	 * 守护人信息接收器
	 */
	private final class WatchListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.telrivio.view.action_watch_list_change".equals(intent.getAction())) {
				loadUserExtras();
			}
		}
	}

}
