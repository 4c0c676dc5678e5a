/*
 * Builds a user's level screen from three string extras of the launching Intent: the current and
 * next experience shown as text, the level drawn as one or two digit images inside a frame chosen
 * by level range, and a progress bar of experience against next experience. onClick handles the
 * back button, the upgrade row, which opens a help page, and the share row, which opens a share
 * screen; each row logs an event first.
 */
package com.elvoria.nearby.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.view.ShareUsActivity;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.SetHelpActivity;
import com.telrivio.R;

public class LevelActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout shareLayout,upgradeLayout,levelLayout;
	private  TextView expText, nextExpText,hintText;
	private ImageView  levelOnesView, levelTensView;
	private ProgressBar progressBar;
	private Button backButton;
	/**
	 * These hold the raw Intent extras. experience and nextExperience are later passed to
	 * Integer.parseInt, so both must hold integer text even when the level is empty.
	 */
	private String userLevel = "";
	private String experience = "";
	private String nextExperience = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_level);
		Intent intent = getIntent();
		userLevel = intent.getStringExtra("userLevel");
		experience = intent.getStringExtra("experience");
		nextExperience = intent.getStringExtra("nextexperience");
		expText = (TextView) findViewById(R.id.tv_num1);
		nextExpText = (TextView) findViewById(R.id.tv_num2);
		progressBar = (ProgressBar)findViewById(R.id.level_pro_bar);
		backButton=(Button)findViewById(R.id.leftButton);
		upgradeLayout = (RelativeLayout) findViewById(R.id.upgrade_layout);
		shareLayout=(RelativeLayout) findViewById(R.id.share_layout);
		levelLayout = (RelativeLayout)findViewById(R.id.user_level);
		levelTensView = (ImageView)findViewById(R.id.iv_user_level1);
		levelOnesView = (ImageView)findViewById(R.id.iv_user_level2);
		hintText = (TextView)findViewById(R.id.txt);
		
		expText.setText(experience);
		nextExpText.setText(nextExperience);
		// With an empty level, both digit images are cleared with resource 0, and the frame and
		// hint keep their layout defaults.
		if (!StringUtil.isEmpty(userLevel)) {
			int tens;
			int ones;
			Long level = StringUtil.toLong(userLevel);
			// Level 1 gets the five-a-day greeting hint and levels 2 and up get the twenty-a-day
			// one; lower levels keep the layout's hint text.
			if(level == 1){
				hintText.setText("每日可向5人打招呼");
			}else if(level >= 2){
				hintText.setText("每日可向20人打招呼");
			}
			// Only the last two digits are drawn: level 37 gives tens 3 and ones 7, and level 125
			// gives tens 2 and ones 5.
			ones = (int) (level%10);/*获取等级的个位数*/
			tens = (int) (level/10%10);/*获取等级的十位数*/
			// When both digits are zero, as for levels 0 and 100, the whole badge is hidden.
			if(tens == 0 && ones == 0){
				levelLayout.setVisibility(View.GONE);
			}else {
				levelLayout.setVisibility(View.VISIBLE);
				levelTensView.setVisibility(View.VISIBLE);
				levelOnesView.setVisibility(View.VISIBLE);
				int tensId = 0;/*十位数对应的drawable id*/
				int onesId = 0;/*个位数对应的drawable id*/
				switch (tens) {
				// A zero tens digit hides the tens image, so level 7 renders as a single digit.
				case 0:
					tensId = R.drawable.ms_level_big_0;/*0的图片*/
					levelTensView.setVisibility(View.GONE);
					break;
				case 1:
					tensId = R.drawable.ms_level_big_1;/*1的图片*/
					break;
				case 2:
					tensId = R.drawable.ms_level_big_2;/*2的图片*/
					break;
				case 3:
					tensId = R.drawable.ms_level_big_3;/*3的图片*/
					break;
				case 4:
					tensId = R.drawable.ms_level_big_4;/*4的图片*/
					break;
				case 5:
					tensId = R.drawable.ms_level_big_5;/*5的图片*/
					break;
				case 6:
					tensId = R.drawable.ms_level_big_6;/*6的图片*/
					break;
				case 7:
					tensId = R.drawable.ms_level_big_7;/*7的图片*/
					break;
				case 8:
					tensId = R.drawable.ms_level_big_8;/*8的图片*/
					break;
				case 9:
					tensId = R.drawable.ms_level_big_9;/*9的图片*/
					break;
				default:
					break;
				}
				levelTensView.setBackgroundResource(tensId);
				switch (ones) {
				case 0:
					onesId = R.drawable.ms_level_big_0;/*0的图片*/
					break;
				case 1:
					onesId = R.drawable.ms_level_big_1;/*1的图片*/
					break;
				case 2:
					onesId = R.drawable.ms_level_big_2;/*2的图片*/
					break;
				case 3:
					onesId = R.drawable.ms_level_big_3;/*3的图片*/
					break;
				case 4:
					onesId = R.drawable.ms_level_big_4;/*4的图片*/
					break;
				case 5:
					onesId = R.drawable.ms_level_big_5;/*5的图片*/
					break;
				case 6:
					onesId = R.drawable.ms_level_big_6;/*6的图片*/
					break;
				case 7:
					onesId = R.drawable.ms_level_big_7;/*7的图片*/
					break;
				case 8:
					onesId = R.drawable.ms_level_big_8;/*8的图片*/
					break;
				case 9:
					onesId = R.drawable.ms_level_big_9;/*9的图片*/
					break;
				// Because level % 10 lies in -9..9, this branch is reached only for a negative
				// level, and it then reuses the tens image.
				default:
					onesId = tensId;
					break;
				}
				levelOnesView.setBackgroundResource(onesId);
			}
			// Levels 1 to 9 show only the ones digit, whatever the switch above decided.
			if(level >=1 && level <=9){
				levelTensView.setVisibility(View.GONE);
			}
			/*按等级范围设置边框图: 1~3, 4~9, 10~99*/
			if(level >=1 && level < 4){
				levelLayout.setBackgroundResource(R.drawable.ms_level_big_icon1);
			}else if (level >=4 && level < 10) {
				levelLayout.setBackgroundResource(R.drawable.ms_level_big_icon2);
			}else if (level >=10 && level < 100) {
				levelLayout.setBackgroundResource(R.drawable.ms_level_big_icon3);
			}
			
			
		}else {
			levelOnesView.setBackgroundResource(0);
			levelTensView.setBackgroundResource(0);
		}
		
		/*计算进度条值*/
		int exp = Integer.parseInt(experience);
		int nextExp = Integer.parseInt(nextExperience);
		int progress = 0;
		// The percentage is rounded up and capped at 100. Exp 1 of 3 gives 100/3 = 33 with
		// remainder 1, so 34; exp 7 of 20 gives exactly 35. A next experience of 0 leaves the bar
		// at 0 instead of dividing by zero.
		if(nextExp!=0){
			progress = (exp * 100) / nextExp;
			if((exp * 100)%nextExp > 0){
				progress = progress + 1;
			}
			if(progress>100){
				progress = 100;
			}
		}
		progressBar.setProgress(progress);
		progressBar.setBackgroundResource(R.drawable.ms_persona_rating_progress_bar2);
	}
	
	
	@Override
	public void onClick(View arg0) {
		// Back finishes the screen. The upgrade row logs event 59 and opens the help page named
		// "express" through openActivity. The share row logs event 60 and starts the share screen
		// with fromindex 6.
		switch(arg0.getId()){
		case R.id.leftButton:
			finish();
			break;
		case R.id.upgrade_layout:
			EventReporter.trackEvent(59);
			Intent intent = new Intent(this, SetHelpActivity.class);
			intent.putExtra("helpName" , "express");
			openActivity(intent);
			break;
		case R.id.share_layout:
			EventReporter.trackEvent(60);
			Intent intents = new Intent(this, ShareUsActivity.class);
			intents.putExtra("fromindex", 6);
			startActivity(intents);
			break;
		}
	}
}
