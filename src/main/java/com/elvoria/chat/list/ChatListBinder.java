/*
 * Registers the chat activity as the message list's scroll listener, so NewChatActivity must
 * implement AbsListView.OnScrollListener.
 */
package com.elvoria.chat.list;

import android.widget.ListView;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.chat.adapter.ChatMessageAdapter;

/**
 * 把聊天列表接到聊天界面：滚动事件交给界面。
 */
public class ChatListBinder {
	public void bind(ListView listView, NewChatActivity activity, ChatMessageAdapter adapter) {
		listView.setOnScrollListener(activity);
	}
}
