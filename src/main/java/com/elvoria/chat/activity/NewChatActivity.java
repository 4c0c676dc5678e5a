/*
 * Runs a one-to-one chat screen that also carries voice calls. It loads the stored conversation
 * for targetUserId into ChatMessageAdapter and sends text, voice, image, video, flower and
 * question messages. Incoming messages, delivery states and read receipts are written both to the
 * list and to ChatMessageDao. Call signalling arrives as broadcasts in callStateReceiver, which
 * switches the incoming-call panel, the call button, the timers and the ringing. Calls end through
 * onCallHungUp, finishCallWaiting or finishCallWithState; each stores the call message's final
 * state and clears the static callingUserId, which serves both as the current call message id and
 * as the "call in progress" flag. Handlers bring work from worker threads, the recorder and the
 * message callback back onto the main thread by message code.
 */
package com.elvoria.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.dorrerel.contants.Constants;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.interfaces.RecevierMessageInterface;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.Base64;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.chat.activity.fragment.ExpressionFragment;
import com.elvoria.chat.activity.fragment.MoreFragment;
import com.elvoria.chat.activity.fragment.VoiceFragment;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.asynctask.AnswerFetchTask;
import com.elvoria.chat.asynctask.MessageSendTask;
import com.elvoria.chat.asynctask.MsgUnlockTask;
import com.elvoria.chat.asynctask.QuestionFetchTask;
import com.elvoria.chat.dao.CallRecordDao;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.dao.GiftParser;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.chat.entity.Gift;
import com.elvoria.chat.helper.ChatMessageHelper;
import com.elvoria.chat.list.ChatListBinder;
import com.elvoria.chat.list.ChatPaddingItem;
import com.elvoria.chat.services.MessageFileUploadService;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.chat.view.RoundImageView;
import com.elvoria.chat.view.face.FaceUtil;
import com.elvoria.chat.view.gif.FaceInfo;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.constants.UserConstants;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.common.dialog.CustomizeDialog.DialogButtonListener;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp.DialogPick;
import com.elvoria.common.dialog.CustomzieHelp.DialogType;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.control.util.BitmapUtil;
import com.elvoria.common.util.KeyboardUtil;
import com.elvoria.common.util.NotificationHelper;
import com.elvoria.common.util.SimpleTextWatcher;
import com.elvoria.common.util.SoundPlayer;
import com.elvoria.common.util.VideoFrameExtractor;
import com.elvoria.common.util.ViewAnimator;
import com.elvoria.common.util.emoji.EmojiSpanUtil;
import com.elvoria.common.util.text.DraftFormatter;
import com.elvoria.common.util.text.TextConverter;
import com.elvoria.common.view.AutoHeightLayout.AutoHeightLayout;
import com.elvoria.common.view.DeviceUtil;
import com.elvoria.common.view.WaveViewCircle;
import com.elvoria.common.view.WaveViewSquare2;
import com.elvoria.control.config.ActivityNavigator;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.crop.CropPhoto;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.entity.QuestionMessageEntity;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.service.IICallService;
import com.elvoria.model.tab.TabNavigator;
import com.elvoria.more.view.MyWalletActivity;
import com.elvoria.more.view.PhotosActivity;
import com.elvoria.more.view.VipActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.DialogButton;
import com.elvoria.nearby.entity.UserMakeCall;
import com.elvoria.nearby.entity.UserReceivePrivateImage;
import com.elvoria.nearby.entity.UserReceiveVideo;
import com.elvoria.nearby.entity.UserSendImage;
import com.elvoria.nearby.entity.UserSendMessage;
import com.elvoria.nearby.entity.UserSendPrivateImage;
import com.elvoria.nearby.entity.UserSendVideo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.task.BlockUserTask;
import com.elvoria.nearby.task.FetchUserInfoTask;
import com.elvoria.nearby.task.ReportUserTask;
import com.elvoria.nearby.timer.ElapsedClock;
import com.elvoria.user.dao.UserBehaviorDao;
import com.elvoria.user.dao.UserDisturbDao;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserBehavior;
import com.elvoria.user.model.UserInfo;
import com.elvoria.user.model.UserPhotos;
import com.elvoria.view.ActivityLauncher;
import com.elvoria.view.PhotoParamsBuilder;
import com.elvoria.view.ViewEventTag;
import com.elvoria.view.activity.SetAboutActivity;
import com.elvoria.view.activity.SetFanngkActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.elvoria.view.activity.SetNotDisturbActivity;
import com.elvoria.view.activity.SetYourCarActivity;
import com.elvoria.view.activity.SetYourPhotoActivity;
import com.elvoria.view.activity.ShowAuthCarActivity;
import com.elvoria.view.activity.ShowAuthPhotoActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sjb.audio.AudioPlayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
		ExpressionFragment.ChatInputCallback, MoreFragment.ChatActionCallback,
		VoiceFragment.ChatFooterItemListener, ChatInputView.ChatViewCallback,
		ActionListener, TaskCallback {
	boolean needRefresh = false;

	public static NewChatActivity instance = null;
	/** The chat screen that placed or answered the current call; it gets the call states. */
	public static NewChatActivity callHolder = null;
	/**
	 * Display width in pixels, read in onCreate. Half of it is the horizontal centre used whenever
	 * the flower orbit icons are laid out.
	 */
	public static int screenWidth = 0;
	public static String currentChatUserId = "";
	public static String currentChatNickname = "";
	/**
	 * True while the burn-after-reading image overlay is shown. onAction 9 sets it; the next
	 * ACTION_UP in dispatchTouchEvent or the end of the dismiss animation clears it.
	 */
	public static boolean callActive = false;
	/**
	 * When true, onNewIntent skips the new intent once and resets the flag instead. onDestroy
	 * clears it.
	 */
	public static boolean chatVisible = false;
	/**
	 * Half of the measured list height, set in the first global layout pass that finds a non-zero
	 * height. Flower animations and tap-to-centre scrolling aim at this y.
	 */
	public static int listCenterY = 0;
	public static String currentCallId = "";
	/**
	 * Guards the flower-count update in onAction 2, so that concurrent taps cannot both pass the
	 * repeated-id check for the same call message.
	 */
	public static Object stateLock = new Object();
	public static int callState = 0;
	public static int callDuration = 0;
	/**
	 * Burn countdown threads keyed by message id. onAction 9 starts a thread only when no entry
	 * exists for the id, and each thread removes its own entry when it finishes. Opening an image
	 * again while its countdown runs therefore does not start a second countdown.
	 */
	public static Map<String, Thread> pendingFireThreads = Collections.synchronizedMap(new HashMap<String, Thread>());
	public static boolean isAnswered = false;
	public static long lastCallTime = 0L;
	public static Object messageLock = new Object();

	/**
	 * Message store for the logged-in userId. initChat creates it, or getMessageDao creates it on
	 * demand. The list and this store are updated side by side throughout the class.
	 */
	ChatMessageDao messageDao;
	private TextView titleTextView;
	ImageButton recordButton;
	private Button callButton;
	private ImageButton functionButton;
	ImageView cancelImage;
	private RelativeLayout actionPanel;
	private RelativeLayout answerCallBox;
	private TextView callStatusText;
	private ToggleButton speakerToggle;
	private ToggleButton muteToggle;
	private ImageView flowerImage5;
	TextView callPanelHint;
	private TextView hintText;
	ImageView flowerImage0;
	private ImageView backgroundView;
	private ImageView flowerImage1;
	private ImageView flowerImage2;
	private ImageView flowerImage3;
	private ImageView flowerImage4;
	private RelativeLayout incomingCallShadow;
	private RelativeLayout callLayout;
	private RelativeLayout callHeadLayout;
	private LinearLayout bottomBox;
	ImageView avatarView;
	ImageView albumButtonIcon;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Elapsed-time clock for the live call. closeTask calls advanceAndFormat on it once per second
	 * and posts the text as message 1.
	 */
	private ElapsedClock callPinger;
	private WaveViewCircle waveView;
	private WaveViewSquare2 waveSquare;
	RelativeLayout bottomLayout;
	private TextView recordTimeText;
	private TextView durationText;
	private TextView giftTipsView;
	private TextView newMessageCountText;
	private Button floatingButton;
	private ChatMessage currentMessage;
	/**
	 * Latest recording length in milliseconds, taken from onRecordProgress. onRecordFinished sends
	 * a take only when this is over 1000 ms, then zeros it.
	 */
	private long recordDuration;
	private LinearLayout topPanel;
	private LinearLayout bottomPanel;
	/**
	 * Layout params of the list's header and footer spacers. They pad the list so that the first
	 * and last rows can reach the vertical centre. initChat and refreshLayoutParams resize them
	 * from the measured list height.
	 */
	private AbsListView.LayoutParams topLayoutParams;
	private AbsListView.LayoutParams bottomLayoutParams;
	private ImageView answerAnimView;
	/**
	 * Call timeout timer. startCallTimeout creates it together with callTimerTask, and
	 * cancelTimers cancels and nulls both.
	 */
	private Timer callTimer2;
	private TimerTask callTimerTask;
	private View editTextPanel;
	private CheckBox expressionCheckBox;
	private EditText inputEdit;
	private CheckBox plusCheckBox;
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	LinearLayout bottomBar;
	private View callTimeLayout;
	public ChatMessageAdapter chatAdapter;
	/**
	 * Format of the timestamp stored with a blocked user when the block task (onResult task 2)
	 * succeeds.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public boolean isFirst = false;
	private AudioPlayer audioPlayer = new AudioPlayer();
	public String targetUserId = "";
	private int messageCount = 0;
	private boolean isStop = false;
	/**
	 * Distance label for the peer, starting as "0km". It is replaced from the launching intent and
	 * again from the fetched profile. Wherever it is stored as a number, '>', '<' and 'km' are
	 * stripped first, and null is replaced by "0.0".
	 */
	private String distance = "0km";
	private String nickname = "";
	private UserInfo userInfo = null;
	private boolean isLoaded = false;
	/**
	 * Per-second call ping timer built by startCallPing. Each of the three call-ending methods,
	 * the timeout broadcast and onDestroy cancel it.
	 */
	private Timer callTimer = null;
	/**
	 * Set by onPause and cleared by onResume. While it is true, messageHandler code 1 also puts
	 * the call time into a notification.
	 */
	private boolean inBackground = false;
	Animation recordAnimation = null;
	private int recordSeconds = 0;
	/**
	 * Debounce stamp for the record button. Zero means idle; the first ACTION_DOWN stores the
	 * press time, and only the task posted on ACTION_UP sets it back to zero.
	 */
	private long lastTouchTime = 0L;
	/**
	 * True from a record-button press until the delayed reset after release. dispatchTouchEvent
	 * tracks the finger for slide-to-cancel only while it is set.
	 */
	private boolean isRecording = false;
	private boolean canBack = true;
	boolean isPlaying = false;
	private Vibrator vibrator = null;
	public boolean hasNewMessage = false;
	private String avatarUrl = null;
	private String localAvatarPath = null;
	/**
	 * Image options shared by the avatar and image loads in this screen: the default head drawable
	 * while loading and on failure, caching in memory and on disk, and exact scaling.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header)
			.showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();
	private int scrollPosition = 0;
	/**
	 * Blurred copy of the peer avatar (radius 4), used as the call background.
	 */
	private Bitmap avatarBitmap = null;
	/**
	 * Unblurred peer avatar. The call-time notification shows it while the screen is in the
	 * background.
	 */
	private Bitmap originalAvatar = null;
	private int keyboardHeight = 0;
	private boolean isShowingFace = false;
	private boolean firstLoad = true;
	private TextView unreadTipText = null;
	/**
	 * True when the screen was opened to place a call from matching. Each call outcome then
	 * broadcasts a pop tip, and resumeAfterMatch clears the flag and restores the normal call
	 * control.
	 */
	private boolean fromMatch = false;
	private boolean canLoadMore = true;
	/**
	 * Pending request handle. onDestroy cancels it and finishPendingLoad clears it.
	 */
	org.xutils.common.Callback.Cancelable loadingTask = null;
    /**
     * Id of the current call message, built as userId followed by the current millis when a call
     * starts and reset to "" when it ends. Empty means no call is in progress; starting a call,
     * replaying gifts, the permission UI and finish all check this.
     */
    public static String callingUserId = "";
    /**
     * Height in pixels (115 dp) of a row without a date header. The row-by-row scroll and the
     * footer spacer use it.
     */
    public static int bottomOffset = 0;
    private ChatDao chatDao;
    ListView chatListView;
    /**
     * Call message of a connected call. It is taken out of the list while the call runs; the
     * call-ending methods stamp its duration, add it back at the end of the list and clear the
     * field.
     */
    private ChatMessage pendingMessage;
    /**
     * Do-not-disturb settings for the peer as loaded or created in initChat: userid, unlockNum and
     * islock.
     */
    public Map<String, String> extras;
    public boolean isLoading = false;
    private boolean isLoadingHistory = false;
    private String draftText = "";
    /**
     * Set by handleCallIntent for an incoming call. When the peer ends such a call (state 10),
     * finishCallWaiting is delayed by 600 ms.
     */
    private boolean incomingCall = false;
    /**
     * Set when a home-key press closes system dialogs. It is cleared when a call ends through
     * states 10 or 11, and when a new intent is handled.
     */
    private boolean intentHandled = false;
    /**
     * Fixed file the camera writes to: the images directory plus /temp.jpg. Each capture
     * overwrites it.
     */
    private String cameraImagePath = null;
    private boolean callConnected = false;
	private View contentView;
	/**
	 * Playback flag shared by voicePlayListener, recordListener and messageHandler2. finish also
	 * clears it.
	 */
	public boolean voicePlaying = false;
	private String pendingText = "";
	/**
	 * Set by dispatchTouchEvent from the finger position while recording. messageHandler2 sends
	 * the finished recording only when it is true, so releasing over the cancel area drops the
	 * take.
	 */
	private boolean canRecord = true;

	private long lastTime = 0L;

	boolean stateChanged = false;
    /**
     * Height in pixels (115 dp) of a row that shows a date header. The scroll arithmetic and the
     * spacer heights use it.
     */
    public static int dateItemHeight = 0;
    private TextView distanceText;
    /**
     * Store for per-peer call right counts and the call-button tip flag, kept in the call_right
     * table.
     */
    private CallRecordDao callRightDao;
    private TextView addFriendText;
    private AutoHeightLayout autoHeightLayout;
    public boolean isActive = false;
    private boolean dialogShown = false;
    private boolean timerStarted = false;
    private Timer timer = null;
    Animation fadeAnimation = null;
    /**
     * The peer's allow_call value parsed as an int. A value of 1 shows the plain call button; any
     * other value goes through updateCallPermissionUi unless the call came from matching.
     */
    private int allowCall = 0;
    /**
     * Where CropPhoto writes its result: the temp directory plus /temp.jpg. onActivityResult reads
     * it back for request codes 3 and 6.
     */
    private String cropOutputPath = null;
    private boolean sending = false;
    /**
     * Set by sendRequest and cleared when the question result (task 10) arrives, so only one
     * question request runs at a time.
     */
    private boolean freeChatUsed = false;

    private TextView callTabText;

    private String friendShowName = "";

    /**
     * Becomes true once the list has a measured height. After that the global layout listener
     * stops resizing the spacers.
     */
    private boolean hasScrolled = false;
    
    /**
     * True during a connected call. showInputPanel then also shows callTimeLayout, and
     * hideInputPanels switches back to the bottom bar.
     */
    boolean inputPanelOpen = false;
    
    /**
     * Call right count read from callRightDao. -1 means no stored row; initChat and
     * startOutgoingCall then seed it from the number of call messages in the history.
     */
    private int callRight = 0;
	/**
	 * Set for an incoming call in handleCallIntent and cleared when an outgoing call starts.
	 */
	public boolean callPending = false;

	private String lastCallerId = "";
	/**
	 * The per-second ping task scheduled on callTimer. It is cancelled together with the timer.
	 */
	private TimerTask closeTask = null;
	public static String flowerAnimMsgId = "";														// 送花动画中的消息ID
	public static boolean flowerAnimating = false;													// 是否在播放送花动画
	/**
	 * Saves the peer as blocked when the block task reports success.
	 */
	private UserManager blacklist = new UserManager();
	private String lastQuery = "";
	private boolean autoScroll = true;																			// 是否允许自动下滚
	private long lastEventTime = 0L;																				// 上次送花时间

    /**
     * Cancelable handle of the avatar verification invite request.
     */
    org.xutils.common.Callback.Cancelable inviteVerifyRequest = null;
	/**
	 * Throttles the restriction hint toast. Once a hint is shown, further hints are suppressed
	 * until resetTipShown clears the flag 1500 ms later.
	 */
	boolean contentShown = false;
	/**
	 * Last sendFlowerCallMsgId handled by onAction 2. A repeated id is ignored.
	 */
	public static String currentMsgId = "";

	// 锁对象
	public static Object fallFlowerLock = new Object();
	/**
	 * Time of the last falling-flower animation. onAction 7 plays another only after more than
	 * 1500 ms.
	 */
	public static long lastFlowerTime = 0;
    private String extraText = "";
    public static boolean globalFlag = false;
    /**
     * Menu id chosen in showReportDialog, 1 to 5, sent as the report reason.
     */
    private int reportReason = 0;
    boolean animationRunning = false;

    private int chatTypeIndex = 0;

    /**
     * Wait dialog shown while MsgUnlockTask runs. onResult task 9 dismisses it.
     */
    WaitDialog loadingDialog;
    /**
     * Popup emoji input. showEmojiPanel creates it on first use and reuses it afterwards.
     */
    private ChatInputView emojiPanel;

    private boolean isLoadingEnd = false;


    /**
     * 焚毁: counts down, then marks the message as burnt and notifies the chat list
     */
    public final class FireMessageThread extends Thread {
        private String msgId = "";
        /**
         * Seconds remaining, starting at 10 and decremented once per second by run.
         */
        public int countdown = 10;

        public FireMessageThread(String msgId) {
            this.msgId = msgId;
        }

        @Override
        public final void run() {
            try {
                // Each tick broadcasts ACTION_REFRESH_NEWCHAT_LIST, and the receiver redraws the
                // list so the remaining seconds show. Ten ticks take about ten seconds.
                while (countdown > 0) {
                    Thread.sleep(1000L);
                    countdown--;
                    ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException e1) {
            }
            // Reached after the loop or after an interrupt. It stores state 6 for the message in
            // the logged-in user's store, then broadcasts ACTION_FIRE_MESSAGE so the open screen
            // updates the row and sends the read receipt.
            ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updateState(msgId, 6);

            Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", msgId);
            ApplicationBase.instance.sendBroadcast(intent);
            // The entry is removed last, so a later open of the same message can start a new
            // countdown.
            NewChatActivity.pendingFireThreads.remove(msgId);
        }
    }

	/**
	 * Press-and-hold recording on the record button. ACTION_DOWN checks the send permission,
	 * places the floating button and starts recording through layoutRecordWave; ACTION_UP tears
	 * the recording UI down 50 ms later. Returning true at the end keeps the rest of the gesture
	 * coming to this listener.
	 */
	private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// resetRecordState runs the rotate-and-progress animations only when callConnected
				// is set.
				resetRecordState();

				hintText.clearAnimation();
				hintText.setVisibility(View.GONE);
				callPanelHint.clearAnimation();
				callPanelHint.setVisibility(View.GONE);

				// lastTouchTime is zero when idle, and only the delayed ACTION_UP task sets it
				// back to zero. A press while it is set is compared against the earlier press
				// time.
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
					// A send_message status other than "0" blocks recording: "502" opens the VIP
					// alert activity and any other status shows the server's buttons through
					// showButtonDialog. A null profile or null status object allows recording.
					if (tip != null && !tip.getStatus().equals("0")) {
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
					// Centres the floating button over the record button, shifted 10 px left and
					// 40 px up. For a 100 px wide button at window x 300, the left edge is 300 -
					// 50 - 10 = 240; the top is computed the same way from the height.
					int btnleft = location[0] - recordButton.getWidth() / 2 - 10;
					int btntop = location[1] - recordButton.getHeight() / 2 - 40;
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
							btnleft, btntop);

					floatingButton.setLayoutParams(params);
					// The input bar is hidden while the floating button stands in for the record
					// button during the gesture.
					bottomBox.setVisibility(View.INVISIBLE);
					floatingButton.setVisibility(View.VISIBLE);

					// Sizes the wave view from the list height, repositions the floating button
					// and starts the recorder.
					layoutRecordWave(NewChatActivity.this);

					isRecording = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves on the record button return false. Finger tracking for cancel happens in
				// dispatchTouchEvent, which sees every move before the view does.
				if (v.getId() == R.id.btn_record) {
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (v.getId() == R.id.btn_record) {
					// Teardown is posted 50 ms after release. It stops audioPlayer, clears the
					// debounce stamp and the recording flag, hides the floating button and the
					// wave layout, and shows the input bar again.
					messageHandler2.postDelayed(new Runnable() {
						@Override
						public void run() {
							lastTouchTime = 0;
							isRecording = false;
							audioPlayer.stop();
							floatingButton.setVisibility(View.GONE);
							bottomLayout.clearAnimation();
							bottomLayout.setVisibility(View.GONE);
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

	/**
	 * Main-thread handler for call and message events: code 1 updates the call time text, 4 and 12
	 * handle timeouts, 13 and 15 redraw the list, and 14 applies a delivery state posted by
	 * messageReceiver.
	 */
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
				// msg.obj is the formatted call time posted by closeTask through onServiceEvent.
				// While the screen is in the background the same text goes into the chat
				// notification with the peer avatar; otherwise that notification is cancelled.
				String text = (String) msg.obj;
				callStatusText.setText(text);

				if (NewChatActivity.this.inBackground) {
					NotificationHelper
							.showChatNotification(text, originalAvatar, NewChatActivity.this.targetUserId);
				} else {
					NotificationHelper.cancelNotification(123456789);
				}
				break;
			case 4:
				AppLogs.logWarning("超时关闭界面");
				// Code 4 only stops the call ping timer.
				if (callTimer != null)
					callTimer.cancel();
				break;
			case 12:
				AppLogs.logWarning("被叫主动检测导致超时");

				// Code 12 rejects the call with answerCall(486) and resets the call UI. For a
				// matched call it also shows the timeout tip and restores the call control.
				NewChatActivity.answerCall(486);
				finishCallWaiting();
				if (fromMatch) {
					AppBroadcasts.sendPopTips("呼叫已超时");
					resumeAfterMatch();
				}
				break;
			case 13:
				chatAdapter.notifyDataSetChanged();
				break;
			case 14:
				// The bundle comes from messageReceiver. The stored message supplies the sender
				// and receiver ids, and an id that is not in the store is dropped.
				msgId = msg.getData().getString("msgID");
				status = msg.getData().getInt("status");
				msgState = msg.getData().getInt("msgState");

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

    /**
     * Handles call state changes and chat screen actions.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            AppLogs.logWarning("action = " + intent.getAction());
            // When a screen holds the call, only that screen handles actions starting with
            // com.telrivio.calling.; other instances return early. Chat actions such as
            // ADD_MESSAGE are handled by each registered instance.
            NewChatActivity holder = callHolder != null ? callHolder : instance;
            if (intent.getAction().startsWith("com.telrivio.calling.") && holder != null && holder != NewChatActivity.this) return; // call states are for the screen that holds the call
            if (intent.getAction().equals(
                    "com.telrivio.calling.state.acaion")) {
                // calling_state defaults to 0, which matches no case below, so a broadcast without
                // the extra does nothing.
                int state = intent.getIntExtra("calling_state", 0);
                AppLogs.logWarning("收到通话状态：" + state);

                switch (state) {
                // States 3, 4, 5, 6, 607 and 622 each end the call with a stored state of 19, 17
                // or 18. For a matched call they also post a tip naming the outcome and leave
                // match mode.
                case 3:
                    finishCallWithState(19);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方不在线");
                        resumeAfterMatch();
                    }
                    break;
                case 4:
                    finishCallWithState(17);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方暂时无法接通");
                        resumeAfterMatch();
                    }
                    break;
                case 5:
                    finishCallWithState(18);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方正忙");
                        resumeAfterMatch();
                    }
                    break;
                case 6:
                    finishCallWithState(18);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方拒绝接听");
                        resumeAfterMatch();
                    }
                    break;
                case 7:
                    // 呼叫
                    DorrerelInterface.playVoice(R.raw.ringback);
                    // In the ringing state the current call message, found by callingUserId, is
                    // shown as state 20.
                    ChatMessage ringingMessage = chatAdapter.findMessageById(callingUserId);
                    if (ringingMessage != null) {
                        ringingMessage.setState(20);
                        chatAdapter.notifyDataSetChanged();
                    }
                    break;
                case 8:
                    // State 8 ends the call as 17 only while a call id is set, so it is ignored
                    // once the call has already ended.
                    if (!StringUtil.isEmpty(callingUserId)) {
                        finishCallWithState(17);
                        if (fromMatch) {
                            AppBroadcasts.sendPopTips("对方未接");
                            resumeAfterMatch();
                        }
                    }

                    break;

                // State 9 is the connected state. It stops the timeout and the ringing, resets the
                // rejection timestamp, switches to the in-call panel, starts the per-second ping
                // and takes the call message aside.
                case 9:
                    cancelTimers();
                    SoundPlayer.stop();
                    
                    // Writing 0 means the next rejection in onCallHungUp opens a new ten-minute
                    // window instead of showing the do-not-disturb prompt.
                    SharePreferenceHelp.getInstance(ApplicationBase.instance).setLongValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid") + "lastRefuseCallTime", 0);
                    
                    resetCallViews();
                    inputPanelOpen = true; // in a call: showInputPanel shows the timer, speaker and mute
                    showInputPanel();

                    AppLogs.logWarning("chatdev", "开始动画");
                    if (callConnected) {
                        startRotateAnimation();
                        animateProgress();
                        NewChatActivity.stopCallAnimation(NewChatActivity.this);
                    }
                    AudioFocusHelper.getInstance().stop();
                    
                    // answerCall(0) is sent on connection. The drag listener passes 486 on its
                    // hang-up branch and 200 on its answer branch.
                    answerCall(0);
                    callStatusText.setVisibility(View.VISIBLE);
                    speakerToggle.setVisibility(View.VISIBLE);
                    muteToggle.setVisibility(View.VISIBLE);
                    startCallPing();
                    
                    // The call message leaves the list for the length of the call.
                    // finishCallWaiting and finishCallWithState add it back with its final
                    // duration.
                    pendingMessage = chatAdapter.findMessageById(callingUserId);
                    // On the caller side the phone vibrates for 250 ms, the call button is rebound
                    // to end the call as state 16, and the avatar drop starts at once. On the
                    // callee side the drop starts 300 ms later.
                    if (pendingMessage != null && pendingMessage.getFromUserid().equals(userId)) {// 主动方
                        Vibrator vibrator = (Vibrator) getApplication()
                                .getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(250L);
                        callButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View v) {
                                if (v.getId() == R.id.btn_call) {
                                    // Disabling the button for one second keeps a double tap from
                                    // ending the call twice.
                                    callButton.setEnabled(false);
                                    callButton.postDelayed(new Runnable() {
                                        
                                        @Override
                                        public final void run() {
                                            callButton.setEnabled(true);
                                        }
                                    }, 1000L);
                                    DorrerelInterface.endCall();
                                    finishCallWithState(16);

                                    if (fromMatch) {
                                        AppBroadcasts.sendPopTips("");
                                        resumeAfterMatch();
                                    }

                                }
                            }
                        });

                        chatAdapter.getMessages().remove(pendingMessage);
                        chatAdapter.notifyDataSetChanged();
                        
                        NewChatActivity.startAvatarDropAnimation(NewChatActivity.this);
                    } else {// 被动方
                        chatAdapter.getMessages().remove(pendingMessage);
                        chatAdapter.notifyDataSetChanged();
                        callHeadLayout.postDelayed(new Runnable() {
                            
                            @Override
                            public final void run() {
                                NewChatActivity.startAvatarDropAnimation(NewChatActivity.this);
                            }
                        }, 300L);
                    }
                    // Both the store and the in-memory message get state 14. The call-ending
                    // methods write the final state and duration to the store only while it still
                    // reads 14.
                    if(!StringUtil.isEmpty(callingUserId)) {
                        messageDao.updateState(callingUserId, 14);
                    }
                    if (pendingMessage != null) {
                        pendingMessage.setState(14);
                    }
                    break;
                case 10:

                    // State 10 is a normal end. If the stored call message was sent by this user
                    // it is finished as 16; otherwise finishCallWaiting runs, 600 ms later for an
                    // incoming call.
                    ElapsedClock.elapsedSeconds = 0L;
                    if (!StringUtil.isEmpty(callingUserId)) {
                        DorrerelInterface.stopVoice();
                        ChatMessage callMessage = messageDao.getMessage(callingUserId);
                        if (callMessage != null
                                && callMessage.getFromUserid().equals(userId)) {
                            finishCallWithState(16);
                        } else {
                            if (incomingCall) {
                                chatListView.postDelayed(new Runnable() {

                                    @Override
                                    public final void run() {
                                        finishCallWaiting();
                                    }
                                }, 600L);
                            } else {
                                finishCallWaiting();
                            }
                        }
                        
                        if (fromMatch) {
                            AppBroadcasts.sendPopTips("通话结束");
                            resumeAfterMatch();
                        }
                        intentHandled = false;
                    }

                    break;
                case 11:
                    intentHandled = false;
                    ElapsedClock.elapsedSeconds = 0L;
                    // State 11 also ends the call. A message sent by this user is stored as 18;
                    // otherwise the call goes through finishCallWaiting.
                    ChatMessage callMessage = messageDao
                            .getMessage(callingUserId);
                    if (callMessage != null
                            && callMessage.getFromUserid().equals(userId)) {
                        finishCallWithState(18);
                    } else {
                        finishCallWaiting();

                        if (fromMatch) {
                            AppBroadcasts.sendPopTips("通话异常结束");
                            resumeAfterMatch();
                        }
                    }
                    DorrerelInterface.stopVoice();
                    break;
                case 51:
                    onServiceEvent(8,
                            "对方正忙，通话暂停中...");
                    break;
                case 52:
                    onServiceEvent(8, "");
                    break;
                case 607:
                    finishCallWithState(18);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方正忙");
                        resumeAfterMatch();
                    }
                    break;
                // Code 619 ends the call as 18, deletes the last list message from both the list
                // and the store, and opens the balance alert with a recharge button.
                case 619:
                    finishCallWithState(18);
                    ChatMessage lastMessage = chatAdapter.getMessages().get(
                            chatAdapter.getMessages().size() - 1);
                    messageDao.deleteMessage(lastMessage.getMsgID());
                    chatAdapter.getMessages().remove(
                            chatAdapter.getMessages().size() - 1);
                    chatAdapter.notifyDataSetChanged();
                    Intent intent2 = new Intent(NewChatActivity.this,AlertDialogActivity.class);
                    intent2.putExtra("from", "newChat");
                    intent2.putExtra("title", "金币余额不足");
                    intent2.putExtra("content", "无法建立连接，请充值金币");
                    intent2.putExtra("ok_text", "去充值");
                    intent2.putExtra("cancel_text", "取消");
                    startActivity(intent2);
                    break;
                case 622:
                    finishCallWithState(18);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方正忙");
                        resumeAfterMatch();
                    }
                    break;
                default:
                    break;
                }
            } else if (intent.getAction().equals(
                    "com.telrivio.calling.state.net.acaion")) {
                // The network quality extra defaults to 5 and is posted to messageHandler as what
                // 2.
                int v = intent.getIntExtra("calling_net_state", 5);
                onServiceEvent(2, v);
            } else if (intent.getAction().equals(
                    "com.telrivio.calling.time.out.state.acaion")) {// 呼叫超时广播
                // Timeout broadcast: ends the call through DorrerelInterface, stores 17, cancels
                // the ping timer and, for a matched call, shows the timeout tip.
                endCall();
                finishCallWithState(17);
                if (callTimer != null) {
                    callTimer.cancel();
                }
                if (fromMatch) {
                    AppBroadcasts.sendPopTips("呼叫已超时");
                    resumeAfterMatch();
                }
            } else if (intent.getAction().equals(
                    "android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                // A close of system dialogs caused by the home key only sets intentHandled.
                String reason = intent.getStringExtra("reason");
                if (reason != null
                        && reason.equals("homekey")) {
                    intentHandled = true;
                }
            } else if ("com.telrivio.msg.refresh.chatting_close".equals(intent.getAction())) {
                finish();
            } else if ("com.telrivio.intent.action.ADD_MESSAGE".equals(intent.getAction())) {
                ChatMessage message = (intent == null) ? null
                        : (ChatMessage) intent
                                .getSerializableExtra("chat_message");

                // A serialized message is appended when no peer is set yet or when its receiver id
                // equals targetUserId. Gift messages (comm type 6) also raise friendliness by the
                // gift's value and play the plus animation.
                if (message != null
                        && (StringUtil.isEmpty(targetUserId) || targetUserId
                                .equals(message.getToUserid()))) {
                    chatAdapter.getMessages().add(message);
                    chatAdapter.notifyDataSetChanged();
                    loadHistory(false);
                    
                    if (message.getCommType() == 6) {
                        Gift gift = GiftParser
                                .parse(message.getBody());
                        if (gift != null) {
                            refreshFriendly(StringUtil.toInt(gift
                                    .getFriendly()));
                            showPlusAnimation(Float.valueOf(Float.parseFloat(gift.getFriendly())));
                        }
                    }
                }
            } else if ("com.telrivio.intent.action.OPEN_ALBLUM_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                // Gallery pick with request code 2; onActivityResult crops the result as a normal
                // image (code 3).
                Intent intent11 = new Intent(Intent.ACTION_PICK);
                intent11.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(
                                intent11,
                                getResources().getString(
                                        R.string.public_user_head_set_photo)),
                        2);
            } else if ("com.telrivio.intent.action.OPEN_CAMERA_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                // Camera capture with request code 1, written to cameraImagePath and cropped as
                // code 3.
                Intent intent2 = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(cameraImagePath)));
                startActivityForResult(intent2, 1);
            } else if ("com.telrivio.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                showPhotoMenu();
            } else if ("com.telrivio.seng.blog.gift.action".equals(intent
                    .getAction())) {// nothing to do for gift actions here
            } else if ("com.telrivio.intent.action.ACTION_FIRE_MESSAGE"
                    .equals(intent.getAction())) {
                // The burn countdown for this message has finished. The row is shown as state 6, a
                // ReadMsg receipt goes to the peer, and an open overlay is animated away.
                String msgId = intent.getStringExtra("msgId");
                ChatMessage msg = chatAdapter.findMessageById(msgId);
                if (msg != null) {
                	AppLogs.logWarning("chatdev", "error 4");
                    msg.setState(6);
                    chatAdapter.notifyDataSetChanged();
                    String jsonStr = ChatMessageHelper.toJson(msg, userId);
                    ChatMessageHelper.sendMessage(
                            "ReadMsg", jsonStr,
                            targetUserId);
                    if(albumButtonIcon.getVisibility() == View.VISIBLE) {
                        NewChatActivity.dismissPrivateImage(NewChatActivity.this);
                    }
                    
                }
            } else if ("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"
                    .equals(intent.getAction())) {
                // Countdown tick from FireMessageThread; redrawing shows the remaining seconds.
                chatAdapter.notifyDataSetChanged();
            }
        }
    };

	/** 来电头像上下拖动：拖到上方挂断，拖到下方接听 */
	private View.OnTouchListener callDragListener = new View.OnTouchListener() {
		// Original layout params of the two targets, captured on the first press. They are
		// restored when the head is released between the targets.
		private RelativeLayout.LayoutParams endParams;
		private RelativeLayout.LayoutParams answerParams;

		int startY = 0;
		// Each move grows or shrinks a target by stepPx pixels per side. A target stops shrinking
		// once its width reaches minWidthPx (15 dp).
		int stepPx = 1;
		int minWidthPx = DeviceUtils.dpToPx(ApplicationBase.instance, 15.0F);

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				callHeadLayout.clearAnimation();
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
					// Dragging down: once the head's centre passes the panel's middle, the answer
					// target grows 1 px per side per event until it is wider than 50 dp, then
					// switches to its highlighted background. Above the middle, the hang-up target
					// shrinks toward 15 dp.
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
						// Dragging up mirrors this: below the middle the answer target shrinks
						// back; above it the hang-up target grows up to 50 dp and then switches to
						// its highlighted background.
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
					// startY follows the finger, so each move applies only the change since the
					// previous event.
					startY = (int) event.getRawY();
				}else if (v.getId() == R.id.incomeCallingBoxShadow) {
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (v.getId() == R.id.callUserHead){
					// Released between the two targets: the head is re-centred in the panel and
					// both targets get their saved params and normal backgrounds back.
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
						// onCallHungUp stores the call message as state 15 with the status text as
						// its body and restores the idle call UI.
						onCallHungUp();
						if (fromMatch){
							AppBroadcasts.sendPopTips("对方拒接");
							resumeAfterMatch();
						}
					}else if(callHeadLayout.getBottom() > answerCallBox.getTop()){
						//接听
						callHeadLayout.setOnTouchListener(null);
						// The head's listener was just removed, so further drags do nothing;
						// handleCallIntent attaches it again for the next incoming call.
						answerCall(200);
						if (callConnected){
							animateProgress();
							resetCallViews();
						}

						actionPanel.setVisibility(View.GONE);
						incomingCallShadow.setVisibility(View.GONE);
						callHeadLayout.setVisibility(View.GONE);
						callLayout.setVisibility(View.GONE);
						answerCallBox.setVisibility(View.GONE);
						answerAnimView.setBackgroundDrawable(null);
						callButton.setBackgroundResource(R.drawable.endcall_button_bg);
						callButton.setText("结束");
						waveView.setVisibility(View.GONE);
						callButton.setVisibility(View.VISIBLE);
						// Recording is disabled during the call. Each call-ending method
						// reattaches recordTouchListener.
						recordButton.setOnTouchListener(null);
						callButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View v) {
								if (v.getId() == R.id.btn_call) {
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
										resumeAfterMatch();
									}
								}
							}
						});
						// Ringing stops only after the panel has switched to the in-call layout.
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

	/**
	 * Main-thread handler for the recorder and player: code 12 sends a finished recording, and
	 * code 25 ends playback and looks for the next voice message to play.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler2 = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// obj holds the file path and the length in ms. The take is sent only when the finger
			// was not over the cancel area at release (canRecord).
			case 12 : {
				if (msg.obj != null) {
					Object[] obj = (Object[]) msg.obj;
					if(canRecord){
						sendVoiceMessage(NewChatActivity.this, obj[0].toString(), (Long) obj[1]);
					}
				}
				break;
			}
			// Playback ended with player state -1 or 2. The playing row is cleared, audio focus
			// and the keep-screen-on flag are released, and then the next voice message is looked
			// for.
			case 25 : {
				voicePlaying = false;
				// playingPosition must still point at the finished row here; it is reset to -1 a
				// few lines below.
				ChatMessage finishedMessage = chatAdapter.getMessages().get(chatAdapter.playingPosition);
				if(finishedMessage != null){
					finishedMessage.setPlayFlag(false);
				}
				int oldPlayPosition = chatAdapter.playingPosition;
				chatAdapter.playingPosition = -1;
				if(chatAdapter != null){
					chatAdapter.resetPlayState();
					chatAdapter.notifyDataSetChanged();
				}
				AudioFocusHelper.getInstance().stop();
				onPlayStopped();
				// 自动播放下一条同一天内未播放的语音
				for(int i = oldPlayPosition +1 ; i < chatAdapter.getMessages().size();++i){
					final int position = i;
					final ChatMessage cm = chatAdapter.getMessages().get(i);
					// A candidate must be a voice message (type 2) in state 5 that is not in
					// playedIds, with a bound playingView, created on the same UTC day. Dividing
					// both creation times by 86400000 ms gives the day number, e.g. 1700000000000
					// and 1700005000000 both give 19675.
					if((cm != null) && !chatAdapter.playedIds.contains(cm.getMsgID()) && (cm.getState() == 5) && (cm.getCommType() == 2) && chatAdapter.playingView != null &&
							finishedMessage.getCreateTime()/86400000L == cm.getCreateTime()/86400000L){
						// Scrolls over the rows between the finished and the next message, then
						// starts the next one 450 ms later; the scroll is posted after 100 ms and
						// lasts 300 ms.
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

	private ChatMessageAdapter.ChatAudioPlayListener voicePlayListener = new ChatMessageAdapter.ChatAudioPlayListener() {
		@Override
		public final void onVoiceClick(ChatMessage cm, int position, ChatMessageAdapter adapter) {
			// voicePlaying is true from play state 1 until message 25. When nothing is playing,
			// messages in state 0 are not played.
			if (!voicePlaying) {
				if (cm.getState() != 0) {
					adapter.playingPosition = position;
					playVoiceMessage(NewChatActivity.this, cm);
					// On first playback a hint toast is shown through startToastThread, and the
					// preference is turned off so it does not appear again.
					if (SharePreferenceHelp.getInstance(NewChatActivity.this).getBooleanValue("firstPlaySoundMessage", true)) {
						Toast toast = Toast.makeText(NewChatActivity.this, "手机贴近耳朵，声音会自动内放", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						startToastThread(NewChatActivity.this, toast);
						SharePreferenceHelp.getInstance(NewChatActivity.this).setBooleanValue("firstPlaySoundMessage", false);
					}
				}
			} else {
				// While playing, tapping another row switches playback to it. Tapping the playing
				// row stops it and clears the play state.
				if (adapter.playingPosition != position) {
					adapter.playingPosition = position;
					playVoiceMessage(NewChatActivity.this, cm);
				} else {
					adapter.getMessages().get(adapter.playingPosition).setPlayFlag(false);
					// 点击同一个消息，停止播放
					if ((audioPlayer != null) && voicePlaying) {
						cm.setPlayFlag(false);
						stopAudio();
						adapter.playingPosition = -1;
						adapter.resetPlayState();
						adapter.notifyDataSetChanged();
						voicePlaying = false;
						AudioFocusHelper.getInstance().stop();
						onPlayStopped();
					}
				}
			}
		}
	};

	/**
	 * Recorder and player callbacks. They arrive off the main thread and hand their results to
	 * messageHandler2.
	 */
	private AudioPlayer.RecordListener recordListener = new AudioPlayer.RecordListener() {
		@Override
		public final void onRecordFinished(AudioPlayer.VoiceRecord voiceRecord, boolean success) {
			if (success) {
				// Uses the length from the last progress callback. 1000 ms or less counts as too
				// short and posts code 8 instead of sending.
				long sountTime = recordDuration;
				if (sountTime > 1000L) {
					Object[] dataObj = new Object[2];
					dataObj[0] = voiceRecord.getFilePath();
					dataObj[1] = sountTime;
					if (messageHandler2 != null) {
						messageHandler2.sendMessage(messageHandler2.obtainMessage(12, dataObj));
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
		public final void onRecordProgress(long timer, final float volume) {
			// The length is kept in ms. The UI update is posted: the volume is scaled by 1.5 for
			// the wave, and the time is shown in whole seconds through formatDuration.
			recordDuration = timer;
			final long time = recordDuration / 1000L;
			messageHandler2.post(new Runnable() {
				@Override
				public final void run() {
					waveSquare.setVolume(volume * 1.5F);
					recordTimeText.setText(formatDuration(time));
				}
			});
		}

		@Override
		public final void onPlayProgress(final long timer, final float volume) {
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
			// States -1 and 2 end playback: focus and keep-screen-on are released here and code 25
			// continues on the main thread. State 1 starts playback, takes focus and keeps the
			// screen on.
			if ((state == -1) || (state == 2)) {
				AudioFocusHelper.getInstance().stop();
				onPlayStopped();
				if (messageHandler2 != null) {
					Message msg = messageHandler2.obtainMessage();
					msg.what = 25;
					msg.arg1 = state;
					messageHandler2.sendMessage(msg);
				}
			}else if (state == 1){
				voicePlaying = true;
				AudioFocusHelper.getInstance().requestFocus();
				onPlayStarted();
				if (messageHandler2 != null) {
					messageHandler2.sendEmptyMessage(26);
				}
			}
		}
	};

	/**
	 * Drives the call status row. animateProgress sends it code 2 three times.
	 */
	@SuppressLint("HandlerLeak")
	private Handler callUiHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Code 1 hides the call status text and the speaker and mute toggles, but only on
				// the step with time 2.
				if (msg.getData().getInt("time") == 2) {
					callStatusText.setVisibility(View.GONE);
					speakerToggle.setVisibility(View.GONE);
					muteToggle.setVisibility(View.GONE);
				}
				break;
			case 2:
				// Of the three code-2 steps (time 0, 1, 2), only the last one shows the status
				// text and toggles again, and only while a call id is set.
				if (msg.getData().getInt("time") == 2 && !StringUtil.isEmpty(callingUserId)) {
					callStatusText.setVisibility(View.VISIBLE);
					speakerToggle.setVisibility(View.VISIBLE);
					muteToggle.setVisibility(View.VISIBLE);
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
			AppLogs.logWarning("==newchat=Messge====status=" + status);
			// The body is Base64 text without line wraps. A missing "cmd" or "MsgID" throws
			// JSONException, and the message is dropped after the stack trace.
			String messageStr = Base64.decodeStr(body, android.util.Base64.NO_WRAP);
			try {
				if (!StringUtil.isEmpty(messageStr)) {
					JSONObject jsonRoot = new JSONObject(messageStr);
					String cmd = jsonRoot.getString("cmd");
					if ("ClientMsg".equals(cmd)) {
						String msgID = jsonRoot.getString("MsgID");
						int msgState = -1;
						// Status 100, 200 and 202 map to 2. Status 408 maps to 4 unless the stored
						// message is already 2 or 3; msgState then stays -1 and
						// onMessageStateChanged ignores it. Status 607 maps to 2, and every other
						// status, above or below 300, maps to 4.
						if (status != 100 && status != 200 && status != 202) {
							if (status == 408) {
								ChatMessage cm = messageDao.getMessage(msgID);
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
						// The state change goes to messageHandler as code 14, so the list is only
						// touched on the main thread.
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

    /**
     * Video upload events from MessageFileUploadService. Each is matched to a list message by
     * looking up the upload id as a message id.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

        @Override
        public void a(final String uploadId, final int progress) {
            AppLogs.logWarning("AbstractUploadServiceReceiver", "The progress of the upload with ID "
                    + uploadId + " is: " + progress);
            // Progress is stored as the message's pace string, e.g. 40 becomes "40".
            if (!TextUtils.isEmpty(uploadId)) {
                ChatMessage msg = chatAdapter.findMessageById(uploadId);
                if (msg != null && uploadId.equals(msg.getMsgID())) {
                    msg.setPace(progress + "");
                    chatAdapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        public void a(final String uploadId, final Exception exception) {
            AppLogs.logWarning("AbstractUploadServiceReceiver", "Error in upload with ID: " +
                    uploadId + ". " + exception.getLocalizedMessage());
            // An upload error resets the pace to "0" and sets state 4 on the list message.
            if (!TextUtils.isEmpty(uploadId)) {
                ChatMessage msg = chatAdapter.findMessageById(uploadId);
                if (msg != null && uploadId.equals(msg.getMsgID())) {
                    msg.setPace("0");
                    msg.setState(4);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void a(String uploadId, int serverResponseCode, String serverResponseMessage) {
            AppLogs.logWarning("AbstractUploadServiceReceiver", "Upload with ID " + uploadId
                    + " has been completed with HTTP " + serverResponseCode +
                    ". Response from server: " + serverResponseMessage);
            if (!TextUtils.isEmpty(uploadId)) {
                ChatMessage msg = chatAdapter.findMessageById(uploadId);
                if (msg != null && uploadId.equals(msg.getMsgID())) {
                    // Only HTTP 200 with errno 0 in the JSON body counts as success: the server's
                    // mid becomes the body, pace goes to "100", state to 1, and the Video message
                    // is sent to the peer. Any other outcome resets the pace and sets state 4. A
                    // missing mid leaves the body empty.
                    if (serverResponseCode != 200) {
                        msg.setPace("0");
                        msg.setState(4);
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        JSONObject jObject = OperateJson
                                .ReadJsonString(serverResponseMessage, false);
                        if (jObject != null) {
                            if (Integer
                                    .parseInt(OperateJson.getString(
                                            jObject, "errno")) == 0) {
                                AppLogs.logWarning("xiaoming", "消息已上传成功");
                                String mid = "";
                                try {
                                    mid = jObject.getString("mid");
                                } catch (JSONException e) {
                                }
                                msg.setBody(mid);
                                msg.setPace("100");
                                msg.setState(1);
                                chatAdapter.notifyDataSetChanged();
                                // 上传完成后通知对方
                                ChatMessageHelper.sendMessage("Video", ChatMessageHelper.buildPayload(msg, "Video"), targetUserId);
                            } else {
                                msg.setPace("0");
                                msg.setState(4);
                                chatAdapter.notifyDataSetChanged();
                            }
                        } else {
                            msg.setPace("0");
                            msg.setState(4);
                            chatAdapter.notifyDataSetChanged();
                        }
                    }


                }
            }


        }
    };

    /**
     * Builds the screen: registers the call and chat receiver, binds views, loads the conversation
     * through initChat, then handles any call carried by the launching intent, and restores the
     * draft and input panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent pixel format; the translucent status flag is cleared on devices that support
        // it.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if (DeviceUtil.isTranslucentStatusSupported()) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Bright screen wake lock. acquireWakeScreen takes it for 5 s when a call arrives or is
        // placed, and the call-ending methods release it if it is still held.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "TAG");

        // One receiver covers the call states, the timeout, the home key and the chat actions. It
        // is registered with AppBroadcasts.PERMISSION, so senders must hold that permission, and
        // onDestroy unregisters it.
        IntentFilter intFilter2 = new IntentFilter();
        intFilter2.addAction("com.telrivio.calling.state.net.acaion");
        intFilter2.addAction("com.telrivio.calling.state.acaion");
        intFilter2.addAction("com.telrivio.calling.time.out.state.acaion");
        intFilter2.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intFilter2.addAction("android.intent.action.SCREEN_OFF");
        intFilter2.addAction("android.intent.action.SCREEN_ON");
        intFilter2.addAction("com.telrivio.calling.finish.view.acaion");
        intFilter2.addAction("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
        intFilter2
                .addAction("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST");
        intFilter2.addAction("com.telrivio.intent.action.ADD_MESSAGE");
        intFilter2.addAction("com.telrivio.intent.action.OPEN_ALBLUM_ON_NEWCHAT");
        intFilter2
                .addAction("com.telrivio.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT");
        intFilter2.addAction("com.telrivio.intent.action.OPEN_CAMERA_ON_NEWCHAT");
        intFilter2.addAction("com.telrivio.seng.blog.gift.action");
        intFilter2.addAction("com.telrivio.msg.refresh.chatting_close");
        // 提交注册
        registerReceiver(callStateReceiver, intFilter2, AppBroadcasts.PERMISSION, null);
        // 监听网络状态
        NetworkState.getInstance().startListening();
        setContentView(com.telrivio.R.layout.activity_newchat);
        // 为免打扰加锁
        if (!SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("doOldDataUnLock", false)) {
            // One-time migration keyed by the doOldDataUnLock flag. Each existing conversation
            // gets do-not-disturb settings "true" with 0 unlocks, then the flag is set so this
            // does not run again.
            List<ChatRecord> chatRecordList = ChatDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).getRecentRecords();
            for (ChatRecord chatRecord : chatRecordList) {
                UserDisturbDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
                        .saveSettings(chatRecord.getUserid(), "true", "0");
            }
            SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("doOldDataUnLock", true);
        }
        SipMessageReceiver.clearNotification();
        callTimeLayout = findViewById(com.telrivio.R.id.callTimeLayout);
        avatarView = (ImageView) findViewById(com.telrivio.R.id.fall_head);
        ImageView riv_header = (ImageView) findViewById(com.telrivio.R.id.riv_header);
        backgroundView = (ImageView) findViewById(com.telrivio.R.id.root_box);
        floatingButton = (Button) findViewById(com.telrivio.R.id.btn_record_move);
        recordButton = (ImageButton) findViewById(com.telrivio.R.id.btn_record);
        hintText = (TextView) findViewById(com.telrivio.R.id.waveCircleBall_tip);
        callPanelHint = (TextView) findViewById(com.telrivio.R.id.waveCircleBall_tip0);
        callButton = (Button) findViewById(com.telrivio.R.id.btn_call);
        bottomBox = (LinearLayout) findViewById(com.telrivio.R.id.bottomBox);
        callStatusText = (TextView) findViewById(com.telrivio.R.id.timeShower);

        speakerToggle = (ToggleButton) findViewById(com.telrivio.R.id.btn_speakon);
        bottomBar = (LinearLayout) findViewById(com.telrivio.R.id.private_image_black_bg);
        albumButtonIcon = (ImageView) findViewById(com.telrivio.R.id.private_image);
        cancelImage = (ImageView) findViewById(com.telrivio.R.id.private_image_progress);
        speakerToggle.setOnClickListener(this);
        muteToggle = (ToggleButton) findViewById(com.telrivio.R.id.btn_mute);
        muteToggle.setOnClickListener(this);
        distanceText = (TextView) findViewById(com.telrivio.R.id.tv_title_friendly);

        callHeadLayout = (RelativeLayout) findViewById(com.telrivio.R.id.callUserHead);
        functionButton = (ImageButton) findViewById(com.telrivio.R.id.btn_function);
        flowerImage0 = (ImageView) findViewById(com.telrivio.R.id.flower0);
        flowerImage1 = (ImageView) findViewById(com.telrivio.R.id.flower1);
        flowerImage2 = (ImageView) findViewById(com.telrivio.R.id.flower2);
        flowerImage3 = (ImageView) findViewById(com.telrivio.R.id.flower3);
        flowerImage4 = (ImageView) findViewById(com.telrivio.R.id.flower4);
        flowerImage5 = (ImageView) findViewById(com.telrivio.R.id.flower5);
        addFriendText = (TextView) findViewById(com.telrivio.R.id.tv_add_friendly);
        giftTipsView = (TextView) findViewById(com.telrivio.R.id.tv_sendgift_tips);
        answerAnimView = (ImageView) findViewById(com.telrivio.R.id.callUserHeadBelowAnimation);
        callLayout = (RelativeLayout) findViewById(com.telrivio.R.id.refuseCall);
        answerCallBox = (RelativeLayout) findViewById(com.telrivio.R.id.answerCall);
        newMessageCountText = (TextView) findViewById(com.telrivio.R.id.newMeaasgeCount);

        actionPanel = (RelativeLayout) findViewById(com.telrivio.R.id.incomeCallingBox);
        incomingCallShadow = (RelativeLayout) findViewById(com.telrivio.R.id.incomeCallingBoxShadow);
        instance = this;

        callRightDao = new CallRecordDao(UserDatabaseManager.getInstance().getDatabase(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")), ApplicationBase.instance);

        chatListView = (ListView) findViewById(com.telrivio.R.id.list);
        // The header and footer spacers start at 168 dp; initChat resizes them once the list has
        // been measured.
        if (topLayoutParams == null) {
            topLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 168.0F));
        }
        if (bottomLayoutParams == null) {
            bottomLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this, 168.0F));
        }
        if (topPanel == null) {
            topPanel = new LinearLayout(this);
            topPanel.setLayoutParams(topLayoutParams);
        }
        if (bottomPanel == null) {
            bottomPanel = new LinearLayout(this);
            bottomPanel.setLayoutParams(bottomLayoutParams);

        }

        // Header and footer must be added before setAdapter, which initChat calls.
        chatListView.addHeaderView(topPanel, null, true);
        chatListView.addFooterView(bottomPanel, null, true);

        // Any tap on a row dismisses the call hint and runs resetRecordState.
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                callPanelHint.clearAnimation();
                callPanelHint.setVisibility(View.GONE);
                resetRecordState();
            }
        });
        chatAdapter = new ChatMessageAdapter(this, this, chatListView);
        UserSet userSet = UserSetDao.getUserSet(ApplicationBase.loginInfo.getUserid());
        // A custom message style applies only for a VIP user (vip_level present and not "0") whose
        // settings have msg_style "1".
        if (ApplicationBase.userInfo != null && !TextUtils.isEmpty(ApplicationBase.userInfo.getVip_level())
                && !"0".equals(ApplicationBase.userInfo.getVip_level())
                && userSet != null
                && "1".equals(userSet.msg_style)) {
            chatAdapter.setMsgStyle(ApplicationBase.userInfo.getMsg_style());
        }
        chatAdapter.setVoicePlayListener(voicePlayListener);
        Intent nIntent = getIntent();
        String userid = nIntent.getStringExtra("userid");
        AppLogs.logWarning("==newchat==userid=" + userid);
        if (ApplicationBase.userInfo != null) {
            ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), riv_header, avatarOptions);
        }

        recordTimeText = (TextView) findViewById(com.telrivio.R.id.tv_record_time);
        durationText = (TextView) findViewById(com.telrivio.R.id.tv_record_hint);
        bottomLayout = (RelativeLayout) findViewById(com.telrivio.R.id.rl_bottom_layout);
        waveView = (WaveViewCircle) findViewById(com.telrivio.R.id.waveViewCircle);
        waveView.setLevel(10);
        waveSquare = (WaveViewSquare2) findViewById(com.telrivio.R.id.waveViewSquare2);
        fadeAnimation = AnimationUtils.loadAnimation(this,
                com.telrivio.R.anim.from_buttom_tomiddle);
        dateItemHeight = DeviceUtils.dpToPx(this, 115.0F);
        bottomOffset = DeviceUtils.dpToPx(this, 115.0F);

        // initChat loads the history and the profile and creates chatDao when a user is logged in.
        // reloadMessages then reads the unread count from chatDao.
        initChat(userid);

        reloadMessages();

        audioPlayer.listener = recordListener;

        // Fixed temp paths: camera captures go to the images directory and CropPhoto output to the
        // temp directory, both named temp.jpg.
        cameraImagePath = new StringBuilder(String.valueOf(AppDirectories.imagesDir)).append("/temp.jpg").toString();
        cropOutputPath = new StringBuilder(String.valueOf(AppDirectories.tempDir)).append("/temp.jpg").toString();

        incomingCallShadow.setOnTouchListener(callDragListener);
        /**
         * 录音按钮手势操作
         */
        recordButton.setOnTouchListener(recordTouchListener);
        recordButton.setOnClickListener(null);
        // handleCallIntent runs after the views and history are ready, because an incoming call
        // posts UI work onto chatListView.
        handleCallIntent();

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // While a call id is set, losing audio focus turns the speaker off. Regaining focus turns
        // it on only when NetworkState reports no connection, and off otherwise.
        AudioFocusHelper.getInstance().setListener(new AudioFocusHelper.AudioFocusListener() {

            @Override
            public void onFocusLost() {
                if (StringUtil.isNotEmpty(NewChatActivity.callingUserId)) {
                    NewChatActivity.setSpeakerOn(false);
                }
            }

            @Override
            public void onFocusGained() {
                if (!NetworkState.getInstance().isConnected()) {
                    if (StringUtil.isNotEmpty(NewChatActivity.callingUserId)) {
                        NewChatActivity.setSpeakerOn(true);
                    }
                } else if (StringUtil.isNotEmpty(NewChatActivity.callingUserId)) {
                    NewChatActivity.setSpeakerOn(false);
                }
            }
        });
        if (allowCall != 1 && userInfo != null && !fromMatch) {
            hintText.setText("互相关注后才能呼叫对方(1)");
            hintText.setVisibility(View.GONE);
            callPanelHint.clearAnimation();
            callPanelHint.setVisibility(View.GONE);
        }
        //-----newtalk input----
        autoHeightLayout = (AutoHeightLayout) findViewById(com.telrivio.R.id.rootView);
        expressionCheckBox = (CheckBox) findViewById(com.telrivio.R.id.expressCheckBox);
        editTextPanel = findViewById(com.telrivio.R.id.editTextPanel);
        inputEdit = (EditText) findViewById(com.telrivio.R.id.editText);
        plusCheckBox = (CheckBox) findViewById(com.telrivio.R.id.plusCheckBox);

        expressionCheckBox.setOnCheckedChangeListener(this);
        plusCheckBox.setOnCheckedChangeListener(this);
        autoHeightLayout.setAutoHeightLayoutView(findViewById(com.telrivio.R.id.toolPanel));
        // Showing or resizing the keyboard unchecks both panel boxes and scrolls back to the end.
        autoHeightLayout.setOnHeightChangeListener(new AutoHeightLayout.OnHeightChangeListener() {

            @Override
            public void onKeyboardShown(int height) {
                super.onKeyboardShown(height);
                expressionCheckBox.setChecked(false);
                plusCheckBox.setChecked(false);
                loadHistory(true);
            }

            @Override
            public void onKeyboardHeightChanged(int height) {
                super.onKeyboardHeightChanged(height);
                loadHistory(true);
            }
        });

        final Button sendButton = (Button) findViewById(com.telrivio.R.id.sendButton);
        // Empty input shows the plus box; typing swaps it for the send button.
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmpty = s.length() == 0;
                sendButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
                plusCheckBox.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
            }

        });

        // loadDraft(true) restores the saved text and the panel that was open last.
        loadDraft(true);
        // On API 19 and above the title bar is made 30 px taller when screenHeight is under 1080,
        // and 60 px taller otherwise.
        if (Build.VERSION.SDK_INT >= 19) {
            // 设置titlebar的高度
            RelativeLayout titlebar = (RelativeLayout) findViewById(com.telrivio.R.id.public_titlebar_layout);
            ViewGroup.LayoutParams layoutParam = titlebar.getLayoutParams();
            if (ApplicationBase.screenHeight < 1080) {
                layoutParam.height += 30;
            } else {
                layoutParam.height += 60;
            }
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            titlebar.setLayoutParams(layoutParam);
        }
        // Index 0 is the automatic check done when the screen opens.
        updateGiftTips(0);
    }
    
    /**
     * Shows the gift tip at most three times: the first time ever, then at most once every 24
     * hours while gifttips_time is below 3. Each display increments the count. Any non-zero index
     * hides the tip, as after opening the gift shop; gender "1" selects the boy text.
     */
    private void updateGiftTips(int index) {
        if (giftTipsView != null) {
            if (index == 0) {
                long time = SharedPrefs.getLong("gifttips_lasttime");
                int i = SharedPrefs.getInt("gifttips_time", 0);
                if (i == 0 || (DeviceUtils.getHoursSince(time) >= 24 && i < 3)) {
                    if (ApplicationBase.userInfo != null
                            && StringUtil.isNotEmpty(ApplicationBase.userInfo.getGender())
                            && "1".equals(ApplicationBase.userInfo.getGender())) {
                        giftTipsView.setText(ResourceUtil.getString(R.string.chating_sendgift_tips_boy));
                    } else {
                        giftTipsView
                                .setText(ResourceUtil.getString(R.string.chating_sendgift_tips_girl));
                    }
                    giftTipsView.setVisibility(View.VISIBLE);
                    SharedPrefs.setLong("gifttips_lasttime", System.currentTimeMillis());
                    SharedPrefs.setInt("gifttips_time", i + 1);
                } else {
                    giftTipsView.setVisibility(View.GONE);
                }
            } else {
                giftTipsView.setVisibility(View.GONE);
            }
        }
        
    }

    /**
     * Binds the screen to a peer. It opens the message session, loads up to 1000 messages, sets
     * the adapter, reads the cached profile and fetches it again (task 3), clears the unread
     * count, loads the call right, and creates the do-not-disturb entry on the first chat.
     */
    private void initChat(String targetUserId) {

        Intent intent = getIntent();

        hasScrolled = false;

        // Without a logged-in userId no store is opened and the list starts empty.
        if (!StringUtil.isEmpty(userId)) {

            messageDao = ChatMessageDao.getInstance(userId);
            chatDao = ChatDao.getInstance(userId);

            if (!StringUtil.isEmpty(targetUserId)) {
                this.targetUserId = targetUserId;
            }
            // The session is opened for the peer; closeChat reopens it with nulls in onDestroy.
            messageDao.openSession(this.targetUserId, this.targetUserId);
        }

        LinkedList<ChatMessage> mMessageList = new LinkedList<ChatMessage>();

        if (messageDao != null) {
        		
        	messageDao.open();
        	
            // Reads messages 0 to 1000 of this conversation.
            LinkedList<ChatMessage> chatMessageList = messageDao.queryMessages(
                    this.targetUserId, this.targetUserId, 0, 1000);
            
            mMessageList.addAll(chatMessageList);
        }

        new ChatListBinder().bind(chatListView, this, chatAdapter);

        chatAdapter.setMessages(mMessageList);

        chatListView.setAdapter(chatAdapter);
        
        loadHistory(true);
        
        chatListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is never removed; the block runs on layout passes until the
                        // list has a height, then hasScrolled stops it (it relayouts the list itself).
                        if (!hasScrolled) {
                            hasScrolled = chatListView.getHeight() > 0;
                            listCenterY = chatListView.getHeight() / 2;
                            chatAdapter
                                    .setPaddingItem(new ChatPaddingItem(
                                            chatListView.getHeight()));
                            refreshLayoutParams();
                            
                            // The top spacer is half of the list height minus one date row, e.g. a
                            // 1000 px list with 345 px rows gives (1000 - 345) / 2 = 327. The
                            // footer uses bottomOffset in the same way.
                            topLayoutParams.height = (chatListView.getHeight() - dateItemHeight) / 2;
                            bottomLayoutParams.height = (chatListView.getHeight() - bottomOffset) / 2;
                            
                            topPanel.setLayoutParams(topLayoutParams);
                            bottomPanel.setLayoutParams(bottomLayoutParams);
                            // The flower orbit is centred on the screen's horizontal middle and
                            // listCenterY.
                            layoutOrbitIcons(Float.valueOf(screenWidth / 2f),
                                    Float.valueOf(listCenterY));
                            checkReadStatus();
                            chatAdapter.notifyDataSetChanged();
                            
                            loadHistory(true);
                        }
                    }
                });

        titleTextView = (TextView) findViewById(R.id.tv_title1);
        callTabText = (TextView) findViewById(R.id.tv_title2);
        distance = intent.getStringExtra("distance");
        // A distance of exactly "0.0km" is shown as "0.01km".
        if ("0.0km".equals(distance)) {
            distance = "0.01km";
        }
        friendShowName = intent.getStringExtra("friendShowName");

        if (!StringUtil.isEmpty(this.targetUserId)) {

            // Skipped when fromMatch is set, which keeps the profile that handleCallIntent
            // assigned.
            if(!fromMatch) {
            	new UserManager();
            	userInfo = UserManager.getUserInfo(this.targetUserId);
            }
            if (userInfo != null) {
                allowCall = StringUtil.toInt(userInfo
                        .getAllow_call());
                if (StringUtil.isNotEmpty(userInfo.getFriendly()))
                    distanceText.setText(ResourceUtil.getString(R.string.chating_friendly_text, userInfo.getFriendly()));
                if (allowCall != 1 && !fromMatch) { // 对方开启了来电才能打电话
                    updateCallPermissionUi();
                } else {
                    hintText.setVisibility(View.GONE);
                    callPanelHint.clearAnimation();
                    callPanelHint.setVisibility(View.GONE);
                    callButton.setVisibility(View.VISIBLE);
                    waveView.setVisibility(View.GONE);
                }
                if (userInfo != null
                        && !(StringUtil.isEmpty(userInfo.getNickname()))) {
                    this.friendShowName = userInfo.getNickname();
                } else if (userInfo != null
                        && !(StringUtil.isEmpty(userInfo.getUsername()))) {
                    this.friendShowName = userInfo.getUsername();
                }
                chatAdapter.setUserInfo(userInfo);
            }
            // The profile fetch receives the peer id, then location index 1, then index 0.
            Double[] da = ApplicationBase.getLocation();// 获取地理位置
            FetchUserInfoTask task = new FetchUserInfoTask(this,3);
            
            String[] params = new String[]{String.valueOf(this.targetUserId),String.valueOf(da[1]),String.valueOf(da[0])};
            
            task.execute(params);
         
        }

        if (StringUtil.isNotEmpty(this.friendShowName)) {
            titleTextView.setText(this.friendShowName);
        }

        callTabText.setText(this.distance);

        loadPeerAvatar();

        // The unread count for this peer is cleared, and the chat list and the message badge are
        // told to refresh.
        getChatUserDao().clearUnread(this.targetUserId);

        Intent intentNotify = new Intent(
                "com.telrivio.msg.refresh.chat.list");
        sendBroadcast(intentNotify);
        sendBroadcast(new Intent("com.telrivio.msg.refresh.chatmessage.count"));
        
        // -1 means no stored call right. It is then seeded from the number of call messages in the
        // history; e.g. 3 past calls store 3.
        callRight = callRightDao.getCallRight(this.targetUserId);
        
        if (callRight == -1) {
            List<ChatMessage> messages = messageDao.queryCallMessages(this.targetUserId); 
            if (messages.size() > 0) {
                callRightDao.setCallRight(this.targetUserId, messages.size());
            }
            callRight = messages.size();
        }
        AppLogs.logWarning("初始化的callRight:" + callRight + "  relationShip==" + allowCall);
        
        
        // The call control is applied again now that callRight has been loaded.
        if (allowCall != 1 && userInfo != null && !fromMatch) { // 对方开启了来电才能打电话
            updateCallPermissionUi();
        } else {
            hintText.setVisibility(View.GONE);
            callPanelHint.clearAnimation();
            callPanelHint.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
            waveView.setVisibility(View.GONE);
        }
        
        new UserManager();
        
        String chatUserId = this.targetUserId;
        
        UserDisturbDao dao = UserDisturbDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance)
                .getStringValue("userid"));
        
        Map<String,String> params = dao.getSettings(chatUserId);
        
        // No settings yet means this is the first chat with this peer.
        if(params.size() <= 0){
        	
        	// 首次聊天时在 msg_m 到 msg_n 之间随机取解锁条数，0 表示锁定
        	String m = SharedPrefs.getString("msg_m", "0");
            String n = SharedPrefs.getString("msg_n", "0");
            int min = Integer.parseInt(m);
            int max = Integer.parseInt(n);
            int unlock = 0;
            // With msg_m 2 and msg_n 5, Math.random in [0, 1) times 4 gives 0 to 3.99, so unlock
            // is 2 to 5 inclusive. When both are 0, unlock stays 0 and the peer is stored as
            // locked.
            if (!(min == 0 && max == 0)) {
                unlock = min + (int) (Math.random() * (max - min + 1));
            }
            params.put("userid", chatUserId);
            if(unlock != 0){
            	
            	params.put("unlockNum", ""+unlock);
            	
            	params.put("islock", "false");
            	
            	dao.saveSettings(chatUserId, "false", ""+unlock);
            	
            }else{
            	
            	params.put("unlockNum", ""+unlock);
            	
            	params.put("islock", "true");
            	
            	dao.saveSettings(chatUserId, "true", ""+unlock);
            }
        }
        
        // extras now holds the peer's settings, whether they were loaded or just created.
        extras = params;
        
        loadHistory(true);
    }

    private ChatDao getChatUserDao() {
        if (chatDao == null) {
            chatDao = ChatDao.getInstance(userId);
        }
        return chatDao;
    }

    /**
     * Refreshes the unread badge. More than 9 unread uses the wide red background. The text is
     * always cleared, so only the dot shows, and the badge is hidden at 0.
     */
    public final void reloadMessages() {

        int num = chatDao.getUnreadCount(targetUserId);
        if (num > 9) {
            newMessageCountText.setBackgroundResource(R.drawable.ms_red_bg);
        } else {
            newMessageCountText
                    .setBackgroundResource(R.drawable.ms_red_bg1);
        }
        newMessageCountText.setText("");
        if (num > 0) {
            newMessageCountText.setVisibility(View.VISIBLE);
        } else {
            newMessageCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Reattaches the message callback and the upload receiver, marks the peer's messages read, and
     * reapplies the speaker state during a call.
     */
    @Override
    protected void onResume() {
        super.onResume();

        uploadReceiver.a(this);

        inBackground = false;

        // The message callback is set again on each resume and cleared in onDestroy.
        DorrerelInterface.setMessageCallback(messageReceiver);
        // 设置当前聊天用户的已读数量
        messageDao.markRead(targetUserId);
        // 设置当前未读消息已读
        chatDao.clearUnread(targetUserId);

        // 查看是否有未播放的礼物
        if (StringUtil.isEmpty(callingUserId)) {
            // Gifts are not replayed while a call is in progress.
            playUnplayedGift();
        }

        SipMessageReceiver.clearNotification();
        NotificationHelper.cancelNotification(123456789);

           // While a call is in progress, the speaker toggle's state is applied again on every
           // resume.
           if(!StringUtil.isEmpty(callingUserId)){
                if(speakerToggle.isChecked()){
                        setSpeakerOn(true);
                } else{
                        setSpeakerOn(false);
                }
           }

    }

    @Override
    protected void onPause() {
        super.onPause();

        uploadReceiver.b(this);

        // From here on, call time updates also go to the notification.
        inBackground = true;
    }

    /**
     * Scans the whole list. Received messages other than types 2, 10, 3 and 9 that are not yet
     * state 6 get a ReadMsg receipt and state 6. Received voice or video in state 11 is reset to
     * 0, and own non-call messages still at 0 become 4. The store and the list change together,
     * and the list redraws once at the end.
     */
    public final synchronized void checkReadStatus(){
        
        AppLogs.logWarning("chatdebug","doReadCheck()");
        
        if (chatAdapter.getMessages().size() > 0) {
            boolean isRefresh = false;
            for (int i = 0; i < chatAdapter.getMessages().size(); i++) {
                
                ChatMessage cm = chatAdapter.getMessages().get(i);
                
                AppLogs.logWarning("chatdebug","cm.getCommType()"+cm.getCommType());
                AppLogs.logWarning("chatdebug","cm.getState()"+cm.getState());
                AppLogs.logWarning("chatdebug","cm.getMsgSendType()"+cm.getMsgSendType());
                
                if (cm.getCommType() != 2
                        && cm.getCommType() != 10
                        && cm.getState() != 6
                        && cm.getCommType() != 3
                        && cm.getCommType() != 9
                        && cm.getMsgSendType().equals("receiver")) {

                    AppLogs.logWarning("chatdebug","do doReadCheck()");
                    
                    String jsonStr = ChatMessageHelper.toJson(cm,
                            userId);

                    ChatMessageHelper
                            .sendMessage("ReadMsg",
                                    jsonStr,targetUserId);
                    AppLogs.logWarning("chatdebug","error 1");
                    cm.setState(6);
                    isRefresh = true;
                    getMessageDao().updateState(
                            cm.getMsgID(), 6);
                }
                // 语音
                if ((cm.getCommType() == 2 ||cm
                        .getCommType()==10) && cm.getState() == 11
                        && cm.getMsgSendType().equals(
                                "receiver")) {

                    // State 11 is the one onMessageReceived sets while a voice download runs.
                    // Finding it when the screen opens resets it to 0.
                    getMessageDao().updateState(
                            cm.getMsgID(), 0);
                    cm.setState(0);
                    isRefresh = true;
                }

                // 自己发出的消息 状态为0发送中的表示发送失败
                if (cm.getCommType() != 3
                        && cm.getState() == 0
                        && cm.getMsgSendType().equals(
                                "send")) {
                	
                    getMessageDao().updateState(
                            cm.getMsgID(), 4);
                    cm.setState(4);
                    isRefresh = true;
                }
            }
            
            if (isRefresh) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    
    
    }

    /**
     * 播放最新一条未播放的礼物，并把之前的礼物标记为已播放
     */
    private synchronized void playUnplayedGift() {
        if (chatAdapter.getMessages().size() > 0) {
            for (int i = chatAdapter.getMessages().size() - 1; i >= 0; i--) {
                ChatMessage cm = chatAdapter.getMessages().get(i);
                if (cm != null && cm.getCommType() == 6
                        && cm.getLocalFileName().equals("unplay")) {

                    // The played marker is written to the message and the store before the
                    // animation, so a later resume finds nothing to replay.
                    cm.setLocalFileName("played");

                    messageDao.updateLocalFileName(cm.getMsgID(), "played");

                    Gift gift = GiftParser.parse(cm.getBody());
                    if (gift != null) {
                        refreshFriendly(StringUtil.toInt(gift.getFriendly()));
                        showPlusAnimation(Float.parseFloat(gift.getFriendly()));
                        // 播放礼物动画
                        AppBroadcasts.sendShowGiftAnimation(gift.getImage(),
                                cm.getFileLength() + "", 2);
                    }

                    for (int k = i - 1; k >= 0; k--) {
                        ChatMessage m = chatAdapter.getMessages().get(k);
                        if (m != null && m.getCommType() == 6) {
                            m.setLocalFileName("played");
                            messageDao.updateLocalFileName(m.getMsgID(), "played");
                        }
                    }
                    break;
                }
            }
        }
    }


    /*
     * 录音时跟踪手指位置：上滑到取消区域则松手取消发送
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AppLogs.logWarning("chatdebug","根容器按下");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Any finger lift anywhere closes the private-image overlay that onAction 9 opened.
            if (callActive) {
                cancelImage.setVisibility(View.GONE);
                cancelImage.clearAnimation();
                albumButtonIcon.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                callActive = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (isRecording) {
                int[] xy = new int[2];
                durationText.getLocationInWindow(xy);
                int cancelSendPositionY = xy[1];
                // Same offsets as the initial placement: the floating button is centred on the
                // finger, 10 px left and 40 px up.
                int x = (int) event.getX()
                        - (floatingButton.getWidth() / 2) - 10;
                int y = (int) event.getY()
                        - (floatingButton.getHeight() / 2) - 40;
                // The cancel zone is entered when the hint's window y exceeds the button top plus
                // 5. With the hint at 800, a button top of 790 cancels and 796 sends.
                if (cancelSendPositionY > y + 5) {
                    durationText.setTextColor(0xffff0000);
                    durationText.setText("松开手指，取消发送");
                    floatingButton.setText("松手\n取消");
                    canRecord = false;
                } else {
                    durationText.setTextColor(0xffffffff);
                    durationText.setText("手指上滑，取消发送");
                    floatingButton.setText("松手\n发送");
                    canRecord = true;
                }
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
                floatingButton.setLayoutParams(params);
            }
        }
        // The event always continues to normal dispatch, so the views still receive it.
        return super.dispatchTouchEvent(event);
    }


    /**
     * 加载输入草稿
     *
     * @param switchPanel 是否按草稿记录的输入方式切换面板
     */
    private void loadDraft(boolean switchPanel) {
        // With no stored behaviour the text panel opens. Otherwise the draft is restored with the
        // cursor at its end, and inputWay 0 reopens the bottom bar with the record and call
        // buttons.
        UserBehaviorDao dao = new UserBehaviorDao(UserDatabaseManager.getInstance().getDatabase(
                userId), this);
        UserBehavior behavior = dao.getBehavior(targetUserId);
        if (behavior == null) {
            showToolPanel(false);
        } else {
            inputEdit.setText(DraftFormatter.format(this, behavior.getDraft()));
            inputEdit.setSelection(inputEdit.getText().length());
            if (switchPanel) {
                if (behavior.getInputWay() == 0) {
                    showInputPanel();
                } else {
                    showToolPanel(false);
                }
            }
        }
    }

    /**
     * Switches to the bottom bar with the record and call buttons and hides the text panel and
     * keyboard. The first time for each user it also shows the call hint 600 ms later with its
     * dismiss animation.
     */
    private void showInputPanel() {
        if (inputPanelOpen) {
            callTimeLayout.setVisibility(View.VISIBLE);
        }


        if (SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue(
                userId + "firstOutWaveTip", true)) {
            SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue(
                    userId + "firstOutWaveTip", false);
            callPanelHint.postDelayed(new Runnable() {

                @Override
                public void run() {
                    callPanelHint.setVisibility(View.VISIBLE);
                    playHintDismissAnimation(NewChatActivity.this);
                }
            }, 600);
        }

        KeyboardUtil.hideKeyboard(this, inputEdit);

        bottomBox.setVisibility(View.VISIBLE);
        editTextPanel.setVisibility(View.GONE);
        loadHistory(true);
    }

    /**
     * Switches to the text input panel and hides the call timer and the bottom bar. openChildPanel
     * also opens the keyboard or the more panel.
     */
    private void showToolPanel(final boolean openChildPanel) {
        callTimeLayout.setVisibility(View.GONE);


        editTextPanel.setVisibility(View.VISIBLE);
        bottomBox.setVisibility(View.GONE);


        if (openChildPanel) {
            if (inputEdit.getText().length() > 0) {
                // When there is a draft, the keyboard opens 200 ms after the panel switch.
                // Otherwise plusCheckBox is checked instead.
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtil.showKeyboard(NewChatActivity.this, inputEdit);
                    }
                }, 200);
            } else {
                plusCheckBox.setChecked(true);
            }
        }
        
        loadHistory(true);
           
    }

    /**
     * 切换工具面板中的fragment
     *
     * @param fragmentClass
     */
    private void showFragment(Class<? extends Fragment> fragmentClass) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Fragments are detached, not removed, so switching back reattaches the same instance
        // found by its class-name tag.
        if (currentFragment != null) {
            fragmentTransaction.detach(currentFragment);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentClass.getName());
            fragmentTransaction.add(R.id.toolPanel, fragment, fragmentClass.getName());
        } else {
            fragmentTransaction.attach(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        // Executing pending transactions now makes the fragment's view exist before the panel is
        // shown.
        fragmentManager.executePendingTransactions();
        findViewById(R.id.toolPanel).setVisibility(View.VISIBLE); // the panel closeAutoView hid shows the fragment
        currentFragment = fragment;
    }

	/**
	 * Shows the call control for the stored call right, only while no call is active. 0 or -1
	 * shows the energy ball at level 10, 1 shows it at level 50, and anything higher shows the
	 * call button. The first time the button appears for a peer (tip flag 0) it blinks six times
	 * with 300 ms reversing fades, and the flag becomes 1.
	 */
	private void updateCallPermissionUi() {
		callRight = callRightDao.getCallRight(targetUserId);
		AppLogs.logWarning("devuser", "当前呼叫权限:" + callRight);
		if (StringUtil.isEmpty(callingUserId)) {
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

	/**
	 * Fill-after keeps the hint at the animation's final frame.
	 */
	static void playHintDismissAnimation(NewChatActivity activity) {
		activity.callPanelHint.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.wavetip_int_no_tdismiss);
		animation.setFillAfter(true);
		activity.callPanelHint.startAnimation(animation);
	}

	/**
	 * Resets NetworkState, then treats the new intent as a call intent unless chatVisible is set,
	 * in which case the flag is consumed instead.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		NetworkState.getInstance().reset();
		if (!chatVisible) {
			AppLogs.logWarning("devuser", "onNewIntent()");
			intentHandled = false;
			// setIntent must come before handleCallIntent, which reads getIntent.
			setIntent(intent);
			handleCallIntent();
		} else {
			chatVisible = false;
		}
		super.onNewIntent(intent);
	}

	/**
	 * With both called_callid and called_userid present it starts an incoming call. Otherwise the
	 * callout extra places an outgoing call, and a plain intent only switches the conversation to
	 * the intent's userid.
	 */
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

			// A caller other than the open peer saves the current draft, and the screen is
			// reloaded for the caller.
			if (!callerId.equals(targetUserId)) {
				saveDraftMessage();
				initChat(callerId);
			}

			pendingMessage = null;
			// callingUserId is assigned inline as userId followed by the current millis, e.g.
			// "u1" at 1700000000000 gives "u1" + "1700000000000". It becomes the message id, and
			// while non-empty updateCallPermissionUi does nothing.
			final ChatMessage cm = ChatMessageHelper.create(callerId, userId, userInfo == null ? "" : userInfo.getNickname(), callingUserId = userId + String.valueOf(System.currentTimeMillis()), "", 3, "", 0L, 12,
					"receiver");
			// This screen now receives the call broadcasts.
			callHolder = this;
			// The call message is stored and written as the conversation's latest record before it
			// reaches the list.
			messageDao.insertMessage(cm);
			ChatRecord cr = new ChatRecord();
			cr.setMsgID(cm.getMsgID());
			cr.setBody(cm.getBody());
			cr.setUserid(targetUserId);
			cr.setUnreadCount(0);
			cr.setCreateTime(cm.getCreateTime());
			cr.setCommType(cm.getCommType());
			getChatUserDao().saveRecord(cr);
			Intent intent2 = new Intent("com.telrivio.msg.refresh.chat.list");
			sendBroadcast(intent2);

			// UI work waits 500 ms. The message then joins the list, the drag listener is armed,
			// the panels close, the answer animation and ringing start, and the call timeout
			// begins.
			chatListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatAdapter.getMessages().add(cm);
					callHeadLayout.setOnTouchListener(callDragListener);
					resetRecordState();
					hideInputPanels();
					showInputPanel();
					closeEmojiPanel(NewChatActivity.this);
					incomingCallShadow.setVisibility(View.VISIBLE);
					actionPanel.setVisibility(View.VISIBLE);
					callPanelHint.clearAnimation();
					callPanelHint.setVisibility(View.GONE);
					// The answer frame animation loops until resetCallViews or the answer branch
					// clears the view's background.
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

			// Outgoing call: wakes the screen, reads fromMatch and the peer's cached profile. A
			// matched call also adopts that profile as userInfo and paints a blurred avatar
			// background, or the blurred default background if loading fails.
			if (intent.getBooleanExtra("callout", false)) {
				acquireWakeScreen();
				fromMatch = intent.getBooleanExtra("fromMatch", false);
				AppLogs.logWarning("devuser", "fromMatch:" + fromMatch);
				String uId = intent.getStringExtra("userid");
				new UserManager();
				UserInfo info = UserManager.getUserInfo(uId);
				if (fromMatch) {
					userInfo = info;
					ImageLoader.getInstance().loadImage(userInfo.getAvatar_large(), avatarOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							Bitmap bd1 = BitmapFactory.decodeResource(getResources(), R.drawable.ms_call_bg);
							// Both here and in loadPeerAvatar the call background is blurred with
							// radius 4.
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
				// A plain open switches to the intent's user unless a call is in progress. The
				// local variable hides the static field of the same name inside this block.
				final String callingUserId = intent.getStringExtra("userid");
				getChatUserDao().clearUnread(callingUserId);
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
	 * Each listed code resets NetworkState and stores that code as its state; any other code does
	 * nothing.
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
	 * Cancels the call timeout. Both references are nulled so startCallTimeout builds new ones,
	 * since a cancelled Timer cannot schedule again.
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
	 * Arms a one-shot timeout for the current call message: 67 s when the message is addressed to
	 * the peer, 60 s otherwise. When it fires, the call is ended and stored as 17 on the main
	 * thread. Nothing is scheduled when there is no call id or no matching message.
	 */
	static void startCallTimeout(final NewChatActivity activity) {
		// The message is looked up once, when the timer is armed.
		final ChatMessage message = activity.chatAdapter.findMessageById(callingUserId);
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
							activity.finishCallWithState(17);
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

	/**
	 * Places a call to userInfo. It refreshes callRight when it is 0 and starts the call
	 * (startMatch when fromMatch). On success it turns the call button into an end button, stores
	 * the call message and appends it to the list.
	 */
	private void startOutgoingCall() {
		if (userInfo == null) {
			ToastHelper.showToast(this, "呼叫失败,请检查网络(1)", Toast.LENGTH_SHORT);
		} else {
			// A stored -1 is seeded from the history's call messages, as in initChat.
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
			if (fromMatch) {
				b = DorrerelInterface.startMatch(userInfo.getUserid(), "");
			} else {
				b = DorrerelInterface.startCall(userInfo.getUserid());
			}
			// A false return only shows a toast; no call message is created.
			if (!b) {
				ToastHelper.showToast(this, "呼叫失败,请检查网络(2)", Toast.LENGTH_SHORT);
			} else {
				callButton.clearAnimation();
				callButton.setVisibility(View.VISIBLE);
				waveView.setVisibility(View.GONE);
				// The message id is also assigned to callingUserId.
				final ChatMessage cm = ChatMessageHelper.create(userId, targetUserId, ApplicationBase.userInfo.getNickname(), callingUserId = userId + String.valueOf(System.currentTimeMillis()), "", 3, "", 0L, 13,
						"receiver");
				callHolder = this;
				recordButton.setImageResource(R.drawable.ms_lt_voice_no);
				recordButton.setOnTouchListener(null);
				callButton.setText("结束");
				callButton.setBackgroundResource(R.drawable.endcall_button_bg);
				callButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.btn_call) {
							callButton.setEnabled(false);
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
								resumeAfterMatch();
							}
						}
					}
				});
				// For peers who do not allow calls, the stored right is reset to 0 and the energy
				// ball goes back to level 10.
				if (allowCall != 1 && !fromMatch) {
					CallRecordDao callRight = callRightDao;
					String userid = targetUserId;
					Cursor c = null;
					try {
						c = callRight.queryRows("call_right", null, "userid=?", new String[] { userid }, null);
						if (c != null && c.getCount() > 0 && c.moveToNext()) {
							ContentValues values = new ContentValues();
							values.put("right", 0);
							callRight.updateRows("call_right", values, "userid=?", new String[] { userid });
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
				cr.setMsgID(cm.getMsgID());
				cr.setBody(cm.getBody());
				cr.setUserid(targetUserId);
				cr.setUnreadCount(0);
				cr.setCreateTime(cm.getCreateTime());
				cr.setCommType(cm.getCommType());
				getChatUserDao().saveRecord(cr);
				Intent intent2 = new Intent("com.telrivio.msg.refresh.chat.list");
				sendBroadcast(intent2);
				AppLogs.logWarning("devuser", "startcalltime7:" + System.currentTimeMillis());
				chatAdapter.getMessages().add(cm);
				chatAdapter.notifyDataSetChanged();
				loadHistory(true);
			}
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

				// The round head in the call panel gets the raw bitmap, and the small avatar is
				// then built from it.
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					((RoundImageView) callHeadLayout.getChildAt(0)).setImageBitmap(arg2);

					// 绘制白底圆形带边框的头像
					ImageView imageView = avatarView;
					// The small avatar is a white disc the size of the view's smaller side, with
					// the photo clipped to a circle inside it, inset by the stroke width. A 120 px
					// view with a 4 px stroke gives a 112 px photo.
					int smallImageRadius = Math.min(avatarView.getWidth(), avatarView.getHeight());
					int smallImageRoundStrokeWidth = getResources().getDimensionPixelSize(R.dimen.head_image_pop_round_stroke_width);
					// Before layout the view measures 0, so the bitmap's smaller side is used
					// instead.
					if (smallImageRadius <= 0) {
						smallImageRadius = Math.min(arg2.getWidth(), arg2.getHeight());
					}
					Bitmap bitmap = Bitmap.createBitmap(smallImageRadius, smallImageRadius, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(Color.WHITE);
					canvas.drawCircle(smallImageRadius / 2, smallImageRadius / 2, smallImageRadius / 2, paint);

					int height = smallImageRadius - smallImageRoundStrokeWidth * 2;
					// If the stroke takes up the whole size, the bitmap's smaller side is used for
					// the photo.
					if (height == 0) {
						height = Math.min(arg2.getWidth(), arg2.getHeight());
					}
					Bitmap scaled = Bitmap.createScaledBitmap(arg2, height, height, false);
					Bitmap sbmp = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
					Canvas bc = new Canvas(sbmp);
					Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
					bc.drawCircle(height / 2, height / 2, height / 2, pt);

					// SRC_IN keeps the photo only where the circle was drawn, which gives the
					// round crop.
					pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					bc.drawBitmap(scaled, 0, 0, pt);

					canvas.drawBitmap(sbmp, smallImageRoundStrokeWidth, smallImageRoundStrokeWidth, paint);
					imageView.setImageBitmap(bitmap);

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
			// Without an avatar URL the default call background is shown, if it decodes.
			Bitmap bd1 = BitmapFactory.decodeResource(getResources(), R.drawable.ms_call_bg);
			if (!BitmapUtil.isInvalid(bd1)) {
				backgroundView.setImageBitmap(bd1);
			}
		}
	}

	public final void startRinging() {
		AudioManager audioManager = NetworkState.getInstance().getAudioManager();
		int mode = audioManager.getRingerMode();
		// Any ringer mode except silent vibrates. The pattern starts with 700 ms off, then 1000 ms on,
		// and so on; repeat index 0 loops it until stopRinging cancels it.
		if (mode != AudioManager.RINGER_MODE_SILENT) {
			try {
				if (vibrator == null) {
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				}
				if (vibrator != null) {
					vibrator.vibrate(new long[] { 700L, 1000L, 700L, 1000L }, 0);
				}
			} catch (Exception ignored) {

			}
		}
		// In vibrate mode the same looping pattern is started again, replacing the one above. No sound
		// is played in this mode.
		if (mode == AudioManager.RINGER_MODE_VIBRATE) {
			try {
				if (vibrator == null) {
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				}
				if (vibrator != null) {
					vibrator.vibrate(new long[] { 700L, 1000L, 700L,
							1000L }, 0);
				}
			} catch (Exception ignored) {

			}
		}
		// Normal mode vibrates and also loops the ring sound until SoundPlayer.stop() is called.
		if (mode == AudioManager.RINGER_MODE_NORMAL) {
			// setInputVisible(true) shows the bottom bar before the ring starts.
			setInputVisible(true);
			SoundPlayer.playRaw(this, R.raw.ring, true);
		}

	}

	/**
	 * Called from many paths whether or not anything is ringing; a null vibrator is skipped.
	 */
	public final void stopRinging() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		SoundPlayer.stop();
	}

	private void acquireWakeScreen() {
		// 点亮屏幕、越过锁屏并保持常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The 5 s timeout lets the lock release itself even if no call-ending path runs.
		wakeLock.acquire(5000L);
	}

	/**
	 * Posts what and obj to messageHandler, so callers on worker threads such as closeTask reach
	 * the UI on the main thread.
	 */
	public final void onServiceEvent(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		this.messageHandler.sendMessage(message);
	}
	/**
	 * Runs once per matched call: clears fromMatch and restores the normal call control for this
	 * peer.
	 */
	private void resumeAfterMatch()
	{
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

	/**
	 * Acts only for a matched call: shows msg as a pop tip and leaves match mode. Nothing is sent
	 * to the peer.
	 */
	public final void sendChatText(String msg) {

		if (fromMatch) { // 从匹配页面过来的
			com.elvoria.model.broadcast.AppBroadcasts.sendPopTips(msg); 
			
			resumeAfterMatch();	
		}
	}

	/**
	 * Ends a call that was rejected or never connected. It stops timers, sounds and animations,
	 * restores the idle call and record buttons, stores the call message as state 15 with the
	 * status text as body, clears callingUserId and refreshes the chat list. It may also offer the
	 * do-not-disturb screen once.
	 */
	public final void onCallHungUp() {

		callPanelHint.clearAnimation();
		callPanelHint.setVisibility(View.GONE);
		cancelTimers();
		DorrerelInterface.stopVoice();
		SoundPlayer.stop();
		setInputVisible(true);
		this.inputPanelOpen = false ;
		 
		// Removing the listener before cancel keeps the drop animation's end callback from
		// running.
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
		// The head is re-centred vertically in the action panel, ready for the next incoming call.
		callHeadLayout.layout(callHeadLayout.getLeft(),
				(actionPanel.getHeight() / 2)
						- (callHeadLayout.getHeight() / 2),
				callHeadLayout.getRight(),
				(actionPanel.getHeight() / 2)
						+ (callHeadLayout.getHeight() / 2));

		actionPanel.setVisibility(View.GONE);
		incomingCallShadow.setVisibility(View.GONE);
		callButton.setOnClickListener(this);

		if (callTimer != null) {
			callTimer.cancel();
		}
		if (closeTask != null) {
			closeTask.cancel();
		}
		stopRinging();
		// The store and the list copy both get state 15 and the status text. This requires the
		// call message to still be in the list, because findMessageById's result is used directly.
		messageDao.updateState(callingUserId, 15);
		messageDao.updateBody(callingUserId, callStatusText.getText().toString());
		chatAdapter.findMessageById(callingUserId).setBody(callStatusText.getText().toString());

		callStatusText.postDelayed(new Runnable() {
			@Override
			public void run() {
				callStatusText.setText("");
				speakerToggle.setVisibility(View.GONE);
				muteToggle.setVisibility(View.GONE);
			}
		}, 500L);

		chatAdapter.findMessageById(callingUserId).setState(15);
		AudioFocusHelper.getInstance().stop();
		// Clearing callingUserId marks the call as over; updateCallPermissionUi below acts only
		// once it is empty.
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
			// If the previous rejection was less than ten minutes ago, the prompt is shown and a
			// flag keeps it from showing again for this user; otherwise the current time starts a
			// new window. Rejections 7 minutes apart show it; rejections 12 minutes apart only
			// restart the window.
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
		
    	// Releasing a wake lock that is no longer held throws, so the held state is checked first.
    	if(wakeLock.isHeld())
    	{
    		wakeLock.release();
    	}
    	
    	NotificationHelper.cancelNotification(123456789);
    	
		// Both toggles and the engine's mic mute are reset together, so the next call starts
		// unmuted.
		speakerToggle.setChecked(false);
		muteToggle.setChecked(false); 
		DorrerelInterface.setMicMute(false);
		  
	}

	/**
	 * Ends a call after the callee side or a normal end. Like onCallHungUp it resets the call UI,
	 * and it also finishes pendingMessage. If the store still reads 14, it becomes 16 with the
	 * elapsed seconds, and the held message is appended with its duration and a fresh time.
	 * NetworkState is set to 30, and calls of 60 s or more add a gift suggestion.
	 */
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
		incomingCallShadow.setVisibility(View.GONE);
		callButton.setOnClickListener(this);
		// The status text is saved as the call body before it is cleared 500 ms later.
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
				speakerToggle.setVisibility(View.GONE);
				muteToggle.setVisibility(View.GONE);
			}
		}, 500L);

		if (pendingMessage != null) {
			if(this.messageDao.getMessage(callingUserId) != null && this.messageDao.getMessage(callingUserId).getState() == 14)
			{
				this.messageDao.updateStateAndDuration(
						callingUserId,
						16,
						(System.currentTimeMillis() - pendingMessage
								.getCreateTime()) / 1000);
				pendingMessage.setState(16);
			}
			
			// The duration is whole seconds since the call message was created; 95 500 ms ago
			// gives 95.
			pendingMessage
					.setFileLength((System.currentTimeMillis() - pendingMessage
							.getCreateTime()) / 1000);
			// The creation time moves to now, so the call message carries the end time as it is
			// appended last.
			pendingMessage.setCreateTime(System.currentTimeMillis());
			chatAdapter.getMessages().add(pendingMessage);
			messageDao.refreshMessageTime(callingUserId);
		} 
		AudioFocusHelper.getInstance().stop();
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
		
		
		// A call of at least 60 s adds a local gift suggestion: comm type 8, shown as received
		// from the peer, already in state 6, with a giftshop tag link for this peer.
		// saveRecentMessage skips type 8 when picking the latest record.
		if (pendingMessage != null && pendingMessage.getFileLength() >= 60) { 
			// 添加送礼提示消息
			final ChatMessage message = new ChatMessage();
			message.setMsgID(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")
					+ String.valueOf(System.currentTimeMillis()));
			message.setCommType(8);
			AppLogs.logWarning("CallDebug","error 2");
			message.setState(6);
			message.setFromUserid(targetUserId);
			message.setToUserid(userId);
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
		  
		speakerToggle.setChecked(false);
		muteToggle.setChecked(false); 
		DorrerelInterface.setMicMute(false);
		
	}

	/**
	 * Ends a call with the given stored state; the caller outcomes and the timeouts use it. With
	 * pendingMessage held it finishes the message like finishCallWaiting. Without it, only the
	 * state of the list and store copies changes. States 17, 18, 13 and 20 also set NetworkState
	 * to 32.
	 */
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
		// The body is updated only when a connected call's message is held.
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
				speakerToggle.setVisibility(View.GONE);
				muteToggle.setVisibility(View.GONE);
			}
		}, 500L);
		if (pendingMessage != null) {

			// The store's state and duration change only while it still reads 14, the state that
			// connection (case 9) writes.
			ChatMessage storedMessage = this.messageDao.getMessage(callingUserId);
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
			// Without pendingMessage the call message must still be in the list, because
			// findMessageById's result is used directly.
			chatAdapter.findMessageById(callingUserId).setState(state);
			this.messageDao.updateState(callingUserId, state);// 修改数据库的状态
		}
		
		AudioFocusHelper.getInstance().stop();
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
			message.setToUserid(userId);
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
		  
		speakerToggle.setChecked(false);
		muteToggle.setChecked(false); 
		DorrerelInterface.setMicMute(false);
		 
	}

	public static void endCall() {
		DorrerelInterface.endCall();
	}
  
	public static void answerCall(int port) {
		DorrerelInterface.answerCall(port);
	}

	/**
	 * Starts the in-call clock. closeTask runs at once and then every second, formatting the
	 * elapsed time and posting it as message 1. If formatting throws, the timer and task are
	 * cancelled and onCallPingError logs it.
	 */
	public final void startCallPing() {
		callPinger = new com.elvoria.nearby.timer.ElapsedClock();
		callTimer = new Timer("call_ping");
		closeTask = new TimerTask() {
			@Override
			public final void run() {
				try {
					onServiceEvent(1, callPinger.advanceAndFormat());
				} catch (Exception e1) {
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
		// The avatar drops by half the root layout's height minus 47 dp plus 30 dp. A 1600 px
		// layout at 3 px per dp moves 800 - 141 + 90 = 749 px.
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
				activity.autoHeightLayout.getHeight() / 2
						- DeviceUtils.dipToPx(activity, 47.0F)
						+ DeviceUtils.dipToPx(activity, 30.0F));
		// RELATIVE_TO_SELF for both pivots makes them relative to the view itself, so the 0.9 scale is
		// centred on the avatar.
		ScaleAnimation animation1 = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		set.addAnimation(animation);
		set.addAnimation(animation1);
		set.setInterpolator(new AccelerateInterpolator(activity, null));
		// Both parts run together over 600 ms with an accelerating interpolator.
		set.setDuration(600L);
		activity.avatarView.setVisibility(View.VISIBLE);
		activity.avatarView.startAnimation(set);
		// The listener is attached after startAnimation. The hang-up paths clear it before
		// cancelling, so cancelling triggers no callbacks.
		set.setAnimationListener(new AvatarAnimationEndListener(activity));
	}
	/**
	 * 获取实例
	 */
	public static NewChatActivity getInstance() {
		return instance;
	}

	/**
	 * 按列表高度布局录音波形图与浮点按钮
	 */
	static void layoutRecordWave(NewChatActivity activity) {
		// The wave area is half the list height plus 108 dp, and the bottom layout adds 48 dp to
		// that. A 1200 px list at 2 px per dp gives a 600 + 216 = 816 px wave and a 912 px layout.
		float halfListHeight = activity.chatListView.getHeight() / 2.0F;
		float waveHeight = DeviceUtils.dpToPx(activity, 108.0F) + halfListHeight;
		int waveHeightPx = (int) waveHeight;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.bottomLayout.getLayoutParams();
		layoutParams.height = DeviceUtils.dpToPx(activity, 48.0F) + waveHeightPx;
		activity.bottomLayout.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams waveParams = (RelativeLayout.LayoutParams) activity.waveSquare.getLayoutParams();
		waveParams.height = waveHeightPx;
		activity.waveSquare.setLayoutParams(waveParams);
		// The level percentage leaves 30 dp free at the top: with 816 px and 60 px, (816 - 60) *
		// 100 / 816 is about 92.6.
		float percent = (waveHeight - DeviceUtils.dpToPx(activity, 30.0F)) * 100.0F / waveHeight;
		activity.waveSquare.setWaveLevel(waveHeight, percent);
		int[] location = new int[2];
		// The record button's screen position, shifted 10 px left and 40 px up, places the
		// floating button, which becomes visible 100 ms later.
		activity.recordButton.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, x - 10, y - 40);
		activity.floatingButton.setLayoutParams(params);
		activity.messageHandler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.floatingButton.setVisibility(View.VISIBLE);
			}
		}, 100L);
		// Recording starts at once; BottomLayoutShowRunnable is then posted to messageHandler2.
		activity.audioPlayer.startRecord();
		activity.messageHandler2.post(new BottomLayoutShowRunnable(activity));
	}

	/**
	 * 发送语音消息
	 */
	static void sendVoiceMessage(NewChatActivity activity, String fileName, long fileLength) {
		// Voice goes out as type 2 with an empty body; the recording travels as the local file.
		// The recorder's length is in ms; the message carries whole seconds, as the receive side reads it.
		activity.sendFileMessage("", 2, fileName, fileLength / 1000L);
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
		if (!StringUtil.isEmpty(userId)) {
			ChatMessage chatMessage = null;
			// Message ids take the same userId-plus-millis form as call ids.
			String msgId = userId+String.valueOf(System.currentTimeMillis());
			// Text (0), long text (7) and question (11) messages need a non-empty body and are
			// dropped without notice otherwise. Other types carry their content in localFileName.
			if(commType==0){
				if (StringUtil.isEmpty(body)) {
					return;
				}
				chatMessage = ChatMessageHelper.create(userId, targetUserId, userName, msgId, body, commType, localFileName, length, 0, "send");
				dispatchMessage(chatMessage,false);
			}else if(commType==7 ||commType==11){
				if (StringUtil.isEmpty(body)) {
					return;
				}
				chatMessage = ChatMessageHelper.create(userId, targetUserId, userName, msgId, body, commType, localFileName, length, 0, "send");
				dispatchMessage(chatMessage,false);
			}else{
				chatMessage = ChatMessageHelper.create(userId, targetUserId, userName, msgId, body, commType, localFileName, length, 0, "send");
				// For video, a 500 x 375 JPEG thumbnail is written to the audio directory as
				// <msgId>localSmallVideo.bmp before sending. A failed write is ignored.
				if(chatMessage.getCommType()==10){
					// 生成视频缩略图
					Bitmap backBitmap =VideoFrameExtractor.extractFrame(chatMessage.getLocalFileName()); 
					String smallMsgId=chatMessage.getMsgID();
					Bitmap smallbackBitmap = Bitmap.createScaledBitmap(backBitmap, 500, 375, false);
					String smallBankPath=AppDirectories.audioDir+"/";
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
		// Does nothing while autoScroll is false.
		if (!autoScroll) return;
		AppLogs.logWarning("chat_debug", "scollListToT===first==" + isFirst);
		// isFirst jumps straight to the end. Otherwise, 100 ms later, the list smooth-scrolls over
		// 1.5 s by twice 145 dp plus one date row per message after the first. Ten messages at 3
		// px per dp give 870 + 345 * 9 = 3975 px.
		if (isFirst) {
			chatListView.setSelection(chatListView.getBottom());
			refreshLayoutParams();
		} else {
			chatListView.postDelayed(new Runnable() {
				@Override
				public final void run() {
					chatListView.smoothScrollBy(DeviceUtils.dpToPx(NewChatActivity.this, 145.0F)
							* 2 + dateItemHeight * (chatAdapter.getMessages().size() - 1), 1500);
					refreshLayoutParams();
				}
			}, 100L);
		}
	}

	/**
	 * 30 ms later it reapplies the spacer params, with the footer at half the list height minus a
	 * date row, then jumps to the end.
	 */
	private void refreshLayoutParams() {
		chatListView.postDelayed(new Runnable() {
			@Override
			public final void run() {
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
			// A flower within 2.5 s of the previous one is dropped entirely, neither stored nor
			// sent. Sends at 0 s and 2 s keep only the first.
			if (System.currentTimeMillis() - lastEventTime <= 2500L) {
				AppLogs.logWarning("chat_debug", "阻止重复送花一次");
				return;
			}
			lastEventTime = System.currentTimeMillis();
		}
		
		// isres marks the resend path (onAction 6). The message is already listed and stored, so
		// only its state is written.
		if (!isres) {
			if (chatMessage != null) {
				chatAdapter.getMessages().add(chatMessage);
				chatAdapter.notifyDataSetChanged();
			
				if (chatMessage.getCommType() == 5) {
					loadHistory(true);
					// For flowers, the orbit is laid out 100 ms later around the list centre, 7.5
					// dp lower when the last row shows a date. The adapter then animates the
					// message named by flowerAnimMsgId.
					chatListView.postDelayed(new Runnable() {
						@Override
						public final void run() {
							AppLogs.logWarning("chat_debug", "送花动画2");
	                        if (chatAdapter.getMessages()
									.get(chatAdapter.getMessages().size() - 1).isShowDate())
	                            layoutOrbitIcons(Float.valueOf(screenWidth / 2.0f), Float.valueOf(listCenterY + DeviceUtils.dpToPx(NewChatActivity.this, 15.0f) / 2));
	                        else 
	                        	layoutOrbitIcons(Float.valueOf(screenWidth / 2.0f), Float.valueOf(listCenterY));
	                        flowerAnimMsgId = chatMessage.getMsgID();
	                        flowerAnimating = true;
	                        chatAdapter.notifyDataSetChanged();
						}
					}, 100L);
				} else {
					loadHistory(false);
				}
			}
			messageDao.insertMessage(chatMessage);
		} else {
			messageDao.updateState(chatMessage.getMsgID(), chatMessage.getState());
		}
		// 刷新列表内容
		ChatRecord recentMessage = new ChatRecord();
		recentMessage.setMsgID(chatMessage.getMsgID());
		recentMessage.setBody(chatMessage.getBody());
		recentMessage.setUserid(targetUserId);
		recentMessage.setUnreadCount(0);
		if(distance==null){
			distance="0.0";
		}

		// The distance is stored as a number after removing '>', '<' and 'km'; ">1.5km" becomes
		// 1.5.
		recentMessage.setDistance(StringUtil.toDouble(distance.replace(">", "").replace("<", "").replaceAll("km", "")));
		recentMessage.setCreateTime(chatMessage.getCreateTime());
		recentMessage.setCommType(chatMessage.getCommType());
		ChatDao chatUsersDao = getChatUserDao();
		chatUsersDao.saveRecord(recentMessage);
		Intent intent2 = new Intent("com.telrivio.msg.refresh.chat.list");
		sendBroadcast(intent2);
		
		AppLogs.logWarning("chat_debug", "发出去的消息类型:" + chatMessage.getCommType());
		// Text-like types go out directly, as payloads named after their kind: 0 as Text, 7 as
		// LongText, 11 as SincereWords and 5 as flower.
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
		// Video is uploaded by MessageFileUploadService with the message id and file path, and
		// uploadReceiver sends the Video message when the upload completes. Images (1), voice (2),
		// private images (9) and other file types go through MessageSendTask.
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
							HttpHelper.HttpResult uploadResult = (HttpHelper.HttpResult) ob;
							// On HTTP 200 with errno 0 the server's mid replaces the body, and the
							// message is sent under a type name taken from its comm type. Any
							// other response marks it 4 in both the list and the store.
							if (uploadResult.statusCode == 200) {
								JSONObject json = OperateJson.ReadJsonString(uploadResult.body,false);
								if (json != null) {
									String errorCode = OperateJson.getString(json, "errno");
									if(Integer.parseInt(errorCode)==0){
										AppLogs.logWarning("chat_debug","消息已上传成功");
										String mid = "";
										try {
											mid = json.getString("mid");
										} catch (JSONException e1) { }
										chatMessage.setBody(mid);
										chatMessage.setPace("100");
										chatMessage.setState(1); // 修改传送状态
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
			// The upload kind is image for 1 and audio for 2; other types, such as private images
			// (9), pass an empty kind.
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
		if (message.getState() == 5) {
			AppLogs.logWarning("chat_debug", "error 5");
			message.setState(6);
			activity.getMessageDao().updateState(message.getMsgID(), 6);
			ChatMessageHelper.sendMessage("ReadMsg", ChatMessageHelper.toJson(message, activity.userId), activity.targetUserId);
		}
		// Any current playback stops before the new file starts; AdapterRefreshRunnable is posted
		// 100 ms later.
		activity.stopAudio();
		if (message != null && !StringUtil.isEmpty(message.getLocalFileName())) {
			activity.audioPlayer.play(message.getLocalFileName());
		}
		activity.messageHandler2.postDelayed(new AdapterRefreshRunnable(activity), 100L);
	}

	/**
	 * 停止播放消息音频
	 */
	public final void stopAudio() {
		audioPlayer.stop();
	}

	/**
	 * Formats whole seconds for the recording timer: 7 gives "0:07", 42 gives "0:42", and 60 or
	 * more shows "1:00".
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
		// Both back controls and the unread badge leave through finish, which asks first during a
		// call.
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
			// The overflow menu offers the verification invite only when the peer's avatar_verify
			// is not "1". ChatMenuListener handles the chosen ids.
			ArrayList<MenuItem> items = new ArrayList<MenuItem>(6);
			items.clear();
			MenuItem menuItem4 = new MenuItem(4,"查看资料");
			MenuItem menuItem6 = new MenuItem(7, "清空聊天记录");
			MenuItem menuItem8 = new MenuItem(5,"举报");
			MenuItem menuItem9 = new MenuItem(6,"拉黑");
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
			dialog.setActionListener(new ChatMenuListener(this));
			dialog.show();
		}else if (i == R.id.btn_speakon) { 
			// 扬声器
			if (speakerToggle.isChecked()){
				// speakerToggle drives the speaker; muteToggle drives the microphone mute.
				setSpeakerOn(true);
			}else{
				setSpeakerOn(false);
			}
		} else if (i == R.id.btn_mute) { 

			if (muteToggle.isChecked()) {
				// Mic mute follows the toggle directly.
				DorrerelInterface.setMicMute(true);
			} else {
				DorrerelInterface.setMicMute(false);
			}
		} else if (i == R.id.backButton) { 		// 返回键  
			showInputPanel();
		} else if (i == R.id.sendButton) { 			// 发送
			// The send button checks send_message in the same way as the record button. When
			// sending is allowed, the text is converted and sent as long text (type 7) and the
			// field is cleared.
			UserSendMessage sendInfo = userInfo == null ? null : userInfo.getSend_message();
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
					showButtonDialog(sendInfo.getContent(),sendInfo.getButton());
				}
			}else{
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
			showEmojiPanel();
			editTextPanel.clearAnimation();
			ViewAnimator.startAnimation(this,editTextPanel,R.anim.slide_up_up,false,new ViewAnimator.EmptyAnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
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
				callButton.postDelayed(new Runnable() { 
					@Override
					public void run() {
						callButton.setEnabled(true);
					}
				}, 1000L);
				
				// For peers without call permission the stored right is then set to 0, so
				// updateCallPermissionUi shows the level-10 energy ball again afterwards.
				startOutgoingCall();
				if (allowCall != 1 && !fromMatch) {
					callRightDao.setCallRight(targetUserId, 0);
				}
			} else {
				Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
			}
		} else if (i == R.id.waveViewCircle) {  	// 能量球
			AppLogs.logWarning("chat_debug", "点击能量球关系");
			// Tapping the energy ball goes through startCall, which checks make_call first.
			startCall();
		}
		
	}
    
    /**
     * Adds a gift's friendliness to the peer's profile and label. Each permission whose status is
     * a number below the new total is unlocked by setting it to "0": send_image "50" unlocks at 51
     * but not at exactly 50. Without a profile the label shows just the offset; offsets of 0 or
     * less change nothing.
     */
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
    
    /**
     * Shows the gain with the pattern ".0", so 5 gives "+5.0" and 0.5 gives "+.5". The label hides
     * when the scale animation ends.
     */
    private void showPlusAnimation(Float friendlyGain){
    	if(StringUtil.isNotEmpty(targetUserId)){
    		DecimalFormat df=new DecimalFormat(".0");
    		String dis=df.format(friendlyGain);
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

    /**
     * Asks the server to invite userId to verify their avatar. The result goes to
     * InviteRequestCallback, and the handle is kept in inviteVerifyRequest.
     */
    static void requestInviteAvatarVerify(NewChatActivity activity, String userId) {
        RequestParams params = new RequestParams("http://api.example/invite_avatar_verify.php");
        HttpHelper.applyRequestParams(params);
        params.addBodyParameter("userid", userId);
        // The password is MD5(MD5(userid) + salt).
        params.addBodyParameter("pwd",
                MyCrpty.MD5(new StringBuilder(String.valueOf(MyCrpty.MD5(userId))).append("YOUR_VERIFY_SALT").toString()));
        activity.inviteVerifyRequest = x.http().get(params, new InviteRequestCallback(activity));
    }
    
    /**
     * Handles a message pushed for this account. It plays a sound or vibrates when the screen is
     * on and the app is in the foreground. If the sender is the open peer, it also updates the
     * conversation record, handles gifts and voice downloads, sends read receipts and appends the
     * message.
     */
    @Override
    public final void onMessageReceived(final ChatMessage chatMessage) {
    	callPanelHint.clearAnimation();
        callPanelHint.setVisibility(View.GONE);
    	boolean screenOn=powerManager.isScreenOn();
		UserSet m_userSet = UserSetDao.getUserSet(ApplicationBase.loginInfo.getUserid());
		if (m_userSet == null) {
			m_userSet = new UserSet();
		}
		// The sound plays only for the open peer, with system sound setting 0 and no call in
		// progress. Vibration needs m_shake 1 and the set2VibratorMode preference, and is a single
		// one-second pulse.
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
		
		// Messages from other users only trigger the sound or vibration above.
		if(targetUserId.equals(chatMessage.getFromUserid())){
			getChatUserDao().clearUnread(targetUserId);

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
			
			// For a non-call message from a peer without call permission, the stored call right is
			// read again and the call control refreshed.
			if(chatMessage.getCommType()!=3 && allowCall!=1 && !fromMatch){
		    	callRight=callRightDao.getCallRight(targetUserId);
		    	AppLogs.logWarning("chat_debug", "收到消息后的callRight:"+callRight);
		    	updateCallPermissionUi();
		    }

			// A voice message (type 2) is stored as 11 while it downloads to <msgId>.amr in the
			// audio directory. It becomes 5 with the local path when done, or 4 on failure. Its
			// read receipt is sent later, when it is played.
			if (chatMessage.getCommType() == 2) {
				final String url = RequestFactory.buildMessageUrl(chatMessage.getBody());

				chatMessage.setState(11);
				getMessageDao().updateState(chatMessage.getMsgID(), 11);
				ApkDownloader downloader = new ApkDownloader(url, new ApkDownloader.DownloadCallback() {
					@Override
					public void onProgress(int progress) {
						
					}
					
					@Override
					public void onFailed() {
						chatMessage.setState(4);
						getMessageDao().updateState(chatMessage.getMsgID(), 4);
                        chatAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFinished(String savePath) {
						chatMessage.setState(5);
						chatMessage.setLocalFileName(savePath);
						getMessageDao().updateDownloadedFile(chatMessage.getMsgID(), savePath);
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
				String readMsgJson = ChatMessageHelper.toJson(chatMessage, userId);
				ChatMessageHelper.sendMessage("ReadMsg", readMsgJson,targetUserId);
				AppLogs.logWarning("chat_debug", "error 6");
				chatMessage.setState(6);
				getMessageDao().updateState(chatMessage.getMsgID(), 6);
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
							layoutOrbitIcons(Float.valueOf(screenWidth/2.0F),
									Float.valueOf(listCenterY+DeviceUtils.dipToPx(NewChatActivity.this, 15.0F)/2));
						}else{
							layoutOrbitIcons(Float.valueOf(screenWidth/2.0F), Float.valueOf(listCenterY));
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
			
			// Private images are loaded ahead of time into the image cache.
			if(chatMessage.getCommType()==9){
				String url = RequestFactory.buildMessageUrl(chatMessage.getBody());
				ImageLoader.getInstance().loadImage(
					url, avatarOptions,null);
			}
		}
    }
    
    /**
     * Applies a delivery state from messageHandler code 14 to the first list message with that id;
     * -1 means no change. Only the list copy is updated here.
     */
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

    /**
     * Records the peer's read receipt on the matching message: ack 1 and the current time, and for
     * a video also state 6 in the list and store. The list redraws even when no id matched.
     */
    @Override
    public final void onMessageRead(String msgID) {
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
	
    /**
     * Scrolls down over the rows from position to position + movedCount. The two end rows count as
     * half rows and the rows between as full rows, using dateItemHeight for date rows and
     * bottomOffset otherwise. From 4 to 6 with 345 px rows: 172 + 345 + 172 = 689 px over 300 ms.
     */
    public final void scrollToPosition(final int position, final int movedCount) {
    	chatListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int scrollHeight = 0;
				for (int i = position; i <= position + movedCount; i++) {
					ChatMessage msg = chatAdapter.getMessages().get(i);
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

	/**
	 * Task callbacks by id: 1 is the report result, 2 the block result, 3 the fetched profile, 9
	 * the unlock result and 10 the question result.
	 */
	@Override
	public final void onResult(int taskID, Map<String, Object> dataMap) {
		if (taskID == 1) {
			String result = (String) dataMap.get("result");
			try {
				if (!StringUtil.isEmpty(result)) {
					JSONObject jo = OperateJson.ReadJsonString(result, false);
					// errno 0 confirms the report, 103 shows the server's content when present,
					// and other codes are silent.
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
				// A successful block saves the peer locally with the current time and closes the
				// chat.
				blacklist.saveBlackUser(targetUserId, dateFormat.format(new Date()));
				ToastHelper.showToast(this, "拉黑成功", Toast.LENGTH_SHORT);
				finish();
			}
		} else if (taskID == 3){
			UserInfo friendInfo=(UserInfo)dataMap.get("userInfo");
			if(friendInfo!=null){
				// The fetched profile replaces the cached one and drives the distance record,
				// title, call control, avatar and message style.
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
		} else if (taskID == 9) {
			loadingDialog.dismiss();
			int errno = (Integer) dataMap.get("result");
			// errno 0 shows the success text, 619 the low-balance text, and anything else the
			// failure text.
			ToastHelper.showToast(this, errno == 0 ? "解锁成功" : errno == 619 ? "金币余额不足" : "解锁失败", Toast.LENGTH_SHORT);
		} else if (taskID == 10) {
			// The question request is finished. errno 0 sends the whole result as a question
			// message (type 11), 619 opens the recharge alert, and other codes toast the server's
			// content.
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

	@Override
	public final void onAction(int actionID, Map data) {
		// 方法回调
		if (actionID == 1) {
			LinearLayout LL1 = (LinearLayout) data.get("linearlayout");
			final ChatMessage item = (ChatMessage) data.get("item");
			// Tapping any row except image, video and long text scrolls that row toward the list
			// centre.
			if (item.getCommType() != 1
					&& item.getCommType() != 10
					&& item.getCommType() != 7) {
				int top = listCenterY;
				// Bottom is the row's vertical midpoint. For a row spanning 100 to 300 it is 200.
				// The list is scrolled by Bottom minus listCenterY over 300 ms, 30 ms after
				// the tap. Nothing moves when listCenterY already equals the midpoint.
				int Bottom = LL1.getTop() + (LL1.getBottom() - LL1.getTop())
						/ 2;
				int Height = LL1.getBottom() - LL1.getHeight() / 2;
				if (top != Height) {
					chatListView.postDelayed(new ScrollRunnable(NewChatActivity.this, Bottom, top), 30);

				}

			}
			// Images open in PhotosActivity with all image messages of the conversation in list
			// order, starting at the tapped one. A local file is used when present, otherwise the
			// server URL; curretPage stays -1 if the tapped id has no match.
			if (item.getCommType() == 1) {
				if (StringUtil.isEmpty(item.getBody())
						&& StringUtil.isEmpty(item.getLocalFileName())) {
					return;
				}
				String body = "";
				UserPhotos userPhotos = new UserPhotos();
				ArrayList<DragUserAlbumInfo> AlbumInfoList = new ArrayList<DragUserAlbumInfo>();
				DragUserAlbumInfo userAlbumInfo = null;
				int j = 0;
				int curretPage = -1;
				for (int i = 0; i < chatAdapter.getMessages().size(); i++) {
					if (chatAdapter.getMessages().get(i).getCommType() == 1) {
						if (item.getMsgID() != null
								&& chatAdapter.getMessages().get(i).getMsgID() != null) {
							if (item.getMsgID().equals(
									chatAdapter.getMessages().get(i).getMsgID())) {
								curretPage = j;
							}
						}
						userAlbumInfo = new DragUserAlbumInfo();
						if (StringUtil.isEmpty(chatAdapter.getMessages().get(i)
								.getLocalFileName())) {
							body = RequestFactory
									.buildMessageUrl(chatAdapter.getMessages().get(i)
											.getBody());
						} else {
							body = "file:/"
									+ chatAdapter.getMessages().get(i)
											.getLocalFileName();
						}
						userAlbumInfo.m_icoNetWorkUrl = body;
						userAlbumInfo.m_id = 0;
						userAlbumInfo.m_imageNetWorkUrl = body;
						userAlbumInfo.m_myPraiseCount = 0;
						userAlbumInfo.m_myTreadCount = 0;
						userAlbumInfo.m_ord = i;
						userAlbumInfo.m_praiseCount = 0;
						userAlbumInfo.status = "1";
						AlbumInfoList.add(userAlbumInfo);
						j++;
					}
				}
				userPhotos.setAlbumInfos(AlbumInfoList);
				Intent intent = new Intent(NewChatActivity.this,
						PhotosActivity.class);
				intent.putExtra("userPhotos", userPhotos);
				intent.putExtra("userid", targetUserId);
				intent.putExtra("userNickname", userInfo.getNickname());
				intent.putExtra("curretPage", curretPage);
				intent.putExtra("isFromHead", false);
				intent.putExtra("isFromPhotos", false);
				intent.putExtra("fromMessageList", true);
				startActivity(intent);

			} else if (item.getCommType() == 10) {

				UserReceiveVideo userReceiveVideo = null;
				if (userInfo == null) {
					userReceiveVideo = null;
				} else {
					userReceiveVideo = userInfo.getReceive_video();
				}

				// Received videos check the peer's receive_video status: "502" opens the VIP alert
				// and other non-"0" statuses show a throttled hint. Otherwise the peer's video
				// plays from the server URL and an own video from its local file.
				if (item.getMsgSendType().equals("receiver")
						&& userReceiveVideo != null
						&& !userReceiveVideo.getStatus().equals("0")) {

					if (userReceiveVideo.getStatus().equals("502")) {
						Intent intent2 = new Intent(NewChatActivity.this,
								AlertDialogActivity.class);
						intent2.putExtra("from", "newChat_buyvip");
						intent2.putExtra("title", "温馨提示");
						intent2.putExtra("content", userReceiveVideo
								.getContent());
						intent2.putExtra("ok_text", "知道了");
						intent2.putExtra("cancel_text", "取消");
						startActivity(intent2);
					} else {
						if (contentShown == false) {
							showHint(userReceiveVideo.getContent());
							contentShown = true;
							chatListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									NewChatActivity.resetTipShown(NewChatActivity.this);
								}
							}, 1500);
						}
					}

				} else {
					String url = "";
					if (item.getFromUserid().equals(targetUserId)) {
						url = RequestFactory
								.buildMessageUrl(item.getBody());
						ActivityNavigator.openVideo(NewChatActivity.this,
								url, item.getMsgID());
					} else {
						url = item.getLocalFileName();
						ActivityNavigator.openVideo(NewChatActivity.this,
								url, item.getMsgID());
					}
				}
			} else if (item.getCommType() == 5) {
				// 重播花动画
				if (!flowerAnimating) {
					AppLogs.logWarning("chatdev", "开始重播送花动画!");
					if (item.isShowDate()) {
						AppLogs.logWarning("chatdevx", "item.isShowDate()");
						// The replay is anchored at the horizontal screen centre and at
						// listCenterY. It is shifted down by half of 15 dp in pixels when the
						// row shows a date header.
						layoutOrbitIcons(Float.valueOf(screenWidth / 2.0f),
								Float.valueOf(listCenterY
										+ DeviceUtils.dpToPx(this, 15.0f) / 2));
					} else {
						layoutOrbitIcons(Float.valueOf(screenWidth / 2.0f),
								Float.valueOf(listCenterY));
					}
					flowerAnimMsgId = item.getMsgID();
					flowerAnimating = true;
					chatAdapter.notifyDataSetChanged();
				}
			} else if (item.getCommType() == 3) {
				// Tapping a call row places a call, like the call button but without the
				// one-second lockout.
				if (StringUtil.isEmpty(callingUserId)) {
					hintText.clearAnimation();
					hintText.setVisibility(View.GONE);
					callPanelHint.clearAnimation();
					callPanelHint.setVisibility(View.GONE);
					startOutgoingCall();
					if (allowCall != 1 && !fromMatch) {
						callRightDao.setCallRight(targetUserId, 0);
					}
				} else {
					Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
				}
			} else if (item.getCommType() == 6) {
				// Gifts open GiftDetailActivity: type 3 with the gift total for received gifts,
				// type 2 for sent ones.
				if (item.getFromUserid().equals(targetUserId)) {
					Gift g = GiftParser.parse(item.getBody());
					Intent intent = new Intent(NewChatActivity.this,
							GiftDetailActivity.class);
					intent.putExtra("gift", g);
					intent.putExtra("type", 3);
					intent.putExtra("receiver_id", targetUserId);
					intent.putExtra("gift_total", (int) item.getFileLength());
					startActivity(intent);
				} else {
					Gift g = GiftParser.parse(item.getBody());
					Intent intent = new Intent(NewChatActivity.this,
							GiftDetailActivity.class);
					intent.putExtra("gift", g);
					intent.putExtra("type", 2);
					intent.putExtra("receiver_id", targetUserId);
					startActivity(intent);
				}

			}
		} else if (actionID == 2) {
			// Action 2 records a flower count on a call message, once per message id, sets
			// NetworkState to 39 and sends the count as a flower message.
			synchronized (stateLock) {
				String sendFlowerCallMsgId = (String) data
						.get("sendFlowerCallMsgId");
				if (currentMsgId.equals(sendFlowerCallMsgId)) {
					return;
				}
				currentMsgId = sendFlowerCallMsgId;
				int flowerNumber = (Integer) data.get("flowerNumber");
				sendCallCommand(39);
				chatAdapter.findMessageById(sendFlowerCallMsgId).setFlowerNumber(
						flowerNumber);
				messageDao.updateFlowerNumber(sendFlowerCallMsgId, flowerNumber);
				chatAdapter.notifyDataSetChanged();
				sendFileMessage(String.valueOf(flowerNumber), 5, "", 0);
			}
		} else if (actionID == 3) {
			// Action 3 only sets NetworkState to 38.
			sendCallCommand(38);
		} else if (actionID == 6) {

			ChatMessage cm = (ChatMessage) data.get("chatMessage");
			// Action 6 resends a failed message: the row shows state 0 and dispatchMessage takes
			// the resend path. Without a network only a toast is shown.
			if (NetworkUtil.hasNetwork()) {
				cm.setState(0);
				if (chatAdapter != null) {
					chatAdapter.notifyDataSetChanged();
				}
				dispatchMessage(cm, true);
			} else {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			}
		} else if (actionID == 8) {
			int position = (Integer) data.get("position");
			// Long-press menu: copy for long text (type 7) and delete for every row.
			// MessageMenuListener acts on the chosen message.
			final ChatMessage cm = chatAdapter.getMessages().get(position);

			if (cm != null) {
				ArrayList<MenuItem> items;
				items = new ArrayList<MenuItem>(4);
				if (cm.getCommType() == 7) {
					items.add(new MenuItem(2, "复制"));
				}
				items.add(new MenuItem(0, "删除该消息"));
				MenuDialog menuDialog = new MenuDialog(NewChatActivity.this);
				menuDialog.setTitle("请选择");
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setItems(items);
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setActionListener(new MessageMenuListener(NewChatActivity.this, cm));

				menuDialog.show();
			}
		} else if (actionID == 9) {
			UserReceivePrivateImage userReceivePrivateImage = null;
			if (userInfo == null) {
				userReceivePrivateImage = null;
			} else {
				userReceivePrivateImage = userInfo
						.getReceive_private_image();
			}
			// Action 9 opens a private image. When receive_private_image is restricted, only the
			// VIP alert or the hint is shown.
			if (userReceivePrivateImage != null
					&& !userReceivePrivateImage.getStatus().equals("0")) {
				if (userReceivePrivateImage.getStatus().equals("502")) {
					Intent intent2 = new Intent(NewChatActivity.this,
							AlertDialogActivity.class);
					intent2.putExtra("from", "newChat_buyvip");
					intent2.putExtra("title", "温馨提示");
					intent2.putExtra("content",
							userReceivePrivateImage.getContent());
					intent2.putExtra("ok_text", "知道了");
					intent2.putExtra("cancel_text", "取消");
					startActivity(intent2);
				} else {
					if (contentShown == false) {
						showHint(userReceivePrivateImage.getContent());
						contentShown = true;
						chatListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								NewChatActivity.resetTipShown(NewChatActivity.this);
							}
						}, 1500);
					}
				}
				return;
			}
			/* 用于销毁消息状态的变更 */
			final ChatMessage item = (ChatMessage) data.get("item");
			// The first open marks the message read in the store with markAsRead and sets ack 1 on
			// the row.
			if (item.getAck() == 0) {
				item.setAck(1);
				ChatMessageDao
						.getInstance(SharePreferenceHelp.getInstance(
								ApplicationBase.instance).getStringValue(
								"userid")).markAsRead(
								item.getMsgID());
				chatAdapter.notifyDataSetChanged();
			}

			final String url = RequestFactory.buildMessageUrl(item
					.getBody());
			// The overlay shows at once; callActive lets the next finger lift close it.
			albumButtonIcon.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			callActive = true;
			ImageLoader.getInstance().loadImage(url, avatarOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							cancelImage.setVisibility(View.VISIBLE);
							Animation loadingAnimation = AnimationUtils
									.loadAnimation(NewChatActivity.this,
											R.anim.wait_animation);
							cancelImage.startAnimation(loadingAnimation);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							cancelImage.setVisibility(View.GONE);
							cancelImage.clearAnimation();
							albumButtonIcon
									.setImageResource(R.drawable.ms_common_def_header);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							cancelImage.setVisibility(View.GONE);
							cancelImage.clearAnimation();
							albumButtonIcon.setImageBitmap(arg2);
							// Once the image has loaded, its burn countdown starts, unless one is
							// already running for this id.
							if (pendingFireThreads.get(item.getMsgID()) == null) {
								FireMessageThread privateMessageDestroyThread = new FireMessageThread(
										item.getMsgID());
								privateMessageDestroyThread.start();
								pendingFireThreads.put(item.getMsgID(),
										privateMessageDestroyThread);
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							cancelImage.setVisibility(View.GONE);
							cancelImage.clearAnimation();
							albumButtonIcon
									.setImageResource(R.drawable.ms_common_def_header);
						}
					});
		} else if (actionID == 12) {
			ChatMessage item = (ChatMessage) data.get("item");
			// Action 12 answers a question. The chosen answer is written into the body as question
			// and answer lines, the answer's aid is reported with AnswerFetchTask, the question is
			// saved as answered in preferences, and the new body is sent as type 11.
			int answer = (Integer) data.get("answer");
			NearbyParser parser = new NearbyParser();
			QuestionMessageEntity questionMessageEntity = parser.parseQuestion(item
					.getBody());
			// After the question text is expanded, each occurrence of "answer" in the body is
			// replaced with "null".
			String body = item.getBody().replace(
					questionMessageEntity.getQuestion().getQcontent(),
					"问：" + questionMessageEntity.getQuestion().getQcontent()
							+ "\\n" + "答："
							+ questionMessageEntity.getAnswer().get(answer).getAcontent())
					.replace("answer", "null");
			String qaid = questionMessageEntity.getQaid();
			String aid = questionMessageEntity.getAnswer().get(answer).getAid();
			new AnswerFetchTask(this).execute(qaid, aid);
			UserConstants.questionAsAnswer.put(questionMessageEntity.getQaid(),
					true);
			sendFileMessage(body, 11, "", 0);
			SharedPrefs.setString("questionAnswer",
					new Gson().toJson(UserConstants.questionAsAnswer));
		} else if (actionID == 7) {
			synchronized (fallFlowerLock) {
				// 防止重复动画
				if (System.currentTimeMillis() - lastFlowerTime > 1500) {
					int num = (Integer) data.get("num");
					AppLogs.logWarning("chatdev", "doFallFlower()");
					// The falling rose colour follows the count: orange under 3, red for 3 or 4,
					// gold for 5 or more.
					if (num < 3) {
						flowerImage0
								.setImageResource(R.drawable.ms_lt_rose_orange);
					} else if (num == 3 || num == 4) {
						flowerImage0
								.setImageResource(R.drawable.ms_lt_rose_red);
					} else {
						flowerImage0
								.setImageResource(R.drawable.ms_lt_rose_gold);
					}
					final Animation animation1 = AnimationUtils.loadAnimation(
							this, R.anim.fall_follows0);
					// The animation starts 400 ms later through StartAnimationRunnable;
					// FlowerAnimationListener is attached before then.
					flowerImage0.postDelayed(new StartAnimationRunnable(NewChatActivity.this, animation1), 400);
					animation1.setAnimationListener(new FlowerAnimationListener(NewChatActivity.this));
					lastFlowerTime = System.currentTimeMillis();
				} else {
					AppLogs.logWarning("chatdev", "阻止重复送花动画一次");
				}
			}
		}
	}

	/** 隐藏阅后即焚图片 */
	static void dismissPrivateImage(final NewChatActivity activity) {
		// The dark bar hides at once; the image is hidden and callActive cleared when the
		// animation ends.
		activity.bottomBar.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.alpha_scale_rotate_privateimage);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				activity.albumButtonIcon.setVisibility(View.GONE);
				callActive = false;
			}
		});
		activity.albumButtonIcon.setAnimation(animation);
	}

    /**
     * 显示举报对话框
     */
    public final void showReportDialog() {
        // Each of the five reasons runs ReportUserTask with the peer id, the reason id 1 to 5 and
        // an empty third argument. onResult task 1 shows the outcome.
        final MenuDialog customizeHeadpicMenu = new MenuDialog(this);
        List<MenuItem> items = new ArrayList<>();
        MenuItem dialogsMenuItemInfo1 = new MenuItem(1, "恶意骚扰");
        MenuItem dialogsMenuItemInfo2 = new MenuItem(2, "色情信息");
        MenuItem dialogsMenuItemInfo3 = new MenuItem(3, "恶意欺骗");
        MenuItem dialogsMenuItemInfo4 = new MenuItem(4, "垃圾广告");
        MenuItem dialogsMenuItemInfo5 = new MenuItem(5, "盗用他人资料");
        items.add(dialogsMenuItemInfo1);
        items.add(dialogsMenuItemInfo2);
        items.add(dialogsMenuItemInfo3);
        items.add(dialogsMenuItemInfo4);
        items.add(dialogsMenuItemInfo5);
        customizeHeadpicMenu.setItems(items);
        customizeHeadpicMenu.setTitle("选择举报的原因");
        customizeHeadpicMenu.setActionListener(new MenuDialog.ActionDialogListener() {
            @Override
            public void onMenuItemClick(int itemID, MenuDialog thisDiaLogs) {
                switch (itemID) {
                    case 1: {
                        reportReason = 1;
                        new ReportUserTask(NewChatActivity.this).execute(new String[] { targetUserId,
                                String.valueOf(reportReason), "" });
                        break;
                    }
                    case 2: {
                        reportReason = 2;
                        new ReportUserTask(NewChatActivity.this).execute(new String[] { targetUserId,
                                String.valueOf(reportReason), "" });
                        break;
                    }
                    case 3: {
                        reportReason = 3;
                        new ReportUserTask(NewChatActivity.this).execute(new String[] { targetUserId,
                                String.valueOf(reportReason), "" });
                        break;
                    }
                    case 4: {
                        reportReason = 4;
                        new ReportUserTask(NewChatActivity.this).execute(new String[] { targetUserId,
                                String.valueOf(reportReason), "" });
                        break;
                    }
                    case 5: {
                        reportReason = 5;
                        new ReportUserTask(NewChatActivity.this).execute(new String[] { targetUserId,
                                String.valueOf(reportReason), "" });
                        break;
                    }
                }
            }
        });
        customizeHeadpicMenu.show();

    }

    /**
     * 清空聊天记录
     */
    public final void clearChatHistory() {
        if (callingUserId.equals("")) { // 通话中清空对应的表，否则清空总表和消息表
            if (messageDao != null) {
                messageDao.deleteMessages(targetUserId);
            }
            getChatUserDao().deleteRecord(targetUserId);
            chatAdapter.getMessages().clear();
            chatAdapter.notifyDataSetChanged();

            /* 通知聊天列表更新数据 */
            Intent intent = new Intent("com.telrivio.msg.refresh.chat.list");
            sendBroadcast(intent);
        } else {
            // With a connected call's message held aside, the list is emptied. Before connection
            // the last row, the call message, is kept. messageDao.deleteMessages is then called
            // with the call id.
            if (pendingMessage != null) {
                chatAdapter.getMessages().clear();
                chatAdapter.notifyDataSetChanged();
            } else {
                ChatMessage cm = chatAdapter.getMessages().get(chatAdapter.getMessages().size() - 1);
                chatAdapter.getMessages().clear();
                chatAdapter.getMessages().add(cm);
                chatAdapter.notifyDataSetChanged();
            }
            messageDao.deleteMessages(callingUserId);
        }
    }

    /**
     * 显示拉黑用户对话框
     */
    public final void showBlockDialog() {
        // Confirm runs BlockUserTask for the peer; onResult task 2 saves the block and closes the
        // chat on success.
        final CustomizeDialog dialoge = new CustomizeDialog(NewChatActivity.this);

        /* 对话框标题 */
        dialoge.setTitle("确定要拉黑TA吗?");

        /* 设置对话框内容 */
        dialoge.showLeftMessage(ResourceUtil.getString(R.string.sure_report_hint));

        /* 设置对话框属性 */
        dialoge.setCancelable(true);

        /* 设置按钮文字 */
        dialoge.setButtonTexts("确认", "取消", null);
        dialoge.setButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog.DialogButtonListener() {
            @Override
            public void onButtonClick(CustomzieHelp.DialogPick pickType, CustomizeDialog thisDialogs, Object Tag1,
                    Object Tag2) {
                if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
                    new BlockUserTask(NewChatActivity.this).execute(new String[] { targetUserId });

                } else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {

                }
            }
        });
        dialoge.show();

    }

    /**
     * Tears down in order: the message callback and audio focus, the session, the timers, the
     * pending request, the receiver, the static instance and callHolder when they point here,
     * notification 261, the adapter, and last the draft.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DorrerelInterface.setMessageCallback(null);
        AudioFocusHelper.getInstance().stop();
        AudioFocusHelper.getInstance().setListener(null);
        this.cleanUp();
        closeChat(true);
        if (callTimer != null)
            callTimer.cancel();
        if (closeTask != null)
            closeTask.cancel();

        if (loadingTask != null) {
            loadingTask.cancel();
            loadingTask = null;
        }
        this.unregisterReceiver(callStateReceiver);
        if (instance == this) {
            instance = null;
        }
        if (callHolder == this) {
            callHolder = null;
        }
        chatVisible = false;
        NotificationHelper.cancelNotification(261);
        chatAdapter.release();
        // The draft is saved last, after cleanup. It still reads inputEdit and editTextPanel, so
        // those must remain valid at this point in onDestroy.
        saveDraftMessage();
    }

    /**
     * 保存草稿
     */
    private void saveDraftMessage() {
        UserBehaviorDao userBehaviorDao = new UserBehaviorDao(UserDatabaseManager.getInstance().getDatabase(userId), this);
        UserBehavior userBehavior = new UserBehavior();
        userBehavior.setToUserId(targetUserId);
        // inputWay 1 means the text panel was open, which loadDraft restores.
        userBehavior.setInputWay(editTextPanel.getVisibility() == View.VISIBLE ? 1 : 0);
        userBehavior.setDraft(inputEdit.getText().toString());
        userBehaviorDao.save(userBehavior);
        // Empty input restores the latest real message as the conversation record. Otherwise the
        // draft is saved as a type 4 record with the current time, and the list is told to
        // refresh.
        if (StringUtil.isEmpty(inputEdit.getText().toString())) {
            saveRecentMessage();
        } else {
            String s = inputEdit.getText().toString();
            ChatRecord draftRecord = new ChatRecord();
            draftRecord.setFromUserId("");
            draftRecord.setBody(s);
            draftRecord.setUserid(targetUserId);
            draftRecord.setCommType(4);
            draftRecord.setShowName(userInfo == null ? null : userInfo.getNickname());
            draftRecord.setState(0);
            draftRecord.setCreateTime(System.currentTimeMillis());
            draftRecord.setUnreadCount(0);
            draftRecord.setDistance(0.0);
            getChatUserDao().saveRecord(draftRecord);

            /* 通知聊天列表更新数据 */
            Intent intent = new Intent("com.telrivio.msg.refresh.chat.list");
            sendBroadcast(intent);
        }
    }

    /**
     * Back first removes the VoiceFragment if it is added, then closes an open input panel, and
     * only then finishes. Volume up only stops ringing and returns false; volume down stops
     * ringing and falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Fragment fragment = findPanelFragment();
                if (fragment == null || !fragment.isAdded()) {
                    if (this.autoHeightLayout.isPanelOpen()) {
                        hideInputPanels();
                    } else {
                        finish();
                        return true;
                    }
                } else {
                    Fragment panelFragment = findPanelFragment();
                    if (panelFragment != null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(panelFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                this.stopRinging();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                this.stopRinging();
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * finish is overridden, so the back controls, the back key, a successful block and the close
     * broadcast all pass through this call check. Outside a call it stops audio and ringing and
     * finishes.
     */
    @Override
    public void finish() {
        if (!callingUserId.equals("")) {
            final CustomizeDialog dialoge = new CustomizeDialog(NewChatActivity.this);

            /* 对话框标题 */
            dialoge.setTitle("通话正在进行");

            /* 设置对话框内容 */
            dialoge.showLeftMessage("退出将会导致当前通话结束,确定要退出吗?");

            /* 设置对话框属性 */
            dialoge.setCancelable(true);

            /* 设置按钮文字 */
            dialoge.setButtonTexts("再聊聊", "结束并返回", null);
            dialoge.setButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog.DialogButtonListener() {
                @Override
                public void onButtonClick(CustomzieHelp.DialogPick pickType, CustomizeDialog thisDialogs, Object Tag1,
                        Object Tag2) {
                    if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
                        dialoge.dismiss();
                    } else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
                        // A call message in state 12 is ended through onCallHungUp. Any other
                        // state ends the call through DorrerelInterface and is recorded as state 16.
                        if (chatAdapter.findMessageById(callingUserId) != null
                                && chatAdapter.findMessageById(callingUserId).getState() == 12) {
                            onCallHungUp();
                            if (fromMatch) {
                                AppBroadcasts.sendPopTips("");
                                resumeAfterMatch();
                            }
                        } else {
                            DorrerelInterface.endCall();
                            (callHolder != null ? callHolder : NewChatActivity.this).finishCallWithState(16);
                            if (fromMatch) {
                                AppBroadcasts.sendPopTips("");
                            }

                        }
                        stopAudio();
                        voicePlaying = false;
                        DorrerelInterface.setMicMute(false);
                        stopRinging();
                        AudioFocusHelper.getInstance().stop();
                        NewChatActivity.super.finish();
                    }
                }
            });
            dialoge.show();
        } else {
            stopAudio();
            voicePlaying = false;
            stopRinging();
            super.finish();
        }
    }

    /**
     * Camera results (1, 4) and gallery results (2, 5) are sent to cropping as 3 for normal images
     * or 6 for private images. Crop results (3, 6) are copied to a timestamped JPEG and sent 250
     * ms later as type 1 or 9. Cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 1) {
                try {
                    startCropPhoto(Uri.fromFile(new File(cameraImagePath)), 3);
                } catch (Exception e) {
                }
            } else if (requestCode == 4) {
                try {
                    startCropPhoto(Uri.fromFile(new File(cameraImagePath)), 6);
                } catch (Exception e) {
                }
            } else if (requestCode == 3 || requestCode == 6) {
                // 裁剪完成，保存图片后发送
                try {
                    // The crop result is read from cropOutputPath; data only has to be non-null.
                    if (data != null) {
                        Uri imgUri = Uri.fromFile(new File(cropOutputPath));
                        if (imgUri != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(cropOutputPath);

                            // The copy is named from the head-pic directory plus the current
                            // millis and ".jpg"; the directory is created if missing.
                            final String path = AppDirectories.systemHeadPicDir + System.currentTimeMillis() + ".jpg";
                            File hold = new File(AppDirectories.systemHeadPicDir);
                            if (!hold.exists()) {
                                hold.mkdirs();
                            }

                            try {
                                FileOutputStream out = new FileOutputStream(path);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                            }
                            if (path != null) {
                                startRotateAnimation();
                                animateProgress();
                                callConnected = false;
                                chatListView.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (requestCode == 3)
                                            sendFileMessage("", 1, path, new File(path).length());
                                        if (requestCode == 6)
                                            sendFileMessage("", 9, path, new File(path).length());
                                    }
                                }, 250);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else if (requestCode == 2) {
                if (data != null) {
                    try {
                        startCropPhoto(data.getData(), 3);
                    } catch (Exception e) {
                    }
                }
            } else if (requestCode == 5) {
                if (data != null) {
                    try {
                        startCropPhoto(data.getData(), 6);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Opens CropPhoto for a square image at the app's image size, quality 85, writing to
     * cropOutputPath, with the confirm button labelled 发送. A missing activity is ignored.
     */
    private void startCropPhoto(Uri uri, int type) {
        int size = ApplicationBase.getImageSize();
        try {
            Intent intent = new Intent(NewChatActivity.this, CropPhoto.class);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", false);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            intent.putExtra("scale", false);
            intent.putExtra("return-data", false);
            intent.putExtra("quality", 85);
            intent.putExtra("confirmBtnText", "发送");

            intent.putExtra("output", Uri.fromFile(new File(cropOutputPath)));
            startActivityForResult(intent, type);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Rotates the function button and keeps the final frame.
     */
    public final void startRotateAnimation() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim2);
        functionButton.startAnimation(loadAnimation);
        loadAnimation.setFillAfter(true);
        animationRunning = false;
    }

    /**
     * From a worker thread, sends callUiHandler code 2 three times, 10 ms apart, with time 0, 1
     * and 2 and a 31 dp increase value.
     */
    public final void animateProgress() {
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    Message message = new Message();
                    message.what = 2;
                    Bundle bd = new Bundle();
                    bd.putInt("increase", DeviceUtils.dpToPx(NewChatActivity.this, 31.0F));
                    bd.putInt("time", i);
                    message.setData(bd);
                    callUiHandler.sendMessage(message);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }

                }
            }
        }.start();
    }

    public final void resetRecordState() {
        if (callConnected) {
            startRotateAnimation();
            animateProgress();
            callConnected = false;
        }
    }

    /**
     * 以中心点定位头像，并将五个图标排列在其周围的圆上
     */
    public final void layoutOrbitIcons(Float centerX, Float centerY) {
        // radius is half of 74 dp, the half-size of each orbit icon, and centres the icons on
        // their points. The centre icon is placed using half of 83 dp.
        int radius = DeviceUtils.dpToPx(this, 74.0F) / 2;

        ((AbsoluteLayout.LayoutParams) flowerImage0.getLayoutParams()).x = centerX.intValue()
                - DeviceUtils.dpToPx(this, 83.0F) / 2;
        ((AbsoluteLayout.LayoutParams) flowerImage0.getLayoutParams()).y = centerY.intValue()
                - DeviceUtils.dpToPx(this, 83.0F) / 2;

        for (int i = 0; i < 5; i++) {
            // Angles 90 + i * 72 put five points 72 degrees apart (360 / 5) at 90, 162, 234, 306
            // and 378 degrees. The last point, 378, is the same as 18 degrees and is used for
            // flowerImage5.
            Float[] location = DeviceUtils.getPointOnCircle(centerX, centerY, 90 + i * 72);
            if (i == 0) {
                ((AbsoluteLayout.LayoutParams) flowerImage1.getLayoutParams()).x = location[0].intValue() - radius;
                ((AbsoluteLayout.LayoutParams) flowerImage1.getLayoutParams()).y = location[1].intValue() - radius;
            } else if (i == 1) {
                ((AbsoluteLayout.LayoutParams) flowerImage2.getLayoutParams()).x = location[0].intValue() - radius;
                ((AbsoluteLayout.LayoutParams) flowerImage2.getLayoutParams()).y = location[1].intValue() - radius;
            } else if (i == 2) {
                ((AbsoluteLayout.LayoutParams) flowerImage3.getLayoutParams()).x = location[0].intValue() - radius;
                ((AbsoluteLayout.LayoutParams) flowerImage3.getLayoutParams()).y = location[1].intValue() - radius;
            } else if (i == 3) {
                ((AbsoluteLayout.LayoutParams) flowerImage4.getLayoutParams()).x = location[0].intValue() - radius;
                ((AbsoluteLayout.LayoutParams) flowerImage4.getLayoutParams()).y = location[1].intValue() - radius;
            } else if (i == 4) {
                ((AbsoluteLayout.LayoutParams) flowerImage5.getLayoutParams()).x = location[0].intValue() - radius;
                ((AbsoluteLayout.LayoutParams) flowerImage5.getLayoutParams()).y = location[1].intValue() - radius;
            }

        }
    }

    /**
     * loadHistory auto-scrolls only while the list is idle. A touch scroll also closes the input
     * panels.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        autoScroll = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            hideInputPanels();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Closes the keyboard and the tool panel and unchecks both boxes with their listeners
     * detached, so onCheckedChanged does not reopen the keyboard.
     */
    private void hideInputPanels() {
        if (inputPanelOpen) {
            showInputPanel();
        }
        autoHeightLayout.closeAutoView();
        expressionCheckBox.setOnCheckedChangeListener(null);
        plusCheckBox.setOnCheckedChangeListener(null);
        expressionCheckBox.setChecked(false);
        plusCheckBox.setChecked(false);
        expressionCheckBox.setOnCheckedChangeListener(this);
        plusCheckBox.setOnCheckedChangeListener(this);
        KeyboardUtil.hideKeyboard(this, inputEdit);
    }


    /**
     * Unlock dialog with the server-provided msg_desc text. Confirming runs MsgUnlockTask for
     * userid and shows a wait dialog that onResult task 9 dismisses.
     */
    public final void showUnlockPrompt(final String userid) {

        final CustomizeDialog dialoge = new CustomizeDialog(this);
        dialoge.setTitle("解锁");
        dialoge.showLeftMessage(SharedPrefs.getString("msg_desc", "对方发来一条秘密语音，需要5金币解锁才能收听"));
        dialoge.setCancelable(true);
        dialoge.setButtonTexts("解锁", "取消", null);
        dialoge.setButtons(DialogType.ok_cancel, new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogPick pickType, CustomizeDialog thisDialogs, Object Tag1, Object Tag2) {

                if (pickType.equals(DialogPick.cancel)) {
                    dialoge.dismiss();
                } else if (pickType.equals(DialogPick.ok)) {
                    new MsgUnlockTask(NewChatActivity.this).execute(userid);
                    loadingDialog = new WaitDialog(NewChatActivity.this);
                    loadingDialog.setSmallSize();
                    loadingDialog.display();
                }
            }
        });
        dialoge.show();
    }

    /**
     * Handles the more-panel items by position. Items that send content check send_message first,
     * opening the VIP alert for "502" or the server buttons for any other status that is not "0".
     */
    @Override
    public final void onMenuItemSelected(int position, Map<String, Object> item) {
        switch (position) {
            case 7: {
                UserSendMessage urp2 = userInfo == null ? null : userInfo.getSend_message();
                if (urp2 != null && !urp2.getStatus().equals("0")) {
                    if (urp2.getStatus().equals("502")) {
                        Intent intent2 = new Intent(NewChatActivity.this, AlertDialogActivity.class);
                        intent2.putExtra("from", "newChat_buyvip");
                        intent2.putExtra("title", "温馨提示");
                        intent2.putExtra("content", urp2.getContent());
                        intent2.putExtra("ok_text", "知道了");
                        intent2.putExtra("cancel_text", "取消");
                        startActivity(intent2);
                    } else {
                        showButtonDialog(urp2.getContent(), urp2.getButton());
                    }
                    return;
                }

                // Position 7 opens the emoji popup and slides the text panel out.
                showEmojiPanel();
                editTextPanel.clearAnimation();
                ViewAnimator.startAnimation(NewChatActivity.this, editTextPanel, R.anim.slide_up_up, false, new ViewAnimator.EmptyAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        editTextPanel.setVisibility(View.GONE);
                        loadHistory(true);
                    }
                });

                break;
            }
            case 2: {
                UserSendMessage urp = userInfo == null ? null : userInfo.getSend_message();
                if (urp != null && !urp.getStatus().equals("0")) {
                    if (urp.getStatus().equals("502")) {
                        Intent intent2 = new Intent(NewChatActivity.this, AlertDialogActivity.class);
                        intent2.putExtra("from", "newChat_buyvip");
                        intent2.putExtra("title", "温馨提示");
                        intent2.putExtra("content", urp.getContent());
                        intent2.putExtra("ok_text", "知道了");
                        intent2.putExtra("cancel_text", "取消");
                        startActivity(intent2);
                    } else {
                        showButtonDialog(urp.getContent(), urp.getButton());
                    }
                } else {
                    // Position 2 offers gallery or camera through PhotoMenuListener.
                    ArrayList<MenuItem> items = new ArrayList<MenuItem>(4);
                    items.add(new MenuItem(0, "本地图片"));
                    items.add(new MenuItem(1, "手机拍摄"));
                    MenuDialog dialog = new MenuDialog(NewChatActivity.this);
                    dialog.setTitle("发送图片");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setItems(items);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setActionListener(new PhotoMenuListener(NewChatActivity.this));
                    dialog.show();
                }
                break;
            }
            case 3: {
                UserSendMessage urp2 = userInfo == null ? null : userInfo.getSend_message();
                if (urp2 != null && !urp2.getStatus().equals("0")) {
                    if (urp2.getStatus().equals("502")) {
                        Intent intent2 = new Intent(NewChatActivity.this, AlertDialogActivity.class);
                        intent2.putExtra("from", "newChat_buyvip");
                        intent2.putExtra("title", "温馨提示");
                        intent2.putExtra("content", urp2.getContent());
                        intent2.putExtra("ok_text", "知道了");
                        intent2.putExtra("cancel_text", "取消");
                        startActivity(intent2);
                    } else {
                        showButtonDialog(urp2.getContent(), urp2.getButton());
                    }

                } else {
                    // Position 3 also checks send_private_image before offering the private photo
                    // menu.
                    UserSendPrivateImage photo = userInfo == null ? null : userInfo.getSend_private_image();
                    if (photo != null && !photo.getStatus().equals("0")) {
                        if (photo.getStatus().equals("502")) {
                            Intent intent2 = new Intent(NewChatActivity.this, AlertDialogActivity.class);
                            intent2.putExtra("from", "newChat_buyvip");
                            intent2.putExtra("title", "温馨提示");
                            intent2.putExtra("content", photo.getContent());
                            intent2.putExtra("ok_text", "知道了");
                            intent2.putExtra("cancel_text", "取消");
                            startActivity(intent2);
                        } else {
                            if (!contentShown) {
                                showHint(photo.getContent());
                                contentShown = true;
                                chatListView.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        contentShown = false;
                                    }
                                }, 1500);
                            }
                        }
                    } else {
                        showPhotoMenu();
                    }
                }

                break;
            }
            case 0:
                // 送礼物
                Intent giftShopIntent = new Intent(NewChatActivity.this, GiftShopActivity.class);
                giftShopIntent.putExtra("userId", targetUserId);
                giftShopIntent.putExtra("index", 1);
                startActivity(giftShopIntent);
                break;
            case 1: {
                startCall();
            }
            break;
            case 4: {
                UserSendMessage urp4 = userInfo == null ? null : userInfo
                        .getSend_message();

                if (urp4 != null && !urp4.getStatus().equals("0")) {
                    if (urp4.getStatus().equals("502")) {
                        Intent intent2 = new Intent(NewChatActivity.this, AlertDialogActivity.class);
                        intent2.putExtra("from", "newChat_buyvip");
                        intent2.putExtra("title", "温馨提示");
                        intent2.putExtra("content", urp4.getContent());
                        intent2.putExtra("ok_text", "知道了");
                        intent2.putExtra("cancel_text", "取消");
                        startActivity(intent2);
                    } else {
                        showButtonDialog(urp4.getContent(), urp4.getButton());
                    }
                } else {
                    // Position 4 puts VoiceFragment in the recorder container, reusing one that is
                    // already added, and closes the input panels. The first use also clears
                    // small_video_new_show and updates the item.
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    Fragment fragment = findPanelFragment();

                    if (fragment == null) {
                        fragment = VoiceFragment.newInstance();
                    }

                    fragmentTransaction.replace(R.id.videoRecorderContainer, fragment,
                            VoiceFragment.class.getName());
                    fragmentTransaction.commitAllowingStateLoss();
                    hideInputPanels();
                    if (SharedPrefs.getBoolean("small_video_new_show", true)) {
                        SharedPrefs.setBoolean("small_video_new_show", false);
                        if (currentFragment != null && currentFragment instanceof MoreFragment) {
                            ((MoreFragment) currentFragment).updateItem(position, item);
                        }
                    }
                }
                break;
            }
            case 5: {
                UserSendMessage urp5 = userInfo == null ? null : userInfo
                        .getSend_message();

                if (urp5 != null && !urp5.getStatus().equals("0")) {
                    if (urp5.getStatus().equals("502")) {
                        Intent intent2 = new Intent(NewChatActivity.this, AlertDialogActivity.class);
                        intent2.putExtra("from", "newChat_buyvip");
                        intent2.putExtra("title", "温馨提示");
                        intent2.putExtra("content", urp5.getContent());
                        intent2.putExtra("ok_text", "知道了");
                        intent2.putExtra("cancel_text", "取消");
                        startActivity(intent2);
                    } else {
                        showButtonDialog(urp5.getContent(), urp5.getButton());
                    }
                } else {
                    // Position 5 requests a free question unless one is already in flight.
                    if (!freeChatUsed) {
                        sendRequest("free", targetUserId);
                        if (SharedPrefs.getBoolean("small_truth_new_show", true)) {
                            SharedPrefs.setBoolean("small_truth_new_show", false);
                            if (currentFragment != null && currentFragment instanceof MoreFragment) {
                                ((MoreFragment) currentFragment).updateItem(position, item);
                            }
                        }
                    }
                }
                break;
            }
            case 6: {
                UserSendMessage urp6 = userInfo == null ? null : userInfo
                        .getSend_message();

                if (urp6 != null && !urp6.getStatus().equals("0")) {
                    if (urp6.getStatus().equals("502")) {
                        Intent intent2 = new Intent(NewChatActivity.this, AlertDialogActivity.class);
                        intent2.putExtra("from", "newChat_buyvip");
                        intent2.putExtra("title", "温馨提示");
                        intent2.putExtra("content", urp6.getContent());
                        intent2.putExtra("ok_text", "知道了");
                        intent2.putExtra("cancel_text", "取消");
                        startActivity(intent2);
                    } else {
                        showButtonDialog(urp6.getContent(), urp6.getButton());
                    }

                } else {
                    // Position 6 shows the cost notice until firstQuestion is true. After that it
                    // requests a charged question unless one is already in flight.
                    if (!SharedPrefs.getBoolean("firstQuestion", false)) {
                        Intent intent2 = new Intent(NewChatActivity.this, AlertDialogActivity.class);
                        intent2.putExtra("from", "newChat_question");
                        intent2.putExtra("title", "温馨提示");
                        intent2.putExtra("content", "每发起一次私密真心话需要消耗5金币");
                        intent2.putExtra("ok_text", "确定");
                        intent2.putExtra("cancel_text", "");
                        startActivity(intent2);
                    } else {
                        if (freeChatUsed) {
                            break;
                        }
                        // 请求收费真心话
                        sendRequest("charge", targetUserId);
                    }
                    if (SharedPrefs.getBoolean("small_private_truth_new_show", true)) {
                        SharedPrefs.setBoolean("small_private_truth_new_show", false);
                        if (currentFragment != null && currentFragment instanceof MoreFragment) {
                            ((MoreFragment) currentFragment).updateItem(position, item);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Call entry for the energy ball and the more panel. It checks make_call, then places the call
     * with a one-second button lockout unless a call is already in progress.
     */
    private void startCall() {
        UserMakeCall makeCall = userInfo == null ? null : userInfo.getMake_call();
        if (makeCall != null && !makeCall.getStatus().equals("0")) {
            if (makeCall.getStatus().equals("502")) {
                Intent intent2 = new Intent(this, AlertDialogActivity.class);
                intent2.putExtra("from", "newChat_buyvip");
                intent2.putExtra("title", "温馨提示");
                intent2.putExtra("content", makeCall.getContent());
                intent2.putExtra("ok_text", "知道了");
                intent2.putExtra("cancel_text", "取消");
                startActivity(intent2);
            } else {
                showButtonDialog(makeCall.getContent(), makeCall.getButton());
            }
        } else if (StringUtil.isEmpty(callingUserId)) {
            resetCallViews();
            hintText.clearAnimation();
            hintText.setVisibility(View.GONE);
            callPanelHint.clearAnimation();
            callPanelHint.setVisibility(View.GONE);
            // 防止连续点击
            callButton.setEnabled(false);
            callButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callButton.setEnabled(true);
                }
            }, 1000L);
            startOutgoingCall();
            if (allowCall != 1 && !fromMatch) {
                callRightDao.setCallRight(targetUserId, 0);
            }
        } else {
            Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the restriction dialog from server buttons. One button becomes ok with a fixed
     * cancel; with two, the second is ok and the first cancel; three or more add the third text as
     * a retry button. Empty texts fall back to 送礼物 and 取消. Null shows nothing; an empty list shows
     * only the message.
     */
    private void showButtonDialog(String msg, final ArrayList<DialogButton> buttons) {


        if (buttons == null) {
            return;
        }

        final int size = buttons.size();

        final CustomizeDialog customizeDialogs = new CustomizeDialog(this);
        customizeDialogs.setTitle("温馨提示");

        if (StringUtil.isNotEmpty(msg)) {
            customizeDialogs.showLeftMessage(msg);
        } else {
            customizeDialogs.showLeftMessage("操作失败,权限不足");
        }


        customizeDialogs.setCancelable(true);

        DialogButton btn0 = null;
        String btnstr0 = null;

        DialogButton btn1 = null;
        String btnstr1 = null;

        final String btnstr2;


        if (size > 0) {
            btn0 = buttons.get(0);
            btnstr0 = btn0.getText();
            if (size == 1) {

                customizeDialogs.setOkTag(btn0);

                customizeDialogs.setButtonTexts(StringUtil.isNotEmpty(btnstr0) ? btnstr0 : "送礼物", "取消", null);
                customizeDialogs.setButtons(DialogType.ok_cancel, new DialogButtonListener() {

                    @Override
                    public void onButtonClick(DialogPick pickType, CustomizeDialog thisDialogs, Object Tag1, Object Tag2) {
                        if (DialogPick.ok.equals(pickType)) {
                            DialogButton okButton = (DialogButton) Tag1;

                            handleDialogButton(NewChatActivity.this, customizeDialogs, okButton);
                        }

                    }
                });
            }
        } else {
            btnstr0 = "送礼物";
        }

        if (size > 1) {
            btn1 = buttons.get(1);
            btnstr1 = btn1.getText();
            if (size == 2) {

                customizeDialogs.setOkTag(btn1);
                customizeDialogs.setCancelTag(btn0);


                customizeDialogs.setButtonTexts(StringUtil.isNotEmpty(btnstr1) ? btnstr1 : "送礼物", StringUtil.isNotEmpty(btnstr0) ? btnstr0 : "取消", null);
                customizeDialogs.setButtons(DialogType.ok_cancel, new DialogButtonListener() {

                    @Override
                    public void onButtonClick(DialogPick pickType, CustomizeDialog thisDialogs, Object Tag1, Object Tag2) {
                        if (DialogPick.ok.equals(pickType)) {
                            DialogButton okButton = (DialogButton) Tag1;

                            handleDialogButton(NewChatActivity.this, customizeDialogs, okButton);
                        }

                        if (DialogPick.cancel.equals(pickType)) {
                            DialogButton cancelButton = (DialogButton) Tag2;

                            handleDialogButton(NewChatActivity.this, customizeDialogs, cancelButton);
                        }

                    }
                });
            }
        }

        if (size > 2) {
            btnstr2 = buttons.get(2).getText();
            if (size >= 3) {
                customizeDialogs.setOkTag(btn1);
                customizeDialogs.setCancelTag(btn0);

                customizeDialogs.setButtonTexts(StringUtil.isNotEmpty(btnstr1) ? btnstr1 : "送礼物", StringUtil.isNotEmpty(btnstr0) ? btnstr0 : "取消", btnstr2);
                customizeDialogs.setButtons(DialogType.ok_cancel_retry, new DialogButtonListener() {

                    @Override
                    public void onButtonClick(DialogPick pickType, CustomizeDialog thisDialogs, Object Tag1, Object Tag2) {
                        if (DialogPick.ok.equals(pickType)) {
                            DialogButton okButton = (DialogButton) Tag1;

                            handleDialogButton(NewChatActivity.this, customizeDialogs, okButton);
                        }

                        if (DialogPick.cancel.equals(pickType)) {
                            DialogButton cancelButton = (DialogButton) Tag2;

                            handleDialogButton(NewChatActivity.this, customizeDialogs, cancelButton);
                        }

                    }
                });
            }
        }


        customizeDialogs.show();
    }

    /**
     * A button with a status other than "0" opens a nested dialog from its own content and
     * buttons. Otherwise its tag picks the target screen or tab: "giftshop" opens the gift shop
     * for this peer, "nearlist" switches to the nearby tab. Unknown tags do nothing.
     */
    static void handleDialogButton(NewChatActivity activity, CustomizeDialog dialog, DialogButton button) {
        if (button != null) {
            String status = button.getStatus();
            String tag = button.getTag();
            String content = button.getContent();
            ArrayList<DialogButton> buttons = button.getButton();
            if (StringUtil.isNotEmpty(status) && !"0".equals(status)) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.showButtonDialog(content, buttons);
            } else if (StringUtil.isNotEmpty(tag)) {
                if ("giftshop".equals(tag)) {
                    Intent intent = new Intent(activity, GiftShopActivity.class);
                    intent.putExtra("userId", activity.targetUserId);
                    intent.putExtra("index", 1);
                    activity.startActivity(intent);
                } else if ("car_verify".equals(tag)) {
                    // car_verify: "1" shows the verified car, "3" toasts that the review is
                    // pending, and any other value opens car verification.
                    if (ApplicationBase.userInfo.getCar_verify().equals("1")) {
                        activity.startActivity(new Intent(activity, ShowAuthCarActivity.class));
                    } else if (ApplicationBase.userInfo.getCar_verify().equals("3")) {
                        MessageUtil.getInstance();
                        MessageUtil.showToast("你已经提交认证，请等待系统审核");
                    } else {
                        activity.startActivity(new Intent(activity, SetYourCarActivity.class));
                    }
                } else if ("avatar_verify".equals(tag)) {
                    // avatar_verify: "1" shows the verified photo, "0" opens photo verification,
                    // "3" opens SetAboutActivity, and any other value opens photo verification.
                    if (ApplicationBase.userInfo.getAvatar_verify().equals("1")) {
                        activity.startActivity(new Intent(activity, ShowAuthPhotoActivity.class));
                    } else if (ApplicationBase.userInfo.getAvatar_verify().equals("0")) {
                        activity.startActivity(new Intent(activity, SetYourPhotoActivity.class));
                    } else if (ApplicationBase.userInfo.getAvatar_verify().equals("3")) {
                        activity.startActivity(new Intent(activity, SetAboutActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, SetYourPhotoActivity.class));
                    }
                } else if ("payment".equals(tag)) {
                    activity.startActivity(new Intent(activity, MyWalletActivity.class));
                } else if ("viplist".equals(tag)) {
                    activity.startActivity(new Intent(activity, VipActivity.class));
                } else if ("feedback".equals(tag)) {
                    activity.startActivity(new Intent(activity, SetFanngkActivity.class));
                } else if ("mycredit".equals(tag)) {
                    activity.startActivity(new Intent(activity, MyWalletActivity.class));
                } else if ("myalbum".equals(tag)) {
                    ActivityLauncher.launch(ViewEventTag.View_UserPhoto, activity,
                            PhotoParamsBuilder.build(ApplicationBase.loginInfo.getUserid(), true,
                                    ApplicationBase.userInfo.getNickname()));
                } else if ("nearlist".equals(tag)) {
                    TabNavigator.selectNearby();
                    TabNavigator.showSelectedTab();
                } else if ("bloglist".equals(tag)) {
                    TabNavigator.selectBlog();
                    TabNavigator.showSelectedTab();
                } else if ("ranklist".equals(tag)) {
                    TabNavigator.selectRank();
                    TabNavigator.showSelectedTab();
                } else if ("messagelist".equals(tag)) {
                    TabNavigator.selectMessage();
                    TabNavigator.showSelectedTab();
                } else if ("my".equals(tag)) {
                    TabNavigator.selectMine();
                    TabNavigator.showSelectedTab();
                } else if ("shopping".equals(tag)) {
                    Intent intent = new Intent(activity, SetHelpActivity.class);
                    intent.putExtra("helpName", "PointsMall");
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * The recorder panel is found by VoiceFragment's class name, the same tag used when it is
     * added.
     */
    private Fragment findPanelFragment() {
        return fragmentManager.findFragmentByTag(VoiceFragment.class.getName());
    }

    /**
     * The two boxes exclude each other: checking one shows its fragment in the tool panel,
     * unchecks the other and hides the keyboard. Unchecking shows the keyboard.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.plusCheckBox:
                if (isChecked) {
                    autoHeightLayout.closeAutoView();
                    showFragment(MoreFragment.class);
                    // The listener is detached while unchecking expressionCheckBox so the change does not
                    // re-enter this method and call showKeyboard.
                    expressionCheckBox.setOnCheckedChangeListener(null);
                    expressionCheckBox.setChecked(false);
                    expressionCheckBox.setOnCheckedChangeListener(this);
                    KeyboardUtil.hideKeyboard(this, inputEdit);
                } else {
                    KeyboardUtil.showKeyboard(this, inputEdit);
                }
                loadHistory(true);
                break;
            case R.id.expressCheckBox:
                if (isChecked) {
                    autoHeightLayout.closeAutoView();
                    showFragment(ExpressionFragment.class);
                    // The same guard for plusCheckBox, so unchecking it does not reopen the
                    // keyboard.
                    plusCheckBox.setOnCheckedChangeListener(null);
                    plusCheckBox.setChecked(false);
                    plusCheckBox.setOnCheckedChangeListener(this);
                    KeyboardUtil.hideKeyboard(this, inputEdit);
                } else {
                    KeyboardUtil.showKeyboard(this, inputEdit);
                }
                loadHistory(true);
                break;
            default:
                break;
        }
    }

    private void showEmojiPanel() {
        if (emojiPanel == null) {
            emojiPanel = new ChatInputView(this);
            emojiPanel.setViewCallback(this);
            // When the popup is dismissed, the text panel slides back in and the list scrolls to
            // the end.
            emojiPanel.setPanelDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    editTextPanel.setVisibility(View.VISIBLE);
                    ViewAnimator.startAnimation(NewChatActivity.this, editTextPanel,
                            R.anim.slide_up_in, true, new ViewAnimator.EmptyAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    editTextPanel.clearAnimation();
                                    loadHistory(true);
                                }
                            });
                }
            });
        }
        emojiPanel.show(autoHeightLayout);
    }

    static void closeEmojiPanel(NewChatActivity activity) {
        if (activity.emojiPanel != null) {
            activity.emojiPanel.dismissPanel();
        }
    }

    /**
     * Checks the peer's send_image status. When allowed, the camera writes to cameraImagePath with
     * request code 1, later cropped as a normal image.
     */
    public final void takePhoto() {
        UserSendImage imageInfo = userInfo == null ? null : userInfo.getSend_image();
        if (imageInfo != null && !imageInfo.getStatus().equals("0")) {
            if (imageInfo.getStatus().equals("502")) {
                Intent vipintent = new Intent(this, AlertDialogActivity.class);
                vipintent.putExtra("from", "newChat_buyvip");
                vipintent.putExtra("title", "温馨提示");
                vipintent.putExtra("content", imageInfo.getContent());
                vipintent.putExtra("ok_text", "知道了");
                vipintent.putExtra("cancel_text", "取消");
                startActivity(vipintent);
            } else if (!contentShown) {
                showHint(imageInfo.getContent());
                contentShown = true;
                chatListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewChatActivity.resetTipShown(NewChatActivity.this);
                    }
                }, 1500L);
            }
        } else {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
            startActivityForResult(intent, 1);

        }
    }

    /**
     * The same capture without the permission check, with request code 4, cropped as a private
     * image.
     */
    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        startActivityForResult(intent, 4);
    }

    private void showPhotoMenu() {
        ArrayList<MenuItem> localList = new ArrayList<MenuItem>(4);
        localList.add(new MenuItem(0, "本地图片"));
        localList.add(new MenuItem(1, "手机拍摄"));

        MenuDialog gmlist = new MenuDialog(this);

        gmlist.setTitle("发送私照");
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setItems(localList);
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setActionListener(new MenuDialog.ActionDialogListener() {
            @Override
            public void onMenuItemClick(int MenuId, MenuDialog thisDiaLogs) {
                switch (MenuId) {
                    case 0:
                        pickImage();
                        break;
                    case 1:
                        openCamera();
                        break;
                    default:
                        break;
                }
            }
        });
        gmlist.show();
    }

    /**
     * Gallery pick with request code 5, cropped as a private image.
     */
    public final void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent,
                getResources().getString(R.string.public_user_head_set_photo)), 5);
    }

    /**
     * Checks send_image, then picks from the gallery with request code 2, cropped as a normal
     * image.
     */
    public final void selectImage() {
        UserSendImage imageInfo = userInfo == null ? null : userInfo.getSend_image();
        if (imageInfo != null && !imageInfo.getStatus().equals("0")) {
            if (imageInfo.getStatus().equals("502")) {
                Intent vipintent = new Intent(this, AlertDialogActivity.class);
                vipintent.putExtra("from", "newChat_buyvip");
                vipintent.putExtra("title", "温馨提示");
                vipintent.putExtra("content", imageInfo.getContent());
                vipintent.putExtra("ok_text", "知道了");
                vipintent.putExtra("cancel_text", "取消");
                startActivity(vipintent);
            } else if (!contentShown) {
                showHint(imageInfo.getContent());
                contentShown = true;
                chatListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewChatActivity.resetTipShown(NewChatActivity.this);
                    }
                }, 1500L);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent,
                    getResources().getString(R.string.public_user_head_set_photo)), 2);
        }
    }

    @Override
    public void onRecordFinished(final String videoPath) {
        // A recorded video is sent with comm type 10 and an empty text body. The path is passed as the
        // file argument.
        sendFileMessage("", 10, videoPath, 0L);
    }

    /**
     * Names starting with "DE" delete the last face from the input. Type 1 faces in the internal
     * emoji list are inserted as image spans at the cursor, and others as their text.
     */
    @Override
    public void onExpressionSelected(int type, FaceInfo info) {
        if (info != null) {
            if (info.name.startsWith("DE")) {
                FaceUtil.deleteFace(inputEdit);
            } else {
                String text = FaceUtil.getFaceText(info.name);
                if (type == 1
                        && Arrays.asList(getResources().getStringArray(R.array.internal_emoji_strings)).
                        contains(info.name)) {
                    SpannableString spanString = EmojiSpanUtil.getEmojiSpan(this,
                            FaceUtil.getFaceResource(info.name, FaceUtil.FaceType.WXFace), text);
                    inputEdit.getText().insert(inputEdit.getSelectionStart(), spanString);
                } else {
                    inputEdit.getText().insert(inputEdit.getSelectionStart(), text);
                }
            }
        }
    }

    /**
     * A face tap sends its text at once as a type 0 message.
     */
    @Override
    public void onFaceClicked(FaceInfo info) {
        if (info != null) {
            sendFileMessage(FaceUtil.getFaceText(info.name), 0, "", 0L);
        }
    }

    /**
     * Writes the newest message that is not a type 8 suggestion as the conversation record, then
     * tells the chat list to refresh. An empty list deletes the record.
     */
    final void saveRecentMessage() {
        if (chatAdapter.getMessages().size() > 0) {
            ChatMessage messageInfo;
            out:
            for (int i = chatAdapter.getMessages().size() - 1; i >= 0; i--) {
                messageInfo = chatAdapter.getMessages().get(i);
                if (messageInfo != null && messageInfo.getCommType() != 8) {
                    if (distance == null) {
                        distance = "0.0";
                    }
                    ChatRecord userRecord = new ChatRecord();
                    userRecord.setMsgID(messageInfo.getMsgID());
                    userRecord.setBody(messageInfo.getBody());
                    userRecord.setUserid(targetUserId);
                    userRecord.setUnreadCount(0);
                    userRecord.setDistance(StringUtil
                            .toDouble(distance.replace(">", "").replace("<", "")
                                    .replaceAll("km", "")));
                    userRecord.setCreateTime(messageInfo.getCreateTime());
                    userRecord.setCommType(messageInfo.getCommType());

                    // For non-call messages the record state is 0 for a delivered own message, 3
                    // for other own messages and -1 for received ones. It then becomes 1 if the
                    // peer acknowledged an own message, or 6 for a received gift. Call records
                    // keep the message state.
                    if (messageInfo.getCommType() != 3) {
                        if (messageInfo.getMsgSendType().equals("send")) {
                            if (messageInfo.getState() == 2) {
                                userRecord.setState(0);
                            } else if (messageInfo.getState() == 4) {
                                userRecord.setState(3);
                            } else {
                                userRecord.setState(3);
                            }
                        } else {
                            userRecord.setState(-1);
                        }
                        if (messageInfo.getAck() == 1
                                && messageInfo.getMsgSendType().equals("send")) { // 已读
                            userRecord.setState(1);
                        } else if (messageInfo.getCommType() == 6
                                && !messageInfo.getMsgSendType().equals("send")) {
                            userRecord.setState(6);
                        }
                    } else {
                        userRecord.setState(messageInfo.getState());
                    }
                    getChatUserDao().saveRecord(userRecord);
                    break out;
                }
            }
        } else {
            getChatUserDao().deleteRecord(targetUserId);
        }
        Intent intent = new Intent("com.telrivio.msg.refresh.chat.list");
        sendBroadcast(intent);

    }

    /**
     * Shows the toast through runOnUiThread from a new thread.
     */
    static void startToastThread(final NewChatActivity activity, final Toast toast) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast.show();
                    }
                });
            }
        }).start();
    }

    /**
     * Marks a question request as in flight and starts QuestionFetchTask with the mode ("free" or
     * "charge") and the peer id. The result arrives as task 10.
     */
    private void sendRequest(String cmd, String useId) {
        freeChatUsed = true;
        new QuestionFetchTask(this).execute(new String[]{cmd, useId});
    }

    /**
     * Records a downloaded file: the list copy, if present, gets state 5 and the path, and the
     * store gets the path.
     */
    public final void updateLocalFile(String msgID, String filePath) {
        ChatMessage chatMessage = chatAdapter.findMessageById(msgID);
        if (chatMessage != null) {
            chatMessage.setState(5);
            chatMessage.setLocalFileName(filePath);
        }
        ChatMessageDao chatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        chatMessageDao.updateLocalFileName(msgID, filePath);
    }

	/** 切换扬声器 */
	static void setSpeakerOn(boolean on) {
		DorrerelInterface.setSpeakerOn(on);
	}

	/** 显示服务器返回的提示文字 */
	private void showHint(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 允许再次显示提示 */
	static void resetTipShown(NewChatActivity activity) {
		activity.contentShown = false;
	}

	/** 消息 DAO，按需创建 */
	final ChatMessageDao getMessageDao() {
		if (messageDao == null) {
			messageDao = ChatMessageDao.getInstance(userId);
		}
		return messageDao;
	}

	/** 通话接通或结束后收起提示 */
	private void resetCallViews() {
		hintText.clearAnimation();
		hintText.setVisibility(View.GONE);
		answerAnimView.setBackgroundDrawable(null);
	}

	/** 停止来电头像动画 */
	static void stopCallAnimation(NewChatActivity activity) {
		activity.callHeadLayout.clearAnimation();
	}

	/** 显示来电界面 */
	static void refreshCallView(NewChatActivity activity) {
		activity.callLayout.setVisibility(View.VISIBLE);
		activity.callHeadLayout.setVisibility(View.VISIBLE);
	}

	/** 通话时显示或隐藏输入栏 */
	private void setInputVisible(boolean visible) {
		bottomBox.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 通话计时失败 */
	private void onCallPingError() {
		AppLogs.logWarning("chatdev", "通话计时停止");
	}

	/** 语音播放时保持屏幕常亮 */
	private void onPlayStarted() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Removes the keep-screen-on flag when playback ends.
	 */
	private void onPlayStopped() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** 关闭会话 */
	private void closeChat(boolean release) {
		if (messageDao != null) {
			messageDao.openSession(null, null);
		}
		if (release && chatAdapter != null) {
			chatAdapter.resetPlayState();
		}
	}

	/** 延迟加载结束后刷新列表 */
	static void finishPendingLoad(NewChatActivity activity) {
		activity.loadingTask = null;
		activity.loadHistory(false);
	}
}
