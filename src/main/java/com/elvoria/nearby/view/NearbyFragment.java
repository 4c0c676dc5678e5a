/*
 * Shows a pull-to-refresh list of nearby users below a match-status header and an optional web ad
 * header, and plays each user's voice sign on request. onCreateView fills the list from locally
 * saved users and a cached ad. onVisibilityChanged and pull gestures then start
 * FetchNearbyListTask and FetchAdTask, whose results return through onResult keyed by task id 1 or
 * 2. Paging state (pageOffset, cursor, loading) is shared with RefreshListener. Voice playback
 * runs from adapter events through downloadVoice, messageHandler and playVoice, and the stop paths
 * end in stopRecording, which releases audio focus and the wake lock.
 */
package com.elvoria.nearby.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.view.WebViewLoader;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.StringUtil;
import com.elvoria.match.activity.BoySearchingActivity;
import com.elvoria.match.view.MatchResultView;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.adapter.NearByUserAdapter;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.AdInfo;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.service.NearbyUserService;
import com.elvoria.nearby.task.FetchAdTask;
import com.elvoria.nearby.task.FetchNearbyListTask;
import com.elvoria.ranking.views.list.PullToRefreshListFragment;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.BaseFragmentActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NearbyFragment extends PullToRefreshListFragment implements View.OnClickListener,ActionListener, TaskCallback {
	/**
	 * Built in onCreate so it exists before onCreateView attaches it; its isPlaying and
	 * playingPosition fields are set here before each notifyDataSetChanged.
	 */
	private NearByUserAdapter adapter;
 
	/**
	 * Inflated in onCreateView but added to the list only by refreshAdHeader.
	 */
	private View adHeadView;
	
	private WebView adWebView;

	private MatchResultView matchView;
	
	private ListView listView;
	
	/**
	 * Offset sent with each list request: 0 means a first page that replaces the list, and
	 * onResult advances it by 20 per non-empty response, e.g. 0, then 20, then 40.
	 */
	private int pageOffset = 0;
	private int pageSize = 20;
	private MatchStatusReceiver matchStatusReceiver;
	
	/**
	 * Paging cursor from NearbyParser.parseNextCursor, sent as the last request argument; empty
	 * until the first response.
	 */
	private String cursor = "";
	
	/**
	 * Package-visible so RefreshListener can set it before a page load; onResult clears it when
	 * task 1 returns.
	 */
	boolean loading = false;
	
	/**
	 * Backing list handed to the adapter; it is cleared, refilled and appended in place, so the
	 * adapter keeps the same instance.
	 */
	private LinkedList<UserBaseInfo> users = new LinkedList<UserBaseInfo>();
	
	/**
	 * Users restored from NearbyUserService so the list has content before the network answers.
	 */
	private List<UserBaseInfo> cachedUsers = new ArrayList<UserBaseInfo>();
	
	/**
	 * Sent to FetchAdTask as a string and passed to WebViewLoader.
	 */
	private Integer adStyle = Integer.valueOf(1);
	
	/**
	 * User whose voice is being fetched or played; set by adapterListener and read when message
	 * 2023 arrives.
	 */
	UserBaseInfo selectedUser = null;
	private AdInfo adInfo = null;
 
	private SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(ApplicationBase.instance);
	
	private Mode refreshMode = Mode.DISABLED;
	
	/**
	 * Maps player states onto handler messages: -1 and 2 both end playback, dropping audio focus
	 * and the wake lock and posting 25; 1 posts 26 to mark the row as playing.
	 */
	private AudioPlayer.RecordListener playerCallback = new AudioPlayer.RecordListener(){

		@Override
		public void onRecordFinished(AudioPlayer.VoiceRecord voiceRecord, boolean hasRecorded) {
			
		}

		@Override
		public void onRecordProgress(long secIndex, float voiceMagnitude) {
		}

		/**
		 * 语音播放状态改变
		 * @param state
		 */
		@Override
		public void onPlayStateChanged(int state) { 
			switch(state){
			case -1:
				// Going through messageHandler makes the adapter updates run on the thread that
				// created the handler.
				Message msg = new Message();
				msg.what = 25;
				AudioFocusHelper.getInstance().stop();
				((BaseFragmentActivity)getActivity()).releaseWakeLock();
				msg.arg1 = state;
				if(messageHandler != null)
					messageHandler.sendMessage(msg);
				break;
			case 2:
				Message m = new Message();
				m.what = 25;
				AudioFocusHelper.getInstance().stop();
				((BaseFragmentActivity)getActivity()).releaseWakeLock();
				m.arg1 = state;
				if(messageHandler != null)
					messageHandler.sendMessage(m);
				break;
			case 1:
				Message msgPlay = new Message();
				msgPlay.what = 26;
				messageHandler.sendMessage(msgPlay);
				break;
			}
		}

		@Override
		public void onPlayProgress(long secIndex, float playProgress) {
		}
	};
	
	private AudioPlayer voicePlayer = new AudioPlayer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new NearByUserAdapter(getActivity(),users,adapterListener);
	}
	/**
	 * Row events from the adapter: 100 starts playback of that row's voice, 101 stops it; both
	 * first record the row's user and position.
	 */
	BlogEventListener adapterListener = new BlogEventListener(){

		@Override
		public void onEvent(int event, Object model) {
		}

		@Override
		public void onEvent(int event, Object modelA, Object index,
				Object spaceTime) {
			if(event == 100){
				selectedUser = (UserBaseInfo)modelA;
				int position = ((Integer)index).intValue();
				adapter.playingPosition = position;
				// The handler is passed so the voice-ready message 2023 comes back to this
				// fragment.
				downloadVoice(selectedUser.getSignsound(), messageHandler);		
			}else if(event == 101){
				selectedUser = (UserBaseInfo)modelA;
				int position = ((Integer)index).intValue();
				adapter.playingPosition = position;
				stopRecording();
			}
		}
	};

	/**
	 * Dispatch point for voice messages: 2023 carries a local file path, 25 means playback ended,
	 * 26 means it began.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2023:
				// the voice file is available locally
				String path = (String)msg.obj;	
				// Storing the local path means the next tap on this user passes a non-http value,
				// so downloadVoice posts 2023 at once instead of downloading again.
				selectedUser.setSignsound(path);
				if(!StringUtil.isEmpty(path)) {
			    	 playVoice(path);
			    	 adapter.isPlaying = true;
			    	 adapter.notifyDataSetChanged();
				}
				break;
			case 25:
				adapter.isPlaying = false;
				adapter.notifyDataSetChanged();
				// Ending playback also resets the player, speaker setting and focus listener.
				stopRecording();
				break;
			case 26:
				adapter.isPlaying = true;
				adapter.notifyDataSetChanged();
				break;
			}
	}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		adHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.nearby_ad_headview, null);		
		ImageView ivCloseAdTip = (ImageView)adHeadView.findViewById(R.id.iv_close_ad_tip);
		ivCloseAdTip.setVisibility(View.GONE);
		
		adWebView = (WebView)adHeadView.findViewById(R.id.webView_ad);
		matchView = new MatchResultView(getActivity(), this);
		listView = (ListView) getRefreshListView().k();
		getRefreshListView().a();
		getRefreshListView().a(Mode.PULL_FROM_START);
		// Added first, non-selectable and with no data, so it stays the top row and taps on it
		// yield a null item in onItemClick.
		listView.addHeaderView(matchView, null, false);
		
		getRefreshListView().a(new RefreshListener(this));
		
		cachedUsers.clear();
		NearbyUserService userService = new NearbyUserService();
		cachedUsers = userService.loadNearbyUsers();
		
		NearbyParser adParser = new NearbyParser();
		// Parsing the ad stored under nearbyAdInfo lets the header appear before FetchAdTask
		// responds.
		adInfo = adParser.parseAdInfo(ApplicationBase.prefs.getString("nearbyAdInfo", null));

		// The ad header is shown only when the cached ad's id differs from the stored "nearby_ad_id" and
		// it has a URL.
		if(adInfo != null && !(prefs.getStringValue("nearby_ad_id").equals(adInfo.getAid()) || StringUtil.isEmpty(adInfo.getUrl())))
		{
			refreshAdHeader();
			showAdWebView(adInfo.getUrl());
		}

		// The cached users fill the adapter's list before the adapter is attached below.
		users.clear();
		users.addAll(cachedUsers);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrivio.nearby.match.statu.change");
		matchStatusReceiver = new MatchStatusReceiver();
		// The permission limits which senders reach the receiver; onDestroyView unregisters it, so
		// each onCreateView needs a matching onDestroyView.
		getActivity().registerReceiver(matchStatusReceiver, filter, AppBroadcasts.PERMISSION, null);

		getRefreshListView().a(adapter);
		return view;
	}
	
	@Override
	public final void onVisibilityChanged(boolean loadData, boolean isVisibal) {
		if(isVisibal){
			// The refresh time sits in a preferences file per logged-in user, named by the same
			// key it is stored under, and onResult writes it.
			String prefsKey = ApplicationBase.loginInfo.getUserid() + "_time_isNearby";
			SharedPreferences sp = ApplicationBase.instance.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
			// A missing entry reads as "0", far more than ten minutes ago, so the first visible
			// call loads.
			String time = "0";
			if (sp!=null )
				time = sp.getString(prefsKey, "0");
			
			long curTime = System.currentTimeMillis();
			// reload when the last refresh is older than ten minutes
			if(curTime - Long.parseLong(time) > 600000)
			{
				pageOffset = 0;
				loadNearbyUsers();
			}
		} else {
			// Hiding the fragment stops any voice playback.
			stopRecording();
		}
		if(loadData){
			voicePlayer.listener = playerCallback;
			
			loadAds();

			// matchStarted chooses between the stored match summary and a loading indicator;
			// scrollToTopAndReload and MatchStatusReceiver make the same choice.
			if(!BoySearchingActivity.matchStarted){
				matchView.showMatchResult(prefs.getIntValue("nowMatchingUserNumber",0), prefs.getStringValue("match_title"), prefs.getStringValue("match_desc"));
			} else {
				matchView.showLoading();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(matchStatusReceiver);
		stopRecording();
	}
	
	private void loadAds(){
		// Task id 2 routes the response to the ad branch of onResult.
		FetchAdTask task = new FetchAdTask(this, 2);
		task.execute(new String[]{adStyle+""});
	}
	
	final void loadNearbyUsers() {
		Double[] location = ApplicationBase.getLocation();
		// Task id 1 routes the response to the user-list branch of onResult; arguments go as sex,
		// location[1], location[0], offset, page size, cursor.
		FetchNearbyListTask task = new FetchNearbyListTask(this, 1);
		task.execute(new String[]{prefs.getStringValue("sex"), String.valueOf(location[1]), String.valueOf(location[0]), String.valueOf(pageOffset), String.valueOf(pageSize), cursor});
	}

	private void refreshAdHeader() {
		// The adapter is detached while the header is added, since ListView on older platform
		// versions rejects addHeaderView once an adapter is set; removing first keeps the ad
		// header from appearing twice.
		if(!StringUtil.isEmpty(adInfo.getUrl())){
			listView.removeHeaderView(adHeadView);
			getRefreshListView().a((ListAdapter)null);
			listView.addHeaderView(adHeadView);
			adapter.setData(users);
			getRefreshListView().a(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Persists a first page so the next onCreateView can show it through loadNearbyUsers.
	 */
	private static void saveUsers(List<UserBaseInfo> tempData)
	{
		NearbyUserService userService = new NearbyUserService();
		userService.saveNearbyUsers(tempData);
	}

	/**
	 * Full refresh: back to the first page, refetching both users and ads.
	 */
	@Override
	public final void a() {
		pageOffset = 0;
		loadNearbyUsers();
		loadAds();
	}

	@Override
	public final void b() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows carry no data object, so their item is null and the tap is ignored.
		UserBaseInfo ui = (UserBaseInfo) parent.getItemAtPosition(position);
		if(ui == null)
			return;
	    // One's own entry opens the own-profile screen; any other user opens the detail screen,
	    // which also gets the distance.
	    if(ui.getUserid().equals(ApplicationBase.loginInfo.getUserid())){
	    	Intent myInfo = new Intent(getActivity().getApplicationContext(), MyInfoActivity.class);
			myInfo.putExtra("userid", ui.getUserid());
			myInfo.putExtra("userInfo", ui);
			startActivity(myInfo);
	    } else {
			Intent intent = new Intent(getActivity().getApplicationContext(), UserInfoDetailActivity.class);
			intent.putExtra("distance", ui.getDistance());
			intent.putExtra("userid", ui.getUserid());
			intent.putExtra("userInfo", ui);
			startActivity(intent);
	    }
		
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> models) {
		if(taskID == 1){

			loading = false;
			
			String result = (String) models.get("resultStr");
			// An empty result leaves the list, cursor, offset and refresh time unchanged.
			if(!StringUtil.isEmpty(result))
			{
				// Written only on a non-empty response, so the ten-minute window in
				// onVisibilityChanged counts from the last one.
				String prefsKey = ApplicationBase.loginInfo.getUserid() + "_time_isNearby";
				String time = System.currentTimeMillis() + "";
				SharedPreferences sp = ApplicationBase.instance.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
				if(sp != null){
					SharedPreferences.Editor e = sp.edit();
					e.putString(prefsKey, time);
					e.commit();
				}
				ArrayList<UserBaseInfo> tempData = new NearbyParser().parseUserList(result);
				cursor = NearbyParser.parseNextCursor(result);
				// Page 0 replaces and caches the list only when it holds users, so an empty first
				// page keeps what is shown; later pages are appended and never cached.
				if(pageOffset == 0)
				{
					if(tempData !=null && tempData.size() >0){
						users.clear();
						users.addAll(tempData);
						saveUsers(tempData);
					}
				}
				else{ 
					if(tempData != null){
						for(UserBaseInfo u : tempData){
							users.addLast(u);
						}
					}						
				}
					
				pageOffset += 20;
				adapter.notifyDataSetChanged();	
				PullToRefreshListView.b = 2;
				if(!BoySearchingActivity.matchStarted){
					matchView.showMatchResult(prefs.getIntValue("nowMatchingUserNumber",0), prefs.getStringValue("match_title"), prefs.getStringValue("match_desc"));
				}
					
			}else{
				PullToRefreshListView.b = 1;
			}
			long currentTime = System.currentTimeMillis();
			// A month-day hour:minute label goes to the list view for empty and non-empty results
			// alike.
			SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String time = 0 == currentTime ? "" : mDateFormat.format(new Date(currentTime));
			getRefreshListView().i().a(time);
			getRefreshListView().q();
			// Restores start mode, undoing the PULL_FROM_END set by RefreshListener.
			getRefreshListView().a(Mode.PULL_FROM_START);
   
		}else if(taskID == 2){
			// An ad without an id removes the header; otherwise the header follows the same id and
			// URL rule as in onCreateView.
			adInfo = (AdInfo)models.get("adInfo");
			if(StringUtil.isEmpty(adInfo.getAid())){
				listView.removeHeaderView(adHeadView);
				adapter.notifyDataSetChanged();
			} else if(!(prefs.getStringValue("nearby_ad_id").equals(adInfo.getAid())) && !StringUtil.isEmpty(adInfo.getUrl())){
				refreshAdHeader();
				showAdWebView(adInfo.getUrl());
			}
		}
	}

	@Override
	public final void onAction(int actionID, Map models) {
		// Action 2 opens the matching screen; other ids are ignored.
		if(actionID == 2){
	    	Intent intent = new Intent(getActivity().getApplicationContext(), BoySearchingActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void showAdWebView(String url){
		WebViewLoader.load(getActivity(), adWebView, url, adStyle);
	}

	/**
	 * Undoes what playVoice sets up: player, speaker setting, audio focus and its listener, wake
	 * lock and the adapter's playing flag. It casts getActivity() to BaseFragmentActivity, so it
	 * expects the fragment attached to one.
	 */
	public final void stopRecording() {
		voicePlayer.stop();
		AudioPlayer.setSpeakerOn(true);
		AudioFocusHelper.getInstance().stop();
		AudioFocusHelper.getInstance().setListener(null);
		((BaseFragmentActivity)getActivity()).releaseWakeLock();
		adapter.isPlaying = false;
		adapter.notifyDataSetChanged();
	}
	
	 
	/**
	 * Starts playback, then requests focus with ListenerAudio and holds a wake lock until
	 * stopRecording or an ending player state releases them.
	 */
	public final void playVoice(String url) {
		voicePlayer.setSpeakerOn(true);
		voicePlayer.listener = playerCallback;
		voicePlayer.play(url);
		AudioFocusHelper player = AudioFocusHelper.getInstance();
		player.setListener(new ListenerAudio());
		BaseActivity.setSpeakerOn(false);
		player.requestFocus();
		((BaseFragmentActivity)getActivity()).acquireWakeLock();
	}
	
	/**
	 * Adjusts BaseActivity's speaker setting as audio focus is lost or regained.
	 */
	class ListenerAudio implements AudioFocusHelper.AudioFocusListener{
		@Override
		public void onFocusLost() {
			BaseActivity.setSpeakerOn(false);
		}
		@Override
		public void onFocusGained() {
			// Gaining focus while offline is the only case that passes true to setSpeakerOn.
			if (!NetworkState.getInstance().isConnected()) {
				BaseActivity.setSpeakerOn(true);
			}else{
				BaseActivity.setSpeakerOn(false);
			}
		}
	}

	/**
	 * Resolves a voice URL to audioDir plus its base name. Non-http values count as already local
	 * and are posted at once as message 2023; http URLs go to ApkDownloader, given that path and
	 * the same handler.
	 */
	public static void downloadVoice(String url,Handler handler) {
		String fileName = MediaManager.getFileBaseName(url);
		String fileUrl = AppDirectories.audioDir + "/" + fileName;
		if(!url.startsWith("http")){
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = fileUrl;
			handler.sendMessage(msg);
		}else{
			ApkDownloader apkDownloader = new ApkDownloader(url, handler);
			apkDownloader.setUrl(url);
			apkDownloader.setSavePath(fileUrl);
			apkDownloader.start();
		}
	}

	/**
	 * Jumps to the first row, reloads page 0 and refreshes the match header.
	 */
	public final void scrollToTopAndReload() {
		pageOffset = 0;
		loadNearbyUsers();
		listView.setSelectionFromTop(0, 0);
		if(!BoySearchingActivity.matchStarted){
			matchView.showMatchResult(prefs.getIntValue("nowMatchingUserNumber",0), prefs.getStringValue("match_title"), prefs.getStringValue("match_desc"));
		} else {
			matchView.showLoading();
		}
	}

	
	/**
	 * Updates the match header on each match status broadcast, reading the same preferences as
	 * onVisibilityChanged.
	 */
	private final class MatchStatusReceiver extends BroadcastReceiver{

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

		    if("com.telrivio.nearby.match.statu.change".equals(action)){
		    	if(BoySearchingActivity.matchStarted){
					matchView.showLoading();
				}else{
					matchView.showMatchResult(prefs.getIntValue("nowMatchingUserNumber",0), prefs.getStringValue("match_title"), prefs.getStringValue("match_desc"));
				}
		    }
		
		}
		
	}

}
