/*
 * Image-loading callback that fills a chat row's flagImageView, passing every bitmap it shows
 * through the adapter's scaleBitmap with arguments 2 and true. The adapter's defaultFlagBitmap is
 * shown while loading and again on failure, and the loaded bitmap replaces it on completion. A
 * cancelled load leaves whatever is already shown.
 */
package com.elvoria.chat.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class FlaggedImageLoadListener implements ImageLoadingListener {
    final ChatMessageAdapter adapter;
    private final ChatMessageAdapter.ChatViewHolder viewHolder;

    FlaggedImageLoadListener(ChatMessageAdapter adapter, ChatMessageAdapter.ChatViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onLoadingCancelled(String url, View view) {}

    @Override
    public final void onLoadingComplete(String url, View view, Bitmap bitmap) {
        viewHolder.flagImageView.setImageBitmap(this.adapter.scaleBitmap(bitmap, 2, true));
    }

    @Override
    public final void onLoadingFailed(String url, View view, FailReason reason) {
        viewHolder.flagImageView.setImageBitmap(this.adapter.scaleBitmap(this.adapter.defaultFlagBitmap, 2, true));
    }

    @Override
    public final void onLoadingStarted(String url, View view) {
        viewHolder.flagImageView.setImageBitmap(this.adapter.scaleBitmap(this.adapter.defaultFlagBitmap, 2, true));
    }
}
