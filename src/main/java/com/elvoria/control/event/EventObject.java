/*
 * Holds three untyped values passed through EventBus. getStatus, getData and getThird read them.
 * setSuccess stores a Boolean in the status slot, separate from the public success field.
 */
package com.elvoria.control.event;

/**
 * EventBus 传递的数据: first = 状态(status), second = 数据(data), third = 附加(extra).
 * 公共标志 success: 在后台执行时为 false, 回调 (complete 之后) 时为 true.
 */
public class EventObject {

	public boolean success = false;

	private Object first;
	private Object second;
	private Object third;
	/**
	 * Package-private. EventBus sets it in its constructor and in post; objects that never pass
	 * through either return null from getEventBus.
	 */
	EventBus eventBus;

	public EventObject() {
	}

	public EventObject(Object first) {
		this.first = first;
	}

	public EventObject(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public EventObject(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public Object getThird() {
		return third;
	}

	public Object getStatus() {
		return first;
	}

	public void setSuccess(boolean success) {
		// Writes the status slot, not the success field, so setSuccess(true) leaves success
		// unchanged.
		this.first = Boolean.valueOf(success);
	}

	public Object getData() {
		return second;
	}

	public void setData(Object data) {
		this.second = data;
	}

	public void setExtra(Object extra) {
		this.third = extra;
	}

	public EventBus getEventBus() {
		return eventBus;
	}
}
