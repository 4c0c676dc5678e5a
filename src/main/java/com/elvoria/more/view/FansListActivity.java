/*
 * Shows a paged, pull-to-refresh list of one user's followers and lets the viewer follow them,
 * play their voice signature, open their profile, or remove them when viewing their own list.
 * onCreate fills the list from locally stored users and a saved JSON list, then loadFans starts
 * LoadFansListTask; its page comes back through onResult as task 1, follow results as task 2 and
 * unfollow results as task 3. Row events from the adapter reach itemListener, which sets
 * selectedUser and the adapter's selectedPosition before acting; onResult later updates whatever
 * selectedUser holds at that moment. Audio goes from fetchSound to messageHandler (2023) to
 * playSound, and player state changes come back to messageHandler as 25 or 26 to switch the
 * adapter's selectMode.
 */
package com.elvoria.more.view;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.dialog.WaitDialog;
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
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.adapter.FansListAdapter;
import com.elvoria.more.task.LoadFansListTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.task.FollowUserTask;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.manager.UserManager;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.sjb.audio.AudioPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FansListActivity extends BaseActivity implements View.OnClickListener, TaskCallback {
    private PullToRefreshListView pullListView;
    private ListView listView;
    FansListAdapter adapter;
    private WaitDialog loadingDialog;
    private String currentUserId;

    private Boolean followChanged = false;

    private TextView titleView;

    private RelativeLayout rootBox;
    @SuppressLint("SimpleDateFormat")
    private Button actionButton = null;


    /**
     * The adapter renders this list directly, so every change here must be followed by
     * notifyDataSetChanged to show up.
     */
    LinkedList<UserBaseInfo> fansList = new LinkedList<UserBaseInfo>();
    /**
     * Users stored locally under type "3"; the first entry becomes selfInfo. It is still empty
     * when the title is first set, so the title starts at 0.
     */
    private List<UserBaseInfo> cachedFans = new ArrayList<UserBaseInfo>();
    /**
     * Offset of the next page request. It goes back to 0 on refresh and up by 20 after each
     * non-empty page.
     */
    int pageOffset = 0;

    private int pageSize = 20;


    /**
     * Whose followers are listed: the "userid" extra if present, otherwise the logged-in user.
     */
    private String targetUserId = "";

    /**
     * Timestamp format for updateFollowState: month, day, hour and minute, with no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    UserManager userDataManager = new UserManager();
    /**
     * selfInfo is pinned as the first row. removeTarget is the user picked in the removal menu.
     * selectedUser is the last row any event touched.
     */
    UserBaseInfo selfInfo = null;
    UserBaseInfo removeTarget = null;
    UserBaseInfo selectedUser = null;

    private AudioPlayer soundPlayer = new AudioPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fouse_fans);
        soundPlayer.listener = playListener;
        fansList.clear();
        this.targetUserId = this.getIntent().hasExtra("userid") ? this.getIntent().getStringExtra("userid") : ApplicationBase.loginInfo.getUserid();
        currentUserId = ApplicationBase.loginInfo.getUserid();
        // isOwnProfile is true only when the listed user is the logged-in user, and it gates fan
        // removal at event 104.
        if (this.targetUserId != null && this.targetUserId.equals(currentUserId)) {
            isOwnProfile = true;

        } else {
            isOwnProfile = false;

        }

        rootBox = (RelativeLayout) findViewById(R.id.root_box);

        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText("粉丝(" + cachedFans.size() + ")");


        pullListView = (PullToRefreshListView) findViewById(R.id.plv_nearby_user_list);
        listView = pullListView.k();
        pullListView.a();
        pullListView.a(new PullToRefreshBase.c<ListView>() {

            @Override
            public void a() {
                // Resetting to 0 makes onResult treat the reply as the first page and replace the
                // list instead of appending to it.
                pageOffset = 0;
                loadFans();
            }

            @Override
            public void b() {
                // pageOffset is left as is, so this request continues after the rows already
                // loaded.
                loadFans();
            }
        });
        pullListView.a(PullToRefreshBase.Mode.BOTH);
        pullListView.a(new PullToRefreshBase.a_2() {
            @Override
            public void a() {
            }
        });


        // The adapter shares fansList by reference and reports row taps to itemListener.
        adapter = new FansListAdapter(this, fansList, itemListener);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setBackgroundColor(0);
        listView.setDivider(null);

        // When cached users exist, the first one is pinned and the saved "fans" JSON for
        // targetUserId is appended after it, so rows show before the network answers.
        cachedFans = this.userDataManager.getUsersByType("3");
        if (cachedFans != null && cachedFans.size() > 0) {
            selfInfo = cachedFans.get(0);
            fansList.clear();
            fansList.add(selfInfo);
            String jsonList = SharedPrefs.getPraiseAndFans(targetUserId, "fans");
            if (StringUtil.isNotEmpty(jsonList)) {
                NearbyParser praiseParser = new NearbyParser();
                ArrayList<UserBaseInfo> praiseList = praiseParser.parseUserList(jsonList);
                if (praiseList != null && praiseList.size() > 0) {
                    fansList.addAll(praiseList);
                }
            }
            this.adapter.notifyDataSetChanged();
            // The title adds 1 to the follower count for the pinned row; for example, a count of
            // "12" shows 粉丝(13). A non-numeric count makes parseInt throw.
            int fansNumb = Integer.parseInt(ApplicationBase.userInfo.getFollowers());
            titleView.setText("粉丝(" + (fansNumb + 1) + ")");

        }
        // The load always runs, even after the cache filled the list. pageOffset is 0 here, so its
        // result replaces the cached rows.
        this.loadFans();
        // When audio focus is lost, the speaker is turned on only if there is no network. When
        // focus is regained, it is turned off.
        AudioFocusHelper.getInstance().setListener(new AudioFocusHelper.AudioFocusListener() {
            @Override
            public void onFocusLost() {
                if (!NetworkState.getInstance().isConnected()) {
                    FansListActivity.this.setSpeakerOn(true);
                } else {
                    FansListActivity.this.setSpeakerOn(false);
                }

            }

            @Override
            public void onFocusGained() {
                FansListActivity.this.setSpeakerOn(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Stops any voice playback as the screen closes, then releases focus and the wake lock.
        this.stopSound();
    }

    /**
     * Sends offset, page size and target id as strings; the second page request is "20", "20",
     * targetUserId.
     */
    final void loadFans() {
        LoadFansListTask task = new LoadFansListTask(this);
        task.execute(new String[]{String.valueOf(pageOffset), String.valueOf(pageSize), targetUserId});
    }

    @Override
    public final void onResult(int taskID, Map<String, Object> data) {
        // The wait dialog is closed before any task-specific handling, whichever task finished.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (taskID == 2) {

            final String status = (String) data.get("errno");
            data.get("content");
            int errno = Integer.parseInt(status);
            // A failed follow undoes the optimistic change made on the click: "2" goes back to "0"
            // and "1" goes back to "3".
            if (errno != 0) {
                if (this.selectedUser != null && "2".equals(selectedUser.getIsfollowed())) {
                    selectedUser.setIsfollowed("0");
                } else if (this.selectedUser != null && "1".equals(selectedUser.getIsfollowed())) {
                    selectedUser.setIsfollowed("3");
                }
                this.adapter.notifyDataSetChanged();
                ToastHelper.showToast(FansListActivity.this, "网络异常，请稍后重试", 1);
                return;
            }

            // While toastShown is false, a long, centred custom toast is inflated from tos_show
            // with the success icon.
            if (!this.toastShown) {
                toastShown = false;
                LayoutInflater inflater = LayoutInflater.from(FansListActivity.this);
                View toastView = inflater.inflate(R.layout.tos_show, null);
                TextView msgTextView = (TextView) toastView.findViewById(R.id.tv_msg);
                ImageView imageView = (ImageView) toastView.findViewById(R.id.Control_MyTotali_Image);
                String tip = "关注成功";
                if (!StringUtil.isEmpty(tip)) {
                    msgTextView.setText(tip);
                }
                imageView.setBackgroundResource(R.drawable.ms_success_icon);

                Toast toast = new Toast(FansListActivity.this);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(toastView);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            this.followChanged = true;
            // The success toast and followChanged are set before this check, so a null
            // selectedUser still leaves them in place.
            if (this.selectedUser == null) {
                ToastHelper.showToast(FansListActivity.this, "网络异常，请检查网络", 1);
                return;
            }
            // The click already moved "0" to "2" and "3" to "1"; those states are saved here. Any
            // other state keeps its value, but the count below still goes up.
            if (!StringUtil.isEmpty(selectedUser.getIsfollowed())) {
                if (selectedUser.getIsfollowed().equals("2")) {
                    selectedUser.setIsfollowed("2");
                    String format = dateFormat.format(new Date());
                    this.userDataManager.updateFollowState(selectedUser.getUserid(), "2", format);
                } else if (selectedUser.getIsfollowed().equals("1")) {
                    selectedUser.setIsfollowed("1");
                    String format = dateFormat.format(new Date());
                    this.userDataManager.updateFollowState(selectedUser.getUserid(), "1", format);
                }
                this.adapter.notifyDataSetChanged();
            }
            // The shared following count is stored as a string, so it is parsed, incremented and
            // written back as text.
            int following = Integer.parseInt(ApplicationBase.userInfo.getFollowing());
            following++;
            ApplicationBase.userInfo.setFollowing(following + "");
        }
        // un follow user
        if (taskID == 3) {
            // Unboxing fails if the result map holds no "suc" value.
            boolean executeSuc = (Boolean) data.get("suc");
            if (executeSuc) {
                // State "1" becomes "3" and every other non-empty state becomes "0". The new state
                // is saved with a timestamp, and removeTarget is dropped from the list.
                if (!StringUtil.isEmpty(selectedUser.getIsfollowed())) {
                    if (selectedUser.getIsfollowed().equals("1")) {
                        selectedUser.setIsfollowed("3");
                        String format = dateFormat.format(new Date());
                        this.userDataManager.updateFollowState(selectedUser.getUserid(), "3", format);
                    } else {

                        selectedUser.setIsfollowed("0");
                        String format = dateFormat.format(new Date());
                        this.userDataManager.updateFollowState(selectedUser.getUserid(), "0", format);
                    }
                    this.fansList.remove(this.removeTarget);
                    this.adapter.notifyDataSetChanged();
                }
                // The following count goes down on any success, even when the state string was
                // empty and no row changed.
                int following = Integer.parseInt(ApplicationBase.userInfo.getFollowing());
                following--;
                ApplicationBase.userInfo.setFollowing(following + "");

            } else {
                Toast.makeText(FansListActivity.this, "网络异常，请稍后重试", 2).show();
            }
        }
        if (taskID == 1) {
            ArrayList<UserBaseInfo> parseFansUser = new ArrayList<UserBaseInfo>();
            parseFansUser = (ArrayList<UserBaseInfo>) data.get("list");
            // An empty or missing page changes no rows, but the refresh view is still finished and
            // the title refreshed below.
            if (parseFansUser != null && parseFansUser.size() > 0) {
                // Page 0 replaces the whole list and puts selfInfo (when cached) back at the front. Later pages
                // append in order.
                if (pageOffset == 0) {
                    if (parseFansUser != null && parseFansUser.size() > 0) {
                        fansList.clear();
                        fansList.addAll(parseFansUser);
                    }
                    if (selfInfo != null) fansList.add(0, selfInfo);
                } else {
                    if (parseFansUser != null) {
                        for (UserBaseInfo userInfo : parseFansUser) {
                            fansList.addLast(userInfo);
                        }
                    }
                }
                // The step is a fixed 20, the same as the default pageSize: after the first page,
                // the next request starts at 20, then at 40.
                pageOffset += 20;
                adapter.notifyDataSetChanged();
                PullToRefreshListView.b = 2;
            } else {
                PullToRefreshListView.b = 1;

            }
            pullListView.q();
            // Same title formula as in onCreate, follower count plus one for the pinned row.
            int fansNumb = Integer.parseInt(ApplicationBase.userInfo.getFollowers());
            titleView.setText("粉丝(" + (fansNumb + 1) + ")");
        }
    }

    @Override
    public void onClick(View v) {

        // Any click while a row is in play mode posts 25, which clears the highlight and stops
        // playback before the button is handled.
        if (adapter.selectMode) {
            Message message = new Message();
            message.what = 25;
            messageHandler.sendMessage(message);
            adapter.selectMode = false;
        }
        switch (v.getId()) {
            case R.id.leftButton:
            case R.id.rl_leftButton:
                finish();
                break;
        }
    }


    boolean isOwnProfile;
    private boolean toastShown = false;

    /**
     * Message codes: 26 turns on the adapter's play mode, 25 turns it off and stops sound, 2023
     * carries a local sound path to play, and 2024 shows a network toast.
     */
    private Handler messageHandler = new Handler() {
        //处理子线程发射的消息来更新界面
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) { //获取消息
                case 26:
                    FansListActivity.this.adapter.selectMode = true;
                    FansListActivity.this.adapter.notifyDataSetChanged();
                    break;
                case 25:
                    FansListActivity.this.adapter.selectMode = false;
                    FansListActivity.this.adapter.notifyDataSetChanged();
                    FansListActivity.this.stopSound();
                    break;
                case 2023: {
                    String file_path = (String) msg.obj;
                    // The local path is written back onto the user before the empty check. A later
                    // tap on the same row therefore passes a non-"http" path to fetchSound, which
                    // plays it without downloading again.
                    FansListActivity.this.selectedUser.setSignsound(file_path);
                    if (StringUtil.isEmpty(file_path)) {
                        return;
                    }
                    FansListActivity.this.playSound(file_path);
                    FansListActivity.this.adapter.selectMode = true;
                    FansListActivity.this.adapter.notifyDataSetChanged();
                    break;
                }
                case 2024: {
                    ToastHelper.showToast(FansListActivity.this, "网络异常，请检查网络", 1);
                    break;
                }
            }
        }
    };


    /**
     * Event codes from the adapter: 100 plays a signature, 101 stops it, 102 follows, 103 opens
     * the profile, 104 offers removal. ob is the user and ob1 the row position.
     */
    BlogEventListener itemListener = new BlogEventListener() {
        @Override
        public void onEvent(int eventModel, Object ob) {

        }

        @Override
        public void onEvent(int eventModel, Object ob, Object ob1, Object ob2) {
            if (eventModel == 100) {
                //播放录音
                FansListActivity.this.selectedUser = (UserBaseInfo) ob;
                int position = (Integer) ob1;
                FansListActivity.this.adapter.selectedPosition = position;
                FansListActivity.this.adapter.notifyDataSetChanged();
                // Playback starts only after messageHandler receives 2023 with a path.
                FansListActivity.fetchSound(FansListActivity.this.selectedUser.getSignsound(), messageHandler);
            } else if (eventModel == 101) {
                //停止播放
                FansListActivity.this.selectedUser = (UserBaseInfo) ob;
                int position = (Integer) ob1;
                FansListActivity.this.adapter.selectedPosition = position;
                FansListActivity.this.adapter.selectMode = false;
                FansListActivity.this.adapter.notifyDataSetChanged();
                FansListActivity.this.stopSound();


            } else if (eventModel == 102) {
                //关注用户
                FansListActivity.this.selectedUser = (UserBaseInfo) ob;
                int position = (Integer) ob1;
                FansListActivity.this.adapter.selectedPosition = position;
                // A null user or the user id "8000" is ignored.
                if (FansListActivity.this.selectedUser == null || "8000".equals(FansListActivity.this.selectedUser.getUserid())) {
                    return;
                }
                // The state flips before the request, "0" to "2" and "3" to "1", so the row
                // updates at once; onResult reverses it if the request fails. Any other state
                // sends no request.
                if (FansListActivity.this.selectedUser.getIsfollowed().equals("0")) {
                    FansListActivity.this.selectedUser.setIsfollowed("2");
                    FollowUserTask task = new FollowUserTask(FansListActivity.this);
                    task.execute(new String[]{FansListActivity.this.selectedUser.getUserid()});
                } else if (FansListActivity.this.selectedUser.getIsfollowed().equals("3")) {
                    FansListActivity.this.selectedUser.setIsfollowed("1");
                    FollowUserTask task = new FollowUserTask(FansListActivity.this);
                    task.execute(new String[]{FansListActivity.this.selectedUser.getUserid()});
                }
            } else if (eventModel == 103) {

                FansListActivity.this.selectedUser = (UserBaseInfo) ob;
                int position = (Integer) ob1;
                FansListActivity.this.adapter.selectedPosition = position;
                //显示用户信息
                Intent intent = new Intent(FansListActivity.this, UserInfoDetailActivity.class);
                intent.putExtra("userid", FansListActivity.this.selectedUser.getUserid());
                FansListActivity.this.startActivity(intent);

            } else if (eventModel == 104) {

                //移出粉丝

                FansListActivity.this.selectedUser = (UserBaseInfo) ob;
                int position = (Integer) ob1;
                FansListActivity.this.adapter.selectedPosition = position;
                // Removal is offered only on the user's own list, and only for states "1", "2" and
                // "3"; a state of "0" opens no menu.
                if (!isOwnProfile || FansListActivity.this.selectedUser == null || "8000".equals(FansListActivity.this.selectedUser.getUserid())) {
                    return;
                }
                if (FansListActivity.this.selectedUser.getIsfollowed().equals("1")) {
                    showMenuAction(FansListActivity.this.selectedUser, position);
                } else if (FansListActivity.this.selectedUser.getIsfollowed().equals("2")) {
                    showMenuAction(FansListActivity.this.selectedUser, position);

                } else if (FansListActivity.this.selectedUser.getIsfollowed().equals("3")) {
                    showMenuAction(FansListActivity.this.selectedUser, position);

                }
            }

        }
    };

    /**
     * Builds a two-item menu for the user. Item 0 starts removal and item 1 has no case in the
     * listener. The user travels with the dialog through setData.
     */
    private void showMenuAction(final UserBaseInfo menuUser, int position) {

        if (menuUser == null) {
            return;
        }
        //显示一个选择框
        ArrayList<MenuItem> items = new ArrayList<MenuItem>(4);
        items.add(new MenuItem(0, "移除粉丝"));

        items.add(new MenuItem(1, "关闭"));
        MenuDialog actionDialog = new MenuDialog(FansListActivity.this);
        actionDialog.setTitle(menuUser.getNickname());
        actionDialog.setCanceledOnTouchOutside(false);
        actionDialog.setItems(items);
        actionDialog.setData(menuUser);
        actionDialog.setPosition(position);
        actionDialog.setActionListener(new MenuDialog.ActionDialogListener() {

            @Override
            public void onMenuItemClick(int MenuId, MenuDialog thisDiaLogs) {

                UserBaseInfo user = (UserBaseInfo) thisDiaLogs.getData();
                switch (MenuId) {
                    case 0:
                        // removeTarget is set before the request so the success callback knows
                        // which row to drop.
                        removeTarget = user;
                        removeAction(removeTarget.getUserid());
                        break;
                }

            }
        });
        actionDialog.show();
    }

    /**
     * Sends a GET request with the user id only when the id is not empty. On errno 0 the row is
     * removed and a broadcast is sent. Errors go to HttpHelper.resolveErrorCode, and the list
     * stays as it was.
     */
    private void removeAction(String target) {

        if (StringUtil.isNotEmpty(target)) {
            RequestParams params = new RequestParams("http://friend.service.example/delfuns.php");
            HttpHelper.applyRequestParams(params);
            params.addBodyParameter("userid", target);

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    // getInt returns -1 when errno is missing, so a reply without errno counts as
                    // a failure.
                    if (StringUtil.isNotEmpty(result) && JsonUtil.getInt(JsonUtil.parse(result), "errno", -1) == 0) {
                        //移除成功
                        fansList.remove(removeTarget);
                        adapter.notifyDataSetChanged();
                        //发送移除通知
                        AppBroadcasts.sendFansFocusOperate(2, 2, "");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    //网络或程序错误
                    HttpHelper.resolveErrorCode(ex);

                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
            });


        }
    }

    /**
     * Only play-state changes are handled. States -1 and 2 post 25 (stop), and state 1 posts 26
     * (playing). Posting through messageHandler moves the adapter update onto the thread that
     * created the handler.
     */
    AudioPlayer.RecordListener playListener = new AudioPlayer.RecordListener() {
        @Override
        public void onRecordFinished(AudioPlayer.VoiceRecord record, boolean success) {

        }

        @Override
        public void onRecordProgress(long timer, float volume) {

        }

        @Override
        public void onPlayProgress(long timer, float volume) {

        }

        @Override
        public void onPlayStateChanged(int playState) {

            if (playState == -1 || playState == 2) {
                Message msg = new Message();
                msg.what = 25;
                msg.arg1 = playState;
                if (messageHandler != null)
                    messageHandler.sendMessage(msg);
            } else if (playState == 1) {
                Message msg = new Message();
                msg.what = 26;
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Called from finish, from message 25 and from event 101. It stops playback, turns the speaker
     * off, releases audio focus and releases the wake lock.
     */
    public final void stopSound() {
        this.soundPlayer.stop();

        soundPlayer.setSpeakerOn(false);
        AudioFocusHelper.getInstance().stop();
        releaseWakeLock();
    }

    /**
     * Turns the speaker on before playing, then requests audio focus so focus changes reach the
     * listener set in onCreate.
     */
    public final void playSound(String file_path) {

        this.soundPlayer.setSpeakerOn(true);
        this.soundPlayer.play(file_path);
        AudioFocusHelper.getInstance().requestFocus();

        acquireWakeLock();
        acquireWakeLock();

    }

    //  获取资源文件
    public static void fetchSound(String soundUrl, Handler handler) {
        String baseName = MediaManager.getFileBaseName(soundUrl);
        String soundPath = AppDirectories.audioDir + "/" + baseName;
        if (!soundUrl.startsWith("http")) {
            Message msg = Message.obtain();
            msg.what = 2023;
            msg.obj = soundPath;
            handler.sendMessage(msg);
            return;
        }
        ApkDownloader downloader = new ApkDownloader(soundUrl, handler);
        downloader.setUrl(soundUrl);

        downloader.setSavePath(soundPath);
        downloader.start();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared so the shared AudioFocusHelper instance no longer calls back
        // into this destroyed activity.
        AudioFocusHelper.getInstance().stop();
        AudioFocusHelper.getInstance().setListener(null);
        this.releaseWakeLock();
        super.onDestroy();
    }
}
