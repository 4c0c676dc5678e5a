/*
 * Edits the do-not-disturb setting for voice messages: an on/off switch plus a start and end time.
 * onCreate reads the stored UserSet for the saved user id and shows the time row only when the
 * flag is 1. Each change goes to UserSetDao.saveSoundSetting at once, always with the current
 * soundFlag, startTime and endTime together.
 */
package com.elvoria.view.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvoria.control.util.StringUtil;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.entity.UserSet;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.util.Calendar;

/**
 * 
 * 消息免扰设置
 * 
 * 
 */
public class SetMuteActivity extends BaseActivity {
	private CheckBox receiveSoundCheckBox;
	private RelativeLayout receiveSoundLayout;
	private Button backButton;
	private UserSet userSet;
	private RelativeLayout soundTimeLayout; // 语音开关的展开界面
	private TextView startTimeText; // 开始时间
	private TextView endTimeText; // 结束时间
	private TimePickerDialog timePickerDialog; // 时间设置对话框
	private Calendar cal;
	/**
	 * Defaults are kept when the stored times are empty. Times use "H:MM" with an unpadded hour,
	 * as in "8:00".
	 */
	private String startTime = "22:00"; // 默认开始时间
	private String endTime = "8:00"; // 默认结束时间
	/**
	 * 1 means on and 0 means off, kept in step with the checkbox. If no UserSet is found, it stays
	 * 0 and the checkbox keeps its layout state.
	 */
	private int soundFlag;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_mute_layout);
		SetActivityBackBound(null);

		receiveSoundCheckBox = (CheckBox) findViewById(R.id.receive_mute_sound_checkbox);
		receiveSoundLayout = (RelativeLayout) findViewById(R.id.receive_mute_sound_layout);
		backButton = (Button) findViewById(R.id.view_mute_button_return);
		soundTimeLayout = (RelativeLayout) findViewById(R.id.mute_sound_rel_text);
		startTimeText = (TextView) findViewById(R.id.mute_sound_time_start_text);
		endTimeText = (TextView) findViewById(R.id.mute_sound_time_end_text);

		cal = Calendar.getInstance();

		// 初始化时取userSet信息
		userSet = UserSetDao.getUserSet(SharePreferenceHelp.getInstance(
				ApplicationBase.instance).getStringValue("userid"));
		// 通过userSet标志位，来判断是否选中
		if (userSet != null) {
			// Stored times are read only when the flag is 1; otherwise the defaults stay and are
			// saved by the next toggle.
			soundFlag = userSet.Sound_Of_Start_Boolean;
			if (1 == userSet.Sound_Of_Start_Boolean) {
				receiveSoundCheckBox.setChecked(true);
				soundTimeLayout.setVisibility(View.VISIBLE);

				if (!StringUtil.isEmpty(userSet.m_sound_of_start)) {
					startTime = userSet.m_sound_of_start;
				}
				if (!StringUtil.isEmpty(userSet.m_sound_of_end)) {
					endTime = userSet.m_sound_of_end;
				}
				startTimeText.setText(startTime);
				endTimeText.setText(endTime);

			} else {
				receiveSoundCheckBox.setChecked(false);
				soundTimeLayout.setVisibility(View.GONE);
			}
		}

		receiveSoundLayout.setOnClickListener(clickListener);
		startTimeText.setOnClickListener(clickListener);
		endTimeText.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.receive_mute_sound_layout:
				if (receiveSoundCheckBox.isChecked()) {
					receiveSoundCheckBox.setChecked(false);
					soundTimeLayout.setVisibility(View.GONE);
					soundFlag = 0;
				} else {
					receiveSoundCheckBox.setChecked(true);
					soundTimeLayout.setVisibility(View.VISIBLE);
					soundFlag = 1;
				}
				// Toggling also saves the current times, so turning the switch on stores the times
				// on screen.
				UserSetDao.saveSoundSetting(soundFlag, startTime, endTime);
				break;
			// 语音开始时间设置
			case R.id.mute_sound_time_start_text:
				timePickerDialog = new TimePickerDialog(SetMuteActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// Only the minute is zero-padded: hour 9 and minute 5 give "9:05",
								// and hour 22 and minute 30 give "22:30".
								if (minute >= 10) {
									startTime = hourOfDay + ":" + minute;
									startTimeText.setText(startTime);
								} else {
									startTime = hourOfDay + ":0" + minute;
									startTimeText.setText(startTime);
								}
								UserSetDao.saveSoundSetting(soundFlag,
										startTime, endTime);
							}
						}, cal.get(Calendar.HOUR_OF_DAY), 0, true);
				timePickerDialog.show();
				break;
			// 语音结束时间设置
			case R.id.mute_sound_time_end_text:
				timePickerDialog = new TimePickerDialog(SetMuteActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								if (minute >= 10) {
									endTime = hourOfDay + ":" + minute;
									endTimeText.setText(endTime);
								} else {
									endTime = hourOfDay + ":0" + minute;
									endTimeText.setText(endTime);
								}
								UserSetDao.saveSoundSetting(soundFlag,
										startTime, endTime);
							}
						}, cal.get(Calendar.HOUR_OF_DAY), 0, true);
				timePickerDialog.show();
				break;
			// The last case, so it needs no break.
			case R.id.view_mute_button_return:
				finish();
			}
		}
	};
}
