/*
 * Shows the user's gold-coin and points balances and a list of recharge packages. Both are filled
 * first from values cached in ApplicationBase.prefs and then refreshed by background tasks started
 * in onResume. Results come back through onResult, keyed by task ID. ID 0 carries the balances as
 * a JSON object, which are written back to the cache. ID 9 carries the recharge list as a JSON
 * string, which is parsed and handed to the adapter. Choosing a package, by tapping a row or
 * through the adapter's event callback, opens ChooseRechargeWayActivity with that package's title,
 * price text, ID and pay modes.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.more.adapter.RechargeAdapter;
import com.elvoria.more.entity.Recharge;
import com.elvoria.more.helper.RedDotStore;
import com.elvoria.more.task.CreditTask;
import com.elvoria.more.task.RechargeListTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.task.FetchAdTask;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包界面，包括余额信息显示和充值列表
 */
public class MyWalletActivity extends BaseActivity implements OnClickListener,
		TaskCallback {

	/*
	 * 顶部余额视图
	 */
	private TextView coinsBalanceTextView;
	
	/**
	 * Header balance strings, read from the "goldcoin" and "jifen" cache keys in onCreate and
	 * replaced by task 0 results; jifenText below follows the same path.
	 */
	private String goldcoinText;
	private TextView pointsBalanceTextView;
	private String jifenText;
	private View topLine;
	private LinearLayout surplusLayout;
	private LinearLayout jifenLayout;
	
	/*
	 * 列表视图
	 */
	private ListView functionListView;
	private RechargeAdapter adapter;
	/**
	 * Backing list for the recharge adapter. It is swapped for a freshly parsed list rather than
	 * filled in place, so every change must reach the adapter through refreshRechargeList.
	 */
	private List<Recharge> rechargeList = new ArrayList<Recharge>();

	/**
	 * Created and shown in onCreate only when no recharge list is cached; dismissed and cleared
	 * when the task 9 result arrives.
	 */
	private WaitDialog loadingDialog;
	private String rechargeListJson = "";
	/**
	 * Passed as the single argument of the ad fetch in onResume, as the string "2".
	 */
	private Integer payType = 2;

	/**
	 * Key names for the entry maps built in onCreate: icon resource, title resource and new-task
	 * flag.
	 */
	private final String[] itemKeys = new String[] { "logo", "title",
			"haveNew" };
	private final int[] itemViewIds = new int[] { R.id.logoImageView,
			R.id.titleTextView, R.id.newImageView };
	/**
	 * Indexed together with itemTitles. Entries 0 and 1 are the ones skipped when the isGirl
	 * preference is false.
	 */
	private final int[] itemIcons = new int[] { R.drawable.ms_my_way,
			R.drawable.ms_wallet_integral_iocn, R.drawable.ms_my_wallet_icon,
			R.drawable.ms_wallet_bill_icon };
	private final int[] itemTitles = new int[] { R.string.make_money_strategy,
			R.string.points_exchange, R.string.recharge_coins,
			R.string.coins_bill };

	/**
	 * 任务更新状态
	 */
	RedDotStore rechargeState = new RedDotStore();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		jifenLayout=(LinearLayout) findViewById(R.id.jifenyueLayout);
		// 标题
		((TextView) findViewById(R.id.titleTextView))
				.setText(R.string.my_wallet);

		// Made visible here; its click is handled in onClick under rightButton, which opens the
		// credit help page.
		Button btn = (Button) findViewById(R.id.rightButton);
		btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.mywallet_question_bg, 0);
		btn.setVisibility(View.VISIBLE);

		// 获取视图
		coinsBalanceTextView = (TextView) findViewById(R.id.coinsBalanceTextView); // 金币数
		pointsBalanceTextView = (TextView) findViewById(R.id.pointsBalanceTextView); // 积分数
		topLine = findViewById(R.id.functionListViewTopLine);				// 上线
		surplusLayout=(LinearLayout) findViewById(R.id.ll_mywall_money_surplus);
		// Tapping the coin-balance area opens the help page with helpName "GoldList"; the points
		// area below uses "PointsMall".
		surplusLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyWalletActivity.this,SetHelpActivity.class).putExtra("helpName", "GoldList"));
			}
		});
 
		jifenLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyWalletActivity.this,SetHelpActivity.class);
				intent.putExtra("helpName", "PointsMall");
				startActivity(intent);
			}
		});
		
		functionListView = (ListView) findViewById(R.id.functionListView);	// 列表

		// 充值值
		adapter = new RechargeAdapter(this, rechargeList, callback);
		functionListView.setAdapter(adapter);
		functionListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// 提取选中项
				Recharge recharge = (Recharge) parent
						.getItemAtPosition(position);
				if (recharge != null) {
					Intent chargeIntent = new Intent(MyWalletActivity.this,
							ChooseRechargeWayActivity.class);
					chargeIntent.putExtra("goldcoin", recharge.getTitle());
					chargeIntent.putExtra("money", recharge.getPrice_text());
					chargeIntent.putExtra("id", recharge.getId());
					chargeIntent.putExtra("pay_type",
							recharge.getPay_modes());
					openActivity(chargeIntent);
				}
			}
		});

		List<Map<String, Object>> adapterList=dataList;
		for (int i = 0; i < itemIcons.length; i++) {
			/*
			 * 列表项数据
			 */
			// 如果为男性，不显示前两项
			if ((i == 0 || i == 1) && !SharedPrefs.getBoolean("isGirl", true)) {
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(itemKeys[0], itemIcons[i]);
			map.put(itemKeys[1], itemTitles[i]);
			// 积分兑换项有新任务时标注为新
			if (i == 1 && (rechargeState.isDailyTaskNew() || rechargeState.isNewbieTaskNew())) {
				map.put(itemKeys[2], true);
			} else {
				map.put(itemKeys[2], false);
			}
			adapterList.add(map);
		}

		goldcoinText = ApplicationBase.prefs.getString("goldcoin", "");
		jifenText = ApplicationBase.prefs.getString("jifen", "");

		NearbyParser parser = new NearbyParser();
		rechargeListJson = ApplicationBase.prefs.getString("rechargelist", "");

		// Cached balances are shown only when both are non-empty. Otherwise the views keep their
		// layout text until task 0 returns.
		if (!StringUtil.isEmpty(goldcoinText) && !StringUtil.isEmpty(jifenText)) {
			updateBalanceView();
		}
		// A cached list is parsed and shown at once. With nothing cached, the wait dialog covers
		// the first load. clear() empties the list the adapter was built with before the field is
		// pointed at the parsed list.
		if (!StringUtil.isEmpty(rechargeListJson)) {
			rechargeList.clear();
			rechargeList = parser.parseRecharges(rechargeListJson);
			refreshRechargeList();
		} else {
			loadingDialog = new WaitDialog(this);
			loadingDialog.setSmallSize();
			loadingDialog.display();
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		// 获取用户金币积分
		CreditTask task = new CreditTask(this, 0);
		task.execute(new String[]{"goldcoin,jifen"});

		// 获取广告位信息
		FetchAdTask fetchAdTask = new FetchAdTask(this, 5);
		fetchAdTask.execute(new String[]{payType + ""});
		// 获取充值列表
		RechargeListTask listTask = new RechargeListTask(this);
		listTask.execute();
	}

	// ===============以下方法响应控件事件====================
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		case R.id.rightButton:
			// Without a network the help page is not opened: a toast is shown and this activity
			// closes as well.
			if (!NetworkUtil.hasNetwork()) {
				ToastHelper.showToast(MyWalletActivity.this, "网络异常，请检查网络",
						Toast.LENGTH_LONG);
				finish();
				return;
			}
			Intent intent = new Intent(MyWalletActivity.this,
					SetHelpActivity.class);
			intent.putExtra("helpName", "mycredit");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 私有方法，更新视图显示
	 */
	private void updateBalanceView() {
		// A null balance is shown as "0"; an empty string is shown as it is.
		if (goldcoinText != null) {
			coinsBalanceTextView.setText(goldcoinText);
		} else{
			coinsBalanceTextView.setText("0");
		}

		if (jifenText != null) {
			pointsBalanceTextView.setText(jifenText);
		} else {
			pointsBalanceTextView.setText("0");
		}


	}

	@Override
	public void onResult(int taskID, Map<String, Object> data) {
		
		if (taskID == 0) {
			JSONObject resultObject = (JSONObject) data.get("result");
			if (resultObject != null) {
				try {
					// Each value is replaced only when its key is present, so a partial response
					// keeps the other value. Both are then written back to prefs with commit.
					if (resultObject.has("goldcoin")) {
						goldcoinText = resultObject.getString("goldcoin");
					}
					if (resultObject.has("jifen")) {
						jifenText = resultObject.getString("jifen");
					}
					ApplicationBase.prefs.edit().putString("goldcoin", goldcoinText).commit();
					ApplicationBase.prefs.edit().putString("jifen", jifenText).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs even when "result" is null, redisplaying the current values.
			updateBalanceView();
		} else if (taskID == 9) {
			// Nulled after dismissing, so a later task 9 result does not dismiss it again.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			rechargeListJson = (String) data.get("result");
			AppLogs.logWarning("testuser", "充值列表：" + rechargeListJson);
			if (!StringUtil.isEmpty(rechargeListJson)) {
				NearbyParser parseServerInfo = new NearbyParser();
				List<Recharge> parsed = parseServerInfo.parseRecharges(rechargeListJson);
				// A null or empty parse result keeps the previous rechargeList, so a failed
				// refresh leaves the earlier entries on screen.
				if (parsed != null && parsed.size() > 0) {
					rechargeList.clear();
					rechargeList = parsed;
				}
				AppLogs.logWarningWithTag("abc", rechargeList+"");
				refreshRechargeList();
			}
		}
	}

	/**
	 * 更新充值列表
	 */
	private void refreshRechargeList() {
		// Skipped for a null or empty list, so the adapter keeps whatever it showed before.
		if (rechargeList != null && rechargeList.size() > 0) {
			// setRecharges is needed because rechargeList is replaced by a new list object on each
			// parse, while the adapter was built with the original one.
			adapter.setRecharges(rechargeList);
			adapter.notifyDataSetChanged();
		}

	}
	BlogEventListener callback = new BlogEventListener() {

		@Override
		public void onEvent(int eventModel, Object item) {
			// Model 100 carries the chosen Recharge and opens the same payment screen, with the
			// same four extras, as a row tap in onCreate.
			if (eventModel == 100) {
				Recharge recharge = (Recharge) item;
				if (recharge != null) {
					Intent chargeIntent = new Intent(MyWalletActivity.this,
							ChooseRechargeWayActivity.class);
					chargeIntent.putExtra("goldcoin", recharge.getTitle());
					chargeIntent.putExtra("money", recharge.getPrice_text());
					chargeIntent.putExtra("id", recharge.getId());
					chargeIntent.putExtra("pay_type", recharge.getPay_modes());
					openActivity(chargeIntent);
				}
			}

		}

		@Override
		public void onEvent(int eventModel, Object obj, Object item,
				Object dropIds) {

		}

	};
	
	/**
	 * Field initializer, so it exists before onCreate appends one map per function entry to it
	 * through adapterList.
	 */
	List<Map<String, Object>> dataList=new ArrayList<Map<String,Object>>();
}
