package com.elvoria.more.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedalList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String name ="";
	/**
	 * Starts as an empty list. The two-argument constructor and the setter store the given
	 * reference as is, so null can replace it.
	 */
	private List<MedalEntity> medalList = new ArrayList<MedalEntity>();

	public MedalList(){
		
	}
	
	public MedalList(String name, List<MedalEntity> medalList){
		this.name = name;
		this.medalList = medalList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MedalEntity> getMedalList() {
		return medalList;
	}

	public void setMedalList(List<MedalEntity> medalList) {
		this.medalList = medalList;
	}

}
