/*
 * Helpers for tappable text. attach gives a TextView a long-press menu with one copy entry.
 * ClickHandler passes a tapped URL together with a context to DeepLinkRouter. NicknameClickSpan
 * reports a tap on a reply nickname to a BlogEventListener.
 */
package com.elvoria.common.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvoria.common.link.DeepLinkRouter;
import com.elvoria.common.listener.BlogEventListener;

/**
 * 文本中的可点击内容: 链接交给 DeepLinkRouter, 回复昵称通知列表 (事件 2),
 * 长按文本弹出 "复制" 菜单.
 */
public class TextViewContextListener {

	/** 给文本加上长按复制菜单 */
	public static void attach(final TextView textView) {
		// Setting a context menu listener makes the view long-clickable, so a long press opens
		// this menu.
		textView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add("复制").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Copies the whole text, not a selection, as plain text through the
						// clipboard service.
						ClipboardManager cm = (ClipboardManager) textView.getContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(textView.getText().toString());
						return true;
					}
				});
			}
		});
	}

	/** 文本中链接的点击处理 */
	public static class ClickHandler {
		private final Context context;

		public ClickHandler(Context context) {
			this.context = context;
		}

		public void onClick(String url) {
			// The context given at construction goes with every URL.
			DeepLinkRouter.handleUrl(url, context);
		}
	}

	/** 回复中的被回复者昵称, 点击时发出事件 2 */
	public static class NicknameClickSpan extends ClickableSpan {
		private final BlogEventListener listener;
		private final Object item;

		public NicknameClickSpan(BlogEventListener listener, Object item) {
			this.listener = listener;
			this.item = item;
		}

		@Override
		public void onClick(View widget) {
			// The span's item is sent as the event data. With no listener, a tap does nothing.
			if (listener != null) {
				listener.onEvent(2, item);
			}
		}
	}
}
