/*
 * Starts one video upload per start command through UploadService. The file at filePath is posted
 * as the attachment part with mediatype=video and keyed by the message id.
 */
package com.elvoria.chat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alexbbb.uploadservice.UploadService;

/**
 * 上传小视频消息的文件；上传 id 为消息 id，进度与结果由 UploadService 广播给聊天界面。
 */
public class MessageFileUploadService extends Service {
	private static final String UPLOAD_URL = "http://message.app-service.example/upload.php";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			UploadService.startUpload(this, intent.getStringExtra("msgId"), UPLOAD_URL, "attachment",
					intent.getStringExtra("filePath"), "mediatype", "video");
		}
		// Stops right after handing the upload off. START_NOT_STICKY means the system won't
		// restart the service with a null intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
