/*
 * Edits a nickname passed in the intent and returns it to the caller. The edit box is prefilled,
 * and an input filter caps the text at 20 bytes in GB18030. submit runs from the left button and
 * from the back listener; it rejects empty text, finishes quietly when nothing changed, and
 * otherwise returns result code 1 with a "nickName" extra. updateListener, postResult and the
 * handler form a second path: a remark update result is posted to the handler, which dismisses the
 * progress dialog, shows the returned text as a toast and finishes.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.entry.RemarkApi;
import com.elvoria.view.BaseActivity;
import com.telrivio.R;

import java.io.UnsupportedEncodingException;

public class SetNickName extends BaseActivity implements View.OnClickListener {
	EditText nickEdit;
	Button leftButton;
	Button rightButton;
	TextView titleText;
	private final String TAG = "SetNickName";
	WaitDialog progressDialog;
	ImageView clearImage;
	/**
	 * Both defaults are replaced by the intent extras in onCreate.
	 */
	String nickname = "";
	int userId = 0;

	// 提交备注修改，并把结果交给handler
	EventListener updateListener = new EventListener() {
		@Override
		public void onEvent(EventObject eventObject) {
			// The remark is sent using the edit text at the moment the event runs, and the
			// returned data is treated as the toast text.
			EventObject result = RemarkApi.updateRemark(userId, nickEdit.getText().toString());
			String info = (String) result.getData();
			((Boolean) result.getStatus()).booleanValue();
			postResult(info);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_nickname_layout);
		nickname = getIntent().getStringExtra("nickname");
		userId = getIntent().getIntExtra("userid", 0);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		nickEdit = (EditText) findViewById(R.id.et_input);
		leftButton = (Button) this.findViewById(R.id.button_left);
		rightButton = (Button) this.findViewById(R.id.button_right);
		titleText = (TextView) this.findViewById(R.id.tv_title_center);
		clearImage = (ImageView) this.findViewById(R.id.clearNumberImageView);

		clearImage.setVisibility(View.VISIBLE);

		nickEdit.setText(nickname);
		nickEdit.setSelection(nickname.length());

		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		clearImage.setOnClickListener(this);

		nickEdit.setFilters(new InputFilter[] { lengthFilter });
		nickEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while there is text, and every change resets the text
				// colour to black.
				if (TextUtils.isEmpty(nickEdit.getText())) {
					clearImage.setVisibility(View.GONE);
				} else {
					clearImage.setVisibility(View.VISIBLE);
				}
				nickEdit.setTextColor(Color.parseColor("#000000"));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		setOnBackListener(new EventListener() {
			@Override
			public void onEvent(EventObject object) {
				// Back goes through the same checks as the left button, so empty text shows a
				// toast and does not finish here.
				submit();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
		// Both left-button ids submit.
		case R.id.ll_button_left:
			submit();
			break;
		case R.id.clearNumberImageView:
			Editable editable = nickEdit.getText();
			editable.clear();

			break;
		}
	}

	private void submit() {
		String newNickname = nickEdit.getText().toString();

		if (StringUtil.isEmpty(newNickname)) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
		} else {
			// Matching a non-empty original finishes without setting a result. For example,
			// original "abc" and new "abc" just closes, while new "abd" returns code 1.
			if (!StringUtil.isEmpty(nickname) && newNickname.equals(nickname)) {
				finish();
			} else {
				Intent resultIntent = new Intent(this, UserBaseInfoActivity.class);
					   resultIntent.putExtra("nickName", newNickname);
				setResult(1, resultIntent);
				finish();
			}
		}
	}

	/**
	 * Wraps the result as message 1 so the handler does the UI work on the main thread, where the
	 * handler was created with the activity.
	 */
	public final void postResult(Object result) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// The dialog is dismissed only if one was created; the info toast is then
					// shown and the screen closes.
					if (progressDialog != null)
						progressDialog.dismiss();
					{
						String info = (String) msg.obj;
						MessageUtil.cancelToast();
						MessageUtil.showToast(info);
					}
					finish();
					break;
			}
		};
	};

	InputFilter lengthFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				// 按GB18030编码的字节数把总长度限制在20以内
				int sourceLen = source.toString().getBytes("GB18030").length;
				int destLen = dest.toString().getBytes("GB18030").length
						- dest.subSequence(dstart, dend).toString().getBytes("GB18030").length;
				if (destLen + sourceLen > 20) {
					// An insertion is all or nothing: an over-long paste is dropped entirely
					// rather than cut short.
					source = "";

				} else if (source.length() <= 0 && dend - dstart > 0) {
					// A pure deletion (empty source over a non-empty range) returns an empty
					// replacement, so it always goes through.
					source = dest.subSequence(dstart, dstart);
				}
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				// If the encoding is unavailable, all input is rejected.
				source = "";
			}
			return source;
		}
	};
}
