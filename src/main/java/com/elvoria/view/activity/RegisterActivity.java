/*
 * Registration screen that validates a phone number and area code, asks the server for an SMS
 * verification code, and then moves to the code-login screen or to LoginActivity. It also offers
 * WeChat, QQ and Weibo sign-in. Each provider fills the shared loginPlatform, accessToken and
 * openId fields and then calls loginWithToken. Background results come back as Message objects to
 * two Handlers, registerHandler for the phone flow and postLoginHandler for third-party login, and
 * both dismiss the shared progressDialog. Third-party profile fields are copied into static
 * TextHolder fields.
 */
package com.elvoria.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.common.dialog.WaitDialog;
import com.elvoria.common.util.SimpleTextWatcher;
import com.elvoria.control.event.EventBus;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.album.AppConstants;
import com.elvoria.model.album.TextHolder;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.entry.VerifyCodeApi;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.user.model.UserLoginInfo;
import com.elvoria.user.account.UserAccount;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.ActivityLauncher;
import com.elvoria.view.ViewEventTag;
import com.telrivio.ApplicationBase;
import com.telrivio.R;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.widget.LoginButton;
import com.sina.weibo.sdk.widget.LoginoutButton;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat receiver is registered in onCreate and released in finish or onDestroy, whichever
 * runs first; nulling the field afterwards stops the second call from unregistering again.
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * Read from the input on each submit and then used by the verification request and by both
	 * registerHandler navigation branches; the "userName" extra only pre-fills the input field.
	 */
	String phoneNumber;
	private Button returnButton;
	/** 我已阅读并同意00000 */
	private TextView agreementText;
	/** 微博登录按钮 */
	private LoginButton weiboLoginButton;
	/**
	 * Built in onCreate and handed to weiboLoginButton together with a WeiboAuthListener.
	 */
	private com.sina.weibo.sdk.a.a_2 weiboAuth;
	TextView countryNameText;
	TextView countryCodeText;
	EditText phoneInput;
	Button submitButton;
	private Button wxLoginButton;
	private Button qqLoginButton;
	/** 区号 */
	private String areaCode = "0086";
	/** 类型：注册 */
	private String registerType = "1";
	/** 账号类型 */
	private String accountType = "1";
	ImageView clearNumberButton;
	private IWXAPI wxApi;
	/**
	 * Shared by the phone flow and the third-party flow: created before each request and dismissed
	 * by the handler that receives the result; registerHandler also resets it to null.
	 */
	WaitDialog progressDialog = null;
	private RelativeLayout countryLayout;
	/**
	 * Taken from the "isFrom" extra; goBack opens AppStartViewPager for 0 and LoginActivity for 1,
	 * and any other value, including the default -1, only finishes.
	 */
	int sourceType = -1;
	@SuppressLint("HandlerLeak")
	Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Intent intent = null;
			switch (msg.what) {
			case 1:
				// Passes the area code and number as the "areacode" and "mobile" extras so the
				// next screen starts pre-filled.
				ViewEventTag tag = ViewEventTag.RegisLoginActivity;
				
				String country = areaCode;
				/** 发送短信成功后跳转到登陆界面，加入缺省的手机号和区号 */
				String mobile = phoneNumber;
				Intent data = new Intent();
				data.putExtra("areacode", country);
				data.putExtra("mobile", mobile);
				
				ActivityLauncher.launch(tag, RegisterActivity.this, data);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				finish();
				break;
			// Posted when the server rejects the request with errno 301; the number and area code
			// are forwarded as "userName" and "userCountry".
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				intent = new Intent(RegisterActivity.this, LoginActivity.class);
				intent.putExtra("userName", phoneNumber);
				intent.putExtra("userCountry", areaCode);
				startActivity(intent);
				finish();
				break;
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				MessageUtil.cancelToast();
				// msg.obj is converted with toString(), so every sender of what 3 must attach a
				// non-null object.
				MessageUtil.showToast(msg.obj.toString());
				break;
			default:
				break;
			}

		}
	};
	/** 页面按钮统一的点击事件 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			// A single listener serves every button on the screen, dispatching on the clicked
			// view's id.
			switch (v.getId()) {
			case R.id.view_pay_liaodou_button_return:// 返回按钮直接返回上一个界面
				goBack();
				break;
			case R.id.user_register_countries:
			case R.id.user_input_country_layout:
			case R.id.tv_select_country:/** 点击区号跳转国家选择界面 */
				intent = new Intent(RegisterActivity.this,
						CounryPositionActivity.class);
				// Request code 0; onActivityResult does not check it and relies only on the "name"
				// and "num" extras.
				startActivityForResult(intent, 0);
				break;
			case R.id.user_register_checkbox_text:/** 点击 **字体 跳转协议内容界面 */
				intent = new Intent(RegisterActivity.this, SetHelpActivity.class);
				intent.putExtra("helpName", "agree");
				startActivity(intent);
				break;
			// Validation order: network, non-empty input, then length rules by area code. Example:
			// "0086" with "13800138000" (11 digits, leading 1) sets accountType "1". "0044" with
			// "12345" passes the five-character minimum and sets accountType "2". "0044" with
			// "1234" is rejected.
			case R.id.view_pay_privilege_info_button:// 点击提交按钮进入下个页面
				EventReporter.trackEvent(3);
				if (!NetworkUtil.hasNetwork()) {
					MessageUtil.cancelToast();
					MessageUtil.showToast("网络异常，请检查网络");
					break;
				}
				phoneNumber = phoneInput.getText().toString();
				if (StringUtil.isEmpty(phoneNumber)) {
					ToastHelper.showToast(RegisterActivity.this, "请输入手机号码", 0);
					break;
				}
				if (!"0086".equals(areaCode) && phoneNumber.length() < 5) {
					ToastHelper.showToast(RegisterActivity.this, "请输入有效号码", 0);
					break;
				}
				if ("0086".equals(areaCode)) {// 取中国的手机号码作校验
					if (phoneNumber.length() != 11 || !phoneNumber.startsWith("1")) {
						ToastHelper.showToast(RegisterActivity.this, "请输入有效号码", 0);
						break;
					} else {
						
						accountType = "1";
					}
				} else {
					accountType = "2";
				}
				// Starts the verification request through loginCallback; the wait dialog is shown
				// right after execute is called.
				EventBus eventBus = new EventBus();
				eventBus.setListener(loginCallback);
				eventBus.execute();
				progressDialog = new WaitDialog(RegisterActivity.this);
				progressDialog.setSmallSize();
				progressDialog.display();
				break;
			case R.id.clearNumberImageView:
				phoneInput.getText().clear();
				break;
			case R.id.login_button_wx:
				startWxLogin();
				break;
			case R.id.login_button_qq:
				// A new Tencent instance is created on each tap and kept in the static tencent
				// field, which fetchQqUserInfo and handleQqLoginResult read.
				tencent = Tencent.createInstance(AppConstants.qqAppId,
						RegisterActivity.this);
				if (!tencent.isSessionValid()) {
					tencent.login(RegisterActivity.this, "all",
							qqLoginListener);
				} else {
					tencent.logout(RegisterActivity.this);
					fetchQqUserInfo();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the verification request with registerType "1" and the accountType picked during
	 * validation, then turns the response into a registerHandler message.
	 */
	EventListener loginCallback = new EventListener() {

		@Override
		public void onEvent(EventObject event) {
			if (!event.success) {
				try {
					EventObject response = VerifyCodeApi.sendVerifyCode(
							areaCode, phoneNumber, registerType, accountType);
					// A true status with errno 0 posts message 1. A true status with any other
					// errno shows the server content through message 3.
					if ((Boolean) response.getStatus()) {
						String result = (String) response.getData();
						JSONObject jsonObject = JsonUtil.parse(result);
						int errno = JsonUtil.getInt(jsonObject, "errno", -1);
						if (errno == 0) {
							Message msg = Message.obtain();
							msg.what = 1;
							registerHandler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = JsonUtil.getString(jsonObject, "content");
							registerHandler.sendMessage(msg);
						}
					} else {
						// On a false status, a body that is not JSON is shown as it is, errno 301
						// goes to message 2, and any other errno, including the -1 default for a
						// missing field, shows the "content" text.
						String result = (String) response.getData();
						JSONObject jsonObject = JsonUtil.parse(result);
						if (jsonObject == null) {
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = result;
							registerHandler.sendMessage(msg);
							return;
						}
						int errno = JsonUtil.getInt(jsonObject, "errno", -1);
						if (errno == 301) {
							Message msg = Message.obtain();
							msg.what = 2;
							registerHandler.sendMessage(msg);
						} else {
							String content = JsonUtil.getString(jsonObject, "content");
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = content;
							registerHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = "网络异常";
					registerHandler.sendMessage(msg);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view);
		countryNameText = (TextView) findViewById(R.id.user_register_countries);
		countryCodeText = (TextView) findViewById(R.id.tv_select_country);
		agreementText = (TextView) findViewById(R.id.user_register_checkbox_text);
		phoneInput = (EditText) findViewById(R.id.user_register_number);
		submitButton = (Button) findViewById(R.id.view_pay_privilege_info_button);
		clearNumberButton = (ImageView) findViewById(R.id.clearNumberImageView);
		returnButton = (Button) findViewById(R.id.view_pay_liaodou_button_return);
		countryLayout = (RelativeLayout) findViewById(R.id.user_input_country_layout);

		countryNameText.setOnClickListener(clickListener);
		countryLayout.setOnClickListener(clickListener);
		wxLoginButton = (Button) findViewById(R.id.login_button_wx);
		qqLoginButton = (Button) findViewById(R.id.login_button_qq);
		wxLoginButton.setOnClickListener(clickListener);
		qqLoginButton.setOnClickListener(clickListener);
		/** 控制提交按钮的状态 */
		if (!submitButton.isEnabled()) {
			submitButton.getBackground().setAlpha(127);
		} else {
			submitButton.getBackground().setAlpha(255);
		}
		// The keyboard action submits only when the button is enabled; returning false leaves the
		// editor's default handling in place.
		phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (submitButton.isEnabled()) {
					submitButton.performClick();
				}
				return false;
			}

		});
		phoneInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				clearNumberButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				// Enabled only when both country views have text (the name with "+" removed) and
				// the input is not empty.
				submitButton.setEnabled(!"".equals(countryCodeText.getText()) && !"".equals(countryNameText.getText().toString().replace("+", ""))
						&& phoneInput.getText().length() > 0);
				/** 控制提交按钮的状态 */
				if (!submitButton.isEnabled()) {
					submitButton.getBackground().setAlpha(127);
				} else {
					submitButton.getBackground().setAlpha(255);
				}
			};
		});

		// 点击**字体跳转到内容页面
		countryNameText.setOnClickListener(clickListener);
		agreementText.setOnClickListener(clickListener);
		returnButton.setOnClickListener(clickListener);
		countryCodeText.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		clearNumberButton.setOnClickListener(clickListener);
		Intent intent = getIntent();
		String name = intent.getStringExtra("userName");
		sourceType = intent.getIntExtra("isFrom", -1);
		if (!StringUtil.isEmpty(name)) {
			phoneInput.setText(name);
			phoneInput.setSelection(name.length());
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrivio.login.wx.action");
		// From API 33 the receiver must state whether it is exported, so it is registered as not
		// exported; older versions instead require senders to hold AppBroadcasts.PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(wxLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wxLoginReceiver, filter, AppBroadcasts.PERMISSION, null);
		}
		weiboAuth = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY", "http://share.example/redirect.php", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		weiboLoginButton = (LoginButton) findViewById(R.id.login_button_default);
		weiboLoginButton.a(weiboAuth, new WeiboAuthListener());
		// buttonTracker is handed to the button so that onActivityResult knows which Weibo button
		// to forward results to.
		weiboLoginButton.a(buttonTracker);
	}

	@Override
	public void finish() {
		if (wxLoginReceiver != null) {
			unregisterReceiver(wxLoginReceiver);
		}
		wxLoginReceiver = null;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (wxLoginReceiver != null) {
			unregisterReceiver(wxLoginReceiver);
		}
		wxLoginReceiver = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	goBack(); // 返回键与返回按钮处理相同
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    };

	/** 国家选择界面返回时设置区号和国家名称，并转交微博授权结果 */
	@SuppressWarnings("unused")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both extras must be non-empty. areaCode keeps the raw value, while the label shows the
		// value returned by replacePrefix for the "00" prefix.
		if (data != null) {
			String countryName = data.getStringExtra("name");
			String num = data.getStringExtra("num");
			if (!(StringUtil.isEmpty(countryName) || StringUtil.isEmpty(num))) {
				areaCode = num;
				String code = StringUtil.replacePrefix(num, "00", "+");
				countryNameText.setText(countryName);
				countryCodeText.setText(code);
			}
		}
		// This forwarding runs for every result, including the country picker's, and is skipped
		// while no Weibo button has been clicked.
		if (lastClickedButton != null) {
			if (lastClickedButton instanceof LoginButton) {
				((LoginButton) lastClickedButton).a(requestCode, resultCode, data);
			} else if (lastClickedButton instanceof LoginoutButton) {
				((LoginoutButton) lastClickedButton).a(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Opens the screen chosen by sourceType before finishing, so the user lands on the screen they
	 * came from.
	 */
	public final void goBack() {
		Intent intent;
		if (sourceType == 0) {
			intent = new Intent(RegisterActivity.this, AppStartViewPager.class);
			openActivity(intent);
		} else if (sourceType == 1) {
			intent = new Intent(RegisterActivity.this, LoginActivity.class);
			openActivity(intent);
		}
		finish();
	}

	/**
	 * Set by buttonTracker and read in onActivityResult.
	 */
	private Button lastClickedButton;

	/**
	 * On the success callback the bundle is turned into a token object. When it is non-null and
	 * its a() check passes, the profile fetch starts, the credentials are stored and
	 * loginWithToken runs. The fields must be set before that call because thirdPartyLoginCallback
	 * reads them. A b() value that is not numeric makes Long.parseLong throw.
	 */
	private final class WeiboAuthListener implements com.sina.weibo.sdk.a.c {
		@Override
		public void a(Bundle values) {
			com.sina.weibo.sdk.a.b accessToken = com.sina.weibo.sdk.a.b.a(values);
			if (accessToken != null && accessToken.a()) {
				fetchWeiboUserInfo(accessToken,
						Long.valueOf(Long.parseLong(accessToken.b())));
				loginPlatform = "sina";
				RegisterActivity.this.accessToken = accessToken.c();
				openId = accessToken.b();
				loginWithToken();
			}
		}
		@Override
		public void a() {
		}
		@Override
		public void a(WeiboException e) {
		}
	};

	/**
	 * 记录被点击的登录按钮
	 */
	private View.OnClickListener buttonTracker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof Button) {
				lastClickedButton = (Button) v;
			}
		};
	};

	public final void fetchWeiboUserInfo(com.sina.weibo.sdk.a.b token, Long uid) {
		// Results arrive at weiboUserListener.
		new com.sina.weibo.sdk.openapi.c(this, "YOUR_WEIBO_APP_KEY", token).a(uid, weiboUserListener);
	}

	/**
	 * Empty responses are ignored; otherwise three of the parsed user's fields are copied into
	 * TextHolder.
	 */
	com.sina.weibo.sdk.net.c weiboUserListener = new com.sina.weibo.sdk.net.c() {
		@Override
		public void a(String response) {
			if (StringUtil.isEmpty(response)) {
				return;
			}
			com.sina.weibo.sdk.openapi.a.a_2 user = com.sina.weibo.sdk.openapi.a.a_2.a(response);// 解析
			TextHolder.nickname = user.d;
			TextHolder.gender = user.n;
			TextHolder.avatarUrl = user.A;
		}

		@Override
		public void a(WeiboException e) {
		}
	};

	/**
	 * Matches the action registered in onCreate, stores the "token" and "openid" extras under
	 * platform "wx", then starts the profile fetch and the login; the two run independently.
	 */
	BroadcastReceiver wxLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.telrivio.login.wx.action")) {
				loginPlatform = "wx";
				accessToken = intent.getStringExtra("token");
				openId = intent.getStringExtra("openid");
				fetchWxUserInfo();
				loginWithToken();
			}
		}
	};

	public final void startWxLogin() {
		// A new API object is created on each tap.
		wxApi = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId, true);
		SendAuth.Req req = new SendAuth.Req();
		// Requests the user-info scope. The resulting "token" and "openid" are read by
		// wxLoginReceiver from the "com.telrivio.login.wx.action" broadcast.
		req.scope = "snsapi_userinfo";
		req.state = "none";
		wxApi.sendReq(req);

	}

	/**
	 * The network call runs on a separate thread. Only a successful result with HTTP 200 and a
	 * non-empty body updates TextHolder. sex defaults to 0 and is stored as text, for example 1
	 * becomes "1".
	 */
	public final void fetchWxUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserAccount userAccount = new UserAccount();
				HttpResult result = userAccount.getWxUserInfo(accessToken, openId);
				if (result.success && result.statusCode == 200) {
					try {
						String content = result.body;
						if (StringUtil.isEmpty(content)) {
							return;
						} else {
							JSONObject jsonObject = JsonUtil.parse(content);
							String nickname = JsonUtil.getString(jsonObject, "nickname");
							String headimgurl = JsonUtil.getString(jsonObject, "headimgurl");
							int sex = JsonUtil.getInt(jsonObject, "sex", 0);
							TextHolder.nickname = nickname;
							TextHolder.gender = sex + "";
							TextHolder.avatarUrl = headimgurl;
						}
					} catch (Exception e) {
						AppLogs.logError(e);
					}
				}
			}
		}).start();
	}

	/**
	 * Static, so one instance outlives this activity and is shared by every instance of it.
	 */
	static Tencent tencent;

	/**
	 * After a non-empty login response the credentials are stored and login starts, then the QQ
	 * profile is requested.
	 */
	IUiListener qqLoginListener = new BaseUiListener() {
		@Override
		protected void onJsonResponse(JSONObject jsonObject) {
			handleQqLoginResult(jsonObject);
			fetchQqUserInfo();
		}
	};

	/**
	 * Drops null or empty responses and passes the rest to onJsonResponse, which subclasses
	 * override; obj is cast, so it must be a JSONObject.
	 */
	class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object obj) {
			if (obj == null || ((JSONObject) obj).length() == 0) {
				return;
			}
			onJsonResponse((JSONObject) obj);
		}

		protected void onJsonResponse(JSONObject response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/** QQ用户信息 */
	private UserInfo qqUserInfo;

	/**
	 * Runs only with a QQ session for which isSessionValid returns true. The listener copies
	 * nickname and gender into TextHolder only when each key is present.
	 */
	final void fetchQqUserInfo() {
		if (tencent != null && tencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@SuppressLint("NewApi")
				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject jsonObject = (JSONObject) response;
					try {
						if (jsonObject.has("nickname")) {
							TextHolder.nickname = jsonObject.getString("nickname");
						}
						if (jsonObject.has("gender")) {
							TextHolder.gender = jsonObject.getString("gender");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
				}
			};
			qqUserInfo = new UserInfo(this, tencent.getQQToken());
			qqUserInfo.getUserInfo(listener);
		}
	}

	/**
	 * All three keys must exist and be non-empty. getString throws when a key is missing, and the
	 * exception is caught here, so no login starts. loginWithToken reads the activity fields set
	 * just above, not the Tencent instance.
	 */
	public final void handleQqLoginResult(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				loginPlatform = "qq";
				RegisterActivity.this.accessToken = token;
				RegisterActivity.this.openId = openId;
				loginWithToken();
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Shared by all three providers and read by thirdPartyLoginCallback.
	 */
	private String accessToken = "";

	/**
	 * Set to "sina", "wx" or "qq" by the matching provider path.
	 */
	private String loginPlatform = "";

	private String openId = "";

	/**
	 * Callers must set loginPlatform, accessToken and openId first; the dialog is shown before the
	 * request starts.
	 */
	public final void loginWithToken() {
		progressDialog = new WaitDialog(this);
		progressDialog.setSmallSize();
		progressDialog.display();
		EventBus eventBus = new EventBus();
		eventBus.setListener(thirdPartyLoginCallback);
		eventBus.execute();
	}

	/**
	 * A null result is reported as a network error. errno 0 posts message 1 with the content, and
	 * any other errno posts message 3 with it.
	 */
	EventListener thirdPartyLoginCallback = new EventListener() {
		@Override
		public void onEvent(EventObject event) {
			UserAccount userAccount = new UserAccount();
			UserLoginInfo userLoginInfo = userAccount.thirdPartyLogin(
					loginPlatform, accessToken, openId);
			if (userLoginInfo != null) {
				int errno = userLoginInfo.getErrno();
				String content = userLoginInfo.getContent();
				if (userLoginInfo != null && errno == 0) {
					sendPostLoginMessage(1, content);
				} else {
					sendPostLoginMessage(3, content);
				}

			} else {
				sendPostLoginMessage(3, "网络异常");
			}
		}
	};

	/**
	 * For message 1, the "isblank" preference decides the next screen: 0 opens MainTabActivity,
	 * and any other value opens UserDetailActivity with a toast asking the user to complete the
	 * profile. Message 3 shows the error text. Other codes are ignored.
	 */
	private Handler postLoginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Intent intent;
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (ApplicationBase.prefs.getInt("isblank", 0) == 0) {
					intent = new Intent(RegisterActivity.this,
							MainTabActivity.class);
					openActivity(intent);
				} else {
					intent = new Intent(RegisterActivity.this,
							UserDetailActivity.class);
					openActivity(intent);
					MessageUtil.cancelToast();
					MessageUtil.showToast("需要完善资料");
				}
				finish();
				break;
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				String error = (String) msg.obj;
				MessageUtil.cancelToast();
				MessageUtil.showToast(error);
				break;
			}
		}
	};

	/**
	 * Only codes 1 and 3 have an effect in postLoginHandler; for 3, object should be the text to
	 * show.
	 */
	public final void sendPostLoginMessage(int what, Object object) {
		Message message = new Message();
		message.what = what;
		message.obj = object;
		postLoginHandler.sendMessage(message);
	}
}
