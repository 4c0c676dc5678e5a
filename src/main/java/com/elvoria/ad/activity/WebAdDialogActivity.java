/*
 * Full-screen web ad whose link loads are all offered to DeepLinkRouter first, and which publishes
 * itself in the static instance so a close link can finish it from outside.
 */
package com.elvoria.ad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvoria.common.link.DeepLinkRouter;
import com.telrivio.R;

/**
 * 网页广告弹窗: 显示 extra "url" 的网页; 页面中的 ui://close 等链接交给 DeepLinkRouter
 */
public class WebAdDialogActivity extends Activity {
	/** 当前打开的广告弹窗, DeepLinkRouter 收到 ui://close 时关闭它 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_web_ad_dialog);
		WebView webView = (WebView) findViewById(R.id.web_ad_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the router handled the link and the WebView does not load
				// it; false lets the page navigate normally.
				return DeepLinkRouter.handleUrl(url, WebAdDialogActivity.this);
			}
		});
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
		findViewById(R.id.web_ad_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this dialog, so a newer dialog that replaced it is
		// not lost.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
