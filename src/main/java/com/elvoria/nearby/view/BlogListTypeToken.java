package com.elvoria.nearby.view;

import com.google.gson.reflect.TypeToken;
import com.elvoria.dynamic.entity.BlogBaseEntity;

import java.util.ArrayList;

/**
 * Subclassing TypeToken keeps ArrayList<BlogBaseEntity> visible to Gson at runtime despite
 * erasure.
 */
final class BlogListTypeToken extends TypeToken<ArrayList<BlogBaseEntity>> {
	final UserInfoDetailActivity activity;
	BlogListTypeToken(UserInfoDetailActivity activity){
		this.activity=activity;
	}
}
