/*
 * Holds VIP background image data as three strings, each defaulting to an empty string, so getters
 * return non-null unless a setter was given null. img_list is stored whole and is not split here.
 */
package com.elvoria.more.entity;

import java.io.Serializable;

public class VipImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img_url = ""; // 单一背景图片路径
	private String img_info = ""; // 单一背景图片介绍信息
	private String img_list = ""; // 多背景图片路径，逗号分隔

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getImg_info() {
		return img_info;
	}

	public void setImg_info(String img_info) {
		this.img_info = img_info;
	}

	public String getImg_list() {
		return img_list;
	}

	public void setImg_list(String img_list) {
		this.img_list = img_list;
	}

}
