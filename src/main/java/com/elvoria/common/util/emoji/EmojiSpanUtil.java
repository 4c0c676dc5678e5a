/*
 * Covers the whole given text with one image span showing a drawable resource at 20 dp square, for
 * example 40 px at density 2.
 */
package com.elvoria.common.util.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/**
 * 表情: 把表情文字显示成表情图片.
 */
public class EmojiSpanUtil {

	public static SpannableString getEmojiSpan(Context context, int resId, String text) {
		SpannableString span = new SpannableString(text);
		Drawable drawable = context.getResources().getDrawable(resId);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		// The text must be non-empty, since exclusive spans cannot have zero length.
		span.setSpan(new ImageSpan(drawable), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
