/*
 * Describes one gift, built either by Gson from gift JSON (see GiftParser) or from a MyGift entry
 * by getGift. Gson matches JSON keys to these field names, so renaming a field changes the JSON
 * that is expected.
 */
package com.elvoria.chat.entity;

import java.io.Serializable;

import com.elvoria.nearby.entity.MyGift;

/**
 * 礼物：由礼物列表 JSON 生成，也以 JSON 存在礼物消息的正文里。
 */
public class Gift implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String image;
	/**
	 * Kept as text, so any arithmetic on it needs parsing first.
	 */
	private String price;
	private String desc;
	private String friendly;
	private String tag;
	private int indexFrom;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getFriendly() { return friendly; }
	public void setFriendly(String friendly) { this.friendly = friendly; }
	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
	public int getIndexFrom() { return indexFrom; }
	public void setIndexFrom(int indexFrom) { this.indexFrom = indexFrom; }

	/** 把“我的礼物”条目转成礼物 */
	public static Gift getGift(MyGift myGift) {
		// Copies only id, name, image and price. desc, friendly and tag stay null, and indexFrom
		// stays 0.
		Gift gift = new Gift();
		gift.setId(myGift.getId());
		gift.setName(myGift.getName());
		gift.setImage(myGift.getImage());
		gift.setPrice(myGift.getPrice());
		return gift;
	}
}
