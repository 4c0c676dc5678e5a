/*
 * Adds a task type and a start time, "" and "0" by default, to the inherited share response.
 */
package com.elvoria.dynamic.entity;

import com.elvoria.model.net.album.ShareInfoResponse;

import java.io.Serializable;

public class PublishEntity extends ShareInfoResponse implements Serializable {
	
	private String taskType="";//任务类型
	private String blogStartTime="0";//说说的起始时间

}
