package com.elvoria.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.elvoria.chat.activity.adapter.ChatAdapter;
import com.elvoria.chat.activity.adapter.ChatFooterAdapter;
import com.elvoria.chat.activity.adapter.ChatListActionAdapter;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.asynctask.MessageSendTask;
import com.elvoria.chat.dao.CallRecordDao;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.chat.services.MessageFileUploadService;
import com.elvoria.chat.util.ChatMessageHelper;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.util.DensityUtil;
import com.elvoria.common.util.VideoFrameExtractor;
import com.elvoria.common.util.ViewAnimator;
import com.elvoria.common.util.text.TextConverter;
import com.elvoria.common.view.WaveViewSquare2;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpResult;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserSendMessage;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.SharePreferenceHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewChatActivity extends ChatBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		CompoundButton.OnCheckedChangeListener, ChatAdapter.ChatAdapterListener, ChatFooterAdapter.ChatFooterListener,
		ChatListActionAdapter.ChatListActionListener, ChatInputView.ChatViewCallback, ActionListener, TaskCallback {
	public static NewChatActivity instance = null;												// 实例
	public static int screenWidth = 0;
	public static String callingUserId = "";															// 正在通话的用户ID
	public static String flowerAnimMsgId = "";														// 送花动画中的消息ID
	public static boolean flowerAnimating = false;													// 是否在播放送花动画
	public static int callTimeoutCount = 0;
	public static int dateItemHeight = 0;
	public static boolean callActive = false;
	/**
	 * 获取实例
	 */
	public static NewChatActivity getInstance() {
		// Returns null while instance is unset.
		return instance;
	}

	ChatMessageDao messageDao;																						// 消息Dao
	ListView chatListView;																									// 聊天列表
	private TextView callTabText;
	private TextView distanceText;
	ImageButton recordButton;																							// 录制按钮
	private Button callButton;																							// 语音通话按钮
	private ToggleButton muteToggle;																				// 是否扬声器
	private ToggleButton muteToggle2;																				// 是否静音
	private CallRecordDao callRightDao;
	TextView callPanelHint;
	private TextView hintText;																							// 提示文本
	private LinearLayout bottomBox;
	private WaveViewSquare2 waveSquare;																			// 声音波形图
	RelativeLayout bottomLayout2;
	private Button floatingButton;																					// 浮点按钮
	private LinearLayout topPanel;
	private LinearLayout bottomPanel;
	private AbsListView.LayoutParams topLayoutParams;
	private AbsListView.LayoutParams bottomLayoutParams;
	private View editTextPanel;																							// 输入面板
	private EditText inputEdit;																							// 输入框
	public ChatMessageAdapter chatAdapter;																	// 消息Adapter
	public boolean isLoading2 = false;
	private AudioPlayer audioPlayer = new AudioPlayer();
	private UserManager blacklist = new UserManager();
	public String targetUserId = "";																				// 目标聊天用户
	private String distance="0km";																					// 距离
	private String lastQuery = "";
	private UserInfo userInfo = null;																					// 目标用户资料
	private int allowCall = 0;
	private boolean fromMatch = false;
	private boolean autoScroll2 = true;																			// 是否允许自动下滚
	private long lastEventTime = 0L;																				// 上次送花时间
	/**
	 * 消息焚毁倒计时线程
	 */
	public final class FireMessageThread extends Thread {
		private String msgId = ""; // 待焚烧的消息ID
		/**
		 * Public so the list can read the seconds left; it runs down to 0.
		 */
		public int countdown = 10; // 待焚烧倒计时

		public FireMessageThread(String msgId) {
			this.msgId = msgId;
		}
		@Override
		public final void run() {
			try {
				while (countdown > 0) {
					Thread.sleep(1000L);
					countdown--;
					ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST")); // 广播刷新聊天列表
				}
			} catch (InterruptedException e) {
			}
			// 倒计时结束后更新消息状态
			ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
					.updateState(msgId, 6);

			// 广播焚烧事件
			Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
			intent.putExtra("msgId", msgId);
			ApplicationBase.instance.sendBroadcast(intent);
			// Runs after the state change and the burn broadcast.
			NewChatActivity.pendingFireThreads.remove(msgId);
		}
	}

	/**
	 * 按列表高度布局录音波形图与浮点按钮
	 */
	static void layoutRecordWave(NewChatActivity activity) {
		float halfListHeight = activity.chatListView.getHeight() / 2.0F;
		float waveHeight = DensityUtil.dip2px(activity, 108.0F) + halfListHeight;
		int waveHeightPx = (int) waveHeight;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.bottomLayout2.getLayoutParams();
		// The container is 48 dp taller than the wave.
		layoutParams.height = DensityUtil.dip2px(activity, 48.0F) + waveHeightPx;
		activity.bottomLayout2.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams waveParams = (RelativeLayout.LayoutParams) activity.waveSquare.getLayoutParams();
		waveParams.height = waveHeightPx;
		activity.waveSquare.setLayoutParams(waveParams);
		// Example: a 1000 px list at density 2 gives wave = 216 + 500 = 716 px, container = 716 +
		// 96 = 812 px and level = (716 − 60) × 100 / 716 ≈ 91.6 percent.
		float percent = (waveHeight - DensityUtil.dip2px(activity, 30.0F)) * 100.0F / waveHeight;
		activity.waveSquare.setWaveLevel(waveHeight, percent);
		int[] location = new int[2];
		activity.recordButton.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		// Places the floating button 10 px left of and 40 px above the record button's on-screen
		// corner; it becomes visible 100 ms later.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(-2, -2, x - 10, y - 40);
		activity.floatingButton.setLayoutParams(params);
		activity.uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.floatingButton.setVisibility(View.VISIBLE);
			}
		}, 100L);
		activity.audioPlayer.start();
	}

	/**
	 * 发送语音消息
	 */
	static void sendVoiceMessage(NewChatActivity activity, String fileName, long fileLength) {
		// Voice goes out as type 2 with an empty body; the recording travels as the local file.
		activity.sendFileMessage("", 2, fileName, fileLength);
	}

	/**
	 * 创建并发送消息
	 * @param body
	 * @param commType
	 * @param localFileName
	 * @param length
	 */
	private void sendFileMessage(String body, int commType, String localFileName, long length) {
		String userName = "";
		if (ApplicationBase.userInfo != null) {
			userName = ApplicationBase.userInfo.getNickname();
		}
		if (!StringUtil.isEmpty(selfUserId)) {
			ChatMessage chatMessage = null;
			// The id is the sender's user id followed by the current epoch milliseconds, so it is
			// unique only while at most one message per millisecond is created.
			String msgId = selfUserId+String.valueOf(System.currentTimeMillis());
			// Text types 0, 7 and 11 are dropped when the body is empty. Other types go ahead with
			// an empty body, since their content is the local file.
			if(commType==0){
				if (StringUtil.isEmpty(body)) {
					return;
				}
				chatMessage = ChatMessageHelper.create(selfUserId, targetUserId, userName, msgId, body, commType, localFileName, length, 0, "send");
				dispatchMessage(chatMessage,false);
			}else if(commType==7 ||commType==11){
				if (StringUtil.isEmpty(body)) {
					return;
				}
				chatMessage = ChatMessageHelper.create(selfUserId, targetUserId, userName, msgId, body, commType, localFileName, length, 0, "send");
				dispatchMessage(chatMessage,false);
			}else{
				chatMessage = ChatMessageHelper.create(selfUserId, targetUserId, userName, msgId, body, commType, localFileName, length, 0, "send");
				if(chatMessage.getCommType()==10){
					// 生成视频缩略图
					Bitmap backBitmap =VideoFrameExtractor.extractFrame(chatMessage.getLocalFileName()); 
					String smallMsgId=chatMessage.getMsgID();
					// The thumbnail is always 500×375, whatever the frame's aspect ratio.
					Bitmap smallbackBitmap = Bitmap.createScaledBitmap(backBitmap, 500, 375, false);
					String smallBankPath=AppDirectories.audioDir+"/";
					// Written as JPEG at quality 100 under msgId + "localSmallVideo.bmp" in
					// audioDir, so code that reads the thumbnail must build the same name. Write
					// errors are ignored and the message is still dispatched.
					File smallBackImgFile=new File(smallBankPath,smallMsgId+"localSmallVideo.bmp");
					   try {
						    FileOutputStream out = new FileOutputStream(smallBackImgFile);
						    smallbackBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						    out.flush();
						    out.close();
						   } catch (Exception e) {
						   }
				}
				dispatchMessage(chatMessage,false);
			}
		}
	}

	/**
	 * 滚动到列表底部
	 * @param isFirst 是否立即定位
	 */
	public final void loadHistory(final boolean isFirst) {
		// Does nothing while autoScroll2 is false.
		if (!autoScroll2) return;
		AppLogs.logWarning("chat_debug", "scollListToT===first==" + isFirst);
		if (isFirst) {
			chatListView.setSelection(chatListView.getBottom());
			refreshLayoutParams();
		} else {
			chatListView.postDelayed(new Runnable() {
				@Override
				public final void run() {
					// Example: at density 2 with dateItemHeight 40 and 5 messages, 290 × 2 + 40 ×
					// 4 = 740 px, scrolled over 1.5 s.
					chatListView.smoothScrollBy(DeviceUtils.dpToPx(NewChatActivity.this, 145.0F)
							* 2 + dateItemHeight * (chatAdapter.getMessages().size() - 1), 1500);
					refreshLayoutParams();
				}
			}, 100L);
		}
	}

	private void refreshLayoutParams() {
		chatListView.postDelayed(new Runnable() {
			@Override
			public final void run() {
				// The bottom spacer gets half of the list height left after one date row, e.g.
				// (1000 − 40) / 2 = 480 px. The 30 ms delay lets the list report its current
				// height.
				bottomLayoutParams.height = (chatListView.getHeight() - dateItemHeight) / 2;
				topPanel.setLayoutParams(topLayoutParams);
				bottomPanel.setLayoutParams(bottomLayoutParams);
				chatListView.setSelection(chatListView.getBottom());
			}
		}, 30L);
	}

	/**
	 * 发送消息
	 * @param chatMessage
	 * @param isres
	 */
	private void dispatchMessage(final ChatMessage chatMessage,boolean isres) {
		
		// 相同时间仅送一次花
		if (chatMessage.getCommType() == 5) {
			if (System.currentTimeMillis() - lastEventTime <= 2500L) {
				AppLogs.logWarning("chat_debug", "阻止重复送花一次");
				return;
			}
			lastEventTime = System.currentTimeMillis();
		}
		
		// When isres is false this is a new outgoing message: it is appended, scrolled to and
		// saved. When true, only the stored state of an existing message is rewritten.
		if (!isres) {
			if (chatMessage != null) {
				chatAdapter.getMessages().add(chatMessage);
				chatAdapter.notifyDataSetChanged();
			
				if (chatMessage.getCommType() == 5) {
					loadHistory(true);
					chatListView.postDelayed(new Runnable() {
						@Override
						public final void run() {
							AppLogs.logWarning("chat_debug", "送花动画2");
	                        // Centres the flower animation horizontally. When the last row shows a
	                        // date header, the start point moves down by half of 15 dp.
	                        if (((ChatMessage) chatAdapter.getMessages()
									.get(chatAdapter.getMessages().size() - 1)).isShowDate())
	                            layoutOrbitIcons(Float.valueOf(screenWidth / 2.0f), Float.valueOf(callTimeoutCount + DeviceUtils.dpToPx(NewChatActivity.this, 15.0f) / 2));
	                        else 
	                        	layoutOrbitIcons(Float.valueOf(screenWidth / 2.0f), Float.valueOf(callTimeoutCount));
	                        // The adapter uses this id and flag to animate that one row.
	                        flowerAnimMsgId = chatMessage.getMsgID();
	                        flowerAnimating = true;
	                        chatAdapter.notifyDataSetChanged();
						}
					}, 100L);
				} else {
					loadHistory(false);
				}
			}
			messageDao.saveMessage(chatMessage);
		} else {
			messageDao.updateState(chatMessage.getMsgID(), chatMessage.getState());
		}
		// 刷新列表内容
		ChatRecord recentMessage = new ChatRecord();
		recentMessage.setMsgId(chatMessage.getMsgID());
		recentMessage.setLastMessage(chatMessage.getBody());
		recentMessage.setTargetUserId(targetUserId);
		recentMessage.setUnreadCount(0);
		if(distance==null){
			distance="0.0";
		}

		// Strips "<", ">" and "km" before parsing, e.g. ">1.5km" becomes 1.5 and the default "0km"
		// becomes 0.
		recentMessage.setDistance(StringUtil.toDouble(distance.replace(">", "").replace("<", "").replaceAll("km", "")));
		recentMessage.setCreateTime(chatMessage.getCreateTime());
		recentMessage.setCommType(chatMessage.getCommType());
		ChatDao chatUsersDao = getChatUserDao();
		chatUsersDao.saveRecord(recentMessage);
		Intent intent2 = new Intent("com.telrivio.msg.refresh.chat.list");
		sendBroadcast(intent2);
		
		AppLogs.logWarning("chat_debug", "发出去的消息类型:" + chatMessage.getCommType());
		// Types 0, 7, 11 and 5 carry their content in the payload and are sent at once as Text,
		// LongText, SincereWords and flower.
		if (chatMessage.getCommType() == 0) {
			String localJsonB = ChatMessageHelper.buildPayload(chatMessage,"Text");
			ChatMessageHelper.sendMessage("Text", localJsonB, targetUserId);
		}
		if (chatMessage.getCommType() == 7) {
			String localJSON = ChatMessageHelper.buildPayload(chatMessage,"LongText");
			ChatMessageHelper.sendMessage("LongText", localJSON, targetUserId);
		}
		if (chatMessage.getCommType() == 11) {  																// 走心的话
			String localJSON = ChatMessageHelper.buildPayload(chatMessage,"SincereWords");
			ChatMessageHelper.sendMessage("SincereWords", localJSON, targetUserId);
		}
		if (chatMessage.getCommType() == 5) { 																// 送花
			String localJson = ChatMessageHelper.buildPayload(chatMessage,"flower");
			ChatMessageHelper.sendMessage("flower", localJson, targetUserId);
		}
		// Video goes through the upload service. Types 1, 2, 9 and any type not excluded below go
		// through MessageSendTask. Types 3, 4 and 6 are neither sent nor uploaded here.
		if (chatMessage.getCommType() == 10) {
		      Intent videoUpload = new Intent(this,MessageFileUploadService.class)
		      .putExtra("msgId", chatMessage.getMsgID())
		      .putExtra("filePath", chatMessage.getLocalFileName());
		      startService(videoUpload);
		} else if (chatMessage.getCommType() != 0 															// 文件类消息,开始上传任务
				&& chatMessage.getCommType() != 7
				&& chatMessage.getCommType() != 3
				&& chatMessage.getCommType() != 4
				&& chatMessage.getCommType() != 5
				&& chatMessage.getCommType() != 6
				&& chatMessage.getCommType() != 11) {
			// 图像共用上传任务
			MessageSendTask messageSendTask = new MessageSendTask(new BlogEventListener() {
				@Override
				public void onEvent(int eventModel, Object ob, Object ob2,Object ob3) {
				}

				@Override
				public void onEvent(int eventModel, Object ob) {
					switch (eventModel) {
						case 1:
							HttpResult info1 = (HttpResult) ob;
							// Success needs HTTP 200 and errno 0. The body then becomes the
							// server's "mid" (empty if absent) and the message is forwarded. Any
							// other status or errno marks it failed with state 4 and pace 0, in
							// memory and in the store.
							if (info1.statusCode == 200) {
								JSONObject js = OperateJson.ReadJsonString(info1.body,false);
								if (js != null) {
									String errorCode = OperateJson.getString(js, "errno");
									if(Integer.parseInt(errorCode)==0){
										AppLogs.logWarning("chat_debug","消息已上传成功");
										// A second flower within 2.5 s of the last accepted one is
										// dropped before it is shown, saved or sent. Only accepted
										// flowers move lastEventTime forward.
										String mid = "";
										try {
											mid = js.getString("mid");
										} catch (JSONException e1) { }
										chatMessage.setBody(mid);
										chatMessage.setPace("100");
										chatMessage.setState(1); // 修改传送状态
										// Type name used for the forward: 2 Sound, 9 PrivateImage,
										// 10 Video, anything else Image.
										String messageTyepe="Image";
										if(chatMessage.getCommType()==1){
											messageTyepe="Image";
										}
										if(chatMessage.getCommType()==10)
										{
											messageTyepe="Video";	
										}else if(chatMessage.getCommType()==9)
										{
											messageTyepe="PrivateImage";	
										}else if(chatMessage.getCommType()==2)
										{
											messageTyepe="Sound";
										}else if(chatMessage.getCommType()==5){
											messageTyepe="flower";
										}
										// 后台上传好消息,通知服务器转发
										ChatMessageHelper.sendMessage(messageTyepe,ChatMessageHelper.buildPayload(chatMessage,messageTyepe), targetUserId);
									}else{
										chatMessage.setPace("0");
										chatMessage.setState(4); 
										if(messageDao!=null)
										{
											messageDao.updateState(chatMessage.getMsgID(), 4);
										}
									}
								}
							} else {
								chatMessage.setPace("0"); 
								chatMessage.setState(4); 
								if(messageDao!=null)
								{
									messageDao.updateState(chatMessage.getMsgID(), 4);
								}
							}
							chatAdapter.notifyDataSetChanged();
							break;
						default:
							break;
					}
				}

			});
			// Type 9 reaches the task with an empty upload type.
			String sendTypeString = "";
			if (chatMessage.getCommType() == 1) {
				sendTypeString = "image";
			} else if (chatMessage.getCommType() == 2) {
				sendTypeString = "audio";
			} else if (chatMessage.getCommType() == 10) {
				sendTypeString = "video";
			}
			messageSendTask.execute(new String[] { chatMessage.getLocalFileName(), sendTypeString,chatMessage.getMsgID() });
		}
	}

	/**
	 * 播放语音消息,未读的先标记为已读并发送回执
	 */
	static void playVoiceMessage(NewChatActivity activity, ChatMessage message) {
		message.setPlayFlag(true);
		// An unread voice message (state 5) is marked read (6) in memory and in the store, and a
		// ReadMsg receipt is sent. This happens on the first play only.
		if (message.getState() == 5) {
			AppLogs.logWarning("chat_debug", "error 5");
			message.setState(6);
			getMessageDao().updateState(message.getMsgID(), 6);
			ChatMessageHelper.sendReceipt("ReadMsg", ChatMessageHelper.buildReceiptPayload(message, activity.selfUserId), activity.targetUserId);
		}
		// Any playing clip is stopped first, so only one plays at a time.
		activity.stopAudio();
		if (message != null && !StringUtil.isEmpty(message.getLocalFileName())) {
			activity.audioPlayer.play(message.getLocalFileName());
		}
		activity.uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.chatAdapter.notifyDataSetChanged();
			}
		}, 100L);
	}

	/**
	 * 停止播放消息音频
	 */
	public final void stopAudio() {
		audioPlayer.stop();
	}

	/**
	 * Takes seconds: 7 gives "0:07" and 42 gives "0:42"; 60 and above always gives "1:00".
	 */
	public static String formatDuration(long duration) {
		if (duration < 10L)
			return "0:0" + duration;
		if (duration < 60L)
			return "0:" + duration;
		else
			return "1:00";
	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.leftButton || 
				i == R.id.layout_title_left ||
				i == R.id.newMeaasgeCount) {
			callPanelHint.clearAnimation();
			callPanelHint.setVisibility(View.GONE);
			finish();
		} else if (i == R.id.giftICO) { // 打开礼物商城
			Intent intent = new Intent(NewChatActivity.this,GiftShopActivity.class);
			intent.putExtra("userId", targetUserId);
			intent.putExtra("index", 1);
			startActivity(intent);
			updateGiftTips(1);
		} else if (i == R.id.rightImage) {
			ArrayList<MenuItem> items = new ArrayList<MenuItem>(6);
			items.clear();
			MenuItem menuItem4 = new MenuItem(4,"查看资料");
			MenuItem menuItem6 = new MenuItem(7, "清空聊天记录");
			MenuItem menuItem8 = new MenuItem(5,"举报");
			MenuItem menuItem9 = new MenuItem(6,"拉黑");
			// The invite-to-verify entry appears only when the target's avatar_verify is not "1".
			if (userInfo!=null&&!userInfo.getAvatar_verify().equals("1")) {
				items.add(new MenuItem(8,"邀请对方认证"));
			}
			items.add(menuItem4);
			items.add(menuItem6);
			items.add(menuItem8);
			items.add(menuItem9);
			MenuDialog dialog = new MenuDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setItems((List) items);
			dialog.setActionListener(new ActionListener() {											// 菜单项回调
				@Override
				public void onAction(int actionID, Map data) {
					NewChatActivity.this.onAction(actionID, data);
				}
			});
			dialog.show();
		}else if (i == R.id.btn_speakon) { 
			// 扬声器
			if (muteToggle.isChecked()){
				// muteToggle drives the speaker; muteToggle2 drives the microphone mute.
				setSpeakerOn(true);
			}else{
				setSpeakerOn(false);
			}
		} else if (i == R.id.btn_mute) { 

			if (muteToggle2.isChecked()) {
				DorrerelInterface.setMicMute(true);
			} else {
				DorrerelInterface.setMicMute(false);
			}
		} else if (i == R.id.backButton) { 		// 返回键  
			showInputPanel();
		} else if (i == R.id.sendButton) { 			// 发送
			UserSendMessage sendInfo = userInfo == null ? null : userInfo.getSend_message();
			// Sending is blocked whenever the send_message status is not "0". Status "502" opens
			// the alert activity; any other status shows popSendMsgAlert.
			if(sendInfo!=null&&!sendInfo.getStatus().equals("0")){
				if(sendInfo.getStatus().equals("502")){				
					Intent intent = new Intent(this,AlertDialogActivity.class);
					intent.putExtra("from", "newChat_buyvip");
					intent.putExtra("title", "温馨提示");
					intent.putExtra("content", sendInfo.getContent());
					intent.putExtra("ok_text", "知道了");
					intent.putExtra("cancel_text", "取消");
					startActivity(intent);
				}else{
					popSendMsgAlert(sendInfo.getContent(),sendInfo.getButton());
				}
			}else{
				// Typed text goes out as type 7 (LongText). The input is cleared even when an
				// empty body was dropped.
				sendFileMessage(TextConverter.convert(inputEdit.getText()),7, "",0L);
				inputEdit.getText().clear();
			}
		} else if (i == R.id.btn_function) { 		// 功能 
			hintText.clearAnimation();
			hintText.setVisibility(View.GONE);
			callPanelHint.clearAnimation();
			callPanelHint.setVisibility(View.GONE);
			// 打开功能面板
			showToolPanel(true);
		} else if (i == R.id.btn_bigexpress) { 
			if (bottomBox != null) bottomBox.setVisibility(View.GONE);
			// 移除
			if (callPanelHint != null) {
				callPanelHint.clearAnimation();
				callPanelHint.setVisibility(View.GONE);
			}
			showPopup();
			editTextPanel.clearAnimation();
			ViewAnimator.startAnimation(this,editTextPanel,R.anim.slide_up_up,false,new ViewAnimator.EmptyAnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									// The panel is hidden only after the slide-up animation ends,
									// and then the list jumps to the bottom.
									editTextPanel.setVisibility(View.GONE);
									loadHistory(true);
								}
							});
		} else if (i == R.id.btn_call) { 
			// 语音呼叫 
			if (StringUtil.isEmpty(callingUserId)) {
				// 隐藏提示
				hintText.clearAnimation();
				hintText.setVisibility(View.GONE);
				callPanelHint.clearAnimation();
				callPanelHint.setVisibility(View.GONE);
				
				// 1秒内禁止再次点击
				callButton.setEnabled(false);
				// The button stays disabled for 1 s so a double tap cannot start two calls.
				callButton.postDelayed(new Runnable() { 
					@Override
					public void run() {
						callButton.setEnabled(true);
					}
				}, 1000L);
				
				startOutgoingCall();
				// Writes a call record with 0 unless allowCall is 1 or the chat came from a match.
				if (allowCall != 1 && !fromMatch) {
					callRightDao.saveCallRecord(targetUserId, 0);
				}
			} else {
				Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
			}
		} else if (i == R.id.waveViewCircle) {  	// 能量球
			AppLogs.logWarning("chat_debug", "点击能量球关系");
			startCall();
		}
		
	}
}
