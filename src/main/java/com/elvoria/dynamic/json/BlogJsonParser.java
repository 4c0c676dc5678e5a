/*
 * Converts server JSON replies into blog objects. Both methods accept a reply only when its
 * integer errno is 0, then hand the data member to Gson: an object becomes permission settings, an
 * array a list of posts. Empty input, a non-zero errno, a missing data member or a JSONException
 * yields a fresh default holder or an empty list, never null.
 */
package com.elvoria.dynamic.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvoria.common.util.JsonUtils;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.entity.BlogPermHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlogJsonParser {

    public static BlogPermHolder parsePermission(String json) {
        BlogPermHolder permEntity = new BlogPermHolder();
        if (StringUtil.isEmpty(json)) {
            return permEntity;
        }
        JSONObject root = JsonUtils.parseJsonObject(json);
        // getInt throws a JSONException when errno is not numeric; it is caught below and the
        // default holder is returned.
        if (root != null && root.has("errno")) {
            try {
                int errno = root.getInt("errno");
                if (errno == 0 && root.has("data")) {
                    JSONObject data = JsonUtils.optJsonObject(root, "data");
                    Gson g = new Gson();
                    if (data != null && !StringUtil.isEmpty(data.toString())) {
                        // Gson fills the fields from the data object; only JSONException is caught
                        // here, so an exception Gson throws reaches the caller.
                        permEntity = g.fromJson(data.toString(), BlogPermHolder.class);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return permEntity;
    }

    /**
     * 解析JSON字符串，转换成含有相应值的对象列表并返回
     */
    public final List<BlogEntity> parseBlogs(String result) {
        // Starts as an empty list so every failure path still returns a usable, non-null list.
        List<BlogEntity> blogEntities = new ArrayList<BlogEntity>();
        try {
            if (!StringUtil.isEmpty(result)) {
                JSONObject root = JsonUtils.parseJsonObject(result);
                if (root != null && root.has("errno") && root.getInt("errno") == 0) {
                    if (root.has("data")) {
                        /** 解析data数组 */
                        JSONArray array = JsonUtils.optJsonArray(root, "data");
                        Gson g = new Gson();
                        if (array != null && !StringUtil.isEmpty(array.toString())) {
                            // The TypeToken carries the generic element type, so Gson builds
                            // BlogEntity objects rather than generic maps.
                            blogEntities = g.fromJson(array.toString(), new TypeToken<ArrayList<BlogEntity>>() {
                            }.getType());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return blogEntities;
    }
}
