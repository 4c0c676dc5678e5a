/*
 * One province in a location picker, holding its name, its city names and a three-level selection
 * flag; Country keeps a list of these.
 */
package com.elvoria.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Province implements Serializable {
	
	private static final long serialVersionUID = 3740032384407353656L;
	
	/** 城市 数组*/
	private ArrayList<String> cityArray = new ArrayList<String>();
	
	/** 三级城市联动 */
	private boolean isThreeLevel = false;
	
	/** 省份*/
	private String name = "";
	
	/** 设置城市名称数据*/
	public void setCityArray(ArrayList<String> cityArray) {
		// Null is ignored; a non-null list is kept by reference, not copied.
		if (cityArray != null)
			this.cityArray = cityArray;
	}
	
	/**
	 * 获取城市名称数据
	 */
	public ArrayList<String> getCityArray() {
		return this.cityArray;
	}
	
	/** 设置省份 */
	public void setProvince(String province) {
		// Unlike the list setter, this stores null as given, so getProvince can return null.
		this.name = province;
	}
	
	/** 获取省份 */
	public String getProvince() {
		return name;
	}
	
	/**
	 * 设置开启三级联动
	 * @param isThreeLevel
	 */
	public void setThreeLevelEnable(boolean isThreeLevel){
		this.isThreeLevel = isThreeLevel;
	}
	
	/** 获取是否开启三级联动 */
	public boolean isThreeLevelEnable(){
		return isThreeLevel;
	}

}
