package com.elvoria.chat.activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.elvoria.chat.activity.callback.ChatActionHelper;
import com.elvoria.chat.activity.callback.ChatFooterHelper;
import com.elvoria.chat.activity.callback.ChatInputHelper;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.dao.CallRecordDao;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.chat.helper.ChatMessageHelper;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.chat.view.RoundImageView;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.util.BitmapUtil;
import com.elvoria.common.view.WaveViewCircle;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.ImageUtil;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener, ChatInputHelper.ChatInputCallback, ChatActionHelper.ChatActionCallback, ChatFooterHelper.ChatFooterItemListener, ChatInputView.ChatViewCallback, ActionListener, TaskCallback {
	public static boolean chatVisible = false;
	public String targetUserId = "";
	/**
	 * Shared by all instances. Empty means no call is in progress, as the checks below rely on.
	 */
	public static String callingUserId = "";
	ChatMessageDao messageDao;
	private ChatDao chatDao;
	ListView chatListView;
	TextView callPanelHint;
	ImageButton recordButton;
	private Button callButton;
	private TextView hintText;
	private RelativeLayout callHeadLayout, bottomLayout, actionPanel;
	private CallRecordDao callRightDao;
	ImageView avatarView;
	private WaveViewCircle waveView;
	private ChatMessage pendingMessage;
	private ImageView backgroundView;
	private ImageView answerAnimView;
	private Timer callTimer2;
	private TimerTask callTimerTask;
	public ChatMessageAdapter chatAdapter;

	private EditText inputEdit;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public boolean isLoading2 = false;
	private AudioPlayer audioPlayer = new AudioPlayer();
	private String draftText = "";

	private UserInfo userInfo = null;
	private boolean incomingCall = false;
	private boolean intentHandled = false;
	private int allowCall = 0;
	public boolean callPending = false;
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ms_common_def_header)
	.showImageOnFail(R.drawable.ms_common_def_header)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.build();
	private int callRight = 0;
	private Bitmap avatarBitmap = null, originalAvatar = null;
	/**
	 * Keyed by message id. Each FireMessageThread removes its own entry when it finishes.
	 */
	public static Map<String, Thread> pendingFireThreads = new HashMap<String, Thread>();
	private boolean fromMatch = false;

	private void updateCallPermissionUi() {
		callRight = callRightDao.getCallRight(targetUserId);
		AppLogs.logWarning("devuser", "当前呼叫权限:" + callRight);
		if (StringUtil.isEmpty(callingUserId)) {
			// Runs only when no call is active. Rights 0 and -1 show the wave at level 10, 1 at
			// level 50, and any other value shows the call button.
			if (callRight == 0 || callRight == -1) {
				hintText.setVisibility(View.GONE);

				callPanelHint.clearAnimation();
				callPanelHint.setVisibility(View.GONE);

				waveView.setLevel(10);
				waveView.setVisibility(View.VISIBLE);
				callButton.setVisibility(View.GONE);
			} else if (callRight == 1) {
				hintText.setVisibility(View.GONE);

				callPanelHint.clearAnimation();
				callPanelHint.setVisibility(View.GONE);

				waveView.setLevel(50);
				waveView.setVisibility(View.VISIBLE);
				callButton.setVisibility(View.GONE);
			} else {
				hintText.setVisibility(View.GONE);

				callPanelHint.clearAnimation();
				callPanelHint.setVisibility(View.GONE);

				callButton.setVisibility(View.VISIBLE);
				waveView.setVisibility(View.GONE);

				waveView.setLevel(100);
				// Flashes the call button once per target user. The flag is set to 1 right after,
				// so the flash is not repeated. 300 ms reversed over 6 repeats makes 7 passes,
				// about 2.1 s.
				if (callingUserId.equals("") && callRightDao.getTipFlag(targetUserId) == 0) {
					AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
					aa.setDuration(300L);
					aa.setRepeatCount(6);
					aa.setRepeatMode(Animation.REVERSE);
					callButton.setAnimation(aa);
					callRightDao.setTipFlag(targetUserId, 1);
				}
			}
		}
	}

	static void playHintDismissAnimation(NewChatActivity activity) {
		activity.callPanelHint.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.wavetip_int_no_tdismiss);
		// fillAfter keeps the hint at the animation's final frame after it ends.
		animation.setFillAfter(true);
		activity.callPanelHint.startAnimation(animation);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		NetworkState.getInstance().reset();
		// An intent arriving while chatVisible is true is dropped and the flag is cleared, so only
		// the next intent is handled.
		if (!chatVisible) {
			AppLogs.logWarning("devuser", "onNewIntent()");
			intentHandled = false;
			setIntent(intent);
			handleCallIntent();
		} else {
			chatVisible = false;
		}
		super.onNewIntent(intent);
	}

	private void handleCallIntent() {
		Intent intent = getIntent();
		String callMsgId = intent.getStringExtra("called_callid");
		String callerId = intent.getStringExtra("called_userid");
		if (!StringUtil.isEmpty(callMsgId) && !StringUtil.isEmpty(callerId)) {
			NetworkState.getInstance().reset();
			incomingCall = true;
			callPending = true;

			callPanelHint.clearAnimation();
			callPanelHint.setVisibility(View.GONE);
			acquireWakeScreen();
			AppLogs.logWarning("devuser", "来电");

			// The record built below is filed under targetUserId, not callerId, so the chat switch
			// for a different caller has to happen first. The unsent draft is saved before the
			// switch.
			if (!callerId.equals(targetUserId)) {
				saveDraftMessage();
				initChat(callerId);
			}

			pendingMessage = null;
			// callingUserId is assigned inline as myUserId followed by the current millis, e.g.
			// "u1" at 1700000000000 gives "u1" + "1700000000000". It becomes the message id, and
			// while non-empty updateCallPermissionUi does nothing.
			final ChatMessage cm = ChatMessageHelper.createMessage(callerId, myUserId, userInfo == null ? "" : userInfo.getNickname(), callingUserId = myUserId + String.valueOf(System.currentTimeMillis()), "", 3, "", 0L, 12,
					"receiver");
			messageDao.insertMessage(cm);
			ChatRecord cr = new ChatRecord();
			cr.setMsgId(cm.getMsgID());
			cr.setBody(cm.getBody());
			cr.setUserId(targetUserId);
			cr.setUnreadCount(0);
			cr.setCreateTime(cm.getCreateTime());
			cr.setCommType(cm.getCommType());
			getChatUserDao().saveRecentMessage(cr);
			Intent intent2 = new Intent("com.telrivio.msg.refresh.chat.list");
			sendBroadcast(intent2);

			// Runs 500 ms later on the UI thread, so the setup above is already persisted when the
			// call panel appears.
			chatListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The message must be in the adapter before startCallTimeout runs, because
					// findMessage searches the adapter. If that message is missing, no timeout is
					// scheduled.
					chatAdapter.getMessages().add(cm);
					callHeadLayout.setOnTouchListener(callDragListener);
					resetRecordState();
					resetInputArea(NewChatActivity.this);
					showInputPanel();
					hideMorePanel(NewChatActivity.this);
					bottomLayout.setVisibility(View.VISIBLE);
					actionPanel.setVisibility(View.VISIBLE);
					callPanelHint.clearAnimation();
					callPanelHint.setVisibility(View.GONE);
					AnimationDrawable frameAmin = (AnimationDrawable) getResources().getDrawable(R.drawable.answer_call_anim);
					frameAmin.setOneShot(false);
					answerAnimView.setBackgroundDrawable(frameAmin);
					frameAmin.start();
					startRinging();
					loadHistory(false);
					startCallTimeout(NewChatActivity.this);
					refreshCallView(NewChatActivity.this);
					Intent intent2 = new Intent("com.telrivio.user.remote.init.action");
					ApplicationBase.instance.sendBroadcast(intent2);
				}
			}, 500L);
		} else {
			callPanelHint.clearAnimation();
			callPanelHint.setVisibility(View.GONE);

			if (intent.getBooleanExtra("callout", false)) {
				acquireWakeScreen();
				fromMatch = intent.getBooleanExtra("fromMatch", false);
				AppLogs.logWarning("devuser", "fromMatch:" + fromMatch);
				String uId = intent.getStringExtra("userid");
				new UserManager();
				UserInfo info = UserManager.getUserInfo(uId);
				if (fromMatch) {
					userInfo = info;
					// userInfo is replaced only for a match. Otherwise startOutgoingCall uses
					// whatever userInfo already held, and shows the first failure toast when that
					// is null.
					ImageLoader.getInstance().loadImage(userInfo.getAvatar_large(), avatarOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							Bitmap bd1 = BitmapFactory.decodeResource(getResources(), R.drawable.ms_call_bg);
							bd1 = BitmapUtil.blur(bd1, 4);
							backgroundView.setImageBitmap(bd1);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							avatarBitmap = BitmapUtil.blur(arg2, 4);
							backgroundView.setImageBitmap(avatarBitmap);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
				}
				allowCall = StringUtil.toInt(info.getAllow_call());
				chatListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						callPanelHint.clearAnimation();
						callPanelHint.setVisibility(View.GONE);
						startOutgoingCall();
					}
				}, 500L);
			} else {
				// This local shadows the static field, which is why the next check names
				// NewChatActivity.callingUserId. The chat is switched only when no call is active.
				final String callingUserId = intent.getStringExtra("userid");
				getChatUserDao().markMessagesRead(callingUserId);
				reloadMessages();
				if (!callingUserId.equals(targetUserId)) {
					if (StringUtil.isEmpty(NewChatActivity.callingUserId)) {
						initChat(callingUserId);
					}
				}
			}
		}
	}

	/**
	 * Each listed type resets NetworkState before storing that number. Any other value leaves
	 * NetworkState untouched.
	 */
	private static void sendCallCommand(int type) {
		switch (type) {
			case 30:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(30);
				break;
			case 31:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(31);
				break;
			case 32:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(32);
				break;
			case 33:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(33);
				break;
			case 38:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(38);
				break;
			case 39:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(39);
				break;
			case 40:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(40);
				break;
			case 41:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(41);
				break;
			case 42:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(42);
				break;
			case 43:
				NetworkState.getInstance().reset();
				NetworkState.getInstance().setState(43);
				break;
			default:
				break;
		}
	}

	/**
	 * Both fields are nulled after cancelling, so repeated calls do nothing. Timer.cancel also
	 * discards any task still scheduled.
	 */
	public final void cancelTimers() {
		if (callTimerTask != null) {
			callTimerTask.cancel();
			callTimerTask = null;
		}
		if (callTimer2 != null) {
			callTimer2.cancel();
			callTimer2 = null;
		}
	}

	/**
	 * Looks up the call message by the static callingUserId, which is that message's id. The timer
	 * task is scheduled only if callingUserId is non-empty and the message has a recipient. It
	 * waits 67000 ms when the recipient is targetUserId and 60000 ms otherwise. If not scheduled,
	 * the Timer exists but never fires.
	 */
	static void startCallTimeout(final NewChatActivity activity) {
		final ChatMessage message = activity.chatAdapter.findMessage(callingUserId);
		activity.callTimer2 = new Timer();
		// 呼叫超时后结束通话
		activity.callTimerTask = new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (message != null) {
							DorrerelInterface.endCall();
							activity.finishCallWithState(message.getCommType());
						}
					}
				});
			}
		};
		if (!StringUtil.isEmpty(callingUserId) && message != null && message.getToUserid() != null) {
			if (message.getToUserid().equals(activity.targetUserId)) { // 主叫
				activity.callTimer2.schedule(activity.callTimerTask, 67000L);
			} else {
				activity.callTimer2.schedule(activity.callTimerTask, 60000L);
			}
		}
	}

	private void startOutgoingCall() {
		if (userInfo == null) {
			ToastHelper.showToast(this, "呼叫失败,请检查网络(1)", Toast.LENGTH_SHORT);
		} else {
			// callRight is reloaded only when it is still 0. A stored -1 is replaced by the number
			// of call messages with this user, e.g. 3 messages give 3. That count is written back
			// only when above 0.
			if (callRight == 0) {
				callRight = callRightDao.getCallRight(targetUserId);
				if (callRight == -1) {
					int rightx = messageDao.queryCallMessages(targetUserId).size();
					if (rightx > 0) {
						callRightDao.setCallRight(targetUserId, rightx);
					}
					callRight = rightx;
				}
			}
			AppLogs.logWarning("devuser", "呼叫进来的Goldcoin:" + userInfo.getGoldcoin());
			callPending = false;
			pendingMessage = null;
			AppLogs.logWarning("devuser", "startcalltime1:" + System.currentTimeMillis());
			boolean b = false;
			// A match call goes through startMatch with an empty second argument. Any other call
			// uses startCall. A false result shows the second failure toast and changes nothing
			// else.
			if (fromMatch) {
				b = DorrerelInterface.startMatch(userInfo.getUserid(), "");
			} else {
				b = DorrerelInterface.startCall(userInfo.getUserid());
			}
			if (!b) {
				ToastHelper.showToast(this, "呼叫失败,请检查网络(2)", Toast.LENGTH_SHORT);
			} else {
				callButton.clearAnimation();
				callButton.setVisibility(View.VISIBLE);
				waveView.setVisibility(View.GONE);
				final ChatMessage cm = ChatMessageHelper.createMessage(myUserId, targetUserId, ApplicationBase.userInfo.getNickname(), callingUserId = myUserId + String.valueOf(System.currentTimeMillis()), "", 3, "", 0L, 13,
						"receiver");
				recordButton.setImageResource(R.drawable.ms_lt_voice_no);
				recordButton.setOnTouchListener(null);
				callButton.setText("结束");
				callButton.setBackgroundResource(R.drawable.endcall_button_bg);
				callButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.btn_call) {
							callButton.setEnabled(false);
							// Disables the button for 1000 ms so a double tap cannot end the call
							// twice.
							callButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									callButton.setEnabled(true);
								}
							}, 1000L);
							DorrerelInterface.endCall();
							finishCallWithState(13);
							if (fromMatch) {
								AppBroadcasts.sendPopTips("");
								hangUpCall();
							}
						}
					}
				});
				// Unless allowCall is 1 or this is a match, an existing call_right row for this
				// user has its right set to 0. With no row, nothing is written. Errors are logged
				// and swallowed, and the cursor is always closed.
				if (allowCall != 1 && !fromMatch) {
					CallRecordDao callRight = callRightDao;
					String userid = targetUserId;
					Cursor c = null;
					try {
						c = callRight.query("call_right", null, "userid=?", new String[] { userid }, null);
						if (c != null && c.getCount() > 0 && c.moveToNext()) {
							ContentValues values = new ContentValues();
							values.put("right", 0);
							callRight.update("call_right", values, "userid=?", new String[] { userid });
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null) {
							c.close();
						}
					}
					waveView.setLevel(10);
				}
				messageDao.insertMessage(cm);
				ChatRecord cr = new ChatRecord();
				cr.setMsgId(cm.getMsgID());
				cr.setBody(cm.getBody());
				cr.setUserId(targetUserId);
				cr.setUnreadCount(0);
				cr.setCreateTime(cm.getCreateTime());
				cr.setCommType(cm.getCommType());
				getChatUserDao().saveRecentMessage(cr);
				Intent intent2 = new Intent("com.telrivio.msg.refresh.chat.list");
				sendBroadcast(intent2);
				AppLogs.logWarning("devuser", "startcalltime7:" + System.currentTimeMillis());
				chatAdapter.getMessages().add(cm);
				chatAdapter.notifyDataSetChanged();
				loadHistory(true);
			}
		}
	}

	public final class FireMessageThread extends Thread {
		private String msgId = "";
		public int countdown = 10;

		public FireMessageThread(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public final void run() {
			try {
				// Ticks once per second, broadcasting a list refresh each time. The default of 10
				// gives about 10 s. An interrupt ends the countdown early but still falls through
				// to the state update and removal below.
				while (countdown > 0) {
					Thread.sleep(1000L);
					countdown--;
					ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
				}
			} catch (InterruptedException e) {
			}
			// Sets the message state to 6, using the userid stored in shared preferences, then
			// broadcasts the message id.
			ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updateState(msgId, 6);
			Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
			intent.putExtra("msgId", msgId);
			ApplicationBase.instance.sendBroadcast(intent);
			// Removes this thread's own entry so the map holds only running countdowns.
			pendingFireThreads.remove(msgId);
		}
	}

	/** 加载对端头像，设置通话界面的头像和背景图 */
	private void loadPeerAvatar() {
		if (userInfo != null && !StringUtil.isEmpty(userInfo.getAvatar())) {
			ImageLoader.getInstance().loadImage(userInfo.getAvatar(), avatarOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					Bitmap bd1 = BitmapFactory.decodeResource(getResources(), R.drawable.ms_call_bg);
					if (bd1 != null && backgroundView != null) {
						backgroundView.setImageBitmap(bd1);
					}
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					((RoundImageView) callHeadLayout.getChildAt(0)).setImageBitmap(arg2);

					// 绘制白底圆形带边框的头像
					ImageView imageView = avatarView;
					// Holds the side length of the square output, taken from the view. It falls
					// back to the bitmap's smaller side when the view has no size yet.
					int smallImageRadius = Math.min(avatarView.getWidth(), avatarView.getHeight());
					int smallImageRoundStrokeWidth = getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width);
					if (smallImageRadius <= 0) {
						smallImageRadius = Math.min(arg2.getWidth(), arg2.getHeight());
					}
					Bitmap bitmap = Bitmap.createBitmap(smallImageRadius, smallImageRadius, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(Color.WHITE);
					canvas.drawCircle(smallImageRadius / 2, smallImageRadius / 2, smallImageRadius / 2, paint);

					// Inner avatar size is the side minus two strokes, e.g. 120 px with a 4 px
					// stroke gives 112 px. It is drawn at offset 4, leaving a 4 px white ring.
					int height = smallImageRadius - smallImageRoundStrokeWidth * 2;
					if (height == 0) {
						height = Math.min(arg2.getWidth(), arg2.getHeight());
					}
					Bitmap scaled = Bitmap.createScaledBitmap(arg2, height, height, false);
					Bitmap sbmp = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
					Canvas bc = new Canvas(sbmp);
					Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
					bc.drawCircle(height / 2, height / 2, height / 2, pt);

					// SRC_IN keeps the avatar only where the circle was drawn, clipping it round.
					pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					bc.drawBitmap(scaled, 0, 0, pt);

					canvas.drawBitmap(sbmp, smallImageRoundStrokeWidth, smallImageRoundStrokeWidth, paint);
					imageView.setImageBitmap(bitmap);

					// Keeps the unblurred avatar; the background uses a copy blurred with radius
					// 4.
					originalAvatar = arg2;
					avatarBitmap = BitmapUtil.blur(arg2, 4);
					if (avatarBitmap != null && backgroundView != null) {
						backgroundView.setImageBitmap(avatarBitmap);
					}
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		} else {
			// With no avatar URL, the default call background is shown only if it decoded to a
			// valid bitmap.
			Bitmap bd1 = BitmapFactory.decodeResource(getResources(), R.drawable.ms_call_bg);
			if (ImageUtil.isValid(bd1)) {
				backgroundView.setImageBitmap(bd1);
			}
		}
	}
}
