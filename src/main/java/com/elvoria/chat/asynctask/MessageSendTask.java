/*
 * Uploads a chat attachment on a background thread and passes the raw HTTP result to a listener as
 * event 1. The message state is updated through a DAO chosen by the user id read from shared
 * preferences in the constructor, so it belongs to the user signed in when the task was created,
 * not when it runs.
 */
package com.elvoria.chat.asynctask;

import android.os.AsyncTask;

import com.elvoria.chat.dao.ChatMessageDao;
import com.elvoria.common.listener.BlogEventListener;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.RequestFactory;
import com.telrivio.ApplicationBase;
import com.dorrerel.tools.SharePreferenceHelp;

public final class MessageSendTask extends AsyncTask {
	private ChatMessageDao chatDao;
	private String msgId = "";
	private BlogEventListener callback;
	
	@Override
	protected Object doInBackground(Object... params) {
		String[] strings = (String[]) params;

		String filePath = strings[0];
		String mediaType = strings[1];
		msgId = strings[2];

		// Arguments are file path, media type and message id. The state becomes 4 before the upload
		// starts.
		chatDao.updateState(msgId, 4);

		return RequestFactory.uploadAttachment(filePath, mediaType);
	}

	protected void onPostExecute(Object params) {
		// The listener gets the result as is, whether the upload succeeded or not; checking
		// success is left to it.
		HttpHelper.HttpResult result = (HttpHelper.HttpResult) params;
		if (callback != null) {
			callback.onEvent(1, result);
		}
		super.onPostExecute(params);
	}

	public MessageSendTask(BlogEventListener callback) {
		this.callback = callback;
		chatDao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
	}
}
