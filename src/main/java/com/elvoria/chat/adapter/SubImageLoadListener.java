/*
 * Image-loading callback that fills a chat row's thumbImageView, passing every bitmap through the
 * adapter's scaleBitmap with arguments 2 and false. The adapter's defaultBitmap stands in while
 * loading and after a failure, and the loaded bitmap replaces it on completion. A cancelled load
 * keeps the current image.
 */
package com.elvoria.chat.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class SubImageLoadListener implements ImageLoadingListener {
    final ChatMessageAdapter adapter;
    private final ChatMessageAdapter.ChatViewHolder viewHolder;

    SubImageLoadListener(ChatMessageAdapter adapter, ChatMessageAdapter.ChatViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onLoadingCancelled(String url, View view) {}

    @Override
    public final void onLoadingComplete(String url, View view, Bitmap bitmap) {
        viewHolder.thumbImageView.setImageBitmap(this.adapter.scaleBitmap(bitmap, 2, false));
    }

    @Override
    public final void onLoadingFailed(String url, View view, FailReason reason) {
        viewHolder.thumbImageView.setImageBitmap(this.adapter.scaleBitmap(this.adapter.defaultBitmap, 2, false));
    }

    @Override
    public final void onLoadingStarted(String url, View view) {
        viewHolder.thumbImageView.setImageBitmap(this.adapter.scaleBitmap(this.adapter.defaultBitmap, 2, false));
    }
}
