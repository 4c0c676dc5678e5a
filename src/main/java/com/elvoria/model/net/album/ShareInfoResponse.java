/*
 * Carries an errno and content pair. errno starts at 0 and content at an empty string, so an
 * object that is never filled reads as errno 0 with no text.
 */
package com.elvoria.model.net.album;

import java.io.Serializable;

/**
 * 接口返回的公共部分: errno 及提示内容
 */
public class ShareInfoResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private int errno = 0;
	private String content = "";

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
