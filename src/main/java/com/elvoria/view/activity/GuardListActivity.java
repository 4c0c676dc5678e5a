/*
 * Lists the users guarding the profile passed in the "UserInfo" intent extra, with a header
 * showing the current user's avatar, nickname and a gold value. Guards cached in UserGuardDb are
 * shown first. requestGuardList then posts for pages of 20, and its callback replaces or extends
 * guardList and hands the list to the adapter. The refresh and load-more listeners and
 * requestGuardList share the isLoading flag so only one request runs at a time. pageIndex counts
 * the pages already received. onDestroy cancels the pending request and clears the fields.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.constants.UserConstants;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.elvoria.common.view.pulltorefresh.library.PullToRefreshListView;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.ResourceUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.adapter.GuardListAdapter;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.user.dao.UserGuardDb;
import com.elvoria.user.model.UserGuardInfo;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 守护列表页面
 */
public class GuardListActivity extends BaseActivity implements OnClickListener {

	/** 返回 */
	private Button leftButton = null;
	/** 标题 */
	private TextView titleView = null;
	/** 右边按钮 */
	private Button rightButton = null;
	/** 取消网络请求的句柄 */
	private Cancelable requestHandle = null;

	/** 加载状态 */
	private volatile boolean isLoading = false;
	/** 下拉刷新 */
	private PullToRefreshListView pullListView;
	/** 内容区域 */
	private ListView listView;
	/** 守护列表适配器 */
	private GuardListAdapter guardAdapter;
	/** 分页加载的页码，首页为0 */
	private int pageIndex;
	/** 守护列表数据 */
	List<UserGuardInfo> guardList = new ArrayList<UserGuardInfo>();

	/**
	 * Profile whose guards are listed; when it is null, neither the database query nor any request
	 * is made.
	 */
	UserInfo targetUser = null;
	/**
	 * Logged-in user whose avatar and nickname fill the header.
	 */
	private UserInfo currentUser = null;

	/** 守护显示区 金豆图标 金豆 守护个人信息 **/
	private ImageView headView;
	private TextView iconView;
	private TextView nameView;
	private TextView goldView;
	private LinearLayout guardLayout; // 金豆控制

