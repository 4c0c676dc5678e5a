/*
 * Shows a notice dialog before pictures are sent in chat or uploaded to an album. The "from" extra
 * chooses both the preference flag saved when the checkbox is ticked and the broadcast sent when
 * the OK layout is tapped. The "opentype" extra further picks album or camera for plain chat. The
 * dialog closes after OK whatever the source.
 */
package com.elvoria.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.common.image.ImageDisplayer;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.elvoria.user.manager.UserManager;
import com.elvoria.user.model.UserInfo;
import com.elvoria.view.photo.UserPhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

public class PictureDialogActivity extends Activity {
	private LinearLayout okLayout;
	private CheckBox confirmCheck;
	private ImageView headImage;
	private TextView contactText;
	private String fromType = "";
	private String openType = "";
	private UserInfo userInfo = null;
	/**
	 * Static reference that onDestroy resets to null.
	 */
	public static UserPhotoView activeInstance=null;
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ms_common_def_header).showImageOnFail(R.drawable.ms_common_def_header).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new ImageDisplayer()).imageScaleType(ImageScaleType.EXACTLY).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sendpic_dialog_layout);
		okLayout = (LinearLayout) this.findViewById(R.id.layout_btn2);
		okLayout.setOnClickListener(clickListener);
		contactText = (TextView) this.findViewById(R.id.txt_gurad_contact);
		confirmCheck = (CheckBox) this.findViewById(R.id.confirm_cb);
		headImage = (ImageView) this.findViewById(R.id.img_guard_head);
		// Missing extras become empty strings so the equals checks in onCreate and the click
		// handler never run on null.
		fromType = getIntent().getStringExtra("from");
		if(fromType==null){
			fromType = "";
		}
		openType = getIntent().getStringExtra("opentype");
		if(openType==null){
			openType = "";
		}
		UserManager um = new UserManager();
		// Avatar comes from a fixed user id through UserManager; a null result simply leaves the
		// image unset.
		userInfo = um.getUserInfo("8000");
		if(userInfo!=null){
			ImageLoader.getInstance().displayImage(userInfo.getAvatar(), headImage,imageOptions);
		}
		// Only the private album source gets this warning text in orange.
		if(fromType.equals("View_UserAlbumManager_private")){
			contactText.setText("注意：私照必须是本人且露出漂亮的脸蛋，黄图将一律删除。别人解锁查看后你将获得积分。");
			contactText.setTextColor(Color.parseColor("#f7580b"));
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.layout_btn2:
				// The "showedsendpicdialog" key is shared by both chat sources, and
				// "showeduploadCommonPicdialog" by the common album and the base info screen, so
				// ticking the box in one suppresses the notice for its partner too.
				if(fromType.equals("NewChatActivity")){
					if(confirmCheck.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this).setBooleanValue("showedsendpicdialog", true);
					}
					// Only "1" (album) and "2" (camera) send a broadcast; any other openType just
					// closes.
					if(openType.equals("1")){
						ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.OPEN_ALBLUM_ON_NEWCHAT"));
					}
					if(openType.equals("2")){
						ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.OPEN_CAMERA_ON_NEWCHAT"));
					}
				}else if(fromType.equals("NewChatActivity_private")){
					if(confirmCheck.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this).setBooleanValue("showedsendpicdialog", true);
					}
					ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.OPEN_PRIVATE_IMAGE_ON_NEWCHAT"));
				}else if(fromType.equals("View_UserAlbumManager")){
					if(confirmCheck.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this).setBooleanValue("showeduploadCommonPicdialog", true);
					}
					AppBroadcasts.sendUploadPicTips();
				}else if(fromType.equals("View_UserAlbumManager_private")){
					if(confirmCheck.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this).setBooleanValue("showeduploadPrivatePicdialog", true);
					}
					AppBroadcasts.sendUploadPicTips();
				}else if(fromType.equals("UserBaseInfoActivity")){
					if(confirmCheck.isChecked()){
						SharePreferenceHelp.getInstance(PictureDialogActivity.this).setBooleanValue("showeduploadCommonPicdialog", true);
					}
					ApplicationBase.instance.sendBroadcast(new Intent("com.telrivio.intent.action.OPEN_ALBLUM_ON_MYINFO"));
				}
				// Runs for every source, including unrecognised ones that send nothing.
				finish();
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the static field does not keep pointing at a finished
		// screen.
		activeInstance=null;
		super.onDestroy();
	}

}
