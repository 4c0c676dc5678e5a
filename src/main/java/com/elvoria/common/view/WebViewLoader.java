/*
 * Static helper that enables JavaScript on a WebView, routes clicked links through DeepLinkRouter,
 * and broadcasts a finish intent carrying the caller's tag when a page finishes loading.
 */
package com.elvoria.common.view;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvoria.common.link.DeepLinkRouter;

/**
 * 把广告等网页载入 WebView；载完后发 com.telrivio.view.action_show_webview.finish
 * （event_tag 为调用者给的标记），页面据此显示 WebView。页内链接交给 DeepLinkRouter。
 */
public final class WebViewLoader {
	private WebViewLoader() {
	}

	public static void load(final Context context, WebView webView, String url, final int eventTag) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// The WebView does not load the link only when the router returns TRUE; a null or
				// FALSE result lets it load.
				return Boolean.TRUE.equals(DeepLinkRouter.handleUrl(link, context));
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				Intent intent = new Intent("com.telrivio.view.action_show_webview.finish");
				intent.putExtra("event_tag", eventTag);
				// Sent for every finished page, including pages reached later inside the WebView,
				// so receivers may get more than one.
				context.sendBroadcast(intent);
			}
		});
		webView.loadUrl(url);
	}
}
