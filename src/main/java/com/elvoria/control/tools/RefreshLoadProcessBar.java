/*
 * Compound view that inflates control_refreshloadprocessbar into itself and keeps references to
 * its message text, time text and progress spinner. Both constructors run initView, so the view
 * works when built in code and when inflated from XML. showMessage puts text in place of the
 * spinning indicator.
 */
package com.elvoria.control.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrivio.R;

public class RefreshLoadProcessBar extends LinearLayout {
	public Context context;
	private RelativeLayout mainLayout;
	private TextView messageText;
	private TextView timeText;
	private ProgressBar loadProgressBar;

	public RefreshLoadProcessBar(Context context) {
		super(context);
		this.context = context;
		this.initView();
	}

	public RefreshLoadProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView();
	}

	private void initView() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true makes the layout's views children of this LinearLayout, so the
		// findViewById calls below can reach them.
		inflater.inflate(R.layout.control_refreshloadprocessbar, this, true);
		mainLayout = (RelativeLayout) this.findViewById(R.id.control_refreshloadprocess_bar_main);
		// The message and spinner are looked up inside mainLayout, while the time text is searched
		// from this view as a whole.
		this.messageText = (TextView) this.mainLayout.findViewById(R.id.control_refreshloadprocess_bar_text);
		this.loadProgressBar = (ProgressBar) this.mainLayout.findViewById(R.id.control_refreshloadprocess_bar_load);
		this.timeText=(TextView) this.findViewById(R.id.control_refreshloadprocess_bar_text_time);

	}

	/** 显示一条提示 (如网络错误), 不再转圈 */
	public void showMessage(String message) {
		this.messageText.setText(message);
		// GONE removes the spinner from layout as well as from view; nothing in this class makes
		// it visible again.
		this.loadProgressBar.setVisibility(View.GONE);
	}

}
