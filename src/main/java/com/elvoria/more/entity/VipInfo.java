/*
 * Read-only value object for one VIP package: five string fields that start as empty strings and
 * have no setters, so any other values come only from deserialization or reflection.
 */
package com.elvoria.more.entity;

import java.io.Serializable;

/**
 * 一个可购买的VIP套餐。level 是 VipImage 表的键。
 */
public class VipInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String price = "";
	private String product_id = "";
	private String pay_modes = "";
	private String level = "";

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getPay_modes() {
		return pay_modes;
	}

	public String getLevel() {
		return level;
	}
}
