/*
 * Base IntentService that lets work on its worker thread post results to the main thread.
 */
package com.elvoria.common.service;

import android.app.IntentService;
import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务服务: onHandleIntent 在工作线程执行, runOnUiThread 把结果交回主线程.
 */
public abstract class BaseTaskIntentService extends IntentService {

	/**
	 * Bound to the main looper when created, so runnables posted from any thread run on the UI
	 * thread in order.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public BaseTaskIntentService(String name) {
		super(name);
	}

	public void runOnUiThread(Runnable runnable) {
		uiHandler.post(runnable);
	}
}
