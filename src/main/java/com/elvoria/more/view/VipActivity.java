/*
 * Shows the VIP membership screen: a header panel, a list of VipInfo rows (name, price, product
 * id, pay modes) and a list of VIP rights, all read from NearbyParser. onCreate binds the views
 * and renders once from whatever NearbyParser already holds. Each onResume starts VipInfoTask with
 * this activity as its callback, and onResult renders again when task 1 reports success. Row views
 * report taps through onAction, where action 1 opens ChooseRechargeWayActivity with the tapped
 * row's details.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.listener.ActionListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.config.ActivityNavigator;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.entity.VipImage;
import com.elvoria.more.entity.VipInfo;
import com.elvoria.more.entity.VipRight;
import com.elvoria.more.task.VipInfoTask;
import com.elvoria.more.view.layout.VipBelowLineView;
import com.elvoria.more.view.layout.VipTopLineView;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VipActivity extends BaseActivity implements ActionListener, TaskCallback{
	
	private LinearLayout topNotVipBox;
	private RelativeLayout topVipBox;
	private LinearLayout topListBox;
	private LinearLayout belowListBox;
	/**
	 * Built once in onCreate: the VIP badge is cached in memory and on disc and scaled to fit the
	 * image view exactly.
	 */
	private DisplayImageOptions imageOptions = null;
	private ImageView topVipImage;
	private TextView topVipDateText;
	/**
	 * Keyed by the VIP level string. It is reloaded on each member render, so badges that arrive
	 * with later data are picked up.
	 */
	private Map<String , VipImage> vipImages = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.mosheng_vip);
		Button rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setText(R.string.settings);
		rightButton.setVisibility(View.VISIBLE);
		
		topNotVipBox = (LinearLayout) findViewById(R.id.top_not_vip_box);
		topVipBox = (RelativeLayout) findViewById(R.id.top_vip_box);
		topListBox = (LinearLayout) findViewById(R.id.top_list_box);
		belowListBox = (LinearLayout) findViewById(R.id.below_list_box);
		topVipImage = (ImageView) findViewById(R.id.top_vip_iv);
		topVipDateText = (TextView) findViewById(R.id.top_vip_tx2);
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();
		NearbyParser np=new NearbyParser();
		// This first render uses only data NearbyParser already has; fresher data arrives later
		// through onResult.
		vipImages = np.getVipImages();
		refreshVipView();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including the first, so membership is fetched again after
		// returning from ChooseRechargeWayActivity; the result comes back to onResult as taskID 1.
		new VipInfoTask(this).execute(new Void[0]);
		super.onResume();
	}
	
	private void refreshVipView(){
		boolean isVip;
		String vipLevelStr;
		NearbyParser np=new NearbyParser();
		 vipLevelStr = np.getVipLevel();
		 // A level counts as VIP only when it is non-empty and not "0". For example, "3" shows the
		 // member header, while "" or "0" skip this branch and leave the header panels as they
		 // are.
		 isVip = ((!StringUtil.isEmpty(vipLevelStr)) && (!vipLevelStr.equals("0")));
		if(isVip){
			topNotVipBox.setVisibility(View.GONE);
			topVipBox.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topVipBox.getLayoutParams();
	    	// Converts 15dp to pixels, e.g. 45px on a density-3 screen.
	    	lp.bottomMargin = DeviceUtils.dpToPx(this, 15.0F);
	    	vipImages = np.getVipImages();
	    	// The badge is looked up with the same level string, so a level with no entry in the
	    	// map leaves the image view unchanged.
	    	if(vipImages != null && vipImages.get(vipLevelStr) != null){
	    	ImageLoader.getInstance().displayImage(vipImages.get(vipLevelStr).getImg_info(), topVipImage, imageOptions);
	    	}
	    	String limitTime=np.getVipLimitTime();
	    	// The literal prefix labels the text as the validity period, followed by the limit
	    	// time string.
	    	topVipDateText.setText("有效期:"+limitTime);
		}
		List<VipInfo> vipInfoList = np.getVipInfos();
		// Both containers are emptied before rebuilding. refreshVipView runs again on every
		// successful task result and would otherwise append duplicate rows.
		topListBox.removeAllViews();
		int index = 1;
		Iterator vipInfoIterator = vipInfoList.iterator();
    	while (vipInfoIterator.hasNext()) {
    		VipInfo vipInfo = (VipInfo) vipInfoIterator.next();
    		VipTopLineView vipTopLineView = new VipTopLineView(this);
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        	// Every row after the first gets a 1px top margin, leaving a thin gap between rows.
        	// index only tracks whether the row is the first one.
        	if(index != 1){
        		layoutParams.topMargin = 1;
        	}
        	topListBox.addView(vipTopLineView, layoutParams);
        	
        	// Rows call back into onAction on this activity; only action 1 is handled there.
        	vipTopLineView.setActionListener(this);
        	vipTopLineView.setVipInfo(vipInfo);
        	index += 1;
    	}
    	
    	// The rights list is built the same way, in the lower container.
    	List<VipRight> vipRightList = np.getVipRights();
    	belowListBox.removeAllViews();
    	int indexVipRight = 1;
    	Iterator vipRightIterator = vipRightList.iterator();
    	while (vipRightIterator.hasNext()) {
    		VipRight vipRight = (VipRight) vipRightIterator.next();
    		VipBelowLineView vipBelowLineView = new VipBelowLineView(this);
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        	if(indexVipRight != 1){
        		layoutParams.topMargin = 1;
        	}
        	belowListBox.addView(vipBelowLineView, layoutParams);
        	
        	vipBelowLineView.setActionListener(this);
        	vipBelowLineView.setVipRight(vipRight);
        	indexVipRight += 1;
    	}
	}
	
	/**
	 * The back buttons close the screen; the title-bar settings button opens the VIP rights screen
	 * through ActivityNavigator.
	 */
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
            case R.id.rl_leftButton:
                finish();
                break;
            case R.id.rightButton:
                ActivityNavigator.openVipRights(this);
                break;
        }
    }

	@Override
	public final void onResult(int taskID, Map<String, Object> data) {
		// Renders again only for taskID 1 with a true "suc" flag; any other result leaves the
		// screen as it is.
		if((taskID == 1) && (Boolean) data.get("suc")){
			refreshVipView();
		}
	}

	@Override
	public final void onAction(int actionID, Map data) {
		// Passes the name, price, product id, pay modes and the whole VipInfo to the recharge-way
		// screen.
		if(actionID == 1){
			VipInfo vipInfo = (VipInfo) data.get("vipInfo");
			Intent i = new Intent(this,ChooseRechargeWayActivity.class);
	        i.putExtra("goldcoin",vipInfo.getName());// 金币名称
	        i.putExtra("money",vipInfo.getPrice());
	        i.putExtra("id",vipInfo.getProduct_id());
	        i.putExtra("pay_type", vipInfo.getPay_modes());
	        i.putExtra("vipInfo", vipInfo);
	        openActivity(i);
		}
	}
}
