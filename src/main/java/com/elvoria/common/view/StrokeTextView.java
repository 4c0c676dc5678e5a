/*
 * Text view whose outline is drawn as an unshifted shadow.
 */
package com.elvoria.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 带描边的文字（如等级）；描边用同色的文字阴影画出，颜色为 0 时不描边。 */
public class StrokeTextView extends TextView {

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStrokeColor(int color) {
		// Radius 3 with no offset draws a halo around the glyphs; radius 0 removes the shadow
		// layer.
		setShadowLayer(color == 0 ? 0 : 3, 0, 0, color);
	}
}
