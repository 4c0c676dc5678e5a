/*
 * Tags the view with the key and sets its text with faces turned into images. A null text shows as
 * empty, and no link handler is passed, so tapping a link does nothing.
 */
package com.elvoria.chat.view.face;

import android.content.Context;
import android.widget.TextView;

/**
 * 把含表情文字的文本显示到 TextView。
 */
public class FaceLoader {
	public FaceLoader(Context context) {
	}

	public void display(String key, TextView view, String text, FaceUtil.FaceOptions options) {
		view.setTag(key);
		view.setText(FaceUtil.parseFaceText(text == null ? "" : text, options, view, null));
	}
}
