/*
 * execute runs the listener on a new thread with the current EventObject marked unsuccessful. Code
 * in that listener calls post with a result and then complete. complete marks the result
 * successful and delivers it to the callback on the main thread through one shared Handler.
 */
package com.elvoria.control.event;

import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程执行 listener (success=false); 其中 getEventBus().post(结果) 后 complete(),
 * 回调 listener 在 UI 线程收到结果 (success=true).
 */
public class EventBus {

	/**
	 * Created lazily under the class lock and shared by all instances.
	 */
	private static Handler uiHandler;

	private EventListener listener;
	private EventListener callback;
	private EventObject eventObject = new EventObject();

	public EventBus() {
		eventObject.eventBus = this;
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	public void setListeners(EventListener listener, EventListener callback) {
		this.listener = listener;
		this.callback = callback;
	}

	public void post(EventObject eventObject) {
		if (eventObject == null) {
			eventObject = new EventObject();
		}
		eventObject.eventBus = this;
		// Replaces the object that complete will deliver, so post must come before complete.
		this.eventObject = eventObject;
	}

	public void execute() {
		// Captured before the thread starts, so a later post does not change what this run's
		// listener receives.
		final EventObject event = eventObject;
		event.success = false;
		new Thread("EventBus") {
			@Override
			public void run() {
				if (listener != null) {
					listener.onEvent(event);
				}
			}
		}.start();
	}

	public void complete() {
		final EventObject event = eventObject;
		event.success = true;
		if (callback == null) {
			return;
		}
		// The lock keeps two threads from each creating a Handler.
		synchronized (EventBus.class) {
			if (uiHandler == null) {
				uiHandler = new Handler(Looper.getMainLooper());
			}
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onEvent(event);
			}
		});
	}
}
