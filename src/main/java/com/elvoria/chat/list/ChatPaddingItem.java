/*
 * Immutable holder for one padding height, fixed at construction.
 */
package com.elvoria.chat.list;

/**
 * 聊天列表首尾的留白高度。
 */
public class ChatPaddingItem {
	public final int height;

	public ChatPaddingItem(int height) {
		this.height = height;
	}
}
