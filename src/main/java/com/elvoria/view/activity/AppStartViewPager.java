/*
 * Shows a splash layout for two seconds, then either routes a returning user straight on or swaps
 * the splash for a four-page guide pager with dot indicators. onCreate first starts
 * GetGKIntentService to pull remote configuration into SharedPrefs, then posts the delayed routing
 * task, then builds the pager. The task reads the "isFirst" flag, which only the guide's register
 * and login buttons in StartGuidePagerAdapter set to true. When the flag is set, the task also
 * starts GetFirstService and picks login, main tabs or user detail from the stored token and
 * "isblank" value. onDestroy cancels the pending task.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.common.link.DeepLinkRouter;
import com.elvoria.common.service.BaseTaskIntentService;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.device.DeviceInfo;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.adapter.StartGuidePagerAdapter;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppStartViewPager extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * One dot per guide page, created in setupViews. onPageSelected swaps their drawables to mark
     * the current page.
     */
    private ImageView[] dots; // 小圆点图片的集合
    /**
     * Written only by onPageSelected. Nothing else reads it.
     */
    private int currentPage = 0; // 记录当前选中位置
    /**
     * startLayout, dotsContainer and viewPager are assigned in setupViews. The delayed task
     * toggles their visibility to swap the splash for the guide.
     */
    FrameLayout startLayout = null;
    LinearLayout dotsContainer = null;
    ViewPager viewPager = null;
    /**
     * Created while the activity is constructed on the main thread, so posted tasks run on the UI
     * thread. onDestroy clears it.
     */
    private final Handler startHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_start);
        setBackGestureEnabled(false);
        getContentLayout().setGestureEnabled(false);
        // The recommendation block depends on appKey. An empty key keeps the layout default,
        // "000000" hides the block, and "104" replaces its label text and icon background. Any
        // other value keeps the layout default.
        if (StringUtil.isNotEmpty(AppConstants.appKey)) {
            if ("000000".equals(AppConstants.appKey)) {
                LinearLayout lpTuijian = (LinearLayout) findViewById(R.id.lp_tuijian);
                lpTuijian.setVisibility(View.GONE);
            } else {
                ImageView icon = (ImageView) findViewById(R.id.lp_tuijian_icon);
                TextView tv = (TextView) findViewById(R.id.lp_tuijian_tv);

                if ("104".equals(AppConstants.appKey)) {
                    // findViewById returns null when the layout has no such id, so each view is
                    // checked before use.
                    if (tv != null)
                        tv.setText("应用宝推荐应用");
                    if (icon != null)
                        icon.setBackgroundResource(R.drawable.about_down);
                }
            }
        }

        // Started before the two-second delay so the configuration fetch can run while the splash
        // is visible. The work happens in GetGKIntentService.onHandleIntent, not in this activity.
        Intent getGkIntentService = new Intent(AppStartViewPager.this, GetGKIntentService.class);
        AppStartViewPager.this.startService(getGkIntentService);

        // Fires 2000 ms after posting. setupViews runs synchronously later in this same onCreate,
        // so the three view fields are already assigned by the time this runs.
        startHandler.postDelayed(new Runnable() { // 启动延时2s跳转

            @Override
            public void run() {
                // The default is false, so on a first install, where the key is absent, the guide
                // is revealed. After a guide button stores true, every later launch takes this
                // branch instead.
                if (ApplicationBase.prefs.getBoolean("isFirst", false)) {
                    // 启动发送设备信息的服务
                    Intent firstIntentService = new Intent(AppStartViewPager.this, GetFirstService.class);
                    AppStartViewPager.this.startService(firstIntentService);
                    // An empty stored token sends the user to login. Otherwise an "isblank" of 0
                    // opens the main tabs, and any other value opens the user detail screen with a
                    // toast asking to complete the profile.
                    if (StringUtil.isEmpty(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("token"))) {
                        Intent intent = new Intent(AppStartViewPager.this, LoginActivity.class);
                        AppStartViewPager.this.openActivity(intent);
                    } else {
                        if (ApplicationBase.prefs.getInt("isblank", 0) == 0) {
                            Intent intent = new Intent(AppStartViewPager.this, MainTabActivity.class);
                            AppStartViewPager.this.openActivity(intent);
                        } else {
                            Intent intent = new Intent(AppStartViewPager.this, UserDetailActivity.class);
                            AppStartViewPager.this.openActivity(intent);
                            AppStartViewPager.this.showToast(R.string.need_complete_info);
                        }

                    }
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    AppStartViewPager.this.finish();

                } else {
                    // The activity stays open here. It is finished later by a guide button in
                    // StartGuidePagerAdapter.
                    if (startLayout != null) {
                        startLayout.setVisibility(View.GONE);
                    }
                    if (dotsContainer != null) {
                        dotsContainer.setVisibility(View.VISIBLE);
                    }
                    if (viewPager != null) {
                        viewPager.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 2000);

        // Called after posting the task but still inside onCreate. The posted task cannot run
        // before onCreate returns, so the fields it touches are set first.
        setupViews();

    }

    /**
     * Inflates the four guide pages and hands them to StartGuidePagerAdapter, then adds one dot
     * per page. dots[0] is highlighted because the pager starts on page 0; this relies on the list
     * holding at least one page.
     */
    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View page2 = inflater.inflate(R.layout.app_startview_two, null);
        View page3 = inflater.inflate(R.layout.app_startview_three, null);
        View page4 = inflater.inflate(R.layout.app_startview_four, null);
        View page5 = inflater.inflate(R.layout.app_startview_five, null);
        views.add(page2);
        views.add(page3);
        views.add(page4);
        views.add(page5);
        StartGuidePagerAdapter adapter = new StartGuidePagerAdapter(views, this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        dotsContainer = (LinearLayout) findViewById(R.id.viewpager_ll);
        // 存放小圆点图片的数组
        dots = new ImageView[views.size()];
        // 初始化小圆点ImageView，并添加到布局当中
        for (int i = 0; i < views.size(); i++) {
            dots[i] = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the 6 px gap between dots does not scale with screen
            // density.
            layoutParams.setMargins(6, 0, 6, 0);
            dots[i].setLayoutParams(layoutParams);
            dots[i].setImageResource(R.drawable.point_normal);
            dotsContainer.addView(dots[i]);
        }
        // 设置第一个小圆圈是选中状态
        dots[0].setImageResource(R.drawable.point_focus);

        startLayout = (FrameLayout) findViewById(R.id.layout_start);

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback. Without this, a destroy inside the first
        // two seconds would still let the task start activities or touch views.
        startHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // For example, selecting position 2 gives dots[2] the focus drawable and resets dots 0, 1
        // and 3 to normal.
        currentPage = position;
        // 当前页的小圆圈设为选中状态，其余设为普通状态
        for (int i = 0; i < dots.length; i++) {
            if (currentPage == i) {
                dots[i].setImageResource(R.drawable.point_focus);
            } else {
                dots[i].setImageResource(R.drawable.point_normal);
            }
        }
    }

    /**
     * Fetches configuration via fetchDistributer(11) and proceeds only on success, HTTP 200 and a
     * non-blank body. When errno is 0, each listed field is copied into SharedPrefs.
     */
    public static class GetGKIntentService extends BaseTaskIntentService {

        public GetGKIntentService() {
            super("GetGKIntentService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            AppLogs.logWarning("=======第一次获取GK======");
            HttpHelper.HttpResult httpResult = RequestFactory.fetchDistributer(11);
            if (httpResult.success && httpResult.statusCode == 200) {
                final String json = httpResult.body;
                if (!StringUtil.isBlank(json)) {
                    try {
                        JSONObject jsonObject = JsonUtil.parse(json);
                        // getInt, getString and getJSONObject throw when a key is missing, which
                        // skips every later write and parseUpgrade. The catch only prints the
                        // trace, so values written before the failure stay stored. optString
                        // instead yields an empty string for a missing key.
                        int errNo = jsonObject.getInt("errno");
                        if (errNo == 0) {
                            JSONObject jObject = jsonObject.getJSONObject("config");
                            SharedPrefs.setInt("showme", jObject.getInt("showme"));
                            SharedPrefs.setInt("ischinaip", jObject.getInt("ischinaip"));
                            SharedPrefs.setInt("smscounts", jObject.getInt("smscounts"));
                            SharedPrefs.setString("qqgroup", jObject.getString("qqgroup"));
                            SharedPrefs.setString("user_tips", jObject.getString("user_tips"));
                            SharedPrefs.setString("avatar_verify_enable", jObject.getString("avatar_verify_enable"));
                            SharedPrefs.setString("car_verify_enable", jObject.optString("car_verify_enable"));
                            JSONObject msgObj = jsonObject.getJSONObject("msg_unlock");
                            SharedPrefs.setString("msg_desc", msgObj.getString("desc"));
                            SharedPrefs.setString("msg_m", msgObj.getString("m"));
                            SharedPrefs.setString("msg_n", msgObj.getString("n"));
                            // These nested objects and arrays are stored as JSON text, so readers
                            // must parse them back.
                            SharedPrefs.setString("vip_img", jsonObject.getJSONObject("vip_img").toString());
                            SharedPrefs.setString("gift_tag_img", jsonObject.getJSONObject("gift_tag_img").toString());
                            SharedPrefs.setString("share_conf", jsonObject.getJSONObject("share_conf").toString());
                            SharedPrefs.setString("nearlist", jsonObject.getJSONArray("nearlist").toString());
                            SharedPrefs.setString("medal_img", jsonObject.getJSONArray("medal_img").toString());
                            SharedPrefs.setString("ranklist_type", jsonObject.optString("ranklist"));
                            SharedPrefs.setString("dynamiclist_type", jsonObject.optString("blog_tabs"));
                            // A missing "modules" object throws here rather than yielding null, so
                            // none of its four keys get written.
                            JSONObject modules = jsonObject.getJSONObject("modules");
                            if (modules != null) {
                                SharedPrefs.setString("nearlist_ad", modules.getString("nearlist_ad"));
                                SharedPrefs.setString("ranklist_control", modules.getString("ranklist"));
                                SharedPrefs.setString("nearlist_search", modules.getString("nearlist_search"));
                                SharedPrefs.setString("watchman_control", modules.getString("watchman"));
                            }
                        }
                        // Receives the raw body whenever no exception occurred, even when errno is
                        // non-zero.
                        DeepLinkRouter.parseUpgrade(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts the device's udid together with a double MD5 of the udid plus a fixed suffix. The
     * response is ignored. Only the splash task's "isFirst" branch starts it, so it runs on each
     * launch after onboarding.
     */
    public static class GetFirstService extends BaseTaskIntentService {

        public GetFirstService() {
            super("GetGKIntentService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            HttpHelper httpHelper = new HttpHelper();
            HttpHelper.PostParams params = new HttpHelper.PostParams();
            params.addParam("udid", DeviceInfo.getUdid());
            params.addParam("pwd", MyCrpty.MD5(MyCrpty.MD5(DeviceInfo.getUdid() + "YOUR_DEVICE_SALT")));
            httpHelper.post("http://setting.app.example/device_init.php", params);
        }
    }
}
