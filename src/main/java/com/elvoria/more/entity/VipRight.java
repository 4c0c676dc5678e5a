/*
 * Read-only pair of strings, a privilege name and its description; both start empty and have no
 * setters.
 */
package com.elvoria.more.entity;

import java.io.Serializable;

/**
 * 一项VIP特权（名称、说明）。
 */
public class VipRight implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String desc = "";

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
}
