/*
 * One shared instance holding a single listener. The started flag makes requestFocus and stop each
 * act once per cycle, so repeated calls neither register twice nor unregister twice. Both methods
 * use the application context.
 */
package com.elvoria.common.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.telrivio.ApplicationBase;

/**
 * 语音播放时的音频焦点和距离感应：requestFocus 取得音频焦点并开始监听距离传感器，
 * 手机贴近耳朵时回调 onFocusGained（页面改用听筒），离开时回调 onFocusLost；stop 放开两者。
 */
public final class AudioFocusHelper implements SensorEventListener, AudioManager.OnAudioFocusChangeListener {
	private static AudioFocusHelper instance;

	private AudioFocusListener listener;
	private boolean started;

	public interface AudioFocusListener {
		/** 离开耳朵 */
		void onFocusLost();

		/** 贴近耳朵 */
		void onFocusGained();
	}

	private AudioFocusHelper() {
	}

	/**
	 * Created lazily under the class lock, so all threads share one instance.
	 */
	public static synchronized AudioFocusHelper getInstance() {
		if (instance == null) {
			instance = new AudioFocusHelper();
		}
		return instance;
	}

	public void setListener(AudioFocusListener listener) {
		this.listener = listener;
	}

	public void requestFocus() {
		if (started) {
			return;
		}
		// Set before any registration, so a second call returns early even on a device without the
		// sensor.
		started = true;
		Context context = ApplicationBase.instance;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Takes transient focus on the music stream. Focus change callbacks are received but
		// ignored.
		am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Devices without a proximity sensor still get audio focus but never get near or far
		// callbacks.
		if (proximity != null) {
			sm.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		// Abandons focus, and unregistering the listener removes it from every sensor in one call.
		started = false;
		Context context = ApplicationBase.instance;
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener == null) {
			return;
		}
		// A reading below the sensor's maximum range counts as near. With a maximum of 5, a
		// reading of 0 is near and 5 is far.
		if (event.values[0] < event.sensor.getMaximumRange()) {
			listener.onFocusGained();
		} else {
			listener.onFocusLost();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
	}
}
