/*
 * Shows the start screen for a match. The start button opens BoySearchingActivity, and resuming
 * may run QueueUsersTask, whose result comes back to onResult under task ID 1 and fills a row of
 * rounded avatar images. A query runs on the first resume of each instance, and after that only
 * once more than 60000 ms have passed since the static lastQueryTime. The static instance field
 * refers to the activity between onCreate and onDestroy. The back key shows the home screen
 * instead of finishing.
 */
package com.elvoria.match.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.match.task.QueueUsersTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.List;
import java.util.Map;

public class BoyStartMatchActivity extends BaseActivity implements TaskCallback {
    /**
     * This is static so the one-minute throttle in onResume is shared across instances, though a
     * recreated activity still queries once to fill its own row. At 0 the first resume always queries.
     */
    public static long lastQueryTime = 0;
    /**
     * Set in onCreate and reset to null in onDestroy.
     */
    public static BoyStartMatchActivity instance = null;
    private DisplayImageOptions avatarOptions = null;
    /**
     * Per-instance flag that makes the first onResume of a new instance query even when the shared
     * timestamp is still recent.
     */
    private boolean hasQueried = false;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View arg0) {
            if (arg0.getId() == R.id.start_tv) {
                Intent intent = new Intent(BoyStartMatchActivity.this, BoySearchingActivity.class);
                BoyStartMatchActivity.this.startActivity(intent);
            }
        }
    };
    private LinearLayout matchingUsersBox;
    private TextView matchingUsersTv;
    private TextView startTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_boy_start_match);
        this.startTv = (TextView) findViewById(R.id.start_tv);
        instance = this;
        this.matchingUsersTv = (TextView) findViewById(R.id.matching_users_tv);
        this.startTv.setOnClickListener(this.clickListener);
        this.matchingUsersBox = (LinearLayout) findViewById(R.id.matching_users_box);
        // Avatars show the default square header while loading and on failure, are cached in
        // memory and on disk, and are scaled exactly. Their corners are rounded by 7 dp, converted
        // to pixels with the application context.
        this.avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_common_def_header_square).showImageOnFail(R.drawable.ms_common_def_header_square).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7.0f))).build();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AppLogs.logWarning("appdebug", "BoyStartMatchActivity onResume()");
        // Refresh the queued users at most once a minute
        if (!this.hasQueried || System.currentTimeMillis() - lastQueryTime > 60000) {
            // The task reports back through onResult, since this activity is its TaskCallback.
            new QueueUsersTask(this).execute(new Void[0]);
            // The time is stamped when the task is launched, not when it finishes. For example, a
            // query at t=0 s means a resume at t=30 s is skipped and one at t=61 s queries again.
            lastQueryTime = System.currentTimeMillis();
            this.hasQueried = true;
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key sends the app to the home screen instead of closing this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent("android.intent.action.MAIN");
            // FLAG_ACTIVITY_NEW_TASK is needed to bring up the home screen as a separate task.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory("android.intent.category.HOME");
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onResult(int taskID, Map<String, Object> taskResult) {
        // Only task ID 1 is handled, and other IDs are ignored.
        if (taskID == 1) {
            List<UserInfo> users = (List) taskResult.get("users");
            // The row is cleared first, so each result replaces the previous avatars instead of
            // appending to them.
            this.matchingUsersBox.removeAllViews();
            if (users.size() > 0) {
                this.matchingUsersTv.setVisibility(View.VISIBLE);
                for (UserInfo ui : users) {
                    ImageView iv = new ImageView(this);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    this.matchingUsersBox.addView(iv);
                    // The params are read after addView because adding gives the view default
                    // LinearLayout params. They are then changed in place to a 68 dp square with a
                    // 3 dp left margin, before the next layout pass.
                    LinearLayout.LayoutParams ivp = (LinearLayout.LayoutParams) iv.getLayoutParams();
                    ivp.width = DeviceUtils.dpToPx(this, 68.0f);
                    ivp.height = DeviceUtils.dpToPx(this, 68.0f);
                    ivp.leftMargin = DeviceUtils.dpToPx(this, 3.0f);
                    ImageLoader.getInstance().displayImage(ui.getAvatar(), iv, this.avatarOptions);
                }
                // Returning here keeps the label visible. It is hidden only for an
                // empty list.
                return;
            }
            // An empty list hides the label above the row.
            this.matchingUsersTv.setVisibility(View.GONE);
        }
    }
}
