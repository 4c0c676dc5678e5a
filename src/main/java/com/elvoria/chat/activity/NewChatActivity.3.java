package com.elvoria.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.elvoria.chat.activity.callback.ChatAdapterListener;
import com.elvoria.chat.activity.callback.ChatFooterListener;
import com.elvoria.chat.activity.callback.ChatListActionListener;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.media.PlaybackStateManager;
import com.elvoria.common.view.WaveViewCircle;
import com.elvoria.common.view.WaveViewSquare2;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.nearby.callback.TaskCallback;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.interfaces.RecevierMessageInterface;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.Base64;
import com.dorrerel.tools.SharePreferenceHelp;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		CompoundButton.OnCheckedChangeListener, ChatAdapterListener.ChatInputCallback, ChatListActionListener.ChatActionCallback,
		ChatFooterListener.ChatFooterItemListener, ChatInputView.ChatViewCallback, ActionListener, TaskCallback {
	/**
	 * Static, so every instance of this activity shares the same calling user id.
	 */
	public static String callingUserId = "";
	ChatMessageDao messageDao;
	private ChatDao chatDao;
	ListView chatListView;
	ImageButton recordButton;
	private Button callButton;
	private RelativeLayout callHeadLayout;
	private RelativeLayout bottomLayout;
	private TextView callStatusText;
	private ToggleButton muteToggle;
	private ToggleButton muteToggle2;
	TextView callPanelHint;
	private TextView hintText;
	private RelativeLayout actionPanel;
	private RelativeLayout callLayout;
	private RelativeLayout answerCallBox;
	private WaveViewCircle waveView;
	private WaveViewSquare2 waveSquare;
	private TextView recordTimeText;
	private long recordDuration;
	private ImageView answerAnimView;
	private View contentView;
	public ChatMessageAdapter chatAdapter;
	public Map<String, String> extras;
	public boolean isLoading2 = false;
	private AudioPlayer audioPlayer = new AudioPlayer();
	private String pendingText = "";
	private boolean canRecord = true;
	private boolean callConnected = false;
	private boolean fromMatch = false;

	/** 倒计时结束后将消息标记为已烧毁并通知列表 */
	public final class FireMessageThread extends Thread {
		private String msgId = "";
		public int countdown = 10;

		public FireMessageThread(String _msgId) {
			msgId = _msgId;
		}

		@Override
		public final void run() {
			try {
				while (countdown > 0) {
					Thread.sleep(1000L);
					countdown--;
					ApplicationBase.appContext.sendBroadcast(new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException e1) {
			}
			ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.appContext).getStringValue("userid"))
					.updateState(msgId, 6);
			Intent burnIntent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
			burnIntent.putExtra("msgId", msgId);
			ApplicationBase.appContext.sendBroadcast(burnIntent);
			// Runs after the burn broadcast, whether the countdown finished or was interrupted.
			pendingFireThreads.remove(msgId);// 烧毁队列中去掉这个线程
		}
	}

	/** 来电头像上下拖动：拖到上方挂断，拖到下方接听 */
	private View.OnTouchListener callDragListener = new View.OnTouchListener() {
		private RelativeLayout.LayoutParams endParams;
		private RelativeLayout.LayoutParams answerParams;

		int startY = 0;
		int stepPx = 1;
		int minWidthPx = DeviceUtils.dpToPx(ApplicationBase.appContext, 15.0F);

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				callHeadLayout.clearAnimation();
				// The original layout params are captured on the first touch only, so they can be
				// restored when the head is released between the two boxes.
				if (endParams == null || answerParams == null){
					endParams = (RelativeLayout.LayoutParams) callLayout.getLayoutParams();
					answerParams = (RelativeLayout.LayoutParams) answerCallBox.getLayoutParams();
				}
				if (v.getId() == R.id.callUserHead){
					startY = (int) event.getRawY();
				} else if (v.getId() == R.id.incomeCallingBoxShadow) {
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (v.getId() == R.id.callUserHead) {
					int nowY = (int) event.getRawY();
					// Dragging down with the head's centre below the panel's midpoint grows the
					// answer box until it is wider than 50 dp, then switches it to the highlighted
					// background. Above the midpoint, the end box shrinks toward minWidthPx, which
					// is 15 dp. Dragging up reverses both changes.
					if (nowY >= startY) {
						callHeadLayout.layout(callHeadLayout.getLeft(), callHeadLayout.getTop() + (nowY - startY),
								callHeadLayout.getRight(), callHeadLayout.getBottom() + (nowY - startY));
						if (callHeadLayout.getBottom() - (callHeadLayout.getHeight() / 2) > actionPanel.getHeight() / 2){
							AppLogs.logWarning("devlog", "answerCall.getWidth():"+answerCallBox.getWidth());
							if (answerCallBox.getWidth() <= DeviceUtils.dpToPx(NewChatActivity.this, 50.0F)){
								answerCallBox.layout(answerCallBox.getLeft() - stepPx, answerCallBox.getTop() - stepPx, answerCallBox.getRight() + stepPx, answerCallBox.getBottom() + stepPx);
							}else{
								answerCallBox.setBackgroundResource(R.drawable.ms_lt_call_answer_zi);
							}

						}else{
							if (callLayout.getWidth() <= DeviceUtils.dpToPx(NewChatActivity.this, 50.0F)) {
								callLayout.setBackgroundResource(R.drawable.ms_lt_call_end);
							}
							if (callLayout.getWidth() > minWidthPx){
								callLayout.layout(callLayout.getLeft() + stepPx, callLayout.getTop() + stepPx, callLayout.getRight() - stepPx, callLayout.getBottom() - stepPx);
							}

						}
					}else {
						callHeadLayout.layout(callHeadLayout.getLeft(), callHeadLayout.getTop() - (startY - nowY),
								callHeadLayout.getRight(), callHeadLayout.getBottom() - (startY - nowY));
						if (callHeadLayout.getBottom() - (callHeadLayout.getHeight() / 2) > actionPanel.getHeight() / 2){
							if (answerCallBox.getWidth() <= DeviceUtils.dpToPx(NewChatActivity.this, 50.0F)){
								answerCallBox.setBackgroundResource(R.drawable.ms_lt_call_answer);
							}
							if (answerCallBox.getWidth() > minWidthPx) {

								answerCallBox.layout(answerCallBox.getLeft() + stepPx, answerCallBox.getTop() + stepPx, answerCallBox.getRight() - stepPx, answerCallBox.getBottom() - stepPx);
							}

						}else{
							if (callLayout.getWidth() <= DeviceUtils.dpToPx(NewChatActivity.this, 50.0F)){
								callLayout.layout(callLayout.getLeft() - stepPx, callLayout.getTop() - stepPx, callLayout.getRight() + stepPx, callLayout.getBottom() + stepPx);

							}else{
								callLayout.setBackgroundResource(R.drawable.ms_lt_call_end_zi);
							}

						}
					}
					// Resetting the reference point here is what keeps the deltas incremental.
					startY = (int) event.getRawY();
				}else if (v.getId() == R.id.incomeCallingBoxShadow) {
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (v.getId() == R.id.callUserHead){
					// A head released between the bottom of the end box and the top of the answer
					// box snaps back to the vertical centre of actionPanel. Above the end box it
					// declines, and below the answer box it accepts.
					if (callHeadLayout.getTop() >= callLayout.getBottom() && callHeadLayout.getBottom() <= answerCallBox.getTop()){
						//回到原位
						callHeadLayout.layout(callHeadLayout.getLeft(),actionPanel.getHeight()/2-(callHeadLayout.getHeight()/2),callHeadLayout.getRight(),actionPanel.getHeight()/2+(callHeadLayout.getHeight()/2));
						callLayout.setLayoutParams(endParams);
						answerCallBox.setLayoutParams(answerParams);
						callLayout.setBackgroundResource(R.drawable.ms_lt_call_end);
						answerCallBox.setBackgroundResource(R.drawable.ms_lt_call_answer);
					}else if(callHeadLayout.getTop() < callLayout.getBottom()){
						//挂断
						answerCall(486);
						onCallHungUp();
						if (fromMatch){
							AppBroadcasts.sendPopTips("对方拒接");
							hangUpCall();
						}
					}else if(callHeadLayout.getBottom() > answerCallBox.getTop()){
						//接听
						callHeadLayout.setOnTouchListener(null);
						answerCall(200);
						if (callConnected){
							animateProgress();
							resetCallViews(NewChatActivity.this);
						}

						actionPanel.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
						callHeadLayout.setVisibility(View.GONE);
						callLayout.setVisibility(View.GONE);
						answerCallBox.setVisibility(View.GONE);
						answerAnimView.setBackgroundDrawable(null);
						callButton.setBackgroundResource(R.drawable.endcall_button_bg);
						callButton.setText("结束");
						waveView.setVisibility(View.GONE);
						callButton.setVisibility(View.VISIBLE);
						recordButton.setOnTouchListener(null);
						callButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View v) {
								if (v.getId() == R.id.btn_call) {
									// Disabled for one second so a double tap cannot trigger
									// endCall twice.
									callButton.setEnabled(false);
									callButton.postDelayed(new Runnable() {
										@Override
										public final void run() {
											callButton.setEnabled(true);
										}
									}, 1000L);
									DorrerelInterface.endCall();
									finishCallWaiting();
									if(fromMatch){
										AppBroadcasts.sendPopTips("");
										hangUpCall();
									}
								}
							}
						});
						stopRinging();
					}
				}else if (v.getId() == R.id.incomeCallingBoxShadow) {
				}
				break;
			}
			default:
				break;
			}
			return true;
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler messageHandler2 = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 12 : {
				if (msg.obj != null) {
					Object[] obj = (Object[]) msg.obj;
					// Finished recordings are dropped while canRecord is false.
					if(canRecord){
						sendVoiceMessage(NewChatActivity.this, obj[0].toString(), (Long) obj[1]);
					}
				}
				break;
			}
			case 25 : {
				isLoading2 = false;
				// Reads the playing row before playingPosition is reset to -1. oldPlayPosition is
				// also kept, because the auto-advance below scans from it.
				ChatMessage temp = (ChatMessage) chatAdapter.getMessages().get(chatAdapter.playingPosition);
				if(temp != null){
					temp.setPlayFlag(false);
				}
				int oldPlayPosition = chatAdapter.playingPosition;
				chatAdapter.playingPosition = -1;
				if(chatAdapter != null){
					chatAdapter.resetPlayState();
					chatAdapter.notifyDataSetChanged();
				}
				PlaybackStateManager.getInstance().stop();
				onPlayStopped();
				// 自动播放下一条同一天内未播放的语音
				for(int i = oldPlayPosition +1 ; i < chatAdapter.getMessages().size();++i){
					final int position = i;
					final ChatMessage cm = (ChatMessage) chatAdapter.getMessages().get(i);
					if((cm != null) && !chatAdapter.playedIds.contains(cm.getMsgID()) && (cm.getState() == 5) && (cm.getCommType() == 2) && chatAdapter.playingView != null &&
							temp.getCreateTime()/86400000L == cm.getCreateTime()/86400000L){
						// Scrolls first and then waits 450 ms, so the target row's progress bar
						// and waver view exist before they are handed to the adapter. Only the
						// first matching message is played.
						scrollToPosition(oldPlayPosition, (i - oldPlayPosition));

						chatListView.postDelayed(new Runnable() {
							@Override
							public final void run() {
								chatAdapter.progressBar = cm.getCurRoundProgressBar();
								chatAdapter.waverView = cm.getDrawWaverView();
								voicePlayListener.onVoiceClick(cm,position,chatAdapter);
							}
						},450L);

						break;
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private long lastTime = 0L;

	private ChatMessageAdapter.ChatAudioPlayListener voicePlayListener = new ChatMessageAdapter.ChatAudioPlayListener() {
		@Override
		public final void onVoiceClick(ChatMessage cm, int position, ChatMessageAdapter adapter) {
			// isLoading2 is true from play state 1 until message 25. When nothing is playing,
			// messages in state 0 are not played.
			if (!isLoading2) {
				if (cm.getState() != 0) {
					adapter.playingPosition = position;
					playVoiceMessage(NewChatActivity.this, cm);
					if (SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("firstPlaySoundMessage", true)) {
						Toast toast = Toast.makeText(NewChatActivity.this, "手机贴近耳朵，声音会自动内放", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						showToast(NewChatActivity.this, toast);
						SharePreferenceHelp.getInstance(NewChatActivity.this).setBooleanValue("firstPlaySoundMessage", false);
					}
				}
			} else {
				// While something is playing, a tap on a different row switches playback without
				// the state check. A tap on the same row stops it.
				if (adapter.playingPosition != position) {
					adapter.playingPosition = position;
					playVoiceMessage(NewChatActivity.this, cm);
				} else {
					((ChatMessage) adapter.getMessages().get(adapter.playingPosition)).setPlayFlag(false);
					// 点击同一个消息，停止播放
					if ((audioPlayer != null) && isLoading2) {
						cm.setPlayFlag(false);
						stopAudio();
						adapter.playingPosition = -1;
						adapter.resetPlayState();
						adapter.notifyDataSetChanged();
						isLoading2 = false;
						PlaybackStateManager.getInstance().stop();
						onPlayStopped();
					}
				}
			}
		}
	};

	private AudioPlayer.RecordListener recordListener = new AudioPlayer.RecordListener() {
		@Override
		public final void onRecordFinished(AudioPlayer.VoiceRecord voiceRecord, boolean success) {
			if (success) {
				long sountTime = recordDuration;
				// Recordings of 1000 ms or less are not sent. The handler only receives what 8
				// with no text, while a failed recording sends what 8 with an error string.
				if (sountTime > 1000L) {
					Object[] dataObj = new Object[2];
					dataObj[0] = voiceRecord.getFilePath();
					dataObj[1] = sountTime;
					if (messageHandler2 != null) {
						messageHandler2.sendMessage(messageHandler2.obtainMessage(12, dataObj));
						// Cleared after queuing, so a later short recording cannot reuse this
						// length.
						recordDuration = 0L;
						messageHandler2.sendMessage(messageHandler2.obtainMessage(14, "LOADING"));
					}
				} else {
					Message msg = new Message();
					msg.what = 8;
					if (messageHandler2 != null) {
						messageHandler2.sendMessage(msg);
					}
				}
			} else {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = ResourceUtil.getString(R.string.chating_recording_text2);
				if (messageHandler2 != null) {
					messageHandler2.sendMessage(msg);
				}
			}
		}

		@Override
		public final void onRecordTick(long timer, final float volume) {
			recordDuration = timer;
			// Truncated to whole seconds, so 2,500 ms shows as 2.
			final long time = recordDuration / 1000L;
			// View updates are posted to messageHandler2 so they run on that handler's thread
			// rather than the recorder's callback thread.
			messageHandler2.post(new Runnable() {
				@Override
				public final void run() {
					waveSquare.setVolume(volume * 1.5F);
					recordTimeText.setText(formatDuration(time));
				}
			});
		}

		@Override
		public final void onRecordLevel(final long timer, final float volume) {
			AppLogs.logWarning("devlog", "xls 1");
			messageHandler2.post(new Runnable() {
				@Override
				public final void run() {
					AppLogs.logWarning("devlog", "xls 2");
					chatAdapter.updateRecordLevel(timer, volume);
				}
			});
		}

		@Override
		public final void onPlayStateChanged(int state) {
			// States -1 and 2 both end playback and go through message 25, with the state in arg1.
			// This includes the auto-advance to the next voice message.
			if ((state == -1) || (state == 2)) {
				PlaybackStateManager.getInstance().stop();
				onPlayStopped();
				if (messageHandler2 != null) {
					Message msg = messageHandler2.obtainMessage();
					msg.what = 25;
					msg.arg1 = state;
					messageHandler2.sendMessage(msg);
				}
			}else if (state == 1){
				isLoading2 = true;
				PlaybackStateManager.getInstance().start();
				onPlayStarted();
				if (messageHandler2 != null) {
					messageHandler2.sendEmptyMessage(26);
				}
			}
		}
	};

	boolean stateChanged = false;

	@SuppressLint("HandlerLeak")
	private Handler callUiHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Both cases act only when the "time" extra is 2. Showing the call controls also
				// requires a non-empty callingUserId.
				if (msg.getData().getInt("time") == 2) {
					callStatusText.setVisibility(View.GONE);
					muteToggle.setVisibility(View.GONE);
					muteToggle2.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (msg.getData().getInt("time") == 2 && !StringUtil.isEmpty(callingUserId)) {
					callStatusText.setVisibility(View.VISIBLE);
					muteToggle.setVisibility(View.VISIBLE);
					muteToggle2.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				hintText.setVisibility(View.GONE);
				callPanelHint.clearAnimation();
				callPanelHint.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	public RecevierMessageInterface messageReceiver = new RecevierMessageInterface() {
		@Override
		public final void getMessgeContact(String sender, String target, String body, int status, int type) {
			AppLogs.logInfo("==newchat=Messge====status=" + status);
			// The body is Base64 text with flag 2. A missing "cmd" or "MsgID" throws
			// JSONException, and the message is dropped after the stack trace.
			String messageStr = Base64.decodeStr(body, 2);
			try {
				if (!StringUtil.isEmpty(messageStr)) {
					JSONObject jsonRoot = new JSONObject(messageStr);
					String cmd = jsonRoot.getString("cmd");
					if ("ClientMsg".equals(cmd)) {
						String msgID = jsonRoot.getString("MsgID");
						int msgState = -1;
						// Statuses 100, 200, 202 and 607 map to msgState 2, and 408 maps to 4.
						// Other statuses also map to 4. For 408, a stored message already in state
						// 2 or 3, or one not found, keeps msgState -1, and -1 is still forwarded.
						if (status != 100 && status != 200 && status != 202) {
							if (status == 408) {
								ChatMessage cm = messageDao.findByMsgId(msgID);
								if (cm != null && cm.getState() != 2 && cm.getState() != 3) {
									msgState = 4;
								}
							} else if (status >= 300) {
								if (status == 607) {
									msgState = 2;
								} else {
									msgState = 4;
								}
							} else {
								msgState = 4;
							}
						} else {
							AppLogs.logWarning("devlog", "消息已送达");
							msgState = 2;
						}
						Message message = new Message();
						message.what = 14;
						Bundle bundle = new Bundle();
						bundle.putString("msgID", msgID);
						bundle.putInt("status", status);
						bundle.putInt("msgState", msgState);
						message.setData(bundle);
						messageHandler.sendMessage(message);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	};

}
