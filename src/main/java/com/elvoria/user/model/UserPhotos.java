/*
 * Wraps a list of album entries. It starts with an empty list, so getAlbumInfos is non-null until
 * setAlbumInfos stores null.
 */
package com.elvoria.user.model;

import com.elvoria.model.entity.DragUserAlbumInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户相册照片列表
 */
public class UserPhotos implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();

	public ArrayList<DragUserAlbumInfo> getAlbumInfos() {
		return albumInfos;
	}

	public void setAlbumInfos(ArrayList<DragUserAlbumInfo> albumInfos) {
		this.albumInfos = albumInfos;
	}
}
