/*
 * Shows the blocked-user list, filling it first from the local store and then asking a task for a
 * fresh list. A long press lets the user delete or unblock someone. onResult handles each result
 * by task id: id 1 replaces the list, and ids 2 and 3 remove the chosen user. selectedUser and
 * loadingDialog are shared between the long-press menu and onResult, so a result is applied to
 * whichever user was chosen last.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.more.adapter.BlackListAdapter;
import com.elvoria.more.task.DeleteBlacklistTask;
import com.elvoria.more.task.LoadBlacklistTask;
import com.elvoria.more.task.RevertBlackTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.manager.UserManager;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends BaseActivity implements View.OnClickListener, TaskCallback {

	private RelativeLayout emptyView;
	private ListView listView;
	private BlackListAdapter adapter;
	private ArrayList<UserBaseInfo> blockList = new ArrayList<UserBaseInfo>();
	/**
	 * start and limit are sent to the load task as string arguments, in that order.
	 */
	private int start = 0;
	private int limit = 1000;

	UserManager userStore = new UserManager();

	/**
	 * Passed as the isBlackList extra whenever a profile is opened; it is never changed here.
	 */
	int blackListFlag = 1;


    private WaitDialog loadingDialog;


	// 选中的用户
	private UserBaseInfo selectedUser = null;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_black_list);

		if (blockList != null) {
			blockList.clear();
		}
		if (userStore != null) {
			blockList = UserManager.loadBlackList();
		}

		// The local copy loaded above is shown right away; if this task's result is non-empty, it
		// replaces that copy later.
		new LoadBlacklistTask(this).execute(new String[] { String.valueOf(start), String.valueOf(limit) });

		((TextView) findViewById(R.id.titleTextView)).setText("黑名单");

		emptyView = (RelativeLayout) findViewById(R.id.block_not_person);
		emptyView = (RelativeLayout) findViewById(R.id.block_not_person);
		listView = (ListView) findViewById(R.id.block_persons);
		adapter = new BlackListAdapter(this, blockList);
		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adpt, View view, int position, long id) {
				selectedUser = (UserBaseInfo) adpt.getItemAtPosition(position);
				MenuDialog menu = new MenuDialog(BlackListActivity.this);
				List<MenuItem> items = new ArrayList<MenuItem>();
				// Menu tags route the click: tag 2 unblocks and tag 1 deletes, matching the switch
				// below.
				MenuItem cancelItem = new MenuItem(2 ,"取消拉黑");
				MenuItem deleteItem = new MenuItem(1 ,"删除");
			   
				items.add(cancelItem);
				items.add(deleteItem);
				menu.setItems(items);
				menu.setTitle(selectedUser.getNickname());
				menu.setActionListener(new MenuDialog.ActionDialogListener() {
					@Override
					public void onMenuItemClick(int menuTag, final MenuDialog thisDiaLog) {
						switch (menuTag) {
						// 删除当前用户
						case 1:
							// Without a network, only a toast is shown, and no dialog or task is
							// started.
							if (!NetworkUtil.hasNetwork()) {
								ToastHelper.showToast(
										BlackListActivity.this,
										"网络异常，请检查网络", Toast.LENGTH_LONG);
							} else {
								// The dialog is kept in a field so that the result handler can
								// dismiss it.
								loadingDialog = new WaitDialog(
										BlackListActivity.this);
								loadingDialog.showMessage("正在删除...");
								new DeleteBlacklistTask(BlackListActivity.this).execute(new String[] { selectedUser.getUserid()});
							}
							break;
						// 取消拉黑
						case 2:
							if (!NetworkUtil.hasNetwork()) {
								ToastHelper.showToast(
										BlackListActivity.this,
										"网络异常，请检查网络", Toast.LENGTH_LONG);
							} else {
								loadingDialog = new WaitDialog(
										BlackListActivity.this);
								loadingDialog.showMessage("正在取消...");
								new RevertBlackTask(BlackListActivity.this).execute(new String[] { selectedUser.getUserid()});
							}
							break;
						default:
							break;
						}
					}
				});
				menu.show();

				return true;
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpt, android.view.View view, int position, long id) {
				UserBaseInfo blackInfo = (UserBaseInfo) adpt.getItemAtPosition(position);
				Intent intent = new Intent(BlackListActivity.this, UserInfoDetailActivity.class);

				intent.putExtra("isBlackList", blackListFlag);
				intent.putExtra("userid", blackInfo.getUserid());
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		// Reloads from the local store on every resume, so changes saved to the store while
		// another screen was on top appear on return. onResume also runs right after onCreate, so
		// this call produces the first display.
		blockList.clear();
		blockList = UserManager.loadBlackList();
		adapter.setData(blockList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		if (blockList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls close the screen.
		case R.id.leftButton:// 返回
        case R.id.rl_leftButton:
			finish();
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(int taskID, Map<String, Object> data) {

		if (taskID == 1) {
			ArrayList<UserBaseInfo> list = new ArrayList<UserBaseInfo>();
			// A null or empty list leaves the locally stored list on screen unchanged.
			list = (ArrayList<UserBaseInfo>) data.get("list");
			if (list != null && list.size() > 0) {
				blockList.clear();
				blockList.addAll(list);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// Each user is written to the local store along with its dateline, so the next
				// onResume reload shows the same list.
				for (int i = 0; i < list.size(); i++) {
					UserBaseInfo baseInfo = list.get(i);
					UserManager.saveBlackUser(baseInfo.getUserid(), baseInfo.getDateline());
					UserManager.saveUser(baseInfo);
				}
			}

		}
		else if (taskID == 2) {
			
			// The dialog is dismissed whether or not the delete succeeded.
			if(loadingDialog !=null) {
				loadingDialog.dismiss();
				loadingDialog=null;
			}
			
			boolean suc = (Boolean) data.get("suc");
			if (suc) {
				// DeleteBlacklistTask has already removed the user from the local store. Here the
				// in-memory list and the empty view are updated.
				blockList.remove(selectedUser);
				adapter.setData(blockList);
				adapter.notifyDataSetChanged();
				if (blockList.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				ToastHelper.showToast(BlackListActivity.this, "删除成功", Toast.LENGTH_SHORT);
			}

		}
		
		else if (taskID == 3) {
			
			if (loadingDialog != null) {
             loadingDialog.dismiss();
             loadingDialog = null;
            }
			boolean suc = (Boolean) data.get("suc");
			if (suc) {
				// Unlike the delete branch, this branch removes the user from the local store
				// itself.
				blockList.remove(selectedUser);
				UserManager.removeBlackUser(selectedUser.getUserid());
				
                // When entries remain, only the empty view is hidden and the adapter refreshed;
                // the list view's visibility is left as it was.
                if (blockList.size() >0) {
                    emptyView.setVisibility(View.GONE);
                    adapter.setData(blockList);
                    adapter.notifyDataSetChanged();
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
			}

		}

	}


}