	/**
	 * Built once in onCreate and reused for every avatar loaded here.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * Last value read from UserConstants.userGuradGoldmap for the target user.
	 */
	private String goldText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guard_list);

		targetUser = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		currentUser = ApplicationBase.userInfo;

		// The database is opened per logged-in user, using the id stored in shared preferences, so
		// the cached guards appear before the network answers.
		if (targetUser != null) {
			guardList = UserGuardDb.getInstance(SharePreferenceHelp.getInstance(
							ApplicationBase.instance).getStringValue("userid"))
					.queryGuardUsers(targetUser.getUserid());
		}

		headView = (ImageView) findViewById(R.id.img_user_guard_head);
		nameView = (TextView) findViewById(R.id.tv_user_guard_name);
		goldView = (TextView) findViewById(R.id.tv_user_guard_du);
		iconView = (TextView) findViewById(R.id.img_user_guard_icon);
		guardLayout = (LinearLayout) findViewById(R.id.il_my_guard);

		leftButton = (Button) findViewById(R.id.button_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		titleView = (TextView) findViewById(R.id.tv_title_center);

		// The title shows the cached count until a response supplies the server count.
		if (guardList != null && guardList.size() > 0) {
			showGuardCount(String.valueOf(guardList.size()));
		}

		// The second displayer call replaces the first, so avatars are drawn with corners rounded
		// by 7 dp converted to pixels.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_common_def_header_square)
				.showImageOnFail(R.drawable.ms_common_def_header_square)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new ImageDisplayer())
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DeviceUtils.dpToPx(ApplicationBase.instance, 7.0F))).build();

		if (currentUser != null && targetUser != null) {
			if (!StringUtil.isEmpty(currentUser.getAvatar())) {
				ImageLoader.getInstance().displayImage(
						currentUser.getAvatar(), headView, displayOptions);
			} else {
				headView.setBackgroundResource(R.drawable.ms_common_def_header_square);
			}

			if (!StringUtil.isEmpty(currentUser.getNickname())) {
				nameView.setText(currentUser.getNickname());
			}
			iconView.setVisibility(View.GONE);
			updateGoldView();
		}

		pullListView = (PullToRefreshListView) findViewById(R.id.plv_guard_user_list);
		listView = pullListView.k();
		pullListView.a();
		// 设置下拉刷新加载监听
		pullListView.a(refreshListener);
		pullListView.a(Mode.PULL_FROM_START);
		pullListView
				.a(loadMoreListener);
		// 设置listView相关属性
		listView.setCacheColorHint(0);
		// 设置fading长度为0
		listView.setFadingEdgeLength(0);
		// 设置背景为透明色
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setDivider(null);
		// The adapter starts with the cached list object; a first-page response can replace
		// guardList with a new list, which is then passed in through setGuards.
		guardAdapter = new GuardListAdapter(GuardListActivity.this, guardList);
		listView.setAdapter(guardAdapter); // 添加数据
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Only id, avatar and nickname are copied into the UserBaseInfo sent to the detail
				// page.
				UserGuardInfo userGuardInfo = (UserGuardInfo) parent.getItemAtPosition(position);
				UserBaseInfo userBaseInfo = new UserBaseInfo();
				userBaseInfo.setUserid(userGuardInfo.getUserid());
				userBaseInfo.setAvatar(userGuardInfo.getAvatar());
				userBaseInfo.setNickname(userGuardInfo.getNickname());

				Intent intent = new Intent(GuardListActivity.this,
						UserInfoDetailActivity.class);
				intent.putExtra("distance", userBaseInfo.getDistance());
				intent.putExtra("userid", userBaseInfo.getUserid());
				intent.putExtra("userInfo", userBaseInfo);
				startActivity(intent);
			}
		});

		// pageIndex is still 0 here, so this first response is treated as the first page and
		// replaces the cached entries.
		requestGuardList();
	}
	
	private void updateGoldView() {
		// The key is the user id plus a suffix, so user id "123" reads the entry
		// "123watch_friendly".
		goldText = UserConstants.userGuradGoldmap.get(targetUser.getUserid()
				+ "watch_friendly");
		if (goldView != null) {
			// Once the layout is hidden, nothing in this class makes it visible again, even if a
			// later value is non-zero.
			if (StringUtil.isEmpty(goldText) || goldText.equals("0")) {
				guardLayout.setVisibility(View.GONE);
			} else {
				goldView.setText(goldText);
			}
		}
	}

	PullToRefreshBase.c<ListView> refreshListener = new PullToRefreshBase.c<ListView>() {
		@Override
		public void a() {
			// Resets pageIndex to 0 so the response is handled as a first page and clears or
			// replaces the list.
			if (!isLoading) {
				isLoading = true;
				pullListView.a(Mode.PULL_FROM_START);
				pullListView.b(true);
				pageIndex = 0;
				requestGuardList();
			}
		}

		@Override
		public void b() {
			if (!isLoading) {
				isLoading = true;
				pullListView.a(Mode.PULL_FROM_END);
				pullListView.b(true);
				requestGuardList();
			}
		}
	};

	PullToRefreshBase.a_2 loadMoreListener = new PullToRefreshBase.a_2() {
		@Override
		public void a() {
			if (!isLoading) {
				isLoading = true;
				pullListView.a(Mode.PULL_FROM_END);
				pullListView.b(true);
				requestGuardList();
			}

		}
	};

	private void requestGuardList() {
		if (targetUser == null) {
			return;
		}
		// The listeners set the flag before calling; this covers the call from onCreate.
		if (!isLoading) {
			isLoading = true;
		}
		String url = "http://friend.app.example/watchlist";
		RequestParams params = new RequestParams(url);
		HttpHelper.applyRequestParams(params);
		params.addBodyParameter("userid", targetUser.getUserid());
		// Offset is pages received times the page size: with pageIndex 2 it sends offset 40 and
		// limit 20.
		params.addBodyParameter("offset", String.valueOf(pageIndex * 20));
		params.addBodyParameter("limit", "20");
		requestHandle = x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (StringUtil.isNotEmpty(result)) {
					JSONObject json = JsonUtil.parse(result);
					if (json != null) {
						if (json.optInt("errno") == 0) {
							PullToRefreshListView.b = 2;
							if (!StringUtil.isEmpty(result)) {
								// Captured before pageIndex is incremented below, so the
								// clear-or-append choice matches the page that was requested.
								boolean isFirstPage = (pageIndex == 0);

								JSONObject countJson = json;
								if (countJson == null) {
									countJson = JsonUtil.parse(result);
								}
								String countString = "";
								try {
									countString = countJson.optString("count");
								} catch (Exception e) {
								}
								// An empty count string leaves the title unchanged.
								showGuardCount(countString);

								JSONArray dataArray = countJson.optJSONArray("data");
								if (dataArray != null) {
									if (dataArray.length() > 0) {
										// Incremented only when rows arrive, so an empty later
										// page leaves the offset unchanged and the same offset is
										// requested next time.
										pageIndex++;
										try {
											if (isFirstPage && guardList != null) {
												guardList.clear();
											}
										} catch (Exception e) {
										}
										// The parser reads the whole response, not dataArray. The
										// adapter gets the list object through setGuards,
										// because the reference may change.
										List<UserGuardInfo> pageList = new NearbyParser().parseGuardList(targetUser.getUserid(), result);
										// A first page replaces the whole list, including entries
										// loaded from the database; later pages are appended.
										if (guardList == null || isFirstPage) {
											guardList = pageList;
										} else if (pageList != null) {
											guardList.addAll(pageList);
										}
										if (guardAdapter != null) {
											guardAdapter.setGuards(guardList);
											guardAdapter.notifyDataSetChanged();
										}

										updateGoldView();
									} else {
										// An empty first page clears any cached guards, so the
										// list shows none; an empty later page changes nothing.
										if (pageIndex == 0) {
											try {
												if (isFirstPage && guardList != null) {
													guardList.clear();
												}
											} catch (Exception e) {
											}
											if (guardAdapter != null) {
												guardAdapter.setGuards(guardList);
												guardAdapter.notifyDataSetChanged();
											}
										}

									}
								}
							}

						} else {
							PullToRefreshListView.b = 1;
						}
					} else {
						PullToRefreshListView.b = 1;
					}
				} else {
					PullToRefreshListView.b = 1;
				}

				// Clearing the flag here allows the listeners to start the next request.
				isLoading = false;

				if (pullListView != null) {
					pullListView.a(Mode.BOTH);
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// After showing nothing new, isLoading is cleared and Mode.BOTH restored, and
				// HttpHelper.resolveErrorCode handles the error.
				PullToRefreshListView.b = 1;
				isLoading = false;
				if (pullListView != null) {
					pullListView.a(Mode.BOTH);
				}
				HttpHelper.resolveErrorCode(ex);
			}

			@Override
			public void onCancelled(CancelledException cex) {
				PullToRefreshListView.b = 1;
				isLoading = false;
				if (pullListView != null) {
					pullListView.a(Mode.BOTH);
				}
			}

			@Override
			public void onFinished() {
				// xUtils calls onFinished after onSuccess, onError or onCancelled, so isLoading is
				// cleared and Mode.BOTH restored in every outcome.
				PullToRefreshListView.b = 1;
				isLoading = false;
				if (pullListView != null) {
					pullListView.a(Mode.BOTH);
				}
			}
		});
	}

	private void showGuardCount(String count) {
		if (titleView != null && StringUtil.isNotEmpty(count)) {
			titleView.setText(ResourceUtil.getString(R.string.dynampic_watch_title_nums, count));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
		case R.id.rl_button_left:
			finish();
			break;
		case R.id.btn_right:
			// The help page is opened only when NetworkUtil reports a network; otherwise a long
			// toast is shown.
			if (!NetworkUtil.hasNetwork()) { // 网络不好
				ToastHelper.showToast(this, "网络异常，请检查网络", Toast.LENGTH_LONG);
				return;
			}

			Intent intent = new Intent(this, SetHelpActivity.class);
			// "watch" selects which help content SetHelpActivity shows.
			intent.putExtra("helpName", "watch");
			openActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentUser = null;
		targetUser = null;
		pageIndex = 0;
		listView = null;
		guardAdapter = null;
		pullListView = null;
		isLoading = false;
		guardList = null;
		// Cancelling the pending request stops its callbacks from updating views after the fields
		// above are cleared; the callbacks also check pullListView for null.
		if (requestHandle != null && !requestHandle.isCancelled()) {
			requestHandle.cancel();
		}
		requestHandle = null;
	}
}
