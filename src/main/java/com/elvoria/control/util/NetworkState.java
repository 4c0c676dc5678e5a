/*
 * Keeps one lazily created instance that plays short beeps through a ToneGenerator and tracks
 * whether a wired headset is plugged in. play always stops and releases the previous generator
 * before creating a new one, so at most one generator is held at a time. setState and reset are
 * thin wrappers over play and stop. startListening registers a headset-plug receiver once, and
 * isConnected combines the last broadcast with AudioManager's own wired-headset check.
 */
package com.elvoria.control.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.telrivio.ApplicationBase;

/**
 * 提示音与耳机状态管理 (名称沿用旧代码): setState/play 播放编号对应的提示音,
 * isConnected 表示耳机是否插入 (插入时不切到扬声器).
 */
public class NetworkState {

	private static NetworkState instance;

	private ToneGenerator toneGenerator;
	private boolean playing;
	private boolean headsetOn;
	private boolean listening;

	public static NetworkState getInstance() {
		if (instance == null) {
			instance = new NetworkState();
		}
		return instance;
	}

	public AudioManager getAudioManager() {
		return (AudioManager) ApplicationBase.instance.getSystemService(Context.AUDIO_SERVICE);
	}

	/** 监听耳机插拔 */
	public void startListening() {
		// The flag keeps repeated calls from registering a second receiver.
		if (listening) {
			return;
		}
		listening = true;
		ApplicationBase.instance.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Headset plug broadcasts carry "state" 1 when plugged in; a missing extra reads
				// as 0 and counts as unplugged.
				headsetOn = intent.getIntExtra("state", 0) == 1;
			}
		}, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	public boolean isConnected() {
		return headsetOn || getAudioManager().isWiredHeadsetOn();
	}

	/** 切换到编号为 id 的状态, 播放它的提示音 */
	public void setState(int id) {
		play(id, 0);
	}

	/** 清空状态并停止提示音 */
	public void reset() {
		stop();
	}

	/** 播放编号为 sound 的提示音, loop 为重复次数 */
	public void play(int sound, int loop) {
		stop();
		try {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			// Only the last decimal digit selects the tone offset, so sound 13 and sound 3 both
			// play TONE_PROP_BEEP + 3.
			int tone = ToneGenerator.TONE_PROP_BEEP + sound % 10;
			// The duration grows by 300 ms per repeat: loop 0 plays 300 ms and loop 2 plays 900
			// ms.
			toneGenerator.startTone(tone, 300 * (loop + 1));
			playing = true;
		} catch (RuntimeException e) {
			toneGenerator = null;
		}
	}

	public void stop() {
		if (toneGenerator != null) {
			toneGenerator.stopTone();
			toneGenerator.release();
			toneGenerator = null;
		}
		// playing is cleared even when no generator was held.
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}
}
