/*
 * Holds only a face's name, set at construction and kept public.
 */
package com.elvoria.chat.view.gif;

/**
 * 一个表情。
 */
public class FaceInfo {
	public String name;

	public FaceInfo(String name) {
		this.name = name;
	}
}
