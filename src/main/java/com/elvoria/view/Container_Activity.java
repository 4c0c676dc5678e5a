/*
 * Hosts a single BaseView page and forwards the activity lifecycle to it: loadData after the view
 * is set, then onResume and onDestroy. Other code registers listeners to receive activity results
 * and back presses, because the page is a view and not an activity.
 */
package com.elvoria.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;

import com.elvoria.control.event.EventListener;
import com.elvoria.control.event.EventObject;
import com.elvoria.view.photo.UserPhotoView;

/** 承载一个 BaseView 的页面（ActivityLauncher 按 ViewEventTag 打开）。 */
public class Container_Activity extends BaseActivity {
	private BaseView contentView;
	private final List<EventListener> resultListeners = new ArrayList<EventListener>();
	private final List<EventListener> closeListeners = new ArrayList<EventListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 目前只有相册页 (ViewEventTag.View_UserPhoto)
		contentView = new UserPhotoView(this, this);
		setContentView(contentView);
		// Data loading starts only after the page is attached as content, so the page can find its
		// child views.
		contentView.loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		contentView.onResume();
	}

	@Override
	protected void onDestroy() {
		contentView.onDestroy();
		super.onDestroy();
	}

	/** 页面结果：EventObject 的 first 为 data，second 为 requestCode，third 为 resultCode。 */
	public void addActivityResultListener(EventListener listener) {
		resultListeners.add(listener);
	}

	/** 返回键关闭页面时调用。 */
	public void addCloseListener(EventListener listener) {
		closeListeners.add(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Iterating over a copy lets a listener add listeners during dispatch without a concurrent
		// modification error.
		for (EventListener l : new ArrayList<EventListener>(resultListeners)) {
			l.onEvent(new EventObject(data, requestCode, resultCode));
		}
	}

	@Override
	public void onBackPressed() {
		// The activity closes on back only when nobody is listening. Once any close listener is
		// registered, closing is left to the listeners.
		if (closeListeners.isEmpty()) {
			super.onBackPressed();
			return;
		}
		for (EventListener l : new ArrayList<EventListener>(closeListeners)) {
			l.onEvent(new EventObject());
		}
	}
}
