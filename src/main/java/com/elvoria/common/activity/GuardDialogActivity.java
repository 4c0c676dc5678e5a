/*
 * Shows, as a full-screen dialog, the guard relationship between a profile user (the "userinfo"
 * extra) and that user's current guard (the "guardInfo" extra), with texts picked by whether a
 * guard exists, the guard's or user's gender, a gold threshold and whether the logged-in user is
 * the profile owner or the guard. The first button opens the gift shop for the user. The second
 * button closes the dialog. The third asks for confirmation and then starts RejectWatchTask or
 * CancelWatchTask. Those tasks report back through onResult, which branches on the task id.
 */
package com.elvoria.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.chat.activity.GiftShopActivity;
import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.common.constants.UserConstants;
import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.parser.NearbyParser;
import com.elvoria.nearby.task.CancelWatchTask;
import com.elvoria.nearby.task.RejectWatchTask;
import com.elvoria.user.model.UserGuardInfo;
import com.elvoria.user.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.Map;

public class GuardDialogActivity extends Activity implements TaskCallback{
	private TextView nameText,contactText,secondButtonText,firstButtonText,actionText;
	private ImageView guardHeadImage,myGuardHeadImage;
	private LinearLayout btn1Layout,btn2Layout,btn12Layout;
	private RelativeLayout guardLayout;
	private UserInfo userInfo = null;
	/**
	 * Both are read from intent extras in onCreate; a null guardInfo means the user has no guard,
	 * which selects the "become a guard" wording and hides the guard section.
	 */
	private UserGuardInfo guardInfo = null;
	/**
	 * Shows the default header image while loading and on failure, and caches avatars in memory
	 * and on disc.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build();
	/**
	 * Gold threshold for this user, looked up by user id; it stays empty when the map is null or
	 * empty, which makes onCreate fall back to the generic hint with no number.
	 */
	private String goldAmount = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guard_dialog_layout);
		userInfo = (UserInfo) this.getIntent().getSerializableExtra("userinfo");
		guardInfo = (UserGuardInfo) this.getIntent().getSerializableExtra("guardInfo");
		if(UserConstants.userGuradGoldmap!=null&&UserConstants.userGuradGoldmap.size()>0){
			 goldAmount = UserConstants.userGuradGoldmap.get(userInfo.getUserid());
		}
		nameText = (TextView) this.findViewById(R.id.txt_gruard_name);
		contactText = (TextView) this.findViewById(R.id.txt_gurad_contact);
		secondButtonText = (TextView) this.findViewById(R.id.txt_gurad_btn_two);
		firstButtonText = (TextView) this.findViewById(R.id.txt_gurad_btn_one);
		guardHeadImage = (ImageView) this.findViewById(R.id.img_guard_head);
		myGuardHeadImage = (ImageView) this.findViewById(R.id.img_my_guard_head);
		btn1Layout = (LinearLayout) this.findViewById(R.id.layout_btn1);
		btn2Layout = (LinearLayout) this.findViewById(R.id.layout_btn2);
		btn12Layout = (LinearLayout) this.findViewById(R.id.layout_btn_1_2);
		actionText = (TextView) this.findViewById(R.id.txt_gurad_btn_1_2);
		guardLayout = (RelativeLayout) this.findViewById(R.id.relative_my_guard);
		btn1Layout.setOnClickListener(clickListener);
		btn2Layout.setOnClickListener(clickListener);
		btn12Layout.setOnClickListener(clickListener);
		if(userInfo!=null){
			nameText.setText(userInfo.getNickname());
			ImageLoader.getInstance().displayImage(userInfo.getAvatar(), guardHeadImage,imageOptions);
		}
		SpannableStringBuilder style;
		if(guardInfo!=null){
			ImageLoader.getInstance().displayImage(guardInfo.getAvatar(), myGuardHeadImage,imageOptions);
			Drawable hintIcon=getResources().getDrawable(R.drawable.ms_guardian_hint_icon);  
			hintIcon.setBounds(0, 0, hintIcon.getMinimumWidth(), hintIcon.getMinimumHeight());  
			firstButtonText.setCompoundDrawables(hintIcon, null, null, null);  
			// Gender "1" selects the 他 wording and any other value selects 她; the same rule is
			// used for userInfo further down.
			if(guardInfo.getGender().equals("1")){
				 firstButtonText.setText("我要取代他，就这么任性");
				 style=new SpannableStringBuilder("赠送"+goldAmount+"金币以上的礼物，就能把他挤走");
			}else{
				firstButtonText.setText("我要取代她，就这么任性");
				style=new SpannableStringBuilder("赠送"+goldAmount+"金币以上的礼物，就能把她挤走");
			}
			secondButtonText.setText("对方太强，我选择放弃");
			// When the profile shown is the logged-in user's own, the third button appears
			// labelled as a kick-out action.
			if(userInfo.getUserid().equals(ApplicationBase.loginInfo.getUserid())){
				actionText.setText("踢除守护");
				btn12Layout.setVisibility(View.VISIBLE);
				
			}
		}else{
			guardLayout.setVisibility(View.GONE);
			if(userInfo.getGender().equals("1")){
				 firstButtonText.setText("守护他");
				 style=new SpannableStringBuilder("赠送"+goldAmount+"金币以上的礼物，就能成为他的守护天使");
			}else{
				firstButtonText.setText("守护她");
				style=new SpannableStringBuilder("赠送"+goldAmount+"金币以上的礼物，就能成为她的守护天使");
			}
			secondButtonText.setText("默默离开");
		}
		// With no gold amount, the generic hint and button texts overwrite whatever the guard
		// branch set above, including when a guard exists.
		if(StringUtil.isEmpty(goldAmount)){
			if(userInfo.getGender().equals("1")){
				 contactText.setText("想成为他的守护天使，给他送礼物吧");
				 firstButtonText.setText("守护他");
			}else{
				contactText.setText("想成为她的守护天使，给她送礼物吧");
				firstButtonText.setText("守护她");
			}
			secondButtonText.setText("默默离开");
		}else{
			// The span starts at index 2 because the prefix "赠送" is two characters; with
			// goldAmount "520" it colours characters 2 to 5, exactly the digits.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6418")), 2, goldAmount.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			//设置金币数字的文字颜色
			contactText.setText(style);
		}
		// This runs last, so when the logged-in user is the guard its texts override everything
		// set above.
		if(guardInfo!=null && guardInfo.getUserid().equals(ApplicationBase.loginInfo.getUserid())){
			btn12Layout.setVisibility(View.VISIBLE);
			contactText.setText("送礼物可以继续提升亲密度喔！亲密度越高守护时间越长。");
			firstButtonText.setText("提升亲密度");
			// A guard viewing their own profile gets the kick label; otherwise they get the
			// release label, which sends a different task from the confirm dialog.
			if(userInfo.getUserid().equals(ApplicationBase.loginInfo.getUserid())){
				actionText.setText("踢除守护");
			}else{
				actionText.setText("解除守护");
			}
			
			secondButtonText.setText("知道了");
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.layout_btn1:
				Intent intent = new Intent(GuardDialogActivity.this,GiftShopActivity.class);
				intent.putExtra("userId", userInfo.getUserid());
				startActivity(intent);
				finish();
				break;
			case R.id.layout_btn2:
				// Clears the static foreground flag on MyInfoActivity before closing.
				MyInfoActivity.isForeground = false;
				finish();
				break;
			case R.id.layout_btn_1_2:
				CustomizeDialog customizeDialogs = new CustomizeDialog(GuardDialogActivity.this);
				customizeDialogs.setTitle("温馨提示");
				customizeDialogs.showLeftMessage(NearbyParser.guardTip);
				customizeDialogs.setCancelable(true);
				customizeDialogs.setButtonTexts("确认", "取消", null);
				customizeDialogs.setButtons(CustomzieHelp.DialogType.ok_cancel, new CustomizeDialog.DialogButtonListener() {
					@Override
					public void onButtonClick(CustomzieHelp.DialogPick pickType, CustomizeDialog thisDialogs, Object Tag1,
									Object Tag2) {
						if (CustomzieHelp.DialogPick.ok.equals(pickType)) {
							// 踢除守护
							if(actionText.getText().equals("踢除守护")){
								// Kicking sends the guard's id, while releasing below sends the
								// profile user's id.
								new RejectWatchTask(GuardDialogActivity.this).execute(new String[]{guardInfo.getUserid()});
							}else if(actionText.getText().equals("解除守护")){
								new CancelWatchTask(GuardDialogActivity.this).execute(new String[]{userInfo.getUserid()});
							}
						}
					}
				});
				customizeDialogs.show();
				break;
			}
		}
	};
	@Override
	public void onResult(int taskID, Map<String, Object> data) {
		// Each branch shows any server message as a toast; on errno 0 this one broadcasts the
		// myinfo head-change action with event_tag 1 so listeners refresh, then closes.
		if(taskID==1){
			int errno = (Integer) data.get("errno");
			String content = (String) data.get("content");
			if(!StringUtil.isEmpty(content)){
				Toast.makeText(GuardDialogActivity.this, content, Toast.LENGTH_SHORT).show();
			}
			if(errno == 0){
				Intent intent = new Intent("com.telrivio.view.myinfo_head_change.action");
				intent.putExtra("event_tag", 1);
				ApplicationBase.instance.sendBroadcast(intent);
				finish();
			}
		}else if(taskID==2){
			int errno = (Integer) data.get("errno");
			String content = (String) data.get("content");
			if(!StringUtil.isEmpty(content)){
				Toast.makeText(GuardDialogActivity.this, content, Toast.LENGTH_SHORT).show();
			}
			if(errno == 0){
				finish();
			}else if(errno == 502){
				Intent intent = new Intent(GuardDialogActivity.this, AlertDialogActivity.class);
				intent.putExtra("from", "guardDialog");
				intent.putExtra("title", "温馨提示");
				intent.putExtra("content",content);
				intent.putExtra("ok_text", "去充值");
				intent.putExtra("cancel_text", "取消");
				startActivity(intent);
				finish();
			}
		}
	}
}
