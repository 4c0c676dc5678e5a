/*
 * Logs in with area code, mobile number and password, then routes the user on. onCreate pre-fills
 * the fields from the starting intent. login validates the input, shows a wait dialog and calls
 * UserAccount.loginAccount on a new thread, saving the credentials only when errno is 0. The
 * result comes back through loginHandler, which closes the dialog and then either shows an error
 * or opens the next screen and finishes. The country picker returns through onActivityResult into
 * setCountry, which keeps areaCode, used by the next login.
 */
package com.elvoria.view.activity;

import java.util.Arrays;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.user.account.UserAccount;
import com.elvoria.user.model.UserLoginInfo;
import com.elvoria.view.BaseActivity;
import com.dorrerel.tools.SharePreferenceHelp;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

/**
 * 手机号密码登录。成功后保存登录信息、登录 SIP (UserAccount.loginAccount), 再按 isblank 进入主界面或完善资料。
 * 入口附带的 userName/userCountry (已注册号码) 或 mobile/areacode (验证码已发送) 预先填好。
 */
public class LoginActivity extends BaseActivity {
	private TextView countryNameText;
	private TextView countryCodeText;
	private EditText mobileInput;
	private EditText passwordInput;
	private WaitDialog progressDialog;
	/** 区号 */
	private String areaCode = "0086";

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread even
	 * though the login call runs elsewhere.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Nulled after dismissal so a repeated message does not dismiss the dialog twice.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			UserLoginInfo info = (UserLoginInfo) msg.obj;
			// A null result is treated as a network failure. No server message is shown in that
			// case.
			if (info == null) {
				MessageUtil.showToast("网络异常");
				return;
			}
			if (info.getErrno() != 0) {
				// 密码错误等: 显示服务器的 content, 留在本页
				MessageUtil.cancelToast();
				MessageUtil.showToast(info.getContent());
				return;
			}
			Intent intent;
			// Reads the "isblank" preference only after a successful login, when it is expected to
			// have been set. 0 goes to the main tabs, anything else to the profile-completion
			// screen.
			if (ApplicationBase.prefs.getInt("isblank", 0) == 0) {
				intent = new Intent(LoginActivity.this, MainTabActivity.class);
				openActivity(intent);
			} else {
				intent = new Intent(LoginActivity.this, UserDetailActivity.class);
				openActivity(intent);
				showToast(R.string.need_complete_info);
			}
			// Login leaves the back stack on success only. On failure the user stays here to
			// retry.
			finish();
		}
	};

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.login_country_layout:
				intent = new Intent(LoginActivity.this, CounryPositionActivity.class);
				// Request code 0 is not checked in onActivityResult, which accepts any result that
				// carries name and num.
				startActivityForResult(intent, 0);
				break;
			case R.id.login_button:
				login();
				break;
			case R.id.login_register_text:
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Passes the typed number so the register screen can pre-fill it. This screen then
				// closes rather than staying underneath.
				intent.putExtra("isFrom", 1);
				intent.putExtra("userName", mobileInput.getText().toString());
				openActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		countryNameText = (TextView) findViewById(R.id.login_country_name);
		countryCodeText = (TextView) findViewById(R.id.login_country_code);
		mobileInput = (EditText) findViewById(R.id.login_mobile);
		passwordInput = (EditText) findViewById(R.id.login_password);
		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(clickListener);
		findViewById(R.id.login_country_layout).setOnClickListener(clickListener);
		findViewById(R.id.login_register_text).setOnClickListener(clickListener);

		Intent intent = getIntent();
		// The "userName"/"userCountry" pair wins. The "mobile"/"areacode" pair is read only when
		// userName is empty, and it replaces country even when userCountry was set.
		String mobile = intent.getStringExtra("userName");
		String country = intent.getStringExtra("userCountry");
		if (StringUtil.isEmpty(mobile)) {
			mobile = intent.getStringExtra("mobile");
			country = intent.getStringExtra("areacode");
		}
		if (StringUtil.isNotEmpty(country)) {
			// 区号对应的国家名取自选择页的同一张表
			int at = Arrays.asList(getResources().getStringArray(R.array.country_codes)).indexOf(country);
			setCountry(at < 0 ? null : getResources().getStringArray(R.array.country_names)[at], country);
		}
		if (StringUtil.isNotEmpty(mobile)) {
			mobileInput.setText(mobile);
			// Puts the cursor at the end of the pre-filled number and sends focus to the password
			// field.
			mobileInput.setSelection(mobile.length());
			passwordInput.requestFocus();
		}
	}

	private void setCountry(String name, String num) {
		// Stored as the raw code ("0086"). Only the label turns the leading "00" into "+".
		areaCode = num;
		countryCodeText.setText(StringUtil.replacePrefix(num, "00", "+"));
		if (name != null) {
			countryNameText.setText(name);
		}
	}

	private void login() {
		// The number is trimmed but the password is not, so spaces in a password are kept.
		final String mobile = mobileInput.getText().toString().trim();
		final String password = passwordInput.getText().toString();
		if (StringUtil.isEmpty(mobile)) {
			MessageUtil.showToast("请输入手机号码");
			return;
		}
		if (StringUtil.isEmpty(password)) {
			MessageUtil.showToast("请输入密码");
			return;
		}
		progressDialog = new WaitDialog(this);
		progressDialog.setSmallSize();
		progressDialog.display();
		// Captured on the UI thread before the thread starts, so a country change during the
		// request does not affect it.
		final String country = areaCode;
		new Thread() {
			@Override
			public void run() {
				// A network call, so it runs off the UI thread. The last argument is passed as
				// true.
				UserLoginInfo info = new UserAccount().loginAccount(country, mobile, password, true);
				if (info != null && info.getErrno() == 0) {
					// MyCrpty 以 username + password 生成请求签名
					SharePreferenceHelp help = SharePreferenceHelp.getInstance(ApplicationBase.instance);
					// Saved only on success, so a failed attempt keeps the previous credentials.
					help.setStringValue("username", mobile);
					help.setStringValue("password", password);
				}
				// Message.obtain takes a pooled message. The result, null or not, always reaches
				// the handler so the dialog is closed.
				Message msg = Message.obtain();
				msg.obj = info;
				loginHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data. Both extras must be non-empty before the country
		// changes.
		if (data != null) {
			String name = data.getStringExtra("name");
			String num = data.getStringExtra("num");
			if (StringUtil.isNotEmpty(name) && StringUtil.isNotEmpty(num)) {
				setCountry(name, num);
			}
		}
	}
}
