/*
 * Starts an activity for a tag, using the login screen for one tag and the shared container for
 * all others, and copies params into the intent's extras.
 */
package com.elvoria.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvoria.view.activity.LoginActivity;

/** 按 ViewEventTag 打开页面；参数为 PhotoParamsBuilder 的字符串或带附加数据的 Intent。 */
public final class ActivityLauncher {
	private ActivityLauncher() {
	}

	public static void launch(ViewEventTag tag, Context context, Object params) {
		Intent intent;
		if (tag == ViewEventTag.RegisLoginActivity) {
			intent = new Intent(context, LoginActivity.class);
		} else {
			intent = new Intent(context, Container_Activity.class);
		}
		if (params instanceof Intent) {
			intent.putExtras((Intent) params);
		} else if (params != null) {
			// Params "a=1&b=2" becomes "?a=1&b=2", giving string extras a="1" and b="2". For a
			// repeated name, only the first value is kept.
			Uri uri = Uri.parse("?" + params);
			for (String name : uri.getQueryParameterNames()) {
				intent.putExtra(name, uri.getQueryParameter(name));
			}
		}
		if (!(context instanceof android.app.Activity)) {
			// Required when the context is not an Activity, for example the application.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
