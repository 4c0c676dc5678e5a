/*
 * Adds two values to the inherited share response: a post count kept as text and an integer upload
 * flag. Both are public and also reachable through accessors; BlogEntity and BlogImageEntity build
 * on this.
 */
package com.elvoria.dynamic.entity;

import com.elvoria.model.net.album.ShareInfoResponse;

public class BlogCommonEntity extends ShareInfoResponse {
	public String count = "";// 发布说说的数量
	public int isUploadSuccess = 0;// 是否上传成功

	public BlogCommonEntity(){
	
	}
	/**
	 * Runs the parent's no-argument constructor first, then overwrites both defaults.
	 */
	public BlogCommonEntity(String count, int isUploadSuccess) {
		super();
		this.count = count;
		this.isUploadSuccess = isUploadSuccess;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getIsUploadSuccess() {
		return isUploadSuccess;
	}

	public void setIsUploadSuccess(int isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}

	@Override
	public String toString() {
		return "BlogCommonEntity [count=" + count + ", isUploadSuccess="
				+ isUploadSuccess + "]";
	}

}
