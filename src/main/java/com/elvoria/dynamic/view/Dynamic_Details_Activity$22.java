package com.elvoria.dynamic.view;

import android.view.View;

final class Dynamic_Details_Activity$22 implements View.OnLongClickListener {
	final Dynamic_Details_Activity activity;

	Dynamic_Details_Activity$22(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}
	@Override
	public boolean onLongClick(View arg0) {
	    // Passes the description's current text to access$11800. Returning true consumes the long
	    // press.
	    Dynamic_Details_Activity.access$11800(this.activity, this.activity.descriptionView.getText().toString());
	    return true;
	}
}
