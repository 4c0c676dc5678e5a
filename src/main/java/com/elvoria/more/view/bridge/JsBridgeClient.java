/*
 * Connects a WebView page and native code through a JavaScript interface named JsBridgeNative and
 * a script injected after each page load. Messages from the page arrive off the main thread and
 * are reposted to it. Each goes to the handler registered under its name, or else to the default
 * handler, and is acknowledged with a null response if the page supplied a callback id. Native
 * calls to the page build a JSON message and run it through loadUrl; the page's reply comes back
 * through respond and is matched to the stored callback by id.
 */
package com.elvoria.more.view.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页与本地代码的消息桥。页面通过 window.WebViewJavascriptBridge 的
 * send / callHandler / registerHandler 与本地交互；本地用 registerHandler / callHandler。
 */
public class JsBridgeClient extends WebViewClient {

	public interface MessageHandler {
		void handle(Object data);
	}

	public interface ResponseCallback {
		void onResponse(Object data);
	}

	/**
	 * Installs window.WebViewJavascriptBridge once per page, because of its guard. It keeps page
	 * callbacks keyed "js_"+n and page handlers keyed by name, then fires
	 * WebViewJavascriptBridgeReady so page code can start. _fromNative treats a message with a
	 * responseId as a reply to a page call, and anything else as a call to a page handler, whose
	 * reply goes back through JsBridgeNative.respond.
	 */
	private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
			+ "var n=0,cbs={},hs={};window.WebViewJavascriptBridge={"
			+ "send:function(d,cb){this.callHandler('',d,cb);},"
			+ "registerHandler:function(name,h){hs[name]=h;},"
			+ "callHandler:function(name,d,cb){var id='';if(cb){id='js_'+(++n);cbs[id]=cb;}"
			+ "JsBridgeNative.send(name||'',JSON.stringify(d===undefined?null:d),id);},"
			+ "_fromNative:function(m){if(m.responseId){var c=cbs[m.responseId];delete cbs[m.responseId];"
			+ "if(c)c(m.data);return;}var h=hs[m.handlerName];if(h)h(m.data,function(r){"
			+ "JsBridgeNative.respond(m.callbackId,JSON.stringify(r===undefined?null:r));});}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
			+ "document.dispatchEvent(e);})();";

	private final WebView webView;
	private final MessageHandler defaultHandler;
	private final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
	/**
	 * Pending native calls to the page, keyed "native_"+n; an entry is removed when the page
	 * responds to it.
	 */
	private final Map<String, ResponseCallback> callbacks = new HashMap<String, ResponseCallback>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Counter for native callback ids; the "native_" prefix keeps these ids apart from the page's
	 * own "js_" ids.
	 */
	private int uniqueId = 0;

	public JsBridgeClient(WebView webView, MessageHandler handler) {
		this.webView = webView;
		this.defaultHandler = handler;
		// JavaScript has to be enabled for both the injected script and the interface to run.
		webView.getSettings().setJavaScriptEnabled(true);
		// This name has to match the JsBridgeNative calls inside BRIDGE_JS.
		webView.addJavascriptInterface(new NativeSide(), "JsBridgeNative");
	}

	public void registerHandler(String handlerName, MessageHandler handler) {
		handlers.put(handlerName, handler);
	}

	/** 调用页面中注册的 handlerName，页面的回复交给 callback。 */
	public void callHandler(String handlerName, JSONObject data, ResponseCallback callback) {
		JSONObject message = new JSONObject();
		try {
			message.put("handlerName", handlerName);
			message.put("data", data);
			if (callback != null) {
				// For example, the first call that has a callback sends callbackId "native_1".
				String id = "native_" + (++uniqueId);
				callbacks.put(id, callback);
				message.put("callbackId", id);
			}
		} catch (Exception e) {
			// A JSON error drops the call without notice.
			return;
		}
		// This works only after BRIDGE_JS has run on the current page, because _fromNative is
		// defined there.
		webView.loadUrl("javascript:WebViewJavascriptBridge._fromNative(" + message.toString() + ");");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Injected after every finished load; the script's own guard skips pages that already have
		// the bridge.
		view.loadUrl(BRIDGE_JS);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 旧协议的消息通知地址，消息已经通过 JsBridgeNative 送达
		if (url != null && url.startsWith("wvjbscheme")) {
			// Returning true keeps the WebView from navigating to these URLs.
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	final class NativeSide {
		@JavascriptInterface
		public void send(final String handlerName, final String data, final String callbackId) {
			// Methods marked @JavascriptInterface run off the main thread, so the work is posted
			// to mainHandler before it touches the handlers or the WebView.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MessageHandler handler = handlers.get(handlerName);
					if (handler == null) {
						handler = defaultHandler;
					}
					if (handler != null) {
						// The handler receives the raw string the page produced with
						// JSON.stringify, for example "{\"a\":1}", or "null" when the page sent
						// nothing.
						handler.handle(data);
					}
					// The page callback is answered with null data after the handler runs, so
					// handlers cannot return a value to the page.
					if (callbackId != null && callbackId.length() > 0) {
						JSONObject response = new JSONObject();
						try {
							response.put("responseId", callbackId);
							response.put("data", JSONObject.NULL);
						} catch (Exception e) {
							return;
						}
						webView.loadUrl("javascript:WebViewJavascriptBridge._fromNative(" + response.toString() + ");");
					}
				}
			});
		}

		@JavascriptInterface
		public void respond(final String callbackId, final String data) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// remove makes each callback fire at most once; unknown or repeated ids are
					// ignored, and data arrives as the raw JSON string.
					ResponseCallback callback = callbacks.remove(callbackId);
					if (callback != null) {
						callback.onResponse(data);
					}
				}
			});
		}
	}
}
