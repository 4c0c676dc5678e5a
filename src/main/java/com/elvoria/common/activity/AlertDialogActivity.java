/*
 * Shows a dialog-styled, full-screen activity whose title, message and button labels come from
 * intent extras, and whose button actions depend on the "from" extra. onCreate picks the layout
 * from the "type" extra, binds the views, hides any part whose text is empty and attaches one
 * shared listener. That listener branches on the clicked view's id and on fromSource. Every path
 * through it ends in finish(), so the dialog closes after any tap on a wired view.
 */
package com.elvoria.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.view.Dynamic_Multipic_Activity;
import com.elvoria.more.view.MyWalletActivity;
import com.elvoria.view.activity.SetYourPhotoActivity;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

/**
 * 自定义弹出对话框
 * 
 */
public class AlertDialogActivity extends Activity {
	/**
	 * Hidden as a whole when cancel_text is empty, so the cancel button and whatever surrounds it
	 * in the layout disappear together.
	 */
	private LinearLayout cancelLayout;// 底部按钮上层布局
	private TextView titleView;// 对话框标题
	private TextView contentView;// 对话框显示文字
	private TextView cancelButton;// 取消按钮
	private TextView okButton;// 确定按钮
	/**
	 * Replaced in onCreate by the "from" extra, which is null when the caller omits it; the
	 * listener checks for null before comparing.
	 */
	private String fromSource = "";
	/**
	 * Looked up by id and may be null if the chosen layout lacks it; it is made visible only for
	 * the "dynamicauth" source.
	 */
	private CheckBox noMoreAskCheckBox = null;	
	private ImageView closeImage = null;
	private LinearLayout topCloseLayout = null;
	/**
	 * Read from the "type" extra: 1 selects the two-button layout, and anything else, including a
	 * missing extra (which yields 0), selects the default one.
	 */
	private int dialogType = 0;  //对话框类型
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both close views dismiss the dialog without any source-specific action.
			if (v.getId() == R.id.control_customize_dialog_view_top_layout_close || 
					v.getId() == R.id.control_customize_dialog_imgage_close) {
				finish();
				
			}else if (v.getId() == R.id.control_customize_dialog_button_cancel) {
				if (fromSource != null) {
					if (fromSource.equals("newChat")) {
						 // Sends a fixed chat text to the chat screen before closing; the
						 // "newChat" source does this on both the cancel and ok paths.
						 NewChatActivity.instance.sendChatText("余额不足");
					}else if(fromSource.equals("dynamicauth")){	//动态认证
						// Saves the checkbox state under the same key on both cancel and ok, so
						// the choice is kept whichever button is tapped.
						if (noMoreAskCheckBox != null) {
							SharePreferenceHelp.getInstance(AlertDialogActivity.this).setBooleanValue(
									"show_dynamic_auth_no_dialog",
									noMoreAskCheckBox.isChecked());
						}
						
						Intent intent = new Intent(AlertDialogActivity.this,
								Dynamic_Multipic_Activity.class);
						intent.putExtra("tempindex", 0);
						startActivity(intent);
					}
				}
				finish();
				
			}else if (v.getId() == R.id.control_customize_dialog_button_ok) {
				if (fromSource != null) {
					
					if(fromSource.equals("dynamicauth")){
						if (noMoreAskCheckBox != null) {
							SharePreferenceHelp.getInstance(AlertDialogActivity.this).setBooleanValue(
									"show_dynamic_auth_no_dialog",
									noMoreAskCheckBox.isChecked());
						}
						startActivity(new Intent(AlertDialogActivity.this, SetYourPhotoActivity.class));
					} else if (fromSource.equals("giftDetail")) {
						startActivity(new Intent(AlertDialogActivity.this,
								MyWalletActivity.class));
					} else if (fromSource.equals("newChat")) {
						startActivity(new Intent(AlertDialogActivity.this,
								MyWalletActivity.class));
						NewChatActivity.instance.sendChatText("余额不足");
					} else if (fromSource.equals("newChat_buyvip")) {
					
					} else if (fromSource.equals("guardDialog")) {
						startActivity(new Intent(AlertDialogActivity.this,
								MyWalletActivity.class));
					}else if (fromSource.equals("UserInfoDetailActivity")) {
					
					}else if (fromSource.equals("newChat_question")) {
						SharedPrefs.setBoolean("firstQuestion",true);
					}
				}

				finish();

			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes ahead
		// of the layout choice below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogType = getIntent().getIntExtra("type", 0);
		if(dialogType == 1){
			setContentView(R.layout.alert_dialog_layout_twobtn);
		}else{
			setContentView(R.layout.alert_dialog_layout);
		}
		
		cancelLayout = (LinearLayout) findViewById(R.id.control_customize_dialog_button_cancel_layout);
		titleView = (TextView) findViewById(R.id.control_customize_dialog_title);
		contentView = (TextView) findViewById(R.id.control_customize_dialog_view_switch);
		cancelButton = (TextView) findViewById(R.id.control_customize_dialog_button_cancel);
		okButton = (TextView) findViewById(R.id.control_customize_dialog_button_ok);
		noMoreAskCheckBox = (CheckBox) findViewById(R.id.confirm_cb);		
		topCloseLayout = (LinearLayout) findViewById(R.id.control_customize_dialog_view_top_layout_close);
		closeImage = (ImageView) findViewById(R.id.control_customize_dialog_imgage_close);
		// The close views are optional in the layouts, so listeners are attached only when they
		// are found.
		if (topCloseLayout != null) {		
			topCloseLayout.setOnClickListener(clickListener);
		}
		if (closeImage != null) {		
			closeImage.setOnClickListener(clickListener);
		}
		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		String ok_text = getIntent().getStringExtra("ok_text");
		String cancel_text = getIntent().getStringExtra("cancel_text");
		
		fromSource = getIntent().getStringExtra("from");
		if (fromSource != null) {
			if ("dynamicauth".equals(fromSource)) {
				if (noMoreAskCheckBox != null) {
					noMoreAskCheckBox.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Each text is shown when StringUtil.isEmpty reports it non-empty; otherwise its view is
		// hidden, e.g. a missing ok_text hides the ok button.
		if (!StringUtil.isEmpty(title)) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(content)) {
			contentView.setText(content);
		} else {
			contentView.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(ok_text)) {
			okButton.setText(ok_text);
		} else {
			okButton.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(cancel_text)) {
			cancelButton.setText(cancel_text);
		} else {
			cancelLayout.setVisibility(View.GONE);
		}
		
	}
}
