/*
 * An activity that uploads the serialized list of selected photos one at a time on a background
 * thread and reports progress through a main-thread Handler. Each photo's flag is set to 1 when
 * queued, 2 after a successful upload and 3 after a failure. Message 1 refreshes the grid and
 * broadcasts the uploaded URL, message 0 only refreshes it, and message 2 ends the run, finishing
 * the screen when no flag is 3. An adapter action starts another run over the photos not yet at 2.
 */
package com.elvoria.view.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import com.elvoria.control.callback.AlbumActionCallback;
import com.elvoria.control.event.EventObject;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.net.entry.PhotoApi;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.adapter.PhotoUploadAdapter;
import com.telrivio.R;

import java.util.ArrayList;

/**
 * 相册上传: extra selectPhotos (本地图片 m_saveName), onleForMe (仅自己可见)。
 * 逐张上传, 每张成功后广播 com.telrivio.view.photo.uploaded.action{event_tag 1, net_path}; 失败的格子点击重传。
 */
public class View_UserAlbumUpload extends BaseActivity implements AlbumActionCallback {
	private ArrayList<DragUserAlbumInfo> photos;
	private boolean onlyForMe;
	private PhotoUploadAdapter adapter;
	/**
	 * Stops a second upload thread from starting while one runs; only message 2 clears it.
	 */
	private boolean uploading = false;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.refresh();
			if (msg.what == 1) {
				DragUserAlbumInfo uploaded = (DragUserAlbumInfo) msg.obj;
				Intent intent = new Intent("com.telrivio.view.photo.uploaded.action");
				intent.putExtra("event_tag", 1);
				intent.putExtra("net_path", uploaded.m_imageNetWorkUrl);
				sendBroadcast(intent);
			} else if (msg.what == 2) {
				uploading = false;
				boolean failed = false;
				for (DragUserAlbumInfo info : photos) {
					// Any photo still at flag 3 keeps the screen open so its tile can be clicked
					// to retry.
					failed |= info.flag == 3;
				}
				if (!failed) {
					finish();
				}
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_user_album_upload);
		SetActivityBackBound(null);
		// A missing extra gives an empty list, so the thread sends message 2 at once and the
		// screen finishes.
		photos = (ArrayList<DragUserAlbumInfo>) getIntent().getSerializableExtra("selectPhotos");
		if (photos == null) {
			photos = new ArrayList<DragUserAlbumInfo>();
		}
		onlyForMe = getIntent().getBooleanExtra("onleForMe", false);
		adapter = new PhotoUploadAdapter(this, photos, this);
		((GridView) findViewById(R.id.album_upload_grid)).setAdapter(adapter);
		upload();
	}

	/** 上传所有未成功的图片 */
	private void upload() {
		if (uploading) {
			return;
		}
		uploading = true;
		for (DragUserAlbumInfo info : photos) {
			// Uploaded photos keep flag 2 and are skipped by the thread; failed ones are queued
			// again as 1.
			if (info.flag != 2) {
				info.flag = 1;
			}
		}
		adapter.refresh();
		new Thread() {
			@Override
			public void run() {
				for (DragUserAlbumInfo info : photos) {
					if (info.flag == 2) {
						continue;
					}
					// An empty string is passed as the second argument, and onlyForMe comes from
					// the onleForMe extra.
					EventObject result = PhotoApi.uploadPhoto(info.m_saveName, "", onlyForMe);
					if (Boolean.TRUE.equals(result.getStatus())) {
						info.flag = 2;
						// handleMessage casts the third result value to DragUserAlbumInfo to read
						// its network URL.
						handler.sendMessage(handler.obtainMessage(1, result.getThird()));
					} else {
						info.flag = 3;
						handler.sendEmptyMessage(0);
					}
				}
				// Sent after the loop whatever the outcomes, so uploading is reset and retries
				// become possible.
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/** 点击失败的格子: 重传 */
	@Override
	public void onAction(int action, Object data) {
		// The action code and data are not read; a call during a running upload returns at once.
		upload();
	}
}
