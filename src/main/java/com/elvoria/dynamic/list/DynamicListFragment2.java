/*
 * Shows the blog list for one feed type, named by the "dynamicTypeName" argument, with paging, a
 * lock screen, voice playback and live count updates. requestList starts a BlogListTask whose
 * taskCallback parses the reply. At offset 0 it replaces blogList and caches that page under
 * "dynamiclist_" plus the type name; at other offsets it appends. Lock state, playback state and
 * toasts reach the UI through handler messages: 1 and 2 show toasts, 2023 plays a ready audio
 * path, 25 and 26 track play state, and 27 switches between the list and the lock view. Voice
 * clips come from a saved path or are downloaded first by AudioDownloadCallback. The
 * ActionReceiver keeps praise, comment and share counts in step with broadcasts from other
 * screens.
 */
package com.elvoria.dynamic.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elvoria.chat.view.face.FaceUtil;
import com.elvoria.common.GsonHolder;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.util.AudioPlayer;
import com.elvoria.common.util.TextViewContextListener;
import com.elvoria.common.view.RefreshableView;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.blog.BlogListAdapter;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.entity.BlogImageEntity;
import com.elvoria.dynamic.task.BlogListTask;
import com.elvoria.dynamic.view.BlogShareView;
import com.elvoria.dynamic.view.Dynamic_Details_Activity;
import com.elvoria.model.album.PhotoNavigator;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.BaseFragmentActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * 动态广场-----列表
 * 
 */
public class DynamicListFragment2 extends DynamicListFragment {

	/**
	 * Adapter over blogList. It also holds the playback flags soundPlaying, playingPosition and
	 * highlightPosition, which the handler and eventListener read and set.
	 */
	BlogListAdapter blogAdapter;
	private ActionReceiver receiver;
	private String typeName;
	private String visibleTypeName; // 当前可见的类型名
	/**
	 * Filled from genderByType when the page is shown again, then compared with the saved
	 * "main_list_gender" to decide whether to reload.
	 */
	private String cachedGender; // 用来判断性别
	/**
	 * Pull-to-refresh root shown instead of the list while the user is locked. Pulling it runs
	 * LockRefreshListener.
	 */
	private RefreshableView lockedView;

	/**
	 * State 0 shows the list and hides lockedView. Any other value hides the list and shows
	 * lockedView. In that case, when lockMessage is non-empty, it is parsed for faces and set into
	 * limitText with clickable links.
	 */
	private void showLockState(int state) {
		if (listView == null) {
			// The list view is fetched lazily because this can run before onVisibilityChanged has stored
			// it.
			listView = getListView();
		}
		if (state == 0) {
			if (lockedView != null) {
				lockedView.setVisibility(View.GONE);
			}
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			if (lockedView != null) {
				
			lockedView.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isNotEmpty(lockMessage)) {
				Spanned spaned = FaceUtil
						.parseFaceText(lockMessage, null,
								null,
								new TextViewContextListener.ClickHandler(
										getActivity()));
				if (limitText != null) {
					limitText.setText(spaned);
					TextViewContextListener.attach(limitText);
					limitText.setMovementMethod(LinkMovementMethod.getInstance());
				}
				
				
			}
		}
	}

	/**
	 * Player for blog voice clips, created once in onCreate. playAudio and stopPlayback do nothing
	 * while it is null.
	 */
	private com.sjb.audio.AudioPlayer audioPlayer = null;

	/**
	 * Stops the clip, turns the speaker back on, drops audio focus and releases the wake lock. The
	 * cast requires the host activity to be a BaseFragmentActivity.
	 */
	public final void stopPlayback() {
		if (audioPlayer != null) {
			audioPlayer.stop();
			com.sjb.audio.AudioPlayer.setSpeakerOn(true);
			AudioFocusHelper.getInstance().stop();
			((BaseFragmentActivity) getActivity()).releaseWakeLock();
		}
	}

	/**
	 * Plays the given local file path, then installs a focus listener. That listener turns the
	 * speaker off when focus is gained. When focus is lost, it turns the speaker on only if no
	 * network connection is reported. After the play call, it turns the speaker off, requests
	 * focus and takes the wake lock.
	 */
	public final void playAudio(String logoAudio) {
		if (audioPlayer != null) {
			com.sjb.audio.AudioPlayer.setSpeakerOn(true);
			// Reattached on every play because onDestroyView sets the player's listener to null.
			audioPlayer.listener = audioListener;
			audioPlayer.play(logoAudio);
			AudioFocusHelper
					.getInstance()
					.setListener(new AudioFocusHelper.AudioFocusListener() {

						@Override
						public void onFocusGained() {
							com.elvoria.view.BaseActivity.setSpeakerOn(false);
						}

						@Override
						public void onFocusLost() {
							if (!NetworkState.getInstance()
									.isConnected()) {
								com.elvoria.view.BaseActivity.setSpeakerOn(true);
							} else {
								com.elvoria.view.BaseActivity.setSpeakerOn(false);
							}
						}

					});
			com.elvoria.view.BaseActivity.setSpeakerOn(false);
			AudioFocusHelper.getInstance().requestFocus();
			((BaseFragmentActivity) getActivity()).acquireWakeLock();



		}
	}

	
	/**
	 * An item offset, not a page number. It is reset to 0 for a fresh list and grows by pageSize
	 * after each non-empty page and after an empty first page, so requests go out at 0, 20, 40 and
	 * so on.
	 */
	int pageOffset = 0;
	private int pageSize = 20;

