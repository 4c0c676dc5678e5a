/*
 * Describes one picture of a post: remote thumbnail and large-image addresses, a local file path
 * and the remote size. Because it extends BlogCommonEntity, each image also carries the inherited
 * count and upload flag. Longer constructors fill more fields and leave the rest at "" or a fresh
 * Pic_Size.
 */
package com.elvoria.dynamic.entity;

import java.io.Serializable;

/**
 * 说说图片信息
 */
public class BlogImageEntity extends BlogCommonEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String thumb = "";// 缩略图网络地址
	private String large = "";// 大图网络地址
	private String local = "";// 本地图片地址
	private Pic_Size picture_size = new Pic_Size();// 网络图片尺寸

	public BlogImageEntity() {
		super();
	}

	/**
	 * Leaves local as "" and picture_size as a new empty Pic_Size.
	 */
	public BlogImageEntity(String thumb, String large) {
		super();
		this.thumb = thumb;
		this.large = large;
	}

	public BlogImageEntity(String thumb, String large, String local) {
		super();
		this.thumb = thumb;
		this.large = large;
		this.local = local;
	}

	public BlogImageEntity(String thumb, String large, String local,
			Pic_Size picture_size) {
		super();
		this.thumb = thumb;
		this.large = large;
		this.local = local;
		this.picture_size = picture_size;
	}

	public Pic_Size getPicture_size() {
		return picture_size;
	}

	public void setPicture_size(Pic_Size picture_size) {
		this.picture_size = picture_size;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	/**
	 * Prints only this class's fields; the inherited count and upload flag are left out.
	 */
	@Override
	public String toString() {
		return "BlogImageEntity [thumb=" + thumb + ", large=" + large
				+ ", local=" + local + ", picture_size=" + picture_size + "]";
	}

}
