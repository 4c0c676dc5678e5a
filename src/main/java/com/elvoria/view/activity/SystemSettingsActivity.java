/*
 * Binds four notification check boxes to the current user's UserSet, read from UserSetDao in both
 * onCreate and onResume, with a new default UserSet when the DAO returns none. A row click flips
 * its box and the matching UserSet field. It then saves locally, passes the UserSet to
 * SipMessageReceiver and uploads it through an EventBus. System sound uses inverted encoding, with
 * 0 meaning checked. Shake is also mirrored to the "set2VibratorMode" preference, and the mute row
 * opens SetMuteActivity.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.model.dao.UserSetDao;
import com.elvoria.model.entity.UserSet;
import com.elvoria.model.net.entry.UserSettingApi;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

public class SystemSettingsActivity extends BaseActivity{
	private RelativeLayout receiveMessageLayout;
	private RelativeLayout noMessageLayout;
	private RelativeLayout systemSoundLayout;
	private RelativeLayout muteLayout;
	private RelativeLayout shakeLayout;

	private CheckBox receiveMessageCheckBox;
	private CheckBox noMessageCheckBox;
	private CheckBox systemSoundCheckBox;
	private CheckBox shakeCheckBox;

	private UserSet userSet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 SetActivityBackBound(null);
		 
		 userSet = (UserSet) getIntent().getSerializableExtra("userSet"); 
		 
		 setContentView(R.layout.layout_system_set);
		 
		 TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		 titleTextView.setText("新消息通知");

		 receiveMessageLayout = (RelativeLayout) findViewById(R.id.receive_message_layout);
		 receiveMessageCheckBox = (CheckBox) findViewById(R.id.receive_message_checkbox);
		 noMessageLayout = (RelativeLayout) findViewById(R.id.receive_message_nomessage_layout);
		 noMessageCheckBox = (CheckBox) findViewById(R.id.receive_message_nomessage_checkbox) ;
		 systemSoundLayout = (RelativeLayout) findViewById(R.id.use_system_sound_layout);
		 systemSoundCheckBox = (CheckBox) findViewById(R.id.use_system_sound_checkbox);
		 
		 shakeLayout = (RelativeLayout) findViewById(R.id.set_shake_layout);
		 shakeCheckBox = (CheckBox) findViewById(R.id.set_shake_checkbox);
		 			
		 muteLayout = (RelativeLayout) findViewById(R.id.use_sound_of_layout);
		 
		 //从数据库中拿出userSet数据
		 userSet = UserSetDao.getUserSet(ApplicationBase.userInfo.getUserid());
		 // Falling back to a new UserSet keeps the click handlers from writing fields into null.
		 if (userSet == null) {
		 	userSet = new UserSet();
		 }
		 refreshCheckBoxes(userSet);
		 
		 receiveMessageLayout.setOnClickListener(clickListener);
		 noMessageLayout.setOnClickListener(clickListener);
		 systemSoundLayout.setOnClickListener(clickListener);
		 shakeLayout.setOnClickListener(clickListener);
		 muteLayout.setOnClickListener(clickListener);
		 
		 // The back listener is an empty callback, so pressing back triggers no extra work here.
		 setOnBackListener(noopCallback);
	}
	
	//同步到服务器
	private void uploadUserSet() {
		EventBus eventBus = new EventBus();
		eventBus.setListener(saveSettingsCallback);
		eventBus.post(new EventObject(null, userSet));
		eventBus.execute();
	}
	
	/**
	 * Reloads from the DAO each time the screen resumes, so changes made in SetMuteActivity show
	 * when it returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//从数据库中拿出userSet数据
		userSet = UserSetDao.getUserSet(ApplicationBase.userInfo.getUserid());
		if (userSet == null) {
		 	userSet = new UserSet();
		}
		refreshCheckBoxes(userSet);
	}
	
	

	/**
	 * A value of 1 means checked for receive, no-message and shake, so any other value such as 2
	 * leaves the box unchecked. System sound is checked only when it equals exactly 0. The last
	 * two checks read the userSet field, and both callers pass that same field.
	 */
	private void refreshCheckBoxes(UserSet userFromDao) {
		if (1 == userFromDao.m_receive_message) {
			receiveMessageCheckBox.setChecked(true);
		}
		else {
			receiveMessageCheckBox.setChecked(false);
		}
		if (1 == userFromDao.m_receive_message_nomessage) {
			noMessageCheckBox.setChecked(true);
		}
		else {
			noMessageCheckBox.setChecked(false);
		}

		if (userSet.m_system_sound == 0) {
			systemSoundCheckBox.setChecked(true);
		} else{
			systemSoundCheckBox.setChecked(false);
		}
		
		if (1 == userSet.m_shake) {
			shakeCheckBox.setChecked(true);
		}
		else {
			shakeCheckBox.setChecked(false);
		}
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_leftButton:
				finish();
				break;

			// Every toggle keeps the same order: update the box and the field, save locally,
			// update SipMessageReceiver, then upload.
			case R.id.receive_message_layout:
				if (receiveMessageCheckBox.isChecked()) {
					receiveMessageCheckBox.setChecked(false);
					userSet.m_receive_message = 0;
				}
				else {
					receiveMessageCheckBox.setChecked(true);
					userSet.m_receive_message = 1;
				}
			
				//保存设置
				UserSetDao.save(userSet);
				//设置SIP信息接收器
				SipMessageReceiver.getInstance().setUserSet(userSet);
				//同步到服务器
				uploadUserSet();
				
				break;
				
			case R.id.receive_message_nomessage_layout:
				if (noMessageCheckBox.isChecked()) {
					noMessageCheckBox.setChecked(false);
					userSet.m_receive_message_nomessage = 0;
				}
				else {
					noMessageCheckBox.setChecked(true);
					userSet.m_receive_message_nomessage = 1;
				}
				
				//保存设置
				UserSetDao.save(userSet);
				SipMessageReceiver.getInstance().setUserSet(userSet);
				uploadUserSet();
				
				break;
				
			// Inverted compared with the other rows: checking the box stores 0 and unchecking it
			// stores 1.
			case R.id.use_system_sound_layout:
				if (systemSoundCheckBox.isChecked()) {
					systemSoundCheckBox.setChecked(false);
					userSet.m_system_sound = 1;
				}
				else {
					systemSoundCheckBox.setChecked(true);
					userSet.m_system_sound = 0;
				}
				//保存设置
				UserSetDao.save(userSet);
				SipMessageReceiver.getInstance().setUserSet(userSet);
				uploadUserSet();
				
				
				break;
				
			// Besides UserSet, the shake choice is also written to the boolean preference
			// "set2VibratorMode" through the application context.
			case R.id.set_shake_layout:
				if (shakeCheckBox.isChecked()) {
					shakeCheckBox.setChecked(false);
					userSet.m_shake = 0;
					SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("set2VibratorMode", false);
				}
				else {
					shakeCheckBox.setChecked(true);
					userSet.m_shake = 1;
					SharePreferenceHelp.getInstance(ApplicationBase.instance).setBooleanValue("set2VibratorMode", true);
				}
				
				//保存设置
				UserSetDao.save(userSet);
				SipMessageReceiver.getInstance().setUserSet(userSet);
				uploadUserSet();
				
				break;
				
			case R.id.use_sound_of_layout:
				Intent intent = new Intent(SystemSettingsActivity.this, SetMuteActivity.class);
				// Any setting changed there is picked up by the DAO reload in onResume.
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
		
	};
	
	
	
	EventListener noopCallback = new EventListener() {
		@Override
		public void onEvent(EventObject event) {
			
		}
	};
	/**
	 * Returns at once when event.success is set; otherwise it passes the event's data, the posted
	 * UserSet, to UserSettingApi.saveUserSet.
	 */
	EventListener    saveSettingsCallback = new EventListener() {
		@Override
		public void onEvent(EventObject event) {
			 if(event.success) return;
			
			  UserSettingApi.saveUserSet((UserSet)event.getData());
		    
		}
	};
		
	/**
	 * Both back-button ids finish the activity; all other ids do nothing.
	 */
	public void onClick(View v)
  {
    switch (v.getId())
    {
    
    case R.id.leftButton:
    case R.id.rl_leftButton:
       finish();
       break;
    
    default:
      break;
    }
  }
	
}
