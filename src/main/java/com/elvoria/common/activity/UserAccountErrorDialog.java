/*
 * Reuses the guard dialog layout as a full-screen notice for an account error. The message comes
 * from the "erronContant" extra and is shown under a fixed title, with the guard section hidden.
 * Only the second button stays visible, and tapping it closes the activity.
 */
package com.elvoria.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.chat.activity.GiftShopActivity;
import com.elvoria.common.image.ImageDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.R;

public class UserAccountErrorDialog extends Activity{
	private TextView nameText,contactText,secondButtonText,firstButtonText;
	private ImageView guardHeadImage,myGuardHeadImage;
	private LinearLayout btn1Layout,btn2Layout;
	String errorText = "";
	private RelativeLayout guardLayout;
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build();
	private String placeholder = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guard_dialog_layout);
		// The extra key is read exactly as spelled here, so senders must use the same string.
		errorText = this.getIntent().getStringExtra("erronContant");
		nameText = (TextView) this.findViewById(R.id.txt_gruard_name);
		contactText = (TextView) this.findViewById(R.id.txt_gurad_contact);
		secondButtonText = (TextView) this.findViewById(R.id.txt_gurad_btn_two);
		firstButtonText = (TextView) this.findViewById(R.id.txt_gurad_btn_one);
		guardHeadImage = (ImageView) this.findViewById(R.id.img_guard_head);
		myGuardHeadImage = (ImageView) this.findViewById(R.id.img_my_guard_head);
		btn1Layout = (LinearLayout) this.findViewById(R.id.layout_btn1);
		btn2Layout = (LinearLayout) this.findViewById(R.id.layout_btn2);
		guardLayout = (RelativeLayout) this.findViewById(R.id.relative_my_guard);
		btn1Layout.setOnClickListener(clickListener);
		btn2Layout.setOnClickListener(clickListener);
		// The guard section is removed with GONE, while the first button below uses INVISIBLE so
		// it keeps its space and the second button stays in place.
		guardLayout.setVisibility(View.GONE);
		nameText.setText("温馨提示");
		contactText.setText(errorText);
		btn1Layout.setVisibility(View.INVISIBLE);
		secondButtonText.setText("我知道了");
		guardHeadImage.setBackgroundResource(R.drawable.xiaomo);
	}

	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// No break here: after starting the shop this case falls through into the close case.
			case R.id.layout_btn1:
				Intent intent = new Intent(UserAccountErrorDialog.this,GiftShopActivity.class);
				startActivity(intent);
				// 打开商城后同样关闭对话框
			case R.id.layout_btn2:
				finish();
				break;
			}
		}
	};

}
