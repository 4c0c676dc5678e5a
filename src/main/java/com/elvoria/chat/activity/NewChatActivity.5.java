package com.elvoria.chat.activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.elvoria.chat.activity.callback.ChatFooterListener;
import com.elvoria.chat.activity.callback.ChatInputHelper;
import com.elvoria.chat.activity.callback.ChatListActionListener;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.dao.CallRightDao;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.dao.GiftHelper;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.Gift;
import com.elvoria.chat.helper.ChatMessageHelper;
import com.elvoria.chat.list.ChatListBinder;
import com.elvoria.chat.list.ChatPaddingItem;
import com.elvoria.chat.view.ChatViewHelper;
import com.elvoria.common.action.ActionListener;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.common.util.FileUtil;
import com.elvoria.common.util.text.DraftFormatter;
import com.elvoria.common.view.WaveViewCircle;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.task.FetchUserInfoTask;
import com.elvoria.user.dao.UserBehaviorDao;
import com.elvoria.user.dao.UserSetDao;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.manager.UserSession;
import com.elvoria.user.model.UserBehavior;
import com.elvoria.user.model.UserInfo;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NewChatActivity extends ChatBaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
        ChatInputHelper.ChatInputCallback, ChatFooterListener.ChatActionCallback,
        ChatListActionListener.ChatFooterItemListener, ChatViewHelper.ChatViewCallback, ActionListener,
        TaskCallback {

    public static int screenWidth = 0;

    public static String callingUserId = "";

    public static int callTimeoutCount = 0;

    public static int dateItemHeight = 0;

    public static int bottomOffset = 0;

    public boolean isLoading2 = false;

    public String targetUserId = "";

    private boolean isLoading = false;

    private LinearLayout bottomBox;

    /** 输入框 */
    private EditText inputEdit;

    private CheckBox checkBoxTwo;

    LinearLayout bottomBar;

    private Button callButton;

    private TextView hintText;

    ImageView albumButtonIcon;

    private TextView callTabText;

    TextView callPanelHint;

    /** 波形控件 */
    private WaveViewCircle waveView;

    private TextView durationText;

    /** 静音开关 */
    private ToggleButton muteToggle;

    private String distance = "0km";

    private String friendShowName = "";

    private TextView titleTextView;

    private UserInfo userInfo = null;

    private boolean hasScrolled = false;

    private int allowCall = 0;

    /** 管理每个页面的fragment */
    private FragmentManager fragmentManager;

    private boolean isRecording = false;

    /** 松手时是否发送录音 */
    private boolean canRecord = true;

    private Fragment currentFragment;

    private TextView distanceText;
    
    boolean inputPanelOpen = false;
    
    private int callRight = 0;
    
    private boolean fromMatch = false;
    
    public Map<String,String> extras;
    
    private TextView giftTipsView;

    ChatMessageDao messageDao;

    ListView chatListView;

    ImageView cancelImage;

    private CallRightDao callRightDao;

    private Button floatingButton;

    private LinearLayout topPanel;

    private LinearLayout bottomPanel;

    private AbsListView.LayoutParams topLayoutParams;

    private AbsListView.LayoutParams bottomLayoutParams;

    private View editTextPanel;

    public ChatMessageAdapter chatAdapter;
    
    private void updateGiftTips(int index) {
        if (giftTipsView != null) {
            if (index == 0) {
                long time = SharedPrefs.getLong("gifttips_lasttime");
                int i = SharedPrefs.getInt("gifttips_time", 0);
                // The tip is shown the first time, then again only after at least 24 hours and
                // while fewer than 3 shows are recorded. The counter stops at 3, so there are at
                // most three shows.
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
                // Any index other than 0 always hides the tip.
                giftTipsView.setVisibility(View.GONE);
            }
        }
        
    }


    public final class FireMessageThread extends Thread {
    	
    	/**
    	 * Ten ticks of 1000 ms give a countdown of about 10 s, with a list refresh broadcast after
    	 * each tick.
    	 */
    	public int countdown = 10;
    	
        private String msgId = "";
        public FireMessageThread(String msgId) {
            this.msgId = msgId;
        }

        @Override
        public final void run() {
            try {
                while (countdown > 0) {
                    Thread.sleep(1000);
                    countdown -- ;
                    ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException localInterruptedException) {
              
            }
            ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
                .updateState(this.msgId, 6);
            Intent localIntent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
            localIntent.putExtra("msgId", this.msgId);
            ApplicationBase.instance.sendBroadcast(localIntent);
            // The thread is removed from pendingFireThreads only after the state update and the
            // broadcast.
            NewChatActivity.pendingFireThreads.remove(this.msgId);
        }
    }

    private ChatDao chatDao;

    public static boolean callActive = false;

    private View callTimeLayout;

    private void initChat(String targetUserId) {

        Intent intent = getIntent();

        hasScrolled = false;

        if (!StringUtil.isEmpty(userId)) {

            messageDao = ChatMessageDao.getInstance(userId);
            chatDao = ChatDao.getInstance(userId);

            if (!StringUtil.isEmpty(targetUserId)) {
                this.targetUserId = targetUserId;
            }
            // Only a non-empty argument replaces the current target. Without a logged-in userId,
            // no DAO is set up here and the message list stays empty.
            messageDao.openSession(this.targetUserId, this.targetUserId);
        }

        LinkedList<ChatMessage> mMessageList = new LinkedList<ChatMessage>();

        if (messageDao != null) {
        		
        	messageDao.open();
        	
            // Loads at most 1000 messages, starting from offset 0.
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
                        // The listener is never removed, so this block runs again on every layout
                        // pass for as long as hasScrolled stays false.
                        if (!hasScrolled) {
                            // Half the list height is kept here and later used as the vertical
                            // centre for layoutOrbitIcons, with the horizontal centre at half the
                            // screen width.
                            callTimeoutCount = chatListView.getHeight() / 2;
                            chatAdapter
                                    .setPaddingItem(new ChatPaddingItem(
                                            chatListView.getHeight()));
                            access$4400(NewChatActivity.this);
                            
                            // Sizes the spacer panels from the list height. For example, with a
                            // 1200 px list, dateItemHeight 100 and bottomOffset 200, the top panel
                            // gets 550 px and the bottom one 500 px.
                            topLayoutParams.height = (chatListView.getHeight() - dateItemHeight) / 2;
                            bottomLayoutParams.height = (chatListView.getHeight() - bottomOffset) / 2;
                            
                            topPanel.setLayoutParams(topLayoutParams);
                            bottomPanel.setLayoutParams(bottomLayoutParams);
                            layoutOrbitIcons(Float.valueOf(screenWidth / 2f),
                                    Float.valueOf(callTimeoutCount));
                            checkReadStatus();
                            chatAdapter.notifyDataSetChanged();
                            
                            loadHistory(true);
                        }
                    }
                });

        titleTextView = (TextView) findViewById(R.id.tv_title1);
        callTabText = (TextView) findViewById(R.id.tv_title2);
        distance = intent.getStringExtra("distance");
        // Turns an exact zero distance into "0.01km", so a distance of zero is never shown.
        if ("0.0km".equals(distance)) {
            distance = "0.01km";
        }
        friendShowName = intent.getStringExtra("friendShowName");

        if (!StringUtil.isEmpty(this.targetUserId)) {

            // When opened from a match, no local user info is looked up, so userInfo keeps
            // whatever value it already has.
            if(!fromMatch) {
            	new UserManager();
            	userInfo = UserManager.getUserInfo(this.targetUserId);
            }
            if (userInfo != null) {
                allowCall = StringUtil.toInt(userInfo
                        .getAllow_call());
                if (StringUtil.isNotEmpty(userInfo.getFriendly()))
                    distanceText.setText(ResourceUtil.formatString(R.string.chating_friendly_text, userInfo.getFriendly()));
                if (allowCall != 1 && !fromMatch) { // 对方开启了来电才能打电话
                    updateCallPermissionUi();
                } else {
                    hintText.setVisibility(View.GONE);
                    callPanelHint.clearAnimation();
                    callPanelHint.setVisibility(View.GONE);
                    callButton.setVisibility(View.VISIBLE);
                    waveView.setVisibility(View.GONE);
                }
                // The display name prefers the nickname, then the username, and only then the name
                // passed in the intent.
                if (userInfo != null
                        && !(StringUtil.isEmpty(userInfo.getNickname()))) {
                    this.friendShowName = userInfo.getNickname();
                } else if (userInfo != null
                        && !(StringUtil.isEmpty(userInfo.getUsername()))) {
                    this.friendShowName = userInfo.getUsername();
                }
                chatAdapter.setUserInfo(userInfo);
            }
            Double[] da = ApplicationBase.getLocation();// 获取地理位置
            FetchUserInfoTask task = new FetchUserInfoTask(this,3);
            
            // The location array is passed as index 1 and then index 0, after the user id. Keep
            // this order if the task's parameters change.
            String[] params = new String[]{String.valueOf(this.targetUserId),String.valueOf(da[1]),String.valueOf(da[0])};
            
            task.start(params);
         
        }

        if (StringUtil.isNotEmpty(this.friendShowName)) {
            titleTextView.setText(this.friendShowName);
        }

        callTabText.setText(this.distance);

        loadPeerAvatar();

        getChatUserDao().clearUnread(this.targetUserId);

        Intent intentNotify = new Intent(
                "com.telrivio.msg.refresh.chat.list");
        sendBroadcast(intentNotify);
        sendBroadcast(new Intent("com.telrivio.msg.refresh.chatmessage.count"));
        
        callRight = callRightDao.getCallRight(this.targetUserId);
        
        // -1 means no call right is stored. It is rebuilt from the number of call messages and
        // saved only when that count is above 0, so a count of 0 is recomputed on every open.
        if (callRight == -1) {
            List<ChatMessage> messages = messageDao.queryCallMessages(this.targetUserId); 
            if (messages.size() > 0) {
                callRightDao.setCallRight(this.targetUserId, messages.size());
            }
            callRight = messages.size();
        }
        AppLogs.info("初始化的callRight:" + callRight + "  relationShip==" + allowCall);
        
        
        // This repeats the earlier call-button decision and overrides it. Unlike the first check,
        // it also requires userInfo to be present before limiting calls.
        if (allowCall != 1 && userInfo != null && !fromMatch) { // 对方开启了来电才能打电话
            updateCallPermissionUi();
        } else {
            hintText.setVisibility(View.GONE);
            callPanelHint.clearAnimation();
            callPanelHint.setVisibility(View.GONE);
            callButton.setVisibility(View.VISIBLE);
            waveView.setVisibility(View.GONE);
        }
        
        new UserSession();
        
        String chatUserId = this.targetUserId;
        
        UserSetDao dao = UserSetDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance)
                .getStringValue("userid"));
        
        Map<String,String> params = dao.getSettings(chatUserId);
        
        // Settings are created only on the first chat with this user. Once saved, later opens read
        // the stored values and skip the random draw.
        if(params.size() <= 0){
        	
        	// 首次聊天时在 msg_m 到 msg_n 之间随机取解锁条数，0 表示锁定
        	String m = SharedPrefs.getString("msg_m", "0");
            String n = SharedPrefs.getString("msg_n", "0");
            // Integer.parseInt throws NumberFormatException if a stored limit is not a plain
            // integer.
            int min = Integer.parseInt(m);
            int max = Integer.parseInt(n);
            int unlock = 0;
            if (!(min == 0 && max == 0)) {
                // Picks a whole number in [min, max]. For example, min 3 and max 5 gives 3 +
                // (0..2), so 3 to 5. With min 0 a draw of 0 is possible, and it locks the chat
                // just as both limits being 0 does.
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
        
        extras = params;
        
        loadHistory(true);
    }

    /**
     * Creates the DAO lazily, because initChat sets chatDao only when userId is not empty.
     */
    private ChatDao getChatUserDao() {
        if (chatDao == null) {
            chatDao = ChatDao.getInstance(userId);
        }
        return chatDao;
    }

    private TextView newMessageCountText = null;

    public final void reloadMessages() {

        int num = chatDao.getUnreadCount(targetUserId);
        // More than 9 unread messages switch the badge to the other background. The text is
        // cleared, so only the badge shows.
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

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with uploadReceiver.b in onPause, so the two calls stay balanced across resume
        // and pause.
        uploadReceiver.a(this);

        isLoading = true;

        DorrerelInterface.setMessageCallback(messageReceiver);
        // 设置当前聊天用户的已读数量
        messageDao.resetUnreadCount(targetUserId);
        // 设置当前未读消息已读
        chatDao.clearUnread(targetUserId);

        // 查看是否有未播放的礼物
        if (StringUtil.isEmpty(callingUserId)) {
            // A pending gift is played only when no call is in progress.
            playUnplayedGift();
        }

        SipMessageReceiver.cancelMessageNotification();
        SipMessageReceiver.cancelCallNotification();

           // While a call is in progress, the mute toggle's state is applied again on every
           // resume.
           if(!StringUtil.isEmpty(callingUserId)){
                if(muteToggle.isChecked()){
                        applyMuteState(true);
                } else{
                        applyMuteState(false);
                }
           }

    }

    @Override
    protected void onPause() {
        super.onPause();

        uploadReceiver.b(this);

        isLoading = false;
    }

    public final synchronized void checkReadStatus(){
        
        AppLogs.debug("chatdebug","doReadCheck()");
        
        if (chatAdapter.getMessages().size() > 0) {
            boolean isRefresh = false;
            for (int i = 0; i < chatAdapter.getMessages().size(); i++) {
                
                ChatMessage cm = chatAdapter.getMessages().get(i);
                
                AppLogs.debug("chatdebug","cm.getCommType()"+cm.getCommType());
                AppLogs.debug("chatdebug","cm.getState()"+cm.getState());
                AppLogs.debug("chatdebug","cm.getMsgSendType()"+cm.getMsgSendType());
                
                // Only received messages that are not of types 2, 3, 9 or 10 get a ReadMsg
                // receipt. Setting state 6 afterwards keeps each message from being receipted
                // again on later passes.
                if (cm.getCommType() != 2
                        && cm.getCommType() != 10
                        && cm.getState() != 6
                        && cm.getCommType() != 3
                        && cm.getCommType() != 9
                        && cm.getMsgSendType().equals("receiver")) {

                    AppLogs.debug("chatdebug","do doReadCheck()");
                    
                    String jsonStr = ChatMessageHelper.toJson(cm,
                            userId);

                    ChatMessageHelper
                            .send("ReadMsg",
                                    jsonStr,targetUserId);
                    AppLogs.debug("chatdebug","error 1");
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
            
            // The list is redrawn only when at least one message changed.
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
            // Scans from the newest message backwards, so only the latest unplayed gift is played.
            for (int i = chatAdapter.getMessages().size() - 1; i >= 0; i--) {
                ChatMessage cm = chatAdapter.getMessages().get(i);
                if (cm != null && cm.getCommType() == 6
                        && cm.getLocalFileName().equals("unplay")) {

                    // The gift is marked played and saved before its animation starts, so calling
                    // this again does not replay it.
                    cm.setLocalFileName("played");

                    messageDao.updateLocalFileName(cm.getMsgID(), "played");

                    Gift gift = GiftHelper.parseGift(cm.getBody());
                    if (gift != null) {
                        refreshFriendly(StringUtil.toInt(gift.getFriendly()));
                        showPlusAnimation(Float.parseFloat(gift.getFriendly()));
                        // 播放礼物动画
                        AppBroadcasts.sendShowGiftAnimation(gift.getImage(),
                                cm.getFileLength() + "", 2);
                    }

                    // Every older gift is marked played, whatever its current mark.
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
            AppLogs.debug("chatdebug","根容器按下");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger anywhere closes the call overlay, but only while callActive is
            // set.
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
                // Centres the floating button on the finger, shifted a further 10 px left and 40
                // px up.
                int x = (int) event.getX()
                        - (floatingButton.getWidth() / 2) - 10;
                int y = (int) event.getY()
                        - (floatingButton.getHeight() / 2) - 40;
                // The cancel zone starts 5 px below the top of durationText. For example, with the
                // top at 300, a finger at y 330 and a 60 px button, y is 260, and since 300 > 265
                // the recording is cancelled.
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
        // The event is always passed on, so child views still get every touch.
        return super.dispatchTouchEvent(event);
    }


    /**
     * 加载输入草稿
     *
     * @param switchPanel 是否按草稿记录的输入方式切换面板
     */
    private void loadDraft(boolean switchPanel) {
        UserBehaviorDao dao = new UserBehaviorDao(UserDatabaseManager.getInstance().getDatabase(
                userId), this);
        UserBehavior behavior = dao.getBehavior(targetUserId);
        // With no stored behavior, the tool panel is shown without opening a child panel.
        if (behavior == null) {
            showToolPanel(false);
        } else {
            inputEdit.setText(DraftFormatter.format(this, behavior.getDraft()));
            // Puts the cursor at the end of the restored draft.
            inputEdit.setSelection(inputEdit.getText().length());
            if (switchPanel) {
                // Input way 0 restores the input panel. Any other value restores the tool panel.
                if (behavior.getInputWay() == 0) {
                    showInputPanel();
                } else {
                    showToolPanel(false);
                }
            }
        }
    }

    private void showInputPanel() {
        if (inputPanelOpen) {
            callTimeLayout.setVisibility(View.VISIBLE);
        }


        if (SharePreferenceHelp.getInstance(ApplicationBase.instance).getBooleanValue(
                userId + "firstOutWaveTip", true)) {
            // The flag is cleared before the hint is posted, so each user sees the hint only once.
            SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue(
                    userId + "firstOutWaveTip", false);
            callPanelHint.postDelayed(new Runnable() {

                @Override
                public void run() {
                    callPanelHint.setVisibility(View.VISIBLE);
                    access$10900(NewChatActivity.this);
                }
            }, 600);
        }

        FileUtil.hideSoftInput(this, inputEdit);

        bottomBox.setVisibility(View.VISIBLE);
        editTextPanel.setVisibility(View.GONE);
        loadHistory(true);
    }

    private void showToolPanel(final boolean openChildPanel) {
        callTimeLayout.setVisibility(View.GONE);


        editTextPanel.setVisibility(View.VISIBLE);
        bottomBox.setVisibility(View.GONE);


        if (openChildPanel) {
            if (inputEdit.getText().length() > 0) {
                // When there is a draft, the keyboard opens 200 ms after the panel switch.
                // Otherwise checkBoxTwo is checked instead.
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.showSoftInput(NewChatActivity.this, inputEdit);
                    }
                }, 200);
            } else {
                checkBoxTwo.setChecked(true);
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
        if (currentFragment != null) {
            fragmentTransaction.detach(currentFragment);
        }
        // Fragments are tagged by class name, so a detached instance is found and attached again
        // instead of being recreated.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentClass.getName());
            fragmentTransaction.add(R.id.toolPanel, fragment, fragmentClass.getName());
        } else {
            fragmentTransaction.attach(fragment);
        }
        // commitAllowingStateLoss does not throw if the state has already been saved.
        // executePendingTransactions applies the change right away, so currentFragment matches
        // what is shown.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        currentFragment = fragment;
    }

}
