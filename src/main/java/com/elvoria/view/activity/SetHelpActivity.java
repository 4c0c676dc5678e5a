/*
 * Shows a web help or account page inside a WebView. The page is chosen from the intent extras,
 * and every load goes through loadPage, which adds the user-agent, user id and token headers.
 * loadHelpPage picks the URL from helpName, or else from the url extra, or else the default help
 * page. It then enables JavaScript and installs a JsWebClient, which routes link clicks and lets
 * the page register a navigation button. A page calls setNavigationButton through the bridge, the
 * handler shows rightButton, and tapping it calls back into the page with the stored callbackId.
 * Load errors swap the WebView for retry views, and the retry view calls loadHelpPage again.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoria.common.link.DeepLinkRouter;
import com.elvoria.control.util.MessageUtil;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.NetworkUtil;
import com.elvoria.model.net.RequestFactory;
import com.elvoria.model.net.parse.JsonUtil;
import com.elvoria.more.view.bridge.JsBridgeClient;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.custom.MyWebView;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHelpActivity extends BaseActivity {
	private MyWebView webView;
	/**
	 * When non-empty, this picks one of the fixed pages in loadHelpPage, and the title and url
	 * extras are then ignored.
	 */
	private String helpName;// help类型
	private String title;
	private String url;
	private JsBridgeClient jsBridge;
	private Button rightButton;
	TextView titleView;
	TextView loadFailText;
	/**
	 * Written by the setNavigationButton bridge handler and read by callbackClickListener; it
	 * stays empty until a page registers a button.
	 */
	String callbackId = "";
	ImageView loadFailImage;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_help);
		Intent intent = getIntent();
		this.helpName = intent.getStringExtra("helpName");
		this.title = intent.getStringExtra("title");
		
		this.url = intent.getStringExtra("url");

		titleView = (TextView) findViewById(R.id.view_help_title);
		loadFailText = (TextView) findViewById(R.id.tv_loading_fail);
		loadFailImage = (ImageView) findViewById(R.id.img_loading_fail);
		rightButton = (Button) findViewById(R.id.rightButton);
		this.findViewById(R.id.view_help_button_return)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		loadFailImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry only goes ahead with a network connection; otherwise a toast is shown and
				// the failure views stay visible.
				if(NetworkUtil.hasNetwork() == false){
				 	MessageUtil.cancelToast();
				 	MessageUtil.showToast("网络异常，请检查网络");
				 	return;
				}
				loadFailImage.setVisibility(View.GONE);
				loadFailText.setVisibility(View.GONE);
				// Re-shows the WebView and, for most help names, rebuilds the settings and the
				// bridge client.
				loadHelpPage();
			}
		});

		webView = (MyWebView) this.findViewById(R.id.set_help_webview);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A non-empty page title replaces any title that loadHelpPage set.
				if (!StringUtil.isEmpty(title)) {
					titleView.setText(title);
				}
			}

		});

		loadHelpPage();
	}

	/**
	 * 加载help页面
	 */
	public final void loadHelpPage() {
		webView.setVisibility(View.VISIBLE);
		// An unknown helpName matches no branch and loads nothing, but still falls through to the
		// settings and bridge setup below.
		if (!StringUtil.isEmpty(helpName)) {
			if (helpName.equals("agree")) {
				titleView.setText("悦缘协议");
				// Because of the early return, no JsWebClient is installed on the first load, so a
				// load error on this page does not bring up the retry views.
				loadPage("http://user.appservice.example/policy.php");
				// 协议页不做下面的WebView设置
				return;
			}
			// 鲜花
			else if (helpName.equals("good")) {
				loadPage("http://setting.appservice.example/help.php?act=flowers");
			}
			// 土豪
			else if (helpName.equals("tuhao")) {
				loadPage("http://setting.appservice.example/help.php?act=tuhao#tuhao");
			}
			// 明星
			else if (helpName.equals("star")) {
				loadPage("http://setting.appservice.example/help.php?act=star#star");
			}
			// 声值
			else if (helpName.equals("voice_value")) {
				loadPage("http://setting.appservice.example/help.php?act=voice_value#voice_value");
			}
			// 魅力
			else if (helpName.equals("charm")) {
				loadPage("http://setting.appservice.example/help.php?act=charm");
			}
			// 经验
			else if (helpName.equals("express")) {
				loadPage("http://setting.appservice.example/help.php?act=experience#experience");
			}
			// 积分兑换
			else if (helpName.equals("PointsMall")) {
				titleView.setText("积分兑换");
				// The user id goes in the query string here as well as in the X-API-USERID header
				// added by loadPage.
				loadPage("http://mall.appservice.example/index.php?userid="
						+ ApplicationBase.loginInfo.getUserid());
			}
			// 金币清单
			else if (helpName.equals("GoldList")) {
				titleView.setText("金币清单");
				loadPage("http://payment.appservice.example/credit_list.php?type=goldcoin");
			}
			// 积分清单
			else if (helpName.equals("PointList")) {
				titleView.setText("积分清单");
				loadPage("http://payment.appservice.example/credit_list.php?type=jifen");
			}
			// 我的积分
			else if (helpName.equals("mycredit")) {
				loadPage("http://setting.appservice.example/help.php?act=mycredit#mycredit");
			}
			// 话费
			else if (helpName.equals("callcharge")) {
				loadPage("http://setting.appservice.example/help.php?act=callcharge#callcharge");
			}
			// 微博分享
			else if (helpName.equals("weibo")) {
				titleView.setText("微博分享");
				loadPage("http://share.appservice.example/share.php?t=4");
			}
			else if (helpName.equals("watch")) {
				loadPage("http://setting.appservice.example/help.php?act=watch#watch");
			}
			// 赚钱攻略
			else if (helpName.equals("makemoneystrategy")) {
				titleView.setText("赚钱攻略");
				loadPage("http://m.appsite.example/guide/");
			}
		}else{
			// Used only when helpName is empty: an optional title, then the url extra, or the
			// default help page when that is empty too.
			if(!StringUtil.isEmpty(title)){
				titleView.setText(title);
			}
			if(!StringUtil.isEmpty(url)){
				loadPage(url);
			}else{
				loadPage("http://setting.appservice.example/help.php");
			}
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		settings.setCacheMode(-1);
		// 设置可以访问文件
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(false);

		// Each call builds a new client and stores it in jsBridge, so after a retry
		// callbackClickListener talks to the current client.
		jsBridge = new JsWebClient(webView);
		webView.setWebViewClient(jsBridge);

	}

	/**
	 * Every load sends the user agent twice, once as User-Agent and once as X-API-UA, plus the
	 * login user id and token. Intercepted navigations also come through here, so followed links
	 * carry the same headers.
	 */
	public final void loadPage(String url) {

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("User-Agent", HttpHelper.getUserAgent());
		headerMap.put("X-API-UA", HttpHelper.getUserAgent());
		headerMap.put("X-API-USERID", ApplicationBase.loginInfo.getUserid());
		headerMap.put("X-API-TOKEN", ApplicationBase.loginInfo.getToken());
		webView.loadUrl(url, headerMap);

	}

	/**
	 * 
	 * 静态方法，加在需要处理 handleWebLogin 的页面上
	 * 
	 */
	public static boolean handleWebLogin(WebView webView, String url) {
		// Fires only when the path is exactly /weblogin.php, and puts login params at the front of
		// the query. For example, ".../weblogin.php?a=1" becomes ".../weblogin.php?<params>&a=1",
		// and a URL with no "?" gets "?<params>" appended. Any exception, such as a null path, is
		// swallowed and gives false.
		try {
			Uri uri = Uri.parse(url);
			if (uri.getPath().equals("/weblogin.php")) {
				int idx = url.indexOf("?");
				String newUrl;
				if (-1 == idx) {
					newUrl = url
							+ "?"
							+ RequestFactory
									.buildLoginParams(ApplicationBase.loginInfo);
				} else {
					newUrl = url.substring(0, idx + 1)
							+ RequestFactory
									.buildLoginParams(ApplicationBase.loginInfo)
							+ "&" + url.substring(idx + 1);
				}
				// The rewritten URL is loaded directly, without the headers that loadPage adds.
				webView.loadUrl(newUrl);
				return true;
			}
		} catch (Exception e) {
			// no op
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the screen only when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final class JsWebClient extends JsBridgeClient {

		public JsWebClient(WebView webView) {
			// The base client gets a default handler that does nothing with the data.
			super(webView, new MessageHandler() {
				@Override
				public void handle(Object data) {

				}
			});
			registerHandler("setNavigationButton", new MessageHandler() {
				@Override
				public void handle(Object data) {
					// Expects JSON with "name" and "callback"; if a key is missing, the exception
					// is logged and the button is left as it is.
					JSONObject object = JsonUtil.parse(data.toString());
					try {
						String name = object.getString("name");
						// Stored before the message is sent, so the button's click listener
						// already has the id when it appears.
						callbackId = object.getString("callback");

						Message msg = new Message();
						msg.what = 1;
						msg.obj = name;
						// The button is updated through the activity handler rather than directly
						// from this bridge callback.
						handler.sendMessage(msg);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The retry image and text replace the page; their click listener reloads when a
			// network is available.
			webView.setVisibility(View.GONE);
			loadFailImage.setVisibility(View.VISIBLE);
			loadFailText.setVisibility(View.VISIBLE);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Routing order: the close scheme is consumed, bridge messages go to the base client,
			// login pages are rewritten, deep links are routed, and anything else is reloaded with
			// headers.
			if (!StringUtil.isEmpty(url)) {
				if (url.startsWith("ui://close")) {
					return true;
				} else if (url.startsWith("wvjbscheme")) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				else {
					if (handleWebLogin(view, url)) {
						return true;
					} else {
						if (DeepLinkRouter.handleUrl(url, SetHelpActivity.this)) {
							return true;
						}
					}
					if (webView != null) {
						// The new page has to register its own button, so the old one is hidden
						// before loading.
						rightButton.setVisibility(View.INVISIBLE);
						loadPage(url);
						webView.requestFocus();
					}
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	View.OnClickListener callbackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String obj = "{}";
			try {
				// Sends an empty JSON object to the page handler named by callbackId and ignores
				// the response.
				jsBridge.callHandler(callbackId, new JSONObject(obj), new JsBridgeClient.ResponseCallback() {
					@Override
					public void onResponse(Object data) {
					}
				});
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		title = "";
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A non-empty name shows the button with that text and wires it to
			// callbackClickListener; an empty name hides it.
			switch (msg.what) {
			case 1:
				String title = (String) msg.obj;
				if (!StringUtil.isEmpty(title)) {
					rightButton.setText(title);
					rightButton.setVisibility(View.VISIBLE);
					rightButton.setOnClickListener(callbackClickListener);
				} else {
					rightButton.setVisibility(View.INVISIBLE);
				}

				break;

			default:
				break;
			}
		};
	};

}
