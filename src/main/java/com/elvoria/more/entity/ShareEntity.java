/*
 * Holds one share target's texts, links and ids as strings, all null until parsed or set.
 */
package com.elvoria.more.entity;

import java.io.Serializable;

/**
 * 一个分享渠道的分享内容（Gson 按字段名解析）。
 */
public class ShareEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type; // weixin, weixin_moments, qq, sms, sina_weibo, qzone
	private String title;
	private String body;
	private String imgurl;
	private String url;
	private String appid;
	private String prize;
	private String blog_id;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * prize has no setter, so its value comes from parsing by field name.
	 */
	public String getPrize() {
		return prize;
	}

	public String getBlog_id() {
		return blog_id;
	}

	public void setBlog_id(String blog_id) {
		this.blog_id = blog_id;
	}

	@Override
	public String toString() {
		// Shows only type, title and url; body, imgurl, appid, prize and blog_id are left out of
		// the text.
		return "ShareEntity [type=" + type + ", title=" + title + ", url=" + url + "]";
	}
}
