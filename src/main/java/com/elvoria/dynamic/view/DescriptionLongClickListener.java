package com.elvoria.dynamic.view;

import android.view.View;

final class DescriptionLongClickListener implements View.OnLongClickListener {
	final Dynamic_Details_Activity activity;

	DescriptionLongClickListener(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}
	@Override
	public boolean onLongClick(View arg0) {
	    // Passes the description's current text to showCopyMenu. Returning true consumes the long
	    // press.
	    this.activity.showCopyMenu(this.activity.descriptionView.getText().toString());
	    return true;
	}
}
