/*
 * Implementers handle both arities, and the caller decides what each event number means.
 */
package com.elvoria.common.listener;

/**
 * 列表项/控件事件: 事件类型及数据 (四参数形式多带位置等)
 */
public interface BlogEventListener {
	void onEvent(int eventModel, Object data);

	void onEvent(int eventModel, Object data, Object second, Object third);
}
