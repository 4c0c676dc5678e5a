/*
 * Lets the user pick a per-call charge from a list and submits the pick when leaving the screen.
 * The list is first filled from JSON cached in preferences, then replaced by the result of
 * LoadCallChargeTask, which arrives in onResult with taskID 1. Each entry's selected flag holds
 * "0", "1" or "2", and "2" marks the pick. Leaving through the left button or the back key reads
 * that flag, falls back to the entry with cid "0" when nothing is picked, and sends the cid with
 * CallChargeTask. Its reply, taskID 3, broadcasts the chosen name and updates the user's gold coin
 * value.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.more.adapter.CallChargeAdapter;
import com.elvoria.more.entity.CallChargeSet;
import com.elvoria.more.task.CallChargeTask;
import com.elvoria.more.task.LoadCallChargeTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//通话收费设置界面
public class CallChargeSetActivity extends BaseActivity implements View.OnClickListener, TaskCallback{
	private Button leftButton,rightButton;
	private ListView callChargeListView;
	/**
	 * The cache parse and the load result each replace this list with a new one, so every
	 * replacement is followed by setItems to point the adapter at the new list.
	 */
	List<CallChargeSet> callChargeList = new ArrayList<CallChargeSet>();
	CallChargeAdapter callChargeAdapter;
	private String cachedCallChargeJson;  //缓存的收费列表json串
	/**
	 * Set by the submit paths and read in onResult to broadcast the name and derive the gold coin
	 * value.
	 */
	private String selectedName;  //选中的gift对应的名字
	/**
	 * Kept so that a failed submit can be resent with the same cid.
	 */
	private String selectedCid; //点击提交时，如果选中，cid
	/**
	 * Counts resends after a failed reply. It is capped at 2, which gives at most three submits.
	 */
	int retryCount = 0; //重试次数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_charge_set_layout);
		callChargeListView = (ListView) findViewById(R.id.lv_call_charge_set);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.btn_right);
		callChargeAdapter = new CallChargeAdapter(this, callChargeList);
		callChargeListView.setAdapter(callChargeAdapter);
		callChargeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CallChargeSet callChargeSet = callChargeList.get(position);
				if (callChargeSet != null) {
					// The flag must parse as an int, and a non-numeric value throws here. Tapping
					// a "2" entry turns it into "1". Tapping a "1" entry turns it into "2" and
					// demotes any other "2", so selecting one entry clears the others. "0" entries
					// cannot be picked.
					int selecte = Integer.parseInt(callChargeSet.getSelected());
					if (selecte == 2) {
						callChargeSet.setSelected("1");
					} else if (selecte == 1) {
						callChargeSet.setSelected("2");
						if (callChargeList != null) {
							for (CallChargeSet cs : callChargeList) {
								if (cs != null && !cs.equals(callChargeSet) && "2".equals(cs.getSelected())) {
									cs.setSelected("1");
								}
							}
						}
					} else if ( selecte == 0 ) {
						callChargeSet.setSelected("0");
					}
					// setItems plus notifyDataSetChanged redraws the rows with the new flags.
					callChargeAdapter.setItems(callChargeList);
					callChargeAdapter.notifyDataSetChanged();
				}
			}
		});

		// Cached JSON shows a list at once, before the network load finishes. An empty string
		// means nothing is cached.
		cachedCallChargeJson = ApplicationBase.prefs.getString("CallChargeList", "");
		if (!StringUtil.isEmpty(cachedCallChargeJson)) {
			NearbyParser np = new NearbyParser();
			callChargeList = np.parseCallCharges(cachedCallChargeJson);
			if (callChargeList != null) {
				callChargeAdapter.setItems(callChargeList);
				callChargeAdapter.notifyDataSetChanged();
			}
		}
		
		if (!NetworkUtil.hasNetwork()) {
			ToastHelper.showToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
		} else {
			// The result comes back through onResult with taskID 1.
			new LoadCallChargeTask(this).execute();
		}
	}
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.leftButton:
			if (!NetworkUtil.hasNetwork()) {
				ToastHelper.showToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
				finish();
			} else {
				// When several entries are at "2", the last one in list order wins.
				int count = 0;
				for (CallChargeSet callChargeSet : callChargeList) {
					if ("2".equals(callChargeSet.getSelected())) {
						count++;
						selectedCid = callChargeSet.getCid();
						selectedName = callChargeSet.getName();
					}
				}
				if (count > 0) {
					AppLogs.logWarning("zhangsan","通话设置cid="+selectedCid);
					new CallChargeTask(this).execute(new String[]{selectedCid});   //提交到服务器
					finish();
				} else if (count == 0) { //没选中，默认免费
					// The default entry is found with indexOf on a probe that holds only cid "0",
					// so the match goes through CallChargeSet.equals. If nothing matches, cid "0"
					// is still submitted.
					CallChargeSet temp = new CallChargeSet();
	                temp.setCid("0");
	                int index = callChargeList.indexOf(temp);
	                if (index>=0)
	                	callChargeList.get(index).setSelected("2");
					selectedName = "免费";
					selectedCid = "0";
					new CallChargeTask(this).execute(new String[]{"0"});   //提交到服务器
					finish();
				}

			}
			break;
		case R.id.btn_right:
			intent = new Intent(this, SetHelpActivity.class);
			intent.putExtra("helpName", "callcharge");
			openActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public final void onResult(int taskID, Map<String, Object> result) {
		if (taskID == 1) {
			// Unchecked cast of the task's "result" entry. A null or empty list leaves the adapter
			// showing its previous items.
			callChargeList = (List<CallChargeSet>) result.get("result");
			AppLogs.logWarning("zhangsan","获取收费list为="+callChargeList);
			if (callChargeList != null && callChargeList.size() > 0) {
				callChargeAdapter.setItems(callChargeList);
				callChargeAdapter.notifyDataSetChanged();
				String dateJson = new Gson().toJson(callChargeList);
				AppLogs.logWarning("zhangsan","转换dateJson为="+dateJson);
			}

		} else if (taskID == 3) {
			// Unboxing throws if the map has no "suc" entry.
			boolean suc = (Boolean)result.get("suc");
			if(suc) {
				Intent intent = new Intent("com.telrivio.goldcoin.action");
				intent.putExtra("goldcoinname", selectedName);
				ApplicationBase.instance.sendBroadcast(intent);
				if (ApplicationBase.userInfo != null && selectedName != null) {
					if ("免费".equals(selectedName)) {
						ApplicationBase.userInfo.setGoldcoin("0");
					} else {
						// Every non-digit character is stripped from the name, so a name such as
						// "10 coins" becomes "10" and is stored as the gold coin value.
						Pattern p = Pattern.compile("[^0-9]");
						Matcher m = p.matcher(selectedName);
						System.out.println(m.replaceAll("").trim());
						ApplicationBase.userInfo.setGoldcoin(m.replaceAll("").trim());
					}
				}
			} else {
				// A failed submit is resent with selectedCid up to twice.
				if (retryCount < 2) {
					retryCount ++;
					new CallChargeTask(this).execute(new String[]{selectedCid});
				}
			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled, so holding the key does not submit
		// repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  //判断返回
			if (!NetworkUtil.hasNetwork()) {
				ToastHelper.showToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
				finish();
				return false;
			} else {
				// Uses the same pick and default logic as the left button.
				int count = 0;
				for (CallChargeSet callChargeSet : callChargeList) {
					if ("2".equals(callChargeSet.getSelected())) {
						count++;
						selectedCid = callChargeSet.getCid();
						selectedName = callChargeSet.getName();
					}
				}
				if (count > 0) {
					AppLogs.logWarning("zhangsan","通话设置cid="+selectedCid);
					new CallChargeTask(this).execute(new String[]{selectedCid});   //提交到服务器
					finish();
				} else if (count == 0) { //没选中，默认免费
					CallChargeSet temp = new CallChargeSet();
	                temp.setCid("0");
	                int index = callChargeList.indexOf(temp);
	                if (index>=0)
	                	callChargeList.get(index).setSelected("2");
					selectedName = "免费";
					selectedCid = "0";
					new CallChargeTask(this).execute(new String[]{"0"});   //提交到服务器
					finish();
				}
				finish();
				// Returns false after finishing rather than passing the key to super.
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
