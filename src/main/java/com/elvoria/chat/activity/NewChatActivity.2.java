package com.elvoria.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.elvoria.chat.activity.panel.ChatActionPanel;
import com.elvoria.chat.activity.panel.ChatFooterPanel;
import com.elvoria.chat.activity.panel.ChatInputPanel;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.dao.GiftParser;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.Gift;
import com.elvoria.chat.message.ChatMessageHelper;
import com.elvoria.chat.view.ChatView;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.audio.AudioPlayer;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.util.SoundPlayer;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.timer.ElapsedClock;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;

import java.io.File;
import java.util.Map;
import java.util.Timer;

/**
 * Chat screen that also runs voice calls with the chat partner; call progress, media pickers and
 * timed-message events all arrive as broadcasts handled by callStateReceiver.
 */
public class NewChatActivity extends ChatBaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
        ChatInputPanel.ChatInputCallback, ChatActionPanel.ChatActionCallback, ChatFooterPanel.ChatFooterItemListener,
        ChatView.ChatViewCallback, ActionListener, TaskCallback {
    /**
     * Static, so it is shared by every instance. The receiver uses it as the id for looking up the
     * call message in the adapter and in messageDao. When it is empty, states 8 and 10 do nothing.
     */
    public static String callingUserId = "";
    public static int bottomOffset = 0;
    ChatMessageDao messageDao;
    private ChatDao chatDao;
    ListView chatListView;
    private Button callButton;
    private RelativeLayout callHeadLayout;
    private TextView callStatusText;
    private ToggleButton muteToggle;
    private ToggleButton muteToggle2;
    ImageView albumButtonIcon;
    private ChatMessage pendingMessage;
    public ChatMessageAdapter chatAdapter;
    public Map<String, String> extras;
    public boolean isLoading = false;
    public String targetUserId = "";
    private boolean isLoadingHistory = false;
    private String draftText = "";
    private boolean incomingCall = false;
    private Timer callTimer = null;
    private boolean intentHandled = false;
    private String cameraImagePath = null;
    private boolean callConnected = false;
    private boolean fromMatch = false;

    /**
     * Counts down a burn-after-reading message, then marks it as fired.
     */
    public final class FireMessageThread extends Thread {
        private String msgId = "";
        /**
         * Public so other code can read the remaining seconds. Each tick sleeps 1000 ms, so the
         * default 10 lasts about 10 s.
         */
        public int countdown = 10;

        public FireMessageThread(String msgId) {
            this.msgId = msgId;
        }

        @Override
        public final void run() {
            try {
                while (countdown > 0) {
                    Thread.sleep(1000L);
                    countdown--;
                    // Sent once per tick so that open chat screens redraw the countdown.
                    ApplicationBase.instance
                            .sendBroadcast(new Intent(
                                    "com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException e) {

            }
            // Takes the DAO for the user id stored in preferences, so this step does not depend on
            // any activity instance.
            ChatMessageDao.getInstance(
                    SharePreferenceHelp.getInstance(ApplicationBase.instance)
                            .getStringValue("userid")).updateState(msgId, 6);
            Intent intent = new Intent(
                    "com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", msgId);
            ApplicationBase.instance.sendBroadcast(intent);
            // Removes this id from pendingFireThreads so it no longer counts as counting down.
            NewChatActivity.pendingFireThreads.remove(msgId);
        }
    }

    /**
     * Handles call state changes and chat screen actions.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            AppLogs.debug("action = " + intent.getAction());
            if (intent.getAction().equals(
                    "com.telrivio.calling.state.acaion")) {
                int state = intent.getIntExtra("calling_state", 0);
                AppLogs.debug("收到通话状态：" + state);

                // Most failure states end the call with a message state. When the chat came from a
                // match, they also show a tip and hang up.
                switch (state) {
                case 3:
                    finishCallWithState(19);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方不在线");
                        hangUpCall();
                    }
                    break;
                case 4:
                    finishCallWithState(17);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方暂时无法接通");
                        hangUpCall();
                    }
                    break;
                case 5:
                    finishCallWithState(18);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方正忙");
                        hangUpCall();
                    }
                    break;
                case 6:
                    finishCallWithState(18);
                    if (fromMatch) {
                        AppBroadcasts.sendPopTips("对方拒绝接听");
                        hangUpCall();
                    }
                    break;
                case 7:
                    // 呼叫
                    DorrerelInterface.playVoice(R.raw.ringback);
                    // While the ringback tone plays, the call message is shown with state 20.
                    ChatMessage ringingMessage = chatAdapter.findMessageById(callingUserId);
                    if (ringingMessage != null) {
                        ringingMessage.setState(20);
                        chatAdapter.notifyDataSetChanged();
                    }
                    break;
                case 8:
                    if (!StringUtil.isEmpty(callingUserId)) {
                        finishCallWithState(17);
                        if (fromMatch) {
                            AppBroadcasts.sendPopTips("对方未接");
                            hangUpCall();
                        }
                    }

                    break;

                case 9:
                    cancelTimers();
                    SoundPlayer.stop();
                    
                    // The preference key is per user ("<userid>lastRefuseCallTime"); writing 0
                    // resets it when the call connects.
                    SharePreferenceHelp.getInstance(ApplicationBase.instance).setLongValue(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid") + "lastRefuseCallTime", 0);
                    
                    NewChatActivity.resetCallViews(NewChatActivity.this);
                    showInputPanel();

                    AppLogs.info("chatdev", "开始动画");
                    // The connect animations run only if callConnected was already set.
                    if (callConnected) {
                        startRotateAnimation();
                        animateProgress();
                        NewChatActivity.stopCallAnimation(NewChatActivity.this);
                    }
                    AudioPlayer.getInstance().stop();
                    
                    answerCall(0);
                    callStatusText.setVisibility(View.VISIBLE);
                    muteToggle.setVisibility(View.VISIBLE);
                    muteToggle2.setVisibility(View.VISIBLE);
                    startCallPing();
                    
                    pendingMessage = chatAdapter.findMessageById(callingUserId);
                    // Branches on whether the local user sent the call message. The caller also
                    // vibrates and rebinds the call button to hang up.
                    if (pendingMessage != null && pendingMessage.getFromUserid().equals(myUserId)) {// 主动方
                        Vibrator vibrator = (Vibrator) getApplication()
                                .getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(250L);
                        callButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public final void onClick(View v) {
                                if (v.getId() == R.id.btn_call) {
                                    // Disabled for 1 s so repeated taps do not end the call twice.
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
                                        hangUpCall();
                                    }

                                }
                            }
                        });

                        // The call message leaves the visible list here. Its state is still
                        // updated below, in the store and on the object.
                        chatAdapter.getMessages().remove(pendingMessage);
                        chatAdapter.notifyDataSetChanged();
                        
                        NewChatActivity.onCallFinished(NewChatActivity.this);
                    } else {// 被动方
                        chatAdapter.getMessages().remove(pendingMessage);
                        chatAdapter.notifyDataSetChanged();
                        // The receiving side waits 300 ms before onCallFinished, while the caller
                        // calls it at once.
                        callHeadLayout.postDelayed(new Runnable() {
                            
                            @Override
                            public final void run() {
                                NewChatActivity.onCallFinished(NewChatActivity.this);
                            }
                        }, 300L);
                    }
                    // Persists state 14 by id and mirrors it on the in-memory object when one was
                    // found.
                    if(!StringUtil.isEmpty(callingUserId)) {
                        messageDao.updateState(callingUserId, 14);
                    }
                    if (pendingMessage != null) {
                        pendingMessage.setState(14);
                    }
                    break;
                case 10:

                    // Resets the shared call clock before the end of call is handled.
                    ElapsedClock.elapsedSeconds = 0L;
                    if (!StringUtil.isEmpty(callingUserId)) {
                        DorrerelInterface.stopVoice();
                        ChatMessage obj = messageDao.getMessage(callingUserId);
                        if (obj != null
                                && obj.getFromUserid().equals(myUserId)) {
                            finishCallWithState(16);
                        } else {
                            // For an incoming call, finishCallWaiting runs 600 ms later; otherwise
                            // it runs at once.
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
                            hangUpCall();
                        }
                        // Clears the home-key flag once the call has ended.
                        intentHandled = false;
                    }

                    break;
                case 11:
                    intentHandled = false;
                    // Same reset as state 10, but the branch does not require callingUserId to be
                    // set.
                    ElapsedClock.elapsedSeconds = 0L;
                    ChatMessage obj = messageDao
                            .getMessage(callingUserId);
                    if (obj != null
                            && obj.getFromUserid().equals(myUserId)) {
                        finishCallWithState(18);
                    } else {
                        finishCallWaiting();

                        if (fromMatch) {
                            AppBroadcasts.sendPopTips("通话异常结束");
                            hangUpCall();
                        }
                    }
                    DorrerelInterface.stopVoice();
                    break;
                // States 51 and 52 both forward event 8: 51 with a status text, 52 with an empty
                // one.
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
                        hangUpCall();
                    }
                    break;
                case 619:
                    finishCallWithState(18);
                    // Requires a non-empty list. The newest message is deleted from both the store
                    // and the adapter before the recharge prompt opens.
                    ChatMessage lastMessage = (ChatMessage) chatAdapter.getMessages().get(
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
                        hangUpCall();
                    }
                    break;
                default:
                    break;
                }
            } else if (intent.getAction().equals(
                    "com.telrivio.calling.state.net.acaion")) {
                // Defaults to 5 when the broadcast has no net state extra.
                int v = intent.getIntExtra("calling_net_state", 5);
                onServiceEvent(2, v);
            } else if (intent.getAction().equals(
                    "com.telrivio.calling.time.out.state.acaion")) {// 呼叫超时广播
                endCall();
                finishCallWithState(17);
                if (callTimer != null) {
                    callTimer.cancel();
                }
                if (fromMatch) {
                    AppBroadcasts.sendPopTips("呼叫已超时");
                    hangUpCall();
                }
            } else if (intent.getAction().equals(
                    "android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                // Only the "homekey" reason sets the flag; other dialog closes are ignored.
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

                // Accepted when no target is set or when the message is addressed to targetUserId;
                // anything else is dropped.
                if (message != null
                        && (StringUtil.isEmpty(targetUserId) || targetUserId
                                .equals(message.getToUserid()))) {
                    chatAdapter.getMessages().add(message);
                    chatAdapter.notifyDataSetChanged();
                    loadHistory(false);
                    
                    // Comm type 6 carries a gift body. Its friendly value is read twice: as an int
                    // for the total and as a float for the plus animation.
                    if (message.getCommType() == 6) {
                        Gift gift = GiftParser
                                .parseGift(message.getBody());
                        if (gift != null) {
                            refreshFriendly(StringUtil.toInt(gift
                                    .getFriendly()));
                            showPlusAnimation(Float.valueOf(Float.parseFloat(gift.getFriendly())));
                        }
                    }
                }
            } else if ("com.telrivio.intent.action.OPEN_ALBLUM_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                Intent intent11 = new Intent(Intent.ACTION_PICK);
                intent11.setType("image/*");
                // Request code 2 is the album pick and 1 is the camera; onActivityResult must use
                // the same codes.
                startActivityForResult(
                        Intent.createChooser(
                                intent11,
                                getResources().getString(
                                        R.string.public_user_head_set_photo)),
                        2);
            } else if ("com.telrivio.intent.action.OPEN_CAMERA_ON_NEWCHAT"
                    .equals(intent.getAction())) {
                Intent intent2 = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to cameraImagePath. It must be set before this broadcast
                // arrives, because new File(null) throws NullPointerException.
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
                String msgId = intent.getStringExtra("msgId");
                // Ignored when the message is not in the current list, so no read receipt goes out
                // for it.
                ChatMessage msg = chatAdapter.findMessageById(msgId);
                if (msg != null) {
                	AppLogs.info("chatdev", "error 4");
                    // Marks the message fired locally, then sends a "ReadMsg" receipt to
                    // targetUserId.
                    msg.setState(6);
                    chatAdapter.notifyDataSetChanged();
                    String jsonStr = ChatMessageHelper.buildReadReceipt(msg, myUserId);
                    ChatMessageHelper.sendOrder(
                            "ReadMsg", jsonStr,
                            targetUserId);
                    // The album icon is refreshed only while it is visible.
                    if(albumButtonIcon.getVisibility() == View.VISIBLE) {
                        NewChatActivity.updateAlbumIcon(NewChatActivity.this);
                    }
                    
                }
            } else if ("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"
                    .equals(intent.getAction())) {
                // Handles the per-second tick from FireMessageThread so visible countdowns redraw.
                chatAdapter.notifyDataSetChanged();
            }
        }
    };
}
