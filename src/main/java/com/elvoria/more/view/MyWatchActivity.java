/*
 * Shows the user's guardian relationships in three sections, built from one list of WatchEntity
 * records split by their is_angel value ("0", "1" or "2"). The list and the section titles are
 * first read from SharePreferenceHelp, as Gson JSON under "MyWatchList" plus the user ID and under
 * "watchTitle". onResume then starts WatchListTask, whose task 1 result replaces the list; both
 * paths end in refreshViews. The first "1" entry becomes currentWatch and fills the header card,
 * which the avatar and gift clicks use. After each refresh every ListView is sized to the full
 * height of its rows and the ScrollView returns to the top.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elvoria.chat.activity.GiftShopActivity;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.constants.UserConstants;
import com.elvoria.common.view.SpringProgressView;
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

/**
 * 我的天使守护页面
 * 
 */
public class MyWatchActivity extends BaseActivity implements OnClickListener, TaskCallback {

    ScrollView scrollView;
    RelativeLayout watchTitleLayout;
    RelativeLayout angelBgLayout;
    FrameLayout angelLayout;
    ImageView angelHeadImage;
    ImageView sendGiftImage;
    TextView watchDescText;
    TextView watchLevelText;
    TextView experienceNumText;
    TextView neverWatchText;
    TextView soonTitleText;
    TextView everTitleText;
    TextView ofMyTitleText;
    SpringProgressView experienceProgress;
    RelativeLayout soonLayout;
    RelativeLayout everLayout;
    RelativeLayout ofMyLayout;
    ListView soonListView;
    ListView everListView;
    ListView ofMyListView;
    
    private WatchListAdapter soonAdapter;
    private WatchListAdapter everAdapter;
    private WatchListAdapter ofMyAdapter;
    /**
     * Header entry: the first "1" entry after refreshViews, or null when there is none. The head
     * and gift clicks do nothing while it is null.
     */
    WatchEntity currentWatch;
    /**
     * Holds the cached list, the section titles and the stored guardian count.
     */
    SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(this);
    
    /**
     * allWatches holds the whole server or cached list. The other three are its partitions and are
     * the exact objects the adapters were built with, so they are cleared and refilled in place,
     * never replaced.
     */
    List<WatchEntity> allWatches = new ArrayList<WatchEntity>();
    List<WatchEntity> soonWatches = new ArrayList<WatchEntity>();
    List<WatchEntity> everWatches = new ArrayList<WatchEntity>();
    List<WatchEntity> ofMyWatches = new ArrayList<WatchEntity>();
    

