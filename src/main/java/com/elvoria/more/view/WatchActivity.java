/*
 * Shows who guards the current user: one current guardian with description, level, experience and
 * a progress bar, plus lists of users about to become guardians and users who once were. onCreate
 * restores a cached JSON list and a section-title map from SharePreferenceHelp and renders them at
 * once. Each onResume starts WatchListTask, and onResult for taskID 0 swaps in the fresh list,
 * reloads the cached titles and renders again. refreshWatchViews splits watchMeEntries by is_angel
 * into angelEntity, watchSoonEntries and watchEverEntries. The two adapters share those lists by
 * reference, so the lists are cleared and refilled in place. Tapping the guardian's head opens
 * that user's detail screen.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.common.constants.UserConstants;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.view.SpringProgressView;
import com.elvoria.common.view.StrokeTextView;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.adapter.WatchListAdapter;
import com.elvoria.more.entity.WatchEntity;
import com.elvoria.more.task.WatchListTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.GsonObject;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchActivity extends BaseActivity implements View.OnClickListener,TaskCallback{
	/**
	 * Created in a field initializer with this activity. The same helper serves the cached list,
	 * the cached titles and the per-user watchmeNum flag.
	 */
	SharePreferenceHelp prefHelper = SharePreferenceHelp.getInstance(this);
	ScrollView contentScroll;
	//守护顶部信息
	RelativeLayout watchTitleLayout;
	FrameLayout angelLayout;
	ImageView angelHeadImage;
	TextView descText;
	StrokeTextView levelText;//守护等级
	TextView experienceNumText;//当前经验值
	TextView neverWatchText;//从未被守护
	TextView watchNameText;//使者名字
	TextView watchSoonTitle;//即将成为使者
	TextView watchEverTitle;//曾经成为守护
	SpringProgressView experienceProgress;//当前经验值占总经验百分比
	
	//即将成为
	RelativeLayout watchSoonLayout;
	ListView  watchSoonListView;
	
	//曾经成为
	RelativeLayout watchEverLayout;
	ListView watchEverListView;
	//使者对象
	WatchEntity  angelEntity;
	//即将成为使者 曾经成为使者
	List<WatchEntity> watchMeEntries = new ArrayList<WatchEntity>();
	/**
	 * Handed to watchSoonAdapter in onCreate, so it must be changed in place; reassigning it would
	 * leave the adapter showing the old list.
	 */
	List<WatchEntity> watchSoonEntries = new ArrayList<WatchEntity>();
	/**
	 * Shared with watchEverAdapter in the same way, so it is cleared and refilled, never replaced.
	 */
	List<WatchEntity> watchEverEntries = new ArrayList<WatchEntity>();
	
	
	/**
	 * Shows the guardian background drawable while the avatar loads and when loading fails.
	 */
	private DisplayImageOptions angelImageOptions = null;
	private WatchListAdapter watchSoonAdapter;
	private WatchListAdapter watchEverAdapter;
	RelativeLayout  angleBgLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_list);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.dynampic_watchme);
		contentScroll = (ScrollView) findViewById(R.id.sl_content);
		watchTitleLayout = (RelativeLayout) findViewById(R.id.watch_title);
		angleBgLayout = (RelativeLayout) findViewById(R.id.layout_watch_angle_bg);//背景随守护类型变化
		angelLayout = (FrameLayout) findViewById(R.id.layout_watch_angel);
		angelHeadImage = (ImageView) findViewById(R.id.watch_angel_head_img);
		descText = (TextView) findViewById(R.id.tv_watch_desc);
		levelText = (StrokeTextView) findViewById(R.id.tv_watch_leve);
		// A fully transparent stroke, so the level text shows only its fill colour.
		levelText.setStrokeColor(Color.parseColor("#00000000"));
		levelText.setTextColor(Color.parseColor("#E01941"));
		experienceNumText = (TextView) findViewById(R.id.experience_num);
		neverWatchText = (TextView) findViewById(R.id.tv_never_watch);
		watchNameText = (TextView) findViewById(R.id.tv_watch_name);
		watchSoonTitle = (TextView) findViewById(R.id.tv_watch_soon_title);
		watchEverTitle = (TextView) findViewById(R.id.tv_watch_ever_title);
		experienceProgress= (SpringProgressView) findViewById(R.id.experience_progressBar);
		watchSoonLayout = (RelativeLayout) findViewById(R.id.layout_watch_soon);
		watchEverLayout = (RelativeLayout) findViewById(R.id.layout_watch_ever);
		watchSoonListView = (ListView) findViewById(R.id.lv_watch_soon);
		watchEverListView = (ListView) findViewById(R.id.lv_watch_ever);
		watchSoonAdapter = new WatchListAdapter(this, watchSoonEntries,false);
		watchSoonListView.setAdapter(watchSoonAdapter);
		watchEverAdapter = new WatchListAdapter(this, watchEverEntries,false);
		watchEverListView.setAdapter(watchEverAdapter);
		angelImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_details_angel_bj)
				.showImageOnFail(R.drawable.ms_details_angel_bj).cacheInMemory(true).cacheOnDisc(true).displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build();
		// The cached list is stored per user, keyed with the user id; the title map is stored
		// under a single key.
		String cachedList=prefHelper.getStringValue("WatchMeList"+ApplicationBase.loginInfo.getUserid());
		String cachedWatchTitle=prefHelper.getStringValue("watchTitle");
		Gson gson=new Gson();
		if(!StringUtil.isEmpty(cachedWatchTitle)){
			GsonObject	watchTitle=gson.fromJson(cachedWatchTitle, GsonObject.class);
			// Maps an is_angel value ("0" or "2") to its section title. It must be filled before
			// refreshWatchViews, which reads it.
			UserConstants.userWatchName=(Map<String,String>) watchTitle.getObject();
		}
		// With no cache nothing is rendered here, and the sections stay at their layout visibility
		// until the task returns.
		if(!StringUtil.isEmpty(cachedList)){
			 List<WatchEntity> list=gson.fromJson(cachedList,
					 new TypeToken<ArrayList<WatchEntity>>() {
					}.getType());
			// Reassigning this list is fine because the adapters hold watchSoonEntries and
			// watchEverEntries, not this one.
			watchMeEntries=list;
			refreshWatchViews();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; its result is expected back in onResult as taskID 0.
		new WatchListTask(this).execute(new Integer[]{0});
	}
	
	private void refreshWatchViews(){
		// A null or empty list skips the rebuild, so the previous section contents and angelEntity
		// are kept; the visibility checks below still run.
		if(watchMeEntries != null && watchMeEntries.size() > 0){
			watchEverEntries.clear();
			watchSoonEntries.clear();
			// Reset before the loop so a guardian from an earlier render does not remain when the
			// new list has none.
			angelEntity = null;
			for(int i=0;i<watchMeEntries.size();i++){
				// is_angel "0" goes to the soon list, "1" becomes the current guardian (the last
				// such entry wins), and "2" goes to the ever list; any other value is ignored. A
				// section title is set each time a matching entry is seen.
				if(watchMeEntries.get(i).getIs_angel().equals("0")){//即将成为守护
					watchSoonTitle.setText(UserConstants.userWatchName.get(watchMeEntries.get(i).getIs_angel()));
					watchSoonEntries.add(watchMeEntries.get(i));
				}else if(watchMeEntries.get(i).getIs_angel().equals("1")){//当前守护
					angelEntity=watchMeEntries.get(i);
				}else if(watchMeEntries.get(i).getIs_angel().equals("2")){//曾经守护
					watchEverTitle.setText(UserConstants.userWatchName.get(watchMeEntries.get(i).getIs_angel()));
					watchEverEntries.add(watchMeEntries.get(i));
				}
			}
			if(null != angelEntity){
				// Stores 1 or 0 per user, recording whether a current guardian exists.
				prefHelper.setIntValue("watchmeNum"+ApplicationBase.loginInfo.getUserid(), 1);
			}else{
				prefHelper.setIntValue("watchmeNum"+ApplicationBase.loginInfo.getUserid(), 0);
			}

			//填充使者信息
			if(angelEntity != null){
				descText.setText(angelEntity.getDescription());
				levelText.setText(angelEntity.getWatch_honor());
				experienceNumText.setText(angelEntity.getFriendly());
				watchNameText.setText(angelEntity.getWatch_name());
				experienceProgress.setColors(new int[]{Color.parseColor("#ff6e3b"),Color.parseColor("#ff3b63"),Color.parseColor("#ff3b63")}, Color.parseColor("#cccbcb"));
				experienceProgress.setProgress(StringUtil.toInt(angelEntity.getPercent()));
				ImageLoader.getInstance().displayImage(angelEntity.getAvatar(), angelHeadImage, angelImageOptions);
				// watch_type "2" uses the purple background and "3" the orange one; other values
				// keep whatever background is already set.
				if(angelEntity.getWatch_type().equals("2")){
					angleBgLayout.setBackgroundResource(R.drawable.ms_guard_my_heads_purple);
				}else if(angelEntity.getWatch_type().equals("3")){
					angleBgLayout.setBackgroundResource(R.drawable.ms_guard_my_heads_orange);
				}
			}
			watchSoonAdapter.notifyDataSetChanged();
			watchEverAdapter.notifyDataSetChanged();
			// Each list sits inside a ScrollView, so its height is fixed to the sum of its rows
			// and every row shows without the list scrolling itself.
			setListViewHeightBasedOnChildren(watchSoonListView);
			setListViewHeightBasedOnChildren(watchEverListView);
			// Scrolls back to the top once the list heights have changed.
			contentScroll.smoothScrollTo(0, 0);
		}
		//判断从未守护
		if(angelEntity != null){
			watchTitleLayout.setVisibility(View.VISIBLE);
			neverWatchText.setVisibility(View.GONE);
		}else{
			neverWatchText.setVisibility(View.VISIBLE);
			watchTitleLayout.setVisibility(View.GONE);
		}
		
		//判断即将成为守护
		if(watchSoonEntries != null && watchSoonEntries.size() > 0){
			watchSoonLayout.setVisibility(View.VISIBLE);
		}else{
			watchSoonLayout.setVisibility(View.GONE);
		}
		//判断曾经成为守护
		if(watchEverEntries != null && watchEverEntries.size() > 0){
			watchEverLayout.setVisibility(View.VISIBLE);
		}else{
			watchEverLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Measures each row with unspecified width and height (measure(0, 0)) and adds one divider
	 * between each pair of rows. Example: 3 rows of 120px with a 2px divider give 360 + 2 × 2 =
	 * 364px.
	 */
	private static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;

		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		if(taskID == 0){
			if(data != null && data.size() > 0){
				// The task's "list" replaces watchMeEntries; the view is rebuilt only when that
				// list is non-empty.
				watchMeEntries=(List<WatchEntity>) data.get("list");
				if(watchMeEntries != null && watchMeEntries.size() > 0){
					// The section titles the task just cached (first visit: none before).
					String title = prefHelper.getStringValue("watchTitle");
					if (!StringUtil.isEmpty(title)) UserConstants.userWatchName = (Map<String, String>) new Gson().fromJson(title, GsonObject.class).getObject();
					refreshWatchViews();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		// Opens the current guardian's detail screen by userid; nothing happens when there is no
		// guardian.
		case R.id.watch_angel_head_layout:
			if(null != angelEntity){
                Intent i=new Intent(this, UserInfoDetailActivity.class);
                i.putExtra("userid", angelEntity.getUserid());
                startActivity(i);
			}
			break;
		}
	}
}
