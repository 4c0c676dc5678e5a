/*
 * Previews a local photo passed in under the "path" extra, uploads it as the user's authentication
 * photo, and shows the current avatar. Camera (request 1) and gallery (request 2) results go
 * through startCrop into CropPhoto (request 3), and a finished crop is uploaded from
 * cropOutputPath. Each upload runs on its own EventBus, whose uploadCallback parses the status
 * with UserNetApi.verifyAvatar. The callback reports through mainHandler with what 0 for success
 * or 1 for failure. On success the handler sets avatar verification to "3", dismisses the shared
 * WaitDialog and closes the screen.
 */
package com.elvoria.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.crop.CropPhoto;
import com.elvoria.control.util.BitmapUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.entry.UserNetApi;
import com.elvoria.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.io.File;

public class ShowYourPhotoActivity extends BaseActivity {
	private ImageView authHeadImage;
	private ImageView headImage;
	private Button btnAuth;
	private Button btnEditHead;
	private Intent intent;
	/**
	 * Set from the "path" extra in onCreate; when null or empty there is no preview and
	 * uploadAuthPhoto refuses to upload.
	 */
	private String photoPath ="";
	  /**
	   * Read when request 1 returns, to build the file Uri handed to startCrop.
	   */
	  private String cameraPath = null;//拍摄的照片的本地路径
	  /**
	   * Used by startCrop as the crop's output file and by request 3 as the file to upload.
	   */
	  private  String cropOutputPath=null;
	  Bitmap headBitmap = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_yourseft);
		
		intent = this.getIntent();
		photoPath	= intent.getStringExtra("path");
		
		TextView titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText("确认照片");
		
		headImage = (ImageView) findViewById(R.id.img_of_my_head);
		authHeadImage = (ImageView) findViewById(R.id.img_of_my_auth_head);
		btnAuth = (Button) findViewById(R.id.btn_Auth_photo);
		btnAuth.setOnClickListener(buttonClickListener);
		btnEditHead = (Button) findViewById(R.id.btn_edit_head);
		btnEditHead.setOnClickListener(buttonClickListener);
		
		// The bitmap is decoded only when a path exists, so a missing extra leaves the auth
		// preview empty.
		if(false == StringUtil.isEmpty(photoPath)) {
             
			Bitmap bitmap = BitmapUtil.loadBitmap(photoPath);
			authHeadImage.setImageBitmap(bitmap);
		}
 
		
		
	}
	
	/**
	 * RESULT_CANCELED returns before the super call. Otherwise 1 crops the camera file, 2 crops
	 * the Uri from the gallery intent, and 3 uploads the cropped file. An exception in any branch
	 * is caught and ignored, so the screen simply stays as it was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (requestCode == 1) {
			try {
				startCrop(Uri.fromFile(new File(cameraPath )));
			} catch (Exception e) {
			}
		} else if (requestCode == 3) {
			  // The data intent must be non-null here, even though the upload path comes from
			  // cropOutputPath and not from data.
			  if(null != data) 
		        {
				  try {
					  Uri originalUri = Uri.fromFile( new File( cropOutputPath ));
					  
					  if(null ==originalUri) return;
					  // This path posts the cropped file without creating a WaitDialog, so dialog
					  // still holds whatever uploadAuthPhoto last created, if anything.
					  EventBus uploadAvatar = new EventBus();
					  uploadAvatar.post(new EventObject(cropOutputPath));
					  uploadAvatar.setListeners(uploadCallback, uploadCallback);
					  uploadAvatar.execute();
				  } catch (Exception e) {
				  }
		        }
			  
		} else if (requestCode == 2) {
			
			if (null != data) {
				try {
					Uri dataUri = data.getData();//从相册返回的intent，用这个获取其中的数据
	                
					startCrop(dataUri);
				} catch (Exception e) {
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	 /**
	  * Requests a square crop: aspect 1:1 and output size×size, where size comes from
	  * ApplicationBase.getImageSize(); for example 640 gives 640×640 at quality 85. Because
	  * "return-data" is false, the image is written to cropOutputPath instead of being returned in
	  * the intent.
	  */
	 private void startCrop(Uri uri) {
         	 int size = ApplicationBase.getImageSize();
			 try {  
		        // 启动裁剪界面
		        Intent intent = new Intent(this, CropPhoto.class);
		        intent.setDataAndType(uri, "image/*");  
		        intent.putExtra("crop", true);  
		       
		      //设置图片质量（0---100）  
		        intent.putExtra("quality", 85);
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropOutputPath)));
		        
		        
		          
		        intent.putExtra("aspectX", 1);  
		        intent.putExtra("aspectY", 1);  
		        intent.putExtra("outputX", size);  
		        intent.putExtra("outputY", size);  
		        intent.putExtra("scale", true);
		        intent.putExtra("return-data",false);
		  
		        // If CropPhoto cannot be started, the exception is ignored and no request 3 result
		        // ever arrives.
		        startActivityForResult(intent, 3);  
		    } catch (ActivityNotFoundException e) {  

		    }  
		 }
	 
	 /**
	  * Runs on every return to the screen, so an avatar changed in UserBaseInfoActivity is
	  * redisplayed here.
	  */
	 @Override
	protected void onResume() {
		 
		//显示头像
		if(false == StringUtil.isEmpty(ApplicationBase.userInfo.getAvatar())) {
			 ImageLoader.getInstance().displayImage(ApplicationBase.userInfo.getAvatar(), headImage, displayOptions);
		}
		super.onResume();
	}
	
	 
	 
	 
	/**
	 * Field initialisers run before onCreate, so these options are ready for the first onResume;
	 * images are cached in memory and on disc and scaled EXACTLY.
	 */
	private DisplayImageOptions displayOptions  = new DisplayImageOptions.Builder()	
	.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();
	
	
	View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View view)
		{
			switch(view.getId()){
			case R.id.btn_Auth_photo:
				uploadAuthPhoto();
				break;
			case R.id.btn_edit_head:
				Intent baseInfoIntent = new Intent(ShowYourPhotoActivity.this, UserBaseInfoActivity.class);
				// Opens the profile editor with "zhenren_index" 1; when it returns, onResume
				// reloads the avatar.
				baseInfoIntent.putExtra("zhenren_index", 1);
				startActivity(baseInfoIntent);
				break;
			default:
				break;
				
			}
		}
	};
	
	  /**
	   * Both back-button ids close the activity; all other ids are ignored.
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
	  
	  /**
	   * Index 0 equal to "0" means success: index 1 is stored as "AuthPhotoPath" and index 2 goes
	   * to sendResult. Any other code posts message 1. Both outcomes go through mainHandler, so
	   * the dialog and toast are handled on the thread that created the handler.
	   */
	  EventListener  uploadCallback = new EventListener() {
			
			@Override
			public void onEvent(EventObject event) {
				Object	object = event.getStatus();
                String[] fileds = UserNetApi.verifyAvatar(object.toString());
                if(fileds[0].equals("0")) {
                	//更新本地头像路径
        			SharePreferenceHelp.getInstance(ShowYourPhotoActivity.this).setStringValue("AuthPhotoPath",  fileds[1]);
        			
        			sendResult(fileds[2]);
               } else {
            	   mainHandler.sendEmptyMessage(1);
               }
 			}
			     
		};
		WaitDialog  dialog;
		
		/**
		 * The dialog is shown before execute so that handler case 0 can dismiss it. photoPath is
		 * stored as "AuthPhotoPath" right away, and a successful callback then overwrites it with
		 * the server's index 1 value.
		 */
		public final void uploadAuthPhoto() {
			if (StringUtil.isEmpty(photoPath)) {
				Toast.makeText(ShowYourPhotoActivity.this, "请先拍摄照片", Toast.LENGTH_SHORT).show();
				return;
			}
			dialog = new WaitDialog(ShowYourPhotoActivity.this);
			dialog.setSmallSize();
			dialog.display();
     	 	
     	 	EventBus   uploadAvatar = new EventBus();		
    		
    		uploadAvatar.post(new EventObject(photoPath));
    		
    		uploadAvatar.setListeners(uploadCallback, uploadCallback);
    		uploadAvatar.execute();
    		
    		//更新本地头像路径
			SharePreferenceHelp.getInstance(this).setStringValue("AuthPhotoPath",  photoPath);
		}

		/**
		 * Wraps the server value as message what 0; case 0 of the handler does not read obj.
		 */
		public final void sendResult(Object object) {
			Message message = new Message();
			message.what = 0;
			message.obj = object;
			mainHandler.sendMessage(message);
		}
		
		/**
		 * Created during field initialisation, which binds it to the looper of the thread that
		 * constructs the activity.
		 */
		private Handler mainHandler = new Handler()
		{
			public void handleMessage(Message message)
			{
				super.handleMessage(message);
				
				switch (message.what)
				{
				 
				case 0://上传用户头像返回
					
					   ApplicationBase.userInfo.setAvatar_verify("3");
					   dialog.dismiss();
					   finish();
					break;
				case 1://上传失败
					if(null != dialog) {
						dialog.dismiss();
					}
					Toast.makeText(ShowYourPhotoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};  
		 
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
}
