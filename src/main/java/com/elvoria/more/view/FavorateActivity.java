/*
 * Shows a paged list of favourite users for one favourite type: the list comes first from a
 * per-user preference cache and then from LoadFavoriteListTask pages, which onResult merges and
 * writes back to the cache. Adapter events drive sound playback: a sound is either found locally
 * or downloaded, then played through soundHandler and playerCallback. Other events open a user's
 * detail screen or offer deletion. Deletions go to the server, their ids build up in deletedIds,
 * onDestroy persists them under "favorite_del", and the next onCreate strips them from the cached
 * list. The loading flag lets only one page request run at a time: it is set before loadPage and
 * cleared in onResult.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.common.audio.AudioFocusHelper;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.dialog.MenuItem;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.common.util.AppDirectories;
import com.elvoria.common.util.JsonUtils;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.ApkDownloader;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.more.task.LoadFavoriteListTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.adapter.FavoriteUserAdapter;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FavorateActivity extends BaseActivity implements OnClickListener, TaskCallback {

	/**
	 * Passed to every LoadFavoriteListTask and compared in onResult, so results carrying another
	 * task id are ignored.
	 */
	private int requestTaskId = 0x01;

	private ListView listView;
	PullToRefreshListView refreshListView;

	private SharePreferenceHelp preferenceHelper = SharePreferenceHelp.getInstance(this);

	/**
	 * This guards against overlapping page requests. The first load from onCreate sets it too.
	 */
	private volatile boolean loading = false;

	/**
	 * Counts pages received so far. loadPage turns it into an offset of pageIndex * 20, so
	 * pageIndex 2 requests offset "40", limit "20". It grows only when a page comes back
	 * non-empty, and a pull-from-start refresh resets it to 0.
	 */
	private int pageIndex;

	/**
	 * The adapter is built on this same list and is handed it again after changes, so edits here
	 * are what the adapter displays once notified.
	 */
	LinkedList<UserBaseInfo> favorateList = new LinkedList<UserBaseInfo>();
	FavoriteUserAdapter adapter;

	private String favorateJson;

	/**
	 * Read from the "favo_type" extra. It picks the title, forms part of the cache key and
	 * request, and only type 0 gets the delete menu.
	 */
	private int favoType = 0;

	private UserBaseInfo selectedUser = null;

	private com.sjb.audio.AudioPlayer audioPlayer = new com.sjb.audio.AudioPlayer();

	/**
	 * Comma-joined ids of users deleted during this screen's life; it stays null until the first
	 * successful delete.
	 */
	String deletedIds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorate_list);

		favoType = getIntent().getIntExtra("favo_type", 0);

		// The cache key joins the type and the login user id, so type 0 for user "123" reads
		// "favorate_list_0123".
		favorateJson = preferenceHelper.getStringValue("favorate_list_"
				+ favoType + ApplicationBase.loginInfo.getUserid());
		if (!StringUtil.isEmpty(favorateJson)) {
			LinkedList<UserBaseInfo> list = new Gson().fromJson(
					favorateJson, new TypeToken<LinkedList<UserBaseInfo>>() {
					}.getType());
			if (list != null && list.size() > 0) {
				favorateList.addAll(list);
				// drop users deleted locally since the list was cached
				String delIds = null;
				if(preferenceHelper!= null){
					delIds  = preferenceHelper.getStringValue("favorite_del", null);
				}
				if(StringUtil.isNotEmpty(delIds)){
					String[] ids = StringUtil.split(delIds, ",");
					if(ids!= null && ids.length >0){
						for (int i = 0; i < ids.length; i++) {
							// Removes only the first cached entry whose id matches. The break also
							// stops the index loop right after removal, so no later index is read
							// against the shrunken list.
							for(int j = 0; j < favorateList.size(); j++){
								UserBaseInfo temp = favorateList.get(j);
								if(temp != null && temp.getUserid().equals(ids[i])){
									favorateList.remove(temp);
									break;
								}
							}
						}
					}
				}
			}
		}

		if (favoType == 0) {
			((TextView) findViewById(R.id.titleTextView)).setText(R.string.dynampic_ilike);
		} else {
			((TextView) findViewById(R.id.titleTextView)).setText(R.string.dynampic_likeme);
		}
		// The adapter reports row actions back through adapterListener.
		adapter = new FavoriteUserAdapter(this, favorateList, adapterListener);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_favorate);
		listView = refreshListView.k();

		refreshListView.a();
		refreshListView.a(refreshListener);
		refreshListView.a(Mode.PULL_FROM_START);
		refreshListView.a(loadMoreListener);

		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setFadingEdgeLength(0);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setDivider(null);

		loading = true;
		// pageIndex is still 0 here, so the first request asks for offset "0" and its result
		// replaces the cached list.
		loadPage();
	}

	@Override
	public void finish() {
		super.finish();
		// Stops audio whenever the screen finishes, before onDestroy runs.
		stopPlayback();
	}

	private BlogEventListener adapterListener = new BlogEventListener() {

		@Override
		public void onEvent(int eventModel, Object object) {

		}

		@Override
		public void onEvent(int eventModel, Object object, Object object2,
				Object object3) {
			// For 100 and 101, object is the row's user and object2 its position. 100 starts
			// loading that user's sound, and 101 stops playback and redraws.
			switch (eventModel) {
			case 100:
				selectedUser = (UserBaseInfo) object;
				int pPosition = (Integer) object2;
				adapter.selectedPosition = pPosition;
				// selectedUser must be set before this call because soundHandler writes the
				// resolved local path back onto it.
				loadSound(selectedUser.getSignsound(), soundHandler);
				break;
			case 101:
				selectedUser = (UserBaseInfo) object;
				int sPosition = (Integer) object2;
				adapter.selectedPosition = sPosition;

				adapter.playing = false;
				stopPlayback();
				adapter.notifyDataSetChanged();
				break;
			case 102:
				UserBaseInfo user = (UserBaseInfo) object;
				if (user != null) {
					Intent intent = new Intent(FavorateActivity.this,
							UserInfoDetailActivity.class);
					intent.putExtra("distance",user.getDistance());
					intent.putExtra("userid", user.getUserid());
					intent.putExtra("userInfo", user);
					startActivity(intent);
					stopPlayback();
				}
				break;
			case 103:
				// Deletion is offered only for type 0; for other types event 103 does nothing.
				if (favoType == 0) {
					final UserBaseInfo info = (UserBaseInfo) object;
					if(info != null){
						showDeleteMenu(info);
					}
				}
				break;
			}
		}
	};

	/**
	 * Either way the sound file path is audioDir plus the base name of url. A url not starting
	 * with "http" is treated as already present: message 2023 with that path goes straight to
	 * handler. Otherwise an ApkDownloader saves to that path and reports to the same handler.
	 */
	public static void loadSound(final String url, final Handler handler) {
		final String soundFileName = MediaManager.getFileBaseName(url);
		final String soundPath = AppDirectories.audioDir+"/" + soundFileName;
		if (!url.startsWith("http")) {
			Message msg = Message.obtain();
			msg.what = 2023;
			msg.obj = soundPath;
			handler.sendMessage(msg);
		} else {
			ApkDownloader soundDownloader = new ApkDownloader(url, handler);
			soundDownloader.setUrl(url);
			soundDownloader.setSavePath(soundPath);
			soundDownloader.start();
		}
	}

	public final void playSound(final String url) {
		com.sjb.audio.AudioPlayer.setSpeakerOn(true);
		// playerCallback receives play state changes and turns them into handler messages 25 and
		// 26.
		audioPlayer.listener = playerCallback;
		audioPlayer.play(url);

		AudioFocusHelper.getInstance().setListener(
				new AudioFocusHelper.AudioFocusListener() {

					@Override
					public void onFocusLost() {
						if (!NetworkState.getInstance().isConnected()) {
							setSpeakerOn(true);
						} else {
							setSpeakerOn(false);
						}
					}

					@Override
					public void onFocusGained() {
						setSpeakerOn(false);

					}

				});
		setSpeakerOn(false);
		AudioFocusHelper.getInstance().requestFocus();
		acquireWakeLock();

		// acquireWakeLock is called twice here, while each stop path below calls releaseWakeLock
		// once.
		acquireWakeLock();
	}

	/**
	 * Runs on the thread that created the activity, so adapter flags and redraws change there even
	 * when playerCallback fires elsewhere. On 2023 the local path is stored on selectedUser, so a
	 * later play of that user takes the non-http branch of loadSound and skips the download.
	 */
	private Handler soundHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2023:
				String localPath = (String) msg.obj;
				selectedUser.setSignsound(localPath);
				if (!StringUtil.isEmpty(localPath)) {
					playSound(localPath);
					adapter.playing = true;
					adapter.notifyDataSetChanged();
				}
				break;
			case 25:
				adapter.playing = false;
				adapter.notifyDataSetChanged();
				stopPlayback();
				break;
			case 26:
				adapter.playing = true;
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	private com.sjb.audio.AudioPlayer.RecordListener playerCallback = new com.sjb.audio.AudioPlayer.RecordListener() {
		@Override
		public void onRecordProgress(long time, float volume) {
		}

		@Override
		public void onPlayStateChanged(int state) {
			// States -1 and 2 release audio focus and the wake lock and post 25, which clears the
			// playing flag and stops playback. State 1 posts 26 to mark the row as playing.
			if (state == -1
					|| state == 2) {
				AudioFocusHelper.getInstance().stop();
				releaseWakeLock();
				Message msg = new Message();
				msg.what = 25;
				msg.arg1 = state;
				if (soundHandler != null) {
					soundHandler.sendMessage(msg);
				}
			} else if (state == 1) {
				Message msg = new Message();
				msg.what = 26;
				soundHandler.sendMessage(msg);
			}
		}

		@Override
		public void onPlayProgress(long time, float volume) {
		}

		@Override
		public void onRecordFinished(com.sjb.audio.AudioPlayer.VoiceRecord voiceRecord,
				boolean recordSucc) {
		}
	};

	/**
	 * Reached from finish, onDestroy, adapter events 101 and 102, and message 25. It resets the
	 * speaker to on after stopping.
	 */
	public final void stopPlayback() {
		audioPlayer.stop();
		com.sjb.audio.AudioPlayer.setSpeakerOn(true);
		AudioFocusHelper.getInstance().stop();
		releaseWakeLock();
	}

	@Override
	protected void onDestroy() {
		// remember deleted ids until the next successful load
		if(preferenceHelper!= null && StringUtil.isNotEmpty(deletedIds)){
			preferenceHelper.setStringValue("favorite_del", deletedIds);
		}
		AudioFocusHelper.getInstance().stop();
		AudioFocusHelper.getInstance().setListener(
				null);
		releaseWakeLock();
		stopPlayback();
		super.onDestroy();
	}

	public final void showDeleteMenu(final UserBaseInfo info) {
		if (info != null) {
			ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>(4);
			menuItems.add(new MenuItem(0, "删除"));
			menuItems.add(new MenuItem(1, "取消"));
			final MenuDialog menuDialog = new MenuDialog(this);
			menuDialog.setTitle("请选择");
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.setItems(menuItems);
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.setActionListener(new MenuDialog.ActionDialogListener() {
				@Override
				public void onMenuItemClick(int gid, MenuDialog dialog) {
					// gid 0 posts the user id to the server; gid 1 only dismisses the dialog.
					switch (gid) {
					case 0:
						final String userId = info.getUserid();
						RequestParams params = new RequestParams("http://api.favorites.example/delfavorite.php");
						HttpHelper.applyRequestParams(params);
						params.addBodyParameter("userid", userId);
						x.http().post(params, new Callback.CommonCallback<String>() {

							@Override
							public void onSuccess(String result) {
								if(StringUtil.isNotEmpty(result)){
									JSONObject obj = JsonUtils.parseJsonObject(result);
									if(obj!= null){
										int errno = obj.optInt("errno");
										// errno 0 means the server accepted the delete. The
										// matching user is then removed locally, its id appended
										// to deletedIds, and a refresh broadcast sent with index
										// 25.
										if(errno == 0){
											if(favorateList != null){
												for(UserBaseInfo temp:favorateList){
													if(temp == null || !StringUtil.isNotEmpty(temp.getUserid())){
														continue;
													}else if(userId.equals(temp.getUserid())){
														favorateList.remove(temp);
														adapter.setUserList(favorateList);
														adapter.notifyDataSetChanged();
														if(deletedIds == null){
															deletedIds = info.getUserid();
														}else{
															// After deleting "5" and then "9", deletedIds reads
															// "5,9".
															deletedIds = deletedIds.concat(",").concat(info.getUserid());
														}
														Intent refreshIntent = new Intent("com.telrivio.dynamic.newopreate.action");
														refreshIntent.putExtra("index", 25);
														ApplicationBase.instance.sendBroadcast(refreshIntent);  
														// This break must follow the remove: stepping the
														// for-each iterator again after removing from the
														// LinkedList would throw
														// ConcurrentModificationException.
														break;
													}
												}
											}
											MessageUtil.cancelToast();
											MessageUtil.showToast("删除成功");
										}else{
											MessageUtil.cancelToast();
											MessageUtil.showToast("删除失败");
										}
									}else{
										MessageUtil.cancelToast();
										MessageUtil.showToast("删除失败");
									}
								}
							}
							
							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								HttpHelper.resolveErrorCode(ex,"http://api.favorites.example/delfavorite.php");
								MessageUtil.cancelToast();
								MessageUtil.showToast("删除失败");
							}
							
							@Override
							public void onCancelled(Callback.CancelledException cex) {
								
							}
							
							@Override
							public void onFinished() {
								
							}
						});
						
						break;
					case 1:
						dialog.dismiss();
						break;
					}
				}

			});
			menuDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public final void loadPage() {
		// Arguments are the favourite type, an empty string, the offset and a fixed page size of
		// 20.
		new LoadFavoriteListTask(this, requestTaskId).execute(new String[]{String
				.valueOf(favoType), "", String.valueOf(pageIndex * 20), "20"});
	}

	PullToRefreshBase.c<ListView> refreshListener = new PullToRefreshBase.c<ListView>() {

		@Override
		public void a() {
			if (!loading) {
				loading = true;
				// Resetting to 0 makes onResult clear the list before adding the fresh first page.
				pageIndex = 0;
				refreshListView.a(Mode.PULL_FROM_START);
				refreshListView.b(true);
				loadPage();
			}
		}

		@Override
		public void b() {
			// Unlike a refresh, this keeps pageIndex, so the next page is appended to the list.
			if (!loading) {
				loading = true;
				refreshListView.a(Mode.PULL_FROM_END);
				refreshListView.b(true);
				loadPage();
			}
		}
	};

	PullToRefreshBase.a_2 loadMoreListener = new PullToRefreshBase.a_2() {

		@Override
		public void a() {
			if (!loading) {
				loading = true;
				refreshListView.a(Mode.PULL_FROM_END);
				refreshListView.b(true);
				loadPage();
			}
		}
	};

	@Override
	public void onResult(int taskID, Map<String, Object> result) {
		if (taskID == requestTaskId) {
			if (result != null && result.size() > 0) {
				String backStr = (String) result.get("backStr");
				if (StringUtil.isNotEmpty(backStr)) {
					JSONObject response = JsonUtils.parseJsonObject(backStr);
					if (response != null && response.has("errno")) {
						if (response.optInt("errno", -1) == 0
								&& response.has("data")) {
							JSONArray userList = JsonUtils.optJsonArray(response,
									"data");
							if (userList != null
									&& !StringUtil.isEmpty(userList.toString())) {
								LinkedList<UserBaseInfo> ilikelist = new Gson()
										.fromJson(
												userList.toString(),
												new TypeToken<LinkedList<UserBaseInfo>>() {
												}.getType());
								if (ilikelist != null && ilikelist.size() > 0) {
									// Both keys are rewritten only when a page comes back
									// non-empty. The cache then holds the whole merged list,
									// and the local delete list is
									// cleared because the server data is taken to already reflect
									// it.
									preferenceHelper.setStringValue("favorite_del", "");
									if (pageIndex == 0) {
										// Only the first page replaces the list; later pages
										// append to it.
										favorateList.clear();
									}
									pageIndex++;
									favorateList.addAll(ilikelist);
									preferenceHelper.setStringValue(
											"favorate_list_" + favoType
													+ ApplicationBase.loginInfo.getUserid(),
											new Gson().toJson(favorateList));
								
									adapter.setUserList(favorateList);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}

				}
			}
			// Cleared on every path, including empty, failed or unparsable responses, so a bad
			// request does not block later pulls.
			loading = false;
			PullToRefreshListView.b = 2;
			refreshListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The runnable runs 1200 ms later, so it checks the view reference first.
					if (refreshListView != null) {
						refreshListView.q();
					}
				}
			}, 1200);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back-button ids close the screen; all other clicks are ignored.
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		default:

		}
	}
}
