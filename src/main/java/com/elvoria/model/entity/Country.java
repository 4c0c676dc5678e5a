/*
 * Holds a chosen location as country, province and city strings, along with the lists a picker can
 * offer: city names and Province entries. A flag turns on three-level selection. It is
 * Serializable, so it can be passed as one object.
 */
package com.elvoria.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Country implements Serializable {
	
	private static final long serialVersionUID = 8595626397780993387L;
	
	/** 国家 */
	private String country = "";
	/** 省份 */
	private String province = "";
	/** 城市 */
	private String city = "";
	
	/** 城市 数组*/
	private ArrayList<String> cityArray = new ArrayList<String>();
	
	/** 省份 数组*/
	private ArrayList<Province> provinceArray = new ArrayList<Province>();
	
	/** 三级城市联动 */
	private boolean isThreeLevel = false;
	
	/** 设置国家 */
	public void setCountry(String country) {
		// Null is ignored and the old value kept, so these string fields never become null through
		// the setters.
		if (country != null)
			this.country = country;
	}
	
	/** 获取国家 */
	public String getCountry() {
		return country;
	}
	
	/** 设置省份 */
	public void setProvince(String province) {
		if (province != null)
			this.province = province;
	}
	
	/** 获取省份 */
	public String getProvince() {
		return province;
	}

	/** 设置城市 */
	public void setCity(String city) {
		if (city != null)
			this.city = city;
	}
	
	/** 获取城市 */
	public String getCity() {
		return city;
	}
	
	/**
	 * 设置城市名称数据
	 */
	public void setCityArray(ArrayList<String> cityArray) {
		// A non-null list is kept by reference, not copied, and the getter returns that same
		// object, so edits by any holder change this Country's data.
		if (cityArray != null)
			this.cityArray = cityArray;
	}
	
	/**
	 * 获取城市名称数据
	 */
	public ArrayList<String> getCityArray() {
		return this.cityArray;
	}
	
	/**
	 * 设置省份信息数据
	 */
	public void setProvinceArray(ArrayList<Province> provinceArray) {
		if (provinceArray != null)
			this.provinceArray = provinceArray;
	}
	
	/**
	 * 获取省份信息数据
	 */
	public ArrayList<Province> getProvinceArray() {
		return this.provinceArray;
	}
	
	/** 设置开启三级城市联动 */
	public void setThreeLevelEnable(boolean isChoose) {
		this.isThreeLevel = isChoose;
	}
	
	/** 获取是否开启三级城市联动 */
	public boolean isThreeLevelEnable() {
		return isThreeLevel;
	}
}
