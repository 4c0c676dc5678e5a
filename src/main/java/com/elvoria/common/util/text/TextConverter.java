/*
 * Drops spans and returns the plain characters; a null field gives an empty string.
 */
package com.elvoria.common.util.text;

import android.text.Editable;

/**
 * 输入框内容转为发送的文本: 表情图片下面是表情文字, 直接取文字.
 */
public class TextConverter {

	public static String convert(Editable editable) {
		return editable == null ? "" : editable.toString();
	}
}
