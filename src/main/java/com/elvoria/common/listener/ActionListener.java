/*
 * Callback from a widget to its page, carrying an action number and a raw map of parameters.
 */
package com.elvoria.common.listener;

import java.util.Map;

/**
 * 控件向页面回报的操作: 操作编号及其参数
 */
public interface ActionListener {
	void onAction(int actionID, Map data);
}
