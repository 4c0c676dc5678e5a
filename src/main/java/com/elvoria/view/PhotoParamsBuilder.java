/*
 * Encodes the photo page's parameters as a URL query string. Uri.Builder percent-encodes each
 * value, so userId "42", nickname "Ann" and true give
 * "userid=42&userNickname=Ann&openPicker=true".
 */
package com.elvoria.view;

import android.net.Uri;

/** 相册页的参数：userid、userNickname 以及是否一打开就选图。 */
public final class PhotoParamsBuilder {
	private PhotoParamsBuilder() {
	}

	public static String build(String userId, boolean openPicker, String nickname) {
		return new Uri.Builder().appendQueryParameter("userid", userId)
				.appendQueryParameter("userNickname", nickname)
				.appendQueryParameter("openPicker", String.valueOf(openPicker))
				.build().getEncodedQuery();
	}
}
