/*
 * Mutable width and height held as text. The no-argument constructor leaves both as empty strings,
 * and nothing here checks that they are numeric.
 */
package com.elvoria.dynamic.entity;

import java.io.Serializable;

/**
 * 图片尺寸 (server "picture_size": width, height)
 */
public class Pic_Size implements Serializable {
	private static final long serialVersionUID = 1L;

	private String width = "";// 宽
	private String height = "";// 高

	public Pic_Size() {
	}

	/**
	 * Null arguments are stored as given, replacing the empty defaults.
	 */
	public Pic_Size(String width, String height) {
		this.width = width;
		this.height = height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
