/*
 * Gson type token that lets the cached JSON blog list be parsed as List<BlogEntity>.
 */
package com.elvoria.dynamic.list;

import com.google.gson.reflect.TypeToken;
import com.elvoria.dynamic.entity.BlogEntity;

import java.util.List;

final class BlogListTypeToken extends TypeToken<List<BlogEntity>> {
    BlogListTypeToken() {
        super();
    }
}
