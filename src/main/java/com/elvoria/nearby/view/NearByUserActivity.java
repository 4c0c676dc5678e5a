/*
 * Shows a paged list of nearby users, with up to two tabs whose titles come from the stored
 * "nearlist" JSON, plus a match-status header and an optional ad header above the rows. Each load
 * starts a FetchNearbyListTask with the tab's filters, the location, an offset, the page size, a
 * cursor and a tag. The result comes back through onResult, with task 2 for the first tab and task
 * 1 for the second; an offset of 0 replaces that tab's list, any other offset appends to it. A
 * server "is_lock" flag swaps the list for a lock-message view. Signature voice clips go through
 * downloadSound, playHandler messages 2023, 25 and 26, and the AudioPlayer callback, which
 * together keep the adapter's playing state in step.
 */
package com.elvoria.nearby.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.chat.view.face.FaceUtil;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.util.JsonUtils;
import com.elvoria.common.util.TextViewContextListener;
import com.elvoria.common.view.RefreshableView;
import com.elvoria.common.view.WebViewLoader;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.StringUtil;
import com.elvoria.match.activity.BoySearchingActivity;
import com.elvoria.match.view.MatchResultView;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.nearby.adapter.NearByUserAdapter;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.AdInfo;
import com.elvoria.nearby.entity.NearTitleEntity;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.service.NearbyUserService;
import com.elvoria.nearby.task.FetchAdTask;
import com.elvoria.nearby.task.FetchNearbyListTask;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.SetSignatureActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click handler, as the match header's action listener and as the callback for
 * every background task it starts, so all network results arrive in onResult keyed by task ID.
 */
public class NearByUserActivity extends BaseActivity implements View.OnClickListener, ActionListener, TaskCallback {
	PullToRefreshListView pullToRefreshListView;
	private ListView listView; // 用户列表
	private NearByReceiver receiver;

	private LinearLayout noNearbyLayout;
	private TextView titleView;
    private MatchResultView matchingView;
    private Button leftButton;
    private RadioGroup radioGroup;
    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private View adHeaderView;
    private WebView adWebView;
    private RefreshableView refreshableView;
    
    NearByUserAdapter firstAdapter;
    private NearByUserAdapter secondAdapter;
    /**
     * Holds the locally cached first-tab list that onCreate reads before any network call; its
     * rows are copied into firstTabUsers.
     */
    private List<UserBaseInfo> nearbyUsers = new ArrayList<UserBaseInfo>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    /**
     * onResult advances each tab's offset by a literal 20, which equals this page size.
     */
    private int pageSize = 20;
    /**
     * Shared by both tabs and overwritten by every list response, whichever tab it belongs to.
     */
    private String nextCursor = "";
    /**
     * "0" selects the first tab and "1" the second; it decides which loader, filter fields,
     * adapter and preference keys are used.
     */
    String tabType = "0";
    
    /**
     * Row offset sent with the next first-tab request; 0 makes onResult replace the list instead
     * of appending.
     */
    int firstTabOffset = 0;
    private LinkedList<UserBaseInfo> firstTabUsers = new LinkedList<UserBaseInfo>();
    
    private LinkedList<UserBaseInfo> secondTabUsers = new LinkedList<UserBaseInfo>();
    int secondTabOffset = 0;
    
    private SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(ApplicationBase.instance);
    /**
     * Sent to FetchAdTask and WebViewLoader, and compared with the "event_tag" extra when the
     * webview-finish broadcast arrives.
     */
    private Integer adPosition =1;
    private UserSet userSet=null;
    private AdInfo adInfo = null;
    
    /**
     * Stops a second list request from starting while one is pending; only the two list branches
     * of onResult clear it.
     */
    boolean loading=false;
    private UserManager userManager = new UserManager();

    /**
     * The row whose clip is being fetched or played; playHandler writes the local file path back
     * into it.
     */
    UserBaseInfo selectedUser = null;
	private AudioPlayer voicePlayer = new AudioPlayer();
	
