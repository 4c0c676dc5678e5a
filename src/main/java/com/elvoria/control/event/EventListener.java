package com.elvoria.control.event;

/**
 * EventBus 的监听: 后台执行时 success 为 false, 回调时 (UI 线程) 为 true
 */
public interface EventListener {
	void onEvent(EventObject eventObject);
}
