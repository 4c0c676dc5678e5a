/*
 * Keeps the detail screen's send button and length counter in step with the comment input on every
 * text change, writing to the activity's sendButton, textLengthView and replyState. Only
 * onTextChanged acts; the other two callbacks are empty. Text over the limit still leaves the
 * button clickable, with the overage shown as a negative count.
 */
package com.elvoria.dynamic.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.telrivio.R;

final class CommentTextWatcher implements TextWatcher {
	final Dynamic_Details_Activity activity;

	CommentTextWatcher(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable arg0) {
    }

	@Override
	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

	@Override
	public final void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	    int replyTextLength;
	    // Empty input disables the send button and hides the counter.
	    if (s == null || s.length() <= 0) {
	        this.activity.textLengthView.setVisibility(View.GONE);
	        this.activity.sendButton.setClickable(false);
	        this.activity.sendButton.setPressed(false);
	        this.activity.sendButton.setBackgroundResource(R.drawable.btn_text_color_canot_select);
	        return;
	    }
	    replyTextLength = s.length();
	    this.activity.sendButton.setClickable(true);
	    // setPressed(true) keeps the button drawn in its pressed look for as long as text exists.
	    this.activity.sendButton.setPressed(true);
	    this.activity.sendButton.setBackgroundResource(R.drawable.btn_text_bg);
	    // The limit is 140 characters. Above it replyState is negative, so 150 characters shows
	    // -10.
	    if (replyTextLength > 140) {
	        this.activity.textLengthView.setVisibility(View.VISIBLE);
	        this.activity.replyState = 140 - replyTextLength;
	        // The counter shows the signed difference, so 141 characters shows -1.
	        this.activity.textLengthView.setText(new StringBuilder(String.valueOf(this.activity.replyState)).toString());
	        return;
	    }
	    // At or under the limit, replyState resets to 0.
	    this.activity.replyState = 0;
	    this.activity.textLengthView.setVisibility(View.GONE);
    }
}
