/*
 * Toggles a photo's private flag on a background thread. It sends PhotoApi.editPhoto for the entry
 * at the position and, on success, stores the server's returned status on that entry. It then
 * sends message 5 on success or 2 on failure to UserPhotoView's handler.
 */
package com.elvoria.view.photo;

import android.os.Message;

import com.elvoria.control.event.EventObject;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.net.entry.PhotoApi;

final class UpdatePrivacyThread extends Thread {

	final UserPhotoView view;
	private final int position;

	UpdatePrivacyThread(UserPhotoView view, int position) {
		this.view = view;
		this.position = position;
	}

	@Override
	public void run() {
		DragUserAlbumInfo albumInfo = view.photoAdapter.getItems().get(position);
		// A current status of "1" sends privacy 1; any other value sends 0.
		int privacy;
		if (albumInfo.status.equals("1"))
			privacy = 1;
		else
			privacy = 0;
		EventObject eventObject = PhotoApi.editPhoto(albumInfo.m_id, "", privacy);
		String privacyString = (String) eventObject.getData();
		String msg = (String) eventObject.getThird();
		Message message = Message.obtain();
		if ((Boolean) eventObject.getStatus()) {
			view.dataChanged = true;
			message.what = 5;
			albumInfo.status = privacyString;
		} else {
			message.what = 2;
		}
		message.obj = msg;
		view.handler.sendMessage(message);
	}

}
