/*
 * Turns broadcast intents from the SIP layer into chat storage updates, UI events and status-bar
 * notifications for the user signed in when the singleton was first created. onReceive branches on
 * the intent action. Incoming messages are Base64-decoded, cut down to their JSON object, checked
 * against a per-user cache of seen MsgIDs and then dispatched on the "cmd" field. Only "ClientMsg"
 * produces a ChatMessage, which is stored, added to the conversation list, passed to the static
 * listeners and, depending on the open chat screen and the user's settings, shown as a throttled
 * notification. Send-result intents map a SIP status code onto the stored message state and the
 * conversation state.
 */
package com.elvoria.common.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.elvoria.ad.dao.AdInfoDao;
import com.elvoria.ad.entity.AdInfo;
import com.elvoria.chat.activity.ChatActivity;
import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.chat.helper.ChatMessageHelper;
import com.elvoria.chat.dao.CallRecordDao;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.common.database.MessageCountCache;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.common.link.DeepLinkRouter;
import com.elvoria.control.util.BitmapUtil;
import com.elvoria.common.util.NotificationHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.match.activity.BoySearchingActivity;
import com.elvoria.match.entity.MatchedGirl;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.service.IICallService;
import com.elvoria.more.helper.NewMessageCounter;
import com.elvoria.more.helper.RedDotStore;
import com.elvoria.user.dao.RelationDao;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.activity.MainTabActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.contants.Constants;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.Base64;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * receive message from sip server, then notify others
 * 
 */
public final class SipMessageReceiver{
    /**
     * Notification preferences consulted on every incoming message. The constructor falls back to
     * a default UserSet when none is stored, and setUserSet replaces it for later messages.
     */
    private UserSet userSet;
    /**
     * Sound/vibrate flags applied to posted notifications. They are recomputed from userSet for
     * each notified message and forced to vibrate only while a call is in progress.
     */
    private int notificationDefaults = Notification.DEFAULT_SOUND;
    /**
     * Time in ms of the last notification posted through the throttle, shared by all instances.
     * Zero means nothing has been posted yet, which lets the first message through.
     */
    private static long lastNotifyTime = 0;

	private ChatDao conversationDao;
	private ChatMessageDao chatMessageDao;
	/**
	 * Created lazily by getInstance. The DAOs it holds stay bound to the user id read at that
	 * moment.
	 */
	public static SipMessageReceiver instance;
    private DisplayImageOptions imageOptions;//默认头像
    /**
     * Static observers of incoming chat messages and read receipts. The ClientMsg path walks them
     * from last to first, and the ReadMsg path walks them first to last.
     */
    public static ArrayList<MessageListener> listeners = new ArrayList<MessageListener>();
	public static synchronized SipMessageReceiver getInstance() {
		if (instance == null) {
			instance = new SipMessageReceiver();
		}
		return instance;
	}
	/**
	 * Reads the current user id from shared preferences once. The settings and both DAOs are
	 * scoped to that user.
	 */
	private SipMessageReceiver() {
	    String userId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
        UserSet userSet = UserSetDao.getUserSet(userId);
        if(userSet == null){
            userSet = new UserSet();
        }
        this.userSet=userSet;
		conversationDao = ChatDao.getInstance(userId);
		chatMessageDao = ChatMessageDao.getInstance(userId);
        // Avatar options for notification large icons. A failed load shows the default header
        // drawable, and results are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.ms_common_def_header)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
	}
	
