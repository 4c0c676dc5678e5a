/*
 * Requests a user's album photo list and notifies the callback under the fixed task id 10. The
 * callback is held through a weak reference, so the task does not keep a discarded screen in
 * memory. doInBackground records the outcome in a local EventObject. That object holds the parsed
 * album list when the reply's errno is 0, otherwise the server's content or the raw body.
 * onPostExecute passes null as the result map.
 */
package com.elvoria.nearby.task;

import com.elvoria.common.asynctask.AsyncTask;
import com.elvoria.control.event.EventObject;
import com.elvoria.model.net.HttpHelper;
import com.elvoria.model.net.HttpHelper.BaseResponse;
import com.elvoria.model.net.HttpHelper.HttpResult;
import com.elvoria.model.net.album.AlbumParser;
import com.elvoria.nearby.callback.TaskCallback;

import java.lang.ref.WeakReference;

public final class FetchAlbumListTask extends AsyncTask {

	/**
	 * If the callback has been garbage-collected by the time onPostExecute runs, nothing is
	 * reported.
	 */
	private WeakReference<TaskCallback> callbackRef;

	private int taskId;

	@Override
	protected final Object doInBackground(Object... args) {

		String targetUserId = ((String[]) args)[0];
		
		EventObject retInfo = new EventObject(
				false);
		HttpHelper httpClient = new HttpHelper();
		HttpResult requestCallbackInfo = httpClient.get("http://album.datingapp.example/photo_list.php?userid="+targetUserId);
		// Only the success flag is checked here; the HTTP status code is not.
		if (requestCallbackInfo.success) {
			BaseResponse baseRes = BaseResponse
					.parse(requestCallbackInfo.body);
			// errno 0 marks success and the body is parsed as an album list for this user id; any
			// other code stores the server's content instead.
			if (baseRes.errno == 0) {
				retInfo.setSuccess(true);
				retInfo.setData(AlbumParser
						.parseAlbumList(requestCallbackInfo.body,targetUserId));
			} else {
				retInfo.setData(baseRes.content);
			}
		} else {
			retInfo.setData(requestCallbackInfo.body);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		if (callbackRef != null) {
			TaskCallback callback = callbackRef.get();
			if (callback != null) {
				callback.onResult(taskId, null);
			}
		}

	}

	public FetchAlbumListTask(TaskCallback callback) {
		this.callbackRef = new WeakReference<TaskCallback>(callback);
		this.taskId = 10;
	}
}
