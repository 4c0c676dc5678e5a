/*
 * Runs the selfie capture flow for real-person verification. The photo button makes a camera path
 * and a crop path, and the camera writes to the first. onActivityResult then passes that image to
 * CropPhoto, which writes a square crop to the second. When the crop returns, the crop path goes
 * to ShowYourPhotoActivity. The two path fields are the only state linking the three steps, so
 * they are written to the instance-state bundle and read back in onCreate, which lets a recreated
 * activity still finish the chain.
 */
package com.elvoria.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvoria.control.crop.CropPhoto;
import com.elvoria.control.tools.FileUtils;
import com.elvoria.control.tools.MediaManager;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.io.File;

/**
 * 真人认证：拍照、裁剪后跳转到预览页
 */
public class SetYourPhotoActivity extends BaseActivity {

	
	private Button takePhotoButton;
	private TextView tipsText;
	
	View.OnClickListener photoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_Auth_photo:
				
				
				// Step 1: Prepare the photo and crop paths
				cameraPhotoPath = MediaManager.newTempJpgPath();
				cropPhotoPath = MediaManager.newTempJpgPath();

				FileUtils.createFile(cropPhotoPath);

				// Step 2: Bring up the camera
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("camerasensortype", 2);
				// The camera is given a file to fill instead of returning a thumbnail, so the full
				// image is read from cameraPhotoPath afterwards.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));
				// Code 1 is the camera step; 3 is the crop step launched from onActivityResult.
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}
	};
	
	
	
	Bitmap bitmap = null;

	private String cameraPhotoPath = null;
	private String cropPhotoPath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this restore, a recreation while the camera was open would leave both paths null
		// when the result comes back.
		if (savedInstanceState != null) {
			cameraPhotoPath = savedInstanceState.getString("cameraPhotoPath");
			cropPhotoPath = savedInstanceState.getString("cropPhotoPath");
		}
		setContentView(R.layout.activity_yourseft);
		((TextView)findViewById(R.id.titleTextView)).setText("真人认证");
		
		tipsText=(TextView)findViewById(R.id.tv_setphotoTips);
		takePhotoButton=(Button)findViewById(R.id.btn_Auth_photo);
		takePhotoButton.setOnClickListener(photoClickListener);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPhotoPath", cameraPhotoPath);
		outState.putString("cropPhotoPath", cropPhotoPath);
	}

	public void onClick(View f) {
		switch (f.getId()) {
		case R.id.leftButton:
		case R.id.rl_leftButton:
			
			finish();
			break;

		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 查看返回码
		if (requestCode == 1 && resultCode == RESULT_OK) {

			try {
				Uri uri = null;
				uri = Uri.fromFile(new File(cameraPhotoPath));// 裁剪的就是相机返回的原来的图片路径
				int requestSize = ApplicationBase.getImageSize();
				Intent intentx = null;

				try {

					// 调用裁剪界面裁剪
					intentx = new Intent(this, CropPhoto.class);
					intentx.setDataAndType(uri, "image/*");
					intentx.putExtra("crop", true);
					intentx.putExtra("quality", 85);
					intentx.putExtra("aspectX", 1);
					intentx.putExtra("aspectY", 1);
					// Equal aspect and output extras request a square crop of requestSize per
					// side. It is written to cropPhotoPath, not returned as data.
					intentx.putExtra("outputX", requestSize);
					intentx.putExtra("outputY", requestSize);
					intentx.putExtra("scale", true);
					intentx.putExtra("return-data", false);
					intentx.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPhotoPath)));
					startActivityForResult(intentx, 3);//开启裁剪界面
			
				} catch (ActivityNotFoundException anfx) {
					
				}

			} catch (Exception e) {
				
			}
		} else {
			try {
				// Only the crop step with a non-null result Intent moves on to the preview.
				if (requestCode == 3 && data != null) {
					// 获取裁剪图片的uri
					Uri cropImageUri = Uri.fromFile(new File(cropPhotoPath));//裁剪的路劲
					if (cropImageUri != null) {
						//跳转到预览状态
						Intent intent=new Intent(SetYourPhotoActivity.this,ShowYourPhotoActivity.class);
						// The preview receives the crop file path, and this screen finishes so
						// going back from the preview does not return to it.
						intent.putExtra("path", cropPhotoPath);
						startActivity(intent);
						finish();
			
					}
				
				}

			} catch (Exception e) {

			}
		}
	}

	



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	
}
