/*
 * Base for the app's screens. It wraps each screen's content in an AutoHeightLayout whose back
 * gesture goes through onBackPressed, and counts started screens to broadcast foreground and
 * background changes. Subclasses must call through to the lifecycle overrides so the count stays
 * balanced. They should also set their content before touching the back gesture.
 */
package com.elvoria.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elvoria.common.view.AutoHeightLayout.AutoHeightLayout;
import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.model.broadcast.AppBroadcasts;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

/**
 * 所有界面的基类：打开界面、提示条、标题栏返回、返回手势、语音播放时的听筒/免提切换，
 * 以及程序进入前台/后台的广播。
 */
public class BaseActivity extends Activity {

	/** 已启动（可见）的界面数，由 0 变 1 时程序进入前台，由 1 变 0 时进入后台。 */
	private static int startedScreens = 0;

	/**
	 * Created during construction, so it posts to the Looper of the thread that builds the
	 * activity, which is the main thread.
	 */
	private final Handler handler = new Handler();
	private AutoHeightLayout contentLayout;
	private ToastHelper tipsBar;
	private ProgressDialog progressDialog;
	private PowerManager.WakeLock wakeLock;
	private EventListener backListener;
	private final TintManager tintManager = new TintManager(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content is set. Doing it here lets subclasses call
		// setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop so each visible screen counts once. Opening a second screen before
		// the first stops gives 1, 2, then 1, with no broadcast in between.
		screenStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		screenStopped(this);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy. Dismissing the dialog avoids a window leaked past the
		// activity, and the wake lock would otherwise stay held until its timeout.
		releaseWakeLock();
		if (tipsBar != null) {
			tipsBar.cancel();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/** 前台广播：backgroud.on 让 IICallService 进入前台模式。 */
	static void screenStarted(Context context) {
		if (startedScreens++ == 0) {
			AppBroadcasts.sendBackgroundOn(context);
		}
	}

	/** 后台广播：backgroud.off 让 IICallService 进入后台模式。 */
	static void screenStopped(Context context) {
		// The > 0 guard stops an unmatched stop from driving the count negative, which would skip
		// the next foreground broadcast.
		if (startedScreens > 0 && --startedScreens == 0) {
			AppBroadcasts.sendBackgroundOff(context);
		}
	}

	// ---------------------------------------------------------------- 内容与返回手势

	/** 页面内容放进根布局 AutoHeightLayout（键盘高度、返回手势）。 */
	@Override
	public void setContentView(int layoutResID) {
		// Each call builds a new root, so gesture settings made on an earlier root are lost; set
		// them afterwards.
		newContentLayout();
		getLayoutInflater().inflate(layoutResID, contentLayout, true);
		super.setContentView(contentLayout);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		newContentLayout();
		contentLayout.addView(view, params);
		super.setContentView(contentLayout);
	}

	private void newContentLayout() {
		contentLayout = new AutoHeightLayout(this);
		contentLayout.setBackListener(new Runnable() {
			@Override
			public void run() {
				// The gesture takes the same path as the back key, including any back listener.
				onBackPressed();
			}
		});
	}

	/** 页面根布局（包着 setContentView 的内容），也是返回手势所在的布局。 */
	public AutoHeightLayout getContentLayout() {
		return contentLayout;
	}

	/** 开关从左向右滑动返回。 */
	public void setBackGestureEnabled(boolean enabled) {
		// Before the first setContentView there is no root, so the call is ignored.
		if (contentLayout != null) {
			contentLayout.setGestureEnabled(enabled);
		}
	}

	/** 返回（返回键或返回手势）时先交给返回侦听器（如提交修改），侦听器没有关闭页面时再按默认关闭。 */
	@Override
	public void onBackPressed() {
		if (backListener != null) {
			backListener.onEvent(new EventObject());
			// The listener can end the screen itself by calling finish, and then the default back
			// is skipped. It cannot keep the screen open, because otherwise the default back still
			// runs.
			if (isFinishing()) {
				return;
			}
		}
		super.onBackPressed();
	}

	public void setOnBackListener(EventListener listener) {
		this.backListener = listener;
	}

	/** 标题栏返回按钮：点击交给 listener，为 null 时关闭页面。页面自己已有点击处理（布局的 android:onClick）的按钮不动。 */
	public void SetActivityBackBound(View.OnClickListener listener) {
		View.OnClickListener back = listener;
		if (back == null) {
			back = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			};
		}
		int[] ids = { R.id.leftButton, R.id.rl_leftButton, R.id.ll_leftButton };
		for (int id : ids) {
			View v = findViewById(id);
			// Views that already have a listener are skipped, so a second call does not replace
			// the first call's handler. Ids missing from the layout are skipped too.
			if (v != null && !v.hasOnClickListeners()) {
				v.setOnClickListener(back);
			}
		}
	}

	// ---------------------------------------------------------------- 窗口与状态栏

	/** 对话框式页面：窗口宽度占满，内容居中。 */
	public void initWindow() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Only the width changes; the other window attributes stay as they were.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
	}

