/*
 * Single-method callback with an int action code and an untyped payload; the receiver must know
 * which payload type each code carries.
 */
package com.elvoria.control.callback;

/**
 * 相册列表项的操作回调
 */
public interface AlbumActionCallback {
	void onAction(int action, Object data);
}
