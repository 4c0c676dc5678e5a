/*
 * Callback with an int event type and untyped data; the event type decides the payload's real
 * type.
 */
package com.elvoria.control.event;

/**
 * 列表/选择类控件的事件回调: 事件类型及其数据
 */
public interface PickEventListener {
	void onEvent(int eventModel, Object data);
}
