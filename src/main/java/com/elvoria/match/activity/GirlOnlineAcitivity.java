/*
 * Lets the user go online for matching and shows how long she has been online. The "online" flag
 * in SharePreferenceHelp decides which labels show and what the button does. If offline, the
 * button runs StartMatchTask, and a true result under ID 14 sets the flag and starts the timer. If
 * online, the button runs MatchStatusTask, and a result of 0 under ID 2 clears the flag and resets
 * the count. A Timer adds one to elapsedSeconds each second on a background thread and posts to
 * handler, which updates the text on the main thread. The static pauseTime and durationText carry
 * the count from onPause to the next onResume, and the queued-user avatars refresh at most once a
 * minute.
 */
package com.elvoria.match.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.match.task.MatchStatusTask;
import com.elvoria.match.task.QueueUsersTask;
import com.elvoria.match.task.StartMatchTask;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.more.entity.CallChargeSet;
import com.elvoria.more.view.CallChargeSetActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GirlOnlineAcitivity extends BaseActivity implements View.OnClickListener, TaskCallback {
    /**
     * Holds the time of the last onPause while online, and is 0 otherwise. In onResume, 0 means
     * the count restarts from zero.
     */
    public static long pauseTime = 0;
    /**
     * Last formatted duration, saved in onPause and shown by refreshOnlineView while online. It is
     * reset when going offline and in onDestroy.
     */
    public static String durationText = "00:00:00";
    /**
     * Static throttle for QueueUsersTask. There is no per-instance flag here, so a new instance
     * created within a minute of the last fetch does not fetch.
     */
    public static long lastFetchTime = 0;
    private LinearLayout chargeSetButton = null;
    private Button onlineButton = null;
    private TextView durationView = null;
    private TextView statusView = null;
    private WaitDialog loadingDialog = null;
    private List<CallChargeSet> chargeSets = new ArrayList();
    private LinearLayout matchingUsersBox = null;
    private DisplayImageOptions avatarOptions = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Seconds online. The Timer thread increments it, and the main thread reads it through the
     * handler.
     */
    private Long elapsedSeconds = 0L;
    /**
     * Built during activity construction on the main thread, so handleMessage runs on the main
     * looper and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A non-negative count is shown, and a negative one stops the timer instead.
                    if (GirlOnlineAcitivity.this.elapsedSeconds.longValue() >= 0) {
                        // For example, 3725 seconds is shown as "01:02:05".
                        GirlOnlineAcitivity.this.durationView.setText(GirlOnlineAcitivity.formatDuration(GirlOnlineAcitivity.this.elapsedSeconds.longValue()));
                        return;
                    } else {
                        GirlOnlineAcitivity.this.timer.cancel();
                        return;
                    }
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.girl_online_layout);
        // The builder is given two displayers, and the later RoundedBitmapDisplayer (7 dp corners)
        // is the one that takes effect.
        this.avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square).showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisc(true).displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7.0f))).build();
        this.onlineButton = (Button) findViewById(R.id.btn_online);
        this.chargeSetButton = (LinearLayout) findViewById(R.id.btn_charge_set);
        this.durationView = (TextView) findViewById(R.id.txt_online1);
        this.statusView = (TextView) findViewById(R.id.txt_online2);
        this.matchingUsersBox = (LinearLayout) findViewById(R.id.matching_users_box);
        // Sets the labels from the stored flag before the first onResume.
        refreshOnlineView();
    }

    /**
     * When online, this shows the last saved durationText. When offline, the status line is hidden.
     */
    private void refreshOnlineView() {
        SharePreferenceHelp sp = SharePreferenceHelp.getInstance(this);
        if (sp.getBooleanValue("online", false)) {
            this.onlineButton.setText("停止速配");
            this.onlineButton.setBackgroundResource(R.drawable.match_button2);
            this.durationView.setText(durationText);
            this.statusView.setVisibility(View.VISIBLE);
            this.statusView.setText("正在速配有缘人，等待来电中...");
        } else {
            this.onlineButton.setText("开始速配");
            this.onlineButton.setBackgroundResource(R.drawable.match_button1);
            this.durationView.setText("用声音打动他");
            this.statusView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        SharePreferenceHelp sp = SharePreferenceHelp.getInstance(this);
        // All of the work below runs only when the stored flag says online. An offline resume only
        // calls super.
        if (sp.getBooleanValue("online", false)) {
            refreshOnlineView();
            // pauseTime 0 means no paused online session was recorded, so the count starts again
            // from zero.
            if (pauseTime == 0) {
                this.elapsedSeconds = 0L;
                // Any running timer and task are cancelled before startTimer, so only one Timer
                // ticks at a time.
                if (this.timer == null) {
                    startTimer();
                } else {
                    this.timer.cancel();
                    this.timer = null;
                    this.timerTask.cancel();
                    this.timerTask = null;
                    startTimer();
                }
            } else if (System.currentTimeMillis() - pauseTime >= 0) {
                // Add the seconds spent while paused to the online duration
                this.elapsedSeconds = Long.valueOf(((System.currentTimeMillis() - pauseTime) / 1000) + this.elapsedSeconds.longValue());
                if (this.timer == null) {
                    startTimer();
                } else {
                    this.timer.cancel();
                    this.timer = null;
                    this.timerTask.cancel();
                    this.timerTask = null;
                    startTimer();
                }
            }
            // The queue fetch and the online request are both limited to once per minute through
            // lastFetchTime. The timestamp is set even when the online request is skipped for lack
            // of network.
            if (System.currentTimeMillis() - lastFetchTime > 60000) {
                new QueueUsersTask(this).execute(new Void[0]);
                lastFetchTime = System.currentTimeMillis();
                if (NetworkUtil.hasNetwork()) {
                    // Uses the same arguments as the online button, so the online state is sent
                    // again while this screen is resumed.
                    new StartMatchTask(this).execute(new String[]{"2", "1"});
                } else {
                    MessageUtil.getInstance();
                    MessageUtil.showToast("网络异常，请检查网络");
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charge_set:
                Intent chargeIntent = new Intent(this, CallChargeSetActivity.class);
                openActivity(chargeIntent);
                return;
            case R.id.btn_online:
                // The network is checked first, so no dialog is shown and no task starts without a
                // connection.
                if (!NetworkUtil.hasNetwork()) {
                    ToastHelper.showToast(this, "网络异常，请检查网络", 1);
                    return;
                }
                SharePreferenceHelp shareP = SharePreferenceHelp.getInstance(this);
                // The stored flag picks the action. Online shows a dialog with status text and
                // runs MatchStatusTask, while offline shows a small dialog and runs
                // StartMatchTask. The dialog is dismissed in onResult.
                if (shareP.getBooleanValue("online", false)) {
                    this.loadingDialog = new WaitDialog(this);
                    this.loadingDialog.showStatusText();
                    this.loadingDialog.display();
                    MatchStatusTask isOnlineTask = new MatchStatusTask(this);
                    isOnlineTask.execute(new Void[0]);
                    return;
                }
                this.loadingDialog = new WaitDialog(this);
                this.loadingDialog.setSmallSize();
                this.loadingDialog.display();
                StartMatchTask onlineTask = new StartMatchTask(this);
                onlineTask.execute(new String[]{"2", "1"});
                return;
            default:
                return;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResult(int taskID, Map<String, Object> taskResult) {
        // Every result dismisses the dialog, including the queue-user result, which never opened
        // one.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        // A true result stores the online flag, replaces any timer with a fresh one and refreshes
        // the labels, and a false one shows a toast. elapsedSeconds is not reset here, so counting
        // continues from its current value.
        if (taskID == 14) {
            SharePreferenceHelp sp = SharePreferenceHelp.getInstance(this);
            if (((Boolean) taskResult.get("result")).booleanValue()) {
                sp.setBooleanValue("online", true);
                if (this.timer == null) {
                    startTimer();
                } else {
                    this.timer.cancel();
                    this.timer = null;
                    this.timerTask.cancel();
                    this.timerTask = null;
                    startTimer();
                }
                refreshOnlineView();
                return;
            }
            ToastHelper.showToast(this, "网络连接失败", 1);
        } else if (taskID == 2) {
            // A result of 0 resets everything: timer and task, the count, the static durationText
            // and pauseTime, and the stored flag. Any other value leaves the state unchanged.
            if (((Integer) taskResult.get("result")).intValue() == 0) {
                this.elapsedSeconds = 0L;
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }
                if (this.timerTask != null) {
                    this.timerTask.cancel();
                    this.timerTask = null;
                }
                durationText = "00:00:00";
                pauseTime = 0L;
                SharePreferenceHelp sp2 = SharePreferenceHelp.getInstance(this);
                sp2.setBooleanValue("online", false);
                refreshOnlineView();
            }
        } else if (taskID == 1) {
            List<UserInfo> users = (List) taskResult.get("users");
            // The row is cleared first so results replace old avatars, and an empty list leaves it
            // empty.
            this.matchingUsersBox.removeAllViews();
            if (users.size() > 0) {
                for (UserInfo ui : users) {
                    ImageView iv = new ImageView(this);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    this.matchingUsersBox.addView(iv);
                    // The params exist only after addView gives the view default LinearLayout
                    // params. Each avatar becomes a 68 dp square with a 4 dp right margin.
                    LinearLayout.LayoutParams ivp = (LinearLayout.LayoutParams) iv.getLayoutParams();
                    ivp.rightMargin = DeviceUtils.dpToPx(this, 4.0f);
                    ivp.width = DeviceUtils.dpToPx(this, 68.0f);
                    ivp.height = DeviceUtils.dpToPx(this, 68.0f);
                    ImageLoader.getInstance().displayImage(ui.getAvatar(), iv, this.avatarOptions);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key sends the app to the home screen instead of closing this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent("android.intent.action.MAIN");
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory("android.intent.category.HOME");
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from the Timer thread. It hands the update to the main thread as a message with what
     * = 1.
     */
    public final void refreshDuration() {
        Message message = new Message();
        message.what = 1;
        this.handler.sendMessage(message);
    }

    /**
     * Overwrites both fields, so callers cancel any existing timer and task first.
     */
    private void startTimer() {
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public final void run() {
                try {
                    GirlOnlineAcitivity.this.elapsedSeconds = Long.valueOf(GirlOnlineAcitivity.this.elapsedSeconds.longValue() + 1);
                    GirlOnlineAcitivity.this.refreshDuration();
                } catch (Exception ee) {
                    try {
                        if (GirlOnlineAcitivity.this.timer != null) {
                            GirlOnlineAcitivity.this.timer.cancel();
                            GirlOnlineAcitivity.this.timerTask.cancel();
                            GirlOnlineAcitivity.this.timer = null;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        // The first tick comes after 1000 ms, then one every 1000 ms.
        this.timer.schedule(this.timerTask, 1000L, 1000L);
    }

    @Override
    protected void onPause() {
        // Stops ticking while the screen is not visible. onResume adds the gap back from
        // pauseTime.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        // Saved so refreshOnlineView can show the count after the screen comes back.
        durationText = formatDuration(this.elapsedSeconds.longValue());
        SharePreferenceHelp sp = SharePreferenceHelp.getInstance(this);
        // The pause time is recorded only while online, so an offline pause leaves 0 and a later
        // resume starts from zero.
        if (sp.getBooleanValue("online", false)) {
            pauseTime = System.currentTimeMillis();
        } else {
            pauseTime = 0L;
        }
        super.onPause();
    }

    /**
     * Splits seconds into hours, minutes and seconds and zero-pads each to two digits. Hours are
     * not wrapped, so 360000 seconds gives "100:00:00".
     */
    public static String formatDuration(long dts) {
        long hours = dts / 3600;
        long minutes = (dts % 3600) / 60;
        // The same as dts % 60, because 3600 is a multiple of 60.
        long seconds = (dts % 3600) % 60;
        String hoursString = hours < 10 ? "0" + hours : String.valueOf(hours);
        String minutesString = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        String secondsString = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
        return String.valueOf(hoursString) + ":" + minutesString + ":" + secondsString;
    }

    @Override
    protected void onDestroy() {
        System.out.println("onDestroy");
        // onPause has already run and set pauseTime. Resetting it and durationText here means a
        // new instance restarts the count at zero even if the stored flag still says online.
        this.elapsedSeconds = 0L;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        durationText = "00:00:00";
        pauseTime = 0L;
        super.onDestroy();
    }
}
