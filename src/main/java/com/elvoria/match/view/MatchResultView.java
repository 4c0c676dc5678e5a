/*
 * Header view that shows a match count and a loading state, and forwards taps to an
 * ActionListener. showLoading sets placeholder text and starts a spinning icon. showMatchResult
 * writes the count text, then stops and hides that icon, so it ends the loading state. A tap on
 * the clickbottom area reaches the callback as action 2 with no data.
 */
package com.elvoria.match.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoria.common.listener.ActionListener;
import com.elvoria.control.tools.DeviceUtils;
import com.elvoria.control.config.SharedPrefs;
import com.elvoria.control.util.StringUtil;
import com.telrivio.R;

public final class MatchResultView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private ActionListener callback;
	private View rootView;
	private TextView numberText, titleText;
	private LinearLayout clickArea;
	private ImageView iconView;

	public MatchResultView(Context context, ActionListener callback) {
		super(context);

		this.context = context;
		this.callback = callback;
		// Inflating with a null parent drops any layout params on the XML root. The explicit
		// params passed to addView give the fixed 89dp height.
		rootView = LayoutInflater.from(this.context).inflate(R.layout.layout_nearbyhead, null);
		addView(rootView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(this.context, 89.0F)));

		this.numberText = (TextView) rootView.findViewById(R.id.matching_number_tv);
		this.titleText = (TextView) rootView.findViewById(R.id.tv_match_title);
		this.clickArea = (LinearLayout) rootView.findViewById(R.id.clickbottom);
		this.iconView = (ImageView) rootView.findViewById(R.id.matching_ico);
		this.clickArea.setOnClickListener(this);
	}

	public final void showMatchResult(int number, String title, String content) {
		if (!StringUtil.isEmpty(title)) {
			this.titleText.setText(title);
		}

		if (!StringUtil.isEmpty(content)) {
			// The index is taken before replacing. Text before "{num}" does not move, so start is
			// where the number's digits begin. For "共{num}人" and 12, start is 1, the text becomes
			// "共12人", and the span covers [1,3). Only the first occurrence is styled, though
			// replace substitutes every one.
			int start = content.indexOf("{num}");
			content = content.replace("{num}", String.valueOf(number));
			SpannableStringBuilder ssb = new SpannableStringBuilder(content);
			TextAppearanceSpan tas = new TextAppearanceSpan(this.context, R.style.Text_Match);
			ssb.setSpan(tas, start, start + String.valueOf(number).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.numberText.setText(ssb);
		} else {
			// The flag defaults to true when unset, which selects the first phrase.
			String sex = SharedPrefs.getBoolean("isGirl", true) ? "男神正在等待你.." : "女神正在等待你..";
			this.numberText.setText(Html.fromHtml("有<font color='#fa426c'><big>" + number + "</big></font>位" + sex));
		}

		// Clearing the animation before hiding stops the rotation started by showLoading.
		iconView.clearAnimation();
		iconView.setVisibility(View.GONE);
	}

	public final void showLoading() {
		this.numberText.setText("缘分速配中...");
		iconView.setVisibility(View.VISIBLE);
		iconView.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.wait_animation2));
	}

	@Override
	public final void onClick(View view) {
		// Only clickArea is registered with this listener; the id check keeps other views from
		// firing the callback.
		if (view.getId() == R.id.clickbottom) {
			callback.onAction(2, null);
		}
	}
}
