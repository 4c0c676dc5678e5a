/*
 * Edits a free-text interest that is limited to 36 bytes in GB18030 encoding, and keeps a
 * "used/36" counter up to date. Before each edit goes in, lengthFilter works out the byte length
 * the text would have afterwards, rejects the input if it would pass 36, and otherwise updates the
 * counter. The back listener and the left button both call submitInterest, which returns the text
 * to the caller with result code 5 only when it differs from the incoming "interest" extra.
 */
package com.elvoria.more.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.util.StringUtil;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.activity.UserBaseInfoActivity;
import com.telrivio.R;

import java.io.UnsupportedEncodingException;

public class SetInterestActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout leftButtonLayout;
	private Button confirmButton;
	EditText inputEdit;
	TextView maxLengthView;
	private String interest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_interest_layout);
		interest = getIntent().getStringExtra("interest");
		leftButtonLayout = (RelativeLayout) findViewById(R.id.rl_button_left);
		confirmButton = (Button) findViewById(R.id.button_right);
		inputEdit = (EditText) findViewById(R.id.et_input);
		inputEdit.setText(interest);
		if (!StringUtil.isEmpty(interest)) {
			inputEdit.setSelection(interest.length());
		}
		// The filter only runs on edits, so the pre-filled text is measured here to make the
		// counter correct from the start.
		int length = 0;
		try {
			length = inputEdit.getText().toString().getBytes("GB18030").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		maxLengthView = (TextView) findViewById(R.id.tv_maxLength);
		maxLengthView.setText(length + "/36");
		// The filter is attached after setText, so the incoming text is not checked against the
		// 36-byte limit.
		inputEdit.setFilters(new InputFilter[] { lengthFilter });
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				inputEdit.setTextColor(Color.BLACK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Forces the counter to "0/36" whenever the field becomes empty, whatever the
				// filter last wrote.
				if (StringUtil.isEmpty(inputEdit.getText().toString())) {
					maxLengthView.setText("0/36");
				}
			}
		});
		setOnBackListener(new EventListener() {

			@Override
			public void onEvent(EventObject eventObject) {
				submitInterest();
			}
		});
	}
	InputFilter lengthFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			int totalLength = 0;
			int keptLength = 0;
			int inputLength = 0;
			try {
				// keptLength is the byte length of the current text minus the bytes of the range
				// being replaced. For example, with 35 bytes kept, typing one character that takes
				// 2 bytes in GB18030 gives 37, so source becomes "" and nothing is inserted.
				keptLength = dest.toString().getBytes("GB18030").length
						- dest.subSequence(dstart, dend).toString().getBytes("GB18030").length;// 旧字符串的长度
				inputLength = source.toString().getBytes("GB18030").length;// 输入字符的长度
				totalLength = keptLength + inputLength;// 计算总共的长度
				if (totalLength <= 36) {
					if (source.length() <= 0) {
						// 删除操作时只删去所选区间的最后一个字符
						if ((dend - dstart) > 0) {
							source = dest.subSequence(dstart, dend - 1);
						}
					}
					maxLengthView.setText((keptLength + source.toString().getBytes("GB18030").length) + "/36");
				} else {
					source = "";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If the encoding is not available, every input is rejected.
				source = "";
			}
			return source;
		}
	};

	final void submitInterest() {
		String newInterest = inputEdit.getText().toString();
		// When the incoming extra is null, equals is false, so even an empty field is returned
		// with result code 5.
		if (newInterest.equals(interest)) {
			finish();
		} else {
			Intent intent = new Intent(SetInterestActivity.this,
					UserBaseInfoActivity.class);
			intent.putExtra("interest", newInterest);
			setResult(5, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_button_left:
		case R.id.button_left:
			submitInterest();
			break;
		default:
			break;
		}
	}
}
