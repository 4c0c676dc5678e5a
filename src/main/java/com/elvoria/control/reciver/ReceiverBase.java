/*
 * A BroadcastReceiver parent whose onReceive ignores every broadcast unless a subclass overrides
 * it.
 */
package com.elvoria.control.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverBase extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
