/*
 * Carries one recharge offer as eleven string fields, from its icon and id through display titles
 * and their colors to price text and currency. Every field, including the colors and the price, is
 * kept as an uninterpreted string. None has a default, so each field stays null until it is set.
 */
package com.elvoria.more.entity;

import java.io.Serializable;

public class Recharge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon; // 图标
	private String id; // 充值标识
	private String appstore_buyid; // ios的buyid
	private String pay_modes; // 服务器的中转id标识
	private String title; // 充值标题
	private String title_color; // 充值标题颜色
	private String subtitle; // 充值描述
	private String subtitle_color; // 充值描述颜色
	private String decription; // 备注
	private String price_text; // 价格描述
	private String currency; // 充值单位

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Accessor names mirror the underscored field names exactly.
	 */
	public String getAppstore_buyid() {
		return appstore_buyid;
	}

	public void setAppstore_buyid(String appstore_buyid) {
		this.appstore_buyid = appstore_buyid;
	}

	public String getPay_modes() {
		return pay_modes;
	}

	public void setPay_modes(String pay_modes) {
		this.pay_modes = pay_modes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle_color() {
		return title_color;
	}

	public void setTitle_color(String title_color) {
		this.title_color = title_color;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle_color() {
		return subtitle_color;
	}

	public void setSubtitle_color(String subtitle_color) {
		this.subtitle_color = subtitle_color;
	}

	public String getDecription() {
		return decription;
	}

	public void setDecription(String decription) {
		this.decription = decription;
	}

	public String getPrice_text() {
		return price_text;
	}

	public void setPrice_text(String price_text) {
		this.price_text = price_text;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Static accessor for the serialization version; it reads the constant, not any instance data.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Lists every field in declaration order and prints null for any field that was never set.
	 */
	@Override
	public String toString() {
		return "Recharge [icon=" + icon + ", id=" + id + ", appstore_buyid=" + appstore_buyid + ", pay_modes="
				+ pay_modes + ", title=" + title + ", title_color=" + title_color + ", subtitle=" + subtitle
				+ ", subtitle_color=" + subtitle_color + ", decription=" + decription + ", price_text=" + price_text
				+ ", currency=" + currency + "]";
	}

	/**
	 * This is the only constructor, and it takes all eleven strings in field order. Because every
	 * parameter is a String, swapped arguments still compile, so callers must keep this order.
	 */
	public Recharge(String icon, String id, String appstore_buyid, String pay_modes, String title, String title_color,
			String subtitle, String subtitle_color, String decription, String price_text, String currency) {
		this.icon = icon;
		this.id = id;
		this.appstore_buyid = appstore_buyid;
		this.pay_modes = pay_modes;
		this.title = title;
		this.title_color = title_color;
		this.subtitle = subtitle;
		this.subtitle_color = subtitle_color;
		this.decription = decription;
		this.price_text = price_text;
		this.currency = currency;
	}

}
