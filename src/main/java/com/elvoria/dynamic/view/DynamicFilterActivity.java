/*
 * Screen of feed filter choices: sex, same city or no limit, photo-only or all users, plus search
 * by number. onCreate restores the current selections from SharePreferenceHelp, choosing the
 * "selectSex" and "avatarstatus" keys when the "isNear" extra is "0" and the "_near" keys
 * otherwise. Each choice button sets RESULT_OK with a "sex" or "avatarstatus" extra and finishes
 * at once, so a single choice returns per visit. The city buttons also store "onecity" and resend
 * the current sex. The search button runs UserIdFetchTask, whose reply arrives in onResult with
 * task id 1 and either opens the user's detail page or shows a dialog.
 */
package com.elvoria.dynamic.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.entity.NearTitleEntity;
import com.elvoria.nearby.task.UserIdFetchTask;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.Map;

public class DynamicFilterActivity extends BaseActivity implements
                                                       TaskCallback {
	private TextView girlButton;
	private TextView boyButton;
	
	private TextView noLimitButton;
	private TextView cityButton;
	private Button cancelButton;
	private TextView searchButton;
	private EditText searchEdit;
	private TextView cityNoLimitButton;
	private WaitDialog loadingDialog;
	/**
	 * 1 means boy and 2 means girl; any other value is treated as no limit when setting the
	 * buttons and building city results.
	 */
	private int selectedSex = 0;
	private LinearLayout cityTitle;
	private RelativeLayout cityButtonLayout;

	private TextView photoButton;
	private TextView photoAllButton;
	private TextView cityTitleLine;
	// 默认显示所有用户
	private int avatarStatus = 0;
	/**
	 * Replaced in onCreate by the "isNear" extra, which is null when the caller did not send it.
	 */
	private String isNear = "0";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_filter);
		
		isNear = getIntent().getStringExtra("isNear");
		
		 cityTitle = (LinearLayout) findViewById(R.id.city_title);
		 cityButtonLayout = (RelativeLayout) findViewById(R.id.city_button_box);
		 cityTitleLine = (TextView) findViewById(R.id.city_title_below_line);
		
		photoButton = (TextView) findViewById(R.id.photo_button);
		photoAllButton = (TextView) findViewById(R.id.photo_button_all);
		
		photoButton.setOnClickListener(clickListener);
		photoAllButton.setOnClickListener(clickListener);
		
		girlButton = (TextView) findViewById(R.id.sex_button_girl);
		girlButton.setOnClickListener(clickListener);
		boyButton = (TextView) findViewById(R.id.sex_button_boy);
		boyButton.setOnClickListener(clickListener);
		noLimitButton = (TextView) findViewById(R.id.sex_button_nolimit);
		noLimitButton.setOnClickListener(clickListener);
		TextView titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText("筛选");
		cancelButton = (Button) findViewById(R.id.leftButton);
		cancelButton.setText("取消");
		cancelButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		cancelButton.setOnClickListener(clickListener);
        searchButton=(TextView) findViewById(R.id.search_button);
        searchButton.setOnClickListener(clickListener);
        cityButton = (TextView) findViewById(R.id.city_button);
        cityButton.setOnClickListener(clickListener);
        cityNoLimitButton = (TextView) findViewById(R.id.city_button_nolimit);
        cityNoLimitButton.setOnClickListener(clickListener);
        searchEdit=(EditText) findViewById(R.id.search_edit);
    	searchEdit.addTextChangedListener(new TextWatcher(){  
    		  public void afterTextChanged(Editable s) {
    			  // Search is enabled only for 1 to 9 characters; for example, 10 characters or an
    			  // empty field disables it and swaps in the inactive background.
    			  if(searchEdit.getText().toString().length() > 0&& searchEdit.getText().toString().length()<=9){
    				  searchButton.setBackgroundResource(R.drawable.nearby_button_bg2);
    				  searchButton.setEnabled(true);
    			  }else{
    				  searchButton.setBackgroundResource(R.drawable.nearby_button_bg4);
    				  searchButton.setEnabled(false);
    			  }
    		    }  
    		  public void beforeTextChanged(CharSequence s, int start, int count,  
    		    int after) {  
    		  }  
    		  public void onTextChanged(CharSequence s, int start, int before,  
    		    int count) { 

    		  }  
    		});
	
    	
    	// A null or empty "isNear" fails this test, so such callers get the "_near" keys.
    	if(StringUtil.isNotEmpty(isNear) && isNear.equals("0")){
        	 selectedSex=SharePreferenceHelp.getInstance(DynamicFilterActivity.this).getIntValue("selectSex", 0);
        	 }else{
        		 selectedSex=SharePreferenceHelp.getInstance(DynamicFilterActivity.this).getIntValue("selectSex_near", 0);
        	 }
		if (selectedSex == 1)
			boyButton.setSelected(true);
		else if (selectedSex == 2)
			girlButton.setSelected(true);
		else
			noLimitButton.setSelected(true);
		
		// Any stored "onecity" other than 1 shows "no limit" as selected.
		if(SharePreferenceHelp.getInstance(this).getIntValue("onecity")==1)
			cityButton.setSelected(true);
	    else
	    	cityNoLimitButton.setSelected(true);
		
		if(isNear != null && isNear.equals("0")){
        	 avatarStatus=SharePreferenceHelp.getInstance(DynamicFilterActivity.this).getIntValue("avatarstatus", 0);
        	 }else{
        		 avatarStatus=SharePreferenceHelp.getInstance(DynamicFilterActivity.this).getIntValue("avatarstatus_near", 0);
        	 }

		if (avatarStatus == 0) 
			photoAllButton.setSelected(true);
	    else
			photoButton.setSelected(true);
		
		// 判断是否显示市选择
		String nearlistString = SharedPrefs.getString("nearlist","");
		// The city row, its title and its divider are hidden when the cached "nearlist" parses to
		// more than one entry; an empty cache or a list of one or fewer keeps them shown.
		if(!StringUtil.isEmpty(nearlistString)){
			ArrayList<NearTitleEntity> nearlist =(ArrayList<NearTitleEntity>) new Gson().fromJson(nearlistString,
					new TypeToken<ArrayList<NearTitleEntity>>() {
					}.getType());
			if (nearlist!= null && nearlist.size()>1) {
				cityTitle.setVisibility(View.GONE);
				cityTitleLine.setVisibility(View.GONE);
			    cityButtonLayout.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Handles the wrapper around the left button; clicks on the button itself go through
     * clickListener, which also finishes.
     */
    public void onClick(View v){
    	switch(v.getId())
    	{
         case R.id.rl_leftButton:
        	 finish();
        	 break;
    	} 
    }
    
    /**
     * Every branch except search updates the selection highlight, sets a result and finishes;
     * search keeps the screen open until onResult.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.sex_button_girl) {
				girlButton.setSelected(true);
				boyButton.setSelected(false);
				noLimitButton.setSelected(false);
				Intent intent = new Intent();
				intent.putExtra("sex", 2);
				DynamicFilterActivity.this.setResult(RESULT_OK, intent);
				finish();
			} else if (v.getId() == R.id.sex_button_boy) {
				boyButton.setSelected(true);
				girlButton.setSelected(false);
				noLimitButton.setSelected(false);
				Intent intent = new Intent();
				intent.putExtra("sex", 1);
				DynamicFilterActivity.this.setResult(RESULT_OK, intent);
				finish();
			} else if (v.getId() == R.id.sex_button_nolimit) {
				noLimitButton.setSelected(true);
				boyButton.setSelected(false);
				girlButton.setSelected(false);
				Intent intent = new Intent();
				// Sending 3 keeps "no limit" distinct from the 0 that DynamicActivityNew reads
				// when "sex" is absent.
				intent.putExtra("sex", 3);
				DynamicFilterActivity.this.setResult(RESULT_OK, intent);
				finish();
			}else if(v.getId() == R.id.leftButton){
				finish();
			}else if(v.getId() == R.id.search_button){
				if(NetworkUtil.hasNetwork()){
				// The dialog stays up until onResult dismisses it in each of its branches.
				loadingDialog = new WaitDialog(DynamicFilterActivity.this);
				loadingDialog.create();
				loadingDialog.display();
			  // The task reports back through this activity's TaskCallback.onResult with the typed
			  // text as its only parameter.
			  UserIdFetchTask task=new UserIdFetchTask(DynamicFilterActivity.this);
			  task.execute(new String[]{searchEdit.getText().toString()});
				}else{
					CustomizeDialog dialogs = new CustomizeDialog(
							DynamicFilterActivity.this);
					dialogs.setTitle("温馨提示");
					dialogs.showCenterMessage("网络异常，请检查网络");
					dialogs.setButtons(CustomzieHelp.DialogType.ok);
					dialogs.setButtonTexts("知道了", "", "");
					dialogs.show();
				}
			}else if(v.getId() == R.id.city_button){
				 EventReporter.trackEvent(73);
				// The city choice is stored here rather than returned, since the result carries
				// only sex.
				SharePreferenceHelp.getInstance(DynamicFilterActivity.this).setIntValue("onecity", 1);
				cityButton.setSelected(true);
				cityNoLimitButton.setSelected(false);
				Intent intent = new Intent();
				// The restored sex is resent so the caller rebroadcasts the same filter; for
				// example, selectedSex 0 sends 3, which the caller maps to gender "0".
				if (selectedSex == 1) intent.putExtra("sex", 1);
				else if (selectedSex == 2) intent.putExtra("sex", 2);
				else intent.putExtra("sex", 3);
				DynamicFilterActivity.this.setResult(RESULT_OK, intent);
				finish();
			}else if(v.getId() == R.id.city_button_nolimit){
				SharePreferenceHelp.getInstance(DynamicFilterActivity.this).setIntValue("onecity", 0);
				cityNoLimitButton.setSelected(true);
				cityButton.setSelected(false);
				Intent intent = new Intent();
				if (selectedSex == 1) intent.putExtra("sex", 1);
				else if (selectedSex == 2) intent.putExtra("sex", 2);
				else intent.putExtra("sex", 3);
				DynamicFilterActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
    		else if (v.getId() == R.id.photo_button_all) {
				photoAllButton.setSelected(true);
				photoButton.setSelected(false);
				Intent intent = new Intent();
				// Photo choices return only "avatarstatus" and store nothing here.
				intent.putExtra("avatarstatus", 0);
				DynamicFilterActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
    		else if(v.getId() == R.id.photo_button){
    			photoButton.setSelected(true);
    			photoAllButton.setSelected(false);
    			Intent intent = new Intent();
				intent.putExtra("avatarstatus", 1);
				DynamicFilterActivity.this.setResult(RESULT_OK, intent);
				finish();
    		}
    		
		}
	};
	@Override
	public final void onResult(int taskId, Map<String, Object> result) {
		switch (taskId){
		case 1:
			String[] userid=(String[])result.get("result");
    		if(userid[0]==null||userid[0].equals("0")){
    			if(userid[1]!=null&&userid[1].equals("404")){
        			if(loadingDialog!=null&&loadingDialog.isShowing())
          				loadingDialog.dismiss();
          			CustomizeDialog dialog = new CustomizeDialog(this);
          			dialog.setTitle("温馨提示");
          			dialog.showCenterMessage(userid[2]);
          			dialog.setButtons(CustomzieHelp.DialogType.ok);
          			dialog.setButtonTexts("知道了", "", "");
          			dialog.show();
    			}else{
    			if(loadingDialog!=null&&loadingDialog.isShowing())
    				loadingDialog.dismiss();
    			CustomizeDialog dialog = new CustomizeDialog(this);
    			dialog.setTitle("温馨提示");
    			dialog.showCenterMessage("品恋号不存在");
    			dialog.setButtons(CustomzieHelp.DialogType.ok);
    			dialog.setButtonTexts("知道了", "", "");
    			dialog.show();
    			}
    		}else{
    			if(loadingDialog!=null&&loadingDialog.isShowing())
    				loadingDialog.dismiss();
    			// The filter screen stays open beneath the detail page, so no result is returned
    			// for a search.
    			Intent intent = new Intent(DynamicFilterActivity.this, UserInfoDetailActivity.class);
    			intent.putExtra("userid", userid[0]);
    			startActivity(intent);
    		}
     	}
	}

}
