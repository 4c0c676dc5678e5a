/*
 * WebView whose constructors both enable JavaScript, for instances inflated from XML and created
 * in code alike.
 */
package com.elvoria.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** 帮助/网页页面的 WebView（开启 JavaScript）。 */
public class MyWebView extends WebView {
	public MyWebView(Context context) {
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