	/**
	 * True only when "nearlist" holds more than one tab title, which also switches
	 * updateSearchButton to its per-tab labels.
	 */
	boolean hasTabs = false;
	ArrayList<NearTitleEntity> tabTitles = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_users);
        voicePlayer.listener = playerCallback;
        // Falls back to an empty UserSet when nothing is stored for the saved user id, so later
        // code never sees null.
        userSet= UserSetDao.getUserSet(prefs.getStringValue("userid"));
        if(userSet==null)
        {
        	userSet=new UserSet();
        }

		radioGroup = (RadioGroup)findViewById(R.id.nearby_radio);
		firstRadio = (RadioButton)findViewById(R.id.radio1);
		secondRadio = (RadioButton)findViewById(R.id.radio2);
		titleView = (TextView)findViewById(R.id.titleTextView);
		radioGroup.setOnCheckedChangeListener(onTabChangedListener);
        leftButton = (Button) findViewById(R.id.leftButton);
		// 初始化UI
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.plv_nearby_user_list);
		noNearbyLayout = (LinearLayout) findViewById(R.id.ll_no_nearby_list1);
		noNearbyLayout.setVisibility(View.GONE);
		// Inflated here but only attached to the list by showAdHeader once an ad with a URL is
		// known.
		adHeaderView = LayoutInflater.from(this).inflate(R.layout.nearby_ad_headview, null);
		ImageView imageViewClose = (ImageView) adHeaderView.findViewById(R.id.iv_close_ad_tip);
		imageViewClose.setVisibility(View.GONE);
		adWebView = (WebView) adHeaderView.findViewById(R.id.webView_ad);
		listView = (ListView) pullToRefreshListView.k();
		
		pullToRefreshListView.a();
		pullToRefreshListView.b(false);
		// The body of a() resets both tabs' offsets to 0, reloads the showing tab from its first
		// page and asks for the ad again; b() does nothing.
		pullToRefreshListView.a(new PullToRefreshBase.c<ListView>() {
			@Override
			public void a() {
				firstTabOffset=0;
				secondTabOffset=0;
				if(tabType.equals("0")){
					loadFirstTab();
				}else{
					loadSecondTab();
				}
				requestAdInfo();
			}

			@Override
			public void b() {
				return;
			}
			
		});
		pullToRefreshListView.a(Mode.PULL_FROM_START);
		// Loads the next page of the showing tab at its current offset, guarded by the loading
		// flag so repeated triggers start one request; onResult restores PULL_FROM_START.
		pullToRefreshListView.a(new PullToRefreshBase.a_2() {
			@Override
			public void a() {
				if(!loading){
					loading = true;
					pullToRefreshListView.a(Mode.PULL_FROM_END);
					pullToRefreshListView.b(true);
					if(tabType.equals("0")){
						loadFirstTab();
					}else{
						loadSecondTab();
					}
				}
			}
		});
		
		// Added with null data and selectable false, so taps on it produce a null item in the
		// click listener below.
		matchingView = new MatchResultView(this,this);
		listView.addHeaderView(matchingView, null, false);
		updateFirstAdapter();

		// Headers return null from getItemAtPosition, so the null check keeps header taps from
		// opening a profile; any playing clip is stopped first.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(firstAdapter.isPlaying){
					sendStopMessage();
					firstAdapter.isPlaying = false;
				}
				UserBaseInfo entity = (UserBaseInfo) parent.getItemAtPosition(position);
				if (entity == null) {
					return;
				}
				
				// The user's own row opens MyInfoActivity; every other row opens the detail screen
				// and also passes the distance.
				if (entity.getUserid().equals(ApplicationBase.loginInfo.getUserid())) { // 自己
					Intent intent = new Intent(NearByUserActivity.this, MyInfoActivity.class);
					intent.putExtra("userid", entity.getUserid());
					intent.putExtra("userInfo", entity);
					openActivity(intent);
				} else {
					Intent intent = new Intent(NearByUserActivity.this, UserInfoDetailActivity.class);
					intent.putExtra("distance", entity.getDistance());
					intent.putExtra("userid", entity.getUserid());
					intent.putExtra("userInfo", entity);
					openActivity(intent);
				}
			}
		});

		listView.setCacheColorHint(0);
		listView.setDivider(null);
		lockTipView = (TextView) findViewById(R.id.tv_limit);
		refreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		// Pulling the lock-message view reloads the showing tab, which lets a user retry once the
		// server no longer reports the lock.
		refreshableView.setOnRefreshListener(new RefreshableView.RefreshListener() {
			
			@Override
			public void onRefresh() {
				if(!loading){
					loading = true;
					if(tabType.equals("0")){
						loadFirstTab();
					}else{
						loadSecondTab();
					}
				}
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrivio.user.info.refresh.action");
		filter.addAction("com.telrivio.nearby.match.statu.change");
        filter.addAction("com.telrivio.view.action_show_webview.finish");
		receiver = new NearByReceiver();
		// Only senders holding AppBroadcasts.PERMISSION reach this receiver; onDestroy unregisters
		// it.
		registerReceiver(receiver, filter, AppBroadcasts.PERMISSION, null);

		// A lock saved by an earlier response is shown at once, before any request, and the cached
		// list is skipped.
		String is_lock_user = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("is_lock_user","");
		if("1".equals(is_lock_user)){ // 该用户已被锁定
			locked = true;
			lockMsg = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("is_lock_msg_nearby","");
			showState(1);
		}else{
			nearbyUsers.clear();
			nearbyUsers = NearbyUserService.loadNearbyUsers();
			// The cached ad is shown unless its id equals the id stored in "nearby_ad_id" when an
			// ad header was closed; a blank stored id never counts as a match.
			adInfo = NearbyParser.parseAdInfo(ApplicationBase.prefs.getString("nearbyAdInfo",null));
			if (adInfo != null && !(!StringUtil.isBlank(prefs.getStringValue("nearby_ad_id")) && prefs.getStringValue("nearby_ad_id").equals(adInfo.getAid()))) {
				if(!StringUtil.isEmpty(adInfo.getUrl())){
					showAdHeader();
					WebViewLoader.load(this,adWebView , adInfo.getUrl(),adPosition);
				}
			}	
			
			// With no cached rows the list is hidden; the empty-state layout appears only when
			// some lock value, such as "0", has already been saved.
			if(nearbyUsers.size() == 0){
				if (StringUtil.isNotEmpty(is_lock_user)) {
					noNearbyLayout.setVisibility(View.VISIBLE);
				}
				pullToRefreshListView.setVisibility(View.GONE);
			}else{
				noNearbyLayout.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
			}
			firstTabUsers.clear();
			firstTabUsers.addAll(nearbyUsers);
		}
		
		requestAdInfo();
		
		//隐缘
		String nearlist = SharedPrefs.getString("nearlist", "");
		// Chooses the default first-tab sex filter when nothing is saved: 0 with no login, 2 when
		// the user's gender is "1", otherwise 1.
		if(ApplicationBase.loginInfo==null){
			sexFilter = prefs.getIntValue("selectSex_yinyuan",0);
		}else if(StringUtil.isNotEmpty(ApplicationBase.loginInfo.getGender())&&ApplicationBase.loginInfo.getGender().equals("1")){
			sexFilter = prefs.getIntValue("selectSex_yinyuan",2);
		}else{
			sexFilter = prefs.getIntValue("selectSex_yinyuan",1);
		}
		// Saved as an int and kept as a string, so updateSearchButton and the request compare it
		// with "0".
		avatarStatus = ""+prefs.getIntValue("avatarstatus_yinyuan",0); 
		//附近
		nearSexFilter = prefs.getIntValue("selectSex_near",0);
		nearAvatarStatus = ""+prefs.getIntValue("avatarstatus_near",0);
		
		// The Gson list must have at least two entries before the radio group replaces the title;
		// index 0 names the first tab and index 1 the second.
		if(!StringUtil.isEmpty(nearlist)){
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<NearTitleEntity>>(){}.getType();
			tabTitles = gson.fromJson(nearlist, type);
			if(tabTitles!=null&&tabTitles.size()>1){
				radioGroup.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				hasTabs = true;
				firstRadio.setText(tabTitles.get(0).getTitle());
				secondRadio.setText(tabTitles.get(1).getTitle());
			}else{
				radioGroup.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
			}
		}else{
			radioGroup.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		}
		
		
		// The header shows the saved match count, title and description unless a match search is
		// running, in which case it shows loading.
		if(BoySearchingActivity.matchStarted == false){
			matchingView.showMatchResult(prefs.getIntValue("nowMatchingUserNumber", 0), 
					prefs.getStringValue("match_title"), 
					prefs.getStringValue("match_desc"));
		}else{
			matchingView.showLoading();
		}
		updateSearchButton();
    }


	/**
	 * Picks the left button label from the showing tab, that tab's sex filter (0 through 3) and
	 * avatar status, and, when there are no tabs, the same-city flag. A filter of 0 uses the login
	 * gender: gender "1" gets the same label as filter 2, any other gender gets filter 1's label.
	 * An avatar status other than "0" picks the variant with the extra tag. Example: no tabs,
	 * sexFilter 1, avatarStatus "0", isCity 1 gives the label set at the line-421 branch. A filter
	 * outside 0 to 3 leaves the label unchanged.
	 */
	private void updateSearchButton(){
		String onecityStr = SharedPrefs.getString("nearlist_search", "0");
		// The saved "onecity_yinyuan_0602" value wins; the "nearlist_search" config only supplies
		// the default.
		int isCity = prefs.getIntValue("onecity_yinyuan_0602",StringUtil.toInt(onecityStr));
		if(hasTabs){
			if(tabType.equals("0")){
				if(sexFilter==0){
					if(ApplicationBase.loginInfo != null && "1".equals(ApplicationBase.loginInfo.getGender())){//男
						if(avatarStatus.equals("0")){
							leftButton.setText("\u641c\u7d22(\u5973)");
						}else{
							leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u5973)");
						}
					}else{//女
						if(avatarStatus.equals("0")){
							leftButton.setText("\u641c\u7d22(\u7537)");
						}else{
							leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u7537)");
						}
					}
				}else if(sexFilter==1){//男
					if(avatarStatus.equals("0")){
						leftButton.setText("\u641c\u7d22(\u7537)");
					}else{
						leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u7537)");
					}
				}else if(sexFilter==2){//女
					if(avatarStatus.equals("0")){
						leftButton.setText("\u641c\u7d22(\u5973)");
					}else{
						leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u5973)");
					}
				}else if(sexFilter==3){//无限
					if(avatarStatus.equals("0")){
						leftButton.setText("\u641c\u7d22");
					}else{
						leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1)");
					}
				}
			}else{
				if(nearSexFilter==0){
					if(ApplicationBase.loginInfo != null && "1".equals(ApplicationBase.loginInfo.getGender())){//男
						if(nearAvatarStatus.equals("0")){
							leftButton.setText("\u641c\u7d22(\u5973)");
						}else{
							leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u5973)");
						}
					}else{//女
						if(nearAvatarStatus.equals("0")){
							leftButton.setText("\u641c\u7d22(\u7537)");
						}else{
							leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u7537)");
						}
					}
				}else if(nearSexFilter==1){//男
					if(nearAvatarStatus.equals("0")){
						leftButton.setText("\u641c\u7d22(\u7537)");
					}else{
						leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u7537)");
					}
				}else if(nearSexFilter==2){//女
					if(nearAvatarStatus.equals("0")){
						leftButton.setText("\u641c\u7d22(\u5973)");
					}else{
						leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u5973)");
					}
				}else if(nearSexFilter==3){//无限
					if(nearAvatarStatus.equals("0")){
						leftButton.setText("\u641c\u7d22");
					}else{
						leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1)");
					}
				}
			}
		}else{
			// Here the same-city flag is tested before the gender rule, so with isCity 1 a filter
			// of 0 shows the same-city label, not a gender label.
			if(sexFilter==3 || sexFilter== 0){//无限    
				if(avatarStatus.equals("0")){
					if(isCity ==1){
						leftButton.setText("\u641c\u7d22(\u540c\u57ce)");
					}else if(sexFilter==0){
						if(ApplicationBase.loginInfo != null && "1".equals(ApplicationBase.loginInfo.getGender())){
							leftButton.setText("\u641c\u7d22(\u5973)");
						}else{
							leftButton.setText("\u641c\u7d22(\u7537)");
						}
					}else{
						leftButton.setText("\u641c\u7d22");
					}
				}else{
					if(isCity ==1){
						leftButton.setText("\u641c\u7d22(\u540c\u57ce,\u8ba4\u8bc1)");
					}else{						
					    leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1)");
					}
				}
			}else if(sexFilter==1){//男
				if(avatarStatus.equals("0")){
					if(isCity ==1){
						leftButton.setText("\u641c\u7d22(\u7537,\u540c\u57ce)");
					}else{						
					    leftButton.setText("\u641c\u7d22(\u7537)");
					}
				}else{
					if(isCity ==1){
						leftButton.setText("\u641c\u7d22(\u7537,\u8ba4\u8bc1,\u540c\u57ce)");
					}else{						
					    leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u7537)");
					}
				}
			}else if(sexFilter==2){//女
				if(avatarStatus.equals("0")){
					if(isCity ==1){
						leftButton.setText("\u641c\u7d22(\u5973,\u540c\u57ce)");
					}else{						
					    leftButton.setText("\u641c\u7d22(\u5973)");
					}
				}else{
					if(isCity ==1){
						leftButton.setText("\u641c\u7d22(\u5973,\u8ba4\u8bc1,\u540c\u57ce)");
					}else{						
					    leftButton.setText("\u641c\u7d22(\u8ba4\u8bc1,\u5973)");
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String is_lock_user = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("is_lock_user", "0");
		// Reloads when a lock is stored or more than 180000 ms (3 minutes) have passed since the
		// last first-tab success. lastRefreshTime starts at 0, so the first resume always reloads;
		// only the showing tab's offset is reset.
		if((is_lock_user!=null && "1".equals(is_lock_user)) || System.currentTimeMillis() - lastRefreshTime > 3*60*1000){	
			if(tabType.equals("0")){
				firstTabOffset=0;
			}else{
				secondTabOffset=0;
			}
			if(tabType.equals("0")){
				loadFirstTab();				
			}else{
				loadSecondTab();
			}
		}
	}

	final void requestAdInfo() {
		// Ads are requested only when the "nearlist_ad" config is "1"; the answer arrives as task
		// 3.
		String showad = SharedPrefs.getString("nearlist_ad", "0");
		if("1".equals(showad)){
			FetchAdTask task = new FetchAdTask(this, 3);
			task.execute(new String[]{String.valueOf(adPosition)});
		}
	}
	
    /**
     * Sends the second tab's filters as task 1. Its seventh argument is tabType, where
     * loadFirstTab sends the same-city flag, so the order must match what FetchNearbyListTask
     * reads. The location is sent as index 1 then index 0.
     */
    final void loadSecondTab() {
    	Double[] locations =ApplicationBase.getLocation();
    	String tag = "";
    	if(tabTitles!=null&&tabTitles.size()>0){
    		if(tabType.equals("0")){
    			tag = tabTitles.get(0).getName();
    		}else if(tabType.equals("1")){
    			tag = tabTitles.get(1).getName();
    		}
    	}
		FetchNearbyListTask task = new FetchNearbyListTask(
				this,
				1);
		task.execute(new String[] { 
				nearSexFilter+"", 
				String.valueOf(locations[1]), 
				String.valueOf(locations[0]),
				String.valueOf(secondTabOffset),
				String.valueOf(pageSize), 
				nextCursor,
				tabType,
				nearAvatarStatus,
				tag});
	}
    
    /**
     * Sends the first tab's sex filter, location, offset, page size, cursor, same-city flag,
     * avatar status and tab tag as task 2; its results fill firstTabUsers.
     */
    final void loadFirstTab() {
    	String tag = "";
    	if(tabTitles!=null&&tabTitles.size()>0){
    		if(tabType.equals("0")){
    			tag = tabTitles.get(0).getName();
    		}else if(tabType.equals("1")){
    			tag = tabTitles.get(1).getName();
    		}
    	}
    	Double[] locations =ApplicationBase.getLocation();
    	String onecityStr = SharedPrefs.getString("nearlist_search", "0");
		int isCity = prefs.getIntValue("onecity_yinyuan_0602",StringUtil.toInt(onecityStr));
		FetchNearbyListTask task = new FetchNearbyListTask(
				this,
				2);
		task.execute(new String[] { 
				sexFilter+"", 
				String.valueOf(locations[1]), 
				String.valueOf(locations[0]),
				String.valueOf(firstTabOffset),
				String.valueOf(pageSize), 
				nextCursor,
				isCity +"",
				avatarStatus,
				tag});
	}
    
	/**
	 * The adapter is built once on firstTabUsers, and onResult changes that same LinkedList in
	 * place, so notifyDataSetChanged is enough to show new rows.
	 */
	public void updateFirstAdapter() {
		if (firstAdapter == null) {
			firstAdapter = new NearByUserAdapter(this, firstTabUsers,voiceListener);
			listView.setAdapter(firstAdapter);
		} else {
			listView.setAdapter(firstAdapter);
			firstAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Flag 100 records the tapped user and row and starts fetching the clip; flag 101 clears the
	 * playing state and stops playback. Both keep their state on firstAdapter.
	 */
	BlogEventListener voiceListener = new BlogEventListener() {
		@Override
		public void onEvent(int eventModel, Object ob) {
		}
		
		@Override
		public void onEvent(int flag, Object obj1, Object obj2,
				Object obj3) {
			 if (flag == 100) {
				selectedUser= (UserBaseInfo) obj1;
				int position=(Integer) obj2;
				firstAdapter.playingPosition = position;
				downloadSound(selectedUser.getSignsound(), playHandler);
			}else if(flag==101){
				selectedUser=(UserBaseInfo) obj1;
				int position=(Integer) obj2;
				firstAdapter.playingPosition = position;
				firstAdapter.isPlaying=false;
				stopVoice();
				firstAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Undoes playVoice: playback, speaker routing, audio focus and the wake lock.
	 */
	public void stopVoice(){
		voicePlayer.stop();
		AudioPlayer.setSpeakerOn(true);
		AudioFocusHelper.getInstance().stop();
		releaseWakeLock();
	}
	
	/**
	 * The focus listener is set before requestFocus so the gained and lost callbacks are ready
	 * when focus changes; when focus is lost with no network the speaker is turned back on.
	 */
	public void playVoice(String voiceUrl){
		AudioPlayer.setSpeakerOn(true);
		voicePlayer.listener = playerCallback;
		voicePlayer.play(voiceUrl);
		AudioFocusHelper.getInstance().setListener(
				new AudioFocusHelper.AudioFocusListener() {

					@Override
					public void onFocusGained() {
						// 获取焦点监听
						setSpeakerOn(false);
					}

					@Override
					public void onFocusLost() {
						// 丢失焦点监听
						if (!NetworkState.getInstance().isConnected()) {
							setSpeakerOn(true);
						} else {
							setSpeakerOn(false);
						}
					}
				});
		
		setSpeakerOn(false);
		AudioFocusHelper.getInstance().requestFocus();
		acquireWakeLock();
		acquireWakeLock();
	}
	
	/**
	 * Status -1 or 2 releases focus and the wake lock and posts 25; status 1 posts 26. Going
	 * through playHandler puts adapter updates on the thread that built the activity.
	 */
	private AudioPlayer.RecordListener playerCallback = new AudioPlayer.RecordListener() {
		@Override
		public void onPlayProgress(long timer, float volume) {

		}

		@Override
		public void onPlayStateChanged(int status) {
			if(status==-1||status==2)
			{
				AudioFocusHelper.getInstance().stop();
				releaseWakeLock();
				Message msg = new Message();
				msg.what = 25;
				msg.arg1 = status;
				if (playHandler != null) {
					playHandler.sendMessage(msg);
				}
			}else if(status==1)
			{
				Message msg = new Message();
				msg.what = 26;
				playHandler.sendMessage(msg);
			} 

		}

		@Override
		public void onRecordProgress(long timer, float volume) {

		}

		@Override
		public void onRecordFinished(AudioPlayer.VoiceRecord voicename, boolean success) {

		}
	};
	
	/**
	 * Handles 2023 (a clip path is ready), 25 (playback stopped) and 26 (playback started),
	 * keeping firstAdapter.isPlaying and the rows in step.
	 */
	private Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2023:
				String voicePath = (String) msg.obj;
				// Storing the local path makes the next tap skip the download: a first tap on an
				// http URL starts a download, a 2023 message saves the file path, and a second tap
				// sees no "http" prefix, so downloadSound posts 2023 at once.
				selectedUser.setSignsound(voicePath);
				if(!StringUtil.isEmpty(voicePath))
				{
					playVoice(voicePath);
					firstAdapter.isPlaying=true;
					firstAdapter.notifyDataSetChanged();
				}
				break;
			case 25:
				firstAdapter.isPlaying=false;
				firstAdapter.notifyDataSetChanged();
				stopVoice();
				break;
			case 26:
				firstAdapter.isPlaying=true;
				firstAdapter.notifyDataSetChanged();
				break;
			}
			
			
		}
	};
	
	/**
	 * Unregisters the receiver from onCreate and drops the audio focus listener and the wake lock
	 * before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		AudioFocusHelper.getInstance().stop();
		AudioFocusHelper.getInstance().setListener(null);
		releaseWakeLock();
		super.onDestroy();
	}
	
	/**
	 * The target path is audioDir plus the base file name from the URL. A value that does not
	 * start with "http" is treated as already local and goes straight to the handler as message
	 * 2023; otherwise ApkDownloader saves the file to that path and reports to the same handler.
	 */
	public static void downloadSound(String soundUrl,final Handler handler) {
		
		String voiceFileName = MediaManager.getFileBaseName(soundUrl);
		final String voicePath = AppDirectories.audioDir + "/" + voiceFileName;

		if (!soundUrl.startsWith("http")) {
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = voicePath;
			handler.sendMessage(msg);
		} else {
			ApkDownloader downloader = new ApkDownloader(soundUrl,handler);
			downloader.setUrl(soundUrl);
			downloader.setSavePath(voicePath);
			downloader.start();
		};
	}

	
	@Override
	public void onAction(int actionID, Map params) {
		// Action 2 comes from the match header and opens the search screen as a new task.
		if(actionID == 2){//去匹配页
			Intent intent=new Intent(NearByUserActivity.this, BoySearchingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Task 1 fills the second tab, task 2 the first tab and task 3 the ad header. Both list
	 * branches clear the loading flag, check the lock first, then replace or append rows depending
	 * on that tab's offset.
	 */
	@Override
	public void onResult(int taskID, Map<String, Object> data) {
		if(taskID == 1){
			loading=false;
			String sResult = (String) data.get("resultStr");
			if(!StringUtil.isEmpty(sResult)){
				// A locked answer shows the lock view and leaves the second tab's rows and offset
				// unchanged.
				locked = parseLockStatus(sResult);
				if(locked){
					showState(1);
				}else{
					showState(0);
					noNearbyLayout.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.VISIBLE);
					NearbyParser parser = new NearbyParser();
					ArrayList<UserBaseInfo> tempData = parser.parseUserList(sResult);
					nextCursor=NearbyParser.parseNextCursor(sResult);
					// Offset 0 replaces the list, any other offset appends. Example: a first page
					// of 20 rows gives 20 rows and offset 20; the next page appends to 40 rows and
					// offset 40.
					if(secondTabOffset==0){
						secondTabUsers.clear();
						secondTabUsers.addAll(tempData);
						int tempSize=0,tSize=0;
						if(tempData!=null&&tempData.size()>0){
							tempSize = secondTabUsers.size();
							if(secondTabUsers.size() ==0&&tSize==0){
								noNearbyLayout.setVisibility(View.VISIBLE);
								pullToRefreshListView.setVisibility(View.GONE);
							}
							else{
								noNearbyLayout.setVisibility(View.GONE);
								pullToRefreshListView.setVisibility(View.VISIBLE);
							}
						}
					}else{
						if(tempData!=null){
							for(UserBaseInfo aUser:tempData){
								secondTabUsers.addLast(aUser);
							}

						}
					}
					// The offset grows by 20 even when fewer rows, or none, came back.
					secondTabOffset += 20;
					secondAdapter.notifyDataSetChanged();
					PullToRefreshListView.b=2;
					if(BoySearchingActivity.matchStarted == false){
						matchingView.showMatchResult(prefs.getIntValue("nowMatchingUserNumber", 0), 
								prefs.getStringValue("match_title"), 
								prefs.getStringValue("match_desc"));
					}
				}

			}else{
				PullToRefreshListView.b=1;
			}
			updateRefreshTime();
			pullToRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshListView.q();
				}
			}, 1000);
			// Restores the start mode that the load-more callback switched to PULL_FROM_END; the
			// first-tab branch does the same inside its delayed runnable.
			pullToRefreshListView.a(Mode.PULL_FROM_START);
			if (refreshableView != null) {
				refreshableView.finishRefreshing();
			}
		}else if(taskID == 2){
			loading=false;
			String sResult = (String) data.get("resultStr");
			if(!StringUtil.isEmpty(sResult)){
				locked = parseLockStatus(sResult);
				if(locked){
					showState(1);
				}else{
					showState(0);
					// Only a successful first-tab answer updates this time, which drives
					// onResume's three-minute reload rule.
					lastRefreshTime = System.currentTimeMillis();
					noNearbyLayout.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.VISIBLE);
					NearbyParser parser = new NearbyParser();
					ArrayList<UserBaseInfo> tempData = parser.parseUserList(sResult);
					nextCursor=NearbyParser.parseNextCursor(sResult);
					if(firstTabOffset==0){
						firstTabUsers.clear();
						firstTabUsers.addAll(tempData);
						int tempSize=0,tSize=0;
						if(tempData!=null&&tempData.size()>0){
							tempSize = firstTabUsers.size();
							if(firstTabUsers.size() ==0&&tSize==0){
								noNearbyLayout.setVisibility(View.VISIBLE);
								pullToRefreshListView.setVisibility(View.GONE);
							}
							else{
								noNearbyLayout.setVisibility(View.GONE);
								pullToRefreshListView.setVisibility(View.VISIBLE);
							}
							//保存一份到本地
							NearbyUserService.saveNearbyUsers(tempData);
						}
					}else{
						if(tempData!=null){
							for(UserBaseInfo aUser:tempData){
								firstTabUsers.addLast(aUser);
							}
						}
					}
					firstTabOffset += 20;
					firstAdapter.notifyDataSetChanged();
					PullToRefreshListView.b=2;
					if(BoySearchingActivity.matchStarted == false){
						matchingView.showMatchResult(prefs.getIntValue("nowMatchingUserNumber", 0), 
								prefs.getStringValue("match_title"), 
								prefs.getStringValue("match_desc"));
					}
				}
				
			}else{
				PullToRefreshListView.b=1;
			} 
			updateRefreshTime();
			pullToRefreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullToRefreshListView.q();
					pullToRefreshListView.a(Mode.PULL_FROM_START);
				}
			}, 1000);
			if (refreshableView != null) {
				refreshableView.finishRefreshing();
			}
		}else if (taskID == 3) {
			// An ad with an empty id removes the header. An id equal to the closed id stored in
			// "nearby_ad_id" stops here. Otherwise a non-empty URL shows the header and loads the
			// page.
			adInfo = (AdInfo) data.get("adInfo");
			if (adInfo != null) {
				if(StringUtil.isEmpty(adInfo.getAid())){
					listView.removeHeaderView(adHeaderView);
					firstAdapter.notifyDataSetChanged();
				}else{
					String aidString = prefs.getStringValue("nearby_ad_id");
					if (!StringUtil.isBlank(aidString) && aidString.equals(adInfo.getAid())) {
						// 表示已经关闭该广告
						return;
					}
					if(!StringUtil.isEmpty(adInfo.getUrl())){
						showAdHeader();
						WebViewLoader.load(this,adWebView , adInfo.getUrl(),adPosition);
					}
				}
			}
		}
	}
	
	/**
	 * Shows the server's lock message inside refreshableView.
	 */
	private TextView lockTipView = null; //服务器锁定提示
	private ImageView closeTipView = null; //关闭提示
	private boolean locked = false;
	private String lockMsg = null;
	/**
	 * Milliseconds of the last successful first-tab load; 0 until the first one.
	 */
	private long lastRefreshTime = 0;
	private String nearAvatarStatus="";
	/**
	 * Second-tab sex filter, read from "selectSex_near" and changed by onActivityResult.
	 */
	int nearSexFilter = 0;
	/**
	 * Acts only when the response has a non-empty "is_lock": it saves the flag and message to
	 * preferences, updates lockMsg, and returns true only for "1". A response without the key
	 * returns false and leaves the saved values untouched.
	 */
	private boolean parseLockStatus(String response) {
		JSONObject jsonObject = JsonUtils.parseJsonObject(response);
		if (jsonObject != null && jsonObject.has("is_lock")) {
			String is_lock_user = jsonObject.optString("is_lock");
			if (StringUtil.isNotEmpty(is_lock_user)) {
				lockMsg = jsonObject.optString("lock_msg");
				SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("is_lock_user",is_lock_user);
				SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue("is_lock_msg_nearby",lockMsg);
				return "1".equals(is_lock_user);
			}
		}
		return false;
	}
	
	/**
	 * Each tab keeps its own list and adapter, and switching loads only when that tab's list is
	 * empty. The first tab resets its offset before loading; the second loads at whatever offset
	 * it already has.
	 */
	RadioGroup.OnCheckedChangeListener onTabChangedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio1:
				tabType="0";
				updateSearchButton();
				updateFirstAdapter();
				if(firstTabUsers!=null&&firstTabUsers.size()>0){
			
				}else{
					firstTabOffset = 0;
					loadFirstTab();
				}
				break;
			case R.id.radio2:
				tabType="1";
				updateSearchButton();
				if(secondAdapter == null){
					secondAdapter = new NearByUserAdapter(NearByUserActivity.this, secondTabUsers,voiceListener);
					listView.setAdapter(secondAdapter);
				}else{ 	
					listView.setAdapter(secondAdapter);
					secondAdapter.notifyDataSetChanged();
				}
				
				if(secondTabUsers!=null&&secondTabUsers.size()>0){
					
				}else{
					loadSecondTab();
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 0 shows the list; any other value hides the list and empty layout and shows the lock
	 * message, with faces parsed and links made clickable.
	 */
	private void showState(int i){
		if(i == 0){ //显示列表
			pullToRefreshListView.setVisibility(View.VISIBLE);
			refreshableView.setVisibility(View.GONE);
		}else{ //显示封号提示
			noNearbyLayout.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.GONE);
			refreshableView.setVisibility(View.VISIBLE);
			if(StringUtil.isNotEmpty(lockMsg)){
				Spanned lockText = FaceUtil.parseFaceText(lockMsg, null,null,new TextViewContextListener.ClickHandler(this));
				lockTipView.setText(lockText);
		        TextViewContextListener.attach(lockTipView);
		        lockTipView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
	
	/**
	 * Detaches the adapter before adding the header because older ListView versions accept
	 * addHeaderView only while no adapter is set. The header is removed first so it is never added
	 * twice. The adapter of the tab that is showing is the one rebound here.
	 */
	private void showAdHeader(){
		if(!StringUtil.isEmpty(adInfo.getUrl())){
			listView.removeHeaderView(adHeaderView);
			listView.setAdapter(null);
			listView.addHeaderView(adHeaderView);
			if(tabType.equals("0")){
				firstAdapter.setData(firstTabUsers);
				listView.setAdapter(firstAdapter);
				firstAdapter.notifyDataSetChanged();
			}else{
				listView.setAdapter(secondAdapter);
				secondAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Stops any clip once the activity is finishing, so audio focus and the wake lock are
	 * released.
	 */
	@Override
	public void finish() {
		super.finish();
		stopVoice();
	}
	
	/**
	 * Every click first stops a playing clip through the same message-25 path that a finished
	 * playback takes.
	 */
	@Override
	public void onClick(View view) {
		if(firstAdapter.isPlaying){
			sendStopMessage();
			firstAdapter.isPlaying = false;
		}
		switch (view.getId()) {
		case R.id.rightButton:
			// With no network a toast is shown and the signature screen is not opened.
			if (!NetworkUtil.hasNetwork()) {
				ToastHelper.showToast(this,
						"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc",
						1);
				break;
			}
			
			Intent signatureIntent = new Intent(this, SetSignatureActivity.class);
			startActivity(signatureIntent);
			
			break;

		case R.id.leftButton:
			EventReporter.trackEvent(72);
			// Request code 1 is the one onActivityResult accepts; "isNear" tells the filter screen
			// which tab's filters are being edited.
			Intent intent = new Intent(this, NearbyFilterActivity.class);
			intent.putExtra("isNear", tabType);
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_close_ad_tip:
			EventReporter.trackEvent(12);
			listView.removeHeaderView(adHeaderView);
			// Saving the ad id makes both the cached-ad check in onCreate and later ad results
			// skip this ad.
			prefs.setStringValue("nearby_ad_id", adInfo.getAid());
			break;

		case R.id.webView_ad:
			EventReporter.trackEvent(11);
			Uri uri = Uri.parse(adInfo.getUrl());
			Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
			startActivity(viewIntent);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Posted rather than handled directly, so stopping follows the same path as playback ending:
	 * the flag is cleared, rows are redrawn and stopVoice runs.
	 */
	final void sendStopMessage(){
		Message msg = new Message();
		msg.what = 25;
		playHandler.sendMessage(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen instead of finishing, so the activity and its loaded lists
		// stay alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	@Override
	protected void onStop() {
		firstAdapter.isPlaying.booleanValue();
		super.onStop();
	}

	@Override
    protected void onPause() {
        super.onPause();
    }
	
	
	/**
	 * First-tab avatar filter, held as a string so it can be compared with "0" and sent as is.
	 */
	private String avatarStatus="";
	/**
	 * First-tab sex filter, 0 through 3, as updateSearchButton reads it.
	 */
	int sexFilter = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		// A sex of 0 or an avatar status of -1 leaves that filter as it was. Each changed value is
		// saved under the showing tab's preference keys, then that tab's offset is reset, the
		// label redrawn and page one reloaded. Example: on tab "1", sex 2 and avatarstatus 1 set
		// nearSexFilter 2 and nearAvatarStatus "1" and save both.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int sex = intent.getIntExtra("sex", 0);
			if(sex != 0){
				if(tabType.equals("0")){
					sexFilter = sex;
					prefs.setIntValue("selectSex_yinyuan", sex);
				}else{
					nearSexFilter = sex;
					prefs.setIntValue("selectSex_near", sex);
				}
			}
			int avastat = intent.getIntExtra("avatarstatus", -1);
			if(avastat!=-1){
				if(tabType.equals("0")){
					avatarStatus = ""+avastat;
					prefs.setIntValue("avatarstatus_yinyuan",avastat); 
				}else{
					nearAvatarStatus = ""+avastat;
					prefs.setIntValue("avatarstatus_near",avastat); 
				}
			}
			
			if(tabType.equals("0")){
				firstTabOffset=0;
			}else{
				secondTabOffset=0;
			}
			updateSearchButton();
			if(tabType.equals("0")){
				loadFirstTab();				
			}else{
				loadSecondTab();
			}
			
			listView.setSelectionFromTop(0, 0);
			if(BoySearchingActivity.matchStarted == false){
				matchingView.showMatchResult(prefs.getIntValue("nowMatchingUserNumber", 0), 
						prefs.getStringValue("match_title"), 
						prefs.getStringValue("match_desc"));
			}else{
				matchingView.showLoading();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 更新刷新时间
	 */
	private void updateRefreshTime() {
		long time = System.currentTimeMillis();
		// Formats the current time as "MM-dd HH:mm", so a refresh shows a label such as month-day
		// and hour-minute.
		String update = (0L == time) ? "" : dateFormat.format(new Date(time));
		pullToRefreshListView.i().a(update);
	}
	
	/**
	 * Handles three broadcasts: a profile refresh that edits one first-tab row, a match-status
	 * change that redraws the header, and a webview-finish event that shows the ad webview.
	 */
	private final class NearByReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//用户信息更新后，刷新对应用户显示
			if ("com.telrivio.user.info.refresh.action".equals(intent.getAction())) {
				String userid = intent.getStringExtra("userid");
				String avatarPicUrl = intent.getStringExtra("avatar");
				String nickName = intent.getStringExtra("nickname");
				String signText = intent.getStringExtra("signtext");
				UserInfo userInfo = null;
				if(!StringUtil.isEmpty(userid)){
					userInfo = UserManager.getUserInfo(userid);
				}
				if(firstTabUsers != null){
					UserBaseInfo aUser = new UserBaseInfo();
					aUser.setUserid(userid);
					// The probe carries only the user id, so indexOf finds the row through
					// UserBaseInfo.equals; only the first tab's list is searched.
					int index = firstTabUsers.indexOf(aUser);
					if (index >= 0) {
						UserBaseInfo info = firstTabUsers.get(index);
						info.setAvatar(avatarPicUrl);
						info.setNickname(nickName);
						info.setSigntext(signText);
						if(!StringUtil.isEmpty(userInfo.getSignsound())){
							info.setSignsound(userInfo.getSignsound());
						}
						if(!StringUtil.isEmpty(userInfo.getAge())){
							info.setAge(userInfo.getAge());
						}
						if(firstAdapter != null){
							firstAdapter.notifyDataSetChanged();
						}	
					}
				}
			} else if("com.telrivio.nearby.match.statu.change".equals(intent.getAction())){ //匹配状态变化
				if(BoySearchingActivity.matchStarted){ //隐藏
					matchingView.showLoading();
				}else{ //显示
					matchingView.showMatchResult(prefs.getIntValue("nowMatchingUserNumber", 0), 
							prefs.getStringValue("match_title"), 
							prefs.getStringValue("match_desc"));
				}
			} else if ("com.telrivio.view.action_show_webview.finish".equals(intent.getAction())) {
				int tag = intent.getIntExtra("event_tag", -1);
				// Only events tagged with this screen's ad position, 1, make the ad webview
				// visible.
				if (tag == adPosition) {
					if(adWebView!=null){
						adWebView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	}
}
