/*
 * Settings menu screen that binds one click listener to the back button, its larger touch area and
 * four rows. onClick either finishes the screen or opens the matching screen. Three of the rows
 * also report a numeric event before navigating, but the about row does not.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvoria.control.tools.EventReporter;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.SetAboutActivity;
import com.elvoria.view.activity.SetNotDisturbActivity;
import com.elvoria.view.activity.SystemSettingsActivity;
import com.telrivio.R;

/**
 * 设置：新消息提醒、勿扰、黑名单、关于。
 */
public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each id here needs a case in onClick, because an id without one falls to default and does
	 * nothing. Each id also has to exist in more_setting_layout, or setOnClickListener is called
	 * on null.
	 */
	private static final int[] ROW_IDS = { R.id.rl_leftButton, R.id.leftButton, R.id.rl_set_message,
			R.id.rl_set_not_disturb, R.id.rl_set_blacklist, R.id.rl_set_about };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting_layout);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.settings);
		for (int i = 0; i < ROW_IDS.length; i++) {
			findViewById(ROW_IDS[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			finish();
			break;
		case R.id.rl_set_message:
			// Event ids 61, 62 and 63 are fixed, one per row.
			EventReporter.trackEvent(61);
			startActivity(new Intent(this, SystemSettingsActivity.class));
			break;
		case R.id.rl_set_not_disturb:
			EventReporter.trackEvent(62);
			startActivity(new Intent(this, SetNotDisturbActivity.class));
			break;
		case R.id.rl_set_blacklist:
			EventReporter.trackEvent(63);
			startActivity(new Intent(this, BlackListActivity.class));
			break;
		case R.id.rl_set_about:
			startActivity(new Intent(this, SetAboutActivity.class));
			break;
		default:
			break;
		}
	}
}
