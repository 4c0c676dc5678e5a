/*
 * Turns chat text into displayable spans. HTML is parsed, links become click spans routed to a
 * handler, and each "[name]" becomes an image sized from FaceOptions. getFaceResource maps a name
 * to a drawable by resource name, with a generic fallback. deleteFace removes a whole "[name]"
 * token before the cursor.
 */
package com.elvoria.chat.view.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvoria.common.util.TextViewContextListener;
import com.telrivio.ApplicationBase;
import com.telrivio.R;

/**
 * 表情文字：表情在文本里写作 "[名字]"。
 */
public final class FaceUtil {
	public static enum FaceType {
		WXFace, DefaultFace, DefaultGifFace
	}

	/** 表情显示选项 */
	public static class FaceOptions {
		/**
		 * Width and height are in dp and are scaled by screen density when a face is drawn.
		 */
		FaceType faceType = FaceType.DefaultFace;
		int width = 20;
		int height = 20;

		public void setFaceType(FaceType type) {
			faceType = type;
		}

		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private FaceUtil() {
	}

	public static String getFaceText(String name) {
		return "[" + name + "]";
	}

	/** 表情图片资源；没有单独的图片时用通用表情图 */
	public static int getFaceResource(String name, FaceType type) {
		Context c = ApplicationBase.instance;
		// Looks the name up as a drawable in the app package. A result of 0 means not found, so
		// unknown names still get the generic image.
		int id = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
		return id != 0 ? id : R.drawable.chat_face_default;
	}

	/** 删除光标前的一个表情，光标前不是表情时删除一个字 */
	public static void deleteFace(EditText edit) {
		Editable text = edit.getText();
		// With no cursor this is -1, which the check below catches.
		int end = edit.getSelectionStart();
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		// Example: in "ab[smile]" with the cursor at 9, "[smile]" is deleted. In "[x]y]" with the
		// cursor at 5, another ']' lies between, so only the last ']' is deleted.
		if (text.charAt(start) == ']') {
			int open = text.toString().lastIndexOf('[', start);
			if (open >= 0 && text.toString().lastIndexOf(']', start - 1) < open) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	/**
	 * 把文字（可含 html 链接与表情文字）转成可显示的文本：链接交给 handler，表情文字换成表情图。
	 */
	public static Spanned parseFaceText(String text, FaceOptions options, TextView view,
			final TextViewContextListener.ClickHandler handler) {
		// Spans and the face scan work on the parsed text, so markup in the input is interpreted
		// rather than shown.
		SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(text));
		for (final URLSpan span : sb.getSpans(0, sb.length(), URLSpan.class)) {
			int s = sb.getSpanStart(span), e = sb.getSpanEnd(span);
			sb.removeSpan(span);
			// Each link keeps its URL for the handler. With no handler, a tap does nothing.
			sb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (handler != null) {
						handler.onClick(span.getURL());
					}
				}
			}, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (options != null) {
			// Scanning a plain copy keeps its offsets equal to those in sb, since adding spans
			// does not change the text.
			String plain = sb.toString();
			int open = plain.indexOf('[');
			while (open >= 0) {
				// An unclosed '[' ends the scan. For example, "hi [a] [" gets one image, over
				// "[a]".
				int close = plain.indexOf(']', open);
				if (close < 0) {
					break;
				}
				Drawable d = ApplicationBase.instance.getResources()
						.getDrawable(getFaceResource(plain.substring(open + 1, close), options.faceType));
				float density = ApplicationBase.instance.getResources().getDisplayMetrics().density;
				d.setBounds(0, 0, (int) (options.width * density), (int) (options.height * density));
				sb.setSpan(new ImageSpan(d), open, close + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The scan resumes after the closing bracket, so every "[...]" pair becomes an
				// image, even one with an unknown name.
				open = plain.indexOf('[', close);
			}
		}
		return sb;
	}
}
