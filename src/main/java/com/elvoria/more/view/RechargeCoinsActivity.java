/*
 * Shows the list of coin recharge packages and an optional ad banner. onCreate fills the list from
 * JSON cached in ApplicationBase.prefs, or shows a wait dialog when nothing is cached, and decides
 * whether to show the ad from a cached AdInfo. onResume starts FetchAdTask and RechargeListTask on
 * every resume, and their results come back through onResult, which replaces the ad and the list.
 * Tapping a package, either as a list row or as adapter event 100, opens ChooseRechargeWayActivity
 * with that package's title, price text, id and pay modes. Closing the ad saves its aid under
 * "ad_id", so the same ad stays hidden after that.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.view.WebViewLoader;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.more.adapter.RechargeAdapter;
import com.elvoria.more.entity.Recharge;
import com.elvoria.more.task.RechargeListTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.AdInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.task.FetchAdTask;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCoinsActivity extends BaseActivity implements View.OnClickListener, TaskCallback {

	private String goldCoin;
	private String rechargeListJson;
	/**
	 * The same value is sent to FetchAdTask as its only string argument and to WebViewLoader when
	 * the ad page loads.
	 */
	private Integer adPosition = 2;// 客户端充值金币默认是2
	private AdInfo adInfo = null;
	private SharePreferenceHelp sharePreferenceHelp = SharePreferenceHelp
			.getInstance(ApplicationBase.instance);
	private RelativeLayout adLayout;
	private WebView adWebView;
	/**
	 * This field is reassigned to each newly parsed list, so it can stop being the list first
	 * given to the adapter; refreshRechargeList passes the current one through setRecharges.
	 */
	private List<Recharge> rechargeItems = new ArrayList<Recharge>();
	private RechargeAdapter rechargeAdapter;
	/**
	 * Created only when no cached list exists. The recharge-list result branch in onResult
	 * dismisses it and sets it to null.
	 */
	private WaitDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_coins);
		adLayout = (RelativeLayout) findViewById(R.id.rl_ad);
		adWebView = (WebView) findViewById(R.id.webView_ad);
		rechargeListJson = "";
		ListView rechargeListView = (ListView) findViewById(R.id.lv_goldcoin_recharge);
		// The adapter reports taps through rechargeListener, and the ListView reports taps through
		// the item-click handler below. Both start the same ChooseRechargeWayActivity intent.
		rechargeAdapter = new RechargeAdapter(RechargeCoinsActivity.this, rechargeItems,
				rechargeListener);
		rechargeListView.setAdapter(rechargeAdapter);
		rechargeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Recharge recharge = (Recharge) parent
								.getItemAtPosition(position);
						if (recharge != null) {
							Intent intent = new Intent(
									RechargeCoinsActivity.this,
									ChooseRechargeWayActivity.class);
							intent.putExtra("goldcoin", recharge.getTitle());
							intent.putExtra("money", recharge.getPrice_text());
							intent.putExtra("id", recharge.getId());
							intent.putExtra("pay_type", recharge.getPay_modes());
							openActivity(intent);
						}
					}
				});
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.recharge_coins);
		goldCoin = ApplicationBase.prefs.getString("goldcoin", "");
		rechargeListJson = ApplicationBase.prefs.getString("rechargelist", "");
		NearbyParser serverInfoParser = new NearbyParser();
		// The ad is shown only if the AdInfo is non-null, its aid is non-empty, its aid differs
		// from the stored "ad_id", and its URL is non-empty; every other case hides the layout.
		// For example, if "ad_id" holds "a7", an ad with aid "a7" is hidden, while aid "a8" with a
		// URL is shown.
		adInfo = NearbyParser.parseAdInfo(ApplicationBase.prefs.getString(
				"adInfo", null));
		if (!StringUtil.isEmpty(goldCoin)) {
		}
		if (adInfo != null) {
			if (!StringUtil.isEmpty(adInfo.getAid())) {
				if (!sharePreferenceHelp.getStringValue("ad_id").equals(
						adInfo.getAid())) {// 没显示过
					if (!StringUtil.isEmpty(adInfo.getUrl())) {
						adLayout.setVisibility(View.VISIBLE);
						showAd(adInfo.getUrl());// 显示广告
					} else {
						adLayout.setVisibility(View.GONE);
					}
				} else {
					adLayout.setVisibility(View.GONE);
				}
			} else {
				adLayout.setVisibility(View.GONE);
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
		// A cached list lets the screen render at once. The fresh list fetched in onResume
		// replaces it later.
		if (!StringUtil.isEmpty(rechargeListJson)) {
			rechargeItems.clear();
			rechargeItems = serverInfoParser.parseRecharges(rechargeListJson);
			refreshRechargeList();
		} else {
			loadingDialog = new WaitDialog(RechargeCoinsActivity.this);
			loadingDialog.setSmallSize();
			loadingDialog.display();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both tasks run on every resume, including the return from ChooseRechargeWayActivity, so
		// the ad and the package list are fetched again each time.
		new FetchAdTask(RechargeCoinsActivity.this, 5).execute(new String[]{String.valueOf(adPosition)}); // 获取广告
		new RechargeListTask(RechargeCoinsActivity.this).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		case R.id.btn_right:
			// With no network, the toast is shown and the whole activity closes instead of opening
			// the help page.
			if (!NetworkUtil.hasNetwork()) {
				ToastHelper.showToast(RechargeCoinsActivity.this, "网络异常，请检查网络", 1);
				finish();
				return;
			}
			Intent intent = new Intent(RechargeCoinsActivity.this, SetHelpActivity.class);
			intent.putExtra("helpName", "mycredit");
			startActivity(intent);
			break;
		case R.id.webView_ad:
			Uri uri = Uri.parse(adInfo.getUrl());
			Intent itn = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(itn);
			break;
		case R.id.iv_close_ad_tip:
			adLayout.setVisibility(View.GONE);
			// Storing the aid makes the "ad_id" comparison in onCreate and onResult hide this same
			// ad from then on.
			sharePreferenceHelp.setStringValue("ad_id", adInfo.getAid());// 设置已经显示过
			break;
		default:
			break;
		}
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> map) {
		// If the result has no "goldcoin" key, the value already held is written back unchanged. A
		// JSONException skips the write.
		if (taskID == 0) {// 获取金币数
			JSONObject jsResult = (JSONObject) map.get("result");
			if (jsResult != null) {
				try {
					if (jsResult.has("goldcoin")) {
						goldCoin = jsResult.getString("goldcoin");
					}
					ApplicationBase.prefs.edit().putString("goldcoin", goldCoin).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (taskID == 5) {// 广告
			// The fetched ad goes through the same visibility checks as the cached one in
			// onCreate.
			adInfo = (AdInfo) map.get("adInfo");
			if (adInfo != null) {
				if (!StringUtil.isEmpty(adInfo.getAid())) {
					if (!sharePreferenceHelp.getStringValue("ad_id").equals(
							adInfo.getAid())) {// 没显示过
						if (!StringUtil.isEmpty(adInfo.getUrl())) {
							adLayout.setVisibility(View.VISIBLE);
							showAd(adInfo.getUrl());// 显示广告
						} else {
							adLayout.setVisibility(View.GONE);
						}
					} else {
						adLayout.setVisibility(View.GONE);
					}
				} else {
					adLayout.setVisibility(View.GONE);
				}
			} else {
				adLayout.setVisibility(View.GONE);
			}
		} else if (taskID == 9) {
			// The dialog is dismissed before the result is checked, so it also closes when the
			// result is empty.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			rechargeListJson = (String) map.get("result");
			AppLogs.logWarning("devlog", "充值列表：" + rechargeListJson);
			if (!StringUtil.isEmpty(rechargeListJson)) {
				NearbyParser serverInfoParser = new NearbyParser();
				rechargeItems.clear();
				rechargeItems = serverInfoParser.parseRecharges(rechargeListJson);
				refreshRechargeList();
			}
		}
	}

	private void refreshRechargeList() {
		// A null or empty parse result leaves the adapter showing whatever it showed before.
		if (rechargeItems != null && rechargeItems.size() > 0) {
			rechargeAdapter.setRecharges(rechargeItems);
			rechargeAdapter.notifyDataSetChanged();
		}
	}

	private BlogEventListener rechargeListener = new BlogEventListener() {

		@Override
		public void onEvent(int eventModel, Object ob) {
			switch (eventModel) {
			// Event 100 carries the tapped Recharge and builds the same extras as the list's
			// item-click handler.
			case 100:// 点击充值项
				Recharge recharge = (Recharge) ob;
				if (recharge != null) {
					Intent intent = new Intent(RechargeCoinsActivity.this,
							ChooseRechargeWayActivity.class);
					intent.putExtra("goldcoin", recharge.getTitle());
					intent.putExtra("money", recharge.getPrice_text());
					intent.putExtra("id", recharge.getId());
					intent.putExtra("pay_type", recharge.getPay_modes());
					openActivity(intent);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onEvent(int eventModel, Object ob1, Object ob2, Object ob3) {
		}
	};

	/**
	 * 显示广告
	 */
	private void showAd(String url) {
		// Loads the ad URL into the banner WebView, passing adPosition along with it.
		WebViewLoader.load(RechargeCoinsActivity.this, adWebView, url, adPosition);
	}
}
