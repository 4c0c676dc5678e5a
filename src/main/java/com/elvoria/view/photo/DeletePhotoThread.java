/*
 * Deletes one album photo on a background thread and reports the outcome to the UserPhotoView
 * handler. It sends PhotoApi.deletePhoto for the entry at the given position. On success it marks
 * the view changed, queues removal of that entry, broadcasts a delete-done action with event_tag 1
 * and then sends message 5. On failure it sends message 2. The server's message text goes in
 * message.obj in both cases.
 */
package com.elvoria.view.photo;

import android.content.Intent;
import android.os.Message;

import com.elvoria.control.event.EventObject;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.net.entry.PhotoApi;
import com.telrivio.ApplicationBase;

import java.util.ArrayList;

final class DeletePhotoThread extends Thread {

	final UserPhotoView view;
	private final int position;
	private final DragUserAlbumInfo info;

	DeletePhotoThread(UserPhotoView view, int position,
			DragUserAlbumInfo info) {
		this.view = view;
		this.position = position;
		this.info = info;
	}

	@Override
	public void run() {
		// The position is resolved against the adapter's live list when the thread runs. The entry
		// is removed on the main thread, before message 5 refreshes the grid.
		final ArrayList<DragUserAlbumInfo> photos = view.photoAdapter.getItems();
		EventObject eventObject = PhotoApi.deletePhoto(photos.get(position).m_id);
		String msg = (String) eventObject.getThird();
		Message message = Message.obtain();
		if ((Boolean) eventObject.getStatus()) {
			view.dataChanged = true;
			message.what = 5;
			view.handler.post(new Runnable() {
				@Override
				public void run() {
					photos.remove(position);
					// In editable mode, a supplied entry is appended after the removal and
					// editable mode is switched off.
					if (view.photoAdapter.editable && info != null) {
						photos.add(info);
						view.photoAdapter.editable = false;
					}
				}
			});
			Intent intent = new Intent("com.telrivio.view.photo.del_ok.action");
			intent.putExtra("event_tag", 1);
			ApplicationBase.instance.sendBroadcast(intent);
		} else {
			message.what = 2;
		}
		message.obj = msg;
		view.handler.sendMessage(message);
	}
}
