package com.elvoria.chat.activity;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.elvoria.chat.activity.callback.ChatActionHelper;
import com.elvoria.chat.activity.callback.ChatFooterHelper;
import com.elvoria.chat.activity.callback.ChatInputHelper;
import com.elvoria.chat.adapter.ChatMessageAdapter;
import com.elvoria.chat.dao.ChatDao;
import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.chat.view.ChatInputView;
import com.elvoria.common.audio.AudioPlayer;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.listener.ActionListener;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.util.FileUtil;
import com.elvoria.common.util.NotificationHelper;
import com.elvoria.common.view.AutoHeightLayout.AutoHeightLayout;
import com.elvoria.control.crop.CropPhoto;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.task.BlockUserTask;
import com.elvoria.nearby.task.ReportUserTask;
import com.elvoria.user.dao.UserBehaviorDao;
import com.elvoria.user.model.UserBehavior;
import com.elvoria.user.model.UserInfo;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewChatActivity extends ChatBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        CompoundButton.OnCheckedChangeListener, ChatInputHelper.ChatInputCallback, ChatActionHelper.ChatActionCallback,
        ChatFooterHelper.ChatFooterItemListener, ChatInputView.ChatViewCallback, ActionListener, TaskCallback {

    public Map<String, String> extras;
    public ChatMessageAdapter chatAdapter;
    ListView chatListView;
    public boolean isLoading2 = false;

    public String targetUserId = "";
    private AutoHeightLayout autoHeightLayout;
    private CheckBox checkBoxOne, checkBoxTwo;
    private EditText inputEdit;
    private View editTextPanel;
    ImageView avatarImage;
    private ImageView flowerImage1, flowerImage2, flowerImage3, flowerImage4, closeImage;

    private AbsListView.LayoutParams bottomLayoutParams;

    public static String callingUserId = "";

    ChatMessageDao messageDao;

    private String distance = "0km";
    private String extraText = "";

    private TextView titleTextView;
    private UserInfo userInfo = null;
    private ChatDao chatDao;

    private Timer callTimer = null;
    private TimerTask closeTask = null;

    private ImageButton functionButton;

    public static boolean chatVisible = false;
    public static boolean globalFlag = false;
    private String cameraImagePath = null, cropOutputPath = null; // 拍照返回的文件路径
    private int reportReason = 0;

    private boolean callConnected = false;
    boolean animationRunning = false;

    private boolean fromMatch = false;
    private boolean autoScroll2 = true;

    boolean inputPanelOpen = false;

    public static Object stateLock = new Object();

    private int chatTypeIndex = 0;

    public static int bottomOffset = 0;

    org.xutils.common.Callback.Cancelable loadingTask = null;
    private FragmentManager fragmentManager;

    static public NewChatActivity instance = null;

    /**
     * Static map from msgId to its countdown thread, shared by every instance of this activity.
     * Each FireMessageThread removes its own entry when it finishes.
     */
    static public Map<String, Thread> pendingFireThreads = new HashMap<String, Thread>();

    private ChatMessage pendingMessage;

    /**
     * 倒计时结束后更新消息状态并通知焚毁
     */
    public final class FireMessageThread extends Thread {
        private String msgId = "";
        public int countdown = 10;

        public FireMessageThread(String msgId) {
            this.msgId = msgId;
        }

        @Override
        public final void run() {
            try {
                // Counts down one second per tick and sends a list refresh on every tick, so the
                // list can redraw the remaining time. The default of 10 gives ten refreshes over
                // about ten seconds.
                while (this.countdown > 0) {
                    Thread.sleep(1000);
                    countdown--;
                    ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.ACTION_REFRESH_NEWCHAT_LIST"));
                }
            } catch (InterruptedException e) {
            }
            // This step runs even when the sleep is interrupted, so interrupting the thread ends
            // the countdown early but the message is still set to state 6 and the fire broadcast
            // still goes out.
            ChatMessageDao.getInstance(
                    SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))
                    .updateState(msgId, 6);

            Intent intent = new Intent("com.telrivio.intent.action.ACTION_FIRE_MESSAGE");
            intent.putExtra("msgId", msgId);
            ApplicationBase.instance.sendBroadcast(intent);
            // The entry is removed only after the state update and the broadcast, so while that
            // work runs the map still holds this thread for its msgId.
            pendingFireThreads.remove(msgId);
        }

    }// end class

    /**
     * 显示举报对话框
     */
    public final void showReportDialog() {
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
            public void onItemClick(int itemID, MenuDialog thisDiaLogs) {
                switch (itemID) {
                    case 1: {
                        reportReason = 1;
                        // The menu item id is sent as the report reason string, with an empty
                        // third field. reportReason keeps the last reason chosen.
                        new ReportUserTask(NewChatActivity.this).requestReport(new String[] { targetUserId,
                                String.valueOf(reportReason), "" });
                        break;
                    }
                    case 2: {
                        reportReason = 2;
                        new ReportUserTask(NewChatActivity.this).requestReport(new String[] { targetUserId,
                                String.valueOf(reportReason), "" });
                        break;
                    }
                    case 3: {
                        reportReason = 3;
                        new ReportUserTask(NewChatActivity.this).requestReport(new String[] { targetUserId,
                                String.valueOf(reportReason), "" });
                        break;
                    }
                    case 4: {
                        reportReason = 4;
                        new ReportUserTask(NewChatActivity.this).requestReport(new String[] { targetUserId,
                                String.valueOf(reportReason), "" });
                        break;
                    }
                    case 5: {
                        reportReason = 5;
                        new ReportUserTask(NewChatActivity.this).requestReport(new String[] { targetUserId,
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
                messageDao.clearMessages(targetUserId);
            }
            getChatUserDao().deleteChat(targetUserId);
            chatAdapter.getItems().clear();
            chatAdapter.notifyDataSetChanged();

            /* 通知聊天列表更新数据 */
            Intent intent = new Intent("com.telrivio.msg.refresh.chat.list");
            sendBroadcast(intent);
        } else {
            if (pendingMessage != null) {
                chatAdapter.getItems().clear();
                chatAdapter.notifyDataSetChanged();
            } else {
                // During a call with no pendingMessage, only the last list item is kept.
                ChatMessage cm = (ChatMessage) chatAdapter.getItems().get(chatAdapter.getItems().size() - 1);
                chatAdapter.getItems().clear();
                chatAdapter.getItems().add(cm);
                chatAdapter.notifyDataSetChanged();
            }
            // During a call, messages are deleted by callingUserId rather than targetUserId, and
            // no chat list refresh is broadcast.
            messageDao.deleteMessages(callingUserId);
        }
    }

    /**
     * 显示拉黑用户对话框
     */
    public final void showBlockDialog() {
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
                    // Only ok sends the block request. Cancel sends nothing.
                    new BlockUserTask(NewChatActivity.this).requestBlock(new String[] { targetUserId });

                } else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {

                }
            }
        });
        dialoge.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DorrerelInterface.setMessageCallback(null);
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().setCallback(null);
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
        // Clearing the static instance and chatVisible tells other code that this chat screen is
        // gone.
        instance = null;
        chatVisible = false;
        NotificationHelper.cancelNotification(261);
        chatAdapter.release();
        // The draft is saved last, after cleanup. It still reads inputEdit, editTextPanel and
        // userInfo, so those must remain valid at this point in onDestroy.
        saveDraftMessage();
    }

    /**
     * 保存草稿
     */
    private void saveDraftMessage() {
        UserBehaviorDao userBehaviorDao = new UserBehaviorDao(UserDatabaseManager.getInstance().getDatabase(currentUserId), this);
        UserBehavior userBehavior = new UserBehavior();
        userBehavior.setToUserId(targetUserId);
        // The input way is saved as 1 when the text edit panel is visible and 0 otherwise.
        userBehavior.setInputWay(editTextPanel.getVisibility() == View.VISIBLE ? 1 : 0);
        userBehavior.setDraft(inputEdit.getText().toString());
        userBehaviorDao.save(userBehavior);
        // An empty draft falls back to saveRecentMessage. A non-empty draft is stored as a type 4
        // record with an empty sender, so the chat list can show the draft.
        if (StringUtil.isEmpty(inputEdit.getText().toString())) {
            saveRecentMessage();
        } else {
            String s = inputEdit.getText().toString();
            ChatRecord b1 = new ChatRecord();
            b1.setFromUserId("");
            b1.setContent(s);
            b1.setToUserId(targetUserId);
            b1.setMsgType(4);
            b1.setNickname(userInfo.getNickname());
            b1.setStatus(0);
            b1.setTime(System.currentTimeMillis());
            b1.setRead(0);
            b1.setDistance(0.0);
            getChatUserDao().saveRecord(b1);

            /* 通知聊天列表更新数据 */
            Intent intent = new Intent("com.telrivio.msg.refresh.chat.list");
            sendBroadcast(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Fragment fragment = findPanelFragment();
                // Back key order: if a panel fragment is shown, it is removed first. Otherwise an
                // open input panel is closed. Only when neither is showing does the activity
                // finish.
                if (fragment == null || !fragment.isAdded()) {
                    if (this.autoHeightLayout.isPanelOpen()) {
                        hideInputPanels();
                    } else {
                        // This goes through the overridden finish, so during a call a confirm
                        // dialog is shown instead of closing at once.
                        finish();
                        return true;
                    }
                } else {
                    Fragment panelFragment = findPanelFragment();
                    if (panelFragment != null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(panelFragment);
                        // commitAllowingStateLoss lets the removal go through even if the activity
                        // state has already been saved, where commit would throw.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                this.stopRinging();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // There is no break here, so after ringing stops the key falls through to the
                // default handling. VOLUME_UP, by contrast, breaks and returns false.
                this.stopRinging();
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void finish() {
        // An empty callingUserId means no call is in progress. A non-empty value means leaving
        // must first end the call.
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
                    // The ok button is labelled "再聊聊" and only closes the dialog. The cancel
                    // button, labelled "结束并返回", ends the call and leaves.
                    if (pickType.equals(CustomzieHelp.DialogPick.ok)) {
                        dialoge.dismiss();
                    } else if (pickType.equals(CustomzieHelp.DialogPick.cancel)) {
                        // A call message in state 12 is ended through onCallHungUp. Any other
                        // state ends the call through DorrerelInterface and is recorded as state 16.
                        if (chatAdapter.findMessage(callingUserId) != null
                                && chatAdapter.findMessage(callingUserId).getState() == 12) {
                            onCallHungUp();
                            if (fromMatch) {
                                AppBroadcasts.sendPopTips("");
                                hangUpCall();
                            }
                        } else {
                            DorrerelInterface.endCall();
                            finishCallWithState(16);
                            if (fromMatch) {
                                AppBroadcasts.sendPopTips("");
                            }

                        }
                        stopAudio();
                        isLoading2 = false;
                        DorrerelInterface.setMicMute(false);
                        stopRinging();
                        AudioPlayer.getInstance().stop();
                        // This calls super.finish directly so the overridden finish does not show
                        // the dialog again.
                        NewChatActivity.super.finish();
                    }
                }
            });
            dialoge.show();
        } else {
            stopAudio();
            isLoading2 = false;
            stopRinging();
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            // Request codes pair up: 1 and 2 lead to crop request 3, and 4 and 5 lead to crop
            // request 6. Codes 1 and 4 read the image from cameraImagePath, while codes 2 and 5
            // read it from the returned intent data.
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
                    if (data != null) {
                        Uri imgUri = Uri.fromFile(new File(cropOutputPath));
                        if (imgUri != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(cropOutputPath);

                            final String path = AppDirectories.DIR_IMAGE + System.currentTimeMillis() + ".jpg";
                            File hold = new File(AppDirectories.DIR_HEADPIC);
                            if (!hold.exists()) {
                                hold.mkdirs();
                            }

                            try {
                                FileOutputStream out = new FileOutputStream(path);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            } catch (FileNotFoundException e) {
                            }
                            if (path != null) {
                                startRotateAnimation();
                                animateProgress();
                                callConnected = false;
                                // The send is delayed by 250 ms, after the rotate animation and
                                // progress steps have been started.
                                chatListView.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        // Crop request 3 sends the image as file message type 1,
                                        // and crop request 6 sends it as type 9. The final
                                        // requestCode parameter is what lets this delayed Runnable
                                        // tell the two apart.
                                        if (requestCode == 3)
                                            sendFileMessage("", 1, path, path.length());
                                        if (requestCode == 6)
                                            sendFileMessage("", 9, path, path.length());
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

    private void startCropPhoto(Uri uri, int type) {
        // Both output sides use the same size with a 1:1 aspect ratio, so the cropped image is
        // square.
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

            // The crop result is written to cropOutputPath. The request 3 and 6 branch of
            // onActivityResult decodes from this same path, so both must use the same value.
            intent.putExtra("output", Uri.fromFile(new File(cropOutputPath)));
            startActivityForResult(intent, type);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    public final void startRotateAnimation() {
        // setFillAfter is applied after the animation has started, so the rotated end state is
        // kept when the animation finishes.
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim2);
        functionButton.startAnimation(loadAnimation);
        loadAnimation.setFillAfter(true);
        animationRunning = false;
    }

    public final void animateProgress() {
        new Thread() {
            @Override
            public void run() {
                // Posts three what=2 messages 10 ms apart. Each carries a step of 31 dp in pixels
                // (62 px at a density of 2.0) and its index 0 to 2 as "time".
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
        // The animation and progress steps run only if callConnected is set, and the flag is then
        // cleared, so repeated calls do nothing until it is set again.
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
        // Half of the 74 dp icon size. Subtracting it centres each icon on its circle point. For
        // example, at a density of 2.0, 74 dp is 148 px, so the offset is 74 px.
        int radius = DeviceUtils.dpToPx(this, 74.0F) / 2;

        ((AbsoluteLayout.LayoutParams) avatarImage.getLayoutParams()).x = centerX.intValue()
                - DeviceUtils.dpToPx(this, 83.0F) / 2;
        ((AbsoluteLayout.LayoutParams) avatarImage.getLayoutParams()).y = centerY.intValue()
                - DeviceUtils.dpToPx(this, 83.0F) / 2;

        for (int i = 0; i < 5; i++) {
            // Angles 90 + i * 72 put five points 72 degrees apart (360 / 5) at 90, 162, 234, 306
            // and 378 degrees. The last point, 378, is the same as 18 degrees and is used for
            // closeImage.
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
                ((AbsoluteLayout.LayoutParams) closeImage.getLayoutParams()).x = location[0].intValue() - radius;
                ((AbsoluteLayout.LayoutParams) closeImage.getLayoutParams()).y = location[1].intValue() - radius;
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto scroll stays on only while the list is idle. Any fling or touch scroll turns it
        // off.
        autoScroll2 = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A touch scroll by the user closes the input panels and the keyboard.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            hideInputPanels();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void hideInputPanels() {
        // showInputPanel is called only while inputPanelOpen is set.
        if (inputPanelOpen) {
            showInputPanel();
        }
        autoHeightLayout.closePanel();
        // The listeners are detached before unchecking the boxes so that setChecked(false) does
        // not call onCheckedChanged. They are reattached afterwards.
        checkBoxOne.setOnCheckedChangeListener(null);
        checkBoxTwo.setOnCheckedChangeListener(null);
        checkBoxOne.setChecked(false);
        checkBoxTwo.setChecked(false);
        checkBoxOne.setOnCheckedChangeListener(this);
        checkBoxTwo.setOnCheckedChangeListener(this);
        FileUtil.hideKeyboard(this, inputEdit);
    }

}
