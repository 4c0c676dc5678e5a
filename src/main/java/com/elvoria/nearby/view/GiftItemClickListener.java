/*
 * Opens GiftDetailActivity for the gift tapped in a list whose items are MyGift objects. It passes
 * type 4, the viewed user as receiver, the converted Gift and its count.
 */
package com.elvoria.nearby.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvoria.chat.activity.GiftDetailActivity;
import com.elvoria.chat.entity.Gift;
import com.elvoria.nearby.entity.MyGift;

final class GiftItemClickListener implements AdapterView.OnItemClickListener {
	final UserInfoDetailActivity activity;
	GiftItemClickListener(UserInfoDetailActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyGift mygift = (MyGift) parent.getItemAtPosition(position);
		Intent i = new Intent(activity, GiftDetailActivity.class);
		i.putExtra("type", 4);
		i.putExtra("receiver_id", activity.userId);
		i.putExtra("gift", Gift.getGift(mygift));
		// getNum must hold a decimal integer string; parseInt throws NumberFormatException
		// otherwise.
		i.putExtra("gift_total", Integer.parseInt(mygift.getNum()));
		activity.startActivity(i);
	}
}
