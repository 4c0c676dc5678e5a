/*
 * Callback that records an upload's outcome on its ChatMessage and forwards progress to the owning
 * UploadTask. A failure sets the message state to 4, and finishing sets state 5 and stores the
 * returned url as the message's local file name.
 */
package com.elvoria.chat.adapter;

import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.model.net.ApkDownloader.DownloadCallback;

final class UploadProgressListener implements DownloadCallback {
    final ChatMessageAdapter.UploadTask task;
    private final ChatMessage message;

    UploadProgressListener(ChatMessageAdapter.UploadTask task, ChatMessage message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public final void onFailed() {
        message.setState(4);
    }

    @Override
    public final void onFinished(String url) {
        message.setState(5);
        message.setLocalFileName(url);
    }

    @Override
    public final void onProgress(int progress) {
        // publishProgress is protected in AsyncTask, so it is reached through the task
        ChatMessageAdapter.UploadTask.publishUploadProgress(task, progress);
    }
}
