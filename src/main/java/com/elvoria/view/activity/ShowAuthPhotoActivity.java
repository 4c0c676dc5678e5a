/*
 * Acts as the entry point for real-person verification. onCreate only sets the layout, opens
 * SetYourPhotoActivity and finishes, so the user goes straight to the capture screen. The rest is
 * a display path. authCallback asks UserNetApi for the avatar verification, keeps the returned
 * path under "AuthPhotoPath" in SharePreferenceHelp and hands it to postAvatarPath. The handler
 * then shows it in avatarView through ImageLoader.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

/**
 * 真人认证照片页，打开后直接跳转到拍照页
 */
public class ShowAuthPhotoActivity extends BaseActivity {

	private ImageView avatarView;

	/**
	 * Besides memory and disk caching, ImageScaleType.EXACTLY is set, which the car variant of
	 * this screen does not set.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).build();

	EventListener authCallback = new EventListener() {

		@Override
		public void onEvent(EventObject eventObject) {

			String[] authResult = UserNetApi.fetchAvatarVerify();

			// Success is the status string "0" at index 0; only then is index 1, the image path,
			// cached and displayed.
			if (authResult[0].equals("0")) {

				SharePreferenceHelp.getInstance(ShowAuthPhotoActivity.this).setStringValue("AuthPhotoPath", authResult[1]);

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

				// Only a path that StringUtil.isEmpty accepts as non-empty is sent to ImageLoader
				// with the options above.
				if (!StringUtil.isEmpty(avaterPath)) {

					ImageLoader.getInstance().displayImage(avaterPath, avatarView, displayOptions);
				}
				break;
			}
		}

	};

	/**
	 * Sends a what-0 Message carrying the value, so the image is set on the handler's thread, the
	 * one that built the activity.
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
		setContentView(R.layout.activity_show_auth_photo);
		// Starting the capture screen and finishing in the same call keeps this screen out of the
		// back stack.
		startActivity(new Intent(this, SetYourPhotoActivity.class));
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

				Intent intent = new Intent(ShowAuthPhotoActivity.this, SetYourPhotoActivity.class);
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
