/*
 * Shows the dynamic feed as a tabbed pager whose tabs come from a JSON list of ranking types
 * cached in SharedPrefs under "dynamiclist_type". onCreate wires the ViewPager, TabPageIndicator
 * and DynamicPagerAdapter together. It then calls loadDynamicList, which fills the adapter or,
 * when the cache is empty, shows a tap-to-refresh panel. Tapping that panel runs RankingConfigTask
 * when no cache exists, and the task's callback reloads the list. The left button opens
 * DynamicFilterActivity for a result, which onActivityResult turns into a stored "selectSex" value
 * and a broadcast asking for a new list. A receiver registered in onCreate and unregistered in
 * onDestroy reacts to new-item and lock broadcasts.
 */
package com.elvoria.dynamic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.elvoria.common.asynctask.BaseAsyncTask.SimpleAsyncTask;
import com.elvoria.common.GsonHolder;
import com.elvoria.common.view.viewpagerindicator.TabPageIndicator;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.dynamic.list.DynamicListFragment2;
import com.elvoria.dynamic.list.SubRankFragment;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.ranking.entity.RankingListType;
import com.elvoria.ranking.task.RankingConfigTask;
import com.elvoria.view.BaseFragmentActivity;
import com.elvoria.view.fragment.FragmentTabFactory;
import com.elvoria.view.fragment.FragmentTabPagerAdapter;
import com.elvoria.view.fragment.TabAdapterBinder;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态入口列表，采用 {@link TabPageIndicator} 控件实现
 */
public class DynamicActivityNew extends BaseFragmentActivity {

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private DynamicPagerAdapter pagerAdapter;
    private Button leftButton;
    private View refreshLayout;
    private ProgressBar progressBar;
    private TextView refreshTipText;
    private DynamicReceiver receiver;
    private SharePreferenceHelp preferences;
    /**
     * Uses the application-wide instance because the constructor runs before this activity has a
     * context of its own.
     */
    public DynamicActivityNew() {
        super();
        preferences = SharePreferenceHelp.getInstance(ApplicationBase.instance);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用 super，不保存状态
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_list_new);

        setTranslucentStatus(false);
        getTintManager().setStatusBarTintEnabled(false);

        View statusBarTintView = findViewById(R.id.statusBarTintView);
        ViewGroup.LayoutParams layoutParams = statusBarTintView.getLayoutParams();
        // The height is the status bar height only while tinting is enabled; the line above has
        // just disabled it, so here the spacer collapses to 0.
        layoutParams.height = getTintManager().isStatusBarTintEnabled() ? getStatusBarHeight(this) : 0;
        statusBarTintView.setLayoutParams(layoutParams);

