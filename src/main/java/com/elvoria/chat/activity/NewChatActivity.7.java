package com.elvoria.chat.activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.elvoria.chat.activity.callback.ChatAdapterListener;
import com.elvoria.chat.activity.callback.ChatListActionListener;
import com.elvoria.chat.activity.callback.ChatFooterListener;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.common.audio.AudioPlayer;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.util.SoundPlayer;
import com.elvoria.common.util.NotificationHelper;
import com.elvoria.common.view.AutoHeightLayout.AutoHeightLayout;
import com.elvoria.common.view.WaveViewCircle;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.NetworkState;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.view.activity.SetNotDisturbActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import java.util.Timer;
import java.util.TimerTask;

public class NewChatActivity extends ChatBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
		ChatAdapterListener.ChatInputCallback,
		ChatListActionListener.ChatActionCallback,
		ChatFooterListener.ChatFooterItemListener,
		com.elvoria.chat.view.ChatInputView.ChatViewCallback,
		com.elvoria.common.listener.ActionListener, TaskCallback {

	ImageButton recordButton ;
	 
	private RelativeLayout actionPanel ;
	private RelativeLayout callLayout ;
	private RelativeLayout answerCallBox ;
	private RelativeLayout callHeadLayout ;
	private RelativeLayout bottomLayout;
	private TextView callStatusText;
	ImageView avatarView;
	private TextView hintText;
	TextView callPanelHint;
	private ToggleButton muteToggle;
	private ToggleButton muteToggle2;
	private Button callButton ;

	private PowerManager.WakeLock wakeLock ;

	com.elvoria.chat.dao.ChatMessageDao messageDao;
	public com.elvoria.chat.adapter.ChatMessageAdapter chatAdapter;

	private WaveViewCircle waveView;
	private AutoHeightLayout autoHeightLayout;
	
	public boolean isLoading2 = false;

	public String targetUserId = ""; // 聊天对象ID

	private ChatDao chatDao;

	private String lastCallerId = "";
	private com.elvoria.nearby.timer.ElapsedClock callPinger;
	
	private Timer callTimer = null;
	private TimerTask closeTask = null;
	public static String callingUserId = "";
	private ChatMessage pendingMessage;
	private int allowCall = 0;

	/**
	 * Runs on its own thread and touches only the DAO and broadcasts, never views, so it can
	 * outlive the activity.
	 */
	public final class FireMessageThread extends Thread {
		private String msgId = "";
		public int countdown = 10;

		public FireMessageThread(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public final void run() {
			// 每秒刷新列表，倒计时结束后更新消息状态并广播
			try {
				// One refresh broadcast per second, so the default countdown of 10 gives about 10
				// list refreshes before the message fires.
				while (this.countdown > 0) {
					// An interrupt ends the countdown early but does not cancel it: the message is
					// still marked state 6, the fire broadcast still goes out and the thread still
					// leaves pendingFireThreads.
					FireMessageThread.sleep(1000);
					this.countdown--;
					ApplicationBase.instance.sendBroadcast(new Intent(
							"com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));

				}
			} catch (InterruptedException ex) {

			}

			ChatMessageDao.getInstance(
					SharePreferenceHelp.getInstance(ApplicationBase.instance)
							.getStringValue("userid")).updateState(msgId, 6);
			Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
			intent.putExtra("msgId", msgId);
			ApplicationBase.instance.sendBroadcast(intent);

			// Removed by msgId, so a thread started again for the same id must wait until the
			// earlier one reaches this line.
			NewChatActivity.pendingFireThreads.remove(msgId);
		}
	}


	boolean inputPanelOpen =false ;
	private Vibrator vibrator = null;

	public final void startRinging() {
		AudioManager audioManager = NetworkState.getInstance().getAudioManager();
		int mode = audioManager.getRingerMode();
		// Any ringer mode except 0 vibrates. The pattern starts with 700 ms off, then 1000 ms on,
		// and so on; repeat index 0 loops it until stopRinging cancels it.
		if (mode != 0) {
			try {
				if (vibrator == null) {
					vibrator = (Vibrator) getSystemService("vibrator");
				}
				if (vibrator != null) {
					vibrator.vibrate(new long[] { 700L, 1000L, 700L, 1000L }, 0);
				}
			} catch (Exception ignored) {

			}
		}
		// In mode 1 the same looping pattern is started again, replacing the one above. No sound
		// is played in this mode.
		if (mode == 1) {
			try {
				if (vibrator == null) {
					vibrator = (Vibrator) getSystemService("vibrator");
				}
				if (vibrator != null) {
					vibrator.vibrate(new long[] { 700L, 1000L, 700L,
							1000L }, 0);
				}
			} catch (Exception ignored) {

			}
		}
		// Mode 2 vibrates and also loops the ring sound until SoundPlayer.stop() is called.
		if (mode == 2) {
			setInputVisible(true);
			SoundPlayer.playRaw(this, R.raw.ring, true);
		}

	}

	public final void stopRinging() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		SoundPlayer.stop();
	}

	private void acquireWakeScreen() {
		// 点亮屏幕、越过锁屏并保持常亮
		getWindow().addFlags(6815872);
		// The timed acquire lets the lock lapse after 5 s even if no call-ending path releases it.
		// The ending paths check isHeld() before releasing.
		wakeLock.acquire(5000L);
	}

	/**
	 * Timer and service threads call this, so work reaches the UI thread only through
	 * messageHandler.
	 */
	public final void onServiceEvent(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		this.messageHandler.sendMessage(message);
	}

	private boolean fromMatch = false ; 
	private void resumeAfterMatch()
	{
		// One-shot: the flag is cleared first, so a second call does nothing until fromMatch is
		// set again.
		if (fromMatch) {   
			fromMatch = false ;  
			if(allowCall != 1)
			{
				updateCallPermissionUi();
			}
			else
			{
				hintText.setVisibility(View.GONE);
		        callPanelHint.clearAnimation();
		        callPanelHint.setVisibility(View.GONE);
		        callButton.setVisibility(View.VISIBLE);
		        waveView.setVisibility(View.GONE);	
			}
			 
		}
		
	}

	public final void sendChatText(String msg) {

		if (fromMatch) { // 从匹配页面过来的
			com.elvoria.model.broadcast.AppBroadcasts.sendPopTips(msg); 
			
			resumeAfterMatch();	
		}
	}

	public final void onCallHungUp() {

		callPanelHint.clearAnimation();
		callPanelHint.setVisibility(View.GONE);
		cancelTimers();
		DorrerelInterface.stopVoice();
		SoundPlayer.stop();
		setInputVisible(true);
		this.inputPanelOpen = false ;
		 
		Animation an = avatarView.getAnimation();
		if(an != null)
		{
			AppLogs.logWarning("CallDebug", "an is null" +(an == null));
			
			an.setAnimationListener(null);
			an.cancel();
		}
		avatarView.clearAnimation();
		avatarView.setVisibility(View.GONE);
		callButton.setText("");
		callButton.setBackgroundResource(R.drawable.call_button_bg);
		recordButton.setImageResource(R.drawable.chat_record_bg);
		recordButton.setOnTouchListener(recordTouchListener);
		recordButton.setOnClickListener(null);
		callLayout.setVisibility(View.VISIBLE);
		answerCallBox.setVisibility(View.VISIBLE);
		callLayout.setBackgroundResource(R.drawable.ms_lt_call_end);
		answerCallBox.setBackgroundResource(R.drawable.ms_lt_call_answer);
		callHeadLayout.setVisibility(View.VISIBLE);
		// Centres the head layout vertically in actionPanel. With a panel 400 px high and a head
		// 100 px high, it sits at top 150, bottom 250.
		callHeadLayout.layout(callHeadLayout.getLeft(),
				(actionPanel.getHeight() / 2)
						- (callHeadLayout.getHeight() / 2),
				callHeadLayout.getRight(),
				(actionPanel.getHeight() / 2)
						+ (callHeadLayout.getHeight() / 2));

		actionPanel.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		callButton.setOnClickListener(this);

		if (callTimer != null) {
			callTimer.cancel();
		}
		if (closeTask != null) {
			closeTask.cancel();
		}
		stopRinging();
		// callingUserId is a static field used as the message id of the call. Every DAO and
		// adapter update must happen before it is reset to "" below.
		messageDao.updateState(callingUserId, 15);
		// The status text is copied into the body now, because the delayed runnable below clears
		// it after 500 ms.
		messageDao.updateBody(callingUserId, callStatusText.getText().toString());
		// getMessage is dereferenced directly, so the call message must already be in the adapter.
		chatAdapter.getMessage(callingUserId).setBody(callStatusText.getText().toString());

		callStatusText.postDelayed(new Runnable() {
			@Override
			public void run() {
				callStatusText.setText("");
				muteToggle.setVisibility(View.GONE);
				muteToggle2.setVisibility(View.GONE);
			}
		}, 500L);

		chatAdapter.getMessage(callingUserId).setState(15);
		AudioPlayer.getInstance().stopPlaying();
		callingUserId = "";
		chatAdapter.notifyDataSetChanged();
	
		if(allowCall == 1)
		{
			hintText.setVisibility(View.GONE);
		    callPanelHint.clearAnimation();
		    callPanelHint.setVisibility(View.GONE);
		    callButton.setVisibility(View.VISIBLE);
		    waveView.setVisibility(View.GONE);		
		}
		else
		{
			updateCallPermissionUi();
		}
		Intent intent2 = new Intent(
				"com.telrivio.msg.refresh.chat.list");
		sendBroadcast(intent2);
		pendingMessage = null;
		
		
		// 弹出提示设置免打扰
    	if(!SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")+"popoutCallPreventTip", false))
		{
			long lastRefuseCallTime = SharePreferenceHelp.getInstance(
					ApplicationBase.instance).getLongValue(
					SharePreferenceHelp.getInstance(ApplicationBase.instance)
							.getStringValue("userid") + "lastRefuseCallTime");
			// The tip is shown when this hang-up comes within 10 minutes (600000 ms) of the
			// recorded one. With a recorded time of T, a hang-up at T+5 min shows it, while one at
			// T+15 min only records the new time. The time is recorded only in the else branch.
			if (System.currentTimeMillis() - lastRefuseCallTime < 10 * 60 * 1000) {
				// 弹出提示设置免打扰
				final CustomizeDialog dialoge = new CustomizeDialog(this);
				dialoge.setTitle("你被打扰了吗?");
				dialoge.showLeftMessage("如果觉得被打扰了,你可以点击下方的“设置免打扰”前往开启免打扰功能.");
				dialoge.setCancelable(true);
				dialoge.setButtonTexts("取消", "设置免打扰", null);
				dialoge.setButtons(CustomzieHelp.DialogType.ok_cancel,
						new CustomizeDialog.DialogButtonListener() {

							@Override
							public void onButtonClick(CustomzieHelp.DialogPick pickType,
									CustomizeDialog thisDialogs, Object Tag1,
									Object Tag2) {
								if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
									dialoge.dismiss();
								} else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
									Intent intent = new Intent(NewChatActivity.this,
											SetNotDisturbActivity.class);
									startActivity(intent);
								}
							}
						});
				dialoge.show();
				SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")+"popoutCallPreventTip", true);
			} else {
				SharePreferenceHelp.getInstance(ApplicationBase.instance)
						.setLongValue(
								SharePreferenceHelp.getInstance(
										ApplicationBase.instance)
										.getStringValue("userid")
										+ "lastRefuseCallTime",
								System.currentTimeMillis());
			}
		}
    	
    	AppLogs.logWarning("CallDebug", "fromMatch:"+ this.fromMatch);
		
    	if(wakeLock.isHeld())
    	{
    		wakeLock.release();
    	}
    	
    	// Clears the call notification posted under this fixed id. The same id is used in every
    	// call-ending path.
    	NotificationHelper.cancelNotification(123456789);
    	
		// Both mute toggles and the engine's mic mute are reset together, so the next call starts
		// unmuted.
		muteToggle.setChecked(false);
		muteToggle2.setChecked(false); 
		DorrerelInterface.setMicMute(false);
		  
	}

	public final void finishCallWaiting() {
		callPanelHint.clearAnimation();
		callPanelHint.setVisibility(View.GONE);
		cancelTimers();
		DorrerelInterface.stopVoice();
		SoundPlayer.stop();
		setInputVisible(true);
		this.inputPanelOpen =false ;
		
		AppLogs.logWarning("CallDebug", "waitToFinish2()");
		
		
		Animation an = avatarView.getAnimation();
		if(an != null)
		{
			AppLogs.logWarning("CallDebug", "an is null" +(an == null));
			
			an.setAnimationListener(null);
			an.cancel();
		}
		avatarView.clearAnimation();
		avatarView.setVisibility(View.GONE);
		
		callButton.setBackgroundResource(R.drawable.call_button_bg);
		callButton.setText("");
		recordButton.setImageResource(R.drawable.chat_record_bg);
		recordButton.setOnTouchListener(recordTouchListener);
		recordButton.setOnClickListener(null);
		
		callLayout.setVisibility(View.VISIBLE);
		answerCallBox.setVisibility(View.VISIBLE);
		callLayout.setBackgroundResource(R.drawable.ms_lt_call_end);
		answerCallBox.setBackgroundResource(R.drawable.ms_lt_call_answer);

		callHeadLayout.setVisibility(View.VISIBLE);
		callHeadLayout.layout(callHeadLayout.getLeft(),
				(actionPanel.getHeight() / 2)
						- (callHeadLayout.getHeight() / 2),
				callHeadLayout.getRight(),
				(actionPanel.getHeight() / 2)
						+ (callHeadLayout.getHeight() / 2));

		actionPanel.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		callButton.setOnClickListener(this);
		this.messageDao.updateBody(callingUserId, callStatusText.getText()
				.toString());
		if (pendingMessage != null) {
			pendingMessage.setBody(callStatusText.getText().toString());
		}
		if (callTimer != null) {
			callTimer.cancel();
		}
		if (closeTask != null) {
			closeTask.cancel();
		}
		stopRinging();
		
		callStatusText.postDelayed(new Runnable() {
			@Override
			public void run() {
				callStatusText.setText("");
				muteToggle.setVisibility(View.GONE);
				muteToggle2.setVisibility(View.GONE);
			}
		}, 500L);

		if (pendingMessage != null) {
			// The stored state is overwritten only while the message is still 14, so a state
			// written elsewhere in the meantime is kept.
			if(this.messageDao.findByMsgId(callingUserId) != null && this.messageDao.findByMsgId(callingUserId).getState() == 14)
			{
				// Duration is whole seconds since the message was created. A call created 95,400
				// ms earlier is stored as 95.
				this.messageDao.updateStateAndDuration(
						callingUserId,
						16,
						(System.currentTimeMillis() - pendingMessage
								.getCreateTime()) / 1000);
				pendingMessage.setState(16);
			}
			
			pendingMessage
					.setFileLength((System.currentTimeMillis() - pendingMessage
							.getCreateTime()) / 1000);
			// createTime is reset only after the duration has been computed from it. Swapping
			// these lines would give a duration of about 0.
			pendingMessage.setCreateTime(System.currentTimeMillis());
			// The pending message is appended to the adapter's list and is not reloaded from the
			// DAO, so it shows before loadHistory runs.
			chatAdapter.getMessages().add(pendingMessage);
			messageDao.refreshMessageTime(callingUserId);
		} 
		AudioPlayer.getInstance().stopPlaying();
		callingUserId = "";
		chatAdapter.notifyDataSetChanged();
		this.loadHistory(false);
		sendCallCommand(30);
		if(allowCall == 1)
		{
			hintText.setVisibility(View.GONE);
		    callPanelHint.clearAnimation();
		    callPanelHint.setVisibility(View.GONE);
		    callButton.setVisibility(View.VISIBLE);
		    waveView.setVisibility(View.GONE);		
		}
		else
		{
			updateCallPermissionUi();
		}
		NotificationHelper.cancelNotification(123456789);
		Intent intent2 = new Intent("com.telrivio.msg.refresh.chat.list");
		sendBroadcast(intent2);
		
		
		// The gift tip is added only for calls of 60 s or more, measured by the file length set
		// above.
		if (pendingMessage != null && pendingMessage.getFileLength() >= 60) { 
			// 添加送礼提示消息
			final ChatMessage message = new ChatMessage();
			// The id is the user id followed by the current millis. Two tips created in the same
			// millisecond would share an id.
			message.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
					+ String.valueOf(System.currentTimeMillis()));
			message.setCommType(8);
			AppLogs.logWarning("CallDebug","error 2");
			message.setState(6);
			message.setFromUserid(targetUserId);
			message.setToUserid(myUserId);
			message.setMsgSendType("receiver");
			message.setAck(0);
			message.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"telrivio://giftshop?userid="+targetUserId+"\">送礼物</tag>");
			messageDao.insertMessage(message);
			chatAdapter.getMessages().add(message);
			chatAdapter.notifyDataSetChanged();
		}
		
		
		// Cleared last, because the gift-tip check above still reads it.
		pendingMessage = null;
		
		AppLogs.logWarning("CallDebug", "fromMatch:"+ this.fromMatch);
		
		if(wakeLock.isHeld())
    	{
    		wakeLock.release();
    	}
    	
    	NotificationHelper.cancelNotification(123456789);
		  
		muteToggle.setChecked(false);
		muteToggle2.setChecked(false); 
		DorrerelInterface.setMicMute(false);
		
	}

	public final void finishCallWithState(int state) {
		callPanelHint.clearAnimation();
		callPanelHint.setVisibility(View.GONE);
		cancelTimers();
		DorrerelInterface.stopVoice();
		SoundPlayer.stop();
		setInputVisible(true);
		this.inputPanelOpen = false ;
		 
		AppLogs.logWarning("CallDebug", "waitToFinish3()");
		AppLogs.logWarning("CallDebug", "state:"+ state);
		
		
		Animation an = avatarView.getAnimation();
		if(an != null)
		{
			AppLogs.logWarning("CallDebug", "an is null" +(an == null));
			
			an.setAnimationListener(null);
			an.cancel();
		}
		avatarView.clearAnimation();
		avatarView.setVisibility(View.GONE);
		callButton.setOnClickListener(this);
		// The body is written only when a pending message exists. Otherwise just the state
		// changes, in the else branch below.
		if (pendingMessage != null) {
			this.messageDao.updateBody(callingUserId, callStatusText.getText().toString());
			pendingMessage.setBody(callStatusText.getText().toString());
		}
		callButton.setText("");
		callButton.setBackgroundResource(R.drawable.call_button_bg);
		recordButton.setImageResource(R.drawable.chat_record_bg);
		recordButton.setOnTouchListener(recordTouchListener);
		recordButton.setOnClickListener(null);

		if (callTimer != null) {
			callTimer.cancel();
		}
		if (closeTask != null) {
			closeTask.cancel();
		}

		callStatusText.postDelayed(new Runnable() {
			@Override
			public void run() {
				callStatusText.setText("");
				muteToggle.setVisibility(View.GONE);
				muteToggle2.setVisibility(View.GONE);
			}
		}, 500L);
		if (pendingMessage != null) {

			ChatMessage storedMessage = this.messageDao.findByMsgId(callingUserId);
			// As in finishCallWaiting, the database state changes only while it is still 14. The
			// in-memory message takes the new state regardless.
			if (storedMessage != null && storedMessage.getState() == 14) {
				// 修改数据库状态
				this.messageDao.updateStateAndDuration(
						callingUserId,
						state,
						(System.currentTimeMillis() - pendingMessage
								.getCreateTime()) / 1000);
			}
			pendingMessage
					.setFileLength((System.currentTimeMillis() - pendingMessage
							.getCreateTime()) / 1000);
			pendingMessage.setState(state);
			pendingMessage.setCreateTime(System.currentTimeMillis());
			chatAdapter.getMessages().add(pendingMessage);
			messageDao.refreshMessageTime(callingUserId);
		}
		else
		{  
			// With no pending message, the call message must already be in the adapter or this
			// dereference fails.
			chatAdapter.getMessage(callingUserId).setState(state);
			this.messageDao.updateState(callingUserId, state);// 修改数据库的状态
		}
		
		AudioPlayer.getInstance().stopPlaying();
		callingUserId = "";
		chatAdapter.notifyDataSetChanged();
		this.loadHistory(false);
		if(allowCall == 1)
		{
			hintText.setVisibility(View.GONE);
		    callPanelHint.clearAnimation();
		    callPanelHint.setVisibility(View.GONE);
		    callButton.setVisibility(View.VISIBLE);
		    waveView.setVisibility(View.GONE);
		}
		else
		{
			updateCallPermissionUi();
		}
		// Only these end states send command 32; other states send nothing.
		if (state == 17
				|| state == 18
				|| state == 13
				|| state == 20) {
			sendCallCommand(32);
		}
		Intent intent2 = new Intent(
				"com.telrivio.msg.refresh.chat.list");
		sendBroadcast(intent2);
		
		
		if (pendingMessage != null && pendingMessage.getFileLength() >= 60) { 
			// 添加送礼提示消息
			final ChatMessage message = new ChatMessage();
			message.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
					+ String.valueOf(System.currentTimeMillis()));
			message.setCommType(8);
			AppLogs.logWarning("CallDebug","error 3");
			message.setState(6);
			message.setFromUserid(targetUserId);
			message.setToUserid(myUserId);
			message.setMsgSendType("receiver");
			message.setAck(0);
			message.setBody("觉得对方不错，送个礼物则增加下亲密度吧~ <tag url=\"telrivio://giftshop?userid="+targetUserId+"\">送礼物</tag>");
			messageDao.insertMessage(message);
			chatAdapter.getMessages().add(message);
			chatAdapter.notifyDataSetChanged();
		}
		
		
		pendingMessage = null;
		
		AppLogs.logWarning("CallDebug", "fromMatch:"+ this.fromMatch);
		
		if(wakeLock.isHeld())
    	{
    		wakeLock.release();
    	}
    	
    	NotificationHelper.cancelNotification(123456789);
		  
		muteToggle.setChecked(false);
		muteToggle2.setChecked(false); 
		DorrerelInterface.setMicMute(false);
		 
	}

	public static void endCall() {
		DorrerelInterface.endCall();
	}
  
	public static void answerCall(int port) {
		DorrerelInterface.answerCall(port);
	}

	public final void startCallPing() {
		// A fresh clock and timer are created on each start, so any earlier timer must be
		// cancelled first or both will keep ticking.
		callPinger = new com.elvoria.nearby.timer.ElapsedClock();
		callTimer = new Timer("call_ping");
		closeTask = new TimerTask() {
			@Override
			public final void run() {
				try {
					// Fires immediately and then every 1000 ms, posting event 1 with the formatted
					// elapsed time.
					onServiceEvent(1, callPinger.advanceAndFormat());
				} catch (Exception e1) {
					// On any error the timer stops itself and reports once through
					// onCallPingError. Errors during that cleanup are ignored.
					try {
						if (NewChatActivity.this.callTimer != null) {
							callTimer.cancel();
							closeTask.cancel();
							NewChatActivity.this.onCallPingError();
						}
					} catch (Exception e2) {
						
					}
				}
			}
		};
		callTimer.schedule(closeTask, 0L, 1000L);
	}

	static void startAvatarDropAnimation(NewChatActivity activity) {
		// 头像位移并缩小到 90%
		AnimationSet set = new AnimationSet(false);
		// Moves the avatar down by half the layout height minus 47 dp plus 30 dp, a net 17 dp less
		// than half. At a height of 1000 px and density 2: 500 - 94 + 60 = 466 px.
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
				activity.autoHeightLayout.getHeight() / 2
						- com.elvoria.control.tools.DensityUtil.dipToPx(activity, 47.0F)
						+ com.elvoria.control.tools.DensityUtil.dipToPx(activity, 30.0F));
		// Type 1 for both pivots makes them relative to the view itself, so the 0.9 scale is
		// centred on the avatar.
		ScaleAnimation animation1 = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F, 1, 0.5F, 1, 0.5F);
		set.addAnimation(animation);
		set.addAnimation(animation1);
		set.setInterpolator(new AccelerateInterpolator(activity, null));
		set.setDuration(600L);
		activity.avatarView.setVisibility(View.VISIBLE);
		activity.avatarView.startAnimation(set);
		// The listener is attached after startAnimation and does nothing. The hang-up paths clear
		// it before cancelling, so cancelling triggers no callbacks.
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
			}
		});
	}
}
