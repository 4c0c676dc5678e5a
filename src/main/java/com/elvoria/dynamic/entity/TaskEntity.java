/*
 * Describes one upload job: its id and type, remote and local file paths, an upload count, a file
 * type, a first-post flag, an upload state, the picture size and a media length kept as text. It
 * is either built empty and filled by setters, or filled at once by the ten-argument constructor.
 * The flags and states are plain ints, and no range is checked. toString prints all ten fields
 * declared here but nothing inherited from the share response.
 */
package com.elvoria.dynamic.entity;

import com.elvoria.model.net.album.ShareInfoResponse;

import java.io.Serializable;

public class TaskEntity extends ShareInfoResponse implements Serializable {
	/**
	 * Java serialization compares this value when reading a stored task.
	 */
	private static final long serialVersionUID = 1L;

	private int taskId = 0;// 数据任务Id
	private String taskType = "";// 数据任务类型
	private String netPath = "";// 网络路径
	private String localPath = "";// 本地路径
	private int taskUploadCount = 0;// 上传数量
	private int filetype = 0;//文件类型
	private int isFirstBlog = 0;// 判断是否是第一次发布说说
	private int upState = 0;//上传状态
	
	/**
	 * Each task gets its own empty Pic_Size unless the constructor or setter replaces it; passing
	 * null replaces it too.
	 */
	private Pic_Size picture_size = new Pic_Size();//图片的大小

	//视频的时长
	private String filelengh = "";
	
	public TaskEntity() {
	}

	/**
	 * Copies the arguments in declared order after the parent's no-arg constructor runs.
	 * picture_size is stored by reference, so later changes the caller makes to it show up here.
	 */
	public TaskEntity(int taskId, String taskType, String netPath,
			String localPath, int taskUploadCount, int filetype,
			int isFirstBlog, int upState,
			Pic_Size picture_size, String filelengh) {
		super();
		this.taskId = taskId;
		this.taskType = taskType;
		this.netPath = netPath;
		this.localPath = localPath;
		this.taskUploadCount = taskUploadCount;
		this.filetype = filetype;
		this.isFirstBlog = isFirstBlog;
		this.upState = upState;
		this.picture_size = picture_size;
		this.filelengh = filelengh;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getNetPath() {
		return netPath;
	}

	public void setNetPath(String netPath) {
		this.netPath = netPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getTaskUploadCount() {
		return taskUploadCount;
	}

	public void setTaskUploadCount(int taskUploadCount) {
		this.taskUploadCount = taskUploadCount;
	}

	public int getFiletype() {
		return filetype;
	}

	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}

	public int getIsFirstBlog() {
		return isFirstBlog;
	}

	public void setIsFirstBlog(int isFirstBlog) {
		this.isFirstBlog = isFirstBlog;
	}

	public int getUpState() {
		return upState;
	}

	public void setUpState(int upState) {
		this.upState = upState;
	}

	public Pic_Size getPicture_size() {
		return picture_size;
	}

	public void setPicture_size(Pic_Size picture_size) {
		this.picture_size = picture_size;
	}

	public String getFilelengh() {
		return filelengh;
	}

	public void setFilelengh(String filelengh) {
		this.filelengh = filelengh;
	}

	/**
	 * Prints only the fields declared in this class.
	 */
	@Override
	public String toString() {
		return "TaskEntity [taskId=" + taskId + ", taskType=" + taskType
				+ ", netPath=" + netPath + ", localPath=" + localPath
				+ ", taskUploadCount=" + taskUploadCount + ", filetype="
				+ filetype + ", isFirstBlog=" + isFirstBlog + ", upState="
				+ upState + ", picture_size=" + picture_size + ", filelengh="
				+ filelengh + "]";
	}

}
