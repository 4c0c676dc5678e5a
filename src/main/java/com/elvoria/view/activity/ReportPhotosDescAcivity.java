/*
 * Lets the user describe a report against another user, optionally attach a gallery image, and
 * send both through ReportUserTask. Tapping the preview opens the system picker with request 1.
 * onActivityResult turns the picked content URI into a file path through the media provider and
 * keeps it in photoPath. Submitting disables the button and hands the task four strings in a fixed
 * order. The task answers through onResult, which re-enables the button, reads the JSON body under
 * "result" and closes the screen only when errno is 0.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.nearby.task.ReportUserTask;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * 举报说明: extra userid、reportType (1-5); 说明文字和可选的截图经 ReportUserTask 提交
 */
public class ReportPhotosDescAcivity extends BaseActivity implements TaskCallback {
	private String userid;
	private int reportType;
	private EditText descInput;
	private ImageView photoView;
	private Button submitButton;
	/**
	 * Submitted as is, so the empty string is what goes out when no image has been resolved.
	 */
	private String photoPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_photos_desc);
		SetActivityBackBound(null);
		userid = getIntent().getStringExtra("userid");
		// Without the extra the report is sent as type 1.
		reportType = getIntent().getIntExtra("reportType", 1);
		descInput = (EditText) findViewById(R.id.report_desc);
		photoView = (ImageView) findViewById(R.id.report_photo);
		submitButton = (Button) findViewById(R.id.report_submit);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1 is the only one onActivityResult accepts.
				startActivityForResult(pick, 1);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays disabled until onResult runs, so repeated taps cannot start parallel
				// reports.
				submitButton.setEnabled(false);
				// The task receives the user id, the type as a decimal string, the trimmed
				// description and the photo path, in that order. The description is not checked
				// for emptiness here.
				new ReportUserTask(ReportPhotosDescAcivity.this).execute(new String[] { userid,
						String.valueOf(reportType), descInput.getText().toString().trim(), photoPath });
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests, cancelled picks and results without a content URI leave
		// both photoPath and the preview unchanged.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		// Queries the file-path column of the picked image. A null or empty cursor keeps the
		// previous photoPath, but the preview below still shows the new URI.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				photoPath = cursor.getString(0);
			}
			cursor.close();
		}
		photoView.setImageURI(uri);
	}

	@Override
	public void onResult(int flag, Map<String, Object> dataMap) {
		submitButton.setEnabled(true);
		String result = (String) dataMap.get("result");
		// An empty body and a body JsonUtil cannot parse both end in the network-error toast.
		JSONObject json = StringUtil.isEmpty(result) ? null : JsonUtil.parse(result);
		if (json == null) {
			MessageUtil.showToast("网络异常");
			return;
		}
		// A missing errno counts as -1, i.e. failure, and the server's "content" text is shown
		// instead.
		if (JsonUtil.getInt(json, "errno", -1) == 0) {
			MessageUtil.showToast("举报成功");
			finish();
		} else {
			MessageUtil.showToast(JsonUtil.getString(json, "content"));
		}
	}
}
