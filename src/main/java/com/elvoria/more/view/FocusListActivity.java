/*
 * Shows the users a given account follows. The account is the "userid" extra, or else the
 * logged-in user. FollowListTask loads pages into followList, which the adapter shows; onResume
 * rebuilds the list from stored data. Task results come back through onResult by task ID: 1
 * delivers a page, while 2 and 3 report unfollow and follow outcomes for selectedUser and update
 * the local store and the global following count. Row actions come from the adapter through
 * blogListener as event codes, and the list owner decides which actions are allowed. Playback of a
 * user's signature sound goes loadSound → handler message 2023 → playAudio, and player state
 * changes go recordListener → handler 25/26.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.more.adapter.FansListAdapter2;
import com.elvoria.more.task.FollowListTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.task.FollowUserTask;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.manager.UserManager;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FocusListActivity extends BaseActivity implements View.OnClickListener, TaskCallback {
    private PullToRefreshListView refreshList;
    private ListView listView;
    private TextView titleView;
    private FansListAdapter2 adapter;
    private Button button = null;
    /**
     * This same instance is handed to the adapter, so it is always changed in place (clear,
     * addAll, addLast, remove) and each change must be followed by notifyDataSetChanged.
     */
    private LinkedList<UserBaseInfo> followList = new LinkedList<UserBaseInfo>();
    private List<UserBaseInfo> cachedUsers = new ArrayList<UserBaseInfo>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    UserManager userManager = new UserManager();
    /**
     * Package-private so FocusListActivity$5 can reset it. It is sent as the first request
     * parameter and grows by 20 after each non-empty page, so requests go 0, 20, 40, and so on.
     */
    int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Account whose follow list is shown. It is passed to FollowListTask and used as the key for
     * the stored "focus" string.
     */
    private String userId = "";
    private String currentUserId;
    UserBaseInfo selfInfo = null;
    /**
     * User targeted by the pending follow or unfollow request. It is set by FocusListActivity$7 or
     * event 102 and read back in onResult branches 2 and 3.
     */
    UserBaseInfo selectedUser = null;
    /**
     * Gates row actions: the unfollow menu (event 103) only works on your own list, and the follow
     * action (event 102) only on someone else's.
     */
    Boolean isSelf = false;
    /**
     * Last user touched through an adapter event. Handler message 2023 writes the resolved sound
     * path into it.
     */
    UserBaseInfo currentUser = null;
    private boolean tipShown = false;
    // 音频播放器
    private com.sjb.audio.AudioPlayer audioPlayer = new com.sjb.audio.AudioPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fouse_fans);
        // Set before any playback can start, so every player state change reaches the handler.
        audioPlayer.listener = recordListener;
        userId = this.getIntent().hasExtra("userid") ? this.getIntent().getStringExtra("userid") : ApplicationBase.loginInfo.getUserid();
        currentUserId = ApplicationBase.loginInfo.getUserid();
        // Compares with equals, so the same id in a different String instance still counts as your
        // own list.
        if (userId.equals(currentUserId)) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText("关注(0)");
        refreshList = (PullToRefreshListView) findViewById(R.id.plv_nearby_user_list);
        listView = refreshList.k();
        refreshList.a();
        refreshList.a(PullToRefreshBase.Mode.PULL_FROM_START);
        // FocusListActivity$5 resets pageIndex and calls loadFollowList; FocusListActivity$6 does
        // nothing.
        refreshList.a(new FocusListActivity$5(this));
        refreshList.a(new FocusListActivity$6(this));

        // The adapter reports row taps through blogListener using the event codes handled below.
        adapter = new FansListAdapter2(this, followList, blogListener);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setBackgroundColor(0);
        listView.setDivider(null);
        // pageIndex is still 0 here, so this first result replaces the list instead of appending
        // to it.
        loadFollowList();

        // When audio focus is lost, the speaker is switched off. When focus comes back, the
        // speaker is switched on only while NetworkState reports no connection.
        AudioFocusHelper.getInstance().setListener(new AudioFocusHelper.AudioFocusListener() {
            @Override
            public void onFocusLost() {
                setSpeakerOn(false);
            }

            @Override
            public void onFocusGained() {
                if (!NetworkState.getInstance().isConnected()) {
                    setSpeakerOn(true);
                } else {
                    setSpeakerOn(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list from local data: the users parsed from the stored "focus" string (the
        // first cached user, selfInfo, is one of them). When the cache is empty, the list is left
        // as it was.
        cachedUsers = userManager.getUsersByType("2");

        if (cachedUsers != null && cachedUsers.size() > 0) {
            selfInfo = cachedUsers.get(0);

            followList.clear();

            String focus = SharedPrefs.getPraiseAndFans(userId, "focus");
            if (StringUtil.isNotEmpty(focus)) {
                ArrayList<UserBaseInfo> tempList = new NearbyParser().parseUserList(focus);
                if (tempList != null && tempList.size() > 0) {
                    followList.addAll(tempList);
                }
            }
            adapter.notifyDataSetChanged();
            titleView.setText("关注(" + followList.size() + ")");
            // The count excludes the first cached entry (selfInfo). For example, 5 cached users
            // give a count of "4".
            ApplicationBase.userInfo.setFollowing(cachedUsers.size() - 1 + "");
        }
    }

    @Override
    protected void onDestroy() {
        // Releases focus, clears the singleton's listener so it stops holding this activity's
        // anonymous listener, and drops the wake lock before the base class tears down.
        AudioFocusHelper.getInstance().stop();
        AudioFocusHelper.getInstance().setListener((AudioFocusHelper.AudioFocusListener) null);
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Request parameters are offset, page size and account id, in that order. The response arrives
     * later in onResult under taskID 1.
     */
    final void loadFollowList() {
        FollowListTask task = new FollowListTask(this);
        task.execute(new String[]{String.valueOf(pageIndex), String.valueOf(pageSize), userId});
    }

    @Override
    public void onResult(int taskID, Map<String, Object> result) {
        // Branch for a page of users stored under "list". A null or empty page leaves followList
        // untouched.
        if (taskID == 1) {
            ArrayList<UserBaseInfo> pageUsers = new ArrayList<UserBaseInfo>();
            pageUsers = (ArrayList<UserBaseInfo>) result.get("list");
            if (pageUsers != null && pageUsers.size() > 0) {

                // Offset 0 means a fresh load, so the list is replaced. Later pages are appended in
                // order.
                if (pageIndex == 0) {
                    if (pageUsers != null && pageUsers.size() > 0) {
                        followList.clear();
                        followList.addAll(pageUsers);
                    }
                } else {
                    if (pageUsers != null) {
                        for (UserBaseInfo user : pageUsers) {
                            followList.addLast(user);
                        }
                    }
                }
                // Example: the first load at offset 0 moves this to 20, so the next request asks
                // for 20 rows starting at 20.
                pageIndex += 20;
                // Only this page is written to the local store, not the whole list.
                saveUsers(pageUsers);
                ApplicationBase.userInfo.setFollowing(followList.size() + "");
                adapter.notifyDataSetChanged();
                // The static flag gets 2 after a non-empty page and 1 after an empty one.
                PullToRefreshListView.b = 2;
            } else {
                PullToRefreshListView.b = 1;
            }
        }
        if (taskID == 2) {
            // The success flag is read as a Boolean under "suc".
            boolean suc = (Boolean) result.get("suc");

            if (suc) {
                // On success the state changes "1" → "3", and any other non-empty value → "0". The
                // store gets the same state with a timestamp in MM-dd HH:mm form, and the row is
                // removed. With an empty state the list is left as it is.
                if (!StringUtil.isEmpty(selectedUser.getIsfollowed())) {
                    if (selectedUser.getIsfollowed().equals("1")) {
                        selectedUser.setIsfollowed("3");
                        userManager.updateFollowState(selectedUser.getUserid(), "3", dateFormat.format(new Date()));
                    } else {
                        selectedUser.setIsfollowed("0");
                        userManager.updateFollowState(selectedUser.getUserid(), "0", dateFormat.format(new Date()));
                    }
                    followList.remove(selectedUser);
                    adapter.notifyDataSetChanged();
                }
                // The global count is a numeric string that is parsed, changed and written back,
                // so "12" becomes "11". Branch 3 raises it by one the same way.
                ApplicationBase.userInfo.setFollowing(Integer.parseInt(ApplicationBase.userInfo.getFollowing()) - 1 + "");
                AppBroadcasts.sendFansFocusOperate(1, 2, "");
            } else {
                // On failure the list and the stored state are left unchanged.
                Toast.makeText(FocusListActivity.this, "网络异常，请稍后重试", 2).show();
            }
        }
        // Follow result: errno "0" means success. The state changes "0" → "2" or "3" → "1". Other
        // values stay the same, but the adapter still refreshes.
        if (taskID == 3) {
            String errno = (String) result.get("errno");
            result.get("isfollowed");
            if (errno.equals("0")) {
                if (!StringUtil.isEmpty(selectedUser.getIsfollowed())) {
                    if (selectedUser.getIsfollowed().equals("0")) {
                        selectedUser.setIsfollowed("2");
                        userManager.updateFollowState(selectedUser.getUserid(), "2", dateFormat.format(new Date()));
                    } else if (selectedUser.getIsfollowed().equals("3")) {
                        selectedUser.setIsfollowed("1");
                        userManager.updateFollowState(selectedUser.getUserid(), "1", dateFormat.format(new Date()));
                    }
                    adapter.notifyDataSetChanged();
                }
                ApplicationBase.userInfo.setFollowing(Integer.parseInt(ApplicationBase.userInfo.getFollowing()) + 1 + "");
                if (!tipShown) {
                    tipShown = false;
                    // A custom toast built from the tos_show layout with a success icon, shown
                    // long and centered.
                    View layout = LayoutInflater.from(this).inflate(R.layout.tos_show, null);
                    TextView msgText = (TextView) layout.findViewById(R.id.tv_msg);
                    ImageView img = (ImageView) layout.findViewById(R.id.Control_MyTotali_Image);
                    if (!StringUtil.isEmpty("关注成功")) {
                        msgText.setText("关注成功");
                    }
                    img.setBackgroundResource(R.drawable.ms_success_icon);
                    Toast toast = new Toast(this);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                AppBroadcasts.sendFansFocusOperate(1, 1, "");
            } else {
                Toast.makeText(FocusListActivity.this, "网络异常，请稍后重试", 2).show();
            }
        }
        // Runs after every task ID. The label from refreshList.i() gets the current time as MM-dd
        // HH:mm, q() is called, and the title count is redrawn from followList.size().
        long sDate = System.currentTimeMillis();
        String dateStr = 0l == sDate ? "" : dateFormat.format(new Date(sDate));
        refreshList.i().a(dateStr);
        refreshList.q();
        titleView.setText("关注(" + followList.size() + ")");
    }

    /**
     * For every event, ob is the row's UserBaseInfo; events 100, 101, 102 and 103 also pass the
     * row position as an Integer in ob1.
     */
    BlogEventListener blogListener = new BlogEventListener() {

        @Override
        public void onEvent(int eventModel, Object ob) {
        }

        @Override
        public void onEvent(int eventModel, Object ob, Object ob1, Object ob2) {
            // 100: selects the row and resolves its sound. Playback only starts when handler
            // message 2023 arrives.
            if (eventModel == 100) {
                currentUser = (UserBaseInfo) ob;
                int position = (Integer) ob1;
                adapter.selectedIndex = position;
                adapter.notifyDataSetChanged();
                //点击播放
                FocusListActivity.loadSound(currentUser.getSignsound(), handler);
            } else if (eventModel == 101) {
                // 101: clears the playing flag on the selected row and stops playback directly.
                currentUser = (UserBaseInfo) ob;
                int position = (Integer) ob1;
                adapter.selectedIndex = position;
                adapter.selected = false;
                adapter.notifyDataSetChanged();
                stopAudio();
            } else if (eventModel == 103) {
                // 103: stops any playback through the handler first, then offers the menu, but
                // only on your own list. Account "8000" never gets the menu. Menu ids 0 and 1 are
                // the ones FocusListActivity$7 switches on.
                sendStopMessage();
                currentUser = (UserBaseInfo) ob;
                int position = (Integer) ob1;
                adapter.selectedIndex = position;
                if (isSelf) {
                    if (currentUser != null && "8000".equals(currentUser.getUserid())) {

                    } else {
                        UserBaseInfo item = currentUser;
                        if (item != null) {
                            ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(4);
                            menuItems.add(new MenuItem(0, "取消关注"));
                            menuItems.add(new MenuItem(1, "关闭"));
                            MenuDialog maskDialog = new MenuDialog(FocusListActivity.this);
                            maskDialog.setTitle(item.getNickname());
                            maskDialog.setCanceledOnTouchOutside(false);
                            maskDialog.setItems(menuItems);
                            maskDialog.setData(item);
                            maskDialog.setPosition(position);
                            maskDialog.setActionListener(new FocusListActivity$7(FocusListActivity.this));
                            maskDialog.show();
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

            } else if (eventModel == 102) {
                // 102: follows the user only when viewing someone else's list. selectedUser is set
                // first so onResult branch 3 can update it.
                currentUser = (UserBaseInfo) ob;
                int position = (Integer) ob1;
                adapter.selectedIndex = position;
                if (!isSelf) {
                    UserBaseInfo item = currentUser;
                    if (item != null) {
                        selectedUser = item;
                        new FollowUserTask(FocusListActivity.this).execute(new String[]{item.getUserid()});
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (eventModel == 104) {
                // 104: opens the profile, passing the id under the same "userid" extra this
                // activity reads in onCreate.
                currentUser = (UserBaseInfo) ob;
                if (currentUser != null && StringUtil.isNotEmpty(currentUser.getUserid())) {
                    Intent i = new Intent(FocusListActivity.this, UserInfoDetailActivity.class);
                    i.putExtra("userid", currentUser.getUserid());
                    openActivity(i);
                }
            }
        }

    };
    /**
     * 音频播放监听
     */
    com.sjb.audio.AudioPlayer.RecordListener recordListener = new com.sjb.audio.AudioPlayer.RecordListener() {

        @Override
        public void onPlayStateChanged(int playState) {
            // States -1 and 2 become message 25 with the state in arg1. State 1 becomes 26. Other
            // states are ignored.
            if (playState == -1 || playState == 2) {
                Message msg = new Message();
                msg.what = 25;
                msg.arg1 = playState;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            } else if (playState == 1) {
                Message msg = new Message();
                msg.what = 26;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onRecordProgress(long second, float percent) {
        }

        @Override
        public void onRecordFinished(com.sjb.audio.AudioPlayer.VoiceRecord record, boolean isFinish) {
        }

        @Override
        public void onPlayProgress(long second, float percent) {
        }
    };
    // 25: playback stopped, 26: playback started, 2023: sound file ready, 2024: download failed
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Stopping clears the adapter's playing flag and releases the player, focus and
                // wake lock.
                case 25:
                    adapter.selected = false;
                    adapter.notifyDataSetChanged();
                    stopAudio();
                    break;
                case 26:
                    adapter.selected = true;
                    adapter.notifyDataSetChanged();
                    break;
                // The path is stored on currentUser even when it is empty, so later loadSound
                // calls for that user receive this path instead of the original value.
                case 2023: {
                    String filePath = (String) msg.obj;
                    currentUser.setSignsound(filePath);
                    if (!StringUtil.isEmpty(filePath)) {
                        playAudio(filePath);
                        adapter.selected = true;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 2024:
                    ToastHelper.showToast(FocusListActivity.this, "网络异常，请检查网络", 1);
                    break;
            }
        }

    };

    @Override
    public void onClick(View view) {
        // Any click during playback stops it first. Only the two back-button ids close the screen.
        if (adapter.selected) {
            sendStopMessage();
            adapter.selected = false;
        }
        switch (view.getId()) {
            case R.id.leftButton:
            case R.id.rl_leftButton:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Stopping audio here means every route that calls finish also ends playback.
        super.finish();
        stopAudio();
    }

    /**
     * Sends stops through message 25 so the adapter flag reset and stopAudio happen in the same
     * place as player-driven stops.
     */
    private void sendStopMessage() {
        Message msg = new Message();
        msg.what = 25;
        handler.sendMessage(msg);
    }

    /**
     * Undoes playAudio: the player stops, the speaker goes off, and audio focus and the wake lock
     * are released.
     */
    public final void stopAudio() {
        audioPlayer.stop();
        audioPlayer.setSpeakerOn(false);
        AudioFocusHelper.getInstance().stop();
        releaseWakeLock();
    }

    /**
     * The speaker is turned on before play starts, then focus is requested and the wake lock
     * acquired.
     */
    public final void playAudio(String sound) {
        audioPlayer.setSpeakerOn(true);
        audioPlayer.play(sound);
        AudioFocusHelper.getInstance().requestFocus();
        acquireWakeLock();
        acquireWakeLock();
    }

    /**
     * Downloads a remote sound file, or reports the local path right away with message 2023.
     */
    public static void loadSound(String url, final Handler handler) {
        // The local file name comes from the URL, so the same URL always maps to the same file in
        // the audio directory.
        String fileName = MediaManager.getFileBaseName(url);
        String soundPath = AppDirectories.audioDir + "/" + fileName;
        // Only URLs starting with "http" are downloaded, to the audio directory under the name
        // from getFileBaseName. Any other value is treated as already local and reported at once with
        // message 2023.
        if (url.startsWith("http")) {
            // The downloader reports back through the handler it is given.
            ApkDownloader downloader = new ApkDownloader(url, handler);
            downloader.setUrl(url);
            downloader.setSavePath(soundPath);
            downloader.start();
        } else {
            Message msg = Message.obtain();
            msg.what = 2023;
            msg.obj = soundPath;
            handler.sendMessage(msg);
        }
    }

    /**
     * For each user, the server's follow state and dateline go into the store before the full
     * record is saved. An empty list writes nothing.
     */
    private void saveUsers(List<UserBaseInfo> tempData) {
        for (int i = 0; i < tempData.size(); i++) {
            UserBaseInfo userInfo = tempData.get(i);
            userManager.updateFollowState(userInfo.getUserid(), userInfo.getIsfollowed(), userInfo.getDateline());


            userManager.saveUser(userInfo);

        }
    }
}