        leftButton = (Button) findViewById(R.id.leftButton);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                                           R.drawable.btn_list_top_search,
                                                           0);
        leftButton.setVisibility(View.VISIBLE);

        Button rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                                            R.drawable.btn_list_top_add,
                                                            0);
        rightButton.setVisibility(View.VISIBLE);

        refreshLayout = findViewById(R.id.refreshLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        refreshTipText = (TextView) findViewById(R.id.refreshTipText);

        viewPager = (ViewPager) findViewById(R.id.pager_dynamic_list);
        pagerAdapter = new DynamicPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator_dynamic_list);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTabAdapter(new TabAdapterBinder(pagerAdapter));

        // Must run after every findViewById above, because loadDynamicList touches refreshLayout,
        // progressBar, refreshTipText, tabIndicator and pagerAdapter.
        loadDynamicList();
        
        leftButton.setBackgroundResource(0);

        // 首次进入动态时，性别筛选默认为不限(0)
        if (SharePreferenceHelp.getInstance(this)
                .getBooleanValue("firstFilterzp" + ApplicationBase.userInfo.getUserid(),
                                 true)) {
            if (ApplicationBase.userInfo.getGender().equals("1")) {
                preferences.setIntValue("selectSex", 0);
            } else if (ApplicationBase.userInfo.getGender().equals("2")) {
                preferences.setIntValue("selectSex", 0);
            }
            // Clearing the per-user flag means the sex filter is reset only on this user's first
            // entry; later visits keep whatever onActivityResult stored.
            SharePreferenceHelp.getInstance(this)
                    .setBooleanValue("firstFilterzp" + ApplicationBase.userInfo.getUserid(),
                                     false);
        }

        /*--- 注册新通知等广播接收者 ---*/
        receiver = new DynamicReceiver();

        IntentFilter filter = new IntentFilter();
        // 添加新通知广播
        filter.addAction("com.telrivio.dynamic.newpoint.action");
        // 添加锁定状态广播
        filter.addAction("com.telrivio.dynamic.locked.action");

        // Broadcasts reach the receiver only from senders holding AppBroadcasts.PERMISSION; the
        // registration must be matched by unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter, AppBroadcasts.PERMISSION, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String old_locked = SharePreferenceHelp.getInstance(ApplicationBase.instance)
                .getStringValue("is_lock_user", "0");
        // This runs on every resume, so the lock broadcast with event_tag 2 repeats each time the
        // activity returns to the foreground while the stored flag stays "1".
        if (old_locked != null && "1".equals(old_locked)) {
            // 用户被锁定时发送广播
            Intent lockedIntent = new Intent("com.telrivio.dynamic.locked.frame.action");
            lockedIntent.putExtra("event_tag", 2);
            ApplicationBase.instance.sendBroadcast(lockedIntent);
        }
    }

    private void loadDynamicList() {
        // 获取本地缓存
        String json = SharedPrefs.getString("dynamiclist_type",
                                            "");

        // The TypeToken keeps the generic element type so Gson builds RankingListType objects; an
        // empty cached string yields null from Gson.
        List<RankingListType> list = (List<RankingListType>) GsonHolder.fromJson(json,
                                                         new TypeToken<List<RankingListType>>() {
                                                         }.getType());

        // Turning null into an empty list sends a missing or empty cache down the refresh-panel
        // branch below.
        if (list == null) list = new ArrayList<RankingListType>();

        if (list == null || list.isEmpty()) {
            // Hiding the progress bar re-arms the panel, since onClick only starts a load when the
            // bar is not visible.
            refreshLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            refreshTipText.setText(R.string.ranking_list_empty_refresh_tip);

            tabIndicator.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

            pagerAdapter.setData(list);
            // Setting the adapter again after setData makes the pager rebuild its pages; the
            // indicator is then told to redraw its tabs from the same adapter.
            viewPager.setAdapter(pagerAdapter);

            tabIndicator.notifyDataSetChanged();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
            case R.id.rl_leftButton:
                EventReporter.trackEvent(72);
                Intent filterIntent = new Intent(this, DynamicFilterActivity.class);
                filterIntent.putExtra("isNear", "0");
                // Request code 1 is the one onActivityResult checks; "isNear" "0" makes the filter
                // screen read and show the "selectSex" and "avatarstatus" keys rather than the
                // "_near" ones.
                startActivityForResult(filterIntent, 1);
                break;
            case R.id.rightButton:
                // 全局查询网络类型判断
                if (!NetworkUtil.hasNetwork()) {
                    ToastHelper.showToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
                    return;
                }
                Intent intent = new Intent(this, Dynamic_Multipic_Activity.class);
                intent.putExtra("tempindex", 0);
                startActivity(intent);
                break;
            case R.id.refreshLayout:
                // The visible progress bar acts as a busy flag, so repeated taps during a load
                // start no second task.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                    refreshTipText.setText(R.string.loading);

                    String json = SharedPrefs.getString("dynamiclist_type",
                                                        "");
                    // With no cache, the ranking config is fetched over the network and loadTask
                    // reloads the list afterwards; with a cache, the list is rebuilt from it
                    // directly.
                    if ("".equals(json)) {
                        RankingConfigTask task = new RankingConfigTask();
                        task.setCallback(loadTask);
                        task.execute(new Void[0]);
                    } else {
                        loadDynamicList();
                    }
                }
                break;
        }
    }

    private final SimpleAsyncTask loadTask = new SimpleAsyncTask() {
        @Override
        protected final void onResult(Object result) {
            loadDynamicList();
        }
    };

    /**
     * Builds one page per RankingListType and titles each tab with the type's title.
     */
    private static final class DynamicPagerAdapter extends
                                                  FragmentTabPagerAdapter {

        public DynamicPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public final CharSequence getTitle(Object data) {
            return ((RankingListType) data).getTitle();
        }

        @Override
        public final Fragment createFragment(int index,
                                   Object data) {
            RankingListType type = (RankingListType) data;

            Bundle args = new Bundle();
            Class<? extends Fragment> clazz;

            // A type with a non-empty subrank list gets a SubRankFragment carrying the whole
            // serialized type; any other type gets a DynamicListFragment2 that receives only its
            // name.
            List<RankingListType> subrank = type.getSubrank();
            if (subrank != null && !subrank.isEmpty()) {
                args.putSerializable("key_dynamic_type", type);
                clazz = SubRankFragment.class;
            } else {
                args.putString("dynamicTypeName", type.getName());
                clazz = DynamicListFragment2.class;
            }
            // The last argument tells the factory whether this is the first tab.
            return FragmentTabFactory.newFragment(activity,
                                        clazz,
                                        args,
                                        index == 0);
        }
    }

    private final class DynamicReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context,
                                    Intent intent) {
            // A new-item broadcast marks the indicator; the lock broadcast only logs its
            // event_tag, which reads -1 when absent.
            if ("com.telrivio.dynamic.newpoint.action".equals(intent.getAction())) {
                if (tabIndicator != null) tabIndicator.showNewPoint();
            } else if ("com.telrivio.dynamic.locked.action".equals(intent.getAction())) {
                int model = intent.getIntExtra("event_tag", -1);

                AppLogs.logErrorTelrivio("===动态activity=model====" + model);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        // The filter returns sex 1, 2 or 3, where 3 means no limit. For example, sex 3 sends
        // gender "0" and stores 0. A result holding only "avatarstatus" reads sex as 0, so the
        // broadcast goes out with no gender and "selectSex" is left unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            Intent intent = new Intent("com.telrivio.get.new_dynamic_list.action");
            int sex = data.getIntExtra("sex", 0);
            if (sex == 1) {
                intent.putExtra("gender", String.valueOf(sex));
                preferences.setIntValue("selectSex", 1);
            } else if (sex == 2) {
                intent.putExtra("gender", String.valueOf(sex));
                preferences.setIntValue("selectSex", 2);
            } else if (sex == 3) {
                intent.putExtra("gender", "0");
                preferences.setIntValue("selectSex", 0);
            }

            ApplicationBase.instance.sendBroadcast(intent);
        }

        super.onActivityResult(requestCode,
                               resultCode,
                               data);
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // Back launches the home screen and consumes the key, so this activity stays in its task
        // instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        } else {
            return super.onKeyDown(keyCode,
                                   event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering keeps the null check from unregistering twice.
        if (receiver != null) unregisterReceiver(receiver);
        receiver = null;
    }
}
