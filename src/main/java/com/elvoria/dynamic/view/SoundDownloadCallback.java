/*
 * Receives the downloaded audio file for the blog shown and records where it is saved: the path
 * goes to the activity's cachedSoundPath and into SharedPrefs under the blog id. Errors go to
 * HttpHelper, while cancel and finish do nothing.
 */
package com.elvoria.dynamic.view;

import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.model.net.HttpHelper;

import java.io.File;

import org.xutils.common.Callback;

final class SoundDownloadCallback implements Callback.CommonCallback<File> {
	final Dynamic_Details_Activity activity;

	SoundDownloadCallback(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}
	@Override
	public final void onCancelled(CancelledException cex) {
	}

	
	@Override
	public final void onError(Throwable ex, boolean arg1) {
	    HttpHelper.resolveErrorCode(ex);
	}

	
	@Override
	public final void onFinished() {
	}

	
	@Override
	public final void onSuccess(File audioFile) {
	    // A null file or an empty path leaves both the activity and the prefs unchanged.
	    if (audioFile != null) {
	        String audioPath = audioFile.getPath();
	        if (StringUtil.isNotEmpty(audioPath)) {
	            this.activity.cachedSoundPath = audioPath;
	            // The key is the activity's blogId at the moment the download completes, not when
	            // it was requested.
	            SharedPrefs.setDynamicAudioPath(this.activity.blogId, audioPath);
	        }
	    }
	}
}
