/*
 * Shows a confirmation that the gold coin amount from the "goldcoin" extra was recharged, and
 * marks the shared NetworkState tracker while the screen is open. The tracker is reset and set to
 * state 35 on creation, then reset again on back and on destroy.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvoria.control.util.NetworkState;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

public class ChargeSuccessActivity extends BaseActivity{
	private TextView tvChargeSuccess;
	private Button leftButton;
	private String goldcoin;
	/**
	 * This is a singleton shared with other screens, so every exit path resets it.
	 */
	NetworkState tracker = NetworkState.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_success_layout);
		Intent intent = getIntent();
		goldcoin = intent.getStringExtra("goldcoin");
		tvChargeSuccess = (TextView) findViewById(R.id.tv_charge_success);
		leftButton = (Button) findViewById(R.id.leftButton);
		// String.valueOf turns a missing extra into the text "null".
		tvChargeSuccess.setText(new StringBuilder(String.valueOf(goldcoin)).append("充值成功").toString());
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tracker.reset();   //清空状态
				finish();
				
			}
		});
		
		tracker.reset();
		tracker.setState(35); //进入充值成功页面
	}
	@Override
	protected void onDestroy() {
		tracker.reset();
		super.onDestroy();
	}

}
