package com.elvoria.chat.activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.elvoria.chat.activity.fragment.ExpressionFragment;
import com.elvoria.chat.activity.fragment.MoreFragment;
import com.elvoria.chat.activity.fragment.VoiceFragment;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.asynctask.QuestionFetchTask;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.chat.view.face.FaceUtil;
import com.elvoria.chat.view.gif.FaceInfo;
import com.elvoria.common.activity.AlertDialogActivity;
import com.elvoria.common.dialog.ButtonDialog;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.util.KeyboardUtil;
import com.elvoria.common.util.ViewAnimator;
import com.elvoria.common.util.emoji.EmojiSpanUtil;
import com.elvoria.common.view.AutoHeightLayout.AutoHeightLayout;
import com.elvoria.control.util.StringUtil;
import com.elvoria.control.util.ToastUtil;
import com.elvoria.model.tab.TabNavigator;
import com.elvoria.more.view.MyWalletActivity;
import com.elvoria.more.view.VipActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.DialogButton;
import com.elvoria.nearby.entity.UserSendImage;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.ActivityLauncher;
import com.elvoria.view.PhotoParamsBuilder;
import com.elvoria.view.ViewEventTag;
import com.elvoria.view.activity.SetAboutActivity;
import com.elvoria.view.activity.SetFanngkActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.elvoria.view.activity.SetYourCarActivity;
import com.elvoria.view.activity.SetYourPhotoActivity;
import com.elvoria.view.activity.ShowAuthCarActivity;
import com.elvoria.view.activity.ShowAuthPhotoActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        CompoundButton.OnCheckedChangeListener, ExpressionFragment.ChatInputCallback, MoreFragment.ChatActionCallback,
        VoiceFragment.ChatFooterItemListener, ChatInputView.ChatViewCallback, ActionListener, TaskCallback {

    public String targetUserId = "";
    private String distance = "0km";
    private String distanceCache = "";
    ListView chatListView;
    private ChatInputView emojiPanel;
    private View editTextPanel;
    private CheckBox checkBoxOne, checkBoxTwo;
    private EditText inputEdit;
    private AutoHeightLayout autoHeightLayout;

    private FragmentManager fragmentManager;
    private TextView distanceText;
    private UserInfo userInfo = null;
    boolean contentShown = false;
    private String cameraImagePath = null;
    private boolean freeChatUsed = false;

    public boolean isLoading = false;

    /**
     * Counts down for a burn-after-reading message, then marks it as burned and notifies listeners.
     */
    public final class FireMessageThread extends Thread {
        private String msgId = "";
        public int countdown = 10;

        public FireMessageThread(String msgId) {
            this.msgId = msgId;
        }

        /**
         * An interrupt ends the countdown early, but the message is still marked with state 6, the
         * burn broadcast still goes out, and the map entry is still removed.
         */
        @Override
        public final void run() {
            try {
                // countdown is read on every tick, so changing it from outside while the thread
                // runs changes the remaining wait. With the default of 10, that is about 10
                // one-second ticks, each followed by a list-refresh broadcast.
                while (countdown > 0) {
                    Thread.sleep(1000L);
                    countdown--;
                    ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException e) {
            }
            ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
                    .updateState(msgId, 6);

            Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", msgId);
            ApplicationBase.instance.sendBroadcast(intent);

            // Removal by msgId happens only after the state update and broadcast, so an entry here
            // means the burn has not been recorded yet.
            NewChatActivity.pendingFireThreads.remove(msgId);
        }
    }

    public static Map<String, Thread> pendingFireThreads = new HashMap<String, Thread>();
    public static boolean callActive = false;

    public static long lastFlowerTime = 0L;
    public static Object fallFlowerLock = new Object();
    public ChatMessageAdapter chatAdapter;
    private int chatTypeIndex = 0;

    boolean animationRunning = false;

    /**
     * Routes a tapped dialog button. A non-empty status other than "0" means the button opens a
     * follow-up dialog, so the current one is dismissed first and the button's content and child
     * buttons are shown. Otherwise the tag picks a destination, and unknown or empty tags do
     * nothing. The verify tags read ApplicationBase.userInfo, which must be non-null.
     */
    static void handleDialogButton(NewChatActivity activity, ButtonDialog dialog, DialogButton button) {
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
                    if (ApplicationBase.userInfo.getCar_verify().equals("1")) {
                        activity.startActivity(new Intent(activity, ShowAuthCarActivity.class));
                    } else if (ApplicationBase.userInfo.getCar_verify().equals("3")) {
                        ToastUtil.getInstance();
                        ToastUtil.show("你已经提交认证，请等待系统审核");
                    } else {
                        activity.startActivity(new Intent(activity, SetYourCarActivity.class));
                    }
                } else if ("avatar_verify".equals(tag)) {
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
                            PhotoParamsBuilder.build(ApplicationBase.account.getUserid(), true,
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
     * Finds the panel only if it was added with VoiceFragment's class name as its tag, and returns
     * null otherwise.
     */
    private Fragment findPanelFragment() {
        return fragmentManager.findFragmentByTag(VoiceFragment.class.getName());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.plusCheckBox:
                if (isChecked) {
                    autoHeightLayout.closeAutoView();
                    showFragment(MoreFragment.class);
                    // The listener is detached while unchecking checkBoxOne so the change does not
                    // re-enter this method and call showKeyboard.
                    checkBoxOne.setOnCheckedChangeListener(null);
                    checkBoxOne.setChecked(false);
                    checkBoxOne.setOnCheckedChangeListener(this);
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
                    // The same guard for checkBoxTwo, so unchecking it does not reopen the
                    // keyboard.
                    checkBoxTwo.setOnCheckedChangeListener(null);
                    checkBoxTwo.setChecked(false);
                    checkBoxTwo.setOnCheckedChangeListener(this);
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

    /**
     * The panel is built once and reused. When it is dismissed, the edit panel is made visible
     * before it slides in, and history reloads only after the animation ends.
     */
    private void showEmojiPanel() {
        if (emojiPanel == null) {
            emojiPanel = new ChatInputView(this);
            emojiPanel.setViewCallback(this);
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
     * A null send-image info or status "0" allows the capture. Status "502" opens the alert
     * activity instead. Any other status shows the server-supplied tip once and hides it after
     * 1500 ms.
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
                showTopTip(imageInfo.getContent());
                // Set here so repeated taps do not show the tip again while it is up.
                contentShown = true;
                chatListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewChatActivity.hideSendImageTip(NewChatActivity.this);
                    }
                }, 1500L);
            }
        } else {

            // cameraImagePath must be set before this point, because new File(null) throws
            // NullPointerException.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
            // Request code 1 separates this capture from openCamera (4), pickImage (5) and
            // selectImage (2) when the result returns.
            startActivityForResult(intent, 1);

        }
    }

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
        gmlist.setMenuItems(localList);
        gmlist.setCanceledOnTouchOutside(true);
        gmlist.setOnMenuClickListener(new MenuDialog.ActionDialogListener() {
            @Override
            public void onMenuClick(int MenuId, MenuDialog thisDiaLogs) {
                // These menu ids match the MenuItem ids added above: 0 opens the gallery and 1
                // opens the camera.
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

    public final void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent,
                getResources().getString(R.string.public_user_head_set_photo)), 5);
    }

    /**
     * Uses the same permission checks as takePhoto, but opens the gallery picker with request code
     * 2.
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
                showTopTip(imageInfo.getContent());
                contentShown = true;
                chatListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewChatActivity.hideSendImageTip(NewChatActivity.this);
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
    public void onRecordFinished(final String voicePath) {
        // A voice clip is sent with comm type 10 and an empty text body. The path is passed as the
        // file argument.
        sendFileMessage("", 10, voicePath, 0L);
    }

    @Override
    public void onExpressionSelected(int type, FaceInfo info) {
        if (info != null) {
            // Face names starting with "DE" act as a delete key and remove the face before the
            // cursor instead of inserting text.
            if (info.name.startsWith("DE")) {
                FaceUtil.deleteFace(inputEdit);
            } else {
                String text = FaceUtil.getFaceText(info.name);
                // Only type 1 faces listed in internal_emoji_strings are inserted as image spans.
                // All others go in as plain face text at the cursor.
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

    @Override
    public void onFaceClicked(FaceInfo info) {
        if (info != null) {
            // A face is sent as a comm type 0 message whose body is the face text and which has no
            // file.
            sendFileMessage(FaceUtil.getFaceText(info.name), 0, "", 0L);
        }
    }

    /**
     * Walks from the last message backwards and saves only the first non-null message whose comm
     * type is not 8 as the conversation summary. If every message is type 8, nothing is saved or
     * deleted. An empty list deletes the record instead. The refresh broadcast is sent in every
     * case.
     */
    final void saveRecentMessage() {
        if (chatAdapter.getMessages().size() > 0) {
            ChatMessage messageInfo;
            out:
            for (int i = chatAdapter.getMessages().size() - 1; i >= 0; i--) {
                messageInfo = (ChatMessage) chatAdapter.getMessages().get(i);
                if (messageInfo != null && messageInfo.getCommType() != 8) {
                    if (distance == null) {
                        distance = "0.0";
                    }
                    ChatRecord userRecord = new ChatRecord();
                    userRecord.setMsgId(messageInfo.getMsgID());
                    userRecord.setBody(messageInfo.getBody());
                    userRecord.setUserId(targetUserId);
                    userRecord.setUnreadCount(0);
                    // Strips comparison signs and the unit before parsing, e.g. ">1.5km" becomes
                    // "1.5" and then 1.5.
                    userRecord.setDistance(StringUtil
                            .toDouble(distance.replace(">", "").replace("<", "")
                                    .replaceAll("km", "")));
                    userRecord.setCreateTime(messageInfo.getCreateTime());
                    userRecord.setCommType(messageInfo.getCommType());

                    // Comm type 3 keeps the message state unchanged. For other types, a sent
                    // message maps state 2 to 0 and every other state to 3, and a received message
                    // gets -1.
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
                        // These overrides run after the mapping above. A sent message with ack 1
                        // becomes 1, and a received comm type 6 message becomes 6.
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
     * The worker thread only posts back to the UI thread, so the toast itself is always shown on
     * the UI thread.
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

    private void sendRequest(String cmd, String useId) {
        // The flag is set before the task starts, so it is true even if the request later fails.
        freeChatUsed = true;
        // The task receives the arguments in the order command, then user id.
        new QuestionFetchTask(this).execute(new String[]{cmd, useId});
    }

    private boolean isLoadingEnd = false;

    private String distanceLabel = null;

    /**
     * The loaded message is updated only if the adapter holds it, while the stored row is updated
     * either way, so the file path persists even for messages not on screen.
     */
    public final void updateLocalFile(String msgID, String filePath) {
        ChatMessage chatMessage = chatAdapter.findMessage(msgID);
        if (chatMessage != null) {
            // State 5 marks the message's file as available locally.
            chatMessage.setState(5);
            chatMessage.setLocalFileName(filePath);
        }
        ChatMessageDao chatMessageDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
        chatMessageDao.updateLocalFileName(msgID, filePath);
    }
}