	private String gender = "";

	private String listFilter = "";
	private String  listKey = "";
	
	
	
	/**
	 * One adapter per type name. It is written only in onCreateView.
	 */
	private HashMap<String,BlogListAdapter> adaptersByType = new HashMap<String,BlogListAdapter>();
	/**
	 * The gender each type was last loaded with. requestList and onVisibilityChanged store it, and
	 * the next show compares it with the saved gender to decide on a reload.
	 */
	private HashMap<String,String> genderByType = new HashMap<String,String>();
	
	/**
	 * Backing list shared with blogAdapter. Every change here needs a notifyDataSetChanged call on
	 * the adapter before the rows redraw.
	 */
	List<BlogEntity> blogList = new ArrayList<BlogEntity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type name keys the cached list, the fetch timestamp and every request, so the
		// arguments must carry "dynamicTypeName".
		typeName = this.getArguments().getString("dynamicTypeName");
		if(blogAdapter == null){
			blogAdapter = new BlogListAdapter(getActivity(), blogList,eventListener,0); 
		}
		
		if (audioPlayer == null) {
			audioPlayer = new com.sjb.audio.AudioPlayer();
		}
		// Set outside the null check because onDestroyView clears the listener.
		audioPlayer.listener = audioListener;
		
		//注册action
		receiver = new ActionReceiver();
		// These five actions are the five branches handled in ActionReceiver.onReceive. The
		// permission argument means only senders holding AppBroadcasts.PERMISSION are delivered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrivio.dynamic.newopreate.action");
		filter.addAction("com.telrivio.get.new_dynamic_list.action");
		filter.addAction("com.telrivio.dynamic.details.action");
		filter.addAction("com.telrivio.view.action_sound_play_operate.action");
		filter.addAction("com.telrivio.dynamic.locked.frame.action");
		// Registered on the activity here and unregistered in onDestroy.
		getActivity().registerReceiver(receiver, filter, AppBroadcasts.PERMISSION, null);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		lockedView = getRefreshRoot();
		
		if(lockedView != null){
			// limitText shows the lock message. Pulling lockedView down re-requests page 0 through
			// LockRefreshListener.
			limitText = (TextView) lockedView.findViewById(R.id.tv_limit);
			lockedView.setOnRefreshListener(new LockRefreshListener());
		}
		
			//是否被锁定
			String is_lock_str = SharePreferenceHelp
					.getInstance(ApplicationBase.instance)
					.getStringValue("is_lock_user", "0");
			// A lock saved by an earlier reply shows the lock view as soon as the view is built.
			// The saved "is_lock_msg_dynamic" text is used, falling back to the current
			// lockMessage.
			if(is_lock_str != null && "1".equals(is_lock_str)){
				locked = true;
				
				lockMessage = SharePreferenceHelp
						.getInstance(ApplicationBase.instance)
						.getStringValue("is_lock_msg_dynamic", lockMessage);
				showLockState(1);
			}
			
			if(blogAdapter == null){
				blogAdapter = new BlogListAdapter(getActivity(), blogList,eventListener,0); 
			}
			
			getListView().a(blogAdapter);
			
			
			adaptersByType.put(typeName, blogAdapter);
			if(ApplicationBase.loginInfo != null
					&& (!StringUtil.isNotEmpty(ApplicationBase.loginInfo.getGender()) || !ApplicationBase.loginInfo.getGender().equals("1"))){
				gender = "";
			}else{
				gender = "";
			}
			// Any gender saved under "main_list_gender" replaces the empty default set just above.
			gender = SharePreferenceHelp.getInstance(getActivity())
					.getStringValue("main_list_gender", gender);
		