    /**
     * Resets the new-message counter and cancels the notification under the fixed id that
     * onReceive posts to. onReceive calls it whenever a received message does not lead to a
     * notification.
     */
    public static void clearNotification() {
        // 清除新消息计数器
        NewMessageCounter newMessageCounter = new NewMessageCounter();
        newMessageCounter.clearNewMessages();
        // 消除通知
        NotificationHelper.cancelNotification(100002);
    }
    public final void setUserSet(UserSet userSet){
    	this.userSet=userSet;
    }
	/**
	 * Lombok's SneakyThrows lets checked exceptions from the body, other than the JSONExceptions
	 * caught inside, escape without a throws clause.
	 */
	@SneakyThrows
	public final void onReceive(Context context, Intent intent) {
		//返回网络连接类型消息
    	if ("com.telrivio.call.net.state.action".equals(intent.getAction())) {
			String netState = intent.getStringExtra("netState");
			return;
		}
		// 接收SIP消息
		if ("com.telrivio.sip.message.action".equals(intent.getAction())) {
			String sipMessage = intent.getStringExtra("sipMessage");
			String fromUserid = intent.getStringExtra("from");
			String toUserid = intent.getStringExtra("to");
			String msgTimeStr = intent.getStringExtra("time");
			String userid = null;
			String distance = null;
			// The decoded text must contain '{' and '}'. The substring keeps the first '{' through
			// the last '}' inclusive, so "ab{"cmd":"x"}cd" becomes {"cmd":"x"}.
			sipMessage = Base64.decodeStr(sipMessage, 2);
			sipMessage = sipMessage.substring(sipMessage.indexOf("{"),
					sipMessage.lastIndexOf("}") + 1);
			AppLogs.logWarning("sipmsg", "收到消息:from=" + fromUserid + "  to="
				+ toUserid + " Msg="
				+ sipMessage);
			try {
				ChatMessage chatMessage = null;
				boolean shouldNotify = false;
				JSONObject jsonObject = new JSONObject(sipMessage);
				
                //判断是否为离线消息
                boolean isOffLineMsg = false;
                // Offline messages are stored and dispatched like others, but the throttled post
                // further down skips them.
                if(1 == jsonObject.optInt("is_offline"))
                    isOffLineMsg = true;
				
				// Without a "cmd" field, chatMessage stays null, so control falls through to
				// clearNotification.
				if (jsonObject.has("cmd")) {
					String cmd = jsonObject.getString("cmd");
					//过滤重复消息
					if(jsonObject.has("MsgID")){
					    String msgID = jsonObject.getString("MsgID");
					    MessageCountCache cache = MessageCountCache.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
	                    boolean flag = false;
	                    if(!StringUtil.isEmpty(msgID)){
	                        if(cache.hasMessage(msgID))
	                            flag = true;
	                        else 
	                            cache.recordMessage(msgID);
	                    }
	                    if(flag)
	                        return;
					}
					if ("ClientMsg".equals(cmd)) {
						// 接收到消息
						chatMessage = ChatMessageHelper.parseMessage(
								sipMessage, fromUserid);
		                // The "time" extra is in seconds and is scaled to milliseconds: "12"
		                // becomes 12000.
		                chatMessage.setCreateTime(Long.parseLong(msgTimeStr) * 1000l);
						// For commType 2 the sender's row in call_right is incremented. An
						// existing row's column 2 value of 3 is written back as right=4. With no
						// row, one is inserted with right=1. Failures are logged and do not stop
						// the message.
						if (chatMessage.getCommType() == 2) {
							// 更新通话权限计数
		                	CallRecordDao dao = new CallRecordDao(UserDatabaseManager.getInstance().getDatabase(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")), ApplicationBase.instance);
		        			
		        			Cursor cursor=null;
		        		       try {
		        		    	   cursor = dao.queryRows("call_right", null, "userid=?",
										new String[]{fromUserid}, null);
		        				    if(cursor!=null) {
		             				   if(cursor.getCount()>0 && cursor.moveToNext()){
		             					   ContentValues cv=new ContentValues();
		             					   int tmpRnum=cursor.getInt(2);
		             					   tmpRnum++;
		             					  
		             					   cv.put("right", tmpRnum);
		             					   dao.updateRows("call_right", cv, "userid=?", new String[]{fromUserid});
		             				   } else {
		             					   ContentValues cv=new ContentValues();
		             					   cv.put("userid", fromUserid);
		             					   cv.put("right", 1);
		             					   dao.insertRow("call_right", cv);
		             				   }
		             				 }
		        			} catch (Exception e) {
		        				AppLogs.logStackTrace(e);
		        			} finally {		        		 
		                 		if (cursor != null) {
		                 			cursor.close();
		                 		}   	
		        			}
						}
						// Kept for the notification intent extras and the relation lookup in the
						// do-not-disturb check below.
						userid = chatMessage.getFromUserid();
						distance = chatMessage.getDistance();
						shouldNotify=true;
						// The sender's chat being open in ChatActivity suppresses the
						// notification, and commType 0 or 7 is stored as state 6. In
						// NewChatActivity, types 0, 5, 7, 9 and 11 are stored as state 5 instead.
						if (ChatActivity.getInstance()!=null && ChatActivity.getInstance().targetUserId!=null && ChatActivity.getInstance().targetUserId.equals(chatMessage.getFromUserid())) {
							shouldNotify=false;
							if (chatMessage.getCommType()==0 || chatMessage.getCommType()==7){
								chatMessage.setState(6);
							}
			            }else if(NewChatActivity.getInstance()!=null&&NewChatActivity.getInstance().targetUserId!=null&&NewChatActivity.getInstance().targetUserId.equals(chatMessage.getFromUserid())){
			            	shouldNotify=false;
							if (chatMessage.getCommType()==0 || chatMessage.getCommType()==11 ||chatMessage.getCommType()==7
									||chatMessage.getCommType()==9||chatMessage.getCommType()==5){
								chatMessage.setState(5);
							}
			                
			            }
						// With either chat screen alive, a screen that is off or foregroundState 0
						// turns notification back on, even for the sender whose chat is open.
						if(ChatActivity.getInstance() != null || NewChatActivity.getInstance() != null ){
							PowerManager pm = (PowerManager) ApplicationBase.instance.getSystemService(Context.POWER_SERVICE);
							if (!pm.isScreenOn()|| IICallService.foregroundState==0) {
								shouldNotify=true;  //如果ChatActivity != null,但是手机是锁屏状态,或者后台
							}
						}
						// The message is inserted before the conversation row is built, so the
						// unread count read below is taken after this insert.
						chatMessageDao.insertMessage(chatMessage);
						
	                    // Type 8 is the tip type used below. Such messages create no conversation
	                    // row and trigger no count refresh.
	                    if(chatMessage.getCommType()!=8){
	                    	//新增会话
	                    	ChatRecord conversation = new ChatRecord();
	                    	conversation.setMsgID(chatMessage.getMsgID());
	                    	conversation.setBody(chatMessage.getBody());
	                    	conversation.setUserid(chatMessage.getFromUserid());
	                    	conversation.setState(-1);
	                    	conversation.setShowName(chatMessage.getShowName());
	                    	// A message already marked state 6 leaves the conversation with zero
	                    	// unread. Otherwise the DAO supplies the sender's unread count.
	                    	if(chatMessage.getState() != 6)
	                    		conversation.setUnreadCount(chatMessageDao.getUnreadCount(chatMessage.getFromUserid()));
	                    	else
	                    		conversation.setUnreadCount(0);
	                    	conversation.setCreateTime(chatMessage.getCreateTime());
	                    	conversation.setCommType(chatMessage.getCommType());
		                	// Distance is computed from the message's lat/lon and the app's
		                	// current location, where element 0 pairs with lat and element 1 with
		                	// lon.
		                	conversation.setDistance(ChatMessageHelper.getDistance(
		                			chatMessage.getLat(),
		                			chatMessage.getLon(),
		                			ApplicationBase.getLocation()[0],
		                			ApplicationBase.getLocation()[1]));
	                    	conversationDao.saveRecord(conversation);
	                    
						} 
	                    //额外插入会话提示
	                    ChatMessage chatMessageAdd = null;
	                    // A non-empty tipContent produces a second, already-read type 8 message
	                    // cloned from this one. Its MsgID is the own user id plus the current ms,
	                    // for example "42" and 1234 give "421234", and its body is the tip text.
	                    if(!StringUtil.isEmpty(chatMessage.getTipContent())){
	                    	chatMessageAdd = (ChatMessage)chatMessage.clone();
	                    	chatMessageAdd.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid") + String.valueOf(System.currentTimeMillis()));
	                    	chatMessageAdd.setCommType(8);
	                    	chatMessageAdd.setState(6);
	                    	chatMessageAdd.setAck(0);
	                    	chatMessageAdd.setBody(chatMessageAdd.getTipContent());
	                    	chatMessageDao.insertMessage(chatMessageAdd);
	                    }
	                	// Each listener gets the message and then the tip, if any. Walking
	                	// backwards lets a listener remove itself during the callback without
	                	// shifting entries not yet visited.
	                	if (listeners != null && listeners.size() > 0  && chatMessage != null) {
						  for(int i=listeners.size()-1;i>=0;i--){
							    MessageListener ml = listeners.get(i);
								ml.onChatMessage(chatMessage);
								if(chatMessageAdd!=null){
									ml.onChatMessage(chatMessageAdd);
								}
							}
						}
	                	// Non-tip messages broadcast a count refresh and make an open
	                	// NewChatActivity reload its list.
	                	if(chatMessage.getCommType()!= 8){
	                		ApplicationBase.instance.sendBroadcast(new Intent(
	                                "com.telrivio.msg.refresh.chatmessage.count"));
							if (NewChatActivity.instance != null) {
								NewChatActivity.instance.reloadMessages();
							}
	                	}   
						
					} else if ("ReadMsg".equals(cmd)) {
						// 接收到已读收条
						String readId = jsonObject.getString("ReadID");
						chatMessageDao.markAsRead(readId);
						conversationDao.updateState(readId,1);
							if (listeners != null && listeners.size() > 0) {
								for (MessageListener messageReceiveListener : listeners) {
									messageReceiveListener.onMessageRead(readId);
								}
							}
					}            
					else if ("avatar_verify".equals(cmd)) {
		               // These commands are forwarded unchanged as tagged event broadcasts: 2
		               // avatar_verify, 4 car_verify, 5 favorite, 18 follower, 20 userlevel.
		               sendEventBroadcast(2, sipMessage);
		            }
					else if ("car_verify".equals(cmd)) {
		                sendEventBroadcast(4, sipMessage);
		            }else if ("favorite".equals(cmd)) {
		                sendEventBroadcast(5, sipMessage);
		            }else if ("follower".equals(cmd)) {
		                sendEventBroadcast(18, sipMessage);
		            }else if ("userlevel".equals(cmd)) {//用户升级提醒
		                sendEventBroadcast(20, sipMessage);
		            }else if ("ad_fullscreen".equals(cmd)) {
		            		// Only the ad id and a failtime of "0" are filled in. The other
		            		// columns come from a fresh AdInfo's getters, and a row is inserted
		            		// only when no row with this id exists.
		            		JSONObject data = jsonObject.getJSONObject("data");
		            		String adId = data.getString("adid");
			            	AdInfo adinfo=new AdInfo();
			            	adinfo.setId(adId);
			            	adinfo.setFailtime("0");
			            	AdInfoDao dao = new AdInfoDao(UserDatabaseManager.getInstance().getDatabase(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")), ApplicationBase.instance);
		                     Cursor cursor=null;
		                		   try {
		                			   
										cursor = dao.queryRows("adinfo",
												null, "id = ?",
												new String[] { adinfo
														.getId() }, "id desc");
										if (cursor != null) {
											if (!cursor.moveToNext()) {
												ContentValues cvalues = new ContentValues();
												cvalues.put("id", adinfo.getId());
												cvalues.put("url",adinfo.getUrl());
												cvalues.put("type",adinfo.getType());
												cvalues.put("duration",adinfo.getDuration());
												cvalues.put("failtime",adinfo.getFailtime());
												cvalues.put("content",adinfo.getContent());
												long rowId=dao.insertRow("adinfo",cvalues );
												AppLogs.logWarning("sipmsg","增加全屏广告到数据库:"+rowId);
											}
										}
									} catch (Exception e) {
										AppLogs.logError(e);
									}finally {
										if(cursor!=null)
											
										cursor.close();	
										
									}
		                		
		            }else if ("everydayreward".equals(cmd)) {
		                // Same action and extras as sendEventBroadcast, with event tag 19.
		                Intent intent1 = new Intent(
		                        "com.telrivio.IICallService.nofince");
		                intent1.putExtra("event_tag", 19);
		                intent1.putExtra("sipMessage", sipMessage);

		                ApplicationBase.instance.sendBroadcast(intent1);

		            }else if ("upgrade".equals(cmd)) {
		            	DeepLinkRouter  deepLinkRouter=new DeepLinkRouter();
		            	deepLinkRouter.parseUpgrade(sipMessage);
		            }else if ("finish_task".equals(cmd)) {
		            	DeepLinkRouter  deepLinkRouter=new DeepLinkRouter();
		            	String type = "";
		        		// The JSON is parsed again here, and its exceptions are caught locally.
		        		// Only errno 0 with data.type "daily" or "newbie" sets the matching
		        		// red-dot flag and broadcasts the more-tab point.
		        		if(!StringUtil.isEmpty(sipMessage)){
		        			JSONObject json;
		        			try {
		        				json = new JSONObject(sipMessage);
		        				if(json.has("errno")){
		        					int errno=json.getInt("errno");
			        				if(errno==0) { 
			        				   if(json.has("data")) {
			        					   JSONObject data=json.getJSONObject("data");
			        					   if(data.has("type"))
			        					       type = data.getString("type");
		        					       if(data.has("taskid"))
		        					           data.getString("taskid");
		        					       if(data.has("description"))
		        					           data.getString("description");
		        					       if("daily".equals(type)){
                                               new RedDotStore().setDailyTaskNew(true);
                                               AppBroadcasts.sendShowMorePoint();
		        					       }
		        					       if("newbie".equals(type)){
		        					           new RedDotStore().setNewbieTaskNew(true);
		        					           AppBroadcasts.sendShowMorePoint();
		        					       }
		        					      
			        				   }
			        				}
		        				}
		        			} catch (JSONException e) {
		        				e.printStackTrace();
		        			}

		        			
		        		}
		            	
		            }else if ("new_tips".equals(cmd)) {
		            	DeepLinkRouter  deepLinkRouter=new DeepLinkRouter();
		            	deepLinkRouter.handleNewTips(sipMessage);
		        		
		        	
		            }else if ("trueheart".equals(cmd)) {
		            	// A non-zero errno does nothing. A non-empty callingUserId returns at
		            	// once, skipping the notification and clear step. A missing required key
		            	// throws JSONException, which goes to the outer handler and starts no
		            	// activity. Only "signsound" is optional.
		            	int errorno=jsonObject.getInt("errno");
		        		if(errorno==0) {
		        			if(!StringUtil.isEmpty(NewChatActivity.callingUserId)){
		        				return;
		        			}
		        			    JSONObject json2=jsonObject.getJSONObject("data");
		        			    AppLogs.logWarning("sipmsg", "收到匹配消息:"+json2.toString()); 
		        			    MatchedGirl mg=new MatchedGirl();
		        				mg.setAge(json2.getString("age"));
		        				
		        				if(json2.has("signsound"))
		        					mg.setSignsound(json2.getString("signsound"));
		        				mg.setAssess(json2.getString("assess"));
		        				mg.setAvatar(json2.getString("avatar"));
		        				mg.setCalltype(json2.getString("calltype"));
		        				mg.setDistance(json2.getString("distance"));
		        				mg.setVip_level(json2.getString("vip_level"));
		        				mg.setFlower(json2.getString("flower"));
		        				mg.setGender(json2.getString("gender"));
		        				mg.setGoldcoin(json2.getString("goldcoin"));
		        				mg.setIscalled(json2.getString("iscalled"));
		        				mg.setIsfollowed(json2.getString("isfollowed"));
		        				mg.setMatchid(json2.getString("matchid"));
		        				mg.setStar_level(json2.getString("star_level"));
		        				mg.setNickname(json2.getString("nickname"));
		        				mg.setUserid(json2.getString("userid")); 
		     					 mg.setAvatar_verify(json2.getString("avatar_verify"));
		     					Intent intent2 = new Intent(ApplicationBase.instance,
											BoySearchingActivity.class);
										// NEW_TASK is needed because the activity is started from
										// the application context, not an activity.
										intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent2.putExtra("matchedGirl", mg);
										ApplicationBase.instance.startActivity(intent2);
		        		}
		        			
		            }else if ( "voice_adapter_clear".equals(cmd)) {
		            	// Clearing stores an empty string under voice_adapter_new. The next
		            	// command stores data's JSON text instead. Both then call setVoiceAdapter
		            	// so the new value is applied.
		            	JSONObject data=jsonObject.getJSONObject("data");
		            	if(!StringUtil.isEmpty(data.toString())){
		                	SharePreferenceHelp sph = SharePreferenceHelp.getInstance(context);
		                	sph.setStringValue("voice_adapter_new", "");
		                	DorrerelInterface.setVoiceAdapter();
		                }
		            	
		            }else if ( "voice_adapter".equals(cmd)) {
		            	JSONObject data=jsonObject.getJSONObject("data");
		            	
		            	String voice_adapter=data.toString();
		                if(!StringUtil.isEmpty(voice_adapter)){
		                	SharePreferenceHelp sph = SharePreferenceHelp.getInstance(context);
		                	sph.setStringValue("voice_adapter_new", voice_adapter);
		                	DorrerelInterface.setVoiceAdapter();
		                }
		            }
				}//eof cmd

                // suppressNotification == true means the notification is suppressed. With do-not-disturb
                // on, m_not_disturb_all 1 suppresses everyone. With m_not_disturb_all 0, senders
                // whose relation is 1 or 2 still notify and all others are suppressed. With
                // do-not-disturb off, nothing is suppressed here.
                boolean suppressNotification = false;
                if(userSet.Not_Disturb_Start_Boolean == 1){
                	if(userSet.m_not_disturb_all == 1){
                		suppressNotification = true;
                	}else{
                		if(userSet.m_not_disturb_all == 0){
                    		int relation = RelationDao.getInstance(ApplicationBase.userInfo.getUserid()).getRelation(userid);
							if(relation == 1 || relation == 2){
                    			suppressNotification = false;
							}else{
								suppressNotification = true;
							}
                    		
                    	}
                		
                	}
                	
                }else{
                	suppressNotification = false;
                }
                // Tip messages are always suppressed, whatever the do-not-disturb settings.
                if(chatMessage != null)
                    if(chatMessage.getCommType() == 8){
                    	suppressNotification = true;
                    }
				// All four conditions must hold. Every other outcome, including non-chat commands
				// and suppressed messages, ends in clearNotification, which cancels the shown
				// notification and resets the counter.
				if (chatMessage != null && shouldNotify
						&& 1 == userSet.m_receive_message && !suppressNotification) {
					{
						// The sender's conversation row supplies the avatar for the detailed
						// notification style.
						ChatRecord dealInfo = conversationDao
								.getRecord(chatMessage.getFromUserid());
						// 根据聊天对象区分intent
						Intent notifyIntent;
		    			String title = "";
		    			String content = "";
						NewMessageCounter newMessageCounter = new NewMessageCounter();
						// The counter returns per-sender new-message counts. One sender opens that
						// chat: ChatActivity for sender 8000, NewChatActivity otherwise. Two
						// senders give a map size of 2, which opens MainTabActivity with the
						// newMessage flag.
						Map<String, Integer> newMessages = newMessageCounter.countNewMessage(chatMessage.getFromUserid());
						int newItemCount = NewMessageCounter.total(newMessages);
		    			
						if (newMessages.size() == 1   ) {
							if("8000".equals(userid)){
			    				notifyIntent = new Intent(
										ApplicationBase.instance,
										ChatActivity.class);
								notifyIntent.putExtra("userid", userid);
								notifyIntent.putExtra("distance", distance);
								notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
						                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			    				
		    				}else{
		    					notifyIntent = new Intent(
										ApplicationBase.instance,
										NewChatActivity.class);
								notifyIntent.putExtra("userid", userid);
								notifyIntent.putExtra("distance", distance);
								notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
						                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    				}
							
						} else {
							notifyIntent = new Intent(
									ApplicationBase.instance,
									MainTabActivity.class);
							notifyIntent.putExtra("newMessage", true);
						    //使跳转到对应的MainActivity中   
				            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}

		    			title = "品恋";
		    		    // Text depends on commType. For sender 8000 the body has its tag markup
		    		    // stripped. Types not listed leave content empty.
		    		    if (chatMessage.getCommType() == 0 || chatMessage.getCommType() == 7){
                            if("8000".equals(userid))
                                content = "小秘书发来消息:"+ removeTagMarkup(chatMessage.getBody());
                            else
                                content = chatMessage.getShowName() + "发来消息:"+ chatMessage.getBody();
		    		    }

		    			else if (chatMessage.getCommType() == 1)
		    				content = chatMessage.getShowName() + "发来一张[图片]";
		    			else if (chatMessage.getCommType() == 10)
		    				content = chatMessage.getShowName() + "发来一段[小视频]";
		    			else if (chatMessage.getCommType() == 2)
		    				content = chatMessage.getShowName() + "发来一条[语音]";
		    			else if (chatMessage.getCommType() == 10)
		    				content = chatMessage.getShowName() + "发来一条[小视频]";
		    			else if (chatMessage.getCommType() == 9)
		    				content = chatMessage.getShowName() + "发来一张[私照]";
		    			else if (chatMessage.getCommType() == 3)
		    				content = "[通话]";
		    			else if (chatMessage.getCommType() == 5)
							content = chatMessage.getShowName() + "送来[鲜花]";
						else if (chatMessage.getCommType() == 6)
							content = chatMessage.getShowName() + "发来一个[礼物]";
		    			if (dealInfo != null) {
		    				title = "品恋";
		    			}
		    			
		    			// 更新提示音和震动开关
		    			int defaults = 0;
		    			if(userSet.m_receive_message == 1){
		    				if(userSet.m_system_sound == 0){
			    				defaults = Notification.DEFAULT_SOUND;
			    			}
			    			if(userSet.m_shake == 1){
			    				defaults = Notification.DEFAULT_VIBRATE;
			    			}
			    			if(userSet.m_system_sound == 0 && userSet.m_shake == 1){
			    				defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			    			}
		    			}
						if (defaults != notificationDefaults) {
							notificationDefaults = defaults;
						}	
						// During a call only vibration is used. The field keeps that value until
						// the next notified message recomputes it.
						if(Constants.m_pjSipHelper.isEngagedInCall()){
							notificationDefaults = Notification.DEFAULT_VIBRATE;
						}
						
						// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per
						// target activity. Each post replaces the previous extras, so the
						// notification opens the chat of the latest sender.
						PendingIntent mPendingIntent = PendingIntent
								.getActivity(ApplicationBase.instance, 0,
										notifyIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						// Final copy of the defaults for the asynchronous avatar callback, since
						// the field may change before the load finishes.
						final int curNotificationDefaults=notificationDefaults;
						final NotificationCompat.Builder  mBuilder = NotificationHelper.buildNotification(
								title,
								content, 
								mPendingIntent);
		    			
		    			// Setting 1 shows the sender text and tries the avatar. Setting 0 shows
		    			// the app icon with a count of newItemCount messages. Any other value
		    			// keeps the title and content passed to buildNotification.
		    			if(userSet.m_receive_message_nomessage == 1){//有消息内容
		    				//显示消息内容
			    			if(dealInfo!=null && dealInfo.getUserInfo()!=null) {
		    					UserInfo userInfo=dealInfo.getUserInfo();
		    					if(!StringUtil.isEmpty(userInfo.getAvatar())){
			                    	// Avatar loading is asynchronous. On completion the builder is
			                    	// rebuilt with the rounded avatar and reposted under the same
			                    	// id 100002. That repost skips the throttle and the offline
			                    	// check below, and it uses the defaults captured for this
			                    	// message.
			                    	ImageLoader.getInstance().loadImage(userInfo.getAvatar(), imageOptions, new ImageLoadingListener () {	
									
									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}
									
									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
									}
									
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										if(loadedImage!=null && mBuilder!=null){
								        	mBuilder.setLargeIcon(BitmapUtil.toRoundCorner(loadedImage, DeviceUtils.dpToPx(ApplicationBase.instance, 3)));
								        	Notification notification = mBuilder.build();
								        	notification.defaults = curNotificationDefaults;
								        	notification.icon=R.drawable.lp_logo40;			                   
								        	NotificationHelper.getNotificationManager(ApplicationBase.instance).notify(100002, notification);
								        }
									}
									
									@Override
									public void onLoadingCancelled(String imageUri, View view) {}
								    });

		    					}
			    			}	
				    			mBuilder.setContentTitle(title);
				    			mBuilder.setContentText(content);
				    			mBuilder.setContentInfo("");
		    			}else if(userSet.m_receive_message_nomessage == 0){//无消息内容
		    				title = "品恋";
		    				Bitmap bitmap = BitmapFactory.decodeResource(ApplicationBase.instance.getResources(), R.drawable.elvoria_icon);
			    			mBuilder.setLargeIcon(bitmap);
			    			content = "收到"+newItemCount+"条品恋消息";
			    			mBuilder.setContentTitle(title);
			    			mBuilder.setContentText(content);
			    			mBuilder.setContentInfo("");
		    			}
		    			Notification notification = mBuilder.build();
		    			notification.defaults = notificationDefaults;
		    			notification.icon=R.drawable.lp_logo40;			                   
			    			//3秒内普通消息最多一条
			    			if((lastNotifyTime == 0 || (System.currentTimeMillis() - lastNotifyTime)/1000 > 3) && !isOffLineMsg){
			    				lastNotifyTime = System.currentTimeMillis();
			    				NotificationHelper.getNotificationManager(ApplicationBase.instance).notify(100002, notification);
			    			}
					}
				} else {
					clearNotification();
				}
			} catch (JSONException e) {
		    	// Parse failures are logged. Anything already stored or dispatched before the
		    	// failure stays.
		    	AppLogs.logError(e);
			}
		} 
		
		// 返回消息发送结果
		else if ("com.telrivio.send.sip.message.state.action".equals(intent
				.getAction())) {
			String callId = intent.getStringExtra("call_id");
			String toUserid = intent.getStringExtra("to");
			String body = intent.getStringExtra("body");
			int status = intent.getIntExtra("status", -1);
			 AppLogs.logWarning("sipmsg", "status:" + status);
			// An empty decoded body returns here, and only ClientMsg bodies update any state.
			body = Base64.decodeStr(body, 2);
			try {
				if (StringUtil.isEmpty(body)) {
					return;
				}
				JSONObject bodyObj = new JSONObject(body);
				String cmd = bodyObj.getString("cmd");
				if ("ClientMsg".equals(cmd)) {
					String msgId = bodyObj.getString("MsgID");
					int state = 0;
					// Status 100, 200, 202 and 607 set message state 2 and conversation state 0.
					// 408 sets 4 and 3 unless the message is already in state 2 or 3, in which
					// case conversation state 0 is written. 608 sets 4 and 3 and adds a tip. Any
					// other status, including the default -1 when the extra is missing, sets 4 and
					// 3.
					if (status == 100 || status == 200 || status == 202) { // 发送成功
		                      AppLogs.logWarning("sipmsg", "消息已送达");
						state = 0;
						chatMessageDao.updateState(msgId, 2);
					} else if (status == 408) { // 超时
						ChatMessage message = chatMessageDao.getMessage(msgId);
						if (message != null
								&& message.getState() != 2
								&& message.getState() != 3) {
							state = 3;
							chatMessageDao
									.updateState(msgId,4);
						}
					} else if (status >= 300){ //消息转发出错
						if(status==607) {
							state = 0;
							chatMessageDao.updateState(msgId, 2);
						}
						else if(status==608) {
							ChatMessage chatMessage = null;
							chatMessageDao.updateState(msgId, 4);
							state = 3;
							chatMessage = chatMessageDao.getMessage(msgId); 
							// The tip is cloned from the stored outgoing message and given a fresh
							// id of the own user id plus the current ms.
							ChatMessage chatMessageAdd = (ChatMessage)chatMessage.clone();
							chatMessageAdd.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid") + String.valueOf(System.currentTimeMillis()));
							chatMessageAdd.setCommType(8);
	                    	chatMessageAdd.setState(6);
	                    	// 提示消息显示为对方发来
	                    	String originalFromUserid = chatMessageAdd.getFromUserid();
	                    	// From and to are swapped, and the send type is set to receiver, so
	                    	// the tip appears as coming from the other side.
	                    	chatMessageAdd.setFromUserid(chatMessageAdd.getToUserid());
	                    	chatMessageAdd.setToUserid(originalFromUserid);
	                    	chatMessageAdd.setMsgSendType("receiver");
	                    	chatMessageAdd.setAck(0);
	                    	chatMessageAdd.setBody("对方版本过低，不支持此功能");
	                    	chatMessageDao.insertMessage(chatMessageAdd);
	                    	// An open NewChatActivity receives the tip directly, since no listener
	                    	// or refresh broadcast is sent on this path.
	                    	if (NewChatActivity.instance !=null) {
	                			NewChatActivity.instance.onMessageReceived(chatMessageAdd);
	                		}
						}
						else {
							chatMessageDao
							.updateState(msgId,4);
							state = 3;
						}
					}else {
						state = 3;
						chatMessageDao
								.updateState(msgId,4);
					}
					// 更新到对话中
					ChatMessage message = chatMessageDao == null ? null
							: chatMessageDao.getMessage(msgId);
					if (message != null) {
						conversationDao.updateState(msgId, state);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    

    /**
     * send App state broadcast, for eg:avatar verification
     */
    private static void sendEventBroadcast(int tag,String sipMessage){
        Intent intent1 = new Intent(
                "com.telrivio.IICallService.nofince");
        intent1.putExtra("event_tag", tag);
        intent1.putExtra("sipMessage", sipMessage);

        ApplicationBase.instance.sendBroadcast(intent1);
    }

	 /**
	  * The lazy groups match each <tag...>inner</tag> separately, so "Hi <tag id=1>Bob</tag>!"
	  * becomes "Hi Bob!". Repeated identical spans are all replaced by the first replace call, and
	  * later ones find nothing.
	  */
	 private static String removeTagMarkup(String value) {
	        Pattern p = Pattern.compile("<tag(.*?)>(.*?)</tag>");
	        Matcher m = p.matcher(value);
	        List<String> s1 = new ArrayList<String>();
	        List<String> s2 = new ArrayList<String>();
	        while(m.find()){ s1.add(m.group(0));s2.add(m.group(2)); }
	        
	        for (int k = 0 ; k < s1.size(); k++ ) {
	        	value = value.replace(s1.get(k), s2.get(k));
	        }
	        return value;
	    }

	/**
	 * onChatMessage is called for each incoming stored chat message and its tip. onMessageRead
	 * receives the id from a read receipt.
	 */
	public static interface MessageListener {
		void onChatMessage(ChatMessage message);

		void onMessageRead(String messageId);
	}
}
