/*
 * Single-method callback that PhotoView calls on a confirmed single tap, before its photo-click
 * listener.
 */
package com.elvoria.more.view.photo.gesture;

/** 单击 PhotoView。 */
public interface OnTapListener {
	void onTap();
}
