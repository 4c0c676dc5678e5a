/*
 * Shows a full-screen upgrade notice and draws the new level, from the "level" extra, as up to two
 * digit images. The tens image is hidden for single-digit levels. The whole level row is hidden
 * when the level is empty or its last two digits are both zero. The ok and cancel choices record
 * separate tracking events, and ok opens the share screen.
 */
package com.elvoria.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.util.NetworkState;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.view.ShareUsActivity;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

public class UserUpgradeActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout levelLayout,okLayout,cancelLayout;
	private ImageView tensImage,unitsImage;
	/**
	 * Kept as the raw string; parsing happens once in onCreate.
	 */
	private String level = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.customize_upgrade_dialog);
		level = getIntent().getStringExtra("level");
		levelLayout = (LinearLayout) this.findViewById(R.id.user_level);
		tensImage = (ImageView) this.findViewById(R.id.iv_user_level1);
		unitsImage = (ImageView) this.findViewById(R.id.iv_user_level2);
		if(!StringUtil.isEmpty(level)){
			// A non-numeric level makes Long.parseLong throw NumberFormatException.
			Long levelNumber = Long.parseLong(level);
			// Only the last two digits are shown: level 37 gives tens 3 and units 7, and level 137
			// also gives 3 and 7.
			int units = (int)(levelNumber%10);
			int tens = (int)(levelNumber/10%10);
			int tensDrawable = 0;
			int unitsDrawable = 0;
			// Level 100 yields tens 0 and units 0 and lands in the else branch, hiding the row.
			if(tens!=0||units!=0){
				levelLayout.setVisibility(View.VISIBLE);
				tensImage.setVisibility(View.VISIBLE);
				unitsImage.setVisibility(View.VISIBLE);
				switch(tens){
				case 1:
					tensDrawable = R.drawable.ms_clss_digital_1;
					break;
				case 2:
					tensDrawable = R.drawable.ms_clss_digital_2;
					break;
				case 3:
					tensDrawable = R.drawable.ms_clss_digital_3;
					break;
				case 4:
					tensDrawable = R.drawable.ms_clss_digital_4;
					break;
				case 5:
					tensDrawable = R.drawable.ms_clss_digital_5;
					break;
				case 6:
					tensDrawable = R.drawable.ms_clss_digital_6;
					break;
				case 7:
					tensDrawable = R.drawable.ms_clss_digital_7;
					break;
				case 8:
					tensDrawable = R.drawable.ms_clss_digital_8;
					break;
				case 9:
					tensDrawable = R.drawable.ms_clss_digital_9;
					break;
				case 0:
					tensDrawable = R.drawable.ms_clss_digital_0;
					// Level 5 gives tens 0, so only the units image stays visible.
					tensImage.setVisibility(View.GONE);
					break;
				}
				switch(units){
				case 1:
					unitsDrawable = R.drawable.ms_clss_digital_1;
					break;
				case 2:
					unitsDrawable = R.drawable.ms_clss_digital_2;
					break;
				case 3:
					unitsDrawable = R.drawable.ms_clss_digital_3;
					break;
				case 4:
					unitsDrawable = R.drawable.ms_clss_digital_4;
					break;
				case 5:
					unitsDrawable = R.drawable.ms_clss_digital_5;
					break;
				case 6:
					unitsDrawable = R.drawable.ms_clss_digital_6;
					break;
				case 7:
					unitsDrawable = R.drawable.ms_clss_digital_7;
					break;
				case 8:
					unitsDrawable = R.drawable.ms_clss_digital_8;
					break;
				case 9:
					unitsDrawable = R.drawable.ms_clss_digital_9;
					break;
				case 0:
					unitsDrawable = R.drawable.ms_clss_digital_0;
					break;
				// Java remainders keep the sign, so level -5 gives units -5 and tens 0, and this
				// case applies.
				default:
					// 负数等级时个位沿用十位的图片
					unitsDrawable = tensDrawable;
					break;
				}
				tensImage.setBackgroundResource(tensDrawable);
				unitsImage.setBackgroundResource(unitsDrawable);
			}else{
				levelLayout.setVisibility(View.GONE);
			}
		}else{
			levelLayout.setVisibility(View.GONE);
		}
		okLayout = (LinearLayout) this.findViewById(R.id.control_customize_dialog_button_ok_layout);
		cancelLayout = (LinearLayout) this.findViewById(R.id.control_customize_dialog_button_cancel_layout);
		// Resetting first clears any earlier state before the new state is set.
		NetworkState.getInstance().reset();
		NetworkState.getInstance().setState(36);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.control_customize_dialog_button_ok_layout:
			// Ok and cancel record different event codes, 67 and 68, so the two choices can be
			// told apart.
			EventReporter.trackEvent(67);
			Intent intent = new Intent(UserUpgradeActivity.this,ShareUsActivity.class);
			// "fromindex" 1 tells ShareUsActivity which screen opened it.
			intent.putExtra("fromindex", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.control_customize_dialog_button_cancel_layout:
			EventReporter.trackEvent(68);
			finish();
			break;
		}
	}
}
