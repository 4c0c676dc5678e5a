/*
 * Pairs a category name with its jobs. The constructor replaces the initial empty list with the
 * caller's list, so getJobs returns that same object, or null if null was passed.
 */
package com.elvoria.more.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 职业的一级分类及其下的职业。
 */
public class JobCategory1 {

	private String name;
	private List<String> jobs = new ArrayList<String>();

	public JobCategory1(String name, List<String> jobs) {
		this.name = name;
		this.jobs = jobs;
	}

	public String getName() {
		return name;
	}

	public List<String> getJobs() {
		return jobs;
	}
}
