/*
 * Shows a full-screen image, then on a background thread sends a broadcast with event_tag 2, waits
 * two seconds, opens MainTabActivity and closes itself.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;

import com.elvoria.view.BaseActivity;
import com.telrivio.R;

public class LoadindActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageView mImageView = new ImageView(this);
		mImageView.setImageResource(R.drawable.ms_users);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(mImageView);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent mIntent = new Intent("com.telrivio.IICallService.nofince");
				mIntent.putExtra("event_tag", 2);
				sendBroadcast(mIntent);
				
				// The sleep runs on the background thread, so the image stays on screen for two
				// seconds.
				SystemClock.sleep(2000);
				openActivity(new Intent(LoadindActivity.this, MainTabActivity.class));
				finish();
			};
		}).start();
		
	}

}
