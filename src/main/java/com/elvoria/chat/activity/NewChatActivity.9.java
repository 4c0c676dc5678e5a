package com.elvoria.chat.activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.elvoria.chat.activity.panel.ActionPanel;
import com.elvoria.chat.activity.panel.FooterPanel;
import com.elvoria.chat.activity.panel.InputPanel;
import com.elvoria.chat.adapter.ChatAdapter;
import com.elvoria.chat.dao.CallRecordDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.dao.GiftParser;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.Gift;
import com.elvoria.chat.helper.ChatMessageHelper;
import com.elvoria.chat.view.ChatView;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.util.SoundPlayer;
import com.elvoria.common.view.WaveViewCircle;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.db.UserSetDao;
import com.elvoria.model.entity.QuestionMessageEntity;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.model.net.RequestHelper;
import com.elvoria.model.service.IICallService;
import com.elvoria.nearby.entity.UserMakeCall;
import com.elvoria.nearby.entity.UserSendImage;
import com.elvoria.nearby.entity.UserSendPrivateImage;
import com.elvoria.nearby.entity.UserSendVideo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.contants.Constants;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.SharePreferenceHelp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, 
															AbsListView.OnScrollListener,
															CompoundButton.OnCheckedChangeListener, 
															InputPanel.ChatInputCallback, ActionPanel.ChatActionCallback,
															FooterPanel.ChatFooterItemListener, ChatView.ChatViewCallback,
															ActionListener,
															TaskCallback {

    public static int screenWidth=0;
    public static String flowerAnimMsgId="";
    public static boolean flowerAnimating=false;
    public static int callTimeoutCount=0;
    public static int dateItemHeight=0;
    public static int bottomOffset=0;
	ChatMessageDao messageDao;
	ListView chatListView;
    private TextView titleTextView,distanceText,callTabText;
    private Button callButton;
    private CallRecordDao callRightDao;
    TextView callPanelHint;
    private TextView hintText;
    private PowerManager powerManager;
    private WaveViewCircle waveView;
    private TextView addFriendText;
    public ChatAdapter chatAdapter;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public boolean isLoading2 = false;

    private UserManager blacklist = new UserManager();
    public String targetUserId = "";

    private String distance = "0km";
    private String nickname="";
    private UserInfo userInfo=null;
    private int allowCall = 0;

    private Vibrator vibrator=null;

    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
    
    private int callRight=0;
    
    private boolean fromMatch=false;

    org.xutils.common.Callback.Cancelable inviteVerifyRequest = null;

    private boolean freeChatUsed=false;

    // Counts down ten seconds, then marks the message as burned and notifies the chat list.
    public final class FireMessageThread extends Thread{
    	private String msgId="";
    	public int countdown=10;
		public FireMessageThread(String msgId2) {
			msgId=msgId2;
		}
		@Override
		public final void run(){
			try {
				while(countdown>0){
					Thread.sleep(1000L);
					countdown--;
					ApplicationBase.instance.sendBroadcast(new Intent
							("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException e) {
			}

			ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updateState(msgId, 6);

			Intent i=new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
			i.putExtra("msgId", msgId);
			ApplicationBase.instance.sendBroadcast(i);
			
			pendingFireThreads.remove(msgId);
		}
    }
    
    private void refreshFriendly(int offset){
    	if(StringUtil.isNotEmpty(targetUserId) && offset>0){
        	if(userInfo!=null){
        		userInfo.setFriendly(StringUtil.addNumber(userInfo.getFriendly(), offset));
        		distanceText.setText(ResourceUtil.getString(R.string.chating_friendly_text, userInfo.getFriendly()));
        		
        		double friendly=StringUtil.toDouble(userInfo.getFriendly());

        		UserMakeCall makeCall=userInfo.getMake_call();
    			if(makeCall!=null){
    				if(StringUtil.isNotEmpty(makeCall.getStatus())
    						&& friendly>StringUtil.toDouble(makeCall.getStatus())){
    					makeCall.setStatus("0");
    				}
    			}
    			UserSendImage sendimg=userInfo.getSend_image();
    			if(sendimg!=null){
    				if(StringUtil.isNotEmpty(sendimg.getStatus())
    						&& friendly>StringUtil.toDouble(sendimg.getStatus())){
    					sendimg.setStatus("0");
    				}
    			}
    			UserSendPrivateImage sendPrivateimg=userInfo.getSend_private_image();
    			if(sendPrivateimg!=null){
    				if(StringUtil.isNotEmpty(sendPrivateimg.getStatus())
    						&& friendly>StringUtil.toDouble(sendPrivateimg.getStatus())){
    					sendPrivateimg.setStatus("0");
    				}
    			}
    			UserSendVideo sendVideo=userInfo.getSend_video();
    			if(sendVideo!=null){
    				if(StringUtil.isNotEmpty(sendVideo.getStatus())
    						&& friendly>StringUtil.toDouble(sendVideo.getStatus())){
    					sendVideo.setStatus("0");
    				}
    			}
        	}else{
        		distanceText.setText(ResourceUtil.getString(R.string.chating_friendly_text, String.valueOf(offset)));
        	}
        }
    }
    
    private void showPlusAnimation(Float distance){
    	if(StringUtil.isNotEmpty(targetUserId)){
    		DecimalFormat df=new DecimalFormat(".0");
    		String dis=df.format(distance);
        	addFriendText.setText("+"+dis);
        	addFriendText.setVisibility(View.VISIBLE);
        	addFriendText.setTextColor(getResources().getColor(R.color.white));
            Animation animation = AnimationUtils.loadAnimation(NewChatActivity.this, R.anim.my_scale_action);
            animation.setAnimationListener(new Animation.AnimationListener(){
    			@Override
    			public void onAnimationEnd(Animation arg0) {
    				addFriendText.setVisibility(View.GONE);
    			}
    			@Override
    			public void onAnimationRepeat(Animation arg0) {
    			}
    			@Override
    			public void onAnimationStart(Animation arg0) {
    				addFriendText.setVisibility(View.VISIBLE);
    			}
            });
            addFriendText.startAnimation(animation);
        }
    }

    static void requestInviteAvatarVerify(NewChatActivity activity, String userId) {
        RequestParams params = new RequestParams("http://api.example/invite_avatar_verify.php");
        RequestHelper.addCommonParams(params);
        params.addBodyParameter("userid", userId);
        // The password is MD5(MD5(userid) + salt).
        params.addBodyParameter("pwd",
                MyCrpty.MD5(new StringBuilder(String.valueOf(MyCrpty.MD5(userId))).append("YOUR_VERIFY_SALT").toString()));
        activity.inviteVerifyRequest = x.http().get(params, new InviteAvatarVerifyCallback(activity));
    }
    
    @Override
    public final void onMessageReceived(final ChatMessage chatMessage) {
    	callPanelHint.clearAnimation();
        callPanelHint.setVisibility(View.GONE);
    	boolean screenOn=powerManager.isScreenOn();
		UserSet m_userSet = UserSetDao.getUserSet(ApplicationBase.loginInfo.getUserid());
		if (m_userSet == null) {
			m_userSet = new UserSet();
		}
		if(screenOn && IICallService.foregroundState!=0){
			if (m_userSet.m_system_sound == 0
					&& targetUserId.equals(chatMessage.getFromUserid())
					&&!Constants.m_pjSipHelper.isEngagedInCall()) {
				SoundPlayer.playRaw(NewChatActivity.this, R.raw.new_message, false);
			}
			if (m_userSet.m_shake == 1){
				if(vibrator==null){
					vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);}
				if(vibrator!=null && SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("set2VibratorMode", false)){
					vibrator.vibrate(new long[]{0,1000}, -1);
				}
			}
		}
		
		if(targetUserId.equals(chatMessage.getFromUserid())){
			getChatUserDao().markRead(targetUserId);

	    	if (this.distance == null)
	    		this.distance = "0.0";

	    	getChatUserDao().updateDistance(targetUserId, distance.replace(">", "").replace("<", "").replaceAll("km", ""));
	    	Intent intent2=new Intent("com.telrivio.msg.refresh.chat.list");
	    	sendBroadcast(intent2);
	    	sendBroadcast(new Intent("com.telrivio.msg.refresh.chatmessage.count"));
			
			// Gift message shown only while this chat is the top activity.
			if(chatMessage.getCommType()==6 && chatMessage.getLocalFileName().equals("unplay")
					&& ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0)
							.topActivity.getClassName().contains("NewChatActivity")){
				chatMessage.setLocalFileName("played");
		        messageDao.updateLocalFileName(chatMessage.getMsgID(),"played");
				Gift gift=GiftParser.parse(chatMessage.getBody());
				if(gift!=null){
					refreshFriendly(StringUtil.toInt(gift.getFriendly()));
					showPlusAnimation(Float.parseFloat(gift.getFriendly()));
					AppBroadcasts.sendShowGiftAnimation(gift.getImage(), String.valueOf(chatMessage.getFileLength()), 2);
				}
			}
			
			if(chatMessage.getCommType()!=3 && allowCall!=1 && !fromMatch){
		    	callRight=callRightDao.getCallRight(targetUserId);
		    	AppLogs.logWarning("chat_debug", "收到消息后的callRight:"+callRight);
		    	updateCallPermissionUi();
		    }

			if (chatMessage.getCommType() == 2) {
				final String url = RequestFactory.buildMessageUrl(chatMessage.getBody());

				chatMessage.setState(11);
				getChatDao().updateState(chatMessage.getMsgID(), 11);
				ApkDownloader downloader = new ApkDownloader(url, new ApkDownloader.DownloadCallback() {
					@Override
					public void onProgress(int progress) {
						
					}
					
					@Override
					public void onFailed() {
						chatMessage.setState(4);
						getChatDao().updateState(chatMessage.getMsgID(), 4);
                        chatAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFinished(String savePath) {
						chatMessage.setState(5);
						chatMessage.setLocalFileName(savePath);
						getChatDao().updateDownloadedFile(chatMessage.getMsgID(), savePath);
						chatAdapter.notifyDataSetChanged();
					}

				},true);
				if (chatMessage.getCommType() == 2)
					downloader.setSavePath(AppDirectories.audioDir+"/"+chatMessage.getMsgID()+".amr");
				if (chatMessage.getCommType() == 10)
					downloader.setSavePath(AppDirectories.audioDir+"/"+chatMessage.getMsgID()+".mp4");
				downloader.start();
			}else if(chatMessage.getFromUserid().equals(targetUserId)
					&& chatMessage.getCommType()!=9
					&& chatMessage.getCommType()!=10){
				String readMsgJson = ChatMessageHelper.buildReadMsgJson(chatMessage, loginUser);
				ChatMessageHelper.sendMessage("ReadMsg", readMsgJson,targetUserId);
				AppLogs.logWarning("chat_debug", "error 6");
				chatMessage.setState(6);
				getChatDao().updateState(chatMessage.getMsgID(), 6);
			}
			
			chatAdapter.getMessages().add(chatMessage);
			chatAdapter.notifyDataSetChanged();
			
			if(chatMessage.getCommType()==5){
				loadHistory(true);
				chatListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						ChatMessage chatMessage2=chatAdapter.getMessages().get(chatAdapter.getMessages().size()-1);
						if(chatMessage2.isShowDate()){
							startFlowerAnimation(Float.valueOf(screenWidth/2.0F),
									Float.valueOf(callTimeoutCount+DeviceUtils.dipToPx(NewChatActivity.this, 15.0F)/2));
						}else{
							startFlowerAnimation(Float.valueOf(screenWidth/2.0F), Float.valueOf(callTimeoutCount));
						}
						flowerAnimMsgId=chatMessage.getMsgID();
						flowerAnimating=true;
						chatAdapter.notifyDataSetChanged();
					}
				}, 100L);
			}else{
				loadHistory(false);
			}
			
			Intent intent=new Intent("com.telrivio.msg.refresh.chat.list.by.userid");
			intent.putExtra("userid", targetUserId);
			sendBroadcast(intent);
			
			if(chatMessage.getCommType()==9){
				String url = RequestFactory.buildMessageUrl(chatMessage.getBody());
				ImageLoader.getInstance().loadImage(
					url, avatarOptions,null);
			}
		}
    }
    
    @Override
    public final void onMessageStateChanged(String fromUserid, String toUserid,String msgID, int state, int msgState) {
    	super.onMessageStateChanged(fromUserid, toUserid, msgID, state, msgState);
    	if(this.chatAdapter.getMessages()==null || msgState==-1){
    		return;
    	}
		for(ChatMessage cm:chatAdapter.getMessages()){
			if(StringUtil.isEmpty(cm.getMsgID()))
				continue;
			if(cm.getMsgID().equals(msgID)){
				AppLogs.logWarning("chat_debug", "error 1");
				cm.setState(msgState);
				chatAdapter.notifyDataSetChanged();
				AppLogs.logWarning("chat_debug", "getMessgeContact()实验终点");
				break;
			}
		}
    }

    @Override
    public final void markMessageAcked(String msgID) {
    	if(this.chatAdapter.getMessages()==null){
    		return;
    	}
		for(ChatMessage cm:chatAdapter.getMessages()){
			if(StringUtil.isEmpty(cm.getMsgID()))
				continue;
			if(cm.getMsgID().equals(msgID)){
				if(cm.getCommType()==10){
					cm.setState(6);
					messageDao.updateState(cm.getMsgID(), 6);
				}
				cm.setAck(1);
				cm.setAckTime(System.currentTimeMillis());
				break;
			}
		}
		chatAdapter.notifyDataSetChanged();
    }
	
    public final void scrollToPosition(final int position, final int movedCount) {
    	chatListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int scrollHeight = 0;
				for (int i = position; i <= position + movedCount; i++) {
					ChatMessage msg = chatAdapter.getMessages().get(position);
					if (i == position || i == position + movedCount) {
						if (msg.isShowDate()) {
							scrollHeight += dateItemHeight / 2;
						} else {
							scrollHeight += bottomOffset / 2;
						}
					} else {
						if (msg.isShowDate()) {
							scrollHeight += dateItemHeight;
						} else {
							scrollHeight += bottomOffset;
						}
					}
				}
				chatListView.smoothScrollBy(scrollHeight, 300);
			}
		},100L);
    }

	@Override
	public final void onResult(int taskID, Map<String, Object> dataMap) {
		if (taskID == 1) {
			String result = (String) dataMap.get("result");
			try {
				if (!StringUtil.isEmpty(result)) {
					JSONObject jo = OperateJson.ReadJsonString(result, false);
					if (jo.has("errno")) {
						int numErr = jo.getInt("errno");
						if (numErr == 0) {
							ToastHelper.showToast(this, "举报成功", Toast.LENGTH_SHORT);
						} else if (numErr==103) {
							if(jo.has("content")){
								ToastHelper.showToast(this, jo.getString("content"), Toast.LENGTH_SHORT);
							}
						} 
					}
				}

			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} else if (taskID == 2) {
			boolean suc = (Boolean) dataMap.get("suc");

			if (suc) {
				blacklist.addToBlacklist(targetUserId, dateFormat.format(new Date()));
				ToastHelper.showToast(this, "拉黑成功", Toast.LENGTH_SHORT);
				finish();
			}
		} else if (taskID == 3){
			UserInfo friendInfo=(UserInfo)dataMap.get("userInfo");
			if(friendInfo!=null){
				userInfo=friendInfo;
				distance = friendInfo.getDistance();

		    	if (this.distance == null)
		    		this.distance = "0.0";

		    	AppLogs.logWarning("chat_debug", "distance:"+distance);
		    	getChatUserDao().updateDistance(targetUserId, distance.replace(">", "").replace("<", "").replaceAll("km", ""));
		    	Intent intent=new Intent("com.telrivio.msg.refresh.chat.list");
		    	sendBroadcast(intent);
		    	
		    	if(StringUtil.isNotEmpty(userInfo.getFriendly())){
		    		distanceText.setText(ResourceUtil.getString(R.string.chating_friendly_text, userInfo.getFriendly()));
		    	}
				
				nickname=friendInfo.getNickname();
				if(StringUtil.isNotEmpty(nickname)){
					titleTextView.setText(nickname);
				}
				callTabText.setText(distance);
				allowCall=StringUtil.toInt(userInfo.getAllow_call());
				AppLogs.logWarning("chat_debug", "friendInfo.getGoldcoin():"+StringUtil.toInt(userInfo.getGoldcoin()));
				if(allowCall!=1 && !fromMatch){
					updateCallPermissionUi();
				}else{
					hintText.setVisibility(View.GONE);
					callPanelHint.clearAnimation();
					callPanelHint.setVisibility(View.GONE);
				    callButton.setVisibility(View.VISIBLE);
				    waveView.setVisibility(View.GONE);
				}

				loadPeerAvatar();
				
		    	this.chatAdapter.setUserInfo(userInfo);
		    	this.chatAdapter.setMsgStyle(userInfo.getMsg_style());
			    this.chatAdapter.notifyDataSetChanged();
			}
		} else if (taskID == 10) {
			freeChatUsed=false;
			String result = (String) dataMap.get("result");
			NearbyParser nearbyParser=new NearbyParser();
			QuestionMessageEntity qme=nearbyParser.parseQuestion(result);
			if(qme.getErrno()==0){
				sendFileMessage(result,11,"",0L);
			}else{
				if(qme.getErrno()==619){
					Intent dialogIntent=new Intent(this,AlertDialogActivity.class);
					dialogIntent.putExtra("from", "newChat");
					dialogIntent.putExtra("title", "金币余额不足");
					dialogIntent.putExtra("content", "无法发起私密话，请充值金币");
					dialogIntent.putExtra("ok_text", "去充值");
					dialogIntent.putExtra("cancel_text", "取消");
					startActivity(dialogIntent);
				}else{
					MessageUtil.getInstance();
					MessageUtil.showToast(qme.getContent());
				}
			}
		}
	}
}
