/*
 * Shows the signed-in user's recent conversations in a list backed by recentMessages, and the
 * adapter holds that same list. Every reload refills it in place and then calls refreshList to
 * redraw it and toggle the empty layout. Records come from ChatDao, message states from
 * ChatMessageDao and missing profiles from FetchUserInfoTask. An ad header comes from cached prefs
 * and from FetchAdTask, and both tasks answer through onResult by task id. Chat callbacks and
 * chatListReceiver broadcasts end in the same reload-then-refresh pair, while taps open a chat and
 * long presses offer deleting one or all conversations.
 */
package com.elvoria.chat.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.chat.adapter.RecentMessageAdapter;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.chat.helper.ChatMessageHelper;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.view.WebViewLoader;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.entity.UserSet;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.AdInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.task.FetchAdTask;
import com.elvoria.nearby.task.FetchUserInfoTask;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.activity.SetNotDisturbActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 最近联系人 页面
 */
public class RecentChatActivity extends ChatBaseActivity implements View.OnClickListener,TaskCallback {
    /** 最近联系人的对话 */
    private ListView listView;
    // 没有聊天记录时显示的布局
    private RelativeLayout emptyLayout;

    
    /**
     * Built in onCreate over recentMessages itself, so any change to that list shows up after
     * notifyDataSetChanged.
     */
    private RecentMessageAdapter adapter;
    /**
     * Header row shown only while do-not-disturb is on; it is removed before each add so it
     * appears at most once.
     */
    private View notDisturbHeader;
    /**
     * Ad header, added as unselectable so tapping it is not handled as a list item.
     */
    private View adHeader;
    /**
     * Loaded by loadAdImage and made visible only when the web view finish broadcast carries
     * adEventTag.
     */
    private WebView adWebView;
    
    @SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Shared with the adapter: it is cleared and refilled, never reassigned, so the adapter keeps
     * seeing the current records.
     */
    private LinkedList<ChatRecord> recentMessages = new LinkedList<ChatRecord>();
    
    // 广告信息
 	private AdInfo adInfo = null;
    
    /**
     * Both DAOs stay null when no user id is stored, and in that case loadRecentMessages returns
     * without loading anything.
     */
    ChatMessageDao messageDao = null;
    ChatDao recentDao = null;
    
    String currentUserId = "";
    
    /**
     * Created with the activity on the main thread, so the delayed reloads posted to it run on the
     * UI thread.
     */
    private Handler handler = new Handler();
    
    private SharePreferenceHelp preferenceHelper = SharePreferenceHelp.getInstance(ApplicationBase.instance);
    
    // 用户设置
    private UserSet userSet = null;
    
    // 是否免打扰
    boolean doNotDisturb = false;
    
    // 用户id
    String userId = "";
    
