/*
 * Returns the saved draft unchanged, or an empty string for null.
 */
package com.elvoria.common.util.text;

import android.content.Context;

/**
 * 保存的草稿文本放回输入框.
 */
public class DraftFormatter {

	public static CharSequence format(Context context, String draft) {
		return draft == null ? "" : draft;
	}
}
