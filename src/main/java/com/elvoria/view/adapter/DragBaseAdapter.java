/*
 * Base for album grid adapters. It owns the DragUserAlbumInfo list and the drag flag, and exposes
 * the live list that GragGridView reorders in place before calling notifyDataSetChanged.
 */
package com.elvoria.view.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.elvoria.control.event.PickEventListener;
import com.elvoria.model.entity.DragUserAlbumInfo;

import java.util.ArrayList;

/**
 * 相册格子适配器的基类: 持有相片列表和拖动模式
 */
public abstract class DragBaseAdapter extends BaseAdapter {
	protected Context context;
	private ArrayList<DragUserAlbumInfo> items;
	protected boolean isDrag;
	/** 拖动排序后通知 (eventModel 1, 最小的变动位置) */
	public PickEventListener pickListener;

	public DragBaseAdapter(Context context, ArrayList<DragUserAlbumInfo> items, boolean isDrag) {
		this.context = context;
		// A null list is replaced with an empty one, so getCount and getItems never see null.
		this.items = items != null ? items : new ArrayList<DragUserAlbumInfo>();
		this.isDrag = isDrag;
	}

	public ArrayList<DragUserAlbumInfo> getItems() {
		// Returns the adapter's own list, not a copy, so changes made by callers show on the next
		// notifyDataSetChanged.
		return items;
	}

	public DragUserAlbumInfo getAlbumInfo(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getAlbumInfo(position);
	}
}