    /**
     * One tag shared by FetchAdTask, WebViewLoader and the web view finish broadcast to match this
     * screen's ad events; the broadcast's default of -1 never matches it.
     */
    private Integer adEventTag = 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_recent_message_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty_layout);
        
        // statusBar
      		getContentLayout().setFitsSystemWindows(false);
  			// Turns the status bar tint off. The placeholder view then grows by the status bar
  			// height only if the tint manager still reports tint enabled; otherwise it keeps its
  			// old height.
  			getTintManager().setStatusBarTintEnabled(false);
  			View statusBarTintView = findViewById(R.id.statusBarTintView);
  			ViewGroup.LayoutParams params =statusBarTintView.getLayoutParams();
  			int oldHeight = params.height;
  			int newHeight = oldHeight+(getTintManager().isStatusBarTintEnabled()?getStatusBarHeight(this):0);
  			params.height = newHeight;
  			statusBarTintView.setLayoutParams(params);
        
        // The stored user id keys both DAOs and the user settings lookup below.
        userId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
        currentUserId = userId;
        
        if(!StringUtil.isEmpty(userId)) {
        	messageDao = ChatMessageDao.getInstance(userId);
            recentDao = ChatDao.getInstance(userId);
        }
        
        // A missing settings row falls back to a default UserSet. Do-not-disturb is taken only
        // from a stored row whose Not_Disturb_Start_Boolean is 1.
        userSet = UserSetDao.getUserSet(userId);
        if(userSet==null) userSet= new UserSet();
        else if(userSet.Not_Disturb_Start_Boolean==1) doNotDisturb = true;
        
        // Runs before the ListView is looked up, which works because loading touches only the list
        // data and the empty layout.
        loadRecentMessages();
        findViewById(R.id.leftButton).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.main_news);

        listView = (ListView) findViewById(R.id.plv_datalist);
        
        adHeader = LayoutInflater.from(this).inflate(R.layout.nearby_ad_headview, null);
        adWebView = (WebView)adHeader.findViewById(R.id.webView_ad);
        
        notDisturbHeader = LayoutInflater.from(this).inflate(R.layout.nearby_set_notdisturb_headview, null);
        
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        listView.setFooterDividersEnabled(true);
        listView.setSelector(R.drawable.more_item_selector);
        listView.setCacheColorHint(0);
        adapter = new RecentMessageAdapter(this, recentMessages);
        
        // Headers are added before setAdapter so the list wraps the adapter together with its
        // headers. The not-disturb header goes first, so an ad header added afterwards sits below
        // it.
        if(doNotDisturb) listView.addHeaderView(notDisturbHeader);
        
        new NearbyParser();
        // The cached ad is shown only if it has a URL and its aid differs from chat_ad_id, which
        // holds the aid the user last closed.
        adInfo = NearbyParser.parseAdInfo(ApplicationBase.prefs.getString("chatAdInfo",null));
        if(adInfo!=null && !preferenceHelper.getStringValue("chat_ad_id").equals(adInfo.getAid()) && !StringUtil.isEmpty(adInfo.getUrl())){
        	showAdHeader();
        	loadAdImage(adInfo.getUrl());
        	refreshList();
        }

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                ChatRecord rm = (ChatRecord) av.getItemAtPosition(position);
                // Messages are fetched before being marked read so that every message in the
                // conversation can get a read receipt further down.
                LinkedList<ChatMessage> list = messageDao.getMessages(rm.getUserid());
                
                messageDao.markRead(rm.getUserid());
                recentDao.clearUnread(rm.getUserid());
                // Zeroing the in-memory count lets refreshList show the row as read without
                // reloading from the DAO.
                rm.setUnreadCount(0);
            	// Distances below 0.01 are shown as 0.01km. For example, 0.004 gives "0.01km" and
            	// 2.5 gives "2.5km".
            	String distance= rm.getDistance()<0.01?(0.01+"km"):(rm.getDistance()+"km");
                // Only the record whose user id is "8000" opens ChatActivity, in a new task; every
                // other record opens NewChatActivity with the same three extras.
                if(rm.getUserid()!=null && rm.getUserid().equals("8000")){//系统消息处理
                	Intent intent =new Intent();
                	intent.setClass(RecentChatActivity.this, ChatActivity.class);
                	intent.putExtra("userid", rm.getUserid());
                    intent.putExtra("friendShowName", rm.getShowName());
                    intent.putExtra("distance", distance);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
            	}
            	else{
            		Intent intent = new Intent();
                    intent.setClass(RecentChatActivity.this, NewChatActivity.class);
                    intent.putExtra("userid", rm.getUserid());
                    intent.putExtra("friendShowName", rm.getShowName());
                    intent.putExtra("distance", distance);
                    startActivity(intent);
            	}
            	
            	refreshList();
            	
            	// One ReadMsg receipt is sent to the conversation partner for each loaded message.
            	// When the record's commType is 2, 10 or 9, the loop skips every message, so no
            	// receipts go out.
            	if(list!=null){
                    for (ChatMessage msg : list) {
                    	if(rm.getCommType()==2 || rm.getCommType()==10 || rm.getCommType()==9) continue;// 这些类型不发送已读回执
                    	String body =ChatMessageHelper.toJson(msg, currentUserId);
                        ChatMessageHelper.sendMessage("ReadMsg", body, rm.getUserid());
                    }
            	}
                
                // Asks listeners to recount unread messages after this conversation was marked
                // read.
                sendBroadcast(new Intent("com.telrivio.msg.refresh.chatmessage.count"));
                
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
                ChatRecord rm = (ChatRecord) av.getItemAtPosition(position);
                showItemMenu(rm,position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        
        // 拉取广告
 		new FetchAdTask(this,2).execute(new String[]{String.valueOf(adEventTag)});

        // Only these actions reach chatListReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telrivio.msg.refresh.chat.list");
        filter.addAction("com.telrivio.friend.black.action");
        filter.addAction("com.telrivio.friend.black.recover.action");
        filter.addAction("com.telrivio.user.info.refresh.action");
        filter.addAction("com.telrivio.setting.disturb.action");
        filter.addAction("com.telrivio.view.action_show_webview.finish");
        // On API 33 and above the receiver is registered as not exported; below that, a sender
        // must hold AppBroadcasts.PERMISSION.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(chatListReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatListReceiver, filter, AppBroadcasts.PERMISSION, null);
        }
    }
    
    /**
     * Removes and then re-adds the ad header, so it is never listed twice and ends up after any
     * existing headers. Passing false makes it unselectable. It does nothing without an ad URL.
     */
    private void showAdHeader(){
    	if(adInfo!=null && !StringUtil.isEmpty(adInfo.getUrl())){
	    	listView.removeHeaderView(adHeader);
	    	listView.addHeaderView(adHeader, null, false);
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Shows a two-item dialog titled with the contact's name. The record and position are stored
     * on the dialog and read back in the listener. A null record shows nothing.
     */
    public final void showItemMenu(final ChatRecord recentMessage, final int position) {
        if (recentMessage != null) {
            ArrayList<MenuItem> longMenuList = new ArrayList<MenuItem>(4);
            longMenuList.add(new MenuItem(0, "删除该消息"));
            longMenuList.add(new MenuItem(1, "清空消息列表"));

            MenuDialog gmlist = new MenuDialog(RecentChatActivity.this);
            gmlist.setTitle(recentMessage.getShowName());
            gmlist.setCanceledOnTouchOutside(true);
            gmlist.setItems(longMenuList);
            gmlist.setData(recentMessage);
            gmlist.setPosition(position);
            gmlist.setCanceledOnTouchOutside(true);
            gmlist.setActionListener(new MenuDialog.ActionDialogListener() {
                @Override
                public void onMenuItemClick(int id, MenuDialog dlg) {
                	int pos = dlg.getPosition();
                    ChatRecord rm = (ChatRecord) dlg.getData();
                    switch (id) {
                        case 0:
                        	// Deletes the conversation from both stores before removing it from
                        	// the shared list, then refreshes and asks for an unread recount.
                        	recentDao.deleteRecord(rm.getUserid());
                            messageDao.deleteMessages(rm.getUserid());
                            
                            recentMessages.remove(rm);
                            refreshList();
                            sendBroadcast(new Intent("com.telrivio.msg.refresh.chatmessage.count"));
                            break;

                        case 1:
                        	// Iterates over a copy, because removing from recentMessages while
                        	// iterating it directly would throw ConcurrentModificationException.
                        	List<ChatRecord> temp = new ArrayList<ChatRecord>();
                        	temp.addAll(recentMessages);
                        	for(ChatRecord rmx:temp){
                        		recentDao.deleteRecord(rmx.getUserid());
                                messageDao.deleteMessages(rmx.getUserid());
                                recentMessages.remove(rmx);
                        	}
                        	refreshList();
                        	temp.clear();
                        	sendBroadcast(new Intent("com.telrivio.msg.refresh.chatmessage.count"));
                           break;

                    }
                }
            });
            gmlist.show();

        }
    }
    /**
     * 初始化最近联系人的对话
     */
    private void loadRecentMessages(){
    	// With no DAO there is no signed-in user id, so the list keeps whatever it already holds.
    	if(recentDao==null){
    		return;
    	}
    	
        LinkedList<ChatRecord> temp = recentDao.getRecentRecords();
        if(temp!=null){
        	// Refilled in place rather than replaced, because the adapter holds this same list
        	// object.
        	recentMessages.clear();
        	recentMessages.addAll(temp);
        	// Only the empty case touches emptyLayout here; hiding it again for a non-empty list
        	// is left to refreshList.
        	if(recentMessages.size()>0){
        		for(int i=0;i<recentMessages.size();i++){
        			ChatRecord record =recentMessages.get(i);
        			
        			// For commType 3 records, the state of the message named by msgID is copied
        			// onto the record when it is 12 through 18, and state 16 also copies the
        			// message body. Any other state leaves the record unchanged.
        			if(record.getCommType()==3){
        				// 同步消息状态
        				ChatMessage md = ChatMessageDao.getInstance(userId).getMessage(record.getMsgID());
        				if(md.getState() == 12){
        					record.setState(12);
        				}else if(md.getState() == 13){
        					record.setState(13);
        				}else if(md.getState() == 14){
        					record.setState(14);
        				}else if(md.getState() == 15){
        					record.setState(15);
        				}
        				else if(md.getState() == 16){
        					record.setState(16);
        					record.setBody(md.getBody());
        				}
        				else if(md.getState() == 17){
        					record.setState(17);
        				}
        				else if(md.getState() == 18){
        					record.setState(18);
        				}
        			}
        			//判断是否已经缓存　个人信息，若没有存在，下载缓存
        			new UserManager();
            		// A record with a cached profile gets it attached now. Otherwise a
            		// FetchUserInfoTask with task id 3 starts, and onResult merges its result. The
            		// location is passed as index 1 and then index 0.
            		UserInfo user=UserManager.getUserInfo(record.getUserid());
            		if(user==null){
            			//查个人信息
            			String toUserid = record.getUserid();
            			Double[] coordinate = ApplicationBase.getLocation();
            			new FetchUserInfoTask(this, 3).execute(new String[]{toUserid, String.valueOf(coordinate[1]),
         	                   String.valueOf(coordinate[0])});
            		}else{
            			record.setUserInfo(user);
            		}
        		}
        	}else{
        		emptyLayout.setVisibility(View.VISIBLE);
        	}
        }
        else{
        	emptyLayout.setVisibility(View.VISIBLE);
        }
        	
    }
    
    
    /**
     * 更新数据
     */
    public final void refreshList() {
    	// An empty list shows the empty layout and a non-empty one hides it; then the adapter
    	// redraws from the shared list.
    	if(recentMessages!=null && recentMessages.size()>0){
    		emptyLayout.setVisibility(View.GONE);
    	}
    	else {
    		emptyLayout.setVisibility(View.VISIBLE);
    	}
        adapter.notifyDataSetChanged();
    }

    

	@Override
    public final void onMessageReceived(final ChatMessage chatMessage) {
        super.onMessageReceived(chatMessage);
        // Reloads 200 ms later on the UI thread. onMessageStateChanged and onMessageRead below
        // post the same reload after passing the event to the base class.
        handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				loadRecentMessages();
		    	refreshList();
			}}, 200);
        
    }
    
	@Override
    public final void onMessageStateChanged(String fromUserid, String toUserid, String msgID,int status, int msgState) {
		 super.onMessageStateChanged(fromUserid, toUserid, msgID, status,msgState);
		 handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					loadRecentMessages();
			    	refreshList();
				}}, 200);
    }

	@Override
    public final void onMessageRead(String msgID) {
    	super.onMessageRead(msgID);
    	 handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					loadRecentMessages();
			    	refreshList();
				}}, 200);
    }




    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Pairs with the registration at the end of onCreate.
    	unregisterReceiver(chatListReceiver);
    }
    
    /**
     * 刷新对话记录广播接收
     */
    BroadcastReceiver chatListReceiver = new BroadcastReceiver(){
    	@Override
		public void onReceive(Context context, Intent intent) {
			if("com.telrivio.msg.refresh.chat.list".equals(intent.getAction())){//刷新对话列表
				loadRecentMessages();
		    	refreshList();
			} 
			else if("com.telrivio.msg.refresh.chat.list.by.userid".equals(intent.getAction())){// 刷新单个
				String userid = intent.getStringExtra("userid");
			}
			else if("com.telrivio.friend.black.action".equals(intent.getAction())){
				String userid = intent.getStringExtra("userid");
				if(recentDao!=null){
					// Sets the user's black flag to 1 here, or back to 0 in the branch below, then
					// reloads the list. Without a DAO, nothing happens.
					recentDao.setBlack(userid, 1);
					loadRecentMessages();
					refreshList();
				}
			}
			else if("com.telrivio.friend.black.recover.action".equals(intent.getAction())){
				String userid = intent.getStringExtra("userid");
				if(recentDao!=null){
					recentDao.setBlack(userid, 0);
					loadRecentMessages();
					refreshList();
				}
			}
			else if("com.telrivio.user.info.refresh.action".equals(intent.getAction())){
				String userid = intent.getStringExtra("userid");
				String cover = intent.getStringExtra("avatar");
				String nickname = intent.getStringExtra("nickname");
				String distance = intent.getStringExtra("distance");
				// Stores the new distance only when one is sent; the reload that follows picks up
				// any other profile change for the row.
				if(!StringUtil.isEmpty(distance) && recentDao!=null){
					recentDao.updateDistance(userid, distance);
				}
				if(recentDao!=null){
					loadRecentMessages();
					refreshList();
				}
			}
			else if("com.telrivio.setting.disturb.action".equals(intent.getAction())){
				int isOpen = intent.getIntExtra("isopen", 0);
				// Turning on re-adds the not-disturb header, then re-adds the ad header unless it
				// was closed, which keeps the ad below it. Turning off only removes the
				// not-disturb header.
				if(isOpen == 1){
					doNotDisturb = true;
					if(doNotDisturb){
						listView.removeHeaderView(notDisturbHeader);
						listView.addHeaderView(notDisturbHeader);
					}
					if(adInfo!=null && !preferenceHelper.getStringValue("chat_ad_id").equals(adInfo.getAid())){
						showAdHeader();
					}
				}else{
					 doNotDisturb = false;
					listView.removeHeaderView(notDisturbHeader);
				}
				refreshList();
			}
			else if("com.telrivio.view.action_show_webview.finish".equals(intent.getAction())){
				int eventTag = intent.getIntExtra("event_tag", -1);
				// The ad web view is shown only when the finished load carries this screen's tag.
				if(eventTag == adEventTag && adWebView!=null){
					adWebView.setVisibility(View.VISIBLE);
				}
			}
		}
    };

	@Override
	public final void onResult(int taskID, Map<String, Object> result) {
		// For task 3, the profile is saved and then attached to every record with the same user
		// id.
		if (taskID == 3) {// 用户信息
			// 用户信息
			UserInfo user = (UserInfo) result.get("userInfo");
			if ((user != null)) {
				//用户信息入库
				new UserManager();
        		UserManager.saveUserInfo(user);
        		//找id对应条目更新userinfo缓存
        		for(int i=0;i<recentMessages.size();i++){
        			if(recentMessages.get(i).getUserid().equals(user.getUserid())){
        				recentMessages.get(i).setUserInfo(user);
        			}
        		}
				refreshList();
				return;
			}
		}else if(taskID == 2){
			// For task 2, adInfo is replaced by the fetched ad. An ad without an aid removes the
			// header, and an unclosed ad with a URL shows and loads it. A null result leaves the
			// header as it is.
			adInfo = (AdInfo) result.get("adInfo");
			if(adInfo!=null && StringUtil.isEmpty(adInfo.getAid())){
				listView.removeHeaderView(adHeader);
				refreshList();
			}else if(adInfo!=null && !preferenceHelper.getStringValue("chat_ad_id").equals(adInfo.getAid()) && !StringUtil.isEmpty(adInfo.getUrl())){
				showAdHeader();
				loadAdImage(adInfo.getUrl());
				refreshList();
			}
		}
	}
    
    
  //监听到返回按钮点击事件
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Back opens the home screen and is consumed, so this activity is not finished and stays
 		// in its task.
 		if (keyCode == KeyEvent.KEYCODE_BACK) {// when pressed,back to home,do not finish.
 			Intent intent = new Intent(Intent.ACTION_MAIN);
 			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 			intent.addCategory(Intent.CATEGORY_HOME);
 			startActivity(intent);
 			
 			return true;
 		} else {
 			return super.onKeyDown(keyCode, event);
 		}
 	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		case R.id.webView_ad:
			{
				//点击广告事件
				EventReporter.trackEvent(11);
				
				// Opens the ad URL in whatever app handles ACTION_VIEW.
				Uri uri = Uri.parse(adInfo.getUrl());
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(intent);
				
			}
			break;
		case R.id.iv_close_ad_tip:
			{
				//点击关闭事件
				EventReporter.trackEvent(12);
				
				listView.removeHeaderView(adHeader);
				// Remembering the closed ad's aid keeps that same ad hidden on later launches,
				// while a different aid will show again.
				preferenceHelper.setStringValue("chat_ad_id", adInfo.getAid());
			}
			break;
		case R.id.rl_set_nodisturb:
			{
				Intent intent = new Intent(this,SetNotDisturbActivity.class);
 				// Reloads the settings for the signed-in user so the settings screen receives
 				// current values.
 				userSet = UserSetDao.getUserSet(ApplicationBase.userInfo.getUserid());
 	 			intent.putExtra("userSet", userSet);
 				startActivity(intent);
			}
			break;
		}
		
	}
	
	private void loadAdImage(String adUrl) {
		// Passes adEventTag so the finish broadcast can be matched back to this header.
		WebViewLoader.load(this, adWebView, adUrl, adEventTag);
	}
}
