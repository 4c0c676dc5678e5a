/*
 * Gson type token for BlogEntity that also keeps a reference to the details activity it was
 * created for.
 */
package com.elvoria.dynamic.view;

import com.google.gson.reflect.TypeToken;
import com.elvoria.dynamic.entity.BlogEntity;

final class BlogEntityTypeToken extends TypeToken<BlogEntity> {
	BlogEntityTypeToken(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}
	final Dynamic_Details_Activity activity;
}
