/*
 * Image-loading callback that fills a chat row's main imageView, passing every bitmap through the
 * adapter's scaleBitmap with arguments 1 and false. The adapter's defaultBitmap is shown while
 * loading and again on failure, and the loaded bitmap replaces it on completion; cancellation
 * changes nothing. It differs from the thumbnail and flag callbacks only in its target view and
 * scale arguments.
 */
package com.elvoria.chat.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class MainImageLoadListener implements ImageLoadingListener {
    final ChatMessageAdapter adapter;
    private final ChatMessageAdapter.ChatViewHolder viewHolder;

    MainImageLoadListener(ChatMessageAdapter adapter, ChatMessageAdapter.ChatViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onLoadingCancelled(String url, View view) {}

    @Override
    public final void onLoadingComplete(String url, View view, Bitmap bitmap) {
        viewHolder.imageView.setImageBitmap(this.adapter.scaleBitmap(bitmap, 1, false));
    }

    @Override
    public final void onLoadingFailed(String url, View view, FailReason reason) {
        viewHolder.imageView.setImageBitmap(this.adapter.scaleBitmap(this.adapter.defaultBitmap, 1, false));
    }

    @Override
    public final void onLoadingStarted(String url, View view) {
        viewHolder.imageView.setImageBitmap(this.adapter.scaleBitmap(this.adapter.defaultBitmap, 1, false));
    }
}
