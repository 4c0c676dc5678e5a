/*
 * Acts on the menu for one chat message: id 0 deletes it from storage and from the adapter's list,
 * then refreshes the list and the recent-message summary; id 1 closes the dialog; id 2 copies the
 * message body to the clipboard.
 */
package com.elvoria.chat.activity;

import android.content.ClipboardManager;
import android.content.Context;

import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.common.dialog.MenuDialog;

final class MessageMenuListener implements MenuDialog.ActionDialogListener
{
	final NewChatActivity activity;
	private final ChatMessage message;
	
	MessageMenuListener(NewChatActivity activity, ChatMessage message)
	{
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void onMenuItemClick(int id, MenuDialog menudialog) {
		switch(id){
		case 0:   
			// The message is removed by id from the DAO and as an object from the adapter list,
			// and saveRecentMessage is called only after both removals.
			activity.messageDao.deleteMessage(message.getMsgID());
			activity.chatAdapter.getMessages().remove(message);
			activity.chatAdapter.notifyDataSetChanged();
			activity.saveRecentMessage();
			break; 
		case 1:  
			menudialog.dismiss();
			break;
		case 2:
			// Uses the android.content ClipboardManager, whose setText stores the body as plain
			// text.
			ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(message.getBody());
			break;
		default: 
		} 
	}
}
