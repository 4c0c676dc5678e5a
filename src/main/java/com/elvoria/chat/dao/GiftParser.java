/*
 * Turns a gift message body into a Gift with Gson. When the JSON can't be parsed it returns null
 * instead of throwing.
 */
package com.elvoria.chat.dao;

import com.elvoria.chat.entity.Gift;
import com.google.gson.Gson;

/**
 * 解析礼物消息正文里的礼物 JSON。
 */
public final class GiftParser {
	private GiftParser() {
	}

	public static Gift parse(String json) {
		try {
			return new Gson().fromJson(json, Gift.class);
		} catch (Exception e) {
			return null;
		}
	}
}