		return view;

	}
	
	/**
	 * isCreate marks the first call. That call clears the follow flag, shows any cached list and
	 * requests page 0 with tag 2. Later visible calls clear the new-dynamic flag. The follow tab
	 * reloads with tag 1 when a new follow post was flagged, then also requests with tag 0 if the
	 * list is empty or older than three minutes. Other cases reload with tag 5 when locked, empty
	 * or after a gender change.
	 */
	@Override
	public final void onVisibilityChanged(boolean isCreate,boolean isFragmentVisable) {
		AppLogs.logErrorTelrivio("====onRealVisible===onCreate===="+isCreate+"  visible=="+isFragmentVisable+"  mRankingTypeName=="+typeName);
		
		if(isFragmentVisable){
			listView = getListView();
			if(listView != null){
				 listView.a(pullListener);
				if(refreshMode == PullToRefreshBase.Mode.BOTH){
					listView.q();
				}
				 listView.a(refreshMode);
					
			}
		}
		
		if(isCreate){
			
			// Opening the follow tab clears its new-post flag and broadcasts the newpoint action
			// so listeners can update.
			if(typeName != null && typeName.equals("follow")){
				SharedPrefs.setBoolean("newfollow", false);
				getActivity().sendBroadcast(new Intent("com.telrivio.dynamic.newpoint.action"));
			}
			if(isFragmentVisable){

				// Records the gender this first load uses, so a later show can detect a change.
				genderByType.put(typeName, gender);
			}
			boolean isHasList = false;
			
			pageOffset = 0; // 从0页开始
			// The raw "data" array from the last first-page reply. It is shown at once while
			// requestList(2) fetches fresh data.
			String cahedList = SharedPrefs.getString("dynamiclist_" + typeName, "");
			
			List<BlogEntity> list = null;
			/**
			 * 若本地存在缓存数据。则显示本地缓存
			 */
			if (!"".equals(cahedList)) {
				list = GsonHolder.gson.fromJson(
						cahedList, new BlogListTypeToken()
								.getType());
				if (list != null && !list.isEmpty()) {
					isHasList = true;
				}
			}
			
			if (isHasList) {
				blogList.addAll(list);
				blogAdapter.notifyDataSetChanged();
			}
			// The offset was reset to 0 above, so the reply replaces the cached items instead of
			// being appended after them.
			requestList(2);
			
		}else{
			
			
			
			if(isFragmentVisable){
				boolean isForepangResume = true;
				
				/**
				 * 第二次可见 则清除 新动态标记
				 */
				SharedPrefs.setBoolean("newdynamic", false);
				
				if(typeName != null && typeName.equals("follow")){
					// Read and then cleared, so one flagged post triggers only one reload.
					boolean hasNewFollow = SharedPrefs.getBoolean("newfollow", false);
					SharedPrefs.setBoolean("newfollow", false);
					getActivity().sendBroadcast(new Intent("com.telrivio.dynamic.newpoint.action"));
					if(hasNewFollow){ //判断是否有关注的新动态
						pageOffset = 0;
						isForepangResume = false;
						requestList(1);
					}
				}
				
				if(isForepangResume){
					
					visibleTypeName = typeName;
					if(genderByType != null){
						
						cachedGender = genderByType.get(typeName);
					}
					
					AppLogs.logErrorTelrivio("===================is_locked=="+locked);
					// Reloads from offset 0 when locked, when nothing is loaded, or when the
					// stored gender differs from the saved one. For example, a stored "1" with a
					// different saved value reloads. An empty cachedGender never triggers a reload
					// on its own.
					if(locked 
							||  blogList == null || blogList.size() == 0
							|| ( StringUtil.isNotEmpty(cachedGender) && !cachedGender.equals(SharePreferenceHelp.getInstance(getActivity()).getStringValue("main_list_gender", gender)))){
						
						pageOffset = 0;
						requestList(5);
					}
				
				}else{
					// 列表为空或距上次获取超过3分钟则重新获取
					long currentTime = System.currentTimeMillis();
					if(blogList == null || blogList.size() == 0
							|| currentTime - SharedPrefs.getLong("dynamic_time_" + typeName) > 180000L){
						requestList(0);
					}
				}
					
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	/**
	 * 列表数据获取回调
	 */
	private TaskCallback taskCallback = new TaskCallback() {

		// Acts only on task id 0. If the reply has an "is_lock" key, the flag and message are
		// saved and state 1 or 0 is posted. If the key is missing, state -1 is posted, which only
		// ends the lock view's refresh. Then "data" is parsed into blogList, and the pull mode and
		// fetch time are updated.
		@Override
		public void onResult(int taskID, Map<String, Object> hashMap) {
			if(taskID == 0){

				String resultStr = (String) hashMap.get("resultStr");
				List<BlogEntity> list = null;
				if(StringUtil.isNotEmpty(resultStr)){
				
					//判断是否被锁定
					try {
						JSONObject root_jsonObject= new JSONObject(resultStr);
						// The lock values saved here are what onCreateView reads back on the next
						// view creation.
						if(root_jsonObject != null && root_jsonObject.has("is_lock")){
							String is_lock_str = root_jsonObject.optString("is_lock");
							if(StringUtil.isNotEmpty(is_lock_str)){
								SharePreferenceHelp
								.getInstance(ApplicationBase.instance)
								.setStringValue("is_lock_user", is_lock_str);
								lockMessage = root_jsonObject.optString("lock_msg");
								if(StringUtil.isNotEmpty(lockMessage)){
									SharePreferenceHelp
									.getInstance(ApplicationBase.instance)
									.setStringValue("is_lock_msg_dynamic", lockMessage);
								}
								if(is_lock_str != null && "1".equals(is_lock_str)){
									postLockState(1, lockMessage);
								}else{
									postLockState(0, lockMessage);
								}
							}else{
								// An empty "is_lock" value clears the message and unlocks.
								lockMessage = "";
								postLockState(0, lockMessage);
							}
							
						}else{
							lockMessage = "";
							postLockState(-1, null);
						}
						
						// optString gives an empty string when "data" is missing. Gson then
						// returns null, which lands in the empty-page branch.
						String dataStr = root_jsonObject.optString("data");
						list = GsonHolder.gson.fromJson(dataStr, new TypeToken<List<BlogEntity>>(){}.getType());
						if(list != null && list.size() > 0){
							// Offset 0 means a fresh load: the old items are removed and only this
							// first page is cached. The cache therefore never holds appended
							// pages.
							if(pageOffset == 0){
								blogList.clear();
								blogList.addAll(list);
								SharedPrefs.setString("dynamiclist_"+typeName, dataStr);
							}else{
								blogList.addAll(list);
							}
							blogAdapter.notifyDataSetChanged();
							// For example, after a first page of 20 items pageOffset is 20, so
							// loadMore asks for items starting at 20.
							pageOffset += pageSize;
						}else{
							// An empty first page still clears the list and moves the offset to
							// 20. A following loadMore therefore does not re-request offset 0.
							if(pageOffset == 0){
								blogList.clear();
								blogAdapter.notifyDataSetChanged();
								pageOffset += pageSize;
							}
						}
					} catch (Exception e) {
						postLockState(-1, null);
						ToastHelper.showToast(getActivity(), ResourceUtil.getString(R.string.loading_failed, 1), 1);
					}
					
					
				}else{
					lockMessage = "";
					postLockState(-1, null);
					ToastHelper.showToast(getActivity(), ResourceUtil.getString(R.string.loading_failed, 1), 1);
				}
				
				PullToRefreshListView.b = 2;
				if(listView == null){
					listView = getListView();
				}
				
				if(listView != null){
					String getIndex = (String) hashMap.get("getIndex");
					// taskCallback treats "5" (reload on show) and "7" (loadMore) specially. For
					// those tags, an empty result switches refreshMode to PULL_FROM_START, leaving
					// only pulls from the start.
					if(StringUtil.isNotEmpty(getIndex) && ("5".equals(getIndex) || "7".equals(getIndex))){
						//如果下拉获取到数据是空的话
						if(list == null || list.size() == 0){
							listView.q();
							refreshMode = PullToRefreshBase.Mode.PULL_FROM_START;
							listView.a((PullToRefreshBase.a_2) null);
						}else{
							//延迟显示
							listView.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									listView.q();	
								}
							}, 1*1000);
						}
					}else{
						//延迟显示
						listView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								listView.q();	
							}
						}, 1*1000);
						
					}
					
					// A non-empty page turns both pull directions back on. The resulting mode is
					// applied whether or not the page had items.
					if(list != null && list.size() > 0){
						refreshMode = PullToRefreshBase.Mode.BOTH;
						listView.a(pullListener);
					}
					listView.a(refreshMode);
				}
				// This timestamp is read by onVisibilityChanged's three-minute staleness check.
				SharedPrefs.setLong("dynamic_time_"+typeName, System.currentTimeMillis());
				
			
			
			}
		}
		
	};
	
	/**
	 * Sends LOCKSTATUS with the state in arg1. -1 only ends the lock view's refresh, 0 shows the
	 * list and 1 shows the lock view. showLockState reads the lockMessage field, not msg.obj.
	 */
	private void postLockState(int state,String msg) {
		Message message = new Message();
		message.what = LOCKSTATUS;
		message.arg1 = state;
		message.obj = msg;
		handler.sendMessage(message);
	}
	private final static int LOCKSTATUS = 27;
	
	/**
	 * Stores this type's current gender in genderByType, reloads gender from "main_list_gender",
	 * and starts a BlogListTask with the filter, type, saved gender, offset, page size and key.
	 * The getIndex tag is passed to the task. Callers set pageOffset first: 0 for a fresh list, or
	 * left as is by loadMore.
	 */
	final void requestList(int getIndex) {
		if(genderByType != null){
			// Saves the gender used so far before it is reloaded from preferences, so
			// onVisibilityChanged can compare old with new.
			if(StringUtil.isNotEmpty(typeName) && StringUtil.isNotEmpty(gender)){
				genderByType.put(typeName, gender);
			}
		}
		gender = SharePreferenceHelp.getInstance(getActivity()).getStringValue(
				"main_list_gender", gender);
		AppLogs.logErrorTelrivio("====获取数据===index==="+getIndex+"  mRankingTypeName="+typeName+"   性别=="+gender);
		new BlogListTask(taskCallback, String.valueOf(getIndex)).execute(new String[]{
				listFilter,typeName,SharePreferenceHelp.getInstance(getActivity()).getStringValue("main_list_gender", gender),
				String.valueOf(pageOffset),String.valueOf(pageSize),listKey
		});
	}
	
	
	/**
	 * 播放状态回调
	 */
	private com.sjb.audio.AudioPlayer.RecordListener audioListener = new com.sjb.audio.AudioPlayer.RecordListener() {
		
		@Override
		public void onPlayProgress(long maxAmplitude, float amplitude) {
			
		}
		
		@Override
		public void onRecordProgress(long maxAmplitude, float amplitude) {
			
		}
		
		@Override
		public void onRecordFinished(com.sjb.audio.AudioPlayer.VoiceRecord record, boolean stop) {
			
		}
		
		// State 1 posts PLAYSTATUS. States -1 and 2 drop audio focus, release the wake lock and
		// post STOPPLAY with the state. Other states are ignored.
		@Override
		public void onPlayStateChanged(int state) {
			if (state == 1) {
				Message message = new Message();
				message.what = PLAYSTATUS;
				handler.sendMessage(message);
			} else if (state == -1
					|| state == 2) {

				AudioFocusHelper.getInstance().stop();
				
				// The catch-all keeps a failed release from stopping the STOPPLAY message below.
				try {
					((BaseFragmentActivity) getActivity()).releaseWakeLock();
				} catch (Exception e) {
				}
				// 停止播放动画...
				Message message = new Message();
				message.what = STOPPLAY;
				message.arg1 = state;
				if(handler != null){
					handler.sendMessage(message);
				}
				
			}
		}
	};
	private final static int STOPPLAY = 25;
	private final static int PLAYSTATUS = 26;
	/**
	 * Text shown on the lock view. It comes from replies or the saved "is_lock_msg_dynamic" value
	 * and is cleared when a reply has no lock flag.
	 */
	private String lockMessage;
	private ImageView placeholderView = null;
	private TextView limitText = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Network callbacks and the
	 * player post here to update the list and lock view.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cases that break (2023 and PLAYSTATUS) end with the notifyDataSetChanged after the
			// switch. Cases that return either redraw the list themselves or do not redraw it.
			switch (msg.what) {
				//获取数据失败
			case 2:
				String msgStr = (String) msg.obj;
				if(StringUtil.isBlank(msgStr)){
					ToastHelper.showToast(getActivity(), ResourceUtil.getString(R.string.http_network_response), 1);
				}else{
					ToastHelper.showToast(getActivity(), msgStr, 1);
				}
				
				
				return;
				//点击了已经点赞过
			case 1:
				ImageView imageview = (ImageView) msg.obj;
				if(imageview != null){
					animateLike(imageview);
				}
				ToastHelper.showToast(getActivity(), "你已经赞过了", 1);
				return;
			case 2023:
				String  audioFile= (String) msg.obj;
				if(StringUtil.isEmpty(audioFile) || blogAdapter == null){
					return;
				}
				// A tap on the row that is already playing stops playback. Otherwise any current
				// clip is stopped, the new one plays, and highlightPosition is set to the playing
				// row.
				if(blogAdapter.soundPlaying && blogAdapter.highlightPosition == blogAdapter.playingPosition){
					
					if(blogAdapter.highlightPosition == blogAdapter.playingPosition){
						blogAdapter.soundPlaying = false;
						stopPlayback();
					}
				}else{
					stopPlayback();
					playAudio(audioFile);
					blogAdapter.soundPlaying = true;
					blogAdapter.highlightPosition = blogAdapter.playingPosition;
					
				}
				break;
				
			case PLAYSTATUS:
				blogAdapter.soundPlaying = true;
				break;
			// Clears the playing flag, redraws, stops the player and broadcasts event_tag 2 on the
			// sound-play action. This fragment's own receiver acts only on event_tag 1, so the
			// broadcast does not loop back into a stop.
			case STOPPLAY:
				
				blogAdapter.soundPlaying = false;
				blogAdapter.notifyDataSetChanged();
				stopPlayback();
				/**
				 * 停止播放动态
				 */
				Intent intent = new Intent("com.telrivio.view.action_sound_play_operate.action");
				intent.putExtra("event_tag", 2);
				ApplicationBase.instance.sendBroadcast(intent);
				return;
				
			// arg1 -1 only finishes the lock view's refresh. Value 1 locks. 0, or any other value
			// below 2, unlocks. Values of 2 or more are ignored.
			case LOCKSTATUS:
				int locked_state = msg.arg1;
				if(locked_state == -1){
					//获取失败
					if(lockedView != null){
						lockedView.finishRefreshing();
					}
				}else if(locked_state < 2){
					//上锁
					locked = locked_state == 1;
					showLockState(!locked?0:1);
					if(lockedView != null){
						lockedView.finishRefreshing();
					}
				}
				return;
			default:
				return;
			}
			blogAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Set from saved preferences in onCreateView and from replies through LOCKSTATUS. While it is
	 * true, every later show reloads from offset 0.
	 */
	private boolean locked = false;


	/**
	 * A saved local path is posted straight to the given handler as 2023. Otherwise soundPlay
	 * downloads the clip, and AudioDownloadCallback posts 2023 to the fragment's own handler. The
	 * handler argument is used only for the saved path.
	 */
	public final void playBlogSound(BlogEntity entity,Handler handler) {
		String cacheAudio = SharedPrefs
				.getDynamicAudioPath(entity.getId());
		if (!StringUtil.isEmpty(cacheAudio)) {
			/**
			 * 已缓存直接播放
			 */
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = cacheAudio;
			handler.sendMessage(msg);
			
		} else {
			/**
			 * 启动下载
			 */
			soundPlay(entity);
			
		}
		
	}

	
	// 下载语音，完成后播放
		private void soundPlay(BlogEntity entity){
			if(!StringUtil.isEmpty(entity.getSound())){
				RequestParams params = new RequestParams(entity.getSound());
				HttpHelper.applyRequestParams(params);
				String tempFile = MediaManager
						.getFileBaseName(entity.getSound());

				params.setSaveFilePath(AppDirectories.audioDir + "/" + tempFile);
				
				// The download runs asynchronously, and playback starts only when
				// AudioDownloadCallback reports success. A blog without a sound URL does nothing.
				x.http().get(params, new AudioDownloadCallback(this, entity));
			}
		
		}

	
	private Animation animation = null;

	
	/**
	 * 播放点赞动画
	 */
	
		private void animateLike(final ImageView category_fengfuqing_love_icon) {
						if(category_fengfuqing_love_icon != null){
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.gift_dialog_show);
									category_fengfuqing_love_icon.startAnimation(hyperspaceJumpAnimation);
								}
							});
							
						}
			
		}
	
	/**
	 * 喜欢动态的回调
	 */
	private final class PraiseCallback implements Callback.CommonCallback<String> {
		private final int position;
		private final BlogEntity blogEntity;
		private final ImageView view;

		private PraiseCallback(BlogEntity blogEntity, int position,
				ImageView view) {
			this.blogEntity = blogEntity;
			this.position = position;
			this.view = view;
		}

		@Override
		public void onSuccess(String result) {
			if(StringUtil.isNotEmpty(result)){
				JSONObject json = JsonUtil.parse(result);
				if (json != null) {
					int errno = json.optInt("errno");
					if (errno == 0) {
						if(blogEntity != null){
							int praises = StringUtil.toInt(blogEntity.getPraises());
							praises += 1;
							blogEntity.setIs_praise("1");
							blogEntity.setPraises(String.valueOf(praises));
							if(blogList != null){
								// position must still be inside blogList. If a reload has made the
								// list shorter, set throws IndexOutOfBoundsException.
								blogList.set(position, blogEntity);
							}
							if(blogAdapter != null){
								blogAdapter.notifyDataSetChanged();
							}
						}
						if(view != null){
							animateLike(view);
						}
					}else{
						//错误消息
						Message message = new Message();
						message.what = 2;
						message.obj = json.optString("msg");
						handler.sendMessage(message);
					}
				}

			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			HttpHelper.resolveErrorCode(ex); 
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {

		}

	}

	/**
	 * 
	 * 动态列表相关广播接收
	 * 
	 */
	private final class ActionReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only a non-empty gender that differs from the current one is saved and triggers a
			// reload, so repeated broadcasts for the same gender do nothing.
			if("com.telrivio.get.new_dynamic_list.action".equals(intent.getAction())){
				String gender = intent.getStringExtra("gender");
				if(StringUtil.isNotEmpty(gender) && !gender.equals(DynamicListFragment2.this.gender)){
					DynamicListFragment2.this.gender = gender;
					SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("main_list_gender", DynamicListFragment2.this.gender);
					AppLogs.logErrorTelrivio("====性别切换====gender="+DynamicListFragment2.this.gender+"   mRankingTypeName=="+typeName);
					pageOffset = 0;
				
					requestList(4);
					
					
				}
			
			}else if("com.telrivio.dynamic.locked.frame.action".equals(intent.getAction())){
				int model = intent.getIntExtra("event_tag", -1);
				AppLogs.logErrorTelrivio("===动态frame==model===="+model);
				if(model == 2){
					pageOffset = 0;
					requestList(9);
				}
			}else if("com.telrivio.dynamic.newopreate.action".equals(intent.getAction())){
				int event_model = intent.getIntExtra("event_tag", -1);
				// Event 100 puts the sent blog into slot position with its praise count plus one.
				// The catch absorbs a position outside the list.
				if(event_model == 100){
					int position = intent.getIntExtra("position", -1);
					if(position >= 0){
						BlogEntity entity = (BlogEntity) intent.getSerializableExtra("blog");
						if(entity != null){
							
							if(entity != null){
								int praises = StringUtil.toInt(entity.getPraises());
								praises += 1;
								entity.setIs_praise("1");
								entity.setPraises(String.valueOf(praises));
								if(blogList != null){
									try {
										blogList.set(position, entity);
										if(blogAdapter != null){
											blogAdapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						
						}
					}
					
				}else if(event_model == 101){
					
					// Event 101 finds the blog by id rather than by position and increments this
					// list's own copy. The position only has to be non-negative.
					int position = intent.getIntExtra("position", -1);
					AppLogs.logErrorTelrivio("====列表收到点赞广播101===position==="+position);
					if(position >= 0){
						BlogEntity entity = (BlogEntity) intent.getSerializableExtra("blog");
						if(entity !=null && blogList != null){
							int size = blogList.size();
							if(size > 0){
								for(int i = 0;i < size;i++){
									BlogEntity blogEntity = blogList.get(i);
									if(blogEntity != null){
										if(blogEntity.getId() != null && blogEntity.getId().equals(entity.getId())){
											int praises = StringUtil.toInt(blogEntity.getPraises());
											praises += 1;
											blogEntity.setIs_praise("1");
											blogEntity.setPraises(String.valueOf(praises));
											if(blogAdapter != null){
												blogAdapter.notifyDataSetChanged();
											}
											return;
										}
									}
								}
							}
						}
					}
					
				}else if(event_model == 102){
					
					int position = intent.getIntExtra("position", -1);
					// Event 102 copies comments and praises only when they are non-empty.
					// is_praised can set the praised flag but never clears it.
					if(position >= 0
							&& blogList != null
							&& blogList.size() > 0){
						String coms = intent.getStringExtra("coms");
						String praises = intent.getStringExtra("praises");
						boolean is_praised = intent.getBooleanExtra("is_praised", false);
						
						BlogEntity entity = null;
						try {
							entity = blogList.get(position);
						} catch (Exception e) {
						}
						
						// The position is the opener's list index (my blogs' list too), so the id must match.
						if(entity != null && entity.getId().equals(intent.getStringExtra("blog_id"))){
							if(StringUtil.isNotEmpty(coms)){
								entity.setComments(coms);
							}
							if(StringUtil.isNotEmpty(praises)){
								entity.setPraises(praises);
							}
							if(is_praised){
								entity.setIs_praise("1");
							}
							
							try {
								if(blogList != null){
									blogList.set(position, entity);
								}
								if(blogAdapter != null){
									blogAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						
						
					}
					
				}else if(event_model == 103){
					// Event 103 adds one share, through StringUtil.increment, to the first blog
					// whose id matches and then stops.
					String  blogid = intent.getStringExtra("share_blog_id");
					
					if(StringUtil.isNotEmpty(blogid)){
						if(blogList != null){
							int size = blogList.size();
							if(size > 0){
								for(int i = 0;i < size;i++){
									BlogEntity blogEntity = blogList.get(i);
									if(blogEntity != null){
										if(blogEntity.getId() != null && blogEntity.getId().equals(blogid)){
											blogEntity.setShares(StringUtil.increment(blogEntity.getShares()));
											if(blogAdapter != null){
												blogAdapter.notifyDataSetChanged();
											}
											return;
										}
									}
								}
							}
						}
					}
					
					
					
				}else{
					// Any other event tag is a new-post notice. The follow tab reloads page 0 with
					// tag 3 when its flag is set, and other tabs only rebroadcast newpoint.
					AppLogs.logErrorTelrivio("===广播===mRankingTypeName=="+typeName+"====mRankingTypeName_visiable====="+visibleTypeName);
					if(typeName != null  && typeName.equals("follow")){
						
						boolean is = SharedPrefs.getBoolean("newfollow", false);
						if(is){
							SharedPrefs.setBoolean("newfollow", false);
							pageOffset = 0;
							requestList(3);
						}
						
					}else{
						getActivity().sendBroadcast(new Intent("com.telrivio.dynamic.newpoint.action"));
					}
					
				}
			
			}else if("com.telrivio.view.action_sound_play_operate.action".equals(intent.getAction())){
				int eventtag = intent.getIntExtra("event_tag", -1);
				// playingPosition -1 means no row shows as playing after the redraw.
				if(eventtag == 1){  //语音关流
					if(blogAdapter != null){
						stopPlayback();
						blogAdapter.soundPlaying = false;
						blogAdapter.playingPosition = -1;
						blogAdapter.notifyDataSetChanged();
					}
				}
				
			}
			
		
			
		}
	}

	/**
	 * When a refresh starts, switches refreshMode to PULL_FROM_END and applies it to the list
	 * view.
	 */
	PullToRefreshBase.a_2 pullListener = new PullToRefreshBase.a_2() {
		// 刷新时切换为上拉模式
		@Override
		public void a() {
			if(listView == null){
				listView = getListView();
			}
			if(listView != null){
				
				refreshMode = PullToRefreshBase.Mode.PULL_FROM_END;
				listView.a(refreshMode);
				listView.b(true);
			}
		}

	};

	/**
	 * A pull-down restarts from offset 0, so the reply with tag 8 replaces the list.
	 */
	@Override
	public final void refreshList() {
		pageOffset = 0;
		requestList(8);
	}

	/**
	 * Keeps pageOffset, so the reply with tag 7 is appended after the items already shown.
	 */
	@Override
	public final void loadMore() {
		requestList(7);
	}
	
    /**
     * Stops both players, clears the focus listener, releases the wake lock and detaches
     * audioListener. playAudio reattaches the listener on the next play.
     */
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		
		//停止播放
    	AudioFocusHelper.getInstance().setListener(null);
    	AudioFocusHelper.getInstance().stop();
		((BaseFragmentActivity) getActivity()).releaseWakeLock();
		AudioPlayer.getInstance().stop();
		if (audioPlayer != null) {
			audioPlayer.listener = null;
			audioPlayer.stop();
			if (blogAdapter != null) {
				blogAdapter.soundPlaying = false;
			}
		}
	}

	/** The receiver lives as long as the page: a page detached by the pager and attached again keeps it. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			((BaseFragmentActivity)getActivity()).unregisterReceiver(receiver);
		}
		
		receiver = null;
	
		
	}
	

	/**
	 * Starts as DISABLED. It becomes BOTH after a non-empty page, PULL_FROM_END once a refresh
	 * starts, and PULL_FROM_START after an empty tag 5 or 7 result. It is applied again each time
	 * the page becomes visible.
	 */
	private PullToRefreshBase.Mode refreshMode = PullToRefreshBase.Mode.DISABLED;
	private PullToRefreshListView listView = null;

	/**
	 * Row events: 100 opens a profile, 101 praises, 102 shares, 103 or 99 opens details, 105
	 * resends an upload, 106 plays voice and 108 opens images. ob2 carries the row position as an
	 * Integer.
	 */
	BlogEventListener eventListener =  new BlogEventListener() {

		@Override
		public void onEvent(int eventModel, Object ob, Object ob2,
				Object ob3) {
			// 弹出个人详情
			if (eventModel == 100) {
				BlogEntity entity = (BlogEntity) ob;
				if (entity != null) {
					
					// The blog's user id is compared with the logged-in user's id to choose
					// between the own-profile screen and another user's profile, so userInfo must
					// be set.
					if(entity.getUserid().equals(ApplicationBase.userInfo.getUserid())){
						Intent intent = new Intent(getActivity(), MyInfoActivity.class);
						intent.putExtra("userid", entity.getUserid());
						getActivity().startActivity(intent);
					
					}else{
						Intent intent = new Intent(getActivity(), UserInfoDetailActivity.class);
						intent.putExtra("userid", entity.getUserid());
						getActivity().startActivity(intent);
					}
					
				
				}

			} else if (eventModel == 101) { 
				// 点赞事件
				BlogEntity blogEntity = (BlogEntity) ob;
				
				
				if (blogEntity != null) {
					ImageView view = (ImageView) ob3;
					// An already praised blog gets only the animation and a toast through message
					// 1, with no request sent.
					if("1".equals(blogEntity.getIs_praise())){
						//已经点赞过
						Message msg = new Message();
						msg.what = 1;
						msg.obj = view;
						handler.sendMessage(msg);
						
						return;
					}
					
					// PraiseCallback writes the updated blog back at this position.
					int position = (Integer) ob2;
					RequestParams params = new RequestParams(
							"http://blog.example/blog_praises.php");
					HttpHelper.applyRequestParams(params);
					params.addBodyParameter("blog_id", blogEntity.getId());
					x.http().post(
							params,
							new PraiseCallback(blogEntity, position,
									view));
				}

			} else if (eventModel == 102) {
				// 分享事件
				BlogEntity entity = (BlogEntity) ob;
				int blog_positon = (Integer) ob2;
				// The blog id is copied into the share data. A blog without share data still opens
				// BlogShareView, with a null extra.
				ShareEntity shareEntity = entity.getShare();
				if(shareEntity != null){
					shareEntity.setBlog_id(entity.getId());
				}
				Intent intent = new Intent(getActivity(),
						BlogShareView.class);
				intent.putExtra("blogEntity", shareEntity);
				startActivity(intent);

			} else if (eventModel == 103 || eventModel == 99) {
				// 打开详情
				int position = (Integer) ob2;
				BlogEntity blogEntity = (BlogEntity) ob;
				Intent intent = new Intent(getActivity(),
						Dynamic_Details_Activity.class);
				intent.putExtra("entity", blogEntity);
				intent.putExtra("position", position);
				if(eventModel == 103){
					//评论跳转
					intent.putExtra("indexOfShow", 1);
				}
				// list_playing tells the details screen whether this row's clip is already
				// playing. A clip playing on another row is stopped first.
				if(blogAdapter != null){
					intent.putExtra("list_playing", blogAdapter.soundPlaying && blogAdapter.playingPosition==position );
					if(blogAdapter.playingPosition != position){
						stopPlayback();
						blogAdapter.soundPlaying = false;
						blogAdapter.notifyDataSetChanged();
					}
				}
				startActivity(intent);

			}else if(eventModel == 105){
				//动态重新发送

				BlogEntity blogEntity = (BlogEntity) ob;
				int postion = (Integer) ob2;
				
				Intent intent = new Intent("com.telrivio.IICallService.nofince");
				intent.putExtra("event_tag", 10);
				intent.putExtra("blogTaskId", blogEntity.getLocalid());
				ApplicationBase.instance.sendBroadcast(intent);
				// The upload flag is set to 1 right after the resend broadcast, which identifies
				// the task by the blog's local id.
				blogList.get(postion).setIsUploadSuccess(1);
				blogAdapter.notifyDataSetChanged();
				
			}else if(eventModel == 106){
				//播放语音
				BlogEntity blogEntity = (BlogEntity) ob;
				if(blogEntity != null){
					int position = (Integer) ob2;
					// playingPosition is set before playBlogSound so that handler case 2023 can
					// compare it with highlightPosition to choose between stopping and playing.
					if(position != blogAdapter.playingPosition){
						blogAdapter.playingPosition = position;
					}
					playBlogSound(blogEntity,handler);
				}

			}else if(eventModel == 108){
				//图片
				BlogEntity blogEntity = (BlogEntity) ob;
				if(blogEntity != null){
					int postion = (Integer) ob2;
					List<BlogImageEntity> images = blogEntity.getPictures();
					if(images != null){
						int size = images.size();
						if(size > 0){
							UserPhotos userPhotos = new UserPhotos();
							ArrayList<DragUserAlbumInfo> imagelist = new ArrayList<DragUserAlbumInfo>();
							// Images without a large URL are skipped. Each kept image also keeps
							// its thumb URL.
							for(int i = 0;i < size;i++){
								String imageNetWorkUrl = images.get(i).getLarge();
								String iconNetworkUrl = images.get(i).getThumb();
								if (!StringUtil.isNotEmpty(imageNetWorkUrl)) {
									continue;
								}
								
								DragUserAlbumInfo imageInfo = new DragUserAlbumInfo();
								
								imageInfo.m_imageNetWorkUrl = imageNetWorkUrl;
								imageInfo.m_icoNetWorkUrl = iconNetworkUrl;
								imagelist.add(imageInfo);
								
								
							}
							userPhotos.setAlbumInfos(imagelist);
							PhotoNavigator.openBigImage(userPhotos
									, postion
									, 1, 0);
							return;
						}
					}
				}
				
			}
		}

		@Override
		public void onEvent(int eventModel, Object ob) {
			
		}

	};

	
	
	/**
	 * 锁定下拉刷新
	 *
	 */
	final class LockRefreshListener implements RefreshableView.RefreshListener {
		
			@Override
			public void onRefresh() {
				//刷新
				AppLogs.logErrorTelrivio("=====加锁下拉控件===加载刷新数据=====");
				pageOffset = 0;
				requestList(9);
			}
	}

	/**
	 * A tap on a blog row stops every voice source: the focus listener and focus, the wake lock,
	 * the shared AudioPlayer and this fragment's player.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object tag = parent.getAdapter().getItem(position);
		if(tag != null && tag instanceof BlogEntity){
			
			/**
			 * 停止播放语音
			 */
			AudioFocusHelper.getInstance().setListener(null);
			AudioFocusHelper.getInstance().stop();
			((BaseFragmentActivity) getActivity()).releaseWakeLock();
			AudioPlayer.getInstance().stop();
			if (audioPlayer != null) {
				audioPlayer.stop();
			}
			
			new UserBaseInfo();
			
		}
		
	}
	
}
