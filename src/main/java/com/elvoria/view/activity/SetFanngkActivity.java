/*
 * Collects feedback text and an optional contact and sends them through SetFanngkTask. The click
 * handler validates the content, disables the button and starts the task. onResult re-enables the
 * button, parses the "result" JSON and closes the screen only when errno is 0.
 */
package com.elvoria.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.task.SetFanngkTask;
import com.elvoria.nearby.callback.TaskCallback;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈: 内容和联系方式经 SetFanngkTask 提交
 */
public class SetFanngkActivity extends BaseActivity implements TaskCallback {
	private EditText contentInput;
	private EditText contactInput;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_fanngk);
		SetActivityBackBound(null);
		contentInput = (EditText) findViewById(R.id.fanngk_content);
		contactInput = (EditText) findViewById(R.id.fanngk_contact);
		submitButton = (Button) findViewById(R.id.fanngk_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentInput.getText().toString().trim();
				// Only the content is required; an empty contact is sent as an empty string.
				if (StringUtil.isEmpty(content)) {
					MessageUtil.showToast("请输入反馈内容");
					return;
				}
				// Re-enabled in onResult, so one submission runs at a time.
				submitButton.setEnabled(false);
				// The task expects the contact first and the content second.
				new SetFanngkTask(SetFanngkActivity.this).execute(new String[] {
						contactInput.getText().toString().trim(), content });
			}
		});
	}

	@Override
	public void onResult(int flag, Map<String, Object> dataMap) {
		submitButton.setEnabled(true);
		String result = (String) dataMap.get("result");
		// A missing or unparsable body is treated as a network failure.
		JSONObject json = StringUtil.isEmpty(result) ? null : JsonUtil.parse(result);
		if (json == null) {
			MessageUtil.showToast("网络异常");
			return;
		}
		String content = JsonUtil.getString(json, "content");
		if (JsonUtil.getInt(json, "errno", -1) == 0) {
			// On success the server's own message is preferred, and a default thank-you text is
			// used when it is empty.
			MessageUtil.showToast(StringUtil.isEmpty(content) ? "感谢您的反馈" : content);
			finish();
		} else {
			MessageUtil.showToast(content);
		}
	}
}
