/*
 * Plain mutable holder for call audio settings: two sample rates shared by both modes, one group
 * of eight fields for the speak mode and a matching group for the inside mode (mode conf type,
 * route, echo cancellation flag and tail length, play and record AGC flags, extra play and record
 * amplification), and a play stream type for each mode. Setters store values exactly as given,
 * with no range or consistency checks, so callers must pass values the audio layer accepts.
 */
package com.dorrerel.entity;

/**
 * 通话音频参数: 扬声器 (speak) 与听筒 (inside) 两套模式、路由、回声消除、增益与采样率.
 */
public class AudioConfig {

	/**
	 * Both sample rates are public as well as settable, so writes can bypass the setters; they
	 * apply to both modes.
	 */
	public int audioRecordSampleRate;
	public int audioPlaySampleRate;
	/**
	 * Speak-mode group: each field has an inside-mode twin below with the same suffix, and the two
	 * groups are laid out in the same order.
	 */
	private int speakAudioModeConfType;
	private int speakAudioRoute;
	private int speakEnabledAEC;
	private int speakAECTailLen;
	private int speakEnablePlayAgc;
	private int speakEnableRecordAgc;
	/**
	 * Extra amplification values are floats stored unclamped; every other mode setting is an int.
	 */
	private float speakPlayExtraAmp;
	private float speakRecordExtraAmp;
	/**
	 * Inside-mode group, with the same layout and types as the speak-mode group above.
	 */
	private int insideAudioModeConfType;
	private int insideAudioRoute;
	private int insideEnabledAEC;
	private int insideAECTailLen;
	private int insideEnablePlayAgc;
	private int insideEnableRecordAgc;
	private float insidePlayExtraAmp;
	private float insideRecordExtraAmp;
	/**
	 * The two play stream types come after both mode groups rather than inside them.
	 */
	private int speakAudioPlayStreamType;
	private int insideAudioPlayStreamType;

	public void setAudioRecordSampleRate(int audioRecordSampleRate) {
		this.audioRecordSampleRate = audioRecordSampleRate;
	}

	public void setAudioPlaySampleRate(int audioPlaySampleRate) {
		this.audioPlaySampleRate = audioPlaySampleRate;
	}

	public int getSpeakAudioModeConfType() {
		return speakAudioModeConfType;
	}

	public void setSpeakAudioModeConfType(int speakAudioModeConfType) {
		this.speakAudioModeConfType = speakAudioModeConfType;
	}

	public int getSpeakAudioRoute() {
		return speakAudioRoute;
	}

	public void setSpeakAudioRoute(int speakAudioRoute) {
		this.speakAudioRoute = speakAudioRoute;
	}

	public void setSpeakEnabledAEC(int speakEnabledAEC) {
		this.speakEnabledAEC = speakEnabledAEC;
	}

	public void setSpeakAECTailLen(int speakAECTailLen) {
		this.speakAECTailLen = speakAECTailLen;
	}

	public void setSpeakEnablePlayAgc(int speakEnablePlayAgc) {
		this.speakEnablePlayAgc = speakEnablePlayAgc;
	}

	public void setSpeakEnableRecordAgc(int speakEnableRecordAgc) {
		this.speakEnableRecordAgc = speakEnableRecordAgc;
	}

	public void setSpeakPlayExtraAmp(float speakPlayExtraAmp) {
		this.speakPlayExtraAmp = speakPlayExtraAmp;
	}

	public void setSpeakRecordExtraAmp(float speakRecordExtraAmp) {
		this.speakRecordExtraAmp = speakRecordExtraAmp;
	}

	public int getInsideAudioModeConfType() {
		return insideAudioModeConfType;
	}

	public void setInsideAudioModeConfType(int insideAudioModeConfType) {
		this.insideAudioModeConfType = insideAudioModeConfType;
	}

	public int getInsideAudioRoute() {
		return insideAudioRoute;
	}

	public void setInsideAudioRoute(int insideAudioRoute) {
		this.insideAudioRoute = insideAudioRoute;
	}

	public void setInsideEnabledAEC(int insideEnabledAEC) {
		this.insideEnabledAEC = insideEnabledAEC;
	}

	public void setInsideAECTailLen(int insideAECTailLen) {
		this.insideAECTailLen = insideAECTailLen;
	}

	public void setInsideEnablePlayAgc(int insideEnablePlayAgc) {
		this.insideEnablePlayAgc = insideEnablePlayAgc;
	}

	public void setInsideEnableRecordAgc(int insideEnableRecordAgc) {
		this.insideEnableRecordAgc = insideEnableRecordAgc;
	}

	public void setInsidePlayExtraAmp(float insidePlayExtraAmp) {
		this.insidePlayExtraAmp = insidePlayExtraAmp;
	}

	public void setInsideRecordExtraAmp(float insideRecordExtraAmp) {
		this.insideRecordExtraAmp = insideRecordExtraAmp;
	}

	public int getSpeakAudioPlayStreamType() {
		return speakAudioPlayStreamType;
	}

	public void setSpeakAudioPlayStreamType(int speakAudioPlayStreamType) {
		this.speakAudioPlayStreamType = speakAudioPlayStreamType;
	}

	public int getInsideAudioPlayStreamType() {
		return insideAudioPlayStreamType;
	}

	public void setInsideAudioPlayStreamType(int insideAudioPlayStreamType) {
		this.insideAudioPlayStreamType = insideAudioPlayStreamType;
	}
}
