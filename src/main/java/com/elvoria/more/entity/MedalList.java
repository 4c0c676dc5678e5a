/*
 * Groups a named list of medal icons.
 */
package com.elvoria.more.entity;

import java.io.Serializable;
import com.elvoria.nearby.entity.MedalIconEntity;
import java.util.ArrayList;
import java.util.List;

public class MedalList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String name ="";
	private List<MedalIconEntity> medalList = new ArrayList<MedalIconEntity>();

	public MedalList(){
		
	}
	
	/**
	 * Stores the caller's list reference directly, so later changes made through either side are
	 * seen by both. The no-arg form instead starts with an empty name and a new empty ArrayList.
	 */
	public MedalList(String name, List<MedalIconEntity> medalList){
		this.name = name;
		this.medalList = medalList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MedalIconEntity> getMedalList() {
		return medalList;
	}

	public void setMedalList(List<MedalIconEntity> medalList) {
		this.medalList = medalList;
	}

}
