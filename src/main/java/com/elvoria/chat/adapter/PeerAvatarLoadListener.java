/*
 * Image-loading callback that fills one avatar ImageView with the chat partner's avatar, read from
 * the adapter's peerUser on each call rather than from the imageUri argument. It shows the default
 * header drawable while loading and on failure. On completion it shows the bitmap, caches it in
 * the adapter's avatarCache under the peer's avatar URL, and tags the view with that URL.
 */
package com.elvoria.chat.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telrivio.R;

final class PeerAvatarLoadListener implements ImageLoadingListener {
    final ChatMessageAdapter adapter;
    private final ImageView avatarView;

    PeerAvatarLoadListener(ChatMessageAdapter adapter, ImageView avatarView) {
        this.adapter = adapter;
        this.avatarView = avatarView;
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        // Clears the tag, then requests the same avatar again at the adapter's imageSize with this
        // listener.
        avatarView.setTag(null);
        ImageLoader.getInstance().loadImage(adapter.peerUser.getAvatar(), adapter.imageSize, this);
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        avatarView.setImageBitmap(loadedImage);
        adapter.avatarCache.put(adapter.peerUser.getAvatar(), loadedImage);
        avatarView.setTag(adapter.peerUser.getAvatar());
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        avatarView.setTag(null);
        avatarView.setImageResource(R.drawable.ms_common_def_header);
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        avatarView.setImageResource(R.drawable.ms_common_def_header);
    }
}
