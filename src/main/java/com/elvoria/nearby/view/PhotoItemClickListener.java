/*
 * Receives item taps from the photo grid of UserPhotoActivity and looks up the item at the tapped
 * position.
 */
package com.elvoria.nearby.view;

import android.view.View;
import android.widget.AdapterView;

final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final UserPhotoActivity activity;
	PhotoItemClickListener(UserPhotoActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		adapterView.getItemAtPosition(pos);
	}
}
