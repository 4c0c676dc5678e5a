/*
 * A Serializable holder for a list of RecommendEntity items plus two text fields, custom_contact
 * and description.
 */
package com.elvoria.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendList implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String custom_contact = "";
	
	private String description = "";
	
	/**
	 * Null until set, so getRecommendEntities can return null and callers must check before
	 * iterating.
	 */
	private ArrayList<RecommendEntity> recommendEntities = null;
	
	public RecommendList() {
	}
	
	/**
	 * Sets only the contact text and the list; description keeps its empty default.
	 */
	public RecommendList(String custom_contact, ArrayList<RecommendEntity> recommendEntities) {
		this.custom_contact = custom_contact;
		this.recommendEntities = recommendEntities;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCustom_contact() {
		return custom_contact;
	}

	public void setCustom_contact(String custom_contact) {
		this.custom_contact = custom_contact;
	}

	public ArrayList<RecommendEntity> getRecommendEntities() {
		return recommendEntities;
	}

	public void setRecommendEntities(ArrayList<RecommendEntity> recommendEntities) {
		this.recommendEntities = recommendEntities;
	}
	
}
