package com.elvoria.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.elvoria.chat.activity.callback.ChatAdapterListener;
import com.elvoria.chat.activity.callback.ChatFooterListener;
import com.elvoria.chat.activity.callback.ChatListActionListener;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.dao.CallRecordDao;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.common.audio.AudioPlayer;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.util.SimpleTextWatcher;
import com.elvoria.common.view.AutoHeightLayout.AutoHeightLayout;
import com.elvoria.common.view.DeviceUtil;
import com.elvoria.common.view.WaveViewCircle;
import com.elvoria.common.view.WaveViewSquare2;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.entity.UserSet;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.user.dao.UserDisturbDao;
import com.elvoria.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.ApplicationBase;
import com.sjb.audio.VoiceRecorder;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.SharePreferenceHelp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen with message list, text and voice input, call panel and upload progress. Many fields
 * are static, so they hold the values of the last created instance and are shared with other code.
 */
public class NewChatActivity extends ChatBaseActivity//聊天界面
        implements View.OnClickListener, AbsListView.OnScrollListener,
        CompoundButton.OnCheckedChangeListener,
        ChatAdapterListener.ChatInputCallback,
        ChatListActionListener.ChatActionCallback,
        ChatFooterListener.ChatFooterItemListener,
        ChatInputView.ChatViewCallback, ActionListener, TaskCallback {

    public static NewChatActivity instance = null;
    public static int screenWidth = 0;
    public static String callingUserId = "";
    public static Object stateLock = new Object();
    public static int dateItemHeight = 0;
    public static int bottomOffset = 0;
    /**
     * Keyed by message id. A FireMessageThread removes its own entry when it finishes.
     */
    public static Map<String, Thread> pendingFireThreads = new HashMap<>();
    public static boolean callActive = false;
    ListView chatListView;
    private TextView distanceText;
    ImageButton recordButton;
    private Button callButton;
    private ImageButton functionButton;
    ImageView cancelImage;
    private RelativeLayout callHeadLayout;
    private RelativeLayout bottomLayout;
    private TextView callStatusText;
    private ToggleButton muteToggle;
    private ToggleButton muteToggle2;
    private CallRecordDao callRightDao;
    private ImageView backgroundView;
    TextView callPanelHint;
    private TextView hintText;
    ImageView avatarImage;
    private ImageView flowerImage1;
    private ImageView flowerImage2;
    private ImageView flowerImage3;
    private ImageView flowerImage4;
    private ImageView closeImage;
    private RelativeLayout actionPanel;
    private RelativeLayout callLayout;
    private RelativeLayout answerCallBox;
    private LinearLayout bottomBox;
    ImageView avatarView;
    ImageView albumButtonIcon;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private WaveViewCircle waveView;
    private WaveViewSquare2 waveSquare;
    RelativeLayout bottomLayout2;
    private TextView recordTimeText;
    private TextView durationText;
    private TextView addFriendText;
    private TextView giftTipsView;
    private Button floatingButton;
    private LinearLayout topPanel;
    private LinearLayout bottomPanel;
    private AbsListView.LayoutParams topLayoutParams;
    private AbsListView.LayoutParams bottomLayoutParams;
    private ImageView answerAnimView;
    private AutoHeightLayout autoHeightLayout;
    private View editTextPanel;
    private CheckBox checkBoxOne;
    private EditText inputEdit;
    private CheckBox checkBoxTwo;
    private FragmentManager fragmentManager;
    LinearLayout bottomBar;
    private View callTimeLayout;
    public ChatMessageAdapter chatAdapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public boolean isActive = false;
    private VoiceRecorder audioPlayer = new VoiceRecorder();
    private String pendingMessage = "";
    private UserInfo userInfo = null;
    private boolean dialogShown = false;
    private boolean timerStarted = false;
    private Timer timer = null;
    boolean recordingStarted = false;
    Animation fadeAnimation = null;
    private int allowCall = 0;
    boolean callAnswered = false;
    private String cameraImagePath = null;
    private String cropOutputPath = null;

    /**
     * Shows the default header while loading and on failure, and caches avatars in memory and on
     * disk.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(com.telrivio.R.drawable.ms_common_def_header)
            .showImageOnFail(com.telrivio.R.drawable.ms_common_def_header)
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();
    private boolean sending = false;
    private TextView newMessageCountText = null;
    private boolean fromMatch = false;

    /**
     * 焚毁: counts down, then marks the message as burnt and notifies the chat list
     */
    public final class FireMessageThread extends Thread {
        private String msgId = "";
        /**
         * Seconds left before the message is burnt. It is public, and run() lowers it by one each
         * second.
         */
        public int countdown = 10;

        public FireMessageThread(String msgId) {
            this.msgId = msgId;
        }

        /**
         * An interrupt only ends the wait early. The catch swallows it, and the message is still
         * marked burnt and announced.
         */
        @Override
        public final void run() {
            try {
                // There is one tick per second. With countdown at 10, the message burns after
                // about ten seconds and the list is told to refresh ten times, once per tick.
                while (countdown > 0) {
                    Thread.sleep(1000L);
                    countdown--;
                    ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException e1) {
            }
            // State 6 is written to the database before the fire broadcast, so receivers that read
            // the store already see the burnt state.
            ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).updateState(msgId, 6);

            Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", msgId);
            ApplicationBase.instance.sendBroadcast(intent);
            // Each thread removes its own entry when it is done, whether it counted down fully or
            // was interrupted.
            NewChatActivity.pendingFireThreads.remove(msgId);
        }
    }

    /**
     * Keeps the chat message with the same id as the upload in step with its progress, errors and
     * completion.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

        @Override
        public void a(final String uploadId, final int progress) {
            AppLogs.logWarning("AbstractUploadServiceReceiver", "The progress of the upload with ID "
                    + uploadId + " is: " + progress);
            if (!TextUtils.isEmpty(uploadId)) {
                ChatMessage msg = chatAdapter.findMessageById(uploadId);
                if (uploadId.equals(msg.getMsgID())) {
                    // Progress is stored as text, so 42 becomes "42".
                    msg.setPace(progress + "");
                    chatAdapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        public void a(final String uploadId, final Exception exception) {
            AppLogs.logWarning("AbstractUploadServiceReceiver", "Error in upload with ID: " +
                    uploadId + ". " + exception.getLocalizedMessage());
            if (!TextUtils.isEmpty(uploadId)) {
                ChatMessage msg = chatAdapter.findMessageById(uploadId);
                if (uploadId.equals(msg.getMsgID())) {
                    // An upload error resets progress to 0 and sets state 4, the same result as a
                    // failed completion.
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
                // Only the message whose id equals uploadId is changed.
                if (uploadId.equals(msg.getMsgID())) {
                    // Any status other than 200 counts as failure.
                    if (serverResponseCode != 200) {
                        msg.setPace("0");
                        msg.setState(4);
                        chatAdapter.notifyDataSetChanged();
                    } else {
                        JSONObject jObject = OperateJson
                                .ReadJsonString(serverResponseMessage, false);
                        if (jObject != null) {
                            // Success needs both HTTP 200 and errno 0 in the body. Anything else
                            // marks the message failed with progress 0 and state 4.
                            if (Integer
                                    .parseInt(OperateJson.getString(
                                            jObject, "errno")) == 0) {
                                AppLogs.logWarning("xiaoming", "消息已上传成功");
                                String mid = "";
                                try {
                                    // If mid is missing, the body becomes an empty string, but the
                                    // message is still set to state 1 with progress 100.
                                    mid = jObject.getString("mid");
                                } catch (JSONException e) {
                                }
                                msg.setBody(mid);
                                msg.setPace("100");
                                msg.setState(1);
                                chatAdapter.notifyDataSetChanged();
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
    private boolean freeChatUsed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        if (DeviceUtil.isTranslucentStatusSupported()) {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here. ACQUIRE_CAUSES_WAKEUP turns the screen on when it is
        // acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "TAG");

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
        registerReceiver(callStateReceiver, intFilter2);
        // 监听网络状态
        NetworkState.getInstance().startListening();
        setContentView(com.telrivio.R.layout.activity_newchat);
        // 为免打扰加锁
        if (!SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue("doOldDataUnLock", false)) {
            List<ChatRecord> chatRecordList = ChatDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).getAllRecords();
            for (ChatRecord chatRecord : chatRecordList) {
                UserDisturbDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
                        .saveSetting(chatRecord.getUserId(), "true", "0");
            }
            SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("doOldDataUnLock", true);
        }
        SipMessageReceiver.clearNotification();
        SipMessageReceiver.resetState();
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

        muteToggle = (ToggleButton) findViewById(com.telrivio.R.id.btn_speakon);
        bottomBar = (LinearLayout) findViewById(com.telrivio.R.id.private_image_black_bg);
        albumButtonIcon = (ImageView) findViewById(com.telrivio.R.id.private_image);
        cancelImage = (ImageView) findViewById(com.telrivio.R.id.private_image_progress);
        muteToggle.setOnClickListener(this);
        muteToggle2 = (ToggleButton) findViewById(com.telrivio.R.id.btn_mute);
        muteToggle2.setOnClickListener(this);
        distanceText = (TextView) findViewById(com.telrivio.R.id.tv_title_friendly);

        callHeadLayout = (RelativeLayout) findViewById(com.telrivio.R.id.callUserHead);
        functionButton = (ImageButton) findViewById(com.telrivio.R.id.btn_function);
        avatarImage = (ImageView) findViewById(com.telrivio.R.id.flower0);
        flowerImage1 = (ImageView) findViewById(com.telrivio.R.id.flower1);
        flowerImage2 = (ImageView) findViewById(com.telrivio.R.id.flower2);
        flowerImage3 = (ImageView) findViewById(com.telrivio.R.id.flower3);
        flowerImage4 = (ImageView) findViewById(com.telrivio.R.id.flower4);
        closeImage = (ImageView) findViewById(com.telrivio.R.id.flower5);
        addFriendText = (TextView) findViewById(com.telrivio.R.id.tv_add_friendly);
        giftTipsView = (TextView) findViewById(com.telrivio.R.id.tv_sendgift_tips);
        answerAnimView = (ImageView) findViewById(com.telrivio.R.id.callUserHeadBelowAnimation);
        callLayout = (RelativeLayout) findViewById(com.telrivio.R.id.refuseCall);
        answerCallBox = (RelativeLayout) findViewById(com.telrivio.R.id.answerCall);
        newMessageCountText = (TextView) findViewById(com.telrivio.R.id.newMeaasgeCount);

        actionPanel = (RelativeLayout) findViewById(com.telrivio.R.id.incomeCallingBox);
        bottomLayout = (RelativeLayout) findViewById(com.telrivio.R.id.incomeCallingBoxShadow);
        // The static instance points at the most recently created chat screen.
        instance = this;

        callRightDao = new CallRecordDao(UserDatabaseManager.getInstance().getDatabase(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")), ApplicationBase.instance);

        chatListView = (ListView) findViewById(com.telrivio.R.id.list);
        // On a fresh instance all four are null, so these guards always build new views here.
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

        // Both are empty 168dp spacers at the ends of the list. They are added before the adapter
        // is built; on platforms before API 19, adding a header after setAdapter throws.
        chatListView.addHeaderView(topPanel, null, true);
        chatListView.addFooterView(bottomPanel, null, true);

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
        // The custom message style applies only to VIP users (level set and not "0") whose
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
        AppLogs.logInfo("==newchat==userid=" + userid);
        if (ApplicationBase.userInfo != null) {
            ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), riv_header, avatarOptions);
        }

        recordTimeText = (TextView) findViewById(com.telrivio.R.id.tv_record_time);
        durationText = (TextView) findViewById(com.telrivio.R.id.tv_record_hint);
        bottomLayout2 = (RelativeLayout) findViewById(com.telrivio.R.id.rl_bottom_layout);
        waveView = (WaveViewCircle) findViewById(com.telrivio.R.id.waveViewCircle);
        waveView.setLevel(10);
        waveSquare = (WaveViewSquare2) findViewById(com.telrivio.R.id.waveViewSquare2);
        fadeAnimation = AnimationUtils.loadAnimation(this,
                com.telrivio.R.anim.from_buttom_tomiddle);
        // Both values are 115dp in pixels, e.g. 345 px at density 3.0. They are static, so the
        // last created screen sets them.
        dateItemHeight = DeviceUtils.dpToPx(this, 115.0F);
        bottomOffset = DeviceUtils.dpToPx(this, 115.0F);

        // initChat runs before reloadMessages. The permission check further down reads allowCall,
        // userInfo and fromMatch, which keep their defaults unless set in between.
        initChat(userid);

        reloadMessages();

        audioPlayer.recordListener = recordListener;

        // Both paths end in temp.jpg, so each capture or crop overwrites the previous file.
        cameraImagePath = new StringBuilder(String.valueOf(AppDirectories.imagesDir)).append("/temp.jpg").toString();
        cropOutputPath = new StringBuilder(String.valueOf(AppDirectories.tempDir)).append("/temp.jpg").toString();

        bottomLayout.setOnTouchListener(callDragListener);
        /**
         * 录音按钮手势操作
         */
        recordButton.setOnTouchListener(recordTouchListener);
        // No click listener is kept, so taps and holds on the record button go through
        // recordTouchListener alone.
        recordButton.setOnClickListener(null);
        handleCallIntent();

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        AudioPlayer.getInstance().setAudioFocusListener(new AudioPlayer.AudioFocusListener() {

            @Override
            public void onFocusLost() {
                // These only act during a call, when callingUserId is not empty. Losing focus
                // turns the speaker off.
                if (StringUtil.isNotEmpty(NewChatActivity.callingUserId)) {
                    NewChatActivity.switchSpeaker(false);
                }
            }

            @Override
            public void onFocusGained() {
                // On regaining focus, the speaker is switched on when the network is down and off
                // when it is up.
                if (!NetworkState.getInstance().isConnected()) {
                    if (StringUtil.isNotEmpty(NewChatActivity.callingUserId)) {
                        NewChatActivity.switchSpeaker(true);
                    }
                } else if (StringUtil.isNotEmpty(NewChatActivity.callingUserId)) {
                    NewChatActivity.switchSpeaker(false);
                }
            }
        });
        // With the defaults (allowCall 0, userInfo null) this is skipped. It needs a known user
        // who may not be called and who did not come from a match.
        if (allowCall != 1 && userInfo != null && !fromMatch) {
            // The text is set while the hint is hidden, so it shows only if the hint is made
            // visible elsewhere.
            hintText.setText("互相关注后才能呼叫对方(1)");
            hintText.setVisibility(View.GONE);
            callPanelHint.clearAnimation();
            callPanelHint.setVisibility(View.GONE);
        }
        //-----newtalk input----
        autoHeightLayout = (AutoHeightLayout) findViewById(com.telrivio.R.id.rootView);
        checkBoxOne = (CheckBox) findViewById(com.telrivio.R.id.expressCheckBox);
        editTextPanel = findViewById(com.telrivio.R.id.editTextPanel);
        inputEdit = (EditText) findViewById(com.telrivio.R.id.editText);
        checkBoxTwo = (CheckBox) findViewById(com.telrivio.R.id.plusCheckBox);

        checkBoxOne.setOnCheckedChangeListener(this);
        checkBoxTwo.setOnCheckedChangeListener(this);
        autoHeightLayout.setAutoHeightLayoutView(findViewById(com.telrivio.R.id.toolPanel));
        autoHeightLayout.setOnHeightChangeListener(new AutoHeightLayout.OnHeightChangeListener() {

            @Override
            public void onKeyboardShown(int height) {
                // Showing the keyboard unchecks both panel boxes and reloads the list. A height
                // change only reloads.
                super.onKeyboardShown(height);
                checkBoxOne.setChecked(false);
                checkBoxTwo.setChecked(false);
                loadHistory(true);
            }

            @Override
            public void onKeyboardHeightChanged(int height) {
                super.onKeyboardHeightChanged(height);
                loadHistory(true);
            }
        });

        final Button sendButton = (Button) findViewById(com.telrivio.R.id.sendButton);
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the plus box and hides send; any text does the reverse, so
                // exactly one of them is visible.
                boolean isEmpty = s.length() == 0;
                sendButton.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
                checkBoxTwo.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
            }

        });

        loadDraft(true);
        if (Build.VERSION.SDK_INT >= 19) {
            // 设置titlebar的高度
            RelativeLayout titlebar = (RelativeLayout) findViewById(com.telrivio.R.id.public_titlebar_layout);
            ViewGroup.LayoutParams layoutParam = titlebar.getLayoutParams();
            // Height grows by raw pixels, not dp. A 150 px bar becomes 180 px when screenHeight is
            // below 1080 and 210 px otherwise.
            if (ApplicationBase.screenHeight < 1080) {
                layoutParam.height += 30;
            } else {
                layoutParam.height += 60;
            }
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            titlebar.setLayoutParams(layoutParam);
        }
        updateGiftTips(0);
    }

}
