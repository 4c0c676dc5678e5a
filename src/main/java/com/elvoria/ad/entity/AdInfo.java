/*
 * Holds one ad row as strings, with no parsing of duration or failtime; only id and failtime have
 * setters, so the other fields stay null unless set by reflection.
 */
package com.elvoria.ad.entity;

/**
 * 全屏广告 (表 adinfo)
 */
public class AdInfo {

	private String id;
	private String url;
	private String type;
	private String duration;
	private String failtime;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getDuration() {
		return duration;
	}

	public String getFailtime() {
		return failtime;
	}

	public void setFailtime(String failtime) {
		this.failtime = failtime;
	}

	public String getContent() {
		return content;
	}
}
