/*
 * Adapts a flat list of items to rows inflated from one layout. Each new row looks up the
 * configured view ids once and caches them in its tag. getView then passes every view it found,
 * together with the row's item, to the subclass's bindView. setItems replaces the shared item list
 * and appendData extends it, and both end with notifyDataSetChanged so the list redraws.
 */
package com.elvoria.common.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** 一行一个布局的列表适配器：对布局中列出的每个控件调用 bindView。 */
public abstract class BaseListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layoutRes;
	private final int[] viewIds;
	/**
	 * Holds items of any type. getItems returns this same list, so changes made through it skip
	 * notifyDataSetChanged.
	 */
	private final List<Object> items = new ArrayList<Object>();

	public BaseListAdapter(Context context, int layoutRes, int[] viewIds) {
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.viewIds = viewIds;
	}

	/** 把 item 显示到 view（view 为构造时列出的某个 id 的控件）。 */
	protected abstract void bindView(int position, View view, Object item);

	public void setItems(List<?> list) {
		items.clear();
		// Passing null clears the list and still notifies, which leaves an empty adapter.
		appendData(list);
	}

	/** 在末尾加上更多的项（下一页）。 */
	public void appendData(List<?> list) {
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public List<Object> getItems() {
		return items;
	}

	protected void setText(TextView view, String text) {
		view.setText(text == null ? "" : text);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id can change after setItems.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		View[] views;
		// A recycled row reuses the cached array, so rows must come from this adapter's layout and
		// nothing else may overwrite their tag.
		if (row == null) {
			row = inflater.inflate(layoutRes, parent, false);
			views = new View[viewIds.length];
			for (int i = 0; i < viewIds.length; i++) {
				views[i] = row.findViewById(viewIds[i]);
			}
			row.setTag(views);
		} else {
			views = (View[]) row.getTag();
		}
		Object item = getItem(position);
		for (View v : views) {
			// An id that is missing from the layout leaves a null entry, which is skipped.
			// bindView runs once per found view, so it must tell views apart by id.
			if (v != null) {
				bindView(position, v, item);
			}
		}
		return row;
	}
}
