package com.elvoria.nearby.view;

import com.google.gson.reflect.TypeToken;
import com.elvoria.dynamic.entity.BlogEntity;

import java.util.ArrayList;

/**
 * Subclassing TypeToken keeps ArrayList<BlogEntity> visible to Gson at runtime despite
 * erasure.
 */
final class BlogListTypeToken extends TypeToken<ArrayList<BlogEntity>> {
	final UserInfoDetailActivity activity;
	BlogListTypeToken(UserInfoDetailActivity activity){
		this.activity=activity;
	}
}
