/*
 * Mutable public pair of a target width and height, set together by the constructor.
 */
package com.elvoria.control.util;

/**
 * 图片的目标宽高.
 */
public class ImageSize2 {

	public int width;
	public int height;

	public ImageSize2(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