    // 图片显示配置
    private DisplayImageOptions imageOptions =
            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ms_details_angel_bj)
                    .showImageOnFail(R.drawable.ms_details_angel_bj).cacheInMemory(true)
                    .cacheOnDisc(true).displayer(new ImageDisplayer())
                    .imageScaleType(ImageScaleType.EXACTLY).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywatch_list);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.dynampic_iwatch);
        // 初始化视图
        scrollView = (ScrollView) findViewById(R.id.sl_content);
        watchTitleLayout = (RelativeLayout) findViewById(R.id.watch_title);
        angelBgLayout = (RelativeLayout) findViewById(R.id.layout_Angel_BG);
        angelLayout = (FrameLayout) findViewById(R.id.layout_watch_angel);
        angelHeadImage = (ImageView) findViewById(R.id.watch_angel_head_img);
        sendGiftImage = (ImageView) findViewById(R.id.img_send_gift);
        watchDescText = (TextView) findViewById(R.id.tv_watch_desc);
        watchLevelText = (TextView) findViewById(R.id.tv_watch_leve);
        experienceNumText = (TextView) findViewById(R.id.experience_num);
        neverWatchText = (TextView) findViewById(R.id.tv_never_watch);
        soonTitleText = (TextView) findViewById(R.id.tv_watch_soon_title);
        everTitleText = (TextView) findViewById(R.id.tv_watch_ever_title);
        ofMyTitleText = (TextView) findViewById(R.id.tv_of_my_title);
        experienceProgress = (SpringProgressView) findViewById(R.id.experience_progressBar);
        soonLayout = (RelativeLayout) findViewById(R.id.layout_watch_soon);
        everLayout = (RelativeLayout) findViewById(R.id.layout_watch_ever);
        ofMyLayout = (RelativeLayout) findViewById(R.id.layout_watch_of_my);
        soonListView = (ListView) findViewById(R.id.lv_watch_soon);
        everListView = (ListView) findViewById(R.id.lv_watch_ever);
        ofMyListView = (ListView) findViewById(R.id.lv_watch_of_my);

        // Each adapter wraps one partition list, so after refreshViews refills it,
        // notifyDataSetChanged is enough to redraw it.
        soonAdapter = new WatchListAdapter(this, soonWatches, true);
        soonListView.setAdapter(soonAdapter);
        
        everAdapter = new WatchListAdapter(this, everWatches, true);
        everListView.setAdapter(everAdapter);
        
        ofMyAdapter = new WatchListAdapter(this, ofMyWatches, true);
        ofMyListView.setAdapter(ofMyAdapter);
        
        // The list cache key ends in the logged-in user's ID, so each account reads its own cached
        // list.
        String everJson = prefs.getStringValue("MyWatchList" + ApplicationBase.loginInfo.getUserid());
        String titleStr = prefs.getStringValue("watchTitle");
        Gson gson = new Gson();
        // Titles are cached as a GsonObject. Its payload becomes the map from is_angel value to
        // section title that refreshViews reads.
        if(!StringUtil.isEmpty(titleStr)){
            GsonObject titleObject = gson.fromJson(titleStr, GsonObject.class);
            UserConstants.userWatchName = (Map) titleObject.getObject();
        }
        if(!StringUtil.isEmpty(everJson)){
            // A TypeToken is needed so Gson builds WatchEntity elements; a plain ArrayList class
            // would lose the element type to erasure.
            allWatches = gson.fromJson(everJson, new TypeToken<ArrayList<WatchEntity>>(){}.getType());
            refreshViews();
        }
    }

    @Override
    protected void onResume() {
        // Every resume refetches the list. The request is started with the argument 1, and its
        // list is read in onResult under task ID 1.
        super.onResume();
        // 获取我的守护列表
        new WatchListTask(this).execute(new Integer[]{1});
    }
    
    private void refreshViews(){
        // Nothing is rebuilt for a null or empty list: the partitions keep their earlier contents
        // and only the section visibility below is reapplied.
        if(allWatches != null && allWatches.size() > 0){
            everWatches.clear();
            soonWatches.clear();
            ofMyWatches.clear();
            for(int i = 0; i < allWatches.size(); i ++){
                // "0" goes to the soon section, "1" to the of-my section and "2" to the ever
                // section; any other value is dropped. Each match also sets its section title from
                // UserConstants.userWatchName under the same key, so a title is rewritten with the
                // same text once per entry.
                if(allWatches.get(i).getIs_angel().equals("0")){
                    soonTitleText.setText(UserConstants.userWatchName.get(allWatches.get(i).getIs_angel()));
                    soonWatches.add(allWatches.get(i));
                }else if(allWatches.get(i).getIs_angel().equals("1")){
                    ofMyTitleText.setText(UserConstants.userWatchName.get(allWatches.get(i).getIs_angel()));
                    ofMyWatches.add(allWatches.get(i));
                }else if(allWatches.get(i).getIs_angel().equals("2")){
                    everTitleText.setText(UserConstants.userWatchName.get(allWatches.get(i).getIs_angel()));
                    everWatches.add(allWatches.get(i));
                }
            }
            if(ofMyWatches!=null){
            	 // The count is stored before the header entry is removed, so it includes
            	 // currentWatch. For example, four "1" entries store 4 while the list then shows
            	 // 3.
            	 prefs.setIntValue("MywatchNum" + ApplicationBase.loginInfo.getUserid(), ofMyWatches.size());
            }
            else{
            	 prefs.setIntValue("MywatchNum" + ApplicationBase.loginInfo.getUserid(), 0);
            }
            if(ofMyWatches != null && ofMyWatches.size() > 0){
                currentWatch = ofMyWatches.get(0);
                watchDescText.setText(currentWatch.getDescription());
                watchLevelText.setText(currentWatch.getWatch_honor());
                experienceNumText.setText(currentWatch.getFriendly());
                // Watch type "1" shows the header card with avatar and progress, and removes the
                // entry from the list below so it is not shown twice. Any other type shows the
                // never-watched text and leaves the entry in the list. Description, honour and
                // friendly text are set in both cases.
                if(currentWatch.getWatch_type().equals("1")){
                    neverWatchText.setVisibility(View.GONE);
                    watchTitleLayout.setVisibility(View.VISIBLE);
                    angelBgLayout.setBackgroundResource(R.drawable.ms_myguard_02);
                    ImageLoader.getInstance().displayImage(currentWatch.getAvatar(), angelHeadImage,
                            imageOptions);
                    ofMyWatches.remove(0);
                    experienceProgress.setColors(new int[] {
                            Color.parseColor("#ff6e3b"), Color.parseColor("#ff3b63"),
                            Color.parseColor("#ff3b63")}, 
                            Color.parseColor("#cccbcb"));
                    // The percent string is converted with StringUtil.parseFloat before being used
                    // as progress.
                    experienceProgress.setProgress(StringUtil.parseFloat(currentWatch.getPercent()));
                }else{
                    neverWatchText.setVisibility(View.VISIBLE);
                    watchTitleLayout.setVisibility(View.GONE);
                    angelBgLayout.setBackgroundResource(R.drawable.ms_myguard_01);
                }
                
            }else{
                // With no "1" entry, clearing currentWatch turns the head and gift clicks into
                // no-ops.
                currentWatch = null;
                neverWatchText.setVisibility(View.VISIBLE);
                watchTitleLayout.setVisibility(View.GONE);
                angelBgLayout.setBackgroundResource(R.drawable.ms_myguard_01);
            }
            ofMyAdapter.notifyDataSetChanged();
            soonAdapter.notifyDataSetChanged();
            everAdapter.notifyDataSetChanged();
            // Heights are recomputed after the adapters change, because each ListView is given a
            // fixed height from its current rows.
            setListViewHeight(soonListView);
            setListViewHeight(everListView);
            setListViewHeight(ofMyListView);
            // Returns the page to the top after the lists are resized.
            scrollView.smoothScrollTo(0, 0);
        }
        
        // Each section is shown only when its partition has entries; with nothing loaded yet, all
        // three stay hidden.
        if(ofMyWatches != null && ofMyWatches.size() > 0){
            ofMyLayout.setVisibility(View.VISIBLE);
        }else{
            ofMyLayout.setVisibility(View.GONE);
        }
        if(soonWatches != null && soonWatches.size() > 0){
            soonLayout.setVisibility(View.VISIBLE);
        }else{
            soonLayout.setVisibility(View.GONE);
        }
        if(everWatches != null && everWatches.size() > 0){
            everLayout.setVisibility(View.VISIBLE);
        }else{
            everLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(int taskID, Map<String, Object> data) {
        if (taskID == 1) {
            if (data != null && data.size() > 0) {
                // 解析数据
                allWatches = (List<WatchEntity>) data.get("list");
                // allWatches has already been replaced at this point. A null or empty result
                // leaves the screen as it was and is not redrawn.
                if (allWatches != null && allWatches.size() > 0) {
                    // The section titles the task just cached (first visit: none before).
                    String title = prefs.getStringValue("watchTitle");
                    if (!StringUtil.isEmpty(title)) UserConstants.userWatchName = (Map) new Gson().fromJson(title, GsonObject.class).getObject();
                    refreshViews();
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
                // 跳转个人资料
            case R.id.watch_angel_head_layout:
                // Both actions need currentWatch. The profile screen takes the ID under "userid"
                // and the gift shop under "userId".
                if(currentWatch != null){
                    Intent intent = new Intent(this, UserInfoDetailActivity.class);
                    intent.putExtra("userid", currentWatch.getUserid());
                    startActivity(intent);
                }
                break;
                
                // 赠送礼物
            case R.id.img_send_gift:
                if(currentWatch != null){
                    Intent intent = new Intent(this, GiftShopActivity.class);
                    intent.putExtra("userId", currentWatch.getUserid());
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * Sizes a ListView to show every row. Each row's height, measured with unspecified width and
     * height, is summed, and one divider is added between each pair of rows. For example, three
     * rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    private static void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row view is built fresh from the adapter, with no recycled view, only so it can
            // be measured.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =
                totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
    

}
