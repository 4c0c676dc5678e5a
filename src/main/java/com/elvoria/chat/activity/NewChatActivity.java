package com.elvoria.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.elvoria.chat.activity.callback.ChatAdapterListener;
import com.elvoria.chat.activity.callback.ChatFooterListener;
import com.elvoria.chat.activity.callback.ChatListActionListener;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.dao.CallRecordDao;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.util.NotificationHelper;
import com.elvoria.common.view.AutoHeightLayout.AutoHeightLayout;
import com.elvoria.common.view.WaveViewCircle;
import com.elvoria.common.view.WaveViewSquare2;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserSendMessage;
import com.elvoria.nearby.timer.ElapsedClock;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		CompoundButton.OnCheckedChangeListener, ChatAdapterListener.Callback, ChatFooterListener.Callback,
		ChatListActionListener.Callback, ChatInputView.Callback, ActionListener, TaskCallback {
	boolean needRefresh = false;

	public final class FireMessageThread extends Thread {
		private String msgId = "";
		public int countdown = 10;

		public FireMessageThread(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public final void run() {
			try {
				// Each tick is one second, so the default countdown of 10 ends about ten seconds
				// after start. Countdown is public and read on every pass, so lowering it from
				// outside shortens the remaining wait.
				while (countdown > 0) {
					Thread.sleep(1000);
					countdown--;

					Intent intent = new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST");
					ApplicationBase.instance.sendBroadcast(intent);
				}
			} catch (InterruptedException ex) {
			}

			// 倒计时结束后更新消息状态并通知销毁
			String userid = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
			ChatMessageDao.getInstance(userid).updateMessageState(msgId, 6);
			Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
			intent.putExtra("msgId", msgId);
			ApplicationBase.instance.sendBroadcast(intent);

			// The entry is removed when the thread ends, whether the countdown finished or the
			// thread was interrupted.
			NewChatActivity.pendingFireThreads.remove(msgId);
		}
	}

	public static NewChatActivity instance = null;
	public static int screenWidth = 0;
	public static String currentChatUserId = "";
	public static String currentChatNickname = "";
	public static boolean callActive = false;
	public static boolean chatVisible = false;
	public static int callTimeoutCount = 0;
	public static String currentCallId = "";
	public static Object stateLock = new Object();
	public static int callState = 0;
	public static int callDuration = 0;
	public static Map<String, Thread> pendingFireThreads = new HashMap<>();
	public static boolean isAnswered = false;
	public static long lastCallTime = 0L;
	public static Object messageLock = new Object();

	ChatMessageDao messageDao;
	private ChatDao friendDao;
	ListView messageListView;
	private TextView titleTextView;
	private TextView callHintText;
	private TextView callPromptText;
	ImageButton recordButton;
	private Button callButton;
	private ImageButton functionButton;
	ImageView cancelImage;
	private RelativeLayout actionPanel;
	private RelativeLayout answerCallBox;
	private TextView callStatusText;
	private ToggleButton muteToggle;
	private ToggleButton muteToggle2;
	private CallRecordDao callRecordDao;
	private ImageView closeImage;
	TextView callPanelHint;
	private TextView hintText;
	ImageView avatarImage;
	private ImageView backgroundView;
	private ImageView flowerImage1;
	private ImageView flowerImage2;
	private ImageView flowerImage3;
	private ImageView flowerImage4;
	private RelativeLayout bottomLayout;
	private RelativeLayout callLayout;
	private RelativeLayout callHeadLayout;
	private LinearLayout bottomBox;
	ImageView avatarView;
	ImageView albumButtonIcon;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	private ElapsedClock callPinger;
	private WaveViewCircle waveView;
	private WaveViewSquare2 waveSquare;
	RelativeLayout bottomLayout2;
	private TextView recordTimeText;
	private TextView durationText;
	private TextView giftTipsView;
	private TextView newMessageCountText;
	private Button floatingButton;
	private ChatMessage currentMessage;
	private long recordDuration;
	private LinearLayout topPanel;
	private LinearLayout bottomPanel;
	private AbsListView.LayoutParams topLayoutParams;
	private AbsListView.LayoutParams bottomLayoutParams;
	private ImageView answerAnimView;
	private Timer callTimer2;
	private TimerTask callTimerTask;
	private AutoHeightLayout mAutoHeightLayout;
	private View editTextPanel;
	private CheckBox checkBoxOne;
	private EditText inputEdit;
	private CheckBox checkBoxTwo;
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	private ChatInputView faceFragment;
	LinearLayout bottomBar;
	private View callTimeLayout;
	public ChatMessageAdapter chatAdapter;
	public Map<String, String> extraParams;
	WaitDialog waitDialog;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public boolean isFirst = false;
	private AudioPlayer audioPlayer = new AudioPlayer();
	private UserManager userManager = new UserManager();
	public String targetUserId = "";
	private int messageCount = 0;
	private boolean isStop = false;
	private String distance = "0km";
	private String nickname = "";
	private UserInfo userInfo = null;
	private boolean isLoaded = false;
	private boolean autoScroll = false;
	private Timer callTimer = null;
	private TimerTask callTimeoutTask = null;
	private boolean inBackground = false;
	boolean isAnimRun = false;
	Animation recordAnimation = null;
	private int recordSeconds = 0;
	private long lastTouchTime = 0L;
	private boolean isRecording = false;
	private boolean canBack = true;
	boolean isPlaying = false;
	private Vibrator vibrator = null;
	public boolean hasNewMessage = false;
	private String avatarUrl = null;
	private String localAvatarPath = null;
	/**
	 * The default header image is shown while the avatar loads and when loading fails. Avatars are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	private int scrollPosition = 0;
	private Bitmap avatarBitmap = null;
	private Bitmap originalAvatar = null;
	private int keyboardHeight = 0;
	private boolean isShowingFace = false;
	private boolean firstLoad = true;
	private TextView unreadTipText = null;
	private boolean fromMatch = false;
	private boolean canLoadMore = true;
	org.xutils.common.Callback.Cancelable loadingTask = null;

	private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each press starts from a reset record state, and any hint animations are cleared
				// before recording can begin.
				resetRecordState();

				hintText.clearAnimation();
				hintText.setVisibility(View.GONE);
				callPanelHint.clearAnimation();
				callPanelHint.setVisibility(View.GONE);

				// lastTouchTime is set only while it is 0, and the delayed ACTION_UP task resets
				// it. A second press within 100 ms of the first unreleased press is therefore
				// refused.
				if (lastTouchTime == 0)
					lastTouchTime = System.currentTimeMillis();
				else if (System.currentTimeMillis() - lastTouchTime < 100) { // 避免短时间内重复按下
					return false;
				}

				if (v.getId() == R.id.btn_record) {
					UserSendMessage tip = null;
					if (userInfo == null) {
						tip = null;
					} else {
						tip = userInfo.getSend_message();
					}
					// A status of "0" allows recording. Any other status shows a prompt instead
					// and consumes the touch without recording.
					if (tip != null && !tip.getStatus().equals("0")) {
						// Status "502" opens the alert activity. Every other non-zero status falls
						// through to the button dialog.
						if (tip.getStatus().equals("502")) {
							Intent intent = new Intent(NewChatActivity.this, AlertDialogActivity.class);
							intent.putExtra("from", "newChat_buyvip");
							intent.putExtra("title", "温馨提示");
							intent.putExtra("content", tip.getContent());
							intent.putExtra("ok_text", "知道了");
							intent.putExtra("cancel_text", "取消");
							startActivity(intent);
							return true;
						}

						showButtonDialog(tip.getContent(), tip.getButton());
						return true;
					}

					int[] location = new int[2];
					recordButton.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
					// This places the floating button up and to the left of the record button. For
					// example, x=300 with width 80 gives 300-40-10=250, and y=1000 with height 80
					// gives 1000-40-40=920.
					int btnleft = location[0] - recordButton.getWidth() / 2 - 10;
					int btntop = location[1] - recordButton.getHeight() / 2 - 40;
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
							btnleft, btntop);

					floatingButton.setLayoutParams(params);
					bottomBox.setVisibility(View.INVISIBLE);
					floatingButton.setVisibility(View.VISIBLE);

					// The bottom box is hidden and the floating button shown before recording
					// starts, so the swap is in place while recording runs.
					startRecord();

					isRecording = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Returning false here means move events on the record button are not consumed by
				// this listener.
				if (v.getId() == R.id.btn_record) {
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (v.getId() == R.id.btn_record) {
					// The reset runs 50 ms after release rather than at once. lastTouchTime stays
					// non-zero until then, so presses inside that window take the duplicate-press
					// branch.
					messageHandler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							lastTouchTime = 0;
							isRecording = false;
							audioPlayer.stop();
							floatingButton.setVisibility(View.GONE);
							bottomLayout2.clearAnimation();
							bottomLayout2.setVisibility(View.GONE);
							bottomBox.setVisibility(View.VISIBLE);
						}
					}, 50);
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String msgId;
			final int status;
			final int msgState;
			switch (msg.what) {
			case 1:
				String text = (String) msg.obj;
				callStatusText.setText(text);

				// While the screen is in the background, each status update is repeated as a call
				// notification. In the foreground, notification 123456789 is cancelled instead.
				if (NewChatActivity.this.inBackground) {
					NotificationHelper
							.showCallNotification(text, originalAvatar, NewChatActivity.this.targetUserId);
				} else {
					NotificationHelper.cancel(123456789);
				}
				break;
			case 4:
				AppLogs.info("超时关闭界面");
				// callTimer can still be null if no timeout was ever scheduled.
				if (callTimer != null)
					callTimer.cancel();
				break;
			case 12:
				AppLogs.info("被叫主动检测导致超时");

				// A timeout detected on the called side ends the call wait. When the chat was
				// opened from a match, it also shows a timeout message and hangs up.
				NewChatActivity.answerCall(486);
				finishCallWaiting();
				if (fromMatch) {
					AppBroadcasts.showMessage("呼叫已超时");
					hangUpCall();
				}
				break;
			case 13:
				chatAdapter.notifyDataSetChanged();
				break;
			case 14:
				msgId = msg.getData().getString("msgID");
				status = msg.getData().getInt("status");
				msgState = msg.getData().getInt("msgState");

				// The message may no longer be stored. In that case the state change is dropped.
				ChatMessage chatMessage = messageDao.getMessage(msgId);
				if (chatMessage != null) {
					onMessageStateChanged(chatMessage.getFromUserid(), chatMessage.getToUserid(), msgId, status,
							msgState);
				}
				break;
			case 15:
				chatAdapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	};
}
