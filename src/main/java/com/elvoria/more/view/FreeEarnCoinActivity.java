/*
 * Shows two task lists and lets the user claim a task's reward. onCreate clears both task badges
 * and loads the daily list; when that result arrives (id 4) it is stored, and only then is the
 * newbie list requested, so the two loads never overlap and loadingType tells which list a result
 * belongs to. Tapping a task with status "1" starts a claim, and the claim's result (id 7) sets
 * that task to "2" and refreshes both adapters. claimingTask both remembers the task being claimed
 * and blocks a second claim until the first returns.
 */
package com.elvoria.more.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.more.adapter.DailyTaskAdapter;
import com.elvoria.more.adapter.TaskAdapter;
import com.elvoria.more.entity.Task;
import com.elvoria.more.helper.RedDotStore;
import com.elvoria.more.task.ClaimRewardTask;
import com.elvoria.more.task.TaskListTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 免费赚金币：每日任务（type "1"）和新手任务（type "2"），完成后领取金币。
 */
public class FreeEarnCoinActivity extends BaseActivity implements TaskCallback, View.OnClickListener {

	private static final String TYPE_DAILY = "1";
	private static final String TYPE_NEWBIE = "2";

	private List<Task> dailyTasks = new ArrayList<Task>();
	private List<Task> newbieTasks = new ArrayList<Task>();
	private DailyTaskAdapter dailyAdapter;
	private TaskAdapter newbieAdapter;
	/** 正在加载的列表类型；两个列表依次加载，结果都以任务号 4 返回。 */
	private String loadingType = TYPE_DAILY;
	/**
	 * Non-null only while a claim request is outstanding; it is cleared after any claim result,
	 * success or failure.
	 */
	private Task claimingTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_earn_coin_layout);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.free_earn_coin);
		findViewById(R.id.leftButton).setOnClickListener(this);
		findViewById(R.id.rl_leftButton).setOnClickListener(this);
		// Both adapters hold this activity's own lists, so clearing, refilling and then notifying
		// updates the rows in place.
		dailyAdapter = new DailyTaskAdapter(this, dailyTasks, taskListener);
		((ListView) findViewById(R.id.lv_daily_task)).setAdapter(dailyAdapter);
		newbieAdapter = new TaskAdapter(this, newbieTasks, taskListener);
		((ListView) findViewById(R.id.lv_newbie_task)).setAdapter(newbieAdapter);
		RedDotStore redDotStore = new RedDotStore();
		redDotStore.setDailyTaskNew(false);
		redDotStore.setNewbieTaskNew(false);
		loadTasks(TYPE_DAILY);
	}

	private void loadTasks(String type) {
		// Has to be set before execute so that onResult can route the reply to the right list.
		loadingType = type;
		new TaskListTask(this).execute(new String[] { type });
	}

	private final BlogEventListener taskListener = new BlogEventListener() {
		@Override
		public void onEvent(int eventModel, Object ob) {
			// 100: 新手任务的领取按钮；101: 每日任务的按钮（任何状态都会发出）
			Task task = (Task) ob;
			// Only a task with status "1" can be claimed, and only when no claim is pending; every
			// other event or status is ignored.
			if ((eventModel == 100 || eventModel == 101) && "1".equals(task.getStatus()) && claimingTask == null) {
				claimingTask = task;
				new ClaimRewardTask(FreeEarnCoinActivity.this).execute(new String[] { task.getId() });
			}
		}

		@Override
		public void onEvent(int eventModel, Object ob, Object ob1, Object ob2) {
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onResult(int taskID, Map<String, Object> data) {
		if (taskID == 4) {
			List<Task> list = (List<Task>) data.get("result");
			if (TYPE_DAILY.equals(loadingType)) {
				dailyTasks.clear();
				dailyTasks.addAll(list);
				dailyAdapter.notifyDataSetChanged();
				// The newbie list is requested only after the daily list has been applied, and the
				// else branch ends the chain.
				loadTasks(TYPE_NEWBIE);
			} else {
				newbieTasks.clear();
				newbieTasks.addAll(list);
				newbieAdapter.notifyDataSetChanged();
			}
		} else if (taskID == 7) {
			if ((Boolean) data.get("result")) {
				// This changes the shared Task object itself; both adapters are notified because
				// either list may hold it.
				claimingTask.setStatus("2");
				dailyAdapter.notifyDataSetChanged();
				newbieAdapter.notifyDataSetChanged();
				ToastHelper.showToast(this, "领取成功", 0);
			} else {
				ToastHelper.showToast(this, "领取失败，请稍后再试", 0);
			}
			claimingTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		default:
			break;
		}
	}
}
