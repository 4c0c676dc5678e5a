/*
 * Records an mp4 from the camera and microphone into a temp file in the app cache, with the camera
 * preview drawn on this surface. startRecord opens the camera, configures a MediaRecorder and
 * starts it. stopRecord stops the recorder, frees the camera and recorder, and fires the callback;
 * getRecordFile then returns the file. The camera and recorder are shared fields that release
 * frees, and destroying the surface also calls release.
 */
package com.elvoria.chat.view;

import java.io.File;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 小视频录制：摄像头预览，录成 mp4 文件。
 */
public class MovieRecorderView extends SurfaceView implements SurfaceHolder.Callback {
	/** 录制结束的回调，默认什么都不做 */
	public static class RecordCallback {
		public void onRecordFinish() {
		}
	}

	private Camera camera;
	private MediaRecorder recorder;
	private File recordFile;
	private RecordCallback callback;

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Any failure during setup releases whatever was opened, deletes the temp file and drops the
	 * callback. After that, getRecordFile returns null and a later stopRecord fires nothing.
	 */
	public void startRecord(RecordCallback callback) {
		this.callback = callback;
		try {
			recordFile = File.createTempFile("recording", ".mp4", getContext().getCacheDir());
			openCamera();
			recorder = new MediaRecorder();
			// The camera must be unlocked before the recorder can take it. If opening the camera
			// failed, setCamera is skipped.
			if (camera != null) {
				camera.unlock();
				recorder.setCamera(camera);
			}
			recorder.setPreviewDisplay(getHolder().getSurface());
			// MediaRecorder needs this order: sources first, then the output format, then the
			// encoders and output file, then prepare before start.
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(recordFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			release();
			if (recordFile != null) {
				recordFile.delete();
				recordFile = null;
			}
			this.callback = null;
		}
	}

	public void stopRecord() {
		// MediaRecorder.stop throws when no valid data was recorded, for example when stopped
		// right after start. In that case the callback is skipped, but the resources are still
		// released.
		boolean stopped = true;
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				stopped = false;
			}
		}
		release();
		if (stopped && callback != null) {
			callback.onRecordFinish();
		}
	}

	public File getRecordFile() {
		return recordFile;
	}

	/**
	 * Opens the default camera only while none is held and starts the preview on this surface. Any
	 * failure leaves camera null.
	 */
	private void openCamera() {
		if (camera == null) {
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(getHolder());
				camera.startPreview();
			} catch (Exception e) {
				camera = null;
			}
		}
	}

	/**
	 * The recorder is released before the camera it uses. Both fields are nulled, so a repeated
	 * call finds nothing to free.
	 */
	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Losing the surface ends the preview and any recording without firing the callback.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}
}
