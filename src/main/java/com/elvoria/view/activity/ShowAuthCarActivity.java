/*
 * Serves as a pass-through entry for car verification: onCreate sets its layout, starts
 * SetYourCarActivity and finishes at once. The other members form a display path. authCallback
 * fetches the car verification result, stores its second element under "AuthCarPath" in
 * SharePreferenceHelp and posts it through postAvatarPath. The handler then loads that path into
 * avatarView with ImageLoader.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.elvoria.control.event.EventObject;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.entry.UserNetApi;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

/**
 * 汽车认证照片页，打开后直接跳转到拍照页
 */
public class ShowAuthCarActivity extends BaseActivity {

	private ImageView avatarView;

	/**
	 * Images shown with these options are kept in both the memory cache and the disk cache.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.build();

	EventListener authCallback = new EventListener() {

		@Override
		public void onEvent(EventObject eventObject) {

			String[] authResult = UserNetApi.fetchCarVerify();

			// Index 0 is a status string, where "0" counts as success, and index 1 is the image
			// path; on any other status nothing is stored or shown.
			if (authResult[0].equals("0")) {

				SharePreferenceHelp.getInstance(ShowAuthCarActivity.this).setStringValue("AuthCarPath", authResult[1]);

				postAvatarPath(authResult[1]);
				
			}

		}

	};

	// 显示图片的handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String avaterPath = (String) msg.obj;

				// A path that StringUtil.isEmpty rejects is skipped instead of being passed to
				// ImageLoader.
				if (!StringUtil.isEmpty(avaterPath)) {

					ImageLoader.getInstance().displayImage(avaterPath, avatarView, displayOptions);
				}
				break;
			}
		}

	};

	/**
	 * Wraps the value in a what-0 Message, so the handler displays it on the thread that created
	 * the activity whichever thread calls this.
	 */
	public final void postAvatarPath(Object avaterPath) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = avaterPath;
		handler.sendMessage(msg);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_auth_car);
		// Finishing right after startActivity drops this screen from the back stack, so going back
		// from the capture screen does not land here.
		startActivity(new Intent(this, SetYourCarActivity.class));
		finish();
	}

	public void onClick(View f) {
		int itemID = f.getId();
		switch (itemID) {
		case R.id.button_left:
		case R.id.ll_button_left:
			finish();
			break;

		default:
			break;
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int buttonId = v.getId();
			switch (buttonId) {
			case R.id.button_right:

				Intent intent = new Intent(ShowAuthCarActivity.this, SetYourCarActivity.class);
				postAvatarPath(intent);
				finish();

				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}
