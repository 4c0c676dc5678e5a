/*
 * Previews the cropped car photo, collects the car model and uploads both. onCreate draws the file
 * named by the "path" extra. The submit button checks the model text and the path, then
 * submitCarType shows a WaitDialog and runs an EventBus job that calls uploadCallback.
 * uploadCallback calls UserNetApi.verifyCar and reports through postMessage to the handler, which
 * closes the dialog and shows the server message; on success it also marks the car as under
 * verification and finishes. onActivityResult can crop a new photo and upload it through the same
 * callback.
 */
package com.elvoria.view.activity;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.crop.CropPhoto;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.control.util.BitmapUtil;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.model.net.entry.UserNetApi;
import com.elvoria.view.BaseActivity;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.dorrerel.tools.SharePreferenceHelp;

import java.io.File;

public class ShowYourCarActivity extends BaseActivity {

	private ImageView headImage;
	private Intent intent;
	/**
	 * Filled from the "path" extra in onCreate; an empty value makes the submit button refuse to
	 * upload.
	 */
	private String path ="";
	private Button submitButton,editHeadButton;
	private EditText carTypeInput=null;
	private String cameraPath = null;
	private String cropPath = null;
	Bitmap bitmap = null;
	WaitDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_yourcar);
		intent = this.getIntent();
		path = intent.getStringExtra("path");
		((TextView) findViewById(R.id.titleTextView)).setText("确认照片");
		
		headImage = (ImageView) findViewById(R.id.img_of_my_auth_head);
		carTypeInput=(EditText)findViewById(R.id.edit_Auth_photo);
		submitButton=(Button)findViewById(R.id.btn_Auth_photo);
		submitButton.setOnClickListener(clickListener);
		editHeadButton=(Button)findViewById(R.id.btn_edit_head);
		editHeadButton.setOnClickListener(clickListener);
		
		
		if(!StringUtil.isEmpty(path)){
			// The preview is decoded for a 245 by 175 dp area, converted to pixels for this
			// device.
			headImage.setBackgroundDrawable(BitmapUtil.createDrawable(path, DeviceUtils.dpToPx(this, 245.0F) , DeviceUtils.dpToPx(this, 175.0F)));
		}
	}


	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch ( v.getId()) {
			case R.id.btn_Auth_photo:
				
				// Trimmed first, so input made only of spaces is refused as a missing car model.
				String  car_type = carTypeInput.getText().toString().trim();

				if (StringUtil.isBlank(car_type)) {
					ToastHelper.showFailureToast(ShowYourCarActivity.this, "请输入汽车型号");
					return ;
				}
				if (StringUtil.isEmpty(path)) {
					ToastHelper.showFailureToast(ShowYourCarActivity.this, "请先拍摄照片");
					return ;
				}
			
				// Only runs once both checks pass, so the upload always carries a non-empty path
				// and car model.
				submitCarType(car_type);
				
				break;
			case R.id.btn_edit_head:
				// Closes the preview without uploading.
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	EventListener uploadCallback = new EventListener() {

		@Override
		public void onEvent(EventObject eventObject) {

			// The two strings come from the EventObject that was posted; submitCarType posts path
			// and car model, while the crop branch of onActivityResult posts only cropPath.
			String[] authResult = UserNetApi.verifyCar(
					eventObject.getStatus().toString(),  eventObject.getData().toString());
			
			if (authResult[0].equals("0")) {
			
				// The server's path replaces the local path that submitCarType stored under the
				// same key before the upload.
				SharePreferenceHelp.getInstance(ShowYourCarActivity.this).setStringValue("AuthCarPath", authResult[1]);

				// Index 2 carries the message shown to the user in both outcomes.
				postMessage(0, authResult[2]);
			} else {
				postMessage(1, authResult[2]);
			}

		}
		
		
	};

	/**
	 * Built with the no-argument constructor during activity construction, so it runs messages on
	 * the main thread, where the dialog and toast can be touched safely.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// Success marks the user's car verification as "3" in the shared userInfo before
				// closing.
				ApplicationBase.userInfo.setCar_verify("3");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finish();
				// 继续执行 case 1，显示返回的消息
			case 1:
				
				// Any toast still showing is cancelled first, so quick repeats show only the
				// latest message.
				MessageUtil.cancelToast();
				MessageUtil.showToast((String)msg.obj);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
		
				break;
			}

		}

	};
	public void onClick(View f) {
		int itemID = f.getId();
		switch (itemID) {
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
		if (resultCode != Activity.RESULT_CANCELED) {


			if (requestCode == 1) {

				try {
					Uri uri = null;
					// Request 1 is a camera capture into cameraPath, which is passed straight to
					// startCrop.
					uri = Uri.fromFile(new File(cameraPath));// 裁剪的就是相机返回的原来的图片路径
					startCrop(uri);
				} catch (Exception e) {


				}
			} else {
				try {
					if (requestCode == 3 && data != null) {
						// 获取裁剪图片的uri

						Uri cropImageUri = Uri.fromFile(new File(cropPath));
						if (cropImageUri == null) {

							return;
						}
				
						EventBus eventBus = new EventBus();
						// A finished crop is uploaded at once with the single-argument
						// EventObject, without a car model and without the WaitDialog.
						eventBus.post(new EventObject(cropPath));
						eventBus.setListeners(uploadCallback, uploadCallback);
						eventBus.execute();

					}
					else if(requestCode == 2 && data != null){

						// Request 2 returns an image Uri in data, which is cropped directly.
						startCrop(data.getData());
					}

				} catch (Exception e) {

				}
			}

			super.onActivityResult(requestCode, resultCode, data);

		}

	}
	/**
	 * Builds the same square CropPhoto request as the capture screens: aspect 1:1, both output
	 * sides set to the app's image size, and output written to cropPath under request code 3.
	 */
	private void startCrop(Uri uri) {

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
			intentx.putExtra("outputX", requestSize);
			intentx.putExtra("outputY", requestSize);
			intentx.putExtra("scale", true);
			intentx.putExtra("return-data", false);
			intentx.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
			startActivityForResult(intentx, 3);
		} catch (ActivityNotFoundException anfx) {

		}

	}


	/**
	 * The dialog is shown before the job starts and is dismissed only in the handler, so it stays
	 * up until uploadCallback posts a result.
	 */
	public final void submitCarType(String car_type  ) {
		progressDialog = new WaitDialog(this);
		progressDialog.setSmallSize();
		progressDialog.display();
		EventBus eventBus = new EventBus();
		eventBus.post(new EventObject(path,car_type));
		eventBus.setListeners(uploadCallback, uploadCallback);
		eventBus.execute();
		// The local file path is saved right away, before the outcome of the upload is known.
		SharePreferenceHelp.getInstance(ShowYourCarActivity.this).setStringValue("AuthCarPath", path);

	}
	/**
	 * Gives callers on any thread a way to reach the handler; what 0 means success and 1 means
	 * failure, and obj is the message text.
	 */
	public final void postMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}
