/*
 * Gives fragment-hosting screens the same window setup, foreground tracking and voice-playback
 * screen handling as BaseActivity, mostly by delegating to BaseActivity's static helpers and its
 * TintManager. The title bar is removed in onCreate. onStart and onStop report the screen to
 * BaseActivity. A proximity wake lock is created lazily, held while voice plays, and released at
 * the latest in onDestroy.
 */
package com.elvoria.view;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/** 含 Fragment 的页面的基类（与 BaseActivity 相同的状态栏、语音播放和前后台处理）。 */
public class BaseFragmentActivity extends FragmentActivity {
	private PowerManager.WakeLock wakeLock;
	/**
	 * Built with this activity at construction, so one tint manager serves the screen for its
	 * whole life.
	 */
	private final BaseActivity.TintManager tintManager = new BaseActivity.TintManager(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before any content is set, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop go to the same static hooks BaseActivity uses, so fragment screens count
		// toward foreground and background the same way.
		BaseActivity.screenStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BaseActivity.screenStopped(this);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so a lock still held during playback does not outlive the
		// screen.
		releaseWakeLock();
		super.onDestroy();
	}

	/** 页面内容的根视图（setContentView 放入的视图）。 */
	public View getContentLayout() {
		// Returns null until setContentView has put a view into the content frame.
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	public void setTranslucentStatus(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public BaseActivity.TintManager getTintManager() {
		return tintManager;
	}

	public static int getStatusBarHeight(Context context) {
		return BaseActivity.getStatusBarHeight(context);
	}

	/** 播放语音时：贴近耳朵时关屏。 */
	public void acquireWakeLock() {
		// The lock is created once and reused by later calls.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "elvoria:play");
			// With reference counting off, one release undoes any number of acquires.
			wakeLock.setReferenceCounted(false);
		}
		// The timeout is 10 × 60 × 1000 = 600000 ms, so the lock lapses after ten minutes even if
		// release is never called.
		wakeLock.acquire(10 * 60 * 1000L);
	}

	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