	/** 透明状态栏。 */
	public void setTranslucentStatus(boolean on) {
		if (on) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public TintManager getTintManager() {
		return tintManager;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform has no such dimension resource.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 状态栏着色的开关（透明状态栏下用标题栏颜色填充状态栏）。 */
	public static class TintManager {
		private final Activity activity;
		private boolean tintEnabled;

		TintManager(Activity activity) {
			this.activity = activity;
		}

		public void setStatusBarTintEnabled(boolean enabled) {
			tintEnabled = enabled;
		}

		public boolean isStatusBarTintEnabled() {
			return tintEnabled;
		}

		public boolean isTranslucent() {
			return (activity.getWindow().getAttributes().flags
					& WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		}
	}

	// ---------------------------------------------------------------- 打开界面与提示

	public void openActivity(Intent intent) {
		startActivity(intent);
	}

	/** 顶部提示条（control.toast.ToastHelper 的实例形式），一个页面一个。 */
	public ToastHelper toast(boolean systemToast) {
		// The bar is reused while the requested mode matches. Switching modes cancels the old bar
		// before creating a new one.
		if (tipsBar == null || tipsBar.isSystemToast() != systemToast) {
			if (tipsBar != null) {
				tipsBar.cancel();
			}
			tipsBar = new ToastHelper(this, systemToast);
		}
		return tipsBar;
	}

	public void showToast(int resId) {
		ToastHelper.showToast(this, getString(resId), 2);
	}

	public Dialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		return progressDialog;
	}

	/** 0：显示等待框；其他值：关闭它。 */
	public void setLoadingState(int state) {
		if (state == 0) {
			getProgressDialog().show();
		} else if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void post(Runnable r) {
		handler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	// ---------------------------------------------------------------- 语音播放

	/** 免提（true）或听筒（false）播放。 */
	public static void setSpeakerOn(boolean on) {
		AudioManager am = (AudioManager) ApplicationBase.instance.getSystemService(Context.AUDIO_SERVICE);
		// Sets the audio mode and speakerphone through the AudioManager, which changes routing for
		// the device, not only this screen.
		am.setMode(on ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
		am.setSpeakerphoneOn(on);
	}

	/** 播放语音时：贴近耳朵时关屏。 */
	public void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "elvoria:play");
			// Not reference counted, so repeated acquires need only one release.
			wakeLock.setReferenceCounted(false);
		}
		// Times out after 10 * 60 * 1000 = 600000 ms (ten minutes) if never released.
		wakeLock.acquire(10 * 60 * 1000L);
	}

	/** 播放结束：放开 acquireWakeLock 的锁。 */
	public void releaseWakeLock() {
		// The isHeld check makes a call with no prior acquire, or after the timeout has expired,
		// do nothing.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
