/*
 * Serializable pair of a medal id and a medal image string, with accessors and a toString for
 * logging.
 */
package com.elvoria.nearby.entity;

import java.io.Serializable;

/**
 * 
 * @ClassName: MedalIconEntity
 * @Description: 勋章
 */
public class MedalIconEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields start empty rather than null, so a getter returns null only after a setter or
	 * the two-argument constructor passed null in.
	 */
	private String medal_id = "";
	private String medal_img = "";

	public MedalIconEntity() {

	}

	public MedalIconEntity(String medal_id, String medal_img) {
		super();
		this.medal_id = medal_id;
		this.medal_img = medal_img;
	}

	public String getMedal_id() {
		return medal_id;
	}

	public void setMedal_id(String medal_id) {
		this.medal_id = medal_id;
	}

	public String getMedal_img() {
		return medal_img;
	}

	public void setMedal_img(String medal_img) {
		this.medal_img = medal_img;
	}

	@Override
	public String toString() {
		return "MedalIconEntity [medal_id=" + medal_id + ", medal_img="
				+ medal_img + "]";
	}
}
