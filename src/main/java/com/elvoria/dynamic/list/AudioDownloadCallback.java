/*
 * Handles the result of an xUtils download of a blog's voice clip. When the saved file has a
 * non-empty path, the path is stored under the blog's id in SharedPrefs and posted as message 2023
 * to the fragment's handler, which starts or toggles playback. Errors go to
 * HttpHelper.resolveErrorCode, and cancel and finish do nothing.
 */
package com.elvoria.dynamic.list;

import android.os.Message;

import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.model.net.HttpHelper;

import java.io.File;

import org.xutils.common.Callback;

final class AudioDownloadCallback implements Callback.CommonCallback<File> {
    AudioDownloadCallback(DynamicListFragment2 fragment, BlogEntity blogentity) {
        this.fragment = fragment;
        blogEntity = blogentity;
    }

    @Override
    public final void onCancelled(Callback.CancelledException cancelledexception) {
    }

    @Override
    public final void onError(Throwable throwable, boolean flag) {
        HttpHelper.resolveErrorCode(throwable);
    }

    @Override
    public final void onFinished() {
    }

    @Override
    public final void onSuccess(File file) {
        if(file != null) {
            String s = file.getPath();
            if(StringUtil.isNotEmpty(s)) {
                // Saving the path first lets the fragment's playBlogSound find it on the next tap,
                // so the clip is not downloaded again.
                SharedPrefs.setDynamicAudioPath(blogEntity.getId(), s);
                Message message = Message.obtain();
                message.what = 2023;
                message.obj = s;
                fragment.handler.sendMessage(message);
                return;
            }
        }
    }

    private final BlogEntity blogEntity;
    final DynamicListFragment2 fragment;
}
