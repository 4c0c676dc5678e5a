/*
 * Hosts five activity tabs and changes them through broadcasts protected by a permission. Tab
 * order fixes the indices: 0 nearby, 1 blog, 2 rank, 3 message, 4 more. The rank tab's indicator
 * is shown or hidden from a preference, and the "more" tab's red dot follows a preference flag. A
 * "newMessage" extra, at creation or in onNewIntent, selects the message tab. The receiver
 * registered in onCreate and unregistered in onDestroy switches tabs, refreshes the rank tab and
 * red dot, fetches an ad, opens profile completion, or shows an account-error dialog and closes.
 */
package com.elvoria.view.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvoria.ad.activity.WebAdDialogActivity;
import com.elvoria.nearby.entity.AdInfo;
import com.elvoria.chat.activity.RecentChatActivity;
import com.elvoria.common.activity.UserAccountErrorDialog;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.view.DynamicActivityNew;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.task.FetchAdTask;
import com.elvoria.nearby.view.NearByUserActivity;
import com.telrivio.R;
import com.elvoria.model.broadcast.AppBroadcasts;

import java.util.Map;

/**
 * 主界面: 附近的人、频道、排行榜、消息、我 五个标签。
 * 广播 com.telrivio.show.main.tab1..5 切换标签; 附带 newMessage 时打开消息标签。
 */
public class MainTabActivity extends TabActivity implements TaskCallback {
	/**
	 * These indices must match the order of the addTab calls in onCreate.
	 */
	private static final int TAB_RANK = 2;
	private static final int TAB_MESSAGE = 3;
	private TabHost tabHost;
	/** 各标签的指示视图 (排行榜标签按开关隐藏它) */
	private final View[] indicators = new View[5];
	/**
	 * Next free slot in indicators. It is only increased by addTab, so it ends at 5.
	 */
	private int tabCount;
	private View moreDot;
	private MainTabReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		tabHost = getTabHost();
		addTab("nearby", R.string.main_tab_nearby, NearByUserActivity.class);
		addTab("blog", R.string.main_tab_blog, DynamicActivityNew.class);
		addTab("rank", R.string.main_tab_rank, RankingTabActivity.class);
		addTab("message", R.string.main_tab_message, RecentChatActivity.class);
		addTab("more", R.string.main_tab_more, MoreSetActivity.class);
		// Looked up after all five tabs exist, because it lives in the fifth indicator.
		moreDot = indicators[4].findViewById(R.id.main_tab_dot);
		showRankTab();
		showMoreDot();
		// Checks the launch intent after the tabs are built, so setCurrentTab has a target.
		selectMessageTab(getIntent());

		receiver = new MainTabReceiver();
		IntentFilter filter = new IntentFilter();
		// Registers the five tab-switch actions, suffixes 1 to 5, each one-based.
		for (int i = 1; i <= 5; i++) {
			filter.addAction("com.telrivio.show.main.tab" + i);
		}
		filter.addAction("com.telrivio.main_tab_close_rank.cation");
		filter.addAction("com.telrivio.show.more.point");
		filter.addAction("com.telrivio.close.maintab");
		filter.addAction("com.telrivio.view.main.action_main_tab_show_ad.action");
		filter.addAction("com.telrivio.perfect.information");
		// Only senders holding this permission are delivered, so other apps cannot switch tabs.
		registerReceiver(receiver, filter, AppBroadcasts.PERMISSION, null);
	}

	private void addTab(String tag, int textId, Class<?> clazz) {
		// Inflated without a parent because TabHost attaches the indicator itself.
		View indicator = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
		((TextView) indicator.findViewById(R.id.main_tab_text)).setText(textId);
		indicators[tabCount++] = indicator;
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, clazz)));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectMessageTab(intent);
	}

	private void selectMessageTab(Intent intent) {
		if (intent != null && intent.getBooleanExtra("newMessage", false)) {
			tabHost.setCurrentTab(TAB_MESSAGE);
		}
	}

	/** 排行榜标签按 ranklist_control 显示 ("1") 或隐藏 */
	private void showRankTab() {
		// Missing preference defaults to "0", so the rank tab is hidden until the value is exactly
		// "1".
		boolean show = "1".equals(SharedPrefs.getString("ranklist_control", "0"));
		indicators[TAB_RANK].setVisibility(show ? View.VISIBLE : View.GONE);
		// Hiding only the indicator would leave a hidden tab on screen, so the first tab is
		// selected instead.
		if (!show && tabHost.getCurrentTab() == TAB_RANK) {
			tabHost.setCurrentTab(0);
		}
	}

	/** "我" 标签的红点 (RedDotStore.setMoreSetMess) */
	private void showMoreDot() {
		moreDot.setVisibility(SharedPrefs.getBoolean("reddot_more_set_mess", false) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Nulled after unregistering so a second onDestroy call does not unregister twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	/** 广告 (FetchAdTask flag 2) 取回后以网页弹窗显示 */
	@Override
	public void onResult(int flag, Map<String, Object> dataMap) {
		AdInfo adInfo = (AdInfo) dataMap.get("adInfo");
		// Needs an ad with a non-empty URL and no ad dialog already showing, so repeated results
		// do not stack dialogs.
		if (adInfo != null && StringUtil.isNotEmpty(adInfo.getUrl()) && WebAdDialogActivity.instance == null) {
			Intent intent = new Intent(this, WebAdDialogActivity.class);
			intent.putExtra("url", adInfo.getUrl());
			startActivity(intent);
		}
	}

	private final class MainTabReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.startsWith("com.telrivio.show.main.tab")) {
				// The digits after the prefix are one-based: "...tab3" gives 3 − 1 = 2, the rank
				// tab.
				int tab = StringUtil.toInt(action.substring("com.telrivio.show.main.tab".length())) - 1;
				// Out-of-range numbers and hidden tabs are ignored, so a broadcast cannot open the
				// rank tab while it is switched off.
				if (tab >= 0 && tab < 5 && indicators[tab].getVisibility() == View.VISIBLE) {
					tabHost.setCurrentTab(tab);
				}
			} else if ("com.telrivio.main_tab_close_rank.cation".equals(action)) {
				showRankTab();
			} else if ("com.telrivio.show.more.point".equals(action)) {
				showMoreDot();
			} else if ("com.telrivio.close.maintab".equals(action)) {
				// 账号异常: 提示后关闭主界面
				Intent dialog = new Intent(MainTabActivity.this, UserAccountErrorDialog.class);
				dialog.putExtra("erronContant", intent.getStringExtra("erronContact"));
				startActivity(dialog);
				finish();
			} else if ("com.telrivio.view.main.action_main_tab_show_ad.action".equals(action)) {
				// The ad result comes back through onResult above.
				new FetchAdTask(MainTabActivity.this, 1).execute(new String[] { "2" });
			} else if ("com.telrivio.perfect.information".equals(action)) {
				startActivity(new Intent(MainTabActivity.this, UserDetailActivity.class));
			}
		}
	}
}
