package com.elvoria.chat.activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.elvoria.chat.activity.callback.ChatAdapterListener;
import com.elvoria.chat.activity.callback.ChatFooterListener;
import com.elvoria.chat.activity.callback.ChatListActionListener;
import com.elvoria.chat.asynctask.MsgUnlockTask;
import com.elvoria.chat.dao.CallRecordDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomizeDialog.DialogButtonListener;
import com.elvoria.common.dialog.CustomzieHelp.DialogPick;
import com.elvoria.common.dialog.CustomzieHelp.DialogType;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.util.ViewAnimator;
import com.elvoria.nearby.entity.DialogButton;
import com.elvoria.nearby.entity.UserMakeCall;
import com.elvoria.nearby.entity.UserSendMessage;
import com.elvoria.nearby.entity.UserSendPrivateImage;
import com.elvoria.user.model.UserInfo;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.util.StringUtil;
import java.util.ArrayList;
import java.util.Map;

/**
 * 聊天对话的功能类
 */
public class NewChatActivity extends ChatBaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener,
        ChatAdapterListener.ChatInputCallback, ChatListActionListener.ChatActionCallback,
        ChatFooterListener.ChatFooterItemListener, ChatInputView.ChatViewCallback, ActionListener,
        com.elvoria.nearby.callback.TaskCallback {
    /**
     * Static, so it is shared by all instances. It holds the id of the user in the active call,
     * and is empty when there is none.
     */
    public static String callingUserId = "";
    ListView chatListView;
    private TextView titleTextView;
    private TextView callTabText;
    private TextView distanceText;
    private Button callButton;

    private CallRecordDao callRightDao;

    TextView callPanelHint;
    private TextView hintText;
    private View editTextPanel;

    WaitDialog loadingDialog;
    public boolean isLoading2 = false;
    private AudioPlayer audioPlayer = new AudioPlayer();
    /**
     * 用户ID
     */
    public String targetUserId = "";

    private int chatTypeIndex = 0;

    private boolean isLoading = false;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;

    private String draftText = "";
    private UserInfo userInfo = null;

    boolean contentShown = false;
    /**
     * Compared against 1 in startCall to decide whether a call record is saved.
     */
    private int allowCall = 0;

    private boolean fromMatch = false;
    /**
     * Once true, the free and charged truth requests are no longer sent.
     */
    private boolean freeChatUsed = false;


    /**
     * Asks before unlocking a secret voice message. The text comes from the "msg_desc" preference,
     * with a 5-coin default. On ok, the unlock task runs and a small wait dialog is kept in
     * loadingDialog.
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
     * Every option except 0 (gift) first checks a permission object from userInfo. Status "0", or
     * a null userInfo or permission, lets the action go ahead. "502" opens AlertDialogActivity.
     * Any other status opens showButtonDialog with the server's buttons.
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

                showPopup();
                editTextPanel.clearAnimation();
                // The panel is hidden and history is loaded only when the slide-up animation ends.
                // clearAnimation first stops any earlier animation that is still running on the
                // panel.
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
                    ArrayList<MenuItem> items = new ArrayList<MenuItem>(4);
                    items.add(new MenuItem(0, "本地图片"));
                    items.add(new MenuItem(1, "手机拍摄"));
                    MenuDialog dialog = new MenuDialog(NewChatActivity.this);
                    dialog.setTitle("发送图片");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setItems(items);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnMenuItemSelectedListener(new MenuDialog.OnMenuItemSelected() {
                        @Override
                        public void onMenuItemSelected(Integer which) {
                            // Request code 1 tells the result handler that this is a gallery pick.
                            if (which == 0) {
                                Intent intents = new Intent();
                                /* 开启Pictures画面Type设定为image */
                                intents.setType("image/*");
                                /* 使用Intent.ACTION_GET_CONTENT这个Action */
                                intents.setAction(Intent.ACTION_GET_CONTENT);
                                /* 取得相片后返回本画面 */
                                startActivityForResult(intents, 1);
                            } else if (which == 1) {
                                showPhotoMenu();
                            }
                        }


                    });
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
                    // Private images pass two checks: general messaging first, then the private
                    // image permission.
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
                            // contentShown limits the denial message to once per 1500 ms, however
                            // often the option is tapped.
                            if (!contentShown) {
                                showMessage(photo.getContent());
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
                Intent intentxx = new Intent(NewChatActivity.this, GiftShopActivity.class);
                intentxx.putExtra("userId", targetUserId);
                intentxx.putExtra("index", 1);
                startActivity(intentxx);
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
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    // Reuses the panel fragment that is already there, so it is not created twice.
                    Fragment fragment = findPanelFragment();

                    if (fragment == null) {
                        fragment = ChatFooterListener.newInstance();
                    }

                    fragmentTransaction.replace(R.id.videoRecorderContainer, fragment,
                            ChatFooterListener.class.getName());
                    // State loss is allowed, so the panel can be swapped even after
                    // onSaveInstanceState without throwing. The change may not survive a restore.
                    fragmentTransaction.commitAllowingStateLoss();
                    hideInputPanels();
                    // The "new" flags are cleared on first use only. After that, the current list
                    // fragment is asked to redraw this menu entry once.
                    if (SharedPrefs.getBoolean("small_video_new_show", true)) {
                        SharedPrefs.setBoolean("small_video_new_show", false);
                        if (currentFragment != null && currentFragment instanceof ChatListActionListener) {
                            ((ChatListActionListener) currentFragment).updateItem(position, item);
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
                    // When the free chat is already used, this option does nothing and gives no
                    // feedback.
                    if (!freeChatUsed) {
                        sendRequest("free", targetUserId);
                        if (SharedPrefs.getBoolean("small_truth_new_show", true)) {
                            SharedPrefs.setBoolean("small_truth_new_show", false);
                            if (currentFragment != null && currentFragment instanceof ChatListActionListener) {
                                ((ChatListActionListener) currentFragment).updateItem(position, item);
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
                    // Until "firstQuestion" is set, the user only sees the 5-coin cost notice and
                    // no request is sent. The flag is not set here.
                    if (!SharedPrefs.getBoolean("firstQuestion", false)) {
                        Intent intent2 = new Intent(NewChatActivity.this, AlertDialogActivity.class);
                        intent2.putExtra("from", "newChat_question");
                        intent2.putExtra("title", "温馨提示");
                        intent2.putExtra("content", "每发起一次私密真心话需要消耗5金币");
                        intent2.putExtra("ok_text", "确定");
                        intent2.putExtra("cancel_text", "");
                        startActivity(intent2);
                    } else {
                        // This break leaves the switch before the "small_private_truth_new_show"
                        // flag below is cleared.
                        if (freeChatUsed) {
                            break;
                        }
                        // 请求收费真心话
                        sendRequest("charge", targetUserId);
                    }
                    if (SharedPrefs.getBoolean("small_private_truth_new_show", true)) {
                        SharedPrefs.setBoolean("small_private_truth_new_show", false);
                        if (currentFragment != null && currentFragment instanceof ChatListActionListener) {
                            ((ChatListActionListener) currentFragment).updateItem(position, item);
                        }
                    }
                }
                break;
            }
        }
    }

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
            placeCall();
            // A call record with value 0 is saved only when allowCall is not 1 and the chat did
            // not come from a match. It is saved after placeCall has been started.
            if (allowCall != 1 && !fromMatch) {
                callRightDao.saveCallRecord(targetUserId, 0);
            }
        } else {
            Toast.makeText(this, "正在通话中", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 倒计时结束后更新消息状态并广播 ACTION_FIRE_MESSAGE
     */
    public final class FireMessageThread extends Thread {
        private String msgId = "";

        public FireMessageThread(String msgId) {
            this.msgId = msgId;
        }

        /**
         * Public and read from other code. Ten ticks of one second each give a lifetime of about
         * 10 s.
         */
        public int countdown = 10;

        /**
         * Counts down once per second. Each tick broadcasts a refresh so the list can redraw the
         * remaining time. An interrupt skips the rest of the countdown, but the message is still
         * marked and the fire broadcast is still sent.
         */
        @Override
        public final void run() {

            try {
                while (countdown > 0) {
                    Thread.sleep(1000);
                    countdown--;

                    //刷新

                    Intent i = new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST");
                    ApplicationBase.instance.sendBroadcast(i);
                }
            } catch (InterruptedException e) {
            }

            // Sets the message's state to 6 in the store for the user id read from preferences,
            // before the broadcast goes out.
            ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid")).setMessageState(msgId, 6);

            final Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", msgId);
            ApplicationBase.instance.sendBroadcast(intent);

            // Drops this message id from pendingFireThreads once it has fired, so a new thread can
            // be started for the same id later.
            NewChatActivity.pendingFireThreads.remove(msgId);


        }
    }

    /**
     * Shows the server's permission message with up to three server-supplied buttons. A null list
     * shows nothing at all. An empty list shows the message with the dialog's own buttons and no
     * listener. Entries after index 2 are ignored.
     */
    private void showButtonDialog(String msg, final ArrayList<DialogButton> buttons) {


        if (buttons == null) {
            return;
        }

        final int size = buttons.size();

        final CustomizeDialog customizeDialogs = new CustomizeDialog(this);
        customizeDialogs.setTitle("温馨提示");

        // An empty server message falls back to a generic "insufficient permission" text.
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


        // With exactly one button, ok runs it and cancel only shows "取消" with no action.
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
                            // Tag1 holds the object passed to setOkTag above, and Tag2 the one
                            // passed to setCancelTag.
                            DialogButton btn0 = (DialogButton) Tag1;

                            handleDialogButton(customizeDialogs, btn0);
                        }

                    }
                });
            }
        } else {
            btnstr0 = "送礼物";
        }

        // With two or more buttons, the positions swap: button 1 goes on ok and button 0 on
        // cancel. For example, [A, B] puts B on the ok button and A on the cancel button, and
        // either press runs that entry.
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
                            DialogButton btn0 = (DialogButton) Tag1;

                            handleDialogButton(customizeDialogs, btn0);
                        }

                        if (DialogPick.cancel.equals(pickType)) {
                            DialogButton btn1 = (DialogButton) Tag2;

                            handleDialogButton(customizeDialogs, btn1);
                        }

                    }
                });
            }
        }

        // Each size block calls setButtons again and replaces the previous setup, so only the
        // largest matching block counts. For three or more buttons, the third text is only a
        // label: no pick of it is passed to handleDialogButton.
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
                            DialogButton btn0 = (DialogButton) Tag1;

                            handleDialogButton(customizeDialogs, btn0);
                        }

                        if (DialogPick.cancel.equals(pickType)) {
                            DialogButton btn1 = (DialogButton) Tag2;

                            handleDialogButton(customizeDialogs, btn1);
                        }

                    }
                });
            }
        }


        customizeDialogs.show();
    }

}
